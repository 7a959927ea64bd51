/*
 * Writes the node tree built by the analysis to the protocol instead of laying out pages. Each
 * level-1 node gets a separator and its ID. Each child gets its ID and name, then one line per
 * other field with name, description and content between > and <. getTabbedString places these
 * values in fixed text columns.
 */
package BradeVex.TESTNDS;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.javaPrint.B2InfoNode;

import java.util.Arrays;
import java.util.Enumeration;

public class LayoutDef extends AnalyseDef
{
	private String getTabbedString( String in, int from, int to )
	{
		// The result is always to characters long: in is copied from position from and cut to
		// to-from characters, e.g. AB with 8 and 16 gives 8 blanks, AB and 6 blanks.
		char[] cOut = new char[to];
		Arrays.fill( cOut, ' ' );
		
		in.getChars( 0, Math.min(in.length(), to-from), cOut, from );
		return String.valueOf(cOut);
	}
	
	public void preparePrint() throws Exception
	{
		for ( B2InfoNode node = root.getFirstChild(); node != null; node = root.getNextChild() )
		{
			B2Protocol.protocol( 0, "------------------------------------------------------------------------------------------------------------------------" );
			B2Protocol.protocol( 0, "Knoten: " + node.getData("ID") );
			
			for ( B2InfoNode childNode = node.getFirstChild(); childNode != null; childNode = node.getNextChild() )
			{
				B2Protocol.protocol( 0, getTabbedString(childNode.getData("ID"), 8, 16)
									+ " " + childNode.getData( "Name" ) );
				
				Enumeration e = childNode.dataNames();
				while ( e.hasMoreElements() )
				{
					String fieldName = e.nextElement().toString();
					if ( fieldName.equals("ID") || fieldName.equals( "Name" ) )
						continue;
					
					// Splits the content;description form written by the analysis; split drops an
					// empty trailing part, so a missing description leaves one element and a blank
					// description.
					String[] data = childNode.getItem(fieldName).toString().split(";");
					String fieldData = "";
					String fieldDescr = "";
					
					if ( data.length == 1 )
						fieldData = data[0];
					else
					{
						fieldData = data[0];
						fieldDescr = data[1];
					}

					B2Protocol.protocol( 0, getTabbedString(fieldName, 17,34) + getTabbedString(fieldDescr, 0, 50)
							+ ">" + fieldData +  "<" );
				}
			}
		}
	}
}
