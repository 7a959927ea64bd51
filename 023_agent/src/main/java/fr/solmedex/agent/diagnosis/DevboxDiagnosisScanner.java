/*
 * Builds an ordered report of the agent version, Java version, operating system, installation home
 * and JRE path. The tray diagnosis adds its own entries to it and shows it as JSON.
 */
package fr.solmedex.agent.diagnosis;

import fr.solmedex.agent.configuration.I4jConfiguration;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Collects what support needs to know about this agent's installation.
 */
@Component
public class DevboxDiagnosisScanner {

    @Value("${devbox-sante.agent.version}")
    private String appVersion;

    public Map<String, Object> scan() {
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("appVersion", appVersion);
        report.put("javaVersion", System.getProperty("java.version"));
        report.put("os", System.getProperty("os.name") + " " + System.getProperty("os.version"));
        report.put("home", I4jConfiguration.getDevBoxHome().toString());
        Path jre = I4jConfiguration.getJREPath();
        // The path is always reported; when it is not a directory, /x/jre is shown as "/x/jre
        // (absent)".
        report.put("jre", jre + (Files.isDirectory(jre) ? "" : " (absent)"));
        return report;
    }
}
