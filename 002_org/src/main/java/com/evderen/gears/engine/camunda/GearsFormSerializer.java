/*
 * Camunda variable serializer for forms. canSerializeValue asks the form engine whether the
 * value's class is a form. Writing stores Jackson JSON as text under the class name, and reading
 * maps that name back through getFormType before parsing.
 */
package com.evderen.gears.engine.camunda;

import com.evderen.gears.engine.form.GearsFormEngine;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.camunda.bpm.engine.ProcessEngineException;
import org.camunda.bpm.engine.impl.variable.serializer.AbstractObjectValueSerializer;

/**
 * Stores process variables that are forms of the form engine as JSON, under the form's class name.
 */
public class GearsFormSerializer extends AbstractObjectValueSerializer {

    public static final String NAME = "gears-form";

    public static final String DATA_FORMAT = "application/x-gears-form+json";

    private final GearsFormEngine formEngine;

    private final ObjectMapper objectMapper;

    public GearsFormSerializer(GearsFormEngine formEngine, ObjectMapper objectMapper) {
        // The data format is what stored values report, as the process application test checks.
        super(DATA_FORMAT);
        this.formEngine = formEngine;
        this.objectMapper = objectMapper;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected boolean canSerializeValue(Object value) {
        return formEngine.isForm(value.getClass());
    }

    @Override
    protected String getTypeNameForDeserialized(Object deserializedObject) {
        return deserializedObject.getClass().getName();
    }

    @Override
    protected byte[] serializeToByteArray(Object deserializedObject) throws Exception {
        return objectMapper.writeValueAsBytes(deserializedObject);
    }

    @Override
    protected Object deserializeFromByteArray(byte[] object, String objectTypeName) throws Exception {
        // The stored name must still be a form of the engine; a class that is gone or no longer a
        // form fails here instead of being parsed.
        Class<?> type = formEngine.getFormType(objectTypeName);
        if (type == null) {
            throw new ProcessEngineException("Unknown Gears form '" + objectTypeName + "'");
        }
        return objectMapper.readValue(object, type);
    }

    @Override
    protected boolean isSerializationTextBased() {
        // Text based, so the JSON is kept as a string, such as {"item":"gear","quantity":3}.
        return true;
    }
}
