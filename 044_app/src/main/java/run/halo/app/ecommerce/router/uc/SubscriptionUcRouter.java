/*
 * Serves customer-centre HTTP endpoints for the signed-in customer's subscriptions: a paged list,
 * detail, the change timeline, change quotes and creation, cancellation and manual renewal.
 * endpoint() registers each route with its springdoc metadata and binds it to a handler method.
 * Each handler parses path or query values and resolves the caller's customer id through
 * currentCustomerId. It then delegates to SubscriptionQueryService or SubscriptionChangeService
 * and writes the result as the response body. The quote and create-change routes validate their
 * bound body before any customer lookup or service call.
 */
package run.halo.app.ecommerce.router.uc;

import static org.springdoc.core.fn.builders.apiresponse.Builder.responseBuilder;
import static org.springdoc.core.fn.builders.parameter.Builder.parameterBuilder;
import static org.springdoc.core.fn.builders.requestbody.Builder.requestBodyBuilder;

import io.swagger.v3.oas.annotations.enums.ParameterIn;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springdoc.webflux.core.fn.SpringdocRouteBuilder;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Controller;
import org.springframework.validation.Validator;
import org.springframework.web.reactive.function.server.RouterFunction;
import org.springframework.web.reactive.function.server.ServerRequest;
import org.springframework.web.reactive.function.server.ServerResponse;

import reactor.core.publisher.Mono;

import run.halo.app.core.extension.endpoint.CustomEndpoint;
import run.halo.app.ecommerce.entity.Customer;
import run.halo.app.ecommerce.entity.Subscription;
import run.halo.app.ecommerce.model.ChangeCreateRequest;
import run.halo.app.ecommerce.model.ChangeCreateResponse;
import run.halo.app.ecommerce.model.ChangeQuoteRequest;
import run.halo.app.ecommerce.model.ChangeQuoteResponse;
import run.halo.app.ecommerce.model.SubscriptionChangeResponse;
import run.halo.app.ecommerce.model.SubscriptionDetailResponse;
import run.halo.app.ecommerce.model.SubscriptionResponse;
import run.halo.app.ecommerce.service.CustomerService;
import run.halo.app.ecommerce.service.SubscriptionChangeService;
import run.halo.app.ecommerce.service.SubscriptionQueryService;
import run.halo.app.ecommerce.util.BindUtils;
import run.halo.app.ecommerce.util.PageableUtils;
import run.halo.app.ecommerce.util.SecurityUtils;
import run.halo.app.extension.GroupVersion;
import run.halo.app.infra.exception.RequestBodyValidationException;

/**
 * 订阅只读 API 与订阅变更生命周期 API。
 */
@Controller
@RequiredArgsConstructor
class SubscriptionUcRouter implements CustomEndpoint {

    /**
     * Serves the read routes, each scoped by customer id; listMySubscriptionChanges also uses it
     * to load the subscription through the customer before any changes are listed.
     */
    private final SubscriptionQueryService subscriptionQueryService;
    private final SubscriptionChangeService changeService;
    private final CustomerService customerService;
    /**
     * Used only by quoteChange and createChange; both check it for null first, so when it is
     * absent their bodies go to the service unvalidated.
     */
    private final Validator validator;

