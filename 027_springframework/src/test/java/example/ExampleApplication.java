/*
 * Starts a context with two JPA units, saves one entity through each unit's repository and prints
 * both row counts. Each repository uses its own unit's factory and transaction manager, as chosen
 * by the repository settings on the two unit configurations.
 */
package example;

import example.customers.Customer;
import example.customers.CustomerRepository;
import example.customers.CustomersJpaConfiguration;
import example.orders.OrdersJpaConfiguration;
import example.orders.Purchase;
import example.orders.PurchaseRepository;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.PropertyPlaceholderAutoConfiguration;
import org.springframework.boot.autoconfigure.orm.jpa.plus.MultipleJpaBaseConfiguration;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/** Example host app: two JPA units, "orders" and "customers", each on its own data source. */
@Configuration
@Import({PropertyPlaceholderAutoConfiguration.class, OrdersJpaConfiguration.class, CustomersJpaConfiguration.class})
public class ExampleApplication extends MultipleJpaBaseConfiguration {

    public static void main(String[] args) {
        // Try-with-resources closes the context once the counts are printed.
        try (ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args)) {
            PurchaseRepository purchases = context.getBean(PurchaseRepository.class);
            CustomerRepository customers = context.getBean(CustomerRepository.class);
            purchases.save(new Purchase("book"));
            customers.save(new Customer("alice"));
            // Each count is read through its own unit. On empty databases this prints purchases=1
            // customers=1.
            System.out.println("purchases=" + purchases.count() + " customers=" + customers.count());
        }
    }
}
