/*
 * Serializes any object to JSON with the injected Jackson ObjectMapper and compresses the result
 * with B2Utils.compress. Subclasses only fix the type parameter, so Spring can register one
 * converter per pojo type; the matching StringTo converters reverse the process.
 */
package de.ixnovo.Kai.server.converter;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixnovo.Basics.B2Utils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

/**
 * Wandelt Pojos in komprimierte JSON-Strings um.
 */
@Component
public abstract class AbstractPojoToStringConverter<T> implements Converter<T, String> {
    @Autowired
    private ObjectMapper objectMapper;

    @Override
    public String convert(T source) {
        try {
            // A null source yields null directly and is never serialized or compressed.
            return source != null ? B2Utils.compress(objectMapper.writeValueAsString(source)) : null;
        } catch (Throwable t) {
            // Any failure from serializing or compressing is rethrown unchecked, because
            // Converter.convert declares no checked exceptions.
            throw new RuntimeException(t);
        }
    }
}
