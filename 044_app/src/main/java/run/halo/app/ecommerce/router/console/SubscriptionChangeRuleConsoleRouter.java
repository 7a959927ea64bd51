/*
 * Exposes console HTTP endpoints that create, update, delete, fetch and list subscription change
 * rules by forwarding each request to SubscriptionChangeRuleService and wrapping its result in a
 * ServerResponse. endpoint() wires five routes to the private handler methods and attaches OpenAPI
 * metadata to each. groupVersion() names the console API group and version. Create and update bind
 * the JSON body and run validateRequest before calling the service. Delete, get and list first
 * parse the numeric id or productId from the request. Validation failures surface as
 * RequestBodyValidationException or BadRequestException instead of reaching the service.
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
import run.halo.app.ecommerce.entity.ChangeFeeMode;
import run.halo.app.ecommerce.exception.BadRequestException;
import run.halo.app.ecommerce.model.SubscriptionChangeRuleRequest;
import run.halo.app.ecommerce.model.SubscriptionChangeRuleResponse;
import run.halo.app.ecommerce.service.SubscriptionChangeRuleService;
import run.halo.app.ecommerce.util.BindUtils;
import run.halo.app.extension.GroupVersion;
import run.halo.app.infra.exception.RequestBodyValidationException;

/**
 * Console REST controller for SubscriptionChangeRule resource.
 *
 * <p>Provides CRUD operations for subscription change rules.
 * Functional routes under console.api.ecommerce.halo.run/v1alpha1 at /subscription-change-rules
 */
@Controller
@RequiredArgsConstructor
class SubscriptionChangeRuleConsoleRouter implements CustomEndpoint {

    /**
     * Receives every persistence call; besides this and the validator, the class keeps no state of
     * its own between requests.
     */
    private final SubscriptionChangeRuleService ruleService;

    /**
     * Spring validator for bean constraints on request bodies; validateRequest tolerates it being
     * null and then runs only the fee-mode check.
     */
    private final Validator validator;

    @Override
    public RouterFunction<ServerResponse> endpoint() {
        // Each route pairs a path and HTTP method with a handler and a builder callback. The
        // callback only feeds OpenAPI documentation (operation id, tag, parameters, response type)
        // and checks nothing at runtime. The Long id and required productId declared there are
        // therefore enforced, if at all, by the handlers themselves.
        return SpringdocRouteBuilder.route()
                .POST("/subscription-change-rules", this::createRule,
                        builder -> builder.operationId("CreateSubscriptionChangeRule")
                                .tag("SubscriptionChangeRule")
                                .description(
                                        "创建变更规则（同周期 from→to 定向定价，不支持降级）")
                                .requestBody(org.springdoc.core.fn.builders.requestbody
                                        .Builder.requestBodyBuilder()
                                        .required(true)
                                        .implementation(SubscriptionChangeRuleRequest.class))
                                .response(org.springdoc.core.fn.builders.apiresponse
                                        .Builder.responseBuilder()
                                        .responseCode("200")
                                        .implementation(SubscriptionChangeRuleResponse.class)))
                .PUT("/subscription-change-rules/{id}", this::updateRule,
                        builder -> builder.operationId("UpdateSubscriptionChangeRule")
                                .tag("SubscriptionChangeRule")
                                .description("更新变更规则")
                                .parameter(org.springdoc.core.fn.builders.parameter.Builder
                                        .parameterBuilder()
                                        .in(ParameterIn.PATH)
                                        .name("id")
                                        .required(true)
                                        .implementation(Long.class))
                                .requestBody(org.springdoc.core.fn.builders.requestbody
                                        .Builder.requestBodyBuilder()
                                        .required(true)
                                        .implementation(SubscriptionChangeRuleRequest.class))
                                .response(org.springdoc.core.fn.builders.apiresponse
                                        .Builder.responseBuilder()
                                        .responseCode("200")
                                        .implementation(SubscriptionChangeRuleResponse.class)))
                .DELETE("/subscription-change-rules/{id}", this::deleteRule,
                        builder -> builder.operationId("DeleteSubscriptionChangeRule")
                                .tag("SubscriptionChangeRule")
                                .description("删除变更规则")
                                .parameter(org.springdoc.core.fn.builders.parameter.Builder
                                        .parameterBuilder()
                                        .in(ParameterIn.PATH)
                                        .name("id")
                                        .required(true)
                                        .implementation(Long.class))
                                .response(org.springdoc.core.fn.builders.apiresponse
                                        .Builder.responseBuilder()
                                        .responseCode("204")))
                .GET("/subscription-change-rules/{id}", this::getRule,
                        builder -> builder.operationId("GetSubscriptionChangeRule")
                                .tag("SubscriptionChangeRule")
                                .description("获取变更规则详情")
                                .parameter(org.springdoc.core.fn.builders.parameter.Builder
                                        .parameterBuilder()
                                        .in(ParameterIn.PATH)
                                        .name("id")
                                        .required(true)
                                        .implementation(Long.class))
                                .response(org.springdoc.core.fn.builders.apiresponse
                                        .Builder.responseBuilder()
                                        .responseCode("200")
                                        .implementation(SubscriptionChangeRuleResponse.class)))
                .GET("/subscription-change-rules", this::listRules,
                        builder -> builder.operationId("ListSubscriptionChangeRules")
                                .tag("SubscriptionChangeRule")
                                .description("按产品线列出变更规则")
                                .parameter(org.springdoc.core.fn.builders.parameter.Builder
                                        .parameterBuilder()
                                        .in(ParameterIn.QUERY)
                                        .name("productId")
                                        .required(true)
                                        .implementation(Long.class))
                                .response(org.springdoc.core.fn.builders.apiresponse
                                        .Builder.responseBuilder()
                                        .responseCode("200")
                                        .implementationArray(
                                                SubscriptionChangeRuleResponse.class)))
                .build();
    }

