/*
 * Maps HTTP requests under the configured base path plus /inventur onto calls to the mandanten,
 * inventur and inventar services, all reached through the injected ServiceProvider. Most endpoints
 * work in two steps: a numeric id from the query (bid, asid, agid, abid, elid, mid) is first
 * resolved to an entity by a lookup call, then that entity goes to a second service call whose
 * result becomes the response body. Every service call also receives the authenticated User. Some
 * save endpoints take their payload as multipart text parts that are run through
 * B2Utils.decompress and parsed with the shared ObjectMapper, and they read flags from string
 * parts. The controller keeps no state of its own beyond its three injected collaborators.
 */
package de.ixnovo.Kai.server.controller;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.AbiBereich;
import de.ixnovo.Kai.pojo.AbiGang;
import de.ixnovo.Kai.pojo.AbiStamm;
import de.ixnovo.Kai.pojo.AbiStatistik;
import de.ixnovo.Kai.pojo.AbiUebersicht;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Ergebnisliste;
import de.ixnovo.Kai.pojo.Inventar;
import de.ixnovo.Kai.pojo.InventarFotoTmp;
import de.ixnovo.Kai.pojo.InventarTmp;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.Raumliste;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.pojo.Zaehlliste;
import de.ixnovo.Kai.server.converter.StringToAbiUebersichtConverter;
import de.ixnovo.Kai.server.services.ServiceProvider;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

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

@RestController
@RequestMapping("${api.base.path}/inventur")
public class InventurController extends AbstractKaiControllerImpl {
	
	/**
	 * Single entry point to the services; endpoints fetch the service they need from it on each
	 * call instead of holding services as fields.
	 */
	@Autowired
	private ServiceProvider serviceProvider;
	/**
	 * Parses the decompressed JSON parts of saveGang, updateGangStatus and saveInventarTmp into
	 * their entity types.
	 */
	@Autowired
	private ObjectMapper objectMapper;
	/**
	 * Turns the string token of getInventurenUebersicht into an AbiUebersicht before it reaches
	 * the service.
	 */
	@Autowired
	private StringToAbiUebersichtConverter converter;

	@GetMapping("/getInventuren")
	public List<AbiStamm> getInventuren(@AuthenticationPrincipal User user, Long bid, @RequestParam(required = false) String zyklus,
			@RequestParam(required = false) Integer jahr, @RequestParam(required = false) Integer[] status, String[] order,
			Long tokenid, Integer limit) throws ServiceException {
		// The bid is resolved to a Buchungskreis first, so the service receives an entity and not
		// a raw id; limit is passed through unchanged.
		Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
		// The null check runs first, so a missing tokenid is never unboxed. A tokenid of null, 0
		// or -5 gives a null token and skips the lookup, while 42 loads inventur 42 and passes it
		// on as the token.
		AbiStamm token = tokenid!=null && tokenid>0 ? serviceProvider.getInventurService().getInventurById(user, tokenid) : null;
		// A missing status filter stays null rather than an empty list. A missing order parameter
		// is passed on as an empty list.
		return serviceProvider.getInventurService().getInventuren(user, buckr, zyklus, jahr, status==null ? null : Arrays.asList(status), Arrays.asList(order==null ? new String[0] : order), token, limit);
	}

	@GetMapping("/getInventurCount")
	public Integer getInventurCount(@AuthenticationPrincipal User user, Long bid, @RequestParam(required = false) String zyklus,
			@RequestParam(required = false) Integer jahr, @RequestParam(required = false) Integer[] status) throws ServiceException {
		// Uses the same filters as getInventuren but no order, token or limit, so the count is not
		// narrowed by a token or a limit.
		Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
		// As in getInventuren, an absent status array becomes null and not an empty list.
		return serviceProvider.getInventurService().getInventurCount(user, buckr, zyklus, jahr, status==null ? null : Arrays.asList(status));
	}

	@GetMapping("/getAllInventuren")
	public List<AbiStamm> getAllInventuren(@AuthenticationPrincipal User user, Long bid) throws ServiceException {
		Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
		// The status list is fixed at 2, 3 and 4 here, and the request cannot change it.
		return serviceProvider.getInventurService().getAllInventuren(user, buckr, Arrays.asList(2,3,4));
	}

