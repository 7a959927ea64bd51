/*
 * Builds the top bar of the query screen. It shows the mandant, BucKr, main type and subtype from
 * the context as read-only fields, plus a sort combo and a filter input. Both editable controls
 * write into the context and trigger "REFR". The body reads sortText and filterText from the
 * context when it builds the list.
 */
package de.ixnovo.Kai.client.freeitemsdef;

import de.ixnovo.Kai.Const;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustComboBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelFidQryTop extends B2CustSubPanel {
    /**
     * Labels span two grid columns starting at odd indexes; each field sits in row 1 below its
     * label.
     */
    static int[] myColumns = new int[] { 1, 5, 2, 7, 3, 5, 2, 5, 2, 33, 1, 15, 1, 15, 1 };
    static int[] myRows = new int[] { 6, 8 };
    
    public PanelFidQryTop(int x, int y, int width, int height, ContextFidQry context) {
        super(x, y, width, height, myRows, myColumns, context);

        registerItem("lblMandant", new B2CustPlainText(1, 0,  2, 1, 
            "Mandant", 1, context));
        registerItem("edtMandant", new B2CustOutputField(1, 1, 1, 1, 
            context.manHH.mandant, 1, 4,  context));
        registerItem("lblBucKr", new B2CustPlainText(3, 0,  2, 1, 
                "BucKr", 1, context));
        registerItem("edtBucKr", new B2CustOutputField(3, 1,  1, 1, 
                context.manHH.haushalt, 1, 4, context));
        registerItem("lblHTyp", new B2CustPlainText(5, 0,  2, 1, 
                "Typ", 1, context));
        registerItem("edtHTyp", new B2CustOutputField(5, 1,  1, 1, 
                context.haupttyp, 1,  4, context));
        registerItem("lblUTyp", new B2CustPlainText(7, 0,  2, 1, 
                "U-Typ", 1, context));
        registerItem("edtUTyp", new B2CustOutputField(7, 1,  1, 1, 
                context.untertyp, 1,  4, context));
        
        registerItem("lblSortierung", new B2CustPlainText(11, 0,  2, 1, 
                "Sortierung", 1, context));
        // The combo is filled from Const.FID_SORTTYPE and writes into context.sortText, which the
        // body passes to FidComparator.
        B2CustComboBox b2CustComboBox = new B2CustComboBox(11, 1,  1, 1, 
                context.sortText, 4, context);
        registerItem("cbxSortierung", b2CustComboBox)
                .fuellen(Const.FID_SORTTYPE, false)
                .defineAction("REFR");

        registerItem("lblSortierung", new B2CustPlainText(13, 0,  2, 1, 
                "Filter", 1, context));
        // The input writes into context.filterText, which the body trims and upper-cases before
        // matching.
        B2CustInputField b2CustInputField = new B2CustInputField(13, 1,  1, 1, 
                context.filterText, 1, 4, context);
        registerItem("edtSortierung", b2CustInputField)
                .defineAction("REFR");
    }
}
