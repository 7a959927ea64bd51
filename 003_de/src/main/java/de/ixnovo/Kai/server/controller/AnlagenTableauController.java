/*
 * Serves REST endpoints under the anlagentableaus path that read and maintain AnlTab definitions,
 * their field definitions and format lists. Every call is delegated to the AnlagenTableau service
 * obtained from the ServiceProvider. The read endpoints that take bid first resolve it to a
 * Buchungskreis through the Mandanten service. The delete endpoints load the entity by id and pass
 * that entity, not the id, to the service. Extending AbstractKaiControllerImpl means each instance
 * logs its class name when created.
 */
package de.ixnovo.Kai.server.controller;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.AnlTab;
import de.ixnovo.Kai.pojo.AnlTabFeldDef;
import de.ixnovo.Kai.pojo.AnlTabFormat;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.ApplMode;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${api.base.path}/anlagentableaus")
public class AnlagenTableauController extends AbstractKaiControllerImpl {

	/**
	 * Source of the Mandanten service, used for Buchungskreis lookup, and the AnlagenTableau
	 * service, used for all tableau operations.
	 */
	@Autowired
	private ServiceProvider serviceProvider;

	/**
	 * Passes a fixed true as the third argument, so callers cannot change that flag through this
	 * endpoint.
	 */
	@GetMapping("/getAllAnlTabs")
	public List<AnlTab> getAllAnlTabs(@AuthenticationPrincipal User user, Long bid) throws ServiceException {
		// get BUCKR
		Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
		return serviceProvider.getAnlagenTableauService().getAllAnlTabs(user, buckr, true);
	}

	/**
	 * atid is optional. Without it, the field definitions are computed for a temporary AnlTab made
	 * from the Buchungskreis and the applid and applmode parameters.
	 */
	@GetMapping("/getAnlTabFeldDefs")
	public List<AnlTabFeldDef> getAnlTabFeldDefs(@AuthenticationPrincipal User user, Long bid, @RequestParam(required = false) Long atid,
			@RequestParam(required = false) String applid, @RequestParam(required = false) ApplMode applmode,
			@RequestParam(required = false) String searchString, @RequestParam(required = false) Boolean withXZ) throws ServiceException {
		// get BUCKR
		Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
		// get ANLTAB
		AnlTab anlTab = atid != null ? serviceProvider.getAnlagenTableauService().getAnlTabById(user, atid) : null;
		// Also covers an atid that is given but for which the lookup returns null. In both cases a
		// new, unsaved AnlTab is built instead.
		if (anlTab == null) {
			// Mandant and Buckr are copied from the resolved Buchungskreis, so the temporary
			// tableau belongs to the same Buchungskreis the caller asked for.
			anlTab = new AnlTab();
			anlTab.setMandant(buckr.getMandant());
			anlTab.setBuckr(buckr.getBuckr());
			anlTab.setApplid(applid);
			anlTab.setApplmode(applmode);
		}
		
		// A missing withXZ is treated as true. For example, a request without withXZ sends true,
		// while withXZ=false sends false.
		return serviceProvider.getAnlagenTableauService().getAnlTabFeldDefs(user, buckr, anlTab, searchString, withXZ == null ? true : withXZ);
	}

	/**
	 * No placeholder AnlTab is built here. When atid is absent the service receives a null anlTab,
	 * and applid and applmode are passed as separate arguments.
	 */
	@GetMapping("/getAnlTabFormatList")
	public List<AnlTabFormat> getAnlTabFormatList(@AuthenticationPrincipal User user, Long bid, @RequestParam(required = false) Long atid, @RequestParam(required = false) String applid,
			@RequestParam(required = false) ApplMode applmode) throws ServiceException {
		// get BUCKR
		Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
		// get ANLTAB
		AnlTab anlTab = atid != null ? serviceProvider.getAnlagenTableauService().getAnlTabById(user, atid) : null;
		return serviceProvider.getAnlagenTableauService().getAnlTabFormatList(user, buckr, anlTab, applid, applmode);
	}

	/**
	 * Needs only applid. No Buchungskreis is resolved.
	 */
	@GetMapping("/getApplModes")
	public List<String> getApplModes(@AuthenticationPrincipal User user, String applid) throws ServiceException {
		return serviceProvider.getAnlagenTableauService().getApplModes(user, applid);
	}

	/**
	 * Like getApplModes, this needs only applid and returns the list as the service gives it.
	 */
	@GetMapping("/getAnlTabFeldUpdateModes")
	public List<String> getAnlTabFeldUpdateModes(@AuthenticationPrincipal User user, String applid) throws ServiceException {
		return serviceProvider.getAnlagenTableauService().getAnlTabFeldUpdateModes(user, applid);
	}

	/**
	 * The AnlTab is read from the JSON request body, and the service's returned AnlTab is sent
	 * back to the client.
	 */
	@PostMapping("/saveAnlTab")
	public AnlTab saveAnlTab(@AuthenticationPrincipal User user, @RequestBody AnlTab anlTab) throws ServiceException {
		return serviceProvider.getAnlagenTableauService().saveAnlTab(user, anlTab);
	}

	/**
	 * Looks up the AnlTab by atid first, then asks the service to delete that object and returns
	 * its Boolean result.
	 */
	@DeleteMapping("/deleteAnlTab")
	public Boolean deleteAnlTab(@AuthenticationPrincipal User user, Long atid) throws ServiceException {
		AnlTab anlTab = serviceProvider.getAnlagenTableauService().getAnlTabById(user, atid);
		return serviceProvider.getAnlagenTableauService().deleteAnlTab(user, anlTab);
	}

	/**
	 * Field definition taken from the JSON body. The object returned by the service is the
	 * response.
	 */
	@PostMapping("/saveAnlTabFeldDef")
	public AnlTabFeldDef saveAnlTabFeldDef(@AuthenticationPrincipal User user, @RequestBody AnlTabFeldDef anlTabFeldDef) throws ServiceException {
		return serviceProvider.getAnlagenTableauService().saveAnlTabFeldDef(user, anlTabFeldDef);
	}

	/**
	 * Same pattern as deleteAnlTab, using atfdid to load the field definition before deletion.
	 */
	@DeleteMapping("/deleteAnlTabFeldDef")
	public Boolean deleteAnlTabFeldDef(@AuthenticationPrincipal User user, Long atfdid) throws ServiceException {
		AnlTabFeldDef anlTabFeldDef = serviceProvider.getAnlagenTableauService().getAnlTabFeldDefById(user, atfdid);
		return serviceProvider.getAnlagenTableauService().deleteAnlTabFeldDef(user, anlTabFeldDef);
	}

}
