/*
 * Shows a Länge heading above one input field bound to context.editItem.data.len, for data type
 * Text. The same len field also backs the Zahlen and Schlüssel length inputs, and only one of
 * these panels is built at a time.
 */
package de.ixnovo.Kai.client.freeitemsdef;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

/**
 * Panel für Text Struktur
 *
 */

class PanelFidDTText extends B2CustSubPanel  {

	static int[] myColumns = { 81 };
	static int[] myRows = { 4, 6 };
	
	public PanelFidDTText( int x, int y, int width, int height, ContextFid context  ) {
		super( x, y, width, height, myRows, myColumns, context );
		
		registerItem( "lblFidLaenge", new B2CustPlainText( 0, 0, 1, 1, "Länge", 1, context ) );
		registerItem( "edtFidLaenge", new B2CustInputField( 0, 1, 1, 1, context.editItem.data.len, 1, 4, context ) );
	}

}
