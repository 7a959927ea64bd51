/*
 * Keeps a running total for one person in one year. add adds a position's unscaled duration to
 * dauer and counts one trip in fahrten when the position has one. getKey joins year and person,
 * which matches IePos.getKeyMa.
 */
package BradeVex.BTF_TAETSTAT;

import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;

public class IeMa
{
  public String       jahr;
  public String       person;
  public B2DataElementDecimalItem dauer  = new B2DataElementDecimalItem (9,2,1,true,false,true);
  public B2DataElementIntegerItem fahrten= new B2DataElementIntegerItem (5,1,   true,false,true);
  
  public IeMa(String jahr, String person) 
  {
    this.jahr = jahr;
    this.person = person;
  }

  public String getKey()
  {
    return  jahr + person;
  }

  public void add (IePos pos)
  {
    dauer.setContentUnscaled(dauer.getContentUnscaled()+pos.dauer.getContentUnscaled());
    fahrten.setContent(fahrten.getContent() + (pos.fahrt ? 1 : 0));
  }
}
