/*
 * Builds the bottom button row of the recording screen purely from the state held in
 * ContextAufnahme. On the left it shows either a button for a new inventory item or a display
 * button for the selected item, with an optional photo button. On the right it always adds a leave
 * button, whose caption depends on the client mode and on how deep the current location goes.
 * Nothing in the context is written here; the buttons only carry action codes.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

import java.awt.event.KeyEvent;

class PanelAufnahmeBottom extends B2CustSubPanel
{
	/**
	 * Four columns and two rows for the superclass grid; every button below sits in row 1, the
	 * left ones in column 0 and the leave button in column 3.
	 */
	static int[] myColumns = { 1, 1, 1, 1 };

	static int[] myRows = { 2, 8 };

	public PanelAufnahmeBottom(int x, int y, int width, int height,
			ContextAufnahme context)
	{
		super(x, y, width, height, myRows, myColumns, context);

		// The new-item button needs all of these: nothing selected, ersterf false, input mode
		// exactly "InventarNr." after trimming, an edited item not named "unbekanntes
		// Inventargut", and not in meldeClient mode.
		if(context.selectedItem==null
		&& context.abistamm.data.ersterf.isFalse()
		&& context.inputMode.toString().trim().equals("InventarNr.")
		&& !context.editItem.data.bezeichnung.toString().trim().equals("unbekanntes Inventargut")
		&& !DialogController.meldeClient)
		{
			registerItem("btnNeu", new B2CustButton(0, 1, 1, 1, "Neues Inventargut", 3, 4, context))
					.defineAction("INEU")
					.setMnemonic(KeyEvent.VK_N);
		}

		else if(context.selectedItem!=null && (!context.selectedItem.data.sollgebaeude.isContentEmpty() || !context.selectedItem.data.neu.isContentEmpty()))
		{
			registerItem("btnAnzeigen", new B2CustButton(0, 1, 1, 1, "Inventargut anzeigen", 3, 4, context))
					.defineAction("IANZ")
					.setMnemonic(KeyEvent.VK_A);
			
			// Offered only when the selected item has a photo flag; it shares cell (0,1) with
			// btnAnzeigen, chained by glueTo(1).
			if( !context.selectedItem.data.withFoto.isContentEmpty() )
			{
				registerItem("btnFoto", new B2CustButton(0, 1, 1, 1, "Foto", 3, 4, context))
						.defineAction("FOTO")
						.glueTo(1)
						.setMnemonic(KeyEvent.VK_F);
			}
		}

		// Each branch registers the same name and action LEAV; only caption and mnemonic differ.
		// meldeClient wins; otherwise the deepest level set in the location picks the caption,
		// e.g. etage "2" with an empty raum gives the floor caption plus " verlassen".
		if (DialogController.meldeClient)
		{
			registerItem("btnRaumVerlassen", new B2CustButton(3, 1, 1, 1, "Zählung beenden", 3, 3, context))
					.defineAction("LEAV")
					.setMnemonic(KeyEvent.VK_B);
		}

		else if (context.standort.pKey.etage.isContentEmpty())
		{
			registerItem("btnRaumVerlassen", new B2CustButton(3, 1, 1, 1, context.dtaMandant.data.bezeichnungGebaeude.toString().trim()+" verlassen", 3, 3, context))
					.defineAction("LEAV")
					.setMnemonic(KeyEvent.VK_V);
		}
	 	else if (context.standort.pKey.raum.isContentEmpty())
		{
			registerItem("btnRaumVerlassen", new B2CustButton(3, 1, 1, 1, context.dtaMandant.data.bezeichnungEtage.toString().trim()+" verlassen", 3, 3, context))
					.defineAction("LEAV")
					.setMnemonic(KeyEvent.VK_V);
		}
	 	else
		{
			registerItem("btnRaumVerlassen", new B2CustButton(3, 1, 1, 1, context.dtaMandant.data.bezeichnungRaum.toString().trim()+" verlassen", 3, 3, context))
					.defineAction("LEAV")
					.setMnemonic(KeyEvent.VK_V);
		}
	}
}
