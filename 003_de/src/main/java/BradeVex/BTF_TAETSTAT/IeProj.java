/*
 * Holds totals for one project in one year, with nested breakdowns by subproject (tprjs, keyed by
 * subproject name) and by person (mas, keyed by year plus person). Both are TreeMaps, so iteration
 * follows sorted key order.
 */
package BradeVex.BTF_TAETSTAT;

import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;

import java.util.TreeMap;

public class IeProj
{
  public String       jahr;
  public String       projekt;
  public B2DataElementDecimalItem   dauer  = new B2DataElementDecimalItem (9,2,1,true,false,true);
  public B2DataElementIntegerItem fahrten= new B2DataElementIntegerItem (5,1,   true,false,true);
  public TreeMap      tprjs = new TreeMap();
  public TreeMap      mas   = new TreeMap();
  
  public IeProj(String jahr, String projekt) 
  {
    this.jahr = jahr;
    this.projekt = projekt;
  }

  public String getKey()
  {
    return  jahr + projekt;
  }

  public void add (IePos pos)
  {
    dauer.setContentUnscaled(dauer.getContentUnscaled()+pos.dauer.getContentUnscaled());
    fahrten.setContent(fahrten.getContent() + (pos.fahrt ? 1 : 0));
    // The grand-total object uses year *** and skips the subproject breakdown, so only its
    // per-person map is filled.
    if (!jahr.trim().equals("***"))
    {
      IeTprj i = (IeTprj)tprjs.get(pos.getKeyTprj());
      if (i == null)
      {
        i = new IeTprj(pos.teilProjekt);
        tprjs.put(pos.getKeyTprj(),i);
      }
      i.add(pos);
    }
    IeMa ima = (IeMa)mas.get(pos.getKeyMa());
    if (ima == null)
    {
      ima = new IeMa(pos.jahr,pos.person);
      mas.put(pos.getKeyMa(),ima);
    }
    ima.add(pos);
  }
}
