/*
 * Result of creating a subscription change, where the order id and code may be null and the
 * outcome is either applied or pending payment.
 */
package run.halo.app.ecommerce.model;

import java.math.BigDecimal;

import org.jspecify.annotations.Nullable;

public record ChangeCreateResponse(
    Long changeId,
    @Nullable Long orderId,
    @Nullable String orderCode,
    BigDecimal payableAmount,
    Outcome outcome) {

    public enum Outcome {
        APPLIED,
        PENDING_PAYMENT
    }

}
