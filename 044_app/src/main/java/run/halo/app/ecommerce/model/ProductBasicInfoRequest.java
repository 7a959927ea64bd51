/*
 * Holds a product's basic fields for Bean Validation: the title must be non-blank, the handle must
 * be blank or up to 100 letters, digits and inner underscores or hyphens, and a category ID must
 * be positive.
 */
package run.halo.app.ecommerce.model;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;
import jakarta.validation.constraints.Positive;
import jakarta.validation.constraints.Size;

public record ProductBasicInfoRequest(
    @NotBlank
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    String title,

    @Pattern(regexp = "^\\s*$|^[\\p{L}\\p{N}](?:[\\p{L}\\p{N}_\\-]*[\\p{L}\\p{N}])?$")
    @Size(max = 100)
    String handle,

    String description,

    @Positive
    Long categoryId) {

}
