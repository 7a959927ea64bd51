/*
 * Pairs a DtaJournalDetailPKey as pKey with DtaJournalDetailData as data, registered once both
 * fields exist.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaJournalDetail extends B3DataGroupItem {

  public DtaJournalDetailPKey pKey = 
    new DtaJournalDetailPKey();
  public DtaJournalDetailData data = 
    new DtaJournalDetailData();

  public DtaJournalDetail() {
    super();
    this.registerItems();
  }
}
