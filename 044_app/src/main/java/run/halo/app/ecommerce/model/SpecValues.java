/*
 * Wraps a variant's list of specification values in a JSON-column holder. The create method
 * returns a filled holder; the no-argument constructor leaves the data unset.
 */
package run.halo.app.ecommerce.model;

import java.util.List;

import tools.jackson.core.type.TypeReference;

import run.halo.app.ecommerce.config.DefaultJsonColumn;
import run.halo.app.ecommerce.entity.ProductVariant;

/**
 * The specification values of a variant, stored as one JSON column.
 */
public class SpecValues extends DefaultJsonColumn<List<ProductVariant.SpecValue>> {

    public SpecValues() {
        // The empty anonymous subclass keeps the generic list type available at runtime.
        super(new TypeReference<>() {
        });
    }

    public static SpecValues create(List<ProductVariant.SpecValue> values) {
        var column = new SpecValues();
        column.setData(values);
        return column;
    }
}
