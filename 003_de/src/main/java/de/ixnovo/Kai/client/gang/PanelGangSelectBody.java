/*
 * Builds the scrollable list of inventory aisles, with one row panel for each entry of
 * context.gaenge, and pads the grid to at least 14 rows. Each row gets a unique key and a flag
 * that alternates from row to row.
 */
package de.ixnovo.Kai.client.gang;

import de.ixnovo.Kai.data.DtaGang;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollPanel;

import java.awt.Color;

import javax.swing.border.LineBorder;

/**
 * Panel für den Body der Selektion des Inventur-Ganges.<br>
 * Es werden die Inventur-Gänge aufgelistet.
 */
class PanelGangSelectBody extends B2CustScrollPanel
{
/* statische Elemente */
/* ------------------ */
	
	static int[] myColumns = new int[]
			{ 1 };
	
	static int[] myRows    = new int[]
			{ 1 };

/* Konstruktor */
/* ----------- */	
	
	/** Konstruktor. */
	
	public PanelGangSelectBody(
			int x,int y,int width,int height,
			ContextGangSelect context)
	{
		// The 14 passed here is the same minimum that setRows applies below.
		super(x,y,width,height,myRows,myColumns,14,1,context);
		
		// Auswahl-Liste
		
		boolean b = true;
		int lineCount = 0;
		for (DtaGang dtaGang : context.gaenge)
		{
			// Inventory number 4711 and aisle 3 give the key {4711-3}. The key is appended to item
			// names, so each row's items get distinct names.
			String key = "{" +
	  			         dtaGang.pKey.abikey.abinummer.toString().trim() + "-" +
					     dtaGang.pKey.gangnr.getContent().trim() + 
					     "}";
			
			// b flips before each use, so the first row gets false and the second true.
			// lineCount++ places the rows at 0, 1, 2 and so on.
			registerItem("pnlGangSelectZeile" + key,
			    new PanelGangSelectZeile(
			    		0,lineCount++,1,1,
			    		dtaGang,key,b = !b,context))
			    .defineAction("GOGO;GO");
		}
		
		// With 3 aisles the grid still gets 14 rows; with 20 aisles it gets 20.
		setRows(Math.max(lineCount,14));
		setBorder(new LineBorder(Color.darkGray));
		
		setContextID("PanelGangSelect_SCROL_singleMark");
	}
}
