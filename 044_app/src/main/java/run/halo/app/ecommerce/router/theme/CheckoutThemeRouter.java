package run.halo.app.ecommerce.router.theme;

import static org.springdoc.core.fn.builders.apiresponse.Builder.responseBuilder;
import static org.springdoc.core.fn.builders.content.Builder.contentBuilder;
import static org.springdoc.core.fn.builders.parameter.Builder.parameterBuilder;
import static org.springdoc.core.fn.builders.requestbody.Builder.requestBodyBuilder;
import static org.springdoc.core.fn.builders.schema.Builder.schemaBuilder;
import static org.springdoc.webflux.core.fn.SpringdocRouteBuilder.route;

import io.swagger.v3.oas.annotations.enums.ParameterIn;

import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Bean;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;
import org.springframework.web.reactive.function.server.RouterFunction;
import org.springframework.web.reactive.function.server.ServerRequest;
import org.springframework.web.reactive.function.server.ServerResponse;
import org.springframework.web.util.UriComponentsBuilder;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Customer;
import run.halo.app.ecommerce.entity.Order;
import run.halo.app.ecommerce.exception.BadRequestException;
import run.halo.app.ecommerce.model.CheckoutContext;
import run.halo.app.ecommerce.model.CheckoutContextResponse;
import run.halo.app.ecommerce.model.CheckoutSource;
import run.halo.app.ecommerce.model.CheckoutSubmitRequest;
import run.halo.app.ecommerce.model.PaymentMethodResponse;
import run.halo.app.ecommerce.model.PrepareCheckoutRequest;
import run.halo.app.ecommerce.repository.UserAddressRepository;
import run.halo.app.ecommerce.service.CheckoutContextPresenter;
import run.halo.app.ecommerce.service.CheckoutService;
import run.halo.app.ecommerce.service.CustomerService;
import run.halo.app.ecommerce.service.DiscountService;
import run.halo.app.ecommerce.service.OrderService;
import run.halo.app.ecommerce.service.PaymentMethodService;
import run.halo.app.ecommerce.service.SalesChannelResolver;
import run.halo.app.ecommerce.service.ShopService;
import run.halo.app.ecommerce.service.SubscriptionCheckoutService;
import run.halo.app.ecommerce.service.UserAddressService;
import run.halo.app.ecommerce.util.BindUtils;
import run.halo.app.ecommerce.util.GuestAccessTokens;
import run.halo.app.ecommerce.util.SecurityUtils;
import run.halo.app.ecommerce.util.SessionCarts;
import run.halo.app.infra.exception.RequestBodyValidationException;
import run.halo.app.license.CheckLicense;

@Slf4j
@Component
class CheckoutThemeRouter {

    private final CheckoutService checkoutService;
    private final OrderService orderService;
    private final Validator validator;
    private final CustomerService customerService;
    private final UserAddressRepository userAddressRepository;
    private final SalesChannelResolver salesChannelResolver;
    private final PaymentMethodService paymentMethodService;
    private final UserAddressService userAddressService;
    private final ShopService shopService;
    private final DiscountService discountService;
    private final CheckoutContextPresenter checkoutContextPresenter;
    private final SubscriptionCheckoutService subscriptionCheckoutService;
    private final Mono<Boolean> checkLicense = CheckLicense.hasLicensedMono("product-halo-commercial")
        .cache(bool -> bool ? Duration.ofMinutes(1) : Duration.ZERO,
            t -> Duration.ZERO, () -> Duration.ofMinutes(1));

