/*
 * Wraps the scrolling filter list in a single cell, so the selection dialog places it as one part.
 */
package de.ixnovo.Kai.client.filter;

import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelFilterSelectBody extends B2CustSubPanel {
	static int[] myColumns = { 1 };
	static int[] myRows = { 100 };
	
	public PanelFilterSelectBody(int x, int y, int width, int height, B2DialogContext dialogContext) throws Exception {
		super(x, y, width, height, myRows, myColumns, dialogContext);
		registerItem(new PanelFilterSelectScroll(0, 0, 1, 1, dialogContext));
	}
	
}
