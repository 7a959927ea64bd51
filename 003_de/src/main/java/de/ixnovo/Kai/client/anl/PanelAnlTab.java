/*
 * Builds the tableau screen as a nine-row grid holding a header, column headings, the field list
 * and the button bar, and sets the caption from mc.mode.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustMainPanel;

public class PanelAnlTab extends B2CustMainPanel {

	static int[] myColumns = new int[] { 1, 98, 1 };

	static int[] myRows = new int[] { 1, 9, 2, 6, 1, 78, 1, 8, 1 };

	public PanelAnlTab(ContextAnlTab mc) throws Exception {
		
		super(myRows, myColumns, mc);
		
		registerItem(new PanelAnlTabTop(1, 1, 1, 1, mc));
		
		registerItem(new PanelAnlTabKopf(1, 3, 1, 1, mc));
		
		// The body shows at least 8 lines and is stored in mc.scrollPanel before the button bar is
		// built.
		PanelAnlTabBody body = new PanelAnlTabBody(1, 5, 1, 1, 8, mc);
		mc.scrollPanel = body; 
		registerItem(body);
		
		registerItem(new PanelAnlTabBottom(1, 7, 1, 1, mc));

		// Mode 1 means create, 2 change and 3 display; any other mode leaves the caption unset.
		if ( mc.mode == 1 )		
			myContext.setCaption("Tableau anlegen");

		if ( mc.mode == 2 )		
			myContext.setCaption("Tableau ändern");
		
		if ( mc.mode == 3 )		
			myContext.setCaption("Tableau anzeigen");
		
	}
	
}
