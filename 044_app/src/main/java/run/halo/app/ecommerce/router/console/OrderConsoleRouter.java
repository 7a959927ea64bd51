/*
 * Publishes the admin console HTTP API for orders under the
 * console.api.ecommerce.halo.run/v1alpha1 group version. endpoint() maps each path and method to a
 * private handler and attaches its OpenAPI metadata, and each handler turns the request into a
 * call on one of five services. Most handlers read the order id from the path, bind or read the
 * body or query, and run the injected Validator on any body before a service is called. The
 * service result is then mapped to a 200, 202 or 204 response. Order, fulfillment, payment session
 * and timeline state all live behind the services; this class holds only its injected
 * dependencies.
 */
package run.halo.app.ecommerce.router.console;

import static org.springdoc.core.fn.builders.apiresponse.Builder.responseBuilder;
import static org.springdoc.core.fn.builders.parameter.Builder.parameterBuilder;
import static org.springdoc.core.fn.builders.requestbody.Builder.requestBodyBuilder;

import io.swagger.v3.oas.annotations.enums.ParameterIn;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springdoc.webflux.core.fn.SpringdocRouteBuilder;
import org.springframework.core.convert.ConversionService;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.validation.Validator;
import org.springframework.web.reactive.function.server.RouterFunction;
import org.springframework.web.reactive.function.server.ServerRequest;
import org.springframework.web.reactive.function.server.ServerResponse;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.core.extension.endpoint.CustomEndpoint;
import run.halo.app.ecommerce.exception.BadRequestException;
import run.halo.app.ecommerce.model.AdminOrderCreateRequest;
import run.halo.app.ecommerce.model.AdminOrderQuery;
import run.halo.app.ecommerce.model.AdminOrderResponse;
import run.halo.app.ecommerce.model.AdminOrderTimelineResponse;
import run.halo.app.ecommerce.model.AdminSubscriptionLineResponse;
import run.halo.app.ecommerce.model.FulfillmentConsoleResponse;
import run.halo.app.ecommerce.model.FulfillmentReportRequest;
import run.halo.app.ecommerce.model.FulfillmentReportResponse;
import run.halo.app.ecommerce.model.FulfillmentRequest;
import run.halo.app.ecommerce.model.OrderTimelineNoteRequest;
import run.halo.app.ecommerce.model.PaymentSessionConsoleResponse;
import run.halo.app.ecommerce.service.AdminOrderService;
import run.halo.app.ecommerce.service.FulfillmentService;
import run.halo.app.ecommerce.service.OrderTimelineService;
import run.halo.app.ecommerce.service.PaymentSessionService;
import run.halo.app.ecommerce.service.SubscriptionFulfillmentService;
import run.halo.app.ecommerce.util.BindUtils;
import run.halo.app.ecommerce.util.PageableUtils;
import run.halo.app.extension.GroupVersion;
import run.halo.app.infra.exception.RequestBodyValidationException;

/**
 * A Spring component whose Lombok-generated constructor receives the five services, the conversion
 * service and the validator that the handlers below delegate to.
 */
@Component
@RequiredArgsConstructor
class OrderConsoleRouter implements CustomEndpoint {

    /**
     * Backs the order-level handlers: paging, details, creation, subscription line preview, mark
     * as paid, cancel and delete.
     */
    private final AdminOrderService adminOrderService;
    /**
     * Lists an order's fulfillments and creates a fulfillment from an operator's
     * FulfillmentRequest.
     */
    private final FulfillmentService fulfillmentService;
    /**
     * Used only for the subscription side: recording fulfillment reports and resending fulfillment
     * requests to external systems.
     */
    private final SubscriptionFulfillmentService subscriptionFulfillmentService;
    private final PaymentSessionService paymentSessionService;
    /**
     * Reads an order's timeline entries and appends admin notes to it.
     */
    private final OrderTimelineService orderTimelineService;
    /**
     * Converts the path id in the payment session and fulfillment list handlers, and is also set
     * on the binder in pageOrders so query strings become AdminOrderQuery field types.
     */
    private final ConversionService conversionService;
    /**
     * Runs validateObject on the bodies of four handlers (note, create order, request fulfillment,
     * fulfillment report); any error turns into a RequestBodyValidationException before a service
     * is reached.
     */
    private final Validator validator;

    @Override
    public GroupVersion groupVersion() {
        // Every path registered in endpoint() is served under this group and version, so /orders
        // here is relative to it.
        return GroupVersion.parseAPIVersion("console.api.ecommerce.halo.run/v1alpha1");
    }

