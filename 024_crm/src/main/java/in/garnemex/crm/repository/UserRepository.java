/*
 * Spring Data JPA repository for User keyed by string id, with a lookup by email.
 */
package in.garnemex.crm.repository;

import in.garnemex.crm.entity.User;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface UserRepository extends JpaRepository<User, String> {
	Optional<User> findByEmail(String email);
}
