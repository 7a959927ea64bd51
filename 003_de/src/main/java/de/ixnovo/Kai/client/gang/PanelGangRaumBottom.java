/*
 * Bottom button row for the location-status screen. It holds only the back button, with action
 * "UP" and mnemonic Z, in column 9 of an eleven-column grid.
 */
package de.ixnovo.Kai.client.gang;

import java.awt.event.KeyEvent;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

/**
 * Gang: Bottompanel (Buttons)
 *
 */
class PanelGangRaumBottom extends B2CustSubPanel {
	
	static int[] myColumns = new int[] { 1, 10, 2, 10, 2, 10, 2, 10, 2, 10, 1 };
	static int[] myRows = new int[] { 2, 8 };

	public PanelGangRaumBottom(int newx, int newy, int newW, int newH, ContextGangRaum myContext) {
		super(newx, newy, newW, newH, myRows, myColumns, myContext);
		// Zurück-Button
		registerItem("btnZurueck",new B2CustButton( 9, 1, 1, 1, "Zurück", 3, 1, myContext)).defineAction("UP").setMnemonic(KeyEvent.VK_Z);
	}
}
