/*
 * Loads every product whose status column equals the PUBLISHED name using raw SQL, then turns each
 * product into a search document. fetchAll first collects the products into a list so it can build
 * id lists from them. It then loads all descriptions in one bulk query and each referenced
 * category by id, and zips the two lookup maps. Finally it passes every product through convert in
 * list order. convert is static and works from its arguments alone, so a product without a
 * description or category still yields a document with empty content or an empty category list.
 */
package run.halo.app.search.product;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.jsoup.Jsoup;
import org.springframework.r2dbc.core.DatabaseClient;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Product;
import run.halo.app.ecommerce.entity.ProductCategory;
import run.halo.app.ecommerce.entity.ProductDescription;
import run.halo.app.ecommerce.repository.ProductCategoryRepository;
import run.halo.app.ecommerce.repository.ProductDescriptionRepository;
import run.halo.app.ecommerce.util.ProductPermalinks;
import run.halo.app.search.HaloDocument;
import run.halo.app.search.HaloDocumentsProvider;

/**
 * A {@link HaloDocumentsProvider} implementation for ecommerce products.
 * Fetches published products and converts them to {@link HaloDocument}s for search indexing.
 *
 * @see ProductPermalinks
 */
@Component
@RequiredArgsConstructor
public class ProductHaloDocumentsProvider implements HaloDocumentsProvider {

    /**
     * Serves as each document's type and as the prefix of its id.
     */
    public static final String PRODUCT_DOCUMENT_TYPE = "product.ecommerce.halo.run";

    private final DatabaseClient databaseClient;
    private final ProductDescriptionRepository productDescriptionRepository;
    private final ProductCategoryRepository productCategoryRepository;

    @Override
    public Flux<HaloDocument> fetchAll() {
        return fetchPublishedProducts()
            .collectList()
            .flatMapMany(products -> {
                // An empty product list ends the stream here, before any description or category
                // lookup is built.
                if (products.isEmpty()) {
                    return Flux.empty();
                }

                // Fetch all descriptions in bulk
                var productIds = products.stream()
                    .map(Product::getId)
                    .toList();

                // Keyed by product id; if two descriptions share a product id, the one emitted
                // later replaces the earlier entry.
                Mono<Map<Long, ProductDescription>> descriptionMapMono = productDescriptionRepository
                    .findByProductIdIn(productIds)
                    .collectMap(ProductDescription::getProductId);

                // Fetch each referenced category
                var categoryIds = products.stream()
                    .map(Product::getCategoryId)
                    .filter(Objects::nonNull)
                    .distinct()
                    .toList();

                // Each distinct category id gets its own findById call, run concurrently by
                // flatMap; an id with no stored row emits nothing, so it is simply absent from the
                // map.
                Mono<Map<Long, ProductCategory>> categoryMapMono = Flux.fromIterable(categoryIds)
                    .flatMap(categoryId -> productCategoryRepository.findById(categoryId)
                        .map(category -> Map.entry(categoryId, category)))
                    .collectMap(Map.Entry::getKey, Map.Entry::getValue);

                // Combine and convert
                return Mono.zip(descriptionMapMono, categoryMapMono)
                    .flatMapMany(tuple -> {
                        var descriptionMap = tuple.getT1();
                        var categoryMap = tuple.getT2();
                        // A missing map entry, including a product whose category id is null,
                        // hands null to convert as the description or category.
                        return Flux.fromIterable(products)
                            .map(product -> convert(
                                product,
                                descriptionMap.get(product.getId()),
                                categoryMap.get(product.getCategoryId())
                            ));
                    });
            });
    }

    /**
     * Returns the same constant that convert writes into each document's type field.
     */
    public String getType() {
        return PRODUCT_DOCUMENT_TYPE;
    }

