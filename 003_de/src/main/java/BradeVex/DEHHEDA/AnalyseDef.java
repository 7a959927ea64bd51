package BradeVex.DEHHEDA;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.javaPrint.AbstractDefEDA;
import de.ixnovo.javaPrint.B2InfoNode;
import de.ixnovo.javaPrint.B2LineEDA;
import de.ixnovo.javaPrint.EDANodeID;

public class AnalyseDef extends AbstractDefEDA
{
    // Knotentypen

    protected static final int     ROOT       = 0;

    protected static final int     DEHHEDA    = 1;

    protected static final int     BUDGET     = 2;

    protected static final int     POSTEN     = 3;

    /**
     * Registers the names of the node type codes at their matching indices, so the codes must stay
     * 0 to 3 in this order.
     */
    public AnalyseDef()
    {
        nodeTypeNames.add( ROOT, "ROOT" );
        nodeTypeNames.add( DEHHEDA, "DEHHEDA" );
        nodeTypeNames.add( BUDGET, "BUDGET" );
        nodeTypeNames.add( POSTEN, "POSTEN" );
    }

    @Override
	public void analyseI( B2LineEDA lin ) throws Exception
    {
        try
        {
            // Called first for every line, including lines no handler takes.
            nextLine();

            // Zeile erkennen

            String id = lin.linedef.identifier;

            // Stays false for unknown identifiers and for lines a handler declines, so these are
            // logged at level 200 with a "==>" prefix.
            boolean result = false;

            // analysieren

            if ( id.equals( "1SK0902" ) )
                result = analyseDEHHEDA( lin );

            else if ( id.equals( "1SK0910" ) || id.equals( "1SK0911" ) ||
                id.equals( "1GK0901" ) || id.equals( "1GK0902" ) )
            {
                result = analyseBUDGET( lin );
            }

            else if ( id.equals( "1PO0101" ) )
            {
                result = analysePOSTEN( lin );
            }

            // wenn nicht in analyseXXX erledigt, protokollieren

            if ( !result )
                B2Protocol.protocol( 200, "==>" + lin.zeile );
        }
        catch ( Exception e )
        {
            B2Protocol.protocol( "----------------------------------" );
            B2Protocol.protocol( "Fehler in Zeile:\n" + lin.zeile + "\n" );
            B2Protocol.getInstance().error( e );
            B2Protocol.protocol( "----------------------------------" );
            // Rethrown after logging, so the caller sees the original exception and stops
            // processing.
            throw e;
        }
    }

    private boolean analyseDEHHEDA( B2LineEDA lin ) throws Exception
    {
        B2InfoNode node = null;

        // The node is identified by field 992, so a repeated 1SK0902 line with the same value
        // reuses the node that root.findChildNode finds instead of adding another.
        EDANodeID id = new EDANodeID( DEHHEDA, lin, new String [] { "992" } );

        node = root.findChildNode( id );

        if ( node == null )
        {
            // A new DEHHEDA node hangs under the current right outer node and becomes the new
            // right outer node.
            node = getRightOuterNode().addNode( id, null );

            setRightOuterNode( node );
        }

        if ( node != null )
            addToNodeList( node );

        if ( node != null && lin.linedef.identifier.equals( "1SK0902" ) )
        {
            node.addItem( lin, "992", "KOBEZ2" );

            // erledigt, da 1-zu-1 abbildung

            return true;
        }

        return false;
    }

