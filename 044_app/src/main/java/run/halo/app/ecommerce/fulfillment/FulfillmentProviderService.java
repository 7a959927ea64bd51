package run.halo.app.ecommerce.fulfillment;

import java.util.List;
import java.util.Map;

import lombok.Builder;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Fulfillment;
import run.halo.app.ecommerce.entity.FulfillmentItem;
import run.halo.app.ecommerce.entity.FulfillmentLabel;
import run.halo.app.ecommerce.entity.FulfillmentType;
import run.halo.app.ecommerce.entity.OrderItem;
import run.halo.app.ecommerce.model.FulfillmentRequest;

/**
 * Carries out a fulfilment request: fills the context's items and labels and may set the
 * fulfilment's status before it is saved.
 */
public interface FulfillmentProviderService {

    FulfillmentProvider getProvider();

    FulfillmentType getType();

    Mono<Void> process(FulfillmentContext context);

    @Builder
    record FulfillmentContext(
        FulfillmentRequest request,
        Fulfillment fulfillment,
        List<FulfillmentItem> fulfillmentItems,
        List<FulfillmentLabel> fulfillmentLabels,
        Map<Long, OrderItem> orderItemMap
    ) {
    }
}
