/*
 * Serves fixed-asset requests that arrive as byte buffers. execute reads a message prefix, hands
 * the rest of the buffer to the handler for the transaction state (query, get, put or combo box),
 * and writes the prefix, with returnCode and messageText, and any handler response back. Each
 * handler first reads its request and calls init with the compressed configuration carried inside
 * it; init builds the database connection by reflection and sets the owner prefix, number range,
 * export directory and coupling field names that later steps use. A put maps the request through
 * the export definition, stamps it with source system, run number, a per-thread asset counter and
 * number range, and then uses createGroup4Table to split it into one group per interface table.
 * Each group is inserted into the database or appended to a CSV file. execute is synchronized, so
 * calls on one instance do not interleave their use of these instance fields.
 */
package de.ixnovo.mach;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementNumericItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.client.anl.CtrlAnl;
import de.ixnovo.Kai.data.DtaComboBox;
import de.ixnovo.Kai.data.DtaComboBoxSKey;
import de.ixnovo.Kai.data.DtaReqContainer;
import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import de.ixnovo.halloServer.messages.MsgPrefix3;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Application extends AbstractApplication {
	/**
	 * Reset at the start of every execute call, possibly set by a handler, and then written into
	 * the response prefix.
	 */
	private String messageText;
	/**
	 * Values used in this class: 0 for success, 1 when the asset is not found, 66 when an
	 * exception was thrown, 98 for an unknown opCode and 99 for an unknown transaction state.
	 */
	private int returnCode;

	/**
	 * Created only by init, through a reflective getInstance call; it stays null while the
	 * configuration lacks dbName or dbClass. destroy sets it back to null, which makes the next
	 * init rebuild it.
	 */
	private AbstractSql sql;
	/**
	 * Either empty or the configured owner with a trailing dot, so it can be put directly before a
	 * table name: "OWN" gives "OWN.ANLAGEN".
	 */
	private String dbOwner;
	private String dialogKoppelFieldName;
	private String exportKoppelFieldName;
	/**
	 * The range bounds are either both set from the configuration or both cleared. Every range
	 * check in this class requires both to be non-empty.
	 */
	private B2DataElementStringItem anlNumKreisStart = new B2DataElementStringItem(10);
	private B2DataElementStringItem anlNumKreisEnde = new B2DataElementStringItem(10);
	/**
	 * True when the property neuanlage is "db", which is also the default. Any other value sends
	 * interface records to CSV files in exportDir instead.
	 */
	private boolean useDB4Insert = true;
	private String exportDir = null;
	/**
	 * Seeded once at class load with the current time in tenths of a second, so an epoch time of
	 * 1234567890123 ms gives 12345678901.
	 */
	private static long baseAnlNr = System.currentTimeMillis() / 100;
	
	/**
	 * Loaded once per class from the Export definition. The write loops use it to turn keys of the
	 * form "[n].[TABLE].[COLUMN]" into the field name to look up in a group.
	 */
	private static Map<String, String> fnMapping = XML.getATF2FNMapping("mach", "Export");
	/**
	 * MANDANT and IGMANDANT hold the same field name, so the dialog paths and the export paths
	 * look up the same item.
	 */
	private static String MANDANT = "A0010";
	private static String ANLAGE = "A0020";
	private static String IGQUELLSYSTEM = "A0007";
	private static String IGLAUF = "A0008";
	private static String IGANLAGE = "A0009";
	private static String IGMANDANT = "A0010";
	private static String IGNUMMERNKREIS = "A0025";

	/**
	 * Source system stamped into every interface record. init defaults it to "KAI".
	 */
	private String quellSystem;
	private String nummernKreis;
	/**
	 * Each thread caches its run number after first use and reuses it for all later puts.
	 */
	private ThreadLocal<Integer> laufNr = new ThreadLocal<>();
	/**
	 * Per-thread asset counter. It starts at 1 on a thread's first put and is never reset.
	 */
	private ThreadLocal<Integer> anlNr = new ThreadLocal<>();
	
	public static boolean canDialogNeuanlage() {
		return true;
	}

	public static boolean canDialogVerbinden() {
		return true;
	}

	public static boolean canDirektUeberleitung() {
		return true;
	}

	public static boolean doesNeuanlageWithExportTableau() {
		return true;
	}

	/**
	 * Synchronized on the class so that concurrent callers never get the same value. The
	 * post-increment returns the current value and then advances it by one.
	 */
	public static synchronized String createNewAnlNum() {
		return "" + baseAnlNr++;
	}

	public static boolean supportsNummernKreis() {
		return true;
	}

	/**
	 * Copy of the last configuration that was applied in full. init compares against it to skip
	 * reloading.
	 */
	private B2DataItem configParams = null;

	/**
	 * Reloads only when there is no connection yet or when the content differs from the last
	 * applied configuration. The content is trimmed, decompressed and parsed as properties. Any
	 * failure is wrapped in a RuntimeException, which execute turns into return code 66. Because
	 * configParams is stored only at the very end, a failed configuration is tried again on the
	 * next request. When dbName or dbClass is missing in file mode, sql keeps whatever value it
	 * had before.
	 */
	private void init(B2DataElementStringItem configParams) {
		if (sql != null && configParams.isContentEqual(this.configParams)) {
			return;
		}
		try {
			Properties properties = new Properties();
			properties.load(new StringReader(B2Utils.decompress(configParams.getContent().trim())));
			// A missing neuanlage property counts as "db", and the comparison ignores case.
			useDB4Insert = properties.getProperty("neuanlage", "db").equalsIgnoreCase("db");
			String dbName = properties.getProperty("dbName", null);
			String dbClass = properties.getProperty("dbClass", null);
			String dbSchema = properties.getProperty("dbSchema", null);
			dbOwner = properties.getProperty("dbOwner", "");
			if (dbOwner.length() > 0) {
				dbOwner += ".";
			}
			quellSystem = properties.getProperty("quellsystem", "KAI");
			nummernKreis = properties.getProperty("nummernkreis", "");
			
			// A connection is attempted only when both the database name and the database class
			// are configured.
			if (dbName != null && dbClass != null) {
				try {
					Class cl = null;
					Method m = null;
					
					String user = null;
					String password = null;
					
					user = properties.getProperty("user", null);
					// The password is read only when a non-empty user is given, and it is
					// decrypted with B2Utils.decryptAES before use. Otherwise user and password
					// both reach getInstance as null.
					if (user != null && ! user.isEmpty()) {
						password = properties.getProperty("password", null);
						if (password != null) password = B2Utils.decryptAES(password);
					}
					
					// The class name is resolved inside the de.ixnovo.halloServer package. Its
					// getInstance(String, String, String, String) is invoked with a null target,
					// so it must be static.
					cl = Class.forName("de.ixnovo.halloServer." + dbClass);
					m = cl.getMethod("getInstance", new Class[]{String.class, String.class, String.class, String.class});
					sql = (AbstractSql) m.invoke(null, new Object[]{dbName, dbSchema, user, password});
				} catch (ClassNotFoundException cnfe) {
					throw new RuntimeException("Datenbank-Klasse " + dbClass + " nicht gefunden.", cnfe);
				} catch (InvocationTargetException ite) {
					StringBuffer message = new StringBuffer();
					message.append("Datenbank-Klasse " + dbClass + " kann nicht geladen werden.");
					Throwable t = ite.getTargetException();
					if (t != null) {
						// Walks to the root cause for the message. The t != t.getCause() test
						// stops on a cause that refers to itself.
						for(;t.getCause() != null && t != t.getCause(); t = t.getCause());
						message.append(" \n").append(t.getMessage());
						throw new RuntimeException(message.toString(), t);
					} else
						throw new RuntimeException(message.toString(), ite);
				} catch (Exception e) {
					throw new RuntimeException("Datenbank-Konfiguration fehlerhaft:\n" + e.toString(), e);
				}
			} else {
				// Without connection settings, only file export is acceptable. Database mode
				// throws, and the outer catch wraps the exception.
				if (useDB4Insert)
					throw new Exception("Verbindungskonfiguration zur Anlagenbuchhaltung fehlerhaft.");
			}
			// Both bounds must be present for a range to be set. Otherwise both are cleared, which
			// switches off every range check and range filter.
			if (properties.getProperty("anlNumKreisStart") != null
					&& properties.getProperty("anlNumKreisEnde") != null) {
				anlNumKreisStart.fromExternalString(properties.getProperty("anlNumKreisStart", "0"));
				anlNumKreisEnde.fromExternalString(properties.getProperty("anlNumKreisEnde", "" + Integer.MAX_VALUE));
			} else {
				anlNumKreisStart.fromExternalString("");
				anlNumKreisEnde.fromExternalString("");
			}
			
			// Defaults to "../mach", a path relative to the process working directory.
			exportDir = properties.getProperty("exportdir", "../mach");
			
	        // An explicit property wins. Otherwise the name of the Dialog field marked
	        // isKoppelNummer='X' is used, and the next statement does the same for the Export
	        // definition.
	        dialogKoppelFieldName = properties.getProperty("dialogKoppelnummerFeld", 
	                XML.getValueFromDocument("mach", "Dialog", "//feld[@isKoppelNummer='X']", "./@name")); 
			exportKoppelFieldName = properties.getProperty("exportKoppelnummerFeld", 
			        XML.getValueFromDocument("mach", "Export", "//feld[@isKoppelNummer='X']", "./@name")); 

			// The clone is stored only after every step above has succeeded, so later requests
			// with the same content skip init.
			this.configParams = (B2DataItem) configParams.clone();
		} catch (InvocationTargetException ite) {
			throw new RuntimeException(ite.getTargetException());
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
	}

	/**
	 * free all allocated resources (db connections etc)
	 */
	public void destroy() {
		// Setting sql to null after shutdown makes the next init build a new connection even when
		// the configuration is unchanged.
		if (sql != null) {
			sql.shutdown();
			sql = null;
		}
	}

	/**
	 * Compares numerically when both strings parse as integers, so "9" against "10" gives a
	 * negative result where a string comparison would give a positive one. If either string does
	 * not parse, including an empty string, it falls back to a lexical comparison.
	 */
	private static int compareAnlNr(String a, String b) {
		try {
			return new BigInteger(a).compareTo(new BigInteger(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}

	/**
	 * Increments the calling thread's counter and returns the new value: 1 on the thread's first
	 * call, then 2, 3 and so on. The database is not consulted.
	 */
	private int createAnlNr() throws SQLException, ParseException {
		Integer threadLocalAnlNr = anlNr.get();
		
		if (threadLocalAnlNr == null)
			threadLocalAnlNr = 0;
		
		threadLocalAnlNr++;
		
		anlNr.set(threadLocalAnlNr);
		
		return threadLocalAnlNr;
	}
	
	/**
	 * Once a thread holds a run number, it is returned unchanged whatever quellSystem is passed.
	 * The first call defaults to today's date string D followed by "01". In database mode, a
	 * stored maximum of ten characters from the same day is incremented, so D07 becomes D08; a
	 * maximum from another day restarts at D01.
	 */
	private int createIGLaufNr(String quellSystem) throws SQLException, ParseException {
		Integer threadLocalLaufNr = laufNr.get();
		
		if (threadLocalLaufNr != null)
			return threadLocalLaufNr;
		
		int result = Integer.valueOf(new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime()) + "01");
		
		if (useDB4Insert) {
			ResultSet rs = sql.executeQuery("select max(IGLAUF) from " + dbOwner + "IGANLAGEN where IGQUELLSYSTEM=?", 
					new String[] {quellSystem});
			try {
				if (rs.next()) {
					String maxLauf = rs.getString(1);
					// Only a ten-character value is split into date and sequence. Anything else,
					// including null, keeps the default.
					if (maxLauf != null && maxLauf.length() == 10) {
						String dateString = maxLauf.substring(0, 8);
						String lfdNr = maxLauf.substring(8);
						String now = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
						if (now.compareTo(dateString) == 0) {
							DecimalFormat df = new DecimalFormat("00");
							result = Integer.valueOf(dateString + df.format(Integer.valueOf(lfdNr) + 1)); 
						} else
							result = Integer.valueOf(now + "01");
					}
				}
			} finally {
				sql.close(rs);
			}
		}
		
		// Cached before returning, so every interface record this thread writes later shares the
		// same run number.
		laufNr.set(result);
		return result;
	}
	
	/**
	 * read and process the responsible message from request, write result to
	 * response
	 * 
	 * @param request
	 *            client request object
	 * @param response
	 *            response buffer
	 */
	public synchronized void execute(B2ByteBuffer request, B2ByteBuffer response) {
		// prepare the communication objects for our messages
		MsgPrefix3 messagePrefix = new MsgPrefix3();

		// The prefix must be read first: its transaction state and opcode choose the handler,
		// which then reads the rest of the same buffer.
		messagePrefix.liesDich(request);
		String tranZustand = messagePrefix.tranZustand.toString().trim();
		String opCode = messagePrefix.opeCode.toString().trim();
		// Cleared on each call, because handlers set these fields only on errors or special
		// outcomes.
		returnCode = 0;
		messageText = "";
		B2DataItem messageResponse = null;

		try {
			if (tranZustand.equals("ANLQRY"))
				messageResponse = anlqry(request, opCode);
			else if (tranZustand.equals("ANLGET"))
				messageResponse = anlget(request, opCode);
			else if (tranZustand.equals("ANLPUT"))
				messageResponse = anlput(request, opCode);
			else if (tranZustand.equals("ANLBOX"))
				messageResponse = anlbox(request, opCode);
			else {
				returnCode = 99;
				messageText = "Funktion nicht implementiert: " + tranZustand;
			}
		} catch (Throwable t) {
			// Any throwable, including the RuntimeExceptions from init, becomes return code 66,
			// and its message goes to the client and the protocol.
			returnCode = 66;
			B2Protocol.protocol(0, "Fehler in MACH-Schnittstelle");
			B2Protocol.protocol(0, t.getMessage());
			messageText = t.getMessage();
			B2Protocol.getInstance().error(t);
		}

		// The prefix is always written. The response body follows only when a handler returned
		// normally, so after an exception the client receives the prefix alone.
		messagePrefix.versionNumber.setContent("");
		messagePrefix.returnCode.setContent("" + returnCode);
		messagePrefix.fehlermeldung.fromExternalString(messageText);
		messagePrefix.schreibDich(response);
		if (messageResponse != null)
			messageResponse.schreibDich(response);
	}

	/**
	 * Pages through ANLAGEN in MANDANT, ANLAGE order, starting after the asset in the request
	 * token. It fills at most resp.zeile.length rows and returns the token of the last row so that
	 * the next call continues from there.
	 */
	private B2DataItem anlqry(B2ByteBuffer b, String opCode) throws Exception {
	    // create the necessary message buffers
	    B3MessageQryRequest req = XML.createQryReq("mach", "Dialog", null);
        B3MessageQryResponse resp = XML.createQryResp("mach", "Dialog");

        req.liesDich(b);
        // The configuration travels inside the request key, so init can only run after liesDich
        // has filled the request.
        init(((DtaReqContainer) req.sKey).configParams);

		if (sql == null) {
			throw new Exception("Verbindungskonfiguration zur Anlagenbuchhaltung fehlerhaft.");
		}

		if (opCode.equals("IQRY")) {
		    // Runs before resp.getZeile(0) is converted below, so whatever it registers on the row
		    // is part of the select list.
		    XML.addToQryResp(resp, "mach", "Dialog", dialogKoppelFieldName); 
		    
		    // Only fields whose database name starts with [1].[ANLAGEN] are kept, renamed to their
		    // bare column names.
		    B3DataGroupItem sKey = convertDBFieldNames(req.sKey, "ANLAGEN", 1);
		    B3DataGroupItem zeile = convertDBFieldNames(resp.getZeile(0), "ANLAGEN", 1);
		    
			StringBuffer whereKlausel = new StringBuffer();
			whereKlausel.append(" ");

            // Each search-key field that has a database column becomes an equality condition
            // appended to the where clause.
            for (B2DataItem item : sKey.getFields()) {
                if (((B2DataElementItem)item).getDbFieldName() != null) {
                    AbstractSql.appendToWhere(whereKlausel, (B2DataElementItem)item, "=");
                }
            }
            
			// The token starts with the mandant at its external length, and the rest is the asset
			// number: with an external length of 3, "0014711" gives "4711".
			String token = req.token.toString().trim();
			if (token.length() > 0) {
				B2DataElementItem mandNr = (B2DataElementItem) sKey.getItemByFieldName(MANDANT);
				token = token.substring(mandNr.extLen()).trim();
			} else {
				// A blank replaces an empty token, so the first page matches every ANLAGE that
				// sorts after a space.
				token = " ";
			}

			ResultSet rs = sql.executeQuery("select " + zeile.getSelectString() + " from " + dbOwner
					+ "ANLAGEN where ANLAGE>? " + whereKlausel + " order by MANDANT, ANLAGE", new Object[]{token});
			try {
				int count = 0;
				// Stops at the page capacity or at the end of the result, whichever comes first.
				while (count < resp.zeile.length && rs.next()) {
					resp.getZeile(count++).setContent(rs);
				}
				// The token is set only when at least one row was read. With no rows it keeps its
				// previous content and count is 0.
				if (count > 0)
				    resp.token.setContent(XML.createToken("mach", "Dialog", resp.getZeile(count - 1)));
				    
				resp.count.setContent(count);
			} finally {
				sql.close(rs);
			}
		} else {
			returnCode = 98;
			messageText = "Funktion nicht implementiert: " + opCode;
		}
		return resp;
	}

	/**
	 * IANZ loads one asset by merging the first matching row of several tables into resp.data.
	 * LAST reports the highest asset number in use. Unlike the query handlers, a missing
	 * connection here yields return code 98 instead of an exception.
	 */
	private B2DataItem anlget(B2ByteBuffer b, String opCode) throws Exception {
	    // create the necessary message buffers
	    B3MessageGetRequest req = XML.createGetReq("mach", "Dialog", null);
	    B3MessageGetResponse resp = XML.createGetResp("mach", "Dialog");

		req.liesDich(b);
		init(((DtaReqContainer) req.pKey).configParams);

		if (sql == null) {
			returnCode = 98;
			messageText = "Keine Datenbank-Anbindung konfiguriert.";
			return resp;
		}

		if (opCode.equals("IANZ")) {
            resp = XML.createGetResp("mach", "Dialog");
            
            // The [1].[ANLAGEN] key fields supply both the where clause and the bound parameters
            // for this and every later query.
            B3DataGroupItem pKey = convertDBFieldNames(req.pKey, "ANLAGEN", 1);
            B3DataGroupItem data = convertDBFieldNames(resp.data, "ANLAGEN", 1);
    
		    
			ResultSet rs = sql.executeQuery("select " + data.getSelectString() + " from " + dbOwner
                    + "ANLAGEN where " + pKey.getWhereString(), new Object[]{pKey});
				
			try {
				// A missing asset returns code 1 with an empty response. The finally block still
				// closes the result set.
				if (!rs.next()) {
					returnCode = 1;
					messageText = "Anlagegut nicht vorhanden";
					return resp;
				}
	
				data.setContent(rs);
	            // The loaded values are copied back into resp.data, so later tables add to what
	            // ANLAGEN delivered.
	            resp.data.copyFrom(data);
			} finally {
				sql.close(rs);
			}
			
            // pKey is rebuilt before each table so that key fields added by copyDBField for one
            // table do not leak into another table's where clause.
            pKey = convertDBFieldNames(req.pKey, "ANLAGEN", 1);
            data = convertDBFieldNames(resp.data, "AFAREGELN", 1);

			rs = sql.executeQuery("select " + data.getSelectString() + " from " + dbOwner
                    + "AFAREGELN where " + pKey.getWhereString(), new Object[]{pKey});

			try {
				// The AFAREGELN row is optional: without it the AfA fields stay as they were, and
				// the AFAPLAN key below takes empty values.
				if (rs.next()) {
		            data.setContent(rs);
		            resp.data.copyFrom(data);
				} 
			} finally {
				sql.close(rs);
			}
			
            pKey = convertDBFieldNames(req.pKey, "ANLAGEN", 1);
            data = convertDBFieldNames(resp.data, "AFAPLAN", 1);

            // AFAREGELN.ANLSHK .SONDERAFA .AFAREGEL
            copyDBField(resp.data, "AFAREGELN", 1, "ANLSHK", pKey, "ANLSHK");
            copyDBField(resp.data, "AFAREGELN", 1, "SONDERAFA", pKey, "SONDERAFA");
            copyDBField(resp.data, "AFAREGELN", 1, "AFAREGEL", pKey, "AFAREGEL");

			rs = sql.executeQuery("select " + data.getSelectString() + " from " + dbOwner
                    + "AFAPLAN where " + pKey.getWhereString() +" order by AFAREGEL", new Object[]{pKey});

			try {
				if (rs.next()) {
		            data.setContent(rs);
		            resp.data.copyFrom(data);
				} 
			} finally {
				sql.close(rs);
			}
			
            pKey = convertDBFieldNames(req.pKey, "ANLAGEN", 1);
            data = convertDBFieldNames(resp.data, "ANLARTZUO", 1);

			rs = sql.executeQuery("select " + data.getSelectString() + " from " + dbOwner
                    + "ANLARTZUO where " + pKey.getWhereString(), new Object[]{pKey});

			try {
				if (rs.next()) {
		            data.setContent(rs);
		            resp.data.copyFrom(data);
				} 
			} finally {
				sql.close(rs);
			}


            pKey = convertDBFieldNames(req.pKey, "ANLAGEN", 1);
            data = convertDBFieldNames(resp.data, "ANLAOBJZUO", 1);
            // Besides the asset key, object assignments are filtered by the ANLSHK value loaded
            // from AFAREGELN.
            copyDBField(resp.data, "AFAREGELN", 1, "ANLSHK", pKey, "ANLSHK");
            
			rs = sql.executeQuery("select " + data.getSelectString() + " from " + dbOwner
                    + "ANLAOBJZUO where " + pKey.getWhereString() +" order by KOSTENRECHNUNG, ZUORDNUNG", new Object[]{pKey});

			try {
		        // At most two assignment rows are read, in KOSTENRECHNUNG, ZUORDNUNG order. They
		        // go into the index 1 and index 2 slots, and further rows are ignored.
		        for(int index = 1;rs.next() && index <= 2; index++) {
        		    data = convertDBFieldNames(resp.data, "ANLAOBJZUO", index);
		            data.setContent(rs);
		            resp.data.copyFrom(data);
		        }
			} finally {
				sql.close(rs);
			}

            pKey = convertDBFieldNames(req.pKey, "ANLAGEN", 1);
            data = convertDBFieldNames(resp.data, "ANLINVENTARZUO", 1);

			// Only the first inventory assignment in ZUORDNUNG order is returned.
			rs = sql.executeQuery("select " + data.getSelectString() + " from " + dbOwner
                    + "ANLINVENTARZUO where " + pKey.getWhereString() +" order by ZUORDNUNG", new Object[]{pKey});

			try {
			    if (rs.next()) {
		            data.setContent(rs);
		            resp.data.copyFrom(data);
			    }
			} finally {
				sql.close(rs);
			}
			
			return resp;
			
		} else if (opCode.equals("LAST")) {
			// Finds the highest asset number in ANLAGEN and then in IGANLAGEN, within the number
			// range when one is set. Each query first casts ANLAGE to int and, if that throws
			// SQLException, repeats with a plain string maximum.
			resp = MessageFactory.newGetResp(MessageFactory.getAnlResp);
			B2DataElementItem anlnr = (B2DataElementItem) req.pKey.getItemByFieldName(ANLAGE);
			B2DataElementStringItem lastAnlID = new B2DataElementStringItem(anlnr.extLen());
			String sqlStatement;
			ResultSet rs;
			if (!anlNumKreisStart.isContentEmpty() && !anlNumKreisEnde.isContentEmpty())
				sqlStatement = "select max(cast(ANLAGE as int)) from " + dbOwner
						+ "ANLAGEN where cast(ANLAGE as int) >=? and cast(ANLAGE as int) <=?";
			else
				sqlStatement = "select max(cast(ANLAGE as int)) from " + dbOwner + "ANLAGEN";
			ResultSet rs1;
			try {
				if (!anlNumKreisStart.isContentEmpty() && !anlNumKreisEnde.isContentEmpty())
					rs1 = sql.executeQuery(sqlStatement, new Object[] { anlNumKreisStart.toString(),
							anlNumKreisEnde.toString() });
				else
					rs1 = sql.executeQuery(sqlStatement, null);
				try {
					if (rs1.next()) {
						Object o = rs1.getObject(1);
						if (o != null) {
							anlnr.fromExternalString(o.toString());
							lastAnlID.fromExternalString(anlnr.toExternalString());
						}
					}
				} finally {
					sql.close(rs1);
				}
			} catch (SQLException e) {
				if (!anlNumKreisStart.isContentEmpty() && !anlNumKreisEnde.isContentEmpty())
					sqlStatement = "select max(ANLAGE) from " + dbOwner
							+ "ANLAGEN where ANLAGE>=? and ANLAGE<=?";
				else
					sqlStatement = "select max(ANLAGE) from " + dbOwner + "ANLAGEN";
				if (!anlNumKreisStart.isContentEmpty() && !anlNumKreisEnde.isContentEmpty())
					rs = sql.executeQuery(sqlStatement,
							new Object[] { anlNumKreisStart.toString(), anlNumKreisEnde.toString() });
				else
					rs = sql.executeQuery(sqlStatement, null);
				try {
					if (rs.next()) {
						Object o = rs.getObject(1);
						if (o != null) {
							anlnr.fromExternalString(o.toString());
							lastAnlID.fromExternalString(anlnr.toExternalString());
						}
					}
				} finally {
					sql.close(rs);
				}
			}
			// Sized like lastAnlID so that both maxima are formatted the same way before they are
			// compared.
			B2DataElementStringItem lastIGAnlID = new B2DataElementStringItem(anlnr.extLen());
			try {
				if (!anlNumKreisStart.isContentEmpty() && !anlNumKreisEnde.isContentEmpty())
					sqlStatement = "select max(cast(ANLAGE as int)) from " + dbOwner
							+ "IGANLAGEN where cast(ANLAGE as int) >=? and cast(ANLAGE as int) <=?";
				else
					sqlStatement = "select max(cast(ANLAGE as int)) from " + dbOwner + "IGANLAGEN";
				if (!anlNumKreisStart.isContentEmpty() && !anlNumKreisEnde.isContentEmpty())
					rs = sql.executeQuery(sqlStatement, new Object[] { anlNumKreisStart.toString(),
							anlNumKreisEnde.toString() });
				else
					rs = sql.executeQuery(sqlStatement, null);
			} catch (SQLException e) {
				if (!anlNumKreisStart.isContentEmpty() && !anlNumKreisEnde.isContentEmpty())
					sqlStatement = "select max(ANLAGE) from " + dbOwner
							+ "IGANLAGEN where ANLAGE>=? and ANLAGE<=?";
				else
					sqlStatement = "select max(ANLAGE) from " + dbOwner + "IGANLAGEN";
				if (!anlNumKreisStart.isContentEmpty() && !anlNumKreisEnde.isContentEmpty())
					rs = sql.executeQuery(sqlStatement,
							new Object[] { anlNumKreisStart.toString(), anlNumKreisEnde.toString() });
				else
					rs = sql.executeQuery(sqlStatement, null);
			}
			try {
				if (rs.next()) {
					Object o = rs.getObject(1);
					if (o != null) {
						anlnr.fromExternalString(o.toString());
						lastIGAnlID.fromExternalString(anlnr.toExternalString());
					}
				}
			} finally {
				sql.close(rs);
			}
			// Numeric comparison: ANLAGEN 120 against IGANLAGEN 95 reports 120. On a tie or when
			// IGANLAGEN is higher, its value is reported. When both are empty nothing is
			// registered, because "" compares equal and lastIGAnlID is empty.
			if (compareAnlNr(lastAnlID.toString().trim(), lastIGAnlID.toString().trim()) > 0)
				resp.data.registerItem("lastAnlID", lastAnlID);
			else if (!lastIGAnlID.isContentEmpty())
				resp.data.registerItem("lastAnlID", lastIGAnlID);
		} else {
			returnCode = 98;
			messageText = "Funktion nicht implementiert: " + opCode;
		}
		return resp;
	}

	/**
	 * Handles IWRT: checks the mandatory fields, fills the coupling number, checks the number
	 * range and duplicates, maps the request into export fields, and writes the six interface
	 * tables in a fixed order. The configuration comes from the first key row.
	 */
	private B2DataItem anlput(B2ByteBuffer b, String opCode) throws Exception {
        // create the necessary message buffers
        B3MessagePutRequest req = XML.createPutReq("mach", "Export", null);
        B3MessagePutResponse resp = XML.createPutResp("mach", "Export");

		req.liesDich(b);
		init(((DtaReqContainer) req.getPKeyZeile(0)).configParams);

		if (opCode.equals("IWRT")) {
			// Mandant Pflichtfeld
			B2DataElementItem mandNrItem = (B2DataElementItem)req.getPKeyZeile(0).getItemByFieldName(IGMANDANT);
			// Each validation failure throws, which execute reports as code 66 with this text.
			if (mandNrItem == null || mandNrItem.isContentEmpty())
				throw new Exception(
						"Mandant im Dialog- oder Export-Tableau erforderlich.");
			// Anlage-Nummer Pflichtfeld
			B2DataElementStringItem inventarNrItem = (B2DataElementStringItem) req.getPKeyZeile(0).getItemByFieldName(ANLAGE);
			if (inventarNrItem == null || inventarNrItem.isContentEmpty())
				throw new Exception("Anlagennummer erforderlich.");

            // wenn koppelNr leer -> aus Mandant und Anlagennummer bilden
            B2DataElementItem koppelNr = (B2DataElementItem) req.getDataZeile(0).getItemByFieldName(exportKoppelFieldName); 
            // An empty coupling number is built by concatenating the external forms: mandant "001"
            // and asset "4711" give "0014711".
            if (koppelNr.isContentEmpty())
                koppelNr.fromExternalString(mandNrItem.toExternalString() + inventarNrItem.toExternalString());
            
			// The range and duplicate checks need both a connection and both range bounds. In file
			// mode without a connection they are skipped.
			if (sql != null && !anlNumKreisStart.isContentEmpty() && !anlNumKreisEnde.isContentEmpty()) {
				if (!inventarNrItem.isContentEmpty()) {
					// Uses compareAnlNr, so with range 1000 to 1999 the asset 2000 compares above
					// the end and is rejected.
					if (compareAnlNr(inventarNrItem.toString().trim(), anlNumKreisStart.toString().trim()) < 0
							|| compareAnlNr(inventarNrItem.toString().trim(), anlNumKreisEnde.toString().trim()) > 0)
						throw new Exception("Anlagen-Nummer muss im Nummernkreis " + anlNumKreisStart + "-"
								+ anlNumKreisEnde + " liegen.");
					// nachsehen ob das Anlagegut schon registriert ist
					ResultSet rs;
					// Looks in ANLAGEN and then in IGANLAGEN, so an asset that is already booked
					// or already queued in the interface is refused. The "already exists"
					// exception is a plain Exception, so the SQLException fallback does not catch
					// it.
					try {
						rs = sql.executeQuery("select count(*) from " + dbOwner
								+ "ANLAGEN where MANDANT=? and cast(ANLAGE as int)=?",
								new Object[] { mandNrItem.toString(),inventarNrItem.toString() });
						try {
							if (rs.next() && rs.getInt(1) != 0)
								throw new Exception(
										"Anlagegut " + (inventarNrItem.toString().trim()) + " existiert bereits.");
						} finally {
							sql.close(rs);
						}
					} catch (SQLException e) {
						// Fallback when the cast query fails: the same count, comparing ANLAGE as
						// a string.
						rs = sql.executeQuery(
								"select count(*) from " + dbOwner + "ANLAGEN where MANDANT=? and ANLAGE=?",
								new Object[] { mandNrItem.toString(),inventarNrItem.toString() });
						try {
							if (rs.next() && rs.getInt(1) != 0)
								throw new Exception(
										"Anlagegut " + (inventarNrItem.toString().trim()) + " existiert bereits.");
						} finally {
							sql.close(rs);
						}
					}
					try {
						rs = sql.executeQuery("select count(*) from " + dbOwner
								+ "IGANLAGEN where MANDANT=? and cast(ANLAGE as int)=?",
								new Object[] { mandNrItem.toString(),inventarNrItem.toString() });
						try {
							if (rs.next() && rs.getInt(1) != 0)
								throw new Exception(
										"Anlagegut " + (inventarNrItem.toString().trim()) + " existiert bereits.");
						} finally {
							sql.close(rs);
						}
					} catch (SQLException e) {
						rs = sql.executeQuery(
								"select count(*) from " + dbOwner + "IGANLAGEN where MANDANT=? and ANLAGE=?",
								new Object[] { mandNrItem.toString(),inventarNrItem.toString() });
						try {
							if (rs.next() && rs.getInt(1) != 0)
								throw new Exception(
										"Anlagegut " + (inventarNrItem.toString().trim()) + " existiert bereits.");
						} finally {
							sql.close(rs);
						}
					}
				}
			} else if (inventarNrItem.isContentEmpty())
				inventarNrItem.fromExternalString(koppelNr.toString());

			// kopiere alle erlaubten Felder
            Map<String, AnlTabField> mAtf = CtrlAnl.createAtfList("mach", "Export", true, false, true, true, null);
            
			// The key row is mapped before the data row, and both end up in the same field map.
			XML.mapAnlDta2Atf(req.getPKeyZeile(0), mAtf);
            XML.mapAnlDta2Atf(req.getDataZeile(0), mAtf);
            
			// und zurück ins B2-Format
	         XML.mapAtf2AnlDta(mAtf, resp.data);
			
			// Quellsystem
			B2DataElementStringItem quellSystemItem = (B2DataElementStringItem) resp.data.getItemByFieldName(IGQUELLSYSTEM);
			quellSystemItem.setContent(quellSystem);
			// Laufnummer
			B2DataElementIntegerItem laufNrItem = (B2DataElementIntegerItem) resp.data.getItemByFieldName(IGLAUF);
			// Shared by every table written in this thread, and cached after the first put.
			laufNrItem.setContent(createIGLaufNr(quellSystem));
			// Anlagennummer
			B2DataElementIntegerItem anlNrItem = (B2DataElementIntegerItem) resp.data.getItemByFieldName(IGANLAGE);
			// Increases by one with each put on the same thread.
			anlNrItem.setContent(createAnlNr());
			// Nummernkreis
			B2DataElementStringItem nummernKreisItem = (B2DataElementStringItem) resp.data.getItemByFieldName(IGNUMMERNKREIS);
			nummernKreisItem.setContent(nummernKreis);

			// IG-Tabellen füllen und sichern
			try {
				// IGANLAGEN is written first and the dependent tables after it. Any failure
				// propagates unchanged, and tables already written by that point are not undone
				// here.
				writeIGAnlagen(quellSystemItem, laufNrItem, anlNrItem, mandNrItem, inventarNrItem, resp.data, false);
				writeIGAnlagenAfA(quellSystemItem, laufNrItem, anlNrItem, mandNrItem, inventarNrItem, resp.data, false);
				writeIGAnlagenAObjZuo(quellSystemItem, laufNrItem, anlNrItem, mandNrItem, inventarNrItem, resp.data, false);
				writeIGAnlZusFelder(quellSystemItem, laufNrItem, anlNrItem, mandNrItem, inventarNrItem, resp.data, false);
				writeIGAnlZuschussZuo(quellSystemItem, laufNrItem, anlNrItem, mandNrItem, inventarNrItem, resp.data, false);
				writeIGAnlInventarZuo(quellSystemItem, laufNrItem, anlNrItem, mandNrItem, inventarNrItem, resp.data, false);
			} catch (Exception e) {
				throw e;
			}
			// Set only after all six writes have succeeded; the return code stays 0.
			messageText = "Anlagengut angelegt";
			
		} else {
			returnCode = 98;
			messageText = "Funktion nicht implementiert: " + opCode;
		}
		return resp;
	}
	
	/**
	 * Builds one interface record for tableName. It picks every resp field whose name starts with
	 * "[index].[tableName]" and strips that prefix and the following dot. Then it adds the fixed
	 * keys in the order that csvHeader expects. The index is 1 without a counter, otherwise the
	 * counter's value: counter 2 and IGANLZUSFELDER select "[2].[IGANLZUSFELDER]".
	 */
	private B3DataGroupItem createGroup4Table(
			B2DataElementItem quellSystem
			, B2DataElementItem laufNr
			, B2DataElementItem anlNr
			, B2DataElementItem mandNr
			, B2DataElementItem inventarNr
			, B2DataElementIntegerItem counter
			, String counterFieldName
			, B3DataGroupItem resp
			, String tableName
			) {
		
		B3DataGroupItem result = new B3DataGroupItem();
		
		if (inventarNr != null)
			result.registerItem(inventarNr, false, "[ANLAGE]");
		
		// The counter becomes a column only when a column name is given. IGANLZUSCHUSSZUO passes
		// none, yet still uses the counter to pick the index.
		if (counter != null && counterFieldName != null)
			result.registerItem(counter, false, "[" + counterFieldName + "]");
		
		int index = 1;
		if (counter != null)
			index = counter.getContent();
		String indexName = "[" + index + "].";
		String searchName = indexName + "[" + tableName + "]";
		
		// alle Felder des Range dieser nummer und tabelle raussuchen
		for (B2DataItem field : resp.getFields()) {
			// The mandant and internal asset fields are skipped here because they are registered
			// explicitly at the end.
			if (! field.getFieldName().equals(IGMANDANT) && ! field.getFieldName().equals(IGANLAGE)) {
	            if (field.getFieldName().startsWith(searchName))
	            	result.registerItem((B2DataElementItem)field, false, 
	        			field.getFieldName().substring(searchName.length() + 1));
			}
		}
		
		// ein paar extra Spezialfelderchen
		if (tableName.equals("IGANLZUSFELDER")) {
			B2DataElementIntegerItem blobFeld = new B2DataElementIntegerItem(1, 0, false, false, true);
			blobFeld.setDBNullIfEmpty(true);
			result.registerItem(blobFeld, false, "[BLOBFELDINHALT]");
		}
		// The fixed item counts follow from these branches when all key items are non-null: 8 for
		// the object and inventory assignments, 9 for the additional fields and 5 for the subsidy
		// assignment. The write loops stop when a group holds exactly that many items.
		if (! tableName.equals("IGANLZUSCHUSSZUO")) {
			B2DataElementIntegerItem einrichtungBatch = new B2DataElementIntegerItem(1, 0, false, false, true);
			einrichtungBatch.setDBNullIfEmpty(true);
			result.registerItem(einrichtungBatch, false, "[EINRICHTUNGBATCH]");
			result.registerItem(new B2DataElementStringItem(1), false, "[FEHLERTEXT]");
		}

		if (mandNr != null) result.registerItem(mandNr, false, "[MANDANT]");
		if (quellSystem != null) result.registerItem(quellSystem, false, "[IGQUELLSYSTEM]");
		if (laufNr != null) result.registerItem(laufNr, false, "[IGLAUF]");
		if (anlNr != null) result.registerItem(anlNr, false, "[IGANLAGE]");
		
		return result;
	}
	
	private void writeToTable(B3DataGroupItem grp, String tableName) throws Exception {
		if (sql == null) {
			throw new Exception("Verbindungskonfiguration zur Anlagenbuchhaltung fehlerhaft.");
		}
		String insertStatement = 
				"insert into " + dbOwner + tableName 
				+ grp.getInsertString();
		
		// For Oracle, the square brackets around the registered column names are removed from the
		// statement, so "[ANLAGE]" becomes ANLAGE.
		if (sql.getDataBaseType().equals("Oracle"))
			insertStatement = insertStatement.replaceAll("\\[", "").replaceAll("\\]", "");

		// The group itself is passed as the parameter source for the insert.
		sql.executeUpdate(insertStatement, new Object[]{grp});
	}

	/**
	 * Builds a delete whose where clause comes from the group's key fields, with the same bracket
	 * stripping for Oracle.
	 */
	private void deleteFromTable(B3DataGroupItem grp, String tableName) throws Exception {
		if (sql == null) {
			throw new Exception("Verbindungskonfiguration zur Anlagenbuchhaltung fehlerhaft.");
		}
		String deleteStatement = 
				"delete from " + dbOwner + tableName + 
				" where " + grp.getWhereString();
		
		if (sql.getDataBaseType().equals("Oracle"))
			deleteStatement = deleteStatement.replaceAll("\\[", "").replaceAll("\\]", "");
		sql.executeUpdate(deleteStatement, new Object[]{grp});
	}

	private void writeToFile(B3DataGroupItem grp, String fileName) throws Exception {
        File dir = new File(exportDir);
        if (! dir.exists()) {
            // mkdir creates only the last directory level, so a missing parent directory makes it
            // fail with an IOException.
            if (! dir.mkdir()) {
                throw new IOException("Verzeichnis " + dir.getAbsolutePath() + " kann nicht angelegt werden.");
            }
        }
        StringBuffer sb = new StringBuffer();
        Methods.getItemAsCSVString(sb, grp, ';', false);
        File outFile = new File(dir.getAbsolutePath() + "/" + fileName + ".csv");
        // The header line is written only when the file did not exist before it was opened for
        // appending.
        boolean writeHeader = ! outFile.exists();
        PrintStream out = new PrintStream(new FileOutputStream(outFile, true), true);
        if (writeHeader) {
            out.println(csvHeader.get(fileName));
        }
        try {
            // Line breaks inside values become spaces, so each record stays on one CSV line.
            out.println(sb.toString().replaceAll("\n", " "));
        } finally {
            out.close();
        }
	}

	private void writeIGAnlagen(
			B2DataElementItem quellSystem
			, B2DataElementItem laufNr
			, B2DataElementItem anlNr
			, B2DataElementItem mandNr
			, B2DataElementItem inventarNr
			, B3DataGroupItem resp,
			boolean delete
			) throws Exception {
		
		// The main record always has RECORDIDENT 1. Delete mode does nothing in file mode.
		B2DataElementIntegerItem recordIdent = new B2DataElementIntegerItem(10);
		recordIdent.setContent(1);
		
		// alle Felder des Range dieser nummer und tabelle raussuchen
		B3DataGroupItem grp = createGroup4Table(quellSystem, laufNr, anlNr, mandNr, inventarNr, recordIdent, "RECORDIDENT", resp, "IGANLAGEN");
		
		if (delete) {
			if (useDB4Insert)
				deleteFromTable(grp, "IGANLAGEN");
		} else {
			if (useDB4Insert)
				writeToTable(grp, "IGANLAGEN");
			else
				writeToFile(grp, "IGANLAGEN");
		}
	}
	
	private void writeIGAnlagenAfA(
			B2DataElementItem quellSystem
			, B2DataElementItem laufNr
			, B2DataElementItem anlNr
			, B2DataElementItem mandNr
			, B2DataElementItem inventarNr
			, B3DataGroupItem resp,
			boolean delete
			) throws Exception {
		
		// No counter is passed, so the fields are taken from index 1 and no sequence column is
		// added.
		B3DataGroupItem grp = createGroup4Table(quellSystem, laufNr, anlNr, mandNr, inventarNr, null, null, resp, "IGANLAGENAFA");
		
		if (delete) {
			if (useDB4Insert)
				deleteFromTable(grp, "IGANLAGENAFA");
		} else {
			if (useDB4Insert)
				writeToTable(grp, "IGANLAGENAFA");
			else
				writeToFile(grp, "IGANLAGENAFA");
		}
	}

	private void writeIGAnlagenAObjZuo(
			B2DataElementItem quellSystem
			, B2DataElementItem laufNr
			, B2DataElementItem anlNr
			, B2DataElementItem mandNr
			, B2DataElementItem inventarNr
			, B3DataGroupItem resp,
			boolean delete
			) throws Exception {
		
		// The counter is incremented before each pass, so the indexes are tried in ascending
		// order.
		B2DataElementIntegerItem zuordnung = new B2DataElementIntegerItem(10);

		while(true) {
			zuordnung.setContent(zuordnung.getContent() + 1);
			B3DataGroupItem grp = createGroup4Table(quellSystem, laufNr, anlNr, mandNr, inventarNr, zuordnung, "ZUORDNUNG", resp, "IGANLAGENAOBJZUO");
			// Eight items means only the fixed keys were found, so no field with this index
			// exists. The loop stops at the first missing index, and any indexes after a gap are
			// never written.
			if (grp.size() == 8)
				break;
			B2DataElementNumericItem item = (B2DataElementNumericItem) grp.getItemByFieldName(fnMapping.get("[" + zuordnung.getContent() + "].[IGANLAGENAOBJZUO].[ANTEIL]"));
			// Only assignments with an ANTEIL item that is present and non-zero are written. Empty
			// slots are skipped, but the loop continues.
			if (item != null && ! item.isContentZero())
				if (delete) {
					if (useDB4Insert)
						deleteFromTable(grp, "IGANLAGENAOBJZUO");
				} else {
					if (useDB4Insert)
						writeToTable(grp, "IGANLAGENAOBJZUO");
					else
						writeToFile(grp, "IGANLAGENAOBJZUO");
				}
		}
	}

	private void writeIGAnlZusFelder(
			B2DataElementItem quellSystem
			, B2DataElementItem laufNr
			, B2DataElementItem anlNr
			, B2DataElementItem mandNr
			, B2DataElementItem inventarNr
			, B3DataGroupItem resp,
			boolean delete
			) throws Exception {
		
		B2DataElementIntegerItem zusatzfeld = new B2DataElementIntegerItem(10);

		while(true) {
			zusatzfeld.setContent(zusatzfeld.getContent() + 1);
			B3DataGroupItem grp = createGroup4Table(quellSystem, laufNr, anlNr, mandNr, inventarNr, zusatzfeld, "ZUSATZFELD", resp, "IGANLZUSFELDER");
			// Nine fixed items, because this table also gets BLOBFELDINHALT. A row is written only
			// when its FELDNAME is filled.
			if (grp.size() == 9)
				break;
			if ((! grp.getItemByFieldName(fnMapping.get("[" + zusatzfeld.getContent() + "].[IGANLZUSFELDER].[FELDNAME]")).isContentEmpty())) 
				if (delete) {
					if (useDB4Insert)
						deleteFromTable(grp, "IGANLZUSFELDER");
				} else {
					if (useDB4Insert)
						writeToTable(grp, "IGANLZUSFELDER");
					else
						writeToFile(grp, "IGANLZUSFELDER");
				}
		}
	}

	private void writeIGAnlZuschussZuo(
			B2DataElementItem quellSystem
			, B2DataElementItem laufNr
			, B2DataElementItem anlNr
			, B2DataElementItem mandNr
			, B2DataElementItem inventarNr
			, B3DataGroupItem resp,
			boolean delete
			) throws Exception {
		
		B2DataElementIntegerItem zusatzfeld = new B2DataElementIntegerItem(10);

		while(true) {
			zusatzfeld.setContent(zusatzfeld.getContent() + 1);
			B3DataGroupItem grp = createGroup4Table(quellSystem, laufNr, anlNr, mandNr, inventarNr, zusatzfeld, null, resp, "IGANLZUSCHUSSZUO");
			// Five fixed items: no counter column and no EINRICHTUNGBATCH or FEHLERTEXT. A row is
			// written only when ANLKTOROLLE is filled.
			if (grp.size() == 5)
				break;
			if (! (grp.getItemByFieldName(fnMapping.get("[" + zusatzfeld.getContent() + "].[IGANLZUSCHUSSZUO].[ANLKTOROLLE]")).isContentEmpty())) 
				if (delete) {
					if (useDB4Insert)
						deleteFromTable(grp, "IGANLZUSCHUSSZUO");
				} else {
					if (useDB4Insert)
						writeToTable(grp, "IGANLZUSCHUSSZUO");
					else
						writeToFile(grp, "IGANLZUSCHUSSZUO");
				}
		}
	}

	private void writeIGAnlInventarZuo(
			B2DataElementItem quellSystem
			, B2DataElementItem laufNr
			, B2DataElementItem anlNr
			, B2DataElementItem mandNr
			, B2DataElementItem inventarNr
			, B3DataGroupItem resp,
			boolean delete
			) throws Exception {
		
		B2DataElementIntegerItem zuordnung = new B2DataElementIntegerItem(10);

		while(true) {
			zuordnung.setContent(zuordnung.getContent() + 1);
			B3DataGroupItem grp = createGroup4Table(quellSystem, laufNr, anlNr, mandNr, inventarNr, zuordnung, "ZUORDNUNG", resp, "IGANLINVENTARZUO");
			// Eight fixed items, as for the object assignments. A row is written only when
			// INVENTARNUMMER is filled.
			if (grp.size() == 8)
				break;
			if (! (grp.getItemByFieldName(fnMapping.get("[" + zuordnung.getContent() + "].[IGANLINVENTARZUO].[INVENTARNUMMER]")).isContentEmpty())) 
				if (delete) {
					if (useDB4Insert)
						deleteFromTable(grp, "IGANLINVENTARZUO");
				} else {
					if (useDB4Insert)
						writeToTable(grp, "IGANLINVENTARZUO");
					else
						writeToFile(grp, "IGANLINVENTARZUO");
				}
		}
	}

	/**
	 * The header columns for each table, keyed by file name. They follow the registration order of
	 * createGroup4Table: ANLAGE, counter, indexed fields, extras, then mandant, source system, run
	 * and internal number. A change to either side must be mirrored in the other.
	 */
	private static Map<String, String> csvHeader = new HashMap<>();
	static {
	    csvHeader.put("IGANLAGEN", "anlage;recordident;bezeichnung;langbezeichnung;anlageart;anlkonttyp;anschaffungsdatum;gjafabeginn;perafabeginn;"
		        + "standort;standortwechselam;inbetriebnahme;baujahr;fabriknummer;hersteller;zinstyp;zinsnachvollabschr;partner;artikel;charge;"
		        + "schreibgruppe;lesegruppe;merkmal1;merkmal2;merkmal3;ausprid1;ausprid2;ausprid3;texttyp1;text1;texttyp2;text2;texttyp3;text3;"
		        + "uebahkbetrag;uebahkbeleg;uebahktext;uebbuchwert;uebkalkafa;uebhandafa;einrichtungbatch;fehlertext;mandant;igquellesystem;iglauf;iganlage");
	    
	    csvHeader.put("IGANLAGENAFA", "anlage;anlshk;sonderafa;afagueltigbisgj;bezugsgroesse;wertbezugsgroesse;schrottwert;restwert;afaart;"
	            + "afarhythmus;beginnregel;perafabeginn;gjafabeginn;perioden;afaprozent;afabetrag;einrichtungbatch;fehlertext;mandant;igquellesystem;"
	            + "iglauf;iganlage");
	    
	    csvHeader.put("IGANLAGENAOBJZUO", "anlage;zuordnung;kostenrechnung;abrechnungsobjekt;anlshk;anlaobjrolle;anteil;gueltigab;gueltigbis;"
	            + "einrichtungbatch;fehlertext;mandant;igquellesystem;iglauf;iganlage");
	    
	    csvHeader.put("IGANLZUSFELDER", "anlage;zusatzfeld;feldname;feldinhalt;blobfeldinhalt;einrichtungbatch;fehlertext;mandant;igquellesystem;"
	            + "iglauf;iganlage");
	    
	    csvHeader.put("IGANLZUSCHUSSZUO", "anlage;anlktorolle;uebzuschuss;uebzuschussbuchwert;mandant;igquellesystem;iglauf;iganlage");
	    
	    csvHeader.put("IGANLINVENTARZUO", "anlage;zuordnung;gueltigbis;inventarnummer;abwbezeichnung;abwstandort;zus1feld;zus1wert;zus2feld;zus2wert;"
	            + "zus3feld;zus3wert;einrichtungbatch;fehlertext;mandant;igquellesystem;iglauf;iganlage");
	}
	
	// die definierten Spaltennamen für Index und Tabelle in die DB-basierten Feldnamen umwandeln,
	// also "[INDEX].[TABELLENNAME].[SPALTENNAME]" -> "SPALTENNAME"
	private B3DataGroupItem convertDBFieldNames(B3DataGroupItem grp, String tableName, int index) {
	    // Clones each matching item, so the names in the source group stay unchanged.
	    B3DataGroupItem result = new B3DataGroupItem();
        for (B2DataItem item : grp.getFields()) {
            if (item instanceof B2DataElementItem) {
                B2DataElementItem dbItem = (B2DataElementItem) item;
                if (dbItem.getDbFieldName() != null) {
                    String[] dbFieldName = dbItem.getDbFieldName().split("\\.");
                    // Only names with exactly three dot-separated parts are considered. Index and
                    // table must match exactly, so a "[2].[ANLAOBJZUO]" field is dropped when
                    // index 1 is asked for.
                    if (dbFieldName.length == 3) {
                        if (dbFieldName[0].equals("[" + index + "]") 
                                && dbFieldName[1].equals("[" + tableName + "]")) {
                            B2DataElementItem clone = dbItem.clone();
                            // Removes the surrounding brackets: "[BEZEICHNUNG]" becomes
                            // "BEZEICHNUNG".
                            clone.setDbFieldName(dbFieldName[2].substring(1, dbFieldName[2].length() - 1));
                            result.registerItem(clone);
                        }
                    }
                }
            }
        }
	    return result;
	}
	
	private void copyDBField(
	        B3DataGroupItem source
	        , String sourceTableName
	        , int sourceIndex
	        , String sourceFieldName
	        , B3DataGroupItem target
	        , String targetFieldName) {
	    // The source is looked up by field name, for example "[1].[AFAREGELN].[ANLSHK]". A clone
	    // of it joins the target under the bare column name, which adds it to the target's where
	    // clause. If the field is absent or not an element item, nothing is added.
	    StringBuffer sourceSb = new StringBuffer();
	    sourceSb.append("[").append(sourceIndex).append("].[").append(sourceTableName).append("].[").append(sourceFieldName).append("]");
	    B2DataItem sourceItem = source.getItemByFieldName(sourceSb.toString());
	    if (sourceItem instanceof B2DataElementItem) {
	        B2DataElementItem targetItem = (B2DataElementItem) sourceItem.clone();
	        targetItem.setDbFieldName(targetFieldName);
	        target.registerItem(targetItem);
	    }
	}

	// liefert die Inhalte der Auswahlboxen
	private B2DataItem anlbox(B2ByteBuffer b, String opCode) throws Exception {
			// Every list pages forward from the request token, filling at most resp.zeile.length
			// rows. The token is set to the key of the last row returned so the next call
			// continues after it.
			B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryAnlComboReq);
			B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryAnlComboResp);
			req.liesDich(b);
			init(((DtaComboBoxSKey) req.sKey).configParams);
	
			if (sql == null) {
				throw new Exception("Verbindungskonfiguration zur Anlagenbuchhaltung fehlerhaft.");
			}
	
			// User groups sorted and paged by name.
			if (opCode.equals("SCHR") || opCode.equals("LESE")) {
				int count = 0;
				ResultSet rs = sql.executeQuery("select BEZEICHNUNG from " + dbOwner
						+ "BENUTZERGRUPPEN where BEZEICHNUNG>? order by BEZEICHNUNG", new Object[]{req.token.toString().trim()});
				try {
					while (count < resp.zeile.length && rs.next()) {
						DtaComboBox db = (DtaComboBox) resp.getZeile(count++);
						db.pKey.iD.setContent(rs.getString("BEZEICHNUNG"));
						resp.token.setContent(db.pKey.iD.toString());
					}
					resp.count.setContent(count);
				} finally {
					sql.close(rs);
				}
			} else if (opCode.equals("SCH2") || opCode.equals("LES2")) {
				// Liste der Benutzergruppen nach Nummer
				int count = 0;
				// User groups by number. An empty token starts at 0; a token that is not numeric
				// throws NumberFormatException, which becomes code 66.
				ResultSet rs = sql.executeQuery("select BENUTZERGRUPPE, BEZEICHNUNG from " + dbOwner
						+ "BENUTZERGRUPPEN where BENUTZERGRUPPE>? order by BENUTZERGRUPPE", 
						new Object[]{Integer.valueOf(req.token.isContentEmpty()?"0":req.token.toString().trim())});
				try {
					while (count < resp.zeile.length && rs.next()) {
						DtaComboBox db = (DtaComboBox) resp.getZeile(count++);
						db.pKey.iD.setContent(rs.getString("BENUTZERGRUPPE"));
						db.data.bez.setContent(rs.getString("BEZEICHNUNG"));
						resp.token.setContent(db.pKey.iD.toString());
					}
					resp.count.setContent(count);
				} finally {
					sql.close(rs);
				}
			} else if (opCode.equals("AFAA") || opCode.equals("AFAR") 
					|| opCode.equals("ANLA") || opCode.equals("ZINS") 
					|| opCode.equals("ANLS") || opCode.equals("ANLK")
					|| opCode.equals("BEZG") || opCode.equals("BEGR")) {
				String s = "";
				if (opCode.equals("AFAA")) {
					// The escaped underscore matches a literal "_", so "AFA\_%" selects KENNUNG
					// values that start with "AFA_" and no other prefix.
					s = " and KENNUNG like 'AFA\\_%' ESCAPE '\\'";
				} else if (opCode.equals("AFAR")) {
					s = " and KENNUNG like 'Raster\\_%' ESCAPE '\\'";
				} else if (opCode.equals("ANLA")) {
					s = " and KENNUNG like 'AnlArt\\_%' ESCAPE '\\'";
				} else if (opCode.equals("ZINS")) {
					s = " and KENNUNG like 'Zinstyp\\_%' ESCAPE '\\'";
				} else if (opCode.equals("ANLS")) {
					s = " and KENNUNG like 'AnlSHK\\_%' ESCAPE '\\'";
				} else if (opCode.equals("ANLK")) {
					s = " and KENNUNG like 'AnlKontTyp\\_%' ESCAPE '\\'";
				} else if (opCode.equals("BEZG")) {
					s = " and KENNUNG like 'AFABez\\_%' ESCAPE '\\'";
				} else if (opCode.equals("BEGR")) {
					s = " and KENNUNG like 'BeginnR\\_%' ESCAPE '\\'";
				}
				int count = 0;
				// Both sides are lowercased, so paging ignores case. The ID gets TEXT and the
				// description gets KENNUNG, and the token follows KENNUNG.
				ResultSet rs = sql.executeQuery("select KENNUNG, TEXT from " + dbOwner
						+ "LOOKUPTEXTE where lower(KENNUNG)>? "+s+" order by KENNUNG"
						, new Object[]{req.token.toString().toLowerCase().trim()});
				try {
					while (count < resp.zeile.length && rs.next()) {
						DtaComboBox db = (DtaComboBox) resp.getZeile(count++);
						db.pKey.iD.setContent(rs.getString("TEXT"));
						db.data.bez.setContent(rs.getString("KENNUNG"));
						resp.token.setContent(db.data.bez.toString());
					}
					resp.count.setContent(count);
				} finally {
					sql.close(rs);
				}
			} else if (opCode.equals("AXAA") || opCode.equals("AXAR") 
					|| opCode.equals("AXLA") || opCode.equals("ZXNS") 
					|| opCode.equals("AXLS") || opCode.equals("AXLK")
					|| opCode.equals("BXZG") || opCode.equals("BXGR")) {
				// The same filters as the block above, but with ID and description swapped and a
				// case-sensitive comparison against the token.
				String s = "";
				if (opCode.equals("AXAA")) {
					s = " and KENNUNG like 'AFA\\_%' ESCAPE '\\'";
				} else if (opCode.equals("AXAR")) {
					s = " and KENNUNG like 'Raster\\_%' ESCAPE '\\'";
				} else if (opCode.equals("AXLA")) {
					s = " and KENNUNG like 'AnlArt\\_%' ESCAPE '\\'";
				} else if (opCode.equals("ZXNS")) {
					s = " and KENNUNG like 'Zinstyp\\_%' ESCAPE '\\'";
				} else if (opCode.equals("AXLS")) {
					s = " and KENNUNG like 'AnlSHK\\_%' ESCAPE '\\'";
				} else if (opCode.equals("AXLK")) {
					s = " and KENNUNG like 'AnlKontTyp\\_%' ESCAPE '\\'";
				} else if (opCode.equals("BXZG")) {
					s = " and KENNUNG like 'AFABez\\_%' ESCAPE '\\'";
				} else if (opCode.equals("BXGR")) {
					s = " and KENNUNG like 'BeginnR\\_%' ESCAPE '\\'";
				}
				int count = 0;
				ResultSet rs = sql.executeQuery("select KENNUNG, TEXT from " + dbOwner
						+ "LOOKUPTEXTE where KENNUNG>? "+s+" order by KENNUNG"
						, new Object[]{req.token.toString().trim()});
				try {
					while (count < resp.zeile.length && rs.next()) {
						DtaComboBox db = (DtaComboBox) resp.getZeile(count++);
						db.pKey.iD.setContent(rs.getString("KENNUNG"));
						db.data.bez.setContent(rs.getString("TEXT"));
						resp.token.setContent(db.pKey.iD.toString());
					}
					resp.count.setContent(count);
				} finally {
					sql.close(rs);
				}
			} else {
				// Any other combo opcode answers 98 with an empty response.
				returnCode = 98;
				messageText = "Funktion nicht implementiert: " + opCode;
			}
	
			return resp;
	}
}
