/*
 * Collects text lines into one paragraph and renders it as a word-wrapped, single-column print
 * block in font size 12.
 */
package BradeVex.Dad_Dokumente;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2PaperElement;

public class Satz implements B2Constants
{
    private StringBuffer inhalt = new StringBuffer();

    public void addLine(String zeile)
    {
        // Blank lines are dropped, and the separating space is only added between non-empty
        // pieces, so the paragraph never starts with a space.
        if (zeile.trim().length() == 0) return;
        if (inhalt.length() > 0) inhalt.append( " ");
        inhalt.append(zeile.trim());
    }

    B2PaperElement getTextBlock( LayoutDef ldef, int breite)
    {
        B2PaperElement textBlock = new B2PaperElement( ldef, new int[] { breite });
        String[] zeilen = B2Utils.getWrappedString( new String( inhalt), breite, ldef.getFont( 12));

        for (int i = 0; i < zeilen.length; i++)
        {
            textBlock.put(0,1,12, zeilen[i], 0);
            textBlock.down( 40);
        }
        textBlock.down( 30);

        return textBlock;
    }
}
