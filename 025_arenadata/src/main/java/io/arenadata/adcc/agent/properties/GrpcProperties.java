/*
 * Binds the adcc-agent.grpc settings: a queue limit per message kind, each defaulting to 10000, a
 * retry count of 3, and the collector addresses grouped by ServerRole.
 */
package io.arenadata.adcc.agent.properties;

import io.arenadata.adcc.common.model.role.ServerRole;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Queue sizes and retries of the collector client, and the collector addresses (host:port) by role.
 */
@Getter
@Setter
@ConfigurationProperties(prefix = "adcc-agent.grpc")
public class GrpcProperties {
    private int queryQueueLimit = 10000;
    private int queryStatusQueueLimit = 10000;
    private int nodeMetricQueueLimit = 10000;
    private int planQueueLimit = 10000;
    private int nodeStatusQueueLimit = 10000;
    private int transactionResourceGroupQueueLimit = 10000;
    private int transactionStatusQueueLimit = 10000;
    private int retryCount = 3;
    /**
     * Empty unless configured; each role maps to its own list of addresses.
     */
    private Map<ServerRole, List<String>> servers = new EnumMap<>(ServerRole.class);
}
