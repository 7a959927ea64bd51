package run.halo.app.ecommerce.model;

import java.util.HashSet;
import java.util.List;

import run.halo.app.ecommerce.entity.Product;
import run.halo.app.ecommerce.exception.BadRequestException;

/**
 * Spec-definition payload with conversion and validation helpers.
 */
public record SpecDefinitionPayload(
    String id,
    String name,
    boolean usedForSku,
    List<Product.SpecDefinitionValue> values
) {
    /**
     * Convert payloads into entity {@link Product.SpecDefinition} list. Returns
     * {@code null} when the input itself is null.
     */
    public static List<Product.SpecDefinition> to(List<SpecDefinitionPayload> payloads) {
        if (payloads == null) {
            return null;
        }
        return payloads.stream()
            .map(payload -> {
                // Validation runs per payload inside the stream, so the first spec with duplicate
                // values aborts the whole conversion with a bad request.
                requireUniqueValues(payload.name(), payload.values());
                return Product.SpecDefinition.builder()
                    .id(payload.id())
                    .name(payload.name())
                    .usedForSku(payload.usedForSku())
                    .values(payload.values())
                    .build();
            })
            .toList();
    }

    /**
     * Reject duplicate values inside a single spec dimension. Comparison is
     * trim-only and case sensitive.
     */
    public static void requireUniqueValues(String name, List<Product.SpecDefinitionValue> values) {
        // A null value list is accepted as having nothing to check.
        if (values == null) {
            return;
        }
        var seen = new HashSet<String>();
        for (var value : values) {
            // Null entries and null values are skipped, so any number of them never count as
            // duplicates.
            if (value == null || value.getValue() == null) {
                continue;
            }
            // Only surrounding whitespace is ignored: " Red" and "Red" clash, but "red" and "Red"
            // do not. The stored values themselves are left untrimmed.
            var normalized = value.getValue().trim();
            if (!seen.add(normalized)) {
                throw new BadRequestException("Duplicate values in attribute " + name);
            }
        }
    }

    /**
     * Convert entity {@link Product.SpecDefinition} list to response payloads.
     */
    public static List<SpecDefinitionPayload> from(List<Product.SpecDefinition> definitions) {
        // Null in gives null out, matching the to method, so callers must tell an absent list from
        // an empty one.
        if (definitions == null) {
            return null;
        }
        return definitions.stream()
            .map(definition -> new SpecDefinitionPayload(
                definition.getId(),
                definition.getName(),
                definition.isUsedForSku(),
                definition.getValues()
            ))
            .toList();
    }
}
