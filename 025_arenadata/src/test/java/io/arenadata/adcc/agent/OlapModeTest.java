/*
 * Starts the application in OLAP mode and checks, through a second Hazelcast member, that the
 * dispatcher's AdccClient puts a created query into the active queries map and takes it out when
 * the query ends. The gRPC port is chosen freely, and the send and metric intervals are set to one
 * hour so that scheduled work does not run during the test.
 */
package io.arenadata.adcc.agent;

import static org.assertj.core.api.Assertions.assertThat;

import ADBCC.agent.Query;
import ADBCC.agent.QueryId;

import com.hazelcast.config.ClasspathYamlConfig;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;

import io.arenadata.adcc.agent.configuration.OlapModeConfiguration;
import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.olap.MasterAdccClient;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The dispatcher node in OLAP mode: its client publishes the active queries in Hazelcast, where a
 * member started from the shipped settings (as an executor's is) reads them.
 */
@SpringBootTest(properties = {
        "grpc.port=0",
        "adcc-agent.olapMode=true",
        "adcc-agent.utility.service.enabled=true",
        "adcc-agent.grpc.send-interval-ms=3600000",
        "adcc-agent.process-metric.interval-ms=3600000"
})
class OlapModeTest {
    @Autowired
    AdccClient adccClient;
    @Autowired
    HazelcastInstance hazelcast;

    @Test
    void dispatcherPublishesActiveQueriesUntilTheyEnd() {
        assertThat(adccClient).isInstanceOf(MasterAdccClient.class);
        assertThat(hazelcast.getConfig().getInstanceName()).isEqualTo("DISPATCH");
        QueryId id = QueryId.newBuilder().setTmid(1).setSsid(2).setCcnt(3).build();
        // The second member reads the shipped hazelcast.yaml and joins the dispatcher's cluster,
        // so it sees the same map.
        HazelcastInstance executor = Hazelcast.newHazelcastInstance(new ClasspathYamlConfig("hazelcast.yaml"));
        try {
            adccClient.createQuery(Query.newBuilder().setQueryId(id).build());
            // The key is built from tmid, ssid and ccnt joined by hyphens.
            assertThat(executor.getMap(OlapModeConfiguration.ACTIVE_QUERIES_MAP_NAME).containsKey("1-2-3")).isTrue();

            adccClient.updateQuery(Query.QueryStatus.newBuilder().setQueryId(id).setStatus(Query.QueryStatus.Status.ENDED).build());
            assertThat(executor.getMap(OlapModeConfiguration.ACTIVE_QUERIES_MAP_NAME).containsKey("1-2-3")).isFalse();
        } finally {
            // The extra member is shut down even if an assertion fails.
            executor.shutdown();
        }
    }
}
