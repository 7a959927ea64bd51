package run.halo.app.ecommerce.service;

import java.math.BigDecimal;

import org.jspecify.annotations.Nullable;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.ProductVariant;
import run.halo.app.ecommerce.entity.Subscription;
import run.halo.app.ecommerce.entity.SubscriptionPlan;

/**
 * Validation + payable-line quote for one subscription plan line.
 *
 * <p>The returned {@link SubscriptionLineQuote} names three distinct prices:
 * <ul>
 *   <li>{@link SubscriptionLineQuote#payableUnitPrice()} — the per-unit amount charged on the
 *       order line. The only trial-aware value (may be {@code 0}).</li>
 *   <li>{@link SubscriptionLineQuote#standardUnitPrice()} — the plan's non-trial unit price.</li>
 *   <li>{@link SubscriptionLineQuote#trialUnitPrice()} — the trial unit price.</li>
 * </ul>
 */
public interface SubscriptionLineQuoteService {

    /**
     * Validate and quote one subscription plan line.
     *
     * @param variantId the plan's backing variant id
     * @param planId the requested plan id
     * @return a {@link SubscriptionLineQuote} carrying the loaded plan, variant, quantity bounds,
     *         trial eligibility, and any active subscription for the same product
     */
    Mono<SubscriptionLineQuote> quote(@Nullable Long variantId, Long planId);

    /**
     * The quote for one subscription plan line. All price accessors are read-only projections
     * of the fields below.
     */
    record SubscriptionLineQuote(
            SubscriptionPlan plan,
            ProductVariant variant,
            int minQuantity,
            int maxQuantity,
            boolean trialEligible,
            @Nullable Subscription activeSubscription
    ) {

        /** The plan's trial unit price; {@code 0} when the plan defines none. */
        public BigDecimal trialUnitPrice() {
            // A null trial price reads as zero, so a plan without one charges nothing during an
            // eligible trial.
            return plan.getTrialPrice() == null ? BigDecimal.ZERO : plan.getTrialPrice();
        }

        /** The variant's non-trial unit price; {@code 0} when it has none. */
        public BigDecimal standardUnitPrice() {
            // A null variant price reads as zero rather than failing.
            return variant.getPrice() == null ? BigDecimal.ZERO : variant.getPrice();
        }

        /**
         * The per-unit amount charged on the order line: the trial price while the trial is
         * eligible, otherwise the standard price. The only trial-aware value; may be {@code 0}.
         */
        public BigDecimal payableUnitPrice() {
            // An eligible trial always uses the trial price, even when that price is zero, and
            // never the standard price.
            return trialEligible ? trialUnitPrice() : standardUnitPrice();
        }

        /**
         * True when the line targets an existing same-product subscription (a change) rather than
         * a net-new order.
         */
        public boolean appliesToActiveSubscription() {
            // Only the presence of the row is checked here, not its status.
            return activeSubscription != null;
        }
    }
}
