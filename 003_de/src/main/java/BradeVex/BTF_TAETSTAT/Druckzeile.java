/*
 * Builds one fixed-width text line for printing. The buffer starts as blanks of the given length,
 * and put calls overwrite fields at character positions with trimmed text that is clipped or
 * aligned. toString returns exactly the line length, and init blanks the line again so the object
 * can be refilled.
 */
package BradeVex.BTF_TAETSTAT;

import java.util.Arrays;

public class Druckzeile
{
  public int length;
  private StringBuffer sb;
  private String leerString;

  public static final int LEFT = 0;
  public static final int RIGHT = 1;
  public static final int CENTER = 2;

  public Druckzeile(int length) 
  {
    this.length = length;
    char[] cArray = new char[length];
    Arrays.fill(cArray,' ');
    // Each line keeps its own blank template, so init() restores blanks of its own length.
    leerString = new String(cArray);
    init();
  }

  public Druckzeile init()
  {
    sb = new StringBuffer(leerString);
    return this;
  }

  public Druckzeile put(int start, Object o)
  {
    String s = o.toString().trim();
    return put(start,s.length(),s,LEFT);
  }
  
  public Druckzeile put(int start, int len, char c) 
  {
    char[] cArray = new char[len];
    Arrays.fill(cArray,c);
    return put(start,len,new String(cArray),LEFT);
  }

  public Druckzeile put(int start, char c) 
  {
    return put(start,length-start,c);
  }

  public Druckzeile put(int start, int len, Object o, int art)
  {
    String s = o.toString().trim();
    // Text at least as long as the field is cut to len. Shorter text is aligned: for start 10, len
    // 8 and "abc", RIGHT writes 15..18 and CENTER writes 12..15, since (8-3)/2 is 2. Any other art
    // leaves short text unwritten.
    if (s.length() >= len)
    {
      sb.replace(start,start+len,s.substring(0,len));
    }
    else if (art == LEFT)
    {
      sb.replace(start,start+s.length(),s);
    }
    else if (art == RIGHT)
    {
      sb.replace(start + len - s.length(),start+len,s);
    }
    else if (art == CENTER)
    {
      sb.replace(start+(len-s.length())/2,start+(len-s.length())/2+s.length(),s);
    }
    return this;
  }

  public String toString()
  {
    // Text written past the end is cut off here.
    return new String(sb).substring(0,length);
  }
}
