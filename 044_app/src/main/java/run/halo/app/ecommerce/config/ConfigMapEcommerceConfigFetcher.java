/*
 * Reads and writes each settings group as JSON under its group key in one named ConfigMap, through
 * the reactive extension client. update is a read-modify-write on that map; it then re-reads the
 * group, so callers get the value as parsed back from storage.
 */
package run.halo.app.ecommerce.config;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

import run.halo.app.core.extension.ConfigMap;
import run.halo.app.extension.ReactiveExtensionClient;
import run.halo.app.infra.utils.JsonUtils;

/**
 * Keeps the shop settings in the host's extension store, as one ConfigMap whose data holds a JSON
 * text per group.
 */
@Component
@RequiredArgsConstructor
class ConfigMapEcommerceConfigFetcher implements EcommerceConfigFetcher {

    static final String CONFIG_MAP_NAME = "ecommerce-settings";

    private final ReactiveExtensionClient client;

    @Override
    public <T> Mono<T> fetch(String group, Class<T> type) {
        // Empty when the ConfigMap or the group key is missing: mapNotNull turns an absent key
        // into an empty Mono rather than an error.
        return client.fetch(ConfigMap.class, CONFIG_MAP_NAME)
            .mapNotNull(configMap -> configMap.getData().get(group))
            .map(json -> JsonUtils.jsonToObject(json, type));
    }

    @Override
    public <T> Mono<T> update(String group, Class<T> type, T value) {
        return client.fetch(ConfigMap.class, CONFIG_MAP_NAME)
            .flatMap(configMap -> {
                // Replaces only this group's JSON; the other groups in the map keep their entries.
                configMap.getData().put(group, JsonUtils.objectToJson(value));
                return client.update(configMap);
            })
            .switchIfEmpty(Mono.defer(() -> {
                var configMap = new ConfigMap();
                configMap.getMetadata().setName(CONFIG_MAP_NAME);
                configMap.getData().put(group, JsonUtils.objectToJson(value));
                return client.create(configMap);
            }))
            .then(fetch(group, type));
    }
}
