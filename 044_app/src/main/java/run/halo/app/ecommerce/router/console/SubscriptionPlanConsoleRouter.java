/*
 * Exposes console HTTP endpoints that create, update, delete, fetch and list subscription plans by
 * forwarding each request to SubscriptionPlanService. endpoint() binds five routes to the private
 * handlers with OpenAPI metadata, and groupVersion() names the console API group and version.
 * Create and update bind the body and pass it through validateRequest before the service is
 * called. A plan therefore reaches create or update only after bean constraints and the billing
 * and quantity rules all hold. validateRequestForTest exposes that same validation to
 * package-level callers without going through HTTP.
 */
package run.halo.app.ecommerce.router.console;

import io.swagger.v3.oas.annotations.enums.ParameterIn;

import lombok.RequiredArgsConstructor;

import org.springdoc.webflux.core.fn.SpringdocRouteBuilder;
import org.springframework.stereotype.Controller;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;
import org.springframework.web.reactive.function.server.RouterFunction;
import org.springframework.web.reactive.function.server.ServerRequest;
import org.springframework.web.reactive.function.server.ServerResponse;

import reactor.core.publisher.Mono;

import run.halo.app.core.extension.endpoint.CustomEndpoint;
import run.halo.app.ecommerce.entity.SubscriptionPlan;
import run.halo.app.ecommerce.exception.BadRequestException;
import run.halo.app.ecommerce.model.SubscriptionPlanRequest;
import run.halo.app.ecommerce.model.SubscriptionPlanResponse;
import run.halo.app.ecommerce.service.SubscriptionPlanService;
import run.halo.app.ecommerce.util.BindUtils;
import run.halo.app.extension.GroupVersion;
import run.halo.app.infra.exception.RequestBodyValidationException;

/**
 * Console REST controller for SubscriptionPlan resource.
 *
 * <p>Provides CRUD operations for subscription plans with joint variant creation/archiving.
 * Functional routes under console.api.ecommerce.halo.run/v1alpha1 at /subscription-plans
 */
@Controller
@RequiredArgsConstructor
class SubscriptionPlanConsoleRouter implements CustomEndpoint {

    /**
     * Target of every handler; whatever it emits is written back unchanged as the response body.
     */
    private final SubscriptionPlanService planService;

    /**
     * May be null, in which case only the hand-written billing and quantity checks run.
     */
    private final Validator validator;

    @Override
    public RouterFunction<ServerResponse> endpoint() {
        // The builder callbacks only describe each route for OpenAPI. The id path parameter and
        // required productId they declare are parsed in the handlers, not by the route builder.
        return SpringdocRouteBuilder.route()
                .POST("/subscription-plans", this::createPlan,
                        builder -> builder.operationId("CreateSubscriptionPlan")
                                .tag("SubscriptionPlan")
                                .description("创建订阅计划（联动创建变体）")
                                .requestBody(org.springdoc.core.fn.builders.requestbody
                                        .Builder.requestBodyBuilder()
                                        .required(true)
                                        .implementation(SubscriptionPlanRequest.class))
                                .response(org.springdoc.core.fn.builders.apiresponse
                                        .Builder.responseBuilder()
                                        .responseCode("200")
                                        .implementation(SubscriptionPlanResponse.class)))
                .PUT("/subscription-plans/{id}", this::updatePlan,
                        builder -> builder.operationId("UpdateSubscriptionPlan")
                                .tag("SubscriptionPlan")
                                .description("更新订阅计划")
                                .parameter(org.springdoc.core.fn.builders.parameter.Builder
                                        .parameterBuilder()
                                        .in(ParameterIn.PATH)
                                        .name("id")
                                        .required(true)
                                        .implementation(Long.class))
                                .requestBody(org.springdoc.core.fn.builders.requestbody
                                        .Builder.requestBodyBuilder()
                                        .required(true)
                                        .implementation(SubscriptionPlanRequest.class))
                                .response(org.springdoc.core.fn.builders.apiresponse
                                        .Builder.responseBuilder()
                                        .responseCode("200")
                                        .implementation(SubscriptionPlanResponse.class)))
                .DELETE("/subscription-plans/{id}", this::deletePlan,
                        builder -> builder.operationId("DeleteSubscriptionPlan")
                                .tag("SubscriptionPlan")
                                .description("删除订阅计划（归档变体）")
                                .parameter(org.springdoc.core.fn.builders.parameter.Builder
                                        .parameterBuilder()
                                        .in(ParameterIn.PATH)
                                        .name("id")
                                        .required(true)
                                        .implementation(Long.class))
                                .response(org.springdoc.core.fn.builders.apiresponse
                                        .Builder.responseBuilder()
                                        .responseCode("204")))
                .GET("/subscription-plans/{id}", this::getPlan,
                        builder -> builder.operationId("GetSubscriptionPlan")
                                .tag("SubscriptionPlan")
                                .description("获取订阅计划详情")
                                .parameter(org.springdoc.core.fn.builders.parameter.Builder
                                        .parameterBuilder()
                                        .in(ParameterIn.PATH)
                                        .name("id")
                                        .required(true)
                                        .implementation(Long.class))
                                .response(org.springdoc.core.fn.builders.apiresponse
                                        .Builder.responseBuilder()
                                        .responseCode("200")
                                        .implementation(SubscriptionPlanResponse.class)))
                .GET("/subscription-plans", this::listPlans,
                        builder -> builder.operationId("ListSubscriptionPlans")
                                .tag("SubscriptionPlan")
                                .description("按产品线列出订阅计划")
                                .parameter(org.springdoc.core.fn.builders.parameter.Builder
                                        .parameterBuilder()
                                        .in(ParameterIn.QUERY)
                                        .name("productId")
                                        .required(true)
                                        .implementation(Long.class))
                                .response(org.springdoc.core.fn.builders.apiresponse
                                        .Builder.responseBuilder()
                                        .responseCode("200")
                                        .implementationArray(SubscriptionPlanResponse.class)))
                .build();
    }

