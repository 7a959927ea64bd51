/*
 * Pairs a text string with a font number.
 */
package BradeVex.MAHNEDAM2;

public class TextElement {
  String  s;
  int     fontNum;
  
  public TextElement(String text, int fontNum) {
    super();
    this.s = text;
    this.fontNum = fontNum;
  }
  
}
