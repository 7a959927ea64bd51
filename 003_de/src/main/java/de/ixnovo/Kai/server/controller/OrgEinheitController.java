/*
 * Exposes HTTP endpoints for two kinds of organisational records, OrgEinheit and Bereich, all
 * served by the OrgEinheit service from the ServiceProvider. Each list call resolves the
 * Buchungskreis from the bid request parameter first and passes true as the third argument. Saves
 * take the record as a JSON body and return what the service returns. Deletes load the record by
 * its id and pass it on, and only the OrgEinheit delete forwards an includeChildren flag.
 */
package de.ixnovo.Kai.server.controller;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Bereich;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.OrgEinheit;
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
@RequestMapping("${api.base.path}/orgeinheiten")
public class OrgEinheitController extends AbstractKaiControllerImpl {
    @Autowired
    private ServiceProvider serviceProvider;

    @GetMapping("/getAllOrgEinheiten")
    public List<OrgEinheit> getAllOrgEinheiten(@AuthenticationPrincipal User user, Long bid) throws ServiceException {
        // Both list endpoints follow the same steps: look up the Buchungskreis by bid through the
        // Mandanten service, then run the service query scoped to it.
        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
        return serviceProvider.getOrgEinheitService().getAllOrgeinheiten(user, buckr, true);
    }

    @GetMapping("/getAllBereiche")
    public List<Bereich> getAllBereiche(@AuthenticationPrincipal User user, Long bid) throws ServiceException {
        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
        return serviceProvider.getOrgEinheitService().getAllBereiche(user, buckr, true);
    }

    @PostMapping("/saveOrgEinheit")
    public OrgEinheit saveOrgEinheit(@AuthenticationPrincipal User user, @RequestBody OrgEinheit orgeinheit)
            throws ServiceException {
        return serviceProvider.getOrgEinheitService().saveOrgeinheit(user, orgeinheit);
    }

    @PostMapping("/saveBereich")
    public Bereich saveBereich(@AuthenticationPrincipal User user, @RequestBody Bereich bereich)
            throws ServiceException {
        return serviceProvider.getOrgEinheitService().saveBereich(user, bereich);
    }

    @DeleteMapping("/deleteOrgEinheit")
    public void deleteOrgEinheit(@AuthenticationPrincipal User user, Long oeid, Boolean includeChildren) throws ServiceException {
        // includeChildren is an optional request parameter forwarded unchanged, so it reaches the
        // service as null when the client leaves it out.
        OrgEinheit orgEinheit = serviceProvider.getOrgEinheitService().getOrgeinheitById(user, oeid);
        serviceProvider.getOrgEinheitService().deleteOrgeinheit(user, orgEinheit, includeChildren);
    }

    @DeleteMapping("/deleteBereich")
    public void deleteBereich(@AuthenticationPrincipal User user, Long beid) throws ServiceException {
        // Bereich deletion takes no includeChildren option, unlike deleteOrgEinheit.
        Bereich bereich = serviceProvider.getOrgEinheitService().getBereichById(user, beid);
        serviceProvider.getOrgEinheitService().deleteBereich(user, bereich);
    }
}