	@GetMapping("/getBereiche")
	public List<AbiBereich> getBereiche(@AuthenticationPrincipal User user, Long asid) throws ServiceException {
		// getBereiche and getBereichCount both resolve asid to an AbiStamm and hand the entity to
		// the service.
		AbiStamm abistamm = serviceProvider.getInventurService().getInventurById(user, asid);
		return serviceProvider.getInventurService().getBereiche(user, abistamm);
	}

	@GetMapping("/getBereichCount")
	public Integer getBereichCount(@AuthenticationPrincipal User user, Long asid) throws ServiceException {
		AbiStamm abistamm = serviceProvider.getInventurService().getInventurById(user, asid);
		return serviceProvider.getInventurService().getBereichCount(user, abistamm);
	}

	@PostMapping("/saveBereich")
	public AbiBereich saveBereich(@AuthenticationPrincipal User user, @RequestBody AbiBereich abibereich) throws ServiceException {
		// The Bereich arrives as a plain JSON body, unlike the compressed multipart parts used for
		// Gang saves.
		return serviceProvider.getInventurService().saveBereich(user, abibereich);
	}

	@DeleteMapping("/deleteBereich")
	public void deleteBereich(@AuthenticationPrincipal User user, Long abid) throws ServiceException{
		// The Bereich is loaded by abid first, and deleteBereich receives the loaded entity rather
		// than the id.
		AbiBereich abibereich = serviceProvider.getInventurService().getBereichById(user, abid);
		serviceProvider.getInventurService().deleteBereich(user, abibereich);
	}

	@GetMapping("/getInventurGaenge")
	public List<AbiGang> getInventurGaenge(@AuthenticationPrincipal User user, Long asid) throws ServiceException{
		AbiStamm abistamm = serviceProvider.getInventurService().getInventurById(user, asid);
		return serviceProvider.getInventurService().getInventurGaenge(user, abistamm);
	}
	
	@GetMapping("/getAllInventurGaenge")
	public List<AbiGang> getAllInventurGaenge(@AuthenticationPrincipal User user, Long bid) throws ServiceException{
		// The bid is resolved to a Buchungskreis first, so the service receives an entity, as in
		// getInventuren.
		Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
		// Uses the same fixed status list 2, 3, 4 as getAllInventuren.
		return serviceProvider.getInventurService().getAllInventurGaenge(user, buckr, Arrays.asList(2,3,4));
	}

	@PostMapping("/saveGang")
	public AbiGang saveGang(@AuthenticationPrincipal User user, @RequestPart("abiGang") String c_abiGang, 
			@RequestPart("checkNumKreis") String c_checkNumKreis, @RequestPart(value="standortList", required=false) String c_standortList
			) throws JsonMappingException, JsonProcessingException, ServiceException {
		// The abiGang part is required; its text is decompressed and then read as JSON into an
		// AbiGang.
		AbiGang abiGang = objectMapper.readValue(B2Utils.decompress(c_abiGang), AbiGang.class);
		// A null or empty standortList part gives a null list and skips decompression. A non-empty
		// part must decompress to a JSON string array, so ["A","B"] becomes a two-element list.
		List<String> standortList = Optional.ofNullable(c_standortList).orElse("").isEmpty() ? null : 
			Arrays.asList(objectMapper.readValue(B2Utils.decompress(c_standortList), String[].class));
		// Boolean.valueOf is true only for "true" in any letter case; "yes", "1" or "" all give
		// false.
		return serviceProvider.getInventurService().saveInventurGang(user, abiGang, Boolean.valueOf(c_checkNumKreis), standortList);
	}
	
	@PostMapping("/updateGangStatus")
	public AbiGang updateGangStatus(@AuthenticationPrincipal User user, @RequestPart("abiGang") String c_abiGang,
			@RequestPart("force") String c_force) throws JsonMappingException, JsonProcessingException, ServiceException {
		AbiGang abiGang = objectMapper.readValue(B2Utils.decompress(c_abiGang), AbiGang.class);
		// Same rule as in saveGang: "TRUE" sets force, while "1" or "on" leave it false.
		Boolean force = Boolean.valueOf(c_force);
		return serviceProvider.getInventurService().updateInventurGangStatus(user, abiGang, force);
	}

