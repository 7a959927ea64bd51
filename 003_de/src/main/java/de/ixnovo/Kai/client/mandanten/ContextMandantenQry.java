/*
 * Holds the state of the Mandant and Buchungskreis query view, bound to mandantenQry.xml. It keeps
 * the filter text, a table model of Serializable rows with a MandantRowFilter, the selected row,
 * which Mandant lines are expanded and the Lizenz. It also keeps permissions for managing
 * Mandanten and Buchungskreise and a visible and enabled flag per toolbar button.
 */
package de.ixnovo.Kai.client.mandanten;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.pojo.Lizenz;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.jGoodies.B2XmlContext;
import de.ixnovo.jGoodies.table.model.XmlTableModel;

import java.io.Serializable;
import java.util.List;

public class ContextMandantenQry extends B2XmlContext
{
  public User user;
  public String filter;
  public XmlTableModel<Serializable> model;
  public MandantRowFilter rowFilter;
  /**
   * Holds one of the model's row values, so its type varies with the row that is selected.
   */
  public Serializable selectedValue;
  /**
   * Expanded Mandant lines are stored as strings, not as Mandant objects.
   */
  public List<String> openMandantLines;
  public Lizenz lizenz;
  public boolean darfMandantenVerwalten;
  public boolean darfBuchungskreiseVerwalten;

  public boolean isBtnInsertMandantVisible;
  public boolean isBtnInsertMandantEnabled;
  public boolean isBtnUpdateMandantVisible;
  public boolean isBtnUpdateMandantEnabled;
  public boolean isBtnDeleteMandantVisible;
  public boolean isBtnDeleteMandantEnabled;
  public boolean isBtnCopyMandantVisible;
  public boolean isBtnCopyMandantEnabled;
  public boolean isBtnInsertBuckrVisible;
  public boolean isBtnInsertBuckrEnabled;
  public boolean isBtnUpdateBuckrVisible;
  public boolean isBtnUpdateBuckrEnabled;
  public boolean isBtnDeleteBuckrVisible;
  public boolean isBtnDeleteBuckrEnabled;
  public boolean isBtnPrintEnabled;
  public boolean isBtnImportVisible;
  public boolean isBtnImportEnabled;
  public boolean isBtnExportEnabled;
  public boolean isBtnSperrenVisible;
  public boolean isBtnSperrenEnabled;
  public boolean isBtnEntsperrenVisible;
  public boolean isBtnEntsperrenEnabled;

  public ContextMandantenQry()
  {
    super(DialogController.getInstance(), "mandantenQry.xml");
  }
}
