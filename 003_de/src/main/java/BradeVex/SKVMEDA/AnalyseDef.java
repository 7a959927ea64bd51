/*
 * Turns EDA statement lines into a tree of info nodes: account nodes built from 1SK0901/1SK0902
 * headers, and posting nodes of up to three lines each beneath them. Left-page lines create or
 * find nodes and record one node per line with addToNodeList. Right-page lines read back the node
 * recorded for the current line, so they depend on the left-page pass having recorded it. The
 * fields koBez1, koBez2, skxxID and postenLineCount carry state from one call to the next. The
 * constructor sets the three computers that sum or balance the amount fields.
 */
package BradeVex.SKVMEDA;

import BradeVex.CommonComputers.SaldoComputer;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.javaPrint.B2InfoNode;
import de.ixnovo.javaPrint.B2LineEDA;
import de.ixnovo.javaPrint.BaseNodeID;
import de.ixnovo.javaPrint.EDANodeID;
import de.ixnovo.javaPrint.SummenComputer;

/**
 *
 * Analyse-Definition für Sammelverwalterkontoauszüge (EDA)
 *
 */

public abstract class AnalyseDef extends BradeVex.SKXXEDA.AnalyseDef {

    /**
     * einausComputer and gliderComputer get the same 25 names: BETRAG1 to BETRAG3 for groups 1 to
     * 8, plus BETRAG1_9. These match the item names filled per posting in analysePosten.
     */
    public AnalyseDef(){
        einausComputer = new SummenComputer( new String[] {
                "BETRAG1_1",
                "BETRAG2_1",
                "BETRAG3_1",
                "BETRAG1_2",
                "BETRAG2_2",
                "BETRAG3_2",
                "BETRAG1_3",
                "BETRAG2_3",
                "BETRAG3_3",
                "BETRAG1_4",
                "BETRAG2_4",
                "BETRAG3_4",
                "BETRAG1_5",
                "BETRAG2_5",
                "BETRAG3_5",
                "BETRAG1_6",
                "BETRAG2_6",
                "BETRAG3_6",
                "BETRAG1_7",
                "BETRAG2_7",
                "BETRAG3_7",
                "BETRAG1_8",
                "BETRAG2_8",
                "BETRAG3_8",
                "BETRAG1_9"
        } );
        gliderComputer = new SaldoComputer( new String[] {
                "BETRAG1_1",
                "BETRAG2_1",
                "BETRAG3_1",
                "BETRAG1_2",
                "BETRAG2_2",
                "BETRAG3_2",
                "BETRAG1_3",
                "BETRAG2_3",
                "BETRAG3_3",
                "BETRAG1_4",
                "BETRAG2_4",
                "BETRAG3_4",
                "BETRAG1_5",
                "BETRAG2_5",
                "BETRAG3_5",
                "BETRAG1_6",
                "BETRAG2_6",
                "BETRAG3_6",
                "BETRAG1_7",
                "BETRAG2_7",
                "BETRAG3_7",
                "BETRAG1_8",
                "BETRAG2_8",
                "BETRAG3_8",
                "BETRAG1_9"
        } );
        // These 75 names are the 25 amount names with EIN_, AUS_ and SALDO_ prefixes. This
        // computer is the one attached to account nodes when they are created below.
        summenComputer = new SummenComputer( new String[] {
                "EIN_BETRAG1_1",
                "EIN_BETRAG2_1",
                "EIN_BETRAG3_1",
                "EIN_BETRAG1_2",
                "EIN_BETRAG2_2",
                "EIN_BETRAG3_2",
                "EIN_BETRAG1_3",
                "EIN_BETRAG2_3",
                "EIN_BETRAG3_3",
                "EIN_BETRAG1_4",
                "EIN_BETRAG2_4",
                "EIN_BETRAG3_4",
                "EIN_BETRAG1_5",
                "EIN_BETRAG2_5",
                "EIN_BETRAG3_5",
                "EIN_BETRAG1_6",
                "EIN_BETRAG2_6",
                "EIN_BETRAG3_6",
                "EIN_BETRAG1_7",
                "EIN_BETRAG2_7",
                "EIN_BETRAG3_7",
                "EIN_BETRAG1_8",
                "EIN_BETRAG2_8",
                "EIN_BETRAG3_8",
                "EIN_BETRAG1_9",
                "AUS_BETRAG1_1",
                "AUS_BETRAG2_1",
                "AUS_BETRAG3_1",
                "AUS_BETRAG1_2",
                "AUS_BETRAG2_2",
                "AUS_BETRAG3_2",
                "AUS_BETRAG1_3",
                "AUS_BETRAG2_3",
                "AUS_BETRAG3_3",
                "AUS_BETRAG1_4",
                "AUS_BETRAG2_4",
                "AUS_BETRAG3_4",
                "AUS_BETRAG1_5",
                "AUS_BETRAG2_5",
                "AUS_BETRAG3_5",
                "AUS_BETRAG1_6",
                "AUS_BETRAG2_6",
                "AUS_BETRAG3_6",
                "AUS_BETRAG1_7",
                "AUS_BETRAG2_7",
                "AUS_BETRAG3_7",
                "AUS_BETRAG1_8",
                "AUS_BETRAG2_8",
                "AUS_BETRAG3_8",
                "AUS_BETRAG1_9",
                "SALDO_BETRAG1_1",
                "SALDO_BETRAG2_1",
                "SALDO_BETRAG3_1",
                "SALDO_BETRAG1_2",
                "SALDO_BETRAG2_2",
                "SALDO_BETRAG3_2",
                "SALDO_BETRAG1_3",
                "SALDO_BETRAG2_3",
                "SALDO_BETRAG3_3",
                "SALDO_BETRAG1_4",
                "SALDO_BETRAG2_4",
                "SALDO_BETRAG3_4",
                "SALDO_BETRAG1_5",
                "SALDO_BETRAG2_5",
                "SALDO_BETRAG3_5",
                "SALDO_BETRAG1_6",
                "SALDO_BETRAG2_6",
                "SALDO_BETRAG3_6",
                "SALDO_BETRAG1_7",
                "SALDO_BETRAG2_7",
                "SALDO_BETRAG3_7",
                "SALDO_BETRAG1_8",
                "SALDO_BETRAG2_8",
                "SALDO_BETRAG3_8",
                "SALDO_BETRAG1_9",
        } );
    }

