/*
 * Builds the R2DBC custom conversions bean, so that entity fields stored as JSON columns are read
 * and written through converters that fit the connected database. The dialect is resolved from the
 * connection factory once, in the constructor. The bean method then joins the dialect's converters
 * and the store converters into the base store conversions. It adds the custom converter list as
 * user conversions. The custom list is chosen by the database name in the connection metadata: a
 * PostgreSQL set that works with the driver's Json type, or a string-based set for every other
 * database.
 */
package run.halo.app.ecommerce.config;

import io.r2dbc.spi.ConnectionFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.convert.CustomConversions;
import org.springframework.data.r2dbc.convert.R2dbcCustomConversions;
import org.springframework.data.r2dbc.dialect.DialectResolver;
import org.springframework.data.r2dbc.dialect.R2dbcDialect;

import run.halo.app.ecommerce.entity.Product;
import run.halo.app.ecommerce.entity.ProductVariant;
import run.halo.app.ecommerce.model.JsonMapColumn;
import run.halo.app.ecommerce.model.SpecDefinitions;
import run.halo.app.ecommerce.model.SpecValues;
import run.halo.app.ecommerce.model.TemplateValues;
import run.halo.app.ecommerce.model.VirtualDeliveryConfigColumn;
import run.halo.app.ecommerce.model.VirtualDeliveryConfigData;

/**
 * Explicit R2DBC converter wiring: PostgreSQL JSON columns use the PostgreSQL converters,
 * every other database uses the string based JSON converters.
 */
@Configuration
class EcommerceR2dbcConfiguration {

    /**
     * Kept so the database name can be read from its metadata when the converter list is built.
     */
    private final ConnectionFactory connectionFactory;

    private final R2dbcDialect dialect;

    EcommerceR2dbcConfiguration(ConnectionFactory connectionFactory) {
        this.connectionFactory = connectionFactory;
        // Resolved once and reused by the bean method for both its converters and its simple type
        // holder.
        this.dialect = DialectResolver.getDialect(connectionFactory);
    }

    @Bean
    R2dbcCustomConversions r2dbcCustomConversions() {
        // Copied into a new list because the dialect's converter list is only read here, and the
        // store converters are appended to the copy.
        List<Object> converters = new ArrayList<>(dialect.getConverters());
        converters.addAll(R2dbcCustomConversions.STORE_CONVERTERS);
        // The custom converters go in as user conversions. Spring Data gives these precedence over
        // the store conversions built from the dialect.
        return new R2dbcCustomConversions(
            CustomConversions.StoreConversions.of(dialect.getSimpleTypeHolder(), converters),
            getCustomConverters());
    }

