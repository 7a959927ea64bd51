package de.ixnovo.Kai.client.layoutdef;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustMainPanel;

/**
* Hauptpanel für PanelLayoutDefQry, in dem die Layouts zur Anzeige kommen, die bereits abgespeichert sind
* 
*
*/
public class PanelLayoutDefQry extends B2CustMainPanel {

	static final int[] myColumns =	{1,20,58,20,1};
	/**
	 * Rows 1, 3, 5 and 9 carry areas; the body spans rows 5 to 7.
	 */
	static final int[] myRows = 	{1,9,2,6,1,68,1,10,1,8,1};

	public PanelLayoutDefQry(ContextLayoutDefQry aContext) {
		// The parts are built in order: header, heading row, body, then buttons.
		super(myRows, myColumns, aContext);	

		// Area 1,1: Kopfbereich
		registerItem(new PanelLayoutDefQryTop (1,1,3,1, aContext));

		// Area 1,3: Layout-Kopfzeile 
		registerItem(new PanelLayoutDefQryKopf(1,3,3,1, aContext));

		// Area 1,5: Layout-Anzeige
		registerItem(new PanelLayoutDefQryBody(1,5,3,3, aContext));

		// Area 9: Knöpfe
		registerItem(new PanelLayoutDefQryBottom(1,9,3,1,aContext));

		//Caption, Beschriftung
		myContext.setCaption("Listenbeschreibungen");							
	}
}
