/*
 * Holds one customer's signed net total and per-service totals. Jahr.add picks the customer and
 * calls add once for each of that customer's invoices.
 */
package BradeVex.RGBTF_Statistik;

import BradeVex.RGBTF.IePos;
import BradeVex.RGBTF.IeRg;

import de.ixnovo.DataItems.B2DataElementDecimalItem;

import java.util.TreeMap;

public class Kunde {

  public String text;
  public B2DataElementDecimalItem gPreis = 
    new B2DataElementDecimalItem(10, 2, 1, true, false);
  public TreeMap leistungen = new TreeMap();
  
  public Kunde(String text) {
    this.text = text;
  }
  
  public void add(IeRg rg) {
    if (rg.rgArt.equals("Rechnung")) {
      gPreis.setContentUnscaled(gPreis.getContentUnscaled()+
                                rg.sumNett.getContentUnscaled());
    } else if (rg.rgArt.equals("Gutschrift")) {
      gPreis.setContentUnscaled(gPreis.getContentUnscaled()-
                                rg.sumNett.getContentUnscaled());
    } else {
      return;
    }
    
    // Services are grouped here with posText_A, not the posText_B used for the year list, so one
    // position can appear under different names in the two reports.
    for (int i=0; i<rg.poss.size(); i++) {
      IePos pos = (IePos) rg.poss.get(i);
      Leistung leistung = (Leistung) leistungen.get(Methods.posText_A(pos.text[0]));
      if (leistung==null) {
        leistung = new Leistung(Methods.posText_A(pos.text[0]));
        leistungen.put(Methods.posText_A(pos.text[0]),leistung);
      }
      leistung.add(rg.rgArt.equals("Gutschrift"), pos);
    }
  }
  
}
