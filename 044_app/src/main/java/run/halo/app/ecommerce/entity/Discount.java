/*
 * Maps a row of discounts to a Lombok data class. The amount type is either PERCENTAGE or FIXED,
 * and a usage limit, a used count and start and end times go with it.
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
 * An order discount: applied automatically when it has no code, else when the buyer enters its code.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table("discounts")
public class Discount {

    @Id
    private Long id;

    private String name;

    private String code;

    private AmountType amountType;

    private BigDecimal amountValue;

    private BigDecimal minSubtotal;

    private Boolean enabled;

    /**
     * Boxed, so it may be null; this class never compares usedCount against it.
     */
    private Integer usageLimit;

    private Integer usedCount;

    private Instant startsAt;

    private Instant endsAt;

    private Instant createdAt;

    private Instant updatedAt;

    public enum AmountType {
        PERCENTAGE,
        FIXED
    }
}
