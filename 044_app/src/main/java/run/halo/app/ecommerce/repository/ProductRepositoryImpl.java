/*
 * Implements the custom price-range update by issuing one UPDATE through R2dbcEntityOperations,
 * matched on the product id.
 */
package run.halo.app.ecommerce.repository;

import java.time.Instant;

import org.springframework.data.r2dbc.core.R2dbcEntityOperations;
import org.springframework.data.relational.core.query.Criteria;
import org.springframework.data.relational.core.query.Query;
import org.springframework.data.relational.core.query.Update;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Product;

/**
 * Spring Data picks this class up through its Impl name suffix and merges it into
 * ProductRepository.
 */
class ProductRepositoryImpl implements ProductRepositoryCustom {

    private final R2dbcEntityOperations entityOperations;

    ProductRepositoryImpl(R2dbcEntityOperations entityOperations) {
        this.entityOperations = entityOperations;
    }

    @Override
    public Mono<Long> updatePriceRange(Long id, PriceRangeSummary summary, Instant updatedAt) {
        // Property names such as minPrice map to their columns through the Product entity. The
        // Mono emits the number of rows changed, so 0 means no product has that id.
        return entityOperations.update(Product.class)
            .matching(Query.query(Criteria.where("id").is(id)))
            .apply(
                Update.update("minPrice", summary.minPrice())
                    .set("maxPrice", summary.maxPrice())
                    .set("minOriginalPrice", summary.minOriginalPrice())
                    .set("maxOriginalPrice", summary.maxOriginalPrice())
                    .set("updatedAt", updatedAt)
            );
    }
}
