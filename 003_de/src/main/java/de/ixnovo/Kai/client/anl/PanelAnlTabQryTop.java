/*
 * Builds the header strip of the query screen from the user's mandant and haushalt, taken from
 * dc.user.getManHH() rather than from any selected row, so it does not change with the list's
 * contents.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelAnlTabQryTop extends B2CustSubPanel {
	
	/**
	 * Captions sit in row 0 and values in row 1; only the first four column cells are filled.
	 */
	static int[] myColumns = { 1, 5, 2, 7, 2, 10, 2, 10, 2, 58, 2 };
	static int[] myRows = { 6, 8 };

	public PanelAnlTabQryTop(int x, int y, int t, int l,
			ContextAnlTabQry context) {
		
		super(x, y, t, l, myRows, myColumns, context);
		
		DialogController dc = DialogController.getInstance();
		
		registerItem("lblMandant",
			new B2CustPlainText( 1, 0, 2, 1, "Mandant", 1, context ));
		registerItem("edtMandant",
				new B2CustOutputField( 1, 1, 1, 1, dc.user.getManHH().mandant, 1, 4, context ));     
		registerItem("lblBucKr",
			new B2CustPlainText( 3, 0, 2, 1, "BucKr", 1, context ));
		registerItem("edtBucKr",
				new B2CustOutputField( 3, 1, 1, 1, dc.user.getManHH().haushalt, 1, 4, context ));   
	
	}
	
}
