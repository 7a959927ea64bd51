/*
 * Renders one row of the gang list from a DtaGang. The overall entry shows a single caption. Any
 * other gang shows its number, start and end, inventory number range, device and status text. The
 * key suffix keeps component names distinct between rows.
 */
package de.ixnovo.Kai.client.gang;

import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.data.DtaGang;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

class PanelGangQryZeile extends B2CustScrollZeilePanel {
	
	/**
	 * Three rows, with all content placed in the middle one.
	 */
	static int[] myRows = new int[] { 1 , 6 , 1 };
	/**
	 * Must match PanelGangQryKopf.myColumns so each value lines up under its caption.
	 */
	static int[] myColumns = new int[] { 1, 6, 1, 11, 1, 11, 1, 11, 1, 11, 1, 11, 1, 21, 3 };

	
	
	public PanelGangQryZeile( int x, int y, int w, int h, DtaGang item, String key, boolean hiLite, ContextGangQry myContext ) {

		super( x, y, w, h, myRows, myColumns, hiLite, item, myContext );

		if ( item == myContext.globalGang ) {
			// Spans 13 columns from index 1, covering everything up to the status column.
			registerItem("lblStandortUebersicht", new B2CustPlainText2(1, 1, 13, 1, "Standortübersicht", 1, myContext));
		}
		else {
			registerItem("lblGangNr" + key, new B2CustPlainText2(1, 1, 1, 1, item.pKey.gangnr.toString().trim(), 1, myContext));
			registerItem("lblStart" + key, new B2CustPlainText2(3, 1, 1, 1, item.data.datumstart.toString().trim(), 1, myContext));
			registerItem("lblEnde" + key, new B2CustPlainText2(5, 1, 1, 1, item.data.datumende.toString().trim(), 1, myContext));
			registerItem("lblInvNrVon" + key, new B2CustPlainText2(7, 1, 1, 1, item.data.numvon.toString().trim(),1, myContext));
			registerItem("lblInvNrBis" + key, new B2CustPlainText2(9, 1, 1, 1, item.data.numbis.toString().trim(),1, myContext));
			registerItem("lblGeraet" + key, new B2CustPlainText2(11, 1, 1, 1, item.data.resourceid.toString().trim(), 1, myContext));
			// The status code indexes Const.gangStatus directly, so an out-of-range code throws
			// ArrayIndexOutOfBoundsException.
			registerItem("lblStatus" + key, new B2CustPlainText2(13, 1, 1, 1, Const.gangStatus[item.data.status.getContent()], 1, myContext));
		}
}

}
