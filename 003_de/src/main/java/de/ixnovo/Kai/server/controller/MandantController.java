/*
 * Handles clients (Mandant) and their booking areas (Buchungskreis) over REST: listing, saving,
 * deleting and setting a lock text. Every endpoint hands the authenticated user to the
 * MandantenService from ServiceProvider. The delete and lock endpoints take ids, load the entity
 * by id, then pass it on, so the service always acts on a loaded object.
 */
package de.ixnovo.Kai.server.controller;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.ManBuckrMode;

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
@RequestMapping(path = "${api.base.path}/mandanten")
public class MandantController extends AbstractKaiControllerImpl
{
	@Autowired
	private ServiceProvider serviceProvider;

	@GetMapping(path = "/getAllMandanten")
	public List<Mandant> getAllMandanten(@AuthenticationPrincipal User user, Integer mode) throws ServiceException
	{
		// mode is used as an ordinal of ManBuckrMode: a null mode fails on unboxing and an index
		// outside the enum throws ArrayIndexOutOfBoundsException.
		return serviceProvider.getMandantenService().getAllMandanten(user, ManBuckrMode.values()[mode]);
	}
	
	@GetMapping(path = "/getAllBuchungskreise")
	public List<Buchungskreis> getAllBuchungskreise(@AuthenticationPrincipal User user, Integer mode) throws ServiceException
	{
		ManBuckrMode manBuckrMode = ManBuckrMode.values()[mode];
		// Both admin modes get the plain list; every other mode goes through
		// getAllBuchungskreiseWithParams.
		if(manBuckrMode == ManBuckrMode.ADMIN || manBuckrMode == ManBuckrMode.ADMIN_MIT_EREIGNISPROTOKOLL)
			return serviceProvider.getMandantenService().getAllBuchungskreise(user, manBuckrMode);
		return serviceProvider.getMandantenService().getAllBuchungskreiseWithParams(user, manBuckrMode);
	}
	
	@PostMapping(path = "/saveMandant")
	public Mandant saveMandant(@AuthenticationPrincipal User user, @RequestBody Mandant mandant) throws ServiceException
	{
		return serviceProvider.getMandantenService().saveMandant(user, mandant);
	}

	@PostMapping(path = "/saveBuchungskreis")
	public Buchungskreis saveBuchungskreis(@AuthenticationPrincipal User user, @RequestBody Buchungskreis buckr) throws ServiceException
	{
		return serviceProvider.getMandantenService().saveBuchungskreis(user, buckr);
	}

	@DeleteMapping(path = "/deleteMandant")
	public void deleteMandant(@AuthenticationPrincipal User user, Long mid, Boolean includeUserAndPerm) throws ServiceException
	{
		Mandant mandant = serviceProvider.getMandantenService().getMandantById(user, mid);
		// includeUserAndPerm is passed on as given, and the fourth argument is always true from
		// this endpoint.
		serviceProvider.getMandantenService().deleteMandant(user, mandant, includeUserAndPerm, true);
	}
	
	@DeleteMapping(path = "/deleteBuchungskreis")
	public void deleteBuchungskreis(@AuthenticationPrincipal User user, Long bid) throws ServiceException
	{
		// Like deleteMandant, the id is first resolved to the entity, which the delete call then
		// receives.
		Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
		serviceProvider.getMandantenService().deleteBuchungskreis(user, buckr);
	}
	
	@PostMapping(path = "/setSperre")
	public Mandant setSperre(@AuthenticationPrincipal User user, @RequestPart("mid") String mid, @RequestPart(name="sperrtext", required=false) String sperrtext) throws ServiceException
	{
		// Both values come as multipart parts; mid is parsed with Long.valueOf, so a non-numeric
		// value throws NumberFormatException, and sperrtext may be null because it is optional.
		Mandant mandant = serviceProvider.getMandantenService().getMandantById(user, Long.valueOf(mid));
		return serviceProvider.getMandantenService().setSperre(user, mandant, sperrtext);
	}
}
