package de.ixnovo.Kai.client.layoutdef;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustTabbedElement;

/**
* Teilpanel: Feldauswahl für Anzeige und Auswahl
* 
*
*/
class PanelLayoutDef02 extends B2CustTabbedElement {
	
	static final int[] myColumns = 	{1,100,1};
	/**
	 * The tall middle row (115) holds the scroll list below the heading row.
	 */
	static final int[] myRows = 	{5,8,115,5};

	public PanelLayoutDef02(ContextLayoutDef aContext) {
		super(myRows, myColumns, aContext);
		
		// Area 1,1: Anzeigen Kopfzeile
		registerItem(new PanelLayoutDef02Kopf  (1,1,1,1, aContext));
	
		// Area 1,2: Anzeige Panel mit Scrollbar
		registerItem(new PanelLayoutDef02Scroll(1,2,1,1, aContext));
	}
}
