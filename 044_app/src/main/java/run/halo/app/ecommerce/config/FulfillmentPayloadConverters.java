/*
 * Four stateless converters, one enum constant each, turn FulfillmentPayload into JSON and back.
 * The text pair stores plain strings, the PostgreSQL pair wraps the same text in Json, and all
 * four share ConverterHelper's mapper, so the stored form is identical.
 */
package run.halo.app.ecommerce.config;

import io.r2dbc.postgresql.codec.Json;

import org.springframework.core.convert.converter.Converter;
import org.springframework.data.convert.ReadingConverter;
import org.springframework.data.convert.WritingConverter;

import run.halo.app.ecommerce.model.FulfillmentPayload;

/**
 * Stores a fulfilment payload as JSON: text on other databases, a Json value on PostgreSQL.
 */
class FulfillmentPayloadConverters {
    /**
     * The holder is never instantiated; only its enum constants are used.
     */
    private FulfillmentPayloadConverters() {
    }

    /**
     * Serializes the payload to JSON text.
     */
    @WritingConverter
    enum H2WritingConverter implements Converter<FulfillmentPayload, String> {
        INSTANCE;

        @Override
        public String convert(FulfillmentPayload source) {
            return ConverterHelper.convertToJson(source);
        }
    }

    /**
     * Uses the same JSON text as the text writer, wrapped as a PostgreSQL Json value.
     */
    @WritingConverter
    enum PostgreSQLWritingConverter
        implements Converter<FulfillmentPayload, Json> {
        INSTANCE;

        @Override
        public Json convert(FulfillmentPayload source) {
            return Json.of(ConverterHelper.convertToJson(source));
        }
    }

    /**
     * Parses stored text back into a payload; malformed JSON makes the mapper throw.
     */
    @ReadingConverter
    enum H2ReadingConverter implements Converter<String, FulfillmentPayload> {
        INSTANCE;

        @Override
        public FulfillmentPayload convert(String source) {
            return ConverterHelper.convertFromJson(source, FulfillmentPayload.class);
        }
    }

    /**
     * Unwraps the Json value to text before parsing, so this path matches the text reader.
     */
    @ReadingConverter
    enum PostgreSQLReadingConverter
        implements Converter<Json, FulfillmentPayload> {
        INSTANCE;

        @Override
        public FulfillmentPayload convert(Json source) {
            return ConverterHelper.convertFromJson(
                source.asString(), FulfillmentPayload.class
            );
        }
    }
}
