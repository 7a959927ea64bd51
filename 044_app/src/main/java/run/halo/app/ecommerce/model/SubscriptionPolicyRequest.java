/*
 * Carries optional settings for a product's subscription policy. Every field may be null, and
 * Lombok generates getters, setters, a builder and both constructors.
 */
package run.halo.app.ecommerce.model;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.jspecify.annotations.Nullable;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SubscriptionPolicyRequest {
    @Nullable
    private Boolean singleSubscription;

    @Nullable
    private Boolean trialOncePerCustomer;

    @Nullable
    private Integer renewalLeadDays;

    @Nullable
    private Map<String, Object> metadata;
}
