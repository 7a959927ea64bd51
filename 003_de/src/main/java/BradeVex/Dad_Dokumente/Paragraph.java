/*
 * Holds the text of one optionally headed paragraph, split into Absatz parts, and hands it out in
 * printable blocks across repeated getTextBlock calls. addLine builds the parts: a ":-" line
 * starts a new part, and other lines go to the current part. getTextBlock keeps its position in
 * index, aufzaehl and firstFromAbsatz between calls, so each call continues where the last one
 * stopped. When there are several parts, the first block of each part is labelled a., b., c., and
 * so on.
 */
package BradeVex.Dad_Dokumente;

import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2PaperElement;

import java.util.Vector;

//----------------------------------------------------------------------------------------------
//
// Text hat SEITENVERWALTUNG
//
//----------------------------------------------------------------------------------------------

public class Paragraph implements B2Constants
{
  private String ueberschrift;
  private Vector absaetze = new Vector ();
  /**
   * Set to null from Entity when a paragraph is reopened, so new text starts a separate part.
   */
  Absatz curA = null;
  private int index = -1;
  private char aufzaehl = 'a';
  private boolean firstFromAbsatz = true;

  Paragraph (String ueberschrift)
  {
    this.ueberschrift = ueberschrift;
  }

  public void addLine (String zeile)
  {
    if (zeile.startsWith (":-"))
    {
      curA = new Absatz ();
      absaetze.add (curA);
      return;
    }
    
    if (curA == null) // Anfang ohne Trennung
    {
      curA = new Absatz ();
      absaetze.add (curA);
    }
    
    curA.addLine (zeile); // weiterreichen
  }

  B2PaperElement getTextBlock (LayoutDef ldef)
  {
    B2PaperElement tba;
    Absatz absatz;

    // Columns are 250, 80 and 1520 wide. The letter goes into the second column and the text into
    // the third; a single part uses the second column for its text.
    B2PaperElement textBlock = new B2PaperElement (ldef, new int[] {250, 80, 1520});

    // Header wird beim ersten absatz erzeugt
    if (index == -1)
    {
      // The heading is added only to the first block and only when it is not blank. If there are
      // no parts, null is returned and the heading is not printed.
      if (ueberschrift.trim ().length () > 0) // wir haben einen Header
      {
        textBlock.down (40);
        textBlock.put (1, 2, 15, ueberschrift, 0); // Ueberschrift
        textBlock.down (60);
      }
        
      index++;
    }


    // alle Absaetze mit Text fuellen
    while (true)
    {
      if (index >= absaetze.size ()) return (null); // keine Absaetze mehr

      absatz = (Absatz)absaetze.get (index);
      // 1520 = halb schmal
      tba = absatz.getTextBlock (ldef, absaetze.size () > 1 ? 1520 : 1600);
      if (tba != null) break;
      index++;
      firstFromAbsatz = true;
    }


    // Absatzmarke
    if (absaetze.size () > 1)
    {
      if (firstFromAbsatz)
        textBlock.put (1, 1, 13, (aufzaehl++) + ".", 0); // Aufzaehlungszeichen
      textBlock.put (2, tba);
    }
    else
    {
      textBlock.put (1, tba);
    }

    firstFromAbsatz = false;

    return (textBlock);
  } //getTextBlock
}
