/*
 * Spring configuration that turns on annotation caching and supplies the cache manager and the
 * default key generator, which applies to every cached call that names no key of its own.
 */
package de.ixnovo.Kai.server;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.CachingConfigurer;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cache.concurrent.ConcurrentMapCacheManager;
import org.springframework.cache.interceptor.KeyGenerator;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The caches of the services (@Cacheable/@CacheEvict): one in-memory cache per name, the named
 * ones present from the start (ServerInfoService clears them by name), and keys from
 * {@link KaiCacheKeyGenerator}.
 */
@Configuration
@EnableCaching
public class KaiCache implements CachingConfigurer {
    static final String[] CACHE_NAMES = {"ABIBEREICH", "ABISTAMM", "ANLAGENTABLEAU", "BENUTZER", "BERECHTIGUNGEN",
            "CONNECTION", "DOCUMENTTEMPLATES", "ETIKETTEN", "FREIFELDDEF", "GANGLISTE", "INVENTAR", "LIZENZ", "MANDANTEN",
            "MENGENEINHEITEN", "MUSTER", "ORGEINHEITEN", "RAUMLISTE", "RUBRIKEN", "STANDORTE", "STAPEL", "SUCHKRITERIEN",
            "TABELLEN", "TYPEN", "WARTUNGSPAKETE", "ZAEHLLISTE"};

    @Autowired
    private KaiCacheKeyGenerator kaiCacheKeyGenerator;

    @Bean
    @Override
    public CacheManager cacheManager() {
        ConcurrentMapCacheManager manager = new ConcurrentMapCacheManager();
        // On a dynamic ConcurrentMapCacheManager, getCache creates an absent cache, so this loop
        // makes each listed cache exist before any call, as clearing by name needs.
        for (String name : CACHE_NAMES) manager.getCache(name);
        return manager;
    }

    @Override
    public KeyGenerator keyGenerator() {
        return kaiCacheKeyGenerator;
    }
}
