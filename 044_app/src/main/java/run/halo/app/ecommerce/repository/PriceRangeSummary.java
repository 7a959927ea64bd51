/*
 * Holds the lowest and highest price and original price for a product.
 */
package run.halo.app.ecommerce.repository;

import java.math.BigDecimal;

public record PriceRangeSummary(BigDecimal minPrice, BigDecimal maxPrice,
                                BigDecimal minOriginalPrice, BigDecimal maxOriginalPrice) {
}
