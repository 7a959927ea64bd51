/*
 * Exposes the callback URL of a payment session as a custom endpoint and passes each call, with
 * its exchange, to the payment service, which builds the answer to the gateway. GET and POST share
 * one handler, so a gateway may notify with either method.
 */
package run.halo.app.ecommerce.router;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;
import org.springframework.web.reactive.function.server.RouterFunction;
import org.springframework.web.reactive.function.server.RouterFunctions;
import org.springframework.web.reactive.function.server.ServerRequest;
import org.springframework.web.reactive.function.server.ServerResponse;

import reactor.core.publisher.Mono;

import run.halo.app.core.extension.endpoint.CustomEndpoint;
import run.halo.app.ecommerce.service.PaymentService;
import run.halo.app.extension.GroupVersion;

/**
 * The public notify URL that payment gateways call for a payment session (the URL the payment
 * service hands to providers).
 */
@Component
@RequiredArgsConstructor
class PaymentCallbackRouter implements CustomEndpoint {

    private final PaymentService paymentService;

    @Override
    public RouterFunction<ServerResponse> endpoint() {
        // The code in the path selects the payment session.
        return RouterFunctions.route()
            .GET("/payment-sessions/{code}/callback", this::callback)
            .POST("/payment-sessions/{code}/callback", this::callback)
            .build();
    }

    /**
     * Only the code is read here; the body and query parameters stay in the exchange for the
     * service to parse.
     */
    private Mono<ServerResponse> callback(ServerRequest request) {
        return paymentService.handlePaymentCallback(request.pathVariable("code"),
            request.exchange());
    }

    @Override
    public GroupVersion groupVersion() {
        // Mounts the routes under the api.ecommerce.halo.run/v1alpha1 group and version.
        return GroupVersion.parseAPIVersion("api.ecommerce.halo.run/v1alpha1");
    }
}
