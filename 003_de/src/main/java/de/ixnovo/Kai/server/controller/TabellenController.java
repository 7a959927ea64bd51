/*
 * Exposes list, save and delete endpoints for Tabelle records, plus a check for info definitions,
 * all served by the Tabellen service from the ServiceProvider. The list and check calls resolve
 * the Buchungskreis from the bid request parameter first. Deleting loads the Tabelle by tabid and
 * forwards an includeChildren flag.
 */
package de.ixnovo.Kai.server.controller;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Tabelle;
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
@RequestMapping("${api.base.path}/tabellen")
public class TabellenController extends AbstractKaiControllerImpl {
    @Autowired
    private ServiceProvider serviceProvider;

    @GetMapping("/getAllTabellen")
    public List<Tabelle> getAllTabellen(@AuthenticationPrincipal User user, Long bid) throws ServiceException {
        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
        return serviceProvider.getTabellenService().getAllTabellen(user, buckr, true);
    }

    @PostMapping("/saveTabelle")
    public Tabelle saveTabelle(@AuthenticationPrincipal User user, @RequestBody Tabelle tabelle)
            throws ServiceException {
        return serviceProvider.getTabellenService().saveTabelle(user, tabelle);
    }

    @DeleteMapping("/deleteTabelle")
    public void deleteTabelle(@AuthenticationPrincipal User user, Long tabid, Boolean includeChildren) throws ServiceException {
        // includeChildren may be null when omitted and is passed on unchanged.
        Tabelle tabelle = serviceProvider.getTabellenService().getTabelleById(user, tabid);
        serviceProvider.getTabellenService().deleteTabelle(user, tabelle, includeChildren);
    }

    @GetMapping("/hasInfoDefs")
    public boolean hasInfoDefs(@AuthenticationPrincipal User user, long bid, String... xKeys) throws ServiceException {
        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
        return serviceProvider.getTabellenService().hasInfoDefs(user, buckr, xKeys);
    }
}
