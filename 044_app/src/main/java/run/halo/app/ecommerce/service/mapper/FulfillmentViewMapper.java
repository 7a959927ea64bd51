/*
 * Copies a fulfilment entity and its items and labels, which the caller has already loaded, into
 * two response shapes. Both views use the same private item and label converters, so a field added
 * there shows up in both. The mapping runs synchronously and is wrapped in Mono.just, so it does
 * no I/O, and a null argument throws at call time rather than inside the stream.
 */
package run.halo.app.ecommerce.service.mapper;

import java.util.Collection;
import java.util.List;

import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Fulfillment;
import run.halo.app.ecommerce.entity.FulfillmentItem;
import run.halo.app.ecommerce.entity.FulfillmentLabel;
import run.halo.app.ecommerce.model.FulfillmentConsoleResponse;
import run.halo.app.ecommerce.model.FulfillmentItemView;
import run.halo.app.ecommerce.model.FulfillmentLabelView;
import run.halo.app.ecommerce.model.FulfillmentUcResponse;

/**
 * Builds the console and buyer views of a fulfilment with its items and labels.
 */
@Component
public class FulfillmentViewMapper {

    /**
     * Carries every field of the UC view, plus provider, retry count, error message and completion
     * time.
     */
    public Mono<FulfillmentConsoleResponse> toConsoleResponse(Fulfillment fulfillment,
        Collection<FulfillmentItem> items, Collection<FulfillmentLabel> labels) {
        return Mono.just(FulfillmentConsoleResponse.builder()
            .id(fulfillment.getId())
            .orderId(fulfillment.getOrderId())
            .type(fulfillment.getType())
            .provider(fulfillment.getProvider())
            .status(fulfillment.getStatus())
            .retryCount(fulfillment.getRetryCount())
            .errorMessage(fulfillment.getErrorMessage())
            .items(items(items))
            .labels(labels(labels))
            .shippedAt(fulfillment.getShippedAt())
            .completedAt(fulfillment.getCompletedAt())
            .createdAt(fulfillment.getCreatedAt())
            .build());
    }

    /**
     * Items and labels go through the same converters as the console view; only the fulfilment's
     * own fields are narrowed.
     */
    public Mono<FulfillmentUcResponse> toUcResponse(Fulfillment fulfillment,
        Collection<FulfillmentItem> items, Collection<FulfillmentLabel> labels) {
        return Mono.just(FulfillmentUcResponse.builder()
            .id(fulfillment.getId())
            .orderId(fulfillment.getOrderId())
            .type(fulfillment.getType())
            .status(fulfillment.getStatus())
            .items(items(items))
            .labels(labels(labels))
            .shippedAt(fulfillment.getShippedAt())
            .createdAt(fulfillment.getCreatedAt())
            .build());
    }

    /**
     * Keeps only the order item id and the quantity, in the collection's iteration order; toList
     * gives an unmodifiable list, and an empty collection gives an empty list.
     */
    private static List<FulfillmentItemView> items(Collection<FulfillmentItem> items) {
        return items.stream()
            .map(item -> FulfillmentItemView.builder()
                .orderItemId(item.getOrderItemId())
                .quantity(item.getQuantity())
                .build())
            .toList();
    }

    /**
     * Each label becomes carrier, tracking number and tracking URL; null fields stay null.
     */
    private static List<FulfillmentLabelView> labels(Collection<FulfillmentLabel> labels) {
        return labels.stream()
            .map(label -> FulfillmentLabelView.builder()
                .carrier(label.getCarrier())
                .trackingNumber(label.getTrackingNumber())
                .trackingUrl(label.getTrackingUrl())
                .build())
            .toList();
    }
}
