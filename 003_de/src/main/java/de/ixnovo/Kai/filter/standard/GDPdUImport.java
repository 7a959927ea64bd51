/*
 * Turns one GDPdU record map into the data items an insert import needs, and maps an asset data
 * group onto the Dialog tableau fields for export. On import, the map must carry its
 * TableDescriptor under "@TD" and its TableDescriptorFactory under "@TDF". From these it builds
 * the data group, adds the Berater and Mandant items when the group lacks them, and returns the
 * table name, group, factory and descriptor as one array. On export, the virtual marker field is
 * dropped before and after mapping, so only real tableau fields come back.
 */
package de.ixnovo.Kai.filter.standard;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.client.anl.CtrlAnl;
import de.ixnovo.Kai.filter.IExportFilter;
import de.ixnovo.Kai.filter.IImportFilter;
import de.ixnovo.Kai.filterCtrl.ImportAbortException;
import de.ixnovo.Kai.filterCtrl.ImportException;
import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.Kai.utils.GDPdU.GDPdUHelper;
import de.ixnovo.Kai.utils.GDPdU.TableDescriptor;
import de.ixnovo.Kai.utils.GDPdU.TableDescriptorFactory;

import java.util.Map;

/**
 *
 * Dialogfilter zum Import von GDPdU-Daten anhand der
 * mitgelieferten TableDescriptoren.<br><br>
 *
 */
public class GDPdUImport implements IImportFilter, IExportFilter {

  @Override
  public String getImportName() {
    return "GDPdU-Import";
  }

  @Override
  public String getExportName() {
    return "Export Neuerfassung";
  }

  @Override
  public int getImportMode() {
    return INSERT;
  }

  @Override
  public Map<String,Map<Integer,String>> createRecordDescriptorList(Object... param) {
    // No sample record descriptor is offered for this filter, so callers receive null rather than
    // a map.
    return null;
  }

	/**
	 * Wir liefern ein Object-Array zurueck, dass folgende Elemente enthaelt:
	 * <br> - eine B2DataElementStringItem mit dem Tabellennamen
	 * <br> - die B3DataGroupItem des Datensatzes
   * <br> - die TableDescriptorFactory
   * <br> - den TableDescriptor
	 */
  @Override
	public Object[] processImportRecord(Object record) throws Exception {
		// The slot order is fixed (0 table name, 1 group, 2 factory, 3 descriptor), and callers
		// index into it, so it must not be reordered.
		Object result[] = new Object[4];
		@SuppressWarnings("rawtypes")
		Map m = (Map)record;
    TableDescriptor td = (TableDescriptor)m.get("@TD");
    // A record without descriptor or factory cannot be mapped at all, so it is reported with
    // ImportAbortException instead of a per-record error.
    if(td == null)
      throw new ImportAbortException(null, "Kein TableDescriptor für Datensatz vorhanden.");
    
    TableDescriptorFactory tdf = (TableDescriptorFactory)m.get("@TDF");
    if(tdf == null)
      throw new ImportAbortException(null, "Kein TableDescriptorFactory für Datensatz vorhanden.");
    
    // The group is built from the descriptor's fields, taking the values from the same record map.
    B3DataGroupItem grp = GDPdUHelper.createDataGroup(td, m);
    
    // The Berater item is read from the record map under the factory's field name and registered
    // only if the descriptor did not already put it in the group, so it is never added twice.
    if(tdf.getBeraterFieldName() != null) {
      if(grp.getItemByFieldName(tdf.getBeraterFieldName()) == null)
        grp.registerItem((B2DataItem)m.get(tdf.getBeraterFieldName()));
    }
    if(tdf.getMandantFieldName() != null) {
      if(grp.getItemByFieldName(tdf.getMandantFieldName()) == null)
        grp.registerItem((B2DataItem)m.get(tdf.getMandantFieldName()));
    }
    
    // The string item is sized to exactly the name's length, so the whole table name fits.
    B2DataElementStringItem tableName = new B2DataElementStringItem(td.getName().length());
    tableName.fromExternalString(td.getName());
    result[0] = tableName; 
    result[1] = grp; 
    result[2] = tdf;
    result[3] = td;
		return result;
	}
  
  /**
   * Ergebnis ist ein Object-Array mit einer Map&lt;String, AnlTabField&gt;
   */
  @Override
  public Object processExportRecord(Object[] data) throws Exception {
    B3DataGroupItem dtaAnl  = (B3DataGroupItem)data[0];
    
    // Any failure while reading the field setup or mapping is rethrown as ImportException with
    // only the original message.
    try {
      // Name des virtuellen Markerfeldes und alle Tableau-Felder ermitteln
      String isVirtualFieldName = XML.getValueFromDocument(
              AnlBuProxy.getInstance().getApplID(), 
              "Dialog", 
              "//feld[@isVirtualMarker='X']", 
              "./@name");
      Map<String, AnlTabField> mAtf = CtrlAnl.createAtfList(AnlBuProxy.getInstance().getApplID(), "Dialog", true, false, true, true, null);
      
      // The marker field is removed from the group before mapping and from the result map
      // afterwards, so it appears on neither side.
      dtaAnl.deRegister(isVirtualFieldName);
      XML.mapAnlDta2Atf(dtaAnl, mAtf);
      mAtf.remove(isVirtualFieldName);

      return new Object[] { mAtf };
    } catch (Exception ex) {
      throw new ImportException(null, ex.getMessage());
    }
  }

}
