/*
 * Exposes the user-center checkout API under the uc.api.ecommerce.halo.run/v1alpha1 group: read a
 * checkout context, update it from a submitted request, set or clear a discount code, and set the
 * customer coupon ids. The checkout context lives in the web session. Every handler reads it from
 * there and requires its id to equal the contextId path variable, and a BadRequestException is
 * returned otherwise. Each changing handler follows the same order: change the context,
 * recalculate with CheckoutService, store the result on the context, and save the context back
 * into the session. The update route then answers 204, while the discount and coupon routes return
 * the presented context.
 */
package run.halo.app.ecommerce.router.uc;

import static org.springdoc.core.fn.builders.apiresponse.Builder.responseBuilder;
import static org.springdoc.core.fn.builders.parameter.Builder.parameterBuilder;
import static org.springdoc.core.fn.builders.requestbody.Builder.requestBodyBuilder;

import io.swagger.v3.oas.annotations.enums.ParameterIn;

import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;

import org.springdoc.webflux.core.fn.SpringdocRouteBuilder;
import org.springframework.stereotype.Component;
import org.springframework.validation.Validator;
import org.springframework.web.reactive.function.server.RouterFunction;
import org.springframework.web.reactive.function.server.ServerRequest;
import org.springframework.web.reactive.function.server.ServerResponse;

import reactor.core.publisher.Mono;

import run.halo.app.core.extension.endpoint.CustomEndpoint;
import run.halo.app.ecommerce.exception.BadRequestException;
import run.halo.app.ecommerce.model.CheckoutContext;
import run.halo.app.ecommerce.model.CheckoutContextResponse;
import run.halo.app.ecommerce.model.CheckoutSubmitRequest;
import run.halo.app.ecommerce.service.CheckoutContextPresenter;
import run.halo.app.ecommerce.service.CheckoutService;
import run.halo.app.ecommerce.service.CouponService;
import run.halo.app.ecommerce.service.DiscountService;
import run.halo.app.ecommerce.util.BindUtils;
import run.halo.app.extension.GroupVersion;
import run.halo.app.infra.exception.RequestBodyValidationException;

/**
 * Router for checkout-related endpoints.
 */
@Component
@AllArgsConstructor
class CheckoutUcRouter implements CustomEndpoint {

    /**
     * Computes the checkout result after each change. Its static helpers also read and write the
     * context in the session.
     */
    private final CheckoutService checkoutService;

    /**
     * Turns the session's context into the response body for the GET, discount and coupon routes;
     * the update route does not use it.
     */
    private final CheckoutContextPresenter checkoutContextPresenter;

    /**
     * Used only on the update body; the discount and coupon bodies are not validated here.
     */
    private final Validator validator;

    private final DiscountService discountService;

    private final CouponService couponService;

    @Override
    public GroupVersion groupVersion() {
        // Names the API group and version of these checkout routes.
        return GroupVersion.parseAPIVersion("uc.api.ecommerce.halo.run/v1alpha1");
    }

    @Override
    public RouterFunction<ServerResponse> endpoint() {
        var tag = "EcommerceCheckoutUc";
        // All five routes take the context id from the path and check it against the copy in the
        // session, so a valid id from another session is still refused.
        return SpringdocRouteBuilder.route()
            .GET("/checkout/{contextId}",
                this::getCheckoutContext,
                builder -> builder.operationId("getCheckoutContextById")
                    .tag(tag)
                    .parameter(parameterBuilder().name("contextId")
                        .in(ParameterIn.PATH)
                        .description("The ID of the checkout context")
                        .required(true)
                        .implementation(String.class)
                    )
                    .response(responseBuilder()
                        .implementation(CheckoutContextResponse.class)
                    )
            )
            .PUT("/checkout/{contextId}",
                this::updateCheckoutContext,
                builder -> builder.operationId("updateCheckoutContext")
                    .tag(tag)
                    .parameter(parameterBuilder().name("contextId")
                        .in(ParameterIn.PATH)
                        .description("The ID of the checkout context")
                        .required(true)
                        .implementation(String.class)
                    )
                    .requestBody(requestBodyBuilder().implementation(CheckoutSubmitRequest.class))
                    .response(responseBuilder()
                        .implementation(CheckoutContextResponse.class)
                    )
            )
            .PUT("/checkout/{contextId}/discount",
                this::applyDiscount,
                builder -> builder.operationId("applyDiscountToCheckout")
                    .tag(tag)
                    .description("Apply a discount code to the checkout.")
                    .parameter(parameterBuilder().name("contextId")
                        .in(ParameterIn.PATH)
                        .required(true)
                        .implementation(String.class))
                    .requestBody(requestBodyBuilder().implementation(DiscountCodeRequest.class))
                    .response(responseBuilder().implementation(CheckoutContextResponse.class))
            )
            .DELETE("/checkout/{contextId}/discount",
                this::removeDiscount,
                builder -> builder.operationId("removeDiscountFromCheckout")
                    .tag(tag)
                    .description("Remove discount from the checkout.")
                    .parameter(parameterBuilder().name("contextId")
                        .in(ParameterIn.PATH)
                        .required(true)
                        .implementation(String.class))
                    .response(responseBuilder().implementation(CheckoutContextResponse.class))
            )
            .PUT("/checkout/{contextId}/coupons",
                this::applyCoupons,
                builder -> builder.operationId("applyCouponsToCheckout")
                    .tag(tag)
                    .description("Apply coupons to the checkout. "
                        + "Supports partial-failure mode — rejected coupons are returned with "
                        + "reason codes.")
                    .parameter(parameterBuilder().name("contextId")
                        .in(ParameterIn.PATH)
                        .required(true)
                        .implementation(String.class))
                    .requestBody(requestBodyBuilder().implementation(ApplyCouponsRequest.class))
                    .response(responseBuilder().implementation(CheckoutContextResponse.class))
            )
            .build();
    }

