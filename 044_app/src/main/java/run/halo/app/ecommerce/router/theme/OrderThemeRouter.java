/*
 * Serves the storefront's per-order pages and JSON endpoints under /shop/order/{orderCode}. Either
 * the signed-in customer who owns the order or a guest holding the order's access token can view,
 * pay, cancel, download from, and read keys for it. Each handler resolves the non-deleted order by
 * code, then checks access through isOwner plus a token read from the access query parameter or
 * the shop_order_access cookie. Guests get a token by posting their email to the access-link
 * route, which stores only the token's hash on the order and mails the raw token. Handlers choose
 * between JSON, rendered templates and redirects from the Accept and Content-Type headers.
 */
package run.halo.app.ecommerce.router.theme;

import static io.swagger.v3.oas.annotations.enums.ParameterIn.PATH;
import static org.springdoc.core.fn.builders.apiresponse.Builder.responseBuilder;
import static org.springdoc.core.fn.builders.parameter.Builder.parameterBuilder;
import static org.springdoc.core.fn.builders.requestbody.Builder.requestBodyBuilder;
import static org.springdoc.webflux.core.fn.SpringdocRouteBuilder.route;
import static org.springframework.http.HttpStatus.FOUND;
import static org.springframework.http.HttpStatus.NOT_FOUND;
import static org.springframework.http.HttpStatus.SEE_OTHER;
import static org.springframework.util.StringUtils.hasText;
import static org.springframework.web.reactive.function.server.ServerResponse.status;

import java.net.URI;
import java.time.Duration;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

import lombok.RequiredArgsConstructor;

import org.springdoc.core.fn.builders.parameter.Builder;
import org.springframework.context.annotation.Bean;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseCookie;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.validation.Validator;
import org.springframework.web.reactive.function.server.RouterFunction;
import org.springframework.web.reactive.function.server.ServerRequest;
import org.springframework.web.reactive.function.server.ServerResponse;
import org.springframework.web.server.ResponseStatusException;
import org.springframework.web.server.ServerWebInputException;
import org.springframework.web.util.UriComponentsBuilder;

import reactor.core.publisher.Mono;

import run.halo.app.core.extension.attachment.Attachment;
import run.halo.app.core.extension.service.AttachmentService;
import run.halo.app.ecommerce.entity.Customer;
import run.halo.app.ecommerce.entity.DigitalResource.ResourceType;
import run.halo.app.ecommerce.entity.Order;
import run.halo.app.ecommerce.model.CdkUcResponse;
import run.halo.app.ecommerce.model.FulfillmentUcResponse;
import run.halo.app.ecommerce.model.OrderResponse;
import run.halo.app.ecommerce.model.PaymentInitiateRequest;
import run.halo.app.ecommerce.model.PaymentInitiateResponse;
import run.halo.app.ecommerce.model.PaymentMethodPublicResponse;
import run.halo.app.ecommerce.notification.EcommerceEmailListener;
import run.halo.app.ecommerce.repository.CustomerDigitalResourceRepository;
import run.halo.app.ecommerce.repository.CustomerRepository;
import run.halo.app.ecommerce.repository.OrderItemRepository;
import run.halo.app.ecommerce.repository.OrderRepository;
import run.halo.app.ecommerce.service.CdkService;
import run.halo.app.ecommerce.service.CustomerService;
import run.halo.app.ecommerce.service.FulfillmentService;
import run.halo.app.ecommerce.service.OrderService;
import run.halo.app.ecommerce.service.PaymentMethodService;
import run.halo.app.ecommerce.service.PaymentService;
import run.halo.app.ecommerce.service.PaymentSessionService;
import run.halo.app.ecommerce.service.ShopService;
import run.halo.app.ecommerce.util.GuestAccessTokens;
import run.halo.app.ecommerce.util.SecurityUtils;
import run.halo.app.extension.ReactiveExtensionClient;
import run.halo.app.infra.exception.NotFoundException;
import run.halo.app.infra.exception.RequestBodyValidationException;

@Component
@RequiredArgsConstructor
class OrderThemeRouter {

