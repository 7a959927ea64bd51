/*
 * Decorator around another AdccClient that filters node messages by query activity. Node metrics
 * and node statuses are forwarded only when the state provider returns a state for their query
 * key; every other call passes through unchanged. The key is built with QuerySnapshot.keyOf, the
 * same function MasterAdccClient uses when it activates a query, so both sides agree on one key
 * per QueryId.
 */
package io.arenadata.adcc.agent.olap;

import ADBCC.agent.Plan;
import ADBCC.agent.ProcessMetricSnapshot;
import ADBCC.agent.Query;
import ADBCC.agent.QueryId;
import ADBCC.agent.SpillSnapshot;
import ADBCC.agent.TransactionResourceGroup;
import ADBCC.agent.TransactionStatus;

import io.arenadata.adcc.agent.dto.ShortQueryGroupDto;
import io.arenadata.adcc.agent.grpc.AdccClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Passes everything on, except node metrics and node statuses of queries that the state
 * provider does not know as active: those are dropped.
 */
public class CacheableAdccClient implements AdccClient {
    private static final Logger log = LoggerFactory.getLogger(CacheableAdccClient.class);
    private final AdccClient delegate;
    private final ObjectStateProvider<QuerySnapshot> stateProvider;

    public CacheableAdccClient(final AdccClient delegate, final ObjectStateProvider<QuerySnapshot> stateProvider) {
        this.delegate = delegate;
        this.stateProvider = stateProvider;
    }

    /**
     * A non-null state means active; a null answer is logged at debug and the caller sees no
     * error.
     */
    private boolean isActive(final QueryId queryId) {
        if (stateProvider.get(QuerySnapshot.keyOf(queryId)) != null) {
            return true;
        }
        log.debug("Dropping a message of the inactive query {}", QuerySnapshot.keyOf(queryId));
        return false;
    }

    @Override
    public void createQuery(final Query query) {
        delegate.createQuery(query);
    }

    @Override
    public void updateQuery(final Query.QueryStatus queryStatus) {
        delegate.updateQuery(queryStatus);
    }

    @Override
    public void createNodeMetric(final Plan.Node.NodeMetric nodeMetric) {
        // Dropped when inactive, e.g. a metric that arrives after its query ended or after its
        // activity expired.
        if (isActive(nodeMetric.getQueryId())) {
            delegate.createNodeMetric(nodeMetric);
        }
    }

    @Override
    public void createPlan(final Plan plan) {
        delegate.createPlan(plan);
    }

    @Override
    public void updatePlan(final Plan.Node.NodeStatus nodeStatus) {
        // Same filter as node metrics, keyed by the status's QueryId.
        if (isActive(nodeStatus.getQueryId())) {
            delegate.updatePlan(nodeStatus);
        }
    }

    @Override
    public void updateResourceGroup(final TransactionResourceGroup message) {
        delegate.updateResourceGroup(message);
    }

    @Override
    public void createOrUpdateTxn(final TransactionStatus message) {
        delegate.createOrUpdateTxn(message);
    }

    @Override
    public void sendMetrics(final ProcessMetricSnapshot processMetric) {
        // Process metrics, spills, counters and short query groups carry no query check here.
        delegate.sendMetrics(processMetric);
    }

    @Override
    public void processSpills(final SpillSnapshot spillSnapshot) {
        delegate.processSpills(spillSnapshot);
    }

    @Override
    public void addMetricCounters(final long transactionCount, final long queryCount) {
        delegate.addMetricCounters(transactionCount, queryCount);
    }

    @Override
    public void saveShortQueryGroup(final ShortQueryGroupDto input) {
        delegate.saveShortQueryGroup(input);
    }
}
