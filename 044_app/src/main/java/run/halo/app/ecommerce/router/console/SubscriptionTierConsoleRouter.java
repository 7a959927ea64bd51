/*
 * Exposes console routes to create, update, delete and fetch subscription tiers by id, plus a
 * listing that requires a productId query parameter. endpoint() wires each route to a private
 * handler and describes it for springdoc. Handlers parse ids, run the optional Validator through
 * validateRequest on create and update bodies, delegate to SubscriptionTierService and wrap the
 * result in a 200 response, or a 204 for delete. The listing handler turns a missing, blank or
 * unparsable productId into BadRequestException before the service is called.
 */
package run.halo.app.ecommerce.router.console;

import static org.springdoc.core.fn.builders.apiresponse.Builder.responseBuilder;
import static org.springdoc.core.fn.builders.parameter.Builder.parameterBuilder;
import static org.springdoc.core.fn.builders.requestbody.Builder.requestBodyBuilder;

import io.swagger.v3.oas.annotations.enums.ParameterIn;

import lombok.RequiredArgsConstructor;

import org.springdoc.webflux.core.fn.SpringdocRouteBuilder;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;
import org.springframework.web.reactive.function.server.RouterFunction;
import org.springframework.web.reactive.function.server.ServerRequest;
import org.springframework.web.reactive.function.server.ServerResponse;

import reactor.core.publisher.Mono;

import run.halo.app.core.extension.endpoint.CustomEndpoint;
import run.halo.app.ecommerce.exception.BadRequestException;
import run.halo.app.ecommerce.model.SubscriptionTierRequest;
import run.halo.app.ecommerce.model.SubscriptionTierResponse;
import run.halo.app.ecommerce.service.SubscriptionTierService;
import run.halo.app.ecommerce.util.BindUtils;
import run.halo.app.extension.GroupVersion;
import run.halo.app.infra.exception.RequestBodyValidationException;

/**
 * Console router for subscription tier management.
 */
@Controller
@RequiredArgsConstructor
class SubscriptionTierConsoleRouter implements CustomEndpoint {

    /**
     * Handles all tier storage and lookup; every handler here delegates to it after parsing and
     * validation.
     */
    private final SubscriptionTierService tierService;

    /**
     * Null only if the constructor receives null; validateRequest checks for that and then skips
     * validation.
     */
    private final Validator validator;

    @Override
    public RouterFunction<ServerResponse> endpoint() {
        // The two GET routes do not overlap: /subscription-tiers/{id} needs a segment after the
        // collection path, while the list route matches the bare collection path and reads a query
        // parameter.
        return SpringdocRouteBuilder.route()
                .POST("/subscription-tiers", this::createTier,
                        builder -> builder.operationId("CreateSubscriptionTier")
                                .tag("SubscriptionTier")
                                .description("创建订阅档次")
                                .requestBody(requestBodyBuilder()
                                        .required(true)
                                        .implementation(SubscriptionTierRequest.class))
                                .response(responseBuilder()
                                        .responseCode("200")
                                        .implementation(SubscriptionTierResponse.class)))
                .PUT("/subscription-tiers/{id}", this::updateTier,
                        builder -> builder.operationId("UpdateSubscriptionTier")
                                .tag("SubscriptionTier")
                                .description("更新订阅档次")
                                .parameter(parameterBuilder()
                                        .in(ParameterIn.PATH)
                                        .name("id")
                                        .required(true)
                                        .implementation(Long.class))
                                .requestBody(requestBodyBuilder()
                                        .required(true)
                                        .implementation(SubscriptionTierRequest.class))
                                .response(responseBuilder()
                                        .responseCode("200")
                                        .implementation(SubscriptionTierResponse.class)))
                .DELETE("/subscription-tiers/{id}", this::deleteTier,
                        builder -> builder.operationId("DeleteSubscriptionTier")
                                .tag("SubscriptionTier")
                                .description("删除订阅档次（仍被计划引用时拒绝）")
                                .parameter(parameterBuilder()
                                        .in(ParameterIn.PATH)
                                        .name("id")
                                        .required(true)
                                        .implementation(Long.class))
                                .response(responseBuilder().responseCode("204")))
                .GET("/subscription-tiers/{id}", this::getTier,
                        builder -> builder.operationId("GetSubscriptionTier")
                                .tag("SubscriptionTier")
                                .description("获取订阅档次详情")
                                .parameter(parameterBuilder()
                                        .in(ParameterIn.PATH)
                                        .name("id")
                                        .required(true)
                                        .implementation(Long.class))
                                .response(responseBuilder()
                                        .responseCode("200")
                                        .implementation(SubscriptionTierResponse.class)))
                .GET("/subscription-tiers", this::listTiers,
                        builder -> builder.operationId("ListSubscriptionTiers")
                                .tag("SubscriptionTier")
                                .description("按产品线列出订阅档次")
                                .parameter(parameterBuilder()
                                        .in(ParameterIn.QUERY)
                                        .name("productId")
                                        .required(true)
                                        .implementation(Long.class))
                                .response(responseBuilder()
                                        .responseCode("200")
                                        .implementationArray(SubscriptionTierResponse.class)))
                .build();
    }

