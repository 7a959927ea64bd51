/*
 * Serves the profile page at /profile; Spring supplies the Principal, whose name is the logged-in
 * user's, and the view is returned without adding any model attributes.
 */
package com.selsaren.renttrackeriknsa.Controller;

import com.selsaren.renttrackeriknsa.Services.UserServices;

import java.security.Principal;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;

@Controller
public class Profil {
    @Autowired
    private UserServices userService;

    @GetMapping("/profile")
    public String showProfilePage(Model model,Principal principal) {

        // Get the current logged-in user
        String username = principal.getName();

        return "views/profil";
    }

}
