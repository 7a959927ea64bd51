/*
 * Maps a row of payment_sessions, one attempt to pay an amount on an order through a payment
 * method, keeping the gateway trade number and the gateway and notify payloads as strings.
 */
package run.halo.app.ecommerce.entity;

import java.math.BigDecimal;
import java.time.Instant;


import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Table;

/**
 * One attempt to pay an order through a payment method.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table("payment_sessions")
public class PaymentSession {

    @Id
    private Long id;

    private String sessionCode;

    private Long orderId;

    private Long paymentMethodId;

    /**
     * Stored on the session itself, so it can differ from the order's payable amount; nothing here
     * compares the two.
     */
    private BigDecimal amount;

    private PaymentSessionStatus status;

    private String gatewayTradeNo;

    private String gatewayPayload;

    private String gatewayNotifyPayload;

    private Instant paidAt;

    private Instant expireAt;

    private Instant createdAt;

    private Instant updatedAt;

    public enum PaymentSessionStatus {
        PENDING,
        AUTHORIZED,
        SUCCESS,
        FAILED,
        CANCELLED,
        EXPIRED
    }
}
