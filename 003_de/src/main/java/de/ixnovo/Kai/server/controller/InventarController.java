/*
 * Exposes REST endpoints under the configured API base path plus "/inventare" for reading, saving
 * and deleting inventory items and for their movements, history, saved search criteria, Stapel
 * lists and bulk operations. Each handler takes the authenticated User from Spring Security and
 * passes it into every service call it makes. Handlers first resolve incoming ids into domain
 * objects through the service provider, then hand those objects to the inventory service. Larger
 * payloads arrive as strings holding compressed JSON, which are run through B2Utils.decompress and
 * then parsed by the shared ObjectMapper. List endpoints page with an optional token id and a
 * limit. The controller keeps no state of its own beyond the two injected beans.
 */
package de.ixnovo.Kai.server.controller;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.BewColValue;
import de.ixnovo.Kai.pojo.Bewegung;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.HauptTyp;
import de.ixnovo.Kai.pojo.Hisdetail;
import de.ixnovo.Kai.pojo.Historie;
import de.ixnovo.Kai.pojo.Inventar;
import de.ixnovo.Kai.pojo.InventarFoto;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.Rubrik;
import de.ixnovo.Kai.pojo.SammelAenderung;
import de.ixnovo.Kai.pojo.Stapel;
import de.ixnovo.Kai.pojo.Suchkriterium;
import de.ixnovo.Kai.pojo.UnterTyp;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.MediaType;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Inventar-Controller (restful API)
 */
@RestController
@RequestMapping( value = "${api.base.path}/inventare")
public class InventarController extends AbstractKaiControllerImpl {
    /**
     * Single entry point to the services; every handler fetches the service it needs through a
     * getter on each call rather than holding it.
     */
    @Autowired
    private ServiceProvider serviceProvider;

    /**
     * Shared Jackson mapper that turns decompressed request parts and parameters into pojos,
     * arrays and maps.
     */
    @Autowired
    private ObjectMapper objectMapper;

    //<editor-fold defaultstate="collapsed" desc="Inventare lesen">
    @GetMapping("/getInventar")
    public Inventar getInventar(@AuthenticationPrincipal User user, Long invid) throws ServiceException {
        // The invid query parameter is bound by name, and the lookup is delegated unchanged to the
        // inventory service.
        return serviceProvider.getInventarService().getInventarById(user, invid);
    }

    @GetMapping("/getInventarByInvNum")
    public Inventar getInventarByInvNum(@AuthenticationPrincipal User user, String mandant, String invnum) throws ServiceException {
        // Looks the item up by its inventory number within the given Mandant string instead of by
        // database id.
        return serviceProvider.getInventarService().getInventar(user, mandant, invnum);
    }

    @GetMapping("/getInventare")
    public List<Inventar> getInventare(@AuthenticationPrincipal User user, Suchkriterium suchkriterium, String[] order, Long tokenid, Integer limit) throws ServiceException {
        // The user id in the bound search criteria is overwritten with the authenticated user's
        // id, so any value the client sends for it has no effect.
        suchkriterium.setUserid(user.getUserid());

        // The Buchungskreis is resolved from the Mandant and Buchungskreis fields of the criteria
        // before the search runs.
        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreis(user, suchkriterium.getMandant(), suchkriterium.getBuckr());
        // Only a positive tokenid loads an Inventar to pass as paging token; a missing, zero or
        // negative tokenid passes null.
        Inventar token = (tokenid != null && tokenid > 0) ? serviceProvider.getInventarService().getInventarById(user, tokenid) : null;

        // A missing order parameter is passed on as an empty list.
        return serviceProvider.getInventarService().getInventare(user, buckr, suchkriterium, Arrays.asList(order != null ? order : new String[0]), token, limit);
    }

    @GetMapping("/getInventarCount")
    public Integer getInventarCount(@AuthenticationPrincipal User user, Suchkriterium suchkriterium) throws ServiceException {
        // Same user id override as in getInventare, so counts and lists are computed for the same
        // user.
        suchkriterium.setUserid(user.getUserid());

        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreis(user, suchkriterium.getMandant(), suchkriterium.getBuckr());
        return serviceProvider.getInventarService().getInventarCount(user, buckr, suchkriterium);
    }

