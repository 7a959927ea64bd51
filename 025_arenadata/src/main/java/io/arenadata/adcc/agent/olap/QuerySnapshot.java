package io.arenadata.adcc.agent.olap;

import ADBCC.agent.QueryId;

import java.io.Serializable;

/**
 * An active query, shared between the nodes through the distributed map.
 */
public class QuerySnapshot implements Serializable {
    private final String key;

    public QuerySnapshot(final String key) {
        this.key = key;
    }

    public static String keyOf(final QueryId queryId) {
        return queryId.getTmid() + "-" + queryId.getSsid() + "-" + queryId.getCcnt();
    }

    public String getKey() {
        return key;
    }
}
