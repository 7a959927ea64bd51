/*
 * Connects a client message protocol to an SQL table "anlagenbuch" holding asset ledger rows.
 * execute reads a MsgPrefix3 header, dispatches on its transaction state to a query, get, put or
 * action handler, and writes the prefix with return code and message back, followed by the
 * handler's response if there is one. Each handler parses its request and calls init with the
 * configuration carried in the request key, which reconnects only when that configuration changed.
 * returnCode and messageText are per-instance state reset by each execute call and set by the
 * handlers. Static helpers build export strings and new asset numbers from a shared counter.
 */
package de.ixnovo.sapb;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.client.anl.CtrlAnl;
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

import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * SAPB Anbindung an die SAP-Anlagenbuchhaltung.
 */
public class Application extends AbstractApplication {

	// Zuletzt verwendete Konfiguration vom Client: komprimierte Properties,
	// das Passwort ist mit AES verschlüsselt.
	private B2DataItem				configParams 	= null;

	// Falls zur Laufzeit Fehler feststehen, wird nur noch die Fehlermeldung zurückgegeben
	private String messageText;
	/**
	 * Result code sent in the prefix: 0 success, 1 asset not found or update did not hit exactly
	 * one row, 66 any exception, 98 unknown operation code, 99 unknown transaction state.
	 */
	private int returnCode;

	/**
	 * Connection created reflectively by init; null before the first init and after destroy, and
	 * reused as long as the incoming configuration equals configParams.
	 */
	private AbstractSql sql;
	/**
	 * Static, so it is shared by all instances and handed to checkDBVersionOnce on every
	 * reconnect.
	 */
	private static List<String> isChecked = new ArrayList<>();
	/**
	 * Key item names for client, company code, asset number and sub number; the queries bind them
	 * to MANDANT, KEY_COMPANYCODE, GENERALDATA_ASSET and GENERALDATA_SUBNUMBER in that order.
	 */
	private static final String MANDNR		= "A0010";
	private static final String BKNR		= "A0020";
	private static final String ANLNR		= "A0030";
	private static final String UNR			= "A0040";
	/**
	 * Counter seed in tenths of a second since the epoch, incremented by createNewAnlNum; e.g.
	 * 9876543210000 ms gives 98765432100, which is padded to "098765432100".
	 */
	private static long baseAnlNr 			= System.currentTimeMillis()/100L;
	
	// aus der Konfiguration des Exports ermittelt
	private static String mandantFieldName;
	/**
	 * Resolved once by the static block below; a name stays null if the description has no such
	 * field, and getExportString then skips the step that needs it.
	 */
	private static String bucKrFieldName;
	private static String assetFieldName;
	private static String subNumberFieldName;
	private static String abgangFieldName;
	
	// optionaler Nummernkreis aus der Konfiguration
	private B2DataElementStringItem anlNumKreisStart = new B2DataElementStringItem(12);
	/**
	 * Both bounds empty means no number range; init sets both or clears both.
	 */
	private B2DataElementStringItem anlNumKreisEnde  = new B2DataElementStringItem(12);
	
	/**
	 * Static and overwritten by every reconnecting init, so all instances see the name from the
	 * most recent configuration.
	 */
	private static String dialogKoppelFieldName = null;
	
	static {
		// ermittele zunächst den Namen der wichtigen Felder aus der Exportbeschreibung
		mandantFieldName   = XML.getValueFromDocument("sapb", "Export", "//feld[dbfieldname='MANDANT']", "./@name");
		// Each lookup finds the field whose dbfieldname matches and returns its name attribute;
		// the deactivation-date name comes from the Dialog description, the others from Export.
		bucKrFieldName     = XML.getValueFromDocument("sapb", "Export", "//feld[dbfieldname='KEY_COMPANYCODE']", "./@name");
		assetFieldName     = XML.getValueFromDocument("sapb", "Export", "//feld[dbfieldname='GENERALDATA_ASSET']", "./@name");
		subNumberFieldName = XML.getValueFromDocument("sapb", "Export", "//feld[dbfieldname='GENERALDATA_SUBNUMBER']", "./@name");
		abgangFieldName    = XML.getValueFromDocument("sapb", "Dialog", "//feld[dbfieldname='POSTINGINFORMATION_DEACT_DATE']", "./@name");
	}
	
