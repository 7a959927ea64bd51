/*
 * Maps a row of payment_methods to a Lombok data class; provider names the PaymentProvider, config
 * holds a PaymentMethodConfig, and a sales channel, an enabled flag and a sort order go with it.
 */
package run.halo.app.ecommerce.entity;

import java.time.Instant;


import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Table;

import run.halo.app.ecommerce.model.PaymentMethodConfig;


/**
 * A way to pay, served by one payment provider.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table("payment_methods")
public class PaymentMethod {

    @Id
    private Long id;

    private String name;

    private String description;

    private PaymentProvider provider;

    /**
     * A free string, with no set of values fixed here.
     */
    private String scene;

    private PaymentMethodConfig config;

    private Long salesChannelId;

    private Boolean isEnabled;

    private Integer sortOrder;

    private Instant createdAt;

    private Instant updatedAt;
}
