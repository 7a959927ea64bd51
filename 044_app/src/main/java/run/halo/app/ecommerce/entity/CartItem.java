/*
 * A row of cart_items mapped by Spring Data; Lombok generates the accessors, equals and hashCode,
 * a builder and both constructors.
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
 * A variant in a customer's cart.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table("cart_items")
public class CartItem {

    /**
     * Null until the row is inserted; Spring Data treats a null id as a new entity.
     */
    @Id
    private Long id;

    private Long customerId;

    private Long productVariantId;

    private Integer quantity;

    private Instant createdAt;

    private Instant updatedAt;
}
