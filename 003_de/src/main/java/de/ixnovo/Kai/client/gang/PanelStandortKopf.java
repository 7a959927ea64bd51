/*
 * Builds the header of the location list. A small SHAL button shows "-" while any line is open and
 * "+" when none is. The column captions follow: building, floor and room are taken from the
 * client's configured labels in context.dtaMandant, while Bezeichnung and Gänge are fixed.
 */
package de.ixnovo.Kai.client.gang;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustButtonSmall;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollKopfPanel;

class PanelStandortKopf extends B2CustScrollKopfPanel
{
/* statische Elemente */
/* ------------------ */
	
	static int[] myColumns = new int[]
			{ 1,1,1,1,1,2,1,1,1,2,1,5,1,15,1,10,1 };
	
	static int[] myRows    = new int[]
			{ 1,6 };

/* Konstruktor */
/* ----------- */	
	
	/** Konstruktor. */
	
	public PanelStandortKopf(
			int x,int y,int width,int height,
			ContextGang context)
	{
		super(x,y,width,height,myRows,myColumns,context);

		// Toggle-Button für alle
		
		registerItem("btnMoreAll",
				new B2CustButtonSmall(
						3,1,1,1,(context.openLines.size() > 0) ? "-" : "+",
						3,1,context))
				.defineAction("SHAL");

		// Kopfzeile

		registerItem("lblGebaeudeKopf",
	 		 new B2CustPlainText2(
	 				 5,1,4,1,context.dtaMandant.data.bezeichnungGebaeude.getContent().trim(),
	 				 1,context));
	 
	    // The floor caption covers columns 9 and 10, between the building caption (5 to 8) and the
	    // room caption (11 and 12).
	    registerItem("lblEtageKopf",
		 new B2CustPlainText2(
	 			 9,1,2,1,context.dtaMandant.data.bezeichnungEtage.getContent().trim(),
				 1,context));

	    registerItem("lblRaumKopf",
		 new B2CustPlainText2(
	 			 11,1,2,1,context.dtaMandant.data.bezeichnungRaum.getContent().trim(),
				 1,context));
				  
	    registerItem("lblBezeichnungKopf",
		 new B2CustPlainText2(
	 			 13,1,1,1,"Bezeichnung",
				 1,context));

	    // The last caption sits in column 15 with width 10, and column 16 is the trailing gap.
	    registerItem("lblGangKopf",
		 new B2CustPlainText2(
	 			 15,1,1,1,"Gänge",
				 1,context));
	}
}
