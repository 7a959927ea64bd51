/*
 * Soll tab: a column header over a scroll list built with suffix "S", which is stored in
 * context.sollScrollPanel as it is registered.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustTabbedElement;

class PanelAufnahmeSoll extends B2CustTabbedElement
{
	static int[] myColumns = { 1 };

	static int[] myRows = { 1, 6, 1, 80, 1 };

	public PanelAufnahmeSoll(ContextAufnahme context)
	{
		super(myRows, myColumns, context);

		registerItem(new PanelAufnahmeKopf(0, 1, 1, 1, context));

		registerItem(context.sollScrollPanel = new PanelAufnahmeScroll(0, 3, 1, 1, "S", context));
	}
}
