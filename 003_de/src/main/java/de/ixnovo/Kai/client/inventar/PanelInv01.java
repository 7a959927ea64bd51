/*
 * Builds the main tab of the dialog for the record in context.inv, placing labels and fields on a
 * grid built from myRows and myColumns. Each field is bound to a data item of context.inv.data and
 * becomes an input, a combo box or a read-only output depending on context.mode,
 * context.updateMode, whether context.musInv is present and whether Methods.isInTemplateRange
 * accepts the record number. Fields whose value equals the one in context.musInv are drawn italic.
 * Combo boxes are filled from htMap, utMap and uniMap, and an empty map hides its fields.
 * PanelInv01AnlA and PanelInv01Such are added only when DialogController.abgekoppelt is false,
 * each under further conditions.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustComboBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputArea;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustTabbedElement;

/**
 * Hauptdialog
 */
class PanelInv01 extends B2CustTabbedElement
{
  /**
   * Grid layout handed to the superclass; items below are placed by numeric coordinates, so adding
   * or removing an entry here shifts where they land.
   */
  static int[] myColumns = new int[] { 3, 12, 1, 21, 1, 9, 1, 15, 1, 12, 1, 19, 1, 18, 1, 20, 5 };
  static int[] myRows = new int[] { 4, 4, 6, 1, 4, 8, 3, 6, 1, 4, 6, 22, 2 };
  
