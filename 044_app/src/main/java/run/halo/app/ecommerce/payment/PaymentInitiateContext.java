package run.halo.app.ecommerce.payment;

import java.math.BigDecimal;
import java.net.URL;
import java.util.List;

import lombok.Builder;

import org.jspecify.annotations.Nullable;

import run.halo.app.ecommerce.entity.Order;
import run.halo.app.ecommerce.entity.OrderItem;
import run.halo.app.ecommerce.entity.PaymentMethod;
import run.halo.app.ecommerce.entity.PaymentSession;

/**
 * What a payment provider needs to start a payment; the provider may update the session.
 */
@Builder
public record PaymentInitiateContext(
    Order order,
    List<OrderItem> orderItems,
    PaymentMethod method,
    PaymentSession session,
    URL externalUrl,
    String notifyUrl,
    @Nullable String returnUrl,
    @Nullable String preferredResponseType,
    String description,
    BigDecimal amount
) {
}