    /**
     * OpenAPI tag for the JSON routes; the payments page route is tagged separately as a template.
     */
    private static final String TAG = "Shop";

    private final ShopService shopService;

    private final OrderRepository orderRepository;

    private final OrderItemRepository orderItemRepository;

    private final OrderService orderService;

    private final FulfillmentService fulfillmentService;

    private final PaymentMethodService paymentMethodService;

    private final PaymentService paymentService;

    private final PaymentSessionService paymentSessionService;

    private final CustomerService customerService;

    private final CustomerRepository customerRepository;

    private final CustomerDigitalResourceRepository customerDigitalResourceRepository;

    private final CdkService cdkService;

    private final AttachmentService attachmentService;

    private final ReactiveExtensionClient client;

    private final EcommerceEmailListener emailListener;

    private final Validator validator;

    @Bean
    RouterFunction<ServerResponse> orderThemeRoutes() {
        // Registers ten routes, each with its OpenAPI metadata. The filter added at the end wraps
        // every route declared before it, so all ten are gated by the shop-disabled check.
        return route()
            .GET("/shop/order/{orderCode}/payments", this::renderOrderPaymentsPage,
                builder -> builder.operationId("renderOrderPaymentsPage")
                    .tag("ShopTemplate")
                    .description("Render the order payments page.")
                    .parameter(orderCodeParameter())
                    .response(responseBuilder().implementation(String.class)))
            .GET("/shop/order/{orderCode}/payment-methods", this::listPaymentMethods,
                builder -> builder.operationId("listStorefrontPaymentMethods")
                    .tag(TAG)
                    .parameter(orderCodeParameter())
                    .response(responseBuilder()
                        .implementationArray(PaymentMethodPublicResponse.class)))
            .POST("/shop/order/{orderCode}/initiate-payment", this::initiatePayment,
                builder -> builder.operationId("initiateStorefrontPayment")
                    .tag(TAG)
                    .parameter(orderCodeParameter())
                    .requestBody(requestBodyBuilder()
                        .implementation(PaymentInitiateRequest.class))
                    .response(responseBuilder()
                        .implementation(PaymentInitiateResponse.class)))
            .GET("/shop/order/{orderCode}/payment-sessions/{sessionCode}/status",
                this::paymentStatus,
                builder -> builder.operationId("getStorefrontPaymentStatus")
                    .tag(TAG)
                    .parameter(orderCodeParameter())
                    .parameter(parameterBuilder()
                        .name("sessionCode")
                        .in(PATH)
                        .required(true)
                        .implementation(String.class)))
            .POST("/shop/order/{orderCode}/cancel", this::cancelOrder,
                builder -> builder.operationId("cancelStorefrontOrder")
                    .tag(TAG)
                    .parameter(orderCodeParameter())
                    .response(responseBuilder().responseCode("202")))
            .GET("/shop/order/{orderCode}/fulfillments", this::listFulfillments,
                builder -> builder.operationId("listStorefrontFulfillments")
                    .tag(TAG)
                    .parameter(orderCodeParameter())
                    .response(responseBuilder()
                        .implementationArray(FulfillmentUcResponse.class)))
            .GET("/shop/order/{orderCode}/digital-resources/{publicId}/download",
                this::downloadDigitalResource,
                builder -> builder.operationId("downloadStorefrontDigitalResource")
                    .tag(TAG)
                    .parameter(orderCodeParameter())
                    .parameter(parameterBuilder()
                        .name("publicId")
                        .in(PATH)
                        .required(true)
                        .implementation(String.class))
                    .response(responseBuilder().responseCode("302")))
            .GET("/shop/order/{orderCode}/items/{orderItemId}/cdks", this::listCdks,
                builder -> builder.operationId("listStorefrontOrderItemCdks")
                    .tag(TAG)
                    .parameter(orderCodeParameter())
                    .response(responseBuilder().implementationArray(CdkUcResponse.class)))
            .POST("/shop/order/{orderCode}/access-link", this::sendAccessLink,
                builder -> builder.operationId("sendStorefrontOrderAccessLink")
                    .tag(TAG)
                    .parameter(orderCodeParameter())
                    .response(responseBuilder().responseCode("204")))
            .GET("/shop/order/{orderCode}", this::getOrder,
                builder -> builder.operationId("getStorefrontOrder")
                    .tag(TAG)
                    .parameter(orderCodeParameter())
                    .response(responseBuilder().implementation(OrderResponse.class)))
            .filter(shopService.shopDisabledFilter())
            .build();
    }

