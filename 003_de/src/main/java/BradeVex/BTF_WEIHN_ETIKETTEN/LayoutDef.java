/*
 * Prints address labels from semicolon-separated input lines. analyseLine keeps only records whose
 * first field is one of the accepted type codes and stores them in ads. preparePrint later walks
 * these records and prints one label per person in each record. It stacks four labels on a page
 * before handing the page to collectPage.
 */
package BradeVex.BTF_WEIHN_ETIKETTEN;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2PaperElement;

import java.awt.Font;
import java.util.HashSet;
import java.util.Vector;

public class LayoutDef extends B2LayoutDef implements B2Constants
{
    // 1 Ausgabedefinition

    private int [] col01 = { 600, 550, 100 };

    // Definitionen der Seitenelemente

    private B2PaperElement peSeite = new B2PaperElement( this, col01 );

    // sonstige Bestandteile dieser Klasse

    private Vector ads = new Vector();

    /**
     * Record type codes accepted in the first field; analyseLine drops lines with any other code.
     */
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
        return 1;
    }

    @Override
    public int getPapierBreite()
    {
        return 1000;
    }

    @Override
	public void analyseLine( String zeile ) throws Exception
    {
        // The limit -1 keeps trailing empty fields, so a line ending in ";" still yields every
        // column.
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
        // 2 Erstellen der zu druckenden Seite

        peSeite.initialize();

        // Labels start at 495 and step by 500, so the four labels of a page sit at 495, 995, 1495
        // and 1995.
        peSeite.currentY = 495;
        
        // zaehler counts the labels on the current page; anz counts the labels over all records
        // for the final protocol line.
        int zaehler = 0, anz=0;

        B2DataElementIntegerItem iItem = new B2DataElementIntegerItem( 4, 0, false, true );

        for ( int i = 0; i < ads.size(); i++ )
        {
            IeAd ie = (IeAd)ads.get( i );

            for ( int j = 0; j < ie.personen.length; j++ )
            {
                int pos = peSeite.currentY;

                iItem.setContent( iItem.getContent() + 1 );

                // The sender line and the rule below it sit at the label top; the recipient block
                // starts 70 units lower.
                peSeite.setPosition( pos + 0 );

                peSeite.put( 1, 2, 8, "Beispiel GmbH * Musterweg 1 * 12345 Musterstadt", 0 );

                peSeite.down( 10 );

                peSeite.putHLine( 1, 2, 1 );

                peSeite.setPosition( pos + 70 );

                peSeite.put( 1, 1, 13, ie.personen[j], 0 );
                peSeite.newLine( 1.3 );

                for ( int k = 0; k < ie.anschrift.length; k++ )
                {
                    peSeite.put( 1, 1, 13, ie.anschrift[k], 0 );
                    peSeite.newLine( 1.3 );
                }

                // Advances by a fixed 500 units however many address lines were put, so the label
                // spacing stays uniform.
                peSeite.currentY = pos + 500;

                zaehler++;

                if ( zaehler == 4 )
                {
                    // 3 Ausdruck der Seite

                    collectPage( peSeite );

                    // 4 neu initialisieren

                    peSeite.initialize();

                    // Uses the same start position as the first page, so every page lays out
                    // alike.
                    peSeite.currentY = 495;

                    zaehler = 0;
                }

                anz++;
            }
        }
        
        // Emits the last, partly filled page, if it holds any label; with no labels at all one
        // empty page is still emitted.
        if ( zaehler > 0 || anz == 0 )
        {
            collectPage( peSeite );
        }
        
        B2Protocol.protocol( "Anzahl : " + anz );
    }

    @Override
	public Font getFont( int font )
    {
        // The size is the font number scaled by getScale and truncated, e.g. 13 at scale 1.5 gives
        // 19.
        return new Font( "Arial", Font.BOLD, (int)( font * getScale() ) );
    }

    @Override
	public int getPapierHoehe()
    {
        return Integer.MAX_VALUE;
    }

    @Override
	public int getRandLinks()
    {
        return 100;
    }
}
