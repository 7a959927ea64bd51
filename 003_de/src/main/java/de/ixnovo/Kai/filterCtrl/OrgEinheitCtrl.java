/*
 * Imports and exports org units and their DtaBereich entries for the user's manHH. On import, each
 * record map passes through the import filter, and every DtaOrgEinheit or DtaBereich it returns is
 * written with CtrlOrgEinheit.update. Keys of inserted rows go to the front of undoList, and
 * processUndoRecord later deletes them through ORGPUT or BERPUT. On export, ORGQRY is paged, and
 * for each org unit row a nested BERQRY query is paged for its areas. The bChecked flag carries
 * over between import calls, so the extra-column warning is shown at most once.
 */
package de.ixnovo.Kai.filterCtrl;

import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.orgeinheit.CtrlOrgEinheit;
import de.ixnovo.Kai.data.DtaBereich;
import de.ixnovo.Kai.data.DtaBereichPKey;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaOrgEinheit;
import de.ixnovo.Kai.data.DtaOrgEinheitPKey;
import de.ixnovo.Kai.filter.IExportFilter;
import de.ixnovo.Kai.filter.IImportFilter;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class OrgEinheitCtrl extends FilterCtrl<Object> {
  /**
   * Set after the first non-null record, whether or not the dialog was shown, so later records
   * skip the column-count check.
   */
  private boolean bChecked = false;

  @Override
  protected boolean processImportRecord(Object record) throws Exception {
    if (record != null) {
      Map m = (Map) record;
      // A record map with more than four entries triggers the prompt; showConfirmDialog returns 0
      // only for Yes, so No or closing the dialog aborts the import.
      if (!bChecked && m.size() > 4) {
        int i =
            JOptionPane.showConfirmDialog(
                getDesktopPane(),
                "Die Datei enthält mehr Spalten als benötigt.\n\nMöchten Sie die Datei wirklich importieren?",
                "Richtige Datei?",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
        if (i != 0) throw new ImportAbortException();
      }
      bChecked = true;
      Object[] data = ((IImportFilter) this.filter).processImportRecord(record);
      // The filter's operation code in data[1] maps to a protocol tag: IWRT gives INS, IUPD gives
      // UPD, ADEL gives DEL, and any other code gives "???".
      String protMod =
          data[1].equals("IWRT")
              ? "INS"
              : (data[1].equals("IUPD") ? "UPD" : (data[1].equals("ADEL") ? "DEL" : "???"));
      // Every element of the filter's result is checked, so one record can write both an org unit
      // and an area; elements of any other type, such as the code at index 1, are skipped.
      for (int i1 = 0; i1 < data.length; i1++) {
        if (data[i1] instanceof DtaOrgEinheit) {
          DtaOrgEinheit dta = (DtaOrgEinheit) data[i1];
          try {
            CtrlOrgEinheit.update(dta, data[1].toString());
            // Only inserts are recorded, each at index 0, so undo runs in reverse order: an org
            // unit inserted before its area ends up behind the area's key, and the area is deleted
            // first.
            if (data[1].equals("IWRT")) this.undoList.add(0, dta.pKey);
            protocol(protMod, dta.pKey.orgeinheit.toString().trim(), dta.data.bezeichnung.toString());
          } catch (Exception e) {
            // The first failure stops the loop, so elements already written stay written and later
            // elements of this record are not processed.
            throw new ImportException(dta.pKey.orgeinheit.toString(), e.getMessage());
          }
        } else if (data[i1] instanceof DtaBereich) {
          DtaBereich dta = (DtaBereich) data[i1];
          try {
            CtrlOrgEinheit.update(dta, data[1].toString());
            if (data[1].toString().equals("IWRT")) this.undoList.add(0, dta.pKey);
            // The area label is the trimmed org unit code, a dash and the trimmed area code, e.g.
            // "A1-07".
            protocol(
                protMod,
                dta.pKey.orgEinheitKey.orgeinheit.toString().trim()
                    + "-"
                    + dta.pKey.bereich.toString().trim(),
                dta.data.bezeichnung.toString());
          } catch (Exception e) {
            throw new ImportException(
                dta.pKey.orgEinheitKey.orgeinheit.toString().trim()
                    + "-"
                    + dta.pKey.bereich.toString().trim(),
                e.getMessage());
          }
        }
      }
      return true;
    }
    // A null record writes nothing.
    return false;
  }

  @Override
  public boolean processExportRecord() throws Exception {
    DialogController dc = DialogController.getInstance();

    B3MessageQryRequest oreq = MessageFactory.newQryReq(MessageFactory.qryOrgReq);
    B3MessageQryResponse oresp = MessageFactory.newQryResp(MessageFactory.qryOrgResp);
    ((DtaMandantPKey) oreq.sKey).copyFrom(dc.user.getManHH());

    // The org query is keyed by the user's manHH; each response holds one page of rows plus a
    // token for the next page.
    int returnCode = dc.con.anfragen3("ORGQRY", "IQRX", oreq, oresp);
    while (returnCode == 0 && oresp.count.getContent() != 0) {
      for (int i = 0; i < oresp.count.getContent(); i++) {
        if (this.progressMonitor.isCanceled()) return false;

        DtaOrgEinheit[] orgEinheitHolder = new DtaOrgEinheit[1];
        orgEinheitHolder[0] = new DtaOrgEinheit();
        orgEinheitHolder[0].copyFrom(oresp.getZeile(i));

        // Rows for another manHH are not written, but the area query below still runs for every
        // row.
        if (orgEinheitHolder[0].pKey.manHH.isContentEqual(dc.user.getManHH())) {
          this.writer.write(
              this.filter.getExportName(),
              ((IExportFilter) this.filter).processExportRecord(orgEinheitHolder));
          protocol(
              "EXP",
              orgEinheitHolder[0].pKey.orgeinheit.toString(),
              orgEinheitHolder[0].data.bezeichnung.toString());
        }
        B3MessageQryRequest breq = MessageFactory.newQryReq(MessageFactory.qryBereichReq);
        B3MessageQryResponse bresp = MessageFactory.newQryResp(MessageFactory.qryBereichResp);

        ((DtaOrgEinheitPKey) breq.sKey).manHH.copyFrom(dc.user.getManHH());
        ((DtaOrgEinheitPKey) breq.sKey).orgeinheit.copyFrom(orgEinheitHolder[0].pKey.orgeinheit);
        int returnCode1 = dc.con.anfragen3("BERQRY", "IQRY", breq, bresp);
        while (returnCode1 == 0 && bresp.count.getContent() != 0) {
          for (int j = 0; j < bresp.count.getContent(); j++) {
            DtaBereich[] bereichHolder = new DtaBereich[1];
            bereichHolder[0] = new DtaBereich();
            bereichHolder[0].copyFrom(bresp.getZeile(j));

            this.writer.write(
                this.filter.getExportName(),
                ((IExportFilter) this.filter).processExportRecord(bereichHolder));
            protocol(
                "EXP",
                bereichHolder[0].pKey.orgEinheitKey.orgeinheit.toString().trim()
                    + "-"
                    + bereichHolder[0].pKey.bereich.toString().trim(),
                bereichHolder[0].data.bezeichnung.toString());
          }
          // A page with fewer rows than zeile can hold is the last one; with capacity 50, a count
          // of 50 asks for another page and a count of 12 stops.
          if (bresp.count.getContent() < bresp.zeile.length) break;
          breq.token.copyFrom(bresp.token);

          returnCode1 = dc.con.anfragen3("BERQRY", "IQRY", breq, bresp);
        }
      }
      // A short org page ends the export after its rows are handled.
      if (oresp.count.getContent() < oresp.zeile.length) return false;
      oreq.token.copyFrom(oresp.token);

      returnCode = dc.con.anfragen3("ORGQRY", "IQRX", oreq, oresp);
    }
    // The loop has just exited because its condition failed, so this expression is false and every
    // path through the method returns false.
    return returnCode == 0 && oresp.count.getContent() != 0;
  }

  @Override
  protected boolean processUndoRecord(Object o) throws Exception {
    // The key's type picks the put message and service; any other type returns false without
    // deleting.
    if (o instanceof DtaOrgEinheitPKey) {
      DtaOrgEinheitPKey orgKey = (DtaOrgEinheitPKey) o;
      B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putOrgReq);
      ((DtaOrgEinheitPKey) req.getPKeyZeile(0)).copyFrom(orgKey);
      // A failed delete is reported for this record with the server's message; the protocol line
      // DEL is written only on success.
      undoDelete("ORGPUT", req, orgKey.orgeinheit.toString());
      protocol("DEL", orgKey.orgeinheit.toString(), "");
    } else if (o instanceof DtaBereichPKey) {
      DtaBereichPKey bereichKey = (DtaBereichPKey) o;
      B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putBereichReq);
      ((DtaBereichPKey) req.getPKeyZeile(0)).copyFrom(bereichKey);
      undoDelete("BERPUT", req, bereichKey.orgEinheitKey.orgeinheit.toString().trim() + "-" + bereichKey.bereich.toString());
      protocol(
          "DEL",
          bereichKey.orgEinheitKey.orgeinheit.toString().trim()
              + "-"
              + bereichKey.bereich.toString(),
          "");
    } else return false;
    return true;
  }

  @Override
  protected int getImportRecordCount() throws Exception {
    return reader.getRecordCount();
  }

  @Override
  protected int getExportRecordCount() throws Exception {
    DialogController dc = DialogController.getInstance();
    B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryOrgReq);
    B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
    ((DtaMandantPKey) req.sKey).copyFrom(dc.user.getManHH());
    // The CNT variant returns the total in the first row; a non-zero return code becomes a
    // RuntimeException carrying AnlBuProxy's current message.
    int returnCode = dc.con.anfragen3("ORGQRY", "CNT", req, resp);
    if (returnCode == 0) return ((DtaCountData) resp.getZeile(0)).count.getContent();
    throw new RuntimeException(AnlBuProxy.getInstance().getMessage());
  }

  @Override
  public String getType() {
    return "Org.-Einheiten";
  }

  @Override
  public void checkColumns(String sheetName) throws ImportAbortException {
    List<String> columnNames = reader.getColumnNames(sheetName);
    // orgeinheit is required in every import mode.
    if (!columnNames.contains("orgeinheit"))
      throw new ImportAbortException(null, "Spalte orgeinheit fehlt in der Import-Datei.");
    // import mode 4: deletion, no bezeichnung needed
    if (((IImportFilter) this.filter).getImportMode() != IImportFilter.DELETE) {
      if (!columnNames.contains("bezeichnung"))
        throw new ImportAbortException(null, "Spalte bezeichnung fehlt in der Import-Datei.");
    }
  }
}
