/*
 * Creates payment sessions for orders, hands them to a provider bean chosen by the payment method,
 * and applies the provider's verdict back to the order. The public initiation entry points check
 * that the order is open and pending payment. They load its items and payment method, build a
 * PaymentInitiateContext and pass it to the private initiatePayment, which persists the session
 * with the gateway payload. Callbacks and status syncs load the session, method and order, let the
 * provider update the session held in a context, and then branch on the session's resulting
 * status. Success, authorization and failure each run in their own reactive transaction, writing
 * order timeline entries and publishing events.
 */
package run.halo.app.ecommerce.service.impl;

import java.net.URI;
import java.net.URL;
import java.time.Clock;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.transaction.ReactiveTransactionManager;
import org.springframework.transaction.reactive.TransactionalEventPublisher;
import org.springframework.transaction.reactive.TransactionalOperator;
import org.springframework.util.Assert;
import org.springframework.web.reactive.function.server.ServerResponse;
import org.springframework.web.server.ServerWebExchange;
import org.springframework.web.util.UriComponentsBuilder;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Order;
import run.halo.app.ecommerce.entity.OrderItem;
import run.halo.app.ecommerce.entity.PaymentMethod;
import run.halo.app.ecommerce.entity.PaymentProvider;
import run.halo.app.ecommerce.entity.PaymentSession;
import run.halo.app.ecommerce.entity.PaymentSession.PaymentSessionStatus;
import run.halo.app.ecommerce.event.OrderPaidEvent;
import run.halo.app.ecommerce.event.PaymentFailedEvent;
import run.halo.app.ecommerce.exception.BadRequestException;
import run.halo.app.ecommerce.model.PaymentInitiateRequest;
import run.halo.app.ecommerce.model.PaymentInitiateResponse;
import run.halo.app.ecommerce.payment.PaymentCallbackContext;
import run.halo.app.ecommerce.payment.PaymentInitiateContext;
import run.halo.app.ecommerce.payment.PaymentMethodProvider;
import run.halo.app.ecommerce.payment.PaymentQueryContext;
import run.halo.app.ecommerce.repository.OrderItemRepository;
import run.halo.app.ecommerce.repository.OrderRepository;
import run.halo.app.ecommerce.repository.PaymentMethodRepository;
import run.halo.app.ecommerce.repository.PaymentSessionRepository;
import run.halo.app.ecommerce.service.OrderTimelineService;
import run.halo.app.ecommerce.service.PaymentService;
import run.halo.app.infra.ExternalUrlSupplier;

/**
 * Lombok's generated constructor takes only the final fields that have no initializer, so
 * sessionCodeGenerator and clock are not injected.
 */
@Service
@Slf4j
@RequiredArgsConstructor
class PaymentServiceImpl implements PaymentService {

    /**
     * New sessions get an expireAt 30 minutes after the clock's current instant; sessions that are
     * reused keep the expireAt they already have.
     */
    private static final Duration DEFAULT_SESSION_EXPIRE_DURATION = Duration.ofMinutes(30);

    private final PaymentSessionRepository paymentSessionRepository;

    private final PaymentMethodRepository paymentMethodRepository;

    private final OrderRepository orderRepository;

    private final OrderItemRepository orderItemRepository;

    private final ApplicationContext applicationContext;

    private final ExternalUrlSupplier externalUrlSupplier;

    /**
     * Called only when no reusable pending session exists, to produce the code that identifies a
     * new session in callback and sync URLs.
     */
    private final SessionCodeGenerator sessionCodeGenerator = new UuidSessionCodeGenerator();

    /**
     * Each result handler builds its own TransactionalOperator from this manager, so every handler
     * call is a separate transaction.
     */
    private final ReactiveTransactionManager txManager;

    private final TransactionalEventPublisher eventPublisher;

    private final OrderTimelineService orderTimelineService;

    /**
     * Every timestamp written here (paidAt, updatedAt, expireAt and the paid instant passed to the
     * repository) is read from this clock.
     */
    private Clock clock = Clock.systemUTC();

