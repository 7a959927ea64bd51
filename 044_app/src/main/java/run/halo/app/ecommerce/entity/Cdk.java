/*
 * Maps one row of the cdks table onto a Lombok data class with no logic of its own; callers fill
 * in the variant, order item, code, secret, status and times through the generated setters or
 * builder.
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
 * A delivery code (CDK) of a virtual variant, sold with an order item.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table("cdks")
public class Cdk {

    /**
     * Spring Data treats an entity with a null id as new, so saving it inserts a row rather than
     * updating one.
     */
    @Id
    private Long id;

    private Long productVariantId;

    private Long orderItemId;

    private String code;

    private String secret;

    /**
     * A plain string, not an enum, so this class puts no limit on which status values are stored.
     */
    private String status;

    private Instant soldAt;

    private Instant expireAt;

    private String remark;

    private Instant createdAt;

    private Instant updatedAt;
}
