/*
 * Forwards agent data to remote gRPC servers picked by role. The query, plan and transaction
 * methods only buffer messages in bounded queues; each call of send() drains every non-empty queue
 * on the worker pool, splits the batch by server index and sends one request per server. Process
 * metrics, spills, metric counters and short query groups are sent at once instead. Every send
 * path shares one retry rule: an error reported to the observer removes that server from
 * GrpcServersService and tries again with one retry fewer. outCounter and failedCounter record
 * delivered and failed counts by message name.
 */
package io.arenadata.adcc.agent.grpc;

import ADBCC.adccService.AdccServiceModel;
import ADBCC.agent.Plan;
import ADBCC.agent.ProcessMetricSnapshot;
import ADBCC.agent.Query;
import ADBCC.agent.QueryId;
import ADBCC.agent.SpillSnapshot;
import ADBCC.agent.TransactionResourceGroup;
import ADBCC.agent.TransactionStatus;

import com.google.protobuf.Empty;

import io.arenadata.adcc.agent.dto.ServerDto;
import io.arenadata.adcc.agent.dto.ShortQueryGroupDto;
import io.arenadata.adcc.agent.mapper.ShortQueryGroupMapper;
import io.arenadata.adcc.agent.properties.AdccAgentProperties;
import io.arenadata.adcc.agent.properties.GrpcProperties;
import io.arenadata.adcc.agent.provider.CounterServiceProvider;
import io.arenadata.adcc.common.CommonConfiguration;
import io.arenadata.adcc.common.model.role.ServerRole;
import io.arenadata.adcc.common.service.CounterService;
import io.arenadata.adcc.common.util.EurekaUtils;
import io.arenadata.adcc.common.util.StringUtil;
import io.grpc.stub.StreamObserver;

import java.time.Instant;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service("grpcClient")
public class GrpcClient implements AdccClient {
    private static final Logger logger = LoggerFactory.getLogger(GrpcClient.class);
    /**
     * Hash of the lower-cased cluster name, stamped on every batch and on spill, counter and
     * short-query-group messages.
     */
    private final int cluster;
    private final GrpcServersService serversService;
    private final CounterService<String> outCounter;
    private final CounterService<String> failedCounter;
    private final AtomicLong queryDoneCounter = new AtomicLong();
    private final AtomicLong queryCreateCounter = new AtomicLong();
    private final ShortQueryGroupMapper shortQueryGroupMapper;
    /**
     * Each queue holds messages until send() drains it; capacities come from GrpcProperties.
     */
    private final Queue<Query> queryQueue;
    private final Queue<Query.QueryStatus> queryStatusQueue;
    private final Queue<Plan.Node.NodeMetric> nodeMetricQueue;
    private final Queue<Plan> planQueue;
    private final Queue<Plan.Node.NodeStatus> nodeStatusQueue;
    private final Queue<TransactionResourceGroup> transactionResourceGroupQueue;
    private final Queue<TransactionStatus> transactionStatusQueue;
    private final ExecutorService workers;
    /**
     * Number of send attempts per message. With 3, a message is tried, retried at 2 and at 1, and
     * counted failed when the count reaches 0. With 0 it is counted failed without being sent.
     */
    private final int retryCount;

    public GrpcClient(
            final AdccAgentProperties adccAgentProperties,
            final GrpcProperties grpcProperties,
            final GrpcServersService grpcServersService,
            final CounterServiceProvider counterServiceProvider,
            final ShortQueryGroupMapper shortQueryGroupMapper,
            @Qualifier("grpcExecutorService") final ExecutorService workers
    ) {
        this.cluster = StringUtil.getHashcodeFromLowerCaseString(adccAgentProperties.getClusterName());
        this.serversService = grpcServersService;
        this.outCounter = counterServiceProvider.getOut();
        this.failedCounter = counterServiceProvider.getFailed();
        this.shortQueryGroupMapper = shortQueryGroupMapper;

        this.queryQueue = new ArrayBlockingQueue<>(grpcProperties.getQueryQueueLimit());
        this.queryStatusQueue = new ArrayBlockingQueue<>(grpcProperties.getQueryStatusQueueLimit());
        this.nodeMetricQueue = new ArrayBlockingQueue<>(grpcProperties.getNodeMetricQueueLimit());
        this.planQueue = new ArrayBlockingQueue<>(grpcProperties.getPlanQueueLimit());
        this.nodeStatusQueue = new ArrayBlockingQueue<>(grpcProperties.getNodeStatusQueueLimit());
        this.transactionResourceGroupQueue = new ArrayBlockingQueue<>(grpcProperties.getTransactionResourceGroupQueueLimit());
        this.transactionStatusQueue = new ArrayBlockingQueue<>(grpcProperties.getTransactionStatusQueueLimit());
        this.retryCount = grpcProperties.getRetryCount();
        this.workers = workers;
    }

