/*
 * Four single-constant enum converters store Order.OrderShippingAddress as JSON. Writers serialize
 * through ConverterHelper's shared mapper, and readers parse into the nested address type, so the
 * JSON written by one storage type matches what the other reads.
 */
package run.halo.app.ecommerce.config;

import io.r2dbc.postgresql.codec.Json;

import org.springframework.core.convert.converter.Converter;
import org.springframework.data.convert.ReadingConverter;
import org.springframework.data.convert.WritingConverter;

import run.halo.app.ecommerce.entity.Order;

/**
 * Stores the order shipping address as JSON: text on other databases, a Json value on PostgreSQL.
 */
class OrderShippingAddressConverters {
    /**
     * The holder is never instantiated; only its enum constants are used.
     */
    private OrderShippingAddressConverters() {
    }

    /**
     * Serializes the shipping address to JSON text.
     */
    @WritingConverter
    enum H2WritingConverter implements Converter<Order.OrderShippingAddress, String> {
        INSTANCE;

        @Override
        public String convert(Order.OrderShippingAddress source) {
            return ConverterHelper.convertToJson(source);
        }
    }

    /**
     * Wraps the same text in a PostgreSQL Json value.
     */
    @WritingConverter
    enum PostgreSQLWritingConverter
        implements Converter<Order.OrderShippingAddress, Json> {
        INSTANCE;

        @Override
        public Json convert(Order.OrderShippingAddress source) {
            return Json.of(ConverterHelper.convertToJson(source));
        }
    }

    /**
     * Parses stored text into an address; malformed JSON makes the mapper throw.
     */
    @ReadingConverter
    enum H2ReadingConverter implements Converter<String, Order.OrderShippingAddress> {
        INSTANCE;

        @Override
        public Order.OrderShippingAddress convert(String source) {
            return ConverterHelper.convertFromJson(source, Order.OrderShippingAddress.class);
        }
    }

    /**
     * Unwraps the Json value to text first and then parses it as the text reader does.
     */
    @ReadingConverter
    enum PostgreSQLReadingConverter
        implements Converter<Json, Order.OrderShippingAddress> {
        INSTANCE;

        @Override
        public Order.OrderShippingAddress convert(Json source) {
            return ConverterHelper.convertFromJson(
                source.asString(), Order.OrderShippingAddress.class
            );
        }
    }
}
