/*
 * Exercises several functional initializers the same way: start builds a context with a
 * ConditionService, lets the test add beans, applies the initializer and refreshes. Each test then
 * checks whether the initializer's beans appeared, which shows how its conditions react to the
 * presence of a DataSource, a user-defined bean, an ObjectMapper or a class on the classpath.
 */
package org.springframework.boot.autoconfigure;

import java.util.function.Consumer;

import javax.sql.DataSource;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;

import org.springframework.boot.autoconfigure.jdbc.JdbcTemplateAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.jdbc.metadata.DataSourcePoolMetadataProvidersConfiguration_HikariPoolDataSourceMetadataProviderConfigurationInitializer;
import org.springframework.boot.autoconfigure.jersey.JerseyAutoConfiguration_JacksonResourceConfigCustomizerInitializer;
import org.springframework.boot.autoconfigure.jersey.ResourceConfigCustomizer;
import org.springframework.boot.jdbc.metadata.DataSourcePoolMetadataProvider;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FunctionalInitializersTest {

	/**
	 * One embedded H2 database is shared by all tests in the class. A unique name keeps it apart
	 * from databases built elsewhere in the same JVM.
	 */
	private static final DataSource DATA_SOURCE = new EmbeddedDatabaseBuilder().setType(EmbeddedDatabaseType.H2)
			.generateUniqueName(true).build();

	/** Applies the initializer to a context holding a ConditionService and the given beans, then refreshes it. */
	private GenericApplicationContext start(ApplicationContextInitializer<GenericApplicationContext> initializer,
			Consumer<GenericApplicationContext> beans) {
		GenericApplicationContext context = new GenericApplicationContext();
		context.registerBean(ConditionService.class, () -> new ConditionService(context));
		// User beans are added before the initializer runs, so its conditions see them just as
		// they would see beans an application defined.
		beans.accept(context);
		initializer.initialize(context);
		context.refresh();
		return context;
	}

	@Test
	void jdbcTemplatesAreRegisteredForASingleDataSource() {
		try (GenericApplicationContext context = start(new JdbcTemplateAutoConfigurationInitializer(), c -> { })) {
			// With no DataSource bean, no JdbcTemplate is registered.
			assertFalse(context.containsBean("jdbcTemplate"));
		}
		try (GenericApplicationContext context = start(new JdbcTemplateAutoConfigurationInitializer(),
				c -> c.registerBean("dataSource", DataSource.class, () -> DATA_SOURCE))) {
			// A query through the registered template shows that it is wired to the real embedded
			// database.
			assertEquals(1, context.getBean(JdbcTemplate.class).queryForObject("select 1", Integer.class));
			// The named-parameter template must wrap the very JdbcTemplate bean, not a second
			// instance.
			assertSame(context.getBean(JdbcTemplate.class), context.getBean(NamedParameterJdbcTemplate.class).getJdbcTemplate());
		}
	}

	@Test
	void userJdbcTemplateWinsOverTheAutoConfiguredOne() {
		try (GenericApplicationContext context = start(new JdbcTemplateAutoConfigurationInitializer(), c -> {
			c.registerBean("dataSource", DataSource.class, () -> DATA_SOURCE);
			c.registerBean("myTemplate", JdbcTemplate.class, () -> new JdbcTemplate(DATA_SOURCE));
		})) {
			// The user's template, even under another name, stops the auto-configured
			// "jdbcTemplate" from being added, leaving exactly one template bean.
			assertFalse(context.containsBean("jdbcTemplate"));
			assertEquals(1, context.getBeansOfType(JdbcTemplate.class).size());
		}
	}

	@Test
	void hikariMetadataProviderNeedsHikariOnTheClasspathOnly() {
		try (GenericApplicationContext context = start(
				new DataSourcePoolMetadataProvidersConfiguration_HikariPoolDataSourceMetadataProviderConfigurationInitializer(), c -> { })) {
			// No pool or DataSource bean is registered, yet the provider appears, so only the
			// Hikari class being present on the classpath decides.
			assertEquals(1, context.getBeansOfType(DataSourcePoolMetadataProvider.class).size());
		}
	}

	@Test
	void jerseyJacksonCustomizerNeedsAnObjectMapper() {
		try (GenericApplicationContext context = start(new JerseyAutoConfiguration_JacksonResourceConfigCustomizerInitializer(), c -> { })) {
			// Without an ObjectMapper bean no customizer is registered, and with one bean exactly
			// one customizer appears.
			assertTrue(context.getBeansOfType(ResourceConfigCustomizer.class).isEmpty());
		}
		try (GenericApplicationContext context = start(new JerseyAutoConfiguration_JacksonResourceConfigCustomizerInitializer(),
				c -> c.registerBean(ObjectMapper.class, () -> new ObjectMapper()))) {
			assertEquals(1, context.getBeansOfType(ResourceConfigCustomizer.class).size());
		}
	}
}
