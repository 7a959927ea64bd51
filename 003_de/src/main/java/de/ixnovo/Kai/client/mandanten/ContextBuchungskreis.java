/*
 * Holds the state of the Buchungskreis edit dialog, bound to buchungskreis.xml through the
 * DialogController singleton. It keeps the edited and original Buchungskreis, the selected page
 * and page map, and string-keyed maps of label types, label layouts, connections and dialog,
 * import and export tables. It also keeps formatter class names and flags for which controls are
 * enabled or editable, whether the Anlbu feature is licensed, and the isBK0000 marker.
 */
package de.ixnovo.Kai.client.mandanten;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaAnlTab;
import de.ixnovo.Kai.data.DtaConnection;
import de.ixnovo.Kai.data.DtaEtiLay;
import de.ixnovo.Kai.data.DtaEtiTyp;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.jGoodies.B2XmlInternalFrameContext;

import java.util.List;
import java.util.Map;

public class ContextBuchungskreis extends B2XmlInternalFrameContext
{
  public User user;
  public Buchungskreis editValue;
  public Buchungskreis origValue;
  public String selectedPage;
  public Map<String, String> pageList;
  public String includeFile;
  public Map<String, DtaEtiTyp> etiTypMap;
  public Map<String, DtaEtiLay> etiLayMap;
  public Map<String, DtaConnection> conMap;
  public Map<String, DtaAnlTab> dlgMap;
  public Map<String, DtaAnlTab> impMap;
  public Map<String, DtaAnlTab> expMap;
  public List<String> formatterClassNameList;
  public boolean isAutoInvNumEnabled;
  public boolean isInvnummerVorbEnabled;
  public boolean isChkNoanlbuEnabled;
  public boolean isCbxConEnabled;
  public boolean isCbxDlgTabEnabled;
  public boolean isCbxImpTabEnabled;
  public boolean isCbxExpTabEnabled;
  public boolean isInvnumFormatClassEditable;
  public boolean isFeatureAnlbuLicensed;
  public boolean isBK0000;

  public ContextBuchungskreis()
  {
    super(DialogController.getInstance(), "buchungskreis.xml");
  }
}
