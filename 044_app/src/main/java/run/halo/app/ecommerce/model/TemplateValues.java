/*
 * Wraps a specification template's list of values in a JSON-column holder. The create method
 * returns a filled holder; the no-argument constructor leaves the data unset.
 */
package run.halo.app.ecommerce.model;

import java.util.List;

import tools.jackson.core.type.TypeReference;

import run.halo.app.ecommerce.config.DefaultJsonColumn;
import run.halo.app.ecommerce.entity.Product;

/**
 * The values of a specification template, stored as one JSON column.
 */
public class TemplateValues extends DefaultJsonColumn<List<Product.SpecDefinitionValue>> {

    public TemplateValues() {
        // The empty anonymous subclass keeps the generic list type available at runtime.
        super(new TypeReference<>() {
        });
    }

    public static TemplateValues create(List<Product.SpecDefinitionValue> values) {
        var column = new TemplateValues();
        column.setData(values);
        return column;
    }
}
