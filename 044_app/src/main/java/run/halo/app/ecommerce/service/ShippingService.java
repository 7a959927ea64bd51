/*
 * Declares the shipping-fee calculation for a checkout, which emits its fee details as a flux.
 */
package run.halo.app.ecommerce.service;

import java.util.List;
import java.util.Map;

import lombok.Builder;

import reactor.core.publisher.Flux;

import run.halo.app.ecommerce.entity.ProductVariant;
import run.halo.app.ecommerce.model.CalculateResult;
import run.halo.app.ecommerce.model.CheckoutContext;

/**
 * Shipping fees of a checkout.
 */
public interface ShippingService {

    Flux<CalculateResult.ShippingFeeDetail> calculate(ShippingCalculationContext context);

    /**
     * Groups the calculation's inputs (the checkout, variants keyed by Long id and per-item price
     * details) and gets a Lombok builder.
     */
    @Builder
    record ShippingCalculationContext(
        CheckoutContext checkoutContext,
        Map<Long, ProductVariant> productVariantMap,
        List<CalculateResult.ItemPriceDetail> itemDetails
    ) {
    }
}
