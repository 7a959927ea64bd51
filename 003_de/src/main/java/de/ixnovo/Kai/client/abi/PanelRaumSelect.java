package de.ixnovo.Kai.client.abi;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustMainPanel;

/**
 * Main screen for entering a location, made up of a top, head, body and bottom stacked in rows.
 */
public class PanelRaumSelect extends B2CustMainPanel {

	/** Spalten **/
	static int[] myColumns = {
		1,
		98,
		1
	};

	/** Zeilen **/
	static int[] myRows = {
		1,
		12,  // oben
		2,
		6,   // Kopf
		1,
		104, // Body
		1,
		16,   // unten
		1
	};



	/**
	 * Konstruktor
	 **/
	public PanelRaumSelect(ContextRaumSelect context) throws Exception {
		// Odd rows hold the sub-panels; even rows are spacing.
		super(myRows,myColumns,context);

		// (beginnend mit Zeile 1 !)
		// Zeile 1 : oben
		registerItem(new PanelRaumSelectTop(1,1,1,1,context));
		// Zeile 3 : Kopf
		registerItem(new PanelRaumSelectKopf(1,3,1,1,context));
		// Zeile 5 : Body
		registerItem(new PanelRaumSelectBody(1,5,1,1,context));
		// Zeile 7 : unten
		registerItem(new PanelRaumSelectBottom(1,7,1,1,context));

		// The caption is set after all panels are registered.
		myContext.setCaption("Standort betreten");
	} // PanelRaumSelect

} // class PanelRaumSelect
