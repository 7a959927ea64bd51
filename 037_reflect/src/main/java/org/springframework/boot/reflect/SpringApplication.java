package org.springframework.boot.reflect;

/**
 * The SpringApplication that {@link AutoTestContextLoader} builds a test context with; its sources
 * are set by the loader.
 */
public class SpringApplication extends org.springframework.boot.SpringApplication {

	public SpringApplication() {
		super();
	}

}
