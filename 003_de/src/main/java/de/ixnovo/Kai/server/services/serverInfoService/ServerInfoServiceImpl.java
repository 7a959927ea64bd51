/*
 * Builds the server information a client asks for and keeps some instance-wide settings.
 * getServerInfo3 fills an InstanceInfo from fixed values, JVM runtime figures, B2Parameter
 * settings and the first btfsystem row, and adds directories and the database name only for global
 * admins. It then rejects client revisions older than lastCompatibleClientVersion. The other
 * methods read and write the globalparams and infotext columns of btfsystem, change the B2Protocol
 * log level, expose the StartupLogger buffer and clear caches, either through the Spring
 * CacheManager or by sending cache requests for the mapped old cache names.
 */
package de.ixnovo.Kai.server.services.serverInfoService;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Exceptions.DatabaseException;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.Application;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.pojo.InstanceInfo;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.AbstractKaiServiceImpl;
import de.ixnovo.Kai.server.annotations.OldCacheEvict;
import de.ixnovo.Kai.shared.exception.VersionMismatchException;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.spring.PojoHelper;

import java.io.File;
import java.nio.charset.Charset;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Service
@Primary
public class ServerInfoServiceImpl extends AbstractKaiServiceImpl implements ServerInfoService {
	/**
	 * Read once when the class loads, so later changes to the parameter are not seen until
	 * restart.
	 */
	private static final String lastCompatibleClientVersion = B2Parameter.getInstance().get("lastCompatibleClientVersion", 
			"r17936");
	
	@Autowired
	private CacheManager cacheManager;

	@Override
	public InstanceInfo getServerInfo() throws ServiceException {
		// Always throws, so a client calling the entry point without a revision is told to upgrade
		// and gets no server data.
		throw new DatabaseException("Die Version des Clients ist zu alt.\nEs ist mindestens die Version " + 
				lastCompatibleClientVersion + " erforderlich.");
	}

	@Override
	public InstanceInfo getServerInfo2(String revision) throws ServiceException {
		// A null user makes isAdmin false in getServerInfo3, so the working, log, dump and
		// download directories and the database name stay unset.
		return getServerInfo3(null,revision);
	}

