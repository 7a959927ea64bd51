package run.halo.app.ecommerce.model;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A checkout line after its variant, price and quantity were checked.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class VerifiedCheckoutItem {

    private Long cartItemId;

    private Long productVariantId;

    private Integer quantity;

    private BigDecimal price;

    private BigDecimal originalPrice;

    private Long selectedShippingRateId;
}
