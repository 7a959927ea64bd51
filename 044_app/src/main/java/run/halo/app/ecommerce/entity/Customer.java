/*
 * Maps a row of customers to a Lombok data class. Type marks a guest or a linked user, status is
 * ACTIVE or BLOCKED, and the order count, total spent and last-order time are stored values rather
 * than computed ones.
 */
package run.halo.app.ecommerce.entity;

import java.math.BigDecimal;
import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Table;

/**
 * A buyer: either linked to a host user or a guest known by e-mail.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table("customers")
public class Customer {

    @Id
    private Long id;

    private String userId;

    private String firstName;

    private String lastName;

    private String email;

    private String avatar;

    private String phone;

    private String note;

    /**
     * Boxed, so a null means no value was stored, which is distinct from false.
     */
    private Boolean acceptsMarketing;

    /**
     * The Integer and BigDecimal totals can be null on a fresh object, so any caller adding to
     * them must handle that case.
     */
    private Integer ordersCount;

    private BigDecimal totalSpent;

    private CustomerType type;

    private CustomerStatus status;

    private Instant createdAt;

    private Instant updatedAt;

    private Instant lastOrderAt;

    private Instant lastSeenAt;

    public enum CustomerStatus {
        ACTIVE,
        BLOCKED
    }

    public enum CustomerType {
        GUEST,
        USER
    }
}
