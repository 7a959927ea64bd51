/*
 * Declares the console's product reads, which are a filtered, paged query and a lookup by id, both
 * reactive. ProductConsoleQuery carries the optional filters, and categoryId must be positive when
 * given. Its buildParameters describes the same four fields as optional query parameters of a
 * springdoc operation, using the record component names.
 */
package run.halo.app.ecommerce.service;

import static org.springdoc.core.fn.builders.parameter.Builder.parameterBuilder;

import io.swagger.v3.oas.annotations.enums.ParameterIn;

import jakarta.validation.constraints.Positive;

import java.util.List;

import org.jspecify.annotations.Nullable;
import org.springdoc.core.fn.builders.operation.Builder;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Product;
import run.halo.app.ecommerce.model.ProductResponse;

/**
 * Product reads for the console.
 */
public interface ProductConsoleService {

    /**
     * Filters of the console product list.
     */
    record ProductConsoleQuery(
        @Nullable String keyword,
        @Nullable List<Product.ProductType> types,
        @Nullable List<Product.ProductStatus> statuses,
        @Positive @Nullable Long categoryId
    ) {

        /**
         * Adds the parameters to the given operation builder and returns nothing. Types and
         * statuses are documented as arrays of their enum, and the other two as single values. If
         * a record component is renamed, its name here must change too.
         */
        public static void buildParameters(Builder builder) {
            builder.parameter(parameterBuilder()
                    .in(ParameterIn.QUERY)
                    .name("keyword")
                    .description("Matches the product title or description")
                    .required(false)
                    .implementation(String.class))
                .parameter(parameterBuilder()
                    .in(ParameterIn.QUERY)
                    .name("types")
                    .required(false)
                    .implementationArray(Product.ProductType.class))
                .parameter(parameterBuilder()
                    .in(ParameterIn.QUERY)
                    .name("statuses")
                    .required(false)
                    .implementationArray(Product.ProductStatus.class))
                .parameter(parameterBuilder()
                    .in(ParameterIn.QUERY)
                    .name("categoryId")
                    .description("Descendant categories are included")
                    .required(false)
                    .implementation(Long.class));
        }
    }

    Mono<Page<ProductResponse>> query(ProductConsoleQuery query, Pageable pageable);

    Mono<ProductResponse> getById(Long id);
}
