/*
 * Declares the reactive contract for acting on one subscription's fulfillment, reporting a result
 * and sending a request.
 */
package run.halo.app.ecommerce.service;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.model.FulfillmentReportRequest;
import run.halo.app.ecommerce.model.FulfillmentReportResponse;

public interface SubscriptionFulfillmentService {

    Mono<FulfillmentReportResponse> reportFulfillment(Long subscriptionId,
            FulfillmentReportRequest request);

    /**
     * Mono<Void> carries no payload and signals only completion or an error.
     */
    Mono<Void> sendFulfillmentRequest(Long subscriptionId);
}
