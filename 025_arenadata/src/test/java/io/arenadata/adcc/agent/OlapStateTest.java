/*
 * Tests the OLAP state classes directly, using a plain ConcurrentHashMap as the shared map, keyed
 * by ids in tmid-ssid-ccnt form. The first test wraps a mocked gRPC client in CacheableAdccClient
 * and ExecutorAdccClient and checks what an executor forwards. The second drives expiry through
 * ObjectStateManager.
 */
package io.arenadata.adcc.agent;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import ADBCC.agent.Plan;
import ADBCC.agent.Query;
import ADBCC.agent.QueryId;

import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.olap.CacheableAdccClient;
import io.arenadata.adcc.agent.olap.DistributedActiveCacheFactory;
import io.arenadata.adcc.agent.olap.ExecutorAdccClient;
import io.arenadata.adcc.agent.olap.ExecutorObjectStateProvider;
import io.arenadata.adcc.agent.olap.ObjectStateManager;
import io.arenadata.adcc.agent.olap.QuerySnapshot;
import io.arenadata.adcc.agent.properties.AdccAgentCacheProperties;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;

class OlapStateTest {
    private final Map<String, QuerySnapshot> shared = new ConcurrentHashMap<>();
    private final QueryId id = QueryId.newBuilder().setTmid(1).setSsid(2).setCcnt(3).build();

    @Test
    void executorSendsNodeMetricsOnlyOfQueriesTheDispatcherListsAndNoQueries() {
        AdccClient grpc = mock(AdccClient.class);
        AdccClient executor = new ExecutorAdccClient(new CacheableAdccClient(grpc,
                new ExecutorObjectStateProvider(shared, new HashMap<>(), QuerySnapshot::new)));
        Plan.Node.NodeMetric metric = Plan.Node.NodeMetric.newBuilder().setQueryId(id).build();

        // The shared map does not list 1-2-3 yet, so this node metric is not forwarded.
        executor.createNodeMetric(metric);
        verify(grpc, never()).createNodeMetric(any());

        // Listing the query in the shared map, as a dispatcher would, lets the same metric
        // through.
        shared.put("1-2-3", new QuerySnapshot("1-2-3"));
        executor.createNodeMetric(metric);
        executor.createQuery(Query.newBuilder().setQueryId(id).build());
        verify(grpc, times(1)).createNodeMetric(metric);
        // The executor never forwards the query itself, even once it is listed.
        verify(grpc, never()).createQuery(any());
    }

    @Test
    void expiredActiveObjectsLeaveTheSharedMap() throws Exception {
        AdccAgentCacheProperties properties = new AdccAgentCacheProperties();
        // With a 50 ms TTL, the 100 ms sleep below leaves old expired while new is still fresh
        // when evictExpired runs.
        properties.setActiveTtl(Duration.ofMillis(50));
        ObjectStateManager<QuerySnapshot> manager = new ObjectStateManager<>(properties,
                new DistributedActiveCacheFactory<>(shared, ConcurrentHashMap::new), QuerySnapshot::new);
        manager.activate("old");
        Thread.sleep(100);
        manager.activate("new");

        // Eviction removes the entry from both the manager and the shared map, as the last
        // assertion shows.
        manager.evictExpired();

        assertThat(manager.get("old")).isNull();
        assertThat(manager.get("new")).isNotNull();
        assertThat(shared).containsOnlyKeys("new");
    }
}