	/**
	 * Reconnects only when there is no connection yet or the configuration text differs from the
	 * last accepted one. The text is compressed property data, decompressed and loaded into
	 * Properties. this.configParams is stored only after every step succeeded, so a failed init
	 * leaves the old value and the next request tries again. All failures leave as
	 * RuntimeException, which execute turns into code 66.
	 */
	public void init(B2DataElementStringItem configParams) {
		
		if (sql == null || !configParams.isContentEqual(this.configParams)) {
			try {
				// Datenbank-Konfiguration dekodieren
				Properties p = new Properties();
				// Trimming is done before decompressing, so surrounding whitespace in the
				// transported item does not break decompression.
				p.load(new StringReader(B2Utils.decompress(configParams.getContent().trim())));
				String dbName  = p.getProperty("dbName", null);
				String dbClass = p.getProperty("dbClass", null);
				String dbSchema= p.getProperty("dbSchema", null);
				
				// dbSchema may be missing; only name and class are mandatory.
				if (dbName  == null || dbClass == null) 	
					throw new Exception("Verbindungskonfiguration zur Anlagenbuchhaltung fehlerhaft.");
		
				try {
					String user = p.getProperty("user", null);
					String password = null;
					// Without a user name no password is read, so getInstance receives null for
					// both.
					if (user != null && !user.isEmpty()) {
						// Passwort nur bei angegebenem Benutzer auslesen
						password = p.getProperty("password", null);
						if (password != null)
							password = B2Utils.decryptAES(password);
					}

					// dbClass is a simple class name in package de.ixnovo.halloServer, which must
					// offer a static getInstance(String, String, String, String); the null target
					// in invoke works only because that method is static.
					Class<?> cl = Class.forName("de.ixnovo.halloServer." + dbClass);
					Method m = cl.getMethod("getInstance", String.class, String.class, String.class, String.class);
					this.sql = (AbstractSql) m.invoke(null, dbName, dbSchema, user, password);
				}
				catch (ClassNotFoundException cnf) {
					// unbekannter Klassenname in dbClass
					throw new RuntimeException("Datenbank-Klasse " + dbClass + " nicht gefunden.", cnf); 
				}
				catch (InvocationTargetException ite) {
					// Beim Instanziieren der Datenbank-Klasse wurde ein Fehler geworfen.
					StringBuffer message = new StringBuffer();												
					message.append("Datenbank-Klasse " + dbClass + " kann nicht geladen werden.");
					// Walks to the root cause so the client sees the underlying message; the
					// self-reference check stops on a throwable that is its own cause.
					Throwable t = ite.getTargetException();
					if (t != null) {
						while (t.getCause() != null && t != t.getCause())
							t = t.getCause();
						message.append(" \n").append(t.getMessage());
						throw new RuntimeException(message.toString(), t); 
					}
					else
						throw new RuntimeException(message.toString(), ite); 
				}
				catch (Exception e) {
					// Catches the remaining reflective failures, such as a missing getInstance
					// method, an access error or a result that is not an AbstractSql.
					throw new RuntimeException("Datenbank-Konfiguration fehlerhaft:\n" + e.toString(), e);
				}
				
				// Runs after each new connection, before the connection is used.
				checkDBVersionOnce(isChecked, sql, dbName, "/db/sapb");
				
				// Nummernkreis nur übernehmen, wenn Start und Ende angegeben sind
				if (p.getProperty("anlNumKreisStart") != null && p.getProperty("anlNumKreisEnde") != null) {
					// The bounds are only taken over when both properties exist; otherwise both
					// are cleared so the range checks treat the range as unset.
					this.anlNumKreisStart.fromExternalString(p.getProperty("anlNumKreisStart", "0"));
					this.anlNumKreisEnde.fromExternalString(p.getProperty("anlNumKreisEnde", "2147483647"));
				}
				else {
					this.anlNumKreisStart.fromExternalString("");
					this.anlNumKreisEnde.fromExternalString("");
				}
				
				// Name des Koppelnummernfelds. Falls nicht übergeben, dann vom Dialog erfragen
				dialogKoppelFieldName = p.getProperty("dialogKoppelnummerFeld", XML.getValueFromDocument("sapb", "Dialog", "//feld[@isKoppelNummer='X']", "./@name"));
				
				// Konfiguration für den nächsten Aufruf merken.
				this.configParams = (B2DataItem) configParams.clone();
			}
			catch (InvocationTargetException ite) {
				// Reports the exception raised inside a reflective call instead of its wrapper.
				throw new RuntimeException(ite.getTargetException());
			}
			catch (Throwable t) {
				// irgendein Fehler: dann die Konfiguration als fehlerhaft betrachten
				throw new RuntimeException(t);
			}
		}
	}

