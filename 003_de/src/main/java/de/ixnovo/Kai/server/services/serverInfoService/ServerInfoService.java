package de.ixnovo.Kai.server.services.serverInfoService;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.InstanceInfo;
import de.ixnovo.Kai.pojo.User;

/**
 * Diser Service bietet Funktionalitäten im Zusammenhang mit dem ServerInfos.
 *
 */
public interface ServerInfoService {
	/**
	 * Holt die Serverinfos (old).
	 */
	@Deprecated
	InstanceInfo getServerInfo() throws ServiceException;

	/**
	 * Holt die Serverinfos (old2).
	 */
	@Deprecated
	InstanceInfo getServerInfo2(String request) throws ServiceException;

	/**
	 * Holt die Serverinfos (new).
	 */
	InstanceInfo getServerInfo3(User user, String request) throws ServiceException;
	
	/**
	 * Current logging level.
	 */
	Integer getProtokollierungsstufe();

	/**
	 * Sets the logging level for further output.
	 */
	void setProtokollierungsstufe(Integer stufe);
	
	/**
	 * Whether we are still initializing or not.
	 */
	boolean isInitializing();

	/**
	 * Get the startup log.
	 */
	String getStartupLog(Integer lastIndex);

	/**
	 * Empties every cache.
	 */
	void clearAllCaches();

	/**
	 * Removes all entries of the named cache.
	 */
	void clearAllCaches(String cacheName);

	/**
	 * Removes only the given keys from the named cache.
	 */
	void clearCache(String cacheName, String... keys);

	/**
	 * Removes entries from the named cache of the older caching mechanism; at least one key is
	 * required.
	 */
	void clearOldCache(String cacheName, String key, String... keys);

	/**
	 * Updates the global parameters.
	 */
	void updateGlobalParameters(InstanceInfo instanceInfo);

	/**
	 * Returns the current info text.
	 */
	String getInfoText();
	/**
	 * Replaces the info text on behalf of the given user.
	 */
	void setInfotext(User user, String pInfotext);

}
