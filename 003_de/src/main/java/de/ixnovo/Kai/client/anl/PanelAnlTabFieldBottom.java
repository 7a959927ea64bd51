/*
 * Builds the button bar of the field dialog. The context's mode decides which action buttons
 * appear, and Zurück with action UP is added in every case. Buttons sit in grid row 1: column 0
 * holds reset or delete, columns 1–2 the main action, and column 3 Zurück.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.Kai.UserSession;
import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

import java.awt.event.KeyEvent;

class PanelAnlTabFieldBottom extends B2CustSubPanel {

	static int[] myColumns = new int[] {
		1,
		1,
		1,
		1
	};
	static int[] myRows = new int[] {
		2,
		8
	};

	public PanelAnlTabFieldBottom(int gridx, int gridy, int gridwidth, int gridheight, final ContextAnlTabField context) {
		super(gridx, gridy, gridwidth, gridheight, myRows, myColumns, context);

		// In change mode, a write-protected context shows no action buttons, which leaves only
		// Zurück.
		if (context.mode == 2) {
			if (!context.writeProtected) {
				registerItem ("btnZuruecksetzen", new B2CustButton (0, 1, 1, 1, "Zurücksetzen", 3, 4, context)).defineAction("IRST");
				registerItem ("btnAendern", new B2CustButton (1, 1, 2, 1, "Ändern", 3, 2, context)).defineAction("IUPD");
			}
		} else if (context.mode == 3) {
			// Opening is allowed unless onlyadmin is set; in that case the user needs the admin
			// grant at GLOBAL level, not the MANDANT level checked in the body panel.
			boolean btnOeffnenAnzeigen = !context.onlyadmin || DialogController.getInstance().user.granted(UserSession.GLOBAL, UserSession.ADMIN);
			// Löschen nur für Felder ohne XML-Definition
  		  	if (XML.getElement(
				   		   context.dtaAnlTab.data.applid.toString().trim(), 
				   		   context.dtaAnlTab.data.applmode.toString().trim(),
				   		   context.editItem.pKey.fieldName.toString().trim()) == null){
  		  		registerItem ("btnLoeschen", new B2CustButton (0, 1, 1, 1, "Löschen", 3, 4, context)).defineAction("IDEL").setMnemonic(KeyEvent.VK_L);
  		  	}
  		  	// Öffnen nur im eigenen Buchungskreis, bei nicht virtuellen Tabellen und mit Berechtigung
			if (DialogController.getInstance().user.getBucKreisString().equals(context.editItem.pKey.tabKey.manHH.haushalt.toString()) && !context.isvirtual && btnOeffnenAnzeigen) {
				registerItem ("btnOeffnen", new B2CustButton (1, 1, 2, 1, "Öffnen", 3, 2, context)).defineAction("IAEN").setMnemonic(KeyEvent.VK_F3);
			}
		} else if (context.mode == 1) {
			// Modes other than 1, 2 and 3 get no action button.
			registerItem ("btnHinzufuegen", new B2CustButton (1, 1, 2, 1, "Hinzufügen", 3, 2, context)).defineAction("IWRT");
		}
		
		registerItem ("btnZurueck", new B2CustButton (3, 1, 1, 1, "Zurück", 3, 3, context)).defineAction("UP").setMnemonic(KeyEvent.VK_Z);
	}
}
