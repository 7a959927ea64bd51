/*
 * Bridges dialog requests arriving in the newer B3 message format to a remote system reached
 * through a B2Connection, and builds export records for it. execute reads the request prefix,
 * picks a handler from its transaction state, and merges the remote reply's prefix back before
 * writing prefix and body to the response. Each handler reads its request, calls init with the
 * config carried in it, and most forward a converted request. That request is framed as an
 * application ID, the prefix and the body, and the reply is mapped back through fnMapping. Return
 * code and message text live in instance fields shared between execute and the handlers for the
 * current call.
 */
package de.ixnovo.kirp;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataGroupItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.data.DtaComboBoxSKey;
import de.ixnovo.Kai.data.DtaReqContainer;
import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import de.ixnovo.halloServer.messages.DtaApplID;
import de.ixnovo.halloServer.messages.MessageGetRequest;
import de.ixnovo.halloServer.messages.MessageGetResponse;
import de.ixnovo.halloServer.messages.MessagePutRequest;
import de.ixnovo.halloServer.messages.MessagePutResponse;
import de.ixnovo.halloServer.messages.MessageQryRequest;
import de.ixnovo.halloServer.messages.MessageQryResponse;
import de.ixnovo.halloServer.messages.MsgPrefix2;
import de.ixnovo.halloServer.messages.MsgPrefix3;
import de.ixnovo.kirp.data.DtaAnl;
import de.ixnovo.kirp.data.DtaAnlData;
import de.ixnovo.kirp.data.DtaAnlExt;
import de.ixnovo.kirp.data.DtaAnlPKey;
import de.ixnovo.kirp.data.DtaAnlSKey01;
import de.ixnovo.kirp.data.DtaAnlStatPKey;
import de.ixnovo.kirp.data.DtaComboBox;
import de.ixnovo.kirp.data.DtaComboBoxPKey;
import de.ixnovo.kirp.data.DtaStatistik;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

/**
 * Die Schnittstelle dient dem Abgleich zwischen KIRP und KAI.
 */
public class Application extends AbstractApplication {

	/**
	 * Null until init sees a supported connection type; destroy closes it and resets it to null,
	 * so the next init reconnects.
	 */
	private B2Connection con = null;
	/**
	 * Per-request result text; execute clears it, and handlers fill it from the remote prefix or
	 * with their own error text.
	 */
	private String messageText;
	/**
	 * Per-request result code; execute resets it to 0, handlers take it from the remote prefix,
	 * and execute overrides it with 99, 66 or 67 in its own error cases.
	 */
	private int returnCode;
	/**
	 * Static seed for createNewAnlNum, shared by all instances; it starts at the class-load time
	 * in milliseconds and grows by one per generated key.
	 */
	private static long baseAnlNr = System.currentTimeMillis();
	/**
	 * Snapshot of the last applied configuration; init compares the incoming item against it to
	 * skip reconnecting when nothing changed.
	 */
	private B2DataItem configParams = null;
	/**
	 * Budget year sent with combo-box and statistics requests; init sets it from the hhjahr
	 * property or the current year.
	 */
	private String hhjahr;
	/**
	 * User ID written into every forwarded prefix when set; null keeps the caller's own user ID.
	 */
	private String kirpUser;

	/**
	 * Export field names are resolved once from the export description by their database column; a
	 * null result makes getExportString skip that part.
	 */
	private static String mandantFieldName = 
			XML.getValueFromDocument("kirp","Export","//feld[dbfieldname='fir']","./@name");
	private static String haushaltFieldName =
			XML.getValueFromDocument("kirp","Export","//feld[dbfieldname='hauhal']","./@name");
	private static String betriebFieldName =
			XML.getValueFromDocument("kirp","Export","//feld[dbfieldname='betrie']","./@name");
	private static String sachkontoFieldName =
			XML.getValueFromDocument("kirp","Export","//feld[dbfieldname='sackon']","./@name");
	private static String identFieldName =
			XML.getValueFromDocument("kirp","Export","//feld[dbfieldname='identi']","./@name");
	/**
	 * Static, so every init overwrites it for all instances; anlqry adds this field to the query
	 * response.
	 */
	private static String dialogKoppelFieldName = null;
	/**
	 * Maps database field names to dialog field names; both copy helpers use it, and fields
	 * without an entry are not copied.
	 */
	private static Map<String,String> fnMapping = XML.getATF2FNMapping("kirp", "Dialog");

	/**
	 * Dialog field names used to build the statistics caption.
	 */
	private final static String BETRIE = "A0030";
	private final static String SACKON = "A0040";
	private final static String IDENTI = "A0050";
	/**
	 * Dialog field names of the five stages that anlaction clears in cascade.
	 */
	private final static String PROSTU1 = "A0480";
	private final static String PROSTU2 = "A0490";
	private final static String PROSTU3 = "A0500";
	private final static String PROSTU4 = "A0510";
	private final static String PROSTU5 = "A0520";

