/*
 * Declares reads and updates of the shop settings, a check for whether the shop is disabled, and a
 * filter function for functional routes.
 */
package run.halo.app.ecommerce.service;

import org.springframework.web.reactive.function.server.HandlerFilterFunction;
import org.springframework.web.reactive.function.server.ServerResponse;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.model.ShopSetting;

/**
 * The shop's settings and its on/off switch.
 */
public interface ShopService {

    Mono<ShopSetting> updateShopConfig(ShopSetting shopConfig);

    Mono<ShopSetting> getShopConfig();

    Mono<Boolean> isShopDisabled();

    HandlerFilterFunction<ServerResponse, ServerResponse> shopDisabledFilter();
}
