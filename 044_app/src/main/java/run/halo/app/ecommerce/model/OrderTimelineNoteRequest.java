package run.halo.app.ecommerce.model;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Size;

/**
 * A note an admin adds to an order timeline.
 */
public record OrderTimelineNoteRequest(
    @NotBlank @Size(max = 2000) String content) {
}
