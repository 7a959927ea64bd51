/*
 * Header row for the gang list: seven fixed captions placed on odd columns of a fifteen-column
 * grid. PanelGangQryZeile repeats these column widths, so both arrays must change together to keep
 * captions above their values.
 */
package de.ixnovo.Kai.client.gang;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollKopfPanel;

class PanelGangQryKopf extends B2CustScrollKopfPanel {

	static int[] myColumns = new int[] { 1, 6, 1, 11, 1, 11, 1, 11, 1, 11, 1, 11, 1, 21, 3 };
	static int[] myRows = new int[] { 1, 6 };

	public PanelGangQryKopf(int x, int y, int w, int h, ContextGangQry myContext) {

		super(x, y, w, h, myRows, myColumns, myContext);

		// The gang caption spans two columns, while every other caption takes one.
		registerItem("lblGangKopf", new B2CustPlainText2(1, 1, 2, 1, "Gang", 1, myContext));
		registerItem("lblStartKopf", new B2CustPlainText2(3, 1, 1, 1, "Start", 1, myContext));
		registerItem("lblEndeKopf", new B2CustPlainText2(5, 1, 1, 1, "Ende", 1, myContext));
		registerItem("lblInvNrVonKopf", new B2CustPlainText2(7, 1, 1, 1, "InvNr. Von",1, myContext));
		registerItem("lblInvNrBisKopf", new B2CustPlainText2(9, 1, 1, 1, "InvNr. Bis",1, myContext));
		registerItem("lblGeraetKopf", new B2CustPlainText2(11, 1, 1, 1, "Gerät", 1, myContext));
		registerItem("lblStatusKopf", new B2CustPlainText2(13, 1, 1, 1, "Status", 1, myContext));
	}
}
