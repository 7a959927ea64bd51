/*
 * Exposes the clusterArchived flag as a bean; get reads the properties on every call, so it always
 * returns the current bound value.
 */
package io.arenadata.adcc.agent.provider;

import io.arenadata.adcc.agent.properties.AdccAgentProperties;

import org.springframework.stereotype.Component;

@Component
public class ClusterArchivedProvider {
    private final AdccAgentProperties properties;

    public ClusterArchivedProvider(final AdccAgentProperties properties) {
        this.properties = properties;
    }

    public boolean get() {
        return properties.isClusterArchived();
    }
}
