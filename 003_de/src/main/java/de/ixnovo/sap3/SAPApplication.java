/*
 * Translates binary client requests into SAP JCo function calls for fixed assets and writes the
 * results back as response messages. execute reads a message prefix and dispatches on its
 * transaction state to four handlers: paged asset queries, single asset reads, asset create/change
 * with a commit, and value lists for combo boxes. Each handler parses its request, rebuilds the
 * connection config with init, derives a destination from the client number, fills import and
 * table parameters, runs the function and copies results into response items. Items and SAP fields
 * are matched through each item's db field name of the form "GROUP@FIELD", and fnMapping turns
 * such a name back into an item name. The config-derived fields and returnCode/messageText are
 * shared state that handlers set and execute writes into the response prefix; execute is
 * synchronized on the instance.
 */
package de.ixnovo.sap3;

import com.sap.conn.jco.JCoField;
import com.sap.conn.jco.JCoFieldIterator;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementNumericItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.data.DtaComboBox;
import de.ixnovo.Kai.data.DtaComboBoxSKey;
import de.ixnovo.Kai.data.DtaReqContainer;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import de.ixnovo.halloServer.messages.MsgPrefix3;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Schnittstelle zum SAP System - Anlagenmaske
 * 
 */
public class SAPApplication extends AbstractApplication {

  /**
   * Formats slot numbers as at least two digits, e.g. 1 gives "01" and 12 gives "12". setContent
   * appends the result to "GROUP@FIELD" names, so "DEPRECIATIONAREAS@AREA" becomes
   * "DEPRECIATIONAREAS@AREA01".
   */
  private static DecimalFormat areaFormatter = new DecimalFormat("00");
  /**
   * Text for the response prefix. execute resets it per request, and handlers overwrite it with
   * error texts or the SAP RETURN message.
   */
  private String messageText;
  /**
   * Status for the response prefix: 0 ok, 1 not found or SAP error, 98 unsupported opCode or
   * layout/function problem, 99 unknown transaction state, 66 any exception.
   */
  private int returnCode;
  /**
   * Directory for XML dumps of function parameters and tables. null disables all dumping. It is
   * reassigned from the "DumpDir" property on every init and is shared by all instances.
   */
  private static String dumpDir = null;
  // Name des Feldes, welches die Koppelnummer enthält.
  private String dialogKoppelFieldName;
  /**
   * Company codes from the "Buchungskreise" property. It is rebuilt on every init. An empty list
   * means anlput accepts any company code and anlqry searches none when the request names no code.
   */
  private static List<String> buckrList = null;
  /**
   * Per company code, the raw ";"-separated entries of its "Anlagenklassen-<code>" property.
   * initSelectionCriteria turns them into asset class filters.
   */
  private static Map<String, String[]> anlkList = null;
  /**
   * JCo logon properties built by init. getDestination adds the client number and hashes the whole
   * set into the destination name.
   */
  private Properties logonProps = null;
  /**
   * Maps a db field name such as "DEPRECIATIONAREAS@DEP_KEY01" to the item name used in the Dialog
   * layout. It is loaded once when the class is initialized.
   */
  private static Map<String, String> fnMapping = XML.getATF2FNMapping("sap3", "Dialog");

  /**
   * Item names are looked up once, by db field name, in the Dialog layout. The rest of the code
   * can then address the client, company code, asset and subnumber items whatever the layout calls
   * them.
   */
  private static final String MANDANT = XML.getValueFromDocument("sap3", "Dialog", "//feld[dbfieldname='MANDANT']",
      "./@name");
  private static final String KEY_COMPANYCODE = XML.getValueFromDocument("sap3", "Dialog",
      "//feld[dbfieldname='KEY@COMPANYCODE']", "./@name");
  private static final String GENERALDATA_ASSET = XML.getValueFromDocument("sap3", "Dialog",
      "//feld[dbfieldname='GENERALDATA@ASSET']", "./@name");
  private static final String GENERALDATA_SUBNUMBER = XML.getValueFromDocument("sap3", "Dialog",
      "//feld[dbfieldname='GENERALDATA@SUBNUMBER']", "./@name");

  /**
   * When true, init selects the /DZBW/ variants of the list and create functions, and
   * anlget/anlput also handle the ET_AUE group.
   */
  private boolean ust2b = false;
  private String fnGetList;
  private String fnCreate;

  /**
   * Config holen und Startwerte vorbelegen
   * 
   * @param configParams
   */
  private void init(B2DataElementStringItem configParams) {
    // Every handler calls this right after reading its request, so every config value is rebuilt
    // from that request's config item. Any failure is rethrown unchecked, and execute turns it
    // into returnCode 66.
    try {
      // Config laden
      Properties properties = new Properties();
      // The config text arrives compressed inside the item content. It is trimmed, decompressed
      // and then parsed as properties text.
      properties.load(new StringReader(B2Utils.decompress(configParams.getContent().trim())));

      dumpDir = properties.getProperty("DumpDir", null);

      // A property can override the search field name. Otherwise the layout field flagged
      // isKoppelNummer='X' is used.
      dialogKoppelFieldName = properties.getProperty("dialogKoppelnummerFeld",
          XML.getValueFromDocument("sap3", "Dialog", "//feld[@isKoppelNummer='X']", "./@name"));

      // alle Buchungskreise
      buckrList = new ArrayList<>();
      // Splitting with limit -1 keeps trailing empty parts, and the loop below drops them along
      // with blanks. For example, "1000; 2000;;" yields [1000, 2000].
      String[] buckrArray = properties.getProperty("Buchungskreise", "").split(";", -1);
      for (String s : buckrArray) {
        if (s.trim().length() > 0)
          buckrList.add(s.trim());
      }

      // Anlagenklassen zu jedem Buchungskreis
      anlkList = new HashMap<>();
      // Only configured company codes get class filters. A code without an "Anlagenklassen-"
      // property is searched without any class restriction.
      for (String bukr : buckrList) {
        String anlkProp = properties.getProperty("Anlagenklassen-" + bukr, null);
        if (anlkProp != null)
          anlkList.put(bukr, anlkProp.split(";", -1));
      }

      // A fresh object on each init, so keys from an earlier config do not survive into the next
      // destination hash.
      logonProps = new Properties();
      String user = properties.getProperty("user", null);
      String password = null;
      // User and password are only set when a non-empty user is configured. The stored password is
      // AES-decrypted before it is passed to JCo.
      if (user != null && !user.isEmpty()) {
        password = properties.getProperty("password", null);
        if (password != null)
          password = B2Utils.decryptAES(password);
        logonProps.put("jco.client.user", user);
        if (password != null)
          logonProps.put("jco.client.passwd", password);
      }
      // Three key families are copied. "sapa_jco.client.*" loses its first five characters, so
      // "sapa_jco.client.ashost" becomes "jco.client.ashost". "jco.client.*" and
      // "jco.destination.*" are copied unchanged. Because this runs after the user block, a
      // configured "jco.client.user" key replaces the user set above.
      for (Object key : properties.keySet()) {
        if (key.toString().startsWith("sapa_jco.client"))
          logonProps.put(key.toString().substring(5), properties.get(key));
        if (key.toString().startsWith("jco.client"))
          logonProps.put(key, properties.get(key));
        if (key.toString().startsWith("jco.destination"))
          logonProps.put(key, properties.get(key));
      }
      // Only the value "true", in any letter case, enables the mode. A missing or other value
      // leaves it off.
      ust2b = properties.getProperty("ust2b", "false").equalsIgnoreCase("true");
      fnGetList = ust2b ? "/DZBW/KAI_FIXEDASSET_GETLIST" : "BAPI_FIXEDASSET_GETLIST";
      fnCreate = ust2b ? "/DZBW/KAI_FIXEDASSET_CREATE1" : "BAPI_FIXEDASSET_CREATE1";
    } catch (Throwable t) {
      throw new RuntimeException(t);
    }
  }

  /**
   * Nothing to release: dump writers close after each write, and all other state is replaced on
   * the next init.
   */
  @Override
  public void destroy() {
  }

