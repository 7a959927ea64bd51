/*
 * Delivery settings of one virtual product variant, stored in virtual_delivery_configs, with the
 * type-specific settings kept in the single config column.
 */
package run.halo.app.ecommerce.entity;

import java.time.Instant;


import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Table;

import run.halo.app.ecommerce.model.VirtualDeliveryConfigColumn;


/**
 * How a virtual variant is delivered.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table("virtual_delivery_configs")
public class VirtualDeliveryConfig {

    @Id
    private Long id;

    private Long productVariantId;

    /**
     * Decides how config is read; CDK is the only delivery type defined.
     */
    private DeliveryType deliveryType;

    private VirtualDeliveryConfigColumn config;

    /**
     * A boxed flag, so a row may hold null as well as true or false.
     */
    private Boolean isEnabled;

    private Instant createdAt;

    private Instant updatedAt;

    public enum DeliveryType {
        CDK
    }
}
