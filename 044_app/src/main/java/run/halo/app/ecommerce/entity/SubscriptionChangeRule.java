/*
 * Maps a row of subscription_change_rules, keyed by product, from plan and to plan, with a
 * ChangeFeeMode, a fee amount, an enabled flag and a JsonMapColumn of metadata.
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

import run.halo.app.ecommerce.model.JsonMapColumn;


/**
 * The fee of a change from one plan to another.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table("subscription_change_rules")
public class SubscriptionChangeRule {

    @Id
    private Long id;

    private Long productId;

    private Long fromPlanId;

    private Long toPlanId;

    private ChangeFeeMode feeMode;

    /**
     * Stored for every fee mode; whether the FREE or PRORATED modes read it is left to callers.
     */
    private BigDecimal feeAmount;

    private Boolean enabled;

    private JsonMapColumn metadata;

    private Instant createdAt;

    private Instant updatedAt;
}