  /**
   * Entry point for one request. Exactly one prefix is always written to the response, followed by
   * the handler's response body only when a handler returned one.
   */
  @Override
  public synchronized void execute(B2ByteBuffer request, B2ByteBuffer response) {
    // sehe nach, was gewünscht ist
    MsgPrefix3 messagePrefix = new MsgPrefix3();
    // The prefix must be read first, because each handler then reads its own message from the
    // remaining request bytes.
    messagePrefix.liesDich(request);
    String tranZustand = messagePrefix.tranZustand.toString().trim();
    String opCode = messagePrefix.opeCode.toString().trim();

    // defaults
    returnCode = 0;
    // Reset because these are instance fields that still hold the previous request's result.
    messageText = "";

    // default: keine Message melden
    B2DataItem messageResponse = null;

    // ACHTUNG: nur wenn eine Message unbedingt angemeldet werden muß, dann dies messageResponse zuführen!

    try {
      // gib die entsprechende Antwortmessage weiter
      // Anlagen-Stammdatenabfrage
      if (tranZustand.equals("ANLQRY")) {
        // Each handler returns its response object even when it sets an error code, so the body is
        // written along with the error prefix.
        messageResponse = anlqry(request, opCode);

      } else if (tranZustand.equals("ANLGET")) {
        messageResponse = anlget(request, opCode);

      } else if (tranZustand.equals("ANLPUT")) {
        messageResponse = anlput(request, opCode);

      } else if (tranZustand.equals("ANLBOX")) { // Comboboxen
        messageResponse = anlbox(request, opCode);

      } else {
        // An unknown transaction state leaves messageResponse null, so only the prefix goes out.
        returnCode = 99;
        messageText = "Funktion nicht implementiert: " + tranZustand;
      }
    } catch (Throwable t) {
      // Exceptions from init, from SAP calls and from RETURN checks all land here. The handler's
      // assignment never completed, so messageResponse stays null and only the prefix carries code
      // 66 and the exception message.
      returnCode = 66;
      B2Protocol.getInstance().severe("Fehler in SAP-Schnittstelle");
      B2Protocol.getInstance().severe(t.getMessage());
      messageText = t.getMessage();
      B2Protocol.getInstance().error(t);
    }

    // The prefix is reused for the reply: version cleared, status and text filled in, and the
    // prefix written before any body.
    messagePrefix.versionNumber.setContent("");
    messagePrefix.returnCode.setContent("" + returnCode);
    messagePrefix.fehlermeldung.fromExternalString(messageText);
    messagePrefix.schreibDich(response);
    if (messageResponse != null) {
      // da ist noch was
      messageResponse.schreibDich(response);
    }
  }

  // Anlagen Query
  private B2DataItem anlqry(B2ByteBuffer b, String opCode) throws Exception {
    // liefere die Antwort
    B3MessageQryRequest req = XML.createQryReq("sap3", "Dialog", null);
    // Asset search for opCode IQRY. It walks the company codes one at a time, calling the list
    // function once per code, until the response's row capacity is full. The response token
    // records where the next page should resume.
    B3MessageQryResponse resp = XML.createQryResp("sap3", "Dialog");

    // The request must be parsed before init, because the config item sits inside the search key.
    req.liesDich(b);

    init(((DtaReqContainer) req.sKey).configParams);

    // Any other opCode returns the empty response with code 98.
    if (opCode.equals("IQRY")) { // Query-Stammdaten
      // Merke Namen des Feld, mit dem gesucht wurde
      XML.addToQryResp(resp, "sap3", "Dialog", dialogKoppelFieldName);

      // The client number selects the destination, so different clients use separate registered
      // destinations.
      String mandant = req.sKey.getItemByFieldName(MANDANT).toString();
      String destinationName = getDestination(mandant);
      // A blank company code in the search key means all configured codes are searched in order.
      // Otherwise only the given code is searched.
      String sKeyBuckr = ((B2DataElementItem) req.sKey.getItemByFieldName(KEY_COMPANYCODE)).toExternalString().trim();
      // The token holds the 4-character company code followed by the asset continuation key. For
      // example, "1000" + "000000004711" + "0000" gives startBukr "1000" and token
      // "0000000047110000". A token of exactly four characters stays unchanged and adds no
      // continuation row, because it is shorter than 12.
      String token = req.token.toString().trim();
      String startBukr = "";
      if (token.length() >= 4)
        startBukr = token.substring(0, 4);
      if (token.length() > 4)
        token = token.substring(4);
      int count = 0;

      List<String> localBuckrList = new ArrayList<>();
      // Suchbuchungskreis
      if (sKeyBuckr.length() == 0)
        // alle Buchungskreise
        localBuckrList.addAll(buckrList);
      else
        localBuckrList.add(sKeyBuckr);
      // Resumes at the company code where the last page ended. On the first page, or when that
      // code is no longer listed, indexOf returns -1 and the search starts at index 0.
      int bukrIdx = Math.max(0, localBuckrList.indexOf(startBukr));

      // A new function object is fetched for each company code, so the tables filled for a
      // previous code are not carried over.
      for (int i = bukrIdx; i < localBuckrList.size() && count < resp.zeile.length; i++) {
        JCoFunction function = SAPAdapter.getFunction(destinationName, fnGetList);

        Iterator<?> it;
        // Insertion order follows the response layout, which fixes the order of setContent and of
        // the dumps.
        Map<String, JCoTable> tsMap = new LinkedHashMap<>();
        it = resp.zeile[0].fieldNameIterator();
        // Every response column contributes its db field group (the part before "@") as a table
        // name. Groups the function has no table for make the lookup throw and are only logged.
        while (it.hasNext()) {
          String fieldName = ((B2DataElementItem) resp.zeile[0].getItemByFieldName(it.next().toString()))
              .getDbFieldName();
          if (fieldName != null) {
            String[] s = fieldName.split("@", 2);
            try {
              tsMap.put(s[0], function.getTableParameterList().getTable(s[0]));
            } catch (Exception e) {
              B2Protocol.getInstance().info("Fieldgroup " + s[0] + " ignored.");
            }
          }
        }

        String buckr = localBuckrList.get(i);
        // The page size becomes MAXENTRIES, and "CP" makes text fields wildcard searches. The
        // continuation token only applies to the code where the last page stopped, so each later
        // code starts from its first asset.
        initSelectionCriteria(buckr, destinationName, function, tsMap, resp.zeile.length, req.sKey, "CP",
            buckr.equals(startBukr) ? token : "");

        // Rows are counted from GENERALDATA, so the response layout must contain at least one
        // GENERALDATA@ field.
        JCoTable generalData = tsMap.get("GENERALDATA");
        for (int ix = 0; ix < generalData.getNumRows() && count < resp.zeile.length; ix++) {
          // All tables are positioned on the same row index. setContent then rescans the slotted
          // groups itself and matches them to this GENERALDATA row.
          generalData.setRow(ix);
          it = tsMap.keySet().iterator();
          while (it.hasNext()) {
            tsMap.get(it.next()).setRow(ix);
          }
          // When dumping is on, the tables are written with this row index in their file names.
          dumpTables(ix, tsMap);

          B3DataGroupItem zeile = resp.getZeile(count);
          setContent(tsMap, zeile);
          // SAP data carries no client, so the client is copied from the request. The company code
          // is set from the loop, because the search key may have been blank.
          zeile.getItemByFieldName(MANDANT).copyFrom(req.sKey.getItemByFieldName(MANDANT));
          // Buchungskreis muss der gewünschte sein - hier am besten setzen
          ((B2DataElementItem) zeile.getItemByFieldName(KEY_COMPANYCODE)).fromExternalString(buckr);

          // count runs across all company codes. It limits the total to the response capacity and
          // is reported as the row count.
          count++;
          // Rewritten after every row, so the last row written becomes the resume point. The first
          // four characters must be the company code, since anlqry splits them off again on the
          // next request.
          resp.token.setContent(B2Convert.fill(buckr, 4) //
              + zeile.getItemByFieldName(GENERALDATA_ASSET).toString() //
              + zeile.getItemByFieldName(GENERALDATA_SUBNUMBER).toString());
        }
      }
      // The number of rows actually filled, which can be fewer than capacity once all codes are
      // exhausted.
      resp.count.setContent(count);

    } else {
      returnCode = 98;
      messageText = "Funktion nicht implementiert: " + opCode;
    }
    // Returned in every case. For an unknown opCode it is still empty.
    return resp;
  }

