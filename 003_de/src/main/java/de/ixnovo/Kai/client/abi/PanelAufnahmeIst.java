/*
 * Ist tab: a column header over a scroll list built with suffix "I", which is stored in
 * context.istScrollPanel as it is registered.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustTabbedElement;

class PanelAufnahmeIst extends B2CustTabbedElement
{
	static int[] myColumns = { 1 };

	static int[] myRows = { 1, 6, 1, 80, 1 };
	public PanelAufnahmeIst(ContextAufnahme context)
	{
		super(myRows, myColumns, context);

		registerItem(new PanelAufnahmeKopf(0, 1, 1, 1, context));

		registerItem(context.istScrollPanel = new PanelAufnahmeScroll(0, 3, 1, 1, "I", context));
	}

}
