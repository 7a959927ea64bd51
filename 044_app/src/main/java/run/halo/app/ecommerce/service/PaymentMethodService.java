package run.halo.app.ecommerce.service;

import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Flux;

import run.halo.app.ecommerce.model.PaymentMethodPublicResponse;
import run.halo.app.ecommerce.model.PaymentMethodResponse;

/**
 * The payment methods a buyer may choose.
 */
public interface PaymentMethodService {

    /**
     * Enabled methods of the sales channel (or bound to none) that have a provider bean.
     */
    Flux<PaymentMethodResponse> listBySalesChannelPublic(Long salesChannelId,
        ServerWebExchange exchange);

    /**
     * Enabled methods with a provider bean that can pay the given order.
     */
    Flux<PaymentMethodPublicResponse> listAvailable(Long customerId, String orderCode,
        ServerWebExchange exchange);
}
