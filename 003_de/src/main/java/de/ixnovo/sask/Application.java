/*
 * Serves four kinds of request read from a byte buffer: a paged record query, a single-record
 * read, an export write and combo-box lookups, all against a database whose access class is named
 * in the configuration. execute reads the message prefix, dispatches on the transaction state, and
 * the chosen handler reads the rest of the buffer, then calls init with the configuration carried
 * in that request. init builds a new AbstractSql connection only when none exists or the
 * configuration content changed, and it probes the database once for the class to choose the
 * static table names. Handlers report outcomes through the shared returnCode and messageText
 * fields, which execute writes into the response prefix. Paged lookups return the last key as a
 * token, which comes back padded and is used as a strictly-greater lower bound for the next page.
 */
package de.ixnovo.sask;

import de.ixnovo.Basics.B2Base64;
import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.DataItems.B2DataElementItem;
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

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

/**
 * An instance keeps the connection and per-request status, while the probe results and table names
 * are static and shared by every instance in the class loader.
 */
public class Application extends AbstractApplication {
	/**
	 * Reset by execute for each request and set by handlers for outcomes that are not exceptions:
	 * 0 ok, 1 record not found, 98 unknown opCode, 99 unknown transaction state or no export data,
	 * 66 any thrown error.
	 */
	private String messageText;
	private int returnCode;
	private AbstractSql sql;
	/**
	 * The checked flags are set before their probe runs, so a failing probe is never repeated and
	 * its result flag simply stays false.
	 */
	private static boolean isKstViewChecked = false;
	private static boolean hasKstViewHHJahr = false;
	private static boolean isNewSaskiaChecked = false;
	private static boolean isNewSaskia = false;
	/**
	 * Seed for createNewAnlNum: the class-load time in milliseconds, counted up by one for each
	 * number handed out.
	 */
	private static long baseAnlNr = System.currentTimeMillis();

	private String dialogKoppelNummerFieldName;
	private String exportKoppelNummerFieldName;

	/**
	 * Name of the Export field whose dbfieldname is inv_nr, looked up once at class load; when it
	 * is null, getExportString assigns no number.
	 */
	private static String nummerFieldName = 
			XML.getValueFromDocument(
					"sask",
					"Export",
					"//feld[dbfieldname='inv_nr']",
					"./@name");
	
	private String hhjahr;
	/**
	 * Copy of the last configuration that led to a successful connect; init compares the incoming
	 * configuration with it to decide whether to reconnect.
	 */
	private B2DataItem configParams = null;
	private boolean append;
	private String exportFileName;
	/**
	 * Set by init from the kameral property on every call, so the last request's configuration
	 * decides which account types anlbox selects.
	 */
	private static boolean isKameral;
	/**
	 * Table and view names chosen by the second probe in init; every query in this class builds
	 * its table name from these fields.
	 */
	private static String tbnGruppe, tbnSachkonto, tbnKost, tbnStandort, 
					tbnAFA, tbnEinheiten, tbnMand, tbnAnl; 
	
	
	
