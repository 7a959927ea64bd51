/*
 * Creates the three named Caffeine caches once in the constructor and hands the same manager to
 * Spring as its CacheManager bean. @Cacheable-style lookups and invalidateAll therefore work on
 * the same instances.
 */
package com.db2.service.service;

import com.db2.service.constants.Db2ServiceConstants;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cache.caffeine.CaffeineCacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Service;

/**
 * Owns the result caches named by {@link com.db2.service.model.QueryCategory}: Caffeine caches
 * with the TTL and size limits of {@link Db2ServiceConstants}, and their invalidation.
 */
@Service
@EnableCaching
public class CacheService {

    private static final Logger log = LoggerFactory.getLogger(CacheService.class);

    /**
     * Created in the field initializer so the constructor can register caches on it before the
     * bean method returns it.
     */
    private final CaffeineCacheManager cacheManager = new CaffeineCacheManager();

    public CacheService() {
        // queryCache and aggregationCache share the query TTL but have different size limits.
        // metadataCache uses the schema TTL and its own size limit.
        cacheManager.registerCustomCache("queryCache", Caffeine.newBuilder()
                .expireAfterWrite(Db2ServiceConstants.CACHE_QUERY_TTL, TimeUnit.MILLISECONDS)
                .maximumSize(Db2ServiceConstants.CACHE_QUERY_MAX_SIZE).build());
        cacheManager.registerCustomCache("metadataCache", Caffeine.newBuilder()
                .expireAfterWrite(Db2ServiceConstants.CACHE_SCHEMA_TTL, TimeUnit.MILLISECONDS)
                .maximumSize(Db2ServiceConstants.CACHE_SCHEMA_MAX_SIZE).build());
        cacheManager.registerCustomCache("aggregationCache", Caffeine.newBuilder()
                .expireAfterWrite(Db2ServiceConstants.CACHE_QUERY_TTL, TimeUnit.MILLISECONDS)
                .maximumSize(Db2ServiceConstants.CACHE_GENERAL_MAX_SIZE).build());
    }

    @Bean
    public CacheManager cacheManager() {
        return cacheManager;
    }

    /**
     * Drops every cached result, after a statement changed data or schema or a connection closed.
     */
    public void invalidateAll() {
        // Covers every cache the manager knows by name, including any created on demand. All
        // entries are dropped, not only those of one connection or schema.
        for (String name : cacheManager.getCacheNames()) {
            cacheManager.getCache(name).clear();
        }
        log.info("Query caches invalidated");
    }
}
