/*
 * Converts a List of Long to a JSON array and back, with one single-constant enum for each
 * direction and storage type. Readers parse through the shared TypeReference; writers serialize
 * the list through ConverterHelper, either as text or wrapped in a PostgreSQL Json value.
 */
package run.halo.app.ecommerce.config;

import io.r2dbc.postgresql.codec.Json;

import java.util.List;

import org.springframework.core.convert.converter.Converter;
import org.springframework.data.convert.ReadingConverter;
import org.springframework.data.convert.WritingConverter;

import tools.jackson.core.type.TypeReference;

/**
 * Stores a list of ids as a JSON array: text on other databases, a Json value on PostgreSQL.
 */
class ListLongToJsonConverters {

    /**
     * The TypeReference keeps the element type: "[1,2]" reads as 1L and 2L, where reading into a
     * raw List would give Jackson's Integers.
     */
    private static final TypeReference<List<Long>> LIST_LONG = new TypeReference<>() {
    };

    /**
     * The holder is never instantiated; only its enum constants are used.
     */
    private ListLongToJsonConverters() {
    }

    @WritingConverter
    enum H2WritingConverter implements Converter<List<Long>, String> {
        INSTANCE;

        @Override
        public String convert(List<Long> source) {
            return ConverterHelper.convertToJson(source);
        }
    }

    /**
     * Same array text as the text writer, wrapped as Json.
     */
    @WritingConverter
    enum PostgreSQLWritingConverter implements Converter<List<Long>, Json> {
        INSTANCE;

        @Override
        public Json convert(List<Long> source) {
            return Json.of(ConverterHelper.convertToJson(source));
        }
    }

    @ReadingConverter
    enum H2ReadingConverter implements Converter<String, List<Long>> {
        INSTANCE;

        @Override
        public List<Long> convert(String source) {
            return ConverterHelper.convertFromJson(source, LIST_LONG);
        }
    }

    /**
     * Unwraps to text and parses with the same TypeReference, so both databases yield Long
     * elements.
     */
    @ReadingConverter
    enum PostgreSQLReadingConverter implements Converter<Json, List<Long>> {
        INSTANCE;

        @Override
        public List<Long> convert(Json source) {
            return ConverterHelper.convertFromJson(source.asString(), LIST_LONG);
        }
    }
}
