/*
 * Builds extra DataSource beans from the list bound under spring.datasource.multiple and registers
 * them once the application is ready. It applies only when a DataSource bean already exists and
 * the JDBC classes are present, after DataSourceAutoConfiguration. The beans are registered late,
 * so beans created during startup cannot have them injected and can only look them up afterwards.
 */
package org.springframework.boot.autoconfigure.jdbc;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;

/**
 * Auto-configuration that registers additional {@link DataSource} beans once the
 * application is ready.
 */
@Configuration
@ConditionalOnBean(DataSource.class)
@ConditionalOnClass({ DataSource.class, EmbeddedDatabaseType.class })
@AutoConfigureAfter(DataSourceAutoConfiguration.class)
public class DataSourceMultipleAutoConfiguration {

	@Bean
	@ConfigurationProperties(prefix = "spring.datasource")
	public DataSourceMultipleListener dataSourceMultipleListener() {
		// Property binding fills the multiple list of this listener before the ready event fires.
		return new DataSourceMultipleListener();
	}

	protected static class DataSourceMultipleListener
			implements ApplicationListener<ApplicationReadyEvent> {

		/**
		 * Starts empty, so with no entries configured the listener registers nothing.
		 */
		private List<DataSourceMultipleProperties> multiple = new ArrayList<DataSourceMultipleProperties>();

		@Override
		public void onApplicationEvent(ApplicationReadyEvent event) {
			// Each entry's name becomes the bean name; a name already taken by a singleton makes
			// registerSingleton throw IllegalStateException and stops the loop.
			for (DataSourceMultipleProperties dataSourceMultipleProperties : multiple) {
				// 注册为bean
				event.getApplicationContext().getBeanFactory().registerSingleton(
						dataSourceMultipleProperties.getName(),
						dataSourceMultipleProperties.initializeDataSourceBuilder()
								.build());
			}
		}

		public List<DataSourceMultipleProperties> getMultiple() {
			return multiple;
		}

		public void setMultiple(List<DataSourceMultipleProperties> multiple) {
			this.multiple = multiple;
		}

	}

}
