package io.arenadata.adcc.agent.metrics;

import io.arenadata.adcc.agent.metrics.model.GpMetrics;

/**
 * Reads the session, segment and command ids from a backend's command line.
 */
public interface GpMetricsProcessor {
    GpMetrics process(String cmd);
}
