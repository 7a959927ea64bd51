/*
 * Builds the asset query screen as a nine-row, three-column grid: header, column headings,
 * scrolling result list and button bar, stacked top to bottom and all sharing one ContextAnlQry.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustMainPanel;

public class PanelAnlQry extends B2CustMainPanel {

	static int[] myColumns = new int[] { 1, 98, 1 };

	static int[] myRows = new int[] { 1, 9, 2, 6, 1, 80, 1, 8, 1 };

	public PanelAnlQry(ContextAnlQry mc) {

		super(myRows, myColumns, mc);
		
		registerItem(new PanelAnlQryTop(1, 1, 1, 1, mc));
		registerItem(new PanelAnlQryKopf(1, 3, 1, 1, mc));
		
		// der Body setzt mc.scrollPanel selbst
		registerItem(new PanelAnlQryBody(1, 5, 1, 1, mc));
		// The button bar must be built after the body, because its constructor calls
		// mc.scrollPanel.countMarked() on the list that the body assigns.
		registerItem(new PanelAnlQryBottom(1, 7, 1, 1, mc));
		
		myContext.setCaption("Anlagegüter");
		
	}
	
}