  // Anlagenstammdaten
  private B2DataItem anlget(B2ByteBuffer b, String opCode) throws Exception {
    // Reads one asset for opCode IANZ through the same list function. It uses exact "EQ" criteria
    // built from the primary key fields.
    B3MessageGetRequest req = XML.createGetReq("sap3", "Dialog", null);
    B3MessageGetResponse resp = XML.createGetResp("sap3", "Dialog");

    req.liesDich(b);

    // Config comes from the primary key container here, not the search key.
    init(((DtaReqContainer) req.pKey).configParams);

    if (opCode.equals("IANZ")) {

      String mandant = req.pKey.getItemByFieldName(MANDANT).toString();
      String destinationName = getDestination(mandant);
      JCoFunction function = SAPAdapter.getFunction(destinationName, fnGetList);

      Iterator<?> it;
      Map<String, JCoTable> tsMap = new LinkedHashMap<>();
      it = resp.data.fieldNameIterator();
      while (it.hasNext()) {
        String fieldName = ((B2DataElementItem) resp.data.getItemByFieldName(it.next().toString())).getDbFieldName();
        if (fieldName != null) {
          // Skipped: names without "@", KEY fields (they only select, they are not result tables)
          // and ET_AUE, which is added separately below. Unlike anlqry, an unknown group makes
          // getTable fail the whole request.
          String[] s = fieldName.split("@", 2);
          // skip
          if (s.length != 2 || s[0].equals("KEY") || s[0].equals("ET_AUE"))
            continue;
          tsMap.put(s[0], function.getTableParameterList().getTable(s[0]));
        }
      }
      // In ust2b mode, ET_AUE is read from the export parameters, not from the table parameters.
      if (ust2b)
        tsMap.put("ET_AUE", function.getExportParameterList().getTable("ET_AUE"));

      // MAXENTRIES 2 is one more than needed. A second row then shows that the key is not unique,
      // instead of one match being picked silently.
      initSelectionCriteria(req.pKey.getItemByFieldName(KEY_COMPANYCODE).toString(), destinationName, function, tsMap,
          2, req.pKey, "EQ", "");
      dumpTables(0, tsMap);

      JCoTable generalData = tsMap.get("GENERALDATA");
      // Outcomes: two rows give 98 "not unique", none give 1 "not found", and exactly one row
      // fills the response.
      if (generalData.getNumRows() > 1) {
        returnCode = 98;
        messageText = "Anlagen-Nummer nicht eindeutig";
      } else if (generalData.getNumRows() < 1) {
        returnCode = 1;
        messageText = "Anlagen-Nummer nicht gefunden";
      } else {
        // Every table is positioned on row 0. The slotted groups are rescanned inside setContent.
        it = tsMap.keySet().iterator();
        while (it.hasNext()) {
          tsMap.get(it.next()).setRow(0);
        }
        setContent(tsMap, resp.data);
        // Mandant und Buchungskreis müssen die gewünschten sein - hier am besten setzen
        resp.data.getItemByFieldName(MANDANT).copyFrom(req.pKey.getItemByFieldName(MANDANT));
        // Client and company code come from the request key, so the response shows exactly what
        // was asked for.
        resp.data.getItemByFieldName(KEY_COMPANYCODE).copyFrom(req.pKey.getItemByFieldName(KEY_COMPANYCODE));
      }

    } else {
      returnCode = 98;
      messageText = "Funktion nicht implementiert: " + opCode;
    }
    // The response is also returned on errors; its data then stays unfilled.
    return resp;
  }

