/*
 * Maps a row of orders to a Lombok data class with four separate state enums: the order itself,
 * payment, fulfilment and refund. It also stores the amounts from subtotal through paid, times for
 * paying, fulfilling, confirming and expiry, a guest access token hash, and the shipping address
 * as a nested value. It has no logic of its own, so every state change is made by callers through
 * the generated setters or builder.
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
 * An order of a customer, with its amounts and its order, payment and fulfilment states.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table("orders")
public class Order {

    @Id
    private Long id;

    private String orderCode;

    private Long customerId;

    private Long salesChannelId;

    private OrderStatus status;

    private OrderPaymentStatus paymentStatus;

    private OrderFulfillmentStatus fulfillmentStatus;

    private RefundStatus refundStatus;

    /**
     * BigDecimal amounts keep money exact rather than in floating point, and their scale is
     * whatever the caller sets.
     */
    private BigDecimal subtotalAmount;

    private BigDecimal discountAmount;

    private BigDecimal shippingAmount;

    private BigDecimal totalAmount;

    /**
     * Kept beside totalAmount and paidAmount as its own value; this class derives none of them
     * from another.
     */
    private BigDecimal payableAmount;

    private BigDecimal paidAmount;

    private Instant paidAt;

    private Instant fulfilledAt;

    private Instant autoConfirmAt;

    private Instant confirmAt;

    private Instant expireAt;

    private String guestAccessTokenHash;

    private OrderShippingAddress shippingAddress;

    private String customerNotes;

    private Instant createdAt;

    private Instant updatedAt;

    private Instant deletedAt;

    public enum OrderStatus {
        OPEN,
        CANCELLED,
        ARCHIVED
    }

    public enum OrderPaymentStatus {
        PENDING,
        AUTHORIZING,
        PAID,
        CANCELLED
    }

    public enum OrderFulfillmentStatus {
        PENDING,
        PROCESSING,
        FULFILLED
    }

    public enum RefundStatus {
        /**
         * RefundStatus has only NONE, so no other refund state can be stored.
         */
        NONE
    }

    /**
     * The shipping address copied onto the order when it is placed.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class OrderShippingAddress {
        private String firstName;
        private String lastName;
        private String contactPhone;
        private String province;
        private String provinceCode;
        private String city;
        private String cityCode;
        private String district;
        private String districtCode;
        private String streetAddress;
        private String postalCode;
    }
}
