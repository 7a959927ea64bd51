/*
 * Builds the scrollable edit form for one free item definition held in the ContextFid, reading and
 * writing the fields of context.editItem. The constructor lays the form out top to bottom,
 * advancing a row cursor after each section. Which sub-panels and field kinds appear depends on
 * the item's current data type, category and rubric, and on context.mode. Mode 3 locks or replaces
 * every editable control, and only mode 1 allows the name to be edited.
 */
package de.ixnovo.Kai.client.freeitemsdef;

import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.cache.RubrikCache;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustComboBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollPanel;

import java.util.Map;
import java.util.TreeMap;

class PanelFidBody extends B2CustScrollPanel  {
	
	/**
	 * The seven column widths add up to 100; labels go in column 1, the main fields in column 3
	 * and the right-hand fields in column 5.
	 */
	static int[] myColumns = { 1, 14, 3, 14,  2, 63, 3 };
	static int[] myRows = { 1 };
	
	public PanelFidBody( int x, int y, int width, int height, ContextFid context ) {
		super( x, y, width, height, myRows, myColumns, 100, myColumns.length, context );
		DialogController dc = DialogController.getInstance();

		// When true, combo boxes become output fields and the other inputs and sub-panels are
		// locked.
		boolean zu = context.mode==3;
		// Row cursor for the layout; each section reads it and then advances it by that section's
		// height.
		int lineCount = 4;
		
		Map<String, DtaRubrik> mapRubrik = dc.cacheManager.get(RubrikCache.class).getAll(context.editItem.pKey.typeKey.hauptTypeKey.manHH, CacheFilterModes.FLAT);
		// Looks up the item's rubric by its external string; the result is null if the map has no
		// entry, and the later checks allow for that.
		DtaRubrik dtaRubrik = mapRubrik.get( context.editItem.data.rubrik.toExternalString() );

		registerItem( "lblName", new B2CustPlainText( 1, lineCount, 1, 10, "Name", 1, context ) );
		registerItem( "edtName", new B2CustInputField( 3, lineCount, 1, 10, context.editItem.pKey.name, 1, 4, context )
			.sperren( context.mode!=1 )
			).markAsDefaultFocus();

		// Right-hand labels sit four rows above their field, so this label lands on row 0.
		registerItem( "lblBezeichnung", new B2CustPlainText( 5, lineCount-4, 1, 10, "Bezeichnung", 1, context ) );
		registerItem( "edtBezeichnung", new B2CustInputField( 5, lineCount, 1, 10, context.editItem.data.bezeichnung, 1, 4, context )
				.sperren(zu)
			).markAsDefaultFocus();
		lineCount += 14;

		registerItem( "lblDatentyp", new B2CustPlainText( 1, lineCount, 1, 10, "Datentyp", 1, context ) );
		if( zu ) {
			registerItem( "edtDatentyp", new B2CustOutputField( 3, lineCount, 1, 10, context.editItem.data.datatyp, 1, 4, context ) );
		} else
			registerItem( "cbxDatentyp", new B2CustComboBox( 3, lineCount, 1, 10, context.editItem.data.datatyp, 4, context ) )
				.defineAction( "CHDT" )
				.fuellen( Const.fidDataTypes );
		// Chooses the sub-panel by an exact match on the trimmed type text; any other type gets no
		// sub-panel and only 10 spacer rows. For example, "Zahlen" moves the cursor from 18 to 48,
		// and the step below then puts Kategorie on row 52.
		if( context.editItem.data.datatyp.toString().trim().equals( "Text" ) ) {
			registerItem( new PanelFidDTText( 5, lineCount-4, 1, 10, context ) )
				.sperren(zu);
			lineCount += 10;
		} else if( context.editItem.data.datatyp.toString().trim().equals( "Zahlen" ) ) {
			registerItem( new PanelFidDTZahlen( 5, lineCount-4, 1, 30, zu, context ) )
				.sperren(zu);
			lineCount += 30;
		} else if( context.editItem.data.datatyp.toString().trim().equals( "Schlüssel" ) ) {
			registerItem( new PanelFidDTKey( 5, lineCount-4, 1, 15, zu, context ) )
				.sperren(zu);
			lineCount += 15;
		} else if( context.editItem.data.datatyp.toString().trim().equals( "Datum" ) ) {
			registerItem( new PanelFidDTDatum( 5, lineCount-4, 1, 10, zu, context ) )
				.sperren(zu);
			lineCount += 10;
		} else if( context.editItem.data.datatyp.toString().trim().equals( "Multi" ) ) {
			registerItem( new PanelFidDTMulti( 5, lineCount-4, 1, 10, context ) )
				.sperren(zu);
			lineCount += 10;
		} else
			lineCount += 10;
			
		lineCount += 4;
		registerItem( "lblKategorie", new B2CustPlainText( 1, lineCount, 1, 10, "Kategorie", 1, context ) );
		if( zu ) {
			registerItem( "edtKategorie", new B2CustOutputField( 3, lineCount, 1, 10, context.editItem.data.kategorie, 1, 4, context ) );
		} else
			registerItem( "cbxKategorie", new B2CustComboBox( 3, lineCount, 1, 10, context.editItem.data.kategorie, 4, context ) )
				.defineAction( "REFR" )
				.fuellen( context.catList );
		// "Formel" and "Werte2" both use the formula panel.
		if( context.editItem.data.kategorie.toString().trim().equals( "Formel" ) || context.editItem.data.kategorie.toString().trim().equals( "Werte2" ) ) {
			registerItem( new PanelFidCatFormel( 5, lineCount-4, 1, 25, context ) )
				.sperren(zu);
			lineCount += 25;
		} else if( context.editItem.data.kategorie.toString().trim().equals( "Werte" ) ) {
			registerItem( new PanelFidCatWerte( 5, lineCount-4, 1, 25, context ) )
				.sperren(zu);
			lineCount += 25;
		} else
			lineCount += 10;
			
		lineCount += 4;
		registerItem( "lblRubrik", new B2CustPlainText( 1, lineCount, 1, 10, "Rubrik", 1, context ) );
		// The rubric is shown read-only when the form is locked, or in mode 2 when the current
		// rubric has bewegung set, so such an item cannot change its rubric.
		if( zu || (context.mode==2 && dtaRubrik != null && dtaRubrik.data.bewegung.isTrue()) )  {
			registerItem( "edtRubrik", new B2CustOutputField( 3, lineCount, 1, 10, context.editItem.data.rubrik, 1, 4, context ) );
		} else if( context.mode==1 ) {
			registerItem( "cbxRubrik", new B2CustComboBox( 3, lineCount, 1, 10, context.editItem.data.rubrik, 4, context ) )
				.fuellen( mapRubrik )
				.defineAction( "CBXR" );
		} else {
			// beim Ändern nur Rubriken ohne Bewegung anbieten
			Map<String, DtaRubrik> mapNotBewegungenRubrik = new TreeMap<>();
			// Copies only the entries whose bewegung is false; the TreeMap keeps the choices
			// sorted by key.
			for( Map.Entry<String, DtaRubrik> entry : mapRubrik.entrySet() ) {
				if( entry.getValue().data.bewegung.isFalse() )
					mapNotBewegungenRubrik.put(entry.getKey(), entry.getValue());
			}
			registerItem( "cbxRubrik", new B2CustComboBox( 3, lineCount, 1, 10, context.editItem.data.rubrik, 4, context ) )
				.fuellen( mapNotBewegungenRubrik );
		}
		registerItem( "lblPos", new B2CustPlainText( 5, lineCount-4, 1, 10, "Position", 1, context ) );
		registerItem( "edtPos", new B2CustInputField( 5, lineCount, 1, 10, context.editItem.data.pos, 1, 4, context ) )
			.sperren(zu);
		lineCount += 14;
		
		// The Laptop section and its 14 rows are skipped when the rubric has bewegung set; it is
		// shown when the rubric is unknown (null).
		if( dtaRubrik == null || dtaRubrik.data.bewegung.isFalse() ) {
			registerItem( "lblLaptop", new B2CustPlainText( 1, lineCount, 1, 10, "Laptop", 1, context ) );
			registerItem( new PanelFidLaptop( 3, lineCount-4, 3, 10, zu, mapRubrik, context ) );
			lineCount += 14;
		}

		registerItem( "lblSonstiges", new B2CustPlainText( 1, lineCount, 1, 10, "Sonstiges", 1, context ) );
		registerItem( new PanelFidOthers( 3, lineCount-4, 3, 10, zu, mapRubrik, context ) );
		lineCount += 10;

		// Continuing the example, Werte and a shown Laptop section end the cursor at 119, which
		// becomes the row count; a shorter form is padded to 100 rows.
		setRows(Math.max( lineCount, 100));
		setUnitIncrement( 18 );
		setContextID( "PanelFidBodyScroll_SCROLA" );
	}
}
