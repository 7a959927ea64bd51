/*
 * Creates internal orders and cancels unpaid ones. Creation checks the customer, resolves a sales
 * channel, builds an open order with pending payment and zero discount and shipping, assigns a
 * generated code, saves it, then saves the items under the new order id.
 */
package run.halo.app.ecommerce.service.impl;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.Instant;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Order;
import run.halo.app.ecommerce.entity.OrderItem;
import run.halo.app.ecommerce.entity.SalesChannel;
import run.halo.app.ecommerce.repository.OrderItemRepository;
import run.halo.app.ecommerce.repository.OrderRepository;
import run.halo.app.ecommerce.repository.SalesChannelRepository;
import run.halo.app.ecommerce.service.CustomerService;
import run.halo.app.ecommerce.service.InternalOrderService;
import run.halo.app.ecommerce.service.OrderCodeGenerator;

/**
 * Default implementation of {@link InternalOrderService}.
 */
@Service
@RequiredArgsConstructor
public class InternalOrderServiceImpl implements InternalOrderService {

    /**
     * Lifetime of an unpaid internal order: expireAt is set to the creation instant plus 24 hours.
     */
    private static final Duration INTERNAL_ORDER_EXPIRATION = Duration.ofHours(24);

    private final OrderRepository orderRepository;
    private final OrderItemRepository orderItemRepository;
    private final SalesChannelRepository salesChannelRepository;
    private final OrderCodeGenerator orderCodeGenerator;
    private final CustomerService customerService;

    @Override
    public Mono<Order> createInternalOrder(Long customerId, Long salesChannelId,
        List<OrderItem> items, BigDecimal payableAmount) {

        // Taken once so createdAt, updatedAt and expireAt all derive from the same instant; an
        // order created at 09:00 expires at 09:00 the next day.
        var now = Instant.now();

        Mono<Long> channelIdMono;
        if (salesChannelId != null) {
            channelIdMono = Mono.just(salesChannelId);
        } else {
            // With no channel given, the first enabled channel in the repository's emission order
            // is used; if none is enabled the whole creation fails with IllegalStateException.
            channelIdMono = salesChannelRepository.findAll()
                .filter(SalesChannel::getIsEnabled)
                .next()
                .map(SalesChannel::getId)
                .switchIfEmpty(
                    Mono.error(new IllegalStateException("No enabled sales channel")));
        }

        // The customer check's value is discarded by then, but an error from it stops the chain
        // before the channel lookup runs and before anything is saved.
        return customerService.requireActive(customerId)
            .then(channelIdMono)
            .map(resolvedChannelId -> Order.builder()
            .customerId(customerId)
            .salesChannelId(resolvedChannelId)
            .totalAmount(payableAmount)
            .subtotalAmount(payableAmount)
            .discountAmount(BigDecimal.ZERO)
            .shippingAmount(BigDecimal.ZERO)
            .payableAmount(payableAmount)
            .paidAmount(null)
            .status(Order.OrderStatus.OPEN)
            .paymentStatus(Order.OrderPaymentStatus.PENDING)
            .fulfillmentStatus(Order.OrderFulfillmentStatus.PENDING)
            .refundStatus(Order.RefundStatus.NONE)
            .expireAt(now.plus(INTERNAL_ORDER_EXPIRATION))
            .createdAt(now)
            .updatedAt(now)
            .build())
            .flatMap(order -> orderCodeGenerator.generateCode()
                .map(code -> {
                    order.setOrderCode(code);
                    return order;
                }))
            .flatMap(orderRepository::save)
            .flatMap(order -> {
                // Items are mutated in place to point at the order, which is why this runs only
                // after save has produced the id.
                items.forEach(item -> item.setOrderId(order.getId()));
                // Emits the saved order once saveAll completes; an empty item list still yields
                // the order.
                return orderItemRepository.saveAll(items).then(Mono.just(order));
            });
    }

    @Override
    public Mono<Boolean> cancelPendingOrder(Long orderId) {
        // True only for an existing OPEN order whose payment is PENDING or AUTHORIZING; a missing
        // order or any other state reaches defaultIfEmpty and yields false without a write.
        return orderRepository.findById(orderId)
            .filter(order -> order.getStatus() == Order.OrderStatus.OPEN)
            .filter(order -> order.getPaymentStatus() == Order.OrderPaymentStatus.PENDING
            || order.getPaymentStatus() == Order.OrderPaymentStatus.AUTHORIZING)
            .flatMap(order -> {
                order.setStatus(Order.OrderStatus.CANCELLED);
                order.setPaymentStatus(Order.OrderPaymentStatus.CANCELLED);
                order.setUpdatedAt(Instant.now());
                return orderRepository.save(order).thenReturn(true);
            })
            .defaultIfEmpty(false);
    }
}
