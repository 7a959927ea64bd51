/*
 * Declares the order operations scoped to a customer: placing an order from a checkout context,
 * reading and paging that customer's orders, marking them received or cancelled, and refreshing an
 * order's fulfillment status. It also declares two batch operations, one that cancels unpaid
 * orders past their timeout and one that confirms receipt of overdue orders; each returns how many
 * orders it changed. OrderAutoConfirmScheduler calls autoConfirmReceivedOrders and logs the
 * returned count. OrderUcQuery carries the paging filters and can describe them as API query
 * parameters.
 */
package run.halo.app.ecommerce.service;

import io.swagger.v3.oas.annotations.enums.ParameterIn;

import jakarta.validation.constraints.Size;

import java.util.List;

import org.springdoc.core.fn.builders.operation.Builder;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Order;
import run.halo.app.ecommerce.model.CheckoutContext;
import run.halo.app.ecommerce.model.OrderCreateResponse;
import run.halo.app.ecommerce.model.OrderResponse;

/**
 * Interface for placing orders.
 */
public interface OrderService {

    Mono<OrderCreateResponse> createOrder(Long customerId, CheckoutContext checkoutContext);

    Mono<OrderResponse> getOrderByCode(Long customerId, String orderCode);

    Mono<Page<OrderResponse>> pageOrdersByCustomerId(Long customerId, OrderUcQuery query,
        Pageable pageable);

    Mono<Void> markOrderAsReceived(Long customerId, String orderCode);

    Mono<Void> cancelOrder(Long customerId, String orderCode);

    Mono<Void> refreshFulfillmentStatus(Order order);

    /**
     * Cancels orders that have exceeded the payment timeout.
     *
     * @return number of orders cancelled by this invocation
     */
    Mono<Long> cancelExpiredOrders();

    /**
     * Confirms the receipt of all orders whose auto confirmation deadline has passed.
     *
     * @return number of orders confirmed by this invocation
     */
    Mono<Long> autoConfirmReceivedOrders();

    /**
     * Filters for pageOrdersByCustomerId. keyword is capped at 100 characters by bean validation,
     * and the three lists hold Order enum values for payment, fulfillment and overall status.
     */
    record OrderUcQuery(
        @Size(max = 100) String keyword,
        List<Order.OrderPaymentStatus> paymentStatuses,
        List<Order.OrderFulfillmentStatus> fulfillmentStatuses,
        List<Order.OrderStatus> statuses
    ) {
        /**
         * Registers one query parameter per record component on a springdoc operation builder so
         * the generated API docs describe them. The names must stay in step with the record
         * components for the docs to match what is bound.
         */
        public static void buildParameters(Builder builder) {
            builder.parameter(org.springdoc.core.fn.builders.parameter.Builder.parameterBuilder()
                .name("keyword")
                .in(ParameterIn.QUERY)
                .description("The keyword to search orders. Can be order code or product name.")
                .implementation(String.class));

            // The status parameters use implementationArray, so each one appears in the docs as a
            // list of enum values.
            builder.parameter(org.springdoc.core.fn.builders.parameter.Builder.parameterBuilder()
                .name("paymentStatuses")
                .in(ParameterIn.QUERY)
                .description("The payment statuses to filter orders.")
                .implementationArray(Order.OrderPaymentStatus.class));

            builder.parameter(org.springdoc.core.fn.builders.parameter.Builder.parameterBuilder()
                .name("fulfillmentStatuses")
                .in(ParameterIn.QUERY)
                .description("The fulfillment statuses to filter orders.")
                .implementationArray(Order.OrderFulfillmentStatus.class));

            builder.parameter(org.springdoc.core.fn.builders.parameter.Builder.parameterBuilder()
                .name("statuses")
                .in(ParameterIn.QUERY)
                .description("The order statuses to filter orders.")
                .implementationArray(Order.OrderStatus.class));
        }
    }
}
