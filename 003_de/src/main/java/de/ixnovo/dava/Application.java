/*
 * Serves asset records over a byte-buffer message protocol. execute reads a prefix, dispatches on
 * its transaction state to one of six handlers, and writes back the prefix with return code and
 * message text, followed by an optional response body. Each handler parses its request and calls
 * init with the compressed connection properties carried in its key, so the database handle,
 * number range and coupling field name are rebuilt only when no handle exists or those properties
 * differ. Handlers report their outcome through the shared returnCode and messageText fields.
 * Static helpers outside the message path build CSV export lines, hand out time-seeded asset
 * numbers and answer fixed capability flags.
 */
package de.ixnovo.dava;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Convert;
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
 * execute is synchronized on the instance, so returnCode, messageText, sql and the number-range
 * items are changed by one request at a time per object. The static fields isChecked and baseAnlNr
 * are shared by all instances.
 */
public class Application extends AbstractApplication
{
	/**
	 * Reset to an empty string at the start of every execute and written into the prefix's
	 * fehlermeldung field. Handlers set it on success, on an unknown opCode, or it carries a
	 * caught exception's message.
	 */
	private String messageText;
	/**
	 * Values used here: 0 for success, 1 when a record is not found, 66 for any caught Throwable,
	 * 98 for an unknown opCode, and 99 for an unknown transaction state or an ambiguous get.
	 */
	private int returnCode;

	// cached database handle
	private AbstractSql sql;

	// Anlagennummernkreis
	// sind Start und Ende leer, wird kein Nummernkreis verwendet
	private B2DataElementKeyItem anlNumKreisStart = new B2DataElementKeyItem(15, 'X', ' ', 1, false);
	/**
	 * The range counts as active only when both items are non-empty. Bounds are compared as
	 * strings. In anlput the start is inclusive and the end exclusive, while the LAST query in
	 * anlget also includes the end value. init either fills both items or clears both.
	 */
	private B2DataElementKeyItem anlNumKreisEnde = new B2DataElementKeyItem(15, 'X', ' ', 1, false);

	// zuletzt verwendete Verbindungsparameter
	private B2DataItem configParams = null;

	// Startwert für neu vergebene Anlagennummern
	private static long baseAnlNr = System.currentTimeMillis()/100;

	// Datenbanken, deren Version bereits geprüft wurde
	public static List<String> isChecked = new ArrayList<String>();

	// Feldnamen aus der Erfassungsdefinition
	private static final String BERATERNR = XML.getValueFromDocument("dava", "Dialog", "//feld[dbfieldname='BeraterNr']", "./@name");
	/**
	 * These constants are resolved once, when the class loads, by XPath lookups into the dava
	 * Dialog definition. Each one finds the feld whose dbfieldname matches and takes its name
	 * attribute, so request items are looked up by definition field name rather than by column
	 * name.
	 */
	private static final String MANDNR =  XML.getValueFromDocument("dava", "Dialog", "//feld[dbfieldname='MandNr']", "./@name");
	private static final String BEREICHSID =  XML.getValueFromDocument("dava", "Dialog", "//feld[dbfieldname='Bereich']", "./@name");
	private static final String INVENTARNR =  XML.getValueFromDocument("dava", "Dialog", "//feld[dbfieldname='InventarNr']", "./@name");
	/**
	 * Unlike its neighbours, this one is selected by the isVirtualMarker attribute instead of by
	 * dbfieldname.
	 */
	private static final String ISVIRTUAL =  XML.getValueFromDocument("dava", "Dialog", "//feld[@isVirtualMarker='X']", "./@name");
	/**
	 * HERART and USTOBJEKT are read only by getExportString.
	 */
	private static final String HERART =  XML.getValueFromDocument("dava", "Dialog", "//feld[dbfieldname='HerArt']", "./@name");
	private static final String USTOBJEKT =  XML.getValueFromDocument("dava", "Dialog", "//feld[dbfieldname='UstObjekt']", "./@name");
	
	// feld, das als Koppelnummer für das Dialogtableau verwendet wird
	private String dialogKoppelFieldName; 

