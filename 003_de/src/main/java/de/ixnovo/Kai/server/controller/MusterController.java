/*
 * Exposes HTTP endpoints for listing, counting, fetching the photo of, saving and deleting
 * Inventar records handled as Muster. Each handler takes the authenticated User from Spring
 * Security and resolves a Buchungskreis or Inventar through the ServiceProvider. It then hands
 * that object, together with the user, to the inventory service. Search endpoints bind request
 * parameters into a Suchkriterium, while saving reads a compressed JSON part through the injected
 * ObjectMapper.
 */
package de.ixnovo.Kai.server.controller;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Inventar;
import de.ixnovo.Kai.pojo.InventarFoto;
import de.ixnovo.Kai.pojo.Suchkriterium;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("${api.base.path}/muster")
public class MusterController extends AbstractKaiControllerImpl {
    @Autowired
    private ServiceProvider serviceProvider;
    @Autowired
    private ObjectMapper objectMapper;

    @GetMapping("/getMuster")
    public List<Inventar> getMuster(@AuthenticationPrincipal User user, Suchkriterium suchkriterium, String[] order, Long tokenid, Integer limit)
            throws ServiceException {
        // Any userid sent by the client is overwritten with the authenticated user's id before the
        // Buchungskreis lookup and search.
        suchkriterium.setUserid(user.getUserid());
        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreis(user, suchkriterium.getMandant(), suchkriterium.getBuckr());
        // A missing, zero or negative tokenid gives a null token; otherwise the Inventar with that
        // id is loaded and passed to getInventare alongside limit.
        Inventar token = tokenid != null && tokenid > 0 ? serviceProvider.getInventarService().getInventarById(user, tokenid):null;
        // A null order becomes an empty array, so Arrays.asList never receives null and the
        // service always gets a list.
        return serviceProvider.getInventarService().getInventare(user, buckr, suchkriterium, Arrays.asList(order != null ? order : new String[0]), token, limit);
    }

    @GetMapping("/getMusterList")
    public List<Inventar> getMusterList(@AuthenticationPrincipal User user, Long bid) throws ServiceException {
        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
        return serviceProvider.getInventarService().getMusterList(user, buckr);
    }

    @GetMapping("/getMusterCount")
    public Integer getMusterCount(@AuthenticationPrincipal User user, Suchkriterium suchkriterium) throws ServiceException {
        // As in getMuster, the client's userid is replaced so the count is computed for the
        // authenticated user.
        suchkriterium.setUserid(user.getUserid());
        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreis(user, suchkriterium.getMandant(), suchkriterium.getBuckr());
        return serviceProvider.getInventarService().getInventarCount(user, buckr, suchkriterium);
    }

    /**
     * Returns the stored image bytes directly, or null when either the Inventar or its photo is
     * not found.
     */
    @GetMapping(value = "/getMusterFoto", produces = {"image/png","image/jpeg"})
    public ByteArrayResource getMusterFoto(@AuthenticationPrincipal User user, Long id) throws ServiceException {
        Inventar muster = serviceProvider.getInventarService().getInventarById(user, id);
        if (muster != null){
            InventarFoto musterFoto = serviceProvider.getInventarService().getFoto(user, muster);
            if (musterFoto != null) {
                return new ByteArrayResource(musterFoto.getDaten());
            }
        }
        return null;
    }

    @PostMapping("/saveMuster")
    public Inventar saveMuster(@AuthenticationPrincipal User user, @RequestPart("muster") String c_muster, @RequestPart(value = "foto" , required = false) MultipartFile file)
            throws ServiceException, JsonMappingException, JsonProcessingException {
        // The muster part is run through B2Utils.decompress before Jackson maps it to an Inventar;
        // mapping failures propagate as Jackson exceptions rather than ServiceException.
        Inventar inventar = objectMapper.readValue(B2Utils.decompress(c_muster), Inventar.class);
        try {
            // The foto part is optional, so saveMuster receives null bytes without it; an
            // IOException while reading the upload is wrapped in ServiceException.
            return serviceProvider.getInventarService().saveMuster(user, inventar, file != null ? file.getBytes() : null);
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    @DeleteMapping("/deleteMuster")
    public void deleteMuster(@AuthenticationPrincipal User user, Long[] musterIds) throws ServiceException {
        // Ids that resolve to no Inventar are skipped; a ServiceException on one id ends the loop,
        // so later ids are not processed.
        for (Long invId : musterIds){
            Inventar inventar = serviceProvider.getInventarService().getInventarById(user, invId);
            if (inventar != null) serviceProvider.getInventarService().deleteMuster(user, inventar);
        }
    }
}
