package io.arenadata.adcc.agent.olap;

import java.io.Serializable;

/**
 * An active transaction, by its local transaction id.
 */
public class TransactionSnapshot implements Serializable {
    private final String key;

    public TransactionSnapshot(final String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
