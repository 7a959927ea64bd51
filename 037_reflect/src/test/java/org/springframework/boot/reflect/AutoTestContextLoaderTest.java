/*
 * Runs a Spring test whose context AutoTestContextLoader builds from HostConfig, with
 * greeting=hello supplied by the TestPropertySource. The test checks that the property reached the
 * bean method and that the loader's application is this package's subclass.
 */
package org.springframework.boot.reflect;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringExtension;

/** The README example: a host test whose context this loader builds. */
@ExtendWith(SpringExtension.class)
@ContextConfiguration(loader = AutoTestContextLoader.class, classes = AutoTestContextLoaderTest.HostConfig.class)
@TestPropertySource(properties = "greeting=hello")
class AutoTestContextLoaderTest {

	@Autowired
	private ApplicationContext context;

	@Autowired
	private String greeting;

	@Test
	void loadsTheTestContextThroughThisPackagesSpringApplication() {
		// "hello" comes from the property, and the bean method adds " from host".
		assertThat(this.greeting).isEqualTo("hello from host");
		assertThat(this.context.getBean(HostConfig.class)).isNotNull();
		// Exact type check, so Spring Boot's own SpringApplication or any other subclass fails.
		assertThat(new AutoTestContextLoader().getSpringApplication()).isExactlyInstanceOf(SpringApplication.class);
	}

	@Configuration(proxyBeanMethods = false)
	static class HostConfig {

		@Bean
		String greeting(@Value("${greeting}") String greeting) {
			return greeting + " from host";
		}
	}
}
