/*
 * Converts order item subscription metadata to and from JSON. There is a plain string form for
 * databases other than PostgreSQL and a driver Json form for PostgreSQL. Serialization goes
 * through ConverterHelper in both directions.
 */
package run.halo.app.ecommerce.config;

import io.r2dbc.postgresql.codec.Json;

import org.springframework.core.convert.converter.Converter;
import org.springframework.data.convert.ReadingConverter;
import org.springframework.data.convert.WritingConverter;

import run.halo.app.ecommerce.entity.OrderItem;

/**
 * Only a holder for the nested converter enums, so its constructor is private.
 */
class SubscriptionMetadataConverters {

    private SubscriptionMetadataConverters() {
    }

    @WritingConverter
    enum H2WritingConverter implements Converter<OrderItem.SubscriptionMetadata, String> {
        /**
         * A single-constant enum gives one stateless shared instance for registration.
         */
        INSTANCE;

        @Override
        public String convert(OrderItem.SubscriptionMetadata source) {
            return ConverterHelper.convertToJson(source);
        }
    }

    @WritingConverter
    enum PostgreSQLWritingConverter
        implements Converter<OrderItem.SubscriptionMetadata, Json> {
        INSTANCE;

        @Override
        public Json convert(OrderItem.SubscriptionMetadata source) {
            // The same JSON text as the string form, wrapped in the PostgreSQL driver's Json type
            // for JSON columns.
            return Json.of(ConverterHelper.convertToJson(source));
        }
    }

    @ReadingConverter
    enum H2ReadingConverter implements Converter<String, OrderItem.SubscriptionMetadata> {
        INSTANCE;

        @Override
        public OrderItem.SubscriptionMetadata convert(String source) {
            return ConverterHelper.convertFromJson(source, OrderItem.SubscriptionMetadata.class);
        }
    }

    @ReadingConverter
    enum PostgreSQLReadingConverter
        implements Converter<Json, OrderItem.SubscriptionMetadata> {
        INSTANCE;

        @Override
        public OrderItem.SubscriptionMetadata convert(Json source) {
            // The JSON text is taken out of the driver value with asString before the shared
            // parse.
            return ConverterHelper.convertFromJson(
                source.asString(), OrderItem.SubscriptionMetadata.class
            );
        }
    }
}
