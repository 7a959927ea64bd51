/*
 * A customer's saved shipping address in user_addresses, keeping each region level (province,
 * city, district) both as a display name and as a code.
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
 * A saved shipping address of a customer.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table("user_addresses")
public class UserAddress {

    @Id
    private Long id;

    /**
     * Id of the owning customer; nothing in this class limits a customer to one row, so a customer
     * may hold several addresses.
     */
    private Long customerId;

    private String firstName;

    private String lastName;

    private String contactPhone;

    private String province;

    private String provinceCode;

    private String city;

    private String cityCode;

    private String district;

    private String districtCode;

    private String streetAddress;

    private String postalCode;

    private Instant createdAt;

    private Instant updatedAt;
}