	@DeleteMapping("/deleteGang")
	public void deleteGang(@AuthenticationPrincipal User user, Long agid) throws ServiceException{
		// The Gang is looked up by agid before deletion, so the service gets the entity and not
		// the id.
		AbiGang abigang = serviceProvider.getInventurService().getInventurGangById(user, agid);
		serviceProvider.getInventurService().deleteInventurGang(user, abigang);
	}

	@GetMapping("/getInventurUebersicht")
	public List<AbiUebersicht> getInventurUebersicht(@AuthenticationPrincipal User user, Long asid) throws ServiceException {
		AbiStamm abistamm = serviceProvider.getInventurService().getInventurById(user, asid);
		return serviceProvider.getInventurService().getInventurUebersicht(user, abistamm);
	}

	@GetMapping("/getInventurenUebersicht")
	public List<AbiUebersicht> getInventurenUebersicht(@AuthenticationPrincipal User user, Long bid, @RequestParam(required = false) String zyklus,
			@RequestParam(required = false) Integer jahr, @RequestParam(required = false) String inventurLeiter,
			@RequestParam(required = false) Integer inventurStandortStatus, @RequestParam(required = false) Integer gangStatus,
			@RequestParam(required = false) Integer standortStatus, @RequestParam(required = false) String token, Integer limit) throws ServiceException {
		// The string token is converted before the Buchungskreis lookup and passed on together
		// with limit.
		AbiUebersicht tk = converter.convert(token);
		Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
		return serviceProvider.getInventurService().getInventurUebersicht(user, buckr, zyklus, jahr, inventurLeiter, inventurStandortStatus,
				gangStatus, standortStatus, tk, limit);
	}
	
	@GetMapping("/getInventurenUebersichtCount")
	public Integer getInventurenUebersichtCount(@AuthenticationPrincipal User user, Long bid, @RequestParam(required = false) String zyklus,
			@RequestParam(required = false) Integer jahr, @RequestParam(required = false) String inventurLeiter,
			@RequestParam(required = false) Integer inventurStandortStatus, @RequestParam(required = false) Integer gangStatus,
			@RequestParam(required = false) Integer standortStatus) throws ServiceException {
		// Takes the same filters as getInventurenUebersicht without token and limit, so the count
		// is not narrowed by either.
		Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
		return serviceProvider.getInventurService().getInventurUebersichtCount(user, buckr, zyklus, jahr, inventurLeiter, inventurStandortStatus,
				gangStatus, standortStatus);
	}
	
	@GetMapping("/getInventurZyklusList")
	public List<String> getInventurZyklusList(@AuthenticationPrincipal User user, Long bid) throws ServiceException {
		Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
		return serviceProvider.getInventurService().getInventurZyklusList(user, buckr);
	}

	@GetMapping("/getInventurJahrList")
	public List<Integer> getInventurJahrList(@AuthenticationPrincipal User user, Long bid) throws ServiceException {
		Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
		return serviceProvider.getInventurService().getInventurJahrList(user, buckr);
	}

	@GetMapping("/getInventurLeiterList")
	public List<String> getInventurLeiterList(@AuthenticationPrincipal User user, Long bid) throws ServiceException{
		Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
		return serviceProvider.getInventurService().getInventurLeiterList(user, buckr);
	}

	@PostMapping("/saveInventur")
	public AbiStamm saveInventur(@AuthenticationPrincipal User user, @RequestBody AbiStamm abistamm) throws ServiceException {
		// The AbiStamm comes as a plain JSON body, with no decompression step.
		return serviceProvider.getInventurService().saveInventur(user, abistamm);
	}

	@DeleteMapping("/deleteInventur")
	public void deleteInventur(@AuthenticationPrincipal User user, Long asid) throws ServiceException {
		// The AbiStamm is loaded by asid, and deleteInventur receives that entity.
		AbiStamm abistamm = serviceProvider.getInventurService().getInventurById(user, asid);
		serviceProvider.getInventurService().deleteInventur(user, abistamm);
	}
	
