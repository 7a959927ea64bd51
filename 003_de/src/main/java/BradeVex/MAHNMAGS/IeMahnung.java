/*
 * Collects named text fields and a list of positions for one document. content reports a missing
 * mandatory field on the layout's out stream and returns "" for any missing field.
 */
package BradeVex.MAHNMAGS;

import java.util.TreeMap;
import java.util.Vector;

public class IeMahnung {
  public Vector<IePosition> positionen = new Vector<IePosition>();
  private TreeMap<String, String> felder = new TreeMap<String, String>();
  private LayoutDef layoutDef;
  
  public IeMahnung(LayoutDef ld) {
    layoutDef = ld;
  }
  
  /**
   * Repeated calls join the parts with a single space after trimming, so "A " followed by "B" is
   * stored as "A B".
   */
  public void addContent(String fieldName, String content) {
    String s = felder.get(fieldName);
    if (s == null)
      s = content;
    else
      s = s.trim() + " " + content;
    felder.put(fieldName, s.trim());
  }
  
  public String content(String fieldName, boolean mandatory) {
    String s = felder.get(fieldName);
    // The message is only printed when out is set. The result is "" either way.
    if (s == null && mandatory && layoutDef.out != null) {
      layoutDef.out.println("*** Feld fehlt: " + fieldName);
    }
    return s == null? "" : s;
  }
  
  /**
   * The total line's offBetrag becomes the sumBetrag field. If either field is missing from that
   * position, it is reported as mandatory.
   */
  public void addPosition(IePosition iePos) {
    // the "Mahnbetrag" line carries the total instead of a position
    if (iePos.content("posText", true).equals("Mahnbetrag"))
      felder.put("sumBetrag", iePos.content("offBetrag", true));
    else
      positionen.add(iePos);
  }
}
