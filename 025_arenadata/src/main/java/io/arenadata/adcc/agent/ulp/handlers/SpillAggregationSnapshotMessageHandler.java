/*
 * Registers a Spring component for SpillAggregateSnapshot protobuf messages, handing the message
 * class, worker and executor properties and the inbound counter to the shared
 * MessageHandlerTemplate constructor.
 */
package io.arenadata.adcc.agent.ulp.handlers;

import ADBCC.agent.SpillAggregateSnapshot;

import com.google.protobuf.Message;

import io.arenadata.adcc.agent.properties.ProcessMetricExecutorProperties;
import io.arenadata.adcc.agent.properties.UlpWorkerProperties;
import io.arenadata.adcc.common.service.CounterService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SpillAggregationSnapshotMessageHandler extends MessageHandlerTemplate {
    private static final Logger log = LoggerFactory.getLogger(SpillAggregationSnapshotMessageHandler.class);

    public SpillAggregationSnapshotMessageHandler(UlpWorkerProperties ulpWorkerProperties,
                                                  ProcessMetricExecutorProperties processMetricExecutorProperties,
                                                  CounterService<String> inCounter) {
        super(SpillAggregateSnapshot.class, ulpWorkerProperties, processMetricExecutorProperties, inCounter);
    }

    @Override
    protected void send(Message message) {
        // Snapshots reaching this override are not acted on: it only writes a debug log line and
        // does nothing with the message itself.
        log.debug("SpillAggregateSnapshots are no longer processed");
    }
}
