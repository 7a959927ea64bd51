/*
 * Decorator for executor nodes that forwards node metrics, node statuses, process metrics and
 * spills to the delegate unchanged. Queries, query statuses, plans, transaction resource groups,
 * transaction statuses, metric counters and short query groups are only logged at debug and
 * discarded.
 */
package io.arenadata.adcc.agent.olap;

import ADBCC.agent.Plan;
import ADBCC.agent.ProcessMetricSnapshot;
import ADBCC.agent.Query;
import ADBCC.agent.SpillSnapshot;
import ADBCC.agent.TransactionResourceGroup;
import ADBCC.agent.TransactionStatus;

import io.arenadata.adcc.agent.dto.ShortQueryGroupDto;
import io.arenadata.adcc.agent.grpc.AdccClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * On an executor node: sends what the segments report (node metrics and statuses, process
 * metrics, spills). Queries, plans, transactions, counters and short query groups are the
 * dispatcher's to send, so they are dropped here.
 */
public class ExecutorAdccClient implements AdccClient {
    private static final Logger log = LoggerFactory.getLogger(ExecutorAdccClient.class);
    private final AdccClient delegate;

    public ExecutorAdccClient(final AdccClient delegate) {
        this.delegate = delegate;
    }

    /**
     * Only logs; the message is discarded and the caller gets no error or return signal.
     */
    private void dispatcherOnly(final String what) {
        log.debug("{} is sent by the dispatcher, not by an executor", what);
    }

    @Override
    public void createQuery(final Query query) {
        dispatcherOnly("Query");
    }

    @Override
    public void updateQuery(final Query.QueryStatus queryStatus) {
        dispatcherOnly("QueryStatus");
    }

    @Override
    public void createNodeMetric(final Plan.Node.NodeMetric nodeMetric) {
        // Forwarded as is; this class checks no query activity.
        delegate.createNodeMetric(nodeMetric);
    }

    @Override
    public void createPlan(final Plan plan) {
        dispatcherOnly("Plan");
    }

    @Override
    public void updatePlan(final Plan.Node.NodeStatus nodeStatus) {
        delegate.updatePlan(nodeStatus);
    }

    @Override
    public void updateResourceGroup(final TransactionResourceGroup message) {
        dispatcherOnly("TransactionResourceGroup");
    }

    @Override
    public void createOrUpdateTxn(final TransactionStatus message) {
        dispatcherOnly("TransactionStatus");
    }

    @Override
    public void sendMetrics(final ProcessMetricSnapshot processMetric) {
        delegate.sendMetrics(processMetric);
    }

    @Override
    public void processSpills(final SpillSnapshot spillSnapshot) {
        delegate.processSpills(spillSnapshot);
    }

    @Override
    public void addMetricCounters(final long transactionCount, final long queryCount) {
        dispatcherOnly("MetricCounters");
    }

    @Override
    public void saveShortQueryGroup(final ShortQueryGroupDto input) {
        dispatcherOnly("ShortQueryGroup");
    }
}
