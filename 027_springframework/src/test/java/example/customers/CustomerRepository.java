/*
 * Repository of Customer rows by Long id, for the customers unit.
 */
package example.customers;

import org.springframework.data.jpa.repository.CustomJpaRepository;

public interface CustomerRepository extends CustomJpaRepository<Customer, Long> {
}
