/*
 * Sums quantity and amount for one service name, adding invoice positions and subtracting
 * credit-note positions.
 */
package BradeVex.RGBTF_Statistik;

import BradeVex.RGBTF.IePos;

import de.ixnovo.DataItems.B2DataElementDecimalItem;

public class Leistung {

  public String text;
  public B2DataElementDecimalItem menge = 
    new B2DataElementDecimalItem(10, 2, 1, true, false);
  public B2DataElementDecimalItem gPreis = 
    new B2DataElementDecimalItem(10, 2, 1, true, false);
  
  public Leistung(String text) {
    this.text = text;
  }
  
  public void add(boolean isGutschrift, IePos pos) {
    // Example: a position of 2 units for 100 followed by a credit-note position of 1 unit for 40
    // leaves menge at 1 and gPreis at 60.
    if (!isGutschrift) {
      menge.setContentUnscaled(menge.getContentUnscaled()+
                               pos.menge.getContentUnscaled());
      gPreis.setContentUnscaled(gPreis.getContentUnscaled()+
                                pos.gPreis.getContentUnscaled());
    } else {
      menge.setContentUnscaled(menge.getContentUnscaled()-
                               pos.menge.getContentUnscaled());
      gPreis.setContentUnscaled(gPreis.getContentUnscaled()-
                                pos.gPreis.getContentUnscaled());
    }
  }
  
}
