/*
 * Holds the state of the journal detail window from journalDetail.xml: the chosen journal entry,
 * its detail rows, and flags telling whether any row has an old or new value.
 */
package de.ixnovo.Kai.client.journal;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaJournal;
import de.ixnovo.Kai.data.DtaJournalDetail;
import de.ixnovo.jGoodies.B2XmlInternalFrameContext;
import de.ixnovo.jGoodies.table.model.IXmlTableModel;

public class ContextJournalDetail extends B2XmlInternalFrameContext {
  public DtaJournal journal;
  public IXmlTableModel<DtaJournalDetail> tableModel;
  public boolean isAlterWertVisible;
  public boolean isNeuerWertVisible;

  public ContextJournalDetail() throws Exception {
    super(DialogController.getInstance(), "journalDetail.xml");
  }
}
