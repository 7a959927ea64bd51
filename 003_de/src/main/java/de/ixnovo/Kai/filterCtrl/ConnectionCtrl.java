/*
 * Moves connection records between an import or export file and the client's ConnectionCache for
 * the user's manHH. Export writes only entries whose getBucKr() matches the user's
 * getBucKreisString(). Import passes each record map through the filter, which returns the
 * DtaConnection and an opcode; IWRT inserts and records the key for undo, anything else updates.
 * processUndoRecord deletes collected keys from the cache again, and checkColumns plus a one-time
 * column-count prompt guard against the wrong file.
 */
package de.ixnovo.Kai.filterCtrl;

import de.ixnovo.Kai.cache.ConnectionCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaConnection;
import de.ixnovo.Kai.data.DtaConnectionPKey;
import de.ixnovo.Kai.filter.IExportFilter;
import de.ixnovo.Kai.filter.IImportFilter;

import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class ConnectionCtrl extends FilterCtrl<Object>
{
  /**
   * Set after the first imported record, so the column-count prompt appears at most once per
   * controller instance.
   */
  private boolean bChecked=false;


  @Override
  protected int getExportRecordCount()  throws Exception
  {
    DialogController dc = DialogController.getInstance();
    ConnectionCache instance = dc.cacheManager.get(ConnectionCache.class);
    Map<String, DtaConnection> values = instance.getAll(dc.user.getManHH());
    int count = 0;
    for ( DtaConnection exportValue : values.values() )
    {
      // Uses the same filter as processExportRecord, so the count equals the number of records
      // written.
      if ( exportValue.getBucKr().equals(dc.user.getBucKreisString()) ) count++;
    }

    return count;
  }


  @Override
  protected int getImportRecordCount()  throws Exception
  {
    return reader.getRecordCount();
  }


  @Override
  public String getType()
  {
    return "Verbindung";
  }


  @Override
  protected boolean processExportRecord() throws Exception
  {
    DialogController dc = DialogController.getInstance();
    ConnectionCache instance = dc.cacheManager.get(ConnectionCache.class);
    Map<String, DtaConnection> values = instance.getAll(dc.user.getManHH());
    for ( DtaConnection exportValue : values.values() )
    {
      // On cancel it returns at once; records already written stay in the output.
      if ( progressMonitor.isCanceled() ) return false;
      if ( exportValue.getBucKr().equals(dc.user.getBucKreisString()) )
      {
        writer.write(filter.getExportName(),
                      ((IExportFilter) filter).processExportRecord(new Object[] { exportValue.clone() }));
        protocol("EXP", exportValue.pKey.name.toString().trim(), exportValue.data.bezeichnung.toString());
      }
    }

    // All matching records are written in this single call, after which it reports false.
    return false;
  }


  @Override
  protected boolean processImportRecord(Object record) throws Exception
  {
    if(record == null) return false;
    
    DialogController dc = DialogController.getInstance();
    Map<?,?> m = (Map<?,?>)record;

    // prüfen, ob wir die richtige Datei haben
    if(!bChecked && m.size() > 10) {
	if(JOptionPane.showConfirmDialog(DialogController.getInstance().getDesktopPane(),
		"Die Datei enth\u00E4lt mehr Spalten als ben\u00F6tigt.\n\nM\u00F6chten Sie die Datei wirklich importieren?",
		"Richtige Datei?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
	    throw new ImportAbortException();
    }
    bChecked=true;
      
    Object[] data = ((IImportFilter)filter).processImportRecord(record);

    DtaConnection dta = (DtaConnection)data[0];

    String optCod = data[1].toString();

    try
    { ConnectionCache connectionCache = dc.cacheManager.get(ConnectionCache.class);
      // IWRT inserts a new entry; any other opcode updates the existing one.
      if(optCod.equals("IWRT")) connectionCache.insert(dta);
      else connectionCache.update(dta);

      if(optCod.equals("IWRT"))
        undoList.add(0, dta.pKey);

      protocol(data[1].equals("IWRT") ? "INS" : "UPD", dta.pKey.name.toString().trim(), dta.data.bezeichnung.toString());
      return true;
    }
    catch (Exception e)
    {
      // Cache failures are rethrown as ImportException carrying the connection name and the
      // cause's message.
      throw new ImportException(dta.pKey.name.toString(), e.getMessage());
    }
  }


  @Override
  protected boolean processUndoRecord(Object o) throws Exception
  {
    ConnectionCache connectionCache = DialogController.getInstance().cacheManager.get(ConnectionCache.class);
    // The cast expects the DtaConnectionPKey objects that processImportRecord adds to undoList.
    connectionCache.delete((DtaConnectionPKey) o);
    return true;
  }

  /**
   * Basis-Prüfung auf korrekte Import-Spalten.<br>
   * Die zu importierende Spaltenliste muss  die Spalten name, bezeichnung, applid und type enthalten.
   *
   * @param sheetName
   * @throws ImportAbortException
   */
  @Override
  public void checkColumns(String sheetName) throws ImportAbortException
  {
    List<String> columnNames = reader.getColumnNames(sheetName);
    // Checks run in this order and the first missing column aborts, so a file lacking several
    // columns names only the first.
    if(!columnNames.contains("name"))
      throw new ImportAbortException(null, "Spalte name fehlt in der Import-Datei.");
    if(!columnNames.contains("bezeichnung"))
      throw new ImportAbortException(null, "Spalte bezeichnung fehlt in der Import-Datei.");
    if(!columnNames.contains("applid"))
      throw new ImportAbortException(null, "Spalte applid fehlt in der Import-Datei.");
    if(!columnNames.contains("type"))
      throw new ImportAbortException(null, "Spalte type fehlt in der Import-Datei.");
  }
}
