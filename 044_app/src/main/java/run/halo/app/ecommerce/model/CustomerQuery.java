/*
 * Holds the optional filters of the console customer list and describes them as three optional
 * query parameters for springdoc's functional route documentation.
 */
package run.halo.app.ecommerce.model;

import static org.springdoc.core.fn.builders.parameter.Builder.parameterBuilder;

import io.swagger.v3.oas.annotations.enums.ParameterIn;

import org.jspecify.annotations.Nullable;
import org.springdoc.core.fn.builders.operation.Builder;

import run.halo.app.ecommerce.entity.Customer;

/**
 * Filters of the console customer list.
 */
public record CustomerQuery(
    @Nullable String keyword,
    Customer.@Nullable CustomerStatus status,
    Customer.@Nullable CustomerType type
) {

    /**
     * Adds only OpenAPI documentation to the given operation builder; it neither binds nor checks
     * request values. The status and type parameters document the names of the customer status and
     * type enums.
     */
    public static void buildParameters(Builder builder) {
        builder.parameter(parameterBuilder()
                .in(ParameterIn.QUERY)
                .name("keyword")
                .description("Matches first name, last name, email or phone")
                .required(false)
                .implementation(String.class))
            .parameter(parameterBuilder()
                .in(ParameterIn.QUERY)
                .name("status")
                .required(false)
                .implementation(Customer.CustomerStatus.class))
            .parameter(parameterBuilder()
                .in(ParameterIn.QUERY)
                .name("type")
                .required(false)
                .implementation(Customer.CustomerType.class));
    }
}