	@Override
	public void destroy() {
		// Clearing sql forces the next init to reconnect even if the configuration is unchanged.
		if (sql != null) {
			sql.shutdown();
			sql = null;
		}
	}

	/**
	 * synchronized because the handlers report through the returnCode and messageText fields;
	 * serializing calls keeps one request's result from leaking into another on the same instance.
	 */
	@Override
	public synchronized void execute(B2ByteBuffer request, B2ByteBuffer response) {
		// Nachrichtenverkehr geht über MsgPrefix3
		MsgPrefix3 messagePrefix = new MsgPrefix3();
		// The prefix is read first; the handlers then parse the message body from the same buffer.
		messagePrefix.liesDich(request);

		String tranZustand = messagePrefix.tranZustand.toString().trim();
		String opCode      = messagePrefix.opeCode.toString().trim();

		// Reset on every call because the fields outlive the request.
		returnCode  = 0;
		messageText = "";
		B2DataItem messageResponse = null;

		// Verteilung nach Transaktionszustand; unbekannte Zustände liefern Fehler 99
		try {
			if (tranZustand.equals("ANLQRY"))
				messageResponse = anlqry(request, opCode);
			else if (tranZustand.equals("ANLGET"))
				messageResponse = anlget(request, opCode);
			else if (tranZustand.equals("ANLPUT"))
				messageResponse = anlput(request, opCode);
			else if (tranZustand.equals("ANLACTION"))
				messageResponse = anlaction(request, opCode);
			else {
				returnCode  = 99;
				messageText = "Funktion nicht implementiert: " + tranZustand;
			}
		}
		catch (Throwable t) {
			// Covers failures from init and the handlers alike. messageResponse stays null in that
			// case, so only the prefix with code 66 and the throwable's message is written.
			returnCode = 66;
			B2Protocol.protocol(0, "Fehler in SAP-Schnittstelle");
			B2Protocol.protocol(0, t.getMessage());
			messageText = t.getMessage();
			
			B2Protocol.getInstance().error(t);
		}

		// Prefix und ggf. Antwort in den Response schreiben
		messagePrefix.versionNumber.setContent("");
		messagePrefix.returnCode.setContent("" + returnCode);
		messagePrefix.fehlermeldung.fromExternalString(messageText);
		messagePrefix.schreibDich(response);
		
		// Null only after an unknown transaction state or an exception; a not-found get still
		// returns a response that is written together with code 1.
		if (messageResponse != null)
			messageResponse.schreibDich(response);
	}


