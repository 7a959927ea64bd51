package run.halo.app.ecommerce.service.impl;

import java.math.BigDecimal;
import java.math.RoundingMode;

import run.halo.app.ecommerce.entity.Discount;

/**
 * The amount a percentage or fixed reduction takes off a subtotal, never more than the subtotal.
 */
final class DiscountAmounts {

    private DiscountAmounts() {
    }

    static BigDecimal of(Discount.AmountType type, BigDecimal value, BigDecimal subtotal) {
        if (value == null || subtotal == null || subtotal.signum() <= 0) {
            return BigDecimal.ZERO;
        }
        var amount = type == Discount.AmountType.PERCENTAGE
            ? subtotal.multiply(value).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP)
            : value;
        return amount.min(subtotal).max(BigDecimal.ZERO);
    }
}
