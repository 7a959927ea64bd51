/*
 * Assembles the location-status screen for one gang from top, header, body and bottom panels that
 * share a ContextGangRaum, then sets the window caption.
 */
package de.ixnovo.Kai.client.gang;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustMainPanel;

public class PanelGangRaum extends B2CustMainPanel {

	static int[] myColumns = new int[] { 1, 25, 48, 25, 1};
	/**
	 * The body goes at row 5, which carries the largest value, 100.
	 */
	static int[] myRows = new int[] { 1, 22, 2, 6, 1, 100, 1, 10, 1 };

	public PanelGangRaum(ContextGangRaum myContext) {
		super(myRows, myColumns, myContext);		
		registerItem(new PanelGangRaumTop(1, 1, 3, 1, myContext));
		registerItem(new PanelGangRaumKopf(1, 3, 3, 1, myContext));
		registerItem(new PanelGangRaumBody(1, 5, 3, 1, myContext));
		registerItem(new PanelGangRaumBottom(1, 7, 3, 1, myContext));
		myContext.setCaption("Inventur - Standort-Status");
	}
	
}
