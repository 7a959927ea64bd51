/*
 * Carries one specification value of a variant over the API. It converts lists of it to and from
 * the stored ProductVariant.SpecValue form field for field, without checks.
 */
package run.halo.app.ecommerce.model;

import java.util.List;

import run.halo.app.ecommerce.entity.ProductVariant;

/**
 * A variant's value in one specification dimension, as sent and returned by the API.
 */
public record SpecValuePayload(String specId, String specName, String valueId, String value) {

    /**
     * Builds one SpecValue per payload in the same order. The returned list is unmodifiable, and a
     * null list throws.
     */
    public static List<ProductVariant.SpecValue> to(List<SpecValuePayload> payloads) {
        return payloads.stream()
            .map(payload -> ProductVariant.SpecValue.builder()
                .specId(payload.specId())
                .specName(payload.specName())
                .valueId(payload.valueId())
                .value(payload.value())
                .build())
            .toList();
    }

    /**
     * The inverse of to, so a round trip keeps all four fields.
     */
    public static List<SpecValuePayload> from(List<ProductVariant.SpecValue> values) {
        return values.stream()
            .map(value -> new SpecValuePayload(value.getSpecId(), value.getSpecName(),
                value.getValueId(), value.getValue()))
            .toList();
    }
}
