/*
 * Unit test of the static pricing summary over a list of variants, with no application context. It
 * checks which variants count toward the range, how current and original prices are summarised,
 * and the result for an empty list.
 */
package run.halo.app.ecommerce.service.impl;

import static org.assertj.core.api.Assertions.assertThat;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import run.halo.app.ecommerce.entity.ProductVariant;
import run.halo.app.ecommerce.entity.ProductVariant.PricingType;
import run.halo.app.ecommerce.entity.ProductVariant.ProductVariantStatus;

class ProductPriceRangeServiceImplTest {

    /**
     * Builds a variant where a null string leaves the price unset.
     */
    static ProductVariant variant(String price, String original, PricingType type,
        ProductVariantStatus status) {
        return ProductVariant.builder()
            .price(price == null ? null : new BigDecimal(price))
            .originalPrice(original == null ? null : new BigDecimal(original))
            .pricingType(type).status(status).build();
    }

    @Test
    void rangeSkipsDraftAndInquiryVariantsAndNullPrices() {
        // Only the first two variants count. The one with null prices, the DRAFT one and the
        // INQUIRY one are skipped, which leaves prices 10 and 25.
        var summary = ProductPriceRangeServiceImpl.summarizePricing(List.of(
            variant("10", "30", PricingType.FIXED, ProductVariantStatus.PUBLISHED),
            variant("25", "20", PricingType.FIXED, ProductVariantStatus.PUBLISHED),
            variant(null, null, PricingType.FIXED, ProductVariantStatus.PUBLISHED),
            variant("1", "1", PricingType.FIXED, ProductVariantStatus.DRAFT),
            variant("99", "99", PricingType.INQUIRY, ProductVariantStatus.PUBLISHED)));
        assertThat(summary.minPrice()).isEqualByComparingTo("10");
        assertThat(summary.maxPrice()).isEqualByComparingTo("25");
        // The original-price range is taken across the counted variants independently of their
        // prices: 20 and 30 come from different variants than the 10 and 25.
        assertThat(summary.minOriginalPrice()).isEqualByComparingTo("20");
        assertThat(summary.maxOriginalPrice()).isEqualByComparingTo("30");
        // An empty list gives a null minimum price rather than zero.
        assertThat(ProductPriceRangeServiceImpl.summarizePricing(List.of()).minPrice()).isNull();
    }
}
