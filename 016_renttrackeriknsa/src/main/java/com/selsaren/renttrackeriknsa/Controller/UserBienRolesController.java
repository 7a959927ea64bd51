/*
 * Manages links that tie a user, a bien and a role together. It lists the existing links alongside
 * the biens and roles, shows a form to create a link, and saves a posted link. A post that fails
 * validation returns to the form through addForm. Once a post passes validation, the list view is
 * rendered in the same request whether the save succeeds or throws. When it throws, isOccuped is
 * set so the view can show that the link was not created.
 */
package com.selsaren.renttrackeriknsa.Controller;

import com.selsaren.renttrackeriknsa.Entity.UserBienRoles;
import com.selsaren.renttrackeriknsa.Services.BienServices;
import com.selsaren.renttrackeriknsa.Services.RoleServices;
import com.selsaren.renttrackeriknsa.Services.UserBienRolesServices;
import com.selsaren.renttrackeriknsa.Services.UserServices;

import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class UserBienRolesController {

    @Autowired
    private UserBienRolesServices userBienRolesServices;
    @Autowired
    private UserServices userServices;
    @Autowired
    private BienServices bienServices;
    @Autowired
    private RoleServices roleServices;

    @RequestMapping("/list-link")
    public String list(Model model) {
        List<UserBienRoles> userBienRoles = userBienRolesServices.findAll();
        model.addAttribute("userBienRoles", userBienRoles);
        model.addAttribute("biens", bienServices.findAll());
        model.addAttribute("roles", roleServices.findAll());
        return "views/user_bien/list";
    }

    @RequestMapping(value = "/add-lien", method = RequestMethod.GET)
    public String add(Model model) {
        // An empty UserBienRoles gives the form an object to bind to before addForm fills in the
        // choices.
        model.addAttribute("userBienRoles", new UserBienRoles());
        return addForm(model);

    }

    @RequestMapping(value = "/add-lien", method = RequestMethod.POST)
    public String add(@Valid UserBienRoles userBienRoles, BindingResult bindingResult, Model model) {
        if (bindingResult.hasErrors()) {
            return addForm(model);
        }

        try{
            userBienRolesServices.createUserBienRoles(userBienRoles);
            // list fills this same model with the links, biens and roles and returns the list view
            // name.
            return list(model);

        }catch (Exception e){
            // This catches any exception from the save, whatever its cause, so the flag tells the
            // view only that the save failed.
            model.addAttribute("isOccuped",true);
            return list(model);
        }


    }

    // The add form with the users, biens and roles to choose from, both when first shown and when
    // shown again with the errors of a post.
    private String addForm(Model model) {
        model.addAttribute("users", userServices.findAll());
        model.addAttribute("biens", bienServices.findAll());
        model.addAttribute("roles", roleServices.findAll());
        return "views/user_bien/add";
    }
}