    private List<Object> getCustomConverters() {
        // The name is compared ignoring case, so "PostgreSQL" takes the first branch. Any other
        // name, such as "H2", falls through to the string-based set.
        String databaseName = connectionFactory.getMetadata().getName();
        if (databaseName.equalsIgnoreCase("postgresql")) {
            // Each `{ }` body makes an anonymous subclass, so its generic type arguments are
            // recorded in the class and can be found by reflection. Reading and writing converters
            // come in pairs per column type, in the same order as the other branch. The
            // PaymentProviderConverters reading converter appears in both branches unchanged.
            return List.of(
                new PostgresJsonColumnReadingConverter<List<ProductVariant.SpecValue>, SpecValues>(
                    SpecValues.class
                ) { },
                new PostgresJsonColumnWritingConverter<SpecValues>() { },
                new PostgresJsonColumnReadingConverter<List<Product.SpecDefinition>,
                    SpecDefinitions>(SpecDefinitions.class) { },
                new PostgresJsonColumnWritingConverter<SpecDefinitions>() { },
                new PostgresJsonColumnReadingConverter<List<Product.SpecDefinitionValue>,
                    TemplateValues>(TemplateValues.class) { },
                new PostgresJsonColumnWritingConverter<TemplateValues>() { },
                new PostgresJsonColumnReadingConverter<VirtualDeliveryConfigData,
                    VirtualDeliveryConfigColumn>(VirtualDeliveryConfigColumn.class) { },
                new PostgresJsonColumnWritingConverter<VirtualDeliveryConfigColumn>() { },
                OrderShippingAddressConverters.PostgreSQLWritingConverter.INSTANCE,
                OrderShippingAddressConverters.PostgreSQLReadingConverter.INSTANCE,
                ProductVariantSnapshotConverters.PostgreSQLReadingConverter.INSTANCE,
                ProductVariantSnapshotConverters.PostgreSQLWritingConverter.INSTANCE,
                FulfillmentPayloadConverters.PostgreSQLReadingConverter.INSTANCE,
                FulfillmentPayloadConverters.PostgreSQLWritingConverter.INSTANCE,
                FulfillmentMethodConfigConverters.PostgreSQLReadingConverter.INSTANCE,
                FulfillmentMethodConfigConverters.PostgreSQLWritingConverter.INSTANCE,
                PaymentMethodConfigConverters.PostgreSQLReadingConverter.INSTANCE,
                PaymentMethodConfigConverters.PostgreSQLWritingConverter.INSTANCE,
                ListLongToJsonConverters.PostgreSQLReadingConverter.INSTANCE,
                ListLongToJsonConverters.PostgreSQLWritingConverter.INSTANCE,
                PaymentProviderConverters.Reading.INSTANCE,
                SubscriptionMetadataConverters.PostgreSQLReadingConverter.INSTANCE,
                SubscriptionMetadataConverters.PostgreSQLWritingConverter.INSTANCE,
                new PostgresJsonColumnReadingConverter<Map<String, Object>, JsonMapColumn>(
                    JsonMapColumn.class
                ) { },
                new PostgresJsonColumnWritingConverter<JsonMapColumn>() { });
        }
        // Mirrors the PostgreSQL list entry for entry, but uses the plain JSON column converters
        // and the H2 variants of each converter holder. The result is copied into a mutable
        // ArrayList, unlike the immutable list returned above.
        ArrayList<Object> converters = new ArrayList<>(List.of(
            new JsonColumnReadingConverter<List<ProductVariant.SpecValue>,
                SpecValues>(SpecValues.class) { },
            new JsonColumnWritingConverter<SpecValues>() { },
            new JsonColumnReadingConverter<List<Product.SpecDefinition>,
                SpecDefinitions>(SpecDefinitions.class) { },
            new JsonColumnWritingConverter<SpecDefinitions>() { },
            new JsonColumnReadingConverter<List<Product.SpecDefinitionValue>,
                TemplateValues>(TemplateValues.class) { },
            new JsonColumnWritingConverter<TemplateValues>() { },
            new JsonColumnReadingConverter<VirtualDeliveryConfigData,
                VirtualDeliveryConfigColumn>(VirtualDeliveryConfigColumn.class) { },
            new JsonColumnWritingConverter<VirtualDeliveryConfigColumn>() { },
            OrderShippingAddressConverters.H2WritingConverter.INSTANCE,
            OrderShippingAddressConverters.H2ReadingConverter.INSTANCE,
            ProductVariantSnapshotConverters.H2ReadingConverter.INSTANCE,
            ProductVariantSnapshotConverters.H2WritingConverter.INSTANCE,
            FulfillmentPayloadConverters.H2ReadingConverter.INSTANCE,
            FulfillmentPayloadConverters.H2WritingConverter.INSTANCE,
            FulfillmentMethodConfigConverters.H2ReadingConverter.INSTANCE,
            FulfillmentMethodConfigConverters.H2WritingConverter.INSTANCE,
            PaymentMethodConfigConverters.H2ReadingConverter.INSTANCE,
            PaymentMethodConfigConverters.H2WritingConverter.INSTANCE,
            ListLongToJsonConverters.H2ReadingConverter.INSTANCE,
            ListLongToJsonConverters.H2WritingConverter.INSTANCE,
            PaymentProviderConverters.Reading.INSTANCE,
            SubscriptionMetadataConverters.H2ReadingConverter.INSTANCE,
            SubscriptionMetadataConverters.H2WritingConverter.INSTANCE,
            new JsonColumnReadingConverter<Map<String, Object>, JsonMapColumn>(
                JsonMapColumn.class
            ) { },
            new JsonColumnWritingConverter<JsonMapColumn>() { }));
        return converters;
    }
}
