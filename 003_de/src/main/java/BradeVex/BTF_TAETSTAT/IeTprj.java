/*
 * Holds totals for one subproject. dauer and fahrten accumulate every added position, and mas
 * holds per-person IeMa totals keyed by year plus person, each created on first use.
 */
package BradeVex.BTF_TAETSTAT;

import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;

import java.util.TreeMap;

public class IeTprj
{
  public String       tprj;
  public B2DataElementDecimalItem   dauer  = new B2DataElementDecimalItem (9,2,1,true,false,true);
  public B2DataElementIntegerItem fahrten= new B2DataElementIntegerItem (5,1,   true,false,true);
  public TreeMap      mas   = new TreeMap();
  
  public IeTprj(String tprj) 
  {
    this.tprj = tprj;
  }

  public String getKey()
  {
    return  tprj;
  }

  public void add (IePos pos)
  {
    dauer.setContentUnscaled(dauer.getContentUnscaled()+pos.dauer.getContentUnscaled());
    fahrten.setContent(fahrten.getContent() + (pos.fahrt ? 1 : 0));
    IeMa ima = (IeMa)mas.get(pos.getKeyMa());
    if (ima == null)
    {
      ima = new IeMa(pos.jahr,pos.person);
      mas.put(pos.getKeyMa(),ima);
    }
    ima.add(pos);
  }
}
