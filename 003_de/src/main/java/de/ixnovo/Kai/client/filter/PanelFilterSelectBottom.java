/*
 * Button bar of the selection dialog. Zurück sends UP and has mnemonic Z. Auswählen sends GOGO and
 * is built only if a filter was already marked when the panel is made.
 */
package de.ixnovo.Kai.client.filter;

import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

import java.awt.event.KeyEvent;

class PanelFilterSelectBottom extends B2CustSubPanel {
	static int[] myColumns = { 1, 1, 1, 1 };
	static int[] myRows = { 2, 8 };
	
	public PanelFilterSelectBottom(int x, int y, int width, int height, B2DialogContext dialogContext) {
		super(x, y, width, height, myRows, myColumns, dialogContext);
		ContextFilterQry context = (ContextFilterQry) dialogContext;
		
		// selectedItem is set by GO in CtrlFilter. Without it, a filter is chosen only through the
		// row's own GOGO action.
		if (context.selectedItem != null) {
			registerItem("btnAuswaehlen", new B2CustButton (0, 1, 1, 1, "Ausw\u00e4hlen", 3, 4, dialogContext)).defineAction("GOGO");
		}
		registerItem("btnZurueck",  new B2CustButton (3, 1, 1, 1, "Zurück", 3, 3, dialogContext)).defineAction("UP").setMnemonic(KeyEvent.VK_Z);
	}
	
}