	/*
	 * Tran-Code:   ANLQRY
	 * Operationen: 
	 *   IQRY - Qry 
	 */
	private B2DataItem anlqry(B2ByteBuffer b, String opCode) throws Exception {
		
		// Request and response layouts come from the Dialog description of "sapb".
		B3MessageQryRequest  req  = XML.createQryReq("sapb", "Dialog", null);
		B3MessageQryResponse resp = XML.createQryResp("sapb", "Dialog");
		req.liesDich(b);
		
		// Konfiguration aus dem Request "entschlüsseln"
		init(((DtaReqContainer)req.sKey).configParams);
				
		if (opCode.equals("IQRY")) {
			
			// Gibt der Dialog ein Koppelfeld vor, muss dieses im Quickview
			// eingetragen werden.
			XML.addToQryResp(resp, "sapb", "Dialog", dialogKoppelFieldName);
			
			// prüfen, ob Mandant und Buchungskreis eingegeben wurden
			B2DataElementItem mandant = (B2DataElementItem) req.sKey.getItemByFieldName(MANDNR);
			// Both the client and the company code are required because the query binds them as
			// its first two parameters.
			if (mandant == null || mandant.isContentEmpty())
				throw new Exception("Mandant im Dialog-Tableau erforderlich.");

			B2DataElementItem buckr = (B2DataElementItem) req.sKey.getItemByFieldName(BKNR);
			if (buckr == null || buckr.isContentEmpty())
				throw new Exception("Buchungskreis im Dialog-Tableau erforderlich.");
			
			// in where-Klausel alle "dbfieldname" der QryRequestKey-Items einbauen.
			StringBuffer whereKlausel = new StringBuffer();
			whereKlausel.append(" ");
			// Every key item must be a B2DataElementItem, or the cast throws and the request ends
			// with code 66; items without a database field name are left out of the filter.
			for (String key : req.sKey.fieldNames()){
				B2DataElementItem item = (B2DataElementItem) req.sKey.getItemByFieldName(key);
				// item.getDbFieldName() == null -> das Item soll nicht als DB-Item behandelt werden
				if (item.getDbFieldName() != null)
					AbstractSql.appendToWhere(whereKlausel, item, "=");
			}
			
			// Beim zweiten+ Aufruf wird das nächste QryResp mit Zeilen gewünscht, 
			// die über den nächstfolgenden Schlüssel hinausgehen
			String assetnumberToken = req.token.toString().substring(7, 19);
			String subnumberToken = req.token.toString().substring(19, 25);
		
			// Fixed key and paging conditions come first, then the extra equality filters, ordered
			// by asset and sub number so the token cursor stays consistent between pages.
			ResultSet rs = sql.executeQuery("select " + resp.getZeile(0).getSelectString() + " from anlagenbuch" +
						" where MANDANT=? and KEY_COMPANYCODE=? and (GENERALDATA_ASSET>? or (GENERALDATA_ASSET=? and GENERALDATA_SUBNUMBER>?)) " + whereKlausel + " order by GENERALDATA_ASSET, GENERALDATA_SUBNUMBER", 
							new Object[] {
									req.sKey.getItemByFieldName(MANDNR),
									req.sKey.getItemByFieldName(BKNR),
									assetnumberToken,
									assetnumberToken,
									subnumberToken
							});
			
			// Selektiere alle Sätze.
			try {
				int count = 0;
				// count is tested before rs.next, so no row beyond the response capacity is
				// consumed.
				while (count < resp.zeile.length && rs.next())
					resp.getZeile(count++).setContent(rs, true);
					
				// Token mit dem Schlüssel der letzten Zeile belegen, falls Zeilen gelesen wurden.
				if (count > 0)
					resp.token.setContent(XML.createToken("sapb", "Dialog", resp.getZeile(count-1)));
				// With no rows the token is left untouched and count 0 tells the client there is
				// nothing more.
				resp.count.setContent(count);
			}
			finally {
				// Closing in finally also covers a failure while copying rows.
				sql.close(rs);
			}
		}
		else {
			// The empty query response is still returned and written after the prefix.
			returnCode  = 98;
			messageText = "Funktion nicht implementiert: " + opCode;
		}
		
		return resp;
	}

