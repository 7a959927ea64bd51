/*
 * Exposes REST endpoints for label types, label layouts and label positions, each taking the
 * authenticated user and delegating to the label service from the shared ServiceProvider. Read
 * handlers first resolve an optional Buchungskreis id through the Mandanten service. Save handlers
 * pass the received objects to the service. Delete handlers first load the entity by id and then
 * hand that entity to the matching delete call. Saving a layout is the one case that parses its
 * own input, using the injected ObjectMapper.
 */
package de.ixnovo.Kai.server.controller;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.EtikettenLayout;
import de.ixnovo.Kai.pojo.EtikettenPosition;
import de.ixnovo.Kai.pojo.EtikettenTyp;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.BarcodeMode;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${api.base.path}/etiketten")
public class EtikettenController extends AbstractKaiControllerImpl {
    /**
     * Supplies both the Mandanten service used for the Buchungskreis lookup and the label service
     * every handler delegates to.
     */
    @Autowired
    private ServiceProvider serviceProvider;
    /**
     * Used only by saveEtikettenLayout to map the decompressed request parts into objects.
     */
    @Autowired
    private ObjectMapper objectMapper;

    @GetMapping("/getAllEtikettenTypen")
    public List<EtikettenTyp> getAllEtikettenTypen(@AuthenticationPrincipal User user, Long bid, BarcodeMode mode)
            throws ServiceException {
        // When bid is null no lookup happens and null goes to the service as the Buchungskreis.
        // Otherwise the id is resolved for this user, and a ServiceException from that lookup ends
        // the request. The mode value is passed through unchanged.
        Buchungskreis buckr = bid==null?null:serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
        return serviceProvider.getEtikettenService().getAllEtikettenTypen(user, buckr, true, mode);
    }

    @GetMapping("/getAllEtikettenLayouts")
    public List<EtikettenLayout> getAllEtikettenLayouts(@AuthenticationPrincipal User user, Long bid, BarcodeMode mode)
            throws ServiceException {
        // Same optional Buchungskreis resolution as for label types; a null bid skips the lookup.
        Buchungskreis buckr = bid==null?null:serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
        return serviceProvider.getEtikettenService().getAllEtikettenLayouts(user, buckr, true, mode);
    }

    @GetMapping("/getAllEtikettenPositionen")
    public List<EtikettenPosition> getAllEtikettenPositionen(@AuthenticationPrincipal User user, Long bid)
            throws ServiceException {
        // Positions take no BarcodeMode, so only the optional Buchungskreis and the fixed true
        // flag reach the service.
        Buchungskreis buckr = bid==null?null:serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
        return serviceProvider.getEtikettenService().getAllEtikettenPositionen(user, buckr, true);
    }

    @PostMapping("/saveEtikettenTyp")
    public EtikettenTyp saveEtikettenTyp(@AuthenticationPrincipal User user, @RequestBody EtikettenTyp etityp) throws ServiceException {
        return serviceProvider.getEtikettenService().saveEtikettenTyp(user, etityp);
    }

    @PostMapping("/saveEtikettenLayout")
    public EtikettenLayout saveEtikettenLayout(@AuthenticationPrincipal User user,
                                               @RequestPart("etiLay") String c_etiLay,
                                               @RequestPart(value="etiPosList",required = false) String c_etiPostList
    ) throws ServiceException, JsonProcessingException {
        // The layout arrives as a compressed string part rather than a JSON body. It is
        // decompressed with B2Utils and then mapped to EtikettenLayout, so a malformed payload
        // surfaces as JsonProcessingException.
        EtikettenLayout etiLay = objectMapper.readValue(B2Utils.decompress(c_etiLay), EtikettenLayout.class);
        // The positions part is optional, and when it is absent null goes to the service. When
        // present it is read as an array and wrapped by Arrays.asList, which gives a fixed-size
        // list backed by that array.
        List<EtikettenPosition> etiPosList = c_etiPostList==null?null:
                Arrays.asList(objectMapper.readValue(B2Utils.decompress(c_etiPostList), EtikettenPosition[].class));
        return serviceProvider.getEtikettenService().saveEtikettenLayout(user, etiLay, etiPosList);
    }

    @DeleteMapping("/deleteEtikettenTyp")
    public void deleteEtikettenTyp(@AuthenticationPrincipal User user, Long etid, Boolean includeChildren) throws ServiceException {
        // The id is turned into the entity first because the service's delete takes the object.
        // includeChildren is passed through exactly as received, including null.
        EtikettenTyp etiTyp = serviceProvider.getEtikettenService().getEtikettenTypById(user, etid);
        serviceProvider.getEtikettenService().deleteEtikettenTyp(user, etiTyp, includeChildren);
    }
    @DeleteMapping("/deleteEtikettenLayout")
    public void deleteEtikettenLayout(@AuthenticationPrincipal User user, Long elid) throws ServiceException {
        // The layout is loaded by id for the same reason before it is deleted.
        EtikettenLayout etiLay = serviceProvider.getEtikettenService().getEtikettenLayoutById(user, elid);
        serviceProvider.getEtikettenService().deleteEtikettenLayout(user, etiLay);
    }

}
