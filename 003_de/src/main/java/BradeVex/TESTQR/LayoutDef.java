/*
 * Renders three test pages of QR codes with ZXing. Each page has ten rows, one per size in x. A
 * row shows a caption and a code generated at that size in column 1, and the same caption with a
 * 300-pixel code given that size as width and height in column 3. The pages encode, in turn, the
 * ten-digit numbers, the matching texte sentences and the numbers without their first four
 * characters. getQRImage draws the ZXing bit matrix into an RGB image.
 */
package BradeVex.TESTQR;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2PaperElement;
import de.ixnovo.javaPrint.JavaPrintEmbedded;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

public class LayoutDef extends B2LayoutDef implements B2Constants
{
	  /**
	   * Four columns; the captions and codes only go into columns 1 and 3.
	   */
	  private B2PaperElement peSeite = new B2PaperElement( this, new int[] { 300, 400, 300, 400 } );
	  
	  /**
	   * Only the first ten entries are read, one per size in x; texte holds the same numbers
	   * inside a longer sentence for the second page.
	   */
	  private String nummern[] = 
	  {
			"0000000019", "0000000027", "0000000035", "0000000043", "0000000051",
			"0000000060", "0000000078", "0000000086", "0000000094", "0000000108",
			"0000000116", "0000000124", "0000000132", "0000000140", "0000000159",
			"0000000167", "0000000175", "0000000183", "0000000191", "0000000205",
	  };

	  private String texte[] = 
	  {
			"Lierum Larum Löffelstiel. 0000000019 ist viel zu viel. Und noch mehr wär' wirklich schwer.",
			"Lierum Larum Löffelstiel. 0000000027 ist viel zu viel. Und noch mehr wär' wirklich schwer.",
			"Lierum Larum Löffelstiel. 0000000035 ist viel zu viel. Und noch mehr wär' wirklich schwer.",
			"Lierum Larum Löffelstiel. 0000000043 ist viel zu viel. Und noch mehr wär' wirklich schwer.",
			"Lierum Larum Löffelstiel. 0000000051 ist viel zu viel. Und noch mehr wär' wirklich schwer.",
			"Lierum Larum Löffelstiel. 0000000060 ist viel zu viel. Und noch mehr wär' wirklich schwer.",
			"Lierum Larum Löffelstiel. 0000000078 ist viel zu viel. Und noch mehr wär' wirklich schwer.",
			"Lierum Larum Löffelstiel. 0000000086 ist viel zu viel. Und noch mehr wär' wirklich schwer.",
			"Lierum Larum Löffelstiel. 0000000094 ist viel zu viel. Und noch mehr wär' wirklich schwer.",
			"Lierum Larum Löffelstiel. 0000000108 ist viel zu viel. Und noch mehr wär' wirklich schwer.",
			"Lierum Larum Löffelstiel. 0000000116 ist viel zu viel. Und noch mehr wär' wirklich schwer.",
			"Lierum Larum Löffelstiel. 0000000124 ist viel zu viel. Und noch mehr wär' wirklich schwer.",
			"Lierum Larum Löffelstiel. 0000000132 ist viel zu viel. Und noch mehr wär' wirklich schwer.",
			"Lierum Larum Löffelstiel. 0000000140 ist viel zu viel. Und noch mehr wär' wirklich schwer.",
			"Lierum Larum Löffelstiel. 0000000159 ist viel zu viel. Und noch mehr wär' wirklich schwer.",
			"Lierum Larum Löffelstiel. 0000000167 ist viel zu viel. Und noch mehr wär' wirklich schwer.",
			"Lierum Larum Löffelstiel. 0000000175 ist viel zu viel. Und noch mehr wär' wirklich schwer.",
			"Lierum Larum Löffelstiel. 0000000183 ist viel zu viel. Und noch mehr wär' wirklich schwer.",
			"Lierum Larum Löffelstiel. 0000000191 ist viel zu viel. Und noch mehr wär' wirklich schwer.",
			"Lierum Larum Löffelstiel. 0000000205 ist viel zu viel. Und noch mehr wär' wirklich schwer.",
	  };
	  
	public LayoutDef() throws Exception
	{
	}
	
