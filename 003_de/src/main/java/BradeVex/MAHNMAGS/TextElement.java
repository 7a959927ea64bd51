/*
 * Pairs a text string with a font number.
 */
package BradeVex.MAHNMAGS;

public class TextElement {
  String  text;
  int     fontNum;
  
  public TextElement(String text, int fontNum) {
    super();
    this.text = text;
    this.fontNum = fontNum;
  }
  
}
