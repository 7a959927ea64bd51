/*
 * Shows the laptop sync checkbox and, once it is set, a Prüfung field whose options depend on data
 * type and category. The checkbox fires REFR. The Prüfung field is built only if laptopsyncfeld is
 * true when this constructor runs.
 */
package de.ixnovo.Kai.client.freeitemsdef;

import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustCheckBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustComboBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Panel für Laptopsynchronisation
 *
 */

class PanelFidLaptop extends B2CustSubPanel  {
	
	static int[] myColumns = { 12, 2, 12, 2, 12, 2, 12, 2, 12 };
	static int[] myRows = { 4, 6 };
	
	public PanelFidLaptop( int x, int y, int width, int height, boolean zu, Map<String, DtaRubrik> mapRubrik, ContextFid context ) {
		super( x, y, width, height, myRows, myColumns, context );
		
		registerItem( "lblLaptopSynchronisieren", new B2CustPlainText( 0, 0, 1, 1, "synchronisieren", 1, context ) );
		registerItem( "chbLaptopSynchronisieren", new B2CustCheckBox( 0, 1, 1, 1, context.editItem.data.laptopsyncfeld, "", 4, context ) )
			.sperren( zu )
			.defineAction( "REFR" );
		
		// LinkedHashMap keeps insertion order, so option "1" always comes first. Option "2" is
		// added only for data type Text with category Formel; for example, Text with Werte, or
		// Zahlen with Formel, offer only "1".
		Map<String,String> mapPflicht = new LinkedHashMap< >();
		mapPflicht.put( "1", Const.pflichtBez.get( 0 ) );
		if( context.editItem.data.datatyp.toString().trim().equals( "Text" ) && context.editItem.data.kategorie.toString().trim().equals( "Formel" ) )
			mapPflicht.put( "2", Const.pflichtBez.get( 1 ) );
		
		if( context.editItem.data.laptopsyncfeld.isTrue() ) {
			registerItem( "lblLaptopPruefung", new B2CustPlainText( 2, 0, 1, 1, "Prüfung", 1, context ) );
			// In mode 3 the stored laptoppflichtfeld is shown as it is, without the option list.
			if( zu ) {
				registerItem( "edtLaptopPruefung", new B2CustOutputField( 2, 1, 1, 1, context.editItem.data.laptoppflichtfeld, 1, 4, context ) );
			} else
				registerItem( "cbxLaptopPruefung", new B2CustComboBox( 2, 1, 1, 1, context.editItem.data.laptoppflichtfeld, 4, context ) )
					.fuellen( mapPflicht );
		}
	}

}
