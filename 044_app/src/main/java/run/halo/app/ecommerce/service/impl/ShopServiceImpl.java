/*
 * Reads and writes the shop settings in the e-commerce config store under the "shop" key, and
 * falls back to built-in defaults when nothing is stored. It also reads a disabled flag from the
 * system config. Updating loads the current settings and overwrites only three fields from the
 * request, so any other stored fields survive an update. The route filter relies on the disabled
 * check to decide whether a request reaches its handler.
 */
package run.halo.app.ecommerce.service.impl;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.web.reactive.function.server.HandlerFilterFunction;
import org.springframework.web.reactive.function.server.ServerResponse;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.config.EcommerceConfigFetcher;
import run.halo.app.ecommerce.model.ShopSetting;
import run.halo.app.ecommerce.model.ShopSystemSetting;
import run.halo.app.ecommerce.service.ShopService;
import run.halo.app.infra.SystemConfigFetcher;
import run.halo.app.infra.exception.NotFoundException;

@Service
@RequiredArgsConstructor
class ShopServiceImpl implements ShopService {

    private final SystemConfigFetcher systemConfigFetcher;
    private final EcommerceConfigFetcher ecommerceConfigFetcher;

    @Override
    public Mono<ShopSetting> updateShopConfig(ShopSetting shopConfig) {
        // Goes through getShopConfig, so the first save with nothing stored persists the defaults
        // plus the three copied fields.
        return getShopConfig()
            .flatMap(existing -> {
                existing.setContacts(shopConfig.getContacts());
                existing.setInquiryRedirectUrl(shopConfig.getInquiryRedirectUrl());
                // A null guest-checkout value in the request is saved as false, not null.
                existing.setGuestCheckoutEnabled(Boolean.TRUE.equals(shopConfig.getGuestCheckoutEnabled()));
                return ecommerceConfigFetcher.update("shop", ShopSetting.class, existing);
            });
    }

    @Override
    public Mono<ShopSetting> getShopConfig() {
        return ecommerceConfigFetcher.fetch("shop", ShopSetting.class)
            .switchIfEmpty(Mono.fromSupplier(ShopSetting::defaultSetting));
    }

    @Override
    public Mono<Boolean> isShopDisabled() {
        // A missing system setting and a null disabled value both end as false, so the shop counts
        // as enabled unless it is set to disabled.
        return systemConfigFetcher.fetch("shop", ShopSystemSetting.class)
            .mapNotNull(ShopSystemSetting::disabled)
            .defaultIfEmpty(false);
    }

    /**
     * When the check ends in the not-found error, then() never subscribes to the next handler's
     * result, so the route is not run.
     */
    @Override
    public HandlerFilterFunction<ServerResponse, ServerResponse> shopDisabledFilter() {
        // Responds with "not found" while the shop is disabled, otherwise passes through.
        return (request, next) -> isShopDisabled()
            .defaultIfEmpty(false)
            .filter(disabled -> !disabled)
            .switchIfEmpty(
                Mono.error(() -> new NotFoundException("problemDetail.shop.disabled", null, "Shop is disabled"))
            )
            .then(next.handle(request));
    }
}
