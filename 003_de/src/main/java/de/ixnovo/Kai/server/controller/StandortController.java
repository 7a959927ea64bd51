/*
 * Exposes list, save and delete endpoints for three location types, Standort1, Standort2 and
 * Standort3, all handled by the Standort service from the ServiceProvider. The endpoints come in
 * matching triples. List calls resolve the Buchungskreis from the bid request parameter and pass
 * true as the third argument, saves take the record as a JSON body, and deletes load the record by
 * its own id parameter before passing it on. Deletes return the Boolean the service produces, and
 * only the first two levels accept an includeChildren flag.
 */
package de.ixnovo.Kai.server.controller;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Standort1;
import de.ixnovo.Kai.pojo.Standort2;
import de.ixnovo.Kai.pojo.Standort3;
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
@RequestMapping("${api.base.path}/standorte")
public class StandortController extends AbstractKaiControllerImpl {
    @Autowired
    private ServiceProvider serviceProvider;

    @GetMapping("/getAllStandorte1")
    public List<Standort1> getAllStandorte1(@AuthenticationPrincipal User user, Long bid) throws ServiceException {
        // The three list endpoints differ only in the service method they call, so a change to the
        // Buchungskreis lookup has to be made in each of them.
        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
        return serviceProvider.getStandortService().getAllStandorte1(user, buckr, true);
    }

    @GetMapping("/getAllStandorte2")
    public List<Standort2> getAllStandorte2(@AuthenticationPrincipal User user, Long bid) throws ServiceException {
        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
        return serviceProvider.getStandortService().getAllStandorte2(user, buckr, true);
    }

    @GetMapping("/getAllStandorte3")
    public List<Standort3> getAllStandorte3(@AuthenticationPrincipal User user, Long bid) throws ServiceException {
        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
        return serviceProvider.getStandortService().getAllStandorte3(user, buckr, true);
    }

    @PostMapping("/saveStandort1")
    public Standort1 saveStandort1(@AuthenticationPrincipal User user, @RequestBody Standort1 standort1)
            throws ServiceException {
        return serviceProvider.getStandortService().saveStandort1(user, standort1);
    }

    @PostMapping("/saveStandort2")
    public Standort2 saveStandort2(@AuthenticationPrincipal User user, @RequestBody Standort2 standort2)
            throws ServiceException {
        return serviceProvider.getStandortService().saveStandort2(user, standort2);
    }

    @PostMapping("/saveStandort3")
    public Standort3 saveStandort3(@AuthenticationPrincipal User user, @RequestBody Standort3 standort3)
            throws ServiceException {
        return serviceProvider.getStandortService().saveStandort3(user, standort3);
    }

    @DeleteMapping("/deleteStandort1")
    public Boolean deleteStandort1(@AuthenticationPrincipal User user, Long s1id, Boolean includeChildren) throws ServiceException {
        // includeChildren is optional and forwarded as received, so it can be null when the
        // request leaves it out; the same holds for deleteStandort2.
        Standort1 standort1 = serviceProvider.getStandortService().getStandort1ById(user, s1id);
        return serviceProvider.getStandortService().deleteStandort1(user, standort1, includeChildren);
    }

    @DeleteMapping("/deleteStandort2")
    public Boolean deleteStandort2(@AuthenticationPrincipal User user, Long s2id, Boolean includeChildren) throws ServiceException {
        Standort2 standort2 = serviceProvider.getStandortService().getStandort2ById(user, s2id);
        return serviceProvider.getStandortService().deleteStandort2(user, standort2, includeChildren);
    }

    @DeleteMapping("/deleteStandort3")
    public Boolean deleteStandort3(@AuthenticationPrincipal User user, Long s3id) throws ServiceException {
        // Standort3 deletion takes no includeChildren flag, unlike the two levels above.
        Standort3 standort3 = serviceProvider.getStandortService().getStandort3ById(user, s3id);
        return serviceProvider.getStandortService().deleteStandort3(user, standort3);
    }
}
