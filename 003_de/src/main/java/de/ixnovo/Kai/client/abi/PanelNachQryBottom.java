/*
 * Builds the button bar of the query screen. Drucken and Zurück are always present. The middle
 * cell gets either "Anzeigen" or the export button, depending on the context.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelNachQryBottom extends B2CustSubPanel {
    static int[] myColumns = {1, 1, 1, 1};
    static int[] myRows = {2, 8};

    public PanelNachQryBottom(int posX, int posY, int width, int height,
                              ContextNachQry context) throws Exception {
        super(posX, posY, width, height, myRows, myColumns, context);

        // A selected item takes precedence: the export button is only offered when nothing is
        // selected and isBtnExpIgnNeuVisible is set. Both options use the same cell.
        if (context.selectedItem != null) {
            registerItem("btnAnzeigen", new B2CustButton(1, 1, 2, 1,
                    "Anzeigen", 3, //
                    2, context)).defineAction("IANZ");
        } else if (context.isBtnExpIgnNeuVisible) {
            registerItem("btnExport", new B2CustButton(1, 1, 2, 1,
                    "Export ignorierte Neuerfassungen", 3, //
                    2, context)).defineAction("EXINV");
        }

        registerItem("btnDrucken", new B2CustButton(0, 1, 1, 1, "Drucken",
                3, //
                4, context)).defineAction("DRUC");
        // Zurück fires "UP" and gets a keyboard mnemonic through setMnemonic.
        registerItem("btnZurueck", new B2CustButton(3, 1, 1, 1, "Zurück",
                3, //
                3, context)).defineAction("UP")
                .setMnemonic(90);
    }
}
