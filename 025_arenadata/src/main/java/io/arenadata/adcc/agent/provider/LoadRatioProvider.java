/*
 * Builds a LoadRatioInfo from the in, out and failed counters. It reports the summed in total, the
 * out total gained since the previous call, the extended out value and a per-key map of each
 * counter. Each call moves the baseline, so consecutive calls see disjoint deltas.
 */
package io.arenadata.adcc.agent.provider;

import io.arenadata.adcc.common.dto.LoadRatioInfo;
import io.arenadata.adcc.common.service.CounterService;
import io.arenadata.adcc.common.service.ExtendedCounterService;

import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class LoadRatioProvider {
    private final CounterService<String> inCounterService;
    private final ExtendedCounterService<String, Long> outCounterService;
    private final CounterService<String> failedCounterService;
    /**
     * Out total as of the previous call; it starts at 0, so the first call reports the whole out
     * total.
     */
    private long lastProcessedMessages;

    public LoadRatioProvider(final CounterServiceProvider counterServiceProvider) {
        inCounterService = counterServiceProvider.getIn();
        outCounterService = counterServiceProvider.getOut();
        failedCounterService = counterServiceProvider.getFailed();
    }

    public LoadRatioInfo get() {
        // For example, out totals of 100 and then 140 on two calls give deltas of 100 and 40.
        long outTotal = outCounterService.getKeys().stream().mapToLong(outCounterService::get).sum();
        LoadRatioInfo result = new LoadRatioInfo(
                inCounterService.getKeys().stream().mapToLong(inCounterService::get).sum(),
                outTotal - lastProcessedMessages,
                outCounterService.getExtendedValue(),
                inCounterService.getKeys().stream().collect(Collectors.toMap(Function.identity(), inCounterService::get)),
                outCounterService.getKeys().stream().collect(Collectors.toMap(Function.identity(), outCounterService::get)),
                failedCounterService.getKeys().stream().collect(Collectors.toMap(Function.identity(), failedCounterService::get))
        );
        // Updated only after the result is built, so the delta above used the previous baseline.
        lastProcessedMessages = outTotal;
        return result;
    }
}