    // ----------------------------- Satzrahmen -----------------------------

    protected boolean analyseSKXXEDA( B2LineEDA lin ) throws Exception {
        // If no branch assigns a node, the method returns false and the line counts as not
        // handled.
        B2InfoNode node = null;                         // Knoten, an dem die Informationen eingefügt werden

        if( isLeftPage() ){
            if( lin.linedef.identifier.equals( "1SK0901" ) ){
                String content = lin.getFieldContent( "001" );
                // The item is sized to the field content. The value is kept until the following
                // 1SK0902 line copies it into the account node as KOBEZ1.
                koBez1 = new B2DataElementStringItem( content.length() );
                koBez1.fromExternalString( content );
            }
            else if( lin.linedef.identifier.equals( "1SK0902" ) ){
                String content = lin.getFieldContent( "002" );
                koBez2 = new B2DataElementStringItem( content.length() );
                koBez2.fromExternalString( content );

                // The account node is keyed at level 1 by the second description. Two headers with
                // the same KOBEZ2 therefore reuse one node instead of creating a second one.
                skxxID = new EDANodeID( 1, koBez2.toExternalString() );
                node = root.findChildNode( skxxID );
                if( node == null ){
                    // A new account node hangs under the current right outer node and gets
                    // summenComputer.
                    node = getRightOuterNode().addNode( skxxID, summenComputer );
                    node.addItem( lin, "002", "KOBEZ2" );
                    node.putItem( "KOBEZ1", koBez1 );
                    // The account becomes the outer node, so posting nodes created later in
                    // analysePosten are added beneath it.
                    setRightOuterNode( node );
                }
                // Both new and reused account nodes are recorded for this line, so the matching
                // right-page line finds the same node.
                addToNodeList( node );
            }
            else if( koBez2 != null ){
                // wir haben einen Kontobezeichnung, dann hängen wir auch den letzten Knoten auf die Liste
                node = root.findChildNode( skxxID );
                // After the first 1SK0902 has been seen, every other left-page line is recorded
                // against the most recent account. This includes the 1SK0908 to 1SK0910 lines
                // handled just below.
                addToNodeList( node );
            }
        }
        else {
            // On the right page, the node comes only from what the left-page pass recorded for
            // this line position.
            node = getNodeAtCurrentLine();
        }
        if( node != null ){
            if( lin.linedef.identifier.equals( "1SK0908" ) ){
                node.addItem( lin, "043", "GJHHAN" );
                node.addItem( lin, "045", "GJHHAN1" );
                node.addItem( lin, "047", "GJFINP1" );
                node.addItem( lin, "049", "GJFINP2" );
                node.addItem( lin, "051", "GJFINP3" );
                node.addItem( lin, "053", "GJFINP4" );
                node.addItem( lin, "055", "GJFINP5" );
                return true;
            }
            else if( lin.linedef.identifier.equals( "1SK0909" ) ){
                node.addItem( lin, "066", "FOLGEJ" );
                node.addItem( lin, "067", "067" );
                return true;
            }
            else if( lin.linedef.identifier.equals( "1SK0910" ) ){
                node.addItem( lin, "070", "HHANVJ" );
                node.addItem( lin, "071", "ABRECH" );
                return true;
            }
        }
        return false;
    }

    // ------------------------------- Kosten, Umsatz etc. ----------------------------

