/*
 * Prints one card per person from semicolon-separated input lines. analyseLine stores the records
 * with accepted type codes in ads. preparePrint initializes a fresh page for each person, puts the
 * name and the non-blank address lines, and hands the page to collectPage. It logs the total count
 * at the end.
 */
package BradeVex.BTF_WEIHN_KARTEN;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2PaperElement;

import java.awt.Font;
import java.util.HashSet;
import java.util.Vector;

public class LayoutDef extends B2LayoutDef implements B2Constants
{
    // 1 Ausgabedefinition

    private int [] col01 = { 780, 1 };

    // Definitionen der Seitenelemente

    private B2PaperElement peSeite = new B2PaperElement( this, col01 );

    // sonstige Bestandteile dieser Klasse

    private Vector ads = new Vector();

    private static HashSet typen = new HashSet();
    static
    {
        typen.add( "KAI-D" );

        typen.add( "KAI-P" );

        typen.add( "KAI-V" );

        typen.add( "P" );

        typen.add( "S" );

        typen.add( "PER" );

        typen.add( "DAD" );
    }

    @Override
    public int getOrientation()
    {
        return 0;
    }

    @Override
	public void analyseLine( String zeile ) throws Exception
    {
        // The limit -1 keeps trailing empty fields, so the field count does not depend on trailing
        // blanks.
        String[] felder = zeile.split( ";", -1 );

        if ( typen.contains( felder[0] ) )
        {
            IeAd ie = new IeAd( felder );

            ads.add( ie );
        }
    }

    @Override
	public void preparePrint() throws Exception
    {
        int anz=0;
        
        for ( int i = 0; i < ads.size(); i++ )
        {
            IeAd ie = (IeAd)ads.get( i );

            for ( int j = 0; j < ie.personen.length; j++ )
            {
                // 2 Erstellen der zu druckenden Seite

                peSeite.initialize();

                peSeite.setPosition( 580 );

                // Addresses of five lines or fewer start 15 units lower than longer ones.
                if ( ie.anschrift.length <= 5 )
                    peSeite.down( 15 );

                // Drops a leading salutation only when the name has more than two words. For
                // example, "Herrn Max Muster" becomes "Max Muster", while "Herrn Muster" stays as
                // is. The shortened name is written back into the record, not just printed.
                if ( ie.personen[j].trim().split( " +" ).length > 2 )
                {
                    if ( ie.personen[j].trim().toLowerCase().startsWith( "herrn " ) )
                        ie.personen[j] = ie.personen[j].trim().substring( 5 ).trim();
                    else if ( ie.personen[j].trim().toLowerCase().startsWith( "frau " ) )
                        ie.personen[j] = ie.personen[j].trim().substring( 4 ).trim();
                }

                peSeite.put( 1, 1, 11, ie.personen[j], 0 );
                peSeite.newLine( 1.1 );

                for ( int k = 0; k < ie.anschrift.length; k++ )
                {
                    // Blank address lines are skipped, so they leave no empty gap on the card.
                    if ( ie.anschrift[k].trim().length() != 0 )
                    {
                        peSeite.put( 1, 1, 11, ie.anschrift[k], 0 );
                        peSeite.newLine( 1.1 );
                    }
                }

                // 3 Ausdruck der Seite

                collectPage( peSeite );
                
                // Each person gets a page of their own, so anz equals the number of pages
                // collected.
                anz++;
            }
        }
        
        B2Protocol.protocol( "Anzahl : " + anz );
    }

    @Override
	public Font getFont( int font )
    {
        // The size is the font number scaled by getScale and truncated to int, e.g. 11 at scale
        // 2.0 gives 22.
        return new Font( "Arial", Font.BOLD, (int)( font * getScale() ) );
    }
}
