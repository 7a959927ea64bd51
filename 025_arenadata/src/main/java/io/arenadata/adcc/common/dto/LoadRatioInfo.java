package io.arenadata.adcc.common.dto;

import java.util.Map;

/**
 * Received and sent message totals, the time of the last sent message, and the counters by
 * message name.
 */
public record LoadRatioInfo(long receivedMessages,
                            long processedMessages,
                            Long lastProcessedTime,
                            Map<String, Long> in,
                            Map<String, Long> out,
                            Map<String, Long> failed) {
}
