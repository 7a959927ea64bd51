/*
 * Declares boolean permission checks for the acting user at three scopes: global (admin, licence,
 * Mandant and user management), per Mandant, and per Buchungskreis (synchronising and offline
 * capture); every check declares ServiceException.
 */
package de.ixnovo.Kai.server.services.berechtigungsService;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.User;

public interface BerechtigungsService {
	public boolean isGlobalAdmin(User user) throws ServiceException;
	public boolean isAdmin(User user) throws ServiceException;
	public boolean darfLizenzErstellen(User user) throws ServiceException;
	public boolean darfLizenzVerwalten(User user) throws ServiceException;
	public boolean darfMandantVerwalten(User user, Mandant mandant) throws ServiceException;
	public boolean darfMandantenVerwalten(User user) throws ServiceException;
	public boolean darfBuchungskreiseVerwalten(User user) throws ServiceException;
	public boolean darfBenutzerVerwalten(User user) throws ServiceException;
	public boolean darfSynchronisieren(User user, Buchungskreis buckr) throws ServiceException;
	public boolean darfOfflineErfassen(User user, Buchungskreis buckr) throws ServiceException;
	public boolean darfEreignisProtokollAnzeigen(User user, Mandant mandant) throws ServiceException;
}
