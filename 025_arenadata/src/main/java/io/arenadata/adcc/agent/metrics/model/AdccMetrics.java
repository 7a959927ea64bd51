/*
 * Pairs the resource counters of a process with its session, segment and command ids; both parts
 * are set once in the constructor and have no setters.
 */
package io.arenadata.adcc.agent.metrics.model;

public class AdccMetrics {
    private final ProcessMetrics processMetrics;
    private final GpMetrics gpMetrics;

    public AdccMetrics(ProcessMetrics processMetrics, GpMetrics gpMetrics) {
        this.processMetrics = processMetrics;
        this.gpMetrics = gpMetrics;
    }

    public ProcessMetrics getProcessMetrics() {
        return processMetrics;
    }

    public GpMetrics getGpMetrics() {
        return gpMetrics;
    }

    @Override
    public String toString() {
        // Delegates to the toString of both parts, so the output nests their formats.
        return "AdccMetrics{" +
                "processMetrics=" + processMetrics +
                ", gpMetrics=" + gpMetrics +
                '}';
    }
}
