/*
 * Serves console reads and actions for subscriptions: a filtered, paged list, a single
 * subscription, immediate cancellation, a customer's effective entitlements in one product, and
 * the change records of one subscription. Query routes delegate to SubscriptionQueryService, and
 * the cancel and change-record routes delegate to SubscriptionChangeService. The router only turns
 * request strings into ids, filters and paging, then wraps the result in a response. Every handler
 * parses its inputs synchronously before building the reactive chain, so malformed input throws
 * from the handler rather than inside the returned Mono. Three package-private ForTest wrappers
 * expose private handlers to callers in the same package.
 */
package run.halo.app.ecommerce.router.console;

import io.swagger.v3.oas.annotations.enums.ParameterIn;

import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springdoc.webflux.core.fn.SpringdocRouteBuilder;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Controller;
import org.springframework.web.reactive.function.server.RouterFunction;
import org.springframework.web.reactive.function.server.ServerRequest;
import org.springframework.web.reactive.function.server.ServerResponse;

import reactor.core.publisher.Mono;

import run.halo.app.core.extension.endpoint.CustomEndpoint;
import run.halo.app.ecommerce.entity.Subscription;
import run.halo.app.ecommerce.model.SubscriptionChangeResponse;
import run.halo.app.ecommerce.model.SubscriptionResponse;
import run.halo.app.ecommerce.service.SubscriptionChangeService;
import run.halo.app.ecommerce.service.SubscriptionQueryService;
import run.halo.app.ecommerce.util.PageableUtils;
import run.halo.app.extension.GroupVersion;

/**
 * Console REST controller for Subscription resource.
 *
 * <p>Functional routes under console.api.ecommerce.halo.run/v1alpha1 at
 * /subscriptions and related endpoints.
 */
@Controller
@RequiredArgsConstructor
class SubscriptionConsoleRouter implements CustomEndpoint {

    /**
     * Backs the list, detail and entitlement routes.
     */
    private final SubscriptionQueryService subscriptionQueryService;
    /**
     * Backs the cancel route and the change-record list.
     */
    private final SubscriptionChangeService changeService;

    @Override
    public RouterFunction<ServerResponse> endpoint() {
        // The builder lambdas only feed the OpenAPI document. The entitlement description says
        // integrating parties use it to read a customer's effective entitlements in one product
        // line, and the cancel description says operations staff cancel immediately. Declaring a
        // parameter as required here is not enforced, so the handlers below do their own parsing.
        return SpringdocRouteBuilder.route()
                // --- Subscription queries ---
                .GET("/subscriptions", this::listSubscriptions,
                        builder -> builder.operationId("ListSubscriptions")
                                .tag("Subscription")
                                .description("订阅列表（支持 customerId/productId/status 过滤与分页）")
                                .parameter(org.springdoc.core.fn.builders.parameter.Builder
                                        .parameterBuilder()
                                        .in(ParameterIn.QUERY)
                                        .name("customerId")
                                        .required(false)
                                        .implementation(Long.class))
                                .parameter(org.springdoc.core.fn.builders.parameter.Builder
                                        .parameterBuilder()
                                        .in(ParameterIn.QUERY)
                                        .name("productId")
                                        .required(false)
                                        .implementation(Long.class))
                                .parameter(org.springdoc.core.fn.builders.parameter.Builder
                                        .parameterBuilder()
                                        .in(ParameterIn.QUERY)
                                        .name("status")
                                        .required(false)
                                        .implementation(Subscription.Status.class))
                                .response(org.springdoc.core.fn.builders.apiresponse
                                        .Builder.responseBuilder()
                                        .responseCode("200")
                                        .implementation(Page.class)))
                .GET("/subscriptions/{id}", this::getSubscription,
                        builder -> builder.operationId("GetSubscription")
                                .tag("Subscription")
                                .description("订阅详情（含订阅项）")
                                .parameter(org.springdoc.core.fn.builders.parameter.Builder
                                        .parameterBuilder()
                                        .in(ParameterIn.PATH)
                                        .name("id")
                                        .required(true)
                                        .implementation(Long.class))
                                .response(org.springdoc.core.fn.builders.apiresponse
                                        .Builder.responseBuilder()
                                        .responseCode("200")
                                        .implementation(SubscriptionResponse.class)))
                // --- Subscription management ---
                .POST("/subscriptions/{id}/cancel", this::cancel,
                        builder -> builder.operationId("CancelSubscription")
                                .tag("Subscription")
                                .description("运营立即取消订阅")
                                .parameter(org.springdoc.core.fn.builders.parameter.Builder
                                        .parameterBuilder()
                                        .in(ParameterIn.PATH)
                                        .name("id")
                                        .required(true)
                                        .implementation(Long.class))
                                .response(org.springdoc.core.fn.builders.apiresponse
                                        .Builder.responseBuilder()
                                        .responseCode("204")))
                // --- Entitlement queries ---
                .GET("/customers/{customerId}/entitlements", this::getCustomerEntitlements,
                        builder -> builder.operationId("GetCustomerEntitlements")
                                .tag("Subscription")
                                .description("接入方查询客户在指定产品线的有效权益契约")
                                .parameter(org.springdoc.core.fn.builders.parameter.Builder
                                        .parameterBuilder()
                                        .in(ParameterIn.PATH)
                                        .name("customerId")
                                        .required(true)
                                        .implementation(Long.class))
                                .parameter(org.springdoc.core.fn.builders.parameter.Builder
                                        .parameterBuilder()
                                        .in(ParameterIn.QUERY)
                                        .name("productId")
                                        .required(true)
                                        .implementation(Long.class))
                                .response(org.springdoc.core.fn.builders.apiresponse
                                        .Builder.responseBuilder()
                                        .responseCode("200")
                                        .implementation(Map.class)))
                // --- Change records ---
                .GET("/subscription-changes", this::listChanges,
                        builder -> builder.operationId("ListSubscriptionChanges")
                                .tag("Subscription")
                                .parameter(org.springdoc.core.fn.builders.parameter.Builder
                                        .parameterBuilder()
                                        .in(ParameterIn.QUERY)
                                        .name("subscriptionId")
                                        .required(true)
                                        .implementation(Long.class))
                                .response(org.springdoc.core.fn.builders.apiresponse
                                        .Builder.responseBuilder()
                                        .responseCode("200")
                                        .implementationArray(SubscriptionChangeResponse.class)))
                .build();
    }

