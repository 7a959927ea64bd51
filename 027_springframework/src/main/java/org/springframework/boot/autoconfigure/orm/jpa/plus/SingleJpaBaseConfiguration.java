/*
 * Builds one persistence unit's data source, container entity manager factory and JPA transaction
 * manager by driving Spring Boot's Hibernate JPA configuration code directly instead of through
 * the container. Subclasses name the unit, point at the entity package with a class, and implement
 * the abstract entityManagerFactory and transactionManager methods, for which the protected create
 * methods give ready objects. Each create call builds a new DelegateJpaConfiguration, and each of
 * those calls createDataSource again, so the factory and the transaction manager are built from
 * separate configuration objects.
 */
package org.springframework.boot.autoconfigure.orm.jpa.plus;

import java.util.Map;

import javax.sql.DataSource;

import lombok.NonNull;
import lombok.Setter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.jdbc.CustomNonEmbeddedConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.autoconfigure.jdbc.NonEmbeddedConfigurationAccessor;
import org.springframework.boot.autoconfigure.jdbc.plus.MultipleDataSourceProperties;
import org.springframework.boot.autoconfigure.orm.jpa.CustomHibernateJpaAutoConfiguration;
import org.springframework.boot.autoconfigure.orm.jpa.CustomHibernateJpaAutoConfigurationAccessor;
import org.springframework.boot.autoconfigure.orm.jpa.CustomJpaProperties;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfigurationAccessor;
import org.springframework.boot.autoconfigure.orm.jpa.JpaBaseConfiguration;
import org.springframework.boot.autoconfigure.orm.jpa.JpaBaseConfigurationAccessor;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.orm.jpa.EntityManagerFactoryBuilder;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;

@EnableConfigurationProperties({
        MultipleDataSourceProperties.class,
        CustomJpaProperties.class
})
public abstract class SingleJpaBaseConfiguration {
    // Injected by the container; the create methods read both fields, so they work only after
    // autowiring has run.
    @Autowired
    private MultipleDataSourceProperties multipleDataSourceProperties;
    @Autowired
    private CustomJpaProperties customJpaProperties;

    public abstract String getPersistenceUnitName();


    // Database name and schema both default to the unit name: unit "orders" reads the "orders"
    // data source entry and sets hibernate.default_schema to "orders" unless a subclass overrides
    // either method.
    protected String getDatabaseName() {
        return getPersistenceUnitName();
    }

    protected String getDefaultSchema() {
        return getPersistenceUnitName();
    }

    public abstract Class<?> getEntityPackageClass();

    protected DataSource createDataSource() {
        DataSourceProperties properties = multipleDataSourceProperties.getSingleProperties(getDatabaseName());
        // Runs before the properties reach the delegate, so a subclass change here shapes the data
        // source that is built.
        customizeDataSourceProperties(properties);

        // The delegate is made with new rather than by the container, so its properties are set
        // through the accessor before dataSource() reads them.
        CustomNonEmbeddedConfiguration delegate = new CustomNonEmbeddedConfiguration();
        NonEmbeddedConfigurationAccessor.setProperties(delegate, properties);

        return delegate.dataSource();
    }

    protected void customizeDataSourceProperties(DataSourceProperties dataSourceProperties) {
    }


    public abstract LocalContainerEntityManagerFactoryBean entityManagerFactory();


    // The vendor adapter feeds the builder, which feeds the factory; the overridden
    // entityManagerFactory in the delegate then applies the unit name.
    protected LocalContainerEntityManagerFactoryBean createEntityManagerFactory() {
        JpaBaseConfiguration delegate = createJpaConfiguration(this.customJpaProperties);

        return delegate.entityManagerFactory(delegate.entityManagerFactoryBuilder(delegate.jpaVendorAdapter()));
    }

    protected JpaBaseConfiguration createJpaConfiguration(CustomJpaProperties customJpaProperties) {
        // The data source and properties go in through the constructor; the setters below must run
        // before the factory or transaction methods read the fields.
        DelegateJpaConfiguration delegate = new DelegateJpaConfiguration(customJpaProperties, createDataSource());
        delegate.setPersistenceUnitName(getPersistenceUnitName());
        delegate.setDefaultSchema(getDefaultSchema());
        // Only the package of the given class is scanned, e.g. com.acme.orders.Order gives
        // "com.acme.orders".
        delegate.setPackagesToScan(ClassUtils.getPackageName(getEntityPackageClass()));

        return delegate;
    }


    public abstract JpaTransactionManager transactionManager();

    protected JpaTransactionManager createTransactionManager() {
        // The cast holds because the delegate's override already casts the superclass result to
        // JpaTransactionManager.
        return (JpaTransactionManager) createJpaConfiguration(this.customJpaProperties).transactionManager();
    }

    protected static class DelegateJpaConfiguration extends CustomHibernateJpaAutoConfiguration {

        @Setter
        private String persistenceUnitName;
        @Setter
        private String defaultSchema;

        /**
         * Starts as an empty array, so the getter returns no packages rather than null until set.
         */
        private String[] packagesToScan = new String[0];

        public void setPackagesToScan(String... packagesToScan) {
            this.packagesToScan = packagesToScan;
        }

        protected String[] getPackagesToScan() {
            return packagesToScan;
        }

        /**
         * The same data source and properties are pushed into both superclass levels through the
         * accessors, since no container injects them here.
         */
        public DelegateJpaConfiguration(CustomJpaProperties customJpaProperties, DataSource dataSource) {
            super();

            JpaBaseConfigurationAccessor.setDataSource(this, dataSource);
            JpaBaseConfigurationAccessor.setJpaProperties(this, customJpaProperties);

            HibernateJpaAutoConfigurationAccessor.setDataSource(this, dataSource);
            HibernateJpaAutoConfigurationAccessor.setProperties(this, customJpaProperties);

            CustomHibernateJpaAutoConfigurationAccessor.setCustomJpaProperties(this, customJpaProperties);
        }

        @Override
        public LocalContainerEntityManagerFactoryBean entityManagerFactory(EntityManagerFactoryBuilder builder) {
            LocalContainerEntityManagerFactoryBean factory = super.entityManagerFactory(builder);
            // A null or blank unit name leaves the factory's own default unit name in place.
            if (StringUtils.hasText(persistenceUnitName)) {
                factory.setPersistenceUnitName(persistenceUnitName);
            }
            return factory;
        }

        @Override
        public PlatformTransactionManager transactionManager() {
            JpaTransactionManager manager = (JpaTransactionManager) super.transactionManager();
            // With a unit name set, the manager looks up the entity manager factory whose unit
            // carries that name.
            if (StringUtils.hasText(persistenceUnitName)) {
                manager.setPersistenceUnitName(persistenceUnitName);
            }
            return manager;
        }

        @Override
        protected void customizeVendorProperties(@NonNull Map<String, Object> vendorProperties, CustomJpaProperties.CustomHibernate customHibernate) {
            // The superclass fills the map first, so the schema put below replaces any
            // default_schema it wrote.
            super.customizeVendorProperties(vendorProperties, customHibernate);

            if (StringUtils.hasText(defaultSchema)) {
                // 处理多个schema
                vendorProperties.put("hibernate.default_schema", defaultSchema);
            }
        }
    }
}
