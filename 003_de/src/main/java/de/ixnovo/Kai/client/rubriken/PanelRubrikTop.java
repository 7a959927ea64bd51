/*
 * Builds the top strip of the Rubrik dialog: read-only Mandant and BucKr fields from the key of
 * context.dtaMandant, and a sort selector bound to context.sortText.
 */
package de.ixnovo.Kai.client.rubriken;

import de.ixnovo.Kai.Const;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustComboBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

@SuppressWarnings("serial")
class PanelRubrikTop extends B2CustSubPanel {
    /**
     * Unlike the list panels, this strip uses its own column array rather than
     * PanelRubrikKopf.myColumns.
     */
    static int[] myColumns = new int[] {1, 5, 2, 7, 2, 65, 2, 15, 1};
    static int[] myRows = new int[] { 6, 8};

    public PanelRubrikTop(int x, int y, int width, int height, ContextRubrik context) {
        super(x, y, width, height, myRows, myColumns, context);

        registerItem("lblMandant", new B2CustPlainText(1, 0, 2, 1, "Mandant", 1, context));
        registerItem("edtMandant", new B2CustOutputField(1, 1, 1, 1, context.dtaMandant.pKey.mandant, 1, 4, context));
        registerItem("lblBucKr", new B2CustPlainText(3, 0, 2, 1, "BucKr", 1, context));
        registerItem("edtBucKr", new B2CustOutputField(3, 1, 1, 1, context.dtaMandant.pKey.haushalt, 1, 4, context));
        registerItem("lblSortierung", new B2CustPlainText(7, 0, 2, 1, "Sortierung", 1, context));
        // The combo is filled from Const.RBK_SORTTYPE, and picking a value fires REFR, the same
        // code the edit panel's änderbar checkbox uses.
        registerItem("cbxSortierung", new B2CustComboBox(7, 1, 1, 1, context.sortText, 4, context)).fuellen(Const.RBK_SORTTYPE, false).defineAction("REFR");
    }
}
