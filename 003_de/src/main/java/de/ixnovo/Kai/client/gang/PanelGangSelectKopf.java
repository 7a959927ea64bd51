/*
 * Builds the column header of the aisle list with seven captions. Its column width array is
 * identical to the one in PanelGangSelectZeile, which keeps each caption above the matching row
 * cell. Changing one array without the other would misalign header and rows.
 */
package de.ixnovo.Kai.client.gang;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollKopfPanel;

/**
 * Panel für den Kopf der Selektion des Inventur-Ganges.
 */
class PanelGangSelectKopf extends B2CustScrollKopfPanel
{
/* statische Elemente */
/* ------------------ */
	
	static int[] myColumns = new int[]
			{ 1,11,1,20,1,6,1,11,1,11,1,11,1,12,3 };
	
	static int[] myRows    = new int[]
			{ 1,6 };

/* Konstruktor */
/* ----------- */	
	
	/** Konstruktor. */
	
	public PanelGangSelectKopf(
			int x,int y,int width,int height,
			ContextGangSelect context)
	{
		super(x,y,width,height,myRows,myColumns,context);

		// Captions sit on odd column indices and the even indices are one-unit gaps. Inventory
		// number, aisle and device span two columns, which takes in the following gap.
		registerItem("lblInventurNrKopf",
			new B2CustPlainText2(
					     1,1,2,1,"Inventur-Nr.",
					     1,context));

		registerItem("lblBezeichnungKopf",
			new B2CustPlainText2(
					     3,1,1,1,"Bezeichung",
					     1,context));

		registerItem("lblGangKopf",
			new B2CustPlainText2(
					     5,1,2,1,"Gang",
					     1,context));

		registerItem("lblGeraetKopf",
			new B2CustPlainText2(
					     7,1,2,1,"Gerät",
					     1,context));
	
		registerItem("lblStartKopf",
			new B2CustPlainText2(
					     9,1,1,1,"Start",
					     1,context));
		
		registerItem("lblEndeKopf",
			new B2CustPlainText2(
					    11,1,1,1,"Ende",
					     1,context));
		
		// Status uses column 13 (width 12); the trailing column 14 stays empty.
		registerItem("lblStatusKopf",
			new B2CustPlainText2(
					    13,1,1,1,"Status",
					     1,context));
	}
}