    @Override
    public GroupVersion groupVersion() {
        return GroupVersion.parseAPIVersion("console.api.ecommerce.halo.run/v1alpha1");
    }

    // --- Handler implementations ---

    private Mono<ServerResponse> listSubscriptions(ServerRequest request) {
        // Each filter is optional: an absent parameter becomes null and is passed on as null. A
        // present but non-numeric value such as "x" throws NumberFormatException from Long.valueOf
        // before the service is called.
        Long customerId = request.queryParam("customerId")
                .map(Long::valueOf).orElse(null);
        Long productId = request.queryParam("productId")
                .map(Long::valueOf).orElse(null);
        // The raw query string is handed to Subscription.Status.valueOf unchanged, with no
        // trimming or case folding here; an absent parameter leaves the status filter null.
        Subscription.Status status = request.queryParam("status")
                .map(Subscription.Status::valueOf).orElse(null);

        // Paging parameters come from the request exchange, and an id-descending sort is passed
        // alongside them; when that sort applies, higher ids come first.
        Pageable pageable = PageableUtils.resolvePageable(request.exchange(),
                Sort.by("id").descending());

        // The page returned by the service becomes the body as is; the router adds no wrapping of
        // its own.
        return subscriptionQueryService.list(customerId, productId, status, pageable)
                .flatMap(page -> ServerResponse.ok().bodyValue(page));
    }

    private Mono<ServerResponse> getSubscription(ServerRequest request) {
        Long id = Long.valueOf(request.pathVariable("id"));
        // An empty result from get gives flatMap nothing to map, so the handler returns an empty
        // Mono.
        return subscriptionQueryService.get(id)
                .flatMap(subscription -> ServerResponse.ok().bodyValue(subscription));
    }

    /**
     * A package-private entry to the private cancel handler, so it can be invoked directly with a
     * ServerRequest without going through the router function.
     */
    Mono<ServerResponse> cancelForTest(ServerRequest request) {
        return cancel(request);
    }

    private Mono<ServerResponse> cancel(ServerRequest request) {
        Long id = Long.valueOf(request.pathVariable("id"));
        // The 204 is built only after cancelImmediate completes; any error it signals is passed on
        // in place of the 204.
        return changeService.cancelImmediate(id)
                .then(ServerResponse.noContent().build());
    }

    /**
     * A direct entry to the entitlement handler, in the same way as cancelForTest.
     */
    Mono<ServerResponse> getCustomerEntitlementsForTest(ServerRequest request) {
        return getCustomerEntitlements(request);
    }

    private Mono<ServerResponse> getCustomerEntitlements(ServerRequest request) {
        Long customerId = Long.valueOf(request.pathVariable("customerId"));
        // productId is mandatory. A missing parameter throws NoSuchElementException from
        // orElseThrow, and a non-numeric one throws NumberFormatException; both happen before the
        // service call.
        Long productId = Long.valueOf(request.queryParam("productId").orElseThrow());
        // The entitlements are wrapped together with the echoed ids. For example, customer 7 and
        // product 3 give a body with keys customerId 7, productId 3 and entitlements. Map.of
        // rejects null values, but all three values are non-null here, and Map.of does not
        // guarantee key order.
        return subscriptionQueryService.getEffectiveEntitlements(customerId, productId)
                .flatMap(entitlements -> ServerResponse.ok().bodyValue(
                        Map.of(
                                "customerId", customerId,
                                "productId", productId,
                                "entitlements", entitlements
                        )));
    }

    /**
     * A direct entry to the change-record handler, in the same way as cancelForTest.
     */
    Mono<ServerResponse> listChangesForTest(ServerRequest request) {
        return listChanges(request);
    }

    private Mono<ServerResponse> listChanges(ServerRequest request) {
        // subscriptionId is mandatory. A missing parameter throws NoSuchElementException, and a
        // non-numeric one throws NumberFormatException, both before listChanges is called.
        Long subscriptionId = Long.valueOf(request.queryParam("subscriptionId").orElseThrow());
        // The change publisher is handed to body together with its element type rather than
        // collected into a list first, as the other list handlers do; the status is already fixed
        // at 200.
        return ServerResponse.ok()
                .body(changeService.listChanges(subscriptionId), SubscriptionChangeResponse.class);
    }
}
