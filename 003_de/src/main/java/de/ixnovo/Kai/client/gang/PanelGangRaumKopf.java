/*
 * Header row for the room list. The first three captions are the configured building, floor and
 * room names from the context's Mandant record, followed by fixed Status and Bemerkung captions.
 */
package de.ixnovo.Kai.client.gang;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollKopfPanel;

class PanelGangRaumKopf extends B2CustScrollKopfPanel {

	/**
	 * PanelGangRaumZeile uses this array directly, so changing it also moves the row values.
	 */
	static int[] myColumns = new int[] { 1, 13, 1, 7, 1, 9, 1, 20, 1, 50, 3 };
	static int[] myRows = new int[] { 1, 6 };

	public PanelGangRaumKopf(int x, int y, int w, int h, ContextGangRaum myContext) {

		super(x, y, w, h, myRows, myColumns, myContext);

		// The building caption spans two columns, while each row's building value takes one.
		registerItem("lblGebaeudeKopf", new B2CustPlainText2(1, 1, 2, 1,
				myContext.dtaMandant.data.bezeichnungGebaeude.getContent().trim() , 1, myContext));
		registerItem("lblEtageKopf", new B2CustPlainText2(3, 1, 1, 1, 
				myContext.dtaMandant.data.bezeichnungEtage.getContent().trim(), 1, myContext));
		registerItem("lblRaumKopf", new B2CustPlainText2(5, 1, 1, 1, 
				myContext.dtaMandant.data.bezeichnungRaum.getContent().trim(), 1, myContext));
		registerItem("lblStatusKopf", new B2CustPlainText2(7, 1, 1, 1, "Status",1, myContext));
		registerItem("lblBemerkungKopf", new B2CustPlainText2(9, 1, 1, 1, "Bemerkung", 1, myContext));
		
	}
}
