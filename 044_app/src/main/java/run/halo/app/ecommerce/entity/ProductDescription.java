package run.halo.app.ecommerce.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Table;

/**
 * The rich-text content of a product, kept apart from the product row.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table("product_descriptions")
public class ProductDescription {

    @Id
    private Long id;

    private Long productId;

    private String content;
}
