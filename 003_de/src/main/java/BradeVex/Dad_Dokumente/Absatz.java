/*
 * Splits the lines of one paragraph into Satz objects and hands out their text blocks one per
 * call, in the order the Satz objects were created.
 */
package BradeVex.Dad_Dokumente;

import de.ixnovo.javaPrint.B2PaperElement;

import java.util.Vector;

public class Absatz {

      private Vector saetze = new Vector();

      private Satz curS = null;
      private int index = 0;
      
      public Absatz() {
         
      }

      public void addLine(String zeile) {
         // A line starting with ":." only opens a new Satz and is not stored itself; lines that
         // arrive before any marker go into an implicitly created first Satz.
         if(zeile.startsWith(":.")) {
            curS = new Satz();
            saetze.add(curS);
            return;
         }
         if(curS == null) {
            curS = new Satz();
            saetze.add(curS);
         }
         curS.addLine(zeile);
      }

      B2PaperElement getTextBlock(LayoutDef ldef, int breite) {
         // index only grows, so once the last Satz has been returned every further call returns
         // null.
         if(index >= saetze.size())
            return null;
         Satz satz = (Satz)saetze.get(index);

         B2PaperElement textBlock = satz.getTextBlock(ldef, breite);
         
         index++;
         return textBlock;
      }
}
