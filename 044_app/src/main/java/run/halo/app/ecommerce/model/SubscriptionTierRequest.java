/*
 * Holds a subscription tier as the client sends it. Lombok supplies the accessors, and Bean
 * Validation requires productId and a non-blank name.
 */
package run.halo.app.ecommerce.model;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.util.Map;

import lombok.Data;

import org.jspecify.annotations.Nullable;

/**
 * API request for a subscription tier.
 */
@Data
public class SubscriptionTierRequest {

    @NotNull
    private Long productId;

    @NotBlank
    private String name;

    private @Nullable String handle;

    private @Nullable Integer sortOrder;

    /**
     * Free-form JSON objects; null when omitted.
     */
    private @Nullable Map<String, Object> entitlements;

    private @Nullable Map<String, Object> metadata;
}
