/*
 * Serves asset-accounting requests against a database. execute reads a message prefix, dispatches
 * on its transaction state to a query, read, write/delete, import, combo box or dialog handler,
 * and then writes the prefix back with the return code and message text that the handler left in
 * instance fields. Each handler first calls init with the configuration carried in its request,
 * which builds the database access object by reflection whenever it is missing or the
 * configuration has changed, and which loads the number range, coupling field name and
 * depreciation book code. Static helpers build export header and CSV lines and hand out new asset
 * numbers from a shared counter.
 */
package de.ixnovo.navi;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.client.anl.CtrlAnl;
import de.ixnovo.Kai.data.DtaComboBox;
import de.ixnovo.Kai.data.DtaComboBoxSKey;
import de.ixnovo.Kai.data.DtaCountData;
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

import org.jdom2.Element;
import org.jdom2.filter.Filters;
import org.jdom2.xpath.XPathExpression;
import org.jdom2.xpath.XPathFactory;

/**
 * Schnittstelle zu Navision.
 */
public class Application extends AbstractApplication {
	/**
	 * Message text for the current request; execute resets it to empty before dispatching,
	 * handlers may overwrite it, and it ends up in the response prefix.
	 */
	private String messageText;
	/**
	 * Return code for the current request: 0 by default, 1 when anlget finds no row, 98 for an
	 * unknown opCode, 99 for an unknown transaction or an ambiguous read, and 66 after any caught
	 * Throwable.
	 */
	private int returnCode;
	/**
	 * Database access created by init; it stays null until the first request arrives and is reset
	 * to null by destroy, which makes the next init rebuild it.
	 */
	private AbstractSql sql;
	/**
	 * Start of the asset number range; init sets it, and an empty value (together with an empty
	 * end) means no range is configured.
	 */
	private B2DataElementKeyItem anlNumKreisStart = new B2DataElementKeyItem(20, 'X', ' ', 0, false);
	/**
	 * Exclusive end of the range: anlput rejects or refuses to generate a number that compares
	 * greater than or equal to it.
	 */
	private B2DataElementKeyItem anlNumKreisEnde = new B2DataElementKeyItem(20, 'X', ' ', 0, false);
	/**
	 * Clone of the configuration last applied; init compares the incoming item against it to
	 * decide whether to rebuild.
	 */
	private B2DataItem configParams = null;

	/**
	 * Shared counter seeded from the clock in tenths of a second, e.g. 123456789 ms gives 1234567;
	 * createNewAnlNum returns it and then increments it.
	 */
	private static long baseAnlNr = System.currentTimeMillis()/100;
	/**
	 * Static list shared by all instances and handed to checkDBVersionOnce together with the
	 * database name.
	 */
	private static List<String> isChecked = new ArrayList<String>();

	/**
	 * Dialog field names resolved once, at class load, from the 'navi' 'Dialog' XML by matching
	 * the database column or marker attribute; handlers look request items up by these names.
	 */
	private static final String MANDANT = XML.getValueFromDocument("navi", "Dialog", "//feld[dbfieldname='Anlage.mandant']", "./@name");
	private static final String ANLAGENNR = XML.getValueFromDocument("navi", "Dialog", "//feld[dbfieldname='Anlage.Nr']", "./@name");
	private static final String AFABUCHCODE = XML.getValueFromDocument("navi", "Dialog", "//feld[dbfieldname='AnlagenAfabuch.AfABuchcode']", "./@name");
	private static final String ISVIRTUAL = XML.getValueFromDocument("navi", "Dialog", "//feld[@isVirtualMarker='X']", "./@name");

	/**
	 * Depreciation book code bound as the first parameter of every join with AnlagenAfabuch, and
	 * used as the default when writing.
	 */
	private String afabuchcode;
	/**
	 * Name of the dialog field that holds the coupling number; it is taken from the configuration,
	 * or else from the XML field marked isKoppelNummer.
	 */
	private String dialogKoppelFieldName;

