/*
 * Builds the bordered "Anlagegut" sub-panel for an inventory record, choosing which controls to
 * register from the context's mode and update mode, the user's grants and what AnlBuProxy reports
 * it can do. Three lock flags are worked out first and passed to the controls through sperren and
 * to PanelAnlPKeys. The first row holds the Zuordnen check box and then either the "nicht
 * zuordnen" check box or a Suchen button. Which one appears depends on whether the record's applid
 * matches the proxy's current one. Below them come read-only key fields, a key panel, or a
 * read-only key labelled with the name of the other source.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.UserSession;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.anl.PanelAnlPKeys;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustCheckBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;
import de.ixnovo.jGoodies.B2XmlPanel;

class PanelInv01AnlA extends B2CustSubPanel
{
  /**
   * Shared static grid values handed to the superclass. The item coordinates below (columns 1, 3,
   * 5 and rows 1, 3, 4) index into these arrays.
   */
  static int[] myColumns = new int[] { 3, 20, 1, 33, 1, 56, 3 };
  static int[] myRows = new int[] { 8, 6, 1, 6, 10, 8 };
  
  public PanelInv01AnlA(int x, int y, int width, int height, ContextInv context)
  {
    super(x, y, width, height, myRows, myColumns, context);
    DialogController dc = DialogController.getInstance();
    // zu1 and zu2 share the mode 3 and update mode 5 conditions and differ only in the grant they
    // check. zu3 also becomes true when no assignment is set or the proxy cannot connect a dialog.
    boolean zu1 = (context.mode == 3) || !dc.user.granted(UserSession.ANL_NICHTZUORDNEN) || (context.updateMode == 5);
    boolean zu2 = (context.mode == 3) || !dc.user.granted(UserSession.ANL_ZUORDNEN) || (context.updateMode == 5);
    boolean zu3 = zu2 || context.hasAnlZuo.isFalse() || !AnlBuProxy.getInstance().canDialogVerbinden();
    
    registerItem("chbAnlZuordnen", new B2CustCheckBox(1,1,1,1,context.hasAnlZuo,"Zuordnen",1, context)).defineAction("CANA").sperren(zu2);
    
    // gehoert das Inventar zur aktuellen Anlagenbuchhaltung?
    if (context.inv.data.applid.toString().trim().length() == 0 ||
        !context.inv.data.applid.toString().trim().equals(AnlBuProxy.getInstance().getApplID()))
    {
      // Reached when applid is blank or, once trimmed, differs from the proxy's getApplID(). The
      // proxy value is not trimmed. For example, applid "AB " against "AB" matches and takes the
      // else branch.
      registerItem("chbAnlNichtZuordnen", new B2CustCheckBox(3,1,1,1,context.inv.data.noaAnlBu,"nicht zuordnen",1, context))
        .defineAction("CNOA").sperren(zu1);
    }
    else
    {
      // The search button is registered only when all four conditions hold. In mode 3 it is still
      // registered, but setEnabled gets false.
      if (AnlBuProxy.getInstance().canDialogVerbinden() && context.hasAnlZuo.isTrue() && dc.user.granted(UserSession.ANL_ZUORDNEN) && context.updateMode != 5)
        registerItem("btnAnlSuchen", new B2CustButton(3,1,1,1,"Suchen",3,4, context))
          .defineAction("SUCA").setEnabled(context.mode != 3);
    }
    
    if (context.hasAnlZuo.isTrue() && AnlBuProxy.getInstance().canDialogVerbinden())
    {
      // With a coupling number, the key is only displayed read-only. Otherwise the key panel takes
      // rows 3 to 4.
      if (context.inv.data.iskoppelnummer.isTrue())
      {
        registerItem("lblAnlKoppelnummer", new B2CustPlainText(1,3,3,1,"Koppelnummer",1, context));
        registerItem("edtAnlKoppelnummer", new B2CustInputField(1,4,3,1,context.inv.data.anlkey,1,4, context)).setEditable(false);
        // wenn eine Batchlauf-Nummer vorhanden ist, muss die auch noch angezeigt werden
        if (!context.inv.data.batchnum.isContentEmpty() && dc.user.granted(UserSession.ANL_ALLES)
            && (AnlBuProxy.getInstance().canDirektUeberleitung() || AnlBuProxy.getInstance().canDateiUeberleitung()))
        {
          // Placed in column 5, beside the coupling-number field that spans columns 1 to 3.
          registerItem("lblBatchlaufNummer", new B2CustPlainText(5,3,1,1,"Batchlauf-Nummer",1, context));
          registerItem("edtBatchlaufNummer", new B2CustInputField(5,4,1,1,context.inv.data.batchnum,1,4, context)).setEditable(false);
        }
      }
      else
      {
        // A non-null cadXml takes precedence, so zu3 only affects the PanelAnlPKeys variant.
        if (context.contextAnlPKey.cadXml != null)
          registerItem(new B2XmlPanel(1, 3, 3, 2, context.contextAnlPKey.cadXml));
        else
          registerItem(new PanelAnlPKeys(1,3,3,2,zu3,3,context.contextAnlPKey));
      }
    }
    else
    {
      // When there is no assignment or the proxy cannot connect, the key is shown read-only. This
      // happens only if applid has content, and the label is prefixed with the name that
      // Const.anlBuNames holds for that applid.
      if (!context.inv.data.applid.isContentEmpty())
      {
        if (context.inv.data.iskoppelnummer.isTrue())
          registerItem("lblAnlKoppelnummer", new B2CustPlainText(1,3,3,1,Const.anlBuNames.get(context.inv.data.applid.toString())+"-Koppelnummer",1, context));
        else
          registerItem("lblAnlKoppelnummer", new B2CustPlainText(1,3,3,1,Const.anlBuNames.get(context.inv.data.applid.toString())+"-Anlagennummer",1, context));
        registerItem("edtAnlKoppelnummer", new B2CustInputField(1,4,3,1,context.inv.data.anlkey,1,4, context)).setEditable(false);
      }
    }

    setTitledBorder(" Anlagegut ");
  }
}