    @Override
    public GroupVersion groupVersion() {
        return GroupVersion.parseAPIVersion("console.api.ecommerce.halo.run/v1alpha1");
    }

    /**
     * Creation answers 200 with the created tier, not 201, which matches the documented response
     * code.
     */
    private Mono<ServerResponse> createTier(ServerRequest request) {
        return BindUtils.requiredBody(request, SubscriptionTierRequest.class)
                .flatMap(body -> {
                    // validateRequest throws inside the flatMap lambda, so Reactor turns a
                    // rejection into an error signal and tierService.create is never called.
                    validateRequest(body);
                    return tierService.create(body);
                })
                .flatMap(tier -> ServerResponse.ok().bodyValue(tier));
    }

    private Mono<ServerResponse> updateTier(ServerRequest request) {
        // Long.valueOf runs before the reactive chain is built, so input like "x" throws
        // NumberFormatException directly from the handler.
        Long id = Long.valueOf(request.pathVariable("id"));
        return BindUtils.requiredBody(request, SubscriptionTierRequest.class)
                .flatMap(body -> {
                    // The same validation as in create, run before the service receives the id and
                    // body together.
                    validateRequest(body);
                    return tierService.update(id, body);
                })
                .flatMap(tier -> ServerResponse.ok().bodyValue(tier));
    }

    private Mono<ServerResponse> deleteTier(ServerRequest request) {
        Long id = Long.valueOf(request.pathVariable("id"));
        // then() waits for the delete to complete and discards its value; if delete emits an
        // error, the 204 is never built and the error propagates.
        return tierService.delete(id).then(ServerResponse.noContent().build());
    }

    private Mono<ServerResponse> getTier(ServerRequest request) {
        Long id = Long.valueOf(request.pathVariable("id"));
        // An empty result from the service gives an empty response Mono, since only the flatMap
        // builds a response.
        return tierService.get(id)
                .flatMap(tier -> ServerResponse.ok().bodyValue(tier));
    }

    private Mono<ServerResponse> listTiers(ServerRequest request) {
        // Resolves the required parameter in three steps. An absent or blank value such as
        // "?productId=" is filtered to empty and hits orElseThrow with the "must be specified"
        // message. A value like "12a" or " 7 " reaches parseProductId and fails there. "7" becomes
        // 7L. Either exception is thrown synchronously from the handler, not through the Mono.
        Long productId = request.queryParam("productId")
                .filter(StringUtils::hasText)
                .map(SubscriptionTierConsoleRouter::parseProductId)
                .orElseThrow(() -> new BadRequestException(
                        "problemDetail.ecommerce.subscription.tier.invalidProduct",
                        null, "Subscription product must be specified"));
        // collectList gathers the tiers into a single list body, and a product with no tiers
        // yields an empty list with 200 rather than an empty response.
        return tierService.listByProductId(productId).collectList()
                .flatMap(tiers -> ServerResponse.ok().bodyValue(tiers));
    }

    /**
     * Maps NumberFormatException to BadRequestException with the same problem-detail code as the
     * missing case, so clients see one code for both. An overflowing value like
     * "9223372036854775808" is treated as invalid too.
     */
    private static Long parseProductId(String productId) {
        try {
            return Long.valueOf(productId);
        } catch (NumberFormatException ex) {
            throw new BadRequestException(
                    "problemDetail.ecommerce.subscription.tier.invalidProduct",
                    null, "Invalid subscription product id: " + productId);
        }
    }

    /**
     * Shared by create and update. validateObject returns an Errors object, and any error in it
     * becomes a RequestBodyValidationException that carries those errors.
     */
    private void validateRequest(SubscriptionTierRequest request) {
        if (validator != null) {
            Errors errors = validator.validateObject(request);
            if (errors.hasErrors()) {
                throw new RequestBodyValidationException(errors);
            }
        }
    }
}
