/*
 * Decorator for the dispatcher node that records activity before forwarding. createQuery,
 * createPlan and any non-ended query status activate the query key, while an ENDED status removes
 * it. Each transaction status activates a key built from its lxid. A short query group goes out
 * only the first time its groupKey and datetimeSec pair enters the cache. All other calls pass
 * straight to the delegate.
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

import java.util.Map;

/**
 * On the dispatcher node: marks queries and transactions active as their messages pass (a query
 * until it ends), so the executors see them, and sends each short query group once.
 */
public class MasterAdccClient implements AdccClient {
    private final AdccClient delegate;
    private final ObjectStateManager<QuerySnapshot> queryStateManager;
    private final ObjectStateManager<TransactionSnapshot> transactionStateManager;
    private final Map<String, ShortQueryGroupDto> shortQueryGroupCache;

    public MasterAdccClient(final AdccClient delegate,
                            final ObjectStateManager<QuerySnapshot> queryStateManager,
                            final ObjectStateManager<TransactionSnapshot> transactionStateManager,
                            final Map<String, ShortQueryGroupDto> shortQueryGroupCache) {
        this.delegate = delegate;
        this.queryStateManager = queryStateManager;
        this.transactionStateManager = transactionStateManager;
        this.shortQueryGroupCache = shortQueryGroupCache;
    }

    @Override
    public void createQuery(final Query query) {
        // Activated before forwarding, so a lookup by this key finds the query from the moment it
        // is sent on.
        queryStateManager.activate(QuerySnapshot.keyOf(query.getQueryId()));
        delegate.createQuery(query);
    }

    @Override
    public void updateQuery(final Query.QueryStatus queryStatus) {
        String key = QuerySnapshot.keyOf(queryStatus.getQueryId());
        // ENDED drops the query at once instead of waiting for TTL eviction; any other status
        // refreshes its touch time.
        if (queryStatus.getStatus() == Query.QueryStatus.Status.ENDED) {
            queryStateManager.remove(key);
        } else {
            queryStateManager.activate(key);
        }
        delegate.updateQuery(queryStatus);
    }

    @Override
    public void createNodeMetric(final Plan.Node.NodeMetric nodeMetric) {
        delegate.createNodeMetric(nodeMetric);
    }

    @Override
    public void createPlan(final Plan plan) {
        queryStateManager.activate(QuerySnapshot.keyOf(plan.getQueryId()));
        delegate.createPlan(plan);
    }

    @Override
    public void updatePlan(final Plan.Node.NodeStatus nodeStatus) {
        delegate.updatePlan(nodeStatus);
    }

    @Override
    public void updateResourceGroup(final TransactionResourceGroup message) {
        delegate.updateResourceGroup(message);
    }

    @Override
    public void createOrUpdateTxn(final TransactionStatus message) {
        // Transactions are keyed by lxid alone, so two statuses with the same lxid share one
        // entry.
        transactionStateManager.activate(String.valueOf(message.getVxid().getLxid()));
        delegate.createOrUpdateTxn(message);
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
        delegate.addMetricCounters(transactionCount, queryCount);
    }

    @Override
    public void saveShortQueryGroup(final ShortQueryGroupDto input) {
        // The key joins group key and second, e.g. "g1@120"; putIfAbsent returns null only for the
        // first caller with that key, so repeats are not sent.
        if (shortQueryGroupCache.putIfAbsent(input.groupKey() + "@" + input.datetimeSec(), input) == null) {
            delegate.saveShortQueryGroup(input);
        }
    }
}