	/*
	 * Tran-Code:   ANLGET
	 * Operationen: 
	 *   IANZ - Anzeigen
	 *   LAST - Letztes Anlagegut bestimmen
	 */
	private B2DataItem anlget(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageGetRequest  req  = XML.createGetReq("sapb", "Dialog", null);
		B3MessageGetResponse resp = XML.createGetResp("sapb", "Dialog");
		req.liesDich(b);
		
		// Konfiguration aus dem Request "entschlüsseln"
		init(((DtaReqContainer)req.pKey).configParams);
				
		// Display looks up exactly one row by the full four-part key.
		if (opCode.equals("IANZ")) {
			// normales Get
			
			ResultSet rs = sql.executeQuery("select " + resp.getSelectString() +
							" from anlagenbuch where MANDANT=? and KEY_COMPANYCODE=? and GENERALDATA_ASSET=? and GENERALDATA_SUBNUMBER=?",
							new Object[] {
									req.pKey.getItemByFieldName(MANDNR),
									req.pKey.getItemByFieldName(BKNR),
									req.pKey.getItemByFieldName(ANLNR),
									req.pKey.getItemByFieldName(UNR)
							});
			
			try {
				// A missing row is not an exception: code 1 with an empty response, while finally
				// still closes the result set on this early return.
				if (rs.next() == false) {
					returnCode = 1;
					messageText = "Anlagegut nicht vorhanden";
					return resp;
				}
				else {
					resp.setContent(rs);
				}
				
			}
			finally {
				sql.close(rs);
			}
		}
		else if (opCode.equals("LAST")) {
			// höchste Anlagen-Nr. ermitteln, ggf. innerhalb des Nummernkreises
			resp = MessageFactory.newGetResp(MessageFactory.getAnlResp);
			
			// The asset key item serves as a formatting buffer: it takes the maximum found, and
			// its external form is copied into a new string item of the same width, registered as
			// "lastAnlID".
			B2DataElementItem fano = (B2DataElementItem) req.pKey.getItemByFieldName(ANLNR);
			
			ResultSet rs;
			String sqlStatement;
			
			// The range filter applies only when both bounds are set; otherwise the maximum is
			// taken across the whole table.
			if (anlNumKreisStart.isContentEmpty() || anlNumKreisEnde.isContentEmpty())
				sqlStatement = "select max(GENERALDATA_ASSET) from anlagenbuch";
			else
				sqlStatement = "select max(GENERALDATA_ASSET) from anlagenbuch where GENERALDATA_ASSET >=? and GENERALDATA_ASSET <=?";
			
			if (anlNumKreisStart.isContentEmpty() || anlNumKreisEnde.isContentEmpty())
				rs = sql.executeQuery(sqlStatement, null);
			else
				rs = sql.executeQuery(sqlStatement, new Object[] {anlNumKreisStart.toString(), anlNumKreisEnde.toString()});
			try {
				if (rs.next()) {
					Object o = rs.getObject(1);
					// max() yields SQL NULL on an empty table or range, in which case no lastAnlID
					// is registered.
					if (o != null) {
						fano.fromExternalString(o.toString());
						
						// Werte aus rs kopieren.
						B2DataElementStringItem lastAnlID = new B2DataElementStringItem(fano.extLen());
						lastAnlID.fromExternalString(fano.toExternalString());
						resp.data.registerItem("lastAnlID", lastAnlID);						
					}
				}			
			}
			finally {
				sql.close(rs);
			}
		}
		else {
			returnCode = 98;
			messageText = "Funktion nicht implementiert: " + opCode;
		}
		
		return resp;
	}

