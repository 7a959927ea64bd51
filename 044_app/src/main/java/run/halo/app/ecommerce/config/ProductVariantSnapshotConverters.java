/*
 * Four single-constant enum converters store OrderItem.ProductVariantSnapshot as JSON, either as
 * text or as a PostgreSQL Json value. Each delegates to ConverterHelper's shared mapper, so both
 * storage types hold identical JSON and read back the same snapshot.
 */
package run.halo.app.ecommerce.config;

import io.r2dbc.postgresql.codec.Json;

import org.springframework.core.convert.converter.Converter;
import org.springframework.data.convert.ReadingConverter;
import org.springframework.data.convert.WritingConverter;

import run.halo.app.ecommerce.entity.OrderItem;

/**
 * Stores the variant snapshot of an order item as JSON: text on other databases, a Json value on PostgreSQL.
 */
class ProductVariantSnapshotConverters {
    /**
     * The holder is never instantiated; only its enum constants are used.
     */
    private ProductVariantSnapshotConverters() {
    }

    /**
     * Serializes the snapshot to JSON text.
     */
    @WritingConverter
    enum H2WritingConverter implements Converter<OrderItem.ProductVariantSnapshot, String> {
        INSTANCE;

        @Override
        public String convert(OrderItem.ProductVariantSnapshot source) {
            return ConverterHelper.convertToJson(source);
        }
    }

    /**
     * Same JSON text as the text writer, wrapped in Json for PostgreSQL.
     */
    @WritingConverter
    enum PostgreSQLWritingConverter
        implements Converter<OrderItem.ProductVariantSnapshot, Json> {
        INSTANCE;

        @Override
        public Json convert(OrderItem.ProductVariantSnapshot source) {
            return Json.of(ConverterHelper.convertToJson(source));
        }
    }

    /**
     * Parses stored text into a snapshot; malformed JSON makes the mapper throw.
     */
    @ReadingConverter
    enum H2ReadingConverter implements Converter<String, OrderItem.ProductVariantSnapshot> {
        INSTANCE;

        @Override
        public OrderItem.ProductVariantSnapshot convert(String source) {
            return ConverterHelper.convertFromJson(source, OrderItem.ProductVariantSnapshot.class);
        }
    }

    /**
     * Unwraps the Json value to text before parsing, so this path behaves like the text reader.
     */
    @ReadingConverter
    enum PostgreSQLReadingConverter
        implements Converter<Json, OrderItem.ProductVariantSnapshot> {
        INSTANCE;

        @Override
        public OrderItem.ProductVariantSnapshot convert(Json source) {
            return ConverterHelper.convertFromJson(
                source.asString(), OrderItem.ProductVariantSnapshot.class
            );
        }
    }
}
