/*
 * Builds the column header row for a table of entries and shares ContextAnlTab with
 * PanelAnlTabTop. The Name, Bezeichnung and Definition captions are always shown.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollKopfPanel;

class PanelAnlTabKopf extends B2CustScrollKopfPanel {
	
	static int[] myRows = { 1, 6 };
	static int[] myColumns = { 1, 11, 1, 34, 1, 25, 2, 2, 1, 2, 1, 14, 1 };

	public PanelAnlTabKopf(int x, int y, int t, int l,
			ContextAnlTab context) throws Exception {
		
		super(x, y, t, l, myRows, myColumns, context);
		
		registerItem("lblNameKopf", new B2CustPlainText2( 1, 1, 1, 1, "Name", 1, context ));
		registerItem("lblBezeichungKopf", new B2CustPlainText2( 3, 1, 1, 1, "Bezeichnung", 1, context ));
		registerItem("lblDefinitionKopf", new B2CustPlainText2( 5, 1, 1, 1, "Definition", 1, context ));
		
		// The two extra captions appear only when the edited item's applmode, trimmed, is exactly
		// "Dialog"; for "dialog" or an empty mode the header stops at Definition.
		if ( context.editItem.data.applmode.toString().trim().equals( "Dialog" ) ) {
			registerItem("lblAdditivKopf", new B2CustPlainText2( 9, 1, 1, 1, "S", 3, context ));
			registerItem("lblModusKopf", new B2CustPlainText2( 11, 1, 1, 1, "Modus", 1, context ));
		}
		
	}

}