    @Override
    public GroupVersion groupVersion() {
        // Same group and version string as the subscription change rule router, given in
        // group/version form.
        return GroupVersion.parseAPIVersion("console.api.ecommerce.halo.run/v1alpha1");
    }

    private Mono<ServerResponse> createPlan(ServerRequest request) {
        return BindUtils.requiredBody(request, SubscriptionPlanRequest.class)
                .flatMap(body -> {
                    // An exception thrown here is turned by flatMap into an error signal, so
                    // planService.create is not called for a plan that fails validation.
                    validateRequest(body);
                    return planService.create(body);
                })
                .flatMap(plan -> ServerResponse.ok().bodyValue(plan));
    }

    private Mono<ServerResponse> updatePlan(ServerRequest request) {
        // Parsed eagerly while the Mono is assembled, so a non-numeric id throws
        // NumberFormatException from the handler itself, before the body is read.
        Long id = Long.valueOf(request.pathVariable("id"));
        return BindUtils.requiredBody(request, SubscriptionPlanRequest.class)
                .flatMap(body -> {
                    // Validation runs in full on update too, so an update body must satisfy every
                    // rule that create enforces.
                    validateRequest(body);
                    return planService.update(id, body);
                })
                .flatMap(plan -> ServerResponse.ok().bodyValue(plan));
    }

    private Mono<ServerResponse> deletePlan(ServerRequest request) {
        Long id = Long.valueOf(request.pathVariable("id"));
        // then() ignores anything delete emits and answers 204 without a body once it completes; a
        // delete error propagates instead.
        return planService.delete(id)
                .then(ServerResponse.noContent().build());
    }

    private Mono<ServerResponse> getPlan(ServerRequest request) {
        Long id = Long.valueOf(request.pathVariable("id"));
        // An empty result from get leaves flatMap unrun, so the handler's Mono is empty and no
        // response is built here.
        return planService.get(id)
                .flatMap(plan -> ServerResponse.ok().bodyValue(plan));
    }

    private Mono<ServerResponse> listPlans(ServerRequest request) {
        // orElseThrow throws NoSuchElementException when productId is absent, and Long.valueOf
        // throws NumberFormatException for text like "x". Both are thrown synchronously in the
        // handler rather than mapped to BadRequestException as listRules does in the change-rule
        // router.
        Long productId = Long.valueOf(request.queryParam("productId").orElseThrow());
        // collectList gathers every plan into one list; a product with no plans yields an empty
        // array with status 200.
        return planService.listByProductId(productId)
                .collectList()
                .flatMap(plans -> ServerResponse.ok().bodyValue(plans));
    }

    /**
     * Package-private entry to the private validation that throws exactly the same exceptions,
     * letting callers exercise the rules without building a request.
     */
    void validateRequestForTest(SubscriptionPlanRequest request) {
        validateRequest(request);
    }

    /**
     * Checks run in order and stop at the first failure: bean constraints, then the LIFETIME and
     * billing-period pairing, then the quantity range.
     */
    private void validateRequest(SubscriptionPlanRequest request) {
        // Standard validation
        if (validator != null) {
            // All violations reported by the validator travel together in the thrown exception
            // rather than one at a time.
            Errors errors = validator.validateObject(request);
            if (errors.hasErrors()) {
                throw new RequestBodyValidationException(errors);
            }
        }

        // Billing period validation: LIFETIME must not have period
        if (request.getBillingMode() == SubscriptionPlan.BillingMode.LIFETIME
                && request.getBillingPeriod() != null) {
            // Example: billingMode LIFETIME with a billingPeriod set is rejected here, while
            // LIFETIME with billingPeriod null passes both period checks.
            throw new BadRequestException(
                    "problemDetail.ecommerce.subscription.plan.lifetimeWithoutPeriod",
                    null,
                    "LIFETIME plan must not have a billing period"
            );
        }

        // Non-LIFETIME plans must have a billing period
        if (request.getBillingMode() != SubscriptionPlan.BillingMode.LIFETIME
                && request.getBillingPeriod() == null) {
            // A null billingMode is not LIFETIME, so unless bean validation already refused it, it
            // is treated like a recurring plan and needs a period. Together with the check above,
            // billingPeriod must be null exactly when the mode is LIFETIME.
            throw new BadRequestException(
                    "problemDetail.ecommerce.subscription.plan.periodRequired",
                    null,
                    "Billing period is required for non-LIFETIME plans"
            );
        }

        // Quantity range consistency
        if (request.getMinQuantity() != null && request.getMaxQuantity() != null
                && request.getMinQuantity() > request.getMaxQuantity()) {
            // Equal bounds are allowed: minQuantity 5 with maxQuantity 5 passes, while 6 with 5 is
            // rejected. If either bound is null, the range is not checked at all.
            throw new BadRequestException(
                    "problemDetail.ecommerce.subscription.plan.invalidQuantityRange",
                    null,
                    "minQuantity must not be greater than maxQuantity"
            );
        }
    }
}
