/*
 * Exposes list, save and delete endpoints for Rubrik records through the Rubrik service from the
 * ServiceProvider. Listing resolves the Buchungskreis from the bid request parameter and passes it
 * with true as the third argument. Saving takes a JSON body. Deleting loads the Rubrik by the rid
 * parameter and hands that object to the delete call.
 */
package de.ixnovo.Kai.server.controller;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Rubrik;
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
@RequestMapping("${api.base.path}/rubriken")
public class RubrikController extends AbstractKaiControllerImpl {
    @Autowired
    private ServiceProvider serviceProvider;

    @GetMapping("/getAllRubriken")
    public List<Rubrik> getAllRubriken(@AuthenticationPrincipal User user, Long bid) throws ServiceException {
        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
        return serviceProvider.getRubrikService().getAllRubriken(user, buckr, true);
    }

    @PostMapping("/saveRubrik")
    public Rubrik saveRubrik(@AuthenticationPrincipal User user, @RequestBody Rubrik rubrik)
            throws ServiceException {
        return serviceProvider.getRubrikService().saveRubrik(user, rubrik);
    }

    @DeleteMapping("/deleteRubrik")
    public void deleteRubrik(@AuthenticationPrincipal User user, Long rid) throws ServiceException {
        // The record is loaded first because deleteRubrik takes the object, not the id.
        Rubrik rubrik = serviceProvider.getRubrikService().getRubrikById(user, rid);
        serviceProvider.getRubrikService().deleteRubrik(user, rubrik);
    }
}
