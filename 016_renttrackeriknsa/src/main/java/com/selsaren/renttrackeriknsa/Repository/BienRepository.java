/*
 * Spring Data JPA repository for Bien keyed by Long; the extra finders query by uniqid, prix or
 * id, with each query derived from its method name.
 */
package com.selsaren.renttrackeriknsa.Repository;

import com.selsaren.renttrackeriknsa.Entity.Bien;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface BienRepository extends JpaRepository<Bien,Long> {

        List<Bien> findByUniqid(String uniqid);

        Bien findOneByUniqid(String uniqid);

        List<Bien> findByPrix(int prix);

        Bien findById(Long id);
}
