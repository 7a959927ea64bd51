/*
 * Builds the two-line header of the post-processing list and owns the column array that all of its
 * row panels (Gang, Ist, NB, RB) pass to their superclass. Line one holds the expand-all button,
 * the Inventar-Nr and Bezeichnung captions and, when useful, the filter combo box. Line two holds
 * the captions above the row columns.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustButtonSmall;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustComboBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollKopfPanel;

/**
 * <h1>Nachbearbeitung - PanelNachKopf</h1>
 */
class PanelNachKopf extends B2CustScrollKopfPanel {

    /**
     * Shared column tracks for the header and every row panel. Changing an entry shifts the
     * matching column in all of those panels.
     */
    static int[] myColumns = new int[]{ //
            1, 2, //
            1, 2, //
            1, 8, //
            1, 20, //
            1, 8, //
            1, 5, //
            1, 18, //
            1, 10, 2, 11, //
            1, 2, 3 //
    };

    /**
     * Header grid rows. Captions are placed at y=1 and y=3, the first and second content lines.
     */
    static int[] myRows = new int[]{ //
            1, 6, // Filter
            1, 6, // columns
    };

    public PanelNachKopf(int aPosX, int aPosY, int aWidth, int aHeight,
                         ContextNach context) {
        super(aPosX, aPosY, aWidth, aHeight, myRows, myColumns, context);

        // Shown only when editItem.fertig is above zero. The label is "-" when the number of open
        // lines equals the fertig count, and "+" otherwise: with fertig 4, four open lines give
        // "-" and three give "+". The button fires SHAL.
        if (context.editItem.fertig.getContent() > 0) {
            // es gibt Nachbearbeitungsdaten - auf- bzw. zuklappen
            registerItem("btnMoreAll",
                    new B2CustButtonSmall(1, 1, 1, 1, //
                            context.openLines.size() == context.editItem.fertig.getContent() ? "-" : "+", //
                            3, //
                            1, context)) //
                    .defineAction("SHAL");
        }

        registerItem("lblInventarNrKopf", new B2CustPlainText2(
                3, 1, 3, 1, "Inventar-Nr",
                1, context));
        registerItem("lblBezeichnungKopf", new B2CustPlainText2(
                7, 1, 3, 1, "Bezeichung",
                1, context));

        if (context.filterList.size() > 1) { // muss nicht sein, wenn nicht mehr als ein Eintrag drin ist...
            // Bound to context.filter and filled from filterList; a change fires REFR.
            registerItem("cbxFilter",
                    new B2CustComboBox(9, 1, 11, 1, context.filter, //
                            3, //
                            context)) //
                    .defineAction("REFR") //
                    .fuellen(context.filterList, false);
        }

        // 2. Zeile der Kopfnamen
        registerItem("lblGangKopf", new B2CustPlainText2(3, 3, 3, 1, "Gang",
                1, context));

        registerItem("lblStandortKopf", new B2CustPlainText2(7, 3, 1, 1,
                "Standort", 1, context));
        registerItem("lblMengeKopf", new B2CustPlainText2(9, 3, 1, 1, "Menge",
                1, context));
        registerItem("lblErfasstAmKopf", new B2CustPlainText2(13, 3,
                        1, 1, "erfasst am",
                        1, context));
        registerItem("lblErfasstVonKopf", new B2CustPlainText2(15, 3,
                        1, 1, "erfasst von",
                        1, context));

    }
}
