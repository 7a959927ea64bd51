package run.halo.app.ecommerce.model;

import jakarta.validation.constraints.NotNull;

import lombok.Data;

import run.halo.app.ecommerce.entity.VirtualDeliveryConfig;

/**
 * API request for the virtual delivery of a variant.
 */
@Data
public class VirtualDeliveryConfigRequest {

    @NotNull
    private Long productVariantId;

    @NotNull
    private VirtualDeliveryConfig.DeliveryType deliveryType;

    private VirtualDeliveryConfigData config;

    private Boolean isEnabled;
}
