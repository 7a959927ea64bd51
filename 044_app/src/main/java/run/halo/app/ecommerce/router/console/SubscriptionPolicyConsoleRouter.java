/*
 * Serves the console endpoints that read and replace the subscription policy for a product id,
 * under the console.api.ecommerce.halo.run/v1alpha1 group. endpoint() maps GET and PUT on the same
 * path to getPolicy and updatePolicy, and attaches springdoc metadata to each. Both handlers parse
 * the id from the path, pass the work to SubscriptionPolicyService and write its result as a 200
 * body. The PUT handler first binds the body through BindUtils and, when a Validator is present,
 * rejects an invalid body before the service is reached.
 */
package run.halo.app.ecommerce.router.console;

import static org.springdoc.core.fn.builders.apiresponse.Builder.responseBuilder;
import static org.springdoc.core.fn.builders.parameter.Builder.parameterBuilder;
import static org.springdoc.core.fn.builders.requestbody.Builder.requestBodyBuilder;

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
import run.halo.app.ecommerce.model.SubscriptionPolicyRequest;
import run.halo.app.ecommerce.model.SubscriptionPolicyResponse;
import run.halo.app.ecommerce.service.SubscriptionPolicyService;
import run.halo.app.ecommerce.util.BindUtils;
import run.halo.app.extension.GroupVersion;
import run.halo.app.infra.exception.RequestBodyValidationException;

/**
 * Console router for subscription policies.
 */
@Controller
@RequiredArgsConstructor
class SubscriptionPolicyConsoleRouter implements CustomEndpoint {

    /**
     * Does the lookup and the update itself; this router only parses the id, validates the body
     * and wraps the results.
     */
    private final SubscriptionPolicyService policyService;

    /**
     * Injected through the Lombok-generated constructor; updatePolicy checks it for null and skips
     * validation when none was supplied.
     */
    private final Validator validator;

    @Override
    public RouterFunction<ServerResponse> endpoint() {
        // Both routes share one path and differ only by HTTP method; the builder lambdas feed
        // springdoc's OpenAPI output and do not change how requests are handled.
        return SpringdocRouteBuilder.route()
                .GET("/subscription-policies/{productId}", this::getPolicy,
                        builder -> builder.operationId("GetSubscriptionPolicy")
                                .tag("SubscriptionPolicy")
                                .description("获取产品线订阅策略（不存在则创建默认策略）")
                                .parameter(parameterBuilder()
                                        .in(ParameterIn.PATH)
                                        .name("productId")
                                        .required(true)
                                        .implementation(Long.class))
                                .response(responseBuilder()
                                        .responseCode("200")
                                        .implementation(SubscriptionPolicyResponse.class)))
                .PUT("/subscription-policies/{productId}", this::updatePolicy,
                        builder -> builder.operationId("UpdateSubscriptionPolicy")
                                .tag("SubscriptionPolicy")
                                .description("更新产品线订阅策略")
                                .parameter(parameterBuilder()
                                        .in(ParameterIn.PATH)
                                        .name("productId")
                                        .required(true)
                                        .implementation(Long.class))
                                .requestBody(requestBodyBuilder()
                                        .required(true)
                                        .implementation(SubscriptionPolicyRequest.class))
                                .response(responseBuilder()
                                        .responseCode("200")
                                        .implementation(SubscriptionPolicyResponse.class)))
                .build();
    }

    @Override
    public GroupVersion groupVersion() {
        // The same group and version string appears in each console router here, so these routes
        // are reported under one API group.
        return GroupVersion.parseAPIVersion("console.api.ecommerce.halo.run/v1alpha1");
    }

    private Mono<ServerResponse> getPolicy(ServerRequest request) {
        // Long.valueOf throws NumberFormatException synchronously for a non-numeric or
        // out-of-range id such as "abc" or "9223372036854775808", before any Mono is returned.
        Long productId = Long.valueOf(request.pathVariable("productId"));
        // If the service completes empty, the flatMap never runs and the handler yields an empty
        // Mono rather than a response.
        return policyService.getByProductId(productId)
                .flatMap(policy -> ServerResponse.ok().bodyValue(policy));
    }

    private Mono<ServerResponse> updatePolicy(ServerRequest request) {
        Long productId = Long.valueOf(request.pathVariable("productId"));
        return BindUtils.requiredBody(request, SubscriptionPolicyRequest.class)
                .flatMap(body -> {
                    // Reactor turns an exception thrown inside flatMap into an error signal, so a
                    // failed check ends the chain before policyService.update is called.
                    if (validator != null) {
                        Errors errors = validator.validateObject(body);
                        if (errors.hasErrors()) {
                            throw new RequestBodyValidationException(errors);
                        }
                    }
                    // Reached only after validation passes; the returned Mono is flattened so that
                    // the 200 response carries the service's result.
                    return policyService.update(productId, body);
                })
                .flatMap(policy -> ServerResponse.ok().bodyValue(policy));
    }
}
