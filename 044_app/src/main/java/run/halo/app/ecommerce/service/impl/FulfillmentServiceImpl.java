/*
 * Creates, lists and auto-creates order fulfillments on reactive R2DBC repositories. Manual
 * creation validates the order and the requested lines inside one transaction, lets the matching
 * provider fill a shared context, then reserves quantities and persists the fulfillment, items,
 * labels, history and a timeline entry before refreshing the order's fulfillment status. After an
 * order-paid transaction commits, handleOrderPaidEvent builds a VIRTUAL fulfillment for lines
 * whose products are virtual and passes its id to the fulfillment queue. Listing methods
 * batch-load items and labels for all of an order's fulfillments, and findRetryableFulfillments
 * selects failed fulfillments that are due for retry, using the clock field.
 */
package run.halo.app.ecommerce.service.impl;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Sort;
import org.springframework.data.r2dbc.core.R2dbcEntityOperations;
import org.springframework.data.relational.core.query.Criteria;
import org.springframework.data.relational.core.query.CriteriaDefinition;
import org.springframework.data.relational.core.query.Query;
import org.springframework.stereotype.Service;
import org.springframework.transaction.ReactiveTransactionManager;
import org.springframework.transaction.event.TransactionPhase;
import org.springframework.transaction.event.TransactionalEventListener;
import org.springframework.transaction.reactive.TransactionalEventPublisher;
import org.springframework.transaction.reactive.TransactionalOperator;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Fulfillment;
import run.halo.app.ecommerce.entity.FulfillmentHistory;
import run.halo.app.ecommerce.entity.FulfillmentItem;
import run.halo.app.ecommerce.entity.FulfillmentLabel;
import run.halo.app.ecommerce.entity.FulfillmentType;
import run.halo.app.ecommerce.entity.Order;
import run.halo.app.ecommerce.entity.OrderItem;
import run.halo.app.ecommerce.entity.Product;
import run.halo.app.ecommerce.entity.SubscriptionPlan;
import run.halo.app.ecommerce.event.FulfillmentShippedEvent;
import run.halo.app.ecommerce.event.OrderPaidEvent;
import run.halo.app.ecommerce.exception.BadRequestException;
import run.halo.app.ecommerce.fulfillment.FulfillmentProvider;
import run.halo.app.ecommerce.fulfillment.FulfillmentProviderService;
import run.halo.app.ecommerce.fulfillment.FulfillmentQueue;
import run.halo.app.ecommerce.model.FulfillmentConsoleResponse;
import run.halo.app.ecommerce.model.FulfillmentRequest;
import run.halo.app.ecommerce.model.FulfillmentUcResponse;
import run.halo.app.ecommerce.repository.FulfillmentHistoryRepository;
import run.halo.app.ecommerce.repository.FulfillmentItemRepository;
import run.halo.app.ecommerce.repository.FulfillmentLabelRepository;
import run.halo.app.ecommerce.repository.FulfillmentRepository;
import run.halo.app.ecommerce.repository.OrderItemRepository;
import run.halo.app.ecommerce.repository.OrderRepository;
import run.halo.app.ecommerce.repository.SubscriptionPlanRepository;
import run.halo.app.ecommerce.service.FulfillmentService;
import run.halo.app.ecommerce.service.OrderService;
import run.halo.app.ecommerce.service.OrderTimelineService;
import run.halo.app.ecommerce.service.mapper.FulfillmentViewMapper;

/**
 * Spring service backing FulfillmentService; Lombok builds a constructor only for the final
 * fields, so every repository and collaborator below is injected, while clock keeps its initial
 * value.
 */
@Slf4j
@Service
@RequiredArgsConstructor
class FulfillmentServiceImpl implements FulfillmentService {

    private final FulfillmentRepository fulfillmentRepository;
    private final FulfillmentItemRepository fulfillmentItemRepository;
    private final FulfillmentLabelRepository fulfillmentLabelRepository;
    private final FulfillmentHistoryRepository fulfillmentHistoryRepository;
    private final OrderItemRepository orderItemRepository;
    private final OrderRepository orderRepository;
    private final SubscriptionPlanRepository subscriptionPlanRepository;
    /**
     * All provider implementations in the context; createFulfillmentAndItems uses the first one
     * whose getProvider() equals the requested provider.
     */
    private final List<FulfillmentProviderService> fulfillmentProviderServices;
    private final ReactiveTransactionManager txManager;
    private final R2dbcEntityOperations entityOperations;
    private final OrderService orderService;
    private final OrderTimelineService orderTimelineService;
    private final FulfillmentQueue fulfillmentQueue;
    private final FulfillmentViewMapper fulfillmentViewMapper;
    private final TransactionalEventPublisher eventPublisher;

