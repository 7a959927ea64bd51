/*
 * Shows the number layout for data type Zahlen: length, scale and numtyp on one row under a shared
 * heading, then four checkboxes for blank-when-zero, leading zeros, thousand separator and sign.
 * Only numtyp turns into an output field when zu is true. The other fields depend on
 * PanelFidBody's sperren(zu) call on the whole panel.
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
 * Panel für Zahlen Struktur
 *
 */

class PanelFidDTZahlen extends B2CustSubPanel  {

	static int[] myColumns = { 81 };
	/**
	 * Row 0 holds the heading, row 1 the three fields, row 2 (1 high) stays empty, and rows 3 to 6
	 * take one checkbox each.
	 */
	static int[] myRows = { 4, 6, 1, 4, 4, 4, 4 };
	
	public PanelFidDTZahlen( int x, int y, int width, int height, boolean zu, ContextFid context  ) {
		super( x, y, width, height, myRows, myColumns, context );
		
		registerItem( "lblZahlenKopf", new B2CustPlainText( 0, 0, 1, 1, "Länge         Nachk.       Sum.Zeile", 1, context ) );
		registerItem( "edtZahlenLaenge", new B2CustInputField( 0, 1, 1, 1, context.editItem.data.len, 1, 4, context ) );
		registerItem( "edtZahlenNachk", new B2CustInputField( 0, 1, 1, 1, context.editItem.data.scale, 1, 4, context ) )
			.glueTo( 1 );
		if( zu ) {
			registerItem( "edtZahlenTyp", new B2CustOutputField( 0, 1, 1, 1, context.editItem.data.numtyp, 1, 4, context ) )
				.glueTo( 1 );
		} else
			registerItem( "cbxZahlenTyp", new B2CustComboBox( 0, 1, 1, 1, context.editItem.data.numtyp, 4, context ) )
				.fuellen( Const.fidNumTyp )
				.glueTo( 1 );
		// The Schlüssel panel's checkbox also binds blankwhenzeroes, but PanelFidBody builds only
		// one of the two panels for a given type.
		registerItem( "chbLeer", new B2CustCheckBox( 0, 3, 1, 1, context.editItem.data.blankwhenzeroes, "leer wenn null", 4, context ) );
		registerItem( "chbNullen", new B2CustCheckBox( 0, 4, 1, 1, context.editItem.data.withleadingzeroes, "führende Nullen", 4, context ) );
		registerItem( "chbTrennzeichen", new B2CustCheckBox( 0, 5, 1, 1, context.editItem.data.withthousandseparator, "Tausend-Trennzeichen", 4, context ) );
		registerItem( "chbVorzeichen", new B2CustCheckBox( 0, 6, 1, 1, context.editItem.data.withsign, "mit Vorzeichen", 4, context ) );
	}

}
