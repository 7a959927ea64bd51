/*
 * Contract for creating and listing an order's fulfilments, in a console view and a customer view,
 * and for reading their items singly or in batch.
 */
package run.halo.app.ecommerce.service;

import java.util.Collection;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.FulfillmentItem;
import run.halo.app.ecommerce.model.FulfillmentConsoleResponse;
import run.halo.app.ecommerce.model.FulfillmentRequest;
import run.halo.app.ecommerce.model.FulfillmentUcResponse;

/**
 * Fulfilments of orders.
 */
public interface FulfillmentService {

    Mono<FulfillmentConsoleResponse> createFulfillment(Long orderId, FulfillmentRequest request);

    Flux<FulfillmentConsoleResponse> listByOrderId(Long orderId);

    /**
     * The customer view is looked up by order code, with the customer id passed along.
     */
    Flux<FulfillmentUcResponse> listByOrderCode(String orderCode, Long customerId);

    Flux<FulfillmentItem> listItems(Long fulfillmentId);

    /**
     * Batch overload for several fulfilments at once.
     */
    Flux<FulfillmentItem> listItems(Collection<Long> fulfillmentIds);

    Flux<Long> findRetryableFulfillments(int maxRetryCount);
}