    @Override
    public RouterFunction<ServerResponse> endpoint() {
        // Each builder lambda only adds documentation (operation id, tag, parameters, body,
        // response type); the method reference passed before it is what handles the request.
        return SpringdocRouteBuilder.route()
            .GET("/subscriptions", this::listMySubscriptions,
                builder -> {
                    builder.operationId("ListMySubscriptions")
                        .tag("SubscriptionUc")
                        .description("我的订阅列表")
                        .parameter(
                            parameterBuilder().in(ParameterIn.QUERY)
                                .name("status")
                                .required(false)
                                .implementation(Subscription.Status.class)
                        )
                        .response(responseBuilder()
                            .responseCode("200")
                            .implementation(SubscriptionPage.class));
                    // Adds the shared paging parameters to this operation's documentation,
                    // alongside the PageableUtils.resolvePageable call in listMySubscriptions.
                    PageableUtils.buildParameters(builder);
                })
            .GET("/subscriptions/{id}", this::getMySubscription,
                builder -> builder.operationId("GetMySubscription")
                    .tag("SubscriptionUc")
                    .description("我的订阅详情（含可切换套餐与待处理变更）")
                    .parameter(
                        parameterBuilder().in(ParameterIn.PATH)
                            .name("id")
                            .required(true)
                            .implementation(Long.class)
                    )
                    .response(responseBuilder()
                        .responseCode("200")
                        .implementation(SubscriptionDetailResponse.class)))
            .GET("/subscription-changes", this::listMySubscriptionChanges,
                builder -> builder.operationId("ListMySubscriptionChanges")
                    .tag("SubscriptionUc")
                    .description("我的订阅变更时间线（需归属当前客户）")
                    .parameter(
                        parameterBuilder().in(ParameterIn.QUERY)
                            .name("subscriptionId")
                            .required(true)
                            .implementation(Long.class)
                    )
                    .response(responseBuilder()
                        .responseCode("200")
                        .implementationArray(SubscriptionChangeResponse.class)))
            .POST("/subscriptions/{id}/changes/quote", this::quoteChange,
                builder -> builder.operationId("QuoteSubscriptionChange")
                    .tag("SubscriptionUc")
                    .description("变更报价（只读，不产生副作用）；只提交目标计划，数量沿用订阅当前值")
                    .parameter(
                        parameterBuilder().in(ParameterIn.PATH)
                            .name("id")
                            .required(true)
                            .implementation(Long.class)
                    )
                    .requestBody(requestBodyBuilder().required(true)
                        .implementation(ChangeQuoteRequest.class))
                    .response(responseBuilder()
                        .responseCode("200")
                        .implementation(ChangeQuoteResponse.class)))
            .POST("/subscriptions/{id}/changes", this::createChange,
                builder -> builder.operationId("CreateSubscriptionChange")
                    .tag("SubscriptionUc")
                    .description(
                        "执行变更：创建 PENDING 变更与变更订单，付费后立即生效；数量沿用订阅当前值")
                    .parameter(
                        parameterBuilder().in(ParameterIn.PATH)
                            .name("id")
                            .required(true)
                            .implementation(Long.class)
                    )
                    .requestBody(requestBodyBuilder().required(true)
                        .implementation(ChangeCreateRequest.class))
                    .response(responseBuilder()
                        .responseCode("200")
                        .implementation(ChangeCreateResponse.class)))
            .POST("/subscriptions/{id}/cancel", this::cancelSubscription,
                builder -> builder.operationId("CancelMySubscription")
                    .tag("SubscriptionUc")
                    .description(
                        "取消订阅：immediate=true 仅逾期立即取消；否则到期取消。"
                            + "试用与已付费有效订阅不支持立即取消")
                    .parameter(
                        parameterBuilder().in(ParameterIn.PATH)
                            .name("id")
                            .required(true)
                            .implementation(Long.class)
                    )
                    .requestBody(requestBodyBuilder().required(true)
                        .implementation(CancelSubscriptionRequest.class))
                    .response(responseBuilder()
                        .responseCode("204")))
            .POST("/subscriptions/{id}/renew", this::renewSubscription,
                builder -> builder.operationId("RenewMySubscription")
                    .tag("SubscriptionUc")
                    .description(
                        "手动续费：按当前价格创建续费订单，支付后周期顺延；试用期则创建转正订单")
                    .parameter(
                        parameterBuilder().in(ParameterIn.PATH)
                            .name("id")
                            .required(true)
                            .implementation(Long.class)
                    )
                    .response(responseBuilder()
                        .responseCode("200")
                        .implementation(ChangeCreateResponse.class)))
            .build();
    }

    @Override
    public GroupVersion groupVersion() {
        // Parsed into the group uc.api.ecommerce.halo.run and version v1alpha1, the API group and
        // version these routes are declared under.
        return GroupVersion.parseAPIVersion("uc.api.ecommerce.halo.run/v1alpha1");
    }

    private Mono<ServerResponse> listMySubscriptions(ServerRequest request) {
        // A missing status becomes null and is passed on to the service as is. A value that names
        // no Status constant, including one in the wrong case, makes valueOf throw
        // IllegalArgumentException while the handler is still building its chain.
        var status = request.queryParam("status").map(Subscription.Status::valueOf).orElse(null);
        // Sort by id descending is given to resolvePageable as the default sort.
        var pageable = PageableUtils.resolvePageable(request.exchange(),
            Sort.by("id").descending());
        // The customer id is resolved first, so the service only ever receives the caller's own
        // id, never one taken from the request.
        return currentCustomerId()
            .flatMap(customerId -> subscriptionQueryService.listForCustomer(
                customerId, status, pageable))
            .flatMap(subscriptions -> ServerResponse.ok().bodyValue(subscriptions));
    }

    /**
     * Package-private wrapper that lets tests call the private handler directly. The two wrappers
     * below serve the same purpose for their handlers.
     */
    Mono<ServerResponse> getMySubscriptionForTest(ServerRequest request) {
        return getMySubscription(request);
    }

    private Mono<ServerResponse> getMySubscription(ServerRequest request) {
        // Long.valueOf throws NumberFormatException for a non-numeric path value such as "abc",
        // before any reactive step runs.
        var id = Long.valueOf(request.pathVariable("id"));
        return currentCustomerId()
            .flatMap(customerId -> subscriptionQueryService.getDetailForCustomer(customerId, id))
            .flatMap(detail -> ServerResponse.ok().bodyValue(detail));
    }

    Mono<ServerResponse> listMySubscriptionChangesForTest(ServerRequest request) {
        return listMySubscriptionChanges(request);
    }

    Mono<ServerResponse> renewSubscriptionForTest(ServerRequest request) {
        return renewSubscription(request);
    }

