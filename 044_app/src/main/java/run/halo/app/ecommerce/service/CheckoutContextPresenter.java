/*
 * Turns a stored checkout context into its response form by loading the variant and product for
 * each item. Variant ids are gathered into a set and loaded in one batch, then the product ids of
 * the found variants are loaded in a second batch. Both results are keyed by id in maps. Items are
 * then built from those maps in the context's own item order, and the remaining context fields are
 * copied as they are.
 */
package run.halo.app.ecommerce.service;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Product;
import run.halo.app.ecommerce.entity.ProductVariant;
import run.halo.app.ecommerce.model.CheckoutContext;
import run.halo.app.ecommerce.model.CheckoutContextResponse;
import run.halo.app.ecommerce.model.CheckoutItemResponse;
import run.halo.app.ecommerce.model.ProductResponse;
import run.halo.app.ecommerce.model.ProductVariantResponse;
import run.halo.app.ecommerce.model.VerifiedCheckoutItem;
import run.halo.app.ecommerce.repository.ProductRepository;
import run.halo.app.ecommerce.repository.ProductVariantRepository;

/**
 * Holds only the two repositories, so it keeps no state between calls.
 */
@Component
@RequiredArgsConstructor
public class CheckoutContextPresenter {

    private final ProductVariantRepository productVariantRepository;

    private final ProductRepository productRepository;

    public Mono<CheckoutContextResponse> present(CheckoutContext checkoutContext) {
        // A set removes duplicates, so items that share a variant cause only one lookup of it.
        Set<Long> productVariantIds = checkoutContext.getItems()
            .stream()
            .map(VerifiedCheckoutItem::getProductVariantId)
            .collect(Collectors.toSet());
        return productVariantRepository.findAllById(productVariantIds)
            .collectMap(ProductVariant::getId)
            .flatMap(variantMap -> {
                // Product ids come from the variants actually found, so products are loaded only
                // after the variant batch completes.
                Set<Long> productIds = variantMap.values()
                    .stream()
                    .map(ProductVariant::getProductId)
                    .collect(Collectors.toSet());
                return productRepository.findAllById(productIds)
                    .collectMap(Product::getId)
                    .map(productMap -> {
                        List<CheckoutItemResponse> items = checkoutContext.getItems()
                            .stream()
                            .map(item -> {
                                // Quantity, shipping rate and price come from the verified item
                                // and are not recomputed. The variant and product only supply the
                                // nested responses built by their mappers.
                                ProductVariant productVariant =
                                    variantMap.get(item.getProductVariantId());
                                Product product = productMap.get(productVariant.getProductId());
                                return CheckoutItemResponse.builder()
                                    .productVariant(ProductVariantResponse.toResponse(
                                        productVariant))
                                    .product(ProductResponse.mapProduct(product))
                                    .quantity(item.getQuantity())
                                    .selectedShippingRateId(item.getSelectedShippingRateId())
                                    .price(item.getPrice())
                                    .build();
                            })
                            .toList();
                        // Address, shipping flag, source and the calculated totals are copied
                        // directly from the context.
                        return CheckoutContextResponse.builder()
                            .id(checkoutContext.getId())
                            .items(items)
                            .isShippingRequired(checkoutContext.getIsShippingRequired())
                            .source(checkoutContext.getSource())
                            .selectedAddressId(checkoutContext.getSelectedAddressId())
                            .userAddress(checkoutContext.getUserAddress())
                            .calculateResult(checkoutContext.getCalculateResult())
                            .build();
                    });
            });
    }
}
