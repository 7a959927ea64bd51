/*
 * Turns a stored UserAddress into the flat record the address API returns. Every field is copied
 * one-to-one through the Lombok builder, with no formatting, defaults or checks added.
 */
package run.halo.app.ecommerce.model;

import java.time.Instant;

import lombok.Builder;

import run.halo.app.ecommerce.entity.UserAddress;

/**
 * The builder is what toResponse uses, and any component left unset stays null.
 */
@Builder
public record UserAddressResponse(
    Long id,
    Long customerId,
    String firstName,
    String lastName,
    String contactPhone,
    String province,
    String provinceCode,
    String city,
    String cityCode,
    String district,
    String districtCode,
    String streetAddress,
    String postalCode,
    Instant createdAt,
    Instant updatedAt
) {

    /**
     * A null address throws. Null fields on the entity stay null, and the id, customer id and both
     * timestamps pass through exactly as the entity holds them.
     */
    public static UserAddressResponse toResponse(UserAddress address) {
        return UserAddressResponse.builder()
            .id(address.getId())
            .customerId(address.getCustomerId())
            .firstName(address.getFirstName())
            .lastName(address.getLastName())
            .contactPhone(address.getContactPhone())
            .province(address.getProvince())
            .provinceCode(address.getProvinceCode())
            .city(address.getCity())
            .cityCode(address.getCityCode())
            .district(address.getDistrict())
            .districtCode(address.getDistrictCode())
            .streetAddress(address.getStreetAddress())
            .postalCode(address.getPostalCode())
            .createdAt(address.getCreatedAt())
            .updatedAt(address.getUpdatedAt())
            .build();
    }
}
