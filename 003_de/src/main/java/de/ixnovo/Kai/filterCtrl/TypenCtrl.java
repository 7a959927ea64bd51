/*
 * Imports and exports main types and their subtypes through the client-side caches and a paged
 * server query. On import, the import filter turns each record into an array. Element 1 of that
 * array carries the action code, and each type object in it is inserted, updated or deleted in
 * HTypenCache or UTypenCache. Inserted keys are queued so that an undo can delete them again. On
 * export, main types are fetched page by page, and for each main type row its subtypes are queried
 * and written right after it.
 */
package de.ixnovo.Kai.filterCtrl;

import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.cache.HTypenCache;
import de.ixnovo.Kai.cache.UTypenCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaHType;
import de.ixnovo.Kai.data.DtaHTypePKey;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaUType;
import de.ixnovo.Kai.data.DtaUTypePKey;
import de.ixnovo.Kai.filter.IExportFilter;
import de.ixnovo.Kai.filter.IImportFilter;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class TypenCtrl extends FilterCtrl<Object> {

  /**
   * Set after the first non-null import record, so the extra-column question is asked only for the
   * first record.
   */
  private boolean bChecked = false;

  /* (non-Javadoc)
   * @see de.ixnovo.Kai.filterCtrl.FilterCtrl#processImportRecord()
   */
  @Override
  protected boolean processImportRecord(Object record) throws Exception {

    // A null record yields false and changes no cache.
    if (record != null) {

      DialogController dc = DialogController.getInstance();

      // Abbruch anbieten, wenn mehr als 3 Col gelesen wurden...
      Map<?,?> m = (Map<?,?>)record;
      // More than three columns in the first record suggests the file may be the wrong one, and
      // any answer other than Yes aborts the whole import.
      if( bChecked==false && m.size()>3) {
        if( JOptionPane.showConfirmDialog(getDesktopPane(),
            "Die Datei enthält mehr Spalten als benötigt.\n\n"
            + "Möchten Sie die Datei wirklich importieren?",
            "Richtige Datei?", JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE)!=JOptionPane.YES_OPTION) {
          throw new ImportAbortException();
        }
      }
      
      bChecked = true;

      // Element 1 of the returned array holds the action code (IWRT, IUPD or IDEL) that applies to
      // every type object in the array.
      Object[] data = ((IImportFilter)filter).processImportRecord(record);

      for (int i = 0; i < data.length; i++) {
        if (data[i] instanceof DtaHType) {
          DtaHType dta = (DtaHType) data[i];
          try {
            if (data[1].toString().equals("IWRT")) {
              dc.cacheManager.get(HTypenCache.class).insert(dta);
              // Only inserts are recorded for undo. Prepending puts the latest insert first, and
              // processUndoRecord deletes that key again.
              undoList.add(0, dta.pKey);
            } else if (data[1].toString().equals("IUPD")) {
              dc.cacheManager.get(HTypenCache.class).update(dta);
            } else if (data[1].toString().equals("IDEL")) {
              dc.cacheManager.get(HTypenCache.class).delete(dta.pKey);
            }
            protocol(
                data[1].equals("IWRT") ? "INS" : "UPD",
                dta.pKey.haupttyp.toString().trim(),
                dta.data.bezeichnung.toString());
          } catch (Exception e) {
            // Any failure, including one from the cache, is rethrown as ImportException keyed by
            // the main type.
            throw new ImportException(dta.pKey.haupttyp.toString(), e.getMessage());
          }
        } else if (data[i] instanceof DtaUType) {
          DtaUType dta = (DtaUType) data[i];
          try {
            final String haupttyp = dta.pKey.hauptTypeKey.haupttyp.toString();
            // A blank main-type key skips the parent check. Otherwise the subtype is refused
            // unless its main type is already in HTypenCache. For example, a subtype of type A
            // fails if A is not in the cache.
            if (haupttyp.trim().length() > 0) {
              if (dc
                  .cacheManager
                  .get(HTypenCache.class)
                  .get(dta.pKey.hauptTypeKey) == null) {
                throw new Exception("Typ " + haupttyp.trim() + " nicht vorhanden.");
              }
            }
            if (data[1].toString().equals("IWRT")) {
              dc.cacheManager.get(UTypenCache.class).insert(dta);
              undoList.add(0, dta.pKey);
            } else if (data[1].toString().equals("IUPD")) {
              dc.cacheManager.get(UTypenCache.class).update(dta);
            } else if (data[1].toString().equals("IDEL")) {
              dc.cacheManager.get(UTypenCache.class).delete(dta.pKey);
            }
            protocol(
                data[1].equals("IWRT") ? "INS" : "UPD",
                dta.pKey.hauptTypeKey.haupttyp.toString().trim()
                    + "-"
                    + dta.pKey.untertyp.toString().trim(),
                dta.data.bezeichnung.toString());
          } catch (Exception e) {
            // The error key joins main type and subtype with a dash, matching the protocol entry.
            throw new ImportException(
                dta.pKey.hauptTypeKey.haupttyp.toString().trim()
                    + "-"
                    + dta.pKey.untertyp.toString().trim(),
                e.getMessage());
          }
        }
      }

      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean processExportRecord() throws Exception {

    DialogController dc = DialogController.getInstance();

    B3MessageQryRequest hreq = MessageFactory.newQryReq(MessageFactory.qryHTypeReq);
    B3MessageQryResponse hresp = MessageFactory.newQryResp(MessageFactory.qryHTypeResp);
    ((DtaMandantPKey) hreq.sKey).copyFrom(dc.user.getManHH());

    int returnCode = dc.con.anfragen3("HTYQRY", "IQRX", hreq, hresp);
    // Pages are requested as long as the server returns 0 and a non-empty page.
    while (returnCode == 0 && hresp.count.getContent() != 0) {
      for (int i = 0; i < hresp.count.getContent(); i++) {
        if (progressMonitor.isCanceled()) {
          return false;
        }
        DtaHType[] dtaHType = new DtaHType[] {new DtaHType()};
        dtaHType[0].copyFrom(hresp.getZeile(i));
        // Rows belonging to another client are not written, but their subtypes are still queried
        // below.
        if ((dtaHType[0].pKey.manHH.isContentEqual(dc.user.getManHH()))) {
          writer.write(
              filter.getExportName(), ((IExportFilter)filter).processExportRecord(dtaHType));
          protocol(
              "EXP",
              dtaHType[0].pKey.haupttyp.toString().trim(),
              dtaHType[0].data.bezeichnung.toString());
        }
        B3MessageQryRequest ureq = MessageFactory.newQryReq(MessageFactory.qryUTypeReq);
        B3MessageQryResponse uresp =
            MessageFactory.newQryResp(MessageFactory.qryUTypeResp);
        ((DtaHTypePKey) ureq.sKey).manHH.copyFrom(dc.user.getManHH());
        ((DtaHTypePKey) ureq.sKey).haupttyp.copyFrom(dtaHType[0].pKey.haupttyp);
        // Subtypes are queried with this main type's key, so they appear in the output directly
        // after it.
        returnCode = dc.con.anfragen3("UTYQRY", "IQRY", ureq, uresp);
        while (returnCode == 0 && uresp.count.getContent() != 0) {
          for (int j = 0; j < uresp.count.getContent(); j++) {
            DtaUType[] dtaUType = new DtaUType[] {new DtaUType()};
            dtaUType[0].copyFrom(uresp.getZeile(j));
            writer.write(
                filter.getExportName(), ((IExportFilter)filter).processExportRecord(dtaUType));
            protocol(
                "EXP",
                dtaUType[0].pKey.hauptTypeKey.haupttyp.toString().trim()
                    + "-"
                    + dtaUType[0].pKey.untertyp.toString(),
                dtaUType[0].data.bezeichnung.toString());
          }
          // A page shorter than the response array is the last one. A full page copies the
          // continuation token, so the next call resumes after it. For example, with room for 20
          // rows, 20 returned rows means fetch again and 7 means stop.
          if (uresp.count.getContent() < uresp.zeile.length) {
            break;
          } else {
            ureq.token.copyFrom(uresp.token);
          }
          returnCode = dc.con.anfragen3("UTYQRY", "IQRY", ureq, uresp);
        }
      }
      if (hresp.count.getContent() < hresp.zeile.length) {
        // After the last main-type page has been handled, the export ends here with false.
        return false;
      } else {
        hreq.token.copyFrom(hresp.token);
      }
      returnCode = dc.con.anfragen3("HTYQRY", "IQRX", hreq, hresp);
    }

    // Reached only when a query fails or returns an empty page.
    return (returnCode == 0 && hresp.count.getContent() != 0);
  }

  @Override
  protected boolean processUndoRecord(Object o) throws Exception {
    // Only main-type and subtype keys are handled, matching what the import puts into undoList.
    // Anything else returns false.
    if (o instanceof DtaHTypePKey) {
      DtaHType dta =
          DialogController.getInstance().cacheManager.get(HTypenCache.class).delete(
              (DtaHTypePKey) o);
      protocol("DEL", dta.pKey.haupttyp.toString(), "");
      return true;
    } else if (o instanceof DtaUTypePKey) {
      DtaUType dta =
          DialogController.getInstance().cacheManager.get(UTypenCache.class).delete(
              (DtaUTypePKey) o);
      protocol(
          "DEL",
          dta.pKey.hauptTypeKey.haupttyp.toString().trim()
              + "-"
              + dta.pKey.untertyp.toString(),
          "");
      return true;
    }

    return false;
  }
  
  @Override
  protected int getImportRecordCount() throws Exception {
    return reader.getRecordCount();
  }
  
  @Override
  protected int getExportRecordCount() throws Exception {

    DialogController dc = DialogController.getInstance();

    B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryHTypeReq);
    B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
    ((DtaMandantPKey) req.sKey).copyFrom(dc.user.getManHH());
    // Counts only main types for the user's client, reading the count from the first response row.
    // A non-zero return code throws with the proxy's message.
    if (dc.con.anfragen3("HTYQRY", "CNT", req, resp) == 0) {
      return ((DtaCountData) resp.getZeile(0)).count.getContent();
    } else {
      throw new RuntimeException(AnlBuProxy.getInstance().getMessage());
    }
  }

  @Override
  public String getType() {
    return "Typen";
  }

  @Override
  public void checkColumns(final String sheetName) throws ImportAbortException {
    // The sheet must contain both the haupttyp and the bezeichnung column, checked in that order,
    // or the import is aborted.
    List<String> columnNames = reader.getColumnNames(sheetName);
    
    if(!columnNames.contains("haupttyp")) {
      throw new ImportAbortException(null, "Spalte haupttyp fehlt in der Import-Datei.");
    }
    if(!columnNames.contains("bezeichnung")) {
      throw new ImportAbortException(null, "Spalte bezeichnung fehlt in der Import-Datei.");
    }
  }
}
