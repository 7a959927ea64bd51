package run.halo.app.ecommerce.service.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.OrderItem;
import run.halo.app.ecommerce.entity.SubscriptionPlan;
import run.halo.app.ecommerce.repository.SubscriptionPlanRepository;
import run.halo.app.ecommerce.service.SubscriptionOrderItemMetadata;

/**
 * Annotates subscription-plan order items with purchase plan metadata.
 */
@Component
@RequiredArgsConstructor
class SubscriptionOrderItemAnnotator {

    private final SubscriptionPlanRepository planRepository;

    /**
     * Applies subscription plan metadata to each order item, looking up the plan of its variant.
     *
     * @param items order item drafts to inspect
     * @return the items with subscription metadata applied, in their original order
     */
    Mono<List<OrderItem>> annotate(Collection<OrderItem> items) {
        if (CollectionUtils.isEmpty(items)) {
            return Mono.just(List.of());
        }
        // Reuses the caller's list when possible, so list inputs are annotated in place and
        // returned as the same instance.
        List<OrderItem> list =
            items instanceof List<OrderItem> listItems ? listItems : new ArrayList<>(items);
        List<Long> variantIds = list.stream()
            .map(OrderItem::getProductVariantId)
            .filter(Objects::nonNull)
            .distinct()
            .toList();
        // Items without a variant id cannot match a plan; if none has one, the repository query is
        // skipped entirely.
        if (variantIds.isEmpty()) {
            return Mono.just(list);
        }
        // Keyed by variant id; a variant with more than one plan would make the map collection
        // fail.
        return planRepository.findByVariantIdIn(variantIds)
            .collectMap(SubscriptionPlan::getVariantId)
            .map(plans -> {
                // Every item is passed on, including those with no matching plan, which receive a
                // null plan.
                for (OrderItem item : list) {
                    SubscriptionOrderItemMetadata.annotate(item, plans.get(item.getProductVariantId()));
                }
                return list;
            });
    }
}
