package de.ixnovo.Kai.client.gang;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustMainPanel;

/**
 * Panel für die Selektion des Inventur-Ganges. Es erfolgt die Anzeige der
 * Inventur-Gänge, bzw. die Auswahl des Inventur-Ganges bzw. ein Menu für
 * die Funktion zum Export/Import.
 */
public class PanelGangSelect extends B2CustMainPanel
{
/* statische Elemente */
/* ------------------ */
	
	static int[] myColumns = new int[]
			{ 1,25,48,25,1 };
	
	/**
	 * Rows and columns are relative weights; the body rows (30, 50, 30) take most of the height,
	 * and the item y positions below index into this array.
	 */
	static int[] myRows    = new int[]
			{ 1,12,2,6,1,30,50,30,1,10,1 };

/* Konstruktor */
/* ----------- */	
	
	/** Konstruktor. */
	
	public PanelGangSelect(
			ContextGangSelect context)
	{
		// The context must be set up before the sub-panels are built, since each of them reads it
		// in its own constructor.
		super(myRows,myColumns,context);
		
		// Mandanten- und Ressource-Auswahl
		
		registerItem(new PanelGangSelectTop(	1,1,3,1,context));
		
		// Kopfzeile
		
		registerItem(new PanelGangSelectKopf(	1,3,3,1,context));
		
		// Body
		
		registerItem(context.scrollPanel = new PanelGangSelectBody(	1,5,3,3,context));
		
		// Bottom
		
		registerItem(new PanelGangSelectBottom(	1,9,3,1,context));
		
		// Caption
		
		myContext.setCaption("Auswahl Inventur-Gang");
	}
}
