/*
 * Imports and exports three linked kinds of label records: types (DtaEtiTyp), layouts (DtaEtiLay)
 * under a type, and positions (DtaEtiPos) under a layout. On import, a row arrives as a
 * column-to-value map and its kind is chosen by which key columns it has. The matching record is
 * filled by database field name under the current user's manHH, then paired with "IWRT" or "IUPD"
 * according to getImportMode and cache lookups. Export turns a record back into an ordered map
 * with key columns first. createRecordDescriptorList lists the same column order for each kind.
 * Subclasses change only the import mode and name.
 */
package de.ixnovo.Kai.filter.standard;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.cache.EtiLayCache;
import de.ixnovo.Kai.cache.EtiPosCache;
import de.ixnovo.Kai.cache.EtiTypCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.etiketten.CtrlEti;
import de.ixnovo.Kai.data.DtaEtiLay;
import de.ixnovo.Kai.data.DtaEtiPos;
import de.ixnovo.Kai.data.DtaEtiTyp;
import de.ixnovo.Kai.filter.IExportFilter;
import de.ixnovo.Kai.filter.IImportFilter;
import de.ixnovo.Kai.filterCtrl.ImportException;

import java.util.LinkedHashMap;
import java.util.Map;

public class Etiketten implements IImportFilter,IExportFilter
  {

  public Etiketten()
    {
    }

  public int getImportMode()
    {
    // Base mode is plain INSERT. processImportRecord calls getImportMode on every row, so
    // overriding it in a subclass is enough to switch between insert, update and both.
    return INSERT;
    }


  /**
   * A column missing from the row leaves the item at its default. A present but empty value is
   * still passed to fromExternalString.
   */
  private void setValue( Map<String, String> record, B2DataElementItem item ) throws Exception
    {
    String value = record.get(item.getDbFieldName());
    if ( value != null )
      {
      item.fromExternalString(value);
      }
    }


  public Object[] processImportRecord( Object record ) throws Exception
    {
    // Slot 0 holds the filled record and slot 1 holds the record type. If getImportMode returns a
    // value other than INSERT, UPDATE or their union, slot 1 stays null.
    Object[] result  = new Object[2];
    DialogController dc = DialogController.getInstance();
    // record ist Datensatz mit Eigenschaft und Wert
    Map<String,String> m = (Map<String,String>)record;

    // feststellen welche Datei gemeint ist !
    DtaEtiTyp dtaEtiTyp = new DtaEtiTyp();
    DtaEtiLay dtaEtiLay = new DtaEtiLay();
    DtaEtiPos dtaEtiPos = new DtaEtiPos();

    // The order of the checks decides the kind. A row with an xpos column is a position even if it
    // also has etilay. A row with neither xpos nor etilay, including an empty map, is treated as a
    // type.
    if ( m.containsKey(dtaEtiPos.pKey.xpos.getDbFieldName()) )
      {
      // The cache is looked up only in the UPDATE and INSERT|UPDATE branches below.
      EtiPosCache etiPosCache = dc.cacheManager.get(EtiPosCache.class);
      // Element EtiPos
      dtaEtiPos.pKey.etiLayPKey.etiTypPKey.manHH.copyFrom( dc.user.getManHH());
      // Werte über die Fieldnamen einsetzen
      for ( String fieldName : dtaEtiPos.deepFieldElementNameList() )
        {
        // The cast assumes every name from deepFieldElementNameList resolves to an element item.
        // Key fields are filled from the row along with the data fields.
        B2DataElementItem item = (B2DataElementItem)dtaEtiPos.getItemByFieldName(fieldName);
        setValue( m, item );
        }
      // For positions, UPDATE falls back to an insert when the cache has no such key. Layouts and
      // types in UPDATE mode are always marked IUPD without a lookup.
      if ( this.getImportMode() == INSERT )
        {
        // im Insertmodus Datensätze immer neu anlegen
        result[1] = "IWRT";
        }
      else if ( this.getImportMode() == UPDATE )
        {
        // ohne vorhandenen Datensatz kein Update, deshalb Insert
        if ( etiPosCache.get(dtaEtiPos.pKey) == null )
          result[1] = "IWRT";
        else
          result[1] = "IUPD";
        }
      else if ( this.getImportMode() == (INSERT | UPDATE) )
        {
        if ( etiPosCache.get(dtaEtiPos.pKey) == null )
          result[1] = "IWRT";
        else
          result[1] = "IUPD";
        }
      // The record is stored before the parent check. If that check throws, nothing is returned.
      result[0] = dtaEtiPos;

      try
        {
        // Runs in every mode. A position can only be imported when its parent layout is already in
        // EtiLayCache.
        EtiLayCache etiLayCache = dc.cacheManager.get(EtiLayCache.class);
        // Verknüpfung zum Parent-Layout
        dtaEtiLay.pKey.copyFrom(dtaEtiPos.pKey.etiLayPKey);
        // The cached layout replaces the fresh object, so checkFormula sees the stored layout data
        // and not an empty one.
        dtaEtiLay = etiLayCache.get(dtaEtiLay.pKey);
        if ( dtaEtiLay == null )
          throw new Exception("dtaEtiLay fehlt");
        // Formel-Check
        CtrlEti.checkFormula(dtaEtiLay, dtaEtiPos);
        }
      catch( Exception fie )
        {
        // Both a missing layout and a failed formula check end here and are reported under the
        // trimmed key path. For example, etityp "L1", etilay "STD", xpos 10 and ypos 5 give
        // "L1-STD-10-5".
        throw new ImportException(dtaEtiPos.pKey.etiLayPKey.etiTypPKey.etityp.toString().trim() + "-" +
                                  dtaEtiPos.pKey.etiLayPKey.etilay.toString().trim() + "-" +
                                  dtaEtiPos.pKey.xpos.toString().trim() + "-" +
                                  dtaEtiPos.pKey.ypos.toString().trim(),fie.getMessage());
        }

      }
    else
      {
      // Checked only when xpos is absent, so a row counts as a layout only if it has etilay and no
      // xpos.
      if ( m.containsKey(dtaEtiLay.pKey.etilay.getDbFieldName()) )
        {
        EtiLayCache etiLayCache = dc.cacheManager.get(EtiLayCache.class);
        // Element EtiLay
        dtaEtiLay.pKey.etiTypPKey.manHH.copyFrom( dc.user.getManHH());
        // Werte über die Fieldnamen einsetzen
        for ( String fieldName : dtaEtiLay.deepFieldElementNameList() )
          {
          B2DataElementItem item = (B2DataElementItem)dtaEtiLay.getItemByFieldName(fieldName);
          setValue( m, item );
          }
        if ( this.getImportMode() == INSERT )
          {
          // im Insertmodus Datensätze immer neu anlegen
          result[1] = "IWRT";
          }
        else if ( this.getImportMode() == UPDATE )
          {
          result[1] = "IUPD";
          }
        else if ( this.getImportMode() == (INSERT | UPDATE) )
          {
          if ( etiLayCache.get(dtaEtiLay.pKey) == null )
            result[1] = "IWRT";
          else
            result[1] = "IUPD";
          }
        result[0] = dtaEtiLay;
        }
      else
        {
        // Fallback for every row that has neither key column. No type-specific column is required.
        EtiTypCache etiTypCache = dc.cacheManager.get(EtiTypCache.class);
        // Element EtiTyp
        dtaEtiTyp.pKey.manHH.copyFrom( dc.user.getManHH());
        // Werte über die Fieldnamen einsetzen
        for ( String fieldName : dtaEtiTyp.deepFieldElementNameList() )
          {
          B2DataElementItem item = (B2DataElementItem)dtaEtiTyp.getItemByFieldName(fieldName);
          setValue( m, item );
          }
        if ( this.getImportMode() == INSERT )
          {
          // im Insertmodus Datensätze immer neu anlegen
          result[1] = "IWRT";
          }
        else if ( this.getImportMode() == UPDATE )
          {
          result[1] = "IUPD";
          }
        else if ( this.getImportMode() == (INSERT | UPDATE) )
          {
          if ( etiTypCache.get(dtaEtiTyp.pKey) == null )
            result[1] = "IWRT";
          else
            result[1] = "IUPD";
          }
        result[0] = dtaEtiTyp;
        }
      }

    return result;
    }


  /**
   * The class of data[0] picks the key columns, which are written first and trimmed on both sides.
   * Any other class yields an empty map. manHH is not exported.
   */
  public Object processExportRecord( Object[] data ) throws Exception
    {
    B3DataGroupItem daten = null;
    LinkedHashMap<String,String> result = new LinkedHashMap<String,String>();
    // Exportklasse
    if (data[0] instanceof DtaEtiTyp)
      {
      DtaEtiTyp dtaEtiTyp = (DtaEtiTyp)data[0];
      // Primärschlüssel einfügen
      result.put( dtaEtiTyp.pKey.etityp.getDbFieldName(), dtaEtiTyp.pKey.etityp.toString().trim() );
      daten = dtaEtiTyp.data;
      }
    else if (data[0] instanceof DtaEtiLay)
      {
      DtaEtiLay dtaEtiLay = (DtaEtiLay)data[0];
      // Primärschlüssel einfügen
      result.put( dtaEtiLay.pKey.etiTypPKey.etityp.getDbFieldName(), dtaEtiLay.pKey.etiTypPKey.etityp.toString().trim() );
      result.put( dtaEtiLay.pKey.etilay.getDbFieldName(), dtaEtiLay.pKey.etilay.toString().trim() );
      daten = dtaEtiLay.data;
      }
    else if (data[0] instanceof DtaEtiPos)
      {
      DtaEtiPos dtaEtiPos = (DtaEtiPos)data[0];
      // Primärschlüssel einfügen
      result.put( dtaEtiPos.pKey.etiLayPKey.etiTypPKey.etityp.getDbFieldName(), dtaEtiPos.pKey.etiLayPKey.etiTypPKey.etityp.toString().trim() );
      result.put( dtaEtiPos.pKey.etiLayPKey.etilay.getDbFieldName(), dtaEtiPos.pKey.etiLayPKey.etilay.toString().trim() );
      result.put( dtaEtiPos.pKey.xpos.getDbFieldName(), dtaEtiPos.pKey.xpos.toString().trim() );
      result.put( dtaEtiPos.pKey.ypos.getDbFieldName(), dtaEtiPos.pKey.ypos.toString().trim() );
      daten = dtaEtiPos.data;
      }

    // Data fields follow the keys in fieldNames order. Only trailing blanks are removed, so
    // leading spaces in data values survive export.
    if ( daten != null )
      {
      // Werte über ihre Fieldnamen ermitteln
      for ( String fieldName: daten.fieldNames() )
        {
        B2DataItem item = daten.getItemByFieldName(fieldName);
        result.put( fieldName, B2Convert.withoutTrailingBlanks(item.toString()) );
        }
      }
    return result;
    }

  public String getExportName()
    {
    return "Etiketten";
    }

  public String getImportName()
    {
    return "Etiketten Neuanlage";
    }


  /**
   * params is ignored. Each kind gets a descriptor whose indexes start at 0, with key columns
   * first. A layout, for example, has etityp at 0, etilay at 1 and its data fields from 2 onward.
   * This matches the key order that processExportRecord writes.
   */
  public Map<String, Map<Integer, String>> createRecordDescriptorList(Object... params)
    {
    Map<String, Map<Integer, String>> result = new LinkedHashMap<String, Map<Integer, String>>();
    Map<Integer, String> ird;
    ird = new LinkedHashMap<Integer, String>();

    DtaEtiTyp dtaEtiTyp = new DtaEtiTyp();
    // die neue Datei
    result.put("Etikettentypen", ird);
    // Primärschlüssel anlegen
    int colIdx = 0;
    ird.put( colIdx++, dtaEtiTyp.pKey.etityp.getDbFieldName() );
    // Only data fields are added after the keys. The manHH key part gets no column.
    for ( B2DataItem item : dtaEtiTyp.data.getFields() )
      {
      B2DataElementItem elementItem = (B2DataElementItem) item;
      ird.put( colIdx++, elementItem.getDbFieldName() );
      }

    ird = new LinkedHashMap<Integer, String>();
    DtaEtiLay dtaEtiLay = new DtaEtiLay();
    // die neue Datei
    result.put("Etikettenlayouts", ird);
    // Primärschlüssel anlegen
    colIdx = 0;
    ird.put( colIdx++, dtaEtiLay.pKey.etiTypPKey.etityp.getDbFieldName() );
    ird.put( colIdx++, dtaEtiLay.pKey.etilay.getDbFieldName() );
    for ( B2DataItem item : dtaEtiLay.data.getFields() )
      {
      B2DataElementItem elementItem = (B2DataElementItem) item;
      ird.put( colIdx++, elementItem.getDbFieldName() );
      }

    ird = new LinkedHashMap<Integer, String>();
    DtaEtiPos dtaEtiPos = new DtaEtiPos();
    // die neue Datei
    result.put("Darstellungselemente", ird);
    // Primärschlüssel anlegen
    colIdx = 0;
    ird.put( colIdx++, dtaEtiPos.pKey.etiLayPKey.etiTypPKey.etityp.getDbFieldName() );
    ird.put( colIdx++, dtaEtiPos.pKey.etiLayPKey.etilay.getDbFieldName() );
    ird.put( colIdx++, dtaEtiPos.pKey.xpos.getDbFieldName() );
    ird.put( colIdx++, dtaEtiPos.pKey.ypos.getDbFieldName() );
    for ( B2DataItem item : dtaEtiPos.data.getFields() )
      {
      B2DataElementItem elementItem = (B2DataElementItem) item;
      ird.put( colIdx++, elementItem.getDbFieldName() );
      }

    return result;
    }
  }