    /**
     * Reads a required body, validates it, and applies it to the session context only if the ids
     * match. It then recalculates, saves, and answers 204 with no body. If calculate emits
     * nothing, the old result stays on the context, but the context is still saved and 204 is
     * still returned.
     */
    private Mono<ServerResponse> updateCheckoutContext(ServerRequest serverRequest) {
        var contextId = serverRequest.pathVariable("contextId");
        return BindUtils.requiredBody(serverRequest, CheckoutSubmitRequest.class)
            .flatMap(body -> {
                var errors = validator.validateObject(body);
                if (errors.hasErrors()) {
                    return Mono.error(new RequestBodyValidationException(errors));
                }
                return Mono.just(body);
            })
            .flatMap(body -> serverRequest.session()
                .flatMap(session -> {
                    var checkoutContextObject =
                        CheckoutService.getCheckoutContextFromSession(session);
                    // A null or non-CheckoutContext session value fails this test and falls
                    // through to the not-found error below, which has its own problem code.
                    if (checkoutContextObject instanceof CheckoutContext context) {
                        // An id mismatch gets a separate problem code, so a client can tell a
                        // stale context id from a missing one.
                        if (!Objects.equals(context.getId(), contextId)) {
                            return Mono.error(
                                () -> new BadRequestException(
                                    "problemDetail.ecommerce.checkout.contextIdNotMatch",
                                    null,
                                    "Checkout context ID does not match the session context.")
                            );
                        }
                        // The body changes the session's context in place before calculation, so
                        // calculate sees the new values; swapping these two steps would price the
                        // old state.
                        body.apply(context);
                        // The save runs after setCalculateResult, so the session holds both the
                        // new inputs and the totals computed from them. The fromRunnable completes
                        // empty, which is why the outer chain ends with then() instead of using a
                        // value.
                        return checkoutService.calculate(context)
                            .doOnNext(context::setCalculateResult)
                            .then(Mono.fromRunnable(
                                () -> CheckoutService.saveCheckoutContextToSession(
                                    session,
                                    context)
                                )
                            );

                    }
                    return Mono.error(
                        () -> new BadRequestException(
                            "problemDetail.ecommerce.checkout.contextNotFoundInSession",
                            null,
                            "Checkout context not found in session.")
                    );
                }))
            .then(ServerResponse.noContent().build());
    }

    /**
     * Reads only and never saves. A missing context and an id mismatch share one problem code, and
     * a match returns the presented context with 200.
     */
    private Mono<ServerResponse> getCheckoutContext(ServerRequest serverRequest) {
        var contextId = serverRequest.pathVariable("contextId");
        return serverRequest.session()
            .flatMap(session -> {
                var checkoutContext = CheckoutService.getCheckoutContextFromSession(session);
                if (checkoutContext == null ||
                    !Objects.equals(contextId, checkoutContext.getId())) {
                    return Mono.error(
                        () -> new BadRequestException(
                            "problemDetail.ecommerce.checkout.contextNotFoundOrIdMismatch",
                            null,
                            "Checkout context not found or does not match the context ID.")
                    );
                }
                return checkoutContextPresenter.present(checkoutContext)
                    .flatMap(checkoutContextResponse -> ServerResponse.ok()
                        .bodyValue(checkoutContextResponse)
                    );
            });
    }

