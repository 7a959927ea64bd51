package run.halo.app.ecommerce.entity;

import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Table;

/**
 * A node of the category tree; a category without a parent is a root.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table("product_categories")
public class ProductCategory {

    @Id
    private Long id;

    private Long parentId;

    private String name;

    private String slug;

    private Integer sortOrder;

    private Instant createdAt;

    private Instant updatedAt;
}