	/**
	 *  Konfiguration überprüfen, falls diese nicht übereinstimmt, neu initialisieren.
	 *
	 * @param configParams
	 * @throws Exception
	 */
	private void init(B2DataElementStringItem configParams) throws Exception {
		// Work is done only when there is no connection yet or the configuration content differs
		// from the copy stored at the end of the previous run, so repeated requests with the same
		// configuration reuse the connection.
		if (sql == null || !configParams.isContentEqual(this.configParams)) {
			Properties properties = new Properties();
			// The configuration arrives compressed, and it is decompressed before being parsed as
			// Java properties text.
			properties.load(new StringReader(B2Utils.decompress(configParams.getContent().trim())));
			String dbName = properties.getProperty("dbName", null);
			String dbClass = properties.getProperty("dbClass", null);
			String dbSchema = properties.getProperty("dbSchema", null);
			if (dbName == null || dbClass == null) {
				throw new Exception("Verbindungskonfiguration zur Anlagenbuchhaltung fehlerhaft.");
			}

			try {
				// User und Password?
				String user = properties.getProperty("user", null);
				String password = null;
				// A password is read and decrypted only when a non-empty user is given; otherwise
				// both values are passed as null.
				if (user != null && !user.isEmpty()) {
					password = properties.getProperty("password", null);
					if (password != null)
						password = B2Utils.decryptAES(password);
				}
				// dbClass names a class in de.ixnovo.halloServer that must offer a static
				// getInstance(String, String, String, String), which is called with database name,
				// schema, user and password.
				Class<?> cl = Class.forName("de.ixnovo.halloServer." + dbClass);
				Method m = cl.getMethod("getInstance", new Class[]
				{ String.class, String.class, String.class, String.class });
				sql = (AbstractSql) m.invoke(null, new Object[]
				{ dbName, dbSchema, user, password });
			}
			catch (ClassNotFoundException cnfe) {
				throw new RuntimeException("Datenbank-Klasse " + dbClass + " nicht gefunden.", cnfe);
			}
			catch (InvocationTargetException ite) {
				StringBuffer message = new StringBuffer();
				message.append("Datenbank-Klasse " + dbClass + " kann nicht geladen werden.");
				Throwable t = ite.getTargetException();
				if (t != null) {
					// Walks the cause chain down to its deepest cause, so that the message shows
					// the root error rather than the reflection wrapper; the self-reference test
					// stops the loop on a cause that points to itself.
					while (t.getCause() != null && t != t.getCause())
						t = t.getCause();
					message.append(" \n").append(t.getMessage());
					throw new RuntimeException(message.toString(), t);
				}
				else
					throw new RuntimeException(message.toString(), ite);
			}
			catch (Exception e) {
				throw new RuntimeException("Datenbank-Konfiguration fehlerhaft:\n" + e.toString(), e);
			}

			// Runs after the connection exists and before the remaining settings are read, so a
			// failed version check leaves this.configParams unchanged and the next request tries
			// again.
			checkDBVersionOnce(isChecked, sql, dbName, "/db/navi");

			// Nummernkreis wirksam?
			if (properties.getProperty("anlNumKreisStart") != null && properties.getProperty("anlNumKreisEnde") != null) {
				anlNumKreisStart.fromExternalString(properties.getProperty("anlNumKreisStart", "0"));
				anlNumKreisEnde.fromExternalString(properties.getProperty("anlNumKreisEnde", "2147483647"));
			}
			else {
				anlNumKreisStart.fromExternalString("");
				anlNumKreisEnde.fromExternalString("");
			}

			// wird die Anlagennummer oder aber die tatsächliche Koppelnummer übergeben?
			dialogKoppelFieldName = properties.getProperty("dialogKoppelnummerFeld", XML.getValueFromDocument("navi", "Dialog", "//feld[@isKoppelNummer='X']", "./@name"));

			// welche AfA-Bucherrechnungsvorschrift soll im Bearbeitungsjahr verwendet werden?
			afabuchcode = properties.getProperty("afa-buch", "HGB-0").trim();

			// Stored only at the end, so a configuration that threw partway through is not treated
			// as already applied.
			this.configParams = (B2DataItem) configParams.clone();
		}
	}

	/**
	 *  Plugin freigeben
	 */
	public void destroy() {
		if (sql != null) {
			sql.shutdown();
			sql = null;
		}
	}