	@Override
	public InstanceInfo getServerInfo3(User user, String revision) throws ServiceException {
		boolean isAdmin = user==null?false:serviceProvider.getBerechtigungsService().isGlobalAdmin(user);
		
		InstanceInfo result = new InstanceInfo();
		
		result.setVersion("02.03");
		result.setRevision(Methods.getRevision());
		result.setCharSetName(Charset.defaultCharset().displayName());
		result.setJavaVersion(B2Parameter.getInstance().get("java.vendor")+" - "+B2Parameter.getInstance().get("java.version"));
		
		if (isAdmin) {
			// The parent of the absolute "." is the working directory itself: with /opt/app/bin as
			// the working directory, "/opt/app/bin/." yields "/opt/app/bin".
			File file = new File(".").getAbsoluteFile().getParentFile();
			result.setWorkingDirectory(file.getAbsolutePath());
			result.setLogDir(B2Parameter.getInstance().get("LogDir","../logs"));
			result.setDumpDir(B2Parameter.getInstance().get("DumpDir","../dump"));
			result.setDownloadDir(B2Parameter.getInstance().get("Download","../download"));
		}
		
		result.setProfile(B2Parameter.getInstance().get("spring.profiles.active",""));
		result.setConnection(B2Parameter.getInstance().get("server.servlet.contextPath",""));
		result.setWindowTitleExt(B2Parameter.getInstance().get("WindowTitle",""));
		result.setFreeMemory(Runtime.getRuntime().freeMemory());
		result.setTotalMemory(Runtime.getRuntime().totalMemory());
		result.setMaxMemory(Runtime.getRuntime().maxMemory());
		
		// Each of these flags is true only for the text "true" in any case; any other value, such
		// as "yes" or "1", gives false.
		result.setSingleSignOn(B2Parameter.getInstance().get("singleSignOn","false").equalsIgnoreCase("true"));
		result.setMandantAdminDeletesInventar(B2Parameter.getInstance().get("MandantAdminDeletesInventar","true").equalsIgnoreCase("true"));
		result.setCloseOnVersionMismatch(B2Parameter.getInstance().get("CloseOnVersionMismatch","true").equalsIgnoreCase("true"));
		// Integer.valueOf throws NumberFormatException on a non-numeric PwdMinLen, and that
		// exception leaves this method.
		result.setPwdMinLen(Integer.valueOf(B2Parameter.getInstance().get("PwdMinLen", "0")));
		result.setLdapEnabled(B2Parameter.getInstance().get("LDAPEnabled", "false").equalsIgnoreCase("true"));
		result.setWebClientEnabled(B2Parameter.getInstance().get("WebClientEnabled", "true").equalsIgnoreCase("true"));
		result.setJnlpEnabled(B2Parameter.getInstance().get("JNLPEnabled", "true").equalsIgnoreCase("true"));
		result.setInventurLoeschenMoeglich(B2Parameter.getInstance().get("InventurLoeschenMoeglich", "false").equalsIgnoreCase("true"));

		if (isAdmin) {
			String databaseName = getSqlBean().getDbClass() + ":" + getSqlBean().getDbName();
			// strip the password part of the connection string
			int idx = databaseName.toLowerCase().indexOf("&password=");
			// The search runs on the lowercased text, so "&Password=" is found too, and everything
			// from it on is dropped, including any later parameters such as "&ssl=1".
			if (idx!=-1) {
				databaseName = databaseName.substring(0,idx);
			}
			result.setDatabaseName(databaseName);
		}
		
		// Stays null when there is no row, globalparams is null or empty, or the query fails; the
		// defaults in the else branch then apply.
		Properties params = null;
		try {
			ResultSet rs = getSql()
					.executeQuery("select dbversion, globalparams, infotext from btfsystem", null);
			try {
				// Only the first btfsystem row is read; any further rows are ignored.
				if (rs.next()) {
					result.setDbVersion(rs.getInt("dbversion"));
					params = extractGlobalParameters(rs.getString("globalparams"));
				}
			} finally {
				// Runs even when getInt or the JSON parsing throws, so the result set is always
				// closed.
				getSql().close(rs);
			}
		} catch (SQLException | ParseException e) {
			// The error is only logged, so the method still returns, with dbVersion unset and
			// default photo settings.
			B2Protocol.getInstance().error(e);
		}
		if (params != null) {
			result.setFotos(params.getProperty("fotos.enabled", "true").equalsIgnoreCase("true"));
			if (result.isFotos()) {
				// Long.valueOf throws on a non-numeric fotos.max-size; with photos disabled the
				// size is forced to 0.
				result.setFotoMaxSize(Long.valueOf(params.getProperty("fotos.max-size", "100")));
			} else {
				result.setFotoMaxSize(0L);
			}
			result.setHideTimes(params.getProperty("hideTimes", "false").equalsIgnoreCase("true"));
		} else {
			// These match the defaults used when the stored parameters lack the keys, so a missing
			// row and an empty parameter set give the same result.
			result.setFotos(true);
			result.setFotoMaxSize(100L);
			result.setHideTimes(false);
		}
		
		// Revisions are compared by length first and then as strings, so "r9999" is older than
		// "r17936"; only revisions starting with "r" are checked, and null or other forms are
		// never rejected.
		if (revision != null && revision.startsWith("r") && 
				(revision.length() < lastCompatibleClientVersion.length()
						|| (revision.length() == lastCompatibleClientVersion.length()
								&& lastCompatibleClientVersion.compareTo(revision)>0))) {
			// Thrown after the result is built, so an outdated client receives only the message
			// and no server data.
			throw new VersionMismatchException("Die Version des Clients ("+revision+") ist zu alt.\nEs ist mindestens die Version " + 
					lastCompatibleClientVersion + " erforderlich.");
		}
		
		return result;
	}

	@Override
	public Integer getProtokollierungsstufe() {
		return B2Protocol.getLogLevel();
	}

	@Override
	public void setProtokollierungsstufe(Integer value) {
		B2Protocol.setLogLevel(value);
		B2Protocol.getInstance().flushLog();
	}

	@Override
	public boolean isInitializing() {
		// True between StartupLogger.start and stop, while its handler is attached to B2Protocol.
		return StartupLogger.getInstance().isActive();
	}

	@Override
	public String getStartupLog(Integer token) {
		// The token is the number of characters the caller already has. With 120 buffered
		// characters, token 100 returns the last 20 and token 120 returns null. A null token fails
		// on unboxing.
		return StartupLogger.getInstance().get(token);
	}

	/**
	 * Spring clears every entry of the listed caches after the method returns, but only when the
	 * call goes through the Spring proxy; the body itself only logs.
	 */
	@CacheEvict(cacheNames = {"ABIBEREICH", "ABISTAMM", "ANLAGENTABLEAU", "BENUTZER", "BERECHTIGUNGEN", "CONNECTION",
			"DOCUMENTTEMPLATES", "ETIKETTEN", "FREIFELDDEF", "GANGLISTE", "INVENTAR", "LIZENZ", "MANDANTEN",
			"MENGENEINHEITEN", "MUSTER", "ORGEINHEITEN", "RAUMLISTE", "RUBRIKEN", "STANDORTE", "SUCHKRITERIEN",
			"STAPEL", "TABELLEN", "TYPEN", "WARTUNGSPAKETE", "ZAEHLLISTE"}, allEntries = true)
	@Override
	@OldCacheEvict
	public void clearAllCaches() {
		B2Protocol.getInstance().severe("Clear All Caches!");
	}

