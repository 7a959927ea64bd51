/*
 * Builds a scrolling panel for the free fields of one rubric, giving each field four grid rows. It
 * first collects the rubric's FreeItems into a TreeMap, keyed by a formatted position plus the
 * field name, and then walks that map in key order. For each field it compares against the
 * template inventory (musInv) to decide italic display and locking. It then picks read-only or
 * editable widgets by category and data type. Url fields get a Suchen or Anzeigen button when not
 * abgekoppelt, and the row count is raised to at least 43 at the end.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.ScreenItems2.B2JComboBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustCheckBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustComboBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainTextC;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class PanelInv03Scroll extends B2CustScrollPanel
{
  static int[] myColumns = new int[] { 0, 24, 1, 58, 1, 12, 2 };
  /**
   * Only one initial row value is given, because rows are set from the field count at the end of
   * the constructor.
   */
  static int[] myRows = new int[] { 1 };
  
  public PanelInv03Scroll(int x, int y, int width, int height, String rubrik, String rubrikSichtbarkeit, ContextInv context)
  {
    super(x, y, width, height, myRows, myColumns, 43, 7, context);
    
    // Only used to choose the PlainTextC label for fields whose MusterFlag is "H".
    boolean isMuster = Methods.isInTemplateRange(context.inv.pKey.nummer.toString());
    // freie Felder der Rubrik, sortiert nach Position und Name
    TreeMap<String,FreeItem> freeItems = new TreeMap<String,FreeItem>();
    for(FreeItem fi : context.freeItems.values())
    {
      if (!fi.getRubrik().equals(rubrik))
        continue;
      // The string form of posKey is put in front of the name, so the TreeMap orders fields by
      // that text first. A position of 0 or less is replaced by 1000. If two fields produce the
      // same key, the later put replaces the earlier one and only one is shown.
      B2DataElementKeyItem posKey =
              new B2DataElementKeyItem(4,'3','0',1,false,false);
      if (fi.getPosition() > 0)
        posKey.fromExternalString(""+fi.getPosition());
      else
        posKey.fromExternalString("1000");
      freeItems.put(posKey+fi.getName(),fi);
    }
    
    // Each field advances lineCount by 4 and its widgets span 3 rows, so the third field starts at
    // row 9.
    int lineCount = 1;
    boolean zu = context.mode == 3;
    
    boolean isItalic = false;
    boolean isDisabled = false;
    String key;
    FreeItem fmus;
    int w;
    
    for(FreeItem fi : freeItems.values())
    {
      isItalic = false;
      isDisabled = false;
      // Braced name used as a per-field suffix that keeps item names unique. Extra values append
      // "{i}" as well.
      key = "{"+fi.getName().trim()+"}";
      fmus = null;
      
      // fmus stays null without a template inventory or a same-named template field. Then the
      // field is neither italic nor locked by the template.
      if (context.musInv != null && context.musInv.freeItems != null)
        fmus = context.musInv.freeItems.get(fi.getName());
      
      // Italic marks a value that is still equal to the template's value.
      isItalic = fmus != null && Methods.equals(fi.getDataItem(), fmus.getDataItem());
      // && binds tighter than ||, so each of the three conditions locks the field on its own. In
      // update mode 2 only laptop sync fields stay open.
      isDisabled = rubrikSichtbarkeit.equalsIgnoreCase("A")
              || fmus != null && fmus.getMusterFlag().equals("H")
              || (context.updateMode == 2 && !fi.isLaptopSyncfeld());
      // Url values span one column, leaving column 5 free for the button added below. Other values
      // span three columns.
      w = fi.getDataType().equals("Url") ? 1 : 3;

      if (isMuster && fi.getMusterFlag().equals("H"))
      {
        registerItem("lblBezeichnung"+key,new B2CustPlainTextC(1,lineCount,1,3,fi.getBezeichnung(),1, context));
      }
      else
      {
        registerItem("lblBezeichnung"+key,new B2CustPlainText(1,lineCount,1,3,fi.getBezeichnung(),1, context));
      }
      
      // Read-only branch, taken in mode 3 or when the field is locked.
      if (zu || isDisabled)
      {
        if (fi.getKategorie().equals("Werte2"))
        {
          registerItem("edtFreeItemWert"+key,
                  new B2CustOutputField(3,lineCount,w,3,isItalic,fi.getDataItem(0),1,4, context));
          // The stored value is looked up in the value set only if getWerteVorrat returns a Map. A
          // non-blank description is then glued next to it: stored "A" with {A→"Alpha "} shows
          // "Alpha".
          if (!fi.getDataItem(0).isContentEmpty())
          {
            String value = null;
            Object o;
            o = fi.getWerteVorrat(0, context.freeItems, context.formelFunctions);
            if (o instanceof Map)
              value = (String) ((Map)o).get(fi.getDataItem(0).toString());
            if (value != null && value.trim().length() != 0)
            {
              registerItem("edtFreeItemBezeichnung"+key, new B2CustOutputField(3,lineCount,w,3,isItalic,value.trim(),1,4, context)).glueTo(1);
            }
          }
        }
        else if (fi.getDataType().equals("Schalter"))
        {
          // Named "$"+name rather than with the chbFreeItemWert prefix used in the editable
          // branch.
          registerItem("$" + fi.getName(), new B2CustCheckBox(3,lineCount,w,3,fi.getDataItem(0), "",1, context)).defineAction("REFR").sperren(true);
        }
        else
        {
          // The first value is registered without a name. Each further value i ≥ 1 gets its own
          // name and is glued to the previous one.
          registerItem(new B2CustOutputField(3,lineCount,w,3,isItalic,fi.getDataItem(0),1,4, context));
          for(int i=1; i<fi.getDataItemCount(); i++)
            registerItem("edtFreeItemWert"+key+"{"+i+"}",
                    new B2CustOutputField(3,lineCount,w,3,isItalic,fi.getDataItem(i),1,4,context)).glueTo(1);
        }
      }
      else
      {
        // Editable branch. Werte uses the two-argument getWerteVorrat, which takes no free-item
        // map.
        if (fi.getKategorie().equals("Werte"))
        {
          registerItem("cbxFreeItemWert"+key,new B2CustComboBox(3,lineCount,w,3,isItalic,
                  fi.getDataItem(0),4,context)
                                      .fuellen(fi.getWerteVorrat(0,context.formelFunctions),false))
                                      .defineAction("REFR");
        }
        else if (fi.getKategorie().equals("Werte2"))
        {
          // The combo box is filled before it is registered. It is kept only if it has entries;
          // otherwise the trimmed value is shown read-only under the same name.
          B2CustComboBox cbx = new B2CustComboBox(3,lineCount,w,3,isItalic,
                  fi.getDataItem(0),4,context);
          List<String> errors = new ArrayList<String>();
          Object o = fi.getWerteVorrat(0, context.freeItems, context.formelFunctions, errors);
          cbx.fuellen(o, false);
          if (((B2JComboBox)cbx.myComponent).getItemCount()>0)
          {
            registerItem("cbxFreeItemWert"+key,cbx).defineAction("REFR");
            if (!fi.getDataItem(0).isContentEmpty())
            {
              if (o instanceof Map)
              {
                String value = (String) ((Map)o).get(fi.getDataItem(0).toString());
                if (value != null && value.trim().length() != 0)
                  registerItem("cbxFreeItemBezeichnung"+key, new B2CustOutputField(3,lineCount,w,3,isItalic,value.trim(),1,4, context)).glueTo(1);
              }
            }
          }
          else
            registerItem("cbxFreeItemWert"+key, new B2CustOutputField(3,lineCount,w,3,isItalic,fi.getDataItem(0).toString().trim(),1,4, context));
          // Only the first collected error from building the value set is shown as status text.
          if (!errors.isEmpty())
          {
            context.getWindow().setStatusText(errors.get(0));
          }
        }
        // bei Formeln ist das Feld gesperrt
        else if (fi.getKategorie().equals("Formel"))
        {
          // Formula fields are never editable here: the check box gets sperren(true), and other
          // types use an output field.
          if (fi.getDataType().equals("Schalter"))
          {
            registerItem("chbFreeItemWert"+key,new B2CustCheckBox(3,lineCount,w,3,fi.getDataItem(0),"", 1, context)).sperren(true);
          }
          else
            registerItem("edtFreeItemWert"+key,new B2CustOutputField(3,lineCount,w,3,fi.getDataItem(0), 1, 4, context));
        }
        else
        {
          if (fi.getDataType().equals("Schalter"))
          {
            registerItem("chbFreeItemWert"+key,new B2CustCheckBox(3,lineCount,w,3,fi.getDataItem(0),"", 1, context)).defineAction("REFR");
          }
          else if (fi.getDataType().equals("Url") && DialogController.abgekoppelt)
          {
            registerItem("edtFreeItemWert"+key,
                    new B2CustOutputField(3,lineCount,w,3,isItalic,fi.getDataItem(0),1,4, context));
          }
          else
            registerItem("edtFreeItemWert"+key,
                    new B2CustInputField(3,lineCount,w,3,isItalic,fi.getDataItem(0),1,4, context)).defineAction("REFR");
        }
        // Extra values follow the same rule as the first: output fields for formulas and input
        // fields with REFR otherwise. These fields are created even in the editable branch's
        // non-formula cases.
        for(int i=1; i<fi.getDataItemCount(); i++)
          if (fi.getKategorie().equals("Formel"))
          {
            registerItem("edtFreeItemWert"+key+"{"+i+"}",
                    new B2CustOutputField(3,lineCount,w,3,fi.getDataItem(i),1,4, context)).glueTo(1);
          }
          else
          {
            registerItem("edtFreeItemWert"+key+"{"+i+"}",
                    new B2CustInputField(3,lineCount,w,3,isItalic,fi.getDataItem(i),1,4, context)).glueTo(1).defineAction("REFR");
          }
      }
      
      if (fi.getDataType().equals("Url") && !DialogController.abgekoppelt)
      {
        // An empty Url offers Suchen, but only outside mode 3. Inside that check, zu||isDisabled
        // reduces to isDisabled. A filled Url offers Anzeigen.
        if (fi.getDataItem().isContentEmpty())
        {
          if (!zu)
            registerItem("btnUrlSuchen"+key,new B2CustButton(5,lineCount,1,3,"Suchen",1,4, context)).sperren(zu||isDisabled).defineAction("URLS",fi.getDataItem());
        }
        else
        {
          registerItem("btnUrlAnzeigen"+key,new B2CustButton(5,lineCount,1,3,"Anzeigen",1,4, context)).defineAction("URLA",fi.getDataItem());
        }
      }
      
      lineCount = lineCount + 4;
    }
    
    // Rows are never fewer than 43. For example, 5 fields end at lineCount 21 and give 43 rows,
    // while 12 fields end at 49.
    setRows(Math.max(lineCount,43));
    setUnitIncrement(18);

    // The rubric is appended so that each rubric's panel gets its own context ID.
    setContextID("PanelInv_SCROLZ" + rubrik);
  }
}