  public PanelInv01(ContextInv context) throws Exception
  {
    super(myRows,myColumns,context);
    ContextInv contextMus = context.musInv;
    // zu is true only in mode 3; below it turns fields into outputs or locks them through sperren.
    boolean zu = (context.mode == 3);
    boolean isItalic = false;
    // isMuster needs both the range check and updateMode 1; when set, Menge, the status block,
    // PanelInvStandort, PanelInvOrga, Zugangsdatum and PanelInv01AnlA are left out.
    boolean isMuster = Methods.isInTemplateRange(context.inv.pKey.nummer.toString()) && context.updateMode==1;
    
    // With an empty htMap no type fields are shown, and hauptTyp and unterTyp are cleared rather
    // than kept unseen in the data.
    if (context.htMap.size() > 0)
    {
      registerItem("lblHauptTyp", new B2CustPlainText(1,1,1,1,"Typ",1, context));
      // Italic marks a value equal to the one in context.musInv; it is always false without a
      // musInv context.
      isItalic = (contextMus != null && Methods.equals(context.inv.data.hauptTyp, contextMus.inv.data.hauptTyp));
      if (zu)
      {       
        registerItem("edtHauptTyp", new B2CustOutputField(1,2,1,1,isItalic,context.inv.data.hauptTyp,1,4, context));
      }
      else
      {
        // Choices come from htMap, and a change fires ISHTYP.
        registerItem("cbxHauptTyp", new B2CustComboBox(1,2,1,1,isItalic,context.inv.data.hauptTyp,4,context)).defineAction("ISHTYP").fuellen(context.htMap);
      }
    }
    else
    {
      context.inv.data.hauptTyp.setContent("");
      context.inv.data.unterTyp.setContent("");
    }
    
    registerItem("lblBezeichnung", new B2CustPlainText(3,1,11,1,"Bezeichnung",1, context));
    isItalic = (contextMus != null && context.inv.data.bez.isContentEqual(contextMus.inv.data.bez));
    // Bezeichnung is editable only without a musInv context and outside mode 3; the input field
    // also takes the default focus.
    if ((contextMus == null) && (!zu))
      registerItem("edtBezeichnung", new B2CustInputField(3,2,11,1,isItalic,context.inv.data.bez,1,4, context)).defineAction("REFR").markAsDefaultFocus();
    else
      registerItem("edtBezeichnung", new B2CustOutputField(3,2,11,1,isItalic,context.inv.data.bez,1,4, context));
      
    if (context.uniMap.size() > 0)
    {
      isItalic = (contextMus != null && context.inv.data.einheit.isContentEqual(contextMus.inv.data.einheit));
      // The unit is selectable only without a musInv context, outside mode 3 and with updateMode
      // other than 3; otherwise it is a read-only output.
      if ((contextMus == null) && (!zu) && (context.updateMode != 3))
        registerItem("cbxEinheit", new B2CustComboBox(15,2,1,1,isItalic,context.inv.data.einheit,3,context)).defineAction("REFR").fuellen(context.uniMap);
      else
        registerItem("edtEinheit", new B2CustOutputField(15,2,1,1,isItalic,context.inv.data.einheit,1,3, context));
      if (!isMuster)
      {
        registerItem("lblMenge", new B2CustPlainText(13,1,1,1,"Menge",2, context)).glueTo(4);
        // Menge is locked in mode 3, in updateMode 3, and in updateMode 2 when the stored quantity
        // is zero; updateMode 2 with menge 5 leaves it editable.
        registerItem("edtMenge", new B2CustInputField(13,2,1,1,context.inv.data.menge,2,4, context)).sperren(zu || (context.updateMode == 3) || (context.updateMode == 2 && context.inv.data.menge.isContentZero())).glueTo(2).defineAction("REFR");
      }
    }
    
    // U-Typ needs both maps to have entries; otherwise unterTyp is cleared, even when htMap has
    // entries.
    if ((context.htMap.size() > 0) && (context.utMap.size() > 0))
    {
      registerItem("lblUTyp", new B2CustPlainText(1,4,1,1,"U-Typ",1, context));
      isItalic = (contextMus != null && Methods.equals(context.inv.data.unterTyp, contextMus.inv.data.unterTyp));
      if (zu)
        registerItem("edtUTyp", new B2CustOutputField(1,5,1,1,isItalic,context.inv.data.unterTyp,1,4, context));
      else
        registerItem("cbxUTyp", new B2CustComboBox(1,5,1,1,isItalic,context.inv.data.unterTyp,4,context)).defineAction("ISUTYP").fuellen(context.utMap);
    }
    else
      context.inv.data.unterTyp.setContent("");
    registerItem("lblBeschreibung", new B2CustPlainText(3,4,13,1,"Beschreibung",1, context));
    isItalic = (contextMus != null && Methods.equals(context.inv.data.beschreib, contextMus.inv.data.beschreib));
    // The area gets 3 instead of 1 as its fourth argument while kzAbgang is empty, the case in
    // which the Grund and Abgangsdatum fields in rows 6 and 7 are absent.
    if (context.inv.data.kzAbgang.isContentEmpty())
      registerItem("edtBeschreibung", new B2CustInputArea(3,5,13,3,15,isItalic,context.inv.data.beschreib,1,4, context)).sperren(zu).defineAction("REFR");
    else
      registerItem("edtBeschreibung", new B2CustInputArea(3,5,13,1,15,isItalic,context.inv.data.beschreib,1,4, context)).sperren(zu).defineAction("REFR");
    if (!isMuster)
    {
      registerItem(new B2CustPlainText(1,6,1,1,"Status",1, context));
      // Status is selectable only outside mode 3 with updateMode 1, 4 or 5; choices come from
      // Methods.inventarStatus, and a change fires ABKZ.
      if (!zu && (context.updateMode == 1 || context.updateMode == 4 || context.updateMode == 5))
      {
        registerItem("cbxAbgang", new B2CustComboBox(1,7,1,1,context.inv.data.kzAbgang, 4, context)).defineAction("ABKZ").fuellen(Methods.inventarStatus);
      }
      else
      {
        registerItem("edtAbgang", new B2CustOutputField(1,7,1,1,context.inv.data.kzAbgang,1,4, context));
      }
      // Any non-empty kzAbgang adds the Grund field; only the value A also adds Abgangsdatum.
      if (!context.inv.data.kzAbgang.isContentEmpty())
      {
        registerItem("lblGrund", new B2CustPlainText(3,6,11,1,"Grund",1, context));
        registerItem("edtAbgangGrund", new B2CustInputField(3,7,11,1,context.inv.data.grundabgang,1,4, context)).sperren(zu).defineAction("REFR");
      }
      if (context.inv.data.kzAbgang.toString().equals("A"))
      {
        registerItem("lblAbgangDatum", new B2CustPlainText(15,6,1,1,"Abgangsdatum",1, context));
        registerItem("edtAbgangDatum", new B2CustInputField(15,7,1,1,context.inv.data.datumAbgang,1,4, context)).sperren(zu).defineAction("REFR");
      }
      registerItem(new PanelInvStandort(3,9,7,2,context,zu));
      registerItem(new PanelInvOrga(11,9,4,2,context,zu));
      registerItem("lblDatumZugang", new B2CustPlainText(15,9,1,1,"Zugangsdatum",1, context));
      registerItem("edtDatumZugang", new B2CustInputField(15,10,1,1,context.inv.data.datumZugang,1,4, context)).sperren(zu).defineAction("REFR");
    }
    // With DialogController.abgekoppelt set, neither sub-panel is added.
    if (!DialogController.abgekoppelt)
    {
      if (!isMuster && context.updateMode != 2)
      {
        // The AnlBuProxy singleton must report itself initialized before PanelInv01AnlA is placed
        // at x 3, y 11, width 13, height 1.
        if (AnlBuProxy.getInstance().isInitialized())
        {
          registerItem(new PanelInv01AnlA(3,11,13,1,context));
        }
      }
      if (context.showPopupAnlagenSuche)
      {
        // The search panel is added last, at x 3, y 3, width 14, height 10, when
        // showPopupAnlagenSuche is set.
        registerItem(new PanelInv01Such(3,3,14,10,context));
      }
    }
  }
}