	/**
	 * Initialisiert die Applikation.
	 * 
	 * @param configParams  die Konfigurationsparameter
	 */
	public void init(B2DataElementStringItem configParams) {
		// Reconfigures only when there is no connection yet or the config content differs from the
		// stored snapshot; otherwise the call does nothing.
		if (this.con == null || !configParams.isContentEqual(this.configParams)) {
			try {
				Properties properties = new Properties();
				// The config text is trimmed, decompressed, and then parsed in properties format.
				properties.load(new StringReader(B2Utils.decompress(configParams.getContent().trim())));

				// The old connection is closed before any new one is built, so a config without a
				// supported type leaves con null.
				destroy();
				// Verbindung nur fuer die bekannten Verbindungsarten aufbauen
				if (properties.getProperty("Connection", "").equalsIgnoreCase("file")
						|| properties.getProperty("Connection", "").equalsIgnoreCase("iplen5")
						|| properties.getProperty("Connection", "").equalsIgnoreCase("otma")
						|| properties.getProperty("Connection", "").equalsIgnoreCase("cics")
						|| properties.getProperty("Connection", "").equalsIgnoreCase("iplen5")) {
					// Compression is always switched off for the connection created here, whatever
					// the config says.
					properties.setProperty("Compress", "false");
					this.con = new B2Connection(properties, "kirp", "");
				}
				// Stored even when no connection was built, so a later init with the same config
				// still retries because con is null.
				this.configParams = (B2DataItem) configParams.clone();
				this.hhjahr = properties.getProperty("hhjahr", null);
				// With no hhjahr property, the current year is formatted as four digits.
				if (this.hhjahr == null) this.hhjahr = new SimpleDateFormat("yyyy").format(new Date());
				// kirpUser falls back to the user property, and to null when neither is set.
				this.kirpUser = properties.getProperty("kirpUser", properties.getProperty("user", null));
				// A dialogKoppelnummerFeld property wins; otherwise the dialog description's field
				// flagged as Koppel number is used.
				dialogKoppelFieldName = 
						properties.getProperty("dialogKoppelnummerFeld", 
								XML.getValueFromDocument("kirp", "Dialog", "//feld[@isKoppelNummer='X']", "./@name"));
			} catch (Throwable t) {
				// Every failure, including parse and connect errors, is rethrown unchecked;
				// execute turns it into return code 66.
				throw new RuntimeException(t);
			}
		}
	}

	/**
	 * Gibt alle Ressourcen der Applikationsinstanz frei.
	 */
	@Override
	public void destroy() {
		// The finally block clears con even when close throws, so a failed close still allows a
		// reconnect on the next init.
		if (this.con != null) {
			try {
				this.con.close();
			} catch (Throwable t) {
				throw new RuntimeException(t);
			} finally {
				this.con = null;
			}
		}
	}

