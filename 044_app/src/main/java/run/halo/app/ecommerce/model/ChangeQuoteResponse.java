/*
 * Quote for a subscription change, giving its direction, fee mode and charge, whether it is
 * allowed, and an optional block reason.
 */
package run.halo.app.ecommerce.model;

import java.math.BigDecimal;

import org.jspecify.annotations.Nullable;

import run.halo.app.ecommerce.entity.ChangeDirection;
import run.halo.app.ecommerce.entity.ChangeFeeMode;

public record ChangeQuoteResponse(
    Boolean changed,
    ChangeDirection direction,
    ChangeFeeMode feeMode,
    BigDecimal charge,
    Boolean allowed,
    @Nullable String blockReason) {

}
