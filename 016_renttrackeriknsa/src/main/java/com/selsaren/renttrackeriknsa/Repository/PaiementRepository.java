/*
 * Spring Data JPA repository for Paiement keyed by Long, with one finder derived from the bien
 * property.
 */
package com.selsaren.renttrackeriknsa.Repository;

import com.selsaren.renttrackeriknsa.Entity.Paiement;

import org.springframework.data.jpa.repository.JpaRepository;

public interface PaiementRepository extends JpaRepository<Paiement,Long> {

    Paiement findByBien(Paiement bien);

}