    @Override
    public RouterFunction<ServerResponse> endpoint() {
        // The shared tag groups all operations below under one section of the generated API docs.
        var tag = "EcommerceOrderConsole";
        // Routes are tried in the order they are added, so the literal
        // /orders/subscription-line-preview must stay ahead of GET /orders/{id}; otherwise that
        // request would be matched with id set to subscription-line-preview and Long.valueOf would
        // throw.
        return SpringdocRouteBuilder.route()
            .GET("/orders", this::pageOrders, builder -> {
                builder.operationId("listOrders")
                    .tag(tag)
                    .description("List all orders")
                    .response(responseBuilder().implementation(OrderPage.class));
                // Documents the paging query parameters first and then the AdminOrderQuery filter
                // parameters; both sets are defined by those helpers, not here.
                PageableUtils.buildParameters(builder);
                AdminOrderQuery.buildParameters(builder);
            })
            .POST("/orders", this::createOrder, builder -> builder.operationId("createOrder")
                .tag(tag)
                .description("Create an order by admin")
                .requestBody(requestBodyBuilder().implementation(AdminOrderCreateRequest.class))
                .response(responseBuilder().implementation(AdminOrderResponse.class))
            )
            .GET("/orders/subscription-line-preview", this::previewSubscriptionLine,
                builder -> builder.operationId("previewAdminSubscriptionLine")
                    .tag(tag)
                    .description("Preview a subscription plan line for admin order creation:"
                        + " quantity range, payable unit price, trial eligibility and whether"
                        + " an active subscription would be changed instead")
                    .parameter(parameterBuilder()
                        .in(ParameterIn.QUERY)
                        .name("username")
                        .description("Buyer's username")
                        .required(true)
                        .implementation(String.class))
                    .parameter(parameterBuilder()
                        .in(ParameterIn.QUERY)
                        .name("productVariantId")
                        .description("Plan's price-carrying variant ID")
                        .required(true)
                        .implementation(Long.class))
                    .response(responseBuilder()
                        .implementation(AdminSubscriptionLineResponse.class)))
            .GET("/orders/{id}", this::getOrderDetails, builder -> builder.operationId("getOrderDetails")
                .tag(tag)
                .description("Get order details by ID")
                .parameter(parameterBuilder()
                        .in(ParameterIn.PATH)
                        .name("id")
                        .description("Order ID")
                        .required(true)
                        .implementation(Long.class))
                .response(responseBuilder().implementation(AdminOrderResponse.class))
            )
            .DELETE("/orders/{id}", this::deleteOrder, builder -> builder.operationId("deleteOrder")
                .tag(tag)
                .description("Delete an order by ID")
                .parameter(parameterBuilder()
                        .in(ParameterIn.PATH)
                        .name("id")
                        .description("Order ID")
                        .required(true)
                        .implementation(Long.class))
                .response(responseBuilder().responseCode("204"))
            )
            .GET("/orders/{id}/fulfillments", this::listOrderFulfillments,
                builder -> builder.operationId("listOrderFulfillments")
                    .tag(tag)
                    .description("List all fulfillments for an order")
                    .parameter(parameterBuilder()
                        .in(ParameterIn.PATH)
                        .name("id")
                        .description("Order ID")
                        .required(true)
                        .implementation(Long.class))
                    .response(responseBuilder()
                        .implementationArray(FulfillmentConsoleResponse.class))
            )
            .GET("/orders/{id}/payment-sessions", this::listOrderPaymentSessions,
                builder -> builder.operationId("listOrderPaymentSessions")
                    .tag(tag)
                    .description("List all payment sessions for an order")
                    .parameter(parameterBuilder()
                        .in(ParameterIn.PATH)
                        .name("id")
                        .description("Order ID")
                        .required(true)
                        .implementation(Long.class))
                    .response(responseBuilder()
                        .implementationArray(PaymentSessionConsoleResponse.class))
            )
            .GET("/orders/{id}/timeline", this::listOrderTimeline,
                builder -> builder.operationId("listOrderTimeline")
                    .tag(tag)
                    .description("List timeline entries for an order")
                    .parameter(parameterBuilder()
                        .in(ParameterIn.PATH)
                        .name("id")
                        .description("Order ID")
                        .required(true)
                        .implementation(Long.class))
                    .response(responseBuilder()
                        .implementationArray(AdminOrderTimelineResponse.class))
            )
            .POST("/orders/{id}/mark-as-paid", this::markOrderAsPaid,
                builder -> builder.operationId("markOrderAsPaid")
                    .tag(tag)
                    .description("Mark order as paid by ID")
                    .parameter(parameterBuilder()
                        .in(ParameterIn.PATH)
                        .name("id")
                        .description("Order ID")
                        .required(true)
                        .implementation(Long.class))
            )
            .POST("/orders/{id}/cancel", this::cancelOrder,
                builder -> builder.operationId("cancelOrder")
                    .tag(tag)
                    .description("Cancel an order by ID")
                    .parameter(parameterBuilder()
                        .in(ParameterIn.PATH)
                        .name("id")
                        .description("Order ID")
                        .required(true)
                        .implementation(Long.class))
            )
            .POST("/orders/{id}/timeline/notes", this::addOrderTimelineNote,
                builder -> builder.operationId("addOrderTimelineNote")
                    .tag(tag)
                    .description("Add an admin note to order timeline")
                    .parameter(parameterBuilder()
                        .in(ParameterIn.PATH)
                        .name("id")
                        .description("Order ID")
                        .required(true)
                        .implementation(Long.class))
                    .requestBody(requestBodyBuilder()
                        .implementation(OrderTimelineNoteRequest.class))
                    .response(responseBuilder()
                        .implementation(AdminOrderTimelineResponse.class))
            )
            .POST("/orders/{id}/request-fulfillment", this::requestFulfillOrder,
                builder -> builder.operationId("requestFulfillOrder")
                    .tag(tag)
                    .description("""
                            Request to fulfill order by ID. Operators need to select a fulfillment
                            method to fulfill the order. Subscription order lines are not accepted
                            here because they are reported as fulfilled by external systems.
                            """)
                    .parameter(parameterBuilder()
                        .in(ParameterIn.PATH)
                        .name("id")
                        .description("Order ID")
                        .required(true)
                        .implementation(Long.class))
                    .requestBody(requestBodyBuilder()
                        .implementation(FulfillmentRequest.class))
                    .response(responseBuilder()
                        .implementation(FulfillmentConsoleResponse.class))
            )
            .POST("/orders/{id}/fulfillment-reports", this::reportOrderFulfillment,
                builder -> builder.operationId("reportFulfillment")
                    .tag(tag)
                    .description("""
                            Report subscription order lines of an order as fulfilled. External
                            systems call it after they have delivered the subscription order lines.
                            Reported order lines must be subscription order lines.
                            """)
                    .parameter(parameterBuilder()
                        .in(ParameterIn.PATH)
                        .name("id")
                        .description("Order ID")
                        .required(true)
                        .implementation(Long.class))
                    .requestBody(requestBodyBuilder()
                        .implementation(FulfillmentReportRequest.class))
                    .response(responseBuilder()
                        .implementation(FulfillmentReportResponse.class))
            )
            .POST("/orders/{id}/fulfillment-requests", this::requestOrderFulfillment,
                builder -> builder.operationId("createFulfillmentRequest")
                    .tag(tag)
                    .description("""
                            Send a fulfillment request of an order to external systems again. It only
                            notifies external systems and does not change the fulfillment status of
                            the order.
                            """)
                    .parameter(parameterBuilder()
                        .in(ParameterIn.PATH)
                        .name("id")
                        .description("Order ID")
                        .required(true)
                        .implementation(Long.class))
                    .response(responseBuilder().responseCode("202"))
            )
            .build();
    }