	@GetMapping("/getInventurStatistik")
	public List<AbiStatistik> getInventurStatistik(@AuthenticationPrincipal User user, Long asid) throws ServiceException {
		AbiStamm abistamm = serviceProvider.getInventurService().getInventurById(user, asid);
		return serviceProvider.getInventurService().getInventurStatistik(user, abistamm);
	}
	
	@GetMapping("/getZaehlList")
	public List<Zaehlliste> getZaehlList(@AuthenticationPrincipal User user, Long agid) throws ServiceException {
		// getZaehlList, getRaumList and getChecksum all resolve agid to an AbiGang before the
		// service call.
		AbiGang abigang = serviceProvider.getInventurService().getInventurGangById(user, agid);
		return serviceProvider.getInventurService().getZaehlList(user, abigang);
	}

	@GetMapping("/getRaumList")
	public List<Raumliste> getRaumList(@AuthenticationPrincipal User user, Long agid) throws ServiceException {
		AbiGang abigang = serviceProvider.getInventurService().getInventurGangById(user, agid);
		return serviceProvider.getInventurService().getRaumList(user, abigang);
	}

	@GetMapping("/getErgebnislisteById")
	public Ergebnisliste getErgebnislisteById(@AuthenticationPrincipal User user, Long ergid) throws ServiceException {
		// Reads by ergid directly, with no preceding entity lookup.
		return serviceProvider.getInventurService().getErgebnislisteById(user, ergid);
	}
	
	@GetMapping("/getErgebnisliste")
	public List<List<Ergebnisliste>> getErgebnisliste(@AuthenticationPrincipal User user, Long asid, Long tokenid, Integer limit,
			Integer filterid) throws ServiceException {
		AbiStamm abiStamm = serviceProvider.getInventurService().getInventurById(user, asid);
		// Same guard as in getInventuren: only a tokenid above 0 triggers a lookup, here of an
		// Ergebnisliste, and anything else passes a null token.
		Ergebnisliste token = tokenid!=null && tokenid>0 ? serviceProvider.getInventurService().getErgebnislisteById(user, tokenid) : null;
		return serviceProvider.getInventurService().getErgebnisliste(user, abiStamm, token, limit, filterid);
	}
	
	@GetMapping("/getFremdschluesselVerwendung")
	public Map<String,List<String>> getFremdschluesselVerwendung(@AuthenticationPrincipal User user, Long mid) throws ServiceException {
		// mid is resolved to a Mandant rather than a Buchungskreis for this endpoint and
		// getAbinummerProInventar.
		Mandant mandant = serviceProvider.getMandantenService().getMandantById(user, mid);
		return serviceProvider.getInventurService().getFremdschluesselVerwendung(user, mandant);
	}
	
	@GetMapping("/getAbinummerProInventar")
	public Map<String,String> getAbinummerProInventar(@AuthenticationPrincipal User user, Long mid) throws ServiceException {
		Mandant mandant = serviceProvider.getMandantenService().getMandantById(user, mid);
		return serviceProvider.getInventurService().getAbinummerProInventar(user, mandant);
	}

	@PostMapping("/saveErgebnis")
	public void saveErgebnis(@AuthenticationPrincipal User user, @RequestBody Ergebnisliste[] elList) throws ServiceException, JsonProcessingException {
		// The JSON array body is wrapped by Arrays.asList, which gives a fixed-size list backed by
		// that array.
		serviceProvider.getInventurService().saveErgebnis(user, Arrays.asList(elList));
	}
	
	@GetMapping("/getErgebnislisteCount")
	public Integer getErgebnislisteCount(@AuthenticationPrincipal User user, Long asid, Integer filterid) throws ServiceException {
		// filterid is passed through as given and may be null when the request omits it.
		AbiStamm abiStamm = serviceProvider.getInventurService().getInventurById(user, asid);
		return serviceProvider.getInventurService().getErgebnislisteCount(user, abiStamm, filterid);
	}

	@GetMapping("/getInventarTmp")
	public Inventar getInventar(@AuthenticationPrincipal User user, Long invid) throws ServiceException {
		// Reads an Inventar by invid; this is the only endpoint here that uses the inventar
		// service.
		return serviceProvider.getInventarService().getInventarById(user, invid);
	}
	