  // Anlage updaten
  private B2DataItem anlput(B2ByteBuffer b, String opCode) throws Exception {
    // Writes assets. IWRT creates one with fnCreate, and IUPD changes one with
    // BAPI_FIXEDASSET_CHANGE. Both map filled data fields into import structures, slotted tables
    // and their "X" flag companions, then run the call and a commit inside one destination
    // context. Each opCode handles only the first key row and the first data row of the request.
    B3MessagePutRequest req;
    B3MessagePutResponse resp = XML.createPutResp("sap3", "Dialog");

    if (opCode.equals("IWRT")) {
      // The request is parsed with the Dialog layout, so every item already carries its db field
      // name.
      req = XML.createPutReq("sap3", "Dialog", null);
      req.liesDich(b);

      init(((DtaReqContainer) req.getPKeyZeile(0)).configParams);

      String mandant = ((DtaReqContainer) req.getPKeyZeile(0)).getItemByFieldName(MANDANT).toString();
      String destinationName = getDestination(mandant);
      String functionName = fnCreate;
      JCoFunction function = SAPAdapter.getFunction(destinationName, functionName);

      // in die ImportParameter haben die Keyfelder der Anlage reinzukommen
      JCoStructure structure = function.getImportParameterList().getStructure("KEY");
      String buckr = req.getPKeyZeile(0).getItemByFieldName(KEY_COMPANYCODE).toString();
      // The check only applies when company codes are configured. A rejected code raises an
      // exception, so the request ends with code 66.
      if (buckrList.size() > 0 && !buckrList.contains(buckr))
        throw new Exception(
            "Der SAP-Buchungskreis " + buckr + " ist nicht in den Verbindungsparametern konfiguriert.");
      structure.setValue("COMPANYCODE", buckr);
      String asset = req.getPKeyZeile(0).getItemByFieldName(GENERALDATA_ASSET).toString();
      if (asset != null && !asset.trim().isEmpty())
        structure.setValue("ASSET", asset);
      String subnumber = req.getPKeyZeile(0).getItemByFieldName(GENERALDATA_SUBNUMBER).toString();
      if (subnumber != null && !subnumber.trim().isEmpty())
        structure.setValue("SUBNUMBER", subnumber);

      // Zero numerics, empty other items, items without a db field name and names without "@" are
      // all skipped. Only filled, mapped fields reach SAP.
      Iterator<?> it = req.getDataZeile(0).fieldNameIterator();
      while (it.hasNext()) {
        B2DataElementItem item = (B2DataElementItem) req.getDataZeile(0).getItemByFieldName(it.next().toString());
        if ((item instanceof B2DataElementNumericItem && ((B2DataElementNumericItem) item).isContentZero())
            || (!(item instanceof B2DataElementNumericItem) && item.isContentEmpty()))
          continue;
        if (item.getDbFieldName() == null)
          continue;

        String[] sapKey = item.getDbFieldName().split("@", 2);
        if (sapKey.length != 2)
          continue;

        String sapStruct = sapKey[0];
        String sapField = sapKey[1];

        // Depreciation areas are slotted: the last two characters of the field are the slot. For
        // example, "DEPRECIATIONAREAS@AREA03" gives slot "03", which requires
        // "DEPRECIATIONAREAS@DEP_KEY03" to be mapped. That slot then fills one row from all
        // "...03" fields.
        if (sapStruct.equals("DEPRECIATIONAREAS")) {
          if (sapField.startsWith("AREA")) {
            // Checked again with isContentEmpty, because the earlier filter only tested numeric
            // items for zero.
            if (item.isContentEmpty())
              continue;
            String slot = sapField.substring(sapField.length() - 2);

            // nimm den AfABereich (korrekt mit 01 Format bezeichnet)
            B2DataElementItem depKeyItem = (B2DataElementItem) req.getDataZeile(0)
                .getItemByFieldName(fnMapping.get(sapStruct + "@DEP_KEY" + slot));
            // The DEP_KEY item only has to exist; a missing one aborts the request with an
            // exception.
            if (depKeyItem == null)
              throw new Exception("Feld " + sapStruct + "@DEP_KEY" + slot + " nicht gefunden.");

            JCoTable table = function.getTableParameterList().getTable("DEPRECIATIONAREAS");
            JCoTable tableX = function.getTableParameterList().getTable("DEPRECIATIONAREASX");

            // One row is appended to both tables for each filled AREA slot, so the value table and
            // the flag table stay aligned by row index.
            table.appendRow();
            tableX.appendRow();

            // setKai2SAPValues fills the row just appended, because appendRow makes the new row
            // current.
            setKai2SAPValues(sapStruct, table, tableX, req.getDataZeile(0), slot);
          }

        } else if (sapStruct.equals("INVESTMENT_SUPPORT")) {
          // Investitionszulagen - derzeit nur INV_SUPPORT_KEY

          if (sapField.startsWith("INV_SUPPORT_KEY")) {
            // Only INV_SUPPORT_KEY slots create rows. A slot whose key item is empty is skipped,
            // and this table has no flag companion.
            if (item.isContentEmpty())
              continue;
            // As with depreciation areas, the last two characters select the slot, e.g.
            // "INV_SUPPORT_KEY02" gives "02".
            String slot = sapField.substring(sapField.length() - 2);

            B2DataElementItem invSlItem = (B2DataElementItem) req.getDataZeile(0)
                .getItemByFieldName(fnMapping.get(sapStruct + "@INV_SUPPORT_KEY" + slot));
            if (invSlItem == null)
              throw new Exception("Feld " + sapStruct + "@INV_SUPPORT_KEY" + slot + " nicht gefunden.");
            if (invSlItem.isContentEmpty())
              continue;

            JCoTable table = function.getTableParameterList().getTable("INVESTMENT_SUPPORT");

            table.appendRow();
            setKai2SAPValues(sapStruct, table, null, req.getDataZeile(0), slot);
          }

        } else {
          // Anlagenstammdaten

          if (sapStruct.equals("ET_AUE")) {
            // im ustb-Standard ist es eine geslottete Struktur
            // DEZBW_AUE_UMST_UST_DILNW1 statt ET_AUE@DZBW_AUE_UMST
            if (!ust2b)
              continue;
            // Only slot "01" of ET_AUE is sent, as the import structure IS_AUE with the slot
            // digits removed. For example, "ET_AUE@FIELD01" becomes IS_AUE field "FIELD", while
            // "FIELD02" and later slots are dropped. Outside ust2b mode, ET_AUE fields are
            // ignored.
            String slot = sapField.substring(sapField.length() - 2);
            if (!slot.equals("01"))
              continue;

            sapStruct = "IS_AUE";
            sapField = sapField.substring(0, sapField.length() - 2);
          }

          // A null structure means the layout names a group the function lacks. The request then
          // stops with 98 before anything is sent to SAP.
          structure = function.getImportParameterList().getStructure(sapStruct);
          if (structure == null) {
            messageText = "Ungültiger SAP-Tabellenname im Anlagen-Tableau definiert: " + item.getDbFieldName();
            returnCode = 98;
            return resp;
          }
          // The field's SAP type from the metadata decides which conversion below is used.
          String sapFieldType = structure.getMetaData().getTypeAsString(sapField);
          String sapFieldValue = "";

          if (sapFieldType.equals("NUM") || sapFieldType.equals("FLOAT") || sapFieldType.equals("BCD")) {
            // kommagetrennte Zahlen

            // Punkte müssen entfernt werden (die 1.000er Punktation in Kai stört Java)
            sapFieldValue = item.toString().trim().replaceAll("\\.", "").replaceAll("\\,", ".").trim();

          } else {
            // Dates are sent in the item's internal form, not its display form.
            if (sapFieldType.equals("DATE"))
              sapFieldValue = item.toInternalString().trim();
            else
              sapFieldValue = item.toString().trim();
          }
          // A value that converts to empty is neither set nor flagged, so SAP leaves that field
          // unchanged.
          if (sapFieldValue.length() > 0) {
            structure.setValue(sapField, sapFieldValue);

            // IS_AUE has no flag structure, so its fields get no "X" marker.
            if (!sapStruct.equals("IS_AUE")) {
              // The flag structure is the original group name plus "X", using the same field name.
              // Two fields are named differently there: ORIG_ACQ_YR maps to ORIG_ACQ_YEAR and
              // PLATE_NO maps to LICENSE_PLATE_NO.
              String sapStructX = sapKey[0] + "X";
              String sapFieldX = sapField; // geht ja derzeit, vielleicht später nicht/ oder brauchen wir hier keins

              // UGLY FIELDNAMES HACK
              if (sapField.equals("ORIG_ACQ_YR"))
                sapFieldX = "ORIG_ACQ_YEAR";
              else if (sapField.equals("PLATE_NO"))
                sapFieldX = "LICENSE_PLATE_NO";

              JCoStructure structureX = function.getImportParameterList().getStructure(sapStructX);
              if (structureX == null) {
                messageText = "Ungültiger SAP-Tabellenname (X) im Anlagen-Tableau definiert: " + item.getDbFieldName();
                returnCode = 98;
                return resp;
              }
              // "X" in the flag structure marks the field as one to be applied.
              structureX.setValue(sapFieldX, "X");
            }
          }
        }

      }

      // The dump is taken after filling, so the files show exactly what is sent.
      dumpParameterList(function);

      // The create call and the commit run between beginContext and endContext on the same
      // destination. The finally block ends the context on every early return and on exceptions.
      SAPAdapter.beginContext(destinationName);
      try {
        SAPAdapter.executeFunction(destinationName, function);

        // export parameter
        structure = function.getExportParameterList().getStructure("RETURN");
        String return_type = structure.getString("TYPE");
        String return_message = structure.getString("MESSAGE");

        // RETURN TYPE "S" counts as success and "E" gives code 1. Anything else, including blank,
        // gives 98. In both error cases no commit is issued.
        if (!return_type.trim().equals("S") && !return_type.trim().equals("E")) {
          // ungültig
          messageText = return_message;
          returnCode = 98;
          return resp;
        } else if (return_type.trim().equals("E")) {
          returnCode = 1;
          messageText = return_message;
          return resp;
        }
        // On success the SAP message is still passed on as text, while the code stays 0.
        messageText = return_message;
        // der SAP will jetzt den Commit, sonst ist das Speichern nicht vollständig
        structure = function.getExportParameterList().getStructure("ASSETCREATED");
        resp.data.getItemByFieldName(MANDANT).copyFrom(req.getPKeyZeile(0).getItemByFieldName(MANDANT));
        resp.data.getItemByFieldName(KEY_COMPANYCODE)
            .copyFrom(req.getPKeyZeile(0).getItemByFieldName(KEY_COMPANYCODE));
        ((B2DataElementItem) resp.data.getItemByFieldName(GENERALDATA_ASSET))
            .fromExternalString(structure.getString("ASSET"));
        ((B2DataElementItem) resp.data.getItemByFieldName(GENERALDATA_SUBNUMBER))
            .fromExternalString(structure.getString("SUBNUMBER"));

        // The commit runs with WAIT "X". An "E" or "A" result sets code 1, but the created numbers
        // are already in the response.
        functionName = "BAPI_TRANSACTION_COMMIT";
        function = SAPAdapter.getFunction(destinationName, functionName);
        if (function == null) {
          messageText = "SAP-Funktion " + functionName + " nicht gefunden.";
          returnCode = 98;
          return resp;
        }

        function.getImportParameterList().setValue("WAIT", "X");
        dumpParameterList(function);
        SAPAdapter.executeFunction(destinationName, function);

        // export parameter
        structure = function.getExportParameterList().getStructure("RETURN");
        if (structure.getString("TYPE").trim().equals("E") || structure.getString("TYPE").trim().equals("A")) {
          returnCode = 1;
          messageText = structure.getString("MESSAGE");
        }

      } finally {
        SAPAdapter.endContext(destinationName);
      }

    } else if (opCode.equals("IUPD")) {
      // IUPD parses into generic group items, and copyDBFields then takes the db field names from
      // the layout template. The mapping loop below depends on those names.
      req = new B3MessagePutRequest(B3DataGroupItem.class, B3DataGroupItem.class);
      req.liesDich(b);
      B3MessagePutRequest reqtemplate = XML.createPutReq("sap3", "Dialog", null);
      copyDBFields(req.getPKeyZeile(0), reqtemplate.getPKeyZeile(0));
      copyDBFields(req.getDataZeile(0), reqtemplate.getDataZeile(0));

      // The config item is found by its literal name, because the generic groups have no typed
      // container.
      init((B2DataElementStringItem) req.getPKeyZeile(0).getItemByFieldName("configParams"));

      // The change function is fixed and does not depend on ust2b.
      String functionName = "BAPI_FIXEDASSET_CHANGE";
      String mandant = req.getPKeyZeile(0).getItemByFieldName(MANDANT).toString();
      String destinationName = getDestination(mandant);
      JCoFunction function = SAPAdapter.getFunction(destinationName, functionName);
      if (function == null) {
        messageText = "SAP-Funktion " + functionName + " nicht gefunden.";
        returnCode = 98;
        return resp;
      }

      // This dump shows the parameters before they are filled; the dump after the loop shows them
      // filled.
      dumpParameterList(function);

      // in die ImportParameter haben die Keyfelder der Anlage reinzukommen
      String buckr = req.getPKeyZeile(0).getItemByFieldName(KEY_COMPANYCODE).toString();
      if (buckrList.size() > 0 && !buckrList.contains(buckr))
        throw new Exception(
            "Der SAP-Buchungskreis " + buckr + " ist nicht in den Verbindungsparametern konfiguriert.");
      // Here the key fields are plain import parameters, not a KEY structure. Asset and subnumber
      // are set even when blank.
      function.getImportParameterList().setValue("COMPANYCODE", buckr);
      String asset = req.getPKeyZeile(0).getItemByFieldName(GENERALDATA_ASSET).toString();
      function.getImportParameterList().setValue("ASSET", asset);
      String subnumber = req.getPKeyZeile(0).getItemByFieldName(GENERALDATA_SUBNUMBER).toString();
      function.getImportParameterList().setValue("SUBNUMBER", subnumber);

      // The same field mapping as for IWRT, with the same skips, slot handling and number
      // conversion, but without the ET_AUE branch.
      Iterator<?> it = req.getDataZeile(0).fieldNameIterator();
      while (it.hasNext()) {
        B2DataElementItem item = (B2DataElementItem) req.getDataZeile(0).getItemByFieldName(it.next().toString());
        if ((item instanceof B2DataElementNumericItem && ((B2DataElementNumericItem) item).isContentZero())
            || (!(item instanceof B2DataElementNumericItem) && item.isContentEmpty()))
          continue;
        if (item.getDbFieldName() == null)
          continue;

        String[] sapKey = item.getDbFieldName().split("@", 2);

        if (sapKey.length != 2)
          continue;

        String sapStruct = sapKey[0];
        String sapField = sapKey[1];

        if (sapStruct.equals("DEPRECIATIONAREAS")) {
          if (sapField.startsWith("AREA")) {
            // Checked again with isContentEmpty, because the earlier filter only tested numeric
            // items for zero.
            if (item.isContentEmpty()) {
              continue;
            }
            String slot = sapField.substring(sapField.length() - 2);

            // nimm den AfABereich (korrekt mit 01 Format bezeichnet)
            B2DataElementItem depKeyItem = (B2DataElementItem) req.getDataZeile(0)
                .getItemByFieldName(fnMapping.get(sapStruct + "@DEP_KEY" + slot));
            if (depKeyItem == null) {
              throw new Exception("Feld " + sapStruct + "@DEP_KEY" + slot + " nicht gefunden.");
            }

            JCoTable table = function.getTableParameterList().getTable("DEPRECIATIONAREAS");
            JCoTable tableX = function.getTableParameterList().getTable("DEPRECIATIONAREASX");

            // One row per filled slot, appended to both tables so they stay aligned.
            table.appendRow();
            tableX.appendRow();

            setKai2SAPValues(sapStruct, table, tableX, req.getDataZeile(0), slot);
          }

        } else if (sapStruct.equals("INVESTMENT_SUPPORT")) {
          // Investitionszulagen - derzeit nur INV_SUPPORT_KEY

          if (sapField.startsWith("INV_SUPPORT_KEY")) {
            if (item.isContentEmpty())
              continue;
            String slot = sapField.substring(sapField.length() - 2);

            B2DataElementItem invSlItem = (B2DataElementItem) req.getDataZeile(0)
                .getItemByFieldName(fnMapping.get(sapStruct + "@INV_SUPPORT_KEY" + slot));
            if (invSlItem == null)
              throw new Exception("Feld " + sapStruct + "@INV_SUPPORT_KEY" + slot + " nicht gefunden.");
            // An empty support key leaves its slot out entirely.
            if (invSlItem.isContentEmpty())
              continue;

            JCoTable table = function.getTableParameterList().getTable("INVESTMENT_SUPPORT");

            table.appendRow();
            setKai2SAPValues(sapStruct, table, null, req.getDataZeile(0), slot);
          }

        } else {
          // Anlagenstammdaten
          JCoStructure structure = function.getImportParameterList().getStructure(sapStruct);
          // A null structure stops the request with 98 before any SAP call.
          if (structure == null) {
            messageText = "Ungültiger SAP-Tabellenname im Anlagen-Tableau definiert: " + item.getDbFieldName();
            returnCode = 98;
            return resp;
          }
          String sapFieldType = structure.getMetaData().getTypeAsString(sapField);
          String sapFieldValue = "";

          // Same conversion as in IWRT: "1.234,56" becomes "1234.56".
          if (sapFieldType.equals("NUM") || sapFieldType.equals("FLOAT") || sapFieldType.equals("BCD")) {
            // kommagetrennte Zahlen

            // Punkte müssen entfernt werden (die 1.000er Punktation in Kai stört Java)
            sapFieldValue = item.toString().trim().replaceAll("\\.", "").replaceAll("\\,", ".").trim();

          } else {
            if (sapFieldType.equals("DATE"))
              sapFieldValue = item.toInternalString().trim();
            else
              sapFieldValue = item.toString().trim();
          }

          // Only non-empty values are set and flagged; each one gets an "X" in the group's flag
          // structure.
          if (sapFieldValue.length() > 0) {
            structure.setValue(sapField, sapFieldValue);

            String sapStructX = sapKey[0] + "X";
            String sapFieldX = sapField; // geht ja derzeit, vielleicht später nicht

            // UGLY FIELDNAMES HACK
            if (sapField.equals("ORIG_ACQ_YR"))
              sapFieldX = "ORIG_ACQ_YEAR";
            else if (sapField.equals("PLATE_NO"))
              sapFieldX = "LICENSE_PLATE_NO";

            // A missing flag structure also stops the request with 98, before any SAP call.
            JCoStructure structureX = function.getImportParameterList().getStructure(sapStructX);
            if (structureX == null) {
              messageText = "Ungültiger SAP-Tabellenname (X) im Anlagen-Tableau definiert: " + item.getDbFieldName();
              returnCode = 98;
              return resp;
            }
            structureX.setValue(sapFieldX, "X");
          }
        }
      }

      dumpParameterList(function);

      // Same context, RETURN and commit handling as IWRT. No created numbers are read, so the
      // response data is not filled here.
      SAPAdapter.beginContext(destinationName);
      try {
        SAPAdapter.executeFunction(destinationName, function);

        // export parameter
        JCoStructure structure = function.getExportParameterList().getStructure("RETURN");
        String return_type = structure.getString("TYPE");
        String return_message = structure.getString("MESSAGE");

        if (!return_type.trim().equals("S") && !return_type.trim().equals("E")) {
          // ungültig
          messageText = return_message;
          returnCode = 98;
          return resp;
        } else if (return_type.trim().equals("E")) {
          returnCode = 1;
          messageText = return_message;
          return resp;
        }
        messageText = return_message;

        // der SAP will jetzt den Commit, sonst ist das Speichern nicht vollständig
        functionName = "BAPI_TRANSACTION_COMMIT";
        function = SAPAdapter.getFunction(destinationName, functionName);
        if (function == null) {
          messageText = "SAP-Funktion " + functionName + " nicht gefunden.";
          returnCode = 98;
          return resp;
        }

        function.getImportParameterList().setValue("WAIT", "X");
        dumpParameterList(function);
        SAPAdapter.executeFunction(destinationName, function);

        // export parameter
        structure = function.getExportParameterList().getStructure("RETURN");
        if (structure.getString("TYPE").trim().equals("E") || structure.getString("TYPE").trim().equals("A")) {
          returnCode = 1;
          messageText = structure.getString("MESSAGE");
        }

      } finally {
        SAPAdapter.endContext(destinationName);
      }
    } else {
      returnCode = 98;
      messageText = "Funktion nicht implementiert: " + opCode;
    }

    return resp;
  }