    /**
     * Only the order's existence gates the render: an access query still triggers
     * consumeAccessQuery's redirect first, and otherwise the template receives just the order code
     * and the login flag, with no token check here.
     */
    private Mono<ServerResponse> renderOrderPaymentsPage(ServerRequest request) {
        var orderCode = request.pathVariable("orderCode");
        return findOrder(orderCode)
            .flatMap(order -> isOwner(order).flatMap(owner -> consumeAccessQuery(request, order, owner)
                .switchIfEmpty(Mono.defer(() -> SecurityUtils.isAuthenticated()
                    .flatMap(authenticated -> ServerResponse.ok()
                        .render("shop/payments", Map.of(
                            "orderCode", orderCode,
                            "authenticated", authenticated))))))
            );
    }

    /**
     * Runs its checks in order: the redirect for an access query, then rejection of a leftover
     * query token, then the cookie check for guests, and only then the order view.
     */
    private Mono<ServerResponse> getOrder(ServerRequest request) {
        var orderCode = request.pathVariable("orderCode");
        return findOrder(orderCode)
            .flatMap(order -> isOwner(order).flatMap(owner -> consumeAccessQuery(request, order, owner)
                .switchIfEmpty(Mono.defer(() -> {
                    // A non-blank access parameter that reaches this point means
                    // consumeAccessQuery found neither a matching token nor an owner. The wrong
                    // query token denies the page instead of falling back to the cookie.
                    if (request.queryParam("access").filter(StringUtils::hasText).isPresent()) {
                        return denied(request, orderCode);
                    }
                    // Owners skip the token check; guests must present a cookie whose token
                    // matches the hash stored on the order.
                    if (!owner && !GuestAccessTokens.matches(cookieToken(request),
                        order.getGuestAccessTokenHash())) {
                        return denied(request, orderCode);
                    }
                    return presentOrder(request, order, owner);
                }))));
    }

    /**
     * Redirects to the same URL without the {@code access} query parameter; a matching token
     * is moved into the access cookie. Empty when no redirect is needed.
     */
    private Mono<ServerResponse> consumeAccessQuery(
        ServerRequest request,
        Order order,
        boolean owner
    ) {
        // Blank or missing access values count as absent, so "?access=" does not trigger a
        // redirect.
        var queryToken = request.queryParam("access").filter(StringUtils::hasText).orElse(null);
        if (queryToken == null) {
            return Mono.empty();
        }
        // A matching token is moved into the cookie. For example, /shop/order/A1?access=t&x=1 with
        // a valid t answers 302 to /shop/order/A1?x=1 and sets the cookie.
        if (GuestAccessTokens.matches(queryToken, order.getGuestAccessTokenHash())) {
            return redirectWithoutAccessQuery(request, order.getOrderCode(), queryToken);
        }
        // An owner with a wrong token still gets the cleaned URL, but no cookie, because the token
        // proved nothing.
        if (owner) {
            return redirectWithoutAccessQuery(request, order.getOrderCode(), null);
        }
        // A non-owner with a wrong token gets empty, leaving the denial to the caller.
        return Mono.empty();
    }

    /**
     * requireOrder enforces access before the service is asked for methods. The streamed methods
     * are gathered into one JSON array.
     */
    private Mono<ServerResponse> listPaymentMethods(ServerRequest request) {
        return requireOrder(request)
            .flatMapMany(order -> paymentMethodService.listAvailable(order.getCustomerId(),
                order.getOrderCode(), request.exchange()))
            .collectList()
            .flatMap(methods -> ServerResponse.ok().bodyValue(methods));
    }

