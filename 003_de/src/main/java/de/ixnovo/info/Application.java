/*
 * Receives prefixed request buffers for asset transactions, dispatches them by transaction state
 * to a backend chosen from configuration, and writes a status prefix plus an optional result back.
 * execute reads the prefix and calls one handler; each handler parses its request, calls init with
 * the configuration carried in the request key, then delegates to the current InfomaApplication.
 * init rebuilds that backend only when the configuration differs from the last one applied,
 * choosing direct SQL access or one of two web-service clients by version. Static helpers support
 * export by filling asset numbers from a time-seeded counter and splitting export fields into a
 * main row and up to four component rows of pipe-separated text.
 */
package de.ixnovo.info;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementNumericItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.data.DtaComboBoxSKey;
import de.ixnovo.Kai.data.DtaReqContainer;
import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.Kai.shared.exception.AnlbuException;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import de.ixnovo.halloServer.messages.MsgPrefix3;

import jakarta.xml.ws.WebServiceException;

import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

public class Application extends AbstractApplication {
	/**
	 * Backend built by init and replaced whenever the configuration changes; it stays null until
	 * the first successful init and after destroy.
	 */
	private InfomaApplication infomaApplication;
	/**
	 * Clone of the last configuration that built a backend successfully; init compares incoming
	 * parameters against it to skip rebuilding.
	 */
	private B2DataItem configParams = null;
	/**
	 * Status text sent back in the response prefix; execute resets it per request and the handlers
	 * or catch blocks set it.
	 */
	private String messageText;
	/**
	 * Numeric status for the response prefix: 0 on success, 99 for an unknown transaction, 77 for
	 * web-service errors, 66 for other failures, or the code carried by an AnlbuException.
	 */
	private int returnCode;

	/** Version des anzubindenden Infoma-Systems */
	private String version;

	/** Wert fuer die Feldnamen der Anlagennummer innerhalb der HxML */
	private static String[] nummerFieldName = new String[5];
	
	/** Startwert fuer interne Anlagennummer */
	private static long baseAnlNr;
	
	/** Feldname fuer Abgang bei Infoma */
	private static String abgangFieldName;
	
	static {
		// Seeds the counter with the current time in tenths of a second, so numbers from a later
		// start begin above earlier ones; for example 1234567 ms gives 12345.
		baseAnlNr = System.currentTimeMillis() / 100;
		
		// Looks up, in the "info" Dialog resource, the field whose database name is the inactive
		// flag; getAbgangText reads the value under this name.
		abgangFieldName = XML.getValueFromDocument("info", "Dialog", "//feld[dbfieldname='[Fixed Asset].[Inactive]']", "./@name");
		
		// Index 0 holds the main asset number field from the Export resource, and indexes 1 to 4
		// hold the component number fields; a lookup that finds nothing leaves its entry null, and
		// getExportString then skips numbering for that row.
		nummerFieldName[0] = XML.getValueFromDocument("info", "Export", "//feld[dbfieldname='[Fixed Asset].[No_]']", "./@name");
		nummerFieldName[1] = XML.getValueFromDocument("info", "Export", "//feld[dbfieldname='s1No_']", "./@name");
		nummerFieldName[2] = XML.getValueFromDocument("info", "Export", "//feld[dbfieldname='s2No_']", "./@name");
		nummerFieldName[3] = XML.getValueFromDocument("info", "Export", "//feld[dbfieldname='s3No_']", "./@name");
		nummerFieldName[4] = XML.getValueFromDocument("info", "Export", "//feld[dbfieldname='s4No_']", "./@name");
	}
	
	
	private void init(B2DataElementStringItem configParams2) {
		// Rebuilds only on the first call or when the content differs from the saved parameters,
		// so repeated requests with the same configuration reuse one backend.
		if(configParams == null || !configParams2.isContentEqual(configParams))
		{
			try {
				Properties properties = new Properties();
				// The parameter content is compressed properties text and is trimmed before
				// decompressing.
				properties.load(new StringReader(B2Utils.decompress(configParams2.getContent().trim())));
				
				version = properties.getProperty("version", "10.1.0.0");
			
				String dbName = properties.getProperty("dbName", null);
				String dbClass = properties.getProperty("dbClass", null);
			
				// Vorherige Instanz freigeben, bevor eine neue aufgebaut wird
				destroy();
				// Cleared before the new backend is built, so if construction throws, the next
				// request sees no saved parameters and tries again.
				configParams = null;
			
				// Mit DB-Parametern direkt auf den SQL-Server, sonst je nach Version ueber das Web-Service
				if(dbName != null && dbClass != null)
					infomaApplication = new InfomaSql(configParams2);
				else if (compareVersion(version, "19.1.1.0") < 0) 
					infomaApplication = new InfomaWeb(configParams2);
				else 
					infomaApplication = new InfomaWeb19(configParams2);
			
				// wenn die Initialisierung erfolgreich war, koennen die Parameter gesichert werden, ansonsten
				// wird diese Prozedur wiederholt!
				configParams = (B2DataItem) configParams2.clone();
			}
			catch(InvocationTargetException ite) {
				// Rethrows the cause wrapped inside the InvocationTargetException rather than the
				// wrapper, so execute reports the backend's own error.
				throw new RuntimeException(ite.getTargetException());
			}
			catch(Throwable t) {
				throw new RuntimeException(t);
			}
		}
	}

