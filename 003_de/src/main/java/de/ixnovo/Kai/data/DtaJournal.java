/*
 * Pairs a DtaJournalPKey as pKey with DtaJournalData as data, registering them after both are
 * created.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaJournal extends B3DataGroupItem {
  
  public DtaJournalPKey pKey = 
      new DtaJournalPKey();
  public DtaJournalData data =
      new DtaJournalData();

  public DtaJournal() {
    super();
    this.registerItems();
  }
}
