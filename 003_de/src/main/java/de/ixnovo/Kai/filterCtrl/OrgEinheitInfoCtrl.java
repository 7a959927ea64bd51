/*
 * Checks DtaTabellen import rows whose key1 is ORGEINH or UEINH against OrgeinheitCache and
 * BereichCache. The constructor registers both key1 values in valid1Keys and sets isStammdaten.
 * processImportValidationRecord rebuilds a DtaOrgEinheitPKey or DtaBereichPKey from key2 and key3
 * under the row's manHH. It rejects keys that do not survive that round trip or are missing from
 * the cache, then logs a CHK entry.
 */
package de.ixnovo.Kai.filterCtrl;

import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.cache.BereichCache;
import de.ixnovo.Kai.cache.OrgeinheitCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaBereichPKey;
import de.ixnovo.Kai.data.DtaOrgEinheitPKey;
import de.ixnovo.Kai.data.DtaTabellen;
import de.ixnovo.Kai.filter.IImportFilter;

public class OrgEinheitInfoCtrl extends TabellenCtrl {

  public OrgEinheitInfoCtrl() {
    isStammdaten = true;
    // Registers both key1 values that processImportValidationRecord checks below.
    valid1Keys.add("ORGEINH");
    valid1Keys.add("UEINH");
  }

  @Override
  public String getType() {
    return "OrgEinheiten Info";
  }

  @Override
  protected boolean processImportValidationRecord(Object record) throws Exception {
    if (record != null) {
      // Element 0 of the filter result must be a DtaTabellen, and all three key parts are trimmed
      // before they are compared.
      Object[] data = ((IImportFilter) this.filter).processImportRecord(record);
      DialogController dc = DialogController.getInstance();
      DtaTabellen dtaTabellen = (DtaTabellen) data[0];
      String key1 = dtaTabellen.pKey.key1.getContent().trim();
      String key2 = dtaTabellen.pKey.key2.getContent().trim();
      String key3 = dtaTabellen.pKey.key3.getContent().trim();

      if (key1.equals("ORGEINH")) {
        DtaOrgEinheitPKey dtaOrgEinheitPKey = new DtaOrgEinheitPKey();
        // The key is parsed into the field and read back; if the trimmed result differs from key2,
        // the row is rejected as invalid.
        dtaOrgEinheitPKey.orgeinheit.fromExternalString(key2);
        dtaOrgEinheitPKey.manHH.copyFrom(dtaTabellen.pKey.manHH);

        if (!dtaOrgEinheitPKey.orgeinheit.getContent().trim().equals(key2))
          throw new ImportException(
              Methods.key2ViewString(dtaTabellen.pKey), "Org.-Einheit Schlüssel ist ungültig");

        // A key that parses correctly but is not in OrgeinheitCache for this manHH is rejected.
        if ((dc.cacheManager.get(OrgeinheitCache.class).get(dtaOrgEinheitPKey)) == null)
          throw new ImportException(
              Methods.key2ViewString(dtaTabellen.pKey), "Org.-Einheit existiert nicht.");
      } else if (key1.equals("UEINH")) {
        // UEINH rows need both parts, key2 for orgeinheit and key3 for bereich, and each part gets
        // the same round-trip check.
        DtaBereichPKey dtaBereichPKey = new DtaBereichPKey();
        dtaBereichPKey.orgEinheitKey.orgeinheit.fromExternalString(key2);
        dtaBereichPKey.bereich.fromExternalString(key3);
        dtaBereichPKey.orgEinheitKey.manHH.copyFrom(dtaTabellen.pKey.manHH);

        if (!dtaBereichPKey.orgEinheitKey.orgeinheit.getContent().trim().equals(key2))
          throw new ImportException(
              Methods.key2ViewString(dtaTabellen.pKey), "Org.-Einheit Schlüssel ist ungültig");
        if (!dtaBereichPKey.bereich.getContent().trim().equals(key3))
          throw new ImportException(
              Methods.key2ViewString(dtaTabellen.pKey), "U.-Einheit Schlüssel ist ungültig");

        // The full key, orgeinheit with bereich under this manHH, must be present in BereichCache.
        if ((dc.cacheManager.get(BereichCache.class).get(dtaBereichPKey)) == null)
          throw new ImportException(
              Methods.key2ViewString(dtaTabellen.pKey), "U.-Einheit existiert nicht.");
      }
      // Rows with any other key1 skip both checks and are only logged, just like rows that pass.
      this.protocol("CHK", Methods.key2ViewString(dtaTabellen.pKey), dtaTabellen.data.daten.getContent());
      return true;
    }
    // A null record gives false and nothing is logged.
    return false;
  }

  @Override
  protected boolean withValidation() {
    return true;
  }
}