	/**
	 * Führt den Request aus und liefert die Antwort.
	 * 
	 * @param request Puffer mit Request Daten, beginnend mit dem Prefix
	 * @param response Puffer für Response Daten
	 */
	@Override
	public synchronized void execute(B2ByteBuffer request, B2ByteBuffer response) {
		// The incoming prefix must come first in the request buffer; reading it advances the
		// buffer to the handler's body.
		MsgPrefix3 messagePrefix3 = new MsgPrefix3();
		messagePrefix3.liesDich(request);
		String tranZustand = messagePrefix3.tranZustand.toString().trim();
		String opCode = messagePrefix3.opeCode.toString().trim();
		// When a kirp user is configured, it replaces the caller's user ID before the prefix is
		// copied for forwarding.
		if (kirpUser != null) messagePrefix3.userID.fromExternalString(kirpUser);
		this.returnCode = 0;
		this.messageText = "";
		B2DataItem messageResponse = null;

		// This version is sent outbound; the comparison further down checks the remote system's
		// answer against it.
		final String applVersion = "APPL_014";
		messagePrefix3.versionNumber.setContent(applVersion);

		MsgPrefix2 messagePrefix2 = new MsgPrefix2(); // fuer den kirp-Transfer
		// Handlers forward and overwrite this copy with the remote reply's prefix, while
		// messagePrefix3 stays the prefix answered to the caller.
		messagePrefix2.copyFrom(messagePrefix3);

		try {
			try {
				// The transaction state chooses the handler; the op code only refines behaviour
				// inside a handler.
				if (tranZustand.equals("ANLQRY")) {
					messageResponse = anlqry(request, opCode, messagePrefix2);
				} else if (tranZustand.equals("ANLGET")) {
					messageResponse = anlget(request, opCode, messagePrefix2);
				} else if (tranZustand.equals("ANLPUT")) {
					messageResponse = anlput(request, opCode, messagePrefix2);
				} else if (tranZustand.equals("ANLBOX")) {
					messageResponse = anlbox(request, opCode, messagePrefix2);
				} else if (tranZustand.equals("ANLDLG")) {
					messageResponse = anldlg(request, opCode, messagePrefix2);
				} else if (tranZustand.equals("ANLACTION")) {
					messageResponse = anlaction(request, opCode, messagePrefix2);
				} else {
					// Unknown states produce no response body, only the prefix with code 99.
					this.returnCode = 99;
					this.messageText = "Funktion nicht implementiert: " + tranZustand;
				}
			} finally {
				// Prefix aus dem kirp-Transfer uebernehmen, Benutzer-ID beibehalten
				String userID = messagePrefix3.userID.toExternalString();
				// Runs even when a handler throws: the remote prefix, or the unchanged copy,
				// replaces the caller's prefix, but the user ID already held in messagePrefix3 is
				// kept.
				messagePrefix3.copyFrom(messagePrefix2);
				messagePrefix3.userID.fromExternalString(userID);
			}
		} catch (Throwable t) {
			// Blanking the version makes the version check below skip, so the 66 and the exception
			// message reach the caller.
			messagePrefix3.versionNumber.setContent("");
			this.returnCode = 66;
			this.messageText = t.getMessage();

			B2Protocol.getInstance().error(t);
			B2Protocol.protocol(0, "ERROR in Kirp-Schnittstelle");
			B2Protocol.protocol(0, messageText);
		}

		// Compare Versions
		if (messagePrefix3.versionNumber.getContent().trim().length() > 0
				&& (messagePrefix3.versionNumber.getContent().equals(applVersion)
						|| !messagePrefix3.versionNumber.getContent().substring(5).equals(applVersion.substring(5)))) {
			// Example with the sent value APPL_014: a nonempty reply KIRP_014 passes because both
			// suffixes from index 5 are 014. A reply of KIRP_015, or one still reading exactly
			// APPL_014, gives 67. Handlers that blank the version field skip this check.
			this.returnCode = 67;
			this.messageText = "Inkompatible Versionen der KIRP-Schnittstelle: "
					+ (messagePrefix3.versionNumber.getContent().equals(applVersion) ? "" : applVersion + " != "+messagePrefix3.versionNumber);
		}

		// The prefix is always written first, and the handler's body follows only when one was
		// produced.
		messagePrefix3.returnCode.setContent("" + returnCode);
		messagePrefix3.fehlermeldung.fromExternalString(messageText);
		messagePrefix3.schreibDich(response);
		if (messageResponse != null) messageResponse.schreibDich(response);
	}

	// Dialog-Listensuche
	private B2DataItem anlqry(B2ByteBuffer request, String opCode, MsgPrefix2 messagePrefix) throws Exception {
		// Request and response shapes come from the dialog description, so the fields copied
		// depend on that description and on fnMapping.
		B3MessageQryRequest origReq = XML.createQryReq("kirp", "Dialog", null);
		B3MessageQryResponse origResp = XML.createQryResp("kirp", "Dialog");
		origReq.liesDich(request);
		// init must run before the remote call because it may create the connection and sets
		// dialogKoppelFieldName, which the next line reads.
		init(((DtaReqContainer) origReq.sKey).configParams);
		XML.addToQryResp(origResp, "kirp", "Dialog", dialogKoppelFieldName);
		
		// Request/Response an das kirp-System
		MessageQryRequest kirpReq = new MessageQryRequest(DtaAnlSKey01.class);
		// The remote list reply holds at most 40 rows per page.
		MessageQryResponse kirpResp = new MessageQryResponse(DtaAnl.class, 40);

		// Inhalte zwischen den verschiedenen Klassen kopieren
		copyB3GroupToB2Group(origReq.sKey, kirpReq.sKey);
		// The first three characters of the incoming token are dropped before forwarding; a token
		// shorter than three characters throws.
		kirpReq.token.fromExternalString(origReq.token.toString().substring(3));

		// Request senden
		B2ByteBuffer newRequest = new B2ByteBuffer();
		{
			// Applikations-ID hinzufuegen fuer den Transfer
			DtaApplID messageApplID = new DtaApplID();
			// Every forwarded message is framed the same way: the application ID KAI, then the
			// prefix, then the request body.
			messageApplID.applID.setContent("KAI");
			messageApplID.schreibDich(newRequest);
			
			messagePrefix.schreibDich(newRequest);
			
			// Request an das kirp-System eintragen
			kirpReq.schreibDich(newRequest);
		}
		// A blocking round trip; the reply must be read in the same order, prefix first and then
		// body.
		B2ByteBuffer newResponse = this.con.sendenEmpfangen(newRequest);

		// Response empfangen
		messagePrefix.liesDich(newResponse);
		kirpResp.liesDich(newResponse);

		// Daten sichern
		this.returnCode = Integer.valueOf(messagePrefix.returnCode.toString().trim()).intValue();
		this.messageText = messagePrefix.fehlermeldung.toString().trim();

		// Response der Listensuche an das regulaere GUI gehend
		for (int i = 0; i < kirpResp.count.getContent(); i++) {
			// Rows are copied by position, so row i of the remote reply fills row i of the dialog
			// response.
			copyB2GroupToB3Group(kirpResp.getZeile(i), origResp.getZeile(i));
		}
		origResp.count.copyFrom(kirpResp.count);

		// Token aus dem letzten gelieferten Datensatz bilden
		if (origResp.count.getContent() > 0) {
			origResp.token.setContent(
					XML.createToken("kirp", "Dialog", origResp.getZeile(origResp.count.getContent() - 1)));
		}

		return origResp;
	}

