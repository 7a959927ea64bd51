/*
 * Validates extra table entries attached to main types and subtypes. Each record's key1 selects
 * TYP or UTYP, and key2 and key3 name the main type and the subtype. An entry is accepted only if
 * these keys survive conversion unchanged and exist in HTypenCache or UTypenCache. Each accepted
 * record is then protocolled as CHK together with its data.
 */
package de.ixnovo.Kai.filterCtrl;

import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.cache.HTypenCache;
import de.ixnovo.Kai.cache.UTypenCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaHTypePKey;
import de.ixnovo.Kai.data.DtaTabellen;
import de.ixnovo.Kai.data.DtaUTypePKey;
import de.ixnovo.Kai.filter.IImportFilter;

public class TypenInfoCtrl extends TabellenCtrl {

  public TypenInfoCtrl() {
    super();
    // Marks the entries as master data and restricts key1 to TYP and UTYP.
    isStammdaten = true;
    valid1Keys.add("TYP");
    valid1Keys.add("UTYP");
  }

  @Override
  protected boolean processImportValidationRecord(Object record) throws Exception {
    if (record != null) {
      Object[] data = ((IImportFilter) filter).processImportRecord(record);
      DialogController dc = DialogController.getInstance();

      // The first element from the import filter is taken as the table entry, and its three keys
      // are trimmed before they are compared.
      DtaTabellen dtaTabellen = (DtaTabellen)data[0];
      
      String key1 = dtaTabellen.pKey.key1.getContent().trim();
      String key2 = dtaTabellen.pKey.key2.getContent().trim();
      String key3 = dtaTabellen.pKey.key3.getContent().trim();
      
      if(key1.equals("TYP")) {
        DtaHTypePKey dtaHTypePKey = new DtaHTypePKey();
        // Converting key2 and reading it back trimmed must give key2 again. Any difference rejects
        // the key instead of letting it be silently altered.
        dtaHTypePKey.haupttyp.fromExternalString(key2);
        // The client from the table key is copied in, so the cache lookup finds the type for that
        // client only.
        dtaHTypePKey.manHH.copyFrom(dtaTabellen.pKey.manHH);
        if(!dtaHTypePKey.haupttyp.getContent().trim().equals(key2)) {
          throw new ImportException(Methods.key2ViewString(dtaTabellen.pKey), "Typ Schlüssel ist ungültig");
        }
        if(dc.cacheManager.get(HTypenCache.class).get(dtaHTypePKey)==null) {
          throw new ImportException(Methods.key2ViewString(dtaTabellen.pKey), "Typ existiert nicht.");
        }
      } else {
        // Other key1 values pass without a type check and are still protocolled.
        if(key1.equals("UTYP")) {
          DtaUTypePKey dtaUTypePKey = new DtaUTypePKey();
          dtaUTypePKey.hauptTypeKey.haupttyp.fromExternalString(key2);
          dtaUTypePKey.untertyp.fromExternalString(key3);
          dtaUTypePKey.hauptTypeKey.manHH.copyFrom(dtaTabellen.pKey.manHH);
          if(!dtaUTypePKey.hauptTypeKey.haupttyp.getContent().trim().equals(key2)) {
            throw new ImportException(Methods.key2ViewString(dtaTabellen.pKey), "Typ Schlüssel ist ungültig");
          }
          // key3 goes through the same round-trip test as the main-type key before the subtype
          // lookup.
          if(!dtaUTypePKey.untertyp.getContent().trim().equals(key3)) {
            throw new ImportException(Methods.key2ViewString(dtaTabellen.pKey), "U-Typ Schlüssel ist ungültig");
          }
          if(dc.cacheManager.get(UTypenCache.class).get(dtaUTypePKey)==null) {
            throw new ImportException(Methods.key2ViewString(dtaTabellen.pKey), "U-Typ existiert nicht.");
          }
        }
      }
      protocol(
          "CHK", 
          Methods.key2ViewString(dtaTabellen.pKey),
          dtaTabellen.data.daten.getContent()
          );
      
      return true;
    } else {
      return false;
    }
  }
  
  @Override
  protected boolean withValidation() {
    return true;
  }  

  @Override
  public String getType() {
    return "Typen Info";
  }

}
