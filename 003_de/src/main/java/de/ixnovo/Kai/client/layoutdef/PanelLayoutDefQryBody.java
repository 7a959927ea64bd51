/*
 * Holds the layout list for the query dialog, a single full-size cell containing
 * PanelLayoutDefQryScroll.
 */
package de.ixnovo.Kai.client.layoutdef;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

/**
* Haupt-Panel für PanelLayoutDefQry:	
* 
* 
*/
class PanelLayoutDefQryBody extends B2CustSubPanel {

	static final int[] myColumns = 	{1};
	static final int[] myRows = 	{100};

	public PanelLayoutDefQryBody(int aX1,int aY1,int aX2,int aY2,ContextLayoutDefQry aContext) {
		super(aX1,aY1,aX2,aY2,myRows,myColumns,aContext);
			
		registerItem(new PanelLayoutDefQryScroll(0,0,1,1, aContext));
	}	
}
