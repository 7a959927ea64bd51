/*
 * Moves inventory records and their movements between spreadsheet sheets and the server, using the
 * configured filter to convert rows to server data and back. A filter whose class simple name
 * starts with "Bewegung" selects the movement paths; any other filter selects the inventory paths.
 * On import, the filter turns each row map into an Object array, and the array's length decides
 * which put request goes to the server through dc.con.anfragen3. Every processed record is logged
 * through protocol. Inserted inventory keys are pushed onto undoList, so that processUndoRecord
 * can delete them later. On export, the server is queried page by page with a continuation token,
 * and each returned row is passed through the export filter into the writer.
 */
package de.ixnovo.Kai.filterCtrl;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.cache.AnlTableauFieldCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.RubrikCache;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.anl.CtrlAnl;
import de.ixnovo.Kai.client.freeitemsdef.FidMethods;
import de.ixnovo.Kai.client.inventar.CtrlInventar;
import de.ixnovo.Kai.data.DtaAnlTab;
import de.ixnovo.Kai.data.DtaAnlTabField;
import de.ixnovo.Kai.data.DtaBewegungen;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvData;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.filter.IExportFilter;
import de.ixnovo.Kai.filter.IImportFilter;
import de.ixnovo.Kai.filter.standard.Bewegung;
import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.freeItems.FreeItemException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.shared.enumeration.SuchArt;
import de.ixnovo.Kai.shared.enumeration.Zuordnung;
import de.ixnovo.Kai.utils.Stapel;
import de.ixnovo.Translator.ExtendedExcelCellFormat;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.text.Format;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Kontrolliert den Im- und Export der Inventar- und Bewegungsdaten.
 */
public class InventarCtrl extends FilterCtrl<Object> {

  public InventarCtrl() {
    super();
  }

  /**
   * Importiert den übergebenen Datensatz in KAI.
   */
  @Override
  protected boolean processImportRecord(Object record) throws Exception {

    // The class-name prefix is the only thing that separates movement filters from inventory
    // filters, so renaming a filter class changes which path it takes.
    if (filter.getClass().getSimpleName().startsWith("Bewegung"))
      return processImportBewegungRecord(record);
    else {
      return processImportInventarRecord(record);
    }
  }