    protected boolean analysePosten( B2LineEDA lin ) throws Exception {
        // The line needs at least 14 characters, or substring throws. A line that is blank from
        // column 14 on is not a posting and is left to other handlers.
        if( lin.zeile.substring( 14 ).trim().equals( "" ) ){
            return false;
        }

        B2InfoNode node = null;
        if( isLeftPage() ){
            // wir liegen auf der linken Seite vor
            // kann neuer Posten sein
            String zu = lin.getFieldContent( "001" ).trim();
            // The group field decides whether a line starts a new posting.
            String grupie = lin.getFieldContent("002").trim();
            if( zu.equals( "" ) ){
                // kein Zusatz-Feld -> kann zusammengehöriger Posten sein
                if( !grupie.equals("") )
                    // da die Grupppe darauf schlißen läßt, das wir einen neuen Posten angetroffen haben sehen
                    // wir diesen als Ende des letzten Posten an
                    postenLineCount = 0;
            }
            else {
                // wir haben einen Zusatzeintrag in das Zusatz-Feld
                // vorhandenen Knoten der Gruppe suchen
                BaseNodeID id = new EDANodeID( 8, grupie );
                // With a non-empty extra field, an existing group node found among root's children
                // becomes the outer node before the counter is checked.
                node = root.findChildNode( id );
                if( node != null )
                    setRightOuterNode( node );
            }

            // jetzt prüfen wir die Postenzeilen
            postenLineCount++;
            // Example: a line with group "A1" resets the count to 0, then 1, and creates node
            // (8,"A1"). The next two lines with empty groups count 2 and 3 and reuse that node.
            if( postenLineCount == 1 ){
                // diese Zeile beschäftigt sich zu einem guten Teil nur mit BETRAG
                BaseNodeID id = new EDANodeID( 8, grupie );
                // Posting nodes get no computer, unlike account nodes.
                node = getRightOuterNode().addNode( id, null );
                setRightOuterNode( node );

            }
            else{
                // nicht die erste Zeile, also wird der Knoten gebraucht
                node = getRightOuterNode();
            }
            // Zeile auf die Liste hängen
            addToNodeList( node );
        }
        else{
            // The right page takes both node and line count from the left-page record, so the
            // fields read depend on the line's position within its posting.
            node = getNodeAtCurrentLine();
            postenLineCount = getLineCountAtCurrentLine();
        }

        if( node != null ){
            // wir können also mit den Items arbeiten
            if( postenLineCount == 1 ){
                // Füllt alle Daten die nur in der ersten Zeile des Satzrahmens benötigt werden
                node.addItemAsKey( lin, "002", "GRUPIE" );
                node.addItem( lin, "003", "BEZEIC_1" );
                // Field codes map as 1, group, column to BETRAG column_group. For example 111
                // gives BETRAG1_1, 121 gives BETRAG1_2 and 191 gives BETRAG1_9.
                node.addItem( lin, "111", "BETRAG1_1", tempDecimalItem );
                node.addItem( lin, "112", "BETRAG2_1", tempDecimalItem );
                node.addItem( lin, "113", "BETRAG3_1", tempDecimalItem );
                node.addItem( lin, "121", "BETRAG1_2", tempDecimalItem );
                node.addItem( lin, "122", "BETRAG2_2", tempDecimalItem );
                node.addItem( lin, "123", "BETRAG3_2", tempDecimalItem );
                node.addItem( lin, "131", "BETRAG1_3", tempDecimalItem );
                node.addItem( lin, "132", "BETRAG2_3", tempDecimalItem );
                node.addItem( lin, "133", "BETRAG3_3", tempDecimalItem );
                node.addItem( lin, "141", "BETRAG1_4", tempDecimalItem );
                node.addItem( lin, "142", "BETRAG2_4", tempDecimalItem );
                node.addItem( lin, "143", "BETRAG3_4", tempDecimalItem );
                node.addItem( lin, "151", "BETRAG1_5", tempDecimalItem );
                node.addItem( lin, "152", "BETRAG2_5", tempDecimalItem );
                node.addItem( lin, "153", "BETRAG3_5", tempDecimalItem );
                node.addItem( lin, "161", "BETRAG1_6", tempDecimalItem );
                node.addItem( lin, "162", "BETRAG2_6", tempDecimalItem );
                node.addItem( lin, "163", "BETRAG3_6", tempDecimalItem );
                node.addItem( lin, "171", "BETRAG1_7", tempDecimalItem );
                node.addItem( lin, "172", "BETRAG2_7", tempDecimalItem );
                node.addItem( lin, "173", "BETRAG3_7", tempDecimalItem );
                node.addItem( lin, "181", "BETRAG1_8", tempDecimalItem );
                node.addItem( lin, "182", "BETRAG2_8", tempDecimalItem );
                node.addItem( lin, "183", "BETRAG3_8", tempDecimalItem );
                node.addItem( lin, "191", "BETRAG1_9", tempDecimalItem );
            }
            else if( postenLineCount == 2 ){
                node.addItem( lin, "003", "BEZEIC_2" );
            }
            else if( postenLineCount == 3 ){
                node.addItem( lin, "003", "BEZEIC_3" );
            }
            else
                errors.add( "analysePosten(B2LineEDA): mehr als drei Zeilen pro Posten!" );

            // A fourth or later line is logged as an error but still reported as handled.
            return true;
        }
        // Reached when no node exists, e.g. a right-page line with nothing recorded for its
        // position.
        return false;
    }

}
