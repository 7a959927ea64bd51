/*
 * Shows the date format for data type Datum, bound to context.editItem.data.dateformat. In mode 3
 * (zu) it is a plain output field, otherwise a combo box filled from Const.fidDateFormat.
 */
package de.ixnovo.Kai.client.freeitemsdef;

import de.ixnovo.Kai.Const;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustComboBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

/**
 * Panel für Datum Struktur
 *
 */

class PanelFidDTDatum extends B2CustSubPanel  {

	static int[] myColumns = { 81 };
	static int[] myRows = { 4, 6 };
	
	public PanelFidDTDatum( int x, int y, int width, int height, boolean zu, ContextFid context  ) {
		super( x, y, width, height, myRows, myColumns, context );
		
		registerItem( "lblDatumFormat", new B2CustPlainText( 0, 0, 1, 1, "Format", 1, context ) );
		// This combo box defines no action, unlike the data type and key format combo boxes.
		if( zu ) {
			registerItem( "edtDatumFormat", new B2CustOutputField( 0, 1, 1, 1, context.editItem.data.dateformat, 1, 4, context ) );
		} else
			registerItem( "cbxDatumFormat", new B2CustComboBox( 0, 1, 1, 1, context.editItem.data.dateformat, 4, context ) )
				.fuellen( Const.fidDateFormat );
	}
}
