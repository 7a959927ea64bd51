/*
 * Builds the button row of a gang screen from the shared ContextGang, choosing buttons by
 * inventory status, the global and BK0000 flags, and the mode. At most one branch's action buttons
 * are registered. The back button with action "UP" is added in every case.
 */
package de.ixnovo.Kai.client.gang;

import java.awt.event.KeyEvent;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

/**
 * Gang: Bottompanel (Buttons)
 *
 */
class PanelGangBottom extends B2CustSubPanel {
	
	/**
	 * Four columns and two rows form the button grid. Every button sits in row 1, at column
	 * indices 0 to 3.
	 */
	static int[] myColumns = new int[] { 1, 1, 1, 1 };
	static int[] myRows = new int[] { 2, 8 };

	public PanelGangBottom(int newx, int newy, int newW, int newH, ContextGang myContext) {
		super(newx, newy, newW, newH, myRows, myColumns, myContext);
		// Status 2 on a non-global context is checked first, so in that state no change, delete,
		// open or add button appears, whatever the mode.
		if ( myContext.abiStamm.data.status.getContent() == 2 && ! myContext.isGlobal ) {
			// Inventurstatus Druck --> Button Kontrollblatt
			registerItem("btnKontrollblatt", new B2CustButton( 0, 1, 1, 1, "Kontrollblatt", 3, 4, myContext)).defineAction("KONT");
		}
		else {
			// Statusabhängigkeit
			if ( !myContext.isBK0000 && myContext.abiStamm.data.status.getContent()<2 && ! myContext.isGlobal ) {
				// Inventurstatus erlaubt Änderung
				if ( myContext.mode == 2 ) {
					if ( myContext.abiStamm.data.status.getContent() < 2 ) {
						registerItem("btnAendern", new B2CustButton( 1, 1, 2, 1, "Ändern", 3, 2, myContext)).defineAction("IUPD").setMnemonic(KeyEvent.VK_E);
					}
				} else if ( myContext.mode == 3 ) {
					// Delete takes column 0 and open spans columns 1 and 2, so both fit beside the
					// back button in column 3.
					registerItem("btnLoeschen", new B2CustButton( 0, 1, 1, 1, "Löschen", 3, 4, myContext)).defineAction("IDEL").setMnemonic(KeyEvent.VK_L);
					registerItem("btnOeffnen", new B2CustButton( 1, 1, 2, 1, "Öffnen", 3, 2, myContext)).defineAction("IAEN").setMnemonic(KeyEvent.VK_E);
				} else if ( myContext.mode == 1 ) {
					registerItem("btnHinzufuegen", new B2CustButton( 1, 1, 2, 1, "Hinzufügen", 3, 2, myContext)).defineAction("IWRT").setMnemonic(KeyEvent.VK_N);
				};
			};
		};
		// Zurück-Button
		registerItem("btnZurueck",new B2CustButton( 3, 1, 1, 1, "Zurück", 3, 3, myContext)).defineAction("UP").setMnemonic(KeyEvent.VK_Z);
	}
}
