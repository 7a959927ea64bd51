/*
 * Shows a Formel heading above a multi-line input area bound to context.editItem.data.formel;
 * PanelFidBody places it for the categories Formel and Werte2.
 */
package de.ixnovo.Kai.client.freeitemsdef;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputArea;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

/**
 * Panel für Parameter Kategorie Formel
 *
 */

class PanelFidCatFormel extends B2CustSubPanel  {

	static int[] myColumns = { 81 };
	/**
	 * Row 0 (4 high) holds the heading, row 1 (23 high) the input area.
	 */
	static int[] myRows = { 4, 23 };

	public PanelFidCatFormel( int x, int y, int width, int height, ContextFid context ) {
		super( x, y, width, height, myRows, myColumns, context );

		// oberer Bereich
		registerItem( "lblFormel", new B2CustPlainText( 0, 0, 1, 1, "Formel", 1, context ) );
		registerItem( "edtFormel", new B2CustInputArea( 0, 1, 1, 1, 10, context.editItem.data.formel, 1, 4, context ) );
	}

}