  private boolean processImportBewegungRecord(Object record) throws Exception {

    if (record != null) {
      // The record must be a Map<String, String>, or this cast fails with a ClassCastException.
      Map<String, String> recordMap = (Map<String, String>) record;

      DialogController dc = DialogController.getInstance();

      // An empty row is skipped, but the method still returns true, so it counts as processed.
      if (recordMap.size() > 0) {
        /*
         * Zeilenformatierung auf Bewegung-Objekte umsetzen.
         */
        recordMap.put("rubrik", reader.getAktiveSheet()); // Rubrik in recordMap einfügen ...
        Object[] data = ((IImportFilter) filter).processImportRecord(recordMap); // ... zum transformieren des übergebenen records verwenden
        // Only a three-element result (movement key, value group, operation code) is sent. A null
        // result or one of any other length leaves the row unsent but still returns true.
        if (data != null && data.length == 3) {
          DtaBewegungen dtaBewegungen = (DtaBewegungen) data[0];
          B3DataGroupItem bewValue = (B3DataGroupItem) data[1];
          String opeCode = (String) data[2];
          {
            /*
             * Daten an KaiServer senden.
             */
            B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putBewReq);
            B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putBewResp);

            req.getPKeyZeile(0).copyFrom(dtaBewegungen);
            req.getDataZeile(0).copyFrom(bewValue);

            // A non-zero return code aborts the row with an ImportException keyed by the inventory
            // number, with a message of the form "rubrik-lfdnr " followed by the server message.
            int rc = dc.con.anfragen3("BEWPUT", opeCode, req, resp);
            if (rc != 0)
              throw new ImportException(
                  dtaBewegungen.pKey.invPKey.nummer.getContent(),
                  dtaBewegungen.pKey.rubrik.getContent().trim()
                  + "-"
                  + dtaBewegungen.pKey.lfdnr.getContent()
                  + " "
                  + dc.con.getMessage());

            // Operation code "IWRT" is logged as INS and every other code as UPD. For example,
            // Rubrik "AB " with lfdnr 3 is logged as "AB-3".
            protocol(opeCode.equals("IWRT") ? "INS" : "UPD", 
                dtaBewegungen.pKey.invPKey.nummer.getContent(),
                dtaBewegungen.pKey.rubrik.getContent().trim()
                + "-"
                + dtaBewegungen.pKey.lfdnr.toString().trim());
          }
        }
      }
      // The return value depends only on whether the record is non-null, not on whether anything
      // was sent.
      return true;
    }
    return false;
  }

  private boolean processImportInventarRecord(Object record) throws Exception {

    if (record != null) {
      if (((Map<String, String>) record).size() > 0) {
        DialogController dc = DialogController.getInstance();

        // A four-element result is [new DtaInv, TreeMap of free items, operation code, previous
        // DtaInv] and saves the inventory record; a two-element result is [old key, new key] and
        // changes the key.
        Object[] data = ((IImportFilter) filter).processImportRecord(record);
        if (data != null && data.length == 4) {
          /*
           * INV speichern
           */
          B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putInvReq);
          B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putInvResp);

          DtaInv dtaInv = (DtaInv) data[0];
          DtaInv altInv = (DtaInv) data[3];
          try {
            // The organisational-unit check runs before any server call. Because it sits inside
            // the try block, a refusal also ends as an ImportException.
            if (!dc.user.grantedOE(dtaInv.data.orgEinheit.toString())){
              Buchungskreis buckr = dc.user.getBuckrParams();
              throw new Exception("Keine Berechtigung für " + buckr.getBezeichnungorgeinheit() + " " + dtaInv.data.orgEinheit.toString());
            }

            /*
             * Rubriken besorgen
             */
            Map<String, DtaRubrik> rubriken = dc.cacheManager.get(RubrikCache.class).getAll(dtaInv.pKey.manHH, CacheFilterModes.FLAT);
            dtaInv.data.freeItemsData.setContent(FreeItem.freeItemsToXMLString((TreeMap<String, FreeItem>)data[1], rubriken));

            req.getPKeyZeile(0).copyFrom(dtaInv.pKey);
            req.getDataZeile(0).copyFrom(dtaInv.data);

            ((DtaInvData)req.getDataZeile(0)).historyComment.setContent("Import");

            int rc = dc.con.anfragen3("INVPUT", data[2].toString(), req, resp);
            // Return code 97 is reported as "Datensatz bereits vorhanden"; any other non-zero code
            // is reported with the server's message.
            if (rc != 0)

              if (rc == 97) // Datensatz existiert bereits
                throw new Exception("Datensatz bereits vorhanden");
              else
                throw new Exception(dc.con.getMessage());

            // Verschrottungsanfrage stellen
            if (!Methods.isInTemplateRange(dtaInv.pKey.nummer.toString())
                && AnlBuProxy.getInstance().isInitialized()
                && AnlBuProxy.getInstance().canDialogVerbinden()) {

              KaiClient.getInstance().getCtrlAnl().verschrottung(dtaInv,  altInv);
            }

            // From here on, the cache and the protocol use the record as it came back in the
            // server response.
            dtaInv.copyFrom(resp.data);
            /*
             * Neu angelegte Muster in Cache einfügen
             */
            if (Methods.isInTemplateRange(dtaInv.pKey.nummer.toString())) {
              Map<String, DtaInv> musterCache = CtrlInventar.getMuster(dc.con, dtaInv.pKey.manHH.getMandant(), dtaInv.pKey.manHH
                  .getBucKr(), dtaInv.data.hauptTyp.toString(), dtaInv.data.unterTyp.toString(), false);

              if (data[2].toString().equals("IWRT")) {
                musterCache.put(dtaInv.pKey.nummer.toString(), dtaInv);
              } else if (data[2].toString().equals("IUPD")) {
                DtaInv cachedMuster = musterCache.get(dtaInv.pKey.nummer.toString());
                if (cachedMuster == null) {
                  musterCache.put(dtaInv.pKey.nummer.toString(), dtaInv);
                } else {
                  cachedMuster.copyFrom(dtaInv);
                }
              }
            }

            // Only inserts are queued for undo, because undo deletes the record.
            if (data[2].toString().equals("IWRT"))
              undoList.add(dtaInv.pKey);

            protocol(data[2].toString().equals("IWRT") ? "INS" : "UPD", dtaInv.pKey.nummer.toString(), dtaInv.data.bez.toString());
            dtaInv = null;
          } catch (Exception e) {
            // Full exception details are logged only when the log level is 200 or higher.
            // Permission, server and cache failures are all rethrown alike, as an ImportException
            // keyed by the inventory number.
            if (B2Protocol.getLogLevel() >= 200)
              B2Protocol.getInstance().error(e);
            throw new ImportException(dtaInv.pKey.nummer.toString(), e.getMessage());
          }
        } else if (data != null && data.length == 2) {
          /*
           * Geänderter Key, Eigenerzeugung
           */
          DtaInvPKey oldInvPKey = (DtaInvPKey) data[0];
          // The key change goes to the server with operation "ICHG". The response is copied into
          // newInvPKey, so the CHG log line shows the new number as the server returned it.
          DtaInvPKey newInvPKey = (DtaInvPKey) data[1];

          B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putInvChgReq);

          req.getPKeyZeile(0).copyFrom(oldInvPKey);
          req.getDataZeile(0).copyFrom(newInvPKey);

          B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putInvChgResp);

          int rc = dc.con.anfragen3("INVCHG", "ICHG", req, resp);
          if (rc != 0) // Exception erzeugen (fuer eigenen Dialog)
            throw new ImportException(oldInvPKey.nummer.toString(), dc.con.getMessage());

          // SKey fuer Protokollmeldung besorgen
          newInvPKey.copyFrom(resp.data);
          protocol("CHG", oldInvPKey.nummer.toString(), newInvPKey.nummer.toString());
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Exportiert aus KAI. 
   */
  @Override
  public boolean processExportRecord() throws Exception {

    // Export uses the same class-name dispatch as import.
    if (filter.getClass().getSimpleName().startsWith("Bewegung"))
      return processExportBewegungRecord();
    else
      return processExportInventarRecord();
  }

  @SuppressWarnings("unchecked")
  private boolean processExportBewegungRecord() throws Exception {
    DialogController dc = DialogController.getInstance();
    B3MessageQryRequest req = null;
    B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryBewExpResp);

    String opCode = "IQRY";
    // params is an Object[]. Element 0 is either the Stapel or the key item of one inventory;
    // element 1 is the Rubrik map keyed by booking circle plus Rubrik code.
    Object params0 = ((Object[])params)[0];
    Object params1 = ((Object[])params)[1];
    Map<String, DtaRubrik> rubrikMap = (Map<String, DtaRubrik>) params1;
    
    if (params0 instanceof Stapel){
      req = MessageFactory.newQryReq(MessageFactory.qryInvStapelReq);

      DtaMandantPKey manHH = ((DtaMandantPKey)req.sKey);
      manHH.copyFrom(DialogController.getInstance().user.getManHH());

      SuchArt suchart = Stapel.getInstance().getSuchart();
      // Search type A maps to "STQA", M maps to "STQM", and every other type maps to "STQY".
      opCode = (suchart == SuchArt.A?"STQA":(suchart == SuchArt.M?"STQM":"STQY"));
    }else{
      req = MessageFactory.newQryReq(MessageFactory.qryBewExpReq);
      req.sKey.copyFrom((B2DataItem) params0);	// Key fuer gewuenschtes Inventar
      opCode = "IQRY";
    }

    int returnCode = dc.con.anfragen3("BEWEXP", opCode, req, resp); // <<< Server lesen >>>
    
    // These two holders are reused for every row. dtaInv only carries the designation of the
    // current row and the key of the last inventory that was logged.
    DtaBewegungen dtaBewegungen = new DtaBewegungen();
    DtaInv dtaInv = new DtaInv();
    
    // Each pass of this loop handles one page of results. It stops on a server error, on an empty
    // page, on cancellation, or on a page shorter than the response array.
    while (returnCode == 0 && resp.count.getContent() != 0) {
    	for (int i = 0; i < resp.count.getContent(); i++) {
        	if (progressMonitor.isCanceled())
        		return false;
        	
        	B3DataGroupItem bewegung = resp.getZeile(i);
        	// The nested movement data and the inventory designation are copied out and then
        	// deregistered, so they are not handed to the filter again as fields of the row group.
        	dtaBewegungen.copyFrom( (B3DataGroupItem) bewegung.getItemByFieldName("_DTA_BEWEGUNGEN_"));
        	bewegung.deRegister("_DTA_BEWEGUNGEN_");
        	
        	dtaInv.data.bez.copyFrom(bewegung.getItemByFieldName("_INV_BEZ_"));
        	bewegung.deRegister("_INV_BEZ_");

      		// A movement is written only if its Rubrik is defined for its own booking circle or
      		// for "0000". For example, booking circle "1000" with Rubrik "AB" is looked up as
      		// "1000AB", then as "0000AB".
      		if (   rubrikMap.get(dtaBewegungen.pKey.invPKey.manHH.getBucKr() + dtaBewegungen.pKey.rubrik.getContent()) != null
      				|| rubrikMap.get("0000" + dtaBewegungen.pKey.rubrik.getContent()) != null) {
      			// The sheet name is the trimmed Rubrik. The filter receives the inventory, the
      			// movement, the remaining group, the booking circle, and whether the user's
      			// booking circle is "0000".
      			writer
      			.write(dtaBewegungen.pKey.rubrik.toString().trim(), // Rubrik gleich dem Blattnamen
      					((IExportFilter)filter).
      					processExportRecord(new Object[]{
      							dtaInv,
      							dtaBewegungen,
      							bewegung,
      							dtaBewegungen.pKey.invPKey.manHH.getBucKr(),
      							DialogController.getInstance().user.getBucKreisString().equals("0000")
      					}
      							));
      		}
      		// Consecutive movements of the same inventory produce a single EXP line. The first row
      		// always logs, because dtaInv starts with an empty key.
      		if(!dtaInv.pKey.isContentEqual(dtaBewegungen.pKey.invPKey)){
      			protocol("EXP", dtaBewegungen.pKey.invPKey.nummer.toString(), dtaInv.data.bez.toString().trim());
      			dtaInv.pKey.copyFrom(dtaBewegungen.pKey.invPKey);
      		}
      	}
    	// A page shorter than the response array is the last one. Otherwise the token is carried
    	// over, and the next page is read into a fresh response.
    	if (resp.count.getContent() < resp.zeile.length)
    		break;
    	req.token.copyFrom(resp.token);
    	resp = MessageFactory.newQryResp(MessageFactory.qryBewExpResp);
    	returnCode = dc.con.anfragen3("BEWEXP", opCode, req, resp);
    }
    // This method returns false in every case, including cancellation.
    return false;
  }

  private boolean processExportInventarRecord() throws Exception {
    DialogController dc = DialogController.getInstance();
    B3MessageQryRequest req = null;
    B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryInvResp);

    Object param0 = ((Object[]) params)[0];
    // Parameters 1 and 2 are optional. Parameter 1 is passed through to the filter; parameter 2 is
    // the assignment text used with search type A.
    Object param1 = ((Object[]) params).length > 1 ? ((Object[]) params)[1] : null;
    Object param2 = ((Object[]) params).length > 2 ? ((Object[]) params)[2] : null;

    String opCode;

    if (param0 instanceof Stapel) {
      req = MessageFactory.newQryReq(MessageFactory.qryInvStapelReq);

      DtaMandantPKey manHH = (DtaMandantPKey) req.sKey;
      manHH.copyFrom(DialogController.getInstance().user.getManHH());

      SuchArt suchart = Stapel.getInstance().getSuchart();
      if (suchart == SuchArt.M)
        opCode = "STQM";
      else if (suchart == SuchArt.A) {
        String zuordnung = param2 == null ? "" : (String) param2;
        // A null, empty or blank assignment gives "STQA". Otherwise the opCode is "STA" followed
        // by the name of the Zuordnung constant that fromString returns for the text.
        if (zuordnung.trim().isEmpty())
          opCode = "STQA";
        else
          opCode = "STA" + Zuordnung.fromString(zuordnung).name();
      } else
        opCode = "STQY";
    } else {
      req = MessageFactory.newQryReq(MessageFactory.qryInvReq);
      req.sKey.copyFrom((B2DataItem) param0); // Key für gewünschtes Inventar
      opCode = "IQRY";
    }

    int returnCode = dc.con.anfragen3("INVQRY", opCode, req, resp); // <<< Server lesen >>>

    while (returnCode == 0 && resp.count.getContent() != 0) {
      for (int i = 0; i < resp.count.getContent(); i++) {
        if (progressMonitor.isCanceled())
          return false;

        // Each row is copied into its own new DtaInv before it is handed to the filter.
        DtaInv dtaInv = new DtaInv();
        dtaInv.copyFrom(resp.getZeile(i));

        Object[] data = new Object[]{
            dtaInv,
            DialogController.getInstance().user.getBucKreisString().equals("0000"),
            param1
      };
      // An ImportException raised while a row is written is logged with its own severity and key,
      // and export continues with the next row; any other exception ends the export.
      try {
        writer.write(filter.getExportName(), ((IExportFilter)filter).processExportRecord(data)); // Inventar schreiben
        protocol("EXP", dtaInv.pKey.nummer.toString(), dtaInv.data.bez.toString());
      }catch (ImportException e) {
        protocol(e.getSeverity(), e.getKey(), e.getMessage());
      }
    }

    // A short page ends the export. Otherwise the token is copied and the same response object is
    // refilled with the next page.
    if (resp.count.getContent() < resp.zeile.length)
      return false;
    req.token.copyFrom(resp.token); // Token uebernehmen, weil bei nicht vollstaendigem Stapel abzuarbeiten
    returnCode = dc.con.anfragen3("INVQRY", opCode, req, resp); // 2. Runde
  }

  return returnCode == 0 && resp.count.getContent() != 0;
}