	public void preparePrint() throws Exception
	{
	  int textidx;   // textidx = Index in nummern bzw. texte
	  int oben;
	  int ypos;

		peSeite.initialize();
		peSeite.down( 100 );

		textidx = -1;
		oben = peSeite.currentY;

		// Code sizes, also used for row spacing; size/10 becomes the caption number, e.g. 300
		// shows 30 (0000000019).
		int[] x = new int[] { 300, 200, 150, 120, 100, 90, 80, 70, 60, 50 };
		
		for ( int size : x )
		{
			ypos = peSeite.currentY;

			// ++textidx advances once per row, so both captions and both codes in a row use the
			// same entry.
			peSeite.put( 1, 1, 12, size/10 + " (" + nummern[++textidx] + ")", 1 );

			peSeite.put( 1, -1, -1, getQRImage( size, nummern[textidx] ) );

			peSeite.put( 3, 1, 12, size/10 + " (" + nummern[textidx] + ")", 1 );
			// Column 3 always gets a code generated at 300 pixels but placed at size, set beside
			// column 1's code generated at the size itself.
			peSeite.put( 3, size, size, getQRImage( 300, nummern[textidx] ) );

			// Going back to the row top and then down by size+100 gives a fixed step per row, e.g.
			// 400 after the 300 row, whatever the puts did to currentY.
			peSeite.setPosition( ypos );
			
			peSeite.down( size + 100 );
		}

		collectPage( peSeite );

		// The same paper element is reset for each page after collectPage has taken the previous
		// one.
		peSeite.initialize();
		peSeite.down( 100 );

		textidx = -1;
		oben = peSeite.currentY;

		for ( int size : x )
		{
			ypos = peSeite.currentY;

			peSeite.put( 1, 1, 12, size/10 + " (" + nummern[++textidx] + ")", 1 );

			peSeite.put( 1, -1, -1, getQRImage( size, texte[textidx] ) );

			peSeite.put( 3, 1, 12, size/10 + " (" + nummern[textidx] + ")", 1 );
			peSeite.put( 3, size, size, getQRImage( 300, texte[textidx] ) );

			peSeite.setPosition( ypos );
			
			peSeite.down( size + 100 );
		}

		collectPage( peSeite );

		peSeite.initialize();
		peSeite.down( 100 );

		textidx = -1;
		oben = peSeite.currentY;

		for ( int size : x )
		{
			ypos = peSeite.currentY;

			// substring(4) drops the first four characters, e.g. 0000000019 becomes 000019, for a
			// shorter payload.
			peSeite.put( 1, 1, 12, size/10 + " (" + nummern[++textidx].substring(4) + ")", 1 );

			peSeite.put( 1, -1, -1, getQRImage( size, nummern[textidx].substring(4) ) );

			peSeite.put( 3, 1, 12, size/10 + " (" + nummern[textidx].substring(4) + ")", 1 );
			peSeite.put( 3, size, size, getQRImage( 300, nummern[textidx].substring(4) ) );

			peSeite.setPosition( ypos );
			
			peSeite.down( size + 100 );
		}

		collectPage( peSeite );

	}
	
	private BufferedImage getQRImage( int breite, String text ) throws Exception
	{
		Hashtable<EncodeHintType, ErrorCorrectionLevel> hintMap = new Hashtable<EncodeHintType, ErrorCorrectionLevel>();
		// Level L is the lowest QR error correction, so the payload needs the fewest modules.
		hintMap.put( EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L );

		// ZXing scales the code and its quiet zone to the requested breite by breite.
		BitMatrix booleanMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE,
																			breite, breite, hintMap);
		BufferedImage image = new BufferedImage( breite, breite,
									BufferedImage.TYPE_INT_RGB );
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, breite, breite);
		graphics.setColor(Color.BLACK);

		// Each set bit becomes one black pixel on the white background; get takes x then y,
		// matching fillRect.
		for (int i = 0; i < breite; i++)
		{
			for (int j = 0; j < breite; j++)
			{
				if (booleanMatrix.get(i, j))
				{
					graphics.fillRect(i, j, 1, 1);
				}
			}
		}
		return image;
	}

	/**
	 * Orientation and margins are fixed values that replace those of the layout base for this
	 * test.
	 */
	public int getOrientation()
	{
		return 1;
	}

	public int getRandLinks()
	{
		return 200;
	}
	
	public int getRandRechts()
	{
		return 100;
	}
	
	public int getRandUnten()
	{
		return 80;
	}
	
  	public static void main(String[] args) throws Exception
  	{
  		// Runs this layout directly through JavaPrintEmbedded under the title Test QR-Code.
  		new JavaPrintEmbedded( new LayoutDef(), "", "Test QR-Code", true ).run();
  	}

}
