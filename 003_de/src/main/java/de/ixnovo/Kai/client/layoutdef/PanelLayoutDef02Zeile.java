/*
 * Draws one row for a free item: an "Anz" check box, a "His" check box, the label and the name.
 * Each box starts checked when the item's trimmed name appears in the context's freeitems or
 * hisFelder list. Clicks send CLIC or CLIF with the item.
 */
package de.ixnovo.Kai.client.layoutdef;

import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustCheckBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

/**
* Teilpanel: EINE Feldauswahl für Anzeige und Auswahl
* 
*
*/
class PanelLayoutDef02Zeile extends B2CustScrollZeilePanel {

	static final int[] myRows = 		{1,6,1};
	static final int[] myColumns = 		{1,5, 1,5, 1,25, 1,8, 1};
	private         DtaFreeItem			fid;

	public PanelLayoutDef02Zeile(int x,int y,int width,int height,DtaFreeItem fi,String idx,boolean sw,ContextLayoutDef aContext) {
		super(x,y,width,height,myRows,myColumns,sw,fi,aContext);
		fid = fi;
		
		// A leading ";" is added so the first entry also matches ";name;". Every name, the last
		// one included, must end with ";". Example: "A;B;" becomes ";A;B;", which contains ";B;".
		String fi1 = ";"+aContext.freeitems.toString();
		boolean isAnz = fi1.indexOf(";"+fi.pKey.name.toString().trim()+";")!=-1;
		String fi2 = ";"+aContext.hisFelder.toString();
		// In hisFelder, free items are marked with "#". This keeps them apart from the fixed
		// fields, which PanelLayoutDefFesteFelder looks for without it.
		boolean isHis = fi2.indexOf(";#"+fi.pKey.name.toString().trim()+";")!=-1;
		
		registerItem("chbAnzSelected"+idx,new B2CustCheckBox(1,1,1,1,"",3,aContext)).
				sperren(aContext.mode == 3).setSelected(isAnz).defineAction("CLIC", fid);
		registerItem("chbHisSelected"+idx,new B2CustCheckBox(3,1,1,1,"",3,aContext)).
		        sperren(aContext.mode == 3).setSelected(isHis).defineAction("CLIF", fid);
		registerItem("lblBezeichnung"+idx,new B2CustPlainText(5,1,1,1, fi.data.bezeichnung.toString().trim(),1,aContext));
		registerItem("lblName"+idx,       new B2CustPlainText(7,1,1,1, fi.pKey.name.toString().trim(),        1,aContext));
	}
}
