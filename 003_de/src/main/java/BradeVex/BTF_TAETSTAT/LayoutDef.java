/*
 * Reads the translation table when constructed, then consumes an export line by line. Header lines
 * are skipped until the two expected column headings have been seen in order. Each later data row
 * with a non-zero duration is added to its year-plus-project total and to one grand total.
 * preparePrint then writes each project block in key order, followed by the grand total, as
 * 79-column protocol lines.
 */
package BradeVex.BTF_TAETSTAT;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.javaPrint.B2LayoutDef;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

public class LayoutDef extends B2LayoutDef
{
  /**
   * Parse state: 0 waits for the first heading, 1 waits for the second heading, and 2 means data
   * rows follow.
   */
  private int gehtLos   = 0;
  private TreeMap projs = new TreeMap();
  private IeProj sumProj= new IeProj("***","S u m m e");
  private Druckzeile z  = new Druckzeile(79);
  private Vector uebTab = new Vector();
  
  public LayoutDef() throws Exception
  {
    BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream("z:/prv/texte/00/uebtab.txt")));
    String zeile = br.readLine();
    while (zeile != null)
    {
      // Blank lines are skipped. Every other line becomes one table row, kept in file order, which
      // is the order IePos tries them.
      if (zeile.trim().length() != 0)
      {
        uebTab.add(new UebZeile(zeile));
      }
      zeile = br.readLine();
    }
    B2Protocol.protocol("Uebtab: " + uebTab.size() + " Einträge");
  }

  public void analyseLine(String platzhalter) throws Exception
  {
    if (gehtLos < 1)
    {
      if (platzhalter.startsWith("employee;year;month;solltage"))
      {
        gehtLos = 1;
      }
      // The heading line itself is consumed and never parsed as data.
      return;
    }
    
    if (gehtLos < 2)
    {
      if (platzhalter.startsWith("employee;year;month;day"))
      {
        gehtLos = 2;
      }
      return;
    }
    
    // Die Daten
    IePos pos = new IePos(platzhalter,uebTab);

    // Zero-duration rows are dropped, so they never create a project or count a trip.
    if (pos.dauer.getContentUnscaled() != 0L)
    {
      IeProj proj = (IeProj)projs.get(pos.getKeyProj());
      if (proj == null)
      {
        proj = new IeProj(pos.jahr,pos.projekt);
        projs.put(proj.getKey(),proj);
      }
      proj.add(pos);
      sumProj.add(pos);
    }
  }

  public void preparePrint() throws Exception
  {
    B2Protocol.getInstance().setDateFormat("");
    Iterator it = projs.keySet().iterator();
    while (it.hasNext())
    {
      IeProj p = (IeProj)projs.get(it.next());
      ausgabe(p);
    }
    ausgabe(sumProj);
    B2Protocol.protocol("");
  }
  
  /**
   * Column layout: year at 1, name at 6, duration right-aligned in 58..67 and trips in 69..74.
   * Subproject headings get a * at column 4. Per-person lines come first, then each subproject
   * with its own per-person lines.
   */
  private void ausgabe(IeProj p)
  {
    // The same line object is shared, so each row starts with init to clear the previous text.
    z.init();
    z.put( 1,p.jahr);
    z.put( 6,p.projekt);
    z.put(58,10,p.dauer,Druckzeile.RIGHT);
    z.put(69, 6,p.fahrten,Druckzeile.RIGHT);
    B2Protocol.protocol("");
    B2Protocol.protocol(""+z);
    Iterator it = p.mas.keySet().iterator();
    while (it.hasNext())
    {
      IeMa i = (IeMa)p.mas.get(it.next());
      z.init();
      z.put( 6, i.person);
      z.put(58,10, i.dauer,Druckzeile.RIGHT);
      z.put(69, 6, i.fahrten,Druckzeile.RIGHT);
      B2Protocol.protocol(""+z);
    }
    it = p.tprjs.keySet().iterator();
    while (it.hasNext())
    {
      IeTprj t = (IeTprj)p.tprjs.get(it.next());
      z.init();
      z.put( 4,"*");
      z.put( 6,t.tprj);
      z.put(58,10, t.dauer,Druckzeile.RIGHT);
      z.put(69, 6, t.fahrten,Druckzeile.RIGHT);
      B2Protocol.protocol("");
      B2Protocol.protocol(""+z);
      Iterator it2 = t.mas.keySet().iterator();
      while (it2.hasNext())
      {
        IeMa i = (IeMa)t.mas.get(it2.next());
        z.init();
        z.put( 6, i.person);
        z.put(58,10, i.dauer,Druckzeile.RIGHT);
        z.put(69, 6, i.fahrten,Druckzeile.RIGHT);
        B2Protocol.protocol(""+z);
      }
    }
  }
}