	/**
	 * Precondition for every handler: sql must be set before any query. The content is trimmed,
	 * decompressed and parsed as Java properties. dbName and dbClass are required; dbSchema, user
	 * and password are optional. The handler class is loaded by reflection from the halloServer
	 * package and must offer a static getInstance(String, String, String, String). On success a
	 * clone of the parameters is kept, so a repeated request with identical content skips all of
	 * this work.
	 */
	private void init(B2DataElementStringItem configParams) throws Exception
	{
		// wenn nicht bereits ein sql-Handler mit den Zugangsdaten vorliegt oder wenn
		// die angelieferten Zugangsdaten nicht mit dem bisherigen Handle übereinstimmen
		// wird einer der Datenbank-Handler erzeugt
		if (sql == null || !configParams.isContentEqual(this.configParams)) {

			Properties properties = new Properties();
			properties.load(new StringReader(B2Utils.decompress(configParams.getContent().trim())));

			String dbName = properties.getProperty("dbName", null);
			String dbClass = properties.getProperty("dbClass", null);
			String dbSchema = properties.getProperty("dbSchema", null);

			// dbName names the database for the version check and dbClass selects the handler
			// class. The schema may stay null.
			if (dbName == null || dbClass == null)
				throw new Exception("Verbindungskonfiguration zur Anlagenbuchhaltung fehlerhaft.");

			// Every failure here is rethrown unchecked. execute catches it as a Throwable and
			// reports it with return code 66.
			try {

				String user = properties.getProperty("user", null);
				String password = null;
				// A password is read only when a non-empty user is given, and it is stored
				// AES-encrypted, so it is decrypted first. Without a user, both credentials are
				// passed as null.
				if (user != null && !user.isEmpty()) {
					password = properties.getProperty("password", null);
					if (password != null)
						password = B2Utils.decryptAES(password);
				}

				// get class
				Class<?> cl = Class.forName("de.ixnovo.halloServer." + dbClass);

				// create instance of sql class
				Method m = cl.getMethod("getInstance", String.class, String.class, String.class, String.class);
				// getInstance is static, hence the null receiver. The arguments go in the order
				// name, schema, user, password.
				sql = (AbstractSql) m.invoke(null, new Object[] {dbName, dbSchema, user, password});
			}
			catch (ClassNotFoundException cnfe) {
				throw new RuntimeException("Datenbank-Klasse " + dbClass + " nicht gefunden.", cnfe);
			}
			catch (InvocationTargetException ite) {
				StringBuffer message = new StringBuffer();
				message.append("Datenbank-Klasse " + dbClass + " kann nicht geladen werden.");
				Throwable t = ite.getTargetException();
				if (t != null) {
					// Walks to the innermost cause, so the reported text names the root error
					// rather than the reflection wrapper. The self-reference test stops at a cause
					// that points to itself.
					while (t.getCause() != null && t != t.getCause())
						t = t.getCause();
					message.append(" \n").append(t.getMessage());
					throw new RuntimeException(message.toString(), t);
				}
				else
					throw new RuntimeException(message.toString(), ite);
			}
			catch (Exception e) {
				// Catches the remaining cases, such as a missing getInstance method or a failure
				// while decrypting the password.
				throw new RuntimeException("Datenbank-Konfiguration fehlerhaft:\n"+e.toString(), e);
			}

			// The static isChecked list is shared by all instances and is passed together with
			// dbName, so the check can recognise databases already recorded there.
			checkDBVersionOnce(isChecked, sql, dbName, "/db/dava");

			// A range is configured only when both keys exist, so the defaults given to
			// getProperty never come into play. Otherwise both items are emptied, so a range from
			// an earlier configuration does not linger.
			if (properties.getProperty("anlNumKreisStart") != null && properties.getProperty("anlNumKreisEnde") != null) {
				anlNumKreisStart.fromExternalString(properties.getProperty("anlNumKreisStart", "0"));
				anlNumKreisEnde.fromExternalString(properties.getProperty("anlNumKreisEnde", "" + Integer.MAX_VALUE));
			}
			else {
				anlNumKreisStart.fromExternalString("");
				anlNumKreisEnde.fromExternalString("");
			}
			
			// find koppelnummer for dialog
			// if no value from configuration is present, fall back to isKoppelNummer from erfassungsdefinition
			dialogKoppelFieldName = properties.getProperty("dialogKoppelnummerFeld", 
					XML.getValueFromDocument("dava", "Dialog", "//feld[@isKoppelNummer='X']", "./@name"));

			// aktuelles configParams merken, um erneuten aufwand zu sparen
			this.configParams = (B2DataItem)configParams.clone();
		}
	}

	/**
	 * After shutdown the handle is nulled, so the next init builds a new one even if the
	 * configuration is unchanged.
	 */
	@Override
	public void destroy()
	{
		if (sql != null) {
			sql.shutdown();
			sql = null;
		}
	}

	/**
	 * The prefix is always written back, even after an exception. The body follows only when the
	 * handler returned one, so an unknown transaction state, a failed handler or an unknown opCode
	 * in anlqry or anlget yields the prefix alone. The exception's message becomes the message
	 * text and its trace is logged.
	 */
	@Override
	public synchronized void execute(B2ByteBuffer request, B2ByteBuffer response)
	{
		MsgPrefix3 messagePrefix = new MsgPrefix3();
		messagePrefix.liesDich(request);
		String tranZustand = messagePrefix.tranZustand.toString().trim();
		String opCode = messagePrefix.opeCode.toString().trim();

		// Reset per request, because the fields are shared across calls on this instance.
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
			else if (tranZustand.equals("ANLIMP"))
				messageResponse = anlimp(request, opCode);
			else if (tranZustand.equals("ANLBOX"))
				messageResponse = anlbox(request, opCode);
			else if (tranZustand.equals("ANLDLG"))
				messageResponse = anldlg(request, opCode);
			else {
				returnCode = 99;
				messageText = "Funktion nicht implementiert: " + tranZustand;
			}
		}
		catch (Throwable t) {
			returnCode = 66;
			B2Protocol.protocol(0, "Fehler in DateV-Schnittstelle");
			B2Protocol.protocol(0, t.getMessage());
			messageText = t.getMessage();
			B2Protocol.getInstance().error(t);
		}