    /**
     * Validates the body before looking up the order, so an invalid body fails without touching
     * the repositories.
     */
    private Mono<ServerResponse> initiatePayment(ServerRequest request) {
        // An empty body is rejected as invalid input instead of completing without a response.
        return request.bodyToMono(PaymentInitiateRequest.class)
            .switchIfEmpty(Mono.error(() -> new ServerWebInputException("Request body is required")))
            .flatMap(body -> {
                var errors = validator.validateObject(body);
                if (errors.hasErrors()) {
                    return Mono.error(new RequestBodyValidationException(errors));
                }
                // The order code and customer id passed to the payment service come from the
                // stored order, never from the request body.
                return requireOrder(request).flatMap(order -> paymentService.initiatePayment(
                    order.getOrderCode(), order.getCustomerId(), body, request.exchange()));
            })
            .flatMap(response -> ServerResponse.ok().bodyValue(response));
    }

    /**
     * The session lookup is scoped to the order's customer. The filter then requires the session
     * to belong to this exact order, so a session from another order of the same customer answers
     * 404. The response body is only the session status.
     */
    private Mono<ServerResponse> paymentStatus(ServerRequest request) {
        var sessionCode = request.pathVariable("sessionCode");
        return requireOrder(request)
            .flatMap(order -> paymentSessionService.getPaymentSessionByCode(sessionCode,
                    order.getCustomerId())
                .filter(session -> order.getOrderCode().equals(session.getOrderCode()))
                .switchIfEmpty(Mono.error(notFound(order.getOrderCode())))
            )
            .flatMap(session -> ServerResponse.ok().bodyValue(session.getStatus()));
    }

    /**
     * After cancelling, JSON callers get 202 with no body. Form posts get 303 to the order page,
     * which makes a browser follow with a GET instead of re-posting.
     */
    private Mono<ServerResponse> cancelOrder(ServerRequest request) {
        return requireOrder(request)
            .flatMap(order -> orderService.cancelOrder(order.getCustomerId(), order.getOrderCode())
                .then(Mono.defer(() -> {
                    if (prefersJson(request)) {
                        return ServerResponse.accepted().build();
                    }
                    var location =
                        UriComponentsBuilder.fromPath("/shop/order/{orderCode}")
                            .build(order.getOrderCode());
                    return status(SEE_OTHER).location(location).build();
                }))
            );
    }

    /**
     * Fulfillments are looked up by this order's code and customer once requireOrder has granted
     * access, and returned as one JSON array.
     */
    private Mono<ServerResponse> listFulfillments(ServerRequest request) {
        return requireOrder(request)
            .flatMapMany(order -> fulfillmentService.listByOrderCode(order.getOrderCode(),
                order.getCustomerId()))
            .collectList()
            .flatMap(fulfillments -> ServerResponse.ok().bodyValue(fulfillments));
    }

    private Mono<ServerResponse> listCdks(ServerRequest request) {
        // The id is parsed before any access check; a non-numeric value makes parseLong throw
        // NumberFormatException directly from the handler.
        var orderItemId = Long.parseLong(request.pathVariable("orderItemId"));
        // The item must exist and carry this order's id, or the response is the order-not-found
        // error. thenMany discards the item and streams the keys, copying six fields into each
        // response entry.
        return requireOrder(request)
            .flatMap(order -> orderItemRepository.findById(orderItemId)
                .filter(item -> order.getId().equals(item.getOrderId()))
                .switchIfEmpty(Mono.error(notFound(order.getOrderCode())))
                .thenMany(cdkService.findByOrderItemId(orderItemId)
                    .map(cdk -> CdkUcResponse.builder()
                        .code(cdk.getCode())
                        .secret(cdk.getSecret())
                        .status(cdk.getStatus())
                        .soldAt(cdk.getSoldAt())
                        .expireAt(cdk.getExpireAt())
                        .remark(cdk.getRemark())
                        .build()))
                .collectList())
            .flatMap(cdks -> ServerResponse.ok().bodyValue(cdks));
    }

