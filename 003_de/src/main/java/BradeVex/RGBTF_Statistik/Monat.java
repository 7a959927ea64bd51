/*
 * Keeps one month's net sum, adding invoices and subtracting credit notes, while any other invoice
 * type leaves the sum unchanged.
 */
package BradeVex.RGBTF_Statistik;

import BradeVex.RGBTF.IeRg;

import de.ixnovo.DataItems.B2DataElementDecimalItem;

public class Monat {

  public String text;
  public B2DataElementDecimalItem sumNett = 
    new B2DataElementDecimalItem(10, 2, 1, true, false);
  
  public Monat(String text) {
    this.text = text;
  }
  
  public void add(IeRg rg) {
    if (rg.rgArt.equals("Rechnung")) {
      sumNett.setContentUnscaled(sumNett.getContentUnscaled()+
                                 rg.sumNett.getContentUnscaled());
    } else if (rg.rgArt.equals("Gutschrift")) {
      sumNett.setContentUnscaled(sumNett.getContentUnscaled()-
                                 rg.sumNett.getContentUnscaled());
    }
  }
  
}
