/*
 * Thin service for Paiement that forwards saves and lookups to PaiementRepository.
 */
package com.selsaren.renttrackeriknsa.Services;

import com.selsaren.renttrackeriknsa.Entity.Paiement;
import com.selsaren.renttrackeriknsa.Repository.PaiementRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PaiementServices {

        @Autowired
        private PaiementRepository paiementRepository;


        public void enregistrerPaiement(Paiement paiement){
            // JpaRepository.save inserts the payment when it is new and merges it when it already
            // has an id, so this one method serves both creation and update.
            paiementRepository.save(paiement);
        }

        public List<Paiement> findAll(){
            return paiementRepository.findAll();
        }
        public Paiement findOne(Long id){
            return paiementRepository.findOne(id);
        }

        public Paiement findByBien(Paiement paiement){
        return paiementRepository.findByBien(paiement);
        }
}
