/*
 * Exposes HTTP endpoints for MengenEinheit entries, each delegating to the MengenEinheit service
 * taken from the injected ServiceProvider with the authenticated User passed along. Listing first
 * resolves the Buchungskreis from the bid request parameter through the Mandanten service. Saving
 * takes the entry as a JSON body. Deleting loads the entry by its id before handing the object to
 * the delete call.
 */
package de.ixnovo.Kai.server.controller;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.MengenEinheit;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${api.base.path}/mengeneinheiten")
public class MengenEinheitController extends AbstractKaiControllerImpl {
    /**
     * Access point for the services; each endpoint here fetches the service it needs from it on
     * every call.
     */
    @Autowired
    private ServiceProvider serviceProvider;

    @GetMapping("/getAllMengeneinheiten")
    public List<MengenEinheit> getAllMengeneinheiten(@AuthenticationPrincipal User user, Long bid) throws ServiceException {
        // bid is bound from the request parameter of that name, and the Buchungskreis is looked up
        // with the caller's User before the list is read for it.
        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
        return serviceProvider.getMengenEinheitService().getAllMengeneinheiten(user, buckr, true);
    }

    @PostMapping("/saveMengenEinheit")
    public MengenEinheit saveMengenEinheit(@AuthenticationPrincipal User user, @RequestBody MengenEinheit mengenEinheit)
            throws ServiceException {
        return serviceProvider.getMengenEinheitService().saveMengenEinheit(user, mengenEinheit);
    }

    @DeleteMapping("/deleteMengenEinheit")
    public void deleteMengenEinheit(@AuthenticationPrincipal User user, Long meid) throws ServiceException {
        // The entry is loaded first because deleteMengenEinheit takes the object, not the id.
        MengenEinheit mengenEinheit = serviceProvider.getMengenEinheitService().getMengeneinheitById(user, meid);
        serviceProvider.getMengenEinheitService().deleteMengenEinheit(user, mengenEinheit);
    }
}
