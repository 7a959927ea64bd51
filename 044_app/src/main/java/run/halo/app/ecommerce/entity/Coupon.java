/*
 * Maps a row of the coupons table to a Lombok data class; it reuses the discount amount type enum,
 * so a coupon is either PERCENTAGE or FIXED.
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
 * A coupon template handed out to customers.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table("coupons")
public class Coupon {

    @Id
    private Long id;

    private String name;

    private Discount.AmountType amountType;

    /**
     * Its meaning depends on amountType, and no range is checked here.
     */
    private BigDecimal amountValue;

    private BigDecimal minSubtotal;

    private Boolean combinableWithDiscount;

    private Boolean enabled;

    private Instant createdAt;

    private Instant updatedAt;
}
