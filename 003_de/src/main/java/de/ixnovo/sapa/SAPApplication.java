/*
 * Serves fixed-asset requests against SAP through JCo: execute reads a MsgPrefix3 header,
 * dispatches on its tranZustand to a list query (ANLQRY), single read (ANLGET), create or change
 * (ANLPUT) or value-list handler (ANLBOX), and writes the prefix with returnCode and messageText,
 * then the handler's response. Handlers read their request and call init with the config
 * parameters it carries, which resets the static company-code and asset-class lists, the dump
 * directory and the GetList/Create function names. Read paths map table-parameter names to
 * JCO.Table, run GetList through initSelectionCriteria and copy rows into Kai groups via
 * setContent. Write paths go the other way via setKai2SAPValues and finish with a commit call;
 * fnMapping links "STRUCT@FIELD" database names to Kai field names in both directions.
 */
package de.ixnovo.sapa;

import com.sap.mw.jco.JCO;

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
import de.ixnovo.sap3.SAPFieldBoundary;

import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SAPApplication extends AbstractApplication {
	/**
	 * Formats the running row number of a multi-row table as a two-digit suffix, so 1 becomes "01"
	 * and 12 becomes "12", matching Kai field names such as "DEPRECIATIONAREAS@DEP_KEY01".
	 */
	private static DecimalFormat areaFormatter = new DecimalFormat("00");
	/**
	 * Text written into the response prefix as fehlermeldung; reset to empty at the start of every
	 * execute call and set by the handlers or the exception branch.
	 */
	private String messageText;
	/**
	 * Status written into the response prefix: 0 on success, 1 for a business error reported by
	 * SAP or a missing asset, 98 for unsupported opCodes, missing functions or structures and
	 * non-unique results, 99 for an unknown tranZustand, 66 for any thrown error.
	 */
	private int returnCode;
	/**
	 * The trimmed config text exactly as received in the request, not the decompressed form; it is
	 * handed to every SAPConnection this class creates.
	 */
	private String configString;
	/**
	 * Directory for HTML dumps of functions and tables; null, the default when the DumpDir
	 * property is absent, turns all dumping off. Static, so one init call sets it for every
	 * instance.
	 */
	private static String dumpDir = null;
	/**
	 * Kai field name taken from the dialogKoppelnummerFeld property or, if absent, from the Dialog
	 * field flagged isKoppelNummer='X'; ANLQRY adds it to the query response.
	 */
	private String dialogKoppelFieldName;
	/**
	 * Company codes from the Buchungskreise property. An empty list means no restriction: writes
	 * and the BUKR list accept any code, and ANLQRY without a code searches none. Static and
	 * rebuilt on every init.
	 */
	private static List<String> buckrList = null;
	/**
	 * Company code to its asset-class selection entries from the Anlagenklassen-<code> property;
	 * only codes in buckrList are looked up, so entries for unlisted codes are never read.
	 */
	private static Map<String, String[]> anlkList = null;
	/**
	 * Maps database field names such as "GENERALDATA@ASSET" or "DEPRECIATIONAREAS@AREA01" to Kai
	 * field names of the sapa Dialog description; loaded once when the class is initialised.
	 */
	private static Map<String, String> fnMapping = XML.getATF2FNMapping("sapa", "Dialog");
  /**
   * Kai field names resolved from the Dialog description by their dbfieldname, so the code can
   * address client, company code, asset and subnumber without hard-coding the Kai names.
   */
  private static final String MANDANT = XML.getValueFromDocument("sapa", "Dialog", "//feld[dbfieldname='MANDANT']", "./@name");
  private static final String KEY_COMPANYCODE = XML.getValueFromDocument("sapa", "Dialog", "//feld[dbfieldname='KEY@COMPANYCODE']", "./@name");
  private static final String GENERALDATA_ASSET = XML.getValueFromDocument("sapa", "Dialog", "//feld[dbfieldname='GENERALDATA@ASSET']", "./@name");
  private static final String GENERALDATA_SUBNUMBER = XML.getValueFromDocument("sapa", "Dialog", "//feld[dbfieldname='GENERALDATA@SUBNUMBER']", "./@name");
	
	/**
	 * Set from the ust2b property; when true the namespaced GetList and Create functions are used,
	 * the ET_AUE table is read on ANLGET and slot-01 ET_AUE fields are written to IS_AUE on
	 * create.
	 */
	private boolean ust2b = false;
	private String fnGetList;
	private String fnCreate;
  
	/**
	 * Rebuilds all configuration from the request's configParams text, which B2Utils.decompress
	 * turns into Properties input. Runs once per handled request, before any SAP call, because the
	 * configuration travels with each request rather than being held by the server. Any failure,
	 * including a bad property text, is rethrown as RuntimeException and ends in returnCode 66 in
	 * execute.
	 */
	private void init(B2DataElementStringItem configParams) {
		try {
			Properties properties = new Properties();
			// Properties format: key=value lines, so the Buchungskreise, Anlagenklassen-*,
			// DumpDir, dialogKoppelnummerFeld and ust2b keys are read from the decompressed text.
			properties.load(new StringReader(B2Utils.decompress(configParams.getContent().trim())));
			dumpDir = properties.getProperty("DumpDir", null);
			// Kept undecompressed: SAPConnection receives the same text the client sent.
			configString = configParams.getContent().trim();
			dialogKoppelFieldName = properties.getProperty("dialogKoppelnummerFeld",XML.getValueFromDocument("sapa", "Dialog",  "//feld[@isKoppelNummer='X']", "./@name"));
      buckrList = new ArrayList<>();
      // Split with limit -1 keeps empty pieces, which the blank check below then drops; for
      // example "1000; 2000;;" yields the list 1000, 2000.
      String[] buckrArray = properties.getProperty("Buchungskreise", "").split(";",-1);
      for(String s : buckrArray) {
      	if(s.trim().length()>0) {
          buckrList.add(s.trim());
				}
			}
			anlkList = new HashMap<>();
			for(String bukr : buckrList) {
				// Each value is again semicolon-separated and stored unparsed;
				// initSelectionCriteria interprets "!" prefixes and "-" intervals per entry.
				String anlkProp = properties.getProperty("Anlagenklassen-"+bukr, null);
				if(anlkProp!=null) {
					anlkList.put(bukr, anlkProp.split(";",-1));
				}
			}
			// Any value other than "true" in any letter case, including a missing property, leaves
			// ust2b false.
			ust2b = properties.getProperty("ust2b", "false").equalsIgnoreCase("true");
			// Both function names depend only on ust2b, so they must be read after init has run
			// for the current request.
			fnGetList = ust2b ? "/DZBW/KAI_FIXEDASSET_GETLIST" : "BAPI_FIXEDASSET_GETLIST";
			fnCreate = ust2b ? "/DZBW/KAI_FIXEDASSET_CREATE1" : "BAPI_FIXEDASSET_CREATE1";
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
	}

	@Override
	public void destroy() {

	}

	/**
	 * Synchronized so that the per-request fields returnCode and messageText, which every handler
	 * writes, are not interleaved between two calls on the same instance. The response always
	 * starts with the prefix; a body follows only when the handler returned one, so after an
	 * exception (code 66) the client gets the prefix alone. Handlers that bail out early still
	 * return their empty response object, which is then written after the prefix.
	 */
	@Override
	public synchronized void execute(B2ByteBuffer request, B2ByteBuffer response) {
		MsgPrefix3 messagePrefix = new MsgPrefix3();
		messagePrefix.liesDich(request);
		// Both prefix values are trimmed because they arrive as fixed-width fields; matching below
		// is on exact upper-case strings.
		String tranZustand = messagePrefix.tranZustand.toString().trim();
		String opCode = messagePrefix.opeCode.toString().trim();
		returnCode  = 0;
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
				returnCode = 99;
				messageText = "Funktion nicht implementiert: " + tranZustand;
			}
		} catch (Throwable t) {
			// Catches Throwable, so configuration errors from init, SAP failures and the
			// Exceptions thrown for unconfigured company codes or RETURN errors all become code 66
			// with the throwable's message as text.
			returnCode = 66;
			B2Protocol.getInstance().severe("Fehler in SAP-Schnittstelle");
			B2Protocol.getInstance().severe(t.getMessage());
			messageText = t.getMessage();
			B2Protocol.getInstance().error(t);
		}
		// The prefix read from the request is reused for the answer, so fields not reset here are
		// echoed back unchanged.
		messagePrefix.versionNumber.setContent("");
		messagePrefix.returnCode.setContent("" + returnCode);
		messagePrefix.fehlermeldung.fromExternalString(messageText);
		messagePrefix.schreibDich(response);
		if(messageResponse!=null) {
			messageResponse.schreibDich(response);
		}
	}

	/**
	 * Pages through assets of one or several company codes. The continuation token packs a
	 * four-character company code followed by the last returned asset number; the company-code
	 * list is walked from that code on and each code gets its own GetList call limited to the rows
	 * still free in resp.zeile. The token written back names the last row delivered, so the next
	 * call resumes behind it.
	 */
	private B2DataItem anlqry(B2ByteBuffer b, String opCode) throws Exception {
    B3MessageQryRequest req = XML.createQryReq("sapa", "Dialog", null);
    B3MessageQryResponse resp = XML.createQryResp("sapa", "Dialog");

    req.liesDich(b);
    // Must come after liesDich, because configParams is a field of the request just read.
    init(((DtaReqContainer) req.sKey).configParams);
    if (opCode.equals("IQRY")) {
    	// Only IQRY is served; for any other opCode the empty response goes back with code 98.
    	XML.addToQryResp(resp,"sapa", "Dialog", dialogKoppelFieldName);
      
		  SAPConnection sapConnection = new SAPConnection(req.sKey.getItemByFieldName(MANDANT).toString(), configString);
      
      // Ist KEY@COMPANYCODE gesetzt, wird nur dieser Buchungskreis durchsucht, sonst alle konfigurierten ab dem Token
			String sKeyBuckr = ((B2DataElementItem) req.sKey.getItemByFieldName(KEY_COMPANYCODE)).toExternalString().trim();
			// Token example: "1000000000001234" gives startBukr "1000" and the remaining
			// "000000001234", which initSelectionCriteria uses as an ASSET > bound. A token of
			// exactly four characters keeps its full value here but is shorter than 12, so no
			// bound is set.
			String token = req.token.toString().trim();
			String startBukr = "";
			if(token.length()>=4) {
				startBukr = token.substring(0,4);
			}
			if(token.length()>4) {
				token = token.substring(4);
			}
      // A company code in the search key narrows the loop to that code alone, even if it is not in
      // buckrList; otherwise all configured codes are walked in configuration order.
      List<String> localBuckrList = new ArrayList<>();
      if(sKeyBuckr.length()==0) {
        localBuckrList.addAll(buckrList);
      } else {
        localBuckrList.add(sKeyBuckr);
      }
      // indexOf returns -1 when the token names no listed code or is empty, so max() restarts at
      // the first code.
      int bukrIdx = Math.max(0, localBuckrList.indexOf(startBukr));
      int count = 0;
      // Stops either at the end of the codes or once every response row is used; count is shared
      // across codes so one page can hold rows of several codes.
      for(int i=bukrIdx; i < localBuckrList.size() && count < resp.zeile.length; i++ ) {
	      // A fresh function object per company code so that tables and selection rows of the
	      // previous call do not carry over.
	      JCO.Function function = sapConnection.getFunction(fnGetList);
	      if(function==null) {
		      messageText = "SAP-Funktion "+fnGetList+" nicht gefunden.";
		      returnCode = 98;
		      return resp;
	      }

				// Ermittle Tables auf Basis des Antwort-Kais
	      Map<String, JCO.Table> tsMap = new LinkedHashMap<>();
	      // Table parameters are derived from the prefixes of the response row's database field
	      // names, e.g. "GENERALDATA@ASSET" requests GENERALDATA; a later prefix replaces an
	      // earlier entry with the same key without changing the map order.
	      Iterator<?> it = resp.zeile[0].fieldNameIterator();
	      while (it.hasNext()) {
		      String fieldName = ((B2DataElementItem) resp.zeile[0].getItemByFieldName(it.next().toString())).getDbFieldName();
		      if (fieldName != null) {
			      String[] s = fieldName.split("@",2);
			      try {
				      // Prefixes that are not table parameters of this function, such as KEY, make
				      // getTable throw and are only logged, so they never reach REQUESTEDTABLESX
				      // or setContent.
				      tsMap.put(s[0], function.getTableParameterList().getTable(s[0]));
			      } catch (Exception e) {
			      	// Fieldgroup ignorieren
				      B2Protocol.getInstance().info("Fieldgroup "+s[0]+" ignored.");
			      }
		      }
	      }

	      String buckr = localBuckrList.get(i);
				// The token's asset bound only applies to the code it was taken from; later codes
				// are read from their first asset. MAXENTRIES is the full page size, not the rows
				// still free.
				initSelectionCriteria(buckr, sapConnection, function, tsMap, resp.zeile.length, req.sKey,"CP", B2Convert.fill(buckr,4).equals(startBukr) ? token : "");

	      // Antwort-Kais ermitteln
				JCO.Table generalData = tsMap.get("GENERALDATA");
				// GENERALDATA drives the rows, so the map must contain it or this lookup yields
				// nothing to iterate.
				for(int ix1=0; ix1 < generalData.getNumRows() && count < resp.zeile.length; ix1++) {
					generalData.setRow(ix1);
					// Positions every table on the same row number before copying; setContent then
					// filters the multi-row tables by asset and subnumber itself.
					Iterator<String> it1 = tsMap.keySet().iterator();
					while(it1.hasNext()) {
						tsMap.get(it1.next()).setRow(ix1);
					}
					// The dump file names carry the row index, giving one set of HTML files per
					// delivered row when dumping is on.
					dumpTables(ix1,tsMap);
					// getZeile(count) is always within resp.zeile because the loop bound checks
					// count first.
					B3DataGroupItem zeile = resp.getZeile(count);
					setContent(tsMap, zeile);
					// Client and company code are not returned per row by GetList, so they are
					// taken from the search key and the company code being read.
					zeile.getItemByFieldName(MANDANT).copyFrom(req.sKey.getItemByFieldName(MANDANT));
					((B2DataElementItem)zeile.getItemByFieldName(KEY_COMPANYCODE)).fromExternalString(buckr);
					count++;
          // Token = company code filled to four characters + asset + subnumber of this row; the
          // next request parses this back in the code above.
          resp.token.setContent(B2Convert.fill(buckr,4)+zeile.getItemByFieldName(GENERALDATA_ASSET).toString()+zeile.getItemByFieldName(GENERALDATA_SUBNUMBER).toString());
				}//for ix1

	    }//for i
			// Number of filled rows over all company codes; zero when no code matched or no asset
			// was found.
			resp.count.setContent(count);
    }//if IQRY
    else {
      returnCode = 98;
      messageText = "Funktion nicht implementiert: " + opCode;
    }
    return resp;
  }//function
  
  /**
   * Reads exactly one asset by the key fields of pKey. GetList is called with EQ selections and
   * MAXENTRIES 2, so a second match is still returned and can be reported as "not unique" instead
   * of silently picking one row.
   */
  private B2DataItem anlget(B2ByteBuffer b, String opCode) throws Exception {
    B3MessageGetRequest req = XML.createGetReq("sapa", "Dialog", null);
    B3MessageGetResponse resp = XML.createGetResp("sapa", "Dialog");

    req.liesDich(b);
    init(((DtaReqContainer) req.pKey).configParams);
    // Only IANZ is served; other opCodes return the empty response with code 98.
    if (opCode.equals("IANZ")) {
      
		  SAPConnection sapConnection = new SAPConnection(req.pKey.getItemByFieldName(MANDANT).toString(), configString);
		  JCO.Function function = sapConnection.getFunction(fnGetList);
			if(function==null) {
				messageText = "SAP-Funktion "+fnGetList+" nicht gefunden.";
				returnCode = 98;
				return resp;
			}

      dumpParameterList(function);

			// Ermittle Tables auf Basis des Antwort-Kais
			Map<String, JCO.Table> tsMap = new LinkedHashMap<>();
			// Unlike ANLQRY, KEY fields and names without "@" are filtered out here rather than by
			// a failing getTable, so an unknown table name throws and ends in code 66.
			Iterator<?> it = resp.data.fieldNameIterator();
			while (it.hasNext()) {
				String fieldName = ((B2DataElementItem) resp.data.getItemByFieldName(it.next().toString())).getDbFieldName();
				if (fieldName != null) {
					String[] s = fieldName.split("@",2);
					// ET_AUE is excluded from the table list because it is an export parameter,
					// not a table parameter; it is added separately below when ust2b is set.
					if (s.length == 2 && !s[0].equals("KEY") && !s[0].equals("ET_AUE")) {
						tsMap.put(s[0], function.getTableParameterList().getTable(s[0]));
					}
				}
			}
			// initSelectionCriteria never marks ET_AUE in REQUESTEDTABLESX; it is only read back
			// after the call.
			if(ust2b) {
				tsMap.put("ET_AUE", function.getExportParameterList().getTable("ET_AUE"));
			}

			// Company code from the key, empty token so no asset bound, and EQ so every filled key
			// field must match exactly.
			initSelectionCriteria(req.pKey.getItemByFieldName(KEY_COMPANYCODE).toString(), sapConnection, function, tsMap, 2, req.pKey, "EQ", "");
			dumpTables(0, tsMap);

			// Antwort-Kais ermitteln
			JCO.Table generalData = tsMap.get("GENERALDATA");
			// With MAXENTRIES 2, a row count of 2 is the only result that reaches this branch.
			if(generalData.getNumRows()>1) {
				// Anlagen-Nummer nicht eindeutig
				returnCode = 98;
				messageText = "Anlagen-Nummer nicht eindeutig";
			} else if(generalData.getNumRows()<1) {
				// Anlagen-Nummer nicht gefunden
				returnCode = 1;
				messageText = "Anlagen-Nummer nicht gefunden";
			}
			else {
				// Every table is set to row 0 before copying; multi-row groups are still selected
				// by asset and subnumber inside setContent.
				Iterator<String> it1 = tsMap.keySet().iterator();
				while(it1.hasNext()) {
					tsMap.get(it1.next()).setRow(0);
				}
				// MANDANT and company code are copied after setContent so the key values always
				// win over anything mapped from the tables.
				setContent(tsMap, resp.data);
				resp.data.getItemByFieldName(MANDANT).copyFrom(req.pKey.getItemByFieldName(MANDANT));
				resp.data.getItemByFieldName(KEY_COMPANYCODE).copyFrom(req.pKey.getItemByFieldName(KEY_COMPANYCODE));
			}
    } else {
      returnCode = 98;
      messageText = "Funktion nicht implementiert: " + opCode;
    }
    return resp;
  }
  
  /**
   * Writes an asset: IWRT creates one through fnCreate, IUPD changes one through
   * BAPI_FIXEDASSET_CHANGE. Both walk the request's data fields, split each database name at "@"
   * into structure and field, set the value in the import structure and mark the matching field
   * with "X" in the structure named with a trailing X; multi-row groups are filled slot by slot
   * into their tables. The call is followed by BAPI_TRANSACTION_COMMIT on the same client so the
   * commit belongs to the same session.
   */
  private B2DataItem anlput(B2ByteBuffer b, String opCode) throws Exception {
    B3MessagePutResponse resp = XML.createPutResp("sapa", "Dialog");
    // Unsupported opCodes skip reading the request and init entirely and return code 98.
    if (opCode.equals("IWRT")) {
      B3MessagePutRequest req = XML.createPutReq("sapa", "Dialog", null);
      req.liesDich(b);
      // The config travels in the first pKey row, so only that row supplies configuration, client
      // and company code.
      init(((DtaReqContainer)req.getPKeyZeile(0)).configParams);

		  SAPConnection sapConnection = new SAPConnection(req.getPKeyZeile(0).getItemByFieldName(MANDANT).toString(), configString);
      JCO.Function function = sapConnection.getFunction(fnCreate);
		  if(function==null) {
			  messageText = "SAP-Funktion "+fnCreate+" nicht gefunden.";
			  returnCode = 98;
			  return resp;
		  }

			// Buchungskreis aus PKey
	    String buckr = req.getPKeyZeile(0).getItemByFieldName(KEY_COMPANYCODE).toString();
      // An empty buckrList allows any company code; a configured list rejects others with an
      // exception that execute turns into code 66.
      if(buckrList.size()>0 && !buckrList.contains(buckr)) {
	      throw new Exception("Der SAP-Buchungskreis "+buckr+" ist nicht in den Verbindungsparametern konfiguriert.");
			}
      // The company code goes into the KEY import structure; the variable is reused below for each
      // target structure.
      JCO.Structure structure = function.getImportParameterList().getStructure("KEY");
      structure.setValue(buckr, "COMPANYCODE");

			// Only non-empty fields are transferred: numeric items with zero content and other
			// items with empty content are skipped, so a zero amount can never be sent.
			Iterator<?> it = req.getDataZeile(0).fieldNameIterator();
			while (it.hasNext()) {
				B2DataElementItem item = (B2DataElementItem) req.getDataZeile(0).getItemByFieldName(it.next().toString());
				if(item instanceof B2DataElementNumericItem && ((B2DataElementNumericItem)item).isContentZero()
						|| !(item instanceof B2DataElementNumericItem) && item.isContentEmpty()) {
					continue;
				}
				if(item.getDbFieldName()==null) {
					continue;
				}
				String[] sapKey = item.getDbFieldName().split("@", 2);
				if (sapKey.length == 2) {
					String sapStruct = sapKey[0];
					String sapField = sapKey[1];
					// Depreciation fields are written row-wise: a filled AREAnn field opens one
					// row in DEPRECIATIONAREAS and its X table, and setKai2SAPValues fills that
					// row from all fields with suffix nn. All other DEPRECIATIONAREAS fields are
					// skipped here because that call already covers them.
					if(sapStruct.equals("DEPRECIATIONAREAS")) {
						if(sapField.startsWith("AREA") && !item.isContentEmpty()) {
							// Slot is the last two characters: "AREA01" gives "01", used to find
							// the sibling fields of that row.
							String slot = sapField.substring(sapField.length()-2);
							// The slot only counts if the Dialog description maps a DEP_KEY field
							// for it; otherwise the request is rejected with an exception naming
							// the expected field.
							B2DataElementItem depKeyItem = (B2DataElementItem) req.getDataZeile(0).getItemByFieldName(fnMapping.get(sapStruct+"@DEP_KEY"+slot));
							if(depKeyItem!=null) {
								JCO.Table table = function.getTableParameterList().getTable("DEPRECIATIONAREAS");
								JCO.Table tableX = function.getTableParameterList().getTable("DEPRECIATIONAREASX");
								table.appendRow();
								tableX.appendRow();
								setKai2SAPValues(sapStruct, table, tableX, req.getDataZeile(0), slot);
							} else {
								throw new Exception("Feld " + sapStruct + "@DEP_KEY"+slot+" nicht gefunden.");
							}
						}
						// Skips the generic structure handling, which would look for a
						// DEPRECIATIONAREAS import structure.
						continue;
					}
					else if(sapStruct.equals("INVESTMENT_SUPPORT")) {
						// Same row-wise scheme, keyed by INV_SUPPORT_KEYnn; a row is appended only
						// when that key field has content, and there is no X table for this group.
						if(sapField.startsWith("INV_SUPPORT_KEY") && !item.isContentEmpty()) {
							String slot = sapField.substring(sapField.length()-2);
							B2DataElementItem invSlItem = (B2DataElementItem) req.getDataZeile(0).getItemByFieldName(fnMapping.get(sapStruct+"@INV_SUPPORT_KEY"+slot));
							if(invSlItem!=null) {
								if(!invSlItem.isContentEmpty()) {
									JCO.Table table = function.getTableParameterList().getTable("INVESTMENT_SUPPORT");
									table.appendRow();
									setKai2SAPValues(sapStruct, table, null, req.getDataZeile(0), slot);
								}
							} else {
								throw new Exception("Feld " + sapStruct + "@INV_SUPPORT_KEY"+slot+" nicht gefunden.");
							}
						}
						continue;
					}
					// ET_AUE-Felder werden nur bei ust2b und nur aus Slot 01 in die Struktur IS_AUE übertragen
					else if(sapStruct.equals("ET_AUE")) {
						// With ust2b, "ET_AUE@<name>01" is written as field <name> of the IS_AUE
						// import structure; other slots and, without ust2b, all ET_AUE fields are
						// dropped.
						if(ust2b) {
							String slot = sapField.substring(sapField.length()-2);
							if(slot.equals("01")) {
								sapStruct = "IS_AUE";
								sapField = sapField.substring(0,sapField.length()-2);
							} else {
								// Überspringen, nur Slot 01 wird in IS_AUE abgelegt
								continue;
							}
						}
						else continue;
					}

					// Any remaining prefix must name an import structure of the function; an
					// unknown one ends the request with code 98 before the function runs.
					structure =  function.getImportParameterList().getStructure(sapStruct);
				  if(structure==null) {
				    messageText = "Ung\u00fcltiger SAP-Tabellenname im Anlagen-Tableau definiert: "+item.getDbFieldName();
				    returnCode = 98;
				    return resp;
          }
          // The target type decides the text form: amounts drop "." thousands separators and turn
          // "," into ".", so "1.234,56" is sent as "1234.56"; dates use the item's internal
          // string.
          String sapFieldType = structure.getMetaData().getTypeAsString(sapField);
          String sapFieldValue = "";
          if (sapFieldType.equals("NUM") || sapFieldType.equals("FLOAT") || sapFieldType.equals("BCD")) {
            sapFieldValue = item.toString().trim().replaceAll("\\.", "").replaceAll("\\,", ".").trim();
          }
          else if (sapFieldType.equals("DATE")) {
            sapFieldValue = item.toInternalString().trim();
          }
          else {
            sapFieldValue = item.toString().trim();
          }
          if (sapFieldValue.length() > 0) {
            structure.setValue( sapFieldValue, sapField);
            // IS_AUE has no X structure, so no change flag is set for it.
            if(!sapStruct.equals("IS_AUE")) {
	            // The X structure name uses the original prefix, e.g. GENERALDATA gives
	            // GENERALDATAX.
	            String sapStructX = sapKey[0] + "X";
	            String sapFieldX = sapField;
	            // Two fields carry a different name in the X structure than in the value
	            // structure, so the flag would otherwise target a missing field.
	            if(sapField.equals("ORIG_ACQ_YR"))
	            	sapFieldX = "ORIG_ACQ_YEAR";
	            else if(sapField.equals("PLATE_NO"))
	            	sapFieldX = "LICENSE_PLATE_NO";
	
	            JCO.Structure structureX = function.getImportParameterList().getStructure(sapStructX);
	            if (structureX == null) {
	              messageText = "Ung\u00fcltiger SAP-Tabellenname (X) im Anlagen-Tableau definiert: " + item.getDbFieldName();
	              returnCode = 98;
	              return resp;
	            }
	
	            // "X" marks the field as supplied; without it the value set above is not taken
	            // over.
	            structureX.setValue("X", sapFieldX);
            }
          }
        }
			}
  
		  // Dumps the filled import parameters before the call when DumpDir is set.
		  dumpParameterList(function);
  
			// Funktion ausführen 
			JCO.Client client = sapConnection.getClient();
			// The client is released in finally whatever path is taken, including early returns
			// and exceptions from either call.
			try {
				sapConnection.executeFunction(client,function);
  
				// Export-Parameter verarbeiten 
				structure = function.getExportParameterList().getStructure("RETURN");
				// TYPE "E" returns code 1 with SAP's message; "S" keeps the message and goes on to
				// read the created keys; any other type, including empty, returns code 98 without
				// committing.
				String return_type = structure.getString("TYPE");
				String return_message = structure.getString("MESSAGE");
  
				if (return_type.trim().equals("S") || return_type.trim().equals("E")) {
					if (return_type.trim().equals("E")) {
					  returnCode = 1;
					  messageText = return_message;
					  return resp;
					} else {
					  messageText = return_message;
					}
				} else {
          messageText = return_message;
					returnCode = 98;
					return resp;
				}
				
				// Verarbeitung des Return
				structure = function.getExportParameterList().getStructure("ASSETCREATED");
        // The response identifies the new asset by client and company code from the request plus
        // ASSET and SUBNUMBER from ASSETCREATED; these are set before the commit, so they stay in
        // the response even if the commit reports an error.
        resp.data.getItemByFieldName(MANDANT).copyFrom(req.getPKeyZeile(0).getItemByFieldName(MANDANT));
        resp.data.getItemByFieldName(KEY_COMPANYCODE).copyFrom(req.getPKeyZeile(0).getItemByFieldName(KEY_COMPANYCODE));
        ((B2DataElementItem)resp.data.getItemByFieldName(GENERALDATA_ASSET)).fromExternalString(structure.getString("ASSET"));
        ((B2DataElementItem)resp.data.getItemByFieldName(GENERALDATA_SUBNUMBER)).fromExternalString(structure.getString("SUBNUMBER"));

				// BAPI_TRANSACTION_COMMIT durchführen 
  		  String functionName = "BAPI_TRANSACTION_COMMIT";
        // Commit runs on the client used for the create so it completes that work; without it the
        // created asset is not kept.
        function = sapConnection.getFunction(functionName);
        if(function==null) {
          messageText = "SAP-Funktion "+functionName+" nicht gefunden.";
          returnCode = 98;
          return resp;
        }

        // WAIT = "X" makes the commit return only once the update is done.
        function.getImportParameterList().getField("WAIT").setValue("X");
        dumpParameterList(function);
				sapConnection.executeFunction(client,function);

				// Ende der BAPI_TRANSACTION_COMMIT-Verarbeitung
				structure = function.getExportParameterList().getStructure("RETURN");
				// Commit errors of type "E" or "A" give code 1; the text set from the create call
				// is then replaced by the commit message.
				if (structure.getString("TYPE").trim().equals("E") || structure.getString("TYPE").trim().equals("A")) {
					returnCode = 1;
					messageText = structure.getString("MESSAGE");
				}
				
			} finally {
				sapConnection.releaseClient(client);
			}
      
    } else if (opCode.equals("IUPD")) {
	    // The request is read into generic groups, which carry no database field names, so these
	    // are copied from a template built from the Dialog description before the loop below needs
	    // them.
	    B3MessagePutRequest req = new B3MessagePutRequest(B3DataGroupItem.class, B3DataGroupItem.class);
	    req.liesDich(b);
    	B3MessagePutRequest reqtemplate = XML.createPutReq("sapa", "Dialog", null);
			copyDBFields(req.getPKeyZeile(0),reqtemplate.getPKeyZeile(0));
			copyDBFields(req.getDataZeile(0),reqtemplate.getDataZeile(0));
	    // configParams is looked up by field name here because the pKey row is a plain group, not
	    // a DtaReqContainer.
	    init((B2DataElementStringItem) req.getPKeyZeile(0).getItemByFieldName("configParams"));

			SAPConnection sapConnection = new SAPConnection(req.getPKeyZeile(0).getItemByFieldName(MANDANT).toString(), configString);
      String functionName = "BAPI_FIXEDASSET_CHANGE";
      JCO.Function function = sapConnection.getFunction(functionName);
			if(function==null) {
				messageText = "SAP-Funktion "+functionName+" nicht gefunden.";
				returnCode = 98;
				return resp;
			}
			dumpParameterList(function);
      // Buchungskreis aus PKey
      String buckr = req.getPKeyZeile(0).getItemByFieldName(KEY_COMPANYCODE).toString();
      if(buckrList.size()>0 && !buckrList.contains(buckr)) {
        throw new Exception("Der SAP-Buchungskreis "+buckr+" ist nicht in den Verbindungsparametern konfiguriert.");
      }
			// Unlike create, the change function takes company code, asset and subnumber as single
			// import values; all three come from pKey.
			function.getImportParameterList().setValue(buckr, "COMPANYCODE");
      String asset = req.getPKeyZeile(0).getItemByFieldName(GENERALDATA_ASSET).toString();
			function.getImportParameterList().setValue(asset,"ASSET");
      String subnumber = req.getPKeyZeile(0).getItemByFieldName(GENERALDATA_SUBNUMBER).toString();
			function.getImportParameterList().setValue(subnumber,"SUBNUMBER");

			// Same transfer rules as for IWRT, except that ET_AUE fields are not special-cased and
			// non-matching DEPRECIATIONAREAS or INVESTMENT_SUPPORT fields simply fall through.
			Iterator<?> it = req.getDataZeile(0).fieldNameIterator();
			while (it.hasNext()) {
				B2DataElementItem item = (B2DataElementItem) req.getDataZeile(0).getItemByFieldName(it.next().toString());
				if(item instanceof B2DataElementNumericItem && ((B2DataElementNumericItem)item).isContentZero()
						|| !(item instanceof B2DataElementNumericItem) && item.isContentEmpty()) {
					continue;
				}
				if(item.getDbFieldName()==null) {
					continue;
				}
				String[] sapKey = item.getDbFieldName().split("@", 2);
				if (sapKey.length == 2) {
					String sapStruct = sapKey[0];
					String sapField = sapKey[1];
					if(sapStruct.equals("DEPRECIATIONAREAS")) {
						if(sapField.startsWith("AREA") && !item.isContentEmpty()) {
							String slot = sapField.substring(sapField.length()-2);
							B2DataElementItem depKeyItem = (B2DataElementItem) req.getDataZeile(0).getItemByFieldName(fnMapping.get(sapStruct+"@DEP_KEY"+slot));
							if(depKeyItem!=null) {
								JCO.Table table = function.getTableParameterList().getTable("DEPRECIATIONAREAS");
								JCO.Table tableX = function.getTableParameterList().getTable("DEPRECIATIONAREASX");
								table.appendRow();
								tableX.appendRow();
								setKai2SAPValues(sapStruct, table, tableX, req.getDataZeile(0), slot);
							} else {
								throw new Exception("Feld " + sapStruct + "@DEP_KEY"+slot+" nicht gefunden.");
							}
						}
					}
					else if(sapStruct.equals("INVESTMENT_SUPPORT")) {
						if(sapField.startsWith("INV_SUPPORT_KEY") && !item.isContentEmpty()) {
							String slot = sapField.substring(sapField.length()-2);
							B2DataElementItem invSlItem = (B2DataElementItem) req.getDataZeile(0).getItemByFieldName(fnMapping.get(sapStruct+"@INV_SUPPORT_KEY"+slot));
							if(invSlItem!=null) {
								if(!invSlItem.isContentEmpty()) {
									JCO.Table table = function.getTableParameterList().getTable("INVESTMENT_SUPPORT");
									table.appendRow();
									setKai2SAPValues(sapStruct, table, null, req.getDataZeile(0), slot);
								}
							} else {
								throw new Exception("Feld " + sapStruct + "@INV_SUPPORT_KEY"+slot+" nicht gefunden.");
							}
						}
					}
					else {
						// Every other prefix must be an import structure; a missing one stops with
						// code 98 before the change is sent.
						JCO.Structure structure =  function.getImportParameterList().getStructure(sapStruct);
						if(structure==null) {
							messageText = "Ung\u00fcltiger SAP-Tabellenname im Anlagen-Tableau definiert: "+item.getDbFieldName();
							returnCode = 98;
							return resp;
						}
						String sapFieldType = structure.getMetaData().getTypeAsString(sapField);
						String sapFieldValue = "";
						if (sapFieldType.equals("NUM") || sapFieldType.equals("FLOAT") || sapFieldType.equals("BCD")) {
							sapFieldValue = item.toString().trim().replaceAll("\\.", "").replaceAll("\\,", ".").trim();
						}
						else if (sapFieldType.equals("DATE")) {
							sapFieldValue = item.toInternalString().trim();
						}
						else {
							sapFieldValue = item.toString().trim();
						}
						if (sapFieldValue.length() > 0) {
							structure.setValue( sapFieldValue, sapField);

							// The X structure flags the changed fields; the same two field renames
							// apply as for create.
							String sapStructX = sapKey[0] + "X";
							String sapFieldX = sapField;
							if(sapField.equals("ORIG_ACQ_YR"))
								sapFieldX = "ORIG_ACQ_YEAR";
							else if(sapField.equals("PLATE_NO"))
								sapFieldX = "LICENSE_PLATE_NO";

							JCO.Structure structureX = function.getImportParameterList().getStructure(sapStructX);
							if (structureX == null) {
								messageText = "Ung\u00fcltiger SAP-Tabellenname (X) im Anlagen-Tableau definiert: " + item.getDbFieldName();
								returnCode = 98;
								return resp;
							}

							structureX.setValue("X", sapFieldX);
						}
					}
				}
			}

			dumpParameterList(function);


			// Funktion ausführen 
			JCO.Client client = sapConnection.getClient();
			try {
				// Only TYPE "S" leads to the commit; "E" gives code 1, everything else code 98,
				// both without committing.
				sapConnection.executeFunction(client,function);
				
				// Verarbeitung des Return 
				JCO.Structure structure = function.getExportParameterList().getStructure("RETURN");
				String return_type = structure.getString("TYPE");
				String return_message = structure.getString("MESSAGE");
				if (return_type.trim().equals("S") || return_type.trim().equals("E")) {
					if (return_type.trim().equals("E")) {
						returnCode = 1;
						messageText = return_message;
						return resp;
					} else {
						messageText = return_message;
					}
				} else {
					messageText = return_message;
					returnCode = 98;
					return resp;
				}
				
				// BAPI_TRANSACTION_COMMIT durchführen 
				functionName = "BAPI_TRANSACTION_COMMIT";
				// BAPI_TRANSACTION_COMMIT on the same client, with WAIT set, makes the change
				// permanent.
				function = sapConnection.getFunction(functionName);
				if(function==null) {
					messageText = "SAP-Funktion "+functionName+" nicht gefunden.";
					returnCode = 98;
					return resp;
				}

				function.getImportParameterList().getField("WAIT").setValue("X");
				dumpParameterList(function);
				sapConnection.executeFunction(client,function);

				// Ende der BAPI_TRANSACTION_COMMIT-Verarbeitung 
				structure = function.getExportParameterList().getStructure("RETURN");
				if (structure.getString("TYPE").trim().equals("E") || structure.getString("TYPE").trim().equals("A")) {
					returnCode = 1;
					messageText = structure.getString("MESSAGE");
				}
				
			} finally {
				sapConnection.releaseClient(client);
			}
      
    } else {
      returnCode = 98;
      messageText = "Funktion nicht implementiert: " + opCode;
    }
    return resp;
  }//function ANLPUT

	/**
	 * Diese Methode erzeugt einen Request (Schnittstelle) nach SAP und ermittelt dank
	 * Feldinhalten im Kai (Selection Criteria) die Anlagen aus SAP. Über die Tabellenfelder
	 * des Kais werden die abzufragenden "Tables" direkt ermittelt.
	 * @param buckr Buchungskreis
	 * @param sapConnection Verbindung
	 * @param function GetList-Function
	 * @param tables Tables mit Rückgabewerten
	 * @param maxEntries Maximale Anzahl Rückgabewerte
	 * @param grp DB_Key (Group Item)
	 * @param option Selektionsoption (CP für Muster, EQ für exakte Werte)
	 * @param token Fortsetzungs-Token; ab 12 Zeichen werden nur größere Anlagennummern gesucht
	 * @throws Exception wenn SAP einen Fehler zurückmeldet
	 */
	private void initSelectionCriteria(String buckr, SAPConnection sapConnection, JCO.Function function,
	                                   Map<String, JCO.Table> tables, int maxEntries, B3DataGroupItem grp, String option, String token) throws  Exception {
		// Fills the GetList import parameters, adds one SELECTIONCRITERIA row per filled search
		// field plus rows for the resume bound and configured asset classes, runs the function and
		// throws unless RETURN is empty or "S". Callers read the result tables afterwards from the
		// same function object, so tables must already be the function's own table parameters.
		function.getImportParameterList().setValue("" + maxEntries, "MAXENTRIES");
		function.getImportParameterList().setValue(buckr, "COMPANYCODE");
		// Every table in the map except ET_AUE is flagged "X" in REQUESTEDTABLESX so that GetList
		// returns it.
		JCO.Structure structureX = function.getImportParameterList().getStructure("REQUESTEDTABLESX");
		JCO.Table table = function.getTableParameterList().getTable("SELECTIONCRITERIA");
		Iterator<String> it = tables.keySet().iterator();
		while (it.hasNext()) {
			String tableName = it.next();
			if (!tableName.equals("ET_AUE")) {
				structureX.setValue("X", tableName);
			}
		}

		// Fortsetzung: nur Anlagen mit größerer Nummer als im Token
		if(token.length()>=12) {
			// Resume bound: only assets with a number greater than the first 12 token characters,
			// sign I, option GT.
			table.appendRow();
			table.setValue("GENERALDATA", "PARAMETER");
			table.setValue("ASSET", "FIELD");
			table.setValue("I","SIGN");
			table.setValue("GT","OPTION");
			table.setValue(token.substring(0,12),"LOW");
		}


		// Search fields with a null database name or zero or empty content add no criterion.
		Iterator<?> it1 = grp.fieldNameIterator();
		while (it1.hasNext()) {
			B2DataElementItem item = (B2DataElementItem) grp.getItemByFieldName(it1.next().toString());
			if (item.getDbFieldName() == null) continue;

			if (item instanceof B2DataElementNumericItem && !((B2DataElementNumericItem) item).isContentZero()
					||
					!(item instanceof B2DataElementNumericItem) && !item.isContentEmpty()) {
				String[] sapKey = item.getDbFieldName().split("@", 2);
				if (sapKey.length == 2) {
					// A criterion is only added when the prefix is a field of REQUESTEDTABLESX, so
					// fields such as KEY@COMPANYCODE never become selection rows; the company code
					// goes through the COMPANYCODE import instead.
					if (structureX.hasField(sapKey[0])) {
						table.appendRow();
						table.setValue(sapKey[0], "PARAMETER");
						table.setValue(sapKey[1], "FIELD");
						table.setValue("I", "SIGN");
						table.setValue(option, "OPTION");

						String searchKrit = "";
						if (item instanceof B2DataElementNumericItem) {
							// Numeric search values use the external form with "." turned into
							// ","; dates use the internal string, other items their trimmed text.
							searchKrit = item.toExternalString().trim().replaceAll("\\.", ",");
						} else if (item instanceof B2DataElementDateItem) {
							searchKrit = item.toInternalString().trim();
						} else {
							searchKrit = item.toString().trim();
						}

						// Pattern search wraps the value, so "ABC" becomes "*ABC*"; an empty value
						// turns into "*", matching everything.
						if(option.equals("CP")) {
							if (searchKrit.length() == 0) {
								table.setValue("*", "LOW");
							} else if (item instanceof B2DataElementDateItem) {
								// Dates are never matched by pattern; the row's option is switched
								// to EQ with the exact date.
								table.setValue("EQ", "OPTION"); // Überschreibe CP
								table.setValue(searchKrit, "LOW");
							} else {
								table.setValue("*" + searchKrit + "*", "LOW");
							}
						} else if(option.equals("EQ")) {
							// With EQ the trimmed item text is used, not the converted searchKrit,
							// so numerics are sent in their plain string form.
							table.setValue(item.toString().trim(),"LOW");
						}
					}

				}
			}
		}
		// Anlagenklassen aus Config. einbauen.
		String[] anlkCSVList = anlkList.get(buckr);
		// Entries are added as GENERALDATA ASSETCLASS rows. Examples: "3000" gives EQ 3000 with
		// sign I; "!3000" gives EQ 3000 with sign E; "3000-3999" gives BT 3000..3999. For a
		// negated interval one character is cut from each end, so "!(4000-4999)" gives BT
		// 4000..4999 with sign E.
		if(anlkCSVList!=null) {
			for(String s : anlkCSVList) {
				if(s.length()>0) {
					boolean isNegated = s.startsWith("!");
					if(isNegated) {
						s = s.substring(1);
					}
					// Limit -1 keeps empty parts; an entry with two or more hyphens is not an
					// interval and only its first part is used as an EQ value.
					String[] interval = s.split("-",-1);
					boolean isInterval = interval.length==2;
					if(isInterval && isNegated) {
						interval[0] = interval[0].substring(1);
						interval[1] = interval[1].substring(0,interval[1].length()-1);
					}
					table.appendRow();
					table.setValue("GENERALDATA", "PARAMETER");
					table.setValue("ASSETCLASS", "FIELD");
					if(isInterval) {
						table.setValue(interval[0],"LOW");
						table.setValue(interval[1],"HIGH");
						table.setValue("BT","OPTION");
					} else {
						table.setValue(interval[0],"LOW");
						table.setValue("EQ","OPTION");
					}
					table.setValue(isNegated ? "E" : "I", "SIGN");
				}
			}
		}

		// The client is released in finally; the function object keeps the results for the RETURN
		// check below.
		JCO.Client client = sapConnection.getClient();
		try {
			dumpParameterList(function);
			sapConnection.executeFunction(client,function);
		} finally {
			sapConnection.releaseClient(client);
		}

		// Verarbeitung des Returns
		JCO.Structure structure = function.getExportParameterList().getStructure("RETURN");
		String return_type = structure.getString("TYPE");
		// Runs of whitespace in the message are collapsed to a single space before it is used as
		// exception text.
		String return_message = structure.getString("MESSAGE").replaceAll("[\\s\\s]+"," ");
		// An empty TYPE counts as success as well as "S"; any other type aborts the read with
		// SAP's message.
		if (return_type.trim().equals("") || return_type.trim().equals("S")) {
		} else {
			throw new Exception(return_message);
		}
	}

	/**
	 * Delivers value lists for combo boxes, paged by resp.zeile.length with a token naming the
	 * last entry delivered. P1 of the search key is the client and is required; P2 is an optional
	 * filter or order type depending on the opCode. KOST, ANKL, MEIN and OBU1 share
	 * BAPI_HELPVALUES_GET; BUKR, IORD and USTE use their own list functions.
	 */
	private B2DataItem anlbox(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryAnlComboReq);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryAnlComboResp);

		req.liesDich(b);
		// Config comes from the combo-box search key type, which differs from the dialog requests.
		init(((DtaComboBoxSKey) req.sKey).configParams);

		if (opCode.equals("KOST") || opCode.equals("ANKL") || opCode.equals("MEIN") || opCode.equals("OBU1")) {
			B2DataElementItem mandant = (B2DataElementItem) req.sKey.getItemByFieldName("P1");
			if(mandant==null) throw new RuntimeException("Zweiter Parameter \"Mandant\" erforderlich.");
			// For KOST and ANKL, P2 filters entries by the third extracted column (controlling
			// area or company code); when absent, that code is appended to each description
			// instead.
			B2DataElementItem kokr = (B2DataElementItem) req.sKey.getItemByFieldName("P2");
			String functionName = "BAPI_HELPVALUES_GET";
			SAPConnection sapConnection = new SAPConnection(mandant.toString(), configString);
			JCO.Function function = sapConnection.getFunction(functionName);
			if(function==null) {
				messageText = "SAP-Funktion "+functionName+" nicht gefunden.";
				returnCode = 98;
				return resp;
			}
			// key and value name the columns that become ID and text of a combo entry; kokrs names
			// the filter column and stays null for MEIN and OBU1, which are then never filtered.
			SAPFieldBoundary key = null;
			SAPFieldBoundary value = null;

			SAPFieldBoundary kokrs = null;

			if(opCode.equals("KOST")) {
				function.getImportParameterList().getField("OBJTYPE").setValue("BUS0012");
				function.getImportParameterList().getField("OBJNAME").setValue("COSTCENTER");
				function.getImportParameterList().getField("METHOD").setValue("GETLIST1");
				function.getImportParameterList().getField("FIELD").setValue("COSTCENTER");
				function.getImportParameterList().getField("PARAMETER").setValue("COSTCENTERLIST");
				key = new SAPFieldBoundary("KOSTL");
				value = new SAPFieldBoundary("KTEXT");
				kokrs = new SAPFieldBoundary("KOKRS");
			}
			else if(opCode.equals("ANKL")) {
				function.getImportParameterList().getField("OBJTYPE").setValue("BUS1022");
				function.getImportParameterList().getField("OBJNAME").setValue("FIXEDASSET");
				function.getImportParameterList().getField("METHOD").setValue("GETLIST");
				function.getImportParameterList().getField("FIELD").setValue("ASSETCLASS");
				function.getImportParameterList().getField("PARAMETER").setValue("GENERALDATA");
				// The asset-class list asks for a specific search help by name and type.
				function.getImportParameterList().getStructure("EXPLICIT_SHLP").getField("SHLPNAME").setValue("SH_ANLKA");
				function.getImportParameterList().getStructure("EXPLICIT_SHLP").getField("SHLPTYPE").setValue("SH");
				key = new SAPFieldBoundary("ANLKL");
				value = new SAPFieldBoundary("TXK50");
				kokrs = new SAPFieldBoundary("BUKRS");
			}
			else if(opCode.equals("MEIN")) {
				function.getImportParameterList().getField("OBJTYPE").setValue("BUS1022");
				function.getImportParameterList().getField("OBJNAME").setValue("FIXEDASSET");
				function.getImportParameterList().getField("METHOD").setValue("GETLIST");
				function.getImportParameterList().getField("FIELD").setValue("BASE_UOM");
				function.getImportParameterList().getField("PARAMETER").setValue("GENERALDATA");
				key = new SAPFieldBoundary("MSEHI");
				value = new SAPFieldBoundary("MSEHL");
			}
			else if(opCode.equals("OBU1")) {
				function.getImportParameterList().getField("OBJTYPE").setValue("BUS1022");
				function.getImportParameterList().getField("OBJNAME").setValue("FIXEDASSET");
				function.getImportParameterList().getField("METHOD").setValue("GETLIST");
				function.getImportParameterList().getField("FIELD").setValue("EVALGROUP1");
				function.getImportParameterList().getField("PARAMETER").setValue("ALLOCATIONS");
				key = new SAPFieldBoundary("ORD4X");
				value = new SAPFieldBoundary("ORDTX");
			}

			// Only for the dump and the lookups below; a HashMap here means the dump order is not
			// fixed.
			Map<String, JCO.Table> tsMap = new HashMap<>();
			JCO.Client client = sapConnection.getClient();
			try {
				// Calls the client directly instead of SAPConnection.executeFunction, and the
				// client is released through JCO.releaseClient.
				client.execute(function);
				dumpParameterList(function);
				tsMap.put("DESCRIPTION_FOR_HELPVALUES", function.getTableParameterList().getTable("DESCRIPTION_FOR_HELPVALUES"));
				tsMap.put("HELPVALUES", function.getTableParameterList().getTable("HELPVALUES"));
				tsMap.put("SELECTION_FOR_HELPVALUES", function.getTableParameterList().getTable("SELECTION_FOR_HELPVALUES"));
				tsMap.put("VALUES_FOR_FIELD", function.getTableParameterList().getTable("VALUES_FOR_FIELD"));
				Iterator<String> it = tsMap.keySet().iterator();
				while(it.hasNext()) {
					// Only sets the current row for the dump; the reading loops below move the
					// rows themselves.
					tsMap.get(it.next()).setRow(0);
				}
				dumpTables(0,tsMap);

				// Verarbeitung des Returns
				JCO.Structure structure = function.getExportParameterList().getStructure("RETURN");
				String return_type = structure.getString("TYPE");
				String return_message = structure.getString("MESSAGE").replaceAll("[\\s\\s]+"," ");
				if (return_type.trim().equals("") || return_type.trim().equals("S")) {
				} else {
					throw new Exception(opCode + " : " + return_message);
				}

			} finally {
				JCO.releaseClient(client);
			}

			// Feldbeschreibungen aufbereiten
			JCO.Table tableDesc = tsMap.get("DESCRIPTION_FOR_HELPVALUES");
			// Each help-value line is one fixed-width string; this table gives OFFSET and LENG of
			// each named column, which are stored in the matching SAPFieldBoundary for getValue on
			// each line.
			for(int ix=0; ix < tableDesc.getNumRows(); ix++) {
				tableDesc.setRow(ix);
				String fieldName = tableDesc.getString("FIELDNAME");
				if(key!=null && key.getName().equals(fieldName)) {
					key.setOffset(tableDesc.getInt("OFFSET"));
					key.setLength(tableDesc.getInt("LENG"));
				} else if(value!=null && value.getName().equals(fieldName)) {
					value.setOffset(tableDesc.getInt("OFFSET"));
					value.setLength(tableDesc.getInt("LENG"));
				} else if(kokrs!=null && kokrs.getName().equals(fieldName)) {
					kokrs.setOffset(tableDesc.getInt("OFFSET"));
					kokrs.setLength(tableDesc.getInt("LENG"));
				}
			}
			// Resultate ermitteln, bei gesetztem Token ab der Zeile nach dem Token
			JCO.Table tableHelp = tsMap.get("HELPVALUES");
			// With a token, rows are stepped through until one whose trimmed HELPVALUES equals the
			// token; idx then points one past it. Without a match idx reaches the row count and
			// the page is empty.
			int idx = 0;
			if(!req.token.isContentEmpty()) {
				do {
					if(idx>=tableHelp.getNumRows()) {
						break;
					}
					tableHelp.setRow(idx);
					idx++;
				} while(!tableHelp.getString("HELPVALUES").trim().equals(req.token.getContent().trim()));
			}
			int count = 0;
			while(count < resp.zeile.length && idx < tableHelp.getNumRows()) {
				tableHelp.setRow(idx++);
				String helpValue = tableHelp.getString("HELPVALUES");
				String kokrsText = null;
				// Rows rejected by the P2 filter still advance idx but not count, so a page can
				// read far more rows than it returns.
				if(kokrs!=null) {
					kokrsText = kokrs.getValue(helpValue);
					// The filter is exact after trimming both sides; a P2 of "1000" keeps only
					// lines whose extracted code is "1000".
					if(kokr!=null && !kokr.toString().trim().equals(kokrsText.trim())) {
						continue;
					}
				}
				DtaComboBox db = new DtaComboBox();
				if(key!=null) {
					db.pKey.iD.setContent(key.getValue(helpValue));
				}
				if(value!=null) {
					String valueText = value.getValue(helpValue);
					// Without P2 the filter code is shown in the text, e.g. "Machines (1000)", so
					// entries of different codes can be told apart.
					if(kokr==null && kokrsText!=null) {
						valueText += " (" + kokrsText + ")";
					}
					db.data.bez.setContent(valueText);
				}
				// Token is the full trimmed help-value line of the last delivered row, matching
				// the comparison used to resume.
				resp.token.setContent(tableHelp.getString("HELPVALUES").trim());
				resp.getZeile(count).copyFrom(db);

				count++;
			}
			resp.count.setContent(count);
		}
		else if(opCode.equals("BUKR")) {
			B2DataElementItem mandant = (B2DataElementItem) req.sKey.getItemByFieldName("P1");
			if(mandant==null) throw new RuntimeException("Zweiter Parameter \"Mandant\" erforderlich.");
			String functionName = "BAPI_COMPANYCODE_GETLIST";
			SAPConnection sapConnection = new SAPConnection(mandant.toString(), configString);
			JCO.Function function = sapConnection.getFunction(functionName);
			if(function==null) {
				messageText = "SAP-Funktion "+functionName+" nicht gefunden.";
				returnCode = 98;
				return resp;
			}
			JCO.Client client = sapConnection.getClient();
			try {
				client.execute(function);
				JCO.Table companyCodeList = function.getTableParameterList().getTable("COMPANYCODE_LIST");

				// Verarbeitung des Returns
				JCO.Structure structure = function.getExportParameterList().getStructure("RETURN");
				String return_type = structure.getString("TYPE");
				String return_message = structure.getString("MESSAGE").replaceAll("[\\s\\s]+"," ");
				if (return_type.trim().equals("") || return_type.trim().equals("S")) {
				} else {
					throw new Exception(return_message);
				}
				int count = 0;
				// Resumes behind the row whose COMP_CODE equals the token, via rowAfter.
				int idx = req.token.isContentEmpty() ? 0 : rowAfter(companyCodeList, "COMP_CODE", req.token.getContent().trim());
				while(count < resp.zeile.length && idx < companyCodeList.getNumRows()) {
					companyCodeList.setRow(idx++);

					// Company codes outside a configured buckrList are hidden but still consume
					// rows of the table.
					if(buckrList.size() != 0 && !buckrList.contains(companyCodeList.getString("COMP_CODE"))) {
						continue;
					}

					DtaComboBox db = new DtaComboBox();
					db.pKey.iD.setContent(companyCodeList.getString("COMP_CODE"));
					db.data.bez.setContent(companyCodeList.getString("COMP_NAME"));
					// The last delivered company code becomes the token for the next page.
					resp.token.setContent(db.pKey.iD.getContent());
					resp.getZeile(count).copyFrom(db);
					count++;
				}
				resp.count.setContent(count);
			} finally {
				JCO.releaseClient(client);
			}
		} else if(opCode.equals("IORD")) {
			B2DataElementItem mandant = (B2DataElementItem) req.sKey.getItemByFieldName("P1");
			if(mandant==null) throw new RuntimeException("Zweiter Parameter \"Mandant\" erforderlich.");
			// Optional: without P2 all order types are listed and each text is prefixed with its
			// order type.
			B2DataElementItem orderType = (B2DataElementItem) req.sKey.getItemByFieldName("P2"); // optional
			String functionName = "BAPI_INTERNALORDER_GETLIST";
			SAPConnection sapConnection = new SAPConnection(mandant.toString(), configString);
			JCO.Function function = sapConnection.getFunction(functionName);
			if(function==null) {
				messageText = "SAP-Funktion "+functionName+" nicht gefunden.";
				returnCode = 98;
				return resp;
			}
			JCO.Client client = sapConnection.getClient();
			try {
				// The ORDER range starts at the token, i.e. the last order of the previous page,
				// or at twelve zeros; the upper bound is fixed.
				if(req.token.isContentEmpty())
					function.getImportParameterList().setValue("000000000000","ORDER");
				else
					function.getImportParameterList().setValue(req.token.getContent().trim(),"ORDER");
				function.getImportParameterList().setValue("ZZZZZZZZZZZZ","ORDER_TO");
				if(orderType!=null)
					function.getImportParameterList().setValue(orderType.toString().trim(), "ORDER_TYPE");

				client.execute(function);

				// Verarbeitung des Returns
				JCO.Structure structure = function.getExportParameterList().getStructure("RETURN");
				String return_type = structure.getString("TYPE");
				String return_message = structure.getString("MESSAGE").replaceAll("[\\s\\s]+"," ");
				// Type and message are logged at severe level on every call, successful or not.
				B2Protocol.getInstance().severe("SAP-RETURN_TYPE    = "+return_type);
				B2Protocol.getInstance().severe("SAP-RETURN_MESSAGE = "+return_message);
				if (return_type.trim().equals("") || return_type.trim().equals("S")) {
				} else {
					throw new Exception(return_message);
				}
				dumpParameterList(function);
				JCO.Table orderList = function.getTableParameterList().getTable("ORDER_LIST");
				int count = 0;
				int idx = 0;
				while(count < resp.zeile.length && idx < orderList.getNumRows()) {
					orderList.setRow(idx++);
					DtaComboBox db = new DtaComboBox();
					db.pKey.iD.setContent(orderList.getString("ORDER"));
					// Example: type "0100" and name "Repair" show as "0100/Repair" without P2 and
					// as "Repair" with it.
					db.data.bez.setContent((orderType==null ? orderList.getString("ORDER_TYPE")+"/" : "")+orderList.getString("ORDER_NAME"));
					resp.token.setContent(db.pKey.iD.getContent());
					resp.getZeile(count).copyFrom(db);
					// Sets the token a second time from the external form of the same ID; this
					// value is the one sent back.
					resp.token.fromExternalString(db.pKey.iD.toString());
					count++;
				}
				resp.count.setContent(count);
			} finally {
				JCO.releaseClient(client);
			}
		} else if(opCode.equals("USTE")) {
			B2DataElementItem mandant = (B2DataElementItem) req.sKey.getItemByFieldName("P1");
			if(mandant==null) throw new RuntimeException("Zweiter Parameter \"Mandant\" erforderlich.");
			// Same paging scheme as BUKR, with the ID in ZDZBW_UMST and the text in TXT30.
			String functionName = "/DZBW/KAI_GETLIST_USTE";
			SAPConnection sapConnection = new SAPConnection(mandant.toString(), configString);
			JCO.Function function = sapConnection.getFunction(functionName);
			if(function==null) {
				messageText = "SAP-Funktion "+functionName+" nicht gefunden.";
				returnCode = 98;
				return resp;
			}
			JCO.Client client = sapConnection.getClient();
			try {
				client.execute(function);
				// The list comes from an export parameter table, not from the table parameters.
				JCO.Table usteList = function.getExportParameterList().getTable("ET_USE");
				int count = 0;
				int idx = req.token.isContentEmpty() ? 0 : rowAfter(usteList, "ZDZBW_UMST", req.token.getContent().trim());
				while(count < resp.zeile.length && idx < usteList.getNumRows()) {
					usteList.setRow(idx++);
					DtaComboBox db = new DtaComboBox();
					db.pKey.iD.setContent(usteList.getString("ZDZBW_UMST"));
					db.data.bez.setContent(usteList.getString("TXT30"));
					resp.token.setContent(db.pKey.iD.getContent());
					resp.getZeile(count).copyFrom(db);
					resp.token.fromExternalString(db.pKey.iD.toString());
					count++;
				}
				resp.count.setContent(count);
			} finally {
				JCO.releaseClient(client);
			}
		} else {
			returnCode = 98;
			messageText = "Funktion nicht implementiert: " + opCode;
		}
		return resp;
	}

	/**
	 * Index of the row after the one whose field holds the token, so a list goes on behind it; the
	 * row count when no row holds it.
	 */
	private static int rowAfter(JCO.Table table, String field, String token) {
		// Example: rows A, B, C and token "B" give 2, so reading resumes at C; token "X" gives 3,
		// so nothing more is read. The row pointer is left on the last row checked.
		int idx = 0;
		while(idx < table.getNumRows()) {
			table.setRow(idx++);
			if(table.getString(field).trim().equals(token)) {
				break;
			}
		}
		return idx;
	}

	/**
	 * Writes the function and its import, export and table parameter lists as HTML files when
	 * DumpDir is set; the files are named after the function, so each call on the same function
	 * writes to the same paths.
	 */
	private void dumpParameterList(JCO.Function function) {
		if(dumpDir!=null) {
			// Namespaced names contain "/", which would be read as directories; "/A/B" becomes
			// "_A_B".
			String name = function.getName().replace('/', '_');
			function.writeHTML(dumpDir + "/" + name + ".html");
			JCO.ParameterList list = function.getImportParameterList();
			if (list != null) {
				list.writeHTML(dumpDir + "/" + name + "_ImportParameter.html");
			}
			list = function.getExportParameterList();
			if (list != null) {
				list.writeHTML(dumpDir + "/" + name + "_ExportParameter.html");
			}
			list = function.getTableParameterList();
			if (list != null) {
				list.writeHTML(dumpDir + "/" + name + "_TableParameter.html");
			}
		}
	}

	/**
	 * One HTML file per table, named by table name and row index, e.g. "GENERALDATA0.html".
	 */
	private void dumpTables(int idx, Map<String, JCO.Table> tables) {
		if (dumpDir != null) {
			for(Map.Entry<String,JCO.Table> entry : tables.entrySet()) {
				 entry.getValue().writeHTML(dumpDir+"/"+entry.getKey()+idx+".html");
			}
		}
	}

  /**
   * Same Kai-to-SAP conversion as in anlput, for a single table field: "1.234,56" becomes
   * "1234.56" for NUM, FLOAT and BCD, dates use the internal string, anything else its trimmed
   * text.
   */
  private void setKai2SAPValue(B2DataElementItem item, JCO.Field field) {
	  String sapFieldType = field.getTypeAsString();
	  if (sapFieldType.equals("NUM") || sapFieldType.equals("FLOAT") || sapFieldType.equals("BCD")) {
		  field.setValue( item.toString().trim().replaceAll("\\.", "").replaceAll("\\,", ".").trim());
	  }
	  else if (sapFieldType.equals("DATE")) {
		  field.setValue(item.toInternalString().trim());
	  }
	  else {
		  field.setValue(item.toString().trim());
	  }
  }
	
	/**
	 * Fills the current row of a group table from Kai fields named "<group>@<SAP field><suffix>",
	 * e.g. "DEPRECIATIONAREAS@DEP_KEY01" for slot 01, and marks the same row of the X table if one
	 * is given. The caller must have appended the row first, because values go to the current row.
	 */
	private void setKai2SAPValues(String fieldGroup, JCO.Table table, JCO.Table tableX, B3DataGroupItem grp, String fieldNameSuffix) {
		JCO.FieldIterator fieldIterator = table.fields();
		while(fieldIterator.hasNextFields()) {
			JCO.Field field = fieldIterator.nextField();
			String fieldName = fieldGroup + "@" + field.getName();
			if(fieldNameSuffix != null) {
				fieldName += fieldNameSuffix;
			}
			B2DataElementItem item = (B2DataElementItem) grp.getItemByFieldName(fnMapping.get(fieldName));
			// Missing, zero or empty Kai fields leave the SAP field and its X flag unset; only a
			// missing mapping is logged.
			if (item == null ||
					item instanceof B2DataElementNumericItem && ((B2DataElementNumericItem) item).isContentZero() ||
					(!(item instanceof B2DataElementNumericItem) && item.isContentEmpty()))
			{
				if(item==null) {
				  B2Protocol.getInstance().severe("SAP-Feld: "+fieldName+" nicht in Kai-Struktur vorhanden.");
        }
				// SAP und KAI-Feld oder INHALT sind nicht vorhanden
			} else {
				setKai2SAPValue(item,field);
				if(tableX!=null) {
          String sapFieldX;
          if (field.getName().equals("ORIG_ACQ_YR"))
            sapFieldX = "ORIG_ACQ_YEAR";
          else if (field.getName().equals("PLATE_NO"))
            sapFieldX = "LICENSE_PLATE_NO";
          else
            sapFieldX = field.getName();
          // Fields whose name begins with AREA get the area value itself in the X row instead of
          // "X", so both rows identify the same area.
          if(fieldName.startsWith("DEPRECIATIONAREAS@AREA")) {
            tableX.setValue(field.getValue(), sapFieldX);
          } else {
						tableX.setValue("X", sapFieldX);
					}
				}
			}
		}
	}

	/**
	 * SAP-to-Kai conversion: amounts get "." replaced by ",", so "1234.56" becomes "1234,56"
	 * before fromExternalString; dates lose their hyphens and go through fromInternalString;
	 * everything else is taken as external text.
	 */
	private void setSAP2KaiValue(JCO.Field field, B2DataElementItem item) {
		String sapFieldType = field.getTypeAsString();
		String sapFieldValue = field.getString();
		if (sapFieldType.equals("NUM") || sapFieldType.equals("FLOAT") || sapFieldType.equals("BCD")) {
			sapFieldValue = sapFieldValue.replaceAll("\\.", "\\,");
			item.fromExternalString(sapFieldValue);
		}
		else if (sapFieldType.equals("DATE")) {
			sapFieldValue = sapFieldValue.replaceAll("\\-", "");
			item.fromInternalString(sapFieldValue);
		}
		else {
			item.fromExternalString(sapFieldValue);
		}
	}

	/**
	 * Copies the current row of one table into the group; each SAP field is found through
	 * fnMapping under "<group>@<field><suffix>", and fields the group does not hold are skipped
	 * without logging.
	 */
	private void setSAP2KaiValues(String fieldGroup, JCO.Table table, B3DataGroupItem grp, String fieldNameSuffix) {
		JCO.FieldIterator fieldIterator = table.fields();
		while (fieldIterator.hasNextFields()) {
			JCO.Field field = fieldIterator.nextField();
			String fieldName = fieldGroup + "@" + field.getName();
			if (fieldNameSuffix != null) {
				fieldName += fieldNameSuffix;
			}
			B2DataElementItem item = (B2DataElementItem) grp.getItemByFieldName(fnMapping.get(fieldName));
			if (item == null) {
				// Kai-Feld im Request unbekannt.
			} else {
				setSAP2KaiValue(field,item);
			}
		}
	}

	/**
	 * Copies every table of the map into one Kai group. Single-row groups read their current row;
	 * DEPRECIATIONAREAS, INVESTMENT_SUPPORT and ET_AUE hold rows of all returned assets, so only
	 * rows whose ASSET and SUBNUMBER equal the current GENERALDATA row are taken, numbered 01, 02
	 * and so on.
	 */
	private void setContent(Map<String, JCO.Table> tsMap, B3DataGroupItem grp) {
		for(String fieldGroup : tsMap.keySet()) {
			JCO.Table table = tsMap.get(fieldGroup);
			// GENERALDATA must be in the map and positioned on the asset being copied, since its
			// ASSET and SUBNUMBER select the rows here.
			if(fieldGroup.equals("DEPRECIATIONAREAS") || fieldGroup.equals("INVESTMENT_SUPPORT") || fieldGroup.equals("ET_AUE")) {
				JCO.Table generalData = tsMap.get("GENERALDATA");
				int area = 0;
				for(int i=0; i < table.getNumRows(); i++) {
					table.setRow(i);
					// nur die Zeilen der Anlage der aktuellen GENERALDATA-Zeile
					if(!table.getString("ASSET").equals(generalData.getString("ASSET"))
							|| !table.getString("SUBNUMBER").equals(generalData.getString("SUBNUMBER")))
						continue;
					// The counter only grows for matching rows: the second matching depreciation
					// row fills fields with suffix "02" whatever its position in the table.
					setSAP2KaiValues(fieldGroup, table, grp, areaFormatter.format(++area));
				}
			} else {
				setSAP2KaiValues(fieldGroup,table, grp, null);
			}
		}
	}

	/**
	 * For each field name of the template, sets the template's database field name on the
	 * same-named item of the group; fields the group lacks are skipped, and group fields absent
	 * from the template keep their current value.
	 */
	private void copyDBFields(B3DataGroupItem group, B3DataGroupItem templateGroup) {
		for(String fieldName : templateGroup.fieldNames()) {
			B2DataElementItem itemtemplate = (B2DataElementItem)templateGroup.getItemByFieldName(fieldName);
			if(itemtemplate!=null) {
				B2DataElementItem item = (B2DataElementItem) group.getItemByFieldName(fieldName);
				if(item!=null) {
					item.setDbFieldName(itemtemplate.getDbFieldName());
				}
			}
		}
	}
}
