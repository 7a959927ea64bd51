/*
 * Builds the header captions of the query list: von and bis inventory number, unbearbeitet and
 * fertig, in columns 1, 3, 5 and 7.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollKopfPanel;

class PanelNachQryKopf extends B2CustScrollKopfPanel {
    /**
     * Must stay identical to PanelNachQryZeile.myColumns, or the captions no longer line up with
     * the row values.
     */
    static int[] myColumns = new int[]{2, 22, 1, 22, 1, 22, 1, 22, 6};
    static int[] myRows = new int[]{1, 6};

    public PanelNachQryKopf(int ax, int ay, int aWidth, int aHeight, ContextNachQry context) {

        super(ax, ay, aWidth, aHeight, myRows, myColumns, context);

        registerItem("lblInvNummerVonKopf", new B2CustPlainText2(1, 1, 1, 1,
                "von Inventar-Nr.", 1, context));
        registerItem("lblInvNummerBisKopf", new B2CustPlainText2(3, 1, 1, 1,
                "bis Inventar-Nr.", 1, context));
        registerItem("lblUnbearbeitetKopf", new B2CustPlainText2(5, 1, 1, 1,
                "unbearbeitet", 2, context));
        registerItem("lblFertigKopf", new B2CustPlainText2(7, 1, 1, 1,
                "fertig", 2, context));
    }
}
