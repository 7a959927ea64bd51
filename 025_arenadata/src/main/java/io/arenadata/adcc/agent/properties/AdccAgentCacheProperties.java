package io.arenadata.adcc.agent.properties;

import java.time.Duration;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * OLAP mode caches: an active object not touched for activeTtl is dropped, checked every
 * refreshInterval; local lookups are kept for localTtl.
 */
@Getter
@Setter
@ConfigurationProperties(prefix = "adcc-agent.cache")
public class AdccAgentCacheProperties {
    private Duration activeTtl = Duration.ofMinutes(10);
    private Duration refreshInterval = Duration.ofMinutes(1);
    private Duration localTtl = Duration.ofSeconds(10);
}
