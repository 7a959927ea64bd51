package com.db2.service.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Scheduling configuration for the application.
 * <p>
 * This configuration class enables Spring's @Scheduled annotation support.
 */
@Configuration
@EnableScheduling
public class SchedulingConfig {

    // Scheduling is enabled via @EnableScheduling above.
    // @Scheduled methods on Spring beans are discovered automatically.

}
