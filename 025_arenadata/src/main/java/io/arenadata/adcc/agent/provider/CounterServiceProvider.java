package io.arenadata.adcc.agent.provider;

import io.arenadata.adcc.common.CommonConfiguration;
import io.arenadata.adcc.common.service.CounterService;
import io.arenadata.adcc.common.service.ExtendedCounterService;

import java.time.Instant;

import org.springframework.stereotype.Component;

/**
 * The agent's message counters: received (in), sent (out, which also keeps the time of the last
 * send in epoch milliseconds) and failed, each by message name.
 */
@Component
public class CounterServiceProvider {
    private final CounterService<String> in = new CounterService<>();
    private final ExtendedCounterService<String, Long> out =
            new ExtendedCounterService<>(() -> Instant.now(CommonConfiguration.SYSTEM_CLOCK).toEpochMilli());
    private final CounterService<String> failed = new CounterService<>();

    public CounterService<String> getIn() {
        return in;
    }

    public ExtendedCounterService<String, Long> getOut() {
        return out;
    }

    public CounterService<String> getFailed() {
        return failed;
    }
}
