package BradeVex.KAI_Dokumente;

import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2PaperElement;

import java.util.Vector;

/**
 * Titled text section holding several Absatz blocks, handed out one text block at a time through
 * getTextBlock.
 */
public class Paragraph implements B2Constants
{
    private String ueberschrift;
    private Vector absaetze;
    Absatz curA;
    private int index;
    private char aufzaehl;
    private boolean firstFromAbsatz;

    Paragraph(String ueberschrift)
    {
        absaetze = new Vector();
        curA = null;
        // -1 means the heading has not yet been emitted.
        index = -1;            // im ersten Nextlauf, Ueberschrift rein
        aufzaehl = 'a';
        firstFromAbsatz = true;
        this.ueberschrift = ueberschrift; 
    }

    // Zeile empfangen
    public void addLine(String l)
    {
        // A line starting with ":-" starts a new Absatz, and the marker line itself is dropped.
        // Consecutive markers create empty blocks.
        if (l.startsWith(":-"))
        {
            curA = new Absatz();
            absaetze.add(curA);
            return;
        }

        // Text before any marker goes into an implicit first block.
        if (curA==null)
        {
            curA = new Absatz();
            absaetze.add(curA);
        }

        curA.addLine(l);
    }

    // PaperElement für diesen Paragraph mit der Ueberschrift
    // (nur ganz am Anfang) und dem nächsten Textblock der Absätze;
    // bei mehreren Absätzen aufgezählt und eingerückt.
    // Liefert null, wenn alle Absätze ausgegeben sind.
    B2PaperElement getTextBlock(LayoutDef def)
    {
        Absatz a;
        B2PaperElement pe, ppe;

        // Columns: 250 margin, 80 for the enumeration letter, 1520 for the text.
        pe = new B2PaperElement(def, new int[] {250, 80, 1520 });

        if (index==-1)
        {
            // im ersten Nextlauf, Ueberschrift rein
            if (ueberschrift.trim().length() > 0)
            {
                pe.down(40);
                pe.put(1, 2, 15, ueberschrift, 0);
                pe.down(60);
            }
            // The heading appears only in the first block; a blank heading is skipped.
            index++;
        }

        while (index < absaetze.size())
        {
            a = (Absatz)absaetze.get(index);
            // With several blocks the text is narrowed to 1520 to leave room for the letter
            // column; a single block uses the full 1600.
            ppe = a.getTextBlock(def, absaetze.size()>1?1520:1600);
            if (ppe != null)
            {
                if (absaetze.size()>1)
                {
                    // The letter appears only on a block's first piece. It counts up a, b, c, ...
                    // and after 'z' continues into the following characters.
                    if (firstFromAbsatz)
                        pe.put(1, 1, 13, aufzaehl++ +".",  0);
                    pe.put(2, ppe);
                }
                else // (absaetze.size()<=1)
                    pe.put(1, ppe);

                // A block returning non-null stays current; the next call asks it again until it
                // returns null.
                firstFromAbsatz = false;
                return pe;
            }
            index++;
            firstFromAbsatz = true;
        }
        // null tells the caller that every block has been emitted.
        return null;
    }
}