	/**
	 * The content is trimmed, decompressed and parsed as properties. Everything it throws,
	 * including a failed connect, is wrapped in a RuntimeException that execute turns into return
	 * code 66.
	 */
	private void init(B2DataElementStringItem configParams) {
		try {
			Properties properties = new Properties();
	    	properties.load(new StringReader(B2Utils.decompress(configParams.getContent().trim())));
	    	// Reconnects only when there is no connection or the content differs from the stored
	    	// copy. The same content on later requests reuses the existing connection and skips
	    	// this whole block.
	    	if( sql == null || !configParams.isContentEqual(this.configParams) ) {
		    	try {
		    		String dbName = properties.getProperty("dbName", null);
		    		String dbClass = properties.getProperty("dbClass", null);
		    		String dbSchema = properties.getProperty("dbSchema", null);
		    		// dbName and dbClass are required; dbSchema may be absent and is passed on as
		    		// null.
		    		if( dbName == null || dbClass == null ) {
		    			throw new Exception("Verbindungskonfiguration zur Anlagenbuchhaltung fehlerhaft.");
		    		}
	    			try {
			    		String user = properties.getProperty("user", null);
			    		String password = null;
			    		// With a missing or empty user, the password stays null and is not read;
			    		// otherwise a stored password is decrypted before use.
			    		if( user == null || user.isEmpty() ) {
			    		} else {
			    			password = properties.getProperty("password", null);
			    			if( password != null ) {
			    				password = B2Utils.decryptAES(password);
			    			}
			    		}
	    				// dbClass is a simple class name resolved inside the de.ixnovo.halloServer
	    				// package, and it must offer a static getInstance taking four Strings
	    				// (name, schema, user, password) that returns an AbstractSql.
	    				Class<?> cl = Class.forName("de.ixnovo.halloServer."+dbClass);
	    				Method m = cl.getMethod("getInstance", new Class[]{String.class, String.class, String.class, String.class});
	    				sql = (AbstractSql)m.invoke(null, dbName, dbSchema, user, password);
	    			} catch(ClassNotFoundException cnfe) {
	    				throw new RuntimeException("Datenbank-Klasse " + dbClass + " nicht gefunden.", cnfe);
	    			} catch(InvocationTargetException ite) {
	    				StringBuffer message = new StringBuffer();
	    				message.append("Datenbank-Klasse " + dbClass + " kann nicht geladen werden.");
	    				// Walks the cause chain to its root so the message shows the underlying
	    				// driver error rather than the reflection wrapper. The self-reference
	    				// check stops the loop on a cause that points to itself.
	    				Throwable t = ite.getTargetException();
	    				if( t != null ) {
	    					while( t.getCause() != null && t != t.getCause() ) {
	    						t = t.getCause();
	    					}
		    				message.append(" \n").append(t.getMessage());
		    				throw new RuntimeException(message.toString(), t);
	    				} else {
		    				throw new RuntimeException(message.toString(), ite);
	    				}
	    			} catch(Exception e) {
	    				throw new RuntimeException("Datenbank-Konfiguration fehlerhaft:\n" + e.toString(), e);
	    			}
		    		// append needs exactly "true", while kameral below accepts any case. Both file
		    		// settings are re-read only when the connection is rebuilt, which any content
		    		// change triggers.
		    		append = properties.getProperty("append", "false").equals("true");
		    		exportFileName = properties.getProperty("exportFileName", "kai-saskia");
		    		// Stored only after the connection succeeded, so a configuration that failed
		    		// to connect is tried again on the next request.
		    		this.configParams = (B2DataItem)configParams.clone();
		    	} catch (InvocationTargetException ite) {
		    		throw new RuntimeException(ite.getTargetException());
		    	}
	    	}
	    	// Without an hhjahr property, the current year from the system clock is used as four
	    	// digits. It is re-evaluated on every call, so it follows the clock across a year
	    	// change.
	    	hhjahr = properties.getProperty("hhjahr", null);
	    	if( hhjahr == null ) {
		        hhjahr = new SimpleDateFormat("yyyy").format(new Date());
	    	}
	    	isKameral = properties.getProperty("kameral", "false").equalsIgnoreCase("true");
	    	// A property value overrides the field marked isKoppelNummer='X' in the XML resource.
	    	// The XML lookup runs on every call even when the property is set, because Java
	    	// evaluates the argument first.
	    	dialogKoppelNummerFieldName = properties.getProperty("dialogKoppelnummerFeld", 
	    			XML.getValueFromDocument(
	    					"sask", 
	    					"Dialog", 
	    					"//feld[@isKoppelNummer='X']", 
	    					"./@name"));
	    	exportKoppelNummerFieldName = properties.getProperty("exportKoppelnummerFeld", 
	    			XML.getValueFromDocument(
	    					"sask", 
	    					"Export", 
	    					"//feld[@isKoppelNummer='X']", 
	    					"./@name"));
		} catch (Throwable t) {
    		throw new RuntimeException(t);
		}
    	// Probe for an HH_JAHR column on V_AS_KST. Only whether the query succeeds matters, and
    	// its rows are never read. A ParseException or SQLException is logged and leaves
    	// hasKstViewHHJahr false, so KOST lookups on the old tables then omit the year filter.
    	if( sql != null 
    			&& !isKstViewChecked ) {
        	isKstViewChecked = true;
            ResultSet rs = null;
            try {
            	rs = sql.executeQuery("select HH_JAHR from V_AS_KST", null);
            	hasKstViewHHJahr  = true;
            } catch (ParseException pe) {
                B2Protocol.protocol(0, pe.getMessage());
            } catch (SQLException sqle) {
                B2Protocol.protocol(0, sqle.getMessage());

            } finally {
                if (rs != null) try {sql.close(rs); } catch (Exception sqle) {B2Protocol.protocol(0, sqle.getMessage());}
            }
    	}
    	// Second probe: if V_AS_GRUPPE_BTF answers a query on MAND, the new table set is used. The
    	// names are assigned in the finally block, so they are set whether the probe succeeds or
    	// fails.
    	if( sql != null 
    			&& !isNewSaskiaChecked ) {
        	isNewSaskiaChecked = true;
            ResultSet rs = null;
            try {
            	rs = sql.executeQuery("select MAND from V_AS_GRUPPE_BTF", null);
            	isNewSaskia  = true;
            } catch (ParseException pe) {
                B2Protocol.protocol(0, pe.getMessage());
            } catch (SQLException sqle) {
                B2Protocol.protocol(0, sqle.getMessage());
            } finally {
                if (rs != null) try {sql.close(rs); } catch (Exception sqle) {B2Protocol.protocol(0, sqle.getMessage());}
                // Example: a successful probe sets tbnAnl to V_DTA_ANL_BTF and tbnKost to
                // V_AS_PRODMAS_BTF; a failed one gives V_DTAANL_BTF and V_AS_KST.
                if( isNewSaskia ) {
                	tbnGruppe = "V_AS_GRUPPE_BTF";
                	tbnSachkonto = "V_AS_SACHKONTO_BTF";
                	tbnKost = "V_AS_PRODMAS_BTF";
                	tbnStandort = "V_AS_STANDORT_BTF";
                	tbnAFA = "V_AC_AFA_BTF";
                	tbnEinheiten = "V_KC_EINHEITEN_BTF";
                	tbnMand = "V_KS_MAND_J_BTF";
                	tbnAnl = "V_DTA_ANL_BTF";
                } else {
                	tbnGruppe = "AS_GRUPPE";
                	tbnSachkonto = "AS_SACHKONTO";
                	tbnKost = "V_AS_KST";
                	tbnStandort = "AS_STANDORT";
                	tbnAFA = "AC_AFA";
                	tbnEinheiten = "KC_EINHEITEN";
                	tbnMand = "KS_MAND_J";
                	tbnAnl = "V_DTAANL_BTF";
                }
            }                	
    	}
	}

