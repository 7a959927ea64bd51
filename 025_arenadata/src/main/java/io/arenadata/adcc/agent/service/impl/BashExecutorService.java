/*
 * run starts a bash -c process with stderr merged into stdout and can put the configured tools
 * path ahead of PATH. It then reads all output, waits for the process to exit and checks the exit
 * code.
 */
package io.arenadata.adcc.agent.service.impl;

import io.arenadata.adcc.agent.properties.AdbUtilityServiceProperties;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Runs a command line through bash and returns what it printed (stdout and stderr). A non-zero
 * exit code throws, with the output in the message.
 */
@Service
public class BashExecutorService {
    private static final Logger logger = LoggerFactory.getLogger(BashExecutorService.class);
    private final AdbUtilityServiceProperties properties;

    public BashExecutorService(final AdbUtilityServiceProperties properties) {
        this.properties = properties;
    }

    public String run(final String command) throws IOException, InterruptedException {
        logger.info("Running: {}", command);
        ProcessBuilder builder = new ProcessBuilder("bash", "-c", command).redirectErrorStream(true);
        if (StringUtils.hasText(properties.getToolsPath())) {
            Map<String, String> env = builder.environment();
            // A tools path of /opt/tools with PATH /usr/bin gives /opt/tools:/usr/bin.
            env.put("PATH", properties.getToolsPath() + ":" + env.getOrDefault("PATH", ""));
        }
        Process process = builder.start();
        // Closing stdin means a command that reads input sees end of file instead of waiting.
        process.getOutputStream().close();
        String output;
        try (InputStream stdout = process.getInputStream()) {
            // The output is read to the end before waitFor, so the child never blocks on a full
            // pipe.
            output = new String(stdout.readAllBytes(), StandardCharsets.UTF_8);
        }
        int exitCode = process.waitFor();
        // On failure the captured output goes into the exception message, not into a return value.
        if (exitCode != 0) {
            throw new IllegalStateException("Command exited with " + exitCode + ": " + output);
        }
        return output;
    }
}
