/*
 * Defines the orders unit's entity manager factory and transaction manager under names built from
 * UNIT. It points the repositories of this package at exactly those beans. The base class supplies
 * the creation logic, while this class only names the unit, its entity package and its beans.
 */
package example.orders;

import org.springframework.boot.autoconfigure.orm.jpa.plus.SingleJpaBaseConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;

import static org.springframework.boot.autoconfigure.orm.jpa.plus.MultipleJpaBaseConfiguration.ENTITY_MANAGER_FACTORY_SUFFIX;
import static org.springframework.boot.autoconfigure.orm.jpa.plus.MultipleJpaBaseConfiguration.TRANSACTION_MANAGER_SUFFIX;

/** The "orders" unit: spring.datasource.multiple.orders.*, entities of this package. */
@Configuration
@EnableJpaRepositories(basePackageClasses = Purchase.class,
        entityManagerFactoryRef = OrdersJpaConfiguration.UNIT + ENTITY_MANAGER_FACTORY_SUFFIX,
        transactionManagerRef = OrdersJpaConfiguration.UNIT + TRANSACTION_MANAGER_SUFFIX)
public class OrdersJpaConfiguration extends SingleJpaBaseConfiguration {

    /**
     * Used inside annotations, so it must stay a compile-time constant. The unit name, the bean
     * names and the repository refs all change together with it.
     */
    static final String UNIT = "orders";

    @Override
    public String getPersistenceUnitName() {
        return UNIT;
    }

    @Override
    public Class<?> getEntityPackageClass() {
        return Purchase.class;
    }

    /**
     * This bean name must equal entityManagerFactoryRef above, or the repositories cannot find
     * their factory.
     */
    @Override
    @Bean(name = UNIT + ENTITY_MANAGER_FACTORY_SUFFIX)
    public LocalContainerEntityManagerFactoryBean entityManagerFactory() {
        return createEntityManagerFactory();
    }

    /**
     * This bean name must equal transactionManagerRef above, or repository transactions cannot
     * find their manager.
     */
    @Override
    @Bean(name = UNIT + TRANSACTION_MANAGER_SUFFIX)
    public JpaTransactionManager transactionManager() {
        return createTransactionManager();
    }
}
