/*
 * Wraps the scrolling result list in a one-cell sub-panel and stores that list in mc.scrollPanel,
 * where the button bar later reads it to count marked rows.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelAnlQryBody extends B2CustSubPanel {

	static int[] myColumns = new int[] { 1 };

	static int[] myRows = new int[] { 100 };

	public PanelAnlQryBody(int row, int col, int width, int height, ContextAnlQry mc) {

		super(row, col, width, height, myRows, myColumns, mc);
		
		mc.scrollPanel = new PanelAnlQryScroll(0, 0, 1, 1, mc);
		registerItem( mc.scrollPanel);
		
	}
	
}
