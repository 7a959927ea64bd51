/*
 * Spring Data JPA repository for Role keyed by Long, using only the inherited CRUD methods.
 */
package com.selsaren.renttrackeriknsa.Repository;

import com.selsaren.renttrackeriknsa.Entity.Role;

import org.springframework.data.jpa.repository.JpaRepository;

public interface RoleRepository extends JpaRepository<Role, Long> {
}