	/**
	 * Hauptmethode für alle Transaktionen.
	 * Ermittlung des Dispatch-Keys und Verzweigung in andere Methoden zur Verarbeitung der Nachricht.
	 * @see de.ixnovo.halloServer.AbstractApplication#execute(de.ixnovo.Basics.B2ByteBuffer, de.ixnovo.Basics.B2ByteBuffer)
	 */
	public synchronized void execute(B2ByteBuffer request, B2ByteBuffer response) {
		// synchronized because returnCode and messageText are per-instance fields that are shared
		// between the handler and the response writing.
		MsgPrefix3 messagePrefix = new MsgPrefix3();
		messagePrefix.liesDich(request);
		String tranZustand = messagePrefix.tranZustand.toString().trim();
		String opCode = messagePrefix.opeCode.toString().trim();
		returnCode = 0;
		messageText = "";
		B2DataItem messageResponse = null;
		try {
			if (tranZustand.equals("ANLQRY")) {
				messageResponse = anlqry(request, opCode);
			}
			else if (tranZustand.equals("ANLGET")) {
				messageResponse = anlget(request, opCode);
			}
			else if (tranZustand.equals("ANLPUT")) {
				messageResponse = anlput(request, opCode);
			}
			else if (tranZustand.equals("ANLIMP")) {
				messageResponse = anlimp(request, opCode);
			}
			else if (tranZustand.equals("ANLBOX")) {
				messageResponse = anlbox(request, opCode);
			}
			else if (tranZustand.equals("ANLDLG")) {
				messageResponse = anldlg(request, opCode);
			}
			else {
				returnCode = 99;
				messageText = "Funktion nicht implementiert: " + tranZustand;
			}
		}
		catch (Throwable t) {
			returnCode = 66;
			B2Protocol.protocol(0, "Fehler in Navision-Schnittstelle");
			B2Protocol.protocol(0, t.getMessage());
			messageText = t.getMessage();
			B2Protocol.getInstance().error(t);
		}
		// Nachricht erstellen
		messagePrefix.versionNumber.setContent("");
		messagePrefix.returnCode.setContent("" + returnCode);
		messagePrefix.fehlermeldung.fromExternalString(messageText);
		messagePrefix.schreibDich(response);
		if (messageResponse != null)
			messageResponse.schreibDich(response);
	}

	/**
	 * Abfrage der Datenbank
	 * <br>QRYREQ, QRYRESP, CNTRESP
	 * @param b
	 * @param opCode
	 * @return
	 * @throws Exception
	 */
	private B2DataItem anlqry(B2ByteBuffer b, String opCode) throws Exception {
		// Handles the paged list and count queries; a mandant is required, otherwise the method
		// throws, which execute turns into code 66.
		B3MessageQryRequest req = XML.createQryReq("navi", "Dialog", null);
		B3MessageQryResponse resp = null;
		req.liesDich(b);
		// ggf. neu initialisieren
		init(((DtaReqContainer) req.sKey).configParams);
		// notwendige Treffer?
		B2DataElementItem mandant = (B2DataElementItem) req.sKey.getItemByFieldName(MANDANT);
		if (mandant != null && !mandant.isContentEmpty()) {
			// Where-Klausel aus den Suchfeldern zusammenbauen
			StringBuffer whereKlausel = new StringBuffer();
			whereKlausel.append(" ");
			// Every search field that carries a database column name adds an equality condition
			// through AbstractSql.appendToWhere.
			for (B2DataItem item : req.sKey.getFields()) {
				if (((B2DataElementItem) item).getDbFieldName() != null) {
					AbstractSql.appendToWhere(whereKlausel, ((B2DataElementItem) item), "=");
				}
			}
			// Sonderbehandlung für Modus Nur Virtuelle/Kein Virtuelle
			B2DataElementItem suchModus = (B2DataElementItem) req.sKey.getItemByFieldName("A9999");
			if (suchModus != null) {
				if (suchModus.toString().trim().equals("NVA"))
					whereKlausel.append(" and isVirtual=1");
				else if (suchModus.toString().trim().equals("KVA"))
					whereKlausel.append(" and isVirtual<>1");
			}

			// Standardabgaben erzeugen
			if (opCode.equals("IQRY")) {
				resp = XML.createQryResp("navi", "Dialog");
				// Koppelnummer auch mit in die Response schreiben
				XML.addToQryResp(resp, "navi", "Dialog", dialogKoppelFieldName);
				// neuen Token suchen
				B3DataGroupItem token = XML.createPKeyFromToken("navi", "Dialog", req.token.toString());
				// The request token is turned into a key holding the last asset number of the
				// previous page, and the request's mandant is copied in, so the query continues
				// after that number.
				token.getItemByFieldName(MANDANT).copyFrom(mandant);
				// Suchen
				ResultSet rs = sql.executeQuery(
						"select " + resp.getZeile(0).getSelectString()
						+ " from Anlage left join AnlagenAfabuch on Anlage.Nr=AnlagenAfabuch.Anlagennr and AnlagenAfabuch.AfABuchcode=? where Anlage.mandant=? and Anlage.Nr>? " + whereKlausel + " order by Anlage.Nr",
						new Object[]
						{ afabuchcode, token });
				try {
					int count = 0;
					// Fills at most as many rows as the response has slots; the token is then set
					// from the last filled row, so the next IQRY starts after it, and when no row
					// was filled the token is left unset.
					while (count < resp.zeile.length && rs.next())
						resp.getZeile(count++).setContent(rs);
					// Token schreiben
					if (count > 0)
						resp.token.setContent(XML.createToken("navi", "Dialog", resp.getZeile(count - 1)));
					resp.count.setContent(count);
				} finally {
					sql.close(rs);
				}
			}
			else if (opCode.equals("ICNT")) {
				resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
				// The count has only the mandant parameter; the other search conditions come from
				// whereKlausel.
				ResultSet rs = sql.executeQuery("select count(*) from Anlage where mandant=? " + whereKlausel, new Object[]
				{ mandant });
				try {
					if (rs.next()) {
						resp.count.setContent(1);
						((DtaCountData) resp.getZeile(0)).count.setContent(rs.getInt(1));
					}
				} finally {
					sql.close(rs);
				}
			}
			else {
				returnCode = 98;
				messageText = "Funktion nicht implementiert: " + opCode;
			}
		}
		else {
			throw new Exception("Mandant im Dialog-Tableau erforderlich.");
		}
		return resp;
	}

