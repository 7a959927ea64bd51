/*
 * Immutable value holding a process id, an expiration counter and the uptime, processor time and
 * byte read/written totals; equality compares all six components.
 */
package io.arenadata.adcc.agent.metrics.model;

public record ProcessMetricsCacheEntry(int processID,
                                       int expirationCounter,
                                       long uptime,
                                       long procTime,
                                       long bytesRead,
                                       long bytesWritten) {
}