    /**
     * Ready means GrpcServersService currently lists at least one server for the role.
     */
    public boolean isReady(ServerRole role) {
        return !serversService.getServers(role).isEmpty();
    }

    @Override
    public void createQuery(final Query query) {
        queryCreateCounter.incrementAndGet();
        // ArrayBlockingQueue.offer does not block: when the queue is at capacity it returns false
        // and the message is not queued, and this holds for every enqueue method below.
        queryQueue.offer(query);
    }

    @Override
    public void updateQuery(final Query.QueryStatus queryStatus) {
        if (queryStatus.getStatus() == Query.QueryStatus.Status.ENDED) {
            queryDoneCounter.incrementAndGet();
        }
        queryStatusQueue.offer(queryStatus);
    }

    @Override
    public void createNodeMetric(final Plan.Node.NodeMetric nodeMetric) {
        nodeMetricQueue.offer(nodeMetric);
    }

    @Override
    public void createPlan(final Plan plan) {
        planQueue.offer(plan);
    }

    @Override
    public void updatePlan(final Plan.Node.NodeStatus nodeStatus) {
        queryDoneCounter.incrementAndGet();
        nodeStatusQueue.offer(nodeStatus);
    }

    @Override
    public void updateResourceGroup(final TransactionResourceGroup message) {
        transactionResourceGroupQueue.offer(message);
    }

    @Override
    public void createOrUpdateTxn(final TransactionStatus message) {
        transactionStatusQueue.offer(message);
    }

    /**
     * Sent at once rather than queued, to a single SYSTEM server.
     */
    @Override
    public void sendMetrics(final ProcessMetricSnapshot processMetric) {
        sendSystem(
                (server, observer) -> server.getStub().createProcessMetric(processMetric, observer),
                EurekaUtils.getMessageName(processMetric),
                retryCount
        );
    }

    @Override
    public void processSpills(final SpillSnapshot spillSnapshot) {
        // The snapshot is copied with the cluster hash set; the caller's message is left as it
        // was.
        SpillSnapshot request = spillSnapshot.toBuilder()
                .setCluster(cluster)
                .build();
        // Goes to every SPILL server, not just one.
        sendSpill(
                (server, observer) -> server.getStub().processSpills(request, observer),
                EurekaUtils.getMessageName(request),
                retryCount
        );
    }

    @Override
    public void addMetricCounters(long transactionCount, long queryCount) {
        // The timestamp is taken from the shared system clock, in epoch seconds, when the request
        // is built rather than when it is delivered.
        AdccServiceModel.MetricCounters request = AdccServiceModel.MetricCounters.newBuilder()
                .setDatetimeSec(Instant.now(CommonConfiguration.SYSTEM_CLOCK).getEpochSecond())
                .setCluster(cluster)
                .setTransactionCount(transactionCount)
                .setQueryCount(queryCount)
                .build();
        sendSystem(
                (server, observer) -> server.getStub().addMetricCounters(request, observer),
                EurekaUtils.getMessageName(request),
                retryCount
        );
    }

    @Override
    public void saveShortQueryGroup(ShortQueryGroupDto input) {
        // Mapped with the cluster hash and sent to every QUERY server.
        AdccServiceModel.ShortQueryGroup shortQueryGroup = shortQueryGroupMapper.toShortQueryGroupProto(input, cluster);
        saveShortQueryGroup(
                (server, observer) -> server.getStub().saveShortQueryGroup(shortQueryGroup, observer),
                EurekaUtils.getMessageName(shortQueryGroup),
                retryCount
        );
    }

