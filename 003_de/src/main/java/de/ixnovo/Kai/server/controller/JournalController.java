/*
 * Exposes the journal over REST: search, per-entry details and a count, each a thin pass-through
 * to the journal service from ServiceProvider with the authenticated user.
 */
package de.ixnovo.Kai.server.controller;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Journal;
import de.ixnovo.Kai.pojo.JournalDetail;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "${api.base.path}/journal")
public class JournalController extends AbstractKaiControllerImpl
{
	@Autowired
	private ServiceProvider serviceProvider;
	
	@GetMapping(path = "/search")
	public List<Journal> search(@AuthenticationPrincipal User user, String mandant, String buckr, String userid, String datatype, Long from, Long to, String msg, Long tokenid, Integer limit) throws ServiceException
	{
		Journal token = null;
		// A positive tokenid loads that journal entry and passes it to search as a token; null or
		// zero and below pass null.
		if(tokenid != null && tokenid.longValue() > 0)
		{
			token = serviceProvider.getJournalService().getJournalById(user, tokenid);
		}
		return serviceProvider.getJournalService().search(user, mandant, buckr, userid, datatype, from, to, msg, token, limit);
	}

	@GetMapping(path = "/getDetails")
	public List<JournalDetail> getDetails(@AuthenticationPrincipal User user, Long jid) throws ServiceException
	{
		// The id is resolved to a Journal first because the service reads details from the entity,
		// not from the id.
		Journal journal = serviceProvider.getJournalService().getJournalById(user, jid);
		return serviceProvider.getJournalService().getDetails(user, journal);
	}
	
	/**
	 * Takes the same filters as search but no token or limit.
	 */
	@GetMapping(path = "/count")
	public Integer count(@AuthenticationPrincipal User user, String mandant, String buckr, String userid, String datatype, Long from, Long to, String msg) throws ServiceException
	{
		return serviceProvider.getJournalService().count(user, mandant, buckr, userid, datatype, from, to, msg);
	}
}
