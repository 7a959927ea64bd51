package de.ixnovo.Kai.client.freeitemsdef;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustTabbedElement;

/**
 * Tab that fills its whole 100x100 grid with the free-item body panel.
 */
class PanelGrundDatenTabbedElement extends B2CustTabbedElement
{
	static int[] myColumns = new int[]{
		100
	};
	static int[] myRows = new int[]{
		100
	};

	public PanelGrundDatenTabbedElement(ContextFid context)
	{
		super(myRows, myColumns, context);
		registerItem(new PanelFidBody(0, 0, 1, 1, context));
	}
}
