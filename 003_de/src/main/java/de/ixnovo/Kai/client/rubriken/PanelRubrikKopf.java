/*
 * Builds the header row of the Rubrik list and owns myColumns, the column array that the row
 * panels and the edit panel also pass to their superclass, so all of them share one grid.
 */
package de.ixnovo.Kai.client.rubriken;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButtonSmall;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustHeadCheckBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollKopfPanel;

@SuppressWarnings("serial")
class PanelRubrikKopf extends B2CustScrollKopfPanel {
    static int[] myColumns = new int[] { 1, 1, 1, 5, 1, 14, 1, 4, 1, 3, 1, 3, 1, 3, 1, 4};
    static int[] myRows = new int[] { 1, 6};

    public PanelRubrikKopf(int x, int y, int width, int height, ContextRubrik context) {
        super(x, y, width, height, myRows, myColumns, context);

        DialogController dc = (DialogController)context.controller;
        // Shows "-" when the number of open lines equals formelCount and "+" otherwise; for
        // example, 3 open of 3 gives "-", and 2 of 3 gives "+".
        registerItem("btnAll", new B2CustButtonSmall(1, 1, 1, 1, context.openLines.size() == context.formelCount ? "-" : "+", 3, 1, context)).defineAction("SHAL");
        registerItem("lblRubrikKopf", new B2CustPlainText2(3, 1, 1, 1, "Rubrik", 1, context));
        registerItem("lblBezeichnungKopf", new B2CustPlainText2(5, 1, 1, 1, "Bezeichnung", 1, context));
        registerItem("lblPosKopf", new B2CustPlainText2(13, 1, 1, 1, "Pos", 2, context));
        // The erweitert checkbox appears only when the Mandant allows extinherit or the user's
        // BucKreis string is "0000".
        if (context.dtaMandant.data.extinherit.isTrue() || dc.user.getBucKreisString().equals("0000"))
            registerItem("chbExtended", new B2CustHeadCheckBox(15, 1, 1, 1, context.extended, "erweitert", 3, context)).defineAction("EXT");
    }
}
