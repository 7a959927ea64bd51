/*
 * Serves the user-facing product catalogue: a paged search over published products and a detail
 * view for one product. query builds criteria through buildQuery, selects one page, maps each row
 * to a response without descriptions, images or variants, and counts every match for the total.
 * getDetail takes a Product that is already loaded and fetches its published variants, sorted
 * images and optional description in parallel.
 */
package run.halo.app.ecommerce.service.impl;

import java.util.ArrayList;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.r2dbc.core.R2dbcEntityTemplate;
import org.springframework.data.relational.core.query.Criteria;
import org.springframework.data.relational.core.query.Query;
import org.springframework.data.support.ReactivePageableExecutionUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Product;
import run.halo.app.ecommerce.entity.ProductVariant;
import run.halo.app.ecommerce.model.ProductResponse;
import run.halo.app.ecommerce.repository.ProductDescriptionRepository;
import run.halo.app.ecommerce.repository.ProductImageRepository;
import run.halo.app.ecommerce.repository.ProductVariantRepository;
import run.halo.app.ecommerce.service.ProductCategoryService;
import run.halo.app.ecommerce.service.ProductUcService;

@Service
@RequiredArgsConstructor
class ProductUcServiceImpl implements ProductUcService {

    private final R2dbcEntityTemplate entityTemplate;

    private final ProductCategoryService productCategoryService;

    private final ProductVariantRepository productVariantRepository;

    private final ProductImageRepository imageRepository;

    private final ProductDescriptionRepository descriptionRepository;

    @Override
    public Mono<Page<ProductResponse>> query(ProductUcQuery query, Pageable pageable) {
        return buildQuery(query)
            .flatMap(q -> entityTemplate.select(q.with(pageable), Product.class)
                .map(ProductResponse::mapProduct)
                .collectList()
                .flatMap(content -> {
                    // The count uses the unpaged query, so the total covers every matching
                    // product. getPage may skip it when the page alone determines the total.
                    var count = entityTemplate.count(q, Product.class);
                    return ReactivePageableExecutionUtils.getPage(content, pageable, count);
                }));
    }

    @Override
    public Mono<ProductResponse> getDetail(Product product) {
        var productId = product.getId();
        // Only published variants appear in the detail view.
        var getVariants = productVariantRepository.findAllByProductIdAndStatus(productId,
                ProductVariant.ProductVariantStatus.PUBLISHED)
            .collectList();
        var getImages = imageRepository.findByProductIdOrderBySortOrderAsc(productId)
            .collectList();
        // Wrapping in Optional makes this source always emit. Mono.zip completes empty when any
        // source is empty, so a product without a description would otherwise yield no detail at
        // all.
        var getContent = descriptionRepository.findByProductId(productId)
            .map(Optional::of)
            .defaultIfEmpty(Optional.empty());

        // mapProduct takes description, images and variants in that order, which is the reverse of
        // the tuple order.
        return Mono.zip(getVariants, getImages, getContent)
            .map(tuple ->
                ProductResponse.mapProduct(product, tuple.getT3().orElse(null), tuple.getT2(),
                    tuple.getT1())
            );
    }

    private Mono<Query> buildQuery(ProductUcQuery query) {
        var criteria = new ArrayList<Criteria>();

        // Only show published products
        criteria.add(Criteria.where("status").is(Product.ProductStatus.PUBLISHED));

        // Here the keyword is matched only against title and is not trimmed.
        if (StringUtils.hasText(query.keyword())) {
            criteria.add(Criteria.where("title")
                .like("%" + query.keyword() + "%")
                .ignoreCase(true));
        }

        var minPrice = query.minPrice();
        if (minPrice != null) {
            // Together with the maxPrice filter, this keeps products whose price range overlaps
            // the requested one. For a request of 50–100, a product priced 80–120 matches because
            // 120 ≥ 50 and 80 ≤ 100, while one priced 10–40 does not. A null price column never
            // satisfies the SQL comparison, so such products are excluded whenever a bound is
            // given.
            criteria.add(Criteria.where("maxPrice").greaterThanOrEquals(minPrice));
        }

        var maxPrice = query.maxPrice();
        if (maxPrice != null) {
            criteria.add(Criteria.where("minPrice").lessThanOrEquals(maxPrice));
        }

        Mono<Void> categoryCriteriaMono = Mono.empty();
        if (query.categoryId() != null) {
            // The category filter covers the chosen category plus all of its descendants, with
            // duplicates removed.
            categoryCriteriaMono = productCategoryService.getDescendantCategoryIds(query.categoryId())
                .concatWithValues(query.categoryId())
                .distinct()
                .collectList()
                .doOnNext(categoryIds -> criteria.add(Criteria.where("categoryId").in(categoryIds)))
                .then();
        }

        // fromSupplier waits until the category step has added its criterion before building the
        // query. The published-status criterion is always present, so the query is never
        // unfiltered.
        return categoryCriteriaMono
            .then(Mono.fromSupplier(() -> Query.query(Criteria.from(criteria))));
    }
}
