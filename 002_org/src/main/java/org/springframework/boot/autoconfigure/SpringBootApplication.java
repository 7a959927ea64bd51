package org.springframework.boot.autoconfigure;

/**
 * Stand-in for Spring Boot's SpringBootApplication annotation.
 */
public @interface SpringBootApplication {
    /**
     * Defaults to an empty array when no packages are given.
     */
    String[] scanBasePackages() default {};
}
