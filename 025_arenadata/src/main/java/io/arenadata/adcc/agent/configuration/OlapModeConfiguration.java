/*
 * Builds the OLAP-mode "adccClient" bean, choosing master or executor wiring from
 * adcc-agent.utility.service.enabled. On the master, a MasterAdccClient wraps a
 * CacheableAdccClient around grpcClient. It holds a query state manager backed by the Hazelcast
 * map "active-queries" and a transaction state manager backed only by a cache factory from
 * CacheFactory, and an ActiveObjectRefresher receives every ObjectStateManager bean. On executors,
 * an ExecutorAdccClient wraps a CacheableAdccClient whose state provider reads the same Hazelcast
 * map, so that map is the state the two node kinds share.
 */
package io.arenadata.adcc.agent.configuration;

import com.hazelcast.core.HazelcastInstance;

import io.arenadata.adcc.agent.factory.CacheFactory;
import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.grpc.GrpcClient;
import io.arenadata.adcc.agent.olap.ActiveObjectRefresher;
import io.arenadata.adcc.agent.olap.CacheableAdccClient;
import io.arenadata.adcc.agent.olap.DistributedActiveCacheFactory;
import io.arenadata.adcc.agent.olap.ExecutorAdccClient;
import io.arenadata.adcc.agent.olap.ExecutorObjectStateProvider;
import io.arenadata.adcc.agent.olap.MasterAdccClient;
import io.arenadata.adcc.agent.olap.ObjectStateManager;
import io.arenadata.adcc.agent.olap.ObjectStateProvider;
import io.arenadata.adcc.agent.olap.QuerySnapshot;
import io.arenadata.adcc.agent.olap.TransactionSnapshot;
import io.arenadata.adcc.agent.properties.AdccAgentCacheProperties;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

@Configuration
@ConditionalOnProperty(prefix = "adcc-agent", name = "olapMode", havingValue = "true")
public class OlapModeConfiguration {

    private static final Logger log = LoggerFactory.getLogger(OlapModeConfiguration.class);

    /**
     * Both nested configurations look up the distributed map by this name, so master and executors
     * must see the same value for their state to meet.
     */
    public static String ACTIVE_QUERIES_MAP_NAME = "active-queries";

    /**
     * Matches the condition under which HazelcastConfiguration names the Hazelcast instance
     * DISPATCH.
     */
    @Configuration
    @ConditionalOnExpression("'${adcc-agent.olapMode}'=='true' && '${adcc-agent.utility.service.enabled}'=='true'")
    protected static class MasterNodeConfiguration {
        private final CacheFactory cacheFactory;
        private final HazelcastInstance hz;
        private final AdccAgentCacheProperties properties;

        @Primary
        @Bean("adccClient")
        public AdccClient getAdccClient(@Qualifier("grpcClient") GrpcClient grpcClient) {
            // queryStateManager() is called twice here. In a @Configuration class with proxied
            // bean methods both calls return the one singleton bean, so the caching client and the
            // master client share one manager.
            return new MasterAdccClient(
                    new CacheableAdccClient(grpcClient, queryStateManager()),
                    queryStateManager(),
                    transactionStateManager(),
                    cacheFactory.getShortQueryGroupCache()
            );
        }

        @Bean
        public ObjectStateManager<QuerySnapshot> queryStateManager() {
            return new ObjectStateManager<>(properties, new DistributedActiveCacheFactory<>(hz.getMap(ACTIVE_QUERIES_MAP_NAME),
                    cacheFactory.getQueryCacheFactory()), QuerySnapshot::new);
        }

        @Bean
        public ObjectStateManager<TransactionSnapshot> transactionStateManager() {
            return new ObjectStateManager<>(properties, cacheFactory.getTransactionCacheFactory(), TransactionSnapshot::new);
        }

        /**
         * Spring fills the list with every ObjectStateManager bean, here the query and transaction
         * managers.
         */
        @Bean
        public ActiveObjectRefresher activeObjectsRefresher(List<ObjectStateManager<?>> stateManagers, AdccAgentCacheProperties properties) {
            return new ActiveObjectRefresher(stateManagers, properties);
        }


        public MasterNodeConfiguration(final CacheFactory cacheFactory, final HazelcastInstance hz, final AdccAgentCacheProperties properties) {
            this.cacheFactory = cacheFactory;
            this.hz = hz;
            this.properties = properties;
        }
    }

    @Configuration
    @ConditionalOnExpression("'${adcc-agent.olapMode}'=='true' && '${adcc-agent.utility.service.enabled}'=='false'")

    protected static class ExecutorNodeConfiguration {

        @Primary
        @Bean("adccClient")
        public AdccClient getAdccClient(final ObjectStateProvider<QuerySnapshot> stateProvider,
                                        @Qualifier("grpcClient") GrpcClient grpcClient) {
            return new ExecutorAdccClient(
                    new CacheableAdccClient(grpcClient, stateProvider)
            );
        }

        @Bean
        public ExecutorObjectStateProvider executorObjectStateProvider(CacheFactory cacheFactory, HazelcastInstance hz) {
            // Reads the same "active-queries" map the master's query state manager is built on,
            // together with the query snapshot cache from CacheFactory.
            return new ExecutorObjectStateProvider(hz.getMap(ACTIVE_QUERIES_MAP_NAME),
                    cacheFactory.getQuerySnapshotCache(), QuerySnapshot::new);
        }
    }
}