/* (non-Javadoc)
 * @see de.ixnovo.Kai.filterCtrl.FilterCtrl#getColumnFormate()
 */
@Override
protected Map<String, Format> getColumnFormate() throws FreeItemException, ImportAbortException {
  // Keys are column names and values are the cell formats for those columns.
  Map<String, Format> columnFormate = new HashMap<>();

  // For the InventarAnlbu filter, the columns come from the "Dialog" tableau, and the import is
  // aborted if that tableau is missing.
  if (filter.getClass().getSimpleName().equals("InventarAnlbu")){
    DialogController dc = DialogController.getInstance();
    DtaAnlTab dtaAnlTab = CtrlAnl.getDtaAnlTab(dc.cacheManager, dc.user.getBuckrParams(), dc.user.getManHH(), "Dialog");
    if (dtaAnlTab == null)
      throw new ImportAbortException("", "Für die Zuordnung ist ein Dialog-Tableau erforderlich.");
    Map<String, DtaAnlTabField> mDtaAtf = dc.cacheManager.get(AnlTableauFieldCache.class)
        .getAll(KeyConverter.getAnlTableauKey(dc.user.getManHH(), dtaAnlTab.pKey.tabname.toString()));
    Map<String, AnlTabField> mAtf = CtrlAnl.createAtfList(
        AnlBuProxy.getInstance().getApplID(), dtaAnlTab.data.applmode.toString().trim(), 
        true, false, true, true, mDtaAtf);
    // Column keys take the form "key:label". Fields whose first mode is "B" get their base format
    // wrapped in a 25% grey cell format.
    mAtf.forEach((k,v) ->{
      Format format = B2Convert.item2ColumnFormat(v.getDataItem());
      if ("B".equalsIgnoreCase(v.getMode(0)))
        format = new ExtendedExcelCellFormat(format, "GREY_25_PERCENT", true);
      columnFormate.put(k+":"+v.getBezeichnung(), format);
      }
    );
  } else {
    // Movement sheets format lfdnr; inventory sheets format quantity, date of receipt and date of
    // disposal.
    if (filter.getClass().getSimpleName().startsWith("Bewegung")) {
      DtaBewegungen dtaBewegungen = new DtaBewegungen();
      columnFormate.put(dtaBewegungen.pKey.lfdnr.getDbFieldName(), B2Convert.item2ColumnFormat(dtaBewegungen.pKey.lfdnr));
    }
    else {
      DtaInv dtaInv = new DtaInv();
      columnFormate.put(dtaInv.data.menge.getDbFieldName(), B2Convert.item2ColumnFormat(dtaInv.data.menge));
      columnFormate.put(dtaInv.data.datumZugang.getDbFieldName(), B2Convert.item2ColumnFormat(dtaInv.data.datumZugang));
      columnFormate.put(dtaInv.data.datumAbgang.getDbFieldName(), B2Convert.item2ColumnFormat(dtaInv.data.datumAbgang));
    }
    Set<String> ambiguousFormatList = new HashSet<>();
    // Only free items with exactly one data item get a column, named "#" plus the item name. If
    // the same name appears again with a different format, it is collected here and removed after
    // the loop, so that column gets no explicit format. For example, "#Farbe" defined once as text
    // and once as a number ends up with no entry.
    for(DtaFreeItem dtaFreeItem : FidMethods.getAllFreeItemsDef(DialogController.getInstance().user.getManHH(), CacheFilterModes.EXTENDEDVIEW).values()){
      FreeItem fi = new FreeItem(dtaFreeItem);
      if (fi.getDataItemCount() == 1) {
        Format columnFormat = B2Convert.item2ColumnFormat(fi.getDataItem());
        Format savedFormat = columnFormate.get("#"+fi.getName());
        boolean containsFormat = columnFormate.containsKey("#"+fi.getName());
        if (containsFormat) {
          // A repeated name whose format is the same object, or an equal format, is a harmless
          // duplicate; this also covers two null formats.
          if (columnFormat == savedFormat)
            continue;
          if (columnFormat != null && columnFormat.equals(savedFormat))
            continue;
          ambiguousFormatList.add("#"+fi.getName());
        }
        if (!containsFormat)
          columnFormate.put("#"+fi.getName(), columnFormat);
      }
    }
    for(String fiName : ambiguousFormatList)
      columnFormate.remove(fiName);
  }

  return columnFormate;
}

