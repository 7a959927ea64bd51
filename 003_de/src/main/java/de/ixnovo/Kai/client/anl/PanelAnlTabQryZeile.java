/*
 * Builds one selectable row of the query list for a DtaAnlTab. PanelAnlTabQryScroll creates one
 * row per cached entry and passes the alternating flip value through to the base class.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaAnlTab;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2C;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

class PanelAnlTabQryZeile extends B2CustScrollZeilePanel {
	
	static int[] myRows = { 1, 6, 1 };
	static int[] myColumns = { 1, 5, 1, 18, 1, 6, 1, 6, 1, 6, 1 };

	public PanelAnlTabQryZeile(int x, int y, int txttyp, int exist, DtaAnlTab item, boolean flip,
			ContextAnlTabQry context) {
		
		super(x, y, txttyp, exist, myRows, myColumns, flip, item, context);
		
		DialogController dc = DialogController.getInstance();
		
		// Each name is suffixed with "{", the trimmed haushalt, "-" and the trimmed tabname. For
		// example, haushalt "0002" and tabname "KASSE" give "lblArt{0002-KASSE".
		String key = "{"+item.pKey.manHH.haushalt.toString().trim()+"-"+item.pKey.tabname.toString().trim();
		
		// Entries whose haushalt equals the user's BucKreis string show the four columns that
		// match PanelAnlTabQryKopf, using B2CustPlainText2.
		if ( dc.user.getBucKreisString().equals(item.pKey.manHH.haushalt.toString()) ) {
		
			registerItem("lblTableau" + key,
				new B2CustPlainText2( 1, 1, 1, 1, item.pKey.tabname.toString(), 1, context ));
			registerItem("lblBezeichnung" + key,
				new B2CustPlainText2( 3, 1, 1, 1, item.data.bezeichnung.toString(), 1, context ));		
			registerItem("lblApplId" + key,
				new B2CustPlainText2( 5, 1, 1, 1, item.data.applid.toString(), 1, context ));   
			registerItem("lblArt" + key,
				new B2CustPlainText2( 7, 1, 1, 1, item.data.applmode.toString(), 1, context ));  
		
		} else {
			
			registerItem("lblTableau" + key,
				new B2CustPlainText2C( 1, 1, 1, 1, item.pKey.tabname.toString(), 1, context ));
			registerItem("lblBezeichnung" + key,
				new B2CustPlainText2C( 3, 1, 1, 1, item.data.bezeichnung.toString(), 1, context ));		
			registerItem("lblApplId" + key,
				new B2CustPlainText2C( 5, 1, 1, 1, item.data.applid.toString(), 1, context ));   
			registerItem("lblArt" + key,
				new B2CustPlainText2C( 7, 1, 1, 1, item.data.applmode.toString(), 1, context ));  
			// Entries from other haushalte use B2CustPlainText2C throughout and also show their
			// haushalt at column 9, since it differs from the user's.
			registerItem("lblBucKr" + key,
					new B2CustPlainText2C( 9, 1, 1, 1, item.pKey.manHH.haushalt.toString(), 1, context ));
			
		}
		
	}

}
