/*
 * A Spring Data repository of UserBienRoles keyed by Long, whose findByRolesName query is derived
 * from its method name.
 */
package com.selsaren.renttrackeriknsa.Repository;

import com.selsaren.renttrackeriknsa.Entity.UserBienRoles;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface UserBienRoleRepository extends JpaRepository<UserBienRoles, Long> {

    List<UserBienRoles> findByRolesName(String name);
}
