/*
 * Collects input lines whose second character is 'I', then lays them out as monospaced text across
 * pages. Every line must be passed to analyseLine before preparePrint runs. preparePrint reads
 * each stored line's feed type at index 2 and its two-digit count at indices 3–4. An 'A' feed is
 * applied before the text and a 'B' feed after it; the text starts at index 14 and is cut to
 * getAnzahlZeichen. Full pages are handed to collectPage, and subclasses supply characters per
 * line and lines per page.
 */
package BradeVex.HOCHQUER;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2PaperElement;

import java.awt.Font;
import java.util.Arrays;
import java.util.Vector;

public abstract class LayoutDef extends B2LayoutDef {

  private Vector zeilen = new Vector();
  private B2PaperElement paperElement;
  /**
   * Becomes true once any text is placed; until then 'A' feeds are ignored, so leading feeds add
   * no blank space.
   */
  private boolean gotOneLine = false;
  /**
   * Computed on the first getFont call and reused for every font number.
   */
  private Font ultimateFont;
  private int[] columns = new int[0];
  public int maxLength = 0;

  public void analyseLine(String zeile) throws Exception {
    // C1GUHHEDAI02NEU
    if (zeile.length() >= 2 && zeile.substring(1, 2).equals("I")) {
      // Lines shorter than 2 characters or without 'I' at index 1 are dropped entirely.
      zeilen.add(zeile);

      // Längste Zeile besorgen
      maxLength = Math.max(B2Convert.withoutTrailingBlanks(zeile).length(), maxLength);

    }
  }

  public void preparePrint() throws Exception {

    // Breite setzen
    maxLength -= 14;
    // This removes the 14-character prefix and adds 5 spare columns, with a floor of 70: a longest
    // line of 100 gives 91, and no lines at all gives 0 − 9, raised to 70.
    maxLength += 5;
    maxLength = Math.max(maxLength, 70);

    paperElement = new B2PaperElement(this, this.columns);
    paperElement.newLine();

    // Zeilen parsen
    for (int i = 0; i < zeilen.size(); i++) {
      String zeile = (String) zeilen.get(i);
      // The feed type and count need indices 2–4, so shorter lines are skipped; a non-numeric
      // count makes parseInt throw and aborts the run.
      if (zeile.length() < 5) {
        continue;
      }

      checkVorschub();
      String vorschubArt = zeile.substring(2, 3);
      int vorschubCount = Integer.parseInt(zeile.substring(3, 5));
      // A leading 'A' feed is skipped until text exists; a count of 99 starts a new page instead
      // of feeding lines.
      if (vorschubArt.equals("A") && gotOneLine) {
        // Seitenumbruch wenn 99!
        if (vorschubCount == 99) {
          newPage();
        } else {
          paperElement.newLine(vorschubCount);
        }
      }

      checkVorschub();
      if (zeile.length() > 14) {
        // With 80 characters, a 100-character line prints indices 14 to 93 and drops the rest.
        if (zeile.length() <= 14 + getAnzahlZeichen()) {
          paperElement.putText(0, zeile.substring(14));
          gotOneLine = true;
        } else {
          paperElement.putText(0, zeile.substring(14, 14 + getAnzahlZeichen()));
          gotOneLine = true;
        }
      }

      checkVorschub();
      if (vorschubArt.equals("B")) {
        // Seitenumbruch wenn 99!
        if (vorschubCount == 99) {
          newPage();
        } else {
          paperElement.newLine(vorschubCount);
        }
      }

      checkVorschub();
    }

    // Flushes the last page; with no stored lines, a page holding only the initial newLine is
    // still collected.
    newPage();
  }

  private void checkVorschub() {
    // Checked between every step, so a page that grows past the usable height is closed before the
    // next write.
    if (paperElement.currentY > getNutzHoehe()) {
      newPage();
    }
  }

  private void newPage() {
    collectPage(paperElement);
    // Each page gets a fresh element, and newLine positions it on the first line.
    paperElement = new B2PaperElement(this, this.columns);
    paperElement.newLine();
  }

  public Font getFont(int FontNum) {
    if (this.ultimateFont == null) {
      // The font is measured at size 100 and scaled linearly: if 80 'm's measure 4800 and the
      // usable width is 2020, the size becomes 2000/4800·100 ≈ 41.7. This needs graphics2D set
      // before the first call.
      char[] ch = new char[getAnzahlZeichen()];
      Arrays.fill(ch, 'm');
      Font font = new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 100);
      float width = (float) font.getStringBounds(new String(ch), graphics2D.getFontRenderContext()).getWidth();
      this.ultimateFont = font.deriveFont((getNutzBreite() - 20) / width * 100);
    }
    return this.ultimateFont;
  }

  public int getZeilenHoehe() {
    // Integer division, so any leftover height stays unused; for example 2800/80 gives 35.
    return getNutzHoehe() / getAnzahlZeilen();
  }

  public abstract int getAnzahlZeichen();

  public abstract int getAnzahlZeilen();

  /**
   * All four margins are 150.
   */
  public int getRandLinks() {
    return 150;
  }

  public int getRandRechts() {
    return 150;
  }

  public int getRandOben() {
    return 150;
  }

  public int getRandUnten() {
    return 150;
  }
}