    @Bean
    RouterFunction<ServerResponse> checkoutThemeRouters() {
        record CheckoutRenderModel(CheckoutContext context,
                                   List<PaymentMethodResponse> paymentMethods) {
        }
        return route()
            .GET("/shop/checkout/{contextId}", this::renderCheckoutPage, builder -> builder
                .operationId("RenderCheckoutPage")
                .tag("ShopTemplate")
                .description("Render the checkout page.")
                .parameter(parameterBuilder()
                    .in(ParameterIn.PATH)
                    .name("contextId")
                    .description("The checkout context id.")
                    .required(true)
                    .implementation(String.class))
                .response(responseBuilder()
                    .implementation(CheckoutRenderModel.class)))
            .GET("/shop/checkout/{contextId}/context", this::getCheckoutContext, builder -> builder
                .operationId("GetStorefrontCheckoutContext")
                .tag("Shop")
                .description("Read the checkout context stored in the current session.")
                .parameter(parameterBuilder()
                    .in(ParameterIn.PATH)
                    .name("contextId")
                    .required(true)
                    .implementation(String.class))
                .response(responseBuilder()
                    .implementation(CheckoutContextResponse.class)))
            .POST("/shop/checkout/prepare", this::prepareCheckout, builder -> builder
                .operationId("PrepareCheckout")
                .tag("Shop")
                .description("Prepare the checkout data.")
                .requestBody(requestBodyBuilder().content(contentBuilder()
                    .mediaType(MediaType.APPLICATION_FORM_URLENCODED_VALUE)
                    .schema(schemaBuilder().implementation(PrepareCheckoutRequest.class)))))
            .POST("/shop/checkout/{contextId}/submit", serverRequest -> {
                var checkPayment =
                    this.checkLicense.filter(hasLicense -> hasLicense)
                        .switchIfEmpty(Mono.error(() -> new BadRequestException(
                            "problemDetail.ecommerce.license.notActivated",
                            null,
                            "Halo 商城版授权未激活，无法使用此功能。请尝试联系管理员。")))
                        .then();
                var submitOrder = submitCheckout(serverRequest);
                return checkPayment.then(submitOrder);
            }, builder -> builder
                .operationId("SubmitCheckout")
                .tag("Shop")
                .description("Submit the checkout and create an order.")
                .parameter(parameterBuilder()
                    .in(ParameterIn.PATH)
                    .name("contextId")
                    .description("The checkout context id.")
                    .required(true)
                    .implementation(String.class))
                .requestBody(requestBodyBuilder().content(contentBuilder()
                    .mediaType(MediaType.APPLICATION_FORM_URLENCODED_VALUE)
                    .schema(schemaBuilder().implementation(CheckoutSubmitRequest.class)))))
            .GET("/shop/checkout/success",
                serverRequest -> ServerResponse.ok().render("shop/checkout-success"),
                builder -> builder
                    .operationId("RenderCheckoutSuccessPage")
                    .tag("ShopTemplate")
                    .response(responseBuilder().implementation(Void.class)))
            .filter(shopService.shopDisabledFilter())
            .build();
    }

    @Bean
    RouterFunction<ServerResponse> checkoutDiscountThemeRouters() {
        return route()
            .POST("/shop/checkout/{contextId}/discount", this::applyDiscount, builder -> builder
                .operationId("ApplyDiscountToCheckout")
                .tag("Shop")
                .description("Apply a discount code to the checkout.")
                .parameter(parameterBuilder()
                    .in(ParameterIn.PATH)
                    .name("contextId")
                    .required(true)
                    .implementation(String.class))
                .requestBody(requestBodyBuilder()
                    .implementation(DiscountCodeRequest.class))
                .response(responseBuilder()
                    .responseCode("200")
                    .implementation(CheckoutContext.class)))
            .DELETE("/shop/checkout/{contextId}/discount", this::removeDiscount,
                builder -> builder.operationId("RemoveDiscountFromCheckout")
                    .tag("Shop")
                    .description("Remove discount from the checkout.")
                    .parameter(parameterBuilder()
                        .in(ParameterIn.PATH)
                        .name("contextId")
                        .required(true)
                        .implementation(String.class))
                    .response(responseBuilder()
                        .responseCode("200")
                        .implementation(CheckoutContext.class)))
            .build();
    }

    private Mono<ServerResponse> submitCheckout(ServerRequest serverRequest) {
        var contextId = serverRequest.pathVariable("contextId");
        return serverRequest.bind(CheckoutSubmitRequest.class)
            .flatMap(form -> {
                Errors errors = validator.validateObject(form);
                if (errors.hasErrors()) {
                    return Mono.error(new RequestBodyValidationException(errors));
                }
                return Mono.just(form);
            })
            .flatMap(form -> serverRequest.session().flatMap(session -> {
                var checkoutContext = CheckoutService.getCheckoutContextFromSession(session);
                if (checkoutContext == null
                    || !Objects.equals(contextId, checkoutContext.getId())) {
                    return ServerResponse
                        .status(HttpStatus.FOUND)
                        .location(URI.create("/shop/cart"))
                        .build();
                }

                form.apply(checkoutContext);

                return resolveBuyer(form)
                    .flatMap(customer -> prepareGuestCheckout(checkoutContext, customer)
                        .then(Mono.defer(() -> {
                            if (customer.getType() == Customer.CustomerType.GUEST) {
                                return subscriptionCheckoutService.rejectGuestPurchase(
                                    checkoutContext.getItems());
                            }
                            return Mono.empty();
                        }))
                        .then(Mono.defer(
                            () -> checkoutService.ensurePurchaseLimits(checkoutContext)))
                        .then(checkIfPriceChanged(checkoutContext))
                        .then(orderService.createOrder(customer.getId(), checkoutContext))
                        .doOnNext(orderCreateResponse -> {
                            if (log.isDebugEnabled()) {
                                log.debug("Created order: {}",
                                    orderCreateResponse.order().orderCode());
                            }
                        })
                        .flatMap(orderCreateResponse -> checkoutService
                            .cleanUpContext(serverRequest.exchange(), checkoutContext)
                            .thenReturn(orderCreateResponse)
                        )
                        .flatMap(orderCreateResponse -> {
                            var isPaid = orderCreateResponse.order().paymentStatus()
                                == Order.OrderPaymentStatus.PAID;
                            var orderCode = orderCreateResponse.order().orderCode();
                            var redirectUrl =
                                customer.getType() == Customer.CustomerType.GUEST
                                    ? guestOrderLocation(isPaid, orderCode,
                                    checkoutContext.getGuestAccessToken())
                                    : signedInOrderLocation(isPaid, orderCode);

                            return ServerResponse
                                .status(HttpStatus.FOUND)
                                .location(redirectUrl)
                                .build();
                        }));
            }));
    }

