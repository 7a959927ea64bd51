package run.halo.app.ecommerce.config;

import reactor.core.publisher.Mono;

/**
 * Reads and writes one group of the shop's own settings.
 */
public interface EcommerceConfigFetcher {

    <T> Mono<T> fetch(String group, Class<T> type);

    <T> Mono<T> update(String group, Class<T> type, T value);
}
