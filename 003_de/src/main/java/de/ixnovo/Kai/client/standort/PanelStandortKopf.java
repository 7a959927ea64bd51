/*
 * Draws the column header of the scrolling location table, with labels for building, floor and
 * room taken from the client's configured designations, plus "Bezeichnung". A small button toggles
 * all table lines open or closed, and an "erweitert" checkbox appears only for some clients or
 * users.
 */
package de.ixnovo.Kai.client.standort;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButtonSmall;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustHeadCheckBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollKopfPanel;

class PanelStandortKopf extends B2CustScrollKopfPanel

{
	/**
	 * Seventeen column widths shared with `PanelStandortEdit`, so header labels and edit fields
	 * use the same positions.
	 */
	static int[] myColumns =
	{ 1, 1, 1, 1, 4, 1, 1, 1, 2, 4, 1, 18, 1, 6, 1, 6, 1};
	static int[] myRows =
	{ 1, 6 };


	public PanelStandortKopf(int x, int y, int width, int height, ContextStandort myContext) throws Exception
	{
		super(x, y, width, height, myRows, myColumns, myContext);
		DialogController dc = (DialogController)myContext.controller;
		
		// Shows "-" when `openLinesGeb` holds at least as many entries as `tableValues` has rows,
		// and "+" otherwise. For example, 3 open against 5 rows gives "+". A click fires "SHAL".
		registerItem("btnAll",
				new B2CustButtonSmall(1, 1, 1, 1, (myContext.openLinesGeb.size() >= myContext.tableValues.size())? "-":"+",3,1,myContext)).defineAction("SHAL");
		registerItem("lblKopfGebaeude", new B2CustPlainText2(3,1,4,1,myContext.dtaMandant.data.bezeichnungGebaeude.getContent().trim(),1,myContext));
		registerItem("lblKopfEtage", new B2CustPlainText2(7,1,2,1,myContext.dtaMandant.data.bezeichnungEtage.getContent().trim(),1,myContext));
		registerItem("lblKopfRaum", new B2CustPlainText2(9,1,2,1,myContext.dtaMandant.data.bezeichnungRaum.getContent().trim(),1,myContext));
		registerItem(new B2CustPlainText2(11,1,1,1,"Bezeichnung",1,myContext));
		// The checkbox is added only if the client's `extinherit` flag is true or the user's BucKr
		// string is exactly "0000". It is bound to `myContext.extended` and fires "EXT".
		if (myContext.dtaMandant.data.extinherit.isTrue()||dc.user.getBucKreisString().equals("0000")) 
			registerItem("chbExtended", new B2CustHeadCheckBox(15,1,1,1,myContext.extended, "erweitert", 3, myContext)).defineAction("EXT");
	}
	
}
