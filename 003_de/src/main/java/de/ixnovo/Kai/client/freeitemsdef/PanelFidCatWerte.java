/*
 * Shows a Werteliste heading above a multi-line input area bound to context.editItem.data.werte;
 * PanelFidBody places it only for the category Werte.
 */
package de.ixnovo.Kai.client.freeitemsdef;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputArea;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

/**
 * Panel für Parameter Kategorie Werte
 *
 */

class PanelFidCatWerte extends B2CustSubPanel  {

	static int[] myColumns = { 81 };
	static int[] myRows = { 4, 23 };

	public PanelFidCatWerte( int x, int y, int width, int height, ContextFid context ) {
		super( x, y, width, height, myRows, myColumns, context );

		// oberer Bereich
		registerItem( "lblWerteliste", new B2CustPlainText( 0, 0, 1, 1, "Werteliste", 1, context ) );
		// The area has no lock of its own; PanelFidBody calls sperren(zu) on the whole panel.
		registerItem( "edtWerteliste", new B2CustInputArea( 0, 1, 1, 1, 10, context.editItem.data.werte, 1, 4, context ) );
	}

}