    /**
     * The resource is matched by its public id and must belong to both this order and this order's
     * customer; anything else answers 404.
     */
    private Mono<ServerResponse> downloadDigitalResource(ServerRequest request) {
        var publicId = request.pathVariable("publicId");
        return requireOrder(request)
            .flatMap(order -> customerDigitalResourceRepository.findByPublicId(publicId)
                .filter(resource -> order.getId().equals(resource.getOrderId())
                    && Objects.equals(order.getCustomerId(), resource.getCustomerId()))
                .switchIfEmpty(Mono.error(new ResponseStatusException(NOT_FOUND,
                    "Digital resource was not found for this order"))))
            .flatMap(resource -> {
                // Static links redirect straight to the stored URL. A null or blank URL answers
                // 400, and a malformed one makes URI.create throw inside the flatMap, which
                // becomes an error signal.
                if (ResourceType.STATIC_URL.equals(resource.getResourceType())) {
                    var location = Optional.ofNullable(resource.getResourceUrl())
                        .filter(Predicate.not(String::isBlank))
                        .map(URI::create)
                        .orElse(null);
                    if (location == null) {
                        return Mono.error(new ServerWebInputException("Invalid resource URL"));
                    }
                    return status(FOUND).location(location).build();
                }
                // Attachments redirect to a shared URL valid for 15 minutes. A missing id or an
                // unknown attachment answers 400.
                if (ResourceType.ATTACHMENT.equals(resource.getResourceType())) {
                    var attachmentId = Optional.ofNullable(resource.getAttachmentId())
                        .filter(Predicate.not(String::isBlank))
                        .orElse(null);
                    if (attachmentId == null) {
                        return Mono.error(new ServerWebInputException("Attachment ID is required"));
                    }
                    return client.fetch(Attachment.class, attachmentId)
                        .switchIfEmpty(Mono.error(() -> new ServerWebInputException(
                            "The attachment was not found")))
                        .flatMap(attachment -> attachmentService.getSharedURL(attachment,
                            Duration.ofMinutes(15)))
                        .flatMap(sharedUrl -> status(FOUND).location(sharedUrl).build());
                }
                // Any other resource type answers 400 naming the type.
                return Mono.error(new ServerWebInputException("Unsupported resource type: "
                    + resource.getResourceType()));
            });
    }

    /**
     * The response depends only on the Accept and Content-Type headers, never on whether the
     * order, customer or email matched. Mail goes out only when the order belongs to a guest
     * customer whose stored email equals the submitted one.
     */
    private Mono<ServerResponse> sendAccessLink(ServerRequest request) {
        String orderCode = request.pathVariable("orderCode");
        // An empty body becomes an empty email so the chain still reaches the response. sameEmail
        // rejects the empty string, so nothing is sent.
        return readEmail(request)
            .defaultIfEmpty("")
            .flatMap(email -> findOrder(orderCode)
                .flatMap(order -> customerRepository.findById(order.getCustomerId())
                    .filter(customer -> customer.getType() == Customer.CustomerType.GUEST)
                    .filter(customer -> sameEmail(customer.getEmail(), email))
                    .flatMap(customer -> {
                        // A fresh token replaces the stored hash on every successful request, so
                        // earlier links stop matching once the save completes.
                        String token = GuestAccessTokens.generate();
                        order.setGuestAccessTokenHash(GuestAccessTokens.hash(token));
                        return orderRepository.save(order)
                            .then(emailListener.sendGuestAccessLink(order, token));
                    }))
                // Errors are swallowed so the response is the same whatever the outcome.
                .onErrorResume(error -> Mono.empty()))
            .then(Mono.defer(() -> {
                // JSON callers get 204. Form posts get 303 to the order page with sent=1, e.g.
                // /shop/order/A1?sent=1.
                if (prefersJson(request)) {
                    return ServerResponse.noContent().build();
                }
                var location = UriComponentsBuilder.fromPath("/shop/order/{orderCode}")
                    .queryParam("sent", "1")
                    .build(orderCode);
                return status(SEE_OTHER).location(location).build();
            }));
    }