    /**
     * An empty body never reaches the session step; it is refused with 400.
     */
    private Mono<ServerResponse> applyDiscount(ServerRequest request) {
        var contextId = request.pathVariable("contextId");

        // The code from the body replaces any discount code already on the context. Recalculation
        // and the session save then run in the same order as in the update route.
        return BindUtils.requiredBody(request, DiscountCodeRequest.class)
            .flatMap(body -> request.session()
                .flatMap(session -> {
                    var context = CheckoutService.getCheckoutContextFromSession(session);
                    // thenReturn hands on the same object that was just saved, so the response
                    // presents exactly what the session now holds.
                    if (context != null && Objects.equals(contextId, context.getId())) {
                        context.setDiscountCode(body.code());
                        return checkoutService.calculate(context)
                            .doOnNext(context::setCalculateResult)
                            .then(Mono.fromRunnable(
                                () -> CheckoutService.saveCheckoutContextToSession(session, context)
                            ))
                            .thenReturn(context);
                    }
                    return Mono.error(() -> new BadRequestException(
                        "problemDetail.ecommerce.checkout.contextNotFound",
                        null,
                        "Checkout context not found in session."
                    ));
                })
            )
            .flatMap(ctx -> checkoutContextPresenter.present(ctx)
                .flatMap(resp -> ServerResponse.ok().bodyValue(resp)));
    }

    /**
     * Takes no body. It clears the discount code by setting it to null, then recalculates and
     * saves, so the stored result no longer uses a code.
     */
    private Mono<ServerResponse> removeDiscount(ServerRequest request) {
        var contextId = request.pathVariable("contextId");

        return request.session()
            .flatMap(session -> {
                var context = CheckoutService.getCheckoutContextFromSession(session);
                if (context != null && Objects.equals(contextId, context.getId())) {
                    context.setDiscountCode(null);
                    return checkoutService.calculate(context)
                        .doOnNext(context::setCalculateResult)
                        .then(Mono.fromRunnable(
                            () -> CheckoutService.saveCheckoutContextToSession(session, context)
                        ))
                        .thenReturn(context);
                }
                return Mono.error(() -> new BadRequestException(
                    "problemDetail.ecommerce.checkout.contextNotFound",
                    null,
                    "Checkout context not found in session."
                ));
            })
            .flatMap(ctx -> checkoutContextPresenter.present(ctx)
                .flatMap(resp -> ServerResponse.ok().bodyValue(resp)));
    }

    /**
     * The id list from the body is stored as sent and replaces the context's coupon ids instead of
     * being merged with them. Whether each coupon is accepted is left to the calculation, and this
     * handler rejects none.
     */
    private Mono<ServerResponse> applyCoupons(ServerRequest request) {
        var contextId = request.pathVariable("contextId");

        return BindUtils.requiredBody(request, ApplyCouponsRequest.class)
            .flatMap(body -> request.session()
                .flatMap(session -> {
                    var context = CheckoutService.getCheckoutContextFromSession(session);
                    if (context != null && Objects.equals(contextId, context.getId())) {
                        // An empty list clears the coupon ids, and because the field is set
                        // directly, a request of [5, 7] after [3] leaves only 5 and 7.
                        context.setCustomerCouponIds(body.customerCouponIds());
                        return checkoutService.calculate(context)
                            .doOnNext(context::setCalculateResult)
                            .then(Mono.fromRunnable(
                                () -> CheckoutService.saveCheckoutContextToSession(session, context)
                            ))
                            .thenReturn(context);
                    }
                    return Mono.error(() -> new BadRequestException(
                        "problemDetail.ecommerce.checkout.contextNotFound",
                        null,
                        "Checkout context not found in session."
                    ));
                })
            )
            .flatMap(ctx -> checkoutContextPresenter.present(ctx)
                .flatMap(resp -> ServerResponse.ok().bodyValue(resp)));
    }

    /**
     * Coupon route body. It is package-private rather than private like the discount body; its
     * list replaces the context's coupon ids.
     */
    record ApplyCouponsRequest(List<Long> customerCouponIds) {
    }

    /**
     * Discount route body. The route binds it with requiredBody, so a missing body never reaches
     * this record.
     */
    private record DiscountCodeRequest(String code) {
    }
}
