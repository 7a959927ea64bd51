/*
 * Assembles the post-processing main panel by stacking the top, header, body and button panels in
 * grid rows 1, 3, 5 and 7. Each panel spans the three inner columns, and the caption is set after
 * all four are registered.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustMainPanel;

/**
 * Hauptpanel der Nachbearbeitung
 */
public class PanelNach extends B2CustMainPanel
{
	static int[] myColumns =
	{	
		1,
		4,
		90,
		4,
		1
	};

	static int[] myRows =
	{	
		1, 
		12, // Top
		2, 
		12, // Kopf
		1,
		98, // Body
		1,
		10, // Bottom
		1
	};

	/**
	 * Constructor
	 */

	public PanelNach(ContextNach pContext) throws Exception
	{
		super(myRows, myColumns, pContext);

		registerItem(new PanelNachTop(1, 1, 3, 1, pContext));

		registerItem(new PanelNachKopf(1, 3, 3, 1, pContext));

		registerItem(new PanelNachBody(1, 5, 3, 1, pContext));

		registerItem(new PanelNachBottom(1, 7, 3, 1, pContext));

		//
		// nun nur noch den Main-Context besetzen
		//
		myContext.setCaption("Inventur - Nachbearbeitung");
	}
}
