/*
 * Builds one grid row for a single AnlTabField: a label with the field's getBezeichnung text, then
 * a value control chosen from context.mode, the field's mode, its category and its data item type.
 * The constructor does all the work and registers each control under a name ending in "{" + field
 * name + "}". For category "Werte2" with a Map value set, a second output field shows the map
 * entry for the current value.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustCheckBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustComboBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

import java.util.Map;

public class PanelAnlFieldZeile extends B2CustSubPanel {
    
    /**
     * Column and row specifications shared by every instance and handed unchanged to the
     * B2CustSubPanel constructor.
     */
    static int[] myColumns = {1,32,1,64,2};
    static int[] myRows = {0,1};
    

    public PanelAnlFieldZeile (int x,
                            int y,
                            int width,
                            int height,
                            AnlTabField atf,
                            int origin,
                            ContextAnlDlg context)  {

        super(x, y, width, height, myRows, myColumns, context);
        // Any context.mode other than 1 forces the read-only branch below, whatever the field's
        // mode is, so only mode 1 can produce input controls.
        boolean zu = context.mode != 1;
        String mode;
        // In the format dialog the mode always comes from getAtfMode. Otherwise getAtfMode is
        // consulted only when the field's own mode for this origin starts with "Z", and every
        // other field gets "C". Only "B" matters below, so a non-format field with mode "X"
        // becomes "C" and is editable when context.mode is 1.
        if (context.formatDlg)
            mode = KaiClient.getInstance().getCtrlAnl().getAtfMode(atf,origin,context.mAtf);
        else {
            if (atf.getMode(origin).startsWith("Z"))
                mode = KaiClient.getInstance().getCtrlAnl().getAtfMode(atf,origin,context.mAtf);
            else
                mode = "C";
        }
        // Suffix that keeps control names unique per field; a field named A12 yields "{A12}".
        String key = "{"+atf.getName()+"}";
        registerItem("lblAnlFieldBezeichnung"+key,
                new B2CustPlainText(1,1,1,1,
                        atf.getBezeichnung(),1,context));
        if (zu || mode.equals("B")) {
            registerItem("edtAnlFieldValue"+key,
                    new B2CustOutputField(3,1,1,1,
                            atf.getDataItem(),1,4,context));
            if (atf.getKategorie().equals("Werte2")) {
                Object o = atf.getWerteVorrat(0,context.formelFunctions);
                // The detail lookup needs a non-empty value and a Map value set, and uses the
                // item's toString as the key. A key that is not in the map gives null and adds
                // nothing.
                if (! atf.getDataItem(0).isContentEmpty() && o instanceof Map) {
                    String value = (
                            (Map<String,String>) o).get(atf.getDataItem(0).toString());
                    if (value != null) {
                        registerItem("edtAnlFieldValueDetail" + key,
                                new B2CustOutputField(3, 1, 2, 1,
                                        value.trim(), 1, 4,context)).glueTo(1);
                    }
                }
            }
        }
        else {
            String action = atf.getAction();
            // An empty action falls back to "REFR", so every editable control gets an action
            // defined.
            if (action.length() == 0)
                action = "REFR";
            // "Werte" and "Werte2" get a combo box bound to getDataItem(0) and filled from
            // getWerteVorrat. Boolean items get a checkbox, and anything else gets an input field.
            if (atf.getKategorie().equals("Werte")) {
                registerItem("cbxAnlFieldValue"+key,
                        (new B2CustComboBox(3,1,1,1,
                                atf.getDataItem(0),
                                4,context
                                ))
                                .fuellen(atf.getWerteVorrat(0,context.formelFunctions),false)
                        ).defineAction(action);
            }
            else if (atf.getKategorie().equals("Werte2")) {
                Object o = atf.getWerteVorrat(0,context.formelFunctions);
                registerItem("cbxAnlFieldValue"+key,
                        (new B2CustComboBox(3,1,1,1,
                                atf.getDataItem(0),
                                4,context
                                ))
                                .fuellen(o,false)
                        ).defineAction(action);
                // This is the same lookup as the read-only branch, so the detail text shows the
                // value held when the row was built.
                if (! atf.getDataItem(0).isContentEmpty() && o instanceof Map) {
                    String value = (
                        (Map<String,String>) o).get(atf.getDataItem(0).toString());
                    if (value != null) {
                        registerItem("edtAnlFieldValueDetail" + key,
                                new B2CustOutputField(3, 1, 2, 1,
                                        value.trim(), 1, 4, context)).glueTo(1);
                    }
                }
            }
            else if (atf.getDataItem() instanceof B2DataElementBooleanItem) {
                registerItem("chbAnlFieldValue" + key,
                        new B2CustCheckBox(3, 1, 1, 1,
                                atf.getDataItem(), "", 1, context))
                        .defineAction(action);
            }
            else {
                registerItem("edtAnlFieldValue"+key,
                        new B2CustInputField(3,1,1,1,
                                atf.getDataItem(),
                                1,4,context))
                        .defineAction(action);
            }
        }
    }

}