    /**
     * Streams the order's payment sessions as the response body.
     */
    private Mono<ServerResponse> listOrderPaymentSessions(ServerRequest serverRequest) {
        // Unlike most handlers, the id goes through the ConversionService rather than
        // Long.valueOf, so a non-numeric id fails with a conversion exception instead of a
        // NumberFormatException.
        var orderId = conversionService.convert(serverRequest.pathVariable("id"), Long.class);
        Flux<PaymentSessionConsoleResponse> paymentSessions =
            paymentSessionService.listByOrderId(orderId);
        // An order with no sessions gives an empty Flux, which is written as a 200 with an empty
        // JSON array.
        return ServerResponse.ok().body(paymentSessions, PaymentSessionConsoleResponse.class);
    }

    private Mono<ServerResponse> listOrderTimeline(ServerRequest serverRequest) {
        // A non-numeric id makes Long.valueOf throw while the handler is still building its Mono,
        // so no service call happens.
        var orderId = Long.valueOf(serverRequest.pathVariable("id"));
        return ServerResponse.ok()
            .body(orderTimelineService.listByOrderId(orderId),
                AdminOrderTimelineResponse.class);
    }

    /**
     * Appends an operator note to the order timeline and returns the stored entry.
     */
    private Mono<ServerResponse> addOrderTimelineNote(ServerRequest serverRequest) {
        var orderId = Long.valueOf(serverRequest.pathVariable("id"));
        // With an empty body there is no note to validate or store, and the request is refused
        // with 400.
        return BindUtils.requiredBody(serverRequest, OrderTimelineNoteRequest.class)
            .flatMap(noteRequest -> {
                // Validation runs on the bound note before any write, so a note that breaks its
                // constraints never reaches the timeline.
                var errors = validator.validateObject(noteRequest);
                if (errors.hasErrors()) {
                    return Mono.error(new RequestBodyValidationException(errors));
                }
                // The service result replaces the note in the chain and becomes the 200 body in
                // the next step.
                return orderTimelineService.addAdminNote(orderId, noteRequest);
            })
            .flatMap(response -> ServerResponse.ok().bodyValue(response));
    }

