package de.ixnovo.Kai.filter.standard;

import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementNumericItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.cache.FreeItemCache;
import de.ixnovo.Kai.cache.HTypenCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.RubrikCache;
import de.ixnovo.Kai.cache.UTypenCache;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.filter.IExportFilter;
import de.ixnovo.Kai.filter.IImportFilter;
import de.ixnovo.Kai.filterCtrl.ImportAbortException;
import de.ixnovo.Kai.filterCtrl.ImportException;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Import and export filter for free fields, keyed by main type, subtype and name within the user's
 * manHH.
 */
public class FreeItems implements IImportFilter,IExportFilter
  {

  public FreeItems()
    {
    }


  /**
   * Ü-Methode für einen Import-Record<br>
   * Liefert ein 2-elementiges Objekt-Array, wobei das
   * 0-te Element immer ein Relationsobjekt ist und das
   * 1-te Element den Record-Typ IWRT oder IUPD beinhaltet
   *
   * @param record der Importdatensatz (Map Spaltenname - Wert)
   * @return ein 2-elementiges Objektarray
   * @throws Exception
   */
  public Object[] processImportRecord( Object record ) throws Exception
    {
    // In mode 1 the record type is fixed here, which also skips the cache lookup further down.
    Object[] result  = new Object[2];
    // wenn der Importfilter NUR Neuanlagen erlaubt,
    // dann gleich zu Beginn den Recordtyp IWRT zuweisen
    if ( getImportMode() == INSERT )
      result[1] = "IWRT";
    // record ist Datensatz mit Eigenschaft und Wert
    DialogController dc = DialogController.getInstance();
    Map<String,String> m = (Map<String,String>)record;

    // Missing key columns become "" so the checks and fromExternalString below never see null.
    String name = m.get("name");
    if ( name == null )
      name = "";
    String haupttyp = m.get("haupttyp");
    if ( haupttyp == null )
      haupttyp = "";
    String untertyp = m.get("untertyp");
    if ( untertyp == null )
      untertyp = "";
    String rubrik = m.get("rubrik");
    if ( rubrik == null )
      rubrik = "";
    String musterflag = m.get("musterflag");
    String laptopsyncfeld = m.get("laptopsyncfeld");
    String pflichtfeld = m.get("pflichtfeld");
    String laptoppflichtfeld = m.get("laptoppflichtfeld");
    String withsign = m.get("withsign");

    // prüfe Voraussetzungen für Import
    // 1. ein angegebener Haupt-/Untertyp muss vorhanden sein
    if ( haupttyp.trim().length() > 0 && untertyp.trim().length() > 0 )
      {
      // eventuell Untertyp vorhanden ?
      UTypenCache uTypenCache = dc.cacheManager.get(UTypenCache.class);
      // A subtype is only checked when both type parts are filled; a subtype without a main type
      // is not validated.
      if ( uTypenCache.get(KeyConverter.getUTypeKey(dc.user.getManHH(),haupttyp,untertyp)) == null )
        throw new ImportException(name,"Untertyp "+haupttyp+"-"+untertyp+" nicht vorhanden.");
      }
    else if ( haupttyp.length() > 0 )
      {
      HTypenCache hTypenCache = dc.cacheManager.get(HTypenCache.class);
      if ( hTypenCache.get(KeyConverter.getHTypeKey(dc.user.getManHH(),haupttyp)) == null )
        throw new ImportException(name,"Typ "+haupttyp+" nicht vorhanden.");
      }
    // 2. wenn vorhanden, muss die eingestellte Rubrik bereits vorhanden sein
    if ( rubrik.trim().length() > 0 )
      {
      RubrikCache rubrikCache = dc.cacheManager.get(RubrikCache.class);
      if ( rubrikCache.get(KeyConverter.getRubrikKey(dc.user.getManHH(),rubrik)) == null )
        throw new ImportException(name,"Rubrik "+rubrik+" nicht vorhanden.");
      }
    // 3. Das Musterflag darf nur bestimmte Werte enthalten
    if ( musterflag != null && musterflag.trim().length() > 0 &&
         ! musterflag.equalsIgnoreCase("N") &&
         ! musterflag.equalsIgnoreCase("W") &&
         ! musterflag.equalsIgnoreCase("H") )
      {
      throw new ImportException(name,"Die Spalte \"musterflag\" enthält ein unzulässiges Zeichen: "+musterflag+". Zulässig sind: N, W, H.");
      }
    // 4. Das Laptopflag darf nur bestimmte Werte enthalten
    if ( laptopsyncfeld != null && laptopsyncfeld.trim().length() > 0 &&
         ! laptopsyncfeld.equalsIgnoreCase("X") )
      {
      throw new ImportException(name,"Die Spalte \"laptopsyncfeld\" enthält ein unzulässiges Zeichen: "+laptopsyncfeld+". Zulässig ist: X.");
      }
    // 5. Das Pflichtfeldflag darf nur bestimmte Werte enthalten
    checkPflichtfeld(name,"pflichtfeld",pflichtfeld);
    // 6. Das Laptoppflichtfeld darf nur bestimmte Werte enthalten
    checkPflichtfeld(name,"laptoppflichtfeld",laptoppflichtfeld);
    // 7. Das Withsign-Flag darf nur ein bestimmter Wert sein
    if ( withsign != null && withsign.trim().length() > 0 &&
         ! withsign.equalsIgnoreCase("X") )
      {
      throw new ImportException(name,"Die Spalte \"withsign\" enthält ein unzulässiges Zeichen: "+withsign+". Zulässig ist: X.");
      }

    // Freifeldobjekt
    DtaFreeItem fid = new DtaFreeItem();
    fid.pKey.typeKey.hauptTypeKey.manHH.copyFrom( dc.user.getManHH());
    if ( haupttyp != null )
      {
      fid.pKey.typeKey.hauptTypeKey.haupttyp.fromExternalString(haupttyp);
      }
    if ( untertyp != null )
      {
      fid.pKey.typeKey.untertyp.fromExternalString(untertyp);
      }
    fid.pKey.name.fromExternalString(name);

    // die Primarykey ist nun definiert, Suche nach dieser Definition
    if ( result[1] == null )
      {
      // Only the free fields under the same type key and accounting circle are looked up, keyed by
      // name.
      Map<String,DtaFreeItem> fidMap = dc.cacheManager.get(FreeItemCache.class).getAll(KeyConverter.getUTypeKey(fid),dc.user.getBucKreisString(), CacheFilterModes.FLAT);
      result[1] = fidMap.containsKey(fid.pKey.name.toString())?"IUPD":"IWRT";

      if (getImportMode() == UPDATE && result[1].equals("IWRT"))
        throw new ImportException(name,"Freifeld nicht vorhanden.");
      else if ( result[1].equals("IUPD") )
        {
        // wenn das Freifeld gefunden wurde, darf es nicht unter gleichem Namen
        // mit einem anderen Schlüssel definiert sein
        for ( DtaFreeItem _fid : fidMap.values() )
          {
          if (fid.pKey.name.isContentEqual(_fid.pKey.name))
            {
            // A matching name under a different key, for example another manHH, aborts the import.
            if ( !fid.pKey.isContentEqual(_fid.pKey) )
              throw new ImportException(name,"Freifeld ist im Buchungskreis "+_fid.pKey.typeKey.hauptTypeKey.manHH.haushalt.toString().trim()+" definiert.");
            }
          }
        }
      }

    // die übrigen Freifelddaten setzen
    for( String fieldName : fid.data.fieldNames() )
      {
      B2DataElementItem item = (B2DataElementItem)fid.data.getItemByFieldName( fieldName );
      if ( m.containsKey(item.getDbFieldName()) )
        {
        // Every column present in the record is applied, including key columns such as haupttyp
        // that are also data fields.
        String value = m.get(item.getDbFieldName()).toString();
        // wenn es das Musterflag ist, dann immer in Großbuchstaben
        if ( item.getDbFieldName().equals("musterflag") )
          value = value.toUpperCase();
        // definition bezieht sich auf die Externe Stringlänge
        if ( item instanceof B2DataElementStringItem )
          {
          // The length limit is the external length, checked before conversion; musterflag is
          // upper-cased first so the limit is unaffected.
          if ( value.length() > item.extLen() )
            throw new ImportException(name,"Inhalt von Spalte \""+item.getDbFieldName()+"\" ist zu groß (max. "+item.extLen()+" Stellen).");
          }
        if ( item instanceof B2DataElementNumericItem )
          {
          if ( value.length() > 0 )
            {
            try
              {
              // Integer items drop fractions, so "3.9" becomes 3; an unparsable value aborts the
              // whole import rather than just skipping the record.
              if ( item instanceof B2DataElementDecimalItem )
                {
                B2DataElementDecimalItem di = (B2DataElementDecimalItem)item;
                di.setContent(new BigDecimal(value));
                }
              else if ( item instanceof B2DataElementIntegerItem )
                {
                B2DataElementIntegerItem di = (B2DataElementIntegerItem)item;
                BigDecimal bd = new BigDecimal(value);
                di.fromExternalString(""+bd.intValue());
                }
              }
            catch ( Exception e )
              {
              if ( value.length()>0 )
                throw new ImportAbortException(name,"ungültiger numerischer Wert: "+value);
              }
            }
          else
            {
            ( (B2DataElementNumericItem)item ).setContentUnscaled(0L);
            }
          }
        else if ( item instanceof B2DataElementItem )
          {
          // im Falle eines Datumstyp-Items, muss eventuell das Format geprüft werden 
          if ( item.getDbFieldName().equals("dateformat") && value!= null &&
               value.trim().trim().length()>0 &&
               !value.trim().equals("2004") &&
               !value.trim().equals("12.2004") &&
               !value.trim().equals("31.12.2004") )
            {
            throw new ImportAbortException(name,"Datumsformat ungültig: "+value);
            }
          
          item.fromExternalString(value);
          }
        }
      }

    // überschüssige Artderelemente löschen
    if ( ! fid.data.datatyp.toString().trim().equals("Datum") )
      fid.data.dateformat.setContent("");
    if ( ! fid.data.datatyp.toString().trim().equals("Zahlen") )
      {
      fid.data.scale.setContent(0);
      fid.data.withleadingzeroes.setFalse();
      fid.data.numtyp.setContent("");
      }
    if ( ! fid.data.datatyp.toString().trim().equals("Schlüssel") )
      {
      fid.data.keyformat.setContent("");
      fid.data.alignment.setContent("");
      }
    if ( ! fid.data.datatyp.toString().trim().equals("Schlüssel") &&
         ! fid.data.datatyp.toString().trim().equals("Zahlen") )
      {
      fid.data.withthousandseparator.setFalse();
      fid.data.blankwhenzeroes.setFalse();
      fid.data.withsign.setFalse();
      }
    result[0] = fid;
    
    // Freifeld ist vollständig beschrieben
    return result;
    }


  /**
   * A filled Pflichtfeld column must be a number that truncates to 0, 1 or 2, so "1.7" counts as 1
   * and "0.5" as 0. Anything else, non-numeric input included, is reported as an ImportException.
   */
  private static void checkPflichtfeld( String name, String column, String value ) throws ImportException
    {
    if ( value == null || value.trim().length() == 0 )
      return;
    int i;
    try
      {
      i = new BigDecimal(value).intValue();
      }
    catch ( NumberFormatException e )
      {
      // not a number: reported like a number out of range
      i = -1;
      }
    if ( i != 0 && i != 1 && i != 2 )
      throw new ImportException(name,"Die Spalte \""+column+"\" enthält ein unzulässiges Zeichen: "+value+". Zulässig sind: 1, 2.");
    }


  /**
   * Ü-Methode zum Aufbereiten eines Relationsobjektes.
   *
   * @param data ein Objekt-Array,
   *             das 0-te Objekt enthält das Relationsobjekt.
   * @return eine Map der Spaltennamen und Werte
   */
  public Object processExportRecord( Object[] data ) throws Exception
    {
    LinkedHashMap<String,String> result = new LinkedHashMap<String,String>();

    // Exportklasse, Freifelder
    DtaFreeItem fid = (DtaFreeItem)data[0];
    // Primärschlüssel einfügen
    result.put( "haupttyp", fid.pKey.typeKey.hauptTypeKey.haupttyp.toString().trim() );
    result.put( "untertyp", fid.pKey.typeKey.untertyp.toString().trim() );
    result.put( "name", fid.pKey.name.toString().trim() );

    // Werte über ihre Fieldnamen ermitteln
    for ( B2DataItem di: fid.data.getFields() )
      {
      result.put( ( (B2DataElementItem)di ).getDbFieldName(),
                  di.toString().trim() );
      }
    // fremdschluessel is never exported, matching the descriptor list, which also leaves it out.
    result.remove("fremdschluessel");

    return result;
    }

  public String getImportName()
    {
    return "Freifelder Neuanlage";
    }

  public String getExportName()
    {
    return "Freifelder";
    }

  public int getImportMode()
    {
    return INSERT;
    }

  public Map<String, Map<Integer, String>> createRecordDescriptorList(Object... params)
    {
    Map<String, Map<Integer, String>> result = new LinkedHashMap<String, Map<Integer, String>>();
    Map<Integer, String> ird;
    ird = new LinkedHashMap<Integer, String>();
    // die neue Datei
    result.put(this.getExportName(), ird);

    // Primärschlüssel anlegen
    int colIdx = 0;
    // The key columns come first, in the order they are exported.
    ird.put( colIdx++, "haupttyp");
    ird.put( colIdx++, "untertyp");
    ird.put( colIdx++, "name");

    DtaFreeItem fid = new DtaFreeItem();
    for ( B2DataItem di : fid.data.getFields() )
      {
      // fremdschlüssel ignorieren
      if ( !((B2DataElementItem)di).getDbFieldName().equals("fremdschluessel"))
        ird.put( colIdx++, ( (B2DataElementItem)di ).getDbFieldName() );
      }
    
    return result;
    }
  }
