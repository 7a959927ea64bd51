/*
 * Turns EDA print lines into a tree of info nodes with the levels address (EUHHEDA), main section
 * (HAUSHALT), yearly sum (SUMME) and item (POSTEN). analyseI picks a handler by the line
 * identifier. On a left page, each handler finds or creates its node, makes it the right outer
 * node and records it with addToNodeList; otherwise it takes the node via getNodeAtCurrentLine.
 * The handler then copies the line's numbered fields into named items of that node. jahrIdx links
 * analysePOSTEN, which creates numbered SUMME nodes, and analyseSUMME, which fills the latest one.
 */
package BradeVex.EUHHEDA;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.javaPrint.AbstractDefEDA;
import de.ixnovo.javaPrint.B2InfoNode;
import de.ixnovo.javaPrint.B2LineEDA;
import de.ixnovo.javaPrint.BaseNodeID;
import de.ixnovo.javaPrint.EDANodeID;

public abstract class AnalyseDef extends AbstractDefEDA
{
	// Ebenen
	protected static final int ROOT     = 0;
	protected static final int EUHHEDA  = 1; // Adresse
	protected static final int HAUSHALT = 2; // Haupteinzelplan
	protected static final int SUMME    = 3; // Summen pro Jahr
	protected static final int POSTEN   = 4; // Einzelposten (je Jahr)

	/**
	 * Number of the last SUMME node created by analysePOSTEN; ids run SUMME1, SUMME2 and so on, so
	 * SUMME0 is never created here.
	 */
	private int jahrIdx = 0;

	/**
	 * Analysedefinitionen
	 * 
	 */
	public AnalyseDef()
	{
		super();

		// Names are registered at indexes equal to the level constants, in ascending order.
		nodeTypeNames.add( ROOT, "ROOT");
		nodeTypeNames.add( EUHHEDA, "EUHHEDA");
        nodeTypeNames.add( HAUSHALT, "HAUSHALT");
        nodeTypeNames.add( SUMME, "SUMME");
        nodeTypeNames.add( POSTEN, "POSTEN");
	}

	public void analyseI( B2LineEDA lin) throws Exception
	{
		boolean
		    bOk = false;
		
		try
		{
		    // Called before the identifier check, so the line position advances for every line,
		    // including ones no handler accepts.
		    nextLine();
			
			String id = lin.linedef.identifier;
			
			if (id.equals("1SK1101")) 		// Kopfzeile
				bOk = analyseSeite( lin);
			else if (id.equals("1SK1001") || // Bl.1
					 id.equals("1SK1002") || // Bl.2
					 id.equals("1SK0905"))   // Bl.30
				bOk = analyseEUHHEDA( lin);
			else if (id.equals("1GK0602") || // Bl.5
					 id.equals("1GK0603"))   // Bl.7
				bOk = analyseHAUSHALT( lin);
			else if (id.equals("1GF0502") || // Bl.9
					 id.equals("1GF0602"))   // 11
				bOk = analyseSUMME( lin);
			else if (id.equals("1PO0101"))	 // 12
				bOk = analysePOSTEN( lin);
			
			// Unknown identifiers and handlers that find no node both end here; the raw line is
			// logged at level 200 and processing continues.
			if (!bOk)
                B2Protocol.protocol(200, "==>" + lin.zeile);
		}
		catch (Exception e)
		{    
			B2Protocol.protocol("----------------------------------");
            B2Protocol.protocol("Fehler in Zeile:\n" + lin.zeile + "\n");        
            B2Protocol.getInstance().error(e);    
            B2Protocol.protocol("----------------------------------");
			
			throw e;
		}
	}
	
