package run.halo.app.ecommerce.service;

import org.springframework.util.StringUtils;

import run.halo.app.ecommerce.entity.OrderItem;
import run.halo.app.ecommerce.entity.SubscriptionPlan;

/** Builds {@link OrderItem.SubscriptionMetadata} for plan-pick lines. */
public final class SubscriptionOrderItemMetadata {

    /**
     * These type values are stored on order lines as plain strings, so renaming one breaks lines
     * that were already written.
     */
    public static final String TYPE_PURCHASE = "PURCHASE";
    public static final String TYPE_RENEWAL = "RENEWAL";
    public static final String TYPE_PLAN_CHANGE = "PLAN_CHANGE";
    public static final String TYPE_TRIAL_CONVERT = "TRIAL_CONVERT";

    /**
     * Fee type marking an order line priced as a trial. Provisioning reads it to decide whether
     * the purchase starts a trial.
     */
    public static final String FEE_TYPE_TRIAL = "TRIAL";

    /**
     * The constructor is private because this class only holds static helpers.
     */
    private SubscriptionOrderItemMetadata() {
    }

    /** Build a fresh metadata carrying only the kind and the plan being sold. */
    public static OrderItem.SubscriptionMetadata plan(String type, SubscriptionPlan plan) {
        var metadata = OrderItem.SubscriptionMetadata.builder()
                .type(type)
                .planId(plan.getId())
                .build();
        // Display fields are filled only where they are still blank, so on this new metadata they
        // all come from the plan.
        fillPlanDisplay(metadata, plan);
        return metadata;
    }

    /**
     * Enrich an order line with subscription metadata.
     *
     * <p>Values the caller has already set (e.g. {@code type=PLAN_CHANGE}) are kept; a missing
     * type defaults to {@code PURCHASE}, and a missing {@code planId} and the plan display fields
     * are filled in from the plan.
     */
    public static void annotate(OrderItem item, SubscriptionPlan plan) {
        // A null item or plan turns the whole call into a no-op, with no error.
        if (item == null || plan == null) {
            return;
        }
        var metadata = item.getSubscriptionMetadata();
        if (metadata == null) {
            metadata = new OrderItem.SubscriptionMetadata();
        }
        // A blank type, not just a null one, is replaced with PURCHASE.
        if (!StringUtils.hasText(metadata.getType())) {
            metadata.setType(TYPE_PURCHASE);
        }
        if (metadata.getPlanId() == null) {
            metadata.setPlanId(plan.getId());
        }
        fillPlanDisplay(metadata, plan);
        // The metadata is written back because it may have been created above when the item had
        // none.
        item.setSubscriptionMetadata(metadata);
    }

    /**
     * Fields that are already set are never overwritten. Period and mode stay blank when the plan
     * has no value for them.
     */
    public static void fillPlanDisplay(OrderItem.SubscriptionMetadata metadata,
                                       SubscriptionPlan plan) {
        if (!StringUtils.hasText(metadata.getPlanName())) {
            metadata.setPlanName(plan.getName());
        }
        if (!StringUtils.hasText(metadata.getBillingPeriod()) && plan.getBillingPeriod() != null) {
            metadata.setBillingPeriod(plan.getBillingPeriod().name());
        }
        if (!StringUtils.hasText(metadata.getBillingMode()) && plan.getBillingMode() != null) {
            metadata.setBillingMode(plan.getBillingMode().name());
        }
    }
}
