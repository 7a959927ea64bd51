/*
 * Supplies the order code settings, filling each unset field from DEFAULT separately.
 */
package run.halo.app.ecommerce.service.impl;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.config.EcommerceConfigFetcher;
import run.halo.app.ecommerce.service.OrderCodeConfigService;

/**
 * Reads the "orderCode" settings group; without it codes are snowflake ids with no prefix.
 */
@Service
@RequiredArgsConstructor
class OrderCodeConfigServiceImpl implements OrderCodeConfigService {

    static final OrderCodeConfig DEFAULT = new OrderCodeConfig("snowflake", "");

    private final EcommerceConfigFetcher configFetcher;

    @Override
    public Mono<OrderCodeConfig> getConfig() {
        // A stored prefix with no strategy keeps its prefix and takes the default strategy. A
        // missing group yields DEFAULT as a whole.
        return configFetcher.fetch("orderCode", OrderCodeConfig.class)
            .map(config -> new OrderCodeConfig(
                config.strategy() == null ? DEFAULT.strategy() : config.strategy(),
                config.prefix() == null ? DEFAULT.prefix() : config.prefix()))
            .defaultIfEmpty(DEFAULT);
    }
}
