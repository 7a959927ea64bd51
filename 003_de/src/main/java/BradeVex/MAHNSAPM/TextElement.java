/*
 * Pairs a text string with a font number and only stores them.
 */
package BradeVex.MAHNSAPM;

public class TextElement {
   String s;
   int    fontNum;
   //----------------------------------------------------------------------------
   public TextElement(String s, int fontNum) {
      this.s = s; this.fontNum = fontNum;
   }
   //----------------------------------------------------------------------------
   
}
