/*
 * Shows the key layout for data type Schlüssel: length, alignment, key format and fill character
 * on one row under a single spaced-out heading, plus an optional checkbox below. Only alignment
 * and key format become output fields when zu is true. Length and fill character stay input fields
 * here and depend on PanelFidBody's sperren(zu) call on the whole panel.
 */
package de.ixnovo.Kai.client.freeitemsdef;

import de.ixnovo.Kai.Const;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustCheckBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustComboBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

/**
 * Panel für Schlüssel Struktur
 *
 */

class PanelFidDTKey extends B2CustSubPanel  {

	static int[] myColumns = { 81 };
	static int[] myRows = { 4, 6, 1, 4 };
	
	public PanelFidDTKey( int x, int y, int width, int height, boolean zu, ContextFid context  ) {
		super( x, y, width, height, myRows, myColumns, context );
		
		registerItem( "lblKeyKopf", new B2CustPlainText( 0, 0, 1, 1, "Länge         Ausrichtung                  Format                          Füllzeichen", 1, context ) );
		registerItem( "edtKeyLaenge", new B2CustInputField( 0, 1, 1, 1, context.editItem.data.len, 1, 4, context ) );

		if( zu ) {
			// All four row-1 fields are given cell 0,1; every field after the length calls
			// glueTo(1).
			registerItem( "edtKeyAusrichtung", new B2CustOutputField( 0, 1, 1, 1, context.editItem.data.alignment, 1, 1, context ) )
				.glueTo(1);
		} else
			registerItem( "edtKeyAusrichtung", new B2CustComboBox( 0, 1, 1, 1, context.editItem.data.alignment, 4, context ) )
				.fuellen( Const.fidKeyFormat )
				.glueTo( 1 );
		if( zu ) {
			registerItem( "edtKeyFormat", new B2CustOutputField( 0, 1, 1, 1, context.editItem.data.keyformat, 1, 1, context ) )
				.glueTo( 1 );
		} else
			registerItem( "cbxKeyFormat", new B2CustComboBox( 0, 1, 1, 1, context.editItem.data.keyformat, 4, context ) )
				.fuellen( Const.fidKeyTyp )
				.defineAction( "REFR" )
				.glueTo( 1 );
		registerItem( "edtKeyChar", new B2CustInputField( 0, 1, 1, 1, context.editItem.data.fillchar, 1, 4, context ) )
			.glueTo(1);
		// The checkbox exists only while keyformat is exactly "nur Zahlen" at construction.
		// cbxKeyFormat fires REFR when the format changes.
		if( context.editItem.data.keyformat.toString().trim().equals( "nur Zahlen" ) )
			registerItem( "edtKeyNull", new B2CustCheckBox( 0, 3, 1, 1, context.editItem.data.blankwhenzeroes, "leer wenn null", 4, context ) );
	}

}
