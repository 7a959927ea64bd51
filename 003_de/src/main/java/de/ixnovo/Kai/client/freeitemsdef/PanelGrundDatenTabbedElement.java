/*
 * Tab content that fills one 100 by 100 cell with a single body panel. The constructor chosen by
 * the context type decides whether that panel is a PanelFidBody or the asset tableau field body.
 */
package de.ixnovo.Kai.client.freeitemsdef;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustTabbedElement;

public class PanelGrundDatenTabbedElement extends B2CustTabbedElement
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

	/** The base data of an asset tableau field (client.anl). */
	public PanelGrundDatenTabbedElement(de.ixnovo.Kai.client.anl.ContextAnlTabField context)
	{
		super(myRows, myColumns, context);
		registerItem(new de.ixnovo.Kai.client.anl.PanelAnlTabFieldBody(0, 0, 1, 1, context));
	}
}