    /**
     * The response is declared as PNG or JPEG, and the stored photo bytes are returned as they
     * are.
     */
    @GetMapping(value = "/getInventarFoto", produces = {MediaType.IMAGE_PNG_VALUE, MediaType.IMAGE_JPEG_VALUE})
    public ByteArrayResource getInventarFoto(@AuthenticationPrincipal User user, Long id) throws ServiceException {
        Inventar inventar = serviceProvider.getInventarService().getInventarById(user, id);
        // Returns null both when no Inventar exists for the id and when it has no photo; the two
        // cases are not told apart.
        if (inventar != null) {
            InventarFoto inventarFoto = serviceProvider.getInventarService().getFoto(user, inventar);
            if(inventarFoto != null) {
                return new ByteArrayResource(inventarFoto.getDaten());
            }
        }
        return null;
    }

    @GetMapping("/getInventarNumBezList")
    public List<String[]> getInventarNumBezList(@AuthenticationPrincipal User user, Long bid, Long htid, Long utid) throws ServiceException {
        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
        // Missing type ids are passed to the service as empty strings rather than null.
        String htstring = "";
        String utstring = "";
        if (htid != null && htid > 0) {
            HauptTyp haupttyp = serviceProvider.getTypService().getHaupttypById(user, htid);
            htstring = haupttyp.getHaupttyp();
            // The Untertyp is only looked up inside the Haupttyp branch, so utid is ignored when
            // htid is absent or not positive; for example htid=0, utid=5 sends both strings empty.
            if (utid != null && utid > 0) {
                UnterTyp untertyp = serviceProvider.getTypService().getUntertypById(user, utid);
                utstring = untertyp.getUntertyp();
            }
        }
        // Each map entry becomes a two-element array of key then value, in the map's iteration
        // order.
        return serviceProvider.getInventarService().getInventarNumBezList(user, buckr, htstring, utstring).entrySet().stream().map(e -> new String[] { e.getKey(), e.getValue() }).toList();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Inventare bearbeiten/anlegen">
    @PostMapping("/checkInventar")
    public void checkInventar(@AuthenticationPrincipal User user, @RequestBody Inventar inventar) throws ServiceException {
        // Calls saveInventar without movements or photo and with the last flag true, whereas the
        // saveInventar endpoint passes false; the returned value is discarded.
        serviceProvider.getInventarService().saveInventar(user, inventar, null, null, true);
    }

    @GetMapping("/reorgInventar")
    public Inventar reorgInventar(@AuthenticationPrincipal User user, Long invid) throws ServiceException {
        // The item is reloaded by id so that reorgInventar works on the stored state, not on
        // client data.
        Inventar inventar = serviceProvider.getInventarService().getInventarById(user, invid);
        return serviceProvider.getInventarService().reorgInventar(user, inventar);
    }

    /**
     * Multipart request: "inventar" is required, while "beweg" and the photo part are optional.
     */
    @PostMapping("/saveInventar")
    public Inventar saveInventar(@AuthenticationPrincipal User user,
            @RequestPart("inventar") String c_inventar,
            @RequestPart(value = "beweg", required = false) String c_beweg,
            @RequestPart(value = "foto", required = false) MultipartFile file
    ) throws ServiceException, JsonMappingException, JsonProcessingException {
        // The inventar part is compressed JSON, so it is decompressed before Jackson maps it to an
        // Inventar.
        Inventar inventar = objectMapper.readValue(B2Utils.decompress(c_inventar), Inventar.class);
        List<BewColValue> beweg = null;
        // Without a beweg part the movement list stays null rather than becoming an empty list.
        if(c_beweg != null) {
            beweg = Arrays.asList(objectMapper.readValue(B2Utils.decompress(c_beweg), BewColValue[].class));
        }
        try {
            // Photo bytes are read here; a missing file passes null, and the false flag marks the
            // real save path.
            return serviceProvider.getInventarService().saveInventar(user, inventar, beweg, file != null ? file.getBytes() : null, false);
        } catch (IOException e) {
            // An IOException from reading the uploaded file is wrapped so that callers only see
            // ServiceException.
            throw new ServiceException(e);
        }
    }

    @DeleteMapping("/deleteInventare")
    public void deleteInventare(@AuthenticationPrincipal User user, @RequestParam("invIds") String c_invIds) throws ServiceException, JsonProcessingException {
        // invIds arrives as one request parameter holding a compressed JSON array of Long ids.
        Long[] invIds = objectMapper.readValue(B2Utils.decompress(c_invIds), Long[].class);

        // Items are deleted one at a time; ids that no longer resolve are skipped, and an
        // exception stops the loop at that id.
        for (Long invId : invIds) {
            Inventar inventar = serviceProvider.getInventarService().getInventarById(user, invId);
            if (inventar != null) {
                serviceProvider.getInventarService().deleteInventar(user, inventar);
            }
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Bewegungen/Historie">
    @GetMapping("/getBewegungen")
    public List<BewColValue> getBewegungen(@AuthenticationPrincipal User user, Long invid, Long rid, Long tokenid, Integer limit) throws ServiceException {
        Inventar inv = serviceProvider.getInventarService().getInventarById(user, invid);
        Rubrik rubrik = serviceProvider.getRubrikService().getRubrikById(user, rid);
        // A positive tokenid loads a BewColValue, which is only used to build the paging key
        // below.
        BewColValue token = (tokenid != null && tokenid > 0) ? serviceProvider.getInventarService().getBewColValueById(user, tokenid) : null;
        Bewegung realToken = null;
        if (token != null) {
            // The token is rebuilt as a Bewegung holding just the key fields mandant, buckr,
            // nummer, rubrik and lfdnr, since getBewegungen expects a Bewegung token.
            realToken = new Bewegung();
            realToken.setMandant(token.getMandant());
            realToken.setBuckr(token.getBuckr());
            realToken.setNummer(token.getNummer());
            realToken.setRubrik(token.getRubrik());
            realToken.setLfdnr(token.getLfdnr());
        }
        List<Bewegung> bewegungList = serviceProvider.getInventarService().getBewegungen(user, inv, rubrik, realToken, limit);
        // An empty page returns null; otherwise the values are fetched for the span from the first
        // to the last movement of the page, e.g. with three movements from element 0 to element 2.
        return bewegungList.size() == 0 ? null
                : serviceProvider.getInventarService().getBewegWerte(user, bewegungList.get(0), bewegungList.get(bewegungList.size() - 1));
    }

    @GetMapping("/getBewegungCount")
    public Integer getBewegungCount(@AuthenticationPrincipal User user, Long invid, Long rid) throws ServiceException {
        Inventar inv = serviceProvider.getInventarService().getInventarById(user, invid);
        Rubrik rubrik = serviceProvider.getRubrikService().getRubrikById(user, rid);
        // Counts movements of the item in the given Rubrik object, while sum and count per field
        // below pass only the Rubrik's name.
        return serviceProvider.getInventarService().getBewegungCount(user, inv, rubrik);
    }

    @GetMapping("/getBewegSum")
    public BigDecimal getBewegSum(@AuthenticationPrincipal User user, Long invid, Long rid, String fiName) throws ServiceException {
        Inventar inv = serviceProvider.getInventarService().getInventarById(user, invid);
        Rubrik rubrik = serviceProvider.getRubrikService().getRubrikById(user, rid);
        // Sums the field named by fiName over the item's movements in that Rubrik, keyed by the
        // Rubrik name string.
        return serviceProvider.getInventarService().getBewegSum(user, inv, rubrik.getRubrik(), fiName);
    }

    @GetMapping("/getBewegAnzahl")
    public Integer getBewegAnzahl(@AuthenticationPrincipal User user, Long invid, Long rid, String fiName) throws ServiceException {
        Inventar inv = serviceProvider.getInventarService().getInventarById(user, invid);
        Rubrik rubrik = serviceProvider.getRubrikService().getRubrikById(user, rid);
        // Counterpart of getBewegSum, returning a count for the field instead of a total.
        return serviceProvider.getInventarService().getBewegCount(user, inv, rubrik.getRubrik(), fiName);
    }

    @GetMapping("/getHistorie")
    public List<Historie> getHistorie(@AuthenticationPrincipal User user, Long invid, Long tokenid, Integer limit) throws ServiceException {
        Inventar inv = serviceProvider.getInventarService().getInventarById(user, invid);
        // History paging follows the same token rule as the other lists: only a positive tokenid
        // loads a Historie entry.
        Historie token = (tokenid != null && tokenid > 0) ? serviceProvider.getInventarService().getHistorieById(user, tokenid) : null;
        return serviceProvider.getInventarService().getHistorie(user, inv, token, limit);
    }

    @GetMapping("/getHistorieCount")
    public Integer getHistorieCount(@AuthenticationPrincipal User user, Long invid) throws ServiceException {
        Inventar inv = serviceProvider.getInventarService().getInventarById(user, invid);
        // Counts history entries for the item, for use alongside the paged getHistorie.
        return serviceProvider.getInventarService().getHistorieCount(user, inv);
    }

    @GetMapping("/getHisdetail")
    public List<Hisdetail> getHisdetail(@AuthenticationPrincipal User user, Long hisid, Long tokenid, Integer limit) throws ServiceException {
        // The history entry is resolved by hisid, and its details are requested with a null token
        // and a limit of -1.
        Historie historie = serviceProvider.getInventarService().getHistorieById(user, hisid);
        return serviceProvider.getInventarService().getHisdetail(user, historie, null, -1);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Suchkriterien">
    @GetMapping("/getAllSuchkriterien")
    public List<Suchkriterium> getAllSuchkriterien(@AuthenticationPrincipal User user, Long bid) throws ServiceException {
        // Saved search criteria are listed per Buchungskreis, resolved here from its id.
        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
        return serviceProvider.getInventarService().getAllSuchkriterien(user, buckr);
    }

    @PostMapping("/saveSuchkriterium")
    public Suchkriterium saveSuchkriterium(@AuthenticationPrincipal User user, @RequestBody Suchkriterium suchkriterium) throws ServiceException {
        // The criterion is taken from the JSON body as sent; no user id is set on it here.
        return serviceProvider.getInventarService().saveSuchkriterium(user, suchkriterium);
    }

    @DeleteMapping("/deleteSuchkriterium")
    public boolean deleteSuchkriterium(@AuthenticationPrincipal User user, Long skid) throws ServiceException {
        // The criterion is loaded by id first, so the delete works on the stored object and its
        // boolean result is returned.
        Suchkriterium suchkriterium = serviceProvider.getInventarService().getSuchkriteriumById(user, skid);
        return serviceProvider.getInventarService().deleteSuchkriterium(user, suchkriterium);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Stapelverarbeitung">
    @GetMapping("/getStapel")
    public List<Stapel> getStapel(@AuthenticationPrincipal User user, Long id) throws ServiceException {
        // Here id is a Buchungskreis id, and the Stapel entries of that Buchungskreis are
        // returned.
        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, id);
        return serviceProvider.getInventarService().getStapel(user, buckr);
    }

    @DeleteMapping("/deleteStapel")
    public boolean deleteStack(@AuthenticationPrincipal User user, Long id) throws ServiceException {
        // The whole Stapel of the Buchungskreis is removed in one call rather than entry by entry.
        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, id);
        return serviceProvider.getInventarService().deleteStapel(user, buckr);
    }

    @PostMapping("/addToStapel")
    public Integer addToStapel(@AuthenticationPrincipal User user, @RequestBody Map<String, Object> params) throws ServiceException {
        // The body is a loose JSON map, so both entries are type-checked by hand and a
        // ServiceException with a message is thrown on a mismatch.
        Object o_id = params.get("id");
        if (!(o_id instanceof Number)) {
            throw new ServiceException("Parameter 'id' vom Typ 'Number' erforderlich.");
        }

        Object o_invnumlist = params.get("invnumlist");
        if (!(o_invnumlist instanceof List)) {
            throw new ServiceException("Parameter 'invnumlist' vom Typ 'List<String>' erforderlich.");
        }

        // Any JSON number is accepted; longValue truncates, so 12.7 becomes Buchungskreis id 12.
        Number id = (Number) o_id;
        @SuppressWarnings("unchecked")
        List<String> invnumlist = (List<String>) o_invnumlist;

        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, id.longValue());
        // Returns the service's Integer result for the added inventory numbers.
        return serviceProvider.getInventarService().addToStapel(user, buckr, invnumlist);
    }

    @DeleteMapping("/removeFromStapel")
    public Integer removeFromStapel(@AuthenticationPrincipal User user, Long id, String[] invnumlist) throws ServiceException {
        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, id);
        // invnumlist is bound from repeated request parameters and wrapped as a fixed-size list.
        return serviceProvider.getInventarService().removeFromStapel(user, buckr, Arrays.asList(invnumlist));
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Sammelverarbeitung">
    @PostMapping("/sammelAenderung")
    public List<Inventar> sammelAenderung(@AuthenticationPrincipal User user,
            @RequestPart("id") String id,
            @RequestPart("sammelAenderung") String c_sammelAenderung,
            @RequestPart("invnumlist") String c_invnumlist
    ) throws ServiceException, JsonMappingException, JsonProcessingException {
        // The id part is parsed with Long.valueOf, so non-numeric text throws
        // NumberFormatException before any service call.
        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, Long.valueOf(id));
        SammelAenderung sammelAenderung = objectMapper.readValue(B2Utils.decompress(c_sammelAenderung), SammelAenderung.class);
        // The list part is read as Long ids despite the name, and the change described by
        // sammelAenderung is applied to those items.
        Long[] invnumlist = objectMapper.readValue(B2Utils.decompress(c_invnumlist), Long[].class);
        return serviceProvider.getInventarService().sammelAenderung(user, buckr, sammelAenderung, Arrays.asList(invnumlist));
    }

    @PostMapping("/sammelNeuanlage")
    public Integer sammelNeuanlage(@AuthenticationPrincipal User user,
            @RequestPart("id") String id,
            @RequestPart("inventar") String c_inventar,
            @RequestPart("invNumList") String c_invNumList,
            @RequestPart("fremdSlList") String c_fremdSlList,
            @RequestPart(value = "foto", required = false) MultipartFile file
    ) throws ServiceException, JsonMappingException, JsonProcessingException {
        // One Inventar serves as the template, created for each entry of invNumArray together with
        // the parallel fremdSlArray.
        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, Long.valueOf(id));
        Inventar inventar = objectMapper.readValue(B2Utils.decompress(c_inventar), Inventar.class);
        String[] invNumArray = objectMapper.readValue(B2Utils.decompress(c_invNumList), String[].class);
        String[] fremdSlArray = objectMapper.readValue(B2Utils.decompress(c_fremdSlList), String[].class);

        // The timer is logged at SEVERE and stopped in the finally block, so it is closed on
        // success and on failure alike.
        B2Protocol.getInstance().startTimer(Level.SEVERE, "sammelNeuanlage");
        try {
            return serviceProvider.getInventarService().sammelNeuanlage(user, buckr, Arrays.asList(invNumArray), Arrays.asList(fremdSlArray), inventar, file != null ? file.getBytes() : null);
        } catch (IOException e) {
            // Reading the optional template photo can fail with IOException, which is wrapped as
            // ServiceException.
            throw new ServiceException(e);
        } finally {
            B2Protocol.getInstance().stopTimer(Level.SEVERE, "sammelNeuanlage");
        }
    }

