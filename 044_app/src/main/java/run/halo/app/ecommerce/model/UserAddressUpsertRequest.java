package run.halo.app.ecommerce.model;

import jakarta.validation.constraints.Size;

/**
 * A shipping address as a buyer enters it.
 */
public record UserAddressUpsertRequest(
    @Size(max = 100) String firstName,
    @Size(max = 100) String lastName,
    @Size(max = 50) String contactPhone,
    String province,
    String provinceCode,
    String city,
    String cityCode,
    String district,
    String districtCode,
    @Size(max = 255) String streetAddress,
    String postalCode
) {
}
