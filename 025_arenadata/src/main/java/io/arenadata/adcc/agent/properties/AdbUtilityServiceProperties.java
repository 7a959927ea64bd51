package io.arenadata.adcc.agent.properties;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The utility service runs on the dispatcher (master) node. toolsPath is put in front of PATH
 * when the cluster tools (gpconfig, gpstop) are run.
 */
@Getter
@Setter
@ConfigurationProperties(prefix = "adcc-agent.utility.service")
public class AdbUtilityServiceProperties {
    private boolean enabled;
    private String toolsPath;
}