  /**
   * Konfiguration der Basis-Kriterien und des Suchbegriffes
   * 
   * @param buckr
   * @param destinationName Verbindungsname
   * @param function BAPI-Funktion
   * @param tables Liste der Resultattabellen
   * @param maxEntries Anzahl der maximalen Resultatssätz
   * @param grp Daten-Container
   * @param option OPTION für Tabelle SELECTIONCRITERIA: EQ oder CP
   * @throws Exception
   */
  private void initSelectionCriteria(String buckr, String destinationName, JCoFunction function,
      Map<String, JCoTable> tables, int maxEntries, B3DataGroupItem grp, String option, String token) throws Exception {

    // setzen a) maximum entries; b) immer fest Buchungkreis
    function.getImportParameterList().setValue("MAXENTRIES", "" + maxEntries);
    // The page size is sent as MAXENTRIES, and every call is restricted to the single given
    // company code.
    function.getImportParameterList().setValue("COMPANYCODE", buckr);

    // logischerweise werden für alle Tabs Schlüsselfelder benötigt - also schalten wir einfach alle Tabs bei der
    // Suche an.
    // Alternativ könnte man den Langtext dazu laden, nur das kostet Zeit.
    JCoStructure structureX = function.getImportParameterList().getStructure("REQUESTEDTABLESX");

    // SELECTIONCRITERIA gets one row per condition, each with PARAMETER, FIELD, SIGN, OPTION and
    // LOW, plus HIGH for intervals.
    JCoTable table = function.getTableParameterList().getTable("SELECTIONCRITERIA");
    // Every result group must be a field of REQUESTEDTABLESX, and each gets its flag so SAP
    // returns that table. ET_AUE is excluded.
    Iterator<String> it = tables.keySet().iterator();
    while (it.hasNext()) {
      // schalte alle Zielfelder frei
      String tableName = it.next();

      // Die Struktur wird anders definiert, deshalb als Struktur nicht vorhanden: ET_AUE
      if (!tableName.equals("ET_AUE"))
        structureX.setValue(tableName, "X");
    }

    // wir brauchen einen Suchstring
    // einheitlich: Buchungskreis + Anlagen-Hauptnummer + Subnummer
    // Nachfolger > dieser selektieren
    // wenn Ende Buchungskreisliste > könnten ins andere Buchungskreis springen,
    // dann aber wieder bei 0000 Anlnnr. und Subnr.
    if (token.length() >= 12) {
      // Continuation row: only assets with ASSET greater than the first 12 token characters. For
      // example, token "0000000047110000" gives LOW "000000004711", and the subnumber part is
      // ignored. Tokens shorter than 12 add no row.
      table.appendRow();

      table.setValue("PARAMETER", "GENERALDATA");
      table.setValue("FIELD", "ASSET"); // ANLN1 ??
      table.setValue("SIGN", "I"); // Include
      table.setValue("OPTION", "GT"); // Größer, damit wird der selektiert
      table.setValue("LOW", token.substring(0, 12));
    }

    // in der Tabelle SELECTIONCRITERIA hat man eine Zeile
    // je Sucheintrag
    Iterator<?> it1 = grp.fieldNameIterator();
    // One row per filled search field whose group is a REQUESTEDTABLESX field. Fields without a db
    // name, empty or zero fields, names without "@" and other groups are skipped.
    while (it1.hasNext()) {
      B2DataElementItem item = (B2DataElementItem) grp.getItemByFieldName(it1.next().toString());
      if (item.getDbFieldName() == null)
        continue;
      if ((item instanceof B2DataElementNumericItem && ((B2DataElementNumericItem) item).isContentZero())
          || (!(item instanceof B2DataElementNumericItem) && item.isContentEmpty()))
        continue;

      String[] sapKey = item.getDbFieldName().split("@", 2);
      if (sapKey.length != 2)
        continue;

      if (!structureX.getMetaData().hasField(sapKey[0]))
        continue;

      table.appendRow();
      table.setValue("PARAMETER", sapKey[0]);
      table.setValue("FIELD", sapKey[1]);
      table.setValue("SIGN", "I"); // Include
      table.setValue("OPTION", option);

      // Numeric values use the external string with dots turned into commas. Dates use their
      // internal string, and all others the trimmed display string.
      String searchKrit;
      if (item instanceof B2DataElementNumericItem)
        searchKrit = item.toExternalString().trim().replaceAll("\\.", ",");
      else if (item instanceof B2DataElementDateItem)
        searchKrit = item.toInternalString().trim();
      else
        searchKrit = item.toString().trim();

      // For "CP", an empty value becomes "*". A date switches this one row to exact "EQ". Any
      // other text is wrapped in wildcards, e.g. "Pumpe" becomes "*Pumpe*".
      if (option.equals("CP")) {
        if (searchKrit.length() == 0) {
          table.setValue("LOW", "*");
        } else {
          // Datumsfelder werden exakt gesucht
          if (item instanceof B2DataElementDateItem) {
            table.setValue("OPTION", "EQ");
            table.setValue("LOW", searchKrit);
          } else {
            table.setValue("LOW", "*" + searchKrit + "*");
          }
        }
      } else if (option.equals("EQ")) {
        // "EQ" uses the trimmed display string of every item, whatever its type.
        table.setValue("LOW", item.toString().trim());
      }
    }

    // Nur Anlagen mit Anlagenklassen aus der Konfiguration des Buchungskreises
    String[] anlkCSVList = anlkList.get(buckr);
    if (anlkCSVList != null) {
      for (String s : anlkCSVList) {
        // Empty entries, which the limit -1 split keeps, are skipped.
        if (s.length() > 0) {
          boolean isNegated = s.startsWith("!");
          if (isNegated)
            s = s.substring(1);

          String[] interval = s.split("-", -1);
          boolean isInterval = interval.length == 2;
          if (isInterval && isNegated) {
            interval[0] = interval[0].substring(1);
            interval[1] = interval[1].substring(0, interval[1].length() - 1);
          }

          table.appendRow();
          table.setValue("PARAMETER", "GENERALDATA");
          table.setValue("FIELD", "ASSETCLASS");
          if (isInterval) {
            table.setValue("LOW", interval[0]);
            table.setValue("HIGH", interval[1]);
            table.setValue("OPTION", "BT");
          } else {
            table.setValue("LOW", interval[0]);
            table.setValue("OPTION", "EQ");
          }
          table.setValue("SIGN", isNegated ? "E" : "I");
        }
      }
    }
    // Dumped before execution, so the files show the selection that was sent.
    dumpParameterList(function);

    // Durchführung
    SAPAdapter.executeFunction(destinationName, function);

    // Export Parameter
    JCoStructure structure = function.getExportParameterList().getStructure("RETURN");
    // A blank or "S" RETURN TYPE is accepted. Anything else throws with the message, whose
    // whitespace runs are collapsed to single spaces, and execute reports that as code 66.
    String return_type = structure.getString("TYPE");
    String return_message = structure.getString("MESSAGE").replaceAll("[\\s\\s]+", " ");
    if (!return_type.trim().equals("") && !return_type.trim().equals("S"))
      throw new Exception(return_message);
  }

