/*
 * Handles requests by passing them to an SAPApplication instance, and offers static helpers for
 * exporting assets. getExportString creates a new asset number and writes a coupling key into the
 * field map. It then maps the fields into a data group loaded from the export resource and turns
 * that group into a fixed-width record through putToBuf, where empty values are written as slash
 * fills. The field names that the static methods share are read once, at class load, from the XML
 * configuration.
 */
package de.ixnovo.sap3;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.halloServer.AbstractApplication;

import java.util.Iterator;
import java.util.Map;

/**
 * Anwendungsspezifische Klasse
 */
public class Application extends AbstractApplication
{
	/**
	 * The seed is the current time in units of 100 ms at class load, so numbers from a new load
	 * start above those of an earlier one.
	 */
	private static long baseAnlNr = System.currentTimeMillis()/100;
	private static String mandantFieldName = XML.getValueFromDocument( "sap3", "Export", "//feld[dbfieldname='MANDANT']", "./@name" );
	private static String bucKrFieldName = XML.getValueFromDocument( "sap3", "Export", "//feld[dbfieldname='KEY_COMPANYCODE']", "./@name" );
	private static String assetFieldName = XML.getValueFromDocument( "sap3", "Export", "//feld[dbfieldname='GENERALDATA_ASSET']", "./@name" );
	private static String subNumberFieldName = XML.getValueFromDocument( "sap3", "Export", "//feld[dbfieldname='GENERALDATA_SUBNUMBER']", "./@name" );
	/**
	 * Unlike the others, this name comes from the "sapa" Dialog resource.
	 */
	private static String abgangFieldName = XML.getValueFromDocument( "sapa", "Dialog", "//feld[dbfieldname='POSTINGINFORMATION@DEACT_DATE']", "./@name" );

	private SAPApplication sapApplication = new SAPApplication();
	/**
	 * Translates the names returned by a group's field-name iterator into the names used to look
	 * items up in putToBuf.
	 */
	private static Map<String,String> fnMapping = XML.getATF2FNMapping( "sap3", "Export" );
	
	@Override
	public void destroy()
	{
		sapApplication.destroy();
	}

	@Override
	public void execute(B2ByteBuffer request, B2ByteBuffer response)
	{
		sapApplication.execute( request, response );
	}

	public static boolean canDialogNeuanlage()
	{
		return true;
	}
	
	public static boolean canAnlagenAbgleich()
	{
		return true;
	}
	
	public static boolean canDialogVerbinden()
	{
		return true;
	}
	
	public static boolean canDirektUeberleitung()
	{
		return true;
	}
	
	public static synchronized String createNewAnlNum()
	{
		// Post-increment hands out each value once per class load; the method is synchronized,
		// so concurrent callers get distinct numbers.
		String newNum = ""+baseAnlNr++;
		
		// Left-pads the number with zeros to 12 characters, e.g. 11 digits "17000000000" become
		// "017000000000".
		String fill = B2Convert.fill( "", 12-newNum.length(), '0' );
		newNum = fill + newNum;
		
		return newNum;
	}
	
	public static String[] getExportString( int lineNr, Map<String,AnlTabField> mFields, String exportKoppelFieldName )
	{
		String assetNum = createNewAnlNum();

		// The coupling key is mandant + company code + asset number + "0000", e.g. "100" + "1000"
		// + "017000000000" + "0000".
		if ( exportKoppelFieldName != null && mandantFieldName != null && bucKrFieldName != null )
		{
			String mandant = mFields.get( mandantFieldName ).getStringValue();
			String bucKr = mFields.get( bucKrFieldName ).getStringValue();
			AnlTabField atf = mFields.get( exportKoppelFieldName );
			atf.setStringValue(
					mandant + bucKr + assetNum + "0000" );
		}
		
		B3DataGroupItem grp = new B3DataGroupItem();
		XML.registerItemsFromResource( "sap3", "Export", grp, true, false, true );
		XML.mapAtf2AnlDta(mFields, grp);

		// These two items are removed so they are not written into the record.
		grp.deRegister( "A0001" );
		grp.deRegister( "A0002" );

		B2ByteBuffer bbuf = new B2ByteBuffer();
		putToBuf( grp, bbuf );

		// The asset and sub-number fields are set only after the group was mapped and written, so
		// these values update the map but not the record.
		if ( assetFieldName != null )
		{
			AnlTabField atf = mFields.get( assetFieldName );
			atf.setStringValue( assetNum );
		}
		
		if ( subNumberFieldName != null )
		{
			AnlTabField atf = mFields.get( subNumberFieldName );
			atf.setStringValue( "0000" );
		}
		
		return new String[]{bbuf.toString()};
	}

	/**
	 * Walks the group in iterator order and writes nested groups inline by recursion; items of any
	 * other type add nothing.
	 */
	private static void putToBuf( B3DataGroupItem grp, B2ByteBuffer buf )
	{
		Iterator<?> it = grp.fieldNameIterator();

		while ( it.hasNext() )
		{
			B2DataItem dItem = grp.getItemByFieldName( fnMapping.get( it.next().toString() ) );
			if ( dItem instanceof B3DataGroupItem )
			{
				putToBuf( (B3DataGroupItem)dItem, buf );
			}
			else if ( dItem instanceof B2DataElementDecimalItem )
			{
				B2DataElementDecimalItem decimalItem = (B2DataElementDecimalItem)dItem;
				// An unscaled value of zero means no amount, so a slash fill of the external
				// length is written instead of digits.
				if ( decimalItem.getContentUnscaled() == 0 )
				{
					buf.add( B2Convert.fill( "/", decimalItem.extLen() ) );
				}
				else
				{
					buf.add( B2Convert.fill( decimalItem.toExternalString().trim(), decimalItem.extLen() ) );
				}
			}
			else if ( dItem instanceof B2DataElementIntegerItem )
			{
				B2DataElementIntegerItem integerItem = (B2DataElementIntegerItem)dItem;
				if ( integerItem.getContent() == 0 )
				{
					buf.add( B2Convert.fill( "/", integerItem.extLen() ) );
				}
				else
				{
					buf.add( B2Convert.fill( integerItem.toExternalString().trim(), integerItem.extLen() ) );
				}
			}
			else if ( dItem instanceof B2DataElementDateItem )
			{
				B2DataElementDateItem dateItem = (B2DataElementDateItem)dItem;
				// A blank date is written as a slash fill of width 8, matching the date's fixed
				// width.
				if ( dateItem.getContent().trim().length() == 0 )
				{
					buf.add( B2Convert.fill( "/", 8 ) );
				}
				else
				{
					buf.add( dateItem.toInternalString() );
				}
			}
			else if ( dItem instanceof B2DataElementStringItem )
			{
				B2DataElementStringItem stringItem = (B2DataElementStringItem)dItem;
				if ( stringItem.getContent().trim().length() == 0 )
				{
					buf.add( B2Convert.fill( "/", stringItem.extLen() ) );
				}
				else
				{
					buf.add( stringItem.toInternalString() );
				}
			}
		}
	}
	
	/**
	 * @param mFields diese Hashmap enthält die AnlTabField-Objekte
	 * @return literal
	 */
	public static String getAbgangText( Map<String,AnlTabField> mFields )
	{
		// Yields "abgegangen" only when the field exists and holds non-blank text, otherwise an
		// empty string.
		AnlTabField atf = mFields.get( abgangFieldName );
		if ( atf != null && atf.getStringValue().trim().length() > 0 )
			return "abgegangen";
		return "";
	}
}
