/*
 * Adds one extra row to the scroll list that shows only the entry's foreign key, placed under its
 * main row; the nine-column grid matches PanelAufnahmeKopf, so the text lands in the Bezeichnung
 * column.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.Kai.data.DtaZaehlListe;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

class PanelAufnahmeFremdZeile extends B2CustScrollZeilePanel
{
	static int[] myRows = { 1, 4, 1 };

	static int[] myColumns = { 1, 10, 1, 21, 1, 5, 1, 3, 1 };

	public PanelAufnahmeFremdZeile(int x, int y, int width, int height, DtaZaehlListe dta, String key, boolean rowOdd, String suffix, ContextAufnahme context)
	{
		super(x, y, width, height, myRows, myColumns, rowOdd, dta, context);

		// The key is part of the item name so each entry's label stays unique within the scroll
		// panel.
		registerItem("lblFremdschluessel" + key, new B2CustPlainText2(3, 1, 1, 1, dta.data.fremdschluessel.toString().trim(), 1, context));
	}
}
