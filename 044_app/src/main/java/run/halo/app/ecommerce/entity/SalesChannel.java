/*
 * Maps a row of sales_channels with a name, a code, a default flag and an enabled flag; this class
 * does not ensure that only one channel is the default.
 */
package run.halo.app.ecommerce.entity;

import java.time.Instant;


import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Table;

/**
 * A channel orders come in through (the storefront is the default).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table("sales_channels")
public class SalesChannel {

    @Id
    private Long id;

    private String name;

    private String code;

    private Boolean isDefault;

    private Boolean isEnabled;

    private Instant createdAt;

    private Instant updatedAt;
}