    @Override
    public Mono<PaymentInitiateResponse> initiatePayment(String orderCode, Long customerId,
        PaymentInitiateRequest request, ServerWebExchange exchange) {
        // The lookup is limited to the customer's orders that are not soft-deleted; when nothing
        // matches, the result completes empty rather than failing.
        return orderRepository.findByOrderCodeAndCustomerIdAndDeletedAtIsNull(orderCode, customerId)
            .flatMap(order -> initiatePayment(order, request, exchange));
    }

    /**
     * Handles first-time initiation, where the request, not an existing session, chooses the
     * payment method.
     */
    @Override
    public Mono<PaymentInitiateResponse> initiatePayment(Order order,
        PaymentInitiateRequest request, ServerWebExchange exchange) {
        // Both status checks run before the zero-amount shortcut, so a closed order or an order
        // that is already paid is never marked paid again here.
        if (!Order.OrderStatus.OPEN.equals(order.getStatus())) {
            return Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.payment.orderNotOpen",
                new Object[] {order.getOrderCode()},
                "Order " + order.getOrderCode() + " is not open"));
        }

        if (!Order.OrderPaymentStatus.PENDING.equals(order.getPaymentStatus())) {
            return Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.payment.orderNotPendingPayment",
                new Object[] {order.getOrderCode()},
                "Order " + order.getOrderCode() + " is not in pending payment status"));
        }

        // If payable amount is zero, mark order as paid and return immediately
        if (order.getPayableAmount() != null && order.getPayableAmount().signum() == 0) {
            // A zero payable amount needs no provider and no payment method: the order is saved as
            // PAID, an OrderPaidEvent is published, and an empty response with no session code is
            // returned. A null amount skips this branch and takes the normal path. paidAt and
            // updatedAt come from two separate clock reads.
            order.setPaymentStatus(Order.OrderPaymentStatus.PAID);
            order.setPaidAt(clock.instant());
            order.setUpdatedAt(clock.instant());
            return orderRepository.save(order)
                .flatMap(saved -> eventPublisher.publishEvent(
                        source -> new OrderPaidEvent(source, saved.getId())
                    )
                )
                .thenReturn(PaymentInitiateResponse.builder().build());
        }

        // The payment method is required only after the zero-amount case has been ruled out.
        if (request.paymentMethodId() == null) {
            return Mono.error(
                () -> new BadRequestException(
                    "problemDetail.ecommerce.payment.paymentMethodIdRequired", null,
                    "Payment method ID must be provided for first time payment initiation"
                )
            );
        }

        // The items and method lookups are subscribed together by the zip below; a missing method
        // fails with paymentMethodNotFound, while an order with no items yields an empty list that
        // later fails the assertion in buildPaymentDescription.
        var getOrderItems = orderItemRepository.findAllByOrderId(order.getId()).collectList();
        var getPaymentMethod = paymentMethodRepository.findById(request.paymentMethodId())
            .switchIfEmpty(Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.payment.paymentMethodNotFound",
                new Object[] {request.paymentMethodId()},
                "Payment method not found: " + request.paymentMethodId())));

        // check for existing pending payment session
        return Mono.zip(getOrderItems, getPaymentMethod)
            .flatMap(tuple2 -> {
                var orderItems = tuple2.getT1();
                var paymentMethod = tuple2.getT2();

                // The first PENDING session for this order and method is reused, so repeated
                // attempts with the same method share one session code, while switching method
                // creates a new one. The defer keeps the code generator from running when a
                // session is found.
                return paymentSessionRepository
                    .findFirstByOrderIdAndPaymentMethodIdAndStatus(order.getId(),
                        paymentMethod.getId(), PaymentSessionStatus.PENDING)
                    .switchIfEmpty(Mono.defer(() -> sessionCodeGenerator.generateCode()
                        .map(sessionCode -> {
                            // The new session is only built here; it is first saved in the private
                            // initiatePayment after the provider returns a payload, so a provider
                            // error leaves no new session row.
                            return PaymentSession.builder()
                                .orderId(order.getId())
                                .paymentMethodId(paymentMethod.getId())
                                .sessionCode(sessionCode)
                                .status(PaymentSessionStatus.PENDING)
                                .amount(order.getPayableAmount())
                                .expireAt(clock.instant().plus(DEFAULT_SESSION_EXPIRE_DURATION))
                                .build();
                        })))
                    .map(paymentSession -> {
                        // The external URL is derived from the current request and is the base for
                        // both the notify URL and the return URL.
                        var externalUrl = externalUrlSupplier.getURL(exchange.getRequest());
                        return PaymentInitiateContext.builder()
                            .order(order)
                            .orderItems(orderItems)
                            .method(paymentMethod)
                            .session(paymentSession)
                            .externalUrl(externalUrl)
                            .notifyUrl(buildNotifyUrl(paymentSession, externalUrl))
                            .returnUrl(buildReturnUrl(request.returnUrl(), externalUrl))
                            .preferredResponseType(request.preferredResponseType())
                            .description(buildPaymentDescription(orderItems))
                            .amount(order.getPayableAmount())
                            .build();
                    });
            })
            .flatMap(context -> initiatePayment(context, exchange));
    }

    /**
     * Handles retrying with an existing session: the payment method comes from the session, and
     * the request supplies only returnUrl and preferredResponseType. This path has no zero-amount
     * shortcut and no payment method check.
     */
    @Override
    public Mono<PaymentInitiateResponse> initiatePayment(Order order, PaymentSession session,
        PaymentInitiateRequest request, ServerWebExchange exchange) {
        // Assert.isTrue throws IllegalArgumentException immediately, before any Mono is returned,
        // when the session belongs to a different order.
        Assert.isTrue(
            Objects.equals(order.getId(), session.getOrderId()),
            "Order ID must match Payment Session's order ID"
        );

        if (!Order.OrderStatus.OPEN.equals(order.getStatus())) {
            return Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.payment.orderNotOpen",
                new Object[] {order.getOrderCode()},
                "Order " + order.getOrderCode() + " is not open"));
        }
        if (!Order.OrderPaymentStatus.PENDING.equals(order.getPaymentStatus())) {
            return Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.payment.orderNotPendingPayment",
                new Object[] {order.getOrderCode()},
                "Order " + order.getOrderCode() + " is not in pending payment status"));
        }

        // The order item and payment method lookups are the same as on the first-time path, except
        // that the method ID is read from the session.
        var getOrderItems = orderItemRepository.findAllByOrderId(order.getId()).collectList();
        var getPaymentMethod = paymentMethodRepository.findById(session.getPaymentMethodId())
            .switchIfEmpty(Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.payment.paymentMethodNotFound",
                new Object[] {session.getPaymentMethodId()},
                "Payment method not found: " + session.getPaymentMethodId())));

        // The combinator form of zip builds the context directly once both the item list and the
        // method have arrived.
        return Mono.zip(getOrderItems, getPaymentMethod,
                (orderItems, paymentMethod) -> {
                    var externalUrl = externalUrlSupplier.getURL(exchange.getRequest());
                    return PaymentInitiateContext.builder()
                        .order(order)
                        .orderItems(orderItems)
                        .method(paymentMethod)
                        .session(session)
                        .externalUrl(externalUrl)
                        .notifyUrl(buildNotifyUrl(session, externalUrl))
                        .returnUrl(
                            buildReturnUrl(request.returnUrl(), externalUrl)
                        )
                        .preferredResponseType(request.preferredResponseType())
                        .description(buildPaymentDescription(orderItems))
                        .amount(order.getPayableAmount())
                        .build();
                }
            )
            .flatMap(context -> initiatePayment(context, exchange));
    }

    /**
     * The common tail of every initiation path: it resolves the provider, asks it for a payload,
     * and stores that payload's string form on the session.
     */
    private Mono<PaymentInitiateResponse> initiatePayment(PaymentInitiateContext context,
        ServerWebExchange exchange) {
        // An unknown provider fails before any session is saved, so nothing is persisted for it.
        var paymentProvider = getProvider(context.method().getProvider());
        if (paymentProvider == null) {
            return Mono.error(new BadRequestException(
                "problemDetail.ecommerce.payment.providerNotFound",
                new Object[] {context.method().getProvider()},
                "Payment provider not found: " + context.method().getProvider()));
        }

        return paymentProvider.initiatePayment(context, exchange)
            .flatMap(payload -> {
                var initiatedSession = context.session();
                var method = context.method();

                // The session keeps only payload.toString(), while the response carries the
                // payload object itself; saving here inserts a newly built session or updates a
                // reused one.
                initiatedSession.setGatewayPayload(payload.toString());
                return paymentSessionRepository.save(initiatedSession)
                    .map(savedSession -> PaymentInitiateResponse.builder()
                        .payload(payload)
                        .sessionCode(savedSession.getSessionCode())
                        .paymentProvider(method.getProvider())
                        .paymentScene(method.getScene())
                        .build());
            });
    }

    /**
     * The session is found by code, and then its order is loaded only if it belongs to the
     * customer and is not deleted.
     */
    @Override
    public Mono<PaymentInitiateResponse> reinitiatePayment(String sessionCode, Long customerId,
        PaymentInitiateRequest request, ServerWebExchange exchange) {
        return paymentSessionRepository.findBySessionCode(sessionCode)
            .zipWhen(session -> orderRepository.findByIdAndCustomerIdAndDeletedAtIsNull(
                session.getOrderId(), customerId)
            )
            .switchIfEmpty(Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.payment.sessionNotFound",
                new Object[] {sessionCode, customerId},
                "Payment session %s not found for customer %d".formatted(sessionCode, customerId)
            )))
            .flatMap(tuple2 -> {
                var paymentSession = tuple2.getT1();
                var order = tuple2.getT2();
                return initiatePayment(order, paymentSession, request, exchange);
            });
    }

    /**
     * Callbacks have no customer scope: the order is loaded by ID alone. A missing session, method
     * or order makes the whole result complete empty instead of failing.
     */
    @Override
    public Mono<ServerResponse> handlePaymentCallback(String sessionCode,
        ServerWebExchange exchange) {
        return paymentSessionRepository.findBySessionCode(sessionCode)
            .zipWhen(paymentSession -> {
                return paymentMethodRepository.findById(paymentSession.getPaymentMethodId())
                    .zipWith(orderRepository.findById(paymentSession.getOrderId()));
            })
            .flatMap(tuple2 -> {
                var paymentSession = tuple2.getT1();
                var paymentMethod = tuple2.getT2().getT1();
                var order = tuple2.getT2().getT2();
                var paymentProvider = getProvider(paymentMethod.getProvider());
                if (paymentProvider == null) {
                    log.warn(
                        "Payment provider {} not found while processing payment callback for "
                            + "payment session {}",
                        paymentMethod.getProvider(), paymentSession.getSessionCode());
                    return Mono.error(() -> new BadRequestException(
                        "problemDetail.ecommerce.payment.providerNotFound",
                        new Object[] {paymentMethod.getProvider()},
                        "Payment provider not found: " + paymentMethod.getProvider()));
                }

                var context = PaymentCallbackContext.builder()
                    .session(paymentSession)
                    .method(paymentMethod)
                    .order(order)
                    .build();
                // The status is captured before the provider runs, so the failure handler can tell
                // a new transition into FAILED from a repeated one.
                var previousStatus = paymentSession.getStatus();
                return paymentProvider.handleCallback(context, exchange)
                    .flatMap(serverResponse -> {
                        // The session is read back from the context after the provider has run, so
                        // any status the provider set on it decides the branch below.
                        var updatedSession = context.session();
                        if (log.isDebugEnabled()) {
                            log.debug("Payment session {} updated to status {}",
                                updatedSession.getSessionCode(), updatedSession.getStatus());
                        }
                        if (PaymentSessionStatus.SUCCESS.equals(updatedSession.getStatus())) {
                            // Payment successful, mark the order as paid
                            return handleSuccessfulPayment(updatedSession)
                                .thenReturn(serverResponse);
                        }
                        if (PaymentSessionStatus.AUTHORIZED.equals(updatedSession.getStatus())) {
                            // Authorized but not captured yet, mark the order as authorizing
                            return handleAuthorizedPayment(updatedSession)
                                .thenReturn(serverResponse);
                        }
                        // Any other status is handled as a failed payment
                        return handleFailedPayment(updatedSession, previousStatus)
                            .thenReturn(serverResponse);
                    });
            });
    }

    /**
     * The repository call moves the order to AUTHORIZING only when its status is PENDING. When no
     * row changes, the filter drops the signal: the session is not saved and no timeline entry is
     * written, and the Mono still completes normally.
     */
    private Mono<Void> handleAuthorizedPayment(PaymentSession paymentSession) {
        final var tx = TransactionalOperator.create(txManager);
        log.info("Try to mark order {} as authorizing for payment session {}",
            paymentSession.getOrderId(), paymentSession.getSessionCode());
        return orderRepository.updatePaymentStatus(
                paymentSession.getOrderId(),
                Order.OrderPaymentStatus.AUTHORIZING,
                Order.OrderPaymentStatus.PENDING)
            .doOnNext(affectedRows -> {
                // Zero affected rows means the order was no longer in PENDING when the update ran,
                // so this outcome is only logged.
                if (affectedRows == 0) {
                    log.warn("Failed to mark order {} as authorizing for session {}, "
                            + "it may have been changed",
                        paymentSession.getOrderId(), paymentSession.getSessionCode());
                }
            })
            .filter(affectedRows -> affectedRows > 0)
            .flatMap(_ -> paymentSessionRepository.save(paymentSession))
            .delayUntil(savedSession -> orderTimelineService.recordEvent(
                savedSession.getOrderId(),
                "PAYMENT_AUTHORIZING",
                "PAYMENT",
                Order.OrderPaymentStatus.PENDING.name(),
                Order.OrderPaymentStatus.AUTHORIZING.name(),
                "Payment authorized",
                buildPaymentPayload(savedSession),
                null
            ))
            .as(tx::transactional)
            .then();
    }

    /**
     * Unlike the other handlers, this one always saves the session and records a timeline entry,
     * with no from or to order status. It does so whatever the session's status is.
     */
    private Mono<Void> handleFailedPayment(PaymentSession paymentSession,
        PaymentSessionStatus previousStatus) {
        var tx = TransactionalOperator.create(txManager);
        return paymentSessionRepository.save(paymentSession)
            .delayUntil(savedSession -> orderTimelineService.recordEvent(
                savedSession.getOrderId(),
                "PAYMENT_FAILED",
                "PAYMENT",
                null,
                null,
                "Payment failed",
                buildPaymentPayload(savedSession),
                null
            ))
            .delayUntil(savedSession -> {
                // The event fires only on a transition into FAILED: PENDING to FAILED publishes
                // it, while FAILED to FAILED on a repeated sync, or any move to EXPIRED, does not.
                if (PaymentSessionStatus.FAILED.equals(savedSession.getStatus())
                    && !PaymentSessionStatus.FAILED.equals(previousStatus)) {
                    return eventPublisher.publishEvent(
                        source -> new PaymentFailedEvent(source, savedSession.getOrderId())
                    );
                }
                return Mono.empty();
            })
            .as(tx::transactional)
            .then();
    }

    /**
     * The order is marked paid through a conditional repository update at the clock's instant.
     * When it changes no row, the session save, the PAYMENT_PAID timeline entry and the
     * OrderPaidEvent are all skipped, so the event is published only when an order row was
     * updated.
     */
    private Mono<Void> handleSuccessfulPayment(PaymentSession paymentSession) {
        final var tx = TransactionalOperator.create(txManager);
        log.info("Try to mark order {} as paid for payment session {}",
            paymentSession.getOrderId(), paymentSession.getSessionCode());
        // The timeline records PENDING to PAID as fixed names, whatever status the repository
        // update actually matched.
        return orderRepository.tryToMarkOrderAsPaid(paymentSession.getOrderId(), clock.instant())
            .doOnNext(affectedRows -> {
                if (affectedRows == 0) {
                    log.warn("Failed to mark order {} as paid for session {}, it may have been "
                        + "changed", paymentSession.getOrderId(), paymentSession.getSessionCode());
                }
            })
            .filter(affectedRows -> affectedRows > 0)
            .flatMap(_ -> paymentSessionRepository.save(paymentSession))
            .delayUntil(savedSession -> orderTimelineService.recordEvent(
                savedSession.getOrderId(),
                "PAYMENT_PAID",
                "PAYMENT",
                Order.OrderPaymentStatus.PENDING.name(),
                Order.OrderPaymentStatus.PAID.name(),
                "Payment completed",
                buildPaymentPayload(savedSession),
                null
            ))
            .delayUntil(_ -> eventPublisher.publishEvent(
                source -> new OrderPaidEvent(source, paymentSession.getOrderId())
            ))
            .as(tx::transactional)
            .then();
    }

    /**
     * The LinkedHashMap keeps the keys in insertion order; the first four keys are always present,
     * even with null values, while gateway data and timestamps are added only when set.
     */
    private Map<String, Object> buildPaymentPayload(PaymentSession paymentSession) {
        var payload = new LinkedHashMap<String, Object>();
        payload.put("sessionCode", paymentSession.getSessionCode());
        payload.put("paymentMethodId", paymentSession.getPaymentMethodId());
        payload.put("status", paymentSession.getStatus());
        payload.put("amount", paymentSession.getAmount());
        putIfNotNull(payload, "gatewayTradeNo", paymentSession.getGatewayTradeNo());
        putIfNotNull(payload, "gatewayPayload", paymentSession.getGatewayPayload());
        putIfNotNull(payload, "gatewayNotifyPayload", paymentSession.getGatewayNotifyPayload());
        putIfNotNull(payload, "paidAt", paymentSession.getPaidAt());
        putIfNotNull(payload, "expireAt", paymentSession.getExpireAt());
        return payload;
    }

    /**
     * Leaves the key out entirely when the value is null, instead of storing a null entry.
     */
    private static void putIfNotNull(Map<String, Object> payload, String key,
        @Nullable Object value) {
        if (value != null) {
            payload.put(key, value);
        }
    }

    /**
     * Only sessions in a status accepted by needsSync are reconciled, and the order must belong to
     * the customer. A missing session, an ineligible status, a foreign order or a missing method
     * all become the same sessionNotEligibleForSync error.
     */
    @Override
    public Mono<Void> syncPaymentStatus(String sessionCode, Long customerId) {
        return paymentSessionRepository.findBySessionCode(sessionCode)
            .filter(PaymentServiceImpl::needsSync)
            .zipWhen(session -> Mono.zip(
                paymentMethodRepository.findById(session.getPaymentMethodId()),
                orderRepository.findByIdAndCustomerIdAndDeletedAtIsNull(session.getOrderId(),
                    customerId)
            ))
            .switchIfEmpty(Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.payment.sessionNotEligibleForSync",
                new Object[] {sessionCode},
                "Payment session %s not found or not eligible for syncing".formatted(sessionCode)
            )))
            .flatMap(tuple2 -> {
                var session = tuple2.getT1();
                var method = tuple2.getT2().getT1();
                var order = tuple2.getT2().getT2();
                var provider = getProvider(method.getProvider());
                if (provider == null) {
                    return Mono.error(() -> new BadRequestException(
                        "problemDetail.ecommerce.payment.providerNotFoundWhileSync",
                        new Object[] {method.getProvider(), session.getSessionCode()},
                        "Payment provider %s not found while syncing payment session %s"
                            .formatted(method.getProvider(), session.getSessionCode())));
                }
                var context = PaymentQueryContext.builder()
                    .method(method)
                    .session(session)
                    .order(order)
                    .build();
                var previousStatus = session.getStatus();
                // Whatever reconcilePayment emits is ignored. The defer delays reading the
                // session's status until reconciliation has completed; without it, the handler
                // would be chosen when the pipeline is assembled, using the status from before
                // reconciliation.
                return provider.reconcilePayment(context)
                    .then(Mono.defer(() -> {
                        var updatedSession = context.session();
                        if (log.isDebugEnabled()) {
                            log.debug("Payment session {} updated to status {}",
                                updatedSession.getSessionCode(), updatedSession.getStatus());
                        }
                        // Sync has no separate branch for authorization: every status other than
                        // SUCCESS goes to the failure handler.
                        if (PaymentSessionStatus.SUCCESS.equals(updatedSession.getStatus())) {
                            return handleSuccessfulPayment(updatedSession);
                        }
                        return handleFailedPayment(updatedSession, previousStatus);
                    }));
            })
            .then();
    }

    /**
     * The provider map is rebuilt from the application context's beans on every call, keyed by the
     * enum name of each bean's provider. Collectors.toMap throws IllegalStateException if two
     * beans report the same provider, and the method returns null when no bean matches.
     */
    private @Nullable PaymentMethodProvider getProvider(PaymentProvider provider) {
        Map<String, PaymentMethodProvider> providers =
            applicationContext.getBeansOfType(PaymentMethodProvider.class)
                .values()
                .stream()
                .collect(Collectors.toMap(p -> p.getProvider().name(), Function.identity()));

        return providers.get(provider.name());
    }

    /**
     * The notify URL for session code abc is the external URL followed by
     * /apis/api.ecommerce.halo.run/v1alpha1/payment-sessions/abc/callback, with the session code
     * added as its own path segment.
     */
    private String buildNotifyUrl(PaymentSession paymentSession, URL externalUrl) {
        return UriComponentsBuilder.fromUriString(externalUrl.toString())
            .path("/apis/api.ecommerce.halo.run/v1alpha1")
            .pathSegment(
                "payment-sessions", paymentSession.getSessionCode(), "callback"
            ).toUriString();
    }

    /**
     * Only the path, query and fragment of the given return URL are kept, placed on the external
     * URL. A return URL of /orders/7?tab=pay#top therefore keeps /orders/7, tab=pay and top, and
     * any scheme or host it carries is dropped. URI.create throws IllegalArgumentException for
     * malformed input.
     */
    private @Nullable String buildReturnUrl(@Nullable String returnUrl, URL externalUrl) {
        if (returnUrl == null) {
            return null;
        }
        // Resolve the return url's path, query and fragment against the external url
        URI returnUri = URI.create(returnUrl);
        return UriComponentsBuilder.fromUriString(externalUrl.toString())
            .path(returnUri.getPath())
            .query(returnUri.getQuery())
            .fragment(returnUri.getFragment())
            .toUriString();
    }

    /**
     * PENDING, FAILED and EXPIRED can be reconciled; SUCCESS, AUTHORIZED and any other status are
     * rejected by the filter in syncPaymentStatus.
     */
    private static boolean needsSync(PaymentSession session) {
        return PaymentSessionStatus.PENDING.equals(session.getStatus())
            || PaymentSessionStatus.FAILED.equals(session.getStatus())
            || PaymentSessionStatus.EXPIRED.equals(session.getStatus());
    }

    /**
     * Assert.notEmpty throws IllegalArgumentException for an empty list, which surfaces as an
     * error in the calling pipeline.
     */
    private String buildPaymentDescription(List<OrderItem> orderItems) {
        Assert.notEmpty(orderItems, "Order items must not be empty");
        var firstTitle = orderItems.getFirst().getItemTitle();
        if (orderItems.size() == 1) {
            return firstTitle;
        }

        // Quantities are summed over all items, the first one included: items A with quantity 2
        // and B with quantity 3 give "A 等5件商品".
        int totalQuantity = orderItems.stream()
            .mapToInt(OrderItem::getQuantity)
            .sum();

        return firstTitle + " 等" + totalQuantity + "件商品";
    }

}
