/*
 * Turns committed order, payment, fulfillment and subscription events into customer emails by
 * loading the affected records, building a template context map and handing the recipient,
 * subject, template name and map to the email sender. The order-related handlers go through
 * sendOrderEmail, which resolves a customer with a usable email address, fills the shared keys
 * (order code, total, order link) and then lets an optional customizer add event-specific keys.
 * The renewal reminder builds its own context around the subscription and an optional upcoming
 * renewal. Links are absolute when an external base URL is configured and site-relative paths
 * otherwise. The public sendGuestAccessLink reuses the same order path for callers outside the
 * event flow.
 */
package run.halo.app.ecommerce.notification;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;
import org.springframework.stereotype.Component;
import org.springframework.transaction.event.TransactionPhase;
import org.springframework.transaction.event.TransactionalEventListener;
import org.springframework.util.StringUtils;
import org.springframework.web.util.UriUtils;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Customer;
import run.halo.app.ecommerce.entity.FulfillmentLabel;
import run.halo.app.ecommerce.entity.Order;
import run.halo.app.ecommerce.entity.OrderItem;
import run.halo.app.ecommerce.entity.Subscription;
import run.halo.app.ecommerce.event.FulfillmentCompletedEvent;
import run.halo.app.ecommerce.event.FulfillmentShippedEvent;
import run.halo.app.ecommerce.event.OrderCancelledEvent;
import run.halo.app.ecommerce.event.OrderCreatedEvent;
import run.halo.app.ecommerce.event.OrderPaidEvent;
import run.halo.app.ecommerce.event.PaymentCancelledEvent;
import run.halo.app.ecommerce.event.PaymentFailedEvent;
import run.halo.app.ecommerce.event.SubscriptionEvent;
import run.halo.app.ecommerce.event.SubscriptionEventType;
import run.halo.app.ecommerce.model.UpcomingRenewal;
import run.halo.app.ecommerce.repository.CustomerRepository;
import run.halo.app.ecommerce.repository.FulfillmentLabelRepository;
import run.halo.app.ecommerce.repository.FulfillmentRepository;
import run.halo.app.ecommerce.repository.OrderItemRepository;
import run.halo.app.ecommerce.repository.OrderRepository;
import run.halo.app.ecommerce.repository.SubscriptionRepository;
import run.halo.app.ecommerce.service.UpcomingRenewalFactory;
import run.halo.app.infra.ExternalLinkProcessor;
import run.halo.app.infra.ExternalUrlSupplier;

