/*
 * Maps a row of product_spec_templates: a named spec dimension with its values held in one
 * TemplateValues column.
 */
package run.halo.app.ecommerce.entity;

import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Table;

import run.halo.app.ecommerce.model.TemplateValues;

/**
 * A reusable specification dimension (name unique) with the values seen so far.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table("product_spec_templates")
public class ProductSpecTemplate {

    @Id
    private Long id;

    private String name;

    /**
     * One column holds all the values, not one row per value.
     */
    private TemplateValues specValues;

    private Instant createdAt;

    private Instant updatedAt;
}
