package run.halo.app.ecommerce.service;

import reactor.core.publisher.Mono;

/**
 * How order codes are made: the strategy ("snowflake" or "uuid") and a prefix template.
 */
public interface OrderCodeConfigService {

    Mono<OrderCodeConfig> getConfig();

    record OrderCodeConfig(String strategy, String prefix) {
    }
}
