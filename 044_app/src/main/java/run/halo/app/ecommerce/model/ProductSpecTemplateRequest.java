/*
 * Request body of a product spec template: a required non-blank name and a list of spec values
 * with no constraints.
 */
package run.halo.app.ecommerce.model;

import jakarta.validation.constraints.NotBlank;

import java.util.List;

import lombok.Data;

import run.halo.app.ecommerce.entity.Product;

@Data
public class ProductSpecTemplateRequest {

    @NotBlank
    private String name;

    private List<Product.SpecDefinitionValue> values;
}
