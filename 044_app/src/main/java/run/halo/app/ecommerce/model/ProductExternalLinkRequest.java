/*
 * Carries an external link URL and button label, capped at 1024 and 255 characters.
 */
package run.halo.app.ecommerce.model;

import jakarta.validation.constraints.Size;

public record ProductExternalLinkRequest(
    @Size(max = 1024)
    String externalLinkUrl,

    @Size(max = 255)
    String externalLinkButtonText
) {
}
