/*
 * Recomputes a product's stored price range from its variants. refresh by id loads the product,
 * failing with NotFoundException when it is absent, then hands off to refresh(Product). That
 * method reads every variant, reduces them with summarizePricing, and writes the four bounds plus
 * a timestamp in one repository update. It then copies the same values onto the passed-in Product,
 * so callers see the stored state without reloading it.
 */
package run.halo.app.ecommerce.service.impl;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Product;
import run.halo.app.ecommerce.entity.ProductVariant;
import run.halo.app.ecommerce.repository.PriceRangeSummary;
import run.halo.app.ecommerce.repository.ProductRepository;
import run.halo.app.ecommerce.repository.ProductVariantRepository;
import run.halo.app.ecommerce.service.ProductPriceRangeService;
import run.halo.app.infra.exception.NotFoundException;

@Service
@RequiredArgsConstructor
public class ProductPriceRangeServiceImpl implements ProductPriceRangeService {

    private final ProductRepository productRepository;

    private final ProductVariantRepository productVariantRepository;

    @Override
    public Mono<Product> refresh(Long productId) {
        return productRepository.findById(productId)
            .switchIfEmpty(Mono.error(() -> new NotFoundException("problemDetail.ecommerce.product.notFound",
                null, "Product not found")))
            .flatMap(this::refresh);
    }

    @Override
    public Mono<Product> refresh(Product product) {
        var productId = product.getId();
        return productVariantRepository.findByProductId(productId)
            .collectList()
            .flatMap(variants -> {
                var summary = summarizePricing(variants);
                // One Instant is reused for both the database write and the in-memory object, so
                // the two timestamps agree exactly.
                var updatedAt = Instant.now();
                return productRepository.updatePriceRange(productId, summary, updatedAt)
                    .flatMap(count -> {
                        // A count of zero means no row matched the id, for example when the
                        // product was deleted after it was read. The setters below run only after
                        // this check, so the caller's Product is left untouched on failure.
                        if (count == 0) {
                            return Mono.error(new NotFoundException("Product not found"));
                        }
                        product.setMinPrice(summary.minPrice());
                        product.setMaxPrice(summary.maxPrice());
                        product.setMinOriginalPrice(summary.minOriginalPrice());
                        product.setMaxOriginalPrice(summary.maxOriginalPrice());
                        product.setUpdatedAt(updatedAt);
                        return Mono.just(product);
                    });
            });
    }

    /**
     * Only published variants that are not priced by inquiry count. price and originalPrice are
     * tracked separately, so a variant with only a price still moves the price bounds. Example:
     * published variants (price 10, original 30) and (price 25, original null) give min 10, max
     * 25, original min 30, original max 30. When no variant qualifies, all four bounds are null.
     */
    static PriceRangeSummary summarizePricing(List<ProductVariant> variants) {
        BigDecimal minPrice = null;
        BigDecimal maxPrice = null;
        BigDecimal minOriginalPrice = null;
        BigDecimal maxOriginalPrice = null;

        for (var variant : variants) {
            if (!ProductVariant.ProductVariantStatus.PUBLISHED.equals(variant.getStatus())) {
                continue;
            }
            if (ProductVariant.PricingType.INQUIRY.equals(variant.getPricingType())) {
                continue;
            }
            var price = variant.getPrice();
            var originalPrice = variant.getOriginalPrice();
            if (price != null) {
                // The first non-null price seeds both bounds. compareTo ignores scale, so 10.0 and
                // 10.00 count as equal and do not replace each other.
                if (minPrice == null || price.compareTo(minPrice) < 0) {
                    minPrice = price;
                }
                if (maxPrice == null || price.compareTo(maxPrice) > 0) {
                    maxPrice = price;
                }
            }
            if (originalPrice != null) {
                if (minOriginalPrice == null
                        || originalPrice.compareTo(minOriginalPrice) < 0) {
                    minOriginalPrice = originalPrice;
                }
                if (maxOriginalPrice == null
                        || originalPrice.compareTo(maxOriginalPrice) > 0) {
                    maxOriginalPrice = originalPrice;
                }
            }
        }

        return new PriceRangeSummary(minPrice, maxPrice, minOriginalPrice, maxOriginalPrice);
    }
}
