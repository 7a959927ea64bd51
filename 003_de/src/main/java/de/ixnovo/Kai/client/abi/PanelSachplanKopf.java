/*
 * Draws the column header above the scrolling list of Bereich lines: one caption per field plus a
 * toggle button. Its column widths are reused by the edit panel and both line panels, so every
 * column lines up.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustButtonSmall;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollKopfPanel;

class PanelSachplanKopf extends B2CustScrollKopfPanel {

	/**
	 * Seventeen column widths. Captions sit on the odd columns 3 to 15, and each caption spans its
	 * own column and the one after it.
	 */
	static int[] myColumns =  {5,10,1,60,1,35,1,60,45,60,1,35,45,30,1,30,5 };
	static int[] myRows = {1,6};

	public PanelSachplanKopf ( int x, int y, int width, int height, ContextBereich context ) {
		super ( x,y,width,height,myRows,myColumns,context );

		// Shows "-" when the number of open lines equals formelCount and "+" otherwise; the button
		// fires the action SHAL.
		registerItem ( "btnAll",
			new B2CustButtonSmall (1,1,1,1,(context.openLines.size() == context.formelCount) ? "-" : "+",3,1,context)
		)
		.defineAction("SHAL");


		registerItem ( "lblGebaeudeKopf",
			new B2CustPlainText2 (3,1,2,1,context.mandant.data.bezeichnungGebaeude.getContent().trim(),1,context)
		);

		registerItem("lblEtageKopf",
			new B2CustPlainText2(5,1,2,1,context.mandant.data.bezeichnungEtage.getContent().trim(),1,context)
		);

		registerItem("lblRaumKopf",
			new B2CustPlainText2(7,1,2,1,context.mandant.data.bezeichnungRaum.getContent().trim(),1,context)
		);


		registerItem("lblOrgEinheitKopf",
			new B2CustPlainText2(9,1,2,1,context.mandant.data.bezeichnungOrgeinheit.getContent().trim(),1,context)
		);

		registerItem("lblUEinheitKopf",
			new B2CustPlainText2(11,1,2,1,context.mandant.data.bezeichnungBereich.getContent().trim(),1,context)
		);


		registerItem("lblHTypKopf",
			new B2CustPlainText2(13,1,2,1,"Typ",1,context)
		);

		registerItem("lblUTypKopf",
			new B2CustPlainText2(15,1,2,1,"U-Typ",1,context)
		);

	}

}
