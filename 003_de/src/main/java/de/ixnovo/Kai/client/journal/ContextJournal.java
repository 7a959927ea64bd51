/*
 * Holds the state of the journal query dialog loaded from journal.xml: the selection lists per
 * mandant, the chosen filters, the loaded rows with their table model, and the paging data that
 * CtrlJournal fills and reuses across requests.
 */
package de.ixnovo.Kai.client.journal;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaJournal;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.jGoodies.B2XmlContext;
import de.ixnovo.jGoodies.table.model.XmlTableModel;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContextJournal extends B2XmlContext {
  public User user;
  public DtaJournal selectedItem;
  public List<DtaJournal> journalList;
  public XmlTableModel<DtaJournal> model;
  public Mandant selectedMandant;
  public Buchungskreis selectedBuckr;
  public User selectedUser;
  public Map.Entry<String, String> selectedTac;
  public String selectedTimeFrom, selectedDateFrom, selectedTimeUntil, selectedDateUntil, selectedMsg;
  public Map<String, Mandant> manMap;
  public Map<String, Map<String,Buchungskreis>> bucKrMap;
  public Map<String, Map<String,User>> userMap;
  public Set<Map.Entry<String,String>> tacList;
  /**
   * Paging token sent with the next query; together with whereKlausel it lets a follow-up request
   * continue the same search.
   */
  public String token;
  public boolean moreButton;
  public String whereKlausel;

  public ContextJournal() throws Exception {
    super(DialogController.getInstance(), "journal.xml");
  }
}
