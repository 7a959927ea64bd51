/*
 * Builds one fixed-width text line in a buffer of blanks. The put overloads overwrite ranges of it
 * with text or with a repeated character, and each returns this so calls can be chained. toString
 * yields the finished line, and init resets it so the object can be reused.
 */
package BradeVex.RGBTF_Statistik;

import java.util.Arrays;

/**
 * A fixed-width print line; init() fills it with blanks of its own length.
 */
public class Druckzeile {

  private StringBuffer sb;
  private String leerString;
  public int length;
  
  public static final int LEFT   = 0;
  public static final int RIGHT  = 1;
  public static final int CENTER = 2;
  
  public Druckzeile(int length) {
    this.length = length;
    char[] ca = new char[length];
    Arrays.fill(ca, ' ');
    leerString = new String(ca);
    init();
  }
  
  public Druckzeile init() {
    sb = new StringBuffer(leerString);
    return this;
  }
  
  public Druckzeile put(int start, Object o) {
    String s = o.toString().trim();
    return put(start, s.length(), s, LEFT);
  }
  
  public Druckzeile put(int start, int len, char c) {
    char[] ca = new char[len];
    Arrays.fill(ca, c);
    return put(start, len, new String(ca), LEFT);
  }

  public Druckzeile put(int start, char c) {
    // Fills from start to the end of the line, since length-start characters are written.
    return put(start, length-start, c);
  }

  public Druckzeile put(int start, int len, Object o, int align) {
    String s = o.toString().trim();
    // Text at least as long as the field is cut to len characters, so it replaces exactly the
    // field and never shifts later columns.
    if (s.length()>=len) {
      sb.replace(start, start+len, s.substring(0, len));
    } else {
      if (align==LEFT) {
        sb.replace(start, start+s.length(), s);
      } else if (align==RIGHT) {
        sb.replace(start+len-s.length(), start+len, s);
      } else if (align==CENTER) {
        // The free space is split with integer division, so any odd leftover goes to the right:
        // len 10 with 3 characters starts the text at start+3.
        sb.replace(start+(len-s.length())/2, 
                   start+(len-s.length())/2+s.length(), s);
      }
    }
    return this;
  }

  public String toString() {
    // A field running past the end makes StringBuffer.replace lengthen the buffer, so the result
    // is cut back to length.
    return (new String(sb)).substring(0, length);
  }

}
