/*
 * Builds the API view of a virtual delivery configuration from its entity and unwraps the JSON
 * column to the plain settings map.
 */
package run.halo.app.ecommerce.model;

import java.time.Instant;

import run.halo.app.ecommerce.entity.VirtualDeliveryConfig;

public record VirtualDeliveryConfigResponse(
    Long id,
    Long productVariantId,
    VirtualDeliveryConfig.DeliveryType deliveryType,
    VirtualDeliveryConfigData config,
    Boolean isEnabled,
    Instant createdAt,
    Instant updatedAt
) {

    public static VirtualDeliveryConfigResponse fromEntity(VirtualDeliveryConfig entity) {
        // A missing config column yields a null config rather than an error; otherwise the
        // column's data object is returned as is.
        return new VirtualDeliveryConfigResponse(entity.getId(), entity.getProductVariantId(),
            entity.getDeliveryType(),
            entity.getConfig() == null ? null : entity.getConfig().getData(),
            entity.getIsEnabled(), entity.getCreatedAt(), entity.getUpdatedAt());
    }
}
