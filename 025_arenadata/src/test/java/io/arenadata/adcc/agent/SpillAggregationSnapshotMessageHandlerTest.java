/*
 * Checks that the spill snapshot handler counts each payload that parses as a
 * SpillAggregateSnapshot. Payloads that do not parse are dropped and leave no key.
 */
package io.arenadata.adcc.agent;

import static org.assertj.core.api.Assertions.assertThat;

import ADBCC.agent.SpillAggregateSnapshot;

import io.arenadata.adcc.agent.properties.ProcessMetricExecutorProperties;
import io.arenadata.adcc.agent.properties.UlpWorkerProperties;
import io.arenadata.adcc.agent.ulp.handlers.SpillAggregationSnapshotMessageHandler;
import io.arenadata.adcc.common.service.CounterService;

import org.junit.jupiter.api.Test;

class SpillAggregationSnapshotMessageHandlerTest {

    @Test
    void countsSnapshotsAndDropsThemAndIgnoresBrokenPayloads() {
        CounterService<String> inCounter = new CounterService<>();
        SpillAggregationSnapshotMessageHandler handler = new SpillAggregationSnapshotMessageHandler(
                new UlpWorkerProperties(), new ProcessMetricExecutorProperties(), inCounter);

        // The default instance serializes to an empty byte array, which still parses, so it is
        // counted.
        handler.handle(SpillAggregateSnapshot.getDefaultInstance().toByteArray());
        // These bytes do not parse, so handle logs them and returns without counting.
        handler.handle(new byte[]{(byte) 0xff, 0x01});

        assertThat(handler.getMessageClass()).isEqualTo(SpillAggregateSnapshot.class);
        assertThat(inCounter.getKeys()).containsExactly("SpillAggregateSnapshot");
        assertThat(inCounter.get("SpillAggregateSnapshot")).isEqualTo(1L);
    }
}