	// Dialog-Leseoperation
	private B2DataItem anlget(B2ByteBuffer request, String opCode, MsgPrefix2 messagePrefix) throws Exception {
		B3MessageGetRequest origReq = XML.createGetReq("kirp", "Dialog", null);
		B3MessageGetResponse origResp = XML.createGetResp("kirp", "Dialog");
		origReq.liesDich(request);
		// The configuration travels inside the primary-key container of the request.
		init(((DtaReqContainer) origReq.pKey).configParams);

		// Exactly one record is read by primary key, and its data group is copied back through
		// fnMapping.
		MessageGetRequest kirpReq = new MessageGetRequest(DtaAnlPKey.class);
		MessageGetResponse kirpResp = new MessageGetResponse(DtaAnlData.class);
		copyB3GroupToB2Group(origReq.pKey, kirpReq.pKey);

		// Request senden
		B2ByteBuffer newRequest = new B2ByteBuffer();
		{
			// Applikations-ID hinzufuegen fuer den Transfer
			DtaApplID messageApplID = new DtaApplID();
			messageApplID.applID.setContent("KAI");
			messageApplID.schreibDich(newRequest);
			
			messagePrefix.schreibDich(newRequest);

			// Request an das kirp-System eintragen
			kirpReq.schreibDich(newRequest);
		}
		B2ByteBuffer newResponse = this.con.sendenEmpfangen(newRequest);

		// Response empfangen
		messagePrefix.liesDich(newResponse);
		kirpResp.liesDich(newResponse);

		// Daten sichern
		this.returnCode = Integer.valueOf(messagePrefix.returnCode.toString().trim()).intValue();
		this.messageText = messagePrefix.fehlermeldung.toString().trim();

		// Transferieren
		copyB2GroupToB3Group(kirpResp.data, origResp.data);

		return (B2DataItem) origResp;
	}

