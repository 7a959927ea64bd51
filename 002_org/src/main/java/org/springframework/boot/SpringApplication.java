package org.springframework.boot;

/**
 * Stand-in for Spring Boot's SpringApplication; running an application this way is not supported.
 */
public class SpringApplication {
    /**
     * Always throws, so an application started this way never runs.
     */
    public static Object run(Class<?> primarySource, String... args) {
        throw new UnsupportedOperationException(String.format("Cannot run application %s with args %s",
            primarySource, args));
    }
}
