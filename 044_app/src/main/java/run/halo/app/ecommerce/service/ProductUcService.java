/*
 * Declares the customer-facing product reads, which are a paged, filtered query and a detail view
 * built from an already-loaded Product entity, both returning ProductResponse reactively. The
 * nested query record holds four optional filters. Its static helper describes the same four as
 * optional query-string parameters on a springdoc functional operation builder, so the generated
 * API docs list exactly what the record can carry.
 */
package run.halo.app.ecommerce.service;

import static org.springdoc.core.fn.builders.parameter.Builder.parameterBuilder;

import io.swagger.v3.oas.annotations.enums.ParameterIn;

import jakarta.validation.constraints.Positive;

import java.math.BigDecimal;

import org.jspecify.annotations.Nullable;
import org.springdoc.core.fn.builders.operation.Builder;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Product;
import run.halo.app.ecommerce.model.ProductResponse;

/**
 * Service for customer-facing product operations.
 */
public interface ProductUcService {

    /**
     * A query object for customer-facing product queries.
     */
    @lombok.Builder
    record ProductUcQuery(
        @Nullable String keyword,
        @Positive @Nullable Long categoryId,
        @Nullable BigDecimal minPrice,
        @Nullable BigDecimal maxPrice
    ) {

        /**
         * Adds the four record fields to the given operation builder as optional query parameters,
         * under the same names and types as the record components. If a component is renamed or
         * added, this list must change with it or the docs drift from the record. The descriptions
         * say that descendant categories are included and that the price bounds are inclusive and
         * match overlapping ranges, so the query implementation has to honour both.
         */
        public static void buildParameters(Builder builder) {
            builder.parameter(parameterBuilder()
                    .in(ParameterIn.QUERY)
                    .name("keyword")
                    .description("The search keyword, only supports product title search")
                    .required(false)
                    .implementation(String.class))
                .parameter(parameterBuilder()
                    .in(ParameterIn.QUERY)
                    .name("categoryId")
                    .description("The category ID. Descendant categories will be included in the search.")
                    .required(false)
                    .implementation(Long.class))
                .parameter(parameterBuilder()
                    .in(ParameterIn.QUERY)
                    .name("minPrice")
                    .description("Minimum price filter (inclusive). Filters products whose price range overlaps with the given range.")
                    .required(false)
                    .implementation(BigDecimal.class))
                .parameter(parameterBuilder()
                    .in(ParameterIn.QUERY)
                    .name("maxPrice")
                    .description("Maximum price filter (inclusive). Filters products whose price range overlaps with the given range.")
                    .required(false)
                    .implementation(BigDecimal.class));
        }
    }

    /**
     * Query products for customers with optional filters.
     *
     * @param query the query parameters
     * @param pageable pagination parameters
     * @return page of product responses
     */
    Mono<Page<ProductResponse>> query(ProductUcQuery query, Pageable pageable);

    /**
     * Get product detail by entity.
     *
     * @param product the product entity
     * @return the product detail
     */
    Mono<ProductResponse> getDetail(Product product);
}
