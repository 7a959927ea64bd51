/*
 * Sub-panel holding a single logoff button at grid position (1,1) that fires action code "UP"; the
 * caller sets the panel's own position and span in its parent.
 */
package de.ixnovo.Kai.client.select;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

import java.awt.event.KeyEvent;

/**
 * Panel für Buttons rechts unten etc.
 *
 */
class PanelSelectZurueck extends B2CustSubPanel {
	
	static int[] myColumns = new int[] { 45,10 };
	static int[] myRows = new int[] { 2,8 };

	public PanelSelectZurueck(int x, int y, int width, int height, ContextSelect context) {
		super(x,y, width, height, myRows, myColumns, context);
		
        registerItem(new B2CustButton(1, 1, 1, 1, "Abmelden", 3, 3, context)).defineAction("UP").setMnemonic(KeyEvent.VK_Z);
    }

}