	/**
	 * Satzlesen aus der Anlagenbuchhaltung per OneWko-Anlagennummer
	 * @param b
	 * @param opCode
	 * @return
	 * @throws Exception
	 */
	private B2DataItem anlget(B2ByteBuffer b, String opCode) throws Exception {
		// Reads one asset by primary key (IANZ), or finds the highest asset number (LAST), for the
		// request's mandant.
		B3MessageGetRequest req = XML.createGetReq("navi", "Dialog", null);
		B3MessageGetResponse resp = null;
		req.liesDich(b);
		// ggf. neu initialisieren
		init(((DtaReqContainer) req.pKey).configParams);
		// notwendige Treffer?
		B2DataElementItem mandant = (B2DataElementItem) req.pKey.getItemByFieldName(MANDANT);
		if (mandant != null && !mandant.isContentEmpty()) {
			// Satzlesen
			if (opCode.equals("IANZ")) {
				resp = XML.createGetResp("navi", "Dialog");
				ResultSet rs = sql.executeQuery("select " + resp.getSelectString() + " from Anlage left join AnlagenAfabuch on Anlage.Nr=AnlagenAfabuch.Anlagennr and AnlagenAfabuch.AfABuchcode=? where " + req.pKey.getWhereString(),
						new Object[]
						{ afabuchcode, req.pKey });
				try {
					if (rs.next())
						resp.setContent(rs);
					else {
						returnCode = 1;
						messageText = "Anlagegut nicht vorhanden.";
					}
					// A second row means the key did not identify a single asset, and 99 then
					// overrides the result of the first row.
					if (rs.next()) {
						returnCode = 99;
						messageText = "Zugriff 'Anlagenbuch' nicht eindeutig.";
					}
				} finally {
					sql.close(rs);
				}
			}
			// die aktuellste Nummer im Kreis herausfinden
			else if (opCode.equals("LAST")) {
				resp = MessageFactory.newGetResp(MessageFactory.getAnlResp);
				B2DataElementItem anlagennr = (B2DataElementItem) req.pKey.getItemByFieldName(ANLAGENNR);
				ResultSet rs;
				// With a range configured, the maximum is taken only inside it; otherwise it is
				// the highest number of the mandant.
				if (!anlNumKreisStart.isContentEmpty() && !anlNumKreisEnde.isContentEmpty()) {
					rs = sql.executeQuery("select max(Nr) from Anlage where mandant=? and Nr>=? and Nr<=?", new Object[]
					{ mandant.toString(), anlNumKreisStart.toString(), anlNumKreisEnde.toString() });
				}
				else {
					rs = sql.executeQuery("select max(Nr) from Anlage where mandant=?", new Object[]
					{ mandant.toString() });
				}
				try {
					if (rs.next()) {
						Object o = rs.getObject(1);
						// max() yields null when no rows match, and in that case no lastAnlID item
						// is added to the response.
						if (o != null) {
							anlagennr.fromExternalString(o.toString());
							// The number is first normalised through the key item, then copied
							// into a string item of the same external length and registered as
							// lastAnlID.
							B2DataElementStringItem lastAnlID = new B2DataElementStringItem(anlagennr.extLen());
							lastAnlID.fromExternalString(anlagennr.toExternalString());
							resp.data.registerItem("lastAnlID", lastAnlID);
						}
					}
				} finally {
					sql.close(rs);
				}
			}
			else {
				returnCode = 98;
				messageText = "Funktion nicht implementiert: " + opCode;
			}
		}
		else {
			throw new Exception("Mandant im Dialog-Tableau erforderlich.");
		}
		return resp;
	}

