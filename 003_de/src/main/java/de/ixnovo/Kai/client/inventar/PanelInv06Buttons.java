/*
 * Bottom button bar of the history tab. Its single grid cell holds a "Mehr..." button wired to the
 * MORE action, but only when the context's histMoreButton flag is set; otherwise the bar stays
 * empty.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

import java.awt.event.KeyEvent;

/**
 * Buttons im Register 6 (Historie)
 *
 * @extends B2CustSubPanel
 */
class PanelInv06Buttons extends B2CustSubPanel {
    
    static int[] myColumns = new int[] {
        1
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
    public PanelInv06Buttons(int gridX, int gridY, int gridW, int gridH,
        ContextInv context) {
        super(gridX, gridY, gridW, gridH, myRows, myColumns, context);
        
        // Without the flag no item is registered, so this panel offers no way to trigger MORE.
        if (context.histMoreButton) {
            registerItem("btnMoreHistory", new B2CustButton(
                0, 0, 1, 1, "Mehr...", 3, 3, context)).defineAction("MORE")
                .setMnemonic(KeyEvent.VK_M);
        }

    }
    
}