    private Mono<ServerResponse> listMySubscriptionChanges(ServerRequest request) {
        // A missing subscriptionId makes orElseThrow throw NoSuchElementException, and a
        // non-numeric one makes Long.valueOf throw NumberFormatException.
        var subscriptionId =
            Long.valueOf(request.queryParam("subscriptionId").orElseThrow());
        // The subscription is first loaded through the customer, and changes are then listed by
        // the id of the returned subscription, not the raw query value. If that load yields
        // nothing, no change listing runs. Each change is streamed with its order id and
        // entitlements removed by withoutOrderId and withoutEntitlements.
        return currentCustomerId()
            .flatMap(customerId -> subscriptionQueryService.getForCustomer(
                customerId, subscriptionId))
            .flatMap(subscription -> ServerResponse.ok().body(
                changeService.listChanges(subscription.id())
                    .map(change -> change.withoutOrderId().withoutEntitlements()),
                SubscriptionChangeResponse.class));
    }

    /**
     * BindUtils.requiredBody binds the JSON body to ChangeQuoteRequest. Validation errors are
     * turned into a RequestBodyValidationException error signal, which ends the chain before the
     * customer lookup.
     */
    private Mono<ServerResponse> quoteChange(ServerRequest request) {
        var id = Long.valueOf(request.pathVariable("id"));
        return BindUtils.requiredBody(request, ChangeQuoteRequest.class)
            .flatMap(body -> {
                // Validation is skipped entirely when no Validator was injected.
                if (validator != null) {
                    var errors = validator.validateObject(body);
                    if (errors.hasErrors()) {
                        return Mono.error(new RequestBodyValidationException(errors));
                    }
                }
                // The customer is resolved only after validation passes, so a rejected body never
                // reaches CustomerService or the change service.
                return currentCustomerId()
                    .flatMap(customerId -> changeService.quoteForCustomer(customerId, id, body));
            })
            .flatMap(quote -> ServerResponse.ok().bodyValue(quote));
    }

    /**
     * Follows the same bind, validate and resolve-customer steps as quoteChange, but calls
     * createForCustomer and returns its response with status 200.
     */
    private Mono<ServerResponse> createChange(ServerRequest request) {
        var id = Long.valueOf(request.pathVariable("id"));
        return BindUtils.requiredBody(request, ChangeCreateRequest.class)
            .flatMap(body -> {
                if (validator != null) {
                    // Errors collect every constraint violation on the bound body; any one of them
                    // rejects the request.
                    var errors = validator.validateObject(body);
                    if (errors.hasErrors()) {
                        return Mono.error(new RequestBodyValidationException(errors));
                    }
                }
                return currentCustomerId()
                    .flatMap(customerId -> changeService.createForCustomer(customerId, id, body));
            })
            .flatMap(response -> ServerResponse.ok().bodyValue(response));
    }

    private Mono<ServerResponse> cancelSubscription(ServerRequest request) {
        // Parsed eagerly like the other path ids, so a malformed id fails before the body is read.
        var id = Long.valueOf(request.pathVariable("id"));
        // Unlike the change routes, the body is optional here: an empty body falls back to
        // immediate=false. The service result is dropped, and then() waits only for completion, so
        // the reply is 204 with no content. An empty result at any step also ends in 204, while an
        // error signal propagates instead.
        return request.bodyToMono(CancelSubscriptionRequest.class)
            .defaultIfEmpty(new CancelSubscriptionRequest(false))
            .flatMap(body -> currentCustomerId()
                .flatMap(customerId -> changeService.cancelForCustomer(
                    customerId, id, body.immediate())))
            .then(ServerResponse.noContent().build());
    }

    /**
     * Takes no body; the route is documented with no request body.
     */
    private Mono<ServerResponse> renewSubscription(ServerRequest request) {
        var id = Long.valueOf(request.pathVariable("id"));
        // The renewal order response from the service is returned as the 200 body.
        return currentCustomerId()
            .flatMap(customerId -> changeService.createRenewalOrderForCustomer(
                customerId, id))
            .flatMap(response -> ServerResponse.ok().bodyValue(response));
    }

    /**
     * Shared by every handler: the current username is turned into a Customer by
     * CustomerService.ensureCustomerByUserId, and only its id is kept. If no username is
     * available, the Mono is empty and the handler's later steps do not run.
     */
    private Mono<Long> currentCustomerId() {
        return SecurityUtils.currentUsername()
            .flatMap(customerService::ensureCustomerByUserId)
            .map(Customer::getId);
    }

    /**
     * Body of the cancel route. Because immediate is a primitive boolean, it can never be null,
     * and a body without the field gives false.
     */
    public record CancelSubscriptionRequest(boolean immediate) {
    }

    /**
     * Schema type of the paged subscription list in the API docs.
     */
    class SubscriptionPage extends PageImpl<SubscriptionResponse> {
        /**
         * Only passes its arguments to PageImpl. The subclass exists so the docs have a concrete
         * class to name, because implementation takes a Class and cannot express
         * PageImpl<SubscriptionResponse> directly.
         */
        public SubscriptionPage(List<SubscriptionResponse> content, Pageable pageable, long total) {
            super(content, pageable, total);
        }
    }
}
