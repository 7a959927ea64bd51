/*
 * Contract for handing agent data to the collectors: create and update calls for queries, plans,
 * node metrics, transactions and resource groups, plus process metrics, spills, counters and short
 * query groups.
 */
package io.arenadata.adcc.agent.grpc;

import ADBCC.agent.Plan;
import ADBCC.agent.ProcessMetricSnapshot;
import ADBCC.agent.Query;
import ADBCC.agent.SpillSnapshot;
import ADBCC.agent.TransactionResourceGroup;
import ADBCC.agent.TransactionStatus;

import io.arenadata.adcc.agent.dto.ShortQueryGroupDto;

/**
 * What the agent hands to the collectors.
 */
public interface AdccClient {
    void createQuery(Query query);

    void updateQuery(Query.QueryStatus queryStatus);

    void createNodeMetric(Plan.Node.NodeMetric nodeMetric);

    void createPlan(Plan plan);

    void updatePlan(Plan.Node.NodeStatus nodeStatus);

    void updateResourceGroup(TransactionResourceGroup message);

    void createOrUpdateTxn(TransactionStatus message);

    void sendMetrics(ProcessMetricSnapshot processMetric);

    void processSpills(SpillSnapshot spillSnapshot);

    /**
     * Takes transaction and query counts together in a single call.
     */
    void addMetricCounters(long transactionCount, long queryCount);

    void saveShortQueryGroup(ShortQueryGroupDto input);
}
