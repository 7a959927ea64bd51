/*
 * Reads one renumbering row, with an old and a new inventory number, and turns it into the pair of
 * primary keys that an update import uses. Both keys take their client/budget part from the
 * logged-in user, so only the number differs between them. A missing column throws
 * ImportAbortException, while a blank value throws a per-record exception. The record descriptor
 * list supplies a two-column sample layout under the export name.
 */
package de.ixnovo.Kai.filter.standard;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.filter.IImportFilter;
import de.ixnovo.Kai.filterCtrl.ImportAbortException;
import de.ixnovo.Kai.filterCtrl.ImportException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 *
 * Dialogfilter zur Umschluesselung von Inventarnummern.<br><br>
 *
 *
 */
public class InventarUmschluesselung implements IImportFilter {

  @SuppressWarnings("rawtypes")
  @Override
  public Object[] processImportRecord(Object record) throws Exception {
    DialogController dc = DialogController.getInstance();
    Map m = (Map)record;
    
    String alteInvNr = (String)m.get("Alte InventarNummer");
    if(alteInvNr == null)
      throw new ImportAbortException(null, "Feld \"Alte InventarNummer\" nicht vorhanden.");
    // A blank old number has no key to name the record by, so a plain Exception is thrown. A blank
    // new number is reported under the old number instead.
    if(alteInvNr.trim().length() == 0)
      throw new Exception("Feld \"Alte InventarNummer\" erforderlich.");
    DtaInvPKey oldInvPKey = new DtaInvPKey();
    // Both keys copy the user's manHH, so a renumbering never moves an asset to another
    // client/budget scope.
    oldInvPKey.manHH.copyFrom(dc.user.getManHH());
    oldInvPKey.nummer.fromExternalString(alteInvNr);

    String neueInvNr = (String)m.get("Neue InventarNummer");
    if(neueInvNr == null)
      throw new ImportAbortException(null, "Feld \"Neue InventarNummer\" nicht vorhanden.");
    if(neueInvNr.trim().length() == 0)
      throw new ImportException(oldInvPKey.nummer.toString(), "Feld \"Neue InventarNummer\" erforderlich.");
    DtaInvPKey newInvPKey = new DtaInvPKey();
    newInvPKey.manHH.copyFrom(dc.user.getManHH());
    newInvPKey.nummer.fromExternalString(neueInvNr);
    
    // Slot 0 is the existing key and slot 1 the target key.
    return new Object[]{oldInvPKey,newInvPKey};
  }

  @Override
	public String getImportName() {
		return "Inventargüter Umschlüsselung";
	}

  @Override
	public String getExportName() {
    return "Inventargüter";
	}

  @Override
	public int getImportMode() {
		return UPDATE;
	}
  
  /**
   * Definiert eine kleine Musterdatei, anhand derer erkennbar ist,
   * wie der Importstream konfiguriert werden muss.
   */
  @Override
	public Map<String,Map<Integer,String>> createRecordDescriptorList(Object... params) {
    // Linked maps keep insertion order, so the sample lists "Alte InventarNummer" as column 0 and
    // "Neue InventarNummer" as column 1.
    Map<String,Map<Integer,String>> result = new LinkedHashMap<>();

    Map<Integer,String> ird = new LinkedHashMap<>();
    result.put(getExportName(), ird);

    int i = 0;
		ird.put(i++, "Alte InventarNummer");
    ird.put(i++, "Neue InventarNummer");
    
    return result;
  }
  
}