	@Override
	public void destroy() {
        if (sql != null ) {
        	sql.shutdown();
        	sql = null;
        }
    }
	
	@Override
	public synchronized void execute(B2ByteBuffer request, B2ByteBuffer response) {
        MsgPrefix3 messagePrefix = new MsgPrefix3();
        messagePrefix.liesDich(request);
        // Handlers read the remainder of the same buffer after the prefix, so the prefix must be
        // read first.
        String tranZustand = messagePrefix.tranZustand.toString().trim();
        String opCode = messagePrefix.opeCode.toString().trim();
        returnCode = 0;
        messageText = "";
        B2DataItem messageResponse = null;
        try {
	        if (tranZustand.equals("ANLQRY")) {
	        	messageResponse = anlqry(request, opCode);
	        } else if (tranZustand.equals("ANLGET")) {
	        	messageResponse = anlget(request, opCode);
	        } else if (tranZustand.equals("ANLPUT")) {
	        	messageResponse = anlput(request, opCode);
	        } else if (tranZustand.equals("ANLBOX")) {
	        	messageResponse = anlbox(request, opCode);
	        } else {
	            // An unknown transaction state produces only the prefix with code 99, because
	            // messageResponse stays null.
	            returnCode = 99;
	            messageText = "Funktion nicht implementiert: " + tranZustand;
	        }
        } catch (Throwable t) {
            returnCode = 66;
            B2Protocol.protocol(0, "Fehler in SASKIA-Schnittstelle");
            B2Protocol.protocol(0, t.getMessage());
            messageText = t.getMessage();
       	 	B2Protocol.getInstance().error(t);
        }
        // The prefix is always written back with the final code and text. A body is appended
        // whenever the handler returned one, including the empty response of a not-found read.
        messagePrefix.versionNumber.setContent("");
        messagePrefix.returnCode.setContent("" + returnCode);
        messagePrefix.fehlermeldung.fromExternalString(messageText);
        messagePrefix.schreibDich(response);
        if (messageResponse != null) {
            messageResponse.schreibDich(response);
        }
	}
	
