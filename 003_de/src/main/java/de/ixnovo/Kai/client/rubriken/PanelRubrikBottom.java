/*
 * Builds the bottom button bar of the Rubrik dialog on a three-column, two-row grid, choosing the
 * buttons from the dialog state at the time the panel is created. Without a selected rubric it
 * offers Drucken, Zurück and Hinzufügen; with one it offers Zurück and, for rubrics of
 * dc.user.getManHH(), also Ändern and Löschen. The codes DRUC, IWRT, IUPD and IDEL match branches
 * of CtrlRubrik.handleContext.
 */
package de.ixnovo.Kai.client.rubriken;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

import java.awt.event.KeyEvent;

class PanelRubrikBottom extends B2CustSubPanel {
	// Definition of the layout columns and rows
	static int[] myColumns = { 80, 12, 12 };
	// Definition of the layout columns and rows
	static int[] myRows = { 2, 8 };
	
	public PanelRubrikBottom( int x, int y, int w, int h, ContextRubrik context) {
		super( x, y, w, h, myRows, myColumns, context);

		DialogController dc = (DialogController) context.controller;
		
		if (context.selectedItem == null) {
			registerItem( "btnDrucken", new B2CustButton( 1, 1, 1, 1, "Drucken", 3, 2, context)).defineAction( "DRUC").setMnemonic( KeyEvent.VK_D);
		}

		registerItem( "btnZurueck", new B2CustButton( 2, 1, 1, 1, "Zurück", 3, 3, context)).defineAction( "UP").setMnemonic( KeyEvent.VK_Z);
		
		if (context.selectedItem != null) {
			if (dc.user.getManHH().isContentEqual(context.selectedItem.pKey.manHH)) {
				registerItem( "btnAendern", new B2CustButton( 0, 1, 1, 1, "Ändern", 3, 4, context)).defineAction( "IUPD").setMnemonic( KeyEvent.VK_U).markAsDefaultButton();
				registerItem( "btnLoeschen", new B2CustButton( 0, 1, 1, 1, "Löschen", 3, 4, context)).glueTo( 1).defineAction( "IDEL").setMnemonic( KeyEvent.VK_L);
			}
		} else {
			// Hinzufügen takes the same column 0 slot as Ändern, so the default button sits in the
			// same place in both states.
			registerItem("btnHinzufuegen", new B2CustButton(0, 1, 1, 1, "Hinzufügen", 3, 4, context)).defineAction("IWRT").setMnemonic(KeyEvent.VK_N).markAsDefaultButton();
		}
	}

}