    /**
     * JSON callers get only the order view. HTML callers also get fulfillments and the login flag,
     * fetched together through zip.
     */
    private Mono<ServerResponse> presentOrder(ServerRequest request, Order order, boolean owner) {
        if (wantsJson(request)) {
            return orderService.getOrderByCode(order.getCustomerId(), order.getOrderCode())
                .flatMap(response -> ServerResponse.ok().bodyValue(response));
        }
        var orderView =
            orderService.getOrderByCode(order.getCustomerId(), order.getOrderCode());
        var fulfillments =
            fulfillmentService.listByOrderCode(order.getOrderCode(), order.getCustomerId())
                .collectList();
        return Mono.zip(orderView, fulfillments, SecurityUtils.isAuthenticated())
            .flatMap(tuple -> {
                var response = tuple.getT1();
                // Payment and cancellation are offered only while payment is PENDING and the order
                // is OPEN. For example, PENDING with OPEN gives true for both flags, while any
                // other payment status gives false.
                var canPay = response.paymentStatus() == Order.OrderPaymentStatus.PENDING
                    && response.status() == Order.OrderStatus.OPEN;
                var model = Map.<String, Object>of(
                    "locked", false,
                    "order", response,
                    "fulfillments", tuple.getT2(),
                    "authenticated", tuple.getT3() && owner,
                    "orderCode", order.getOrderCode(),
                    "canPay", canPay,
                    "canCancel", canPay);
                return ServerResponse.ok().render("shop/order", model);
            });
    }

    /**
     * JSON callers get the same NotFoundException as a missing order, so a locked order and an
     * unknown code look alike. Browsers instead get the order template in locked mode with no
     * order data.
     */
    private Mono<ServerResponse> denied(ServerRequest request, String orderCode) {
        if (wantsJson(request)) {
            return Mono.error(notFound(orderCode));
        }
        return ServerResponse.ok().render("shop/order", Map.of(
            "locked", true,
            "orderCode", orderCode,
            "authenticated", false,
            "canPay", false,
            "canCancel", false));
    }

    /**
     * Grants access to the owner or to a request whose token, from the query first and then the
     * cookie, matches the stored hash. Anything else is reported as not found rather than
     * forbidden.
     */
    private Mono<Order> requireOrder(ServerRequest request) {
        String orderCode = request.pathVariable("orderCode");
        return findOrder(orderCode).flatMap(order -> isOwner(order).flatMap(owner -> {
            if (owner || GuestAccessTokens.matches(accessToken(request),
                order.getGuestAccessTokenHash())) {
                return Mono.just(order);
            }
            return Mono.error(notFound(orderCode));
        }));
    }

    /**
     * Soft-deleted orders are excluded, so they answer 404 like unknown codes.
     */
    private Mono<Order> findOrder(String orderCode) {
        return orderRepository.findByOrderCodeAndDeletedAtIsNull(orderCode)
            .switchIfEmpty(Mono.error(notFound(orderCode)));
    }

    /**
     * Anonymous users are never owners. For signed-in users the username is resolved to a customer
     * whose id is compared with the order's customer id, and any error in that lookup yields false
     * instead of failing the request.
     */
    private Mono<Boolean> isOwner(Order order) {
        return SecurityUtils.isAuthenticated().flatMap(authenticated -> {
            if (!authenticated) {
                return Mono.just(false);
            }
            return SecurityUtils.currentUsername()
                .flatMap(customerService::ensureCustomerByUserId)
                .map(customer -> customer.getId().equals(order.getCustomerId()))
                .onErrorReturn(false);
        });
    }

    private Mono<ServerResponse> redirectWithoutAccessQuery(
        ServerRequest request,
        String orderCode,
        String token
    ) {
        // replaceQueryParam with no values removes every access parameter and keeps the others.
        // build(true) marks the components as already encoded, so the existing query is not
        // encoded a second time.
        var location = org.springframework.web.util.UriComponentsBuilder
            .fromUri(request.uri())
            .replaceQueryParam("access")
            .build(true)
            .toUri();
        var response = status(FOUND).location(location);
        // The cookie is attached only when a token was given, which lets owners be redirected
        // without one.
        if (org.springframework.util.StringUtils.hasText(token)) {
            response.cookie(accessCookie(request, orderCode, token));
        }
        return response.build();
    }

