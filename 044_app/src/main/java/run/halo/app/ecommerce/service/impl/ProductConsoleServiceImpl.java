/*
 * Serves the console's product listing and single-product lookup as reactive R2DBC pipelines.
 * buildQuery turns the filter into a query, first fetching descendant category ids when a category
 * is given. query then selects one page of products, enriches the whole page through toResponses,
 * and counts every match to get the page total. getById goes through the same enrichment via
 * toResponse, so single and paged responses are built the same way. toResponses runs one batched
 * lookup per child table (descriptions, images and variants), keyed by product id, rather than one
 * lookup per product.
 */
package run.halo.app.ecommerce.service.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.r2dbc.core.R2dbcEntityTemplate;
import org.springframework.data.relational.core.query.Criteria;
import org.springframework.data.relational.core.query.Query;
import org.springframework.data.support.ReactivePageableExecutionUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Product;
import run.halo.app.ecommerce.entity.ProductDescription;
import run.halo.app.ecommerce.entity.ProductImage;
import run.halo.app.ecommerce.entity.ProductVariant;
import run.halo.app.ecommerce.model.ProductResponse;
import run.halo.app.ecommerce.repository.ProductDescriptionRepository;
import run.halo.app.ecommerce.repository.ProductImageRepository;
import run.halo.app.ecommerce.repository.ProductRepository;
import run.halo.app.ecommerce.repository.ProductVariantRepository;
import run.halo.app.ecommerce.service.ProductCategoryService;
import run.halo.app.ecommerce.service.ProductConsoleService;

@Service
@RequiredArgsConstructor
class ProductConsoleServiceImpl implements ProductConsoleService {

    private final R2dbcEntityTemplate entityTemplate;

    private final ProductRepository productRepository;

    private final ProductDescriptionRepository productDescriptionRepository;

    private final ProductImageRepository productImageRepository;

    private final ProductVariantRepository productVariantRepository;

    private final ProductCategoryService productCategoryService;

    @Override
    public Mono<Page<ProductResponse>> query(ProductConsoleQuery query, Pageable pageable) {
        return buildQuery(query)
            .flatMap(q -> entityTemplate.select(q.with(pageable), Product.class)
                .collectList()
                .flatMapMany(this::toResponses)
                .collectList()
                .flatMap(products -> {
                    // The count runs on q without the pageable, so it spans all matching rows.
                    // getPage may never subscribe to it when the page content alone fixes the
                    // total, such as a first page shorter than the page size.
                    var getCount = entityTemplate.count(q, Product.class);
                    return ReactivePageableExecutionUtils.getPage(products, pageable, getCount);
                }));
    }

    @Override
    public Mono<ProductResponse> getById(Long id) {
        return productRepository.findById(id)
            .flatMap(this::toResponse);
    }

    /**
     * single() expects exactly one element. With a one-product list, toResponses maps that product
     * one-to-one, so it emits exactly one response.
     */
    private Mono<ProductResponse> toResponse(Product product) {
        return toResponses(List.of(product)).single();
    }

    private Flux<ProductResponse> toResponses(List<Product> products) {
        // Returning early on an empty page skips all three child lookups and the zip.
        if (products.isEmpty()) {
            return Flux.empty();
        }
        var productIds = products.stream()
            .map(Product::getId)
            .toList();
        // collectMap keeps one description per product id; a later row with the same product id
        // replaces an earlier one.
        var descriptionMapMono = productDescriptionRepository.findByProductIdIn(productIds)
            .collectMap(ProductDescription::getProductId);
        // Within each product's list, images keep the ascending sortOrder of the query.
        // List.copyOf turns each group into an unmodifiable list.
        var imageMapMono = productImageRepository.findByProductIdInOrderBySortOrderAsc(productIds)
            .collectMultimap(ProductImage::getProductId)
            .map(multimap -> multimap.entrySet()
                .stream()
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> List.copyOf(entry.getValue()))));
        // groupingBy keeps the repository's row order inside each product's variant list.
        var variantMapMono = productVariantRepository.findByProductIdIn(productIds)
            .collectList()
            .map(variants -> variants.stream()
                .collect(Collectors.groupingBy(ProductVariant::getProductId)))
            .map(grouped -> grouped.entrySet()
                .stream()
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> List.copyOf(entry.getValue()))));
        // zip waits for all three maps. collectMap, collectMultimap and collectList each emit even
        // when no rows are found, so zip still fires. Responses follow the input product order,
        // which keeps the page order. A product with no description gets null; one with no images
        // or variants gets an empty list.
        return Mono.zip(descriptionMapMono, imageMapMono, variantMapMono)
            .flatMapMany(tuple -> {
                var descriptionMap = tuple.getT1();
                var imageMap = tuple.getT2();
                var variantMap = tuple.getT3();
                return Flux.fromIterable(products)
                    .map(product -> ProductResponse.mapProduct(product,
                        descriptionMap.get(product.getId()),
                        imageMap.getOrDefault(product.getId(), List.of()),
                        variantMap.getOrDefault(product.getId(), List.of())));
            });
    }

    private Mono<Query> buildQuery(ProductConsoleQuery query) {
        var criteria = new ArrayList<Criteria>();

        if (StringUtils.hasText(query.keyword())) {
            var keyword = query.keyword().trim();
            // The trimmed keyword is wrapped for substring matching, so "  shoe " becomes
            // "%shoe%". It is matched case-insensitively against title OR description, and that
            // pair is ANDed with the other filters.
            criteria.add(Criteria.where("title").like("%" + keyword + "%").ignoreCase(true)
                .or(Criteria.where("description").like("%" + keyword + "%").ignoreCase(true)));
        }

        if (!CollectionUtils.isEmpty(query.types())) {
            criteria.add(Criteria.where("productType").in(query.types()));
        }

        if (!CollectionUtils.isEmpty(query.statuses())) {
            criteria.add(Criteria.where("status").in(query.statuses()));
        }

        Mono<Void> categoryCriteriaMono = Mono.empty();
        if (query.categoryId() != null) {
            // The filter covers the chosen category and all of its descendants. For example,
            // category 5 with descendants 7 and 9 gives categoryId in [7, 9, 5]; distinct drops
            // repeats.
            categoryCriteriaMono = productCategoryService.getDescendantCategoryIds(query.categoryId())
                .concatWithValues(query.categoryId())
                .distinct()
                .collectList()
                .doOnNext(categoryIds -> criteria.add(Criteria.where("categoryId").in(categoryIds)))
                .then();
        }

        // fromSupplier delays building the Query until the category step has finished, so the
        // criterion added in doOnNext is included. With no filters, Criteria.from gets an empty
        // list and the query matches every product.
        return categoryCriteriaMono
            .then(Mono.fromSupplier(() -> Query.query(Criteria.from(criteria))));
    }
}
