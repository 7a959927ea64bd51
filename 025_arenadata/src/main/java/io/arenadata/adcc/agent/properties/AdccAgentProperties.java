package io.arenadata.adcc.agent.properties;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Getter
@Setter
@ConfigurationProperties(prefix = "adcc-agent")
public class AdccAgentProperties {
    private String clusterName;
    /**
     * An archived cluster is no longer monitored: nothing is collected or sent.
     */
    private boolean clusterArchived;
}
