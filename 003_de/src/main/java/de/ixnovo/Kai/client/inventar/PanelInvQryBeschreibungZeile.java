/*
 * One result-list row that shows a description line already built as HTML by PanelInvQryBody. It
 * uses the column grid of PanelInvQryKopf, and its component name carries the record key.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2C;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

class PanelInvQryBeschreibungZeile extends B2CustScrollZeilePanel {
	static int[] myRows = {1, 6, 1};

	public PanelInvQryBeschreibungZeile(int xins, int yins, int ww, int wh, DtaInv inv, String suchText, boolean alternate, String key, ContextInvQry co) {
		super(xins, yins, ww, wh, myRows, PanelInvQryKopf.myColumns, alternate, inv, co);

		registerItem("lblSuchText" + key, new B2CustPlainText2C(5, 1, 13, 1, suchText, 1, co));
	}
}