/**
 * Listens to ecommerce domain events and sends emails via {@link EcommerceEmailSender}.
 *
 * <p>Uses {@link TransactionPhase#AFTER_COMMIT} to ensure emails are only sent when
 * the DB transaction has committed. Email failures are caught and logged so they never
 * block business flows.
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class EcommerceEmailListener {

    /**
     * Sole outlet for outgoing mail: it receives the recipient address, subject, template name and
     * context map built here.
     */
    private final EcommerceEmailSender emailSender;
    private final OrderRepository orderRepository;
    private final SubscriptionRepository subscriptionRepository;
    private final UpcomingRenewalFactory upcomingRenewalFactory;
    private final CustomerRepository customerRepository;
    private final OrderItemRepository orderItemRepository;
    private final FulfillmentRepository fulfillmentRepository;
    private final FulfillmentLabelRepository fulfillmentLabelRepository;
    /**
     * Source of the site base for absolute links; when it yields null or a blank string, links
     * stay as site-relative paths.
     */
    private final ExternalUrlSupplier externalUrlSupplier;
    /**
     * Applied only to carrier tracking URLs before they are placed in the shipped email.
     */
    private final ExternalLinkProcessor externalLinkProcessor;

    // ---- Order events ----

    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT)
    Mono<Void> onOrderCreated(OrderCreatedEvent event) {
        // If the order is not found, the flatMap never runs and the handler completes empty
        // without sending anything; the guest token from the event is forwarded so a guest's link
        // can carry it.
        Long orderId = event.getOrderId();
        return orderRepository.findById(orderId)
            .flatMap(order -> orderItemRepository.findAllByOrderId(orderId)
                .collectList()
                .flatMap(items -> sendOrderEmail(
                    order,
                    "订单 #" + order.getOrderCode() + " 已确认",
                    "order-confirmation",
                    event.getGuestAccessToken(),
                    ctx -> {
                        // Items are mapped to EmailOrderItem records whose money fields are
                        // already formatted strings, so the template does no number formatting.
                        ctx.put("items", items.stream()
                            .map(this::toEmailOrderItem)
                            .toList());
                        // The shippingAddress key is left out entirely when the order has no
                        // address, so the template has to tolerate its absence.
                        if (order.getShippingAddress() != null) {
                            ctx.put("shippingAddress",
                                formatShippingAddress(order.getShippingAddress()));
                        }
                    })))
            .onErrorResume(e -> {
                // Only the message is logged, not the stack trace; returning empty lets the
                // listener finish normally even when lookup or sending fails.
                log.warn("Failed to send order confirmation email for order [{}]: {}", orderId,
                    e.getMessage());
                return Mono.empty();
            });
    }

    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT)
    Mono<Void> onOrderPaid(OrderPaidEvent event) {
        Long orderId = event.getOrderId();
        return orderRepository.findById(orderId)
            .flatMap(order -> sendOrderEmail(
                order,
                "订单 #" + order.getOrderCode() + " 支付成功",
                "payment-success",
                null,
                ctx -> {
                    // Chooses the first non-null of paid, payable and total amount; for example,
                    // paid null and payable 19.9 gives "19.90", and if all three are null
                    // formatAmount yields "0.00".
                    BigDecimal paidAmount = java.util.Optional.ofNullable(
                            order.getPaidAmount())
                        .or(() -> java.util.Optional.ofNullable(
                            order.getPayableAmount()))
                        .orElse(order.getTotalAmount());
                    ctx.put("paidAmount", formatAmount(paidAmount));
                    // Fixed label text; the actual payment channel is not read from the order or
                    // the event.
                    ctx.put("paymentMethod", "在线支付");
                }))
            .onErrorResume(e -> {
                log.warn("Failed to send payment success email for order [{}]: {}", orderId,
                    e.getMessage());
                return Mono.empty();
            });
    }

    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT)
    Mono<Void> onPaymentFailed(PaymentFailedEvent event) {
        Long orderId = event.getOrderId();
        return orderRepository.findById(orderId)
            .flatMap(order -> sendOrderEmail(
                order,
                "订单 #" + order.getOrderCode() + " 支付失败",
                "payment-failure",
                null,
                ctx -> ctx.put("failureReason", "支付处理失败")))
            .onErrorResume(e -> {
                log.warn("Failed to send payment failure email for order [{}]: {}", orderId,
                    e.getMessage());
                return Mono.empty();
            });
    }

    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT)
    Mono<Void> onPaymentCancelled(PaymentCancelledEvent event) {
        Long orderId = event.getOrderId();
        // Passing null as customizer means the email carries only the shared order keys.
        return orderRepository.findById(orderId)
            .flatMap(order -> sendOrderEmail(
                order,
                "订单 #" + order.getOrderCode() + " 支付已取消",
                "payment-cancelled",
                null,
                null))
            .onErrorResume(e -> {
                log.warn("Failed to send payment cancelled email for order [{}]: {}", orderId,
                    e.getMessage());
                return Mono.empty();
            });
    }

    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT)
    Mono<Void> onFulfillmentCompleted(FulfillmentCompletedEvent event) {
        Long fulfillmentId = event.getFulfillmentId();
        // The fulfillment is loaded only to find its order id; a missing fulfillment or a missing
        // order ends the chain with no email.
        return fulfillmentRepository.findById(fulfillmentId)
            .flatMap(fulfillment -> orderRepository.findById(fulfillment.getOrderId())
                .flatMap(order -> sendOrderEmail(
                    order,
                    "订单 #" + order.getOrderCode() + " 数字商品已交付",
                    "fulfillment-completed",
                    null,
                    null)))
            .onErrorResume(e -> {
                log.warn("Failed to send fulfillment completed email for fulfillment [{}]: {}",
                    fulfillmentId, e.getMessage());
                return Mono.empty();
            });
    }

    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT)
    Mono<Void> onFulfillmentShipped(FulfillmentShippedEvent event) {
        Long fulfillmentId = event.getFulfillmentId();
        return fulfillmentRepository.findById(fulfillmentId)
            .flatMap(fulfillment -> {
                Mono<Order> orderMono = orderRepository.findById(fulfillment.getOrderId());
                // The label lookup takes a collection of ids, so the single fulfillment id is
                // wrapped in a one-element list.
                Mono<List<FulfillmentLabel>> labelsMono =
                    fulfillmentLabelRepository.findAllByFulfillmentIdIn(
                        List.of(fulfillmentId)).collectList();

                // collectList always emits a list, possibly empty, so the zip waits only on the
                // order: no order means no email, while no labels still sends without tracking
                // keys.
                return Mono.zip(orderMono, labelsMono)
                    .flatMap(tuple -> {
                        Order order = tuple.getT1();
                        List<FulfillmentLabel> labels = tuple.getT2();
                        return sendOrderEmail(
                            order,
                            "订单 #" + order.getOrderCode() + " 已发货",
                            "fulfillment-shipped",
                            null,
                            ctx -> addTrackingInfo(ctx, labels));
                    });
            })
            .onErrorResume(e -> {
                log.warn("Failed to send fulfillment shipped email for fulfillment [{}]: {}",
                    fulfillmentId, e.getMessage());
                return Mono.empty();
            });
    }

    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT)
    Mono<Void> onOrderCancelled(OrderCancelledEvent event) {
        Long orderId = event.getOrderId();
        return orderRepository.findById(orderId)
            .flatMap(order -> sendOrderEmail(
                order,
                "订单 #" + order.getOrderCode() + " 已取消",
                "order-cancelled",
                null,
                null))
            .onErrorResume(e -> {
                log.warn("Failed to send order cancellation email for order [{}]: {}", orderId,
                    e.getMessage());
                return Mono.empty();
            });
    }

    // ---- Subscription events ----

    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT)
    Mono<Void> onSubscriptionRenewalReminder(SubscriptionEvent event) {
        // SubscriptionEvent carries several types on one class; this listener acts only on renewal
        // reminders and completes at once for every other type.
        if (event.getType() != SubscriptionEventType.RENEWAL_REMINDER) {
            return Mono.empty();
        }
        Long subscriptionId = event.getSubscriptionId();
        // The upcoming renewal is wrapped in Optional so that an empty result from the factory
        // still leads to an email with a null upcoming instead of silently ending the chain.
        return subscriptionRepository.findById(subscriptionId)
            .flatMap(subscription -> resolveCustomerEmail(subscription.getCustomerId())
                .flatMap(toEmail -> upcomingRenewalFactory.resolve(subscription)
                    .map(java.util.Optional::of)
                    .defaultIfEmpty(java.util.Optional.empty())
                    .flatMap(upcoming -> sendRenewalReminder(toEmail, subscription,
                        upcoming.orElse(null)))))
            .onErrorResume(e -> {
                log.warn("Failed to send renewal reminder email for subscription [{}]: {}",
                    subscriptionId, e.getMessage());
                return Mono.empty();
            });
    }

    /**
     * Sends the renewal or trial-conversion reminder email for a subscription.
     */
    private Mono<Void> sendRenewalReminder(String toEmail, Subscription subscription,
        @Nullable UpcomingRenewal upcoming) {
        // Unlike the order emails, no order context or customizer is involved; the reminder
        // context is built entirely from the subscription and upcoming renewal.
        return emailSender.send(
            toEmail,
            renewalReminderSubject(subscription, upcoming),
            "subscription-renewal-reminder",
            buildRenewalReminderContext(subscription, upcoming));
    }

    private String renewalReminderSubject(Subscription subscription,
        @Nullable UpcomingRenewal upcoming) {
        var title = subscriptionTitle(subscription);
        // The trial-conversion subject is used only when an upcoming renewal is known and is of
        // kind TRIAL_CONVERT; a null upcoming falls through to the renewal subject.
        if (upcoming != null && upcoming.kind() == UpcomingRenewal.Kind.TRIAL_CONVERT) {
            return "「" + title + "」试用即将结束，请完成转正";
        }
        return "「" + title + "」即将到期，请及时续费";
    }

    private Map<String, Object> buildRenewalReminderContext(Subscription subscription,
        @Nullable UpcomingRenewal upcoming) {
        var context = new HashMap<String, Object>();
        context.put("subscriptionTitle", subscriptionTitle(subscription));
        // isTrial reflects the subscription status itself, independently of the upcoming renewal's
        // kind, so it can differ from the subject line choice.
        context.put("isTrial", subscription.getStatus() == Subscription.Status.TRIALING);
        // Prefer the resolved upcoming due time; fall back to the renewal anchor.
        var dueAt = upcoming != null ? upcoming.at() : subscription.renewalAnchor();
        if (dueAt != null) {
            // The due time is rendered in UTC at minute precision; when both the upcoming time and
            // the renewal anchor are null the dueAt key is omitted.
            context.put("dueAt", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
                .withZone(ZoneOffset.UTC)
                .format(dueAt));
        }
        // The amount key is present only when an upcoming renewal with an amount is known.
        if (upcoming != null && upcoming.amount() != null) {
            context.put("amount", formatAmount(upcoming.amount()));
        }
        context.put("renewUrl", buildSubscriptionUrl(subscription.getId()));
        return context;
    }

    private static String subscriptionTitle(Subscription subscription) {
        // Falls back to the subscription id when there is no title, giving text such as "订阅 #42".
        return subscription.getTitle() != null
            ? subscription.getTitle()
            : "订阅 #" + subscription.getId();
    }

    private String buildSubscriptionUrl(Long subscriptionId) {
        // Same base-URL rule as order links: for id 42 the path is "/uc/shop/subscriptions/42",
        // prefixed by the base with its trailing slash removed, or returned alone when no base is
        // set.
        var path = "/uc/shop/subscriptions/" + subscriptionId;
        return Optional.ofNullable(externalUrlSupplier.getRaw())
            .map(URL::toString)
            .filter(url -> !url.isBlank())
            .map(url -> stripTrailingSlash(url) + path)
            .orElse(path);
    }

    /**
     * Sends an email containing the guest order link built from the raw access token.
     *
     * @param order      order to notify
     * @param rawToken   raw guest order access token
     */
    public Mono<Void> sendGuestAccessLink(Order order, String rawToken) {
        // Reuses the confirmation template without items or address; the token reaches the link
        // only when the customer type is GUEST, and errors are not swallowed here, so they reach
        // the caller.
        return sendOrderEmail(
            order,
            "订单 #" + order.getOrderCode() + " 访问链接",
            "order-confirmation",
            rawToken,
            null);
    }

    // ---- Helpers ----

    /**
     * Resolves a customer's email, skipping when the customer is missing or email is blank.
     */
    private Mono<String> resolveCustomerEmail(Long customerId) {
        // The customer type is dropped because renewal reminders do not build order links.
        return findCustomerWithEmail(customerId)
            .map(CustomerEmail::email);
    }

    private Mono<Void> sendOrderEmail(Order order, String subject, String template,
        @Nullable String guestAccessToken,
        @Nullable Consumer<Map<String, Object>> customizer) {
        // The context is a new map per call and the customizer runs after the shared keys are set,
        // so it can add keys or overwrite shared ones.
        return findCustomerWithEmail(order.getCustomerId())
            .flatMap(customer -> {
                var context = buildOrderContext(order, customer.type(), guestAccessToken);
                if (customizer != null) {
                    customizer.accept(context);
                }
                return emailSender.send(customer.email(), subject, template, context);
            });
    }

    private Mono<CustomerEmail> findCustomerWithEmail(Long customerId) {
        // fromRunnable logs and still completes empty, so a missing customer skips the downstream
        // send instead of producing an error.
        return customerRepository.findById(customerId)
            .switchIfEmpty(Mono.fromRunnable(() ->
                log.warn("Customer [{}] not found, skipping email send.", customerId)))
            .flatMap(customer -> {
                // hasText rejects null, empty and whitespace-only addresses alike.
                if (!StringUtils.hasText(customer.getEmail())) {
                    log.debug("Customer [{}] has no email, skipping email send.",
                        customerId);
                    return Mono.empty();
                }
                return Mono.just(new CustomerEmail(customer.getEmail(), customer.getType()));
            });
    }

    private Map<String, Object> buildOrderContext(Order order,
                                                  Customer.@Nullable CustomerType customerType,
        @Nullable String guestAccessToken) {
        var ctx = new HashMap<String, Object>();
        // Every order email gets these three keys; the total is formatted through formatAmount, so
        // a null total shows as "0.00".
        ctx.put("orderCode", order.getOrderCode());
        ctx.put("totalAmount", formatAmount(order.getTotalAmount()));
        ctx.put("orderUrl", buildOrderUrl(order.getOrderCode(), customerType, guestAccessToken));
        return ctx;
    }

    private String buildOrderUrl(String orderCode,
                                 Customer.@Nullable CustomerType customerType,
        @Nullable String guestAccessToken) {
        // The order code is percent-encoded as a path segment so characters such as "/" cannot
        // alter the path.
        var encodedOrderCode = UriUtils.encodePathSegment(orderCode,
            StandardCharsets.UTF_8);
        // Only GUEST customers get the public order page; any other type, including a null type,
        // gets the user-center path.
        var path = customerType == Customer.CustomerType.GUEST
            ? guestOrderPath(encodedOrderCode, guestAccessToken)
            : "/uc/shop/orders/" + encodedOrderCode;
        // A configured base is joined to the path without a doubled slash; with no usable base the
        // relative path is returned.
        return Optional.ofNullable(externalUrlSupplier.getRaw())
            .map(URL::toString)
            .filter(url -> !url.isBlank())
            .map(url -> stripTrailingSlash(url) + path)
            .orElse(path);
    }

    private static String guestOrderPath(String encodedOrderCode,
        @Nullable String guestAccessToken) {
        var path = "/shop/order/" + encodedOrderCode;
        // A null or blank token yields the bare path; otherwise the token is query-encoded and
        // appended as the access parameter.
        if (!StringUtils.hasText(guestAccessToken)) {
            return path;
        }
        return path + "?access="
            + UriUtils.encodeQueryParam(guestAccessToken, StandardCharsets.UTF_8);
    }

    private String stripTrailingSlash(String url) {
        // Removes at most one trailing slash, which is all the path joins here need because every
        // path starts with "/".
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private EmailOrderItem toEmailOrderItem(OrderItem item) {
        // Null unit price or subtotal become "0.00" through formatAmount; title and quantity pass
        // through unchanged.
        return new EmailOrderItem(
            item.getItemTitle(),
            item.getQuantity(),
            formatAmount(item.getUnitPrice()),
            formatAmount(item.getSubtotal())
        );
    }

    private void addTrackingInfo(Map<String, Object> ctx, List<FulfillmentLabel> labels) {
        // Null or empty labels add no tracking keys at all, so the template must handle them being
        // absent.
        if (labels == null || labels.isEmpty()) {
            return;
        }
        // Only the first label is used and any further labels are ignored; each null field becomes
        // an empty string so the key is still present.
        var first = labels.get(0);
        ctx.put("carrier", first.getCarrier() != null ? first.getCarrier() : "");
        ctx.put("trackingNumber",
            first.getTrackingNumber() != null ? first.getTrackingNumber() : "");
        ctx.put("trackingUrl",
            first.getTrackingUrl() != null
                ? externalLinkProcessor.processLink(first.getTrackingUrl()) : "");
    }

    private String formatShippingAddress(Order.OrderShippingAddress addr) {
        // Province, city, district and street are appended in that order with no separators, and
        // null parts are skipped.
        var sb = new StringBuilder();
        if (addr.getProvince() != null) {
            sb.append(addr.getProvince());
        }
        if (addr.getCity() != null) {
            sb.append(addr.getCity());
        }
        if (addr.getDistrict() != null) {
            sb.append(addr.getDistrict());
        }
        if (addr.getStreetAddress() != null) {
            sb.append(addr.getStreetAddress());
        }
        // The contact part is added when any of first name, last name or phone is non-null; for
        // last name "A", first name "B" and phone "555" it reads " (AB, 555)", and with only the
        // phone it reads " (555)".
        if (addr.getFirstName() != null || addr.getLastName() != null
            || addr.getContactPhone() != null) {
            sb.append(" (");
            var name = String.join("",
                addr.getLastName() != null ? addr.getLastName() : "",
                addr.getFirstName() != null ? addr.getFirstName() : "");
            if (!name.isBlank()) {
                sb.append(name);
            }
            if (addr.getContactPhone() != null) {
                if (!name.isBlank()) {
                    sb.append(", ");
                }
                sb.append(addr.getContactPhone());
            }
            sb.append(")");
        }
        return sb.toString();
    }

    private String formatAmount(BigDecimal amount) {
        // Null becomes "0.00"; other values are rounded half-up to two places, so 12.345 gives
        // "12.35" and 5 gives "5.00".
        if (amount == null) {
            return "0.00";
        }
        return amount.setScale(2, RoundingMode.HALF_UP).toString();
    }

    /**
     * Pairs the usable address with the customer type, which the order link needs to choose
     * between the guest and user-center paths.
     */
    private record CustomerEmail(String email, Customer.@Nullable CustomerType type) {
    }

    /**
     * Package-visible so the template engine can read the item fields; the two price fields hold
     * text already formatted to two decimals.
     */
    record EmailOrderItem(String itemTitle, Integer quantity, String unitPrice, String subtotal) {
    }
}
