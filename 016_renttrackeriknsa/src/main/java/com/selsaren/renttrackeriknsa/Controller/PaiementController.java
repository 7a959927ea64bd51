/*
 * Serves the payment pages: a list of all payments, an entry form with the users to choose from,
 * the posting of that form, and an AJAX call that returns a bien's price from its id. A posted
 * payment that fails validation shows the form again with the user list reloaded. A valid one is
 * saved through the payment service, and the browser is then redirected to the list.
 */
package com.selsaren.renttrackeriknsa.Controller;

import com.selsaren.renttrackeriknsa.Entity.Bien;
import com.selsaren.renttrackeriknsa.Entity.Paiement;
import com.selsaren.renttrackeriknsa.Model.AjaxResponseBody;
import com.selsaren.renttrackeriknsa.Services.BienServices;
import com.selsaren.renttrackeriknsa.Services.PaiementServices;
import com.selsaren.renttrackeriknsa.Services.UserServices;

import java.util.List;
import java.util.stream.Collectors;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.validation.Errors;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller

public class PaiementController {

    @Autowired
    private PaiementServices paiementServices;

    @Autowired
    private UserServices userServices;

    @Autowired
    private BienServices bienServices;

    @RequestMapping("/paiement")
    public String list(Model model) {
        List<Paiement> paiement = paiementServices.findAll();

        model.addAttribute("paiements", paiement);
        return "views/paiement/list";
    }

    @RequestMapping(value = "/saisir", method = RequestMethod.GET)
    public String add(@Valid Paiement paiement, Model model) {
        // The form binds to a fresh empty Paiement, so nothing from the request is shown back in
        // it.
        model.addAttribute("paiement", new Paiement());
        model.addAttribute("users", userServices.findAll());
        return "views/paiement/add";

    }

    @RequestMapping(value="/recupere-prix-bien",method = RequestMethod.POST)
    public ResponseEntity<?> getSearchResultViaAjax(@Valid @RequestBody String id, Errors errors,Model model) {
        // The raw body arrives as form text such as id=12, and stripping the prefix leaves 12 for
        // parseLong; any non-numeric rest makes parseLong throw NumberFormatException.
        id=id.replace("id=","");
        Bien bien = bienServices.findOne(Long.parseLong(id));

        AjaxResponseBody result = new AjaxResponseBody();

        //If error, just return a 400 bad request, along with the error message
        if (errors.hasErrors()) {

            result.setMsg(errors.getAllErrors()
                    .stream().map(x -> x.getDefaultMessage())
                    .collect(Collectors.joining(",")));

            return ResponseEntity.badRequest().body(result);
        }

        // Only the price goes back in the body, not the Bien itself.
        return ResponseEntity.ok(bien.getPrix());

    }

    @RequestMapping(value = "/saisir", method = RequestMethod.POST)
    public String add(@Valid Paiement paiement, BindingResult bindingResult, Model model) {
        if (bindingResult.hasErrors()) {
            // The view is rendered again in this same request, so the user list must be put back
            // in the model.
            model.addAttribute("users", userServices.findAll());
            return "views/paiement/add";
        }
        paiementServices.enregistrerPaiement(paiement);
        // The redirect makes the browser load /paiement with a GET, so refreshing the list does
        // not post the payment again.
        return "redirect:/paiement";

    }
}
