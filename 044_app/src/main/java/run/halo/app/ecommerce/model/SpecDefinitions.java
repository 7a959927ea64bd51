/*
 * Wraps a product's list of specification definitions in a JSON-column holder. The create method
 * returns a filled holder in one call; the no-argument constructor leaves the data unset.
 */
package run.halo.app.ecommerce.model;

import java.util.List;

import tools.jackson.core.type.TypeReference;

import run.halo.app.ecommerce.config.DefaultJsonColumn;
import run.halo.app.ecommerce.entity.Product;

/**
 * The specification dimensions of a product, stored as one JSON column.
 */
public class SpecDefinitions extends DefaultJsonColumn<List<Product.SpecDefinition>> {

    public SpecDefinitions() {
        // The empty anonymous subclass keeps the generic list type available at runtime.
        super(new TypeReference<>() {
        });
    }

    public static SpecDefinitions create(List<Product.SpecDefinition> definitions) {
        var column = new SpecDefinitions();
        column.setData(definitions);
        return column;
    }
}