    private Mono<Void> prepareGuestCheckout(CheckoutContext checkoutContext, Customer customer) {
        checkoutContext.setCustomerId(customer.getId());
        if (customer.getType() != Customer.CustomerType.GUEST) {
            checkoutContext.setGuestAccessToken(null);
            checkoutContext.setGuestAccessTokenHash(null);
            return Mono.empty();
        }
        checkoutContext.setSaveAsNewAddress(false);
        checkoutContext.setCustomerCouponIds(null);
        checkoutContext.setSelectedAddressId(null);
        var token = GuestAccessTokens.generate();
        checkoutContext.setGuestAccessToken(token);
        checkoutContext.setGuestAccessTokenHash(GuestAccessTokens.hash(token));
        return Mono.empty();
    }

    private static URI guestOrderLocation(boolean paid, String orderCode, String accessToken) {
        var view = paid ? "/shop/order/{orderCode}" : "/shop/order/{orderCode}/payments";
        return UriComponentsBuilder.fromPath(view)
            .queryParam("access", accessToken)
            .buildAndExpand(orderCode)
            .toUri();
    }

    private static URI signedInOrderLocation(boolean paid, String orderCode) {
        var view = paid ? "/uc/shop/orders/{orderCode}" : "/shop/order/{orderCode}/payments";
        return UriComponentsBuilder.fromPath(view).build(orderCode);
    }

    private Mono<Void> checkIfPriceChanged(CheckoutContext checkoutContext) {
        return checkoutService.calculate(checkoutContext)
            .filter(calculateResult ->
                Objects.equals(calculateResult, checkoutContext.getCalculateResult())
            )
            .switchIfEmpty(Mono.error(
                new BadRequestException(
                    "problemDetail.ecommerce.checkout.priceChanged",
                    null,
                    "The price has changed, please review your order before submitting."
                ))
            )
            .then();
    }

    private Mono<Customer> resolveBuyer(CheckoutSubmitRequest form) {
        return SecurityUtils.isAuthenticated().flatMap(authenticated -> {
            if (authenticated) {
                return SecurityUtils.currentUsername()
                    .flatMap(customerService::ensureCustomerByUserId);
            }
            return customerService.ensureGuestByEmail(form.email(), form.userAddress());
        });
    }


    private Mono<ServerResponse> renderCheckoutPage(ServerRequest serverRequest) {
        var contextId = serverRequest.pathVariable("contextId");
        return serverRequest.session().flatMap(session -> {
            var checkoutContext = CheckoutService.getCheckoutContextFromSession(session);
            if (checkoutContext == null
                || !Objects.equals(contextId, checkoutContext.getId())) {
                return ServerResponse
                    .status(HttpStatus.FOUND)
                    .location(URI.create("/shop/cart"))
                    .build();
            }

            return paymentMethodService.listBySalesChannelPublic(checkoutContext.getSalesChannelId(),
                    serverRequest.exchange())
                .collectList()
                .zipWith(SecurityUtils.isAuthenticated())
                .flatMap(tuple -> ServerResponse.ok()
                    .render("shop/checkout",
                        Map.of("context", checkoutContext, "paymentMethods", tuple.getT1(),
                            "authenticated", tuple.getT2())));
        });
    }

    private Mono<ServerResponse> getCheckoutContext(ServerRequest serverRequest) {
        var contextId = serverRequest.pathVariable("contextId");
        return serverRequest.session().flatMap(session -> {
            var checkoutContext = CheckoutService.getCheckoutContextFromSession(session);
            if (checkoutContext == null
                || !Objects.equals(contextId, checkoutContext.getId())) {
                return Mono.error(() -> new BadRequestException(
                    "problemDetail.ecommerce.checkout.contextNotFoundOrIdMismatch", null,
                    "Checkout context not found or does not match the context ID."));
            }
            return checkoutContextPresenter.present(checkoutContext)
                .flatMap(response -> ServerResponse.ok().bodyValue(response));
        });
    }

