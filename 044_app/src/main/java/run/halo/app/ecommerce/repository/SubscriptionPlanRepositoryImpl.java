/*
 * Implements the bulk variant lookup with R2dbcEntityOperations, selecting every plan whose
 * variantId is in the given collection.
 */
package run.halo.app.ecommerce.repository;

import java.util.Collection;

import org.springframework.data.r2dbc.core.R2dbcEntityOperations;
import org.springframework.data.relational.core.query.Criteria;
import org.springframework.data.relational.core.query.Query;
import org.springframework.util.CollectionUtils;

import reactor.core.publisher.Flux;

import run.halo.app.ecommerce.entity.SubscriptionPlan;

class SubscriptionPlanRepositoryImpl implements SubscriptionPlanRepositoryCustom {

    private final R2dbcEntityOperations entityOperations;

    SubscriptionPlanRepositoryImpl(R2dbcEntityOperations entityOperations) {
        this.entityOperations = entityOperations;
    }

    @Override
    public Flux<SubscriptionPlan> findByVariantIdIn(Collection<Long> variantIds) {
        // A null or empty collection returns no rows without touching the database, because an IN
        // clause with no values is not valid SQL.
        if (CollectionUtils.isEmpty(variantIds)) {
            return Flux.empty();
        }
        return entityOperations.select(SubscriptionPlan.class)
            .matching(Query.query(Criteria.where("variantId").in(variantIds)))
            .all();
    }
}