    public void send() {
        // The server list and its size are read once and used by the routing functions for all
        // seven queues in this call. When the list is empty nothing is drained, so messages wait
        // for a later call or are dropped once their queue fills.
        List<ServerDto> servers = serversService.getServers(ServerRole.QUERY);
        int serversSize = servers.size();
        if (serversSize > 0) {
            // Messages of the same query hash to the same index, so while the server count stays
            // the same they reach the same server.
            sendQuery(
                    queryQueue,
                    value -> getServerNumber(serversSize, value.getQueryId()),
                    (server, values) -> streamObserver ->
                            server.getStub().createQueries(
                                    AdccServiceModel.Queries.newBuilder()
                                            .setCluster(cluster)
                                            .addAllData(values)
                                            .build(),
                                    streamObserver
                            )
            );
            sendQuery(
                    queryStatusQueue,
                    value -> getServerNumber(serversSize, value.getQueryId()),
                    (server, values) -> streamObserver ->
                            server.getStub().updateQueries(
                                    AdccServiceModel.QueryStatuses.newBuilder()
                                            .setCluster(cluster)
                                            .addAllData(values)
                                            .build(),
                                    streamObserver
                            )
            );
            sendQuery(
                    nodeMetricQueue,
                    value -> getServerNumber(serversSize, value.getQueryId()),
                    (server, values) -> streamObserver ->
                            server.getStub().createNodeMetrics(
                                    AdccServiceModel.NodeMetrics.newBuilder()
                                            .setCluster(cluster)
                                            .addAllData(values)
                                            .build(),
                                    streamObserver
                            )
            );
            sendQuery(
                    planQueue,
                    value -> getServerNumber(serversSize, value.getQueryId()),
                    (server, values) -> streamObserver ->
                            server.getStub().createPlans(
                                    AdccServiceModel.Plans.newBuilder()
                                            .setCluster(cluster)
                                            .addAllData(values)
                                            .build(),
                                    streamObserver
                            )
            );
            sendQuery(
                    nodeStatusQueue,
                    value -> getServerNumber(serversSize, value.getQueryId()),
                    (server, values) -> streamObserver ->
                            server.getStub().updatePlans(
                                    AdccServiceModel.NodeStatuses.newBuilder()
                                            .setCluster(cluster)
                                            .addAllData(values)
                                            .build(),
                                    streamObserver
                            )
            );
            // Resource-group updates all go to index 0, the first listed server.
            sendQuery(
                    transactionResourceGroupQueue,
                    value -> 0,
                    (server, values) -> streamObserver ->
                            server.getStub().updateResourceGroups(
                                    AdccServiceModel.TransactionResourceGroups.newBuilder()
                                            .setCluster(cluster)
                                            .addAllData(values)
                                            .build(),
                                    streamObserver
                            )
            );
            // Routed by lxid modulo the server count: lxid 7 with 3 servers goes to index 1.
            sendQuery(
                    transactionStatusQueue,
                    value -> value.getVxid().getLxid() % serversSize,
                    (server, values) -> streamObserver ->
                            server.getStub().createOrUpdateTxns(
                                    AdccServiceModel.TransactionStatuses.newBuilder()
                                            .setCluster(cluster)
                                            .addAllData(values)
                                            .build(),
                                    streamObserver
                            )
            );
        }
    }

    private <T> void sendQuery(
            final Queue<T> queue,
            final Function<T, Integer> serverFunc,
            final BiFunction<ServerDto, Collection<T>, Consumer<StreamObserver<Empty>>> stubConsumer
    ) {
        // Empty queues schedule no task.
        if (!queue.isEmpty()) {
            workers.execute(() -> {
                // Takes as many elements as queue.size() reported when the task ran; messages
                // offered after that stay for the next send().
                List<T> metrics = IntStream.range(0, queue.size()).mapToObj(i -> queue.poll()).collect(Collectors.toList());
                send(ServerRole.QUERY, metrics, serverFunc, stubConsumer, retryCount);
            });
        }
    }

    /**
     * Picks the SYSTEM server with the smallest target, so all such messages go to the same server
     * until it is removed. An error removes it, and the retry falls to the next smallest.
     */
    private <T> void sendSystem(
            final BiConsumer<ServerDto, StreamObserver<Empty>> consumer,
            final String messageName,
            int retry
    ) {
        if (retry == 0) {
            failedCounter.inc(messageName);
            return;
        }
        Optional<ServerDto> optServer = serversService.getServers(ServerRole.SYSTEM)
                .stream()
                .min(Comparator.comparing(ServerDto::getTarget));
        if (optServer.isPresent()) {
            ServerDto server = optServer.get();
            Runnable failFunc = () -> {
                serversService.remove(server);
                sendSystem(consumer, messageName, retry - 1);
            };
            // Size 1 because each call carries one message.
            consumer.accept(server, getStreamObserver(messageName, 1, failFunc));
        } else {
            // With no SYSTEM server the message is counted failed at once and no later retry
            // happens.
            logger.debug("There are no servers available to send metrics");
            failedCounter.inc(messageName);
        }
    }