	// Dialog-Schreiboperation
	private B2DataItem anlput(B2ByteBuffer request, String opCode, MsgPrefix2 messagePrefix) throws Exception {
		B3MessagePutRequest origReq = XML.createPutReq("kirp", "Dialog", null);
		B3MessagePutResponse origResp = XML.createPutResp("kirp", "Dialog");
		// Only the IWRT op code writes remotely; any other op code returns the empty response with
		// a blank version, so the version check is skipped.
		if (opCode.equals("IWRT")) {
			origReq.liesDich(request);
			// Only the first key row and the first data row of the put request are used.
			init(((DtaReqContainer) origReq.getPKeyZeile(0)).configParams);

			MessagePutRequest kirpReq = new MessagePutRequest(DtaAnlPKey.class, DtaAnlData.class);
			MessagePutResponse kirpResp = new MessagePutResponse(DtaAnl.class);
			copyB3GroupToB2Group(origReq.getPKeyZeile(0), kirpReq.pKey);
			copyB3GroupToB2Group(origReq.getDataZeile(0), kirpReq.data);
			// An empty ident is replaced by a single dot before sending.
			if (((DtaAnlPKey) kirpReq.pKey).identi.isContentEmpty()) {
				((DtaAnlPKey) kirpReq.pKey).identi.setContent(".");
			}

			// Request senden
			B2ByteBuffer newRequest = new B2ByteBuffer();
			{
				// Applikations-ID hinzufuegen fuer den Transfer
				DtaApplID messageApplID = new DtaApplID();
				messageApplID.applID.setContent("KAI");
				messageApplID.schreibDich(newRequest);
				
				messagePrefix.schreibDich(newRequest);

				// Request an das kirp-System eintragen
				kirpReq.schreibDich(newRequest);
			}
			B2ByteBuffer newResponse = this.con.sendenEmpfangen(newRequest);
			
			// Response empfangen
			messagePrefix.liesDich(newResponse);
			kirpResp.liesDich(newResponse);

			// Daten sichern
			this.returnCode = Integer.valueOf(messagePrefix.returnCode.toString().trim()).intValue();
			this.messageText = messagePrefix.fehlermeldung.toString().trim();

			// Antwortdaten zurueckkopieren und das fehlerhafte Feld markieren
			copyB2GroupToB3Group(kirpResp.data, origResp.data);
			if (messagePrefix.fehlermeldung.getContent().trim().length() > 0) {
				// The first eight characters of the message name the faulty field; content shorter
				// than eight characters throws, which execute turns into code 66.
				String errorField = messagePrefix.fehlermeldung.getContent().substring(0, 8).trim();
				// The field is flagged by exact name, else by the name with 1 appended; for
				// example, a message starting with ABCDEFGH tries ABCDEFGH and then ABCDEFGH1.
				if (origResp.data.getItemByFieldName(errorField) != null) {
					B2DataElementItem item = (B2DataElementItem) origResp.data.getItemByFieldName(errorField);
					item.setFAttribut('X');
				} else if (origResp.data.getItemByFieldName(errorField + "1") != null) {
					B2DataElementItem item = (B2DataElementItem) origResp.data.getItemByFieldName(errorField + "1");
					item.setFAttribut('X');
				}
			}
		} else {
			messagePrefix.versionNumber.setContent("");
		}
		return (B2DataItem) origResp;
	}

	// Dialog-Combobox
	private B2DataItem anlbox(B2ByteBuffer request, String opCode, MsgPrefix2 messagePrefix) throws Exception {
		// Combo-box messages use fixed message layouts from MessageFactory instead of the dialog
		// description.
		B3MessageQryRequest origReq = MessageFactory.newQryReq(MessageFactory.qryAnlComboReq);
		B3MessageQryResponse origResp = MessageFactory.newQryResp(MessageFactory.qryAnlComboResp);
		origReq.liesDich(request);
		init(((DtaComboBoxSKey) origReq.sKey).configParams);

		// Request/Response an das kirp-System
		MessageQryRequest kirpReq = new MessageQryRequest(DtaComboBoxPKey.class);
		MessageQryResponse kirpResp = new MessageQryResponse(DtaComboBox.class, 40);

		B2DataItem mandant = origReq.sKey.getItemByFieldName("P1");
		B2DataItem haushalt = origReq.sKey.getItemByFieldName("P2");
		// Missing parameters return the empty response with a message but keep return code 0, and
		// no remote call is made.
		if (mandant == null) {
			messageText = "anlbox/" + opCode + ": Parameter Mandant erforderlich.";
			return (B2DataItem) origResp;
		}
		if (haushalt == null) {
			messageText = "anlbox/" + opCode + ": Parameter Haushalt erforderlich.";
			return (B2DataItem) origResp;
		}

		// Bereich fuer den Request
		kirpReq.token.copyFrom(origReq.token);
		((DtaComboBoxPKey) kirpReq.sKey).albmanhh
				.setContent(mandant.toString() + haushalt.toString() + hhjahr);
		StringBuffer was = new StringBuffer();
		was.append(opCode);
		// Parameters from P3 upward are appended after the op code until the first missing number;
		// op code X with P3 A and P4 B gives the ID XAB, and a gap at P4 ignores P5.
		int idx = 3;
		for (B2DataElementItem item = (B2DataElementItem) origReq.sKey
				.getItemByFieldName("P" + idx); item != null;) {
			was.append(item.toString());
			idx++;
			item = (B2DataElementItem) origReq.sKey.getItemByFieldName("P" + idx);
		}
		((DtaComboBoxPKey) kirpReq.sKey).iD.setContent(was.toString());

		// Request aufbauen
		B2ByteBuffer newRequest = new B2ByteBuffer();
		{
			// Applikations-ID hinzufuegen fuer den Transfer
			DtaApplID messageApplID = new DtaApplID();
			messageApplID.applID.setContent("KAI");
			messageApplID.schreibDich(newRequest);

			messagePrefix.schreibDich(newRequest);
			
			// Request an das kirp-System eintragen
			kirpReq.schreibDich(newRequest);
		}

		// Request senden
		B2ByteBuffer newResponse = this.con.sendenEmpfangen(newRequest);

		// Response empfangen 
		messagePrefix.liesDich(newResponse);
		kirpResp.liesDich(newResponse);

		// Response der Listensuche an das regulaere GUI gehend
		for (int i = 0; i < kirpResp.count.getContent(); i++) {
			de.ixnovo.Kai.data.DtaComboBox to = (de.ixnovo.Kai.data.DtaComboBox) origResp.getZeile(i);
			DtaComboBox from = (DtaComboBox) kirpResp.getZeile(i);
			to.pKey.iD.setContent(from.pKey.iD.getContent());
			to.data.bez.setContent(from.data.bez.getContent());
		}

		origResp.count.copyFrom(kirpResp.count);
		// Unlike anlqry, the remote token is passed back unchanged.
		origResp.token.copyFrom(kirpResp.token);
		
		return (B2DataItem) origResp;
	}

