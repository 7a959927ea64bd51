package run.halo.app.ecommerce.service;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.model.AdminOrderCreateRequest;
import run.halo.app.ecommerce.model.AdminOrderQuery;
import run.halo.app.ecommerce.model.AdminOrderResponse;
import run.halo.app.ecommerce.model.AdminSubscriptionLineResponse;

/**
 * Administrative order operations, addressed by numeric order id rather than by customer and order
 * code.
 */
public interface AdminOrderService {

    Mono<AdminOrderResponse> getOrderById(Long id);

    Mono<Page<AdminOrderResponse>> pageOrders(AdminOrderQuery query, Pageable pageable);

    Mono<Void> markOrderAsPaid(Long orderId);

    Mono<Void> cancelOrder(Long orderId);

    Mono<Void> deleteOrder(Long orderId);

    /**
     * Creates a new admin order.
     *
     * @param request the admin order creation request
     * @return the created order
     */
    Mono<AdminOrderResponse> createOrder(AdminOrderCreateRequest request);

    /**
     * Previews the order item produced for the subscription line carrying the given product
     * name and variant.
     */
    Mono<AdminSubscriptionLineResponse> previewSubscriptionLine(String productName,
        Long productVariantId);
}
