/*
 * Renders one row of the room list from a DtaRaumListe: building, floor, room, status text and
 * remark. It uses PanelGangRaumKopf's columns so the values line up under the captions.
 */
package de.ixnovo.Kai.client.gang;

import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.data.DtaRaumListe;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText3;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

class PanelGangRaumZeile extends B2CustScrollZeilePanel {
	
	static int[] myRows = new int[] { 1 , 6 , 1 };

	public PanelGangRaumZeile( int x, int y, int w, int h, DtaRaumListe item, boolean hiLite, String key, ContextGangRaum myContext ) {

		// Building and floor may arrive already blanked by PanelGangRaumBody when they repeat the
		// previous row.
		super( x, y, w, h, myRows, PanelGangRaumKopf.myColumns, hiLite, item, myContext );

		registerItem("lblGebaeude" + key, new B2CustPlainText3(1, 1, 1, 1, item.pKey.gebaeude.toString().trim(), 1, myContext));
		registerItem("lblEtage" + key, new B2CustPlainText3(3, 1, 1, 1, item.pKey.etage.toString().trim(), 1, myContext));
		registerItem("lblRaum" + key, new B2CustPlainText3(5, 1, 1, 1, item.pKey.raum.toString().trim(), 1, myContext));
		// The status code indexes Const.raumStatus directly, so an out-of-range code throws
		// ArrayIndexOutOfBoundsException.
		registerItem("lblRaumStatus" + key, new B2CustPlainText2(7, 1, 1, 1, Const.raumStatus[item.data.status.getContent()], 1, myContext));
		registerItem("lblBemerkung" + key, new B2CustPlainText2(9, 1, 1, 1, item.data.bemerkung.toString().trim(), 1, myContext));

	}

}
