/*
 * Draws the header row above the field list. It has two select-all check boxes, "Anz" and "His",
 * and the column titles. The column widths match PanelLayoutDef02Zeile and
 * PanelLayoutDefFesteFelder, so the titles line up with the row cells.
 */
package de.ixnovo.Kai.client.layoutdef;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustCheckBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollKopfPanel;

/**
* Teilpanel: Beschriftung der Anzeigen über den Spalten	
* 
* 
*
*/
class PanelLayoutDef02Kopf extends B2CustScrollKopfPanel {

	static final int[] myColumns = 		{1,5, 1,5, 1,25, 1,8, 1};
	static final int[] myRows = 		{1};
		
	public PanelLayoutDef02Kopf(int x,int y,int width,int height,ContextLayoutDef aContext) {
		super(x,y,width,height,myRows,myColumns, aContext);

		// A list counts as already selected only when its trimmed text is longer than 2
		// characters. For example, ";;" leaves the box unchecked.
		boolean fiHis = (aContext.hisFelder.trim().length()>2);
		boolean fiAnz = (aContext.freeitems.trim().length()>2);
		
		// Area Spalte 2: "Anz"
		registerItem("chbAnzAll", new B2CustCheckBox(1,0,1,1,"Anz",3,aContext)).
				sperren(aContext.mode == 3).setSelected(fiAnz).defineAction("ALL1",null);
		// Area Spalte 4: "His"
		registerItem("chbHisAll", new B2CustCheckBox(3,0,1,1,"His",3,aContext)).
		        sperren(aContext.mode == 3).setSelected(fiHis).defineAction("ALL2",null);
		// Area Spalte 6: "Bezeichnung"
		registerItem("lblBezeichnung", new B2CustPlainText2(5,0,1,1,"Bezeichnung",1,aContext));
		// Area Spalte 8: "Name"
		registerItem("lblName", new B2CustPlainText2(7,0,1,1,"Name",1,aContext));
	}
}