	/*
	 * Tran-Code:   ANLPUT
	 * Operationen: 
     *   IWRT - Write 
     *   IUPD - Update
	 */
	private B2DataItem anlput(B2ByteBuffer b, String opCode) throws Exception {
		
		B3MessagePutResponse resp = XML.createPutResp("sapb", "Dialog");
		
		// Write creates one row from the first key row and the first data row of the request.
		if (opCode.equals("IWRT")) {
			B3MessagePutRequest req = XML.createPutReq("sapb", "Dialog", null);
			req.liesDich(b);
			
			// Konfiguration aus dem Request "entschlüsseln".
			init(((DtaReqContainer) req.getPKeyZeile(0)).configParams);
			
			// prüfen, ob Mandant und Buchungskreis eingegeben wurden
			B2DataElementItem mandant = (B2DataElementItem) req.getPKeyZeile(0).getItemByFieldName(MANDNR);
			// Client and company code are required because numbering and existence checks filter
			// by them.
			if (mandant == null || mandant.isContentEmpty())
				throw new Exception("Mandant im Dialog-Tableau erforderlich.");

			B2DataElementItem buckr = (B2DataElementItem) req.getPKeyZeile(0).getItemByFieldName(BKNR);
			if (buckr == null || buckr.isContentEmpty())
				throw new Exception("Buchungskreis im Dialog-Tableau erforderlich.");
			
			// Überprüfe Assetnumber und Subnumber. Falls nicht angegeben, autoincrement probieren.
			B2DataElementItem assetNumber = (B2DataElementItem) req.getPKeyZeile(0).getItemByFieldName(ANLNR);
			B2DataElementItem subNumber   = (B2DataElementItem) req.getPKeyZeile(0).getItemByFieldName(UNR);
			
			// Prüfe, ob Asset-Nr. im freigegebenen Nummernkreis liegt.
			// Hat der Anwender keine Anlagen-Nr. angegeben, dann wird eine neue erzeugt.
			if (supportsNummernKreis() && !anlNumKreisStart.isContentEmpty() && !anlNumKreisEnde.isContentEmpty()) {
				
				// Anlagen-Nr. angegeben?
				if (assetNumber.isContentEmpty()) {
					
					// höchste vorhandene Asset-Nr. ermitteln
					String lastID = null;
					// Finds the highest asset number within this client and company code.
					ResultSet rs = sql.executeQuery("select max(GENERALDATA_ASSET) from Anlagenbuch where MANDANT=? and KEY_COMPANYCODE=?", new Object[] {mandant, buckr});
					try {
						if (rs.next())
							lastID = rs.getString(1);
					}
					finally {
						sql.close(rs);
					}
					
					// Numbering starts at the range start when nothing exists yet or the maximum
					// lies below the start; otherwise Methods.incNumericSuffix derives the next
					// number from the maximum.
					if (lastID == null || lastID.compareTo(anlNumKreisStart.toString()) < 0)
						lastID = anlNumKreisStart.toString();
					else			
						lastID = Methods.incNumericSuffix(lastID);

					// nächste Nr ist außerhalb des NummernKreises?
					if (lastID.compareTo(anlNumKreisEnde.toString()) >= 0)
						throw new Exception("Keine Nummern im Nummernkreis " + anlNumKreisStart + "-" + anlNumKreisEnde + " frei.");
					
					assetNumber.fromExternalString(lastID);
				}
				else {
					// Anlagen-Nr. muss im Bereich des Nummernkreises liegen.
					if (assetNumber.toString().compareTo(anlNumKreisStart.toString()) < 0 || assetNumber.toString().compareTo(anlNumKreisEnde.toString()) >= 0)
						throw new Exception("Anlagen-Nr. muss im Nummernkreis " + anlNumKreisStart + "-" + anlNumKreisEnde + " liegen.");
				
					// gibt diese Anlage schon?
					ResultSet rs = sql.executeQuery("select max(GENERALDATA_ASSET) from Anlagenbuch where MANDANT=? and KEY_COMPANYCODE=? and GENERALDATA_ASSET=? and GENERALDATA_SUBNUMBER=?", new Object[] {mandant, buckr, assetNumber, subNumber});
					try {
						// JDBC getInt returns 0 for SQL NULL, so a non-zero value means the
						// asset/sub key already exists.
						if (rs.next() && rs.getInt(1) != 0)
							throw new Exception("Anlagegut " + assetNumber.toString().trim() + "/" + subNumber.toString().trim() + " existiert bereits.");
					}
					finally {
						sql.close(rs);
					}
				}
			}
			else {
				// keine Nummernkreise: wenn der Anwender keine Anlagen-Nr. vorgibt, erzeuge eine neue
				if (assetNumber.isContentEmpty())
					assetNumber.fromExternalString(createNewAnlNum());
			}
			
			// Setze die Unternummer, wenn nicht vorgegeben
			if (subNumber.isContentEmpty())
				subNumber.fromExternalString("0001");
			
			// Daten in die Datenbankstruktur mappen
			Map<String, AnlTabField> mAtf = CtrlAnl.createAtfList("sapb", "Dialog", true, false, true, true, null);
			XML.mapAnlDta2Atf(req.getPKeyZeile(0), mAtf);
			XML.mapAnlDta2Atf(req.getDataZeile(0), mAtf);
			
			// Daten in PutResponse schieben
			XML.mapAtf2AnlDta(mAtf, resp.data);

			try {
				// resp.data supplies both the column list and the bound values.
				sql.executeUpdate("insert into anlagenbuch " + resp.data.getInsertString(), 
							new Object[] { resp.data });
			}
			catch (SQLException se) {
				// Keeps only the text after the last ']' of the driver message, e.g.
				// "[x][y]duplicate key" becomes "duplicate key"; without ']' the whole message is
				// kept.
				throw new Exception(se.getMessage().substring(se.getMessage().lastIndexOf("]")+1));
			}
			// Success message with return code 0.
			messageText = "Anlagengut angelegt";
		}
		else if (opCode.equals("IUPD")) {
			// Split-Request herstellen mit Request- und Response-Template
			B3MessagePutRequest  req    = new B3MessagePutRequest(B3DataGroupItem.class, B3DataGroupItem.class);
			req.liesDich(b);
			B3MessagePutRequest reqtemplate = XML.createPutReq("sapb", "Dialog", null);

			// transportier alle DBField-Namen in das reale Request-Tableau
			copyDBFields(req.getPKeyZeile(0), reqtemplate.getPKeyZeile(0));
			copyDBFields(req.getDataZeile(0), reqtemplate.getDataZeile(0));
			
			// Konfiguration aus dem Request "entschlüsseln".
			init((B2DataElementStringItem) req.getPKeyZeile(0).getItemByFieldName("configParams"));
			
			// das Update
			if (sql.executeUpdate("update Anlagenbuch set " + req.getDataZeile(0).getUpdateString() + 
						" where " + req.getPKeyZeile(0).getWhereString(),
						new Object[] {req.getDataZeile(0), req.getPKeyZeile(0)}) == 1) {
				return resp;
			}
			else {
				returnCode = 1;
				messageText = "Update-Fehler.";
			}
		}
		else {
			returnCode = 98;
			messageText = "Funktion nicht implementiert: " + opCode;
		}
		
		return resp;
	}
	
