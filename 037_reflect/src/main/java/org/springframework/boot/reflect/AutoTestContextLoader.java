package org.springframework.boot.reflect;

/**
 * Test context loader that builds applications with this package's SpringApplication instead of
 * Spring Boot's.
 */
public class AutoTestContextLoader extends org.springframework.boot.test.context.SpringBootContextLoader {

	protected org.springframework.boot.SpringApplication getSpringApplication() {
		// The SpringApplication of this package, not org.springframework.boot's
		return new SpringApplication();
	}

}
