/*
 * Spring Data JPA repository for User, with a lookup by the email property.
 */
package com.selsaren.renttrackeriknsa.Repository;

import com.selsaren.renttrackeriknsa.Entity.User;

import org.springframework.data.jpa.repository.JpaRepository;

public interface UserRepository extends JpaRepository<User, Long> {

	User findByEmail(String email);

}
