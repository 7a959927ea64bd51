/*
 * Builds the column header for the query list, using the same myColumns as PanelAnlTabQryZeile so
 * that each caption sits over its values.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustHeadCheckBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollKopfPanel;

class PanelAnlTabQryKopf extends B2CustScrollKopfPanel {
	
	static int[] myColumns = { 1, 5, 1, 18, 1, 6, 1, 6, 1, 6, 1 };
	static int[] myRows = {1, 6};

	public PanelAnlTabQryKopf(int x, int txttyp, int t, int l,
			ContextAnlTabQry context) {
		super(x, txttyp, t, l, myRows, myColumns, context);
		
		DialogController dc = DialogController.getInstance();
		
		registerItem("lblTableauKopf",
			new B2CustPlainText2( 1, 1, 1, 1, "Tableau", 1, context ));
		registerItem("lblBezeichnungKopf",
			new B2CustPlainText2( 3, 1, 1, 1, "Bezeichnung", 1, context ));		
		registerItem("lblApplIdKopf",
			new B2CustPlainText2( 5, 1, 1, 1, "Appl.-ID", 1, context ));   
		registerItem("lblArtKopf",
			new B2CustPlainText2( 7, 1, 1, 1, "Art", 1, context ));
		
		// The erweitert checkbox is bound to context.extended, which PanelAnlTabQryScroll reads to
		// pick its sort comparator. It is offered only when the mandant's extinherit flag is true
		// or the user's BucKreis string is "0000".
		if ( context.dtaMandant.data.extinherit.isTrue() || dc.user.getBucKreisString().equals("0000") ) {
			registerItem("chbErweitert",
				new B2CustHeadCheckBox( 9, 1, 1, 1, context.extended, "erweitert", 3, context )).defineAction("EXT");
		}
		
	}
	
}
