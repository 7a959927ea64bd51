/*
 * Exposes REST endpoints to list, save and delete free field definitions. Each call is delegated,
 * with the authenticated user, to the FreifeldDef service from the ServiceProvider. Listing first
 * resolves the Buchungskreis from bid. Deletion loads the definition by id before passing that
 * object to the delete call.
 */
package de.ixnovo.Kai.server.controller;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.FreifeldDef;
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
@RequestMapping("${api.base.path}/freifelder")
public class FreifeldController extends AbstractKaiControllerImpl{
    @Autowired
    private ServiceProvider serviceProvider;

    @GetMapping("/getAllFreifeldDefs")
    public List<FreifeldDef> getAllFreifeldDefs(@AuthenticationPrincipal User user, Long mid, Long bid) throws ServiceException{
        // The bid is resolved to its Buchungskreis for this user, and that Buchungskreis is what
        // the service lists definitions for.
        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
        return serviceProvider.getFreifeldDefService().getAllFreifeldDef(user, buckr, true);
    }

    @PostMapping("/saveFreifeldDef")
    public FreifeldDef saveFreifeldDef(
            @AuthenticationPrincipal User user,
            @RequestBody FreifeldDef freifeldDef
    ) throws ServiceException {
        // The request body is saved together with a fixed true flag, and the object the service
        // returns is sent back.
        return serviceProvider.getFreifeldDefService().saveFreifeldDef(user, freifeldDef, true);
    }

    @DeleteMapping("/deleteFreifeldDef")
    public void deleteFreifeldDef(@AuthenticationPrincipal User user, Long ffdid, Boolean withChildren) throws ServiceException {
        // The definition is fetched by id because the delete call takes the object. withChildren
        // is passed on as received, next to a fixed true flag.
        FreifeldDef freifeldDef = serviceProvider.getFreifeldDefService().getFreifeldDefById(user, ffdid);
        serviceProvider.getFreifeldDefService().deleteFreifeldDef(user, freifeldDef, true, withChildren);
    }

}
