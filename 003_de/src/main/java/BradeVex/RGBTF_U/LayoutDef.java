/*
 * Reads semicolon-separated input lines into a package of invoices, each holding address lines,
 * and later lays out one printed page per invoice from those lines. analyseLine builds up the
 * shared state in currentPac and currentRg line by line. preparePrint walks whatever package is
 * current at that moment, so it belongs after all lines have been analysed.
 */
package BradeVex.RGBTF_U;

import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2PaperElement;

/**
 * Layout-Definition: druckt für jede Rechnung eine Seite mit der Anschrift
 *
 */
public class LayoutDef extends B2LayoutDef implements B2Constants {

    private int[] col01 = { 770, 1 };
    private B2PaperElement peSeite = new B2PaperElement( this, col01 );

    protected IePac currentPac = new IePac();
    protected IeRg currentRg;

    public int getOrientation(){
        return 0;
    }

    /**
     * An AN line needs a preceding RG or GU line so that currentRg is set, and its address text is
     * taken from the third field.
     */
    public void analyseLine( String zeile ) throws Exception {

        // Schema:
        // PAC;               - neues Paket
        // RG;...             - neue Rechnung
        // GU;nr1             - neue Gutschrift
        // AN;...             - Anschriftzeilen durch '#' getrennt
        // TXT;...            - wird ignoriert
        // POS ...            - wird ignoriert

        // ---------------- Satzaufbau ---------------------------
        String[] sa = zeile.split( ";" );
        // An empty input line splits to a single empty field, so s is "" and the line falls into
        // the ignored branch.
        String s = sa[ 0 ].trim();

        // A new PAC replaces the whole package, so invoices gathered before it are no longer
        // printed.
        if( s.equalsIgnoreCase( "PAC" ) )
            currentPac = new IePac();
        else if( s.equalsIgnoreCase( "RG" ) ){
            currentRg = new IeRg();
            currentPac.addRg( currentRg );
        }
        else if( s.equalsIgnoreCase( "GU" ) ){
            // GU is handled exactly like RG and also adds an entry to the package.
            currentRg = new IeRg();
            currentPac.addRg( currentRg );
        }
        else if( s.equalsIgnoreCase( "AN" ) )
            currentRg.setAn( sa );
        else if( s.equalsIgnoreCase( "TXT" ) );
        else if( s.equalsIgnoreCase( "POS" ) );
        else if( s.equalsIgnoreCase( "" ) );
        else if( s.startsWith( "Seite" ) );
        else
            throw new Exception( "ungültige Kennung" );
    }

    public void preparePrint(){
        iePacPreparePrint( currentPac );
    }

    public void iePacPreparePrint( IePac ie ){
        for( int i=0; i < ie.rgs.size(); i++ )
            ieRgPreparePrint( (IeRg)ie.rgs.get(i) );
    }

    public void ieRgPreparePrint( IeRg ie ){
        // The same paper element is reinitialised for each invoice, so every page starts empty at
        // position 900.
        peSeite.initialize();
        peSeite.setPosition( 900 );
        for( int i=0; i < ie.anschrift.length; i++ ){
            // Each address line goes on its own line, 1.4 units apart; the default address {""}
            // still yields one empty line.
            peSeite.put( 1, 1, 14, ie.anschrift[i], 0 );
            peSeite.newLine( 1.4 );
        }
        collectPage( peSeite );
    }

    public java.awt.Font getFont( int index ){
        // The index is ignored, so every index gets the same font; the size is truncated, e.g.
        // scale 2 gives (int)27.0 = 27.
        return new java.awt.Font( "Arial", java.awt.Font.BOLD, (int)( 13.5 * getScale() ) );
    }

}