/* (non-Javadoc)
 * @see de.ixnovo.Kai.filterCtrl.FilterCtrl#processUndoRecord(java.lang.Object)
 */
@Override
protected boolean processUndoRecord(Object o) throws Exception {
  // Only DtaInvPKey entries, which are the keys queued by the inventory import, are undone here;
  // any other object returns false.
  if (o instanceof DtaInvPKey) {
    B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putInvReq);
    ((DtaInvPKey)req.getPKeyZeile(0)).copyFrom((DtaInvPKey) o);
    // Undo deletes the inserted record; a rejected deletion raises an error and is not logged
    // as deleted.
    undoDelete("INVPUT", req, ((DtaInvPKey) o).nummer.toString());
    // The DEL line is written only after undoDelete returns normally.
    protocol("DEL", ((DtaInvPKey) o).nummer.toString(), "");
    return true;
  }
  return false;
}

/* (non-Javadoc)
 * @see de.ixnovo.Kai.filterCtrl.FilterCtrl#getImportRecordCount()
 */
@Override
protected int getImportRecordCount() throws Exception {
  int result = 0;
  // Records of every sheet the reader offers are added up.
  for (String sheetName : reader.getSheetNames())
    result = result + reader.getRecordCount(sheetName);
  return result;
}

/* (non-Javadoc)
 * @see de.ixnovo.Kai.filterCtrl.FilterCtrl#getExportRecordCount()
 */
