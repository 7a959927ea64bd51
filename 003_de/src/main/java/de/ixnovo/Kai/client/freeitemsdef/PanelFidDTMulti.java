/*
 * Shows an Aufteilung heading above one input field bound to context.editItem.data.aufteilung, for
 * data type Multi. It takes no zu flag, so any lock comes from PanelFidBody's sperren(zu) on the
 * panel.
 */
package de.ixnovo.Kai.client.freeitemsdef;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

/**
 * Panel für Multi Struktur
 *
 */

class PanelFidDTMulti extends B2CustSubPanel  {

	static int[] myColumns = { 81 };
	static int[] myRows = { 4, 6 };
	
	public PanelFidDTMulti( int x, int y, int width, int height, ContextFid context  ) {
		super( x, y, width, height, myRows, myColumns, context );
		
		registerItem( "lblMultiAufteilung", new B2CustPlainText( 0, 0, 1, 1, "Aufteilung", 1, context ) );
		registerItem( "edtMultiAufteilung", new B2CustInputField( 0, 1, 1, 1, context.editItem.data.aufteilung, 1, 4, context ) );
	}

}
