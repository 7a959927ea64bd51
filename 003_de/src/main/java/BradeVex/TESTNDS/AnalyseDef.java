/*
 * Builds a two-level tree of info nodes from input lines whose ID is split at "-": the first part
 * keys a level-1 node and the second part keys a level-2 node, which stores the line's ID, name
 * and fields. initialize must run before analyseI because it sets the flags analyseI reads.
 * saveID0 and saveID1 persist between calls so that consecutive lines can reuse the current right
 * outer node instead of adding a new level-1 node.
 */
package BradeVex.TESTNDS;

import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.javaPrint.AbstractDefNDS;
import de.ixnovo.javaPrint.B2InfoNode;
import de.ixnovo.javaPrint.B2LineNDS;
import de.ixnovo.javaPrint.NDSNodeID;

import java.util.Iterator;

public class AnalyseDef extends AbstractDefNDS 
{
	private String saveID0 = "";
	private String saveID1 = "";

	private boolean onlyFilled;
	private boolean onlyDef;

	public void initialize() throws Exception
	{
		// Any value other than the exact string "false" turns the flag on, so "true" and "no" both
		// enable it.
		onlyFilled = !properties.getProperty("onlyFilled", "false").equals("false");
		onlyDef = !properties.getProperty("onlyDef", "false").equals("false");
	}
	
	public void analyseI( B2LineNDS lin ) throws Exception
	{
		// ---------- Level1 ----------
		String[] id = lin.getID().split("-");
		NDSNodeID nodeID = new NDSNodeID( 1, id[0] );
		B2InfoNode node = null;

		if ( onlyDef )
		{
			node = root.findChildNodeExpensive ( nodeID );
		}
		else
		{
			// The node is reused only for the same first part with a second part sorting after the
			// last one. For example, "A-02" after "A-01" reuses the node, while "A-01" after
			// "A-02" stores the new parts and adds a fresh level-1 node.
			if ( id[0].equals(saveID0) && id[1].compareTo(saveID1) > 0 )
			{
				saveID1 = id[1];
				node = getRightOuterNode();
			}
			else
			{
				saveID0 = id[0];
				saveID1 = id[1];
			}
		}

		if ( node == null )
		{
			node = root.addNode( nodeID, null );
			B2DataElementStringItem s = new B2DataElementStringItem( id[0].length() );
			s.setContent( id[0] );
			node.putItem( "ID", s );
		}
		setRightOuterNode( node );

		// ---------- Level2 ----------
		nodeID = new NDSNodeID( 2, id[1] );
		if ( onlyDef )
		{
			node = root.findChildNodeExpensive ( nodeID );
		}
		else
		{
			// Without onlyDef, the level-2 search is limited to the current level-1 node.
			node = getRightOuterNode().findChildNode( nodeID );
		}

		if ( node == null )
		{
			node = getRightOuterNode().addNode( nodeID, null );

			B2DataElementStringItem s = new B2DataElementStringItem( lin.getID().length() );
			s.setContent( lin.getID() );
			node.putItem( "ID", s );
			
			s = new B2DataElementStringItem( lin.getName().length() );
			s.setContent( lin.getName() );
			node.putItem( "Name", s );
		}

		// ---------- Felder ----------
		if ( node != null )
		{
			Iterator it = lin.getFieldNames();
			while ( it.hasNext() )
			{
				String fieldName = it.next().toString();
				// Each field is stored as "content;description".
				String d = lin.getFieldContent(fieldName) + ";" + lin.getFieldDef(fieldName).getBezeichnung();
				
				B2DataElementStringItem data = new B2DataElementStringItem( d.length() );
				data.setContent( d );

				// irgend eine der definierten Methoden, um festzustellen, ob ein Feld belegt ist!
				// entweder über ItemType, oder über isnull (über Explorer bei Abfrage von Kerndaten)
				// oder über isnull über getForXML
				// oder über Trimmen des Inhaltes...
				boolean isFilled = lin.getFieldContent(fieldName).trim().length() > 0;
				boolean isNull = ! isFilled;
				if ( isFilled )
				{
					// aus dem Inhalt lesen, ob dieser eine Zahl ist, und wenn ja, gucken, ob 0!
					B2DataElementDecimalItem numData = new B2DataElementDecimalItem( 12, 4, 0 );
					try
					{
						numData.fromExternalString(lin.getFieldContent(fieldName).trim() );
						isNull = numData.getContentUnscaled() == 0L;
					}
					catch ( Exception e )
					{
						isNull = false;
					}
				}

				// With onlyFilled, fields that are blank or numerically zero are skipped, and all
				// other fields are stored.
				if ( onlyFilled )
				{
					if ( onlyFilled && isFilled && !isNull )
						node.putItem( fieldName, data );
				}
				else
					node.putItem( fieldName, data );
			}
		}
	}
}
