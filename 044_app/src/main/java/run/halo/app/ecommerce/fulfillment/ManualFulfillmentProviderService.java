/*
 * The manual provider for physical fulfilments. process copies each requested line into the
 * context's item list, adds one label when a carrier or tracking number is given, and marks the
 * context's fulfilment as provided by MANUAL and shipped now. It only changes the context; saving
 * is left to the caller.
 */
package run.halo.app.ecommerce.fulfillment;

import java.time.Instant;

import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Fulfillment;
import run.halo.app.ecommerce.entity.FulfillmentItem;
import run.halo.app.ecommerce.entity.FulfillmentLabel;
import run.halo.app.ecommerce.entity.FulfillmentType;

/**
 * An admin ships the requested items by hand: the fulfilment is shipped at once, with a label
 * when carrier or tracking is given.
 */
@Component
class ManualFulfillmentProviderService implements FulfillmentProviderService {

    @Override
    public FulfillmentProvider getProvider() {
        return FulfillmentProvider.MANUAL;
    }

    @Override
    public FulfillmentType getType() {
        return FulfillmentType.PHYSICAL;
    }

    @Override
    public Mono<Void> process(FulfillmentContext context) {
        // fromRunnable does the work only when subscribed and then completes empty, so callers
        // must subscribe before they read the filled context.
        return Mono.fromRunnable(() -> {
            var request = context.request();
            request.items().forEach(item -> context.fulfillmentItems().add(FulfillmentItem.builder()
                .orderItemId(item.orderItemId())
                .quantity(item.quantity())
                .build()));
            // hasText treats null, empty and whitespace-only strings as absent, so a request that
            // gives only a tracking URL gets no label.
            if (StringUtils.hasText(request.carrier())
                || StringUtils.hasText(request.trackingNumber())) {
                context.fulfillmentLabels().add(FulfillmentLabel.builder()
                    .carrier(request.carrier())
                    .trackingNumber(request.trackingNumber())
                    .trackingUrl(request.trackingUrl())
                    .createdAt(Instant.now())
                    .build());
            }
            var fulfillment = context.fulfillment();
            fulfillment.setProvider(FulfillmentProvider.MANUAL.name());
            fulfillment.setStatus(Fulfillment.FulfillmentStatus.SHIPPED);
            fulfillment.setShippedAt(Instant.now());
        });
    }
}