    /**
     * Non-final, so the generated constructor leaves it out; it is read only by the retry query to
     * get the current instant.
     */
    private Clock clock = Clock.systemUTC();

    @Override
    public Mono<FulfillmentConsoleResponse> createFulfillment(Long orderId,
        FulfillmentRequest request) {
        // The whole lookup, validation and write chain runs in this one transaction, so any error
        // signalled downstream, such as a duplicate ID, a missing line or a failed reservation,
        // rolls back every write made so far.
        var tx = TransactionalOperator.create(txManager);

        return orderRepository.findByIdForUpdate(orderId)
            // Only orders that are not yet fulfilled can be fulfilled.
            .filter(
                o -> !Order.OrderFulfillmentStatus.FULFILLED.equals(o.getFulfillmentStatus()))
            .switchIfEmpty(Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.fulfillment.cannotFulfillDueToFulfilled",
                null, "Only orders with pending fulfillment status can be fulfilled")))
            // Validate fulfillment items and their corresponding order items first.
            // This ensures that the request is valid before proceeding.
            .flatMap(order -> {
                // Duplicate IDs are detected by size: a request for lines [7, 7, 9] gives a set of
                // two IDs against three entries and is rejected.
                var orderItemIds = request.items().stream()
                    .map(FulfillmentRequest.FulfillmentItemRequest::orderItemId)
                    .collect(Collectors.toSet());
                if (orderItemIds.size() != request.items().size()) {
                    return Mono.error(() -> new BadRequestException(
                        "problemDetail.ecommerce.fulfillment.duplicateOrderItemIds", null,
                        "Duplicate order item IDs in fulfillment request"));
                }
                // The lookup is scoped to this order, so an ID that belongs to another order is
                // not returned and the map comes out smaller than the ID set, which triggers the
                // not-found error. An empty request gives an empty set and an empty map, whose
                // sizes (0 and 0) match.
                return orderItemRepository.findAllByOrderIdAndIdIn(orderId, orderItemIds)
                    .collectMap(OrderItem::getId)
                    .filter(m -> Objects.equals(orderItemIds.size(), m.size()))
                    .switchIfEmpty(Mono.error(() -> new BadRequestException(
                        "problemDetail.ecommerce.fulfillment.orderItemsNotFound", null,
                        "Some order items in the fulfillment request do not exist for this order"
                    )))
                    .flatMap(orderItemMap -> {
                        // Note: fulfilled quantity is not checked here
                        var createFulfillmentAndItems =
                            requireFulfillableItems(orderItemMap.values())
                                .then(
                                    Mono.defer(() -> createFulfillmentAndItems(request, order,
                                        orderItemMap)));
                        // The refresh is only assembled here; delayUntil subscribes to it after
                        // the fulfillment and its items have been written, so the status is
                        // recomputed against the new rows.
                        var refreshOrderStatus = orderService.refreshFulfillmentStatus(order);
                        return createFulfillmentAndItems.delayUntil(
                            ignored -> refreshOrderStatus);
                    });

            })
            .as(tx::transactional);
    }

    @Override
    public Flux<FulfillmentConsoleResponse> listByOrderId(Long orderId) {
        // Fulfillments are collected first so their IDs can drive a single items query and a
        // single labels query, instead of one query per fulfillment.
        return fulfillmentRepository.findAllByOrderId(orderId)
            .collectList()
            .flatMapMany(fulfillments -> {
                var fulfillmentIds = fulfillments.stream()
                    .map(Fulfillment::getId)
                    .collect(Collectors.toSet());
                // collectMultimap always emits a map, even when empty, so Mono.zip below still
                // emits when an order has no labels or no items.
                var getLabels = fulfillmentLabelRepository.findAllByFulfillmentIdIn(fulfillmentIds)
                    .collectMultimap(FulfillmentLabel::getFulfillmentId);
                var getItems = fulfillmentItemRepository.findAllByFulfillmentIdIn(fulfillmentIds)
                    .collectMultimap(FulfillmentItem::getFulfillmentId);
                return Mono.zip(getLabels, getItems)
                    .flatMapMany(tuple -> {
                        var labelMap = tuple.getT1();
                        var itemMap = tuple.getT2();
                        // flatMap subscribes to the mapper calls concurrently, so responses may
                        // come out in a different order from the fulfillments as loaded.
                        return Flux.fromIterable(fulfillments)
                            .flatMap(f -> {
                                // A fulfillment with no stored items or labels gets an empty list
                                // rather than null.
                                var fulfillmentItems = itemMap.getOrDefault(f.getId(), List.of());
                                var fulfillmentLabels = labelMap.getOrDefault(f.getId(), List.of());
                                return fulfillmentViewMapper.toConsoleResponse(f, fulfillmentItems,
                                    fulfillmentLabels);
                            });
                    });
            });
    }

    @Override
    public Flux<FulfillmentUcResponse> listByOrderCode(String orderCode, Long customerId) {
        // The derived query ties the order code to the calling customer and excludes soft-deleted
        // orders, so any of those cases surfaces as the same error rather than as an empty result.
        return orderRepository.findByOrderCodeAndCustomerIdAndDeletedAtIsNull(orderCode,
                customerId)
            .switchIfEmpty(Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.fulfillment.orderNotFoundOrNotBelongToYou", null,
                "Order not found or does not belong to you"))
            )
            .flatMapMany(o -> fulfillmentRepository.findAllByOrderId(o.getId()))
            .collectList()
            .flatMapMany(fulfillments -> {
                var fulfillmentIds = fulfillments.stream()
                    .map(Fulfillment::getId)
                    .collect(Collectors.toSet());
                // Same batching as listByOrderId, but each fulfillment is mapped to the
                // customer-facing response.
                var getLabels = fulfillmentLabelRepository.findAllByFulfillmentIdIn(fulfillmentIds)
                    .collectMultimap(FulfillmentLabel::getFulfillmentId);
                var getItems = fulfillmentItemRepository.findAllByFulfillmentIdIn(fulfillmentIds)
                    .collectMultimap(FulfillmentItem::getFulfillmentId);
                return Mono.zip(getLabels, getItems)
                    .flatMapMany(tuple -> {
                        var labelMap = tuple.getT1();
                        var itemMap = tuple.getT2();
                        return Flux.fromIterable(fulfillments)
                            .flatMap(f -> {
                                var fulfillmentItems = itemMap.getOrDefault(f.getId(), List.of());
                                var fulfillmentLabels = labelMap.getOrDefault(f.getId(), List.of());
                                return fulfillmentViewMapper.toUcResponse(f, fulfillmentItems,
                                    fulfillmentLabels);
                            });
                    });
            });
    }

    @Override
    public Flux<FulfillmentItem> listItems(Long fulfillmentId) {
        return fulfillmentItemRepository.findAllByFulfillmentId(fulfillmentId);
    }

    @Override
    public Flux<FulfillmentItem> listItems(Collection<Long> fulfillmentIds) {
        return fulfillmentItemRepository.findAllByFulfillmentIdIn(fulfillmentIds);
    }

    @Override
    public Flux<Long> findRetryableFulfillments(int maxRetryCount) {
        // The check runs when the method is called, so a non-positive limit throws immediately
        // instead of failing the returned Flux.
        Assert.isTrue(maxRetryCount > 0, "maxRetryCount must be greater than 0");
        // Only the id column is projected and rows are sorted by id ascending. With maxRetryCount
        // 3, FAILED rows with retry_count 0, 1 or 2 qualify once next_retry_at is earlier than
        // now; under SQL comparison rules a null next_retry_at never matches.
        return entityOperations.select(Fulfillment.class)
            .as(Long.class)
            .matching(Query.query(CriteriaDefinition.from(
                    // Status is FAILED
                    Criteria.where("status").is(Fulfillment.FulfillmentStatus.FAILED),
                    // Retry count less than max
                    Criteria.where("retry_count").lessThan(maxRetryCount),
                    // next_retry_at is already in the past
                    Criteria.where("next_retry_at").lessThan(clock.instant())
                ))
                .columns("id")
                .sort(Sort.by("id")))
            .all();
    }

    /**
     * Runs only after the transaction that published OrderPaidEvent has committed, then opens its
     * own transaction for the virtual fulfillment writes.
     */
    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT)
    Mono<Void> handleOrderPaidEvent(OrderPaidEvent event) {
        final Long orderId = event.getOrderId();
        var tx = TransactionalOperator.create(this.txManager);
        // The order and all of its lines are loaded together; if the order is missing or none of
        // its products is virtual, the chain completes empty, so nothing is created, refreshed or
        // enqueued.
        return orderRepository.findByIdForUpdate(orderId)
            .zipWhen(o -> orderItemRepository.findAllByOrderId(o.getId()).collectList())
            .flatMap(tuple -> {
                Order order = tuple.getT1();
                List<OrderItem> items = tuple.getT2();
                return createVirtualFulfillmentAndItems(order, items)
                    .delayUntil(ignored -> orderService.refreshFulfillmentStatus(order));
            })
            .as(tx::transactional)
            .doOnNext(f -> {
                log.info("Created virtual fulfillment {} for order {}", f.getId(), orderId);
                // Queueing happens in doOnNext, outside the transactional operator, so only a
                // fulfillment that came through the transactional chain without error is handed to
                // the queue.
                fulfillmentQueue.enqueue(f.getId());
            })
            .timeout(Duration.ofSeconds(10))
            .then();
    }

    /**
     * Reserves quantity on an order line in two stages: an in-memory check against the outstanding
     * amount, then a repository increment whose affected-row count decides success.
     */
    private Mono<Void> reserveFulfilledItems(Integer fulfillingQuantity,
        OrderItem orderItem) {
        // A zero or negative quantity throws here rather than returning an error Mono; a line with
        // nothing outstanding therefore fails the chain that calls this.
        Assert.isTrue(fulfillingQuantity > 0, "Fulfilling quantity must be greater than 0");
        var remaining = outstandingQuantity(orderItem);
        // With quantity 5 and 2 already fulfilled, 3 is outstanding, so a request for 4 is
        // rejected while a request for 3 goes through.
        if (fulfillingQuantity > remaining) {
            return Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.fulfillment.cannotFulfillMoreThanRemaining", null,
                "Cannot fulfill more than remaining quantity"));
        }

        // Zero affected rows is treated as a failed reservation, so the increment, not just the
        // earlier in-memory check, decides whether the reservation holds.
        return orderItemRepository.incrementFulfilledQuantity(orderItem.getId(),
                fulfillingQuantity)
            .filter(affectedRows -> affectedRows > 0)
            .switchIfEmpty(Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.fulfillment.failedToReserveQuantity", null,
                "Failed to reserve fulfillment quantity, may have been over-fulfilled")))
            .then();
    }

    /**
     * The quantity not yet fulfilled; a null fulfilled quantity counts as nothing fulfilled.
     */
    private static Integer outstandingQuantity(OrderItem item) {
        // For quantity 5: fulfilled 2 gives 3, and null fulfilled gives 5.
        return Optional.ofNullable(item.getFulfilledQuantity())
            .map(fq -> item.getQuantity() - fq)
            .orElse(item.getQuantity());
    }

    /**
     * Builds at most one VIRTUAL fulfillment covering every line whose product is virtual; lines
     * with other product types are left alone.
     */
    private Mono<Fulfillment> createVirtualFulfillmentAndItems(Order order,
        List<OrderItem> items) {
        var productIds = items.stream()
            .map(OrderItem::getProductId)
            .collect(Collectors.toSet());
        // An empty set of virtual IDs is filtered out, so an order without virtual products
        // produces no fulfillment at all.
        return getVirtualProductIds(productIds)
            .collect(Collectors.toSet())
            .filter(Predicate.not(Collection::isEmpty))
            .flatMap(virtualProductIds -> {
                // The fulfillment is saved first because its generated ID is needed for the items,
                // the history row and the timeline payload.
                return Mono.fromSupplier(() -> Fulfillment.builder()
                        .orderId(order.getId())
                        .type(FulfillmentType.VIRTUAL)
                        .status(Fulfillment.FulfillmentStatus.PENDING)
                        .retryCount(0)
                        .build()
                    )
                    .flatMap(fulfillmentRepository::save)
                    .delayUntil(f -> {
                        // For each eligible line the whole outstanding amount is reserved; a line
                        // with quantity 3 and 1 fulfilled reserves 2.
                        var eligibleItems = items.stream()
                            .filter(i -> virtualProductIds.contains(i.getProductId()))
                            .toList();
                        var reserveItems = Flux.fromIterable(eligibleItems)
                            .flatMap(item -> {
                                return reserveFulfilledItems(outstandingQuantity(item), item);
                            })
                            .then();
                        // The fulfillment item records the outstanding amount reserved above, not
                        // the full line quantity.
                        var fulfillmentItems = eligibleItems
                            .stream()
                            .map(i -> FulfillmentItem.builder()
                                .fulfillmentId(f.getId())
                                .orderItemId(i.getId())
                                .quantity(outstandingQuantity(i))
                                .build()
                            )
                            .toList();
                        // Reservations complete before the items are saved, so a failed
                        // reservation stops the chain before any item row is written.
                        return reserveItems.thenMany(
                            fulfillmentItemRepository.saveAll(fulfillmentItems));
                    })
                    // Create FulfillmentHistory
                    .delayUntil(f -> {
                        // The history row records only statusAfter, taken from the saved
                        // fulfillment, with SYSTEM as the operator.
                        var fh = FulfillmentHistory.builder()
                            .fulfillmentId(f.getId())
                            .statusAfter(f.getStatus().name())
                            .action("AUTO_FULFILLMENT")
                            .message("Auto virtual fulfillment created")
                            .operator("SYSTEM")
                            .build();
                        return fulfillmentHistoryRepository.save(fh);
                    })
                    .delayUntil(f -> orderTimelineService.recordEvent(order.getId(),
                        "FULFILLMENT_REQUESTED", "FULFILLMENT", null, f.getStatus().name(),
                        "Auto virtual fulfillment created",
                        Map.of(
                            "fulfillmentId", f.getId(),
                            "type", f.getType(),
                            "items", items.stream()
                                .filter(i -> virtualProductIds.contains(i.getProductId()))
                                .map(i -> Map.of(
                                    "orderItemId", i.getId(),
                                    "productId", i.getProductId(),
                                    "quantity", outstandingQuantity(i)
                                ))
                                .toList()
                        ),
                        "SYSTEM")
                    );
            });
    }

    /**
     * Rejects a manual fulfillment request if any requested line's product variant has a
     * subscription plan; lines without a variant are never checked.
     */
    private Mono<Void> requireFulfillableItems(Collection<OrderItem> orderItems) {
        var variantIds = orderItems.stream()
            .map(OrderItem::getProductVariantId)
            .filter(Objects::nonNull)
            .distinct()
            .toList();
        // Lines without variants skip the plan query entirely and pass the check.
        if (CollectionUtils.isEmpty(variantIds)) {
            return Mono.empty();
        }

        return subscriptionPlanRepository.findByVariantIdIn(variantIds)
            .map(SubscriptionPlan::getVariantId)
            .collect(Collectors.toSet())
            .flatMap(subscriptionVariantIds -> {
                // Only the first matching line is reported; its order-item ID is passed as the
                // message argument and appended to the fallback text.
                var subscriptionOrderItemId = orderItems.stream()
                    .filter(item -> subscriptionVariantIds.contains(item.getProductVariantId()))
                    .map(OrderItem::getId)
                    .findFirst();
                if (subscriptionOrderItemId.isEmpty()) {
                    return Mono.empty();
                }
                return Mono.error(() -> new BadRequestException(
                    "problemDetail.ecommerce.fulfillment.subscriptionLineNotFulfillable",
                    new Object[]{subscriptionOrderItemId.get()},
                    "Subscription order line cannot be fulfilled manually: "
                        + subscriptionOrderItemId.get()));
            })
            .then();
    }

    /**
     * Create a fulfillment and its items for the given order using the requested provider.
     * The remaining quantity of each order item is reserved before the items are saved.
     */
    private Mono<FulfillmentConsoleResponse> createFulfillmentAndItems(
        FulfillmentRequest request,
        Order order,
        Map<Long, OrderItem> orderItemMap) {
        // Defaults to the MANUAL provider
        var provider = Optional.ofNullable(request.provider())
            .orElse(FulfillmentProvider.MANUAL);

        // When no registered provider matches, the request fails with the provider name as the
        // message argument.
        var fulfillmentProvider = fulfillmentProviderServices.stream()
            .filter(p -> Objects.equals(provider, p.getProvider()))
            .findFirst()
            .orElse(null);
        if (fulfillmentProvider == null) {
            return Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.fulfillment.providerNotFound",
                new Object[] {provider},
                "No fulfillment provider found for provider: " + provider));
        }

        // This unsaved entity is shared with the provider through the context, so whatever the
        // provider sets on it before the save is what gets persisted.
        var fulfillmentToSave = Fulfillment.builder()
            .orderId(order.getId())
            .type(fulfillmentProvider.getType())
            .status(Fulfillment.FulfillmentStatus.PENDING)
            .build();

        // The item and label lists start empty and are filled by the provider; they become the
        // rows saved below.
        var fulfillmentContext = FulfillmentProviderService.FulfillmentContext.builder()
            .request(request)
            .fulfillment(fulfillmentToSave)
            .fulfillmentItems(new ArrayList<>())
            .fulfillmentLabels(new ArrayList<>())
            .orderItemMap(orderItemMap)
            .build();

        // Mono.defer assembles the save and the reads of the context lists only after process
        // completes, so they see the provider's changes.
        return fulfillmentProvider.process(fulfillmentContext)
            .then(Mono.defer(() -> {

                // The save yields the generated ID, which is then set on every context item and
                // label before they are stored.
                return fulfillmentRepository.save(fulfillmentToSave)
                    .flatMap(f -> {
                        // Reserve the remaining quantity of each order item.
                        var reserveItems = Flux.fromIterable(fulfillmentContext.fulfillmentItems())
                            .flatMap(fi -> {
                                // Each reservation uses the order line loaded earlier for this
                                // request, keyed by the item's order-item ID.
                                var orderItem = orderItemMap.get(fi.getOrderItemId());
                                return reserveFulfilledItems(fi.getQuantity(), orderItem);
                            })
                            .then();

                        // An empty item list is filtered out instead of being saved, and
                        // collectList then emits an empty list, so the zip below still emits.
                        var saveItems = Flux.fromIterable(fulfillmentContext.fulfillmentItems())
                            .doOnNext(i -> i.setFulfillmentId(f.getId()))
                            .collectList()
                            .filter(Predicate.not(Collection::isEmpty))
                            .flatMapMany(fulfillmentItemRepository::saveAll)
                            .collectList();

                        var saveLabels =
                            Flux.fromIterable(fulfillmentContext.fulfillmentLabels())
                                .doOnNext(l -> l.setFulfillmentId(f.getId()))
                                .collectList()
                                .filter(Predicate.not(Collection::isEmpty))
                                .flatMapMany(fulfillmentLabelRepository::saveAll)
                                .collectList();

                        // Quantities are reserved before any item or label is saved; the response
                        // is built from the rows returned by the saves.
                        return reserveItems.then(Mono.zip(saveItems, saveLabels)
                            .flatMap(tuple -> fulfillmentViewMapper.toConsoleResponse(f,
                                tuple.getT1(), tuple.getT2())));
                    })
                    .flatMap(response -> fulfillmentHistoryRepository.save(
                            FulfillmentHistory.builder()
                                .fulfillmentId(response.id())
                                .action(Fulfillment.FulfillmentStatus.SHIPPED.equals(
                                    response.status()) ? "SHIPPED" : "CREATED")
                                .statusBefore(null)
                                .statusAfter(response.status().name())
                                .message("Manual fulfillment created")
                                .operator("ADMIN")
                                .createdAt(Instant.now())
                                .build()
                        )
                        .then(orderTimelineService.recordEvent(
                            order.getId(),
                            "FULFILLMENT_REQUESTED", "FULFILLMENT",
                            null, response.status().name(),
                            "Manual fulfillment created",
                            Map.of(
                                "provider", provider,
                                "fulfillmentId", response.id(),
                                "type", response.type(),
                                "items", request.items().stream().map(
                                    item -> Map.of(
                                        "orderItemId", item.orderItemId(),
                                        "quantity", item.quantity()
                                    )
                                ).toList()
                            ),
                            null))
                        .thenReturn(response)
                    );
            }))
            .flatMap(response -> {
                // Only a SHIPPED result publishes the event; the transactional publisher carries
                // the surrounding transaction, so after-commit listeners fire once it commits.
                if (Fulfillment.FulfillmentStatus.SHIPPED.equals(response.status())) {
                    // Publish shipped event.
                    return eventPublisher.publishEvent(
                        source -> new FulfillmentShippedEvent(source, response.id())
                    ).thenReturn(response);
                }
                return Mono.just(response);
            });
    }

    /**
     * Returns the subset of the given product IDs whose product_type is VIRTUAL, projecting only
     * the id column.
     */
    private Flux<Long> getVirtualProductIds(Collection<Long> productIds) {
        // An empty input returns right away instead of issuing a query with an empty IN list.
        if (CollectionUtils.isEmpty(productIds)) {
            return Flux.empty();
        }
        return entityOperations.select(Product.class)
            .as(Long.class)
            .matching(Query.query(CriteriaDefinition.from(
                    Criteria.where("id").in(productIds),
                    Criteria.where("product_type").is(Product.ProductType.VIRTUAL)
                ))
                .columns("id"))
            .all();
    }
}
