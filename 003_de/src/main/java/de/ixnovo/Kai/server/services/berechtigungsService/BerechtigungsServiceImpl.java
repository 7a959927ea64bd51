/*
 * Decides each permission by scanning Permission entries that the user service returns for the
 * user and testing their Mandant and Buchungskreis codes and the p_admin or p_offline level. Every
 * result is cached by Spring in the BERECHTIGUNGEN cache under the method arguments, so a changed
 * permission or parameter is seen only for argument combinations not yet cached. Several checks
 * reuse isGlobalAdmin or isAdmin through a direct call; under Spring's default proxy-based caching
 * such inner calls bypass the cache and compute afresh.
 */
package de.ixnovo.Kai.server.services.berechtigungsService;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.Permission;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.AbstractKaiServiceImpl;
import de.ixnovo.Kai.shared.enumeration.ManBuckrMode;

import java.util.List;

import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Primary
@Service
@CacheConfig(cacheNames = "BERECHTIGUNGEN")
public class BerechtigungsServiceImpl extends AbstractKaiServiceImpl implements BerechtigungsService {

	@Override
	@Cacheable
	public boolean isGlobalAdmin(User user) throws ServiceException {
		List<Permission> permList = serviceProvider.getUserService().getAllPermissions(user, user);
		for(Permission perm: permList) {
			// A global admin entry has an empty Mandant, an empty Buchungskreis and p_admin above
			// zero; an entry with Mandant "M1" and p_admin 1 does not count here, though it does
			// for isAdmin.
			if(perm.getMandant().isEmpty() && perm.getBuckr().isEmpty() && perm.getP_admin()>0)
				return true;				
		}
		return false;
	}
	
	@Override
	@Cacheable
	public boolean isAdmin(User user) throws ServiceException {
		List<Permission> permList = serviceProvider.getUserService().getAllPermissions(user, user);
		for(Permission perm: permList) {
			// Any entry with p_admin above zero counts, whatever its scope.
			if(perm.getP_admin()>0)
				return true;				
		}
		return false;
	}
	
	@Override
	@Cacheable
	public boolean darfLizenzErstellen(User user) throws ServiceException {
		// Needs global admin and the LizenzErstellen parameter equal to "true" ignoring case; when
		// the parameter is unset the default "false" denies.
		return isGlobalAdmin(user) && B2Parameter.getInstance().get("LizenzErstellen", "false").equalsIgnoreCase("true");
	}
	
	@Override
	@Cacheable
	public boolean darfLizenzVerwalten(User user) throws ServiceException {
		return isGlobalAdmin(user);
	}
	
	@Override
	@Cacheable
	public boolean darfMandantenVerwalten(User user) throws ServiceException {
		return isGlobalAdmin(user);
	}
	@Override
	
	@Cacheable
	public boolean darfMandantVerwalten(User user, Mandant mandant) throws ServiceException {
		if(isGlobalAdmin(user))
			return true;
		// Otherwise an admin entry of that exact Mandant code with p_admin above zero is required.
		List<Permission> permList = serviceProvider.getUserService().getAllCompactMandantPermissions(user, user, ManBuckrMode.ADMIN);
		for(Permission perm: permList) {
			if(perm.getMandant().equals(mandant.getMandant()) && perm.getP_admin()>0)
				return true;				
		}
		return false;
	}
	
	@Override
	@Cacheable
	public boolean darfBuchungskreiseVerwalten(User user) throws ServiceException {
		return isAdmin(user);
	}
	
	@Override
	@Cacheable
	public boolean darfBenutzerVerwalten(User user) throws ServiceException {
		return isAdmin(user);
	}
	
	@Override
	@Cacheable
	public boolean darfSynchronisieren(User user, Buchungskreis buckr) throws ServiceException {
		List<Permission> permList = serviceProvider.getUserService().getAllCompactBuckrPermissions(user, user, ManBuckrMode.SYNC);
		for(Permission perm: permList) {
			// Needs an entry matching both Mandant and Buchungskreis with p_offline at least 2; a
			// level of 1 is enough only for offline capture below, which also reads a different
			// list (OFFLINE instead of SYNC mode).
			if(perm.getMandant().equals(buckr.getMandant()) && perm.getBuckr().equals(buckr.getBuckr()) && perm.getP_offline()>1)
				return true;				
		}
		return false;
	}
	
	@Override
	@Cacheable
	public boolean darfOfflineErfassen(User user, Buchungskreis buckr) throws ServiceException {
		List<Permission> permList = serviceProvider.getUserService().getAllCompactBuckrPermissions(user, user, ManBuckrMode.OFFLINE);
		for(Permission perm: permList) {
			if(perm.getMandant().equals(buckr.getMandant()) && perm.getBuckr().equals(buckr.getBuckr()) && perm.getP_offline()>0)
				return true;				
		}
		return false;
	}
	
	@Override
	@Cacheable
	public boolean darfEreignisProtokollAnzeigen(User user, Mandant mandant) throws ServiceException {
		List<Permission> permList = serviceProvider.getUserService().getAllCompactBuckrPermissions(user, user, ManBuckrMode.ADMIN);
		for(Permission perm: permList) {
			// Only the Mandant is compared, so an entry for any Buchungskreis of that Mandant with
			// p_offline at least 2 is enough.
			if(perm.getMandant().equals(mandant.getMandant()) && perm.getP_offline()>1)
				return true;				
		}
		return false;
	}

}