	/**
	 * Anlegen und Löschen in der Anlagenbuchhaltung per OneWko-Anlagennummer
	 * <br>PUTREQ, PUTRESP
	 * @param b
	 * @param opCode
	 * @return
	 * @throws Exception
	 */
	private B2DataItem anlput(B2ByteBuffer b, String opCode) throws Exception {
		// IWRT creates an asset in Anlage and AnlagenAfabuch, and IDEL deletes one, but only a
		// virtual one.
		B3MessagePutRequest req = XML.createPutReq("navi", "Dialog", null);
		B3MessagePutResponse resp = XML.createPutResp("navi", "Dialog");
		req.liesDich(b);
		// ggf. neu initialisieren
		init(((DtaReqContainer) req.getPKeyZeile(0)).configParams);

		if (opCode.equals("IWRT")) {
			// notwendige Treffer?
			B2DataElementItem mandant = (B2DataElementItem) req.getPKeyZeile(0).getItemByFieldName(MANDANT);
			if (mandant == null || mandant.isContentEmpty()) {
				throw new Exception("Mandant im Dialog-Tableau erforderlich.");
			}

			// Anlagennummer
			B2DataElementKeyItem anlagennr = (B2DataElementKeyItem) req.getPKeyZeile(0).getItemByFieldName(ANLAGENNR);
			// With a range configured, a number is generated when none is given, and a given one
			// is checked against the range; without a range, an empty number gets the next value
			// of the shared counter.
			if (!anlNumKreisStart.isContentEmpty() && !anlNumKreisEnde.isContentEmpty()) {
				 // fremde AnlID akzeptieren, aber nicht existieren lassen
				if (anlagennr.isContentEmpty()) {
					// letzte AnlID im Kreis ermitteln
					String lastID = null;
					// Finds the highest number already used inside the range for this mandant.
					ResultSet rs = sql.executeQuery("select max(Nr) from Anlage where mandant=? and Nr>=? and Nr<=?", new Object[]{ mandant.toString(), anlNumKreisStart.toString(), anlNumKreisEnde.toString() });
					try {
						if (rs.next())
							lastID = rs.getString(1);
					} finally {
						sql.close(rs);
					}
					// Nummernkreis zyklisch?
					if (lastID == null || lastID.compareTo(anlNumKreisStart.toString()) < 0) { // nein, falls noch keine AnlID innerhalb des Kreises
						lastID = anlNumKreisStart.toString();
					}
					else {
						lastID = Methods.incNumericSuffix(lastID);
					}
					// Kreis überlauf?
					if (lastID.compareTo(anlNumKreisEnde.toString()) >= 0) {
						throw new Exception("Keine Nummern im Nummernkreis " + anlNumKreisStart + "-" + anlNumKreisEnde + " frei.");
					}
					anlagennr.fromExternalString(lastID);
				}
				else {
					// A given number must satisfy start <= number < end, compared as strings, and
					// must not already exist for the mandant.
					if (anlagennr.toString().compareTo(anlNumKreisStart.toString()) < 0 || anlagennr.toString().compareTo(anlNumKreisEnde.toString()) >= 0) {
						throw new Exception("Anlagennummer muss im Nummernkreis " + anlNumKreisStart + "-" + anlNumKreisEnde + " liegen.");
					}
					// Eindeutigkeit im Nummernkreis prüfen
					ResultSet rs = sql.executeQuery("select count(*) from Anlage where mandant=? and Nr=?", new Object[]{ mandant.toString(), anlagennr.toString() });
					try {
						if (rs.next()) {
							if (rs.getInt(1) != 0) {
								throw new Exception("Anlagegut " + anlagennr.toString().trim() + " existiert bereits.");
							}
						}
					} finally {
						sql.close(rs);
					}
				}
			}
			else if (anlagennr.isContentEmpty()) {
				anlagennr.fromExternalString(createNewAnlNum());
			}

			// Bucherrechnungsvorschrift auf den konfigurierten AfA-Buchcode setzen, falls noch nichts eingetragen ist
			B2DataElementItem abc = (B2DataElementItem) req.getDataZeile(0).getItemByFieldName(AFABUCHCODE);
			// A depreciation book code already present in the data is kept; only an empty one is
			// filled from the configuration.
			if (abc != null && abc.isContentEmpty())
				abc.fromExternalString(afabuchcode);

			// neue Anlage wird immer als virtuell markiert
			B2DataElementBooleanItem virtualItem = (B2DataElementBooleanItem) req.getDataZeile(0).getItemByFieldName(ISVIRTUAL);
			// Every asset created here is flagged virtual, and that flag is what later allows IDEL
			// to delete it.
			virtualItem.setTrue();

			// ggf. Koppelnummer setzen
			if (anlNumKreisStart.isContentEmpty() && anlNumKreisEnde.isContentEmpty()) {
				// eigene Nummer prüfen, ob vorhanden
				B2DataElementItem koppelNr = (B2DataElementItem) req.getDataZeile(0).getItemByFieldName(dialogKoppelFieldName);
				// Only without a number range: an empty coupling number becomes mandant plus asset
				// number, the same concatenation getExportString uses.
				if (koppelNr.isContentEmpty()) {
					// eigene Koppelnummer vergeben
					koppelNr.fromExternalString(mandant.toString() + anlagennr.toString());
				}
			}

			// für die Arbeit mit der Anlagentabelle die Nummer übernehmen
			Map<String, AnlTabField> mAtf = CtrlAnl.createAtfList("navi", "Dialog", true, false, true, true, null);
			XML.mapAnlDta2Atf(req.getPKeyZeile(0), mAtf);
			// für die Arbeit mit der Anlagentabelle die Daten übernehmen
			XML.mapAnlDta2Atf(req.getDataZeile(0), mAtf);
			// Alles in die Resp mappen
			XML.mapAtf2AnlDta(mAtf, resp.data);

			// Ab in die Tabellen
			writeToTable("Anlage", null, null, resp.data);
			writeToTable("AnlagenAfabuch", mAtf.get(MANDANT).getDataItem(), mAtf.get(ANLAGENNR).getDataItem(), resp.data);
			// Jetzt kann man übernehmen
			messageText = "Anlagegut angelegt";
		}
		else if (opCode.equals("IDEL")) {
			// nur wenn virtuell auch löschen
			B2DataElementBooleanItem virtualItem = (B2DataElementBooleanItem) req.getDataZeile(0).getItemByFieldName(ISVIRTUAL);
			// Deletion is refused only when the flag is explicitly false.
			if (virtualItem.isFalse())
				throw new Exception("Anlagegut ist nicht virtuell.");
			// Zeile löschen
			try {
				sql.executeUpdate("delete from Anlage where " + req.getPKeyZeile(0).getWhereString(), new Object[]
				{ req.getPKeyZeile(0) });
			} catch(SQLException e) {
				// Keeps only the text after the last ']', e.g. "[Driver][Db]Key in use" becomes
				// "Key in use".
				throw new Exception(e.getMessage().substring(e.getMessage().lastIndexOf("]") + 1));
			}
			messageText = "Virtuelles Anlagegut gelöscht";
		}
		else {
			returnCode = 98;
			messageText = "Funktion nicht implementiert: " + opCode;
		}

		return resp;
	}

