/*
 * Reverses the pojo-to-string conversion: the text is decompressed with B2Utils.decompress and
 * then parsed by the injected ObjectMapper into the class passed to the constructor. Subclasses
 * supply that class literal because T is erased at runtime.
 */
package de.ixnovo.Kai.server.converter;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixnovo.Basics.B2Utils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

/**
 * Wandelt komprimiertes JSON in Pojos.
 */
@Component
public abstract class AbstractStringToPojoConverter<T> implements Converter<String, T> {
    /**
     * Target type for readValue, which cannot be taken from T.
     */
    private final Class<T> clazz;

    @Autowired
    private ObjectMapper objectMapper;

    public AbstractStringToPojoConverter(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T convert(String source) {
        try {
            // Both null and empty text give null, so an empty stored value reads as absent instead
            // of failing to decompress.
            return source != null && !source.isEmpty()? objectMapper.readValue(B2Utils.decompress(source), clazz) : null;
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }
}
