/*
 * Fills the dialog's bottom row with buttons chosen by context.mode: modes 1, 6 and 2 each add one
 * action button beside a cancel button, and any other mode shows only a back button.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelAnlDlgBottom extends B2CustSubPanel {

	static int myColumns[] = {  1};
	/**
	 * One column and two rows; every button is placed at row 1, the lower row.
	 */
	static int myRows   [] = {  2, 8 };

	public PanelAnlDlgBottom(int x, int y, int width, int height, ContextAnlDlg context) {
		super(x, y, width, height, myRows, myColumns, context);
		
		//
		// Buttons je nach Modus
		//
		// Anlegen Abbruch
		if (context.mode == 1) {
			// The string given to defineAction selects what the button triggers; every cancel and
			// back button uses the same code UP and mnemonic Z, so they behave alike across modes.
			registerItem("btnAnlegen", new B2CustButton(0, 1, 1, 1, "Anlagegut anlegen und zuordnen", 3, 2, context)).defineAction("IAWT").setMnemonic('N');
			registerItem("btnAbbrechen", new B2CustButton(0, 1, 1, 1, "Abbrechen", 3, 3, context)).defineAction("UP").setMnemonic('Z');
		}
		// Zuordnen Abbruch
		else if (context.mode == 6) {
			registerItem("btnZuordnen", new B2CustButton(0, 1, 1, 1, "Inventargüter zuordnen", 3, 2, context)).defineAction("IZUX").setMnemonic('U');
			registerItem("btnAbbrechen", new B2CustButton(0, 1, 1, 1, "Abbrechen", 3, 3, context)).defineAction("UP").setMnemonic('Z');
		}
		// Aktualisieren und Abbruch
		else if (context.mode == 2) {
			registerItem("btnAktualisieren", new B2CustButton(0, 1, 1, 1, "Anlagegut aktualisieren", 3, 2, context)).defineAction("AUPD").setMnemonic('A');
			registerItem("btnAbbrechen", new B2CustButton(0, 1, 1, 1, "Abbrechen", 3, 3, context)).defineAction("UP").setMnemonic('Z');
		}
		// Nur der Zurückbutton
		else {
			// Any mode other than 1, 6 or 2, including the int default 0, falls through to here.
			registerItem("btnZurueck", new B2CustButton(0, 1, 1, 1, "Zurück", 3, 3, context)).defineAction("UP").setMnemonic('Z');
		}
	}
}