	@GetMapping("/getInventarTmpByErgZeile")
	public InventarTmp getInventarTmpByErgZeile(@AuthenticationPrincipal User user, Long elid) throws ServiceException, JsonProcessingException {
		// The Ergebnisliste is loaded by elid first, then handed on with the flag true.
		Ergebnisliste ergListe = serviceProvider.getInventurService().getErgebnislisteById(user, elid);
		return serviceProvider.getInventurService().getInventarTmpByEl(user, ergListe, true);
	}
	
	/*
	 * Das Bild wird nicht per JSON sondern direkt übertragen.
	 */
	@GetMapping(value = "/getInventarFotoTmp", produces = { MediaType.IMAGE_PNG_VALUE, MediaType.IMAGE_JPEG_VALUE })
	public ByteArrayResource getInventarFotoTmp(@AuthenticationPrincipal User user, Long id) throws ServiceException {
		// If no InventarTmp exists for id, or it has no foto, the method returns null and the
		// response has no body.
		InventarTmp inventarTmp = serviceProvider.getInventurService().getInventarTmpById(user, id);
		if (inventarTmp!=null) {
			InventarFotoTmp inventarFotoTmp = serviceProvider.getInventurService().getFotoTmp(user, inventarTmp);
			if (inventarFotoTmp!=null) {
				// The stored bytes from getDaten are sent as they are, as one of the declared PNG
				// or JPEG types.
				return new ByteArrayResource(inventarFotoTmp.getDaten());
			}
		}
		return null;
	}

	@PostMapping("/saveInventarTmp")
	public InventarTmp saveInventarTmp(@AuthenticationPrincipal User user, @RequestPart("inventar") String c_inventar,
			@RequestPart(value="foto", required=false) MultipartFile file) throws ServiceException, JsonMappingException, JsonProcessingException {
		// The inventar part is required and is decompressed and read as JSON, as in saveGang.
		InventarTmp inventar = objectMapper.readValue(B2Utils.decompress(c_inventar), InventarTmp.class);
		try {
			// Without a foto part, null is passed instead of bytes. The last argument is always
			// false from this endpoint.
			return serviceProvider.getInventurService().saveInventarTmp(user, inventar, file!=null ? file.getBytes() : null, false);
		}
		catch(IOException e) {
			// getBytes can throw IOException; it is wrapped so that callers only see
			// ServiceException.
			throw new ServiceException(e);
		}
	}
	
	@GetMapping("/getChecksum")
	public String getChecksum(@AuthenticationPrincipal User user, Long agid) throws ServiceException {
		AbiGang abigang = serviceProvider.getInventurService().getInventurGangById(user, agid);
		// The response is the string from getKontrollzahl for the looked-up Gang.
		return serviceProvider.getInventurService().getKontrollzahl(user, abigang);
	}
	
	@PostMapping("/setInventurZuordnung")
	public Ergebnisliste setInventurZuordnung(@AuthenticationPrincipal User user, @RequestBody Ergebnisliste el) throws ServiceException {
		// The Ergebnisliste comes as a JSON body and is passed on with no lookup by id.
		return serviceProvider.getInventurService().setInventurZuordnung(user, el);
	}
	
	@GetMapping("/processAutoFertig")
	public Integer processAutoFertig(@AuthenticationPrincipal User user, Long asid, boolean unbekannte, boolean ungeklaerte, 
			boolean standorte, boolean mengen, boolean abgegangene
			) throws ServiceException, JsonProcessingException {
		// The five flags are primitives, so Spring binds a missing flag as false instead of null.
		// The Integer result from processAutoFertig is returned unchanged.
		AbiStamm abiStamm = serviceProvider.getInventurService().getInventurById(user, asid);
		return serviceProvider.getInventurService().processAutoFertig(user, abiStamm, unbekannte, ungeklaerte, standorte, mengen, abgegangene);

	}
	
	@GetMapping("/getExportInventurGeraeteList")
	public List<String> getExportInventurGeraeteList(@AuthenticationPrincipal User user, Long bid) throws ServiceException {
		// The bid is resolved to a Buchungskreis, and the service returns the list of strings for
		// it.
		Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
		return serviceProvider.getInventurService().getExportInventurGeraeteList(user, buckr);
	}
}
