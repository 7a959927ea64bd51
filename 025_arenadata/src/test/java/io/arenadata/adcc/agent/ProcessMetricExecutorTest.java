/*
 * Checks ProcessMetricExecutor with a mocked client and metric service. One run must turn the
 * AdccMetrics into a single ProcessMetricSnapshot carrying the host name, the cluster id and
 * copied entries. Nothing may be sent when the cluster is archived or no metrics come back.
 */
package io.arenadata.adcc.agent;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import ADBCC.agent.ProcessMetricSnapshot;

import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.metrics.ProcessMetricService;
import io.arenadata.adcc.agent.metrics.executor.ProcessMetricExecutor;
import io.arenadata.adcc.agent.metrics.model.AdccMetrics;
import io.arenadata.adcc.agent.metrics.model.GpMetrics;
import io.arenadata.adcc.agent.metrics.model.ProcessMetrics;
import io.arenadata.adcc.agent.properties.AdccAgentProperties;
import io.arenadata.adcc.agent.properties.ProcessMetricExecutorProperties;
import io.arenadata.adcc.agent.provider.ClusterArchivedProvider;
import io.arenadata.adcc.agent.provider.CounterServiceProvider;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

class ProcessMetricExecutorTest {
    private final AdccClient client = mock(AdccClient.class);
    private final ProcessMetricService service = mock(ProcessMetricService.class);
    private final AdccAgentProperties agentProperties = new AdccAgentProperties();
    private final ProcessMetricExecutorProperties properties = new ProcessMetricExecutorProperties();
    private final CounterServiceProvider counters = new CounterServiceProvider();

    private ProcessMetricExecutor executor() {
        // Set before each construction, because the snapshot's cluster id is derived from this
        // name.
        agentProperties.setClusterName("Local");
        return new ProcessMetricExecutor(client, service, agentProperties, properties,
                new ClusterArchivedProvider(agentProperties), counters);
    }

    private static AdccMetrics metrics(int ccnt) {
        // Only the last GpMetrics value, the ccnt, changes between calls.
        return new AdccMetrics(new ProcessMetrics(1, 2, 3, 4, 5, 6, 7, 8, 1, 0, 0, 0, 0), new GpMetrics(10, 1, ccnt));
    }

    @Test
    void appendsCopiesWithDerivedCcnt() {
        // Copy factor 2 gives each original ccnt c the slots c*3 to c*3+2, matching
        // Utils.getCopyCcnt. For 4 the copies are 13 and 14, and for 5 they are 16 and 17.
        properties.setCopyFactor(2);
        properties.setHostName("seg-host");
        when(service.getMetrics()).thenReturn(List.of(metrics(4), metrics(5)));

        executor().execute();

        ArgumentCaptor<ProcessMetricSnapshot> sent = ArgumentCaptor.forClass(ProcessMetricSnapshot.class);
        verify(client).sendMetrics(sent.capture());
        assertThat(sent.getValue().getHostName()).isEqualTo("seg-host");
        // The cluster id is the hash of the lower-cased name, so Local gives the same id as local.
        assertThat(sent.getValue().getCluster()).isEqualTo("local".hashCode());
        // The originals come first in their own order, followed by the copies of each in turn.
        assertThat(sent.getValue().getMetricsList()).extracting(ProcessMetricSnapshot.ProcessMetric::getCcnt)
                .containsExactly(4, 5, 13, 14, 16, 17);
        // Only the collected AdccMetrics are counted in, not the copies, so two items give 2.
        assertThat(counters.getIn().get("AdccMetrics")).isEqualTo(2L);
    }

    @Test
    void sendsNothingWhenArchivedOrEmpty() {
        when(service.getMetrics()).thenReturn(List.of());
        executor().execute();

        agentProperties.setClusterArchived(true);
        executor().execute();

        verify(client, never()).sendMetrics(any());
        // Only the first run asked the service for metrics. The archived run stopped before
        // calling it.
        verify(service).getMetrics();
    }
}
