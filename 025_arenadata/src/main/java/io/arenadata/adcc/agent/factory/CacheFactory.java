package io.arenadata.adcc.agent.factory;

import com.google.common.cache.CacheBuilder;

import io.arenadata.adcc.agent.dto.ShortQueryGroupDto;
import io.arenadata.adcc.agent.olap.QuerySnapshot;
import io.arenadata.adcc.agent.olap.TransactionSnapshot;
import io.arenadata.adcc.agent.properties.AdccAgentCacheProperties;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.springframework.stereotype.Component;

/**
 * The maps that the OLAP mode state is kept in: plain maps for the active objects, and maps whose
 * entries expire after the local TTL for lookups.
 */
@Component
public class CacheFactory {
    private final AdccAgentCacheProperties properties;

    public CacheFactory(final AdccAgentCacheProperties properties) {
        this.properties = properties;
    }

    public Supplier<Map<String, QuerySnapshot>> getQueryCacheFactory() {
        return ConcurrentHashMap::new;
    }

    public Supplier<Map<String, TransactionSnapshot>> getTransactionCacheFactory() {
        return ConcurrentHashMap::new;
    }

    public Map<String, QuerySnapshot> getQuerySnapshotCache() {
        return expiring();
    }

    public Map<String, ShortQueryGroupDto> getShortQueryGroupCache() {
        return expiring();
    }

    private <V> Map<String, V> expiring() {
        return CacheBuilder.newBuilder().expireAfterWrite(properties.getLocalTtl()).<String, V>build().asMap();
    }
}
