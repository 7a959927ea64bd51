/*
 * Checks that SpringApplication.run, given a class annotated with @SpringBootApplication and
 * "--debug", ends in UnsupportedOperationException naming that class, and that the annotation
 * cannot be read from the class at run time.
 */
package com.evderen.gears.application;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

class SpringStandInTest {

    @SpringBootApplication(scanBasePackages = "com.evderen")
    static class Annotated {
    }

    @Test
    void runAlwaysThrowsAndTheAnnotationIsGoneAtRunTime() {
        UnsupportedOperationException e = assertThrows(UnsupportedOperationException.class,
            () -> SpringApplication.run(Annotated.class, "--debug"));
        // Only the start of the message is fixed; how the args are rendered after it is not
        // checked.
        assertTrue(e.getMessage().startsWith("Cannot run application " + Annotated.class + " with args "), e.getMessage());
        assertNull(Annotated.class.getAnnotation(SpringBootApplication.class));
    }
}