    private boolean analyseEUHHEDA( B2LineEDA lin) throws Exception
    {
        B2InfoNode
            node = null;
        
        BaseNodeID
            id;
        
        if (isLeftPage())
        {
            // Only block 1 opens an address node, keyed by field 010; if root already finds one
            // with that key, it is reused instead of a new node being attached under the right
            // outer node.
            if (lin.linedef.identifier.equals("1SK1001")) // Block 1
            {	
			    // neuer Knoten
				// kommt auf die root-Ebene
				id = new EDANodeID( EUHHEDA, lin, new String[] { "010"} );
				node = root.findChildNode( id); 
		        if (node == null)
				{	
				    node = getRightOuterNode().addNode(id, null);
				    setRightOuterNode( node);
				}
            }
			else
			{	
			    node = getRightOuterNode();
				// Blocks 2 and 30 join the current address node; if the right outer node is of
				// another level, the line is rejected.
				if (node.getID().getType() != EUHHEDA) node = null;
			}
			
			if (node != null) addToNodeList( node);
        }
		else
		{	
			node = getNodeAtCurrentLine();
		}
		
        if (node != null)
        {	
			if (lin.linedef.identifier.equals("1SK1001")) node.addItem( lin, "010", "KOBEZ1");
			else
			if (lin.linedef.identifier.equals("1SK1002")) node.addItem( lin, "011", "KOBEZ2");
			else
			if (lin.linedef.identifier.equals("1SK0905"))
			{
				// Block 30 carries eleven year values, fields 030 to 040, stored as JAHR1 to
				// JAHR11.
				node.addItem( lin, "030", "JAHR1");
				node.addItem( lin, "031", "JAHR2");
				node.addItem( lin, "032", "JAHR3");
				node.addItem( lin, "033", "JAHR4");
				node.addItem( lin, "034", "JAHR5");
				node.addItem( lin, "035", "JAHR6");
				node.addItem( lin, "036", "JAHR7");
				node.addItem( lin, "037", "JAHR8");
				node.addItem( lin, "038", "JAHR9");
				node.addItem( lin, "039", "JAHR10");
				node.addItem( lin, "040", "JAHR11");
			}
            return true;
        }
        return false;
    }

    private boolean analyseHAUSHALT( B2LineEDA lin) throws Exception
    {
        B2InfoNode
            node = null;
        
        BaseNodeID
        	id;
        
        if (isLeftPage())
        {
            // A main-section node is keyed by fields 061 and 054 together and is reused when root
            // already finds that key.
            if (lin.linedef.identifier.equals("1GK0602")) // Block 5
            {
				// neuer Knoten
				// kommt unter EUHHEDA
				id = new EDANodeID( HAUSHALT, lin, new String[] { "061", "054"} );
				node = root.findChildNode( id); 
		        if (node == null)
				{	
				    node = getRightOuterNode().addNode(id, null);
				    setRightOuterNode( node);
				}
			}
			else
			{	
				node = getRightOuterNode();
				// Block 7 is only accepted while the right outer node is a HAUSHALT node.
				if (node.getID().getType() != HAUSHALT) node = null;
			}
			
			if (node != null) addToNodeList( node);
        }
		else
		{	
			node = getNodeAtCurrentLine();
		}
		
        if (node != null)
        {
            if (lin.linedef.identifier.equals("1GK0602")) // Block 5
            {
                node.addItem( lin, "061", "TEXT1");
				node.addItem( lin, "054", "TEXT2");
			}
			else
			if (lin.linedef.identifier.equals("1SK0602")) // Block 6
			{	
                node.addItem( lin, "052", "TEXT1");
				node.addItem( lin, "057", "TEXT2");
			}
			else 
			if (lin.linedef.identifier.equals("1GK0603")) // Block 7
			{	
				node.addItem( lin, "062", "TEXT2");
				node.addItem( lin, "055", "TEXT4");
			}
            return true;
        }
        return false;
    }

