/*
 * Wires the JPA stack, where each bean takes the one before it. A pooled data source feeds the
 * Hibernate entity manager factory, and that factory's product feeds the transaction manager.
 */
package ecole.server.config;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.Database;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * JPA layer: the dbnotes2 data source (ConfigJdbc's values, each overridable by the settings
 * spring.datasource.url / username / password), the Hibernate entity manager factory over
 * ecole.server.jpa and its transaction manager.
 */
@Configuration
public class ConfigJpa {

	@Bean
	public DataSource dataSource(Environment env) {
		// A Tomcat JDBC pool data source, with the driver class always taken from ConfigJdbc.
		org.apache.tomcat.jdbc.pool.DataSource dataSource = new org.apache.tomcat.jdbc.pool.DataSource();
		dataSource.setDriverClassName(ConfigJdbc.DRIVER_CLASSNAME);
		// Each getProperty falls back to the ConfigJdbc constant when the setting is absent, so
		// only the values that are given get replaced.
		dataSource.setUrl(env.getProperty("spring.datasource.url", ConfigJdbc.URL_AFFABLEBEAN));
		dataSource.setUsername(env.getProperty("spring.datasource.username", ConfigJdbc.USER_AFFABLEBEAN));
		dataSource.setPassword(env.getProperty("spring.datasource.password", ConfigJdbc.PASSWD_AFFABLEBEAN));
		return dataSource;
	}

	@Bean
	public LocalContainerEntityManagerFactoryBean entityManagerFactory(DataSource dataSource) {
		HibernateJpaVendorAdapter jpaVendorAdapter = new HibernateJpaVendorAdapter();
		// Selects the MySQL dialect for Hibernate.
		jpaVendorAdapter.setDatabase(Database.MYSQL);
		LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
		factory.setJpaVendorAdapter(jpaVendorAdapter);
		// Entity classes are found by scanning this package, so no persistence.xml lists them.
		factory.setPackagesToScan("ecole.server.jpa");
		factory.setDataSource(dataSource);
		return factory;
	}

	@Bean
	public PlatformTransactionManager transactionManager(EntityManagerFactory entityManagerFactory) {
		return new JpaTransactionManager(entityManagerFactory);
	}
}
