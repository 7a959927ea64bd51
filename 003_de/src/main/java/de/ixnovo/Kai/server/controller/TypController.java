package de.ixnovo.Kai.server.controller;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.HauptTyp;
import de.ixnovo.Kai.pojo.UnterTyp;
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

/**
 * Behandlung der Typen, die fuer einen Buchungskreis geliefert werden.
 * 
 */
@RestController
@RequestMapping(value = "${api.base.path}/typen")
public class TypController extends AbstractKaiControllerImpl {

	@Autowired
	private ServiceProvider serviceProvider;
	
	/**
	 * Liefere alle Haupttypen.
	 * 
	 * @param user
	 * @param bid
	 * @return
	 * @throws ServiceException
	 */
	@GetMapping("/getAllHaupttypen")
	public List<HauptTyp> getAllHaupttypen(@AuthenticationPrincipal User user,
			Long bid) throws ServiceException {
		// The Buchungskreis is resolved first so the service gets a loaded entity rather than the
		// raw id; lookup rules for the user apply here.
		Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
		// The true flag is passed on unchanged to the service for every request; callers cannot
		// switch it.
		return serviceProvider.getTypService().getAllHaupttypen(user, buckr, true);
	}
	
	/**
	 * Liefere alle Untertypen.
	 * 
	 * @param user
	 * @param bid
	 * @return
	 * @throws ServiceException
	 */
	@GetMapping("/getAllUntertypen")
	public List<UnterTyp> getAllUntertypen(@AuthenticationPrincipal User user,
			Long bid) throws ServiceException {
		Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
		// Same pattern as the Haupttyp list: the Buchungskreis is resolved first, then the service
		// is called with the fixed flag true.
		return serviceProvider.getTypService().getAllUntertypen(user, buckr, true);
	}

	/**
	 * Speichere einen Haupttyp.
	 * 
	 * @param user
	 * @param haupttyp
	 * @return
	 * @throws ServiceException
	 */
	@PostMapping(value = "/saveHaupttyp")
	public HauptTyp saveHaupttyp(@AuthenticationPrincipal User user, 
			@RequestBody HauptTyp haupttyp) throws ServiceException {
		return serviceProvider.getTypService().saveHaupttyp(user, haupttyp);
	}

	/**
	 * Speichere einen Untertyp.
	 * 
	 * @param user
	 * @param untertyp
	 * @return
	 * @throws ServiceException
	 */
	@PostMapping(value = "/saveUntertyp")
	public UnterTyp saveUntertyp(@AuthenticationPrincipal User user, 
			@RequestBody UnterTyp untertyp) throws ServiceException {
		return serviceProvider.getTypService().saveUntertyp(user, untertyp);
	}

	/**
	 * Loesche einen Haupttyp.
	 * 
	 * @param user
	 * @param htid
	 * @param includeChildren
	 * @throws ServiceException
	 */
	@DeleteMapping("/deleteHaupttyp")
	public void deleteHaupttyp(@AuthenticationPrincipal User user, 
			Long htid, 
			Boolean includeChildren) throws ServiceException {
		// The Haupttyp is loaded by id before deletion, so the service receives the stored entity,
		// not client data.
		HauptTyp haupttyp = serviceProvider.getTypService().getHaupttypById(user, htid);
		// includeChildren is a boxed Boolean and is null when the request omits it; it is
		// forwarded without a default.
		serviceProvider.getTypService().deleteHaupttyp(user, haupttyp, includeChildren);
	}

	/**
	 * Loesche einen Untertyp.
	 * 
	 * @param user
	 * @param utid
	 * @param includeChildren
	 * @throws ServiceException
	 */
	@DeleteMapping("/deleteUntertyp")
	public void deleteUntertyp(@AuthenticationPrincipal User user, 
			Long utid, 
			Boolean includeChildren) throws ServiceException {
		// The Untertyp is loaded by id first, in the same way as deleteHaupttyp.
		UnterTyp untertyp = serviceProvider.getTypService().getUntertypById(user, utid);
		serviceProvider.getTypService().deleteUntertyp(user, untertyp, includeChildren);
	}

}
