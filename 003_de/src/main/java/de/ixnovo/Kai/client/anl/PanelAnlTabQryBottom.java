/*
 * Builds the bottom button row of a query dialog, choosing buttons by whether the context holds a
 * selected item and by the current user's rights from the shared DialogController. With a
 * selection, show and print are always offered, and import and export are added for mandant admins
 * only. Without a selection, only global admins get an add button. The back button is registered
 * in every case.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.Kai.UserSession;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaAnlTab;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

import java.awt.event.KeyEvent;

class PanelAnlTabQryBottom extends B2CustSubPanel {
	
	/**
	 * Layout arrays handed to the superclass constructor, with four column entries and two row
	 * entries.
	 */
	static int[] myColumns = { 1, 1, 1, 1 };
	static int[] myRows = { 2, 8 };

	public PanelAnlTabQryBottom(int x, int y, int t, int l,
			ContextAnlTabQry context) {
		
		super(x, y, t, l, myRows, myColumns, context);
		
		DialogController dc = DialogController.getInstance();
		
		if ( context.selectedItem != null ) {
			
			if ( dc.user.granted(UserSession.MANDANT, UserSession.ADMIN)) {
				DtaAnlTab dtaAnlTab = context.selectedItem;
				// The household string must equal the user's district string, so a mandant admin
				// of another district still sees only show and print.
				if (dtaAnlTab.pKey.manHH.haushalt.getContent().equals(dc.user.getBucKreisString())) {
					registerItem("btnImport",
							new B2CustButton( 1, 1, 1, 1, "Importieren", 3, 4, context )).defineAction("IMPO").setMnemonic(KeyEvent.VK_I);
					registerItem("btnExport",
							new B2CustButton( 3, 1, 1, 1, "Exportieren", 3, 4, context )).defineAction("EXPO").setMnemonic(KeyEvent.VK_E);
				}
			}
			
			registerItem("btnDrucken",
				new B2CustButton( 2, 1, 1, 1, "Drucken", 3, 2, context )).defineAction("DRUC").setMnemonic(KeyEvent.VK_D);
					
			registerItem("btnAnzeigen",
				new B2CustButton( 0, 1, 1, 1, "Anzeigen", 3, 2, context )).defineAction("IANZ").setMnemonic(KeyEvent.VK_A);
			
		} else {
			
			// A user without global admin rights gets no add button here and sees only the back
			// button.
			if ( dc.user.granted( UserSession.GLOBAL, UserSession.ADMIN)) {
				registerItem("btnHinzufuegen",
						new B2CustButton( 0, 1, 1, 1, "Hinzufügen", 3, 4, context )).defineAction("INEU").setMnemonic(KeyEvent.VK_N);
			}
			
		}
			
		registerItem("btnZurueck",
			new B2CustButton( 3, 1, 1, 1, "Zurück", 3, 3, context )).defineAction("UP").setMnemonic(KeyEvent.VK_Z);
		
	}
	
}
