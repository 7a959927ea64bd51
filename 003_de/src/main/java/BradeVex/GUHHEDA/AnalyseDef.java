package BradeVex.GUHHEDA;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.javaPrint.AbstractDefEDA;
import de.ixnovo.javaPrint.B2InfoNode;
import de.ixnovo.javaPrint.B2LineEDA;
import de.ixnovo.javaPrint.BaseNodeID;
import de.ixnovo.javaPrint.EDANodeID;

public abstract class AnalyseDef extends AbstractDefEDA {
	// Knoten-Idents
	protected final static int ROOT = 0;
	protected final static int GUHHEDA = 1;
	protected final static int DATEN   = 2;

	/**
	 * Marker stored under the key IS_SUMME; the same instance is passed to putItem for every node
	 * flagged as a sum.
	 */
	private B2DataElementStringItem isSummeItem = 
		new B2DataElementStringItem(1);
	/**
	 * Template passed to addItem for amounts; tempDecimalItemWithCent differs only in its second
	 * constructor argument, 2 instead of 0.
	 */
	private B2DataElementDecimalItem tempDecimalItem = 
		new B2DataElementDecimalItem( 14, 0, 1, true, false);
	private B2DataElementDecimalItem tempDecimalItemWithCent = 
		new B2DataElementDecimalItem( 14, 2, 1, true, false);
		
	// NachschlagTabelle für die Knoten
	public AnalyseDef() {
		// Each name is added at the index equal to its type constant, in ascending order from 0,
		// so ROOT=0, GUHHEDA=1 and DATEN=2 look up their names by type.
		nodeTypeNames.add( ROOT, "ROOT");
		nodeTypeNames.add( GUHHEDA, "GUHHEDA");
		nodeTypeNames.add( DATEN, "DATEN");
	}

	/**
	 * Processes a source document line.
	 * 
	 * @param lin Line information
	 * @throws Exception If something went wrong.
	 */
	@Override
	public void analyseI(final B2LineEDA lin) throws Exception {
		try {
			// Standard-Einstiegspunkt pro Druckseite. Bitte nicht veraendern!
			nextLine();

			// An identifier matching no branch leaves result false, so the line is only logged.
			String id = lin.linedef.identifier;
			boolean result = false;
			if (id.equals("1SK1101")) { // aktuelle Berichtsarchiv-Seite
				result = analyseSeite(lin);
			} else if( 	id.equals("1SK0901") ||
						id.equals("1SK0902") ||
						id.equals("1SK0903") ||
						id.equals("1SK0904") ||
						id.equals("1SK0905") ||
						id.equals("1SK0906")) { // Dateikopf
				result = analyseGUHHEDA(lin);
			} else if (id.equals("1GF0901")) { // Dateizeile 1 Daten
				result = analyseDATEN_Zeile1( lin);
			} else if (id.equals("1GF0902")) { // Dateizeile 2 Daten
				result = analyseDATEN_Zeile2( lin);
			} else if (id.equals("1GF0903")) { // Dateizeile 3 Daten
				result = analyseDATEN_Zeile3( lin);
			} else if (id.equals("1GF0904")) { // Dateizeile 4 Daten
				result = analyseDATEN_Zeile4( lin);
			}
			// Unhandled or rejected lines go to the protocol at level 200 with the prefix ==>, and
			// processing continues.
			if( result == false) {
				B2Protocol.protocol( 200, "==>" + lin.zeile);				
			}
		} catch (Exception e) {
			// Logs the failing line and the exception, then rethrows so the caller still sees the
			// failure.
			B2Protocol.protocol("----------------------------------");
			B2Protocol.protocol("Fehler in Zeile:\n" + lin.zeile + "\n");
			B2Protocol.getInstance().error(e);
			B2Protocol.protocol("----------------------------------");
			throw e;
		}
	}
	
	private boolean analyseGUHHEDA( final B2LineEDA lin) 
		throws Exception 
	{	
		// Returns false when no GUHHEDA node is at hand or the identifier is not one of the header
		// identifiers.
		B2InfoNode node = null;
		// check if side is left page (we need to create node for right page)
		if( isLeftPage()) {
			// check identifier
			if( lin.linedef.identifier.equals( "1SK0901")) {
				// create a new node from the id lin but don't add this line.
				BaseNodeID id = new EDANodeID( GUHHEDA, lin, new String[] { "901"});
				// A node already under root with the same key, built from field 901, is reused, so
				// a repeated 1SK0901 adds no second header node.
				node = root.findChildNode( id);
				if( node == null) {
					node = getRightOuterNode().addNode( id, null);
					setRightOuterNode( node);
				}
			} else {
				// The other header lines attach only if the right outer node is a GUHHEDA node;
				// otherwise node becomes null and the line is reported unhandled.
				node = getRightOuterNode();
				if( node.getID().getType() != GUHHEDA) {
					node = null;
				}
			}
			if( node != null) { 
				// after adding the current line move to this node.
				addToNodeList( node);
			}
		} else {
			node = getNodeAtCurrentLine();
		}
		if( node != null) {
			// copy all fields from the line into the current node
			if( lin.linedef.identifier.equals( "1SK0901")) {
				node.addItem(lin,"901", "KOBEZ1" );
				if( lin.existField( "903")) 
					node.addItem(lin, "903", "EINWOHN");
				return true;
			} else if( lin.linedef.identifier.equals( "1SK0902")) {
				if( lin.existField( "301")) 
					node.addItem(lin, "301", "HHJAHR");
				if( lin.existField( "302"))
					node.addItem(lin, "302", "FIR");
				node.addItem(lin, "902", "KOBEZ2");
				return true;
			} else if( lin.linedef.identifier.equals( "1SK0903")) {
				if( lin.existField( "903")) 
					node.addItem(lin, "903", "EINWOHN");
				if( lin.existField( "904")) 
					node.addItem(lin, "904", "KOBEZ3");
				return true;
			} else if( lin.linedef.identifier.equals( "1SK0904")) {
				if( lin.existField( "903")) 
					node.addItem(lin, "903", "EINWOHN");
				return true;
			} else if( lin.linedef.identifier.equals( "1SK0905")||
					   lin.linedef.identifier.equals( "1SK0906")) {
				// Fields 102 to 104 are added without their own check, relying on field 101 being
				// present.
				if( lin.existField( "101")) {
					node.addItem(lin, "101", "GJHHAN1");
					node.addItem(lin, "102", "GJHHAN2");
					node.addItem(lin, "103", "GJHHAN3");
					node.addItem(lin, "104", "GJHHAN4");
				}
				return true;
			}
		}
		return false;
	}

