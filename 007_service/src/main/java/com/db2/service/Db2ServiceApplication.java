package com.db2.service;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Main application class for the Db2 Service.
 */
@SpringBootApplication
public class Db2ServiceApplication {

    private static final Logger log = LogManager.getLogger(Db2ServiceApplication.class);

    /**
     * Marker written to STDOUT once the application context is running.
     */
    private static final String STARTUP_SUCCESS_MARKER = "###DB2_SERVICE_STARTUP_SUCCESS###";

    /**
     * Marker written to STDERR on any startup-phase failure. Paired with a
     * non-zero exit code.
     */
    private static final String STARTUP_FAILED_MARKER = "###DB2_SERVICE_STARTUP_FAILED###";

    /**
     * Main method to start the Spring Boot application.
     * Any startup failure is reported via the STARTUP_FAILED marker and a
     * non-zero exit code.
     */
    public static void main(String[] args) {
        // A non-zero code means startup failed, so the JVM is ended here; on success main returns
        // and the running context keeps the process alive.
        int exitCode = startApplication(args);
        if (exitCode != 0) {
            System.exit(exitCode);
        }
    }

    /**
     * Starts the Spring Boot application.
     *
     * @return 0 on success, 1 on startup failure
     */
    public static int startApplication(String[] args) {
        log.info("Starting Db2 Service Application");

        ConfigurableApplicationContext context = null;
        try {
            context = SpringApplication.run(Db2ServiceApplication.class, args);

            // A context that came back but is not running is treated as a failure, so the success
            // marker is only printed once the context reports running.
            if (context != null && context.isRunning()) {
                log.info("Db2 Service Application started successfully");
                // Signal readiness on stdout
                System.out.println(STARTUP_SUCCESS_MARKER);
                // Flushing makes the marker visible right away to whatever reads stdout, even when
                // output is buffered.
                System.out.flush();
                // Add a shutdown hook for graceful cleanup
                ConfigurableApplicationContext finalContext = context;
                // The hook closes the context on JVM exit; it is registered only on success, since
                // a failed start has nothing to close.
                Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                    log.info("Shutting down Db2 Service Application");
                    finalContext.close();
                }));
                return 0;
            } else {
                log.error("Db2 Service Application context is not running");
                System.err.println(STARTUP_FAILED_MARKER);
                System.err.flush();
                return 1;
            }
        } catch (Exception e) {
            log.error("Failed to start Db2 Service Application", e);
            // Emit the failure marker followed by the error message
            System.err.println(STARTUP_FAILED_MARKER);
            // The message can be null, in which case this prints "Error: null" after the marker.
            System.err.println("Error: " + e.getMessage());
            System.err.flush();
            return 1;
        }
    }
}
