/*
 * Exposes inventory records and organisational units to outside callers as plain string maps, and
 * converts between those maps and the server data groups sent over a B2Connection. Each public
 * call increments a shared usage counter, gets or creates a cached, logged-in connection keyed by
 * the hash of its Properties, selects mandant and haushalt on it, runs the request and decrements
 * the counter in finally. Failures are not thrown to the caller: they are put into the messages
 * map under their message text, and the method returns null, an empty map or a partial result. A
 * daemon timer empties every static cache once a minute, but only while no call is running. Field
 * names are translated both ways through a static table, and free items travel under keys prefixed
 * with '#'.
 */
package de.ixnovo.Kai.api;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Connections.B2ConnectionClient;
import de.ixnovo.Connections.ISCMEventListener;
import de.ixnovo.Connections.SCMEventManager;
import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementFormatItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.KaiClientApi;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.UserSession;
import de.ixnovo.Kai.cache.CacheManager;
import de.ixnovo.Kai.client.Settings;
import de.ixnovo.Kai.client.freeitemsdef.FidMethods;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvSKey01;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;
import de.ixnovo.Kai.formatter.StandardPattern;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.OrgEinheit;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.RmiDispatcher;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class Api implements KaiClientApi {
	
	/**
	 * Cache timer period in milliseconds: 1000 * 60 = 60000, one minute, used as both the first
	 * delay and the repeat interval.
	 */
	private static final Long CACHETIMER = 1000*60l;
	
	private final static String CONNECTION = "Connection";
	private final static String MANDANT = "Kai_mandant";
	private final static String USERID = "Kai_userID";
	private final static String PASSWD = "Kai_passwd";
	/**
	 * checkProperties demands each of these keys. MANDANT is read at login but is not checked
	 * here, so a missing value reaches login as null.
	 */
	private final static String[] REQUIRED_PROPS = {CONNECTION, USERID, PASSWD};
	
	/**
	 * Keyed by conProps.hashCode(). Properties hashes its entries, so two Properties objects with
	 * equal entries share one connection. getConnection reads and writes this map under its own
	 * monitor.
	 */
	private static final Map<Integer, B2Connection> conCache = new HashMap<Integer, B2Connection>(); // Verbindungen zum Server
	/**
	 * Keyed by con.hashCode() and filled in getConnection right after a successful login. Every
	 * method that needs the logged-in user looks it up here and throws "Benutzer nicht
	 * angemeldet." when the entry is absent.
	 */
	private static final Map<Integer, UserSession> userCache = Collections.synchronizedMap(new HashMap<Integer, UserSession>()); // eingeloggte Benutzer zu Verbindungen
	/**
	 * Key is con.hashCode() + mandant + haushalt as one concatenated string; for example hash
	 * 12345, "TST" and "1000" give "12345TST1000".
	 */
	private static final Map<String, DtaMandant> mandantCache = Collections.synchronizedMap(new HashMap<String, DtaMandant>()); // Mandantenstammdaten für Mandant
	/**
	 * Connection hashCode + mandant + haushalt last set on a session, in the same form as the
	 * mandantCache key.
	 */
	private static String lastMandantKey = null;
	/**
	 * Uses the same key form as mandantCache. Each value maps external field names to their DTD
	 * XML and is built once from a blank DtaInv.
	 */
	private static final Map<String, Map<String, String>> grunddatenFeldlisteCache = Collections.synchronizedMap(new HashMap<String, Map<String, String>>()); // Feldlistenstrukturen für Mandant
	
	/**
	 * Counts public calls in progress. inc and dec lock the counter instance, which is the same
	 * monitor the clear task holds while it checks for zero and clears. A call therefore cannot
	 * start between that check and the clearing.
	 */
	private static class CacheUsageCounter {
		private int counter = 0;
		
		public synchronized void inc() {
			counter++;
		}
		
		public synchronized void dec() {
			counter--;
		}
		
		/**
		 * Not synchronized; the clear task calls it only while it already holds this object's
		 * monitor.
		 */
		public int get() {
			return counter;
		}
	}
	private final static CacheUsageCounter cuc = new CacheUsageCounter();
	
	/**
	 * super(true) makes the timer thread a daemon, so it does not keep the JVM alive. The timer
	 * registers itself for service events so that a shutdown event cancels it.
	 */
	private static class CacheClearTimer extends Timer implements ISCMEventListener {
		public CacheClearTimer() {
			super(true);
			SCMEventManager.getInstance().addSCMEventListener(this);
		}

		@Override
		public void serviceShutdown(int eventnr) {
			cancel();
		}
	}
	private final static CacheClearTimer cut = new CacheClearTimer();
	static {
		// Der CacheTimeout greift nur nach Leerlaufzeiten.
		cut.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// Holding cuc's monitor blocks every inc and dec until clearing is finished, so no
				// call can pick up a connection that is being closed.
				synchronized (cuc) {
					if(cuc.get() == 0) {
						B2Protocol.getInstance().severe("Clear Api Cache " + this.hashCode());
						// Each cached connection is closed. A failing close is logged, and the
						// loop moves on to the rest.
						for(B2Connection con : conCache.values()) {
							try {
								con.close();
							} catch (Exception e) {
								B2Protocol.getInstance().error(e);
							}
						}
						// All four caches are emptied together. The keys of the user, mandant and
						// field list caches are built from connection hashes, so keeping them
						// after their connections are dropped would leave stale entries. The next
						// call logs in again and reloads.
						conCache.clear();
						userCache.clear();
						mandantCache.clear();
						grunddatenFeldlisteCache.clear();
					}
				}
			}
		}, CACHETIMER, CACHETIMER);
	}
	
	// Verzeichnis für die Übersetzung von Feldnamen in den DataGroups zu der Feldbeschreibung im Client der KaPI-Schichten
	private static Map<String, String> fieldName2fiNameTable = new HashMap<String, String>();
	/**
	 * Inverse of fieldName2fiNameTable, built in the static block below. Every value listed there
	 * is distinct, so no entry is lost when the map is inverted.
	 */
	private static Map<String, String> fiName2fieldNameTable;
	static {
		// Keys are the upper-cased field names of DtaInv items, matching the toUpperCase lookup in
		// translateFieldName. Values are the external '@' names that callers use as map keys.
		fieldName2fiNameTable.put("MANDANT", "@MANDANT");
		fieldName2fiNameTable.put("HAUSHALT", "@BUCKR");
		fieldName2fiNameTable.put("NUMMER", "@INVNUM");
		fieldName2fiNameTable.put("BEZ", "@BEZ");
		fieldName2fiNameTable.put("BESCHREIB", "@BES");
		fieldName2fiNameTable.put("MENGE", "@MENGE");
		fieldName2fiNameTable.put("EINHEIT", "@EINHEIT");
		fieldName2fiNameTable.put("DATUMZUGANG", "@ZUDAT");
		fieldName2fiNameTable.put("DATUMABGANG", "@ABDAT");
		fieldName2fiNameTable.put("KZABGANG", "@STATUS");
		fieldName2fiNameTable.put("HAUPTTYP", "@TYP");
		fieldName2fiNameTable.put("UNTERTYP", "@UTYP");
		fieldName2fiNameTable.put("INVMUSTER", "@VORLAGE");
		fieldName2fiNameTable.put("GEBAEUDE", "@STANDORT1");
		fieldName2fiNameTable.put("ETAGE", "@STANDORT2");
		fieldName2fiNameTable.put("RAUM", "@STANDORT3");
		fieldName2fiNameTable.put("ORGEINHEIT", "@ORGEINH"); // orgEinheit
		fieldName2fiNameTable.put("BEREICH", "@UEINH"); // bereich
		fieldName2fiNameTable.put("AAPPLID", "@APPLID");
		fieldName2fiNameTable.put("ANLKEY", "@ANLKEY");
		fieldName2fiNameTable.put("NOAANLBU", "@NZUO");
		
		fieldName2fiNameTable.put("ISKOPPELNUMMER", "@ISKOPPEL");
		fieldName2fiNameTable.put("GRUNDABGANG", "@ABGRUND");
		fieldName2fiNameTable.put("FREMDSCHLUESSEL", "@FREMDSL");
		fieldName2fiNameTable.put("ABINUMMER", "@INVENTUR");
		fieldName2fiNameTable.put("DATUMLETZTEINVENT", "@LIDAT");
		fieldName2fiNameTable.put("DATUMERFASSUNG", "@ERDAT");
		fieldName2fiNameTable.put("DATUMSTATUSAENDERUNG", "@STDAT");
		fieldName2fiNameTable.put("USERIDSTATUSAENDERUNG", "@STUID");

		// Filled after every put above, so each external name maps back to its data group field
		// name; for example "@BUCKR" maps back to "HAUSHALT".
		fiName2fieldNameTable = new HashMap<String, String>();
		for(Entry<String, String> entry : fieldName2fiNameTable.entrySet())
			fiName2fieldNameTable.put(entry.getValue(), entry.getKey());
	}

	/**
	 * Reads one inventory record by mandant, haushalt and number and returns it through
	 * convertDtaInvToMap. On any failure it returns null, and the error is in messages.
	 */
	@Override
	public Map<String, String> getInventar(Properties conProps, String mandant, String buckr, String nummer,
			Map<String, Throwable> messages) {
		cuc.inc();
		try {
			B2Connection con = getConnection(conProps);
			// Selects the mandant and its number formatter before the key is built.
			// convertDtaInvToMap later reads the field list cached for this same connection,
			// mandant and haushalt.
			setMandant(con, mandant, buckr);
			
			// The number is checked only after connecting and selecting the mandant, so a null
			// number still triggers a login on first use.
			if(nummer == null)
				throw new Exception("Inventarnummer erforderlich.");
			
			B3MessageGetRequest req;
			B3MessageGetResponse resp;
			
			req = MessageFactory.newGetReq(MessageFactory.getInvReq);
			resp = MessageFactory.newGetResp(MessageFactory.getInvResp);
			
			DtaInv dtaInv = new DtaInv();
			dtaInv.pKey.manHH.mandant.fromExternalString(mandant);
			dtaInv.pKey.manHH.haushalt.fromExternalString(buckr);
			dtaInv.pKey.nummer.fromExternalString(nummer);
			
			req.pKey.copyFrom(dtaInv.pKey);
			
			// A nonzero return code means failure, and the connection's message text becomes the
			// exception message.
			if(con.anfragen3("INVGET", "IANZ", req, resp) != 0)
				throw new Exception(con.getMessage());
			
			// Replaces the key-only record with the data the server returned, which is then
			// converted to the result map.
			dtaInv.copyFrom(resp.data);
			
			return convertDtaInvToMap(con, dtaInv);
		} catch (Throwable t) {
			if(messages != null)
				messages.put(t.getMessage(), t);
		} finally {
			// Runs on every path, including returns, so the counter returns to its value before
			// the call.
			cuc.dec();
		}
		return null;
	}

	/**
	 * Builds a where clause from the supported search fields, sends one query and returns the rows
	 * keyed by trimmed inventory number, in response order. token is an in/out holder: a non-null
	 * token[0] is copied into the request, and after success token[0] receives the response token.
	 */
	@Override
	public Map<String, Map<String, String>> queryInventar(Properties conProps, String mandant, String buckr, 
			Map<String, String> queryFields, Object[] token, Map<String, Throwable> messages) {
		cuc.inc();
		try {
			B2Connection con = getConnection(conProps);
			setMandant(con, mandant, buckr);

			B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryInvReq);
			B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryInvResp);

			((DtaInvSKey01)req.sKey).manHH.mandant.fromExternalString(mandant);
			((DtaInvSKey01)req.sKey).manHH.haushalt.fromExternalString(buckr);
			
			StringBuffer whereKlausel = new StringBuffer();
			whereKlausel.append(" ");
			
			// Works on a copy, so removing each handled key leaves the caller's map unchanged. The
			// keys still left afterwards identify unsupported fields.
			Map<String, String> queryFieldsCopy = new HashMap<String, String>();
			queryFieldsCopy.putAll(queryFields);
			// Converts the raw strings into typed items, which are then handed to appendToWhere.
			// Keys such as "@MANDANT" and "@BUCKR" are never removed below, so passing them here
			// fails the query at the unsupported check.
			DtaInv dtaInv = convertMapToDtaInv(con, mandant, buckr, queryFieldsCopy);
			
			String value = queryFieldsCopy.remove("@INVNUM");
			// A null, empty or whitespace-only value adds no condition, but its key has already
			// been removed, so it does not count as unsupported.
			if(value != null && value.trim().length() > 0) {
				AbstractSql.appendToWhere(whereKlausel, dtaInv.pKey.nummer, "=", false, 30, false, "i");
			}

			value = queryFieldsCopy.remove("@FREMDSL");
			if(value != null && value.trim().length() > 0) {
				AbstractSql.appendToWhere(whereKlausel, dtaInv.data.fremdschluessel, "=", false, 50, false, "i");
			}

			value = queryFieldsCopy.remove("@BEZ");
			if(value != null && value.trim().length() > 0) {
				AbstractSql.appendToWhere(whereKlausel, dtaInv.data.bez, "=", false, -1, true, "i");
			}

			value = queryFieldsCopy.remove("@BES");
			if(value != null && value.trim().length() > 0) {
				AbstractSql.appendToWhere(whereKlausel, dtaInv.data.beschreib, "=", false, -1, true, "i");
			}

			value = queryFieldsCopy.remove("@TYP");
			if(value != null && value.trim().length() > 0) {
				AbstractSql.appendToWhere(whereKlausel, dtaInv.data.hauptTyp, "=", false, -1, true, true, "i");
			}

			value = queryFieldsCopy.remove("@UTYP");
			if(value != null && value.trim().length() > 0) {
				AbstractSql.appendToWhere(whereKlausel, dtaInv.data.unterTyp, "=", false, -1, true, true, "i");
			}

			value = queryFieldsCopy.remove("@STANDORT1");
			if(value != null && value.trim().length() > 0) {
				AbstractSql.appendToWhere(whereKlausel, dtaInv.data.gebaeude, "=", false, -1, true, true, "i");
			}

			value = queryFieldsCopy.remove("@STANDORT2");
			if(value != null && value.trim().length() > 0) {
				AbstractSql.appendToWhere(whereKlausel, dtaInv.data.etage, "=", false, -1, true, true, "i");
			}

			value = queryFieldsCopy.remove("@STANDORT3");
			if(value != null && value.trim().length() > 0) {
				AbstractSql.appendToWhere(whereKlausel, dtaInv.data.raum, "=", false, -1, true, true, "i");
			}

			value = queryFieldsCopy.remove("@ORGEINH");
			if(value != null && value.trim().length() > 0) {
				AbstractSql.appendToWhere(whereKlausel, dtaInv.data.orgEinheit, "=", false, -1, true, true, "i");
			}

			value = queryFieldsCopy.remove("@UEINH");
			if(value != null && value.trim().length() > 0) {
				AbstractSql.appendToWhere(whereKlausel, dtaInv.data.bereich, "=", false, -1, true, true, "i");
			}

			value = queryFieldsCopy.remove("@MENGE");
			if(value != null && value.trim().length() > 0) {
				AbstractSql.appendToWhere(whereKlausel, dtaInv.data.menge, "=", false, -1, true, "i");
			}

			value = queryFieldsCopy.remove("@EINHEIT");
			if(value != null && value.trim().length() > 0) {
				AbstractSql.appendToWhere(whereKlausel, dtaInv.data.einheit, "=", false, -1, true, true, "i");
			}

			// Example: {"@INVNUM": "19", "@ZUDAT": "..."} removes @INVNUM, leaves @ZUDAT and
			// throws naming @ZUDAT before any request is sent.
			if(!queryFieldsCopy.isEmpty()) {
				StringBuffer sb = new StringBuffer();
				for(String s : queryFieldsCopy.keySet())
					sb.append(s).append(" ");
				throw new Exception("Felder " + sb.toString() + " werden nicht als Suchfelder unterstützt.");
			}

			Map<String, Map<String, String>> result = new LinkedHashMap<String, Map<String, String>>();
			
			((DtaInvSKey01)req.sKey).whereKlausel.fromExternalString(whereKlausel.toString());
			// A token is copied only when the array has a non-null first element; a null or empty
			// array sends the request without one.
			if(token != null && token.length > 0 && token[0] != null)
				req.token.copyFrom((B2DataItem)token[0]);
			
			if(con.anfragen3("INVQRY", "IQRY", req, resp) != 0)
				throw new Exception(con.getMessage());
			
			// Each row is cast to DtaInv. If two rows have the same trimmed number, the later row
			// overwrites the earlier one in the result map.
			for(int i = 0; i < resp.count.getContent(); i++) {
				DtaInv inv = (DtaInv)resp.getZeile(i);
				
				result.put(inv.pKey.nummer.toString().trim(), convertDtaInvToMap(con, inv));
			}
			
			// Writes the response token whenever the array has a slot, even if token[0] was null
			// on entry.
			if(token != null && token.length > 0)
				token[0] = resp.token;
			
			return result;
		} catch (Throwable t) {
			if(messages != null)
				messages.put(t.getMessage(), t);
		} finally {
			cuc.dec();
		}
		return null;
	}

	/**
	 * Takes mandant and haushalt from the record map itself, writes it with the IWRT operation and
	 * then reads the stored record back. The nested getInventar call does its own inc and dec and
	 * reports its own errors.
	 */
	@Override
	public Map<String, String> createInventar(Properties conProps, Map<String, String> inv,
			Map<String, Throwable> messages) {
		cuc.inc();
		try {
			B2Connection con = getConnection(conProps);
			String mandant = inv.get("@MANDANT");
			String buckr = inv.get("@BUCKR");
			setMandant(con, mandant, buckr);
			DtaInv dtaInv = convertMapToDtaInv(con, mandant, buckr, inv);
			B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putInvReq);
			B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putInvResp);

			req.getPKeyZeile(0).copyFrom(dtaInv.pKey);
			req.getDataZeile(0).copyFrom(dtaInv.data);
			int rc = con.anfragen3("INVPUT", "IWRT", req, resp);

			if(rc != 0)
				throw new Exception(con.getMessage());

			// A zero return code can still carry message text. It is stored with a null Throwable,
			// which marks it as information rather than an error; main prints such entries as
			// INFO.
			if(messages != null && con.getMessage().length() > 0)
				messages.put(con.getMessage(), null);

			dtaInv.copyFrom(resp.data);
			// Puts the number from the server response into the caller's map, so the read-back
			// below uses it.
			inv.put("@INVNUM", dtaInv.pKey.nummer.toString().trim());
			
			return getInventar(conProps, inv.get("@MANDANT"), inv.get("@BUCKR"), inv.get("@INVNUM"), messages);
		} catch (Throwable t) {
			if(messages != null)
				messages.put(t.getMessage(), t);
		} finally {
			cuc.dec();
		}
		return null;
	}

	@Override
	public Map<String, String> updateInventar(Properties conProps, Map<String, String> inv,
			Map<String, Throwable> messages) {
		cuc.inc();
		try {
			B2Connection con = getConnection(conProps);
			String mandant = inv.get("@MANDANT");
			String buckr = inv.get("@BUCKR");
			setMandant(con, mandant, buckr);
			DtaInv dtaInv = convertMapToDtaInv(con, mandant, buckr, inv);
			B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putInvReq);
			B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putInvResp);

			req.getPKeyZeile(0).copyFrom(dtaInv.pKey);
			req.getDataZeile(0).copyFrom(dtaInv.data);
			int rc = con.anfragen3("INVPUT", "IUPD", req, resp);

			if(rc != 0)
				throw new Exception(con.getMessage());

			if(messages != null && con.getMessage().length() > 0)
				messages.put(con.getMessage(), null);

			return getInventar(conProps, inv.get("@MANDANT"), inv.get("@BUCKR"), inv.get("@INVNUM"), messages);
		} catch (Throwable t) {
			if(messages != null)
				messages.put(t.getMessage(), t);
		} finally {
			cuc.dec();
		}
		return null;
	}

	/**
	 * Reads the record first and sends that complete record with IDEL. It returns the record as it
	 * was before deletion. If the read fails, it returns null, and getInventar has already written
	 * the error to messages.
	 */
	@Override
	public Map<String, String> deleteInventar(Properties conProps, String mandant, String buckr, String nummer,
			Map<String, Throwable> messages) {
		cuc.inc();
		try {
			B2Connection con = getConnection(conProps);
			setMandant(con, mandant, buckr);
			// getInventar repeats getConnection and setMandant; both find their cached entries for
			// the same arguments.
			Map<String, String> result = getInventar(conProps, mandant, buckr, nummer, messages);
			
			if(result == null)
				return null;
			
			DtaInv dtaInv = convertMapToDtaInv(con, mandant, buckr, result);
			B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putInvReq);
			B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putInvResp);

			req.getPKeyZeile(0).copyFrom(dtaInv.pKey);
			req.getDataZeile(0).copyFrom(dtaInv.data);
			int rc = con.anfragen3("INVPUT", "IDEL", req, resp);

			if(rc != 0)
				throw new Exception(con.getMessage());

			if(messages != null && con.getMessage().length() > 0)
				messages.put(con.getMessage(), null);

			return result;
		} catch (Throwable t) {
			if(messages != null)
				messages.put(t.getMessage(), t);
		} finally {
			cuc.dec();
		}
		return null;
	}

	/**
	 * Returns a copy of the cached field list, so callers cannot change the cache. On failure the
	 * result is an empty map rather than null.
	 */
	@Override
	public Map<String, String> getGrunddatenFeldListe(Properties conProps, String mandant, String buckr, Map<String, Throwable> messages) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		cuc.inc();
		try {
			B2Connection con = getConnection(conProps);
			result.putAll(getGrunddatenFeldListe(con, mandant, buckr));
		} catch (Throwable t) {
			if(messages != null)
				messages.put(t.getMessage(), t);
		} finally {
			cuc.dec();
		}
		return result;
	}
	
	/**
	 * Returns the free item definitions for the given main type and subtype, sorted by key. Each
	 * key is "#" plus the trimmed item name, and each value is its DTD XML. The result is empty on
	 * failure.
	 */
	@Override
	public Map<String, String> getFreifeldListe(Properties conProps, String mandant, String buckr, String haupttyp, String untertyp, Map<String, Throwable> messages) {
		Map<String, String> result = new TreeMap<String, String>();
		cuc.inc();
		try {
			B2Connection con = getConnection(conProps);
			CacheManager cacheManager = new CacheManager(con, mandant);
			
			TreeMap<String, DtaFreeItem> fidMap = FidMethods.getFreeItemsDef(cacheManager, mandant, buckr, haupttyp, untertyp, null);
			for(DtaFreeItem fid : fidMap.values()) {
				result.put("#" + fid.pKey.name.toString().trim(), createDTD(new FreeItem(fid).getDataItem()));
			}
		} catch (Throwable t) {
			if(messages != null)
				messages.put(t.getMessage(), t);
		} finally {
			cuc.dec();
		}
		return result;
	}

	/**
	 * Requires a logged-in session. It passes the session's haushalt to the service; setMandant
	 * has just set that haushalt from buckr. The result is sorted by org unit code and is empty on
	 * failure.
	 */
	@Override
	public Map<String, Map<String, String>> getOrgeinheiten(Properties conProps, String mandant, String buckr, Map<String, Throwable> messages) {
		Map<String, Map<String, String>> result = new TreeMap<String, Map<String, String>>();
		cuc.inc();
		try {
			B2Connection con = getConnection(conProps);
			setMandant(con, mandant, buckr);
			
			UserSession user = userCache.get(con.hashCode());
			if(user == null)
				throw new Exception("Benutzer nicht angemeldet.");
			
			ApiServiceProviderImpl.getInstance().getOrgEinheitService().getAllOrgeinheiten(user.getUser(), user.getBuckr(), true).forEach(oe -> {
				Map<String, String> daten = new LinkedHashMap<String, String>();
				daten.put("@MANDANT", oe.getMandant());
				daten.put("@BUCKR", oe.getBuckr());
				daten.put("@ORGEINH", oe.getOrgeinheit());
				daten.put("@BEZ", oe.getBezeichnung());
				result.put(oe.getOrgeinheit(), daten);
			});
		} catch (Throwable t) {
			if(messages != null)
				messages.put(t.getMessage(), t);
		} finally {
			cuc.dec();
		}
		return result;
	}
	
	/**
	 * Mandant, haushalt and org unit code are upper-cased before insert, so "tst" is stored as
	 * "TST"; the description is passed as given. The return value is null on both paths, so the
	 * outcome shows only in messages.
	 */
	@Override
	public Map<String, String> createOrgeinheit(Properties conProps, Map<String, String> orgeinhDaten, Map<String, Throwable> messages) {
		cuc.inc();
		try {
			B2Connection con = getConnection(conProps);
			String mandant = orgeinhDaten.get("@MANDANT");
			String buckr = orgeinhDaten.get("@BUCKR");
			setMandant(con, mandant, buckr);
			
			UserSession user = userCache.get(con.hashCode());
			if(user == null)
				throw new Exception("Benutzer nicht angemeldet.");
			
			OrgEinheit orgEinheit = new OrgEinheit();
			orgEinheit.setMandant(orgeinhDaten.get("@MANDANT").toUpperCase());
			orgEinheit.setBuckr(orgeinhDaten.get("@BUCKR").toUpperCase());
			orgEinheit.setOrgeinheit(orgeinhDaten.get("@ORGEINH").toUpperCase());
			orgEinheit.setBezeichnung(orgeinhDaten.get("@BEZ"));
			
			ApiServiceProviderImpl.getInstance().getOrgEinheitService().insertOrgeinheit(user.getUser(), orgEinheit);
		} catch (Throwable t) {
			if(messages != null)
				messages.put(t.getMessage(), t);
			return null;
		} finally {
			cuc.dec();
		}
		return null;
	}

	/**
	 * Same preparation as createOrgeinheit but calls the update service; the result is likewise
	 * null on every path.
	 */
	@Override
	public Map<String, String> updateOrgeinheit(Properties conProps, Map<String, String> orgeinhDaten, Map<String, Throwable> messages) {
		cuc.inc();
		try {
			B2Connection con = getConnection(conProps);
			String mandant = orgeinhDaten.get("@MANDANT");
			String buckr = orgeinhDaten.get("@BUCKR");
			setMandant(con, mandant, buckr);
			
			UserSession user = userCache.get(con.hashCode());
			if(user == null)
				throw new Exception("Benutzer nicht angemeldet.");
			
			OrgEinheit orgEinheit = new OrgEinheit();
			orgEinheit.setMandant(orgeinhDaten.get("@MANDANT").toUpperCase());
			orgEinheit.setBuckr(orgeinhDaten.get("@BUCKR").toUpperCase());
			orgEinheit.setOrgeinheit(orgeinhDaten.get("@ORGEINH").toUpperCase());
			orgEinheit.setBezeichnung(orgeinhDaten.get("@BEZ"));
			
			ApiServiceProviderImpl.getInstance().getOrgEinheitService().updateOrgeinheit(user.getUser(), orgEinheit);
		} catch (Throwable t) {
			if(messages != null)
				messages.put(t.getMessage(), t);
			return null;
		} finally {
			cuc.dec();
		}
		return null;
	}
	
	/**
	 * Builds only the key fields (mandant, haushalt and code, upper-cased); no description is set
	 * for a delete.
	 */
	@Override
	public Map<String, String> deleteOrgeinheit(Properties conProps, Map<String, String> orgeinhDaten, Map<String, Throwable> messages) {
		cuc.inc();
		try {
			B2Connection con = getConnection(conProps);
			String mandant = orgeinhDaten.get("@MANDANT");
			String buckr = orgeinhDaten.get("@BUCKR");
			setMandant(con, mandant, buckr);
			
			UserSession user = userCache.get(con.hashCode());
			if(user == null)
				throw new Exception("Benutzer nicht angemeldet.");
			
			OrgEinheit orgEinheit = new OrgEinheit();
			orgEinheit.setMandant(orgeinhDaten.get("@MANDANT").toUpperCase());
			orgEinheit.setBuckr(orgeinhDaten.get("@BUCKR").toUpperCase());
			orgEinheit.setOrgeinheit(orgeinhDaten.get("@ORGEINH").toUpperCase());
			
			ApiServiceProviderImpl.getInstance().getOrgEinheitService().deleteOrgeinheit(user.getUser(), orgEinheit);
		} catch (Throwable t) {
			if(messages != null)
				messages.put(t.getMessage(), t);
			return null;
		} finally {
			cuc.dec();
		}
		return null;
	}
	
	/**
	 * Returns the cached map itself, so callers must copy it before changing it. On a cache miss
	 * it selects the mandant, which throws when either argument is null, and then walks a blank
	 * DtaInv to collect the fields.
	 */
	private Map<String, String> getGrunddatenFeldListe(B2Connection con, String mandant, String buckr) throws Exception {
		// nutzt den Cache grunddatenFeldlisteCache
		Map<String, String> result = grunddatenFeldlisteCache.get(con.hashCode()+mandant+buckr);
		if(result == null) {
			result = new LinkedHashMap<String, String>();
			setMandant(con, mandant, buckr);
			
			addToFieldList(new DtaInv(), result);
			grunddatenFeldlisteCache.put(con.hashCode()+mandant+buckr, result);
		}
		
		return result;
	}
	
	/**
	 * Throws for the first missing key in REQUIRED_PROPS order.
	 */
	private void checkProperties(Properties properties) throws Exception {
		for (String requiredProp : REQUIRED_PROPS)
			if(!properties.containsKey(requiredProp))
				throw new Exception("Parameter \"" + requiredProp + "\" erforderlich.");
	}
	
	/**
	 * Lookup and creation both happen under the conCache monitor, so concurrent first calls with
	 * equal properties create only one connection. The steps run in order: reset the service
	 * provider, validate, load settings, open the connection, wire the RMI service, log in, then
	 * set the user on the connection. The connection is cached only after every step succeeds, so
	 * a failed login is retried on the next call.
	 */
	private B2Connection getConnection(Properties conProps) throws Exception {
		synchronized (conCache) {
			B2Connection con = conCache.get(conProps.hashCode());
			if(con == null) {
				B2Protocol.getInstance().severe("getConnection " + conProps.hashCode());

				ApiServiceProviderImpl.resetInstance();

				checkProperties(conProps);
				Settings.getInstance().loadSettings(conProps);
				con = new B2Connection(conProps, "Kai", "02.03");
				B2ConnectionClient client = con.getConnectionClient();
				if(client instanceof RmiDispatcher) {
					((RmiDispatcher)client).setService(ApiServiceProviderImpl.getInstance().getIpLen10Service());
				}
				
				// The password from conProps is AES-encrypted with B2Utils before it is passed to
				// login.
				User user = ApiServiceProviderImpl.getInstance().getUserService().login(
						conProps.getProperty(MANDANT),
						conProps.getProperty(USERID),
						B2Utils.encryptAES(conProps.getProperty(PASSWD)),
						false
						);
				UserSession userSession = new UserSession(user);
				con.setUser(userSession.getUser().getUserid(), userSession.getProfile(2));

				// Static field: each new login overwrites the name set by the one before.
				B2DialogContext.userName = user.getName();

				conCache.put(conProps.hashCode(), con);
				userCache.put(con.hashCode(), userSession);
			}
			
			return con;
		}
	}
	
	/**
	 * Reruns the full selection when no mandant data is cached for this key, or when the key
	 * differs from the last one set. Example: calls on one connection that alternate between
	 * TST/1000 and TST/2000 reset the caches and set the mandant on every switch, but fetch each
	 * Buchungskreis only once. The formatter is set on every call.
	 */
	private void setMandant(B2Connection con, String mandantString, String haushaltString) throws Exception {
		String mandantKey = con.hashCode()+mandantString+haushaltString;
		DtaMandant dtaMandant = mandantCache.get(mandantKey);
		if(dtaMandant == null || !mandantKey.equals(lastMandantKey)) {
			// The client caches are reset whenever the mandant/haushalt pair set on a session
			// changes.
			CacheManager.resetCaches();
			
			// These checks come after resetCaches. A null mandant builds a key such as
			// "12345null1000", which is never cached, so every such call resets and then throws.
			if(mandantString == null)
				throw new Exception("Mandant erforderlich.");
			
			if(haushaltString == null)
				throw new Exception("Haushalt erforderlich.");
			
			UserSession user = userCache.get(con.hashCode());
			if(user == null)
				throw new Exception("Benutzer nicht angemeldet.");

			user.setMandant(ApiServiceProviderImpl.getInstance(), mandantString, haushaltString);
			// Recorded before the Buchungskreis is loaded, so a failed load still counts as the
			// last key set.
			lastMandantKey = mandantKey;

			if(dtaMandant == null) {
				B2Protocol.getInstance().severe("setMandant " + mandantKey);
				Buchungskreis buckrParam = ApiServiceProviderImpl.getInstance().getMandantenService().getBuchungskreis(user.getUser(), mandantString, haushaltString);
				dtaMandant = PojoConverter.convertToDataGroup(buckrParam, DtaMandant.class);
				mandantCache.put(mandantKey, dtaMandant);
			}
		}
		
		// Runs on the cached path too, so the number formatter always follows the mandant of the
		// current call. If the configured formatter class fails, StandardPattern is set and the
		// error is still thrown.
		if(dtaMandant != null && !dtaMandant.pKey.haushalt.isContentEmpty()) {
			try {
				InvNumFormatterFactory.getInstance().setFormatter(dtaMandant.data.invnumformatclass.toString().trim());
			} catch(Exception e) {
				InvNumFormatterFactory.getInstance().setFormatter(StandardPattern.class.getName());
				throw e;
			}
		}
	}
	
	/**
	 * Goes from each external name in the field list to its data group field name, then to the
	 * item, and stores the item's external string. Free item definitions are loaded next, their
	 * values are read from the record's freeItemsData XML, and each is added under "#" plus its
	 * name. The result is a HashMap, so its order is not defined.
	 */
	private Map<String, String> convertDtaInvToMap(B2Connection con, DtaInv dtaInv) throws Exception {
		Map<String, String> result = new HashMap<String, String>();
		
		for(String fn : getGrunddatenFeldListe(con, dtaInv.pKey.manHH.mandant.toString(), dtaInv.pKey.manHH.haushalt.toString()).keySet()) {
			String fieldName = fiName2fieldNameTable.get(fn);
			if(fieldName != null) {
				B2DataElementItem item = dtaInv.deepSearchItemByName(fieldName, true);
				if(item != null)
					result.put(fn, item.toExternalString());
			}
		}
		
		CacheManager cacheManager = new CacheManager(con, dtaInv.pKey.manHH.mandant.toString());
		Map<String, FreeItem> fiMap = FidMethods.getFreeItems(cacheManager, dtaInv, null);
		FreeItem.xmlStringToFreeItems(dtaInv.data.freeItemsData.toString(), fiMap);
		for(FreeItem fi : fiMap.values())
			result.put("#" + fi.getName(), fi.getStringValue());
		
		return result;
	}
	
	/**
	 * Sets only fields that appear in the field list and have a non-null value in the map; all
	 * other items keep their defaults. '#' keys lose the prefix to find their FreeItem. All free
	 * items are then written back as XML into freeItemsData.
	 */
	private DtaInv convertMapToDtaInv(B2Connection con, String mandant, String buckr, Map<String, String> inv) throws Exception {
		DtaInv result = new DtaInv();

		for(String fn : getGrunddatenFeldListe(con, mandant, buckr).keySet()) {
			String fieldName = fiName2fieldNameTable.get(fn);
			if(fieldName != null) {
				B2DataElementItem item = result.deepSearchItemByName(fieldName, true);
				if(item != null) {
					String value = inv.get(fn);
					if(value != null)
						item.fromExternalString(value);
				}
			}
		}
		
		// Must follow the loop above, because the mandant read here comes from the "@MANDANT"
		// value that the loop copied into the record.
		CacheManager cacheManager = new CacheManager(con, result.pKey.manHH.mandant.toString());
		Map<String, FreeItem> fiMap = FidMethods.getFreeItems(cacheManager, result, null);
		for(Entry<String, String> entry : inv.entrySet()) {
			if(entry.getKey().startsWith("#")) {
				FreeItem fi = fiMap.get(entry.getKey().substring(1));
				fi.setStringValue(entry.getValue());
			}
		}
		result.data.freeItemsData.setContent(FreeItem.freeItemsToXMLString(fiMap, null));

		return result;
	}
	
	/**
	 * Walks groups depth-first and adds every element item that has a translated name. When the
	 * caller passes a LinkedHashMap, the map keeps the record's field order. Items that are
	 * neither groups nor elements are ignored.
	 */
	private void addToFieldList(B2DataItem item, Map<String, String> feldListe) {
		if(item instanceof B3DataGroupItem) {
			B3DataGroupItem grp = (B3DataGroupItem)item;
			for(B2DataItem child : grp.getFields())
				addToFieldList(child, feldListe);
		} else if(item instanceof B2DataElementItem) {
			B2DataElementItem field = (B2DataElementItem)item;
			
			String fieldName = translateFieldName(field);
			if(fieldName != null)
				feldListe.put(fieldName, createDTD(field));
		}
	}
	
	/**
	 * Returns null for items without a database field name, for fields whose name starts with
	 * "freeItemsData", and for names missing from the table.
	 */
	private String translateFieldName(B2DataElementItem field) {
		String result = null;
		
		if(field.getDbFieldName() != null 
				&& !field.getFieldName().startsWith("freeItemsData")) {
			result = fieldName2fiNameTable.get(field.getFieldName().toUpperCase());
		}
		
		return result;
	}
	
	/**
	 * Builds a one-element document, <feld> with name, class, length and metadata attributes, and
	 * serializes it in raw format with UTF-8 declared as the encoding.
	 */
	private String createDTD(B2DataElementItem field) {
		org.jdom2.Element root = new org.jdom2.Element("feld");
		
		root.setAttribute("name", field.getFieldName());
		root.setAttribute("class", getClassNameOfItem(field));
		root.setAttribute("length", "" + field.extLen());
		root.setAttribute("metadata", field.getMetadata().toString());
		
		Document doc = new Document();
		doc.setRootElement(root);
		
		Format fmt = Format.getRawFormat();
		fmt.setEncoding(StandardCharsets.UTF_8.name());
		XMLOutputter xmlOutputter = new XMLOutputter(fmt);
		return xmlOutputter.outputString(doc);
	}
	
	/**
	 * String, key and format items all map to java.lang.String. Any other item class throws, which
	 * aborts building the field list, and the error then surfaces in messages.
	 */
	private String getClassNameOfItem(B2DataElementItem item) {
		if(item instanceof B2DataElementStringItem 
				|| item instanceof B2DataElementKeyItem
				|| item instanceof B2DataElementFormatItem)
			return String.class.getName();
		if(item instanceof B2DataElementDateItem)
			return Date.class.getName();
		if(item instanceof B2DataElementBooleanItem)
			return Boolean.class.getName();
		if(item instanceof B2DataElementDecimalItem)
			return BigDecimal.class.getName();
		if(item instanceof B2DataElementIntegerItem)
			return Integer.class.getName();
		throw new RuntimeException("Unbekannte Feldklasse: " + item.getClass().getName());
	}
	
	/**
	 * Logs each key present in both maps whose values differ, then each key found only in newInv.
	 * Keys found only in inv are not reported.
	 */
	private static void showDiff(Map<String, String> inv, Map<String, String> newInv) {
		List<String> newFields = new ArrayList<String>(newInv.keySet());
		for(Entry<String, String> entry : inv.entrySet()) {
			if(newInv.containsKey(entry.getKey())) {
				newFields.remove(entry.getKey());
				String newValue = newInv.get(entry.getKey());
				if(!entry.getValue().equals(newValue))
					B2Protocol.getInstance().severe(entry.getKey() + ": " + entry.getValue() + " <> " + newValue);
			}
		}
		for(String s : newFields)
			B2Protocol.getInstance().severe("Feld nicht vorhanden: " + s);
	}
	
	/**
	 * Arguments are key=value pairs split at the first '=', so values may themselves contain '='.
	 * Without arguments, local default settings are used. The API is created by reflection through
	 * the KaiClientApi interface, one query is run, and the collected messages are printed.
	 */
	public static void main(String[] args) throws InterruptedException {
		Properties conProps = new Properties();
		if(args != null && args.length > 0) {
			for(String arg : args) {
				String[] s = arg.split("=", 2);
				conProps.setProperty(s[0], s[1]);
			}
		} else {
			conProps.setProperty(CONNECTION, "Local");
			conProps.setProperty("Kai_dbClass", "SQLiteForAndroid");
			conProps.setProperty("Kai_dbName", "../Database/kai.db");
			conProps.setProperty("Kai_userID", "@   KAI");
			conProps.setProperty("Kai_passwd", "KAI");
		}
		
		Map<String, Throwable> messages = new LinkedHashMap<String, Throwable>();
		KaiClientApi kaiApi;
		try {
			kaiApi = (KaiClientApi)Class.forName("de.ixnovo.Kai.api.Api").getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		Map<String, String> queryFields = new HashMap<String, String>();
		queryFields.put("@INVNUM", "0000000019                    ");
		Object[] token = new Object[1];
		kaiApi.queryInventar(conProps, "TST", "1000", queryFields, token, messages);
		if(messages != null) {
			for(Entry<String, Throwable> entry : messages.entrySet()) {
				// A null Throwable marks an informational server message; anything else is logged
				// as an error along with its stack trace.
				if(entry.getValue() == null) {
					B2Protocol.getInstance().severe("INFO : " + entry.getKey());
				} else {
					B2Protocol.getInstance().severe("ERROR: " + entry.getValue());
					B2Protocol.getInstance().error(entry.getValue());
				}
			}
		}

		// The main thread waits 4000 ms before returning; the cache timer is a daemon and does not
		// keep the process alive afterwards.
		Thread.sleep(4000);
	}
}
