/*
 * A mutable view of one payment session, with Lombok getters, setters, a builder and both
 * constructors; it adds the order's code beside the order id.
 */
package run.halo.app.ecommerce.model;

import java.math.BigDecimal;
import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import run.halo.app.ecommerce.entity.PaymentSession;

/**
 * A payment attempt of an order, for the console and the buyer.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PaymentSessionConsoleResponse {
    private Long id;
    private String sessionCode;
    private Long orderId;
    private String orderCode;
    private Long paymentMethodId;
    /**
     * BigDecimal keeps the amount exact, without binary floating-point rounding.
     */
    private BigDecimal amount;
    private PaymentSession.PaymentSessionStatus status;
    private String gatewayTradeNo;
    private Instant paidAt;
    private Instant expireAt;
    private Instant createdAt;
}
