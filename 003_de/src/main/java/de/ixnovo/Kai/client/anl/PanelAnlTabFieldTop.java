/*
 * Builds a read-only header strip for the DtaAnlTab held in context.dtaAnlTab. It pairs six
 * plain-text captions with output fields bound to its key parts (mandant, haushalt, tabname) and
 * its data parts (bezeichnung, applid, applmode). All work happens in the constructor, and no
 * state is kept apart from the static layout arrays.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelAnlTabFieldTop extends B2CustSubPanel {
	
	/**
	 * Uses the same column widths as PanelAnlTabTop, so the two strips line up; captions sit in
	 * row 0 and values in row 1 of myRows.
	 */
	static int[] myColumns = { 1, 5, 2, 7, 2, 10, 1, 38, 1, 10, 1, 10, 1, 14, 0 };
	static int[] myRows = { 6, 8 };
	
	public PanelAnlTabFieldTop(int x, int y, int t, int l,
			ContextAnlTabField context) {
		
		super(x, y, t, l, myRows, myColumns, context);
	
		registerItem("lblMandant",
			new B2CustPlainText( 1, 0, 2, 1, "Mandant", 1, context ));
		registerItem("edtMandant",
				new B2CustOutputField( 1, 1, 1, 1, context.dtaAnlTab.pKey.manHH.mandant, 1, 4, context ));     
		registerItem("lblBucKr",
			new B2CustPlainText( 3, 0, 2, 1, "BucKr", 1, context ));
		registerItem("edtBucKr",
				new B2CustOutputField( 3, 1, 1, 1, context.dtaAnlTab.pKey.manHH.haushalt, 1, 4, context ));  
		registerItem("lblTableau",
			new B2CustPlainText( 5, 0, 1, 1, "Tableau", 1, context ));
		registerItem("edtTableau",
				new B2CustOutputField( 5, 1, 1, 1, context.dtaAnlTab.pKey.tabname, 1, 4, context ));     
		registerItem("lblBezeichnung",
			new B2CustPlainText( 7, 0, 1, 1, "Bezeichnung", 1, context ));
		registerItem("edtBezeichnung",
				new B2CustOutputField( 7, 1, 1, 1, context.dtaAnlTab.data.bezeichnung, 1, 4, context ));    
		registerItem("lblApplId",
			new B2CustPlainText( 9, 0, 2, 1, "Appl.-ID", 1, context ));
		// The Appl.-ID and Art values span two cells, unlike the single-cell fields to their left.
		registerItem("edtApplId",
				new B2CustOutputField( 9, 1, 2, 1, context.dtaAnlTab.data.applid, 1, 4, context ));   
		registerItem("lblArt",
			new B2CustPlainText( 11, 0, 2, 1, "Art", 1, context ));
		registerItem("edtArt",
				new B2CustOutputField( 11, 1, 2, 1, context.dtaAnlTab.data.applmode, 1, 4, context ));   
	
	}   
	
}