    private Mono<ServerResponse> prepareCheckout(ServerRequest serverRequest) {
        return BindUtils.bindAndValidate(
                PrepareCheckoutRequest.class,
                webDataBinder -> webDataBinder
                    .addValidators(validator, PrepareCheckoutRequest.PrepareCheckoutFormValidator.INSTANCE),
                serverRequest.exchange()
            )
            .flatMap(request -> salesChannelResolver.resolve(serverRequest.exchange())
                .switchIfEmpty(Mono.error(
                    () -> new BadRequestException(
                        "problemDetail.ecommerce.checkout.cannotResolveSalesChannel",
                        null,
                        "Cannot resolve sales channel from the request. Please ensure that the request contains valid sales channel information."
                    )
                ))
                .flatMap(salesChannel -> resolveAuthenticatedCustomerId()
                    .flatMap(optionalCustomerId -> {
                        if (optionalCustomerId.isEmpty()
                            && request.source() == CheckoutSource.CART) {
                            return serverRequest.session()
                                .flatMap(session -> checkoutService.createContextFromSessionCart(
                                    request, SessionCarts.read(session)));
                        }
                        return checkoutService.createContext(
                            optionalCustomerId.orElse(null),
                            request);
                    })
                    .doOnNext(context -> {
                        context.setSalesChannelId(salesChannel.getId());
                    })
                )
            )
            .flatMap(context -> serverRequest.session()
                .doOnNext(
                    session -> CheckoutService.saveCheckoutContextToSession(session, context))
                .thenReturn(context))
            .flatMap(context -> ServerResponse
                .status(HttpStatus.FOUND)
                .location(URI.create("/shop/checkout/" + context.getId()))
                .build());
    }

    private Mono<Optional<Long>> resolveAuthenticatedCustomerId() {
        return SecurityUtils.isAuthenticated()
            .filter(Boolean::booleanValue)
            .flatMap(ignore -> SecurityUtils.currentUsername()
                .flatMap(customerService::ensureCustomerByUserId)
                .map(Customer::getId)
                .map(Optional::of))
            .defaultIfEmpty(Optional.empty());
    }

    private Mono<ServerResponse> applyDiscount(ServerRequest request) {
        var contextId = request.pathVariable("contextId");
        return BindUtils.requiredBody(request, DiscountCodeRequest.class)
            .flatMap(body -> request.session().flatMap(session -> {
                var context = CheckoutService.getCheckoutContextFromSession(session);
                if (context == null || !Objects.equals(contextId, context.getId())) {
                    return Mono.error(() -> new BadRequestException(
                        "problemDetail.ecommerce.checkout.contextNotFound",
                        null,
                        "Checkout context not found in session."));
                }

                context.setDiscountCode(body.code());
                return checkoutService.calculate(context)
                    .doOnNext(context::setCalculateResult)
                    .then(Mono.fromRunnable(
                        () -> CheckoutService.saveCheckoutContextToSession(session, context)))
                    .thenReturn(context);
            }))
            .flatMap(ctx -> ServerResponse.ok().bodyValue(ctx));
    }

    record DiscountCodeRequest(String code) {
    }

    private Mono<ServerResponse> removeDiscount(ServerRequest request) {
        var contextId = request.pathVariable("contextId");
        return request.session().flatMap(session -> {
            var context = CheckoutService.getCheckoutContextFromSession(session);
            if (context == null || !Objects.equals(contextId, context.getId())) {
                return Mono.error(() -> new BadRequestException(
                    "problemDetail.ecommerce.checkout.contextNotFound",
                    null,
                    "Checkout context not found in session."));
            }

            context.setDiscountCode(null);
            return checkoutService.calculate(context)
                .doOnNext(context::setCalculateResult)
                .then(Mono.fromRunnable(() ->
                    CheckoutService.saveCheckoutContextToSession(session, context)))
                .thenReturn(context);
        }).flatMap(ctx -> ServerResponse.ok().bodyValue(ctx));
    }


    @lombok.Generated
    public CheckoutThemeRouter(final CheckoutService checkoutService, final OrderService orderService, final Validator validator, final CustomerService customerService, final UserAddressRepository userAddressRepository, final SalesChannelResolver salesChannelResolver, final PaymentMethodService paymentMethodService, final UserAddressService userAddressService, final ShopService shopService, final DiscountService discountService, final CheckoutContextPresenter checkoutContextPresenter, final SubscriptionCheckoutService subscriptionCheckoutService) {
        this.checkoutService = checkoutService;
        this.orderService = orderService;
        this.validator = validator;
        this.customerService = customerService;
        this.userAddressRepository = userAddressRepository;
        this.salesChannelResolver = salesChannelResolver;
        this.paymentMethodService = paymentMethodService;
        this.userAddressService = userAddressService;
        this.shopService = shopService;
        this.discountService = discountService;
        this.checkoutContextPresenter = checkoutContextPresenter;
        this.subscriptionCheckoutService = subscriptionCheckoutService;
    }
}
