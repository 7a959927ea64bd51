/*
 * Builds one row of a scrolling list for a DtaRubrik item, laid out with the shared row heights
 * and PanelRubrikKopf's columns. The constructor adds a detail toggle button when the item has
 * visibility content, then labels for rubrik, description, Bewegung and position. Whether the
 * user's BucKreis string equals the item's Haushalt decides the label class, and only non-matching
 * rows get a Haushalt column.
 */
package de.ixnovo.Kai.client.rubriken;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButtonSmall;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2C;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

@SuppressWarnings("serial")
class PanelRubrikZeile extends B2CustScrollZeilePanel {
    /**
     * Static and handed to every row's superclass, so a change here alters the layout of all rows.
     */
    static int[] myRows = new int[] { 1, 6, 1};

    /**
     * randHint is appended to every label key, but not to btnDetail.
     */
    public PanelRubrikZeile(int x, int y, int width, int height, DtaRubrik item, String randHint, boolean lastZeile, ContextRubrik context) {
        super(x, y, width, height, myRows, PanelRubrikKopf.myColumns, lastZeile, item, context);

        // Throws ClassCastException unless context.controller is a DialogController.
        DialogController dc = (DialogController)context.controller;

        // The button shows "-" while the item is in context.openLines and "+" otherwise, and fires
        // SHOW with the item.
        if (!item.data.fsichtbar.isContentEmpty()) {
            registerItem("btnDetail", new B2CustButtonSmall(1, 1, 1, 1,
                    context.openLines.contains(item) ? "-" : "+", 3, 1, context)).defineAction("SHOW", item);
        }

        // Compares the untrimmed strings exactly, so text with extra blanks on either side counts
        // as a mismatch.
        if (dc.user.getBucKreisString().equals(item.pKey.manHH.haushalt.toString())) {
            registerItem("lblRubrik" + randHint, new B2CustPlainText2(3, 1, 1, 1, item.pKey.rubrik.toString().trim(), 1, context));
            registerItem("lblBezeichnung" + randHint, new B2CustPlainText2(5, 1, 1, 1, item.data.bezeichnung.toString().trim(), 1, context));
            if (item.data.bewegung.isTrue()) {
                // When Bewegung is set, the combined text spans columns 9 to 12, and the änderbar
                // flag picks which text is shown.
                if (item.data.aenderbar.isTrue())
                    registerItem("lblBewegungAenderbar" + randHint, new B2CustPlainText2(9, 1, 4, 1, "Bewegung, änderbar", 1, context));
                else
                    registerItem("lblBewegung" + randHint, new B2CustPlainText2(9, 1, 4, 1, "Bewegung", 1, context));
            }
            registerItem("lblPosition" + randHint, new B2CustPlainText2(13, 1, 1, 1, item.data.pos.toString().trim(), 2, context));
        } else {
            registerItem("lblRubrik" + randHint, new B2CustPlainText2C(3, 1, 1, 1, item.pKey.rubrik.toString().trim(), 1, context));
            registerItem("lblBezeichnung" + randHint, new B2CustPlainText2C(5, 1, 1, 1, item.data.bezeichnung.toString().trim(), 1, context));
            // Same Bewegung choice as in the matching branch, using the other label class.
            if (item.data.bewegung.isTrue()) {
                if (item.data.aenderbar.isTrue())
                    registerItem("lblBewegungAenderbar" + randHint, new B2CustPlainText2C(9, 1, 4, 1, "Bewegung, änderbar", 1, context));
                else
                    registerItem("lblBewegung" + randHint, new B2CustPlainText2C(9, 1, 4, 1, "Bewegung", 1, context));
            }
            registerItem("lblPosition" + randHint, new B2CustPlainText2C(13, 1, 1, 1, item.data.pos.toString().trim(), 2, context));
            // Column 15 is filled only in this branch.
            registerItem("lblHaushalt" + randHint, new B2CustPlainText2C(15, 1, 1, 1, item.pKey.manHH.haushalt.toString().trim(), 1, context));
        }
    }
}
