package de.ixnovo.Kai.server.services.wartungspaketService;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.pojo.Wartungspaket;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Service contract for maintenance packages, stored as zip files in a per-mandant dump directory.
 * Callers get a ServiceException for any I/O failure, and file names are resolved relative to the
 * mandant's directory.
 */
public interface WartungspaketService {
	
	/**
	 * This method returns all {@link Wartungspaket} for a given {@link Mandant}
	 * 
	 * @throws ServiceException
	 */
	public List<Wartungspaket> getAllWartungspakete(User user, Mandant mandant) throws ServiceException;

	/**
	 * Delete a wartungspaket by {@link User} and {@link Wartungspaket}.
	 * @throws ServiceException
	 */
	public Boolean deleteWartungspaket(User user, Wartungspaket wartungspaket)throws ServiceException;
	
	/**
	 * Save the given {@link InputStream} as {@link Wartungspaket} for the given {@link Mandant} and user.
	 * 
	 * @throws ServiceException
	 */
	public Wartungspaket uploadWartungspaket(User user, Mandant mandant, String filename, InputStream is) throws ServiceException;
	
	/**
	 * Stream the given {@link Wartungspaket} into the given {@link OutputStream}.
	 * 
	 * @param user the user
	 * @param wartungspaket the wartungspaket to stream
	 * @param out the OutputStream to stream it into
	 * @throws ServiceException
	 */
	public void streamWartungspaket(User user, Wartungspaket wartungspaket, OutputStream out) throws ServiceException;

}
