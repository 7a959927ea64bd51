/*
 * Builds one heading block from a head1 element: a caption, then each visible field's label and
 * value control, plus any buttons. The constructor calls createDisplayLine with firstField true,
 * and the method recurses through child elements. The instance field shown, once set by a drawn
 * field or button, makes every later sibling count as a follow-on item. Only the first drawn field
 * gets the caption label and glueTo arguments of 0.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustCheckBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustComboBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

import java.util.Iterator;
import java.util.List;

import org.jdom2.Element;

public class PanelAnlH1Zeile extends B2CustSubPanel {    

    static int[] myColumns = {1,32,1,64,2};
    static int[] myRows = {6,8};
    /**
     * Set when a field or button is drawn and never cleared, so after the first shown item every
     * later sibling receives firstField false.
     */
    private boolean shown;
    
    /**
     * Registers controls on this panel and returns nothing. Field names are looked up in
     * context.mAtf with no prefix check, unlike in PanelAnlFields.
     */
    public void createDisplayLine(Element e,
                                  boolean firstField,
                                  int origin,
                                  ContextAnlDlg context) {
        String atName = e.getName();
        if (atName.equals("feld")) {
            String atFeld = e.getAttributeValue("name");
            // The caption is the text attribute of the element that directly contains the field,
            // defaulting to an empty string. It is drawn only for the first visible field.
            String caption = e.getParentElement().getAttributeValue("text","");
            AnlTabField atf = context.mAtf.get(atFeld);
            if (atf != null) {
                String key = "{"+atf.getName()+"}";
                String mode;
                if (context.formatDlg)
                    mode = KaiClient.getInstance().getCtrlAnl().getAtfMode(atf,origin,context.mAtf);
                else
                    mode = atf.getMode(origin);
                // Mode "A" hides the field completely: nothing is registered and shown is left as
                // it was, so the next field may still be treated as first.
                if (! mode.equals("A")) {
                    shown = true;
                    // For the first drawn field, the label and the value both get glueTo(0). For
                    // each later field, the label gets 1 and the value gets 4.
                    int gl1 = firstField ? 0 : 1;
                    int gl2 = firstField ? 0 : 4;
                    if (firstField)
                        registerItem("lblAnlH1Ueberschrift"+key,new B2CustPlainText(1,1,1,1,
                                caption,1,context));
                    registerItem("lblAnlH1Bezeichnung"+key,
                            new B2CustPlainText(3,0,1,1,
                                    atf.getBezeichnung(),1,context))
                                    .glueTo(gl1);
                    // The field is read-only when context.mode is not 1 or the mode is "B".
                    // Boolean items then get a checkbox given sperren(true), and everything else
                    // gets an output field.
                    if (context.mode != 1 ||
                            mode.equals("B")) {
                        if (atf.getDataItem() instanceof B2DataElementBooleanItem) {
                            registerItem("chbAnlH1Value"+key,
                                new B2CustCheckBox(3,1,1,1,
                                        atf.getDataItem(),
                                        "",
                                        1,context))
                                    .glueTo(gl2)
                                    .sperren(true);
                        }
                        else {
                            registerItem("edtAnlH1Value"+key,
                                new B2CustOutputField(3,1,1,1,
                                        atf.getDataItem(),
                                        1,4,context))
                                    .glueTo(gl2);
                        }
                    }
                    else {
                        // The editable branch matches PanelAnlFieldZeile without the "Werte2"
                        // detail lookup: empty actions default to "REFR", value-set categories get
                        // a filled combo box, booleans get a checkbox and others get an input
                        // field, each given glueTo(gl2).
                        String action = atf.getAction();
                        if (action.length() == 0)
                            action = "REFR";
                        if (atf.getKategorie().equals("Werte")) {
                            registerItem("cbxAnlH1Value"+key,
                                    (new B2CustComboBox(3,1,1,1,
                                            atf.getDataItem(0),
                                            4,context
                                            ))
                                            .fuellen(atf.getWerteVorrat(0,context.formelFunctions),false))
                                            .defineAction(action).glueTo(gl2);
                        }
                        else if (atf.getKategorie().equals("Werte2")) {
                            Object o = atf.getWerteVorrat(0,context.formelFunctions);
                            registerItem("cbxAnlH1Value"+key,
                                    (new B2CustComboBox(3,1,1,1,
                                            atf.getDataItem(0),
                                            4,context
                                            ))
                                            .fuellen(o,false))
                                            .defineAction(action).glueTo(gl2);
                        }
                        else if (atf.getDataItem() instanceof B2DataElementBooleanItem) {
                            registerItem("chbAnlH1Value"+key,
                                new B2CustCheckBox(3,1,1,1,
                                        atf.getDataItem(),
                                        "",
                                        1,context))
                                    .glueTo(gl2)
                                    .defineAction(action);
                            }
                        else {
                            registerItem("edtAnlH1Value"+key,
                                    new B2CustInputField(3,1,1,1,
                                            atf.getDataItem(),
                                            1,4,context))
                                            .glueTo(gl2)
                                            .defineAction(action);
                        }
                    }
                }
            }
        }
        else if (atName.equals("button")) {
            // A button counts as shown and is placed without glueTo, using the element's caption
            // and action attributes.
            shown = true;
            registerItem("btnAnlH1{action}",
                new B2CustButton(3,1,1,1,
                        e.getAttributeValue("caption"),3,3,context))
                        .defineAction(
                                e.getAttributeValue("action"));
        }
        else {
            // Any other element is walked as a container. firstField is a local copy, so changing
            // it here does not affect the caller's loop.
            List<Element> l = e.getChildren();
            Iterator<Element> it = l.iterator();
            while (it.hasNext()) {
                Element actual = it.next();
                createDisplayLine(actual,firstField,origin,context);
                // firstField stays true until a child has actually been shown, so hidden fields
                // do not suppress the caption.
                if (shown)
                    firstField = false;
            }
        }
    }


    public PanelAnlH1Zeile (int posx,
                            int posy,
                            int width,
                            int height,
                            String caption,
                            Element e,
                            int origin,
                            ContextAnlDlg context) {
        super(posx,posy,width,height,myRows,myColumns,context);
        // Runs after super, so the controls register into the grid set up from myRows and
        // myColumns.
        createDisplayLine(e,true,origin,context);
    }

}
