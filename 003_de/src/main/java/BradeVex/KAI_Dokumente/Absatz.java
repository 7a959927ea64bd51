/*
 * Splits a paragraph's lines into sentences, with a line starting ":." opening a new one. It then
 * returns one sentence's text block per call and returns null once all are used.
 */
package BradeVex.KAI_Dokumente;

import de.ixnovo.javaPrint.B2PaperElement;

import java.util.Vector;

public class Absatz {
  private Vector saetze = new Vector();
  private Satz curS = null;
  private int index = 0;

  public void addLine(String zeile) {
    // ":." beginnt einen neuen Satz
    if (zeile.startsWith(":.")) {
      // The ":." line itself is not added to the new sentence.
      curS = new Satz();
      saetze.add(curS);
    } else {
      if (curS == null) {
        curS = new Satz();
        saetze.add(curS);
      }
      curS.addLine(zeile);
    }
  }

  B2PaperElement getTextBlock(LayoutDef ldef, int breite) {
    // index only moves forward, so a paragraph stays exhausted after its first null.
    if (index >= saetze.size()) {
      return null;
    } else {
      Satz satz = (Satz) saetze.get(index);
      B2PaperElement textBlock = satz.getTextBlock(ldef, breite);
      index++;
      return textBlock;
    }
  }
}
