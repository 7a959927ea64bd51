/*
 * Turns each input line into one address record and prints it as a label, four per page. Each
 * label holds a sender line, a rule, the first field, the role line from IeAd, the second field,
 * and the third and fourth fields joined by a space. All analyseLine calls must come before
 * preparePrint, which lays out the collected records and passes full pages to collectPage.
 */
package BradeVex.ETIKADR_2;

import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2PaperElement;

import java.util.Vector;

public class LayoutDef extends B2LayoutDef implements B2Constants
{	
    private int[]
            col01 = { 600,550,100};

    private B2PaperElement
            peSeite = new B2PaperElement(this,col01);

    private Vector
            ads = new Vector();

    public int getOrientation()
    {
        return 1;
    }

    public int getPapierBreite()
    {
        return 1000;
    }

    public void analyseLine(String zeile) throws Exception
    {
        // Each record needs at least four semicolon-separated fields, because preparePrint reads
        // indexes 0 to 3.
        ads.add( new IeAd( zeile));
    }

    public void preparePrint()
    {
        int
                pos,
                i;

        IeAd
                ie;

        peSeite.initialize();
        peSeite.currentY = 495;

        int nPage = 0;

        for (i = 0; i < ads.size(); i++)
        {
            ie = (IeAd)ads.get(i);

            pos = peSeite.currentY;

            peSeite.setPosition( pos + 0);
            peSeite.put(1,2,8,"Musterfirma AG * Musterweg 1 * 12345 Musterstadt",0);
            peSeite.down( 10);
            peSeite.putHLine( 1, 2, 1);

            peSeite.setPosition( pos + 70);

            peSeite.put(1,1,13,ie.anschrift[0],0);
            peSeite.newLine(1.3d);
            peSeite.put(1,1,13,ie.person,0);
            peSeite.newLine(1.3d);
            peSeite.put(1,1,13,ie.anschrift[1],0);
            // The doubled line step leaves a blank gap before the last address line.
            peSeite.newLine(2.6d);
            peSeite.put(1,1,13,ie.anschrift[2].trim() + " " + ie.anschrift[3].trim(),0);
            peSeite.newLine(1.3d);

            // The next label starts 500 units lower whatever was printed, so one page holds labels
            // at 495, 995, 1495 and 1995.
            peSeite.currentY = pos + 500;

            nPage++;
            if (nPage == 4)
            {
                collectPage( peSeite);
                peSeite.initialize();
                peSeite.currentY = 495;
                nPage = 0;
            }
        }

        // Flushes the last, partly filled page, if it holds any label; with no addresses at all
        // one empty page is still collected.
        if (nPage > 0 || ads.size() == 0)
            collectPage( peSeite);

    }


    public int getPapierHoehe()
    {
        return Integer.MAX_VALUE;
    }


    public java.awt.Font getFont( int groesse)
    {
        return new java.awt.Font("Arial", java.awt.Font.BOLD, (int)(groesse*getScale()));
    }

    public int getRandLinks()
    {
        return 100;
    }


}
