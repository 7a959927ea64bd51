/*
 * Turns a loosely typed parameter map from theme templates into a paged product query, and fetches
 * single published products by handle. list binds the map to ProductListParams through Jackson,
 * normalises paging, sorting and filters, then delegates to ProductUcService and wraps the page as
 * a ListResult. getByHandle looks up the published product and expands it into a detail view
 * through the same service.
 */
package run.halo.app.ecommerce.finder.impl;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.util.StringUtils;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Product;
import run.halo.app.ecommerce.finder.ProductFinder;
import run.halo.app.ecommerce.model.ProductResponse;
import run.halo.app.ecommerce.repository.ProductRepository;
import run.halo.app.ecommerce.service.ProductUcService;
import run.halo.app.extension.ListResult;
import run.halo.app.infra.utils.SortUtils;
import run.halo.app.theme.finders.Finder;

import tools.jackson.databind.json.JsonMapper;

@Finder("productFinder")
@RequiredArgsConstructor
public class ProductFinderImpl implements ProductFinder {

    private final ProductUcService productUcService;
    private final ProductRepository productRepository;

    @Override
    public Mono<ListResult<ProductResponse>> list(Map<String, Object> param) {
        // Jackson throws IllegalArgumentException if a value cannot be bound to its field type,
        // for example a non-numeric page.
        var productListParams = JsonMapper.shared()
            .convertValue(param, ProductListParams.class);
        // Callers count pages from 1 and PageRequest counts from 0, so page=3 gives index 2; a
        // null, zero or negative page falls back to the first page.
        var pageNumber = Optional.ofNullable(productListParams.page())
            .filter(p -> p > 0)
            .map(p -> p - 1)
            .orElse(0);
        // Sizes outside 1..999 fall back to 10, so size=1000 also gives 10.
        var pageSize = Optional.ofNullable(productListParams.size())
            .filter(s -> s > 0 && s < 1000)
            .orElse(10);
        var sort = Optional.ofNullable(productListParams.sort())
            .map(SortUtils::resolve)
            .orElse(Sort.unsorted());
        var pageable = PageRequest.of(pageNumber, pageSize, sort);
        var queryBuilder = ProductUcService.ProductUcQuery.builder();
        // Blank keywords and non-positive category ids are dropped so they do not narrow the
        // query; price bounds are passed through as given.
        Optional.ofNullable(productListParams.keyword())
            .filter(k -> !k.isBlank())
            .ifPresent(queryBuilder::keyword);
        Optional.ofNullable(productListParams.categoryId())
            .filter(id -> id > 0)
            .ifPresent(queryBuilder::categoryId);
        Optional.ofNullable(productListParams.minPrice())
            .ifPresent(queryBuilder::minPrice);
        Optional.ofNullable(productListParams.maxPrice())
            .ifPresent(queryBuilder::maxPrice);
        return productUcService.query(queryBuilder.build(), pageable)
            .map(ListResult::fromPage);
    }

    @Override
    public Mono<ProductResponse> getByHandle(String handle) {
        // A null or blank handle completes empty without querying.
        if (!StringUtils.hasText(handle)) {
            return Mono.empty();
        }
        // Only PUBLISHED products match, so an unknown or unpublished handle also yields an empty
        // Mono.
        return productRepository.findOneByHandleAndStatus(handle, Product.ProductStatus.PUBLISHED)
            .flatMap(productUcService::getDetail);
    }

    /**
     * Binding target for the parameter map; keys that are absent become null fields.
     */
    record ProductListParams(
        Integer page,
        Integer size,
        List<String> sort,
        String keyword,
        Long categoryId,
        BigDecimal minPrice,
        BigDecimal maxPrice
    ) {
    }
}
