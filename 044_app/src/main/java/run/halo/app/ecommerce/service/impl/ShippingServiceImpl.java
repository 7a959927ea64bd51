/*
 * Decides from the checkout's item variants whether shipping applies; if it does, reads the flat
 * fee from the "shipping" settings group and emits it as the single fee detail.
 */
package run.halo.app.ecommerce.service.impl;

import java.math.BigDecimal;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;

import run.halo.app.ecommerce.config.EcommerceConfigFetcher;
import run.halo.app.ecommerce.model.CalculateResult;
import run.halo.app.ecommerce.service.ShippingService;

/**
 * One flat shipping fee (settings group "shipping", key flatRate; 0 when unset) for a checkout
 * with at least one variant that needs shipping; nothing otherwise.
 */
@Service
@RequiredArgsConstructor
class ShippingServiceImpl implements ShippingService {

    private final EcommerceConfigFetcher configFetcher;

    /**
     * The shape of the "shipping" settings group; a missing flatRate arrives as null and is
     * dropped by mapNotNull.
     */
    record ShippingSetting(BigDecimal flatRate) {
    }

    @Override
    public Flux<CalculateResult.ShippingFeeDetail> calculate(ShippingCalculationContext context) {
        var variants = context.productVariantMap();
        // Items whose variant id is not in the map are skipped, and a null flag counts as not
        // needing shipping; e.g. one item flagged null and one flagged true gives true.
        boolean shippingRequired = context.itemDetails().stream()
            .map(item -> variants.get(item.productVariantId()))
            .anyMatch(variant -> variant != null
                && Boolean.TRUE.equals(variant.getIsShippingRequired()));
        if (!shippingRequired) {
            return Flux.empty();
        }
        return configFetcher.fetch("shipping", ShippingSetting.class)
            .mapNotNull(ShippingSetting::flatRate)
            .defaultIfEmpty(BigDecimal.ZERO)
            .map(fee -> CalculateResult.ShippingFeeDetail.builder()
                .name("Flat rate")
                .shippingFee(fee)
                .build())
            .flux();
    }
}
