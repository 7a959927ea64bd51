/*
 * Builds the read-only header strip of the aisle dialog from context.abiStamm: client, booking
 * area, inventory number, description and inventory status. All values are read once at
 * construction. Captions sit in row 0 and values in row 1, and each caption spans its value column
 * plus the following gap.
 */
package de.ixnovo.Kai.client.gang;

import de.ixnovo.Kai.Const;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText3;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

/**
 * Panel für die Inventur-Gänge.
 */
class PanelGangTop extends B2CustSubPanel
{
/* statische Elemente */
/* ------------------ */
	
	static int[] myColumns = new int[]
			{ 1,5,2,7,3,15,1,34,1,30,1 };
	
	static int[] myRows    = new int[]
			{ 6,8 };

/* Konstruktor */
/* ----------- */	
	
	/** Konstruktor. */
	
	public PanelGangTop(
			int x,int y,int width,int height,
			ContextGang context)
	{
		super(x,y,width,height,myRows,myColumns,context);
	
		registerItem("lblMandant",
				new B2CustPlainText(
						1,0,2,1,"Mandant",1,context));
		
		// Client and booking area come from the key's manHH part and are shown untrimmed, unlike
		// the inventory number and description below.
		registerItem("edtMandant",
				new B2CustOutputField(
						1,1,1,1,
						context.abiStamm.pKey.manHH.mandant.toString(),
						1,4,context));
	
		registerItem("lblBuckKr",
				new B2CustPlainText(
						3,0,2,1,"BucKr",1,context));
		
		registerItem("edtBuckKr",
				new B2CustOutputField(
						3,1,1,1,
						context.abiStamm.pKey.manHH.haushalt.toString(),
						1,4,context));
	
		registerItem("lblInventur",
				new B2CustPlainText(
						5,0,2,1,"Inventur",
						1,context));
		
		registerItem("lblInvneturValue",
				new B2CustPlainText3(
						5,1,1,1,context.abiStamm.pKey.abinummer.toString().trim(),
						1,context));

	    registerItem("lblBezeichnung",
				 new B2CustPlainText(
					 		 7,0,2,1,"Bezeichnung",
					 		 1,context));
		
		registerItem("lblBezeichnungValue",
			new B2CustPlainText3(
					     7,1,1,1,context.abiStamm.data.bezeichnung.toString().trim(),
					     1,context));

	    registerItem("lblInventurStatus",
			new B2CustPlainText(
					9,0,2,1,"Status",
					1,context));

	    // The status content indexes Const.inventurStatus directly and must be a valid index;
	    // status 2 shows the third entry.
	    registerItem("lblInventurStatusValue",
			new B2CustPlainText3(
					9,1,1,1,Const.inventurStatus[context.abiStamm.data.status.getContent()],
					1,context));
	}

}
