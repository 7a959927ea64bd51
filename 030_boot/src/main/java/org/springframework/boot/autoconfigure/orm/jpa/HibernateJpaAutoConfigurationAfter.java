/*
 * Replaces the JPA vendor adapter so the Hibernate dialect can be chosen per Database from
 * configuration, exposes the resolved Database as a bean, and adds a listener that rebuilds the
 * search index. The dialect map is bound from entries under spring.jpa.hibernate.dialect, keyed by
 * Database. The adapter reads the map when Hibernate settings are built, and the database bean
 * reads the Database back from that adapter. Both hold only when the condition on
 * HibernateJpaAutoConfiguration holds and its classes are present.
 */
package org.springframework.boot.autoconfigure.orm.jpa;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.dialect.Dialect;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.orm.jpa.JpaVendorAdapter;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.AbstractJpaVendorAdapter;
import org.springframework.orm.jpa.vendor.Database;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.util.ReflectionUtils;

/**
 * Auto-configuration applied after {@link HibernateJpaAutoConfiguration} that allows
 * the Hibernate dialect to be configured per {@link Database}.
 */
@Configuration
@ConditionalOnClass({ LocalContainerEntityManagerFactoryBean.class, EntityManager.class })
@Conditional(HibernateJpaAutoConfiguration.HibernateEntityManagerCondition.class)
@AutoConfigureAfter({ DataSourceAutoConfiguration.class, HibernateJpaAutoConfiguration.class })
@ConfigurationProperties(prefix = "spring.jpa.hibernate")
public class HibernateJpaAutoConfigurationAfter {

	protected final Log logger = LogFactory.getLog(getClass());

	// Insertion-ordered map; a Database with no entry keeps Hibernate's own dialect choice.
	private Map<Database, Class<? extends Dialect>> dialect = new LinkedHashMap<>();

	@Bean
	// 重写JpaVendorAdapter，修改JpaVendorAdapter对dialect的判定
	public JpaVendorAdapter jpaVendorAdapter(JpaProperties jpaProperties, DataSource dataSource) {
		AbstractJpaVendorAdapter adapter = new HibernateJpaVendorAdapter()  {

			@Override
			protected Class<?> determineDatabaseDialectClass(Database database) {
				// Reads the field at call time, so a map bound after the adapter is created still
				// applies.
				Class<?> dialectClass = HibernateJpaAutoConfigurationAfter.this.dialect.get(database);
				if (dialectClass != null) {
					return dialectClass;
				}
				// Falls back to Hibernate's own mapping, for example H2 to its H2 dialect when no
				// H2 entry exists.
				return super.determineDatabaseDialectClass(database);
			}
		};
		// Uses the configured or detected Database, which is also the key looked up in the dialect
		// map.
		adapter.setDatabase(jpaProperties.determineDatabase(dataSource));
		adapter.setShowSql(jpaProperties.isShowSql());
		adapter.setGenerateDdl(jpaProperties.isGenerateDdl());
		// A non-null platform takes precedence in HibernateJpaVendorAdapter, so an explicit
		// database-platform overrides the dialect map.
		adapter.setDatabasePlatform(jpaProperties.getDatabasePlatform());
		return adapter;
	}

	@Bean
	// 基于JpaVendorAdapter获取数据库类型
	public Database database(JpaVendorAdapter jpaVendorAdapter) {
		// getDatabase is protected on AbstractJpaVendorAdapter, so it is found up the class
		// hierarchy and made accessible before invoking.
		if(jpaVendorAdapter instanceof AbstractJpaVendorAdapter) {
			Method method =  ReflectionUtils.findMethod(jpaVendorAdapter.getClass(), "getDatabase");
			if (method != null) {
				ReflectionUtils.makeAccessible(method);
				Object object =  ReflectionUtils.invokeMethod(method, jpaVendorAdapter);
				// Returns the adapter's Database, for example H2, logging "Database: H2" when info
				// logging is on.
				if(object instanceof Database) {
					if (logger.isInfoEnabled()) {
						logger.info("Database: " + object);
					}
					return (Database) object;
				}
			}
		}
		// Any other adapter type, a missing method or a non-Database result gives DEFAULT.
		return Database.DEFAULT;
	}

	// Rebuilds the Hibernate Search index of each EntityManager bean once the application is ready.
	@Bean
	@ConditionalOnClass(name = "org.hibernate.search.jpa.Search")
	@ConfigurationProperties(prefix = "spring.jpa.hibernate.search")
	HibernateJpaSearchListener hibernateJpaSearchListener() {
		return new HibernateJpaSearchListener();
	}

	public Map<Database, Class<? extends Dialect>> getDialect() {
		return this.dialect;
	}

	public void setDialect(Map<Database, Class<? extends Dialect>> dialect) {
		this.dialect = dialect;
	}

}
