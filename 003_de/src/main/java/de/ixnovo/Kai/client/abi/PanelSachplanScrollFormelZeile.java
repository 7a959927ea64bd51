/*
 * Shows the trimmed formula of one Bereich as a single-row line. The text spans thirteen columns,
 * from 3 to 15, on the header's column grid.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.Kai.data.DtaAbiBereich;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

class PanelSachplanScrollFormelZeile extends B2CustScrollZeilePanel {

	static int[] myRows	= { 1 };

	public PanelSachplanScrollFormelZeile ( int x, int y, int width, int height, DtaAbiBereich aBer, String key, boolean b, ContextBereich context ) {
		super ( x, y, width, height, myRows, PanelSachplanKopf.myColumns, b, aBer, context);

		// Formel
		registerItem("lblFormel",
				new B2CustPlainText2 (3,0,13,1,aBer.data.formel.toString().trim(),1,context)
		);
	}

}
