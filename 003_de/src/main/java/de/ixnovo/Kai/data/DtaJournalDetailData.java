/*
 * Holds three string items: feldname of size 50, and alterwert and neuerwert of size 255 each,
 * registered with registerItems(true).
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaJournalDetailData extends B3DataGroupItem {
  public B2DataElementStringItem
    feldname = new B2DataElementStringItem(50),
    alterwert = new B2DataElementStringItem(255),
    neuerwert = new B2DataElementStringItem(255);

  public DtaJournalDetailData() {
    super();
    this.registerItems(true);
  }
}
