/*
 * Draws one row for a fixed field. The "Anz" box is always checked and locked, so every fixed
 * field is always shown. The "His" box starts checked when ";key;" appears in hisFelder, and
 * clicks send CLIF with the key item.
 */
package de.ixnovo.Kai.client.layoutdef;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustCheckBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

/**
* Teilpanel: EINE Zeile für ein festes Feld	
* 
*
*/
class PanelLayoutDefFesteFelder extends B2CustScrollZeilePanel {

	static final int[] myRows = 		{1,6,1};
	static final int[] myColumns = 		{1,5, 1,5, 1,25, 1,8, 1};
		
	public PanelLayoutDefFesteFelder(int x,int y,int width,int height,B2DataElementStringItem key,String idx,String displayName,boolean sw,ContextLayoutDef aContext) {
		super(x,y,width,height,myRows,myColumns,sw,key,aContext);

		String fi = key.toString().trim();
		String fi2 = ";"+aContext.hisFelder.toString();
		// The search has no "#" before the key, unlike the free items, which share this list with
		// a "#" mark.
		boolean isHis = fi2.indexOf(";"+fi+";")!=-1;
		
		registerItem("chbAnzSelectedF"+idx,new B2CustCheckBox(1,1,1,1,"",3,aContext)).
				sperren(true).setSelected(true);
		registerItem("chbHisSelectedF"+idx,new B2CustCheckBox(3,1,1,1,"",3,aContext)).
		        sperren(aContext.mode == 3).setSelected(isHis).defineAction("CLIF", key);
		registerItem("lblNameF"+idx,       new B2CustPlainText(5,1,1,1,displayName,1,aContext));
	}
}
