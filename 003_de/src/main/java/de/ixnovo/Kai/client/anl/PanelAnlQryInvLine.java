/*
 * Lays out one inventory item on the middle row of a three-row grid, in text cells separated by
 * narrow spacer columns. The cells hold its number, main type, sub type, description, a combined
 * location and the disposal marker. The inventory object, not the asset, is passed to the row base
 * class as its data item.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2C;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

/**
 * Eine Inventarzeile im Anlagen-Abfrage-Panel
 */
class PanelAnlQryInvLine extends B2CustScrollZeilePanel {

	static int[] myRows = new int[] { 1, 6, 1 };
	/**
	 * Text cells sit at the odd column indices, with the even indices acting as spacers; the
	 * location text spans the five columns 11 to 15.
	 */
	static int[] myColumns = new int[] { 1, 3, 1, 10, 1, 4, 1, 4, 1, 30, 1, 8, 1, 4, 1, 6, 1, 4, 3 };
	
	public PanelAnlQryInvLine(int x, int y, int width, int height, B3DataGroupItem anl, 
			DtaInv inv, boolean rowCol, ContextAnlQry context) {
		super(x, y, width, height, myRows, myColumns, rowCol, inv, context);
		
		registerItem(new B2CustPlainText2C(3, 1, 1, 1, inv.pKey.nummer.toString().trim(), 1, context));

		registerItem(new B2CustPlainText2C(5, 1, 1, 1, inv.data.hauptTyp.toString().trim(), 1, context));

		registerItem(new B2CustPlainText2C(7, 1, 1, 1, inv.data.unterTyp.toString().trim(), 1, context));

		registerItem(new B2CustPlainText2C(9, 1, 1, 1, inv.data.bez.toString().trim(), 1, context));

		// Building, floor and room are trimmed and joined with single spaces, so "A ", "2" and
		// "104 " become "A 2 104".
		StringBuffer sb = new StringBuffer();
		sb.append(inv.data.gebaeude.toString().trim()).append(" ").append(inv.data.etage.toString().trim()).append(" ").append(inv.data.raum.toString().trim());
		registerItem(new B2CustPlainText2C(11, 1, 5, 1, sb.toString(), 1, context));

		// The disposal marker uses style 3, unlike the other cells, which use style 1.
		registerItem(new B2CustPlainText2C(17, 1, 1, 1, inv.data.kzAbgang.toString().trim(), 3, context));

	}

}
