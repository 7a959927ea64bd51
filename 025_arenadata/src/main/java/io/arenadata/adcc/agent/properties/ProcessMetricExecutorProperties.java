package io.arenadata.adcc.agent.properties;

import java.net.InetAddress;
import java.net.UnknownHostException;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * commandPattern picks the processes whose metrics are collected: it is searched for in each
 * process's command line.
 */
@Getter
@Setter
@ConfigurationProperties(prefix = "adcc-agent.process-metric")
public class ProcessMetricExecutorProperties {
    private int copyFactor;
    private String hostName = localHostName();
    private String commandPattern = "postgres";

    private static String localHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }
}
