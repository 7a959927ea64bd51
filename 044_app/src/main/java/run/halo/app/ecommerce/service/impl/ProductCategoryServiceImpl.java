/*
 * Builds views of the product category tree from one load of all categories, sorted by sort order
 * and then by id. childrenByParent groups that list by parent id. getDescendantCategoryIds walks
 * those groups iteratively, and listTree builds nested responses from the roots through toNode.
 */
package run.halo.app.ecommerce.service.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;

import run.halo.app.ecommerce.entity.ProductCategory;
import run.halo.app.ecommerce.model.ProductCategoryResponse;
import run.halo.app.ecommerce.repository.ProductCategoryRepository;
import run.halo.app.ecommerce.service.ProductCategoryService;

@Service
@RequiredArgsConstructor
class ProductCategoryServiceImpl implements ProductCategoryService {

    private final ProductCategoryRepository productCategoryRepository;

    @Override
    public Flux<Long> getDescendantCategoryIds(Long categoryId) {
        return productCategoryRepository.findAllByOrderBySortOrderAscIdAsc()
            .collectList()
            .flatMapIterable(categories -> {
                var children = childrenByParent(categories);
                var result = new ArrayList<Long>();
                var seen = new HashSet<Long>();
                // The pending list works as a stack, so the walk is depth-first. Example: if 1 has
                // children 2 and 3, and 2 has child 4, starting at 1 pops 1 and adds 2 and 3, then
                // pops 3 and finds nothing, then pops 2 and adds 4. The result is 2, 3, 4.
                var pending = new ArrayList<>(List.of(categoryId));
                while (!pending.isEmpty()) {
                    var parentId = pending.removeLast();
                    for (var child : children.getOrDefault(parentId, List.of())) {
                        // The seen set admits each id once, so a category listed twice or a loop
                        // of parents neither repeats ids nor walks forever.
                        if (seen.add(child.getId())) {
                            result.add(child.getId());
                            pending.add(child.getId());
                        }
                    }
                }
                return result;
            });
    }

    @Override
    public Flux<ProductCategoryResponse> listTree() {
        return productCategoryRepository.findAllByOrderBySortOrderAscIdAsc()
            .collectList()
            .flatMapIterable(categories -> {
                var children = childrenByParent(categories);
                // Only categories with no parent are roots. A category whose parent is not in the
                // list is reached from no root, so it stays out of the tree.
                return categories.stream()
                    .filter(category -> category.getParentId() == null)
                    .map(category -> toNode(category, children))
                    .toList();
            });
    }

    /**
     * Grouping keeps the load order, so each child list is sorted like the full list.
     */
    private static Map<Long, List<ProductCategory>> childrenByParent(
        List<ProductCategory> categories) {
        return categories.stream()
            .filter(category -> category.getParentId() != null)
            .collect(Collectors.groupingBy(ProductCategory::getParentId));
    }

    /**
     * Recurses into the children. A category listed as its own child is skipped, which stops that
     * case from recursing into itself.
     */
    private static ProductCategoryResponse toNode(ProductCategory category,
        Map<Long, List<ProductCategory>> children) {
        return ProductCategoryResponse.builder()
            .id(category.getId())
            .parentId(category.getParentId())
            .name(category.getName())
            .slug(category.getSlug())
            .sortOrder(category.getSortOrder())
            .children(children.getOrDefault(category.getId(), List.of()).stream()
                .filter(child -> !Objects.equals(child.getId(), category.getId()))
                .map(child -> toNode(child, children))
                .toList())
            .build();
    }
}