	static int compareVersion(String a, String b) {
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String sa = i < pa.length ? pa[i].trim() : "0";
			String sb = i < pb.length ? pb[i].trim() : "0";
			int c = (sa.matches("\\d{1,18}") && sb.matches("\\d{1,18}"))
					? Long.compare(Long.parseLong(sa), Long.parseLong(sb))
					: sa.compareTo(sb);
			if (c != 0)
				return c;
		}
		return 0;
	}

	@Override
	public void destroy() {
		if(infomaApplication != null) {
			infomaApplication.destroy();
			infomaApplication = null;
		}
	}
	
	@Override
	public synchronized void execute(B2ByteBuffer request, B2ByteBuffer response)
	{
		// The prefix is read first; its transaction state selects the handler and its operation
		// code is passed through to it.
		MsgPrefix3 messagePrefix = new MsgPrefix3();
		messagePrefix.liesDich(request);		
		String tranZustand = messagePrefix.tranZustand.toString().trim();
		String opCode = messagePrefix.opeCode.toString().trim();
		// returnCode and messageText are instance fields that are reset on every call, so execute
		// is synchronized and runs one request at a time on one instance.
		returnCode = 0;
		messageText = "";
		B2DataItem messageResponse = null;

		// Each handler consumes the rest of the request buffer after the prefix.
		try {
			if (tranZustand.equals("ANLQRY"))
				messageResponse = anlqry(request, opCode);

			else if (tranZustand.equals("ANLGET"))
				messageResponse = anlget(request, opCode);
			
			else if (tranZustand.equals("ANLPUT"))
				messageResponse = anlput(request, opCode);

			else if (tranZustand.equals("ANLBOX"))
				messageResponse = anlbox(request, opCode);

			else if (tranZustand.equals("ANLDLG"))
				messageResponse = anldlg(request, opCode);

			else {
				returnCode = 99;
				messageText = "Funktion nicht implementiert: " + tranZustand;
			}
		} 
		catch(AnlbuException ie) {
			returnCode = ie.getReturnCode();
			messageText = ie.getMessage();
		}
		catch(WebServiceException wse) {
			returnCode = 77;
			messageText = wse.getMessage();
		}
		catch(Throwable t) {
			Throwable t1 = B2Utils.getCause(t);
			returnCode = 66;
			B2Protocol.getInstance().severe("Fehler in INFOMA-Schnittstelle");
			B2Protocol.getInstance().severe(t1.getMessage());
			// Falls back to toString when the root cause has no message, so the prefix never gets
			// a null text.
			messageText = t1.getMessage() != null ? t1.getMessage() : t1.toString();
			B2Protocol.getInstance().error(t1);
			
			// Geschwaetzige Zusaetze des Web-Service aus der Fehlermeldung entfernen
			messageText = messageText.replaceAll("Client received SOAP Fault from server: ", "");
			messageText = messageText.replaceAll(" Please see the server log to find more detail regarding exact cause of the failure.", "");
		}

		// The prefix is reused for the reply: the version is emptied, the status fields are
		// filled, and it is written before any result body.
		messagePrefix.versionNumber.setContent("");
		messagePrefix.returnCode.setContent("" + returnCode);
		messagePrefix.fehlermeldung.fromExternalString(messageText);

		messagePrefix.schreibDich(response);
		// On failure or an unknown transaction no body follows the prefix.
		if(messageResponse != null)
			messageResponse.schreibDich(response);
	}

	/**
	 * ANLQRY
	 **/
	private B2DataItem anlqry(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageQryRequest req = XML.createQryReq("info", "Dialog", null);
		// The response is built in extended form only when the operation code is "EQRY".
		B3MessageQryResponse resp = XML.createQryResp("info", "Dialog", opCode.equals("EQRY"));
		req.liesDich(b);
		// init must run before the delegate call, because the backend is only created or switched
		// here from the configuration inside the search key.
		init(((DtaReqContainer) req.sKey).configParams);
		return infomaApplication.anlqry(req, resp, opCode);
	}

	/**
	 * ANLGET
	 **/
	private B2DataItem anlget(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageGetRequest  req  = XML.createGetReq("info", "Dialog", null);
		B3MessageGetResponse resp = null;
		req.liesDich(b);
		init(((DtaReqContainer)req.pKey).configParams);
		return infomaApplication.anlget(req, resp, opCode);
	}

	/**
	 * ANLPUT
	 **/
	private B2DataItem anlput(B2ByteBuffer b, String opCode) throws Exception {
		B3MessagePutRequest req = XML.createPutReq("info", "Dialog", null);
		B3MessagePutResponse resp = XML.createPutResp("info", "Dialog");
		req.liesDich(b);
		// Configuration is taken from the first primary-key row of the put request.
		init(((DtaReqContainer)req.getPKeyZeile(0)).configParams);
		return infomaApplication.anlput(req, resp, opCode);
	}

	/**
	 * ANLBOX
	 **/
	private B2DataItem anlbox(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageQryRequest req  = MessageFactory.newQryReq(MessageFactory.qryAnlComboReq);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryAnlComboResp);
		req.liesDich(b);
		// Combo-box requests carry their configuration in a dedicated key type rather than the
		// request container.
		init(((DtaComboBoxSKey) req.sKey).configParams);
		return infomaApplication.anlbox(req, resp, opCode);
	}

	/**
	 * ANLDLG
	 **/
	private B2DataItem anldlg(B2ByteBuffer b, String opCode) throws Exception {
		B3MessagePutRequest req = XML.createPutReq("info", "Dialog", null);
		B3MessageGetResponse resp = null;
		req.liesDich(b);
		init(((DtaReqContainer) req.getPKeyZeile(0)).configParams);
		return infomaApplication.anldlg(req, resp, opCode);
	}

	/**
	 * Bauen Anlagendialog aus der Basisdatei oder nicht?
	 * @return boolean
	 */
	public static boolean canDialogNeuanlage() { return true; }
	
	/**
	 * Bauen DDLG-Bildschirm aus der Basisdatei als Verbindungsdialog oder nicht?
	 * @return boolean
	 */
	public static boolean canDialogVerbinden() { return true; }
	/**
	 * Ueberleitung der Anlagegueter direkt auf den Server. Muss die Schnittstelle
	 * dies unterstuetzen?
	 * @return boolean
	 */
	public static boolean canDirektUeberleitung() {
		return true;
	}
	
	/**
	 * Ist Abgleich mit Anlagenmdatei und physischer Bestand noch offen oder 
	 * bedarfsweise nachholbar?
	 * @return boolean
	 */
	public static boolean canAnlagenAbgleich() {
		return true;
	}
	
	/**
	 * Unterstuetzt das Anlagenverwaltungssystem Verschrottung eines Guts 
	 * oder nicht?
	 * @return boolean
	 */
	public static boolean canVerschrottung() {
		return true;
	}
	
	/**
	 * Muss die Geraeteanlage bei jeder Bewegung eines Guts sofort mit einer neuen
	 * Anlagennummer versehen werden?
	 * @return boolean
	 */
	public static boolean supportsNummernKreis() {
		return true;
	}
	
	/**
	 * Empties every date field of the group whose text form is "01.01.1753"; only the group's
	 * direct fields are examined.
	 */
	public static void clearDate1753(B3DataGroupItem grp) {
		for(B2DataItem item : grp.getFields()) {
			if(item instanceof B2DataElementDateItem) {
				if (item.toString().equals("01.01.1753")) {
					// Datum 01.01.1753 wird geleert
					((B2DataElementDateItem) item).setContent("");
				}
			}
		}
	}
	
	/**
	 * Liefert den Abgang-Dialogtext.
	 */
	public static String getAbgangText(Map<String, AnlTabField> mFields) {
		// Any non-blank value in the inactive field marks the asset as gone; a missing or blank
		// field yields an empty text.
		AnlTabField atf = mFields.get(abgangFieldName);
		if(atf != null && atf.getStringValue().trim().length() > 0)
			return "abgegangen";
		else
			return "";
	}
	
	/**
	 * Liefert den Default-Export-String.
	 */
	public static String[] getExportString(int lineNr, Map<String, AnlTabField> mFields, String exportKoppelFieldName) 
	{
		//////////////////////////////////////////////////////////////////////////////////////
		// Anlagennummer beruecksichtigen
		//////////////////////////////////////////////////////////////////////////////////////
		String newAnlNum = createNewAnlNum();
		
		if(nummerFieldName != null) {
			AnlTabField nummerField = mFields.get(nummerFieldName[0]);
			// An existing main number is kept and reused; only an empty field receives the newly
			// drawn number, which is otherwise discarded.
			if (nummerField.isEmpty())
				nummerField.setStringValue(newAnlNum);
			else
				newAnlNum = nummerField.getStringValue();
		}
		// The coupling field, when named, always receives the same number as the main asset field.
		if(exportKoppelFieldName != null)
			mFields.get(exportKoppelFieldName).setStringValue(newAnlNum);
	
		// Auf der Basis XML-Datei alle Standardfelder registrieren und rausschreiben		
		B3DataGroupItem grp = new B3DataGroupItem();
		// The group is built from the Export resource and then filled from the dialog field
		// values.
		XML.registerItemsFromResource("info", "Export", grp, true, false, true);
		XML.mapAtf2AnlDta(mFields, grp);
		
		// Die Felder A0001 und A0002 nicht exportieren
		grp.deRegister("A0001");
		grp.deRegister("A0002");

		//////////////////////////////////////////////////////////////////////////////////////
		// Komponenten herausfiltern
		//////////////////////////////////////////////////////////////////////////////////////				
		B3DataGroupItem[] zeilen = {
				new B3DataGroupItem(),
				new B3DataGroupItem(),
				new B3DataGroupItem(),
				new B3DataGroupItem(),
				new B3DataGroupItem()
		};
				
		// Fields whose names start with A1 to A4 go to component row 1 to 4, and all others go to
		// the main row 0; for example "A2330" goes to row 2 and "A0100" to row 0.
		for(String key : grp.fieldNames()) {
			int znr = -1;
			if(key.matches("^A[1-4].*"))
				znr = Integer.valueOf(key.substring(1,2));
			else
				znr = 0;
				
			zeilen[znr].registerItem(grp.getItemByFieldName(key));
		}
			
		/////////////////////////////////////////////////////////////////////////////////
		// SO-Felder zusammenbauen und die Zeilen aufloesen, wenn kein SO-Eintrag
		// in einer Zeile eingetragen worden ist
		/////////////////////////////////////////////////////////////////////////////////
		boolean hasSoPos = false;
		// A component row is kept only if its A<i>330 field exists and is either not numeric or
		// numeric but non-zero; otherwise it is set to null and left out of the output.
		for(int i = 1; i < zeilen.length; i++) {
			String fieldName = "A" + i + "330";
			
			// Zeilen ohne Eintrag im Feld A<i>330 nicht in die Datenstruktur aufnehmen
			B2DataItem item = zeilen[i].getItemByFieldName(fieldName);
			// Example: row 3 with A3330 numeric and zero is dropped, while the same field holding
			// 5 keeps row 3 and turns on component output.
			if(item != null && (!(item instanceof B2DataElementNumericItem) || !((B2DataElementNumericItem)item).isContentZero())) {
				hasSoPos = true;
			}
			else {
				zeilen[i] = null;
			}
		}
			
		ArrayList<String> al = new ArrayList<String>();
		StringBuffer sb = new StringBuffer();
			
		// With components, the main row gets type "1" in A0270 and its own number in A0280,
		// linking the components to it.
		if(hasSoPos) {
			((B2DataElementItem)zeilen[0].getItemByFieldName("A0270")).fromExternalString("1");
			B2DataElementItem componentOfMainAsset = (B2DataElementItem)zeilen[0].getItemByFieldName("A0280");
			componentOfMainAsset.fromExternalString(mFields.get(nummerFieldName[0]).getStringValue());
				
			// The CSV writer appends a delimiter after each field, so the last character is cut
			// off; "a|b|" becomes "a|b".
			Methods.getItemAsCSVString(sb, zeilen[0], '|', false);
			// Letzten Delimiter wegschneiden
			al.add(sb.toString().substring(0, sb.toString().length() - 1));
				
			for(int i = 1; i < zeilen.length; i++) {
				if(zeilen[i] != null) {
					// Nur wenn fuer die Zeile ein Nummernfeld definiert ist, Nummer und Werte ergaenzen
					if(nummerFieldName[i] != null) {
						// A component without a number gets a fresh one from the shared counter,
						// distinct from the main asset number.
						if(((B2DataElementItem)zeilen[i].getItemByFieldName("A" + i + "020")).isContentEmpty())
							((B2DataElementItem)zeilen[i].getItemByFieldName("A" + i + "020")).fromExternalString(createNewAnlNum());
						
						((B2DataElementItem)zeilen[i].getItemByFieldName("A" + i + "270")).fromExternalString("3");
						zeilen[i].getItemByFieldName("A" + i + "280").copyFrom(componentOfMainAsset);
	
						// Einige Felder der SO-Felder mit den HO-Werten auffuellen
						zeilen[i].getItemByFieldName("A" + i + "100").copyFrom(zeilen[0].getItemByFieldName("A0100"));
						zeilen[i].getItemByFieldName("A" + i + "110").copyFrom(zeilen[0].getItemByFieldName("A0110"));
						zeilen[i].getItemByFieldName("A" + i + "160").copyFrom(zeilen[0].getItemByFieldName("A0160"));
						zeilen[i].getItemByFieldName("A" + i + "210").copyFrom(zeilen[0].getItemByFieldName("A0210"));
						zeilen[i].getItemByFieldName("A" + i + "220").copyFrom(zeilen[0].getItemByFieldName("A0220"));
						zeilen[i].getItemByFieldName("A" + i + "310").copyFrom(zeilen[0].getItemByFieldName("A0310"));
						zeilen[i].getItemByFieldName("A" + i + "320").copyFrom(zeilen[0].getItemByFieldName("A0320"));
						zeilen[i].getItemByFieldName("A" + i + "230").copyFrom(zeilen[0].getItemByFieldName("A0230"));
						zeilen[i].getItemByFieldName("A" + i + "300").copyFrom(zeilen[0].getItemByFieldName("A0300"));
					}
						
					// A new buffer per row keeps each returned string limited to one row.
					sb = new StringBuffer();
					Methods.getItemAsCSVString(sb, zeilen[i], '|', false);
					al.add(sb.toString().substring(0, sb.toString().length() - 1));
				}
			}
		}
		else {
			Methods.getItemAsCSVString(sb, zeilen[0], '|', false);
			// Letzten Delimiter wegschneiden
			al.add(sb.toString().substring(0, sb.toString().length() - 1));
		}		
		
		// Rows come out in order: main row first, then the kept component rows 1 to 4.
		return al.toArray(new String[] {});
	}

	/**
	 * Ermittelt die naechste verfuegbare Anlagennummer
	 */
	public static synchronized String createNewAnlNum() {
		// Post-increments the shared static counter under the class lock. Each call yields the
		// next number, for example 17000000000 and then 17000000001.
		return "" + baseAnlNr++;
	}
}
