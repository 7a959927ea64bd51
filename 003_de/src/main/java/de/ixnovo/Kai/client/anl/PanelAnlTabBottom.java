/*
 * Builds the button row of the tableau screen from the ContextAnlTab passed in. Editing buttons
 * appear only when the user's Kreis string equals the Haushalt in the edited item's key. Which
 * ones appear depends on mc.mode: 1 adds a tableau, 2 renames, and 3 offers deletion, label
 * editing and adding or showing a field.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.Kai.UserSession;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelAnlTabBottom extends B2CustSubPanel {

	static int[] myColumns = new int[] { 1, 1, 1, 1 };

	static int[] myRows = new int[] { 2, 8 };

	public PanelAnlTabBottom(int row, int col, int width, int height, ContextAnlTab mc) throws Exception {
		
		super(row, col, width, height, myRows, myColumns, mc);

		DialogController dc = DialogController.getInstance();
		
		if (dc.user.getBucKreisString().equals(mc.editItem.pKey.manHH.haushalt.toString())) {

			if ( mc.mode == 2 ) {		
				
				B2CustButton button = new B2CustButton(1, 1, 1, 1,
						"Bezeichnung ändern", 3,
						2, mc);
				registerItem("btnBezeichnungAendern", button).defineAction("IUPD");
				
			} else if ( mc.mode == 3 ) {		

				// Only tableau deletion is guarded by granted(GLOBAL, ADMIN); the other mode 3
				// buttons have no rights check.
				if (dc.user.granted(UserSession.GLOBAL, UserSession.ADMIN)) {
					B2CustButton button = new B2CustButton(0, 1, 1, 1,
							"Tableau löschen", 3,
							4, mc);
					registerItem("btnTableauLoeschen", button).defineAction("IDEL").setMnemonic('L');
				}
				
				// Button Bezeichnung
				B2CustButton button = new B2CustButton(1, 1, 1, 1,
						"Bezeichnung bearbeiten", 3,
						2, mc);
				registerItem("btnBezeichnungBearbeiten", button).defineAction("ITAN");
				
				// kein Element selektiert
				if ( mc.selectedItem == null ) {
					button = new B2CustButton(2, 1, 1, 1,
							"Feld hinzufügen", 3,
							2, mc);
					registerItem("btnFeldHinzufuegen", button).defineAction("INEU").setMnemonic('N');
				}
				// Element selektiert
				else {
					button = new B2CustButton(2, 1, 1, 1,
							"Feld anzeigen", 3,
							2, mc);
					registerItem("btnFeldAnzeigen", button).defineAction("IANZ").setMnemonic('U');
				}
				
			} else if ( mc.mode == 1 ) {
				// Button Tableau hinzufügen
				B2CustButton button = new B2CustButton(0, 1, 1, 1,
						"Tableau hinzufügen", 3,
						4, mc);
				registerItem("btnTableauHinzufuegen", button).defineAction("IWRT").setMnemonic('N');
			}
		}

		// Button Zurück
		B2CustButton button = new B2CustButton(3, 1, 1, 1, "Zurück",
				3, 3, mc);
		// Mode 2 returns with BACK. Every other case returns with UP, including modes outside 1 to
		// 3 and a non-matching Kreis.
		registerItem("btnZurueck", button).defineAction(
				(mc.mode == 2)
				? "BACK" : "UP").setMnemonic('Z');
		
	}

}