	/**
	 * Schreiben der Daten.
	 * @param tableName
	 * @param mandant
	 * @param anlnr
	 * @param data
	 * @throws Exception
	 */
	private void writeToTable(String tableName, B2DataElementItem mandant, B2DataElementItem anlnr, B3DataGroupItem data) throws Exception {
		// füge alle Items, deren DB-Feldnamen mit dem Tabellennamen beginnen, hinzu
		B3DataGroupItem groupItem = new B3DataGroupItem();
		// mandant and anlnr are registered under table-specific aliases such as
		// "AnlagenAfabuch.mandant", so the same items can fill the key columns of a second table.
		if (mandant != null)
			groupItem.registerItem(mandant, false, tableName+".mandant");
		if (anlnr != null)
			groupItem.registerItem(anlnr, false, tableName+".Anlagennr");
		for(B2DataItem field : data.getFields()) {
			if(field instanceof B2DataElementItem) {
				B2DataElementItem item = (B2DataElementItem)field;
				if(item != null) {
					String fieldName = item.getDbFieldName();
					// Only items whose column name has the form "<table>.<column>" go into the
					// insert, so one data group can feed several tables.
					if(fieldName != null && fieldName.startsWith(tableName+".")) {
						groupItem.registerItem(item);
					}
				}
			}
		}
		// dann INSERT
		try {
			sql.executeUpdate("insert into " + tableName + " " + groupItem.getInsertString(), new Object[]
				{ groupItem });
		} catch(SQLException e) {
			// A duplicate key gets a readable message; any other SQL error keeps only the text
			// after the last ']'.
			if(sql.isDuplicateKey(e)) {
				throw new Exception("Datensatz in Tabelle "+tableName+" ist bereits vorhanden.");
			}
			throw new Exception(e.getMessage().substring(e.getMessage().lastIndexOf("]") + 1));
		}
	}

