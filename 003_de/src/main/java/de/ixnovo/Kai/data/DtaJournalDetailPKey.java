/*
 * Nests a complete DtaJournalPKey and adds the integer lfdnr, so every detail key carries the key
 * of its journal entry.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaJournalDetailPKey extends B3DataGroupItem {
  public DtaJournalPKey journalPKey = 
    new DtaJournalPKey();
  public B2DataElementIntegerItem lfdnr =
    new B2DataElementIntegerItem(3);

  public DtaJournalDetailPKey() {
    super();
    this.registerItems(true);
  }
}