	/*
	 * Überträgt die DB-Feldnamen der Template-Items auf die gleichnamigen Items der Gruppe.
	 */
	private void copyDBFields(B3DataGroupItem data, B3DataGroupItem template) {
		// Only names present in both groups are affected; template names absent from the data are
		// skipped.
		for (String megakey : template.fieldNames()) {
			B2DataElementItem itemtemplate = (B2DataElementItem) template.getItemByFieldName(megakey);
			if (itemtemplate != null) {
				B2DataElementItem item = (B2DataElementItem) data.getItemByFieldName(megakey);
				if (item != null) {
					item.setDbFieldName(itemtemplate.getDbFieldName());
				}
			}
		}
	}

	/*
	 * Tran-Code:   ANLACTION
	 * Übernimmt die Daten des Requests unverändert in die Antwort.
	 */
	private B2DataItem anlaction(B2ByteBuffer b, String opCode) throws Exception {
		// Action echoes the first data row of the request in a get response, after init has
		// applied the configuration.
		B3MessagePutRequest  req  = XML.createPutReq("sapb", "Dialog", null);
		B3MessageGetResponse resp = XML.createGetResp("sapb", "Dialog");
		req.liesDich(b);
		
		// Konfiguration aus dem Request "entschlüsseln"
		init(((DtaReqContainer) req.getPKeyZeile(0)).configParams);

		resp.data.copyFrom(req.getDataZeile(0));
		
		return resp;
	}

	// zeigt an, ob neue Anlagen im Dialog gewünscht sind
	public static boolean canDialogNeuanlage() {
		// Capability flags with constant answers; they need no instance.
		return true;
	}

	public static boolean canDialogVerbinden() {
		return true;
	}

	public static boolean canDirektUeberleitung() {
		return true;
	}

	// Zeigt an, ob der Button für die Anlagenabgleichfunktion angezeigt werden soll.
	public static boolean canAnlagenAbgleich() {
		return true;
	}

	/**
	 * Static and synchronized, so every caller in the process draws a distinct value from the
	 * shared counter; results are left-padded with zeros to 12 characters.
	 */
	public static synchronized String createNewAnlNum() {
		String newNum = "" + baseAnlNr ++;
		String fill = B2Convert.fill("", 12 - newNum.length(), '0');
		return fill+newNum;
	}

