/*
 * Builds the top row of the gang selection dialog from mandant, BucKr and device controls bound to
 * fields of the context. In detached mode mandant and BucKr are combo boxes and the device is
 * read-only. Otherwise mandant and BucKr are read-only and the device is a combo box. The BucKr
 * choices come from context.bucKrMap, looked up by the current mandant.
 */
package de.ixnovo.Kai.client.gang;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustComboBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

import java.util.Map;

/**
 * Panel für die Auswahl von Mandant, Buchungskreis und Gerät.
 */
class PanelGangSelectTop extends B2CustSubPanel
{
/* statische Elemente */
/* ------------------ */
	
	static int[] myColumns = new int[]
			{ 1,7,1,8,1,11,1,36,1,7,1,10,1,5,1,5,1 };
	
	/**
	 * Items are placed at column indices 1, 3 and 5, so the width-1 entries in myColumns lie
	 * between them. The device items span two columns, 5 and 6.
	 */
	static int[] myRows    = new int[]
			{ 6,8 };

/* Konstruktor */
/* ----------- */	
	
	/** Konstruktor. */
	
	public PanelGangSelectTop(
			int x,int y,int width,int height,
			ContextGangSelect context)
	{
		super(x,y,width,height,myRows,myColumns,context);
	
		// Mandant und Buchungskreis (abgekoppelt auswählbar, sonst nur Anzeige)
	
		if (DialogController.abgekoppelt)
		{
			// With an empty mandant map nothing is registered for mandant or BucKr, which leaves
			// only the device controls.
			if (!context.manMap.isEmpty())
			{
				registerItem("lblMandant",
						new B2CustPlainText(
								1,0,2,1,"Mandant",
								1,context));
				
				// Bound to dtaManHH.mandant and filled from manMap. It shares the IHAUS action
				// with the BucKr box, so a change in either box raises the same action code.
				registerItem("cbxMandant",
						new B2CustComboBox(
								1,1,1,1,
								context.dtaManHH.mandant,
								4,context))
						.defineAction("IHAUS").fuellen(context.manMap,false);

				// bkMap is null for a mandant without Buchungskreise; then no BucKr is offered.
				Map<String,DtaMandant> bkMap = context.bucKrMap.get(context.dtaManHH.getMandant());  
				if (bkMap != null)
				{
					registerItem("lblBucKr",
							new B2CustPlainText(
								3,0,2,1,"BucKr",
								1,context));
					
					registerItem("chbBucKr",
							new B2CustComboBox(
								3,1,1,1,
								context.dtaManHH.haushalt,
								4,context))
							.defineAction("IHAUS").fuellen(bkMap,false);
				}
			}
		}
		else
		{
			// In attached mode the current mandant and BucKr are shown in output fields only.
			registerItem("lblMandant",
					new B2CustPlainText(
							1,0,2,1,"Mandant",
							1,context));
			
			registerItem("lblBucKr",
					new B2CustPlainText(
							3,0,2,1,"BucKr",
							1,context));
				
			registerItem("edtMandant",
					new B2CustOutputField(
							1,1,1,1,
							context.dtaManHH.mandant,
							1,4,context));
			
			registerItem("edtBucKr",
					new B2CustOutputField(
							3,1,1,1,
							context.dtaManHH.haushalt,
							1,4,context));
		}
		
		// Gerät: abgekoppelt nur Anzeige, sonst Auswahl
		
		registerItem(
				new B2CustPlainText(
						5,0,2,1,"Gerät",
						1,context));
		
		if (DialogController.abgekoppelt)
		{
			registerItem("edtResourceId",
					new B2CustOutputField(
							5,1,2,1,
							context.resourceid,
							4,4,context));
		}
		else
		{
			// Bound to context.resourceid and filled from availableResID, and a choice fires SLCT.
			// The same resourceid supplies the device id in the bottom panel's export and import
			// labels.
			registerItem("cbxResourceId",
					new B2CustComboBox(
							5,1,2,1,
							context.resourceid,
							4,context))
					.defineAction("SLCT").fuellen(context.availableResID);
		}
	}
}