  // Wertelisten für die Comboboxen
  private B2DataItem anlbox(B2ByteBuffer b, String opCode) throws Exception {
    // liefere die Antwort
    B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryAnlComboReq);
    // Supplies value lists for combo boxes, selected by opCode. Pages are continued with the
    // token, which holds the last value returned.
    B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryAnlComboResp);

    req.liesDich(b);

    init(((DtaComboBoxSKey) req.sKey).configParams);

    if (opCode.equals("KOST") || opCode.equals("ANKL") || opCode.equals("MEIN") || opCode.equals("OBU1")) { // Hilfswerte
      // P1 must carry the client. P2 is optional and, for KOST and ANKL, filters rows by their
      // cost accounting area or company code column.
      B2DataElementItem mandant = (B2DataElementItem) req.sKey.getItemByFieldName("P1");
      if (mandant == null)
        throw new RuntimeException("Zweiter Parameter \"Mandant\" erforderlich.");
      B2DataElementItem kokr = (B2DataElementItem) req.sKey.getItemByFieldName("P2"); // kann leer sein

      String functionName = "BAPI_HELPVALUES_GET";
      String destinationName = getDestination((mandant.toString()));
      JCoFunction function = SAPAdapter.getFunction(destinationName, functionName);

      // Each boundary names a column inside the fixed-width HELPVALUES line; its offset and length
      // are filled in from DESCRIPTION_FOR_HELPVALUES. MEIN and OBU1 set no filter column.
      SAPFieldBoundary key = null, value = null, kokrs = null;
      if (opCode.equals("KOST")) { // Kostenstellen >> liefert alle in allen Kostenrechnungskreisen
        function.getImportParameterList().setValue("OBJTYPE", "BUS0012");
        function.getImportParameterList().setValue("OBJNAME", "COSTCENTER");
        function.getImportParameterList().setValue("METHOD", "GETLIST1");
        function.getImportParameterList().setValue("FIELD", "COSTCENTER");
        function.getImportParameterList().setValue("PARAMETER", "COSTCENTERLIST");

        key = new SAPFieldBoundary("KOSTL");
        value = new SAPFieldBoundary("KTEXT");
        kokrs = new SAPFieldBoundary("KOKRS");
      } else if (opCode.equals("ANKL")) { // Anlagenklassen
        function.getImportParameterList().setValue("OBJTYPE", "BUS1022");
        function.getImportParameterList().setValue("OBJNAME", "FIXEDASSET");
        function.getImportParameterList().setValue("METHOD", "GETLIST");
        function.getImportParameterList().setValue("FIELD", "ASSETCLASS");
        function.getImportParameterList().setValue("PARAMETER", "GENERALDATA");
        function.getImportParameterList().getStructure("EXPLICIT_SHLP").setValue("SHLPNAME", "SH_ANLKA");
        function.getImportParameterList().getStructure("EXPLICIT_SHLP").setValue("SHLPTYPE", "SH");

        key = new SAPFieldBoundary("ANLKL");
        value = new SAPFieldBoundary("TXK50");
        kokrs = new SAPFieldBoundary("BUKRS");
      } else if (opCode.equals("MEIN")) { // Mengeneinheiten
        function.getImportParameterList().setValue("OBJTYPE", "BUS1022");
        function.getImportParameterList().setValue("OBJNAME", "FIXEDASSET");
        function.getImportParameterList().setValue("METHOD", "GETLIST");
        function.getImportParameterList().setValue("FIELD", "BASE_UOM");
        function.getImportParameterList().setValue("PARAMETER", "GENERALDATA");

        key = new SAPFieldBoundary("MSEHI");
        value = new SAPFieldBoundary("MSEHL");
      } else if (opCode.equals("OBU1")) { // Auswertungsgruppe 1

        function.getImportParameterList().setValue("OBJTYPE", "BUS1022");
        function.getImportParameterList().setValue("OBJNAME", "FIXEDASSET");
        function.getImportParameterList().setValue("METHOD", "GETLIST");
        function.getImportParameterList().setValue("FIELD", "EVALGROUP1");
        function.getImportParameterList().setValue("PARAMETER", "ALLOCATIONS");

        key = new SAPFieldBoundary("ORD4X");
        value = new SAPFieldBoundary("ORDTX");
      }

      Map<String, JCoTable> tsMap = new HashMap<String, JCoTable>();

      JCoTable tableHelp, tableDesc;

      // Here the call runs before the dump, so the dumped parameters already contain the results.
      SAPAdapter.executeFunction(destinationName, function);
      dumpParameterList(function);

      tsMap.put("DESCRIPTION_FOR_HELPVALUES",
          function.getTableParameterList().getTable("DESCRIPTION_FOR_HELPVALUES"));
      tsMap.put("HELPVALUES", function.getTableParameterList().getTable("HELPVALUES"));
      tsMap.put("SELECTION_FOR_HELPVALUES",
          function.getTableParameterList().getTable("SELECTION_FOR_HELPVALUES"));
      tsMap.put("VALUES_FOR_FIELD", function.getTableParameterList().getTable("VALUES_FOR_FIELD"));
      // Every table is positioned on row 0 for the dump.
      Iterator<String> it = tsMap.keySet().iterator();
      while (it.hasNext()) {
        tsMap.get(it.next()).setRow(0);
      }
      dumpTables(0, tsMap);

      // export parameter
      JCoStructure structure = function.getExportParameterList().getStructure("RETURN");
      String return_type = structure.getString("TYPE");
      String return_message = structure.getString("MESSAGE").replaceAll("[\\s\\s]+", " ");
      // As in initSelectionCriteria, only a blank or "S" TYPE is accepted; the exception text is
      // prefixed with the opCode.
      if (!return_type.trim().equals("") && !return_type.trim().equals("S"))
        throw new Exception(opCode + " : " + return_message);

      tableDesc = tsMap.get("DESCRIPTION_FOR_HELPVALUES");
      // Each description row sets offset and length on at most one boundary, whichever name
      // matches first in the else-if chain.
      for (int ix = 0; ix < tableDesc.getNumRows(); ix++) {
        tableDesc.setRow(ix);
        String fieldName = tableDesc.getString("FIELDNAME");
        if (key != null && key.getName().equals(fieldName)) {
          key.setOffset(tableDesc.getInt("OFFSET"));
          key.setLength(tableDesc.getInt("LENG"));
        } else if (value != null && value.getName().equals(fieldName)) {
          value.setOffset(tableDesc.getInt("OFFSET"));
          value.setLength(tableDesc.getInt("LENG"));
        } else if (kokrs != null && kokrs.getName().equals(fieldName)) {
          kokrs.setOffset(tableDesc.getInt("OFFSET"));
          kokrs.setLength(tableDesc.getInt("LENG"));
        }
      }

      tableHelp = tsMap.get("HELPVALUES");

      // skip entries at the beginning
      int idx = 0;
      // Skips past the row matching the token, so the page starts on the next one. For example, a
      // token found at row 5 gives idx 6. A token not found leaves idx at the row count, so the
      // page is empty.
      if (!req.token.isContentEmpty())
        while (idx < tableHelp.getNumRows()) {
          tableHelp.setRow(idx);
          idx++;
          if (tableHelp.getString("HELPVALUES").trim().equals(req.token.getContent().trim()))
            break;
        }

      int count = 0;
      // Rows that fail the P2 filter are skipped without counting, so a page can scan far more
      // rows than it returns.
      while (count < resp.zeile.length && idx < tableHelp.getNumRows()) {
        tableHelp.setRow(idx);
        idx++;
        String helpValue = tableHelp.getString("HELPVALUES");

        String kokrsText = null;
        if (kokrs != null) {
          kokrsText = kokrs.getValue(helpValue);

          if (kokr != null && !kokr.toString().trim().isEmpty() && !kokr.toString().trim().equals(kokrsText.trim()))
            continue;
        }

        DtaComboBox db = new DtaComboBox();
        if (key != null)
          db.pKey.iD.setContent(key.getValue(helpValue));
        if (value != null) {
          String valueText = value.getValue(helpValue);
          // The column value is appended in parentheses only when P2 is absent entirely, e.g.
          // "Werkstatt (1000)". An empty P2 gives neither this suffix nor any filtering.
          if (kokr == null && kokrsText != null)
            valueText += " (" + kokrsText + ")";
          db.data.bez.setContent(valueText);
        }
        // The token is the whole trimmed HELPVALUES line, which is exactly what the skip loop
        // compares against on the next request.
        resp.token.setContent(tableHelp.getString("HELPVALUES").trim());

        resp.getZeile(count).copyFrom(db);
        count++;
      }
      resp.count.setContent(count);

    } else if (opCode.equals("BUKR")) { // Buchungskreise. Liefert alle, also ist Mandant egal
      String mandant = req.sKey.getItemByFieldName("P1").toString();
      if (mandant == null)
        throw new RuntimeException("Zweiter Parameter \"Mandant\" erforderlich.");

      // The token is the last code returned, and the next page starts after it. For example, with
      // [1000, 2000, 3000] and token "2000", idx becomes 2 and only 3000 is returned. An unknown
      // token gives -1 + 1 = 0, which restarts the list.
      int idx = req.token.isContentEmpty() ? 0 : buckrList.indexOf(req.token.getContent().trim()) + 1;
      int count = 0;
      for (; count < resp.zeile.length && idx + count < buckrList.size(); count++) {
        DtaComboBox db = new DtaComboBox();
        db.pKey.iD.setContent(buckrList.get(idx + count));
        db.data.bez.setContent("Buchungskreis " + buckrList.get(idx + count));
        resp.token.setContent(db.pKey.iD.getContent());

        resp.getZeile(count).copyFrom(db);
      }
      resp.count.setContent(count);

    } else if (opCode.equals("IORD")) { // Interne Aufträge

      B2DataElementItem mandant = (B2DataElementItem) req.sKey.getItemByFieldName("P1");
      if (mandant == null)
        throw new RuntimeException("Zweiter Parameter \"Mandant\" erforderlich.");
      B2DataElementItem orderType = (B2DataElementItem) req.sKey.getItemByFieldName("P2");

      String functionName = "BAPI_INTERNALORDER_GETLIST";
      String destinationName = getDestination(mandant.toString());
      JCoFunction function = SAPAdapter.getFunction(destinationName, functionName);

      if (function == null) {
        messageText = "SAP-Funktion " + functionName + " nicht gefunden.";
        returnCode = 98;
        return resp;
      }

      // The order range runs from the token, or from all zeros on the first page, up to
      // "ZZZZZZZZZZZZ". The optional P2 restricts the order type.
      if (req.token.isContentEmpty())
        function.getImportParameterList().setValue("ORDER", "000000000000");
      else
        function.getImportParameterList().setValue("ORDER", req.token.getContent().trim());

      function.getImportParameterList().setValue("ORDER_TO", "ZZZZZZZZZZZZ");
      if (orderType != null)
        function.getImportParameterList().setValue("ORDER_TYPE", orderType.toString().trim());

      // Durchführung
      SAPAdapter.executeFunction(destinationName, function);

      // Export Parameter
      JCoStructure structure = function.getExportParameterList().getStructure("RETURN");
      String return_type = structure.getString("TYPE");
      String return_message = structure.getString("MESSAGE").replaceAll("[\\s\\s]+", " ");

      // Every call logs the RETURN type and message at severe level.
      B2Protocol.getInstance().severe("SAP-RETURN_TYPE    = " + return_type);
      B2Protocol.getInstance().severe("SAP-RETURN_MESSAGE = " + return_message);

      if (!return_type.trim().equals("") && !return_type.trim().equals("S"))
        throw new Exception(return_message);
      dumpParameterList(function);

      JCoTable orderList = function.getTableParameterList().getTable("ORDER_LIST");

      int idx = 0, count = 0;
      // If the first row equals the token, that order was the last one already returned, so it is
      // skipped.
      if (!req.token.isContentEmpty() && orderList.getNumRows() > 0) {
        orderList.setRow(0);
        if (orderList.getString("ORDER").trim().equals(req.token.getContent().trim()))
          idx = 1;
      }
      for (; count < resp.zeile.length && idx < orderList.getNumRows(); count++) {
        orderList.setRow(idx++);

        DtaComboBox db = new DtaComboBox();
        db.pKey.iD.setContent(orderList.getString("ORDER"));
        // When P2 gives no order type, the description is prefixed with the row's type and "/".
        db.data.bez.setContent((orderType == null ? orderList.getString("ORDER_TYPE") + "/" : "")
            + orderList.getString("ORDER_NAME"));
        resp.token.setContent(db.pKey.iD.getContent());

        resp.getZeile(count).copyFrom(db);
        // The token is set twice per row; this second assignment, from the ID's string form, is
        // what stays.
        resp.token.fromExternalString(db.pKey.iD.toString());
      }
      resp.count.setContent(count);

    } else if (opCode.equals("USTE")) { // USTE-Liste
      B2DataElementItem mandant = (B2DataElementItem) req.sKey.getItemByFieldName("P1");
      if (mandant == null)
        throw new RuntimeException("Zweiter Parameter \"Mandant\" erforderlich.");

      String functionName = "/DZBW/KAI_GETLIST_USTE";
      String destinationName = getDestination(mandant.toString());
      JCoFunction function = SAPAdapter.getFunction(destinationName, functionName);

      if (function == null) {
        messageText = "SAP-Funktion " + functionName + " nicht gefunden.";
        returnCode = 98;
        return resp;
      }

      // Durchführung
      SAPAdapter.executeFunction(destinationName, function);

      // Export Parameter
      JCoTable usteList = function.getExportParameterList().getTable("ET_USE");

      int idx = 0, count = 0;
      // Same skip-past-token paging as the help values, matched on ZDZBW_UMST.
      if (!req.token.isContentEmpty())
        while (idx < usteList.getNumRows()) {
          usteList.setRow(idx);
          idx++;
          if (usteList.getString("ZDZBW_UMST").trim().equals(req.token.getContent().trim()))
            break;
        }
      for (; count < resp.zeile.length && idx < usteList.getNumRows(); count++) {
        usteList.setRow(idx++);

        DtaComboBox db = new DtaComboBox();
        db.pKey.iD.setContent(usteList.getString("ZDZBW_UMST"));
        db.data.bez.setContent(usteList.getString("TXT30"));
        resp.token.setContent(db.pKey.iD.getContent());

        resp.getZeile(count).copyFrom(db);
        resp.token.fromExternalString(db.pKey.iD.toString());
      }
      resp.count.setContent(count);

    } else {
      returnCode = 98;
      messageText = "Funktion nicht implementiert: " + opCode;
    }

    // Returned in every branch, empty when the opCode is unknown.
    return resp;
  }

  private String getDestination(String mandant) {
    // Writes the client into the shared logon properties before they are hashed.
    logonProps.put("jco.client.client", mandant);
    // für jede Mandant/Einstellungsvariante einen neuen Destintionname, sozusagen jede Variante neu pollen
    String destinationName = mandant + B2Utils.md5(logonProps.toString());
    SAPAdapter.setLogonProps(destinationName, logonProps);
    return destinationName;
  }

  private static void dumpParameterList(JCoFunction function) throws Exception {
    // When dumping is on, writes the whole function and each non-null parameter list as XML. Names
    // replace "/" with "_", so "/DZBW/KAI_FIXEDASSET_CREATE1" becomes
    // "_DZBW_KAI_FIXEDASSET_CREATE1.xml". Each call overwrites the previous files.
    if (dumpDir != null) {
      String name = function.getName().replace('/', '_');
      writeDump(dumpDir + "/" + name + ".xml", function.toXML());

      JCoParameterList list;
      list = function.getImportParameterList();
      if (list != null) {
        writeDump(dumpDir + "/" + name + "_ImportParameter.xml", list.toXML());
      }
      list = function.getExportParameterList();
      if (list != null) {
        writeDump(dumpDir + "/" + name + "_ExportParameter.xml", list.toXML());
      }
      list = function.getTableParameterList();
      if (list != null) {
        writeDump(dumpDir + "/" + name + "_TableParameter.xml", list.toXML());
      }
    }
  }

  private static void dumpTables(int idx, Map<String, JCoTable> tables) throws Exception {
    if (dumpDir != null) {
      // One file per table, named by table and row index, e.g. "GENERALDATA0.xml".
      for (Map.Entry<String, JCoTable> entry : tables.entrySet())
        writeDump(dumpDir + "/" + entry.getKey() + idx + ".xml", entry.getValue().toXML());
    }
  }

  private static void writeDump(String fileName, String data) throws Exception {
    // Creates or overwrites the file in the platform default charset. The writer is closed even
    // when writing fails.
    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName)));
    try {
      writer.write(data);
    } finally {
      writer.close();
    }
  }

  private void setKai2SAPValue(B2DataElementItem item, JCoField field) {
    // Same conversions as the inline ones in anlput: numbers turn "1.234,56" into "1234.56", dates
    // use the internal string, and all others use the trimmed display string.
    String sapFieldType = field.getTypeAsString();
    if (sapFieldType.equals("NUM") || sapFieldType.equals("FLOAT") || sapFieldType.equals("BCD")) {
      field.setValue(item.toString().trim().replaceAll("\\.", "").replaceAll("\\,", ".").trim());
    } else if (sapFieldType.equals("DATE")) {
      field.setValue(item.toInternalString().trim());
    } else {
      field.setValue(item.toString().trim());
    }
  }

  private void setKai2SAPValues(String fieldGroup, JCoTable table, JCoTable tableX, B3DataGroupItem grp,
      String fieldNameSuffix) {
    // Fills the table's current row, which callers have just appended. Each column is looked up
    // via fnMapping as "GROUP@COLUMN" plus the slot, e.g. slot "02" for column AREA gives
    // "DEPRECIATIONAREAS@AREA02".
    JCoFieldIterator fieldIterator = table.getFieldIterator();
    while (fieldIterator.hasNextField()) {
      JCoField field = fieldIterator.nextField();
      // default fieldname
      String fieldName = fieldGroup + "@" + field.getName();

      // handle user defined fieldnames
      if (fieldNameSuffix != null)
        fieldName += fieldNameSuffix;

      B2DataElementItem item = (B2DataElementItem) grp.getItemByFieldName(fnMapping.get(fieldName));
      // An unmapped column is logged as missing. Zero or empty items are skipped quietly, leaving
      // the column and its flag unset.
      if (item == null || ((item instanceof B2DataElementNumericItem && ((B2DataElementNumericItem) item).isContentZero())
          || (!(item instanceof B2DataElementNumericItem) && item.isContentEmpty()))) {
        if (item == null)
          B2Protocol.getInstance().severe("SAP-Feld: " + fieldName + " nicht in Kai-Struktur vorhanden.");
        continue;
      }

      setKai2SAPValue(item, field);

      // INVESTMENT_SUPPORT passes no flag table, so only values are written.
      if (tableX == null)
        continue;

      String sapFieldX;

      // UGLY FIELDNAMES HACK
      if (field.getName().equals("ORIG_ACQ_YR"))
        sapFieldX = "ORIG_ACQ_YEAR";
      else if (field.getName().equals("PLATE_NO"))
        sapFieldX = "LICENSE_PLATE_NO";
      else // geht ja derzeit, vielleicht später nicht
        sapFieldX = field.getName();

      // For AREA columns the flag table receives the area value itself instead of "X". All other
      // columns get "X", under the renamed name where applicable.
      if (fieldName.startsWith("DEPRECIATIONAREAS@AREA"))
        tableX.setValue(sapFieldX, field.getValue()); // Wert mit zurückgeben
      else
        tableX.setValue(sapFieldX, "X");
    }
  }

  private void setSAP2KaiValue(JCoField field, B2DataElementItem item) {
    String sapFieldType = field.getTypeAsString();
    // SAP's string form is converted into the item's display or internal form according to the
    // field type.
    String sapFieldValue = field.getString();

    if (sapFieldType.equals("NUM") || sapFieldType.equals("FLOAT") || sapFieldType.equals("BCD")) {
      // Numbers go to the comma decimal form, e.g. "1234.56" becomes "1234,56".
      sapFieldValue = sapFieldValue.replaceAll("\\.", ",");

      item.fromExternalString(sapFieldValue);

    } else {
      if (sapFieldType.equals("DATE")) {
        // Dates lose their hyphens, e.g. "YYYY-MM-DD" becomes "YYYYMMDD", before they are set as
        // internal form.
        sapFieldValue = sapFieldValue.replaceAll("\\-", "");
        item.fromInternalString(sapFieldValue);
      } else {
        item.fromExternalString(sapFieldValue);
      }
    }
  }

  private void setSAP2KaiValues(String fieldGroup, JCoTable table, B3DataGroupItem grp, String fieldNameSuffix) {
    // Reads the current row of the table. Columns without a mapped item are skipped silently,
    // unlike the write direction, which logs them.
    JCoFieldIterator fieldIterator = table.getFieldIterator();
    while (fieldIterator.hasNextField()) {
      JCoField field = fieldIterator.nextField();
      // default fieldname
      String fieldName = fieldGroup + "@" + field.getName();

      // handle user defined fieldnames
      if (fieldNameSuffix != null)
        fieldName += fieldNameSuffix;

      B2DataElementItem item = (B2DataElementItem) grp.getItemByFieldName(fnMapping.get(fieldName));
      if (item == null)
        continue;
      setSAP2KaiValue(field, item);
    }
  }

  private void setContent(Map<String, JCoTable> tsMap, B3DataGroupItem grp) {
    JCoTable table;
    for (String fieldGroup : tsMap.keySet()) {
      table = tsMap.get(fieldGroup);
      // Slotted groups hold rows for many assets. Only the rows whose ASSET and SUBNUMBER equal
      // the current GENERALDATA row are used, numbered 01, 02 and so on. The counter restarts for
      // each group, so the first matching row always fills slot 01.
      if (fieldGroup.equals("DEPRECIATIONAREAS") || fieldGroup.equals("INVESTMENT_SUPPORT")
          || fieldGroup.equals("ET_AUE")) {

        JCoTable generalData = tsMap.get("GENERALDATA");
        int area = 0;
        for (int i = 0; i < table.getNumRows(); i++) {
          table.setRow(i);
          // nur die Zeilen der Anlage der aktuellen GENERALDATA-Zeile
          if (!table.getString("ASSET").equals(generalData.getString("ASSET"))
              || !table.getString("SUBNUMBER").equals(generalData.getString("SUBNUMBER")))
            continue;
          // die Nullen sind definiert für die Anlagenkartei
          setSAP2KaiValues(fieldGroup, table, grp, areaFormatter.format(++area));
        }
      } else {
        // Other groups are read from their current row, which the caller has positioned
        // beforehand.
        setSAP2KaiValues(fieldGroup, table, grp, null);
      }
    }
  }

  private void copyDBFields(B3DataGroupItem group, B3DataGroupItem templateGroup) {
    // For every field name present in both groups, the request item takes the template item's db
    // field name. Fields missing on either side are left untouched.
    for (String fieldName : templateGroup.fieldNames()) {
      B2DataElementItem itemtemplate = (B2DataElementItem) templateGroup.getItemByFieldName(fieldName);
      if (itemtemplate == null)
        continue;

      B2DataElementItem item = (B2DataElementItem) group.getItemByFieldName(fieldName);
      if (item == null)
        continue;

      item.setDbFieldName(itemtemplate.getDbFieldName());
    }
  }

}
