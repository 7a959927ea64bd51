/*
 * Lays out the button bar of the post-processing screen, with one button per grid column in row 1,
 * and binds each button to an action code. Which buttons appear depends on the flags in
 * ContextNach.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

/**
 * Klasse zur Anzeige der Buttonleiste in der Nachbearbeitung
 */
class PanelNachBottom extends B2CustSubPanel
{
	static int[] myColumns =
	{ 1, 1, 3, 3, 1 };

	static int[] myRows =
	{ 2, 8 };

	/**
	 * Constructor
	 */

	public PanelNachBottom(int pX, int pY, // Position
			int pW, int pH, // Dimensionierung
			ContextNach pContext) throws Exception
	{
		super(pX, pY, pW, pH, myRows, myColumns, pContext);

		// Button "Drucken"
		registerItem("btnDrucken", new B2CustButton(0, 1, 1, 1, "Drucken", 3, 4, pContext)).defineAction("DRUC");

		// Button "Speichern"
		if (pContext.changed)
		{
			registerItem("btnSpeichern", new B2CustButton(1, 1, 1, 1, "Speichern", 3, 4, pContext)).defineAction("SAVE");
		}

		// Button "Export ignorierte Neuerfassungen"
		else if (pContext.isBtnExpIgnNeuVisible)
		{
			// This button is reached only through the else branch, so it appears only while there
			// are no unsaved changes and never next to the save button.
			registerItem("btnExport",
					new B2CustButton(2, 1, 1, 1, "Export ignorierte Neuerfassungen", 3, 4, pContext)).defineAction("EXINV");
		}

		// Button "Automatisch fertigmelden"
		if (pContext.isBtnAutoFertigVisible && pContext.abiStamm.data.ersterf.isContentEmpty())
		{
			// This button is shown only when its flag is set and the master record's ersterf field
			// is still empty.
			registerItem("btnAutoFertig",
					new B2CustButton(3, 1, 1, 1, "Automatisch fertigmelden", 3, 4, pContext)).defineAction("AUFE");
		}

		//
		// immer: Button "zurueck"
		//
		registerItem("btnZurueck", new B2CustButton(4, 1, 1, 1, "Zur\u00fcck", 3, 3, pContext))
				.defineAction("UP").setMnemonic('Z');

	}
}
