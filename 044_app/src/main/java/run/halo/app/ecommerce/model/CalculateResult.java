package run.halo.app.ecommerce.model;

import java.math.BigDecimal;
import java.util.List;

import lombok.Builder;
import lombok.Data;

/**
 * The amounts of a checkout: per line, shipping, discount, coupons and the payable total.
 */
@Data
public class CalculateResult {

    private List<ItemPriceDetail> itemDetails;

    private List<ShippingFeeDetail> shippingDetails;

    private BigDecimal originalTotalAmount;

    private BigDecimal saleTotalAmount;

    private BigDecimal totalDiscountAmount;

    private BigDecimal shippingFeeAmount;

    private Long discountId;

    private String discountName;

    private String discountCode;

    private BigDecimal discountAmount;

    private BigDecimal couponDiscountAmount;

    private List<CouponDetail> appliedCoupons;

    private List<CouponDetail> rejectedCoupons;

    private BigDecimal payableAmount;

    /**
     * Prices of one checkout line, before and after the variant's own discount.
     */
    @Builder
    public record ItemPriceDetail(
        Long productId,
        Long productVariantId,
        Integer quantity,
        BigDecimal originalPrice,
        BigDecimal salePrice,
        BigDecimal originalSubtotal,
        BigDecimal saleSubtotal,
        BigDecimal discountAmount
    ) {
    }

    /**
     * The shipping fee of one shipping group of a checkout.
     */
    @Builder
    public record ShippingFeeDetail(Long shippingRateId, String name, BigDecimal shippingFee) {
    }
}
