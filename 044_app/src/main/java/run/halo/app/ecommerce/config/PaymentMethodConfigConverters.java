/*
 * Four stateless converters, each an enum with a single constant, move PaymentMethodConfig between
 * objects and JSON. The text pair and the PostgreSQL Json pair differ only in wrapping, since all
 * of them serialize and parse through ConverterHelper's shared mapper.
 */
package run.halo.app.ecommerce.config;

import io.r2dbc.postgresql.codec.Json;

import org.springframework.core.convert.converter.Converter;
import org.springframework.data.convert.ReadingConverter;
import org.springframework.data.convert.WritingConverter;

import run.halo.app.ecommerce.model.PaymentMethodConfig;

/**
 * Stores a payment method configuration as JSON: text on other databases, a Json value on PostgreSQL.
 */
class PaymentMethodConfigConverters {
    /**
     * The holder is never instantiated; only its enum constants are used.
     */
    private PaymentMethodConfigConverters() {
    }

    /**
     * Serializes the payment config to JSON text.
     */
    @WritingConverter
    enum H2WritingConverter implements Converter<PaymentMethodConfig, String> {
        INSTANCE;

        @Override
        public String convert(PaymentMethodConfig source) {
            return ConverterHelper.convertToJson(source);
        }
    }

    /**
     * Same text as the text writer, wrapped as Json.
     */
    @WritingConverter
    enum PostgreSQLWritingConverter
        implements Converter<PaymentMethodConfig, Json> {
        INSTANCE;

        @Override
        public Json convert(PaymentMethodConfig source) {
            return Json.of(ConverterHelper.convertToJson(source));
        }
    }

    /**
     * Parses stored text into the config; malformed JSON makes the mapper throw.
     */
    @ReadingConverter
    enum H2ReadingConverter implements Converter<String, PaymentMethodConfig> {
        INSTANCE;

        @Override
        public PaymentMethodConfig convert(String source) {
            return ConverterHelper.convertFromJson(source, PaymentMethodConfig.class);
        }
    }

    /**
     * Unwraps the Json value and parses its text, matching the text reader.
     */
    @ReadingConverter
    enum PostgreSQLReadingConverter
        implements Converter<Json, PaymentMethodConfig> {
        INSTANCE;

        @Override
        public PaymentMethodConfig convert(Json source) {
            return ConverterHelper.convertFromJson(
                source.asString(), PaymentMethodConfig.class
            );
        }
    }
}
