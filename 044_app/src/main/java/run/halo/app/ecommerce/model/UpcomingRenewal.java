package run.halo.app.ecommerce.model;

import java.math.BigDecimal;
import java.time.Instant;

/**
 * The next billing event of a subscription: a renewal or the conversion of a trial, with its
 * amount and time.
 */
public record UpcomingRenewal(Kind kind, BigDecimal amount, Instant at) {
    /**
     * TRIAL_CONVERT marks the first charge when a trial ends; RENEWAL marks a regular period
     * charge.
     */
    public enum Kind { RENEWAL, TRIAL_CONVERT }
}
