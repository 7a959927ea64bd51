/*
 * Starts the Spring Boot application with AppConfig as the root configuration and passes along the
 * command-line arguments.
 */
package ecole.server.boot;

import ecole.server.config.AppConfig;

import org.springframework.boot.SpringApplication;

public class Boot {
	public static void main(String[] args) {

        SpringApplication.run(AppConfig.class, args);
    }	
	
	
}
