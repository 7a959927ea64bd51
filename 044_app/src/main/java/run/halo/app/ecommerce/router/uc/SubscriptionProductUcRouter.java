/*
 * Serves one read-only GET route that returns a published subscription product's published plans,
 * plus the caller's current subscription, their subscription list and a single-subscription flag.
 * The handler first resolves an optional customer id from the security context. assemble then uses
 * the product lookup only as a gate before zipping four independent queries into a
 * SubscriptionProductResponse. Anonymous callers get a null current subscription and an empty list
 * instead of an error.
 */
package run.halo.app.ecommerce.router.uc;

import static org.springdoc.core.fn.builders.apiresponse.Builder.responseBuilder;
import static org.springdoc.core.fn.builders.parameter.Builder.parameterBuilder;

import io.swagger.v3.oas.annotations.enums.ParameterIn;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springdoc.webflux.core.fn.SpringdocRouteBuilder;
import org.springframework.stereotype.Component;
import org.springframework.web.reactive.function.server.RouterFunction;
import org.springframework.web.reactive.function.server.ServerRequest;
import org.springframework.web.reactive.function.server.ServerResponse;

import reactor.core.publisher.Mono;

import run.halo.app.core.extension.endpoint.CustomEndpoint;
import run.halo.app.ecommerce.entity.Customer;
import run.halo.app.ecommerce.entity.Product;
import run.halo.app.ecommerce.entity.ProductVariant;
import run.halo.app.ecommerce.model.SubscriptionPlanResponse;
import run.halo.app.ecommerce.model.SubscriptionProductResponse;
import run.halo.app.ecommerce.model.SubscriptionResponse;
import run.halo.app.ecommerce.repository.ProductRepository;
import run.halo.app.ecommerce.service.CustomerService;
import run.halo.app.ecommerce.service.SubscriptionPlanService;
import run.halo.app.ecommerce.service.SubscriptionPolicyResolver;
import run.halo.app.ecommerce.service.SubscriptionQueryService;
import run.halo.app.ecommerce.util.SecurityUtils;
import run.halo.app.extension.GroupVersion;
import run.halo.app.infra.exception.NotFoundException;

@Component
@RequiredArgsConstructor
class SubscriptionProductUcRouter implements CustomEndpoint {
    private final ProductRepository productRepository;
    private final SubscriptionPlanService planService;
    private final SubscriptionQueryService subscriptionQueryService;
    private final SubscriptionPolicyResolver policyResolver;
    private final CustomerService customerService;

    @Override
    public GroupVersion groupVersion() {
        return GroupVersion.parseAPIVersion("uc.api.ecommerce.halo.run/v1alpha1");
    }

    @Override
    public RouterFunction<ServerResponse> endpoint() {
        var tag = "EcommerceSubscriptionUc";
        return SpringdocRouteBuilder.route()
            .GET("/subscription-products/{id}", this::getSubscriptionProduct,
                builder -> builder.operationId("GetSubscriptionProduct")
                    .tag(tag)
                    .description("Get published plans, add-ons and the current subscription of "
                        + "the signed-in customer for a subscription product. Anonymous requests "
                        + "receive no current subscription.")
                    .parameter(parameterBuilder().in(ParameterIn.PATH)
                        .name("id")
                        .description("The ID of the subscription product.")
                        .required(true)
                        .implementation(Long.class))
                    .response(responseBuilder()
                        .responseCode("200")
                        .implementation(SubscriptionProductResponse.class)))
            .build();
    }

    /**
     * A non-numeric id makes Long.valueOf throw NumberFormatException. The customer id is wrapped
     * in Optional and defaulted, because an empty Mono from currentCustomerId would otherwise end
     * the chain with no response at all; anonymous callers reach assemble with a null customer id.
     */
    private Mono<ServerResponse> getSubscriptionProduct(ServerRequest request) {
        var productId = Long.valueOf(request.pathVariable("id"));
        return currentCustomerId()
            .map(Optional::of)
            .defaultIfEmpty(Optional.empty())
            .flatMap(customerId -> assemble(productId, customerId.orElse(null)))
            .flatMap(response -> ServerResponse.ok().bodyValue(response));
    }

    /**
     * Package-private hooks that run the private logic directly from tests; passing a null
     * customerId here reproduces the anonymous case.
     */
    Mono<SubscriptionProductResponse> getSubscriptionProductForTest(Long productId,
        Long customerId) {
        return assemble(productId, customerId);
    }

    Mono<ServerResponse> getSubscriptionProductForTest(ServerRequest request) {
        return getSubscriptionProduct(request);
    }

    /**
     * A product that is missing, unpublished or not of type SUBSCRIPTION ends in the same
     * NotFoundException, with the product id as the message argument.
     */
    private Mono<SubscriptionProductResponse> assemble(Long productId, Long customerId) {
        var product = productRepository
            .findOneByIdAndStatus(productId, Product.ProductStatus.PUBLISHED)
            .filter(p -> p.getProductType() == Product.ProductType.SUBSCRIPTION)
            .switchIfEmpty(Mono.error(() -> new NotFoundException(
                "problemDetail.ecommerce.subscriptionProduct.notFound", new Object[] {productId},
                "Subscription product not found: " + productId)));
        // Only plans whose variant is PUBLISHED are kept, ordered by the displayOrder comparator;
        // the list may be empty.
        var plans = planService.listByProductId(productId)
            .filter(plan -> plan.variantStatus() == ProductVariant.ProductVariantStatus.PUBLISHED)
            .sort(SubscriptionPlanResponse.displayOrder())
            .collectList();
        // The Optional wrapper is needed because Mono.zip completes empty when any source is
        // empty; a signed-in customer without a subscription must still produce a response.
        var currentSubscription = customerId == null
            ? Mono.<Optional<SubscriptionResponse>>just(Optional.empty())
            : subscriptionQueryService.getByCustomerAndProduct(customerId, productId)
            .map(Optional::of)
            .defaultIfEmpty(Optional.empty());
        var subscriptions = customerId == null
            ? Mono.just(List.<SubscriptionResponse>of())
            : subscriptionQueryService.listByCustomerAndProduct(customerId, productId);
        var singleSubscription = policyResolver.singleSubscription(productId);

        // then waits for the product check, so any not-found error stops the chain before the four
        // queries are subscribed; the product value itself is discarded. The current subscription
        // is sent without entitlements, while the list in T3 is passed through unchanged.
        return product.then(Mono.zip(plans, currentSubscription, subscriptions, singleSubscription))
            .map(tuple -> new SubscriptionProductResponse(tuple.getT1(),
                tuple.getT2()
                    .map(SubscriptionResponse::withoutEntitlements)
                    .orElse(null),
                tuple.getT3(),
                tuple.getT4()));
    }

    /**
     * The filter turns an unauthenticated check into an empty Mono rather than an error, so no
     * username lookup happens for anonymous callers. Otherwise the username is mapped to a
     * customer by ensureCustomerByUserId and only its id is kept.
     */
    private Mono<Long> currentCustomerId() {
        return SecurityUtils.isAuthenticated()
            .filter(Boolean::booleanValue)
            .flatMap(authenticated -> SecurityUtils.currentUsername())
            .flatMap(customerService::ensureCustomerByUserId)
            .map(Customer::getId);
    }
}
