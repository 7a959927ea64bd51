/*
 * Entry point of the Spring Boot application. @SpringBootApplication scans this package and its
 * subpackages, which registers the controllers declared beside it.
 */
package smart.outlet.smartoutlet;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Configuration;

@Configuration
@SpringBootApplication
@AutoConfiguration
public class SmartOutletApplication {

	/**
	 * Starts the Spring application context with the command-line arguments.
	 */
	public static void main(String[] args) {
		SpringApplication.run(SmartOutletApplication.class, args);
	}

}
