/*
 * Collects process metrics and sends them as one snapshot on each call to execute. If the cluster
 * is not reported archived, it reads the current list from the service and counts every entry
 * under its message name in the in-counter. It then converts the entries into ProcessMetric
 * messages, optionally appends derived copies, and sends one snapshot through adccClient. The
 * snapshot is stamped with the bucket id, the time, the cluster hash and the host name. Every
 * field is fixed in the constructor, so no state carries over between calls, and any exception is
 * logged rather than thrown.
 */
package io.arenadata.adcc.agent.metrics.executor;

import ADBCC.agent.ProcessMetricSnapshot;
import ADBCC.agent.TimeStamp;

import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.metrics.ProcessMetricService;
import io.arenadata.adcc.agent.metrics.model.AdccMetrics;
import io.arenadata.adcc.agent.metrics.model.ProcessMetrics;
import io.arenadata.adcc.agent.properties.AdccAgentProperties;
import io.arenadata.adcc.agent.properties.ProcessMetricExecutorProperties;
import io.arenadata.adcc.agent.provider.ClusterArchivedProvider;
import io.arenadata.adcc.agent.provider.CounterServiceProvider;
import io.arenadata.adcc.agent.utils.Utils;
import io.arenadata.adcc.common.CommonConfiguration;
import io.arenadata.adcc.common.service.CounterService;
import io.arenadata.adcc.common.util.EurekaUtils;
import io.arenadata.adcc.common.util.MetricUtil;
import io.arenadata.adcc.common.util.StringUtil;

import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ProcessMetricExecutor {
    private static final Logger logger = LoggerFactory.getLogger(ProcessMetricExecutor.class);

    private final AdccClient adccClient;
    private final ProcessMetricService service;
    /**
     * Computed once from the configured cluster name and sent as the cluster field of every
     * snapshot.
     */
    private final int clusterHashcode;
    private final ProcessMetricExecutorProperties properties;
    private final ClusterArchivedProvider clusterArchivedProvider;
    private final CounterService<String> inCounter;
    /**
     * Read once at construction; zero or a negative value disables the copies.
     */
    private final int copyFactor;

    public ProcessMetricExecutor(final AdccClient adccClient,
                                 final ProcessMetricService service,
                                 final AdccAgentProperties adccAgentProperties,
                                 final ProcessMetricExecutorProperties properties,
                                 final ClusterArchivedProvider clusterArchivedProvider,
                                 final CounterServiceProvider counterServiceProvider) {
        this.adccClient = adccClient;
        this.service = service;
        this.clusterHashcode = StringUtil.getHashcodeFromLowerCaseString(adccAgentProperties.getClusterName());
        this.properties = properties;
        this.clusterArchivedProvider = clusterArchivedProvider;
        this.copyFactor = properties.getCopyFactor();
        this.inCounter = counterServiceProvider.getIn();
    }

    public void execute() {
        try {
            // When archived, nothing happens at all: no collection, no counting and no send.
            if (!clusterArchivedProvider.get()) {
                // One timestamp feeds both the bucket id and the snapshot stamp, so the two always
                // agree.
                LocalDateTime datetime = LocalDateTime.now(CommonConfiguration.SYSTEM_CLOCK);
                long bucketId = MetricUtil.toBucketId(datetime);
                List<AdccMetrics> metrics = service.getMetrics();

                // Counting runs before the empty check and before sending, so metrics are counted
                // even if the send later fails.
                metrics.forEach(metric -> inCounter.inc(EurekaUtils.getMessageName(metric)));

                // An empty list sends nothing, so no snapshot without metrics is ever produced.
                if (!metrics.isEmpty()) {
                    List<ProcessMetricSnapshot.ProcessMetric> metricsCollection = metrics.stream()
                            .map(this::transform).collect(Collectors.toList());
                    // Append copyFactor copies of every metric, each with a derived ccnt
                    if (copyFactor > 0) {
                        // The copies are collected into a separate list by toList before addAll
                        // runs, so only the originals are copied. For example, 2 metrics with
                        // copyFactor 3 give 2 + 6 = 8 entries, with each metric's copies in order
                        // i = 1..3.
                        metricsCollection.addAll(metricsCollection.stream()
                                .flatMap(processMetric -> IntStream.rangeClosed(1, copyFactor)
                                        .mapToObj(i -> getCopyMetrics(i, processMetric)))
                                .toList());
                    }
                    // The microsecond part is the nanoseconds divided by 1000, for example
                    // 123456789 ns becomes 123456. The seconds are taken at the fixed
                    // CommonConfiguration.ZONE_OFFSET.
                    adccClient.sendMetrics(ProcessMetricSnapshot.newBuilder()
                            .setBucketId(bucketId)
                            .setStamp(TimeStamp.newBuilder()
                                    .setSec(datetime.toEpochSecond(CommonConfiguration.ZONE_OFFSET))
                                    .setUsec(datetime.getNano() / 1000).build())
                            .setCluster(clusterHashcode)
                            .setHostName(properties.getHostName())
                            .addAllMetrics(metricsCollection)
                            .build());
                }
            }
        } catch (Exception e) {
            // Failures are only logged, so a caller of execute never sees an exception.
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Copies the ids from the GpMetrics part and the counters from the ProcessMetrics part field
     * by field; ram is not carried into the message.
     */
    private ProcessMetricSnapshot.ProcessMetric transform(final AdccMetrics input) {
        ProcessMetrics processMetrics = input.getProcessMetrics();
        return ProcessMetricSnapshot.ProcessMetric.newBuilder()
                .setSegId(input.getGpMetrics().getSegmentId())
                .setSessionId(input.getGpMetrics().getSessionId())
                .setCcnt(input.getGpMetrics().getCcnt())
                .setUss(processMetrics.getUss())
                .setRss(processMetrics.getRss())
                .setPss(processMetrics.getPss())
                .setReadBytes(processMetrics.getBytesRead())
                .setWriteBytes(processMetrics.getBytesWritten())
                .setUptime(processMetrics.getUptime())
                .setProcTime(processMetrics.getProcTime())
                .setVmem(processMetrics.getVirtualSize())
                .setProcCount(processMetrics.getProcessCount())
                .setUptimeDiff(processMetrics.getUptimeDiff())
                .setProctimeDiff(processMetrics.getProctimeDiff())
                .setBytesReadDiff(processMetrics.getBytesReadDiff())
                .setBytesWrittenDiff(processMetrics.getBytesWrittenDiff())
                .build();
    }

    /**
     * The copy keeps every field of the original except ccnt, which Utils.getCopyCcnt derives from
     * the original ccnt, copyFactor and the 1-based copy index i.
     */
    private ProcessMetricSnapshot.ProcessMetric getCopyMetrics(int i, final ProcessMetricSnapshot.ProcessMetric metrics) {
        return ProcessMetricSnapshot.ProcessMetric.newBuilder(metrics)
                .setCcnt(Utils.getCopyCcnt(metrics.getCcnt(), copyFactor, i))
                .build();
    }
}
