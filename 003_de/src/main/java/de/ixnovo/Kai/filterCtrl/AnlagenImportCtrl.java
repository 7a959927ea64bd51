/*
 * Imports fixed-asset rows from a query response into the asset server, one row at a time. The
 * import filter turns each row into an asset record, a free-item map and an opcode, and the record
 * is then sent as an INVPUT put request. Before sending, the code checks the user's permission for
 * the organisational unit and can register missing building, floor and room entries in the client
 * caches. Rows written with IWRT have their keys pushed onto undoList, and processUndoRecord later
 * deletes those keys. Each handled row gets one protocol entry, and export does nothing.
 */
package de.ixnovo.Kai.filterCtrl;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.cache.EtageCache;
import de.ixnovo.Kai.cache.GebaeudeCache;
import de.ixnovo.Kai.cache.RaumCache;
import de.ixnovo.Kai.cache.RubrikCache;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.anl.CtrlAnl;
import de.ixnovo.Kai.data.DtaEtage;
import de.ixnovo.Kai.data.DtaGebaeude;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvData;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaRaum;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.filter.IImportFilter;
import de.ixnovo.Kai.filter.standard.AnlagenImportTest;
import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.util.Map;

public class AnlagenImportCtrl extends FilterCtrl<Object>
{
  /**
   * Expects record to be a B3MessageQryResponse; a null record returns false straight away.
   */
  @Override
  protected boolean processImportRecord(Object record) throws Exception
  {
    if(record == null) return false;
    
    DialogController dc = DialogController.getInstance();
    B3MessageQryResponse anlresp = (B3MessageQryResponse) record;

    // Cancelling stops the loop at once, so the remaining rows get no protocol entry.
    for(int i=0; i<anlresp.count.getContent() && !progressMonitor.isCanceled(); i++)
    {
      Object[] data = ((IImportFilter)filter).processImportRecord(anlresp.zeile[i]);
      // The filter's result decides the case: three elements mean asset, free-item map and opcode;
      // one element is a reason to ignore the row; anything else means the row was not selected.
      if(data != null && data.length == 3)
      {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putInvReq);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putInvResp);
        DtaInv dtaInv = (DtaInv) data[0];

        try {
          // Throwing here sends the row to the catch block, where it is protocolled with "***"
          // instead of being imported.
          if (!dc.user.grantedOE(dtaInv.data.orgEinheit.toString())) {
            Buchungskreis buckr = dc.user.getBuckrParams();
            throw new Exception("Keine Berechtigung für " + buckr.getBezeichnungorgeinheit() + " " + dtaInv.data.orgEinheit.toString());
          }

          // FLAT rubrics of the asset's manHH are needed to turn the filter's free-item map into
          // the XML stored on the record.
          Map<String, DtaRubrik> rubriken = dc.cacheManager.get(RubrikCache.class).getAll(dtaInv.pKey.manHH, CacheFilterModes.FLAT);
          dtaInv.data.freeItemsData.setContent(FreeItem.freeItemsToXMLString((Map) data[1], rubriken));

          req.getPKeyZeile(0).copyFrom(dtaInv.pKey);
          req.getDataZeile(0).copyFrom(dtaInv.data);
          ((DtaInvData) req.getDataZeile(0)).historyComment.setContent("Anl-Import");

          // Standort neuanlegen
          if (AnlBuProxy.getInstance().doesAutomaticStandortNeuanlage() && !dtaInv.data.gebaeude.isContentEmpty()) {
            // The building key comes from the asset's gebaeude field, and its description is set
            // to the same text.
            DtaGebaeude dtaGeb = new DtaGebaeude();
            dtaGeb.pKey.manHH.copyFrom(dtaInv.pKey.manHH);
            dtaGeb.pKey.gebaeude.copyFrom(dtaInv.data.gebaeude);
            dtaGeb.data.bezeichnung.fromExternalString(dtaInv.data.gebaeude.toExternalString());
            // --------------------------------------- neues Gebäude?
            GebaeudeCache gebCache = dc.cacheManager.get(GebaeudeCache.class);
            // Only absent keys are inserted; an existing building, floor or room is left
            // unchanged.
            if (gebCache.get(dtaGeb.pKey) == null) {
              gebCache.insert(dtaGeb);
            }

            // --------------------------------------- neue Etage?
            if (!dtaInv.data.etage.isContentEmpty()) {
              // The floor key nests the building key, and the room key nests the floor key, so a
              // room is only checked when the floor is non-empty.
              DtaEtage dtaEta = new DtaEtage();
              dtaEta.pKey.gebaeudeKey.copyFrom(dtaGeb.pKey);
              dtaEta.pKey.etage.copyFrom(dtaInv.data.etage);
              dtaEta.data.bezeichnung.fromExternalString(dtaInv.data.etage.toExternalString());
              EtageCache etaCache = dc.cacheManager.get(EtageCache.class);
              if (etaCache.get(dtaEta.pKey) == null) {
                etaCache.insert(dtaEta);
              }

              // --------------------------------------- neuer Raum?
              if (!dtaInv.data.raum.isContentEmpty()) {
                DtaRaum dtaRau = new DtaRaum();
                dtaRau.pKey.etageKey.copyFrom(dtaEta.pKey);
                dtaRau.pKey.raum.copyFrom(dtaInv.data.raum);
                dtaRau.data.bezeichnung.fromExternalString(dtaInv.data.raum.toExternalString());
                RaumCache rauCache = dc.cacheManager.get(RaumCache.class);
                if (rauCache.get(dtaRau.pKey) == null) {
                  rauCache.insert(dtaRau);
                }
              }
            }
          }

          String opcode = data[2].toString();
          // The test filter forces CHCK, so the record is never IWRT: nothing enters undoList and
          // the protocol shows UPD with a "(Test)" text.
          if ((filter instanceof AnlagenImportTest)) {
            opcode = "CHCK";
          }
          int rc = dc.con.anfragen3("INVPUT", opcode, req, resp);
          // rc 97 gets a fixed duplicate message; any other nonzero code uses the connection's
          // message text.
          if (rc != 0)
          {
            if (rc == 97)
              throw new Exception("Datensatz bereits vorhanden");

            throw new Exception(dc.con.getMessage());
          }
          // Copying the server's reply back means the undo key and the protocol text reflect what
          // the server stored.
          dtaInv.copyFrom(resp.data);

          if (opcode.equals("IWRT"))
            undoList.add(dtaInv.pKey);

          if ((filter instanceof AnlagenImportTest)) {
            protocol(opcode.equals("IWRT") ? "INS" : "UPD", dtaInv.pKey.nummer.toString(), "Anlage importiert (Test): " + dtaInv.data.bez.toString());
          }
          else {
            protocol(opcode.equals("IWRT") ? "INS" : "UPD", dtaInv.pKey.nummer.toString(), "Anlage importiert: " + dtaInv.data.bez.toString());
          }
        }
        catch(Exception e)
        {
          // The stack trace is logged only when the log level is at least 200.
          if (B2Protocol.getLogLevel() >= 200)
            B2Protocol.getInstance().error(e);

          // If the interface has been reset, the exception leaves the loop and ends the whole
          // batch instead of being protocolled for one row.
          if (!AnlBuProxy.getInstance().isInitialized())
            throw new Exception("Schnittstelle zur Anlagenbuchhaltung zurückgesetzt.");

          // Satz in Protokoll aufnehmen, wenn möglich
          Map<String, AnlTabField> mAtf = CtrlAnl.createAtfList(AnlBuProxy.getInstance().getApplID(),
                                          "Dialog",
                                          true, false,false,true,null);
          // The print key is built from the raw row, because the converted record may be
          // incomplete at this point.
          XML.mapAnlDta2Atf(anlresp.zeile[i], mAtf);
          protocol("***", KaiClient.getInstance().getCtrlAnl().getPrintKey(mAtf), e.getMessage());
        }
        dtaInv=null;
      }
      else if(data != null && data.length == 1) {
        protocol("IGN", KaiClient.getInstance().getCtrlAnl().getPrintKey(dc.user.getManHH(), CtrlAnl.grp2Key(anlresp.zeile[i])), data[0].toString());
      }
      else {
        protocol("IGN", KaiClient.getInstance().getCtrlAnl().getPrintKey(dc.user.getManHH(), CtrlAnl.grp2Key(anlresp.zeile[i])), "Anlage nicht zur Übernahme ausgewählt.");
      }
    }

    // A batch counts as full only when it used every row slot; for example, 1000 slots with count
    // 1000 returns true, while count 250 returns false.
    if(anlresp.count.getContent() < anlresp.zeile.length)
      return false;
    else
      return true;
  }

  @Override
  public boolean processExportRecord() throws Exception
  {
    // No export records are produced.
    return false;
  }

  @Override
  protected boolean processUndoRecord(Object o) throws Exception
  {
    // Only asset keys queued by the import are undone; any other object returns false.
    if(o instanceof DtaInvPKey)
    {
      // The delete request carries only the primary key copied from the queued object.
      B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putInvReq);
      ((DtaInvPKey)req.getPKeyZeile(0)).copyFrom((DtaInvPKey)o);
      // A rejected deletion is reported for this record and not protocolled as deleted.
      undoDelete("INVPUT", req, ((DtaInvPKey)o).nummer.toString());
      protocol("DEL", ((DtaInvPKey)o).nummer.toString(), "");
      return true;
    }
    else
      return false;
  }

  @Override
  protected int getImportRecordCount()
  {
    return 1000;
  }

  @Override
  protected int getExportRecordCount()
  {
    // A count of zero matches the export method, which always returns false.
    return 0;
  }

  @Override
  public String getType()
  {
    // Fixed label for this import type.
    return "Import Anlagen";
  }
}
