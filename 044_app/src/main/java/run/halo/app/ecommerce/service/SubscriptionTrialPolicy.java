/*
 * Stateless rule deciding, from the plan, the policy and the customer's subscription history,
 * whether a new subscription may start with a free trial.
 */
package run.halo.app.ecommerce.service;

import run.halo.app.ecommerce.entity.SubscriptionPlan;
import run.halo.app.ecommerce.entity.SubscriptionPolicy;

/**
 * Decides whether a new subscription should enter a free trial.
 */
public final class SubscriptionTrialPolicy {

    private SubscriptionTrialPolicy() {
    }

    public static boolean isTrialAllowed(SubscriptionPlan plan, SubscriptionPolicy policy,
                                         boolean hasHistory) {
        // A null trialEnabled counts as false. Prior history blocks a trial only when
        // trialOncePerCustomer is exactly TRUE.
        return Boolean.TRUE.equals(plan.getTrialEnabled())
            && (!hasHistory || !Boolean.TRUE.equals(policy.getTrialOncePerCustomer()));
    }
}
