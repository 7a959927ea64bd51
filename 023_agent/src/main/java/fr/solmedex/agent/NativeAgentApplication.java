package fr.solmedex.agent;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;

/**
 * Start of the desktop agent. With spring.aot.enabled (set in spring.properties) Spring Boot builds
 * the context through {@link NativeAgentApplication__ApplicationContextInitializer}; the agent
 * needs AWT for its tray icon, so it doesn't run headless.
 */
@SpringBootApplication
public class NativeAgentApplication {

    public static void main(String[] args) {
        new SpringApplicationBuilder(NativeAgentApplication.class).headless(false).run(args);
    }
}