	// Dialog-Spezielle-Aktionen
	private B2DataItem anldlg(B2ByteBuffer request, String opCode, MsgPrefix2 messagePrefix) throws Exception {
		// The request is read as a put request so that its key and data rows can be forwarded, but
		// the answer is a get response.
		B3MessagePutRequest origReq = XML.createPutReq("kirp", "Dialog", null);
		B3MessageGetResponse origResp = null;
		origReq.liesDich(request);
		init(((DtaReqContainer) origReq.getPKeyZeile(0)).configParams);

		// Statistik Anlagenstruktur
		if (opCode.equals("STAT")) {
			MessagePutRequest kirpReq = new MessagePutRequest(DtaAnlStatPKey.class, DtaAnlData.class);
			MessagePutResponse kirpResp = new MessagePutResponse(DtaStatistik.class);
			
			((DtaAnlStatPKey)kirpReq.pKey).hhjahr.fromExternalString(this.hhjahr);

			copyB3GroupToB2Group(origReq.getPKeyZeile(0), ((DtaAnlStatPKey)kirpReq.pKey).anlPKey);
			copyB3GroupToB2Group(origReq.getDataZeile(0), kirpReq.data);

			// Request senden
			B2ByteBuffer newRequest = new B2ByteBuffer();
			{
				// Applikations-ID hinzufuegen fuer den Transfer
				DtaApplID messageApplID = new DtaApplID();
				messageApplID.applID.setContent("KAI");
				messageApplID.schreibDich(newRequest);

				messagePrefix.schreibDich(newRequest);
				
				// Request an das kirp-System eintragen
				kirpReq.schreibDich(newRequest);
			}
			B2ByteBuffer newResponse = this.con.sendenEmpfangen(newRequest);
			
			// Response empfangen
			messagePrefix.liesDich(newResponse);
			kirpResp.liesDich(newResponse);

			// Statistikdaten in die Antwort kopieren
			origResp = XML.createGetResp("kirp", "statistik");
			copyB2GroupToB3Group(kirpResp.data, origResp.data);

			B2DataElementStringItem xmlFileName = new B2DataElementStringItem(9);
			xmlFileName.setContent("statistik"); // Name der Dialogdatei
			// Two extra items are registered: the name of the description file and a caption sized
			// exactly to its text.
			origResp.data.registerItem("xmlFileName", xmlFileName);
			// The key fields are appended via their string form; a field absent from the key row
			// appears as null.
			final String captionText = "Anlagenstatistik "
					+origReq.getPKeyZeile(0).getItemByFieldName(BETRIE)
					+" "+origReq.getPKeyZeile(0).getItemByFieldName(SACKON)
					+" "+origReq.getPKeyZeile(0).getItemByFieldName(IDENTI)
					+"  HHJahr: "+this.hhjahr;
			B2DataElementStringItem caption = new B2DataElementStringItem(captionText.length());
			caption.setContent(captionText); // Ueberschrift
			origResp.data.registerItem("caption", caption);

			// Daten sichern
			this.returnCode = Integer.valueOf(messagePrefix.returnCode.toString().trim()).intValue();
			this.messageText = messagePrefix.fehlermeldung.toString().trim();
		} else {
			messagePrefix.versionNumber.setContent("");
		}
		return (B2DataItem) origResp;
	}

