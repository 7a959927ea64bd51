/*
 * Thin service layer for Bien: each method passes straight through to BienRepository, and the
 * controllers call these methods instead of using the repository directly.
 */
package com.selsaren.renttrackeriknsa.Services;

import com.selsaren.renttrackeriknsa.Entity.Bien;
import com.selsaren.renttrackeriknsa.Repository.BienRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BienServices {
    @Autowired
    private BienRepository bienRepository;

        public void createBien(Bien bien){
            bienRepository.save(bien);

        }
        public List<Bien> findAll(){
            return bienRepository.findAll();
        }

        public List<Bien> findByUniqid(String uniqid){return  bienRepository.findByUniqid(uniqid);}

        public Bien findOneByUniqid(String uniqid){
            return bienRepository.findOneByUniqid(uniqid);
        }

        public Bien findOne(Long id){
            // findOne is inherited from the Spring Data repository and looks a row up by primary
            // key, returning null when no row has that key; PaiementController uses it to read the
            // price.
            return bienRepository.findOne(id);
        }

            public List<Bien> findByPrix(int prix){
        return  bienRepository.findByPrix(prix);
        }
}
