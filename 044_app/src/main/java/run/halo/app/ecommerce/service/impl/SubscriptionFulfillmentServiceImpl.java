/*
 * Records fulfillment of subscription order lines as reported by an external system, and asks that
 * system to fulfill paid orders. A subscription line is an order item whose product variant has a
 * subscription plan. A report loads the order through findByIdForUpdate and checks that it is paid
 * and not cancelled. It then turns the request into per-line targets, increments each line's
 * fulfilled quantity in turn, refreshes the order's fulfillment status, writes a timeline event
 * and answers with re-read quantities, all in one transaction. Fulfillment requests are published
 * as transactional events, either on demand, which also writes a timeline entry, or after an
 * order-paid event commits, where failures are only logged.
 */
package run.halo.app.ecommerce.service.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.event.TransactionPhase;
import org.springframework.transaction.event.TransactionalEventListener;
import org.springframework.transaction.reactive.TransactionalEventPublisher;
import org.springframework.transaction.reactive.TransactionalOperator;
import org.springframework.util.CollectionUtils;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Order;
import run.halo.app.ecommerce.entity.OrderItem;
import run.halo.app.ecommerce.entity.SubscriptionPlan;
import run.halo.app.ecommerce.event.FulfillmentRequestedEvent;
import run.halo.app.ecommerce.event.OrderPaidEvent;
import run.halo.app.ecommerce.exception.BadRequestException;
import run.halo.app.ecommerce.exception.ConflictException;
import run.halo.app.ecommerce.model.FulfillmentReportRequest;
import run.halo.app.ecommerce.model.FulfillmentReportRequest.FulfillmentReportItem;
import run.halo.app.ecommerce.model.FulfillmentReportResponse;
import run.halo.app.ecommerce.repository.OrderItemRepository;
import run.halo.app.ecommerce.repository.OrderRepository;
import run.halo.app.ecommerce.repository.SubscriptionPlanRepository;
import run.halo.app.ecommerce.service.OrderService;
import run.halo.app.ecommerce.service.OrderTimelineService;
import run.halo.app.ecommerce.service.SubscriptionFulfillmentService;
import run.halo.app.infra.exception.NotFoundException;

@Service
@Slf4j
@RequiredArgsConstructor
class SubscriptionFulfillmentServiceImpl implements SubscriptionFulfillmentService {

    private final OrderRepository orderRepository;
    private final OrderItemRepository orderItemRepository;
    private final SubscriptionPlanRepository planRepository;
    private final OrderService orderService;
    private final OrderTimelineService orderTimelineService;
    /**
     * Publishes events bound to the current reactive transaction, so listeners that declare a
     * transaction phase run relative to that transaction's commit.
     */
    private final TransactionalEventPublisher eventPublisher;
    /**
     * Wraps each public pipeline so that the increments, the status refresh and the timeline write
     * commit or roll back together.
     */
    private final TransactionalOperator transactionalOperator;

    /**
     * Any error signalled inside the pipeline, such as a bad request or conflict, rolls back every
     * increment already made for this report.
     */
    @Override
    public Mono<FulfillmentReportResponse> reportFulfillment(Long orderId,
        FulfillmentReportRequest request) {
        return transactionalOperator.transactional(doReportFulfillment(orderId, request));
    }

    /**
     * Fails with not-found for a missing order, with conflict when the order is unpaid or
     * cancelled, and with bad request when no subscription line has quantity left. Otherwise it
     * publishes the event and then records a FULFILLMENT_REQUEST_SENT timeline entry.
     */
    @Override
    public Mono<Void> sendFulfillmentRequest(Long orderId) {
        return transactionalOperator.transactional(orderRepository.findById(orderId)
            .switchIfEmpty(Mono.error(() -> new NotFoundException("Order not found: " + orderId)))
            .flatMap(order -> {
                // An exception thrown inside the flatMap lambda becomes an error signal, so the
                // transaction ends with that error.
                requireReportable(order);
                return findUnfulfilledSubscriptionItems(orderId)
                    .collectList()
                    .flatMap(items -> {
                        // Only lines with remaining quantity reach here, so an order whose
                        // subscription lines are all fully fulfilled gets this error too.
                        if (items.isEmpty()) {
                            return Mono.error(() -> noSubscriptionLines(orderId));
                        }
                        return publishFulfillmentRequestEvent(orderId).then(recordRequestSent(order));
                    });
            })
        );
    }