    /**
     * Binds the enum's name as text, so the matched rows carry that same status string, and
     * valueOf maps it back to the enum.
     */
    private Flux<Product> fetchPublishedProducts() {
        return databaseClient
            .sql("SELECT * FROM products WHERE status = :status")
            .bind("status", Product.ProductStatus.PUBLISHED.name())
            .map((row, metadata) -> Product.builder()
                .id(row.get("id", Long.class))
                .handle(row.get("handle", String.class))
                .title(row.get("title", String.class))
                .description(row.get("description", String.class))
                .coverImageUrl(row.get("cover_image_url", String.class))
                .categoryId(row.get("category_id", Long.class))
                .status(Product.ProductStatus.valueOf(row.get("status", String.class)))
                .minPrice(row.get("min_price", BigDecimal.class))
                .maxPrice(row.get("max_price", BigDecimal.class))
                .minOriginalPrice(row.get("min_original_price", BigDecimal.class))
                .maxOriginalPrice(row.get("max_original_price", BigDecimal.class))
                .externalLinkUrl(row.get("external_link_url", String.class))
                .createdAt(row.get("created_at", Instant.class))
                .updatedAt(row.get("updated_at", Instant.class))
                .build())
            .all();
    }

    /**
     * Converts an ecommerce product, its description, and optional category into
     * a {@link HaloDocument}.
     *
     * @param product the product entity
     * @param description the product description (may be null)
     * @param category the product category (may be null)
     * @return the resulting {@link HaloDocument}
     */
    public static HaloDocument convert(Product product, ProductDescription description,
        ProductCategory category) {
        var haloDoc = new HaloDocument();
        Long productId = product.getId();

        // Core identity
        haloDoc.setMetadataName(String.valueOf(productId));
        haloDoc.setType(PRODUCT_DOCUMENT_TYPE);
        // Prefixing the type keeps ids apart from other document types; product 42 gets the id
        // product.ecommerce.halo.run-42.
        haloDoc.setId(PRODUCT_DOCUMENT_TYPE + "-" + productId);

        // Basic fields
        haloDoc.setTitle(product.getTitle());
        haloDoc.setDescription(product.getDescription());

        // Boolean flags
        haloDoc.setPublished(true);
        // These flags are constant because fetchAll only passes rows selected as PUBLISHED.
        haloDoc.setRecycled(false);
        haloDoc.setExposed(true);

        // A missing description becomes an empty string, so only a description whose own content
        // is null reaches the else branch.
        String content = description != null ? description.getContent() : "";
        // Jsoup parses the HTML and text() returns its visible text without tags, so <p>Red
        // <b>mug</b></p> becomes Red mug.
        if (content != null) {
            // Strip HTML tags for plain text search
            haloDoc.setContent(Jsoup.parse(content).text());
        } else {
            haloDoc.setContent("");
        }

        // Only the slug is indexed; a category without a slug gives an empty list, the same as
        // having no category.
        if (category != null && category.getSlug() != null) {
            haloDoc.setCategories(List.of(category.getSlug()));
        } else {
            haloDoc.setCategories(List.of());
        }

        // Products have no single author
        haloDoc.setOwnerName("system");

        // Timestamps
        haloDoc.setUpdateTimestamp(product.getUpdatedAt());
        // Without a stored creation time the current instant is used, so each reindex can record a
        // different value.
        haloDoc.setCreationTimestamp(
            product.getCreatedAt() != null ? product.getCreatedAt() : Instant.now());

        // Permalink
        String permalink = ProductPermalinks.of(product);
        // Gives /shop/products/ plus the trimmed, path-encoded handle when the handle has text,
        // otherwise /shop/product/ plus the id.
        haloDoc.setPermalink(permalink);

        // Custom annotations
        if (product.getMinPrice() != null) {
            // Set only when a minimum price exists; the value is BigDecimal.toString text, so
            // 19.90 stays 19.90.
            haloDoc.setAnnotations(Map.of("minPrice", product.getMinPrice().toString()));
        }

        return haloDoc;
    }
}
