/*
 * An immutable view of a stored product spec template, with its id, name, spec values and
 * timestamps, built through Lombok's builder.
 */
package run.halo.app.ecommerce.model;

import java.time.Instant;
import java.util.List;

import lombok.Builder;

import run.halo.app.ecommerce.entity.Product;

@Builder
public record ProductSpecTemplateResponse(
    Long id,
    String name,
    List<Product.SpecDefinitionValue> values,
    Instant createdAt,
    Instant updatedAt
) {
}