	@Override
	public void clearAllCaches(String mandant) {
		if (cacheManager != null) {
			B2Protocol.getInstance().info("Clear All Caches!");
			
			// The mandant appears only in the log text; each cache the manager knows is
			// invalidated as a whole.
			cacheManager
				.getCacheNames()
				.forEach(s -> clearCache(mandant,s));
		} else
			B2Protocol.getInstance().info("CacheManager not initialized.");
	}
	
	@Override
	public void clearCache(String mandant, String... cacheNames) {
		if (cacheManager != null) {
			for (String cacheName : cacheNames) {
				// nur wenn der Cache keine gesonderte Bedeutung hat
				if (!"NOCACHE".equals(cacheName)) {
					B2Protocol.getInstance().info("Clear Cache " + mandant + "/" + cacheName);
					Cache cache = cacheManager.getCache(cacheName);
					// Cache.invalidate returns false when the cache held no known entries, so an
					// empty cache is logged the same way as a missing one.
					if (cache == null || !cache.invalidate()) {
						B2Protocol.getInstance().severe("Clear Cache " + mandant + "/" + cacheName + " => nothing cached!!");
					}
				}
			}
		} else
			B2Protocol.getInstance().info("CacheManager not initialized.");
	}

	/**
	 * Returns null for a null or empty string or when the JSON does not deserialize to Properties.
	 */
	private Properties extractGlobalParameters(String gp) {
		Properties result=null;
		
		if (gp!=null && !gp.isEmpty()) {
			Object o = PojoHelper.deserializeJSON2Object(Properties.class, gp);
			if (o instanceof Properties)
				result = (Properties) o;
		}
		
		return result;
	}

	@Override
	public void clearOldCache(String userid, String mandant, String... cacheNames) {
		// The LinkedHashSet keeps the first-seen order and removes duplicates, so an old name
		// mapped from two of the given names gets a single request.
		Set<String> oldCacheNames = new LinkedHashSet<>();
		for (String cacheName : cacheNames) {
			// This is a reverse lookup: every key whose value equals the given cache name is
			// collected as an old cache name.
			Application.MANDANTEN_CACHE_NAMES.entrySet().forEach(e -> {
				if (e.getValue().equals(cacheName)) {
					oldCacheNames.add(e.getKey());
				}
			});
		}
		
		oldCacheNames.forEach(oldCacheName -> {
			// Aufräum-Request absenden
			B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getCacheVersionReq);
			B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getCacheVersionResp);
			
			((DtaMandantPKey) req.pKey).mandant.fromExternalString(mandant);
			B2DataElementStringItem cacheNameItem = new B2DataElementStringItem(255);
			cacheNameItem.fromExternalString(oldCacheName);
			req.pKey.registerItem("CACHENAME",cacheNameItem);
			
			try {
				anfragen3(userid,"CACHE","INCO",req,resp);
			} catch (ServiceException e) {
				B2Protocol.getInstance().error(e);
			}
		}
		);
	}

	@Override
	public void updateGlobalParameters(InstanceInfo instanceInfo) {
		// The whole globalparams JSON is replaced by these three keys, so any other keys stored
		// there are dropped.
		Properties params = new Properties();
		params.setProperty("fotos.enabled", instanceInfo.isFotos()?"true":"false");
		params.setProperty("fotos.max-size", ""+instanceInfo.getFotoMaxSize());
		params.setProperty("hideTimes", instanceInfo.isHideTimes()?"true":"false");
		try {
			// Updates every btfsystem row. The in-memory parameters below are set only if this
			// write succeeds.
			getSql().executeUpdate("update btfsystem set globalparams=?", 
					new Object[] { PojoHelper.serializeObject2JSON(params)});
			B2Parameter.getInstance().setProperty("fotos.enabled",Boolean.toString(instanceInfo.isFotos()));
			B2Parameter.getInstance().setProperty("fotos.max-size",Long.toString(instanceInfo.getFotoMaxSize()));
			B2Parameter.getInstance().setProperty("hideTimes",Boolean.toString(instanceInfo.isHideTimes()));
		} catch (Exception e) {
			B2Protocol.getInstance().error(e);
		}
	}

	@Override
	public String getInfoText() {
		try {
			ResultSet rs = getSql()
					.executeQuery("select infotext from btfsystem", null);
			try {
				// Returns the first row's text; no row or any error gives null.
				if (rs.next()) {
					return rs.getString("infotext");
				}
			} finally {
				getSql().close(rs);
			}
		} catch (Exception e) {
			B2Protocol.getInstance().error(e);
		}
		return null;
	}

	@Override
	public void setInfotext(User user, String infotext) {
		// Blank text such as "   " is stored as SQL NULL, so getInfoText then returns null. Write
		// errors are only logged and the caller is not told.
		if (infotext!=null && infotext.isBlank())
			infotext = null;
		try {
			getSql().executeUpdate("update btfsystem set infotext=?", 
					new Object[] { infotext});
		} catch (Exception e) {
			B2Protocol.getInstance().error(e);
		}
	}
}