	private boolean analyseDATEN_Zeile1( final B2LineEDA lin)
			throws Exception {
		// A line blank from column 14 on carries no data and is rejected; substring throws for a
		// line shorter than 14 characters, which analyseI logs and rethrows.
		if( lin.zeile.substring( 14).trim().equals( "")) {
			return false;
		}
		
		B2InfoNode node = null;
		// A sum row is recognised by field 113 starting with SUMME after trimming.
		boolean isSumme = lin.getFieldContent( "113").trim().startsWith( "SUMME");
		
		if (isLeftPage()) {
			BaseNodeID id = new EDANodeID( DATEN, lin.getFieldContent( "112"));

			if( isSumme) {
				// For a sum row, an existing node under root with the same field 112 key is
				// flagged IS_SUMME as well; a new node is still added afterwards.
				node = root.findChildNode( id);
				if( node != null) {
					node.putItem( "IS_SUMME", isSummeItem);
				}
			}
		 
			node = getRightOuterNode().addNode( id, null);
			setRightOuterNode( node);
			addToNodeList( node);
		} else {
			node = getNodeAtCurrentLine();
		}
		if( node != null) {
			node.addItem(lin,"112","TEXT11");
			node.addItem(lin,"113","TEXT12");
			node.addItem(lin,"201","BETRAG11", tempDecimalItem);
			node.addItem(lin,"202","BETREW11", tempDecimalItemWithCent);
			node.addItem(lin,"203","BETRAG12", tempDecimalItem);
			node.addItem(lin,"204","BETREW12", tempDecimalItemWithCent);
			node.addItem(lin,"205","BETRAG13", tempDecimalItem);
			node.addItem(lin,"206","BETREW13", tempDecimalItemWithCent);
			node.addItem(lin,"207","BETRAG14", tempDecimalItemWithCent);
			node.addItem(lin,"208","BETREW14", tempDecimalItemWithCent);
			
			if( isSumme) {
				node.putItem( "IS_SUMME", isSummeItem);
			}
			return true;
		}
		return false;
	}
	
	private boolean analyseDATEN_Zeile2( final B2LineEDA lin)
			throws Exception {
		if( lin.zeile.substring( 14).trim().equals( "")) {
			return false;
		}

		B2InfoNode node = null;
		if ( isLeftPage()) {
			node = getRightOuterNode();
			addToNodeList( node);
		} else {
			node = getNodeAtCurrentLine();
		}
		if( node != null) {
			node.addItem(lin,"512","TEXT21");
			node.addItem(lin,"513","TEXT22");
			node.addItem(lin,"501","BETRAG21", tempDecimalItem);
			node.addItem(lin,"502","BETREW21", tempDecimalItemWithCent);
			node.addItem(lin,"503","BETRAG22", tempDecimalItem);
			node.addItem(lin,"504","BETREW22", tempDecimalItemWithCent);
			node.addItem(lin,"505","BETRAG23", tempDecimalItem);
			node.addItem(lin,"506","BETREW23", tempDecimalItemWithCent);
			node.addItem(lin,"507","BETRAG24", tempDecimalItemWithCent);
			node.addItem(lin,"508","BETREW24", tempDecimalItemWithCent);
			return true;
		}
		return false;
	}
	
	private boolean analyseDATEN_Zeile3( final B2LineEDA lin)
			throws Exception {
		if( lin.zeile.substring( 14).trim().equals( "")) {
			return false;
		}
		// Lines whose field 123 starts with == or -- after trimming are rejected before any node
		// is touched.
		if( (lin.getFieldContent( "123").trim().startsWith( "==")) ||
			(lin.getFieldContent( "123").trim().startsWith( "--"))) {
			return false;
		}
		
		B2InfoNode node = null;
		if ( isLeftPage()) {
			node = getRightOuterNode();
			addToNodeList( node);
		} else {
			node = getNodeAtCurrentLine();
		}
		if(node != null) {
			node.addItem(lin, "122", "TEXT31");
			node.addItem(lin, "123", "TEXT32");
			return true;
		} 
		return false;
	}

	private boolean analyseDATEN_Zeile4( final B2LineEDA lin)
			throws Exception {
		if( lin.zeile.substring( 14).trim().equals( "")) {
			return false;
		}
		if( (lin.getFieldContent( "133").trim().startsWith( "==")) ||
			(lin.getFieldContent( "133").trim().startsWith( "--"))) {
			return false;
		}
		
		B2InfoNode node = null;
		if ( isLeftPage()) {
			node = getRightOuterNode();
			addToNodeList( node);
		} else {
			node = getNodeAtCurrentLine();
		}
		if(node != null) {
			node.addItem(lin, "132", "TEXT41");
			node.addItem(lin, "133", "TEXT42");
			return true;
		} 
		return false;
	}
}