    /**
     * Paged query for opCode IQRY only: validates the client field, builds the where clause from
     * the search key, reads one page from tbnAnl starting after the token key, and returns a token
     * built from the last row.
     */
    private B2DataItem anlqry(B2ByteBuffer b, String opCode) throws Exception {
    	B3MessageQryRequest req = XML.createQryReq("sask", "Dialog", null);
    	B3MessageQryResponse resp = XML.createQryResp("sask", "Dialog");
    	req.liesDich(b);
    	init(((DtaReqContainer)req.sKey).configParams);
    	if (opCode.equals("IQRY")) {
    		// Field A0010 must be present and non-empty; otherwise the request fails with code 66.
    		B2DataElementItem mandant = (B2DataElementItem)req.sKey.getItemByFieldName("A0010");
    		if( mandant == null || mandant.isContentEmpty() ) {
    			throw new Exception("SASKIA-Mandant im Dialog-Tableau erforderlich.");
    		}
    		if( dialogKoppelNummerFieldName == null ) {
    			throw new Exception("Keine Dialog-Koppelnummer definiert.");
    		}
    		// Adds the dialog coupling-number field to the response rows, so getSelectString on
    		// row 0 then includes its column.
    		XML.addToQryResp(resp, "sask", "Dialog", dialogKoppelNummerFieldName);
    		StringBuffer whereKlausel = new StringBuffer();
    		whereKlausel.append(" ");
    		// Each search-key field that has a database field name is passed to
    		// AbstractSql.appendToWhere with "="; the leading space separates the added conditions
    		// from the INV_NR condition.
    		for( B2DataItem item : req.sKey.getFields() ) {
    			if( ((B2DataElementItem)item).getDbFieldName() != null ) {
    				AbstractSql.appendToWhere(whereKlausel, (B2DataElementItem)item, "=");
    			}
    		}
    		String token;
    		// The incoming token is trimmed, lowercased and alt-base64 decoded. Its first four
    		// characters are dropped and the rest is filled to 32 characters. An empty token gives
    		// a filled empty string, so the first page starts at the lowest keys.
    		if (!req.token.isContentEmpty()) {
    			String tempToken = new String(B2Base64.altBase64ToByteArray(req.token.toString().trim().toLowerCase()));
    			token = B2Convert.fill(tempToken.trim().substring(4), 32);
    		} else {
    			token = B2Convert.fill("", 32);
    		}
	        int count = 0;
	        // Grouping by MAND, INV_NR, INV_NR_ALT and BENENNUNG1 with max(jahr) returns each
	        // asset once however many years it has. The configured select columns must therefore
	        // be among the grouped columns, or the database rejects the query.
	        ResultSet rs = sql.executeQuery("select " + resp.getZeile(0).getSelectString() + ", max(jahr) from "+tbnAnl+" where INV_NR>? " + whereKlausel.toString() + " group by MAND, INV_NR, INV_NR_ALT, BENENNUNG1 order by MAND, INV_NR", new Object[]{token});
	        try {
		        // The count test comes first so that no row beyond the page size is consumed. At
		        // most resp.zeile.length rows are filled.
		        while( count < resp.zeile.length && rs.next() ) {
		        	resp.getZeile(count++).setContent(rs, true);
		        }
		        // With zero rows the response token is left untouched and count is 0, which tells
		        // the caller the data is exhausted.
		        if( count > 0 ) {
		        	String tempToken = XML.createToken("sask", "Dialog", resp.getZeile(count - 1)).trim();
		        	resp.token.setContent(B2Base64.byteArrayToAltBase64(tempToken.getBytes()));
		        }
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
     * Single-record read for opCode IANZ: looks up by the full primary key, falls back to a lookup
     * by MAND and INV_NR_ALT, and takes only the newest year because of the descending jahr order.
     */
    private B2DataItem anlget(B2ByteBuffer b, String opCode) throws Exception {
    	B3MessageGetRequest req = XML.createGetReq("sask", "Dialog", null);
    	B3MessageGetResponse resp = XML.createGetResp("sask", "Dialog");
    	req.liesDich(b);
    	init(((DtaReqContainer)req.pKey).configParams);
    	if (opCode.equals("IANZ")) {
    		// Marks every string key field to trim for the database before getWhereString and the
    		// parameter binding use them.
    		for( B2DataItem item : req.pKey.getFields() ) {
    			if( item instanceof B2DataElementStringItem ) {
    				((B2DataElementStringItem)item).setDBTrimStrings(true);
    			}
    		}
	        ResultSet rs = sql.executeQuery("select " + resp.data.getSelectString() + " from "+tbnAnl+" where " + req.pKey.getWhereString() + " order by jahr desc", new Object[]{req.pKey});
	        try {
	        	// The first result set is closed before the reference is replaced, and the finally
	        	// block then closes the second. The same pKey object is the parameter source for
	        	// both queries.
	        	if( !rs.next() ) {
	        		sql.close(rs);
	        		rs = sql.executeQuery("select " + resp.data.getSelectString() + " from "+tbnAnl+" where MAND=? and INV_NR_ALT=? order by jahr desc", new Object[]{req.pKey});
	        		if( !rs.next() ) {
		        		// Not found by either key: code 1 with an empty data part, which execute
		        		// still writes as the body.
		        		returnCode = 1;
		        		messageText = "Anlagegut nicht vorhanden";
		        		return resp;
	        		}
	        	}
	            resp.data.setContent(rs);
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
     * Export write for opCode IWRT: merges key and data row 0 into one field map, turns it into a
     * pipe-separated line and writes it to a text file. The map is then copied back into the
     * response, so a coupling number generated during export reaches the caller.
     */
    private B2DataItem anlput(B2ByteBuffer b, String opCode) throws Exception {
    	B3MessagePutRequest req = XML.createPutReq("sask", "Export", null);
    	B3MessagePutResponse resp = XML.createPutResp("sask", "Export");
    	req.liesDich(b);
    	init(((DtaReqContainer)req.getPKeyZeile(0)).configParams);
    	if (opCode.equals("IWRT")) {
    		Map<String, AnlTabField> mAtf =
    				CtrlAnl.createAtfList("sask", "Export", true, false, true, true, null);
    		XML.mapAnlDta2Atf(req.getPKeyZeile(0), mAtf);
    		XML.mapAnlDta2Atf(req.getDataZeile(0), mAtf);
    		String[] lines = getExportStringDialog(mAtf, exportKoppelNummerFieldName);
    		// getExportStringDialog returns one line per call.
    		if( lines.length > 0 ) {
	    		String fileName = exportFileName;
	    		// Without append each write gets its own file. For example, "kai-saskia" becomes
	    		// "kai-saskia-" plus a yyyy-MM-dd-HH-mm-ss-SSS timestamp plus ".txt". With append
	    		// every write adds to "kai-saskia.txt". A relative name is resolved against the
	    		// working directory.
	    		if( !append ) {
	    			fileName += "-" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS").format(Calendar.getInstance().getTime());
	    		}
	    		fileName += ".txt";
	            // Autoflush is on, and the finally block closes the stream even when a write
	            // fails.
	            PrintStream out = new PrintStream(new FileOutputStream(fileName, append), true);
	            try {
		            for (int i = 0; i < lines.length; i++) {
		                out.println(lines[i]);
		            }
	            } finally {
		            out.close();
	            }
	    		XML.mapAtf2AnlDta(mAtf, resp.data);
    		} else {
	            returnCode = 99;
	            messageText = "Keine Daten zur Neuanlage vorhanden.";
    		}
    	} else {
            returnCode = 98;
            messageText = "Funktion nicht implementiert: " + opCode;
    	}
        return resp;
    }

    /**
     * Combo-box lookups chosen by opCode. The database branches share one pattern: the token is
     * decoded and filled to that key's width, rows with a key greater than it are read in key
     * order up to the page size, and the last key read is re-encoded as the next token. The widths
     * are 4 for MAND, MEIN and LEIN, 7 for GRUP and FGRP, 8 for SACH, AKON, SKON, SORT and ORTS,
     * 29 for KOST and PROD, and 3 for AART and SART.
     */
    private B2DataItem anlbox(B2ByteBuffer b, String opCode) throws Exception {
    	B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryAnlComboReq);
    	B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryAnlComboResp);
    	req.liesDich(b);
    	init(((DtaComboBoxSKey)req.sKey).configParams);
		if (opCode.equals("MAND")) {
			String token;
			// Unlike anlqry, the decoded token is used whole, without dropping leading characters.
			if (!req.token.isContentEmpty()) {
    			String tempToken = new String(B2Base64.altBase64ToByteArray(req.token.toString().trim().toLowerCase()));
    			token = B2Convert.fill(tempToken, 4);
			} else {
				token = B2Convert.fill("", 4);
			}
	        int count = 0;
	        ResultSet rs = sql.executeQuery("select MAND, ANSCHRIFT1 from "+tbnMand+" where MAND >? order by MAND", new Object[]{token});
	        try {
		        while( count < resp.zeile.length && rs.next() ) {
		        	DtaComboBox db = new DtaComboBox();
		        	db.pKey.iD.setContent(rs.getString("MAND"));
		        	db.data.bez.setContent(rs.getString("ANSCHRIFT1"));
		        	// Overwritten on each row, so after the loop it holds the last key of the
		        	// page, which is then trimmed and encoded.
		        	resp.token.setContent(db.pKey.iD.getContent());
		        	resp.getZeile(count).copyFrom(db);
		        	count++;
		        }
		        if( count > 0 ) {
		        	String tempToken = resp.token.getContent().trim();
		        	resp.token.setContent(B2Base64.byteArrayToAltBase64(tempToken.getBytes()));
		        }
		        resp.count.setContent(count);
	        } finally {
	        	sql.close(rs);
	        }
		} else if( opCode.equals("GRUP") || opCode.equals("FGRP") ) {
			// Parameter P1 carries the client and must be present; its content is not checked for
			// emptiness here.
			B2DataElementItem mandant = (B2DataElementItem)req.sKey.getItemByFieldName("P1");
			if( mandant == null ) {
    			throw new Exception(opCode+": SASKIA-Mandant als erster Parameter erforderlich.");
			}
			String sk_art = "";
			// GRUP selects groups with AG_ART K and FGRP those with AG_ART F.
			if( opCode.equals("GRUP") ) sk_art = "K";
			else sk_art = "F";
			String token;
			if (!req.token.isContentEmpty()) {
    			String tempToken = new String(B2Base64.altBase64ToByteArray(req.token.toString().trim().toLowerCase()));
    			token = B2Convert.fill(tempToken, 7);
			} else {
				token = B2Convert.fill("", 7);
			}
	        int count = 0;
	        ResultSet rs = sql.executeQuery("select AG_CODE, AG_BEZ from "+tbnGruppe+" where AG_ART=? and MAND=? and AG_CODE>? order by AG_CODE", new Object[]{sk_art, mandant.toString(), token});
	        try {
		        while( count < resp.zeile.length && rs.next() ) {
		        	DtaComboBox db = new DtaComboBox();
		        	db.pKey.iD.setContent(rs.getString("AG_CODE"));
		        	db.data.bez.setContent(rs.getString("AG_BEZ"));
		        	resp.token.setContent(db.pKey.iD.getContent());
		        	resp.getZeile(count).copyFrom(db);
		        	count++;
		        }
		        if( count > 0 ) {
		        	String tempToken = resp.token.getContent().trim();
		        	resp.token.setContent(B2Base64.byteArrayToAltBase64(tempToken.getBytes()));
		        }
		        resp.count.setContent(count);
	        } finally {
	        	sql.close(rs);
	        }
		} else if( opCode.equals("SACH") 
				|| opCode.equals("AKON") 
				|| opCode.equals("SKON") ) {
			B2DataElementItem mandant = (B2DataElementItem)req.sKey.getItemByFieldName("P1");
			if( mandant == null ) {
    			throw new Exception(opCode+": SASKIA-Mandant im Dialog-Tableau erforderlich.");
			}
			String sk_art = "";
			// SACH selects SK_ART B. AKON and SKON both select G when kameral is set and E
			// otherwise. Only accounts with SK_BEBUCH=1 in the configured hhjahr are listed.
			if( opCode.equals("SACH") ) sk_art = "B";
			else if( opCode.equals("AKON") ) sk_art = isKameral ? "G" : "E";
			else if( opCode.equals("SKON") ) sk_art = isKameral ? "G" : "E";
			String token;
			if (!req.token.isContentEmpty()) {
    			String tempToken = new String(B2Base64.altBase64ToByteArray(req.token.toString().trim().toLowerCase()));
    			token = B2Convert.fill(tempToken, 8);
			} else {
				token = B2Convert.fill("", 8);
			}
	        int count = 0;
	        ResultSet rs = sql.executeQuery("select SK, SK_BEZ1 from "+tbnSachkonto+" where MAND=? and SK_ART=? and SK_BEBUCH=1 and HH_JAHR=? and SK>? order by SK", new Object[]{mandant.toString(), sk_art, hhjahr, token});
	        try {
		        while( count < resp.zeile.length && rs.next() ) {
		        	DtaComboBox db = new DtaComboBox();
		        	db.pKey.iD.setContent(rs.getString("SK"));
		        	db.data.bez.setContent(rs.getString("SK_BEZ1"));
		        	resp.token.setContent(db.pKey.iD.getContent());
		        	resp.getZeile(count).copyFrom(db);
		        	count++;
		        }
		        if( count > 0 ) {
		        	String tempToken = resp.token.getContent().trim();
		        	resp.token.setContent(B2Base64.byteArrayToAltBase64(tempToken.getBytes()));
		        }
		        resp.count.setContent(count);
	        } finally {
	        	sql.close(rs);
	        }
		} else if( opCode.equals("KOST") 
				|| opCode.equals("PROD") ) {
			B2DataElementItem mandant = (B2DataElementItem)req.sKey.getItemByFieldName("P1");
			if( mandant == null ) {
    			throw new Exception(opCode+": SASKIA-Mandant als erster Parameter erforderlich.");
			}
			// P2 is optional; if given, it must trim to M or P, or the request fails with code 66.
			B2DataElementItem elementArt = (B2DataElementItem)req.sKey.getItemByFieldName("P2");
			if( elementArt != null 
					&& !elementArt.toString().trim().equals("M") 
					&& !elementArt.toString().trim().equals("P")
					 ) {
    			throw new Exception(opCode+": f\u00fcr den zweiten Parameter sind nur die Werte P (Produkt) oder M (Ma\u00dfnahme) zul\u00e4ssig.");
			}
			String token;
			if (!req.token.isContentEmpty()) {
    			String tempToken = new String(B2Base64.altBase64ToByteArray(req.token.toString().trim().toLowerCase()));
    			token = B2Convert.fill(tempToken, 29);
			} else {
				token = B2Convert.fill("", 29);
			}
	        int count = 0;
	        ResultSet rs = null;
	        // New tables with kameral list only KZ_ELEMENTART K and ignore P2. Without kameral
	        // they list P2's kind, or both P and M when P2 is absent. The columns are aliased to
	        // KST_KEY and NAME so one reading loop serves every query variant.
	        if( isNewSaskia ) {
				if( isKameral ) {
					rs = sql.executeQuery("select PROD_MAS as KST_KEY, BEZ_KURZ as NAME from "+tbnKost+" where MAND=? and HH_JAHR=? and KZ_ELEMENTART='K' and PROD_MAS>? order by PROD_MAS", new Object[]{mandant.toString(), hhjahr, token});
				} else {
					if( elementArt == null ) {
						rs = sql.executeQuery("select PROD_MAS as KST_KEY, BEZ_KURZ as NAME from "+tbnKost+" where MAND=? and HH_JAHR=? and (KZ_ELEMENTART='P' or KZ_ELEMENTART='M') and PROD_MAS>? order by PROD_MAS", new Object[]{mandant.toString(), hhjahr, token});
					} else {
						rs = sql.executeQuery("select PROD_MAS as KST_KEY, BEZ_KURZ as NAME from "+tbnKost+" where MAND=? and HH_JAHR=? and KZ_ELEMENTART=? and PROD_MAS>? order by PROD_MAS", new Object[]{mandant.toString(), hhjahr, elementArt.toString(), token});
					}
				}
	        } else {
		        // Old tables filter by hhjahr only if the first probe in init found the HH_JAHR
		        // column.
		        if( hasKstViewHHJahr ) {
		        	rs = sql.executeQuery("select KST_KEY, NAME from "+tbnKost+" where MAND=? and HH_JAHR=? and KST_KEY>? order by KST_KEY", new Object[]{mandant.toString(), hhjahr, token});
				} else {
					rs = sql.executeQuery("select KST_KEY, NAME from "+tbnKost+" where MAND=? and KST_KEY>? order by KST_KEY", new Object[]{mandant.toString(), token});
				}
	        }
	        try {
		        while( count < resp.zeile.length && rs.next() ) {
		        	DtaComboBox db = new DtaComboBox();
		        	db.pKey.iD.setContent(rs.getString("KST_KEY"));
		        	db.data.bez.setContent(rs.getString("NAME"));
		        	resp.token.setContent(db.pKey.iD.getContent());
		        	resp.getZeile(count).copyFrom(db);
		        	count++;
		        }
		        if( count > 0 ) {
		        	String tempToken = resp.token.getContent().trim();
		        	resp.token.setContent(B2Base64.byteArrayToAltBase64(tempToken.getBytes()));
		        }
		        resp.count.setContent(count);
	        } finally {
	        	sql.close(rs);
	        }
		} else if( opCode.equals("SORT") 
				|| opCode.equals("ORTS") ) {
			B2DataElementItem mandant = (B2DataElementItem)req.sKey.getItemByFieldName("P1");
			if( mandant == null ) {
    			throw new Exception(opCode+": SASKIA-Mandant als erster Parameter erforderlich.");
			}
			String token;
			if (!req.token.isContentEmpty()) {
    			String tempToken = new String(B2Base64.altBase64ToByteArray(req.token.toString().trim().toLowerCase()));
    			token = B2Convert.fill(tempToken, 8);
			} else {
				token = B2Convert.fill("", 8);
			}
	        int count = 0;
	        ResultSet rs = sql.executeQuery("select ORT_SCHL, STANDORT from "+tbnStandort+" where MAND=? and ORT_SCHL>? order by ORT_SCHL", new Object[]{mandant.toString(), token});
	        try {
		        while( count < resp.zeile.length && rs.next() ) {
		        	DtaComboBox db = new DtaComboBox();
		        	db.pKey.iD.fromExternalString(rs.getString("ORT_SCHL"));
		        	db.data.bez.fromExternalString(rs.getString("STANDORT"));
		        	resp.token.setContent(db.pKey.iD.getContent());
		        	resp.getZeile(count).copyFrom(db);
		        	count++;
		        }
		        if( count > 0 ) {
		        	String tempToken = resp.token.getContent().trim();
		        	resp.token.setContent(B2Base64.byteArrayToAltBase64(tempToken.getBytes()));
		        }
		        resp.count.setContent(count);
	        } finally {
	        	sql.close(rs);
	        }
		} else if( opCode.equals("MEIN") 
				|| opCode.equals("LEIN") ) {
			String token;
			if (!req.token.isContentEmpty()) {
    			String tempToken = new String(B2Base64.altBase64ToByteArray(req.token.toString().trim().toLowerCase()));
    			token = B2Convert.fill(tempToken, 4);
			} else {
				token = B2Convert.fill("", 4);
			}
	        int count = 0;
	        ResultSet rs;
	        // No client parameter here. On the old tables only units whose VERFAHREN starts with a
	        // or A, in either case, are listed.
	        if( isNewSaskia ) {
		        rs = sql.executeQuery("select EH_KZ, BEZ from "+tbnEinheiten+" where EH_KZ>? order by EH_KZ", new Object[]{token});
	        } else {
		        rs = sql.executeQuery("select EH_KZ, BEZ from "+tbnEinheiten+" where EH_KZ>? and (VERFAHREN like 'a%' or VERFAHREN like 'A%') order by EH_KZ", new Object[]{token});
	        }
	        try {
		        while( count < resp.zeile.length && rs.next() ) {
		        	DtaComboBox db = new DtaComboBox();
		        	db.pKey.iD.setContent(rs.getString("EH_KZ"));
		        	db.data.bez.setContent(rs.getString("BEZ"));
		        	resp.token.setContent(db.pKey.iD.getContent());
		        	resp.getZeile(count).copyFrom(db);
		        	count++;
		        }
		        if( count > 0 ) {
		        	String tempToken = resp.token.getContent().trim();
		        	resp.token.setContent(B2Base64.byteArrayToAltBase64(tempToken.getBytes()));
		        }
		        resp.count.setContent(count);
	        } finally {
	        	sql.close(rs);
	        }
		} else if( opCode.equals("AART") 
				|| opCode.equals("SART") ) {
			// P1 must be present for both codes, but only SART uses its value; AART always queries
			// client 0000.
			B2DataElementItem mandant = (B2DataElementItem)req.sKey.getItemByFieldName("P1");
			if( mandant == null ) {
    			throw new Exception(opCode+": SASKIA-Mandant als erster Parameter erforderlich.");
			}
			String token;
			if (!req.token.isContentEmpty()) {
    			String tempToken = new String(B2Base64.altBase64ToByteArray(req.token.toString().trim().toLowerCase()));
    			token = B2Convert.fill(tempToken, 3);
			} else {
				token = B2Convert.fill("", 3);
			}
	        int count = 0;
	        ResultSet rs = sql.executeQuery("select AFA_ART, AFA_TEXT from "+tbnAFA+" where MAND=? and AFA_ART>? order by AFA_ART", new Object[]{opCode.equals("AART") ? "0000" : mandant.toString(), token});
	        try {
		        while( count < resp.zeile.length && rs.next() ) {
		        	DtaComboBox db = new DtaComboBox();
		        	db.pKey.iD.setContent(rs.getString("AFA_ART"));
		        	db.data.bez.setContent(rs.getString("AFA_TEXT"));
		        	resp.token.copyFrom(db.pKey.iD);
		        	resp.getZeile(count).copyFrom(db);
		        	count++;
		        }
		        if( count > 0 ) {
		        	String tempToken = resp.token.getContent().trim();
		        	resp.token.setContent(B2Base64.byteArrayToAltBase64(tempToken.getBytes()));
		        }
		        resp.count.setContent(count);
	        } finally {
	        	sql.close(rs);
	        }
		} else if( opCode.equals("ABEG") ) {
    		// Fixed two-entry list built without the database, so no token is set and the list
    		// comes back complete in one page. It needs room for at least two rows in the
    		// response.
    		int count = 0;
			DtaComboBox db = new DtaComboBox();
        	db.pKey.iD.setContent("M");
        	db.data.bez.setContent("Monatsanfang");
        	resp.getZeile(count).copyFrom(db);
        	count++;
			db = new DtaComboBox();
        	db.pKey.iD.setContent("H");
        	db.data.bez.setContent("Halbjahresanfang");
        	resp.getZeile(count).copyFrom(db);
        	count++;
	        resp.count.setContent(count);
		} else if( opCode.equals("BERE") ) {
    		// Same fixed pattern as ABEG, with the period entries M and J.
    		int count = 0;
			DtaComboBox db = new DtaComboBox();
        	db.pKey.iD.setContent("M");
        	db.data.bez.setContent("monatlich");
        	resp.getZeile(count).copyFrom(db);
        	count++;
			db = new DtaComboBox();
        	db.pKey.iD.setContent("J");
        	db.data.bez.setContent("j\u00e4hrlich");
        	resp.getZeile(count).copyFrom(db);
        	count++;
	        resp.count.setContent(count);
		} else if( opCode.equals("ZEIT") ) {
    		// Two fixed entries, 1 and 0, with ids only and no description.
    		int count = 0;
			DtaComboBox db = new DtaComboBox();
        	db.pKey.iD.setContent("1");
        	resp.getZeile(count).copyFrom(db);
        	count++;
			db = new DtaComboBox();
	    	db.pKey.iD.setContent("0");
	    	resp.getZeile(count).copyFrom(db);
	    	count++;
	        resp.count.setContent(count);
		} else {
            // An unknown opCode still returns the empty response body, along with code 98.
            returnCode = 98;
            messageText = "Funktion nicht implementiert: " + opCode;
		}
        return resp;
    }

	/**
	 * Fixed capability answers that callers can query without an instance: dialog creation, dialog
	 * linking and reconciliation return true, and direct transfer returns false.
	 */
	public static boolean canDialogNeuanlage() {
		return true;
	}
	
	public static boolean canDialogVerbinden() {
		return true;
	}

	public static boolean canDirektUeberleitung() {
		return false;
	}

	/**
	 * Synchronized so concurrent callers never receive the same value. For example, a seed of
	 * 1700000000000 yields "1700000000000" filled to 20 characters, and the next call yields
	 * 1700000000001 filled the same way.
	 */
	public static synchronized String createNewAnlNum() {
		return B2Convert.fill("" + baseAnlNr++,20);
	}
	
	public static boolean canAnlagenAbgleich() {
		return true;
	}

	/**
	 * Assigns a new number only when the coupling field exists and is empty, and it writes that
	 * number into the caller's map. The group is built from the Export resource, filled from the
	 * map, and A0001 and A0002 are removed so they are left out of the pipe-separated line.
	 */
	private String[] getExportStringDialog(
			Map<String, AnlTabField> mFields,
			String exportKoppelFieldName) {
		if( exportKoppelFieldName != null ) {
			AnlTabField atf = mFields.get(exportKoppelFieldName);

			if( atf.getDataItem().isContentEmpty() ) {
				atf.setStringValue(createNewAnlNum());
			}
		}
		B3DataGroupItem grp = new B3DataGroupItem();
		XML.registerItemsFromResource("sask", "Export", grp, true, false, true);
		XML.mapAtf2AnlDta(mFields, grp);
		grp.deRegister("A0001");
		grp.deRegister("A0002");
		StringBuffer sb = new StringBuffer();
	    Methods.getItemAsCSVString(sb, grp, '|', true);
		return new String[] { sb.toString() };
	}
	
	/**
	 * Unlike the dialog variant, this overwrites the inv_nr field with a fresh number on every
	 * call whenever nummerFieldName is set, then builds the same single pipe-separated line.
	 */
	public static String[] getExportString(int lineNr, Map<String, AnlTabField> mFields, String exportKoppelFieldName) {
		if( nummerFieldName != null ) {
			AnlTabField atf = mFields.get(nummerFieldName);
			atf.setStringValue(createNewAnlNum());
		}
		B3DataGroupItem grp = new B3DataGroupItem();
		XML.registerItemsFromResource("sask", "Export", grp, true, false, true);
		XML.mapAtf2AnlDta(mFields, grp);
		grp.deRegister("A0001");
		grp.deRegister("A0002");
		StringBuffer sb = new StringBuffer();
	    Methods.getItemAsCSVString(sb, grp, '|', true);
		return new String[] { sb.toString() };
	}

	public static boolean doesNeuanlageWithExportTableau() {
		return true;
	}

	/**
	 * Returns an empty text for any input.
	 */
	public static String getAbgangText(Map<String, AnlTabField> mFields) {
		return "";
	}
}
