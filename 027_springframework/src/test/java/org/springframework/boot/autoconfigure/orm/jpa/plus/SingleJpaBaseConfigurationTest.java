/*
 * Starts the example application against two in-memory H2 databases and checks that the orders and
 * customers units each get their own entity manager factory, transaction manager and database. The
 * run helper builds the shared command-line arguments and appends any extra ones, and each test
 * closes its context when it ends. A second test leaves out the customers settings and expects
 * startup to fail with a root cause that names the missing prefix.
 */
package org.springframework.boot.autoconfigure.orm.jpa.plus;

import java.util.Map;

import javax.persistence.EntityManagerFactory;

import example.ExampleApplication;
import example.customers.Customer;
import example.customers.CustomerRepository;
import example.orders.Purchase;
import example.orders.PurchaseRepository;
import org.junit.jupiter.api.Test;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.jpa.JpaTransactionManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SingleJpaBaseConfigurationTest {

    /**
     * The first placeholder is the database name and the second is the schema, so
     * String.format(H2, "c1", "customers") names database c1 and creates schema customers on
     * connect. DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open,
     * which lets the later test open a fresh connection and still see the saved row.
     */
    private static final String H2 = "jdbc:h2:mem:%s;DB_CLOSE_DELAY=-1;INIT=CREATE SCHEMA IF NOT EXISTS %s";

    private ConfigurableApplicationContext run(String... extra) {
        String[] args = {
                "--spring.datasource.multiple.orders.url=" + String.format(H2, "o1", "orders"),
                "--spring.datasource.multiple.orders.username=sa",
                "--spring.datasource.multiple.orders.password=sa",
                "--spring.datasource.multiple.customers.url=" + String.format(H2, "c1", "customers"),
                "--spring.datasource.multiple.customers.username=sa",
                "--spring.datasource.multiple.customers.password=sa",
                "--spring.jpa.hibernate.ddl-auto=create-drop"};
        // The base arguments come first and the extras after them, so run() with no arguments
        // starts with the base set only.
        String[] all = new String[args.length + extra.length];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(extra, 0, all, args.length, extra.length);
        // web(false) starts a non-web context, so no server port is needed.
        return new SpringApplicationBuilder(ExampleApplication.class).web(false).run(all);
    }

    @Test
    void eachUnitHasItsOwnDatabaseFactoryAndTransactionManager() {
        // Closing the context closes the entity manager factories, and with ddl-auto=create-drop
        // Hibernate then drops the tables it created.
        try (ConfigurableApplicationContext context = run()) {
            context.getBean(PurchaseRepository.class).save(new Purchase("book"));
            context.getBean(CustomerRepository.class).save(new Customer("alice"));
            // Only the purchase was saved through PurchaseRepository, so its count must be 1 even
            // though a customer was saved too.
            assertEquals(1, context.getBean(PurchaseRepository.class).count());

            EntityManagerFactory orders = context.getBean("ordersEntityManagerFactory", EntityManagerFactory.class);
            EntityManagerFactory customers = context.getBean("customersEntityManagerFactory", EntityManagerFactory.class);
            assertNotSame(orders, customers);
            // The orders metamodel holds exactly one entity, Purchase, so the Customer entity has
            // not leaked into the orders unit.
            assertEquals(1, orders.getMetamodel().getEntities().size());
            assertEquals(Purchase.class, orders.getMetamodel().getEntities().iterator().next().getJavaType());
            assertEquals("customers", context.getBean("customersTransactionManager", JpaTransactionManager.class).getPersistenceUnitName());
            assertTrue(context.getBean("customersTransactionManager", JpaTransactionManager.class).getEntityManagerFactory() != null);

            // The unit name is the default schema, so the table sits in schema CUSTOMERS of its own database.
            Map<String, Object> row = new JdbcTemplate(new org.springframework.jdbc.datasource.DriverManagerDataSource(
                    String.format(H2, "c1", "customers"), "sa", "sa")).queryForMap("select count(*) n from customers.customer");
            // H2 upper-cases the unquoted alias n, so the map key is "N". Going through Number
            // avoids depending on the exact numeric type the driver returns.
            assertEquals(1L, ((Number) row.get("N")).longValue());
        }
    }

    @Test
    void missingUnitPropertiesFailTheStart() {
        // Only the orders URL is passed. The close() call ends the context in case startup
        // succeeds after all, and the assertion then fails.
        Exception failure = assertThrows(Exception.class, () -> new SpringApplicationBuilder(ExampleApplication.class)
                .web(false).run("--spring.datasource.multiple.orders.url=" + String.format(H2, "o2", "orders")).close());
        Throwable cause = failure;
        // Walks to the deepest cause, because startup failures reach the caller wrapped in several
        // layers of exceptions.
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        assertTrue(cause.getMessage().contains("spring.datasource.multiple.customers"), cause.getMessage());
    }
}
