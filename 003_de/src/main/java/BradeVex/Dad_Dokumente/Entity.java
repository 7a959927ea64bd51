/*
 * Parses configuration lines for one section into key/value settings and named text paragraphs.
 * Until the first line starting with ":--", each "key=value" line goes to the subclass's
 * two-argument addLine, or loads another file for "include". From that marker on, every line
 * belongs to the current Paragraph. Included files are fed back through the same addLine, so they
 * may contain settings, paragraphs and further includes.
 */
package BradeVex.Dad_Dokumente;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;

public abstract class Entity
{
  /**
   * Once set by the first ":--" line, this flag is not cleared anywhere in this class. All later
   * lines are therefore treated as paragraph text.
   */
  public boolean paraMode = false;
  /**
   * Keys are heading strings for named paragraphs and Integer counters for unnamed ones, kept in
   * insertion order.
   */
  public LinkedHashMap paragraphen = new LinkedHashMap ();
  public Paragraph curP;
  private int parDummyNum = 0;

  public void addLine (String zeile)
  {
    if (zeile.startsWith (":--")) paraMode = true;
    
    if (!paraMode)
    {
      // The -1 limit keeps a trailing empty value, so "key=" still has two parts. A line with more
      // than one "=" has more parts and is ignored.
      String[] sa = zeile.split ("=", -1);
      if (sa.length == 2 && sa[0].equalsIgnoreCase ("include"))
        include (sa[1].trim ());
      else if (sa.length == 2)
        addLine (sa[0].toLowerCase (), sa[1]);
      return;
    }
    
    if (zeile.startsWith (":--"))
    {
      zeile = zeile.substring (3).trim ();
      // A bare ":--" always starts a new unnamed paragraph keyed 1, 2, 3, and so on. A repeated
      // heading reopens the existing paragraph and appends to it.
      if (zeile.length () == 0) // leer = Dummy
      {
        curP = new Paragraph ("");
        paragraphen.put (++parDummyNum, curP);
      }
      else
      {
        curP = (Paragraph)paragraphen.get (zeile);
        if (curP == null)
        {
          curP = new Paragraph (zeile);
          paragraphen.put (zeile, curP);
        }
      }
      // Clearing the current Absatz makes the next text line start a fresh Absatz in
      // Paragraph.addLine.
      curP.curA = null;
    }
    else if (curP != null)
      curP.addLine (zeile);
  }
  
  public abstract void addLine (String typ, String content);
  
  //----------------------------------------------------------------------------------------------
  // Include
  //----------------------------------------------------------------------------------------------

  private void include (String fileName)
  {
    try
    {
      // A missing file is reported and skipped. Any other read error prints its message, and the
      // lines already processed remain applied.
      BufferedReader reader = new BufferedReader (new InputStreamReader (new FileInputStream (fileName)));
      String zeile;
      while ((zeile = reader.readLine ()) != null)
        addLine (zeile.trim ());
      reader.close ();
    }
    catch (FileNotFoundException fnf)
    {
      System.out.println ("*** Datei " + fileName + " nicht gefunden.");
    }
    catch (Exception e)
    {
      System.out.println ("*** Lesefehler Datei " + fileName + ": " + e.getMessage ());
    }
  } // include

}
