/*
 * Builds the bottom button row of the gang selection dialog on a four-column, two-row grid. Its
 * buttons depend on whether the context has a selected item, on the detached flag
 * DialogController.abgekoppelt and on the user's OFFLINE_SYNC right. Each button is tied to an
 * action code through defineAction.
 */
package de.ixnovo.Kai.client.gang;

import de.ixnovo.Kai.UserSession;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

/**
 * Panel für die Schaltflächen der Selektion des Inventur-Ganges.
 */
class PanelGangSelectBottom extends B2CustSubPanel
{
/* statische Elemente */
/* ------------------ */
	
	static int[] myColumns = new int[]
			{ 1,1,1,1 };
	
	static int[] myRows    = new int[]
			{ 2,8 };

/* Konstruktor */
/* ----------- */	
	
	/** Konstruktor. */
	
	public PanelGangSelectBottom(
			int x,int y,int width,int height,
			ContextGangSelect context)
	{
		super(x,y,width,height,myRows,myColumns,context);
		
		
		// The controller singleton is only used here for the logged-in user's OFFLINE_SYNC
		// permission check.
		DialogController dc = DialogController.getInstance();
		
		// Schaltflächen für den ausgewählten Gang
		
		if (context.selectedItem != null)
		{
		    // With a gang selected, only select, control number and statistics are offered, so
		    // export and import never appear next to them.
		    registerItem("btnAuswaehlen",
		  	 	new B2CustButton(0,1,1,1,"Auswählen",3,4,context))
			    .defineAction("ISLC")
			    .setMnemonic('A');
		    
		    registerItem("btnKontrollzahl",
			 	new B2CustButton(2,1,1,1,"Kontrollzahl",3,4,context))
			    .defineAction("KONT")
			    .setMnemonic('K');
		    
		    registerItem("btnStatistik",
				new B2CustButton(2,1,1,1,"Statistik",3,3,context))
			    .defineAction("STAT")
			    .setMnemonic('S');
		}
		
		// Export/Import nur ohne Auswahl, mit Berechtigung und vorhandenen Gängen
			
		else if (!DialogController.abgekoppelt && dc.user.granted(UserSession.OFFLINE_SYNC))
		{
			// Export and import need a device id and at least one gang. The trimmed device id goes
			// into both labels, giving "Export für Gerät " followed by that id.
			if (!context.resourceid.isContentEmpty() && context.gaenge.size() > 0)
			{
			    registerItem("btnExport",
				 	new B2CustButton(0,1,2,1,
				 			"Export für Gerät " + context.resourceid.getContent().trim(),
				 			3,4,context))
				    .defineAction("!fileExport");
			    
			    registerItem("btnImport",
			 		new B2CustButton(2,1,2,1,
				 			"Import von Gerät " + context.resourceid.getContent().trim(),
				 			3,4,context))
			 	    .defineAction("!fileImport");
			}
		}
		
		// Added in every case. In detached mode it reads "Abmelden" instead of "Zurück" but keeps
		// the UP action.
		registerItem("btnZurueck",
			new B2CustButton(3,1,1,1,DialogController.abgekoppelt ? "Abmelden" : "Zurück",3,3,context))
		    .defineAction("UP")
		    .setMnemonic('Z');
	}
}