	// Dialog-Prostu-Handling
	private B2DataItem anlaction(B2ByteBuffer request, String opCode, MsgPrefix2 messagePrefix2) throws Exception {
		B3MessagePutRequest req = XML.createPutReq("kirp", "Dialog", null);
		// Runs locally with no remote call: the first data row is echoed back after the stage
		// fields have been adjusted.
		B3MessageGetResponse resp = XML.createGetResp("kirp", "Dialog");
		req.liesDich(request);
		init(((DtaReqContainer) req.getPKeyZeile(0)).configParams);
		resp.data.copyFrom(req.getDataZeile(0));
		// A blank version keeps the version check from rejecting this local answer.
		messagePrefix2.versionNumber.setContent("");

		if (opCode.startsWith("PRO")) {
			// Each of the five stage fields must exist in the data row; a missing one throws when
			// it is used.
			B2DataElementItem pro1 = (B2DataElementItem) resp.data.getItemByFieldName(PROSTU1);
			B2DataElementItem pro2 = (B2DataElementItem) resp.data.getItemByFieldName(PROSTU2);
			B2DataElementItem pro3 = (B2DataElementItem) resp.data.getItemByFieldName(PROSTU3);
			B2DataElementItem pro4 = (B2DataElementItem) resp.data.getItemByFieldName(PROSTU4);
			B2DataElementItem pro5 = (B2DataElementItem) resp.data.getItemByFieldName(PROSTU5);

			// nach Aenderung einer Stufe die naechste Stufe leeren
			if (opCode.equals("PRO1")) pro2.fromExternalString("");
			else if (opCode.equals("PRO2")) pro3.fromExternalString("");
			else if (opCode.equals("PRO3")) pro4.fromExternalString("");
			else if (opCode.equals("PRO4")) pro5.fromExternalString("");

			// eine leere Stufe leert die nachfolgende
			if (pro1.isContentEmpty()) pro2.fromExternalString("");
			// Together with the explicit clearing, a change to stage n empties every later stage.
			// For PRO2, stage 3 is cleared, and then the empty stage 3 clears 4 and the empty 4
			// clears 5, while stages 1 and 2 stay.
			if (pro2.isContentEmpty()) pro3.fromExternalString("");
			if (pro3.isContentEmpty()) pro4.fromExternalString("");
			if (pro4.isContentEmpty()) pro5.fromExternalString("");
		}
		return (B2DataItem) resp;
	}

	/**
	 * Each of these three capability checks returns a constant true.
	 */
	public static boolean canDialogNeuanlage() {
		return true;
	}

	public static boolean canDialogVerbinden() {
		return true;
	}

	public static boolean canDirektUeberleitung() {
		return true;
	}

	// ===========================================================================================================

	/**
	 * Kopiert alle Daten des Wertcontainers <code>from</code> in den Objektbaum
	 * <code>to</code>.
	 * 
	 * @param from
	 *            Wertcontainer
	 * @param to
	 *            Objektbaum
	 */
	private void copyB3GroupToB2Group(B3DataGroupItem from, B2DataItem to) {
		// Walks the target tree recursively, and every leaf pulls its value from the source
		// through its database name. Leaves without a mapping or a matching source field keep
		// their current value.
		if (to instanceof B2DataGroupItem) {
			for (int i = 0; i < ((B2DataGroupItem) to).dataItems.size(); i++) {
				copyB3GroupToB2Group(from, ((B2DataGroupItem) to).dataItems.get(i));
			}
		} else if (to instanceof B2DataElementItem) {
			String fn = fnMapping.get(((B2DataElementItem) to).getDbFieldName());
			if (fn != null) {
				B2DataElementItem item = (B2DataElementItem) from.getItemByFieldName(fn);
				if (item != null) {
					((B2DataElementItem) to).fromExternalString(item.toExternalString());
				}
			}
		}
	}

	/**
	 * Kopiert alle Daten des Objektbaums <code>from</code> in den Wertcontainer
	 * <code>to</code>.
	 * 
	 * @param from
	 *            Objektbaum
	 * @param to
	 *            Wertcontainer
	 */
	private void copyB2GroupToB3Group(B2DataItem from, B3DataGroupItem to) {
		if (from instanceof B2DataGroupItem) {
			for (int i = 0; i < ((B2DataGroupItem) from).dataItems.size(); i++) {
				copyB2GroupToB3Group(((B2DataGroupItem) from).dataItems.get(i), to);
			}
		} else {
			// Every non-group source item is cast to an element, and only mapped fields that exist
			// in the target are overwritten, through their external string form.
			String fn = fnMapping.get(((B2DataElementItem) from).getDbFieldName());
			if (fn != null) {
				B2DataElementItem item = (B2DataElementItem) to.getItemByFieldName(fn);
				if (item != null) {
					item.fromExternalString(((B2DataElementItem) from).toExternalString());
				}
			}
		}
	}

	/**
	 * Erzeugt einen neuen Anlagenschlüssel aus einem fortlaufenden Zähler,
	 * der mit dem Startzeitpunkt der Applikation initialisiert wird.
	 * 
	 * @return Anlagenschluessel, auf 20 Stellen aufgefuellt
	 */
	public static synchronized String createNewAnlNum() {
		// Static counter started at the load time in milliseconds; the increment is
		// synchronized, so concurrent calls get distinct numbers. The value is filled to 20
		// characters.
		return B2Convert.fill(""+(baseAnlNr++),20);
	}

