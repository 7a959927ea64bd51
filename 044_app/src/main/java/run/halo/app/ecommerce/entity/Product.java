package run.halo.app.ecommerce.entity;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Table;

import run.halo.app.ecommerce.model.SpecDefinitions;

/**
 * A product of the catalogue; its prices live on its variants, and the price range here is kept
 * in step by the price range service.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table("products")
public class Product {

    @Id
    private Long id;

    private String handle;

    private String title;

    private String description;

    private String coverImageUrl;

    private ProductType productType;

    private SpecDefinitions specDefinition;

    private Long categoryId;

    private ProductStatus status;

    private String externalLinkUrl;

    private String externalLinkButtonText;

    private BigDecimal minPrice;

    private BigDecimal maxPrice;

    private BigDecimal minOriginalPrice;

    private BigDecimal maxOriginalPrice;

    private Instant createdAt;

    private Instant updatedAt;

    public enum ProductStatus {
        DRAFT,
        PUBLISHED
    }

    public enum ProductType {
        PHYSICAL,
        VIRTUAL,
        SUBSCRIPTION,
        EXTERNAL
    }

    /**
     * One specification dimension, such as a colour, with its allowed values.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SpecDefinition {
        private String id;
        private String name;
        private boolean usedForSku;
        private List<SpecDefinitionValue> values;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SpecDefinitionValue {
        private String id;
        private String value;
    }
}
