/*
 * Supplies the full list of roles, which UserBienRolesController puts into its models for the link
 * pages.
 */
package com.selsaren.renttrackeriknsa.Services;

import com.selsaren.renttrackeriknsa.Entity.Role;
import com.selsaren.renttrackeriknsa.Repository.RoleRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RoleServices {

    @Autowired
    private RoleRepository roleRepository;

    public List<Role> findAll(){
        return roleRepository.findAll();
    }
}
