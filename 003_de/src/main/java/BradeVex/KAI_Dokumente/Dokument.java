/*
 * Fills pages from the paragraphs in the key order of the inherited paragraphen map. Each page
 * gets a header followed by text blocks until the next block would not fit. The iterator, the
 * current paragraph and a block carried over from the last page persist between calls, so each
 * nextPage call resumes where the previous one stopped. It returns false once nothing is left.
 * Each finished page writes its number into the shared lastPage container, which ends up holding
 * the last page number.
 */
package BradeVex.KAI_Dokumente;

import de.ixnovo.javaPrint.B2InfoContainer;
import de.ixnovo.javaPrint.B2PaperElement;

import java.util.Iterator;

public abstract class Dokument extends Entity {
  int currentPage = 0;
  int currentAppPage = 1;
  /**
   * Starts as "1" and is overwritten with each finished page's number.
   */
  B2InfoContainer lastPage = new B2InfoContainer("" + currentAppPage);

  private Iterator paragraphIterator = null;
  private Paragraph curP = null;
  private B2PaperElement curText = null;

  public void initialize() {

  }

  public boolean nextPage(LayoutDef ldef, B2PaperElement pe) {

    // Wenn erster Durchlauf...
    if (this.paragraphIterator == null) {
      paragraphIterator = this.paragraphen.keySet().iterator();
      if (paragraphIterator.hasNext()) {
        this.curP = (Paragraph) paragraphen.get(this.paragraphIterator.next());
      } else {
        this.curP = null;
      }
    }

    // A non-null curText is a block that did not fit on the previous page; it goes first on this
    // one.
    if (this.curP != null || curText != null) {
      B2PaperElement header = getAnlagenHeader(ldef);
      pe.put(0, header);
      pe.down(header.getTomsHeight());

      if (curText != null) {
        pe.put(0, curText);
        pe.down(curText.getTomsHeight());
        this.curText = null;
      }

      while (true) {

        if (this.curP != null) {
          this.curText = this.curP.getTextBlock(ldef);
        } else {
          this.curText = null;
        }

        // A null block means the current paragraph is exhausted, so the else branch advances to
        // the next paragraph.
        if (this.curText != null) {
          // Prüfen ob is paßt!
          if (pe.currentY + this.curText.getTomsHeight() + 200 > ldef.getRandOben() + ldef.getNutzHoehe()) {
            // curText keeps the unplaced block for the next call; the post-increment records this
            // page's number and then advances the counter.
            lastPage.setString("" + (currentAppPage++));
            return true;
          }

          pe.put(0, this.curText);
          pe.down(this.curText.getTomsHeight());
        } else {
          if (paragraphIterator.hasNext()) {
            this.curP = (Paragraph) paragraphen.get(this.paragraphIterator.next());
          } else {
            this.curP = null;
            break;
          }
        }
      }
      lastPage.setString("" + (currentAppPage++));
      return true;
    } else {
      // Later calls also land here, because curP and curText both stay null after the last
      // paragraph.
      return false;
    }
  }

  abstract B2PaperElement getAnlagenHeader(LayoutDef ldef);

}
