/*
 * Combines a DtaMandantPKey with zeitstempel, a key item of size 18, and registers both through
 * registerItems(true).
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaJournalPKey extends B3DataGroupItem {
  public DtaMandantPKey manHH = new DtaMandantPKey();
  public B2DataElementKeyItem zeitstempel = new B2DataElementKeyItem(18);

  public DtaJournalPKey() {
    super();
    this.registerItems(true);
  }

}
