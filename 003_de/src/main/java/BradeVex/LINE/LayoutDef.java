/*
 * Lays out text lines, each led by a one-character feed code, on fixed-size pages. analyseLine
 * collects the lines. preparePrint turns each code into line feeds or a page break and prints the
 * rest of the line at column 0. A page goes to collectPage once its y position passes the usable
 * height.
 */
package BradeVex.LINE;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2PaperElement;

import java.awt.Font;
import java.util.Arrays;
import java.util.Vector;

public abstract class LayoutDef extends B2LayoutDef {
	
	private Vector<String> zeilen = new Vector<String>();
	
	private B2PaperElement paperElement;
	
	private boolean gotOneLine = false;
	
	private Font ultimateFont;
	
	private int[] columns = new int[0];
	
	public int maxLength=0;
	
	public void analyseLine(String zeile) throws Exception {
		if (zeile.length() >= 1) {
			zeilen.add(zeile);
			maxLength = Math.max(B2Convert.withoutTrailingBlanks(zeile).length(), maxLength);
			return;
		}
		// An empty line is kept as one blank, which later gives a single feed and no text.
		zeilen.add(" ");
	}

	public void preparePrint() throws Exception 
	{		
		// Drops the code column and adds five spare characters, with 70 as the floor: a longest
		// line of 101 characters gives 105.
		maxLength--;
		maxLength += 5;
		maxLength = Math.max(maxLength, 70);
		
		// 1. Seite initialisieren
		paperElement = new B2PaperElement(this, columns);
		paperElement.newLine();
		
		for (int ix1 = 0; ix1 < zeilen.size(); ix1++)
		{		    
			String zeile = zeilen.get(ix1);
						
			if (zeile.length() >= 1) {
				
				checkVorschub();

				String vorschubArt=zeile.substring(0,1).trim();
				int vorschubCount;
				// A blank code feeds one line, 0 feeds two, - feeds three and + feeds none, so the
				// text overprints; any other code feeds one.
				if 		(vorschubArt.equals("")) 		vorschubCount=1;
				else if (vorschubArt.equals("0")) 		vorschubCount=2;
				else if (vorschubArt.equals("-"))		vorschubCount=3;
				else if (vorschubArt.equals("+")) 		vorschubCount=0;
				else									vorschubCount=1;
				
				// A 1 opens a new page, but only after some text has been printed.
				if (gotOneLine) {
					if (vorschubArt.equals("1")) newPage();
					else paperElement.newLine(vorschubCount);
				}
				
				checkVorschub();

				if (zeile.length() > 1)
				{
					if (zeile.length() <= (1 + getAnzahlZeichen())) {
						paperElement.putText(0, zeile.substring(1));
						gotOneLine=true;
					}
					else {
						paperElement.putText(0, zeile.substring(1,1 + getAnzahlZeichen()));
						gotOneLine=true;
					}					
					
				}
				checkVorschub();
				
			}	
		}			
		newPage();
	}
	
	
	private void checkVorschub() {
		if (paperElement.currentY > getNutzHoehe()) newPage();
	}
	
	
	private void newPage()
	{
		// gerade gedruckte Seite ablegen
		collectPage(paperElement);
		
		// neue Seite anlegen
		paperElement = new B2PaperElement(this, columns);
		paperElement.newLine();
	}

	public Font getFont(int FontNum)
	{
		// Computed once, so that 'm' repeated getAnzahlZeichen times fills the usable width less
		// 20: a width of 6000 at 100 points with 3020 usable gives 50 points.
		if (ultimateFont == null) {
			char[] ch = new char[getAnzahlZeichen()];
			Arrays.fill(ch, 'm');
						
			Font font = new Font("Monospaced", Font.PLAIN, 100);
									
			float width = (float) font.getStringBounds(new String(ch), graphics2D.getFontRenderContext()).getWidth();
			float factor = (getNutzBreite()-20) / width;
			
			ultimateFont = font.deriveFont(100f*factor);
		}
		return ultimateFont;
	}
	
	public int getZeilenHoehe() {
		return getNutzHoehe() / getAnzahlZeilen();
	}

	abstract public int getAnzahlZeichen();
	abstract public int getAnzahlZeilen();
	
	public int getRandLinks() {return 150;}
	public int getRandRechts() {return 150;}
	public int getRandOben() {return 150;}
	public int getRandUnten() {return 150;}

}
