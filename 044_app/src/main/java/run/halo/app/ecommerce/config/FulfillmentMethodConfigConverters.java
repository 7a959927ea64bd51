/*
 * Four stateless converters, one for each direction and storage type, each an enum with a single
 * constant. The writers serialize FulfillmentMethodConfig through ConverterHelper's shared JSON
 * mapper, and the readers parse the same text back.
 */
package run.halo.app.ecommerce.config;

import io.r2dbc.postgresql.codec.Json;

import org.springframework.core.convert.converter.Converter;
import org.springframework.data.convert.ReadingConverter;
import org.springframework.data.convert.WritingConverter;

import run.halo.app.ecommerce.model.FulfillmentMethodConfig;

/**
 * Stores a fulfilment method configuration as JSON: text on other databases, a Json value on PostgreSQL.
 */
class FulfillmentMethodConfigConverters {
    /**
     * The holder is never instantiated; only its enum constants are used.
     */
    private FulfillmentMethodConfigConverters() {
    }

    /**
     * Writes the config as JSON text for a text column.
     */
    @WritingConverter
    enum H2WritingConverter implements Converter<FulfillmentMethodConfig, String> {
        INSTANCE;

        @Override
        public String convert(FulfillmentMethodConfig source) {
            return ConverterHelper.convertToJson(source);
        }
    }

    /**
     * Wraps the same JSON text in a Json value, so PostgreSQL receives it as json.
     */
    @WritingConverter
    enum PostgreSQLWritingConverter
        implements Converter<FulfillmentMethodConfig, Json> {
        INSTANCE;

        @Override
        public Json convert(FulfillmentMethodConfig source) {
            return Json.of(ConverterHelper.convertToJson(source));
        }
    }

    /**
     * Parses text back into the config; malformed JSON makes the shared mapper throw.
     */
    @ReadingConverter
    enum H2ReadingConverter implements Converter<String, FulfillmentMethodConfig> {
        INSTANCE;

        @Override
        public FulfillmentMethodConfig convert(String source) {
            return ConverterHelper.convertFromJson(source, FulfillmentMethodConfig.class);
        }
    }

    /**
     * Takes the text of the Json value and parses it as the text reader does, so both databases
     * read identical JSON.
     */
    @ReadingConverter
    enum PostgreSQLReadingConverter
        implements Converter<Json, FulfillmentMethodConfig> {
        INSTANCE;

        @Override
        public FulfillmentMethodConfig convert(Json source) {
            return ConverterHelper.convertFromJson(
                source.asString(), FulfillmentMethodConfig.class
            );
        }
    }
}
