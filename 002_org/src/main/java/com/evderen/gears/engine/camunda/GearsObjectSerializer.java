/*
 * Camunda variable serializer for any value whose class the meta manager names. It writes Jackson
 * JSON as text under that meta name and reads it back by looking the name up again with getType.
 */
package com.evderen.gears.engine.camunda;

import com.evderen.gears.engine.meta.MetaManager;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.camunda.bpm.engine.ProcessEngineException;
import org.camunda.bpm.engine.impl.variable.serializer.AbstractObjectValueSerializer;

/**
 * Stores process variables whose type the meta manager knows as JSON, under the type's meta name.
 */
public class GearsObjectSerializer extends AbstractObjectValueSerializer {

    public static final String NAME = "gears-object";

    public static final String DATA_FORMAT = "application/x-gears-object+json";

    private final MetaManager metaManager;

    private final ObjectMapper objectMapper;

    public GearsObjectSerializer(MetaManager metaManager, ObjectMapper objectMapper) {
        super(DATA_FORMAT);
        this.metaManager = metaManager;
        this.objectMapper = objectMapper;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected boolean canSerializeValue(Object value) {
        // With GearsFormEngineImpl every form is also a meta-known type, so form values pass this
        // check as well.
        return metaManager.getName(value.getClass()) != null;
    }

    @Override
    protected String getTypeNameForDeserialized(Object deserializedObject) {
        // Never null here, since canSerializeValue only admits classes with a name; with
        // CdiMetaManager the name is the class name, as the test sees for Order.
        return metaManager.getName(deserializedObject.getClass());
    }

    @Override
    protected byte[] serializeToByteArray(Object deserializedObject) throws Exception {
        return objectMapper.writeValueAsBytes(deserializedObject);
    }

    @Override
    protected Object deserializeFromByteArray(byte[] object, String objectTypeName) throws Exception {
        // A name the meta manager no longer knows fails with a ProcessEngineException rather than
        // a parse error.
        Class<?> type = metaManager.getType(objectTypeName);
        if (type == null) {
            throw new ProcessEngineException("Unknown Gears type '" + objectTypeName + "'");
        }
        return objectMapper.readValue(object, type);
    }

    @Override
    protected boolean isSerializationTextBased() {
        return true;
    }
}