    private boolean analyseSUMME( B2LineEDA lin) throws Exception
    {
        B2InfoNode
            node = null;
        
        BaseNodeID
        	id;
        
        if (isLeftPage())
        {
			// Looks up the SUMME node last created by analysePOSTEN; a sum line before any posting
			// line looks for SUMME0 and fails with an exception.
			id = new EDANodeID( SUMME, "SUMME" + jahrIdx);
			node = root.findChildNode( id);
			if (node == null)
			{
				throw new Exception( "Kein 1GF0502/1GF0602 gefunden");
			}
			// With the sum node as right outer node, the next posting line sees a non-POSTEN node
			// and opens a new SUMME node beneath it.
			setRightOuterNode( node);

			if (node != null) addToNodeList( node);
        }
		else
		{	
			node = getNodeAtCurrentLine();
		}

		if (node != null)
        {	
			if (lin.linedef.identifier.equals("1GF0502"))
			{	
				// 1GF0502 fills total 500 and the twelve monthly columns 501 to 512, then adds
				// fields 598 to 600.
				node.addItem( lin, "500", "SUMT" );
				node.addItem( lin, "501", "SP01" );
				node.addItem( lin, "502", "SP02" );
				node.addItem( lin, "503", "SP03" );
				node.addItem( lin, "504", "SP04" );
				node.addItem( lin, "505", "SP05" );
				node.addItem( lin, "506", "SP06" );
				node.addItem( lin, "507", "SP07" );
				node.addItem( lin, "508", "SP08" );
				node.addItem( lin, "509", "SP09" );
				node.addItem( lin, "510", "SP10" );
				node.addItem( lin, "511", "SP11" );
				node.addItem( lin, "512", "SP12" );

				node.addItem( lin, "598", "HHJT");
				node.addItem( lin, "599", "JAHR" );	
				node.addItem( lin, "600", "DOPPKT");
			}
			else
			if (lin.linedef.identifier.equals("1GF0602"))
			{	
				node.addItem( lin, "600", "SUMT" );
				node.addItem( lin, "601", "SP01" );
				node.addItem( lin, "602", "SP02" );
				node.addItem( lin, "603", "SP03" );
				node.addItem( lin, "604", "SP04" );
				node.addItem( lin, "605", "SP05" );
				node.addItem( lin, "606", "SP06" );
				node.addItem( lin, "607", "SP07" );
				node.addItem( lin, "608", "SP08" );
				node.addItem( lin, "609", "SP09" );
				node.addItem( lin, "610", "SP10" );
				node.addItem( lin, "611", "SP11" );
				node.addItem( lin, "612", "SP12" );
			}
            return true;
        }
        return false;
    }

    private boolean analysePOSTEN( B2LineEDA lin) throws Exception
    {
        B2InfoNode
            node = null;
        
        BaseNodeID
        	id;
        
        if (isLeftPage())
        {
			node = getRightOuterNode();
			// The first posting after any non-posting node opens a new SUMME node, so consecutive
			// postings share one sum node and jahrIdx counts these groups.
			if (node.getID().getType() != POSTEN)
			{	
			    // neuer Summen-Knoten fuer 12 Monate
				id = new EDANodeID( SUMME, "SUMME" + (++jahrIdx) );
				if (root.findChildNode( id) != null) throw new Exception( "1GK0502 bereits vorhanden!!");
				node = node.addNode( id, null);
				setRightOuterNode( node);
			}

			// neuer Posten-Knoten
			id = new EDANodeID( POSTEN, lin, new String[] { "200"} );
			// Each posting line gets its own node keyed by field 200, added through the current
			// right outer node, which then points at it.
			node = getRightOuterNode().addNode( id, null);
			setRightOuterNode( node);

			if (node != null) addToNodeList( node);
        }
		else
		{	
			node = getNodeAtCurrentLine();
		}

		if (node != null)
        {	
			// Field 200 is split into words after collapsing whitespace runs, e.g. "Miete   Buero
			// A7" gives POS1 "Miete", POS2 "Buero" and POS3 "A7", each item sized to its word.
			String[] text = lin.getFieldContent( "200").replaceAll("\\s+", " ").split( " ");
			for (int i = 0; i < text.length; i++)
			{
				B2DataElementStringItem stringItem = new B2DataElementStringItem( text[i].length());
				stringItem.setContent( text[i]);
				node.putItem( "POS" + (i+1), stringItem);
			}

			// Fields 201 to 212 become the twelve monthly values SP01 to SP12.
			node.addItem( lin, "201", "SP01");
			node.addItem( lin, "202", "SP02");
			node.addItem( lin, "203", "SP03");
			node.addItem( lin, "204", "SP04");
			node.addItem( lin, "205", "SP05");
			node.addItem( lin, "206", "SP06");
			node.addItem( lin, "207", "SP07");
			node.addItem( lin, "208", "SP08");
			node.addItem( lin, "209", "SP09");
			node.addItem( lin, "210", "SP10");
			node.addItem( lin, "211", "SP11");
			node.addItem( lin, "212", "SP12");
			
            return true;
        }
        return false;
    }
}
