/*
 * Collects trimmed text lines into one space-separated paragraph. It then turns that paragraph
 * into a print block: each line returned by B2Utils.getWrappedString for breite and font 12 is
 * placed, followed by a step down of 40, with a closing step down of 30.
 */
package BradeVex.KAI_Dokumente;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2PaperElement;

public class Satz implements B2Constants
{
	private StringBuffer inhalt = new StringBuffer();
	
	/**
	 * Fügt dem abschnitt eine Zeile hinzu
	 */
	public void addLine(String zeile)
	{
		// Blank or whitespace-only input is dropped, so it never adds a stray separator.
		if (zeile.trim().length()==0)
			return;
		// A space goes only between pieces: adding "a" and then " b " yields "a b".
		if (inhalt.length()>0)
			inhalt.append(" ");
		inhalt.append(zeile.trim());
	}
	
	/**
	 * gibt den Abschnitt als TextBlock zurück
	 */
	B2PaperElement getTextBlock(LayoutDef ldef,int breite)
	{
		B2PaperElement textBlock = new B2PaperElement(ldef,new int[] {breite});
		String[] lines = B2Utils.getWrappedString(new String(inhalt), breite, ldef.getFont(12));
		for (int i=0;i<lines.length;i++)
		{
			textBlock.put(0, 1, 12, lines[i], 0);
			textBlock.down(40);
		}
		textBlock.down(30);
		return textBlock;
	}
}
