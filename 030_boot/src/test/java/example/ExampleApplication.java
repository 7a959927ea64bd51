/*
 * Assembles the host from an explicit list of auto-configurations instead of enabling them all, so
 * only the listed Boot configurations and the part's After, Before and multiple-datasource
 * configurations take part. Component scanning covers this package and DemoService's package,
 * which brings in the controller and the service, and entity scanning finds Note. Four beans are
 * declared directly: the custom error attributes, the Tomcat container factory, the pool-metadata
 * provider and a shared EntityManager. The tests start it through SpringApplication with
 * command-line properties that switch the part's features on or off.
 */
package example;

import javax.persistence.EntityManagerFactory;

import com.repository.demo.DemoService;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.boot.autoconfigure.PropertyPlaceholderAutoConfiguration;
import org.springframework.boot.autoconfigure.aop.AopAutoConfiguration;
import org.springframework.boot.autoconfigure.aop.AopAutoConfigurationAfter;
import org.springframework.boot.autoconfigure.context.ConfigurationPropertiesAutoConfiguration;
import org.springframework.boot.autoconfigure.context.MessageSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.data.web.SpringDataWebAutoConfiguration;
import org.springframework.boot.autoconfigure.data.web.SpringDataWebAutoConfigurationBefore;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfigurationAfter;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceMultipleAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceTransactionManagerAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.metadata.DecoratorDataSourcePoolMetadataProvider;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfigurationAfter;
import org.springframework.boot.autoconfigure.session.SessionAutoConfiguration;
import org.springframework.boot.autoconfigure.session.SessionAutoConfigurationAfter;
import org.springframework.boot.context.embedded.tomcat.TomcatEmbeddedServletContainerFactory;
import org.springframework.boot.autoconfigure.transaction.TransactionAutoConfigurationAfter;
import org.springframework.boot.autoconfigure.web.DefaultErrorAttributesCustom;
import org.springframework.boot.autoconfigure.web.DispatcherServletAutoConfiguration;
import org.springframework.boot.autoconfigure.web.EmbeddedServletContainerAutoConfiguration;
import org.springframework.boot.autoconfigure.web.EmbeddedServletContainerAutoConfigurationAfter;
import org.springframework.boot.autoconfigure.web.ErrorMvcAutoConfiguration;
import org.springframework.boot.autoconfigure.web.HttpMessageConvertersAutoConfiguration;
import org.springframework.boot.autoconfigure.web.MultipartAutoConfiguration;
import org.springframework.boot.autoconfigure.web.ServerPropertiesAutoConfiguration;
import org.springframework.boot.autoconfigure.web.WebMvcAutoConfiguration;
import org.springframework.boot.autoconfigure.web.WebMvcAutoConfigurationAfter;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.orm.jpa.support.SharedEntityManagerBean;

/**
 * Example host app: Boot 1.5 web, JDBC and JPA auto-configurations plus the part's After/Before
 * configurations, ordered by their {@code @AutoConfigureAfter/Before}.
 */
@Configuration
@ComponentScan(basePackageClasses = { ExampleApplication.class, DemoService.class })
@EntityScan(basePackageClasses = ExampleApplication.class)
@ImportAutoConfiguration({ PropertyPlaceholderAutoConfiguration.class, ConfigurationPropertiesAutoConfiguration.class,
		MessageSourceAutoConfiguration.class, EmbeddedServletContainerAutoConfiguration.class,
		DispatcherServletAutoConfiguration.class, ServerPropertiesAutoConfiguration.class,
		HttpMessageConvertersAutoConfiguration.class, JacksonAutoConfiguration.class, WebMvcAutoConfiguration.class,
		ErrorMvcAutoConfiguration.class, MultipartAutoConfiguration.class, AopAutoConfiguration.class,
		DataSourceAutoConfiguration.class, DataSourceTransactionManagerAutoConfiguration.class,
		HibernateJpaAutoConfiguration.class, SessionAutoConfiguration.class, SpringDataWebAutoConfiguration.class,
		// the part's configurations
		AopAutoConfigurationAfter.class, TransactionAutoConfigurationAfter.class, WebMvcAutoConfigurationAfter.class,
		EmbeddedServletContainerAutoConfigurationAfter.class, SessionAutoConfigurationAfter.class,
		JacksonAutoConfigurationAfter.class, SpringDataWebAutoConfigurationBefore.class,
		DataSourceMultipleAutoConfiguration.class, HibernateJpaAutoConfigurationAfter.class })
public class ExampleApplication {

	// Declared under the name errorAttributes; the MessageSource lets error replies carry resolved
	// descriptions, as the test's sold-out and not-found texts show, and this class's logger is
	// where the test reads the masked request lines.
	@Bean
	public DefaultErrorAttributesCustom errorAttributes(MessageSource messageSource) {
		return new DefaultErrorAttributesCustom(messageSource);
	}

	// The part compiles against Tomcat, Jetty and Undertow; this host runs on Tomcat.
	@Bean
	public TomcatEmbeddedServletContainerFactory tomcatEmbeddedServletContainerFactory() {
		// A factory with defaults; the tests see the port taken from server.port and a second
		// connector opened from server.http.port.
		return new TomcatEmbeddedServletContainerFactory();
	}

	@Bean
	public DecoratorDataSourcePoolMetadataProvider decoratorDataSourcePoolMetadataProvider() {
		// The test expects it to report a maximum pool size of 100 for the main data source even
		// when that is wrapped in a LazyConnectionDataSourceProxy.
		return new DecoratorDataSourcePoolMetadataProvider();
	}

	// Exposes the shared EntityManager, whose search index is rebuilt on start.
	@Bean
	public SharedEntityManagerBean entityManager(EntityManagerFactory entityManagerFactory) {
		// SharedEntityManagerBean is a factory bean, so the context exposes the shared
		// EntityManager proxy it creates; the injected factory is the one that proxy delegates to.
		SharedEntityManagerBean entityManager = new SharedEntityManagerBean();
		entityManager.setEntityManagerFactory(entityManagerFactory);
		return entityManager;
	}

	public static void main(String[] args) {
		// Runs the host as a standalone application; the tests call SpringApplication.run with
		// their own arguments instead.
		SpringApplication.run(ExampleApplication.class, args);
	}
}
