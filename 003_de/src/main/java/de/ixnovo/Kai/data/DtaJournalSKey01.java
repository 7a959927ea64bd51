/*
 * Holds a single string item, whereKlausel, of size 50000; it is the only group here that calls
 * registerItems(false).
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaJournalSKey01 extends B3DataGroupItem {
  public B2DataElementStringItem whereKlausel = 
    new B2DataElementStringItem(50000);

  public DtaJournalSKey01() {
    super();
    this.registerItems(false);
  }

}
