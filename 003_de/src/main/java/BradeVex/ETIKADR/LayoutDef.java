/*
 * Collects address records line by line and lays them out as labels, four per page, each with a
 * small sender line, a rule and the address lines below it. Every analyseLine call must come
 * before preparePrint, which reads the collected list and hands finished pages to collectPage.
 */
package BradeVex.ETIKADR;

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
		String[]
			teile = zeile.split(";",-1);

		// The split limit of -1 keeps trailing empty fields, so "a;b;" still gives three parts;
		// lines with fewer fields are dropped silently.
		if (teile.length >= 3)
		{	
			ads.add( new IeAd( teile[2]));		
		}
	}

	public void preparePrint()
	{
		int
			pos,
			i,
			j;

		IeAd
			ie;

		peSeite.initialize();
		peSeite.currentY = 495;

		// vier Etiketten pro Seite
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

			for (j = 0; j < ie.anschrift.length; j++)
			{
				peSeite.put(1,1,13,ie.anschrift[j],0);
				peSeite.newLine(1.3d);
			}

			// Labels sit 500 units apart whatever their line count, so a page's four labels start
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
