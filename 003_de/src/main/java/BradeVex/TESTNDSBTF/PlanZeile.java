/*
 * Holds one plan row as a sorted set of field names plus a table of their values. add with a line
 * copies its fields, and a later line overwrites values with the same name. add with another row
 * folds that row in, counts it and combines shared fields through merge. zeigDich prints the
 * fields in name order, and getSackon supplies the grouping key.
 */
package BradeVex.TESTNDSBTF;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.javaPrint.B2LineNDS;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Ein MAP im MAP
 */

class PlanZeile
{
	TreeSet fieldNames = new TreeSet();
	Hashtable values = new Hashtable();
	int countPlanZeilen;

	void add( B2LineNDS lin ) throws Exception
	{
		Iterator it = lin.getFieldNames();
		while ( it.hasNext() )
		{
			String fieldName = ((String)it.next()).trim();
			fieldNames.add( fieldName );
			values.put( fieldName, lin.getFieldContent( fieldName ) );
		}
	}
	
	void add( PlanZeile that ) throws Exception
	{
		// Counts merged rows, not lines, so a group built from three AA-6 rows shows Planzeilen:
		// 3.
		countPlanZeilen ++;

		Iterator it = that.fieldNames.iterator();
		while ( it.hasNext() )
		{
			String fieldName = (String)it.next();
			if ( fieldNames.contains( fieldName ) )
			{
				values.put( fieldName,
					merge((String)values.get( fieldName ),
						  (String)that.values.get( fieldName ) ) );
			}
			else
			{
				fieldNames.add( fieldName );
				values.put( fieldName, that.values.get( fieldName ) );
			}
		}
	}
	
	String merge( String value1, String value2 ) throws Exception
	{
		// Merging needs both values to have the same width; unequal lengths fail the whole add.
		if ( value1.length() != value2.length() )
			throw new Exception( "Fehler 001" );

		// A comma marks a decimal value: both are parsed with two decimals, summed and fitted back
		// to value1's width; if parsing fails, the code falls through to the text comparison
		// below.
		if ( value1.indexOf(",") >= 0 )
		{
			B2DataElementDecimalItem dItem1 = new B2DataElementDecimalItem(14,2,1, true, false, false);
			B2DataElementDecimalItem dItem2 = new B2DataElementDecimalItem(14,2,1, true, false, false);
			try
			{
				dItem1.fromExternalString(value1);
				dItem2.fromExternalString(value2);
				dItem1.setContentUnscaled( dItem1.getContentUnscaled() + dItem2.getContentUnscaled() );
				return( formString(dItem1.toString(), value1.length()) );
			}
			catch( Exception e )
			{
			}
		}

		// Equal values stay; differing ones become # padded with blanks to the same width, e.g. a
		// 5-character field becomes # plus four blanks.
		if ( value1.equals( value2 ) )
			return value1;

		return( formString("#", value1.length()) );
	}
	
	void zeigDich()
	{
		B2Protocol.protocol("----------");
		B2Protocol.protocol("Planzeilen: " + countPlanZeilen);
		Iterator it = fieldNames.iterator();
		while ( it.hasNext() )
		{
			String fieldName = (String)it.next();
			StringBuffer sb = new StringBuffer();
			sb.append(formString(fieldName, 15));
			sb.append("=");
			sb.append((String)values.get(fieldName));
			sb.append("; ");
			B2Protocol.protocol(new String(sb));
		}
		B2Protocol.protocol("----------");
	}

	String getSackon()
	{
		return (String)values.get( "HP-SACKON" );
	}

	/**
	 * Pads s with blanks and cuts it to exactly len characters.
	 */
	private String formString( String s, int len )
	{
		// Appends blanks in chunks and then cuts, so longer text is truncated: ABCDEFG with length
		// 3 gives ABC.
		while ( s.length() < len )
			s = s + "              ";
		return s.substring( 0, len );
	}
}
