/*
 * Assembles the gang query screen from four stacked sub-panels that share one ContextGangQry. A
 * status panel is added only when the context carries a status context, and the window caption is
 * then set.
 */
package de.ixnovo.Kai.client.gang;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustMainPanel;

public class PanelGangQry extends B2CustMainPanel {

	static int[] myColumns = new int[] { 1, 25, 48, 25, 1 };
	static int[] myRows = new int[] { 1, 12, 2, 6, 1, 30, 50, 30, 1, 10, 1 };

	public PanelGangQry(ContextGangQry myContext) {
		super(myRows, myColumns, myContext);
		registerItem(new PanelGangQryTop(1, 1, 3, 1, myContext));
		registerItem(new PanelGangQryKopf(1, 3, 3, 1, myContext));
		registerItem(new PanelGangQryBody(1, 5, 3, 3, myContext));
		registerItem(new PanelGangQryBottom(1, 9, 3, 1, myContext));
		if ( myContext.contextGangStatus != null ) {
			// Its grid area lies inside the one given to the body, in the middle of the three body
			// columns.
			registerItem(new PanelGangStatus(2, 5, 1, 3, myContext.contextGangStatus));			
		}
		myContext.setCaption("Inventur - Personalplan/Zeitplan");
	}

}
