/*
 * Header row above the history scroller. It labels the date, time, user and action columns at the
 * same odd column positions, and with the same column widths, that each history line uses.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollKopfPanel;

/**
 * Scroller-Kopfzeile zu Scrollpanel in Register 6 (Historie)
 *
 * @extends B2CustScrollKopfPanel
 */
class PanelInv06Kopf extends B2CustScrollKopfPanel {
    
    static int[] myColumns = new int[] {
        1, 1, 1, 5, 1, 3, 1, 5, 1, 22, 1
    };
    
    static int[] myRows = new int[] {
        1
    };
    

    /**
     * constructor
     * 
     * @param gridX
     * @param gridY
     * @param gridW
     * @param gridH
     * @param context
     */
    public PanelInv06Kopf(int gridX, int gridY, int gridW, int gridH,
        ContextInv context) {
        super(gridX, gridY, gridW, gridH, myRows, myColumns, context);

        registerItem("lblDatumKopf", new B2CustPlainText2(
            3, 0, 1, 1, "Datum", 1, context));
        // The time heading is left out under hideTimes. The history lines skip their time label
        // under the same flag, so the header and the rows stay aligned.
        if (!context.hideTimes) {
            registerItem("lblUhrzeitKopf", new B2CustPlainText2(
                5, 0, 1, 1, "Uhrzeit", 1, context));
        }
        registerItem("lblBenutzerKopf", new B2CustPlainText2(
            7, 0, 1, 1, "Benutzer", 1, context));
        registerItem("lblBenutzerAktion", new B2CustPlainText2(
            9, 0, 1, 1, "Aktion", 1, context));
        
    }

}