	/*
	 * erzeuge für die eingestellte Zeile den Export-String
	 */
	public static String[] getExportString(int lineNr, Map<String, AnlTabField> mFields, String exportKoppelFieldName) {
		// Each call consumes a new asset number, whether or not the coupling field is set.
		String assetNum = createNewAnlNum();
		
		// Setze die Koppelnummer auf das Anlagegut.
		if (exportKoppelFieldName != null && mandantFieldName != null && bucKrFieldName != null) {
			String mandant = mFields.get(mandantFieldName).getStringValue();
			String bucKr = mFields.get(bucKrFieldName).getStringValue();
			AnlTabField atf = mFields.get(exportKoppelFieldName);
			// Coupling value is client + company code + asset number + "0000", e.g. "100" + "1000"
			// + "098765432100" + "0000"; mFields must hold entries for all three field names used
			// here.
			atf.setStringValue(mandant + bucKr + assetNum + "0000");
		}
		
		B3DataGroupItem grp = new B3DataGroupItem();
		// The group takes its layout from the Export description and its values from the field
		// map.
		XML.registerItemsFromResource("sapb", "Export", grp, true, false, true);
		XML.mapAtf2AnlDta(mFields, grp);
		
		// A0001/A0002 werden nicht exportiert
		grp.deRegister("A0001");
		grp.deRegister("A0002");
		
		B2ByteBuffer bbuf = new B2ByteBuffer();
		// The buffer is filled before the asset and sub number fields are updated below, so those
		// updates reach only the caller's map, not this export string.
		putToBuf(grp, bbuf);
		
		// Setze Asset- und Subnumber auf die aktuellen Werte
		if (assetFieldName != null) {
			AnlTabField atf = mFields.get(assetFieldName);
			atf.setStringValue(assetNum);
		}
		if (subNumberFieldName != null) {
			AnlTabField atf = mFields.get(subNumberFieldName);
			atf.setStringValue("0000");
		}
		return new String[] {
				  bbuf.toString()
		};
	}

	/*
	 * schreibt alle Felder der Gruppe rekursiv in den B2ByteBuffer, leere Felder als "/"
	 */
	private static void putToBuf(B3DataGroupItem grp, B2ByteBuffer buf) {
		// Writes fields depth-first into one fixed-width record. A zero number, blank date or
		// blank string becomes a "/" placeholder sized by B2Convert.fill, dates to width 8; items
		// of any other type are skipped.
		for (String key : grp.fieldNames()) {
			B2DataItem dItem = grp.getItemByFieldName(key);
			if (dItem instanceof B3DataGroupItem) 
				putToBuf((B3DataGroupItem) dItem, buf);
			else if (dItem instanceof B2DataElementDecimalItem) {
				B2DataElementDecimalItem item = (B2DataElementDecimalItem) dItem;
				// Non-zero decimals are written trimmed and refilled to their external width.
				if (item.getContentUnscaled() == 0)
					buf.add(B2Convert.fill("/", item.extLen()));
				else
					buf.add(B2Convert.fill(item.toExternalString().trim(), item.extLen()));
			}
			else if (dItem instanceof B2DataElementIntegerItem) {
				B2DataElementIntegerItem item = (B2DataElementIntegerItem) dItem;
				if (item.getContent() == 0)
					buf.add(B2Convert.fill("/", item.extLen()));
				else
					buf.add(B2Convert.fill(item.toExternalString().trim(), item.extLen()));
			}
			else if (dItem instanceof B2DataElementDateItem) {
				B2DataElementDateItem item = (B2DataElementDateItem) dItem;
				if (item.getContent().trim().length() == 0)
					buf.add(B2Convert.fill("/", 8));
				else
					buf.add(item.toInternalString());
			}
			else if (dItem instanceof B2DataElementStringItem) {
				B2DataElementStringItem item = (B2DataElementStringItem) dItem;
				if (item.getContent().trim().length() == 0)
					buf.add(B2Convert.fill("/", item.extLen()));
				else
					buf.add(item.toInternalString());
			}
		}
	}

	/**
	 * With false, IWRT never uses the number range and generates missing asset numbers with
	 * createNewAnlNum.
	 */
	public static boolean supportsNummernKreis() {
		return false;
	}

	public static String getAbgangText(Map<String, AnlTabField> mFields) {
		// Any non-blank deactivation date marks the asset as gone; a missing or blank field yields
		// an empty string.
		AnlTabField atf = mFields.get(abgangFieldName);
		if (atf != null && atf.getStringValue().trim().length()>0)
			return "abgegangen";
		return "";
	}

}
