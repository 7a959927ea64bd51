/*
 * Repository of Purchase rows by Long id, for the orders unit.
 */
package example.orders;

import org.springframework.data.jpa.repository.CustomJpaRepository;

public interface PurchaseRepository extends CustomJpaRepository<Purchase, Long> {
}
