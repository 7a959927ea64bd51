/*
 * Builds the bottom button bar of the subject-plan mask from the inventory record's status, the
 * isBK0000 flag and the current selection. The back button with action UP is always present. While
 * the status is "0" the editing buttons may follow; otherwise a print button with action DRUC
 * takes their place.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

import java.awt.event.KeyEvent;

class PanelSachplanBottom extends B2CustSubPanel {

    static int[] myColumns = {80,12,12};
    static int[] myRows = {2,8};


    public PanelSachplanBottom(int x, int y, int width, int height,
                               ContextBereich context) {
        super(x, y, width, height, myRows,myColumns, context);

        /**
         * Zurueck-Button
         */
        this.registerItem("btnZurueck",
                new B2CustButton(2,1,1,1,"Zurück",3,3,context))
        .defineAction("UP").setMnemonic(KeyEvent.VK_Z);

        // The status is compared as trimmed text, so only the content "0" counts as in progress.
        // Any other text, such as "00" or an empty status, leads to the print button.
        if(context.abiStamm.data.status.toString().trim().compareTo("0") == 0) {
            // With isBK0000 set, an in-progress record gets no editing buttons, leaving only the
            // back button.
            if(!context.isBK0000) {
                // Without a selection only adding is offered. With one, the change, delete and
                // formula buttons are all placed in column 0, and the last two are chained with
                // glueTo(1).
                if (context.selectedItem == null) {
                    /**
                     * Hinzufügen-Button
                     */
                    this.registerItem("btnHinzufuegen", new B2CustButton(0, 1, 1, 1, "Hinzufügen",
                            3, 4, context)
                    ).defineAction("IWRT");
                } else {
                    /**
                     * Ändern-Button
                     */
                    this.registerItem("btnAendern", new B2CustButton(0, 1, 1, 1, "Ändern",
                            3, 4, context)
                    ).defineAction("IUPD");

                    /**
                     * Löschen-Button
                     */
                    this.registerItem("btnLoeschen", new B2CustButton(0, 1, 1, 1, "Löschen",
                            3, 4, context)
                    ).glueTo(1).defineAction("IDEL");

                    /**
                     * Formel-Button
                     */
                    this.registerItem("btnFormel", new B2CustButton(0, 1, 1, 1, "Formel",
                            3, 4, context)
                    ).glueTo(1).defineAction("IFOR");
                }
            }
        } else {
            /**
             * Drucken-Button
             */
            this.registerItem("btnDrucken", new B2CustButton(1,1,1,1,"Drucken",
                    3,2,context)
            ).defineAction("DRUC");
        }
    }
}
