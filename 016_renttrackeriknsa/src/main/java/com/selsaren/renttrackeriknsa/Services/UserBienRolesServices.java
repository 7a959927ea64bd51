/*
 * A pass-through service over the link repository. Each method calls the matching repository
 * method: saving a link, returning every link, or returning the links whose role name matches.
 */
package com.selsaren.renttrackeriknsa.Services;

import com.selsaren.renttrackeriknsa.Entity.UserBienRoles;
import com.selsaren.renttrackeriknsa.Repository.UserBienRoleRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserBienRolesServices {

        @Autowired
        private UserBienRoleRepository userBienRoleRepository;


        public void createUserBienRoles(UserBienRoles userBienRoles){
            // Any persistence exception from save reaches the caller, and the link controller
            // catches it.
            userBienRoleRepository.save(userBienRoles);
        }

        public List<UserBienRoles> findAll(){
            return userBienRoleRepository.findAll();
        }

    public List<UserBienRoles> findByRoleName(String name){
        return userBienRoleRepository.findByRolesName(name);
    }
}