	/**
	 * GDPdU und Löschalgorithmen
	 * <br>PUTREQ, PUTRESP
	 * @param b
	 * @param opCode
	 * @return
	 * @throws Exception
	 */
	private B2DataItem anlimp(B2ByteBuffer b, String opCode) throws Exception {
		// Bulk operations for a data import: IMP inserts one row into a named table, DEL clears a
		// table for a mandant, and ADEL clears both asset tables for a mandant.
		B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putAnlReq);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putAnlResp);
		req.liesDich(b);
		// ggf. neu initialisieren
		init(((DtaReqContainer) req.getPKeyZeile(0)).configParams);
		// Spalten Aliase setzen
		if (opCode.equals("IMP")) {
			// Tabellennamen und Tabelleninhalt herausfinden
			B2DataElementItem tableName = (B2DataElementItem) req.getPKeyZeile(0).getItemByFieldName("TABLENAME");
			B3DataGroupItem tableData = (B3DataGroupItem) req.getPKeyZeile(0).getItemByFieldName("TABLEDATA");
			// Table and field names are concatenated into the SQL text, so each one must pass
			// isSqlName before use.
			if (!isSqlName(tableName.toString().trim())) {
				throw new Exception("Ungültiger Tabellenname: " + tableName.toString().trim());
			}
			// Alias auf Feldnamen setzen
			for (B2DataItem item: tableData.getFields() ) {
				if (item.getFieldName() == null || !isSqlName(item.getFieldName().trim())) {
					throw new Exception("Ungültiger Feldname: " + item.getFieldName());
				}
				((B2DataElementItem)item).setDbFieldName(item.getFieldName());
			}
			sql.executeUpdate("insert into " + tableName + tableData.getInsertString()
				, new Object[] { tableData });
		}
		// Abräumen vor dem Import, jedoch nur für den Mandanten
		else if (opCode.equals("DEL")) {
			B2DataElementItem tableName = (B2DataElementItem) req.getPKeyZeile(0).getItemByFieldName("TABLENAME");
			B2DataElementItem mandant = (B2DataElementItem) req.getPKeyZeile(0).getItemByFieldName("mandant");
			if (!isSqlName(tableName.toString().trim())) {
				throw new Exception("Ungültiger Tabellenname: " + tableName.toString().trim());
			}
			try {
				// SQL errors while clearing are only logged, so the import continues even when the
				// delete failed.
				sql.executeUpdate("delete from " + tableName + " where mandant=?", new Object[]
					{ mandant.toString() });
			} catch (SQLException e) {
				B2Protocol.protocol(0, e.toString());
			}
		}
		else if (opCode.equals("ADEL")) {
			// Unlike DEL, the mandant here is looked up through the dialog field name MANDANT, and
			// both tables are cleared, Anlage first.
			B2DataElementItem mandant = (B2DataElementItem) req.getPKeyZeile(0).getItemByFieldName(MANDANT);
			sql.executeUpdate("delete from Anlage where mandant=?", new Object[]
				{ mandant.toString() });
			sql.executeUpdate("delete from AnlagenAfabuch where mandant=?", new Object[]
				{ mandant.toString() });
			messageText = "Daten des Mandanten " + mandant.toString().trim() + " gelöscht.";
		}
		else {
			returnCode = 98;
			messageText = "Funktion nicht implementiert: " + opCode;
		}
		return resp;
	}

	/**
	 * Prüft, ob ein Tabellen- oder Feldname nur aus Buchstaben, Ziffern und Unterstrichen besteht.
	 * @param name
	 * @return
	 */
	private static boolean isSqlName(String name) {
		// null and empty names are rejected; Character.isLetterOrDigit also accepts non-ASCII
		// letters, so "Anlage_2" and "Größe" pass and "a b" or "x;y" fail.
		if (name == null || name.isEmpty())
			return false;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_')
				return false;
		}
		return true;
	}


	/**
	 * Answers SUCH with exactly two fixed entries, "NVA" and "KVA", which are the codes that
	 * anlqry checks in field "A9999"; the count is set to 2.
	 */
	private B2DataItem anlbox(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryAnlComboReq);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryAnlComboResp);
		req.liesDich(b);
		// ggf. neu initialisieren
		init(((DtaComboBoxSKey) req.sKey).configParams);
		if (opCode.equals("SUCH")) {
			int count = 0;
			// Nur virtuelle Anlagen
			DtaComboBox db = new DtaComboBox();
			db.pKey.iD.setContent("NVA");
			db.data.bez.setContent("nur vorläufige Anlagen");
			resp.getZeile(count).copyFrom(db);
			count++;
			// keineVirtuelle Anlagen
			db = new DtaComboBox();
			db.pKey.iD.setContent("KVA");
			db.data.bez.setContent("keine vorläufigen Anlagen");
			resp.getZeile(count).copyFrom(db);
			count++;
			resp.count.setContent(count);
		}
		else {
			returnCode = 98;
			messageText = "Funktion nicht implementiert: " + opCode;
		}
		return resp;
	}

	/**
	 * Information für die Dialogfelder ermitteln
	 * @param b
	 * @param opCode
	 * @return
	 * @throws Exception
	 */
	private B2DataItem anldlg(B2ByteBuffer b, String opCode) throws Exception {
		// Returns the data row of the request unchanged as a get response, after init has run.
		B3MessagePutRequest req = XML.createPutReq("navi", "Dialog", null);
		B3MessageGetResponse resp = XML.createGetResp("navi", "Dialog");
		req.liesDich(b);
		// ggf. neu initialisieren
		init(((DtaReqContainer) req.getPKeyZeile(0)).configParams);

		resp.data.copyFrom(req.getDataZeile(0));

		return resp;
	}

	/**
	 * Capability flags: creating a new asset from the dialog and linking to one are supported,
	 * while direct transfer is not.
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
	 * Eine Anlagennummer erstellen.
	 * @return
	 */
	public static synchronized String createNewAnlNum() {
		// Post-increment on a static long. Concurrent callers are synchronised on the class.
		return "" + baseAnlNr++;
	}

	/**
	 * CSV-Headerzeile für den Export erzeugeen
	 * @return
	 */
	public static String getExportHeaderString() {
		// Builds a ';'-terminated list of the dbfieldname of every key or data field in the 'navi'
		// 'Export' XML, e.g. "Anlage.Nr;Anlage.mandant;"; fields without a dbfieldname are
		// skipped.
		StringBuffer sb = new StringBuffer();
		try {
			XPathExpression<Element> xpath = XPathFactory.instance().compile("//feld[@isPKey='X'] | //feld[@isData='X']", Filters.element());
			List<Element> resultList = xpath.evaluate(XML.getAnlTabDocument("navi", "Export"));
			for (Element element : resultList) {
				String dbFieldName = element.getChildText("dbfieldname");
				if (dbFieldName != null)
					sb.append(dbFieldName).append(";");
			}
		}
		catch (Exception e) {
			// Any XPath or document failure is rethrown unchecked, so callers get no partial
			// header.
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	/**
	 * Zentrale Methode zum Erstellen einer Exportzeile aus den AtfData-Objekten
	 * @param lineNr Nummer der Zeile
	 * @param mFields Daten
	 * @return
	 */
	public static String[] getExportString(int lineNr, Map<String, AnlTabField> mFields, String exportKoppelFieldName) {
		// Draws a new number from the shared counter on every call, even when the row already has
		// an asset number and the drawn value is then replaced.
		List<String> zeilen = new ArrayList<String>();
		// Anlagennummer erzeugen
		String newAnlNum = createNewAnlNum();
		// Anlagennummer setzen
		AnlTabField nummerField = mFields.get(ANLAGENNR);
		if(nummerField.isEmpty())
			nummerField.setStringValue(newAnlNum);
		else {
			// was haben wir fürs Dialogfeld verwendet?
			AnlTabField mandantField = mFields.get(MANDANT);
			// For an existing number, the exported value becomes mandant plus asset number,
			// matching the coupling number anlput builds when no range is configured.
			newAnlNum = mandantField.getDataItem().toString() + nummerField.getDataItem().toString();
		}
		// Koppelnummer anpassen?
		if (exportKoppelFieldName != null) {
			// When a coupling field is named, it is overwritten with that value; it must exist in
			// mFields.
			mFields.get(exportKoppelFieldName).setStringValue(newAnlNum);
		}
		// Composite erzeugen
		B3DataGroupItem grp = new B3DataGroupItem();
		// Items hinzufügen
		XML.registerItemsFromResource("navi", "Export", grp, true, false, true);
		// Daten übernehmen
		XML.mapAtf2AnlDta(mFields, grp);
		// Op-Code und Fehlernummer rauswerfen
		grp.deRegister("A0001");
		grp.deRegister("A0002");
		// in Zeile ausgeben
		StringBuffer sb = new StringBuffer();
		// Writes the group as one CSV line with ';' between fields and '"' as quote character; the
		// result is always a one-element array.
		Methods.getItemAsCSVString(sb, grp, ';', '\"', false);
		zeilen.add(0, sb.toString());
		return zeilen.toArray(new String[0]);
	}

	/**
	 * Automatische Vergabe der Anlagennummern wird von der Anlagenbunchhaltung unterstützt.
	 */
	public static boolean supportsNummernKreis() {
		// Tells callers that number ranges are handled here, as anlput does when start and end are
		// configured.
		return true;
	}

	/**
	 * Die Anlagenbuchhaltung kann Datensätze für einen GDPdU-Import anlegen.
	 */
	public static boolean canGDPdUImport() {
		// Announces support for the import that anlimp carries out.
		return true;
	}
}
