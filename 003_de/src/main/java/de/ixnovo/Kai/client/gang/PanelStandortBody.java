/*
 * Builds the location tree as a flat scroll list. Each building gets a row, its floors follow only
 * while the building is in context.openLines, and a floor's rooms follow only while that floor is
 * in openLines. getRaumAuswahl, given the parent entry, supplies the children at every level. Rows
 * are numbered consecutively by lineCount and get an alternating flag. The grid is padded to 14
 * rows when context.isGlobal is set, or 10 otherwise.
 */
package de.ixnovo.Kai.client.gang;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.data.CacheableData;
import de.ixnovo.Kai.data.DtaEtage;
import de.ixnovo.Kai.data.DtaGebaeude;
import de.ixnovo.Kai.data.DtaRaum;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollPanel;

import java.awt.Color;
import java.util.List;

import javax.swing.border.LineBorder;

class PanelStandortBody extends B2CustScrollPanel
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
	
	public PanelStandortBody(
			int x,int y,int width,int height,
			ContextGang context)
	throws Exception
	{
		// The minimum row count depends on isGlobal, 14 or 10, and the padding below uses the same
		// values.
		super(x,y,width,height,myRows,myColumns,(context.isGlobal) ? 14 : 10,1,context);

		DialogController.getInstance();
		
		// Liste aller Gebäude
		
		boolean b = true;
		int lineCount = 0;
		// A null parent yields the top level, which the DtaGebaeude cast below relies on.
		List<CacheableData> gebaeude = KaiClient.getInstance().getCtrlGang().getRaumAuswahl(context,null);
		for (CacheableData dtaGebaeude : gebaeude)
		{
	   		// Building A gives {A}, floor 1 in it gives {A-1}, and room 12 there gives {A-1-12}.
	   		// This keeps item names unique across all three levels.
	   		String key = "{" + ((DtaGebaeude)dtaGebaeude).pKey.gebaeude.getContent().trim() + "}";
			// Floors are fetched even for closed buildings, because their count decides whether
			// the building row gets a toggle.
			List<CacheableData> etagen = KaiClient.getInstance().getCtrlGang().getRaumAuswahl(context,dtaGebaeude);
				
			// Auf Gebäude-Ebene gibt es nur ein Toggle-Button, wir steuern ihn
			// Wenn keine Etage, ist er aus
			
			registerItem("pblStandortZeile" + key,
		    	   new PanelStandortZeile(0,lineCount,1,1,dtaGebaeude,key,etagen.size() > 0,b = !b,context));
			
			// Buildings and floors advance lineCount after registering, while rooms advance it
			// inline. In both cases the row gets the current count before it increases.
			lineCount ++;
			
			// Etagen des geöffneten Gebäudes
			
			if (context.openLines.contains(dtaGebaeude))
			{
				for (CacheableData dtaEtage : etagen)
				{
		    		key = "{" + ((DtaEtage)dtaEtage).pKey.gebaeudeKey.gebaeude.getContent().trim() + "-" +
	    			            ((DtaEtage)dtaEtage).pKey.etage.getContent().trim() + "}";
	   			    
					// Gleiches für die Etage: Toggle-Button nur, wenn Räume vorhanden
	    		    
					List<CacheableData> raeume = KaiClient.getInstance().getCtrlGang().getRaumAuswahl(context,dtaEtage);
		    	    // The floor row gets a toggle only when the floor has rooms.
		    	    registerItem("pblStandortZeile" + key,
		    	       new PanelStandortZeile(0,lineCount,1,1,dtaEtage,key,raeume.size() > 0,b = !b,context));
		    	    
		    	    lineCount ++;
		    	    
		    	    // und jetzt alle Räume, diesmal ohne Toggle-Buttons
		    	    
		    	    if (context.openLines.contains(dtaEtage))
		    	    {
						// Rooms pass false because they are the lowest level and cannot be
						// expanded.
						for (CacheableData dtaRaum : raeume)
						{
		    				key = "{" + ((DtaRaum)dtaRaum).pKey.etageKey.gebaeudeKey.gebaeude.getContent().trim() + "-" +
		    			                ((DtaRaum)dtaRaum).pKey.etageKey.etage.getContent().trim() + "-" +
		    			                ((DtaRaum)dtaRaum).pKey.raum.getContent().trim() + "}";
		    			            
		    			    registerItem("pblStandortZeile" + key,
		    			       new PanelStandortZeile(0,lineCount++,1,1,dtaRaum,key,false,b = !b,context));
						}
		    	    }
				}
			}
		}
		
		// Sind weniger Zeilen da als die Anzeige, füllen wir mit leer-Zeilen auf
		
		setRows(Math.max(lineCount,(context.isGlobal) ? 14 : 10));
		
		// Rahmen
		
		setBorder(new LineBorder(Color.darkGray));
		
		setContextID("PanelStandortQry_SCROL_singleMark");
	}
}
