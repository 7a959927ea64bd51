/*
 * Holds a paragraph's text with its indent, width and a spacing value parsed from a string that
 * may carry a leading dot flag.
 */
package BradeVex.MAHNMAGS;

public class TextAbsatz {
  String  text;
  int     vorschub;
  boolean punkt;
  int     indent;
  int     width;
  
  public TextAbsatz(String text, String vorschub, int indent, int width) {
    super();
    this.text = text;
    // ".12" gives punkt true and vorschub 12, while " 3" gives 3. A non-numeric rest throws
    // NumberFormatException.
    punkt = vorschub.startsWith(".");
    if (punkt)
      vorschub = vorschub.substring(1);
    this.vorschub = Integer.parseInt(vorschub.trim());
    this.indent = indent;
    this.width  = width;
  }
  
}