    /**
     * Same shape as listOrderPaymentSessions: the id is converted by the ConversionService and the
     * fulfillment Flux is streamed as the body.
     */
    private Mono<ServerResponse> listOrderFulfillments(ServerRequest serverRequest) {
        var orderId = conversionService.convert(serverRequest.pathVariable("id"), Long.class);
        Flux<FulfillmentConsoleResponse> fulfillments = fulfillmentService.listByOrderId(orderId);
        return ServerResponse.ok().body(fulfillments, FulfillmentConsoleResponse.class);
    }

    /**
     * Creates a fulfillment for the order from the operator's chosen method and returns it with
     * 200.
     */
    private Mono<ServerResponse> requestFulfillOrder(ServerRequest serverRequest) {
        var orderId = Long.valueOf(serverRequest.pathVariable("id"));
        // An empty body is refused with 400, so no fulfillment is created; unlike the report
        // endpoint, it gets no default request.
        return BindUtils.requiredBody(serverRequest, FulfillmentRequest.class)
            .flatMap(fulfillmentRequest -> {
                // Errors from validation stop the chain here, so createFulfillment is only reached
                // with a request that passed.
                var errors = validator.validateObject(fulfillmentRequest);
                if (errors.hasErrors()) {
                    return Mono.error(new RequestBodyValidationException(errors));
                }
                // Passing the request on unchanged keeps validation and creation as separate
                // steps; the next flatMap does the write.
                return Mono.just(fulfillmentRequest);
            })
            .flatMap(fulfillmentRequest -> fulfillmentService.createFulfillment(orderId,
                fulfillmentRequest))
            .flatMap(body -> ServerResponse.ok().bodyValue(body));
    }

    /**
     * Records a fulfillment report for the order's subscription lines and returns the service's
     * report response.
     */
    private Mono<ServerResponse> reportOrderFulfillment(ServerRequest serverRequest) {
        var orderId = Long.valueOf(serverRequest.pathVariable("id"));
        // Unlike the other body handlers, a missing body is not refused: defaultIfEmpty
        // substitutes a FulfillmentReportRequest with both arguments null, and the chain
        // continues.
        return serverRequest.bodyToMono(FulfillmentReportRequest.class)
            .defaultIfEmpty(new FulfillmentReportRequest(null, null))
            .flatMap(reportRequest -> {
                // The substituted default is validated like a real body, so whether an empty
                // request reaches the service depends on the constraints declared on
                // FulfillmentReportRequest.
                var errors = validator.validateObject(reportRequest);
                if (errors.hasErrors()) {
                    return Mono.error(new RequestBodyValidationException(errors));
                }
                return Mono.just(reportRequest);
            })
            .flatMap(reportRequest ->
                subscriptionFulfillmentService.reportFulfillment(orderId, reportRequest))
            .flatMap(body -> ServerResponse.ok().bodyValue(body));
    }

    /**
     * Resends the fulfillment request to external systems without reading any body.
     */
    private Mono<ServerResponse> requestOrderFulfillment(ServerRequest serverRequest) {
        var orderId = Long.valueOf(serverRequest.pathVariable("id"));
        // then() waits for sendFulfillmentRequest to complete before building the 202, and an
        // error from the service propagates instead of the 202.
        return subscriptionFulfillmentService.sendFulfillmentRequest(orderId)
            .then(ServerResponse.accepted().build());
    }

    /**
     * Returns 202 with no body once the service has finished marking the order as paid; a service
     * error replaces the 202.
     */
    private Mono<ServerResponse> markOrderAsPaid(ServerRequest serverRequest) {
        var orderId = Long.valueOf(serverRequest.pathVariable("id"));
        return adminOrderService.markOrderAsPaid(orderId)
            .then(ServerResponse.accepted().build());
    }

