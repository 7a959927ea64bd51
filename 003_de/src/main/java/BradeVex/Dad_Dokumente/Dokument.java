/*
 * Fills appendix pages: nextPage places a header and then as many paragraph text blocks as fit on
 * the given paper element, carrying a block that does not fit over to the next call. The paragraph
 * iterator, the current paragraph and the pending block persist between calls, so a document is
 * paginated once, in order. nextPage returns false only when nothing is left, and subclasses
 * supply the header.
 */
package BradeVex.Dad_Dokumente;

import de.ixnovo.javaPrint.B2InfoContainer;
import de.ixnovo.javaPrint.B2PaperElement;

import java.util.Iterator;

public abstract class Dokument extends Entity {
   
   int currentPage = 0;
   int currentAppPage = 1;
   /**
    * Holds the number of the page last filled; it is updated at the end of each nextPage call, so
    * after the final page it equals the page count.
    */
   B2InfoContainer lastPage = new B2InfoContainer(""+currentAppPage);

   public void initialize() {
   }
   
   private Iterator it1 = null;
   private Paragraph curP = null;
   private  B2PaperElement curText = null;

   public boolean nextPage(LayoutDef ldef,B2PaperElement pe) {
      // Paragraphs are iterated lazily from the first call on, in the order that the key set of
      // paragraphen yields.
      if(it1 == null) {
         it1 = paragraphen.keySet().iterator();
         if(it1.hasNext())
            curP = (Paragraph)paragraphen.get(it1.next());
         else
            curP = null;
      }

      if( curP == null && curText == null)
         return false;

      B2PaperElement header = getAnlagenHeader(ldef);
      pe.put(0, header);
      pe.down(header.getTomsHeight());
      
      // A block that overflowed the previous page goes first, without a space check.
      if(curText != null) {
         pe.put(0, curText);
         pe.down(curText.getTomsHeight());
         curText = null;
      }
      while(true) {
         if(curP == null)
            break;
         while( (curText = curP.getTextBlock(ldef)) != null) {
            // A block is refused when its bottom plus a 200-unit reserve would pass the bottom of
            // the usable area, and it stays in curText for the next page. Example: a top margin of
            // 100, a usable height of 2800, currentY 2600 and a block height of 150 give 2950 >
            // 2900, so the page ends.
            if(pe.currentY + curText.getTomsHeight() + 200 > ldef.getRandOben() + ldef.getNutzHoehe()) {
               lastPage.setString(""+(currentAppPage++));
               return true;
            }
            pe.put(0,curText);
            pe.down(curText.getTomsHeight());
         }
         if(it1.hasNext())
            curP = (Paragraph)paragraphen.get(it1.next());
         else
            curP = null;
         }
      
      // Returns true for this last page even though the content is exhausted, and the following
      // call then returns false; content that fits on one page gives true, then false.
      lastPage.setString(""+(currentAppPage++));
      return true;
   }

   abstract B2PaperElement getAnlagenHeader(LayoutDef ldef);
   
}