    @PostMapping("/sammelNeuanlageEinzeln")
    public Integer sammelNeuanlageEinzeln(@AuthenticationPrincipal User user,
            @RequestPart("id") String id,
            @RequestPart("invList") String c_invList,
            @RequestPart(value = "fotoList[]", required = false) MultipartFile[] fileList
    ) throws ServiceException, JsonMappingException, JsonProcessingException {
        // Unlike sammelNeuanlage, each item arrives fully described in its own entry of the
        // decompressed Inventar array.
        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, Long.valueOf(id));
        Inventar[] invArray = objectMapper.readValue(B2Utils.decompress(c_invList), Inventar[].class);
        B2Protocol.getInstance().startTimer(Level.SEVERE, "sammelNeuanlageEinzeln");
        try {
            List<byte[]> fotoList = new ArrayList<>();
            // Photos are matched to items by array index; files beyond the number of items are
            // never read.
            for (int i = 0; i < invArray.length; i++) {
                // Fotos sind optional; fehlende Eintraege werden als null weitergegeben
                MultipartFile mpf = fileList != null && i < fileList.length ? fileList[i] : null;
                fotoList.add(mpf == null ? null : mpf.getBytes());
            }
            // The item list and the photo list have the same length, so entry i of each belongs to
            // the same new item.
            return serviceProvider.getInventarService().sammelNeuanlage(user, buckr, Arrays.asList(invArray), fotoList);
        } catch (IOException e) {
            throw new ServiceException(e);
        } finally {
            // Stopped in finally, as in sammelNeuanlage, so every started timer is closed.
            B2Protocol.getInstance().stopTimer(Level.SEVERE, "sammelNeuanlageEinzeln");
        }
    }
    //</editor-fold>

    @PostMapping("/setAnlbuZuo")
    public String setAnlbuZuo(@AuthenticationPrincipal User user,
            @RequestPart("mid") String mid,
            @RequestPart("noaanlbu") String noaanlbu,
            @RequestPart(value = "applid", required = false) String applid,
            @RequestPart(value = "anlage", required = false) String c_anlage,
            @RequestPart(value = "neu", required = false) String neu,
            @RequestPart("invnumlist") String c_invnumlist
    ) throws ServiceException, JsonMappingException, JsonProcessingException {
        // All parts arrive as strings; mid is parsed with Long.valueOf to find the Mandant.
        Mandant mandant = serviceProvider.getMandantenService().getMandantById(user, Long.valueOf(mid));
        // The optional anlage part becomes a LinkedHashMap, keeping the JSON key order; when it is
        // absent, null is passed.
        LinkedHashMap<String, Object> anlageMap = c_anlage != null ? objectMapper.readValue(B2Utils.decompress(c_anlage), LinkedHashMap.class) : null;
        Long[] invnumlist = objectMapper.readValue(B2Utils.decompress(c_invnumlist), Long[].class);
        // Boolean.valueOf yields true only for "true" in any case, so a missing neu part or any
        // other text becomes false.
        return serviceProvider.getInventarService().setAnlbuZuo(user, mandant, Boolean.valueOf(noaanlbu), applid, anlageMap, Boolean.valueOf(neu), Arrays.asList(invnumlist));
    }
}