    /**
     * Same completion rule as markOrderAsPaid: the 202 is built only after cancelOrder completes
     * without error.
     */
    private Mono<ServerResponse> cancelOrder(ServerRequest serverRequest) {
        var orderId = Long.valueOf(serverRequest.pathVariable("id"));
        return adminOrderService.cancelOrder(orderId)
            .then(ServerResponse.accepted().build());
    }

    /**
     * Responds 204 after deleteOrder completes, matching the response code documented for this
     * route.
     */
    private Mono<ServerResponse> deleteOrder(ServerRequest serverRequest) {
        var orderId = Long.valueOf(serverRequest.pathVariable("id"));
        return adminOrderService.deleteOrder(orderId)
            .then(ServerResponse.noContent().build());
    }

    /**
     * Returns the order's details as a 200 body.
     */
    private Mono<ServerResponse> getOrderDetails(ServerRequest serverRequest) {
        var orderId = Long.valueOf(serverRequest.pathVariable("id"));
        // If getOrderById completes empty, the flatMap never runs, so this method builds no 200
        // response for that id.
        return adminOrderService.getOrderById(orderId)
            .flatMap(response -> ServerResponse.ok().bodyValue(response));
    }

    /**
     * Returns one page of orders filtered by the bound query.
     */
    private Mono<ServerResponse> pageOrders(ServerRequest serverRequest) {
        // Query parameters are bound into AdminOrderQuery with the shared ConversionService, so
        // numeric and other typed filters are converted the same way as path ids in the list
        // handlers.
        return serverRequest.bind(AdminOrderQuery.class, binder -> binder
            .setConversionService(conversionService))
            .flatMap(query -> {
                // The pageable is resolved only after binding succeeds; the id-descending sort is
                // handed to PageableUtils with the exchange, which decides how it combines with
                // any requested sort.
                var pageable = PageableUtils.resolvePageable(serverRequest.exchange(),
                    Sort.by("id").descending());
                return adminOrderService.pageOrders(query, pageable);
            })
            .flatMap(page -> ServerResponse.ok().bodyValue(page));
    }

    /**
     * Creates an order on behalf of a buyer and returns the created order with 200.
     */
    private Mono<ServerResponse> createOrder(ServerRequest serverRequest) {
        // An empty body is refused with 400, and neither validation nor createOrder runs in that
        // case.
        return BindUtils.requiredBody(serverRequest, AdminOrderCreateRequest.class)
            .flatMap(request -> {
                var errors = validator.validateObject(request);
                if (errors.hasErrors()) {
                    return Mono.error(new RequestBodyValidationException(errors));
                }
                // createOrder is reached only when the validator reported no errors, so the
                // service always sees a request that met its declared constraints.
                return adminOrderService.createOrder(request);
            })
            .flatMap(response -> ServerResponse.ok().bodyValue(response));
    }

    /**
     * Previews a subscription plan line for a buyer before an admin creates the order.
     */
    private Mono<ServerResponse> previewSubscriptionLine(ServerRequest serverRequest) {
        // queryParam yields only the first value; filtering with hasText turns a missing, empty or
        // whitespace-only username into null, so username=%20 is treated as absent.
        var username = serverRequest.queryParam("username").filter(StringUtils::hasText)
            .orElse(null);
        // A blank productVariantId becomes null the same way; a present value is parsed with
        // Long::valueOf, so productVariantId=42 gives 42L, while a non-numeric value throws
        // NumberFormatException instead of reaching the check below.
        var productVariantId = serverRequest.queryParam("productVariantId")
            .filter(StringUtils::hasText).map(Long::valueOf).orElse(null);
        // Both values are required: for example username=alice with no productVariantId fails here
        // with the subscriptionLineRequired problem key, and the service is not called.
        if (username == null || productVariantId == null) {
            return Mono.error(new BadRequestException(
                "problemDetail.ecommerce.order.subscriptionLineRequired", null,
                "username and productVariantId are required to preview a subscription line"));
        }
        // With both values present, the service's response is returned as a 200 body.
        return adminOrderService.previewSubscriptionLine(username, productVariantId)
            .flatMap(response -> ServerResponse.ok().bodyValue(response));
    }

    // Concrete page type so the OpenAPI schema of the order list response is resolvable.
    static class OrderPage extends PageImpl<AdminOrderResponse> {
        /**
         * Passes content, pageable and total straight to PageImpl; the subclass adds no behaviour
         * and only gives the response a concrete type.
         */
        public OrderPage(List<AdminOrderResponse> content, Pageable pageable, long total) {
            super(content, pageable, total);
        }
    }
}
