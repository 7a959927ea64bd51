/*
 * Hands out one ServerDto per configured target for a role. The gRPC channel and async stub are
 * built the first time a target is used and reused from then on. remove only marks a target as
 * excluded and keeps its cached channel; refresh clears all exclusions on a fixed delay, so the
 * target comes back on the next getServers.
 */
package io.arenadata.adcc.agent.grpc;

import ADBCC.adccService.AdccServiceGrpc;

import io.arenadata.adcc.agent.dto.ServerDto;
import io.arenadata.adcc.agent.properties.GrpcProperties;
import io.arenadata.adcc.common.model.role.ServerRole;
import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * The collector servers by role, from the settings (adcc-agent.grpc.servers.&lt;role&gt;). A server
 * removed after a failed call is left out until the next refresh.
 */
@Service
public class GrpcServersService {
    private static final Logger logger = LoggerFactory.getLogger(GrpcServersService.class);
    private final GrpcProperties grpcProperties;
    /**
     * Keyed by the target string, so a target listed under several roles shares one channel.
     */
    private final Map<String, ServerDto> servers = new ConcurrentHashMap<>();
    private final Set<String> removed = ConcurrentHashMap.newKeySet();

    public GrpcServersService(final GrpcProperties grpcProperties) {
        this.grpcProperties = grpcProperties;
    }

    /**
     * Returns an empty list when the role has no servers configured, or when every one of them has
     * been removed.
     */
    public List<ServerDto> getServers(final ServerRole role) {
        return grpcProperties.getServers().getOrDefault(role, List.of()).stream()
                .filter(target -> !removed.contains(target))
                .map(target -> servers.computeIfAbsent(target, this::connect))
                .toList();
    }

    public void remove(final ServerDto server) {
        logger.warn("Collector {} failed, leaving it out until the next refresh", server.getTarget());
        removed.add(server.getTarget());
    }

    /**
     * The delay defaults to 30000 ms.
     */
    @Scheduled(fixedDelayString = "${adcc-agent.grpc.servers-refresh-ms:30000}")
    public void refresh() {
        removed.clear();
    }

    private ServerDto connect(final String target) {
        // usePlaintext opens the channel without TLS.
        ManagedChannel channel = ManagedChannelBuilder.forTarget(target).usePlaintext().build();
        return new ServerDto(target, AdccServiceGrpc.newStub(channel));
    }
}
