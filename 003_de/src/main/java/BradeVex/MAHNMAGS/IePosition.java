/*
 * Holds the named fields of one position plus a list of follow-up text lines. Repeated field
 * content is appended, except a repeated faellDat, which goes to the follow-up list.
 */
package BradeVex.MAHNMAGS;

import java.util.TreeMap;
import java.util.Vector;

public class IePosition {
  private TreeMap<String, String> felder = new TreeMap<String, String>();
  public Vector<String> folgeTexte = new Vector<String>();
  private LayoutDef layoutDef;
  
  public IePosition(LayoutDef ld) {
    layoutDef = ld;
  }
  
  public void addContent(String fieldName, String content) {
    // a repeated "faellDat" starts a follow-up text line
    if (felder.get(fieldName) != null) {
      if (fieldName.equals("faellDat"))
        folgeTexte.add(content);
      else
        felder.put(fieldName, felder.get(fieldName) + content);
    } else
      felder.put(fieldName,  content);
  }
  
  /**
   * Overwrites any earlier value instead of appending.
   */
  public void putContent(String fieldName, String content) {
    felder.put(fieldName, content);
  }
  
  public String content(String fieldName, boolean mandatory) {
    String s = felder.get(fieldName);
    // The message is only printed when out is set. A missing field yields "".
    if (s == null && mandatory && layoutDef.out != null) {
      layoutDef.out.println("*** Feld fehlt: " + fieldName);
    }
    return s == null? "" : s;
  }

  public void addFolgeText(String text) {
    folgeTexte.add(text);
  }
}