    @Override
    public GroupVersion groupVersion() {
        // Returns the group and version parsed from a single string of the form group/version.
        return GroupVersion.parseAPIVersion("console.api.ecommerce.halo.run/v1alpha1");
    }

    /**
     * Validation runs inside flatMap, so a thrown validation exception becomes an error signal and
     * the service is never called; an empty body skips both and is refused with 400.
     */
    private Mono<ServerResponse> createRule(ServerRequest request) {
        return BindUtils.requiredBody(request, SubscriptionChangeRuleRequest.class)
                .flatMap(body -> {
                    validateRequest(body);
                    return ruleService.create(body);
                })
                .flatMap(rule -> ServerResponse.ok().bodyValue(rule));
    }

    /**
     * Same bind, validate, then call sequence as createRule, with the target id read from the path
     * before the body is read.
     */
    private Mono<ServerResponse> updateRule(ServerRequest request) {
        // Long.valueOf runs while the handler is still building its Mono. A non-numeric id such as
        // "abc" therefore throws NumberFormatException directly from the handler instead of
        // producing a Mono.error, and no BadRequestException is built for it here.
        Long id = Long.valueOf(request.pathVariable("id"));
        return BindUtils.requiredBody(request, SubscriptionChangeRuleRequest.class)
                .flatMap(body -> {
                    validateRequest(body);
                    return ruleService.update(id, body);
                })
                .flatMap(rule -> ServerResponse.ok().bodyValue(rule));
    }

    private Mono<ServerResponse> deleteRule(ServerRequest request) {
        Long id = Long.valueOf(request.pathVariable("id"));
        // then() waits for delete to finish and discards anything it emits, so the 204 response
        // carries no body; an error from delete skips the response and propagates.
        return ruleService.delete(id)
                .then(ServerResponse.noContent().build());
    }

    private Mono<ServerResponse> getRule(ServerRequest request) {
        Long id = Long.valueOf(request.pathVariable("id"));
        // If get completes empty, flatMap never runs and this handler returns an empty Mono rather
        // than building a response itself.
        return ruleService.get(id)
                .flatMap(rule -> ServerResponse.ok().bodyValue(rule));
    }

    /**
     * Unlike the id handlers, this one maps both a missing and a non-numeric productId to
     * BadRequestException; both cases share one problem-detail key and differ only in the fallback
     * message.
     */
    private Mono<ServerResponse> listRules(ServerRequest request) {
        String productIdParam = request.queryParam("productId").orElse(null);
        if (productIdParam == null) {
            return Mono.error(new BadRequestException(
                    "problemDetail.ecommerce.subscription.changeRule.productIdRequired",
                    null,
                    "productId query parameter is required"
            ));
        }

        try {
            // For example, productId=12 parses to 12L, while productId=12a throws here and lands
            // in the catch below.
            Long productId = Long.valueOf(productIdParam);
            // collectList buffers the whole Flux into one list so it is written as a single JSON
            // array; a product with no rules yields an empty list and still a 200.
            return ruleService.listByProductId(productId)
                    .collectList()
                    .flatMap(rules -> ServerResponse.ok().bodyValue(rules));
        } catch (NumberFormatException e) {
            return Mono.error(new BadRequestException(
                    "problemDetail.ecommerce.subscription.changeRule.productIdRequired",
                    null,
                    "productId query parameter must be a number"
            ));
        }
    }

    /**
     * Runs bean constraints first and the cross-field fee rule second, so the fee rule only sees
     * requests that already passed the annotations. Failures are thrown, not returned, which works
     * because every caller invokes this inside flatMap.
     */
    private void validateRequest(SubscriptionChangeRuleRequest request) {
        // Standard validation
        if (validator != null) {
            // validateObject returns an Errors holder filled by this validator, and the whole
            // holder is carried by the exception so every reported violation travels with it.
            Errors errors = validator.validateObject(request);
            if (errors.hasErrors()) {
                throw new RequestBodyValidationException(errors);
            }
        }

        // Fixed fee validation: feeAmount required when feeMode=FIXED_FEE
        if (request.getFeeMode() == ChangeFeeMode.FIXED_FEE
                && request.getFeeAmount() == null) {
            // Example: feeMode FIXED_FEE with feeAmount null is rejected. Any other feeMode passes
            // whether feeAmount is null or set, because feeAmount is not checked against the other
            // modes here.
            throw new BadRequestException(
                    "problemDetail.ecommerce.subscription.changeRule.feeAmountRequired",
                    null,
                    "feeAmount is required for FIXED_FEE fee mode"
            );
        }
    }
}
