/*
 * Renders the Sichtbarkeitsregel text (fsichtbar, trimmed) of one DtaRubrik as an extra scroll
 * row, spanning ten columns from column 5 of the shared header grid.
 */
package de.ixnovo.Kai.client.rubriken;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2C;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

@SuppressWarnings("serial")
class PanelRubrikFormelZeile extends B2CustScrollZeilePanel {
    static int[] myRows = new int[] { 1, 6, 1};

    public PanelRubrikFormelZeile(int x, int y, int width, int height, DtaRubrik item, String randHint, boolean lastZeile, ContextRubrik context) {
        super(x, y, width, height, myRows, PanelRubrikKopf.myColumns, lastZeile, item, context);

        DialogController dc = (DialogController)context.controller;
        // Rows from the user's own Haushalt, matched by comparing the BucKreis string with the
        // key's haushalt text, use PlainText2; all others use the PlainText2C variant, as in
        // PanelRubrikZeile.
        if (dc.user.getBucKreisString().equals(item.pKey.manHH.haushalt.toString()))
            registerItem("lblFormel" + randHint, new B2CustPlainText2(5, 1, 10, 1, item.data.fsichtbar.toString().trim(), 1, context));
        else
            registerItem("lblFormel" + randHint, new B2CustPlainText2C(5, 1, 10, 1, item.data.fsichtbar.toString().trim(), 1, context));
    }
}
