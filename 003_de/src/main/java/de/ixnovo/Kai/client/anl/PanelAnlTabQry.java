/*
 * Assembles the Anlagen-Tableaus query screen from four stacked sub-panels that share one
 * ContextAnlTabQry, then sets the window caption.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustMainPanel;

public class PanelAnlTabQry extends B2CustMainPanel {
	
	static int[] myColumns = { 1, 20, 58, 20, 1 };
	static int[] myRows = { 1, 9, 2, 6, 1, 68, 1, 10, 1, 8, 1 };

	public PanelAnlTabQry(ContextAnlTabQry context) {
		super(myRows, myColumns, context);
		registerItem(new PanelAnlTabQryTop(1, 1, 3, 1, context));
		registerItem(new PanelAnlTabQryKopf(1, 3, 3, 1, context));
		// The body holds the scrolling list and sits at row index 5, the 68-high entry of myRows.
		registerItem(new PanelAnlTabQryBody(1, 5, 3, 3, context));
		registerItem(new PanelAnlTabQryBottom(1, 9, 3, 1, context));
		myContext.setCaption("Anlagen-Tableaus");
	}
	
}