	/**
	 * Generiert Datensätze für einen Export zum kirp-System aus den
	 * übergebenen Feldwerten.
	 * 
	 * @param lineNr Zeilennummer
	 * @param mFields Map &uuml;ber Felder
	 * @param exportKoppelFieldName Name des Koppelfeldes
	 * @return Daten zum Transfer
	 */
	public static String[] getExportString(int lineNr, Map<String, AnlTabField> mFields,
			String exportKoppelFieldName) {
		// Exportfelder aus der XML-Beschreibung registrieren
		B3DataGroupItem grp = new B3DataGroupItem();
		// The export group is built fresh from the export description on each call, so calls share
		// no field values.
		XML.registerItemsFromResource("kirp", "Export", grp, true, false, true);
		
		// Mandant ermitteln fuer den Export, inkl. Padding
		String mandant;
		if (mandantFieldName != null) {
			// A configured name whose field is absent from mFields throws; the value is filled to
			// three characters.
			AnlTabField atf = mFields.get(mandantFieldName);
			mandant = B2Convert.fill(atf.getStringValue(), 3);
		} else {
			mandant = "   ";
		}
		
		// Haushalt ermitteln fuer den Export, inkl. Padding
		String haushalt;
		if (haushaltFieldName != null) {
			AnlTabField atf = mFields.get(haushaltFieldName);
			haushalt = B2Convert.fill(atf.getStringValue(), 3);
		} else {
			haushalt = "   ";
		}

		// neuen Schluessel erzeugen
		String schluessel = createNewAnlNum();
		
		// Koppelschluessel in den Feldwerten eintragen
		if (exportKoppelFieldName != null) {
			AnlTabField atf = mFields.get(exportKoppelFieldName);
			// The Koppel value is client (3) plus household (3) plus key (20), 26 characters in
			// all. It is set before mapping, so it reaches the export group.
			atf.setStringValue(mandant + haushalt + schluessel);
		}
		
		// Feldwerte in die Exportgruppe uebernehmen
		XML.mapAtf2AnlDta(mFields, grp);
		// These two fields are removed from the export group after mapping, so putToBuf never
		// emits them.
		grp.deRegister("A0001");
		grp.deRegister("A0002");
		
		// Schluesselteile in die Feldwerte eintragen
		if (betriebFieldName != null) {
			AnlTabField atf = mFields.get(betriebFieldName);
			atf.setStringValue(schluessel.substring(0, 5));
		}
		if (sachkontoFieldName != null) {
			AnlTabField atf = mFields.get(sachkontoFieldName);
			atf.setStringValue(schluessel.substring(5, 12));
		}
		if (identFieldName != null) {
			AnlTabField atf = mFields.get(identFieldName);
			atf.setStringValue(schluessel.substring(12, 17));
		}
		
		// nun als String eintragen
		B2ByteBuffer bbuf = new B2ByteBuffer();
		putToBuf(grp, bbuf);
		// The whole record is returned as a single-element array.
		return new String[] { bbuf.toString() };
	}

	/**
	 * Converts each export field into the matching DtaAnlExt field and appends its internal string
	 * in the group's field order.
	 */
	private static void putToBuf(B3DataGroupItem grp, B2ByteBuffer buf) {
		// jedes Feld ueber die Struktur DtaAnlExt in das interne Format bringen
		DtaAnlExt ext = new DtaAnlExt();
		for (String s : grp.fieldNames()) {
			B2DataElementItem src = (B2DataElementItem) grp.getItemByFieldName(s);
			B2DataElementItem dst = (B2DataElementItem) ext.getItemByFieldName(s);
			// Key items take the value as an external string with no class check.
			if (dst instanceof B2DataElementKeyItem) {
				dst.fromExternalString(src.toExternalString());
			} else {
				// A field not present in DtaAnlExt aborts the whole export with an exception.
				if (dst == null) 
					throw new RuntimeException("Feld >"+s+"< nicht in DtaAnlExt gefunden.");
				else {
					// An integer source feeding a decimal target is moved as an unscaled value
					// into a scaled setter; any other pair must be of the identical class.
					if (src instanceof B2DataElementIntegerItem && dst instanceof B2DataElementDecimalItem) {
						((B2DataElementDecimalItem) dst).setContentScaled( ((B2DataElementIntegerItem)src).getContentUnscaled());
					} else if (src.getClass() == dst.getClass()) {
						dst.copyFrom(src);
					} else {
						throw new RuntimeException("Feld >"+s+"< mit unterschiedlichen Klassen definiert.");
					}
				}
			}
			
			buf.add(dst.toInternalString());
		}
	}
}