    /**
     * Broadcasts to every SPILL server. An error from one server removes only that server and
     * repeats the whole broadcast over the servers still listed, with one retry fewer.
     */
    private <T> void sendSpill(
            final BiConsumer<ServerDto, StreamObserver<Empty>> consumer,
            final String messageName,
            int retry
    ) {
        if (retry == 0) {
            failedCounter.inc(messageName);
            return;
        }
        List<ServerDto> spillServers = serversService.getServers(ServerRole.SPILL);
        if (!spillServers.isEmpty()) {
            spillServers.forEach(server -> {
                Runnable failFunc = () -> {
                    serversService.remove(server);
                    sendSpill(consumer, messageName, retry - 1);
                };
                consumer.accept(server, getStreamObserver(messageName, 1, failFunc));
            });
        } else {
            logger.debug("There are no servers available to send spills");
            failedCounter.inc(messageName);
        }
    }

    /**
     * Same broadcast and retry pattern as sendSpill, over QUERY servers.
     */
    private <T> void saveShortQueryGroup(
            final BiConsumer<ServerDto, StreamObserver<Empty>> consumer,
            final String messageName,
            int retry
    ) {
        if (retry == 0) {
            failedCounter.inc(messageName);
            return;
        }
        List<ServerDto> servers = serversService.getServers(ServerRole.QUERY);
        if (!servers.isEmpty()) {
            servers.forEach(server -> {
                Runnable failFunc = () -> {
                    serversService.remove(server);
                    saveShortQueryGroup(consumer, messageName, retry - 1);
                };
                consumer.accept(server, getStreamObserver(messageName, 1, failFunc));
            });
        } else {
            logger.debug("There are no servers available to send short query groups");
            failedCounter.inc(messageName);
        }
    }

    /**
     * Groups the batch by the index serverFunc returns and sends one request per group. Each group
     * retries on its own, so one failing server does not resend groups already delivered
     * elsewhere.
     */
    private <T> void send(
            final ServerRole serverRole,
            final List<T> metrics,
            final Function<T, Integer> serverFunc,
            final BiFunction<ServerDto, Collection<T>, Consumer<StreamObserver<Empty>>> consumer,
            int retry
    ) {
        if (!metrics.isEmpty()) {
            // The whole batch is counted under the name of its first element, which holds because
            // each queue carries one message type.
            String messageName = EurekaUtils.getMessageName(metrics.get(0));
            if (retry == 0) {
                failedCounter.add(messageName, metrics.size());
                return;
            }
            // The list is re-read on each attempt, so a retry no longer contains servers removed
            // by earlier failures.
            List<ServerDto> servers = serversService.getServers(serverRole);
            if (!servers.isEmpty()) {
                metrics
                        .stream()
                        .collect(Collectors.groupingBy(serverFunc, Collectors.toList()))
                        .forEach((serverNumber, values) -> {
                            try {
                                // An index outside the list makes get throw; the catch below then
                                // counts the group as failed without retrying.
                                ServerDto server = servers.get(serverNumber);
                                if (server != null) {
                                    Runnable failFunc = () -> {
                                        serversService.remove(server);
                                        send(serverRole, values, serverFunc, consumer, retry - 1);
                                    };
                                    // The consumer built in send() turns the group into one
                                    // request and hands it the observer for this batch.
                                    consumer.apply(server, values).accept(getStreamObserver(messageName, values.size(), failFunc));
                                } else {
                                    send(serverRole, values, serverFunc, consumer, retry - 1);
                                }
                            } catch (Exception e) {
                                // A routing or stub error is logged and the group counted failed;
                                // it is not retried.
                                logger.error(e.getMessage(), e);
                                failedCounter.add(messageName, values.size());
                            }
                        });
            } else {
                logger.debug("There are no servers available to send metrics");
                failedCounter.add(messageName, metrics.size());
            }
        }
    }

    /**
     * onNext adds the batch size to outCounter when the server replies. onError runs failFunc,
     * which removes the server and retries. onCompleted needs no action.
     */
    private StreamObserver<Empty> getStreamObserver(final String messageName, int size, Runnable failFunc) {
        return new StreamObserver<Empty>() {
            @Override
            public void onNext(final Empty value) {
                outCounter.add(messageName, size);
            }

            @Override
            public void onError(final Throwable t) {
                failFunc.run();
            }

            @Override
            public void onCompleted() {
            }
        };
    }

    private int getServerNumber(int size, final QueryId queryId) {
        // Hashes tmid-ssid-ccnt as a string, clears the sign bit so the value is non-negative,
        // then takes it modulo size: a hash of -5 becomes 2147483643, and with 3 servers that
        // gives index 0.
        return (((queryId.getTmid() + "-" + queryId.getSsid() + "-" + queryId.getCcnt()).hashCode()) & 0x7fffffff) % size;
    }

}
