/*
 * Lays out the given fields as label/input pairs in one row and names each item by its array
 * index. The first pair uses glue value 0, later labels use 1 and later inputs use 4.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

public class PanelAnlPKeyZeile extends B2CustSubPanel {

    static int[] myColumns = {1,98,1};
    static int[] myRows = {6,8};

    public PanelAnlPKeyZeile (int x,
                              int y,
                              int width,
                              int height,
                              boolean zu,
                              AnlTabField[] atf,
                              int origin,
                              ContextAnlDlg context) {
        super(x,y,width,height,myRows,myColumns,context);
        for (int i=0;i<atf.length;i++) {
            int gl1 = i == 0 ? 0 : 1;
            int gl2 = i == 0 ? 0 : 4;
            registerItem("lblAtfFeld{"+i+"}",
                new B2CustPlainText(1,0,1,1,
                        atf[i].getBezeichnung(),
                        1,context
                    ))
                    .glueTo(gl1);
            B2CustInputField edtAtfFeld = new B2CustInputField(1,1,1,1,
                        atf[i].getDataItem(),
                        1,4,context);
            // An input is locked when zu is set or the field's own mode for this origin is B;
            // otherwise it stays editable.
            registerItem("edtAtfFeld{"+i+"}",edtAtfFeld)
                .glueTo(gl2)
                .sperren(zu || atf[i].getMode(origin).equals("B"));
            String action = atf[i].getAction();
            // Unlike the other rows there is no REFR fallback: a null or blank action leaves the
            // input without an action.
            if (action != null && ! action.trim().isEmpty()) {
            	edtAtfFeld.defineAction(action);
            }
        }
    }

}
