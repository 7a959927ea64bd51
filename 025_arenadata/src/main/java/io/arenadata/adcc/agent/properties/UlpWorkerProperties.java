package io.arenadata.adcc.agent.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Settings of the worker that receives the ULP messages; none is read by the handlers here.
 */
@ConfigurationProperties(prefix = "adcc-agent.ulp-worker")
public class UlpWorkerProperties {
}
