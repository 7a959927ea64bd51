/*
 * Holds three key items (userid, tac, opc), an integer rc, a string msg of size 255 and the
 * boolean hasdetail, registered through registerItems(true).
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaJournalData extends B3DataGroupItem {
  public B2DataElementKeyItem 
    userid = new B2DataElementKeyItem(50),
    tac = new B2DataElementKeyItem(12),
    opc = new B2DataElementKeyItem(4);
  public B2DataElementIntegerItem rc = 
    new B2DataElementIntegerItem(2);
  public B2DataElementStringItem msg = 
    new B2DataElementStringItem(255);
  /**
   * A plain flag here; nothing in this class links it to DtaJournalDetail records.
   */
  public B2DataElementBooleanItem hasdetail =
    new B2DataElementBooleanItem();

  public DtaJournalData() {
    super();
    this.registerItems(true);
  }
}
