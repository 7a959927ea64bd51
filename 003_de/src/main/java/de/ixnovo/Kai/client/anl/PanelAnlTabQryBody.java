/*
 * Wraps the scrolling result list in a single-cell panel.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelAnlTabQryBody extends B2CustSubPanel {
	
	static int[] myColumns = { 1 };
	static int[] myRows = { 100 };

	public PanelAnlTabQryBody(int x, int y, int txt, int exist,
			ContextAnlTabQry context) {		
		super(x, y, txt, exist, myRows, myColumns, context);
		// Storing the panel in context.scrollPanel lets other code that shares the context reach
		// the list after construction.
		registerItem(context.scrollPanel = new PanelAnlTabQryScroll(0, 0, 1, 1, context));
	}
	
}
