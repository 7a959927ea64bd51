package run.halo.app.ecommerce.entity;

import java.math.BigDecimal;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Table;

/**
 * One line of an order, with a snapshot of the variant as it was sold.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table("order_items")
public class OrderItem {

    @Id
    private Long id;

    private Long orderId;

    private Long productId;

    private Long productVariantId;

    private String itemTitle;

    private String itemImageUrl;

    private BigDecimal unitPrice;

    private Integer quantity;

    private BigDecimal subtotal;

    private BigDecimal discountAmount;

    private Integer fulfilledQuantity;

    private Integer refundedQuantity;

    private ProductVariantSnapshot productVariantSnapshot;

    private SubscriptionMetadata subscriptionMetadata;

    /** False only when the snapshot says this line's stock was not deducted, so none goes back. */
    public boolean stockDeducted() {
        return productVariantSnapshot == null
            || !Boolean.FALSE.equals(productVariantSnapshot.getTrackInventory());
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ProductVariantSnapshot {
        private Long productVariantId;
        private String skuCode;
        private String barcode;
        private String imageUrl;
        private List<ProductVariant.SpecValue> specValues;
        private Boolean shippingRequired;
        private Integer weightG;
        private Integer lengthMm;
        private Integer widthMm;
        private Integer heightMm;
        /** False when the line's stock was not deducted at order creation, so none goes back. */
        private Boolean trackInventory;
    }

    /**
     * What a subscription line buys: the plan, its billing and, for a change, the change it pays.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SubscriptionMetadata {
        private String type;
        private Long planId;
        private String planName;
        private String billingMode;
        private String billingPeriod;
        private Integer toQuantity;
        private Long changeId;
        private String feeType;
    }
}
