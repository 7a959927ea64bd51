/*
 * Serves the pages that list and add Bien records: each handler fills the Spring MVC model and
 * returns a view name, while reads and writes go through BienServices. The add form is a GET/POST
 * pair on the same path, where GET seeds an empty Bien for the form to bind to and POST validates
 * and saves it.
 */
package com.selsaren.renttrackeriknsa.Controller;

import com.selsaren.renttrackeriknsa.Entity.Bien;
import com.selsaren.renttrackeriknsa.Services.BienServices;

import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class BienController {
    
    @Autowired
    private BienServices biensServices;

    @RequestMapping("/bien")
    public String list(Model model){
        List<Bien> bien = biensServices.findAll();
        model.addAttribute("biens",bien);
        return "views/bien/list";
    }

    @RequestMapping(value = "/add", method = RequestMethod.GET)
    public String add(Model model){
        model.addAttribute("bien", new Bien());
        return "views/bien/add";

    }
    @RequestMapping(value = "/add", method = RequestMethod.POST)
    public String add(@Valid Bien bien, BindingResult bindingResult){
        // On a validation failure nothing is saved, and the same form view is rendered again so
        // the binding errors can be shown.
        if(bindingResult.hasErrors())
        {
            return "views/bien/add";
        }
            biensServices.createBien(bien);
        return "views/bien/success_bien";

    }
}
