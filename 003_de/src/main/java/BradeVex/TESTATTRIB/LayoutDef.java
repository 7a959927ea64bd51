/*
 * Builds eight test pages, each with a label and a page number, and passes a media-tray attribute
 * set with the first and fifth page to collectPage. preparePrint sets up columns sized from the
 * paper width and reuses one paper element for every page. It records each page's label in
 * druckSeitenInfo, which getDruckSeitenInfo later reads by page index.
 */
package BradeVex.TESTATTRIB;

import de.ixnovo.javaPrint.B2PageNrContainer;
import de.ixnovo.javaPrint.B2PaperElement;
import de.ixnovo.javaPrint.PeColumns;

import java.util.Vector;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaTray;

public class LayoutDef extends AnalyseDef
{

	/**
	 * the data structure
	 */
	// 1. diesbezügliche Info:
	private int[] col00 = { -1 };
	private int[] colGroup00 = new int[0];
	private boolean fixedCols00[][] = new boolean[0][0];

	// 2. ein Druckelement
	private B2PaperElement peSeite;

	// 3. ein Konverter
	private B2PageNrContainer pageNr = new B2PageNrContainer( this, "- Seite ", " -" );
	
	// 4. Liste zur Festhaltung der Druckseiteninfos
	private Vector druckSeitenInfo = new Vector();

	public void initialize()
	{
		hasPageAttribs = true;
		setDefaultOrientation( 0 );
	}

	public void analyseLine( String zeile ) throws Exception
	{
	}

	public void preparePrint() throws Exception
	{
		PeColumns.createColumns( col00, colGroup00, fixedCols00, getPapierBreite(), 1 );
		peSeite = new B2PaperElement( this, col00 );

		String label = "";
		// label is declared outside the loop, so pages 2 to 4 keep TOP and pages 6 to 8 keep
		// BOTTOM, while their attribute set stays null.
		for ( int i = 0; i < 8; i ++ )
		{
			peSeite.initialize();
			peSeite.down( 500 );
			
			PrintRequestAttributeSet aset = null;

			if ( i == 0 )
			{
				label = "TOP";
				aset = new HashPrintRequestAttributeSet();
				aset.add( MediaTray.TOP );
			}
			else if ( i == 4 )
			{
				label = "BOTTOM";
				aset = new HashPrintRequestAttributeSet();
				aset.add( MediaTray.BOTTOM );
			}
			
			// Each page adds exactly one entry, so index i here matches the i-th collected page.
			druckSeitenInfo.add( label );
			peSeite.put(0, 1, 19, label + ": " + (i + 1), 2);
			peSeite.down( 100 );
			peSeite.put(0, 1, 10, pageNr, 2, 0 );
			collectPage( peSeite, aset );
		}
	}

	public String getDruckSeitenInfo( int i )
	{
		// An index out of range, negative or not, gives an empty string; a valid one gives the
		// label with an asterisk in front, e.g. index 5 gives *BOTTOM.
		if ( (i >= 0 ) && ( i < druckSeitenInfo.size()) )
			return "*" + (String)druckSeitenInfo.get(i);
		else
			return "";
	}
}
