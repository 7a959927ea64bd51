/*
 * Checks how the processor reads the con, seg and cmd numbers from a backend's process title into
 * GpMetrics. Each number that is missing comes back as -1.
 */
package io.arenadata.adcc.agent;

import static org.assertj.core.api.Assertions.assertThat;

import io.arenadata.adcc.agent.metrics.model.GpMetrics;
import io.arenadata.adcc.agent.metrics.service.GpMetricsProcessorImpl;

import org.junit.jupiter.api.Test;

class GpMetricsProcessorImplTest {
    private final GpMetricsProcessorImpl processor = new GpMetricsProcessorImpl();

    @Test
    void readsSessionSegmentAndCommandIds() {
        assertThat(processor.process("postgres:  6000, gpadmin db 10.0.0.1(4242) con12 seg3 cmd5 SELECT"))
                .isEqualTo(new GpMetrics(12, 3, 5));
        // On the coordinator there is no segment.
        assertThat(processor.process("postgres:  5432, gpadmin db [local] con7 cmd2 idle"))
                .isEqualTo(new GpMetrics(7, -1, 2));
        // An idle backend has no command id.
        assertThat(processor.process("postgres:  6000, gpadmin db 10.0.0.1(4242) con12 seg3 idle"))
                .isEqualTo(new GpMetrics(12, 3, -1));
        // A title with none of the three markers gives -1 in every field instead of failing.
        assertThat(processor.process("postgres: checkpointer")).isEqualTo(new GpMetrics(-1, -1, -1));
    }
}