    /**
     * Runs after the publishing transaction commits and opens its own transaction. Missing, unpaid
     * or cancelled orders, and orders with nothing left to fulfill, complete empty without
     * publishing. Unlike sendFulfillmentRequest it writes no timeline entry, and every error is
     * logged and swallowed rather than passed on.
     */
    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT)
    Mono<Void> onOrderPaid(OrderPaidEvent event) {
        Long orderId = event.getOrderId();
        return transactionalOperator.transactional(orderRepository.findById(orderId)
            .filter(SubscriptionFulfillmentServiceImpl::isReportable)
            .flatMap(order -> findUnfulfilledSubscriptionItems(orderId)
                .hasElements()
                .filter(Boolean::booleanValue)
                .flatMap(hasUnfulfilled -> publishFulfillmentRequestEvent(orderId))
            )
        ).onErrorResume(e -> {
            log.warn("Failed to send fulfillment request for order {}", orderId, e);
            return Mono.empty();
        });
    }

    /**
     * Loads the order before reading its items and fails with not-found when it is absent.
     */
    private Mono<FulfillmentReportResponse> doReportFulfillment(Long orderId,
        FulfillmentReportRequest request) {
        return orderRepository.findByIdForUpdate(orderId)
            .switchIfEmpty(Mono.error(() -> new NotFoundException("Order not found: " + orderId)))
            .flatMap(order -> {
                requireReportable(order);
                // All items are loaded, not only subscription ones, so a requested ID that belongs
                // to the order but is not a subscription line gets its own error rather than
                // not-found.
                return orderItemRepository.findAllByOrderId(orderId).collectList()
                    .flatMap(items -> resolveSubscriptionItems(items).flatMap(subscriptionItems -> {
                        if (subscriptionItems.isEmpty()) {
                            return Mono.error(() -> noSubscriptionLines(orderId));
                        }
                        // Validation errors are thrown here, before any increment, and become an
                        // error signal of the surrounding flatMap.
                        List<ReportTarget> targets =
                            resolveReportTargets(items, subscriptionItems, request);
                        return applyReport(order, targets, request);
                    }));
            });
    }

    /**
     * appliedTotal is summed over every target before any write and decides whether a timeline
     * event is written. Each later step is deferred so it is built only after the previous one
     * completes.
     */
    private Mono<FulfillmentReportResponse> applyReport(Order order, List<ReportTarget> targets,
                                                        FulfillmentReportRequest request) {
        int appliedTotal = targets.stream().mapToInt(ReportTarget::appliedQuantity).sum();
        return Flux.fromIterable(targets)
            .filter(target -> target.appliedQuantity() > 0)
            .concatMap(target -> orderItemRepository.incrementFulfilledQuantity(
                    target.orderItem().getId(), target.appliedQuantity())
                .filter(affectedRows -> affectedRows > 0)
                .switchIfEmpty(Mono.error(() -> new ConflictException(
                    "problemDetail.ecommerce.fulfillment.failedToReserveQuantity", null,
                    "Failed to reserve fulfillment quantity, it may have been over-fulfilled")))
            )
            .then(Mono.defer(() -> orderService.refreshFulfillmentStatus(order)))
            .then(Mono.defer(() -> recordReport(order, targets, request, appliedTotal)))
            .then(Mono.defer(() -> buildReportResponse(order, targets)));
    }

    /**
     * Writes nothing when no quantity was applied, for example when every reported line was
     * already fully fulfilled. The payload keeps insertion order, with externalReference first
     * when present and items second.
     */
    private Mono<Void> recordReport(Order order, List<ReportTarget> targets,
                                    FulfillmentReportRequest request, int appliedTotal) {
        if (appliedTotal <= 0) {
            return Mono.empty();
        }
        var payload = new LinkedHashMap<String, Object>();
        if (request.externalReference() != null) {
            payload.put("externalReference", request.externalReference());
        }
        // Only applied lines are listed: targets (7, applied 2) and (8, applied 0) give a single
        // entry for item 7 with appliedQuantity 2.
        payload.put("items", targets.stream()
            .filter(target -> target.appliedQuantity() > 0)
            .map(target -> Map.of(
                "orderItemId", target.orderItem().getId(),
                "appliedQuantity", target.appliedQuantity()))
            .toList());
        return orderTimelineService.recordEvent(order.getId(), "FULFILLMENT_REPORTED", "FULFILLMENT",
            null, null, "Subscription fulfillment reported by external system", payload, null);
    }

    /**
     * Re-reads the order status after the refresh, falling back to the in-memory status if the
     * order row is not found, and re-reads items so fulfilled quantities include this report.
     * Every target appears in the response, zero-applied ones included.
     */
    private Mono<FulfillmentReportResponse> buildReportResponse(Order order,
                                                                List<ReportTarget> targets) {
        Mono<Order.OrderFulfillmentStatus> getFulfillmentStatus = orderRepository
            .findById(order.getId())
            .map(Order::getFulfillmentStatus)
            .defaultIfEmpty(order.getFulfillmentStatus());
        return Mono.zip(
            orderItemRepository.findAllByOrderId(order.getId()).collectMap(OrderItem::getId),
            getFulfillmentStatus
        ).map(tuple -> {
            Map<Long, OrderItem> itemMap = tuple.getT1();
            List<FulfillmentReportResponse.FulfillmentReportedItem> items = targets.stream()
                .map(target -> new FulfillmentReportResponse.FulfillmentReportedItem(
                    target.orderItem().getId(), target.quantity(), target.appliedQuantity(),
                    fulfilledQuantityOf(itemMap, target)))
                .toList();
            return new FulfillmentReportResponse(order.getId(), order.getOrderCode(), tuple.getT2(),
                items);
        });
    }

    /**
     * The re-read quantity already includes this increment. If the item is missing, the old value
     * plus appliedQuantity is used. Example: old fulfilled 2 and applied 3 gives 5.
     */
    private static Integer fulfilledQuantityOf(Map<Long, OrderItem> itemMap, ReportTarget target) {
        OrderItem orderItem = itemMap.get(target.orderItem().getId());
        if (orderItem != null) {
            return Optional.ofNullable(orderItem.getFulfilledQuantity()).orElse(0);
        }
        return Optional.ofNullable(target.orderItem().getFulfilledQuantity()).orElse(0)
            + target.appliedQuantity();
    }

    /**
     * Keeps, in their original order, the items whose variant has a plan. Variants 10, 11, 10
     * query plans for [10, 11]; if only 10 has a plan, both items with variant 10 are kept. With
     * no variant IDs the query is skipped and an empty list returned.
     */
    private Mono<List<OrderItem>> resolveSubscriptionItems(List<OrderItem> items) {
        List<Long> variantIds = items.stream()
            .map(OrderItem::getProductVariantId)
            .filter(Objects::nonNull)
            .distinct()
            .toList();
        if (variantIds.isEmpty()) {
            return Mono.just(List.of());
        }
        return planRepository.findByVariantIdIn(variantIds)
            .map(SubscriptionPlan::getVariantId)
            .collectList()
            .map(HashSet::new)
            .map(subscriptionVariantIds -> items.stream()
                .filter(item -> subscriptionVariantIds.contains(item.getProductVariantId()))
                .toList());
    }

    private Flux<OrderItem> findUnfulfilledSubscriptionItems(Long orderId) {
        return orderItemRepository.findAllByOrderId(orderId)
            .collectList()
            .flatMapMany(items -> resolveSubscriptionItems(items)
                .flatMapMany(Flux::fromIterable)
            )
            .filter(item -> remainingQuantity(item) > 0);
    }

    /**
     * With a null or empty item list, every subscription line with remaining quantity is reported
     * in full: quantity 5 and fulfilled 2 give a target of 3 requested and 3 applied. With
     * explicit items the checks run in a fixed order: duplicate, not in the order, not a
     * subscription line, invalid quantity, then quantity exceeded. The first failure rejects the
     * whole report.
     */
    private List<ReportTarget> resolveReportTargets(List<OrderItem> items,
                                                    List<OrderItem> subscriptionItems,
                                                    FulfillmentReportRequest request) {
        List<FulfillmentReportItem> requestedItems = request.items();
        if (CollectionUtils.isEmpty(requestedItems)) {
            return subscriptionItems.stream()
                .filter(item -> remainingQuantity(item) > 0)
                .map(item -> new ReportTarget(item, remainingQuantity(item),
                    remainingQuantity(item)))
                .toList();
        }
        // Items without an ID are left out of the map, so a request naming a null ID fails the
        // not-found check.
        var itemMap = new LinkedHashMap<Long, OrderItem>();
        items.stream().filter(item -> item.getId() != null)
            .forEach(item -> itemMap.put(item.getId(), item));
        Set<Long> subscriptionItemIds = subscriptionItems.stream().map(OrderItem::getId)
            .filter(Objects::nonNull).collect(Collectors.toSet());

        var targets = new ArrayList<ReportTarget>(requestedItems.size());
        var reportedIds = new HashSet<Long>();
        for (FulfillmentReportItem requestedItem : requestedItems) {
            Long orderItemId = requestedItem.orderItemId();
            // add returns false on a repeated ID; a null ID is tracked too, so a second null is
            // reported as a duplicate.
            if (!reportedIds.add(orderItemId)) {
                throw new BadRequestException(
                    "problemDetail.ecommerce.fulfillment.duplicateOrderItemIds", null,
                        "Duplicate order item IDs in fulfillment report");
            }
            OrderItem orderItem = itemMap.get(orderItemId);
            if (orderItem == null) {
                throw new BadRequestException(
                    "problemDetail.ecommerce.fulfillment.orderItemsNotFound",
                    new Object[] {orderItemId},
                    "Order item does not exist for this order: " + orderItemId);
            }
            if (!subscriptionItemIds.contains(orderItemId)) {
                throw new BadRequestException(
                    "problemDetail.ecommerce.fulfillment.report.notSubscriptionLine",
                    new Object[] {orderItemId},
                    "Order item is not a subscription order line: " + orderItemId);
            }
            int remaining = remainingQuantity(orderItem);
            Integer requested = requestedItem.quantity();
            if (requested == null || requested < 0) {
                throw new BadRequestException(
                    "problemDetail.ecommerce.fulfillment.report.invalidQuantity",
                    new Object[] {orderItemId},
                    "Reported quantity must be a non-negative number for order item: "
                        + orderItemId);
            }
            // Only checked while quantity remains: quantity 5 and fulfilled 3 leave 2, so
            // requesting 3 is a conflict and requesting 2 applies 2. A zero request on an open
            // line applies 0 and is skipped in applyReport.
            if (remaining > 0 && requested > remaining) {
                throw new ConflictException(
                    "problemDetail.ecommerce.fulfillment.report.quantityExceeded",
                    new Object[] {orderItemId, remaining},
                    "Reported quantity exceeds the remaining quantity of order item: "
                        + orderItemId);
            }
            // Lines that are already fully fulfilled are reported but not applied again
            int applied = remaining > 0 ? requested : 0;
            targets.add(new ReportTarget(orderItem, requested, applied));
        }
        return targets;
    }

    private Mono<Void> publishFulfillmentRequestEvent(Long orderId) {
        // The event is built from the source handed to the factory; the published result is
        // discarded.
        return eventPublisher.publishEvent(source -> new FulfillmentRequestedEvent(source, orderId))
            .then();
    }

    private Mono<Void> recordRequestSent(Order order) {
        return orderTimelineService.recordEvent(order.getId(), "FULFILLMENT_REQUEST_SENT",
            "FULFILLMENT", null, null, "Fulfillment requested from external system", null, null);
    }

    private static void requireReportable(Order order) {
        if (!isReportable(order)) {
            throw new ConflictException("problemDetail.ecommerce.fulfillment.report.orderNotPaid",
                null, "Only paid and non-cancelled orders can be reported as fulfilled");
        }
    }

    /**
     * A null payment status is not reportable, while a null order status passes the cancelled
     * check.
     */
    private static boolean isReportable(Order order) {
        return Order.OrderPaymentStatus.PAID.equals(order.getPaymentStatus())
            && !Order.OrderStatus.CANCELLED.equals(order.getStatus());
    }

    private static BadRequestException noSubscriptionLines(Long orderId) {
        return new BadRequestException(
            "problemDetail.ecommerce.fulfillment.report.noSubscriptionLines",
            new Object[] {orderId}, "Order has no subscription order line to fulfill: " + orderId);
    }

    /**
     * Null quantities count as zero and the result never goes below zero: quantity 2 with
     * fulfilled 5 gives 0.
     */
    private static int remainingQuantity(OrderItem item) {
        Integer quantity = Optional.ofNullable(item.getQuantity()).orElse(0);
        Integer fulfilled = Optional.ofNullable(item.getFulfilledQuantity()).orElse(0);
        return Math.max(0, quantity - fulfilled);
    }

    /**
     * quantity is what was reported and appliedQuantity what is added to the line; they differ
     * only for lines that were already fully fulfilled.
     */
    private record ReportTarget(OrderItem orderItem, int quantity, int appliedQuantity) {
    }

}
