/*
 * Parses session, segment and command ids out of a process command line. It tries the pattern with
 * a cmd part first, then the idle pattern without one, and if neither matches it returns -1 for
 * all three ids.
 */
package io.arenadata.adcc.agent.metrics.service;

import io.arenadata.adcc.agent.metrics.GpMetricsProcessor;
import io.arenadata.adcc.agent.metrics.model.GpMetrics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class GpMetricsProcessorImpl implements GpMetricsProcessor {
    private static final Logger logger = LoggerFactory.getLogger(GpMetricsProcessorImpl.class);
    /**
     * The segment group [seg\d+]* is a character class matching any run of s, e, g, digits or '+',
     * possibly empty. For example, "con12 seg3 cmd45 x" gives session 12, segment group "seg3" and
     * command 45.
     */
    private static final Pattern GP_METRICS_PATTERN = Pattern.compile(".*con(\\d+)\\s([seg\\d+]*)\\s*cmd(\\d+)\\s.*");
    private static final Pattern GP_METRICS_IDLE_PATTERN = Pattern.compile(".*con(\\d+)\\s([seg\\d+]*)\\s.*");

    @Override
    public GpMetrics process(String cmd) {
        Matcher matcher = GP_METRICS_PATTERN.matcher(cmd);
        if (matcher.find()) {
            return createMetrics(matcher);
        }

        matcher = GP_METRICS_IDLE_PATTERN.matcher(cmd);
        if (matcher.find()) {
            return createMetrics(matcher);
        }

        return createUngroupedMetrics();
    }

    private GpMetrics createMetrics(Matcher matcher) {
        try {
            int sessionId = Integer.parseInt(matcher.group(1));

            String segIdValue = matcher.group(2);
            // The first three characters are dropped before parsing, so "seg3" becomes 3; an empty
            // group gives -1.
            int segmentId = segIdValue.isEmpty() ? -1 : Integer.parseInt(segIdValue.substring(3));

            int commandId = -1;
            // groupCount reflects the pattern, not the match: 3 for the full pattern and 2 for the
            // idle one, so idle lines get commandId -1.
            if (matcher.groupCount() > 2) {
                commandId = Integer.parseInt(matcher.group(3));
            }

            return new GpMetrics(sessionId, segmentId, commandId);
        } catch (NumberFormatException e) {
            logger.error("Unable to get gp metrics from command line", e);
            return createUngroupedMetrics();
        }
    }

    private GpMetrics createUngroupedMetrics() {
        return new GpMetrics(-1, -1, -1);
    }
}
