/*
 * Lists the payment methods a buyer can choose, either for a sales channel or for one of the
 * customer's orders. Both listings run through usable and differ only in how the channel is found
 * and which response type they build.
 */
package run.halo.app.ecommerce.service.impl;

import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Flux;

import run.halo.app.ecommerce.entity.PaymentMethod;
import run.halo.app.ecommerce.model.PaymentMethodPublicResponse;
import run.halo.app.ecommerce.model.PaymentMethodResponse;
import run.halo.app.ecommerce.payment.PaymentMethodProvider;
import run.halo.app.ecommerce.repository.OrderRepository;
import run.halo.app.ecommerce.repository.PaymentMethodRepository;
import run.halo.app.ecommerce.service.PaymentMethodService;

@Service
@RequiredArgsConstructor
class PaymentMethodServiceImpl implements PaymentMethodService {

    private final PaymentMethodRepository paymentMethodRepository;

    private final OrderRepository orderRepository;

    private final List<PaymentMethodProvider> providers;

    @Override
    public Flux<PaymentMethodResponse> listBySalesChannelPublic(Long salesChannelId,
        ServerWebExchange exchange) {
        return usable(salesChannelId)
            .map(method -> PaymentMethodResponse.builder()
                .id(method.getId())
                .name(method.getName())
                .description(method.getDescription())
                .provider(method.getProvider())
                .scene(method.getScene())
                .build());
    }

    @Override
    public Flux<PaymentMethodPublicResponse> listAvailable(Long customerId, String orderCode,
        ServerWebExchange exchange) {
        // The order must match both the code and the customer and must not be deleted; otherwise
        // the result is empty. The order's own sales channel then selects the methods.
        return orderRepository.findByOrderCodeAndCustomerIdAndDeletedAtIsNull(orderCode, customerId)
            .flatMapMany(order -> usable(order.getSalesChannelId()))
            .map(method -> PaymentMethodPublicResponse.builder()
                .id(method.getId())
                .name(method.getName())
                .description(method.getDescription())
                .provider(method.getProvider())
                .scene(method.getScene())
                .build());
    }

    /**
     * Keeps enabled methods, in sort order and then id order, that are bound either to no channel
     * or to this one. A method is also kept only if at least one registered PaymentMethodProvider
     * serves its provider. Example: a method bound to channel 3 is listed for channel 3 but not
     * for channel 4, while an unbound method is listed for both.
     */
    private Flux<PaymentMethod> usable(Long salesChannelId) {
        return paymentMethodRepository.findByIsEnabledTrueOrderBySortOrderAscIdAsc()
            .filter(method -> method.getSalesChannelId() == null
                || Objects.equals(method.getSalesChannelId(), salesChannelId))
            .filter(method -> providers.stream()
                .anyMatch(provider -> provider.getProvider() == method.getProvider()));
    }
}
