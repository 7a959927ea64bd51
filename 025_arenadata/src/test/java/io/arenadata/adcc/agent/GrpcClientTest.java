/*
 * Tests GrpcClient against real gRPC servers started in the test on free ports; each collector
 * records every request it receives and answers with Empty. The first test lists a dead address
 * before a live one for the SYSTEM role. It checks that metrics still arrive, that the dead server
 * leaves the list and that the out counter reaches one with no failures. The second test spreads
 * six queries and their end statuses over two QUERY servers. It checks that a query's messages
 * stay together, that batches carry the cluster id and that a transaction is routed by its lxid.
 */
package io.arenadata.adcc.agent;

import static org.assertj.core.api.Assertions.assertThat;

import ADBCC.adccService.AdccServiceGrpc;
import ADBCC.adccService.AdccServiceModel;
import ADBCC.agent.ProcessMetricSnapshot;
import ADBCC.agent.Query;
import ADBCC.agent.QueryId;
import ADBCC.agent.TransactionId;
import ADBCC.agent.TransactionStatus;

import com.google.protobuf.Empty;
import com.google.protobuf.Message;

import io.arenadata.adcc.agent.grpc.GrpcClient;
import io.arenadata.adcc.agent.grpc.GrpcServersService;
import io.arenadata.adcc.agent.mapper.ShortQueryGroupMapper;
import io.arenadata.adcc.agent.properties.AdccAgentProperties;
import io.arenadata.adcc.agent.properties.GrpcProperties;
import io.arenadata.adcc.agent.provider.CounterServiceProvider;
import io.arenadata.adcc.common.model.role.ServerRole;
import io.grpc.Server;
import io.grpc.ServerBuilder;
import io.grpc.stub.StreamObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GrpcClientTest {
    private final List<Server> servers = new CopyOnWriteArrayList<>();
    /**
     * The single thread handed to the client as its workers; it is ended after each test together
     * with the servers.
     */
    private final ExecutorService workers = Executors.newSingleThreadExecutor();
    /**
     * Shared with the client and the GrpcServersService, so the server lists a test puts in are
     * the ones the client uses.
     */
    private final GrpcProperties properties = new GrpcProperties();
    private final CounterServiceProvider counters = new CounterServiceProvider();

    @AfterEach
    void stop() {
        servers.forEach(Server::shutdownNow);
        workers.shutdownNow();
    }

    /** A collector that keeps what it receives. */
    private String collector(List<Message> received) throws Exception {
        // Port 0 lets the system choose a free port; the address returned below reads it back from
        // the started server.
        Server server = ServerBuilder.forPort(0).addService(new AdccServiceGrpc.AdccServiceImplBase() {
            @Override
            public void createProcessMetric(ProcessMetricSnapshot request, StreamObserver<Empty> observer) {
                keep(request, observer);
            }

            @Override
            public void createQueries(AdccServiceModel.Queries request, StreamObserver<Empty> observer) {
                keep(request, observer);
            }

            @Override
            public void updateQueries(AdccServiceModel.QueryStatuses request, StreamObserver<Empty> observer) {
                keep(request, observer);
            }

            @Override
            public void createOrUpdateTxns(AdccServiceModel.TransactionStatuses request, StreamObserver<Empty> observer) {
                keep(request, observer);
            }

            // Each call is recorded before the reply is sent, so a test that sees the message only
            // knows that the client will get its answer soon after.
            private void keep(Message request, StreamObserver<Empty> observer) {
                received.add(request);
                observer.onNext(Empty.getDefaultInstance());
                observer.onCompleted();
            }
        }).build().start();
        servers.add(server);
        return "localhost:" + server.getPort();
    }

    private GrpcClient client(GrpcServersService serversService) {
        AdccAgentProperties agentProperties = new AdccAgentProperties();
        agentProperties.setClusterName("c1");
        // The cluster name c1 is what the second test expects, as its hash, in the created query
        // batches.
        return new GrpcClient(agentProperties, properties, serversService, counters, new ShortQueryGroupMapper(), workers);
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, and returns without failing; the
     * assertions after it decide the result.
     */
    private void await(List<?> received, int size) throws InterruptedException {
        for (int i = 0; i < 100 && received.size() < size; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    void metricsFailOverToTheNextSystemServer() throws Exception {
        List<Message> received = new CopyOnWriteArrayList<>();
        String live = collector(received);
        // Nothing listens on port 1, and its target sorts first, so it is tried first.
        properties.getServers().put(ServerRole.SYSTEM, List.of("localhost:1", live));
        GrpcServersService serversService = new GrpcServersService(properties);

        client(serversService).sendMetrics(ProcessMetricSnapshot.newBuilder().setHostName("h").build());

        await(received, 1);
        // The client counts the send when the answer reaches it, a little after the collector has it.
        for (int i = 0; i < 100 && counters.getOut().get("ProcessMetricSnapshot") == 0; i++) {
            Thread.sleep(50);
        }
        assertThat(received).hasSize(1);
        // The unreachable target has been dropped from the SYSTEM list, and only the live one is
        // left.
        assertThat(serversService.getServers(ServerRole.SYSTEM)).extracting(s -> s.getTarget()).containsExactly(live);
        // Trying the dead server first is not counted as a failure, since the message got through
        // on the next server.
        assertThat(counters.getFailed().getKeys()).isEmpty();
        assertThat(counters.getOut().get("ProcessMetricSnapshot")).isEqualTo(1L);
    }

    @Test
    void sendRoutesAQuerysMessagesToOneServerAndTransactionsByLxid() throws Exception {
        List<Message> first = new CopyOnWriteArrayList<>();
        List<Message> second = new CopyOnWriteArrayList<>();
        properties.getServers().put(ServerRole.QUERY, List.of(collector(first), collector(second)));
        GrpcClient client = client(new GrpcServersService(properties));
        // Six queries with ssid 0 to 5, each created and then ended, so there is enough to spread
        // over both servers.
        for (int ssid = 0; ssid < 6; ssid++) {
            QueryId id = QueryId.newBuilder().setTmid(1).setSsid(ssid).setCcnt(1).build();
            client.createQuery(Query.newBuilder().setQueryId(id).build());
            client.updateQuery(Query.QueryStatus.newBuilder().setQueryId(id).setStatus(Query.QueryStatus.Status.ENDED).build());
        }
        client.createOrUpdateTxn(TransactionStatus.newBuilder().setVxid(TransactionId.newBuilder().setLxid(7)).build());

        // The calls above are sent out here, and the collectors are then waited on.
        client.send();

        await(first, 1);
        // Only the first server is waited on; the extra half second gives the second server time
        // to receive its batches.
        Thread.sleep(500);
        List<Message> all = new CopyOnWriteArrayList<>(first);
        all.addAll(second);
        // Each server got its queries and the matching statuses, stamped with the cluster id.
        for (List<Message> batches : List.of(first, second)) {
            List<QueryId> created = batches.stream().filter(AdccServiceModel.Queries.class::isInstance)
                    .flatMap(b -> ((AdccServiceModel.Queries) b).getDataList().stream()).map(Query::getQueryId).toList();
            List<QueryId> ended = batches.stream().filter(AdccServiceModel.QueryStatuses.class::isInstance)
                    .flatMap(b -> ((AdccServiceModel.QueryStatuses) b).getDataList().stream())
                    .map(Query.QueryStatus::getQueryId).toList();
            // Matching created and ended ids per server shows that each query's creation and
            // status went to the same server.
            assertThat(ended).containsExactlyInAnyOrderElementsOf(created);
        }
        assertThat(all).filteredOn(AdccServiceModel.Queries.class::isInstance)
                .allSatisfy(b -> assertThat(((AdccServiceModel.Queries) b).getCluster()).isEqualTo("c1".hashCode()));
        // lxid 7 with 2 servers goes to index 1.
        assertThat(second).filteredOn(AdccServiceModel.TransactionStatuses.class::isInstance).hasSize(1);
        // Counters are kept per message type: six Query and six QueryStatus messages.
        assertThat(counters.getOut().get("Query")).isEqualTo(6L);
        assertThat(counters.getOut().get("QueryStatus")).isEqualTo(6L);
    }
}
