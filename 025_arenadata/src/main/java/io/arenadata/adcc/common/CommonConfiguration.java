package io.arenadata.adcc.common;

import io.arenadata.adcc.agent.provider.CounterServiceProvider;
import io.arenadata.adcc.common.service.CounterService;

import java.time.Clock;
import java.time.ZoneOffset;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The clock and offset shared by the agent, so bucket ids and timestamps agree.
 */
@Configuration
public class CommonConfiguration {
    public static final Clock SYSTEM_CLOCK = Clock.systemUTC();
    public static final ZoneOffset ZONE_OFFSET = ZoneOffset.UTC;

    /**
     * The counter of received messages, for the handlers that take it by type.
     */
    @Bean
    public CounterService<String> inCounter(final CounterServiceProvider counterServiceProvider) {
        return counterServiceProvider.getIn();
    }
}
