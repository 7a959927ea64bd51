/*
 * Maps a row of product_images: one image URL of a product with a sort order.
 */
package run.halo.app.ecommerce.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Table;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table("product_images")
public class ProductImage {

    @Id
    private Long id;

    private Long productId;

    private String imageUrl;

    private Integer sortOrder;
}