    private boolean analyseBUDGET( B2LineEDA lin ) throws Exception
    {
        B2InfoNode node = null;

        // Only first lines build a node ID and search or create a node; continuation lines reuse
        // the current right outer node.
        if ( lin.linedef.identifier.equals( "1SK0910" ) || // Erstzeile
            lin.linedef.identifier.equals( "1GK0901" ) ) // Erstzeile
        {
            EDANodeID id = null;

            // 1SK0910 lines are keyed by fields 900 and 901, 1GK0901 lines by fields 100 and 101.
            if ( lin.linedef.identifier.equals( "1SK0910" ) )
                id = new EDANodeID( BUDGET, lin, new String []
                { "900",
                  "901" } );
            else if ( lin.linedef.identifier.equals( "1GK0901" ) )
                id = new EDANodeID( BUDGET, lin, new String []
                { "100",
                  "101" } );

            node = root.findChildNode( id );

            if ( node == null )
            {
                node = getRightOuterNode().addNode( id, null );

                setRightOuterNode( node );
            }
        }
        else
        {
            // A continuation line is merged only if the right outer node is a BUDGET; otherwise
            // node becomes null and the method returns false, so the line is logged.
            node = getRightOuterNode();

            if ( node.getID().getType() != BUDGET )
                node = null;
        }

        if ( node != null )
            addToNodeList( node );

        if ( node != null )
        {
            if ( lin.linedef.identifier.equals( "1SK0910" ) )
            {
                node.addItem( lin, "900", "DEKON" );

                node.addItem( lin, "901", "DEERM" );

                // DEBEZ starts as fields 902 and 903 joined, in a string item sized to exactly
                // that text.
                String bez = lin.getFieldContent( "902" ) +
                    lin.getFieldContent( "903" );

                B2DataElementStringItem stringItem =
                    new B2DataElementStringItem( bez.length() );

                stringItem.setContent( bez );

                node.putItem( "DEBEZ", stringItem );
            }
            else if ( lin.linedef.identifier.equals( "1SK0911" ) )
            {
                // The continuation text is appended and the item replaced by a longer one; e.g. a
                // 10-character DEBEZ plus an 8-character field 904 gives an 18-character item.
                String bez = node.getData( "DEBEZ" ) +
                    lin.getFieldContent( "904" );

                B2DataElementStringItem stringItem =
                    new B2DataElementStringItem( bez.length() );

                stringItem.setContent( bez );

                node.putItem( "DEBEZ", stringItem );
            }
            else if ( lin.linedef.identifier.equals( "1GK0901" ) )
            {
                node.addItem( lin, "100", "DEKON" );

                node.addItem( lin, "101", "DEERM" );

                String bez = lin.getFieldContent( "102" ) +
                    lin.getFieldContent( "103" );

                B2DataElementStringItem stringItem =
                    new B2DataElementStringItem( bez.length() );

                stringItem.setContent( bez );

                node.putItem( "DEBEZ", stringItem );
            }
            else if ( lin.linedef.identifier.equals( "1GK0902" ) )
            {
                // Same as the 1SK0911 case, appending field 104.
                String bez = node.getData( "DEBEZ" ) +
                    lin.getFieldContent( "104" );

                B2DataElementStringItem stringItem =
                    new B2DataElementStringItem( bez.length() );

                stringItem.setContent( bez );

                node.putItem( "DEBEZ", stringItem );
            }

            // erledigt, da 1-zu-1 abbildung

            return true;
        }

        return false;
    }

    private boolean analysePOSTEN( B2LineEDA lin ) throws Exception
    {
        // Lines starting with IA99 and lines whose field 001 starts with "==" create no node and
        // are logged.
        if ( lin.zeile.trim().startsWith( "IA99" ) )
            return false;

        if ( lin.getFieldContent( "001" ).startsWith( "==" ) )
            return false;

        B2InfoNode node = null;

        // There is no findChildNode lookup, so every POSTEN line adds a new node, even with a
        // repeated key; a later BUDGET continuation line then sees a POSTEN right outer node and
        // is rejected.
        EDANodeID id = new EDANodeID( POSTEN, lin, new String [] { "001" } );

        node = getRightOuterNode().addNode( id, null );

        setRightOuterNode( node );

        if ( node != null )
            addToNodeList( node );

        if ( node != null )
        {
            // Whitespace runs in field 001 collapse to one blank before splitting into KONTO1,
            // KONTO2, and so on; e.g. "12  345 6" gives "12", "345" and "6". A leading blank
            // yields an empty KONTO1.
            String [] text = lin.getFieldContent( "001" ).replaceAll(
                "\\s+", " " ).split( " " );

            for ( int i = 0; i < text.length; i++ )
            {
                B2DataElementStringItem stringItem =
                    new B2DataElementStringItem( text[i].length() );

                stringItem.setContent( text[i] );

                node.putItem( "KONTO" + ( i + 1 ), stringItem );
            }

            // Fields 002 to 009 map one to one onto named items of the POSTEN node.
            node.addItem( lin, "002", "ARTEIN" );

            node.addItem( lin, "003", "BEZEIC" );

            node.addItem( lin, "004", "OEART" );

            node.addItem( lin, "005", "EXTNUM" );

            node.addItem( lin, "006", "HHANS" );

            node.addItem( lin, "007", "PROZENT" );

            node.addItem( lin, "008", "BETRAG" );

            node.addItem( lin, "009", "DECKMIT" );

            // erledigt, da 1-zu-1 abbildung

            return true;
        }

        return false;
    }
}
