/*
 * Builds one row, possibly holding several fields, from a head2 or head3 element: a single row
 * label, then each visible field's value control and any buttons. The constructor calls
 * createDisplayLine with firstField true, and the method recurses through child elements. It
 * reports through the caller's hasFields array whether any field was drawn, and PanelAnlFields
 * uses that to decide whether the row is registered at all. The instance field shown decides which
 * sibling counts as first. The label is the caption if one was passed, otherwise the first visible
 * field's trimmed getBezeichnung.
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

public class PanelAnlH2Zeile extends B2CustSubPanel {

    static int[] myColumns = {1,32,1,64,2};
    static int[] myRows = {0,1};
    /**
     * Set by any drawn field or button and never reset; the container loop reads it to stop
     * treating later siblings as first.
     */
    private boolean shown;

    /**
     * hasFields is an output parameter that only ever turns true. A non-null caption replaces the
     * first field's own label text.
     */
    public void createDisplayLine (Element e,
                                   boolean firstField,
                                   boolean[] hasFields,
                                   String caption,
                                   int origin,
                                   ContextAnlDlg context) {
        String atName = e.getName();
        if (atName.equals("feld")) {
            String atFeld = e.getAttributeValue("name");
            // Names missing from context.mAtf are skipped, leaving firstField and both flags
            // unchanged.
            AnlTabField atf = context.mAtf.get(atFeld);
            if (atf != null) {
                String mode;
                String key = "{"+atf.getName()+"}";
                
                if (context.formatDlg)
                    mode = KaiClient.getInstance().getCtrlAnl().getAtfMode(atf,origin,context.mAtf);
                else
                    mode = atf.getMode(origin);
                // Mode "A" fields draw nothing. A row whose fields are all mode "A" therefore
                // leaves hasFields[0] false and is discarded by PanelAnlFields.
                if (! mode.equals("A")) {
                    // The first visible field's value control gets glueTo(0), and every later one
                    // gets glueTo(1).
                    int gl = firstField ? 0 : 1;
                    if (firstField) {
                        // Clearing the flag only affects this call; the loop in the parent level
                        // clears it for the following siblings once something has been drawn.
                        firstField = false;
                        // Each row has only one label: head3 supplies its text attribute as the
                        // caption, while head2 passes null, so the first field's description is
                        // used.
                        if (caption == null)
                            registerItem("lblAnlH2Bezeichnung"+key,
                                    new B2CustPlainText(1,1,1,1,
                                            atf.getBezeichnung().trim(),1,context));
                        else
                            registerItem("lblAnlH2Bezeichnung"+key,
                                    new B2CustPlainText(1,1,1,1,
                                            caption,1,context));
                    }
                    // Read-only when context.mode is not 1 or the mode is "B"; boolean items are
                    // then shown as a checkbox given sperren(true).
                    if (context.mode != 1||mode.equals("B")) {
                        if (atf.getDataItem() instanceof B2DataElementBooleanItem) {
                            registerItem("chbAnlH2Value"+key,
                                new B2CustCheckBox(3,1,1,1,
                                        atf.getDataItem(),
                                        "",
                                        1,context
                                    ))
                                    .glueTo(gl)
                                    .sperren(true);
                        }
                        else {
                            registerItem("edtAnlH2Value"+key,
                                new B2CustOutputField(3,1,1,1,
                                        atf.getDataItem(),
                                        1,
                                        4,context
                                        ))
                                        .glueTo(gl);
                        }
                    }
                    else {
                        // An empty action string defaults to "REFR" before it is attached to the
                        // editable control.
                        String action = atf.getAction();
                        if (action.length() == 0)
                            action = "REFR";
                        if (atf.getKategorie().equals("Werte")) {
                            registerItem("cbxAnlH2Value"+key,
                                    (new B2CustComboBox(3,1,1,1,
                                            atf.getDataItem(0),
                                            4,
                                            context
                                            ))
                                            .fuellen(atf.getWerteVorrat(0,context.formelFunctions),false))
                                            .glueTo(gl)
                                            .defineAction(action);
                        }
                        else if (atf.getKategorie().equals("Werte2")) {
                            Object o = atf.getWerteVorrat(0,context.formelFunctions);
                            registerItem("cbxAnlH2Value"+key,
                                    (new B2CustComboBox(3,1,1,1,
                                            atf.getDataItem(0),
                                            4,
                                            context
                                            ))
                                            .fuellen(o,false))
                                            .glueTo(gl)
                                            .defineAction(action);
                        }
                        else if (atf.getDataItem() instanceof B2DataElementBooleanItem) {
                            registerItem("cbxAnlH2Value"+key,
                                    new B2CustCheckBox(3,1,1,1,
                                            atf.getDataItem(),
                                            "",
                                            1,
                                            context
                                            ))
                                            .glueTo(gl)
                                            .defineAction(action);
                        }
                        else {
                            registerItem("edtAnlH2Value"+key,
                                new B2CustInputField(3,1,1,1,
                                        atf.getDataItem(),
                                        1,
                                        4,
                                        context
                                        ))
                                        .glueTo(gl)
                                        .defineAction(action);
                        }
                    }
                    // Only fields set hasFields. A row whose only content is a button leaves it
                    // false and is dropped by PanelAnlFields even though the button was built.
                    hasFields[0] = true;
                    shown = true;
                }
            }
        }
        else if (atName.equals("button")) {
            // Buttons set shown, so a field after a button is no longer first and gets no row
            // label.
            shown = true;
            registerItem("btnAnlH2{action}",
                new B2CustButton(3,1,1,1,
                    e.getAttributeValue("caption"),
                        3,3,context
                        ))
                    .defineAction(
                        e.getAttributeValue("action"));
        }
        else {
            // Container elements are walked in document order, with the same caption and hasFields
            // array passed down to every level.
            List<Element> l = e.getChildren();
            Iterator<Element> it = l.iterator();
            while (it.hasNext()) {
                Element actual = it.next();
                createDisplayLine(actual,firstField,hasFields,caption,origin,context);
                // firstField stays true until a child has actually been drawn, so hidden fields
                // do not suppress the row label.
                if (shown)
                    firstField = false;
             }
        }
    }

    public PanelAnlH2Zeile (int posx,
                            int posy,
                            int width,
                            int height,
                            Element e,
                            String caption,
                            int origin,
                            ContextAnlDlg context,
                            boolean[] hasFields) {
        super(posx,posy,width,height,myRows,myColumns,context);
        // Runs after super, so the controls register into the grid built from myRows and
        // myColumns. Callers read hasFields only after the constructor returns.
        createDisplayLine(e,true,hasFields,caption,origin,context);
    }

}
