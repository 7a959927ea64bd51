/*
 * Maps a row of product_variants to a Lombok data class. It holds the spec values, price and
 * original price, pricing type, stock settings, per-order and per-user limits, codes, shipping
 * flag, size and weight, image and status. Its nested SpecValue is the same type an order item
 * snapshot lists, so a variant's choices can be copied onto an order line as they are.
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

import run.halo.app.ecommerce.model.SpecValues;

/**
 * A purchasable variant (SKU) of a product.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table("product_variants")
public class ProductVariant {

    @Id
    private Long id;

    private Long productId;

    private SpecValues specValues;

    private BigDecimal price;

    private BigDecimal originalPrice;

    private PricingType pricingType;

    /**
     * Boxed, so null is possible as well as true and false.
     */
    private Boolean trackInventory;

    private Integer stock;

    private Integer maxPerOrder;

    private Integer maxPerUser;

    private String skuCode;

    private String barcode;

    private Boolean isShippingRequired;

    private Integer weightG;

    private Integer lengthMm;

    private Integer widthMm;

    private Integer heightMm;

    private String imageUrl;

    private ProductVariantStatus status;

    private Instant createdAt;

    private Instant updatedAt;

    public enum PricingType {
        FIXED,
        /**
         * INQUIRY sits beside FIXED, and this class sets no rule on price for either type.
         */
        INQUIRY
    }

    public enum ProductVariantStatus {
        PUBLISHED,
        DRAFT,
        ARCHIVED
    }

    /**
     * The value a variant takes in one specification dimension.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SpecValue {
        private String specId;
        private String specName;
        private String valueId;
        private String value;
    }
}
