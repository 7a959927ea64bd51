/*
 * Header row for the recording scroll lists: Nummer, Bezeichnung and Menge go in columns 1, 3 and
 * 5 of the same nine-column grid the row panels use, so the headers line up with the row contents.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollKopfPanel;

class PanelAufnahmeKopf extends B2CustScrollKopfPanel
{
	static int[] myColumns = { 1, 10, 1, 21, 1, 5, 1, 3, 1 };

	static int[] myRows = { 1, 6 };

	public PanelAufnahmeKopf(int x, int y, int width, int height, ContextAufnahme context)
	{
		super(x, y, width, height, myRows, myColumns, context);

		registerItem("lblNummerKopf", new B2CustPlainText2(1, 1, 1, 1, "Nummer", 1, context));

		registerItem("lblBezeichnung", new B2CustPlainText2(3, 1, 1, 1, "Bezeichnung", 1, context));

		registerItem("lblMenge", new B2CustPlainText2(5, 1, 1, 1, "Menge", 2, context));
	}
}
