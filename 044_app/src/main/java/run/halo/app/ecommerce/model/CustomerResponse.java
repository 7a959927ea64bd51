/*
 * Immutable customer view returned to callers, built from a Customer entity with the
 * Lombok-generated builder. toResponse reads the entity's identity, contact, marketing,
 * order-statistics, type, status and timestamp getters into the builder in one pass, and the
 * record itself carries no other logic.
 */
package run.halo.app.ecommerce.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.List;

import lombok.Builder;

import run.halo.app.ecommerce.entity.Customer;

/// Customer response model
///
@Schema(description = "客户信息")
@Builder
public record CustomerResponse(
    Long id,
    String userId,
    String firstName,
    String lastName,
    String email,
    String avatar,
    String phone,
    String note,
    List<String> tags,
    Boolean acceptsMarketing,
    Integer ordersCount,
    BigDecimal totalSpent,
    Customer.CustomerType type,
    Customer.CustomerStatus status,
    Instant createdAt,
    Instant lastOrderAt,
    Instant lastSeenAt) {

    /// Convert Customer entity to CustomerResponse
    ///
    /// @param customer The Customer entity
    /// @return CustomerResponse
    public static CustomerResponse toResponse(Customer customer) {
        // A null entity yields a null response instead of an exception, so callers mapping an
        // optional lookup must handle null themselves.
        if (customer == null) {
            return null;
        }

        // Values pass through unchanged with no defaults applied, so a null count or amount on the
        // entity stays null here.
        return CustomerResponse.builder()
            .id(customer.getId())
            .userId(customer.getUserId())
            .firstName(customer.getFirstName())
            .lastName(customer.getLastName())
            .email(customer.getEmail())
            .avatar(customer.getAvatar())
            .phone(customer.getPhone())
            .note(customer.getNote())
            .acceptsMarketing(customer.getAcceptsMarketing())
            .ordersCount(customer.getOrdersCount())
            .totalSpent(customer.getTotalSpent())
            .type(customer.getType())
            .status(customer.getStatus())
            .createdAt(customer.getCreatedAt())
            .lastOrderAt(customer.getLastOrderAt())
            .lastSeenAt(customer.getLastSeenAt())
            .build();
    }
}