    private static ResponseCookie accessCookie(
        ServerRequest request,
        String orderCode,
        String token
    ) {
        // The cookie is marked secure when the request itself is https or a proxy header reports
        // https. For example, X-Forwarded-Proto set to HTTPS or a Forwarded value containing
        // proto=https both count, since both checks ignore case.
        var forwarded = request.headers().firstHeader("Forwarded");
        var proto = request.headers().firstHeader("X-Forwarded-Proto");
        var secure = "https".equalsIgnoreCase(request.uri().getScheme())
            || "https".equalsIgnoreCase(proto)
            || (forwarded != null && forwarded.toLowerCase(java.util.Locale.ROOT)
                .contains("proto=https"));
        // The path limits the cookie to this order's URLs, so a browser holding tokens for several
        // orders sends each one only to its own routes; it lasts 30 days and is not readable from
        // scripts.
        return ResponseCookie.from("shop_order_access", token)
            .httpOnly(true)
            .secure(secure)
            .sameSite("Lax")
            .path("/shop/order/" + orderCode)
            .maxAge(Duration.ofDays(30))
            .build();
    }

    /**
     * A non-blank query token takes precedence over the cookie even when only the cookie would
     * match; a blank query value falls back to the cookie.
     */
    private static String accessToken(ServerRequest request) {
        var queryToken = request.queryParam("access").filter(StringUtils::hasText).orElse(null);
        return queryToken != null ? queryToken : cookieToken(request);
    }

    /**
     * Returns null when the request has no access cookie.
     */
    private static String cookieToken(ServerRequest request) {
        var cookie = request.cookies().getFirst("shop_order_access");
        return cookie == null ? null : cookie.getValue();
    }

    private static boolean wantsJson(ServerRequest request) {
        var accept = request.headers().accept();
        var json = accept.stream().anyMatch(type -> type.includes(MediaType.APPLICATION_JSON));
        var html = accept.stream().anyMatch(type -> type.includes(MediaType.TEXT_HTML));
        return json && !html;
    }

    /**
     * Also treats a JSON Content-Type as a JSON caller, which lets POST routes that send JSON
     * bodies get status codes instead of redirects.
     */
    private static boolean prefersJson(ServerRequest request) {
        return wantsJson(request) || request.headers()
            .contentType()
            .filter(type -> type.includes(MediaType.APPLICATION_JSON)
                && !type.includes(MediaType.TEXT_HTML))
            .isPresent();
    }

    /**
     * Reads the email from a JSON body when the Content-Type is JSON, otherwise from form fields.
     * A missing field becomes the empty string.
     */
    private Mono<String> readEmail(ServerRequest request) {
        var json = request.headers()
            .contentType()
            .filter(type -> type.includes(MediaType.APPLICATION_JSON)
                && !type.includes(MediaType.TEXT_HTML))
            .isPresent();
        if (json) {
            return request.bodyToMono(AccessLinkRequest.class)
                .map(body -> body.email() == null ? "" : body.email());
        }
        return request.formData()
            .map(form -> {
                var email = form.getFirst("email");
                return email == null ? "" : email;
            });
    }

    private static boolean sameEmail(String left, String right) {
        if (!hasText(left) || !hasText(right)) {
            return false;
        }
        return left.trim().toLowerCase(java.util.Locale.ROOT)
            .equals(right.trim().toLowerCase(java.util.Locale.ROOT));
    }

    /**
     * Builds the order-not-found error with a message key, the order code as its argument, and a
     * plain fallback message.
     */
    private static NotFoundException notFound(String orderCode) {
        return new NotFoundException("problemDetail.ecommerce.order.notFound",
            new Object[] {orderCode},
            "Order not found: " + orderCode);
    }

    /**
     * Shared OpenAPI description of the required orderCode path variable used by every route.
     */
    private static Builder orderCodeParameter() {
        return parameterBuilder()
            .name("orderCode")
            .in(PATH)
            .required(true)
            .implementation(String.class);
    }

    /**
     * JSON shape accepted by the access-link route; only the email field is read.
     */
    private record AccessLinkRequest(String email) {
    }
}