@Override
protected int getExportRecordCount() throws Exception {
  int result = 0;
  Object param0 = ((Object[]) params)[0];

  // For a Stapel, the count is the number of entries in the Stapel singleton, and no server call
  // is made.
  if (param0 instanceof Stapel)
    return Stapel.getInstance().values().size();

  else if (filter instanceof Bewegung) {
    DialogController dc = DialogController.getInstance();
    B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryBewExpReq);
    B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);

    req.sKey.copyFrom((B2DataItem) param0); // Key für gewünschtes Inventar

    // The server counts the movements for the given inventory key with operation "CNT". Any
    // non-zero return code becomes a RuntimeException carrying the server message.
    if (dc.con.anfragen3("BEWEXP", "CNT", req, resp) == 0)
      result = ((DtaCountData) resp.getZeile(0)).count.getContent();
    else
      throw new RuntimeException(dc.con.getMessage());

    return result;
  }

  else {
    DialogController dc = DialogController.getInstance();
    B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryInvReq);
    B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);

    req.sKey.copyFrom((B2DataItem) param0); // Key für gewünschtes Inventar

    // This works like the movement count, but counts inventory records under the same key through
    // "INVQRY".
    if (dc.con.anfragen3("INVQRY", "CNT", req, resp) == 0)
      result = ((DtaCountData) resp.getZeile(0)).count.getContent();
    else
      throw new RuntimeException(dc.con.getMessage());

    return result;
  }
}

@Override
public String getType() {
  // The returned type name is the fixed string "Inventar".
  return "Inventar";
}

@Override
public List<String> getSelectedImportSheetList() {
  // Each movement sheet holds one Rubrik, so every sheet is imported; other filters keep the base
  // class's sheet selection.
  if (filter.getClass().getSimpleName().startsWith("Bewegung"))
    return importSheetNames; // Für Bewegungen wollen wir immer alle Rubriken haben, weil es mehrere sind
  else
    return super.getSelectedImportSheetList();
}
}