		// The version number is blanked in the reply, and the return code is written as decimal
		// text.
		messagePrefix.versionNumber.setContent("");
		messagePrefix.returnCode.setContent(""+returnCode);
		messagePrefix.fehlermeldung.fromExternalString(messageText);
		messagePrefix.schreibDich(response);
		if (messageResponse != null)
			messageResponse.schreibDich(response);
	}

	/**
	 * Handles list queries for the dialog. IQRY returns one page of InventarStamm rows following
	 * the token, and ICNT returns how many rows match. Both require beraterNr, mandNr and bereich
	 * in the search key. Both share one extra where clause, built from every search-key field that
	 * has a database field name plus the search-mode filter.
	 */
	private B2DataItem anlqry(B2ByteBuffer b, String opCode) throws Exception
	{
		B3MessageQryRequest req = XML.createQryReq("dava", "Dialog", null);
		B3MessageQryResponse resp = null;

		req.liesDich(b);
		
		// The configuration travels inside the search key, so it is only available after liesDich.
		init(((DtaReqContainer)req.sKey).configParams);		

		B2DataElementItem beraterNr = (B2DataElementItem)req.sKey.getItemByFieldName(BERATERNR);
		if (beraterNr == null || beraterNr.isContentEmpty())
			throw new Exception("Datev-Berater-Nr. im Dialog-Tableau erforderlich.");

		B2DataElementItem mandNr = (B2DataElementItem)req.sKey.getItemByFieldName(MANDNR);
		if (mandNr == null || mandNr.isContentEmpty())
			throw new Exception("Datev-Mandant-Nr. im Dialog-Tableau erforderlich.");

		B2DataElementItem bereich = (B2DataElementItem)req.sKey.getItemByFieldName(BEREICHSID);
		if (bereich == null || bereich.isContentEmpty())
			throw new Exception("Datev-Bereich-Nr. im Dialog-Tableau erforderlich.");

		StringBuffer whereKlausel = new StringBuffer();
		// The leading space keeps the appended conditions apart from the placeholder text that
		// precedes whereKlausel in both queries.
		whereKlausel.append(" ");

		// wenn kundenspezifische Queryfelder definiert sind, werden diese an
		// den Query angehängt
		for (B2DataItem item: req.sKey.getFields())
			if (((B2DataElementItem)item).getDbFieldName() != null)
				AbstractSql.appendToWhere(whereKlausel, (B2DataElementItem)item, "=");

		// Suchmodus: nur vorläufige (NVA) oder keine vorläufigen (KVA) Anlagen
		B2DataElementItem suchModus = (B2DataElementItem)req.sKey.getItemByFieldName("A9999");
		// NVA keeps rows with isVirtual=1, and KVA keeps every other value. Any other mode, or a
		// missing A9999 field, adds no filter. The SUCH combo in anlbox offers exactly these two
		// codes.
		if (suchModus != null) {
			if (suchModus.toString().trim().equals("NVA"))
				whereKlausel.append(" and isVirtual=1");
			else if (suchModus.toString().trim().equals("KVA"))
				whereKlausel.append(" and isVirtual<>1");
		}

		// The response rows follow the dialog definition, extended by the coupling number field
		// chosen in init.
		if (opCode.equals("IQRY")) {

			resp = XML.createQryResp("dava", "Dialog");

			// Koppelnummernfeld in die Antwort aufnehmen
			XML.addToQryResp(resp, "dava", "Dialog", dialogKoppelFieldName);
			
			// beim Durchblättern wird der Token als pKey geliefert
			B3DataGroupItem token = XML.createPKeyFromToken("dava", "Dialog", req.token.toString());

			// Berater-, Mandanten und Bereich müssen mit dem Token belegt werden
			token.getItemByFieldName(BERATERNR).copyFrom(beraterNr);
			// The executeQuery call receives this single group for the four placeholders. Its key
			// fields are overwritten with the request's numbers, so paging stays within the
			// requested beraterNr, mandNr and bereich. Only its InventarNr comes from the token
			// and serves as the exclusive lower bound.
			token.getItemByFieldName(MANDNR).copyFrom(mandNr);
			token.getItemByFieldName(BEREICHSID).copyFrom(bereich);

			ResultSet rs = sql.executeQuery
					("select "+resp.getZeile(0).getSelectString()+" from InventarStamm" +
					" where BeraterNr=? and MandNr=? and Bereich=? and InventarNr>? "+
					whereKlausel+
					" order by InventarNr",
					new Object[] {token});

			try {
				int count = 0;
				// Fills at most as many rows as the response holds. For example, with 20 rows and
				// 35 matches, 20 are returned and the next call resumes after the twentieth
				// InventarNr.
				while (count < resp.zeile.length && rs.next()) {
					resp.getZeile(count++).setContent(rs);
				}
				// The new token is derived from the last row delivered. On an empty page no token
				// is set and the count stays 0.
				if (count > 0)
					resp.token.setContent(XML.createToken("dava", "Dialog", resp.getZeile(count-1)));
				resp.count.setContent(count);
			}
			finally {
				sql.close(rs);
			}
		}
		else if (opCode.equals("ICNT")) {
			resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);

			ResultSet rs = sql.executeQuery
					("select count(*) from InventarStamm" +
					" where BeraterNr=? and MandNr=? and Bereich=? "+whereKlausel,
					new Object[] {beraterNr, mandNr, bereich,});

			try {
				if (rs.next()) {
					// The response count is 1 because its single row carries the total.
					resp.count.setContent(1);
					((DtaCountData)resp.getZeile(0)).count.setContent(rs.getInt(1));
				}
			}
			finally {
				sql.close(rs);
			}
		}
		else {
			// resp stays null here, so only the prefix with code 98 is sent.
			returnCode = 98;
			messageText = "Funktion nicht implementiert: " + opCode;
		}
		return resp;
	}

	/**
	 * Reads single records. IANZ fetches the InventarStamm row matching the request's primary key.
	 * LAST reports the highest InventarNr used for beraterNr, mandNr and bereich, restricted to
	 * the number range when one is active.
	 */
	private B2DataItem anlget(B2ByteBuffer b, String opCode) throws Exception
	{
		B3MessageGetRequest req = XML.createGetReq("dava", "Dialog", null);
		B3MessageGetResponse resp = null;

		req.liesDich(b);
		
		init(((DtaReqContainer)req.pKey).configParams);		

		B2DataElementItem beraterNr = (B2DataElementItem)req.pKey.getItemByFieldName(BERATERNR);
		if (beraterNr == null || beraterNr.isContentEmpty())
			throw new Exception("Datev-Berater-Nr. im Dialog-Tableau erforderlich.");

		B2DataElementItem mandNr = (B2DataElementItem)req.pKey.getItemByFieldName(MANDNR);
		if (mandNr == null || mandNr.isContentEmpty())
			throw new Exception("Datev-Mandant-Nr. im Dialog-Tableau erforderlich.");

		B2DataElementItem bereich = (B2DataElementItem)req.pKey.getItemByFieldName(BEREICHSID);
		if (bereich == null || bereich.isContentEmpty())
			throw new Exception("Datev-Bereich-Nr. im Dialog-Tableau erforderlich.");

		if (opCode.equals("IANZ")) {
			// zurückgeliefert wird ein anlagenzugriff
			resp = XML.createGetResp("dava", "Dialog");

			ResultSet rs = sql.executeQuery
					("select " + resp.getSelectString() + "from InventarStamm where " + req.pKey.getWhereString(),
					new Object[] {req.pKey});

			try {
				if (rs.next()) {
					resp.setContent(rs);
				}
				else {
					returnCode = 1;
					messageText = "Anlagegut nicht vorhanden.";
				}
				// Exactly one match is expected. No row gives code 1. A second row sets code 99,
				// even though the first row has already been copied into the response.
				if (rs.next()) {
					returnCode = 99;
					messageText = "Zugriff 'Anlagenbuch' nicht eindeutig.";
				}
			}
			finally {
				sql.close(rs);
			}
		}
		else if (opCode.equals("LAST")) {
			// zurückgeliefert wird die höchste vergebene Inventarnummer
			resp = MessageFactory.newGetResp(MessageFactory.getAnlResp);

			// This item from the request key serves only as a formatting buffer for the maximum
			// found below.
			B2DataElementItem inventarNr = (B2DataElementItem)req.pKey.getItemByFieldName(INVENTARNR);
			ResultSet rs;
			
			// Active range: the maximum is sought between start and end, both inclusive.
			if (!anlNumKreisStart.isContentEmpty() && !anlNumKreisEnde.isContentEmpty()) {
				rs = sql.executeQuery
						("select max(InventarNr) from InventarStamm where " +
						"BeraterNr=? and MandNr=? and Bereich=? and "+
						"InventarNr>=? and InventarNr<=?",
						new Object[] {beraterNr.toString(), mandNr.toString(), bereich.toString(),
						anlNumKreisStart.toString(), anlNumKreisEnde.toString()});
			}
			else {
				rs = sql.executeQuery
						("select max(InventarNr) from InventarStamm where " +
						"BeraterNr=? and MandNr=? and Bereich=?",
						new Object[] {beraterNr.toString(), mandNr.toString(), bereich.toString(),});
			}

			try {
				if (rs.next()) {
					Object o = rs.getObject(1);
					// max over no rows returns one row holding null, so when nothing exists yet
					// lastAnlID is not registered at all.
					if (o != null) {
						// The value passes through inventarNr, so it takes that item's external
						// format before being copied into a string item of the same external
						// length.
						inventarNr.fromExternalString(o.toString());
						B2DataElementStringItem lastAnlID = new B2DataElementStringItem(inventarNr.extLen());
						lastAnlID.fromExternalString(inventarNr.toExternalString());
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

	/**
	 * IWRT validates the key numbers, settles InventarNr from the number range or the time-based
	 * counter, marks the record virtual, fills an empty coupling number, and inserts the mapped
	 * response data. IDEL deletes the row matched by the primary key, but only when the request
	 * flags it as virtual. resp is always created, so even an unknown opCode returns an empty body
	 * with code 98.
	 */
	private B2DataItem anlput(B2ByteBuffer b, String opCode) throws Exception
	{
		B3MessagePutRequest req = XML.createPutReq("dava", "Dialog", null);
		B3MessagePutResponse resp = XML.createPutResp("dava", "Dialog");

		req.liesDich(b);
		
		// Only row 0 of the key and data rows is processed, and the configuration is taken from
		// that key row.
		init(((DtaReqContainer)req.getPKeyZeile(0)).configParams);	

		if (opCode.equals("IWRT")) {

			// Berater-Nummer
			B2DataElementItem beraterNr = (B2DataElementItem)req.getPKeyZeile(0).getItemByFieldName(BERATERNR);
			if (beraterNr == null || beraterNr.isContentEmpty())
				throw new Exception("Datev-Berater-Nr. im Dialog-Tableau erforderlich.");

			// Mandanten-Nummer
			B2DataElementItem mandNr = (B2DataElementItem)req.getPKeyZeile(0).getItemByFieldName(MANDNR);
			if (mandNr == null || mandNr.isContentEmpty())
				throw new Exception("Datev-Mandant-Nr. im Dialog-Tableau erforderlich.");

			// Bereich-ID
			B2DataElementItem bereich = (B2DataElementItem)req.getPKeyZeile(0).getItemByFieldName(BEREICHSID);
			if (bereich == null || bereich.isContentEmpty())
				throw new Exception("Datev-Bereich-Nr. im Dialog-Tableau erforderlich.");

			// Anlagennummer
			B2DataElementKeyItem inventarNr = (B2DataElementKeyItem)req.getPKeyZeile(0).getItemByFieldName(INVENTARNR);

			// wenn ein Anlagennummernkreis gesetzt ist, kann einer vergeben werden
			if (!anlNumKreisStart.isContentEmpty() && !anlNumKreisEnde.isContentEmpty()) {

				// An empty number is allocated from the range. A given number must lie within it
				// and must not exist yet.
				if (inventarNr.isContentEmpty()) {

					String lastID = null;
					ResultSet rs = sql.executeQuery
							("select max(InventarNr) from InventarStamm where BeraterNr=? and MandNr=? and Bereich=? and "+
									"InventarNr>=? and InventarNr<=?",
									new Object[] {beraterNr.toString(), mandNr.toString(), bereich.toString(),
											anlNumKreisStart.toString(), anlNumKreisEnde.toString()});

					try {
						// Nummernkreis wurde bereits angeschnitten
						if (rs.next())
							lastID = rs.getString(1);
					}
					finally {
						sql.close(rs);
					}

					// A maximum inside the range is advanced by Methods.incNumericSuffix.
					// Otherwise numbering starts at the range start; for example, with start 100
					// and no row yet, 100 is used. lastID is null when the query returned no row
					// or a null maximum.
					if (lastID != null && lastID.compareTo(anlNumKreisStart.toString()) >= 0)
						lastID = Methods.incNumericSuffix(lastID);
					else
						lastID = anlNumKreisStart.toString();
					// The end value is exclusive, so it is never assigned.
					if (lastID.compareTo(anlNumKreisEnde.toString()) >= 0)
						throw new Exception("Keine Nummern im Nummernkreis " + anlNumKreisStart + "-" + anlNumKreisEnde + " frei.");
					inventarNr.fromExternalString(lastID);
				}
				else	{

					// Checks the half-open range [start, end) using string comparison, then
					// rejects a number that already exists for this beraterNr, mandNr and bereich.
					if (inventarNr.toString().compareTo(anlNumKreisStart.toString()) < 0 ||
							inventarNr.toString().compareTo(anlNumKreisEnde.toString()) >= 0)
						throw new Exception("InventarNr muss im Nummernkreis " + anlNumKreisStart + "-" + anlNumKreisEnde + " liegen.");

					ResultSet rs = sql.executeQuery
							("select count(*) from InventarStamm where BeraterNr=? and MandNr=? and Bereich=? and InventarNr=?",
									new Object[] {beraterNr.toString(), mandNr.toString(), bereich.toString(), inventarNr.toString()});
					try {
						if (rs.next()) {
							if (rs.getInt(1) != 0)
								throw new Exception("Anlagegut " + inventarNr.toString().trim() + " existiert bereits.");
						}
					}
					finally {
						sql.close(rs);
					}

				}
			}

			else {
				// Without a range, an empty number gets the next counter value. A given number is
				// not checked here, and a clash surfaces at insert time through isDuplicateKey.
				if (inventarNr.isContentEmpty())
					inventarNr.fromExternalString(createNewAnlNum());
			}

			// das Anlagegut wird als virtuell markiert
			B2DataElementBooleanItem virtualItem = (B2DataElementBooleanItem)req.getDataZeile(0).getItemByFieldName(ISVIRTUAL);
			// IDEL later relies on this flag to permit deletion.
			virtualItem.setTrue();

			// gibt es keinen Anlagennummernkreis, wird eine leere Koppelnummer aus Berater, Mandant, Bereich und Inventarnummer gebildet
			if (anlNumKreisStart.isContentEmpty() && anlNumKreisEnde.isContentEmpty()) {
				// Fills only an empty coupling number, with the four values concatenated without
				// separators. getExportString forms the same concatenation for existing numbers.
				B2DataElementItem koppelNr = (B2DataElementItem)req.getDataZeile(0).getItemByFieldName(dialogKoppelFieldName);
				if (koppelNr.isContentEmpty())
					koppelNr.fromExternalString(beraterNr.toString()+mandNr.toString()+bereich.toString()+inventarNr.toString());
			}

			// Get the atf first
			Map<String, AnlTabField> mAtf = CtrlAnl.createAtfList("dava", "Dialog", true, false, true, true, null);

			// Both request rows are mapped into one field map, which is then mapped into
			// resp.data. resp.data is what gets inserted and returned.
			XML.mapAnlDta2Atf(req.getPKeyZeile(0), mAtf);
			XML.mapAnlDta2Atf(req.getDataZeile(0), mAtf);

			// Map the atf into the response
			XML.mapAtf2AnlDta(mAtf, resp.data);

			try {
				sql.executeUpdate("insert into InventarStamm " + resp.data.getInsertString(), new Object[] {resp.data});
			}
			catch (SQLException e) {
				// A duplicate key gets its own message. For other SQL errors only the text after
				// the last ']' is kept: "[a][b] Column invalid" becomes " Column invalid", and a
				// message without ']' stays whole because lastIndexOf returns -1.
				if (sql.isDuplicateKey(e))
					throw new Exception("Anlagegut ist bereits vorhanden.");
				throw new Exception(e.getMessage().substring(e.getMessage().lastIndexOf("]")+1));
			}
			// The success text goes out with return code 0.
			messageText = "Anlagengut angelegt";
		}

		else if (opCode.equals("IDEL")) {

			// The flag is read from the request's data row, not from the stored record.
			B2DataElementBooleanItem virtualItem = (B2DataElementBooleanItem)req.getDataZeile(0).getItemByFieldName(ISVIRTUAL);
			if (virtualItem.isFalse())
				throw new Exception("Anlagegut ist nicht virtuell.");

			try {
				sql.executeUpdate("delete from InventarStamm where "+req.getPKeyZeile(0).getWhereString(), new Object[] {req.getPKeyZeile(0)});
			}
			catch (SQLException e) {
				throw new Exception(e.getMessage().substring(e.getMessage().lastIndexOf("]")+1));
			}
			messageText = "Virtuelles Anlagengut gelöscht";
		}
		else {
			returnCode = 98;
			messageText = "Funktion nicht implementiert: " + opCode;
		}
		return resp;
	}

	// Tabellennamen dürfen nur aus Buchstaben, Ziffern und Unterstrichen bestehen
	private static String checkTableName(B2DataElementItem tableName) throws SQLException
	{
		// Only the trimmed text is tested against letters, digits and underscores, and the * lets
		// a blank name match too. The value is returned untrimmed.
		String name = String.valueOf(tableName);
		// Being an SQLException, this failure is logged and swallowed in DEL but propagates to
		// execute in IMP.
		if (!name.trim().matches("[A-Za-z0-9_]*"))
			throw new SQLException("Ungültiger Tabellenname: " + name.trim());
		return name;
	}

	/**
	 * Imports or clears raw tables for a beraterNr and mandNr. IMP inserts the TABLEDATA group
	 * into the table named by TABLENAME. DEL deletes one named table's rows. ADEL deletes the rows
	 * of a fixed list of nineteen tables. The request layout comes from MessageFactory rather than
	 * from the dialog definition.
	 */
	private B2DataItem anlimp(B2ByteBuffer b, String opCode) throws Exception
	{
		B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putAnlReq);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putAnlResp);

		req.liesDich(b);
		
		init(((DtaReqContainer)req.getPKeyZeile(0)).configParams);		

		if (opCode.equals("IMP")) {
			// tablename und tabledata
			B2DataElementItem tableName = (B2DataElementItem)req.getPKeyZeile(0).getItemByFieldName("TABLENAME");
			B3DataGroupItem tableData = (B3DataGroupItem)req.getPKeyZeile(0).getItemByFieldName("TABLEDATA");

			// dbFieldNames auf die Feldnamen setzen
			for (B2DataItem item: tableData.getFields())
				((B2DataElementItem)item).setDbFieldName(item.getFieldName());

			// Each field's own name is used as its column name, so TABLEDATA must be named after
			// the target table's columns.
			sql.executeUpdate("insert into "+checkTableName(tableName)+tableData.getInsertString(), new Object[] {tableData});
		}
		else if (opCode.equals("DEL")) {
			// tablename und tabledata
			B2DataElementItem tableName = (B2DataElementItem)req.getPKeyZeile(0).getItemByFieldName("TABLENAME");
			// DEL reads the literal keys BeraterNr and MandNr, while ADEL uses the field names
			// taken from the dialog definition.
			B2DataElementItem beraterNr = (B2DataElementItem)req.getPKeyZeile(0).getItemByFieldName("BeraterNr");
			B2DataElementItem mandNr = (B2DataElementItem)req.getPKeyZeile(0).getItemByFieldName("MandNr");

			try {
				sql.executeUpdate("delete from "+checkTableName(tableName)+" where BeraterNr=? and MandNr=?", new Object[] {beraterNr.toString(), mandNr.toString()});
			}
			catch (SQLException e) {
				// The error is only logged. returnCode stays 0 and the client sees success.
				B2Protocol.protocol(0, e.toString());
			}
		}
		else if (opCode.equals("ADEL")) {
			// Berater-Nummer
			B2DataElementItem beraterNr = (B2DataElementItem)req.getPKeyZeile(0).getItemByFieldName(BERATERNR);

			// Mandanten-Nummer
			B2DataElementItem mandNr = (B2DataElementItem)req.getPKeyZeile(0).getItemByFieldName(MANDNR);

			// nun die tabellen anhand beraternr und mandnr löschen
			sql.executeUpdate("delete from Ansparruecklagen where BeraterNr=? and MandNr=?",
					new Object[] {beraterNr.toString(), mandNr.toString()});
			// The deletes run one statement at a time. An exception from one skips the rest and
			// reaches execute after the earlier statements have already run.
			sql.executeUpdate("delete from UstBerichtigung where BeraterNr=? and MandNr=?",
					new Object[] {beraterNr.toString(), mandNr.toString()});
			sql.executeUpdate("delete from AhkAbzugsart where BeraterNr=? and MandNr=?",
					new Object[] {beraterNr.toString(), mandNr.toString()});
			sql.executeUpdate("delete from Lieferant where BeraterNr=? and MandNr=?",
					new Object[] {beraterNr.toString(), mandNr.toString()});
			sql.executeUpdate("delete from InventarKost1 where BeraterNr=? and MandNr=?",
					new Object[] {beraterNr.toString(), mandNr.toString()});
			sql.executeUpdate("delete from InventarStamm where BeraterNr=? and MandNr=?",
					new Object[] {beraterNr.toString(), mandNr.toString()});
			sql.executeUpdate("delete from UstSollIst where BeraterNr=? and MandNr=?",
					new Object[] {beraterNr.toString(), mandNr.toString()});
			sql.executeUpdate("delete from Kostentraeger where BeraterNr=? and MandNr=?",
					new Object[] {beraterNr.toString(), mandNr.toString()});
			sql.executeUpdate("delete from Investitionsabzugsbetrag where BeraterNr=? and MandNr=?",
					new Object[] {beraterNr.toString(), mandNr.toString()});
			sql.executeUpdate("delete from FoerdInv where BeraterNr=? and MandNr=?",
					new Object[] {beraterNr.toString(), mandNr.toString()});
			sql.executeUpdate("delete from UstStamm where BeraterNr=? and MandNr=?",
					new Object[] {beraterNr.toString(), mandNr.toString()});
			sql.executeUpdate("delete from KontoTexte where BeraterNr=? and MandNr=?",
					new Object[] {beraterNr.toString(), mandNr.toString()});
			sql.executeUpdate("delete from MdtStamm where BeraterNr=? and MandNr=?",
					new Object[] {beraterNr.toString(), mandNr.toString()});
			sql.executeUpdate("delete from Inventarentwicklung where BeraterNr=? and MandNr=?",
					new Object[] {beraterNr.toString(), mandNr.toString()});
			sql.executeUpdate("delete from Foerderungsart where BeraterNr=? and MandNr=?",
					new Object[] {beraterNr.toString(), mandNr.toString()});
			sql.executeUpdate("delete from InventarBewegung where BeraterNr=? and MandNr=?",
					new Object[] {beraterNr.toString(), mandNr.toString()});
			sql.executeUpdate("delete from AhkAbzInv where BeraterNr=? and MandNr=?",
					new Object[] {beraterNr.toString(), mandNr.toString()});
			sql.executeUpdate("delete from Kostenstelle where BeraterNr=? and MandNr=?",
					new Object[] {beraterNr.toString(), mandNr.toString()});
			sql.executeUpdate("delete from InventarKost2 where BeraterNr=? and MandNr=?",
					new Object[] {beraterNr.toString(), mandNr.toString()});
			// The message trims both numbers for display.
			messageText = "Daten des Datev-Mandanten " + mandNr.toString().trim()+" (Berater " + beraterNr.toString().trim()+") gelöscht.";
		}
		else {
			returnCode = 98;
			messageText = "Funktion nicht implementiert: " + opCode;
		}
		return resp;
	}

	/**
	 * Supplies combo box pages. KOST reads Kostenstelle, KOTR reads Kostentraeger and KONT reads
	 * KontoTexte, each paged by the token and filtered by the numbers passed as P1 and P2. SUCH
	 * returns the two fixed search modes used by the A9999 filter in anlqry.
	 */
	private B2DataItem anlbox(B2ByteBuffer b, String opCode) throws Exception
	{
		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryAnlComboReq);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryAnlComboResp);

		req.liesDich(b);
		
		init(((DtaComboBoxSKey)req.sKey).configParams);		

		B2DataElementItem beraterNr = (B2DataElementItem)req.sKey.getItemByFieldName("P1");
		B2DataElementItem mandNr = (B2DataElementItem)req.sKey.getItemByFieldName("P2");

		// Only the three database lookups need both numbers; SUCH needs none.
		if (opCode.equals("KOST") ||
				opCode.equals("KOTR") ||
				opCode.equals("KONT")) {
			if (beraterNr == null || beraterNr.isContentEmpty())
				throw new Exception("Datev-Berater-Nr. als zweiter Parameter für ANLBU-Funktion erforderlich.");
			if (mandNr == null || mandNr.isContentEmpty())
				throw new Exception("Datev-Mandant-Nr. als dritter Parameter für ANLBU-Funktion erforderlich.");
		}

		if (opCode.equals("KOST")) {
			int count = 0;
			// The trimmed token passes through B2Convert.fill with length 8 before the >
			// comparison with KstNr, so each page starts after the last id delivered.
			ResultSet rs = sql.executeQuery
					("select KstNr, KstBezL from Kostenstelle " +
							"where BeraterNr=? and MandNr=? and KstNr>? " +
							"order by KstNr",
							new Object[] {beraterNr.toString(), mandNr.toString(), B2Convert.fill(req.token.toString().trim(), 8)});
			try {
				while (count < resp.zeile.length && rs.next()) {
					DtaComboBox db = new DtaComboBox();
					db.pKey.iD.setContent(rs.getString("KstNr"));
					String s = rs.getString("KstBezL");
					if (s == null)
						s = "";
					db.data.bez.setContent(s);
					// Rewritten on every row, so the token ends up as the last id of the page.
					resp.token.setContent(db.pKey.iD.getContent());
					resp.getZeile(count).copyFrom(db);
					count++;
				}
				resp.count.setContent(count);
			}
			finally {
				sql.close(rs);
			}
		}
		else if (opCode.equals("KOTR")) {
			int count = 0;
			ResultSet rs = sql.executeQuery
					("select KtrNr, KtrBezL from Kostentraeger " +
							"where BeraterNr=? and MandNr=? and KtrNr>? " +
							"order by KtrNr",
							new Object[] {beraterNr.toString(), mandNr.toString(), B2Convert.fill(req.token.toString().trim(), 8)});
			try {
				while (count < resp.zeile.length && rs.next()) {
					DtaComboBox db = new DtaComboBox();
					db.pKey.iD.setContent(rs.getString("KtrNr"));
					String s = rs.getString("KtrBezL");
					if (s == null)
						s = "";
					db.data.bez.setContent(s);
					resp.token.setContent(db.pKey.iD.getContent());
					resp.getZeile(count).copyFrom(db);
					count++;
				}
				resp.count.setContent(count);
			}
			finally {
				sql.close(rs);
			}
		}
		else if (opCode.equals("KONT")) {
			int count = 0;
			// Account numbers are compared as integers. An empty token gives 0, and " 4400 " gives
			// 4400, so the page starts above account 4400. A non-numeric token throws
			// NumberFormatException, which execute reports as code 66.
			int token = req.token.toString().trim().length() == 0 ? 0 : Integer.valueOf(req.token.toString().trim());
			ResultSet rs = sql.executeQuery
					("select KontoNr, KontoBez1, KontoBez2 from KontoTexte " +
							"where BeraterNr=? and MandNr=? and KontoNr>? " +
							"order by KontoNr",
							new Object[] {beraterNr.toString(), mandNr.toString(), token});
			try {
				while (count < resp.zeile.length && rs.next()) {
					DtaComboBox db = new DtaComboBox();
					db.pKey.iD.setContent(rs.getString("KontoNr"));
					String s1 = rs.getString("KontoBez1");
					if (s1 == null)
						s1 = "";
					String s2 = rs.getString("KontoBez2");
					if (s2 == null)
						s2 = "";
					// The first text is trimmed and the second is appended as is, with no
					// separator.
					db.data.bez.setContent(s1.trim()+s2);
					resp.token.setContent(db.pKey.iD.getContent());
					resp.getZeile(count).copyFrom(db);
					count++;
				}
				resp.count.setContent(count);
			}
			finally {
				sql.close(rs);
			}
		}
		else if (opCode.equals("SUCH")) {
			// Fills rows 0 and 1 without a query and sets no token, so the response must hold at
			// least two rows.
			int count = 0;
			DtaComboBox db = new DtaComboBox();
			db.pKey.iD.setContent("NVA");
			db.data.bez.setContent("nur vorläufige Anlagen");
			resp.getZeile(count).copyFrom(db);
			count++;
			db = new DtaComboBox();
			db.pKey.iD.setContent("KVA");
			db.data.bez.setContent("keine vorläufigen Anlagen");
			resp.getZeile(count).copyFrom(db);
			count++;
			resp.count.setContent(count);
		}
		else {
			returnCode = 98;
			messageText = "Funktion nicht implementiert: "+opCode;
		}
		return resp;
	}

	/**
	 * Echoes data row 0 back as the get response after init, without touching any table.
	 */
	private B2DataItem anldlg(B2ByteBuffer b, String opCode) throws Exception
	{
		B3MessagePutRequest req = XML.createPutReq("dava", "Dialog", null);
		B3MessageGetResponse resp = XML.createGetResp("dava", "Dialog");

		req.liesDich(b);
		
		init(((DtaReqContainer)req.getPKeyZeile(0)).configParams);		

		resp.data.copyFrom(req.getDataZeile(0));

		return resp;
	}

	/**
	 * Fixed capability answer. Dialog creation and linking report true, and direct transfer
	 * reports false.
	 */
	public static boolean canDialogNeuanlage()
	{
		return true;
	}

	public static boolean canDialogVerbinden()
	{
		return true;
	}

	public static boolean canDirektUeberleitung()
	{
		return false;
	}

	/**
	 * Returns the decimal text of the counter, then increments it. Being static synchronized,
	 * concurrent callers across instances never get the same value while the class stays loaded.
	 * The seed is the clock in tenths of a second; a reading of 123456789000 ms gives 1234567890.
	 */
	public static synchronized String createNewAnlNum()
	{
		return ""+baseAnlNr++;
	}

	/**
	 * Builds the CSV header: the dbfieldname of every feld marked isPKey or isData in the Export
	 * definition, each followed by ';', then three fixed column names. Fields without a
	 * dbfieldname child are skipped, and any failure is rethrown unchecked.
	 */
	public static String getExportHeaderString()
	{
		StringBuffer sb = new StringBuffer();
		try {
			// Header aus den P-Key- und Datenfeldern der Export-Definition,
			// ergänzt um die Spalten der Zugangszeilen
			XPathExpression<Element> xpath = XPathFactory.instance().compile
					("//feld[@isPKey='X'] | //feld[@isData='X']", Filters.element());
			List<Element> resultList = xpath.evaluate(XML.getAnlTabDocument("dava", "Export"));

			for (Element e: resultList) {
				String dbFieldName = e.getChildText("dbfieldname");
				if (dbFieldName != null)
					sb.append(dbFieldName).append(";");
			}
			// These three names match the slot fields appended at the end of each extra line in
			// getExportString.
			sb.append("sp_zuart;sp_urzu;sp_restwert");
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}

		return sb.toString();
	}

	/**
	 * Turns one asset's field map into CSV lines. The first line is the asset itself, laid out by
	 * the Export definition, and one further line follows for each filled access slot from 0 to 9.
	 */
	public static String[] getExportString(int lineNr, Map<String, AnlTabField> mFields, String exportKoppelFieldName)
	{
		List<String> zeilen = new ArrayList<String>();
		// A fresh counter value is drawn on every call, even when the asset already has a number.
		String newAnlNum = createNewAnlNum();

		// An empty InventarNr takes the new number. Otherwise the coupling value becomes
		// beraterNr, mandNr, bereich and InventarNr concatenated, the same form anlput builds.
		AnlTabField nummerField = mFields.get(INVENTARNR);
		if (nummerField.isEmpty())
			nummerField.setStringValue(newAnlNum);
		else {
			AnlTabField beraterNrField = mFields.get(BERATERNR);
			AnlTabField mandantNrField = mFields.get(MANDNR);
			AnlTabField bereichField = mFields.get(BEREICHSID);
			newAnlNum = beraterNrField.getDataItem().toString() +
					mandantNrField.getDataItem().toString() +
					bereichField.getDataItem().toString() +
					nummerField.getDataItem().toString();
		}

		// koppelnummer setzen, um Verbindung zu Anlagegut herzustellen
		if (exportKoppelFieldName != null)
			mFields.get(exportKoppelFieldName).setStringValue(newAnlNum);

		// grp receives the Export definition's fields and is filled from the map.
		B3DataGroupItem grp = new B3DataGroupItem();
		XML.registerItemsFromResource("dava", "Export", grp, true, false, true);
		XML.mapAtf2AnlDta(mFields, grp);

		// die Felder A0001 und A0002 werden nicht exportiert
		grp.deRegister("A0001");
		// Removed before any cloning, so neither field appears on the main line or on any slot
		// line.
		grp.deRegister("A0002");

		// für jeden belegten Zugang (zuart, urzu, restwert) wird eine
		// zusätzliche Zeile mit diesen Feldern erzeugt
		for (int i=0; i<10; i++) {

			// Slot i uses the fields A1i00, A1i10 and A1i20; for example, i=3 reads A1300, A1310
			// and A1320. A slot counts only when all three exist and zuart is not empty.
			AnlTabField zuart = mFields.get("A1"+i+"00");
			AnlTabField urzu = mFields.get("A1"+i+"10");
			AnlTabField restwert = mFields.get("A1"+i+"20");

			if (zuart != null && urzu != null && restwert != null && !zuart.isEmpty()) {

				B2DataElementItem herkunftArt = (B2DataElementItem)grp.getItemByFieldName(HERART);
				if (herkunftArt == null)
					throw new RuntimeException("Feld 'Herkunftart' nicht vorhanden.");
				// Written into grp itself, so the main line carries HERART set to the coupling
				// value and USTOBJEKT set to "1" only when at least one slot is filled.
				herkunftArt.fromExternalString(newAnlNum);
				B2DataElementItem vermoegensArt = (B2DataElementItem)grp.getItemByFieldName(USTOBJEKT);
				if (vermoegensArt == null)
					throw new RuntimeException("Feld 'Vermögensart' nicht vorhanden.");
				vermoegensArt.fromExternalString("1");

				// The clone gets USTOBJEKT "2" and the three slot fields appended after all Export
				// fields.
				B3DataGroupItem spgrp = (B3DataGroupItem)grp.clone();
				vermoegensArt = (B2DataElementItem)spgrp.getItemByFieldName(USTOBJEKT);
				if (vermoegensArt == null)
					throw new RuntimeException("Feld 'Vermögensart' nicht vorhanden.");
				vermoegensArt.fromExternalString("2");

				spgrp.registerItem(zuart.getDataItem());
				spgrp.registerItem(urzu.getDataItem());
				spgrp.registerItem(restwert.getDataItem());

				StringBuffer sb = new StringBuffer();
				Methods.getItemAsCSVString(sb, spgrp, ';', '"', false);
				zeilen.add(sb.toString());
			}
		}
		// und jetzt die eigentliche anlage als erste Zeile
		StringBuffer sb = new StringBuffer();
		Methods.getItemAsCSVString(sb, grp, ';', '"', false);
		// Inserted at index 0, so the asset line precedes its slot lines.
		zeilen.add(0, sb.toString());

		return zeilen.toArray(new String[] {});
	}

	/**
	 * Fixed capability answers: number ranges, the data-access import and export of new entries
	 * all report true.
	 */
	public static boolean supportsNummernKreis()
	{
		return true;
	}

	public static boolean canGDPdUImport()
	{
		return true;
	}

	public static boolean canExportNeuerfassungen()
	{
		return true;
	}
}
