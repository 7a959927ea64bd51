/*
 * Collects one year's invoices and credit notes. add signs each net sum into the year total, then
 * passes the invoice to a Kunde, to one Leistung per position and to a Monat, and finally files it
 * under its number. Keys are text, so leistungen, monate and rechnungen list entries in text
 * order, while kunden follows KdComparator.
 */
package BradeVex.RGBTF_Statistik;

import BradeVex.RGBTF.IePos;
import BradeVex.RGBTF.IeRg;

import de.ixnovo.DataItems.B2DataElementDecimalItem;

import java.util.TreeMap;

public class Jahr {

  public String text;
  public B2DataElementDecimalItem gPreis = 
    new B2DataElementDecimalItem(10, 2, 1, true, false);
  public TreeMap kunden        = new TreeMap(new KdComparator());
  public TreeMap leistungen    = new TreeMap();
  public TreeMap monate        = new TreeMap();
  public TreeMap rechnungen    = new TreeMap();
  
  public Jahr(String text) {
    this.text = text;
  }
  
  public void add(IeRg rg) {
    String s = rg.nummer.toString().trim();
    // Only invoices whose number ends in a digit are counted, and an empty number makes substring
    // throw.
    char[] ca = s.substring(s.length()-1).toCharArray();
    if (!Character.isDigit(ca[0])) return;

    if (rg.rgArt.equals("Rechnung")) {
      gPreis.setContentUnscaled(gPreis.getContentUnscaled()+
                                rg.sumNett.getContentUnscaled());
    } else if (rg.rgArt.equals("Gutschrift")) {
      gPreis.setContentUnscaled(gPreis.getContentUnscaled()-
                                rg.sumNett.getContentUnscaled());
    } else {
      return;
    }
    
    // Kundenschluessel: erste und letzte nicht leere Anschriftszeile
    String rgKundenText = "";
    for (int i=0; i<rg.anschrift.length; i++) {
      if (rg.anschrift[i].trim().length()==0) continue;
      rgKundenText += rg.anschrift[i].trim();
      break;
    }
    // If only one address line is non-empty, it appears on both sides of the slash, and with none
    // the key is just " / ".
    rgKundenText += " / ";
    for (int i=rg.anschrift.length-1; i>=0; i--) {
      if (rg.anschrift[i].trim().length()==0) continue;
      rgKundenText += rg.anschrift[i].trim();
      break;
    }

    Kunde kunde = (Kunde) kunden.get(rgKundenText);
    if (kunde==null) {
      kunde = new Kunde(rgKundenText);
      kunden.put(rgKundenText, kunde);
    }
    kunde.add(rg);

    for (int i=0; i<rg.poss.size(); i++) {
      IePos pos = (IePos) rg.poss.get(i);
      // Positions are grouped by the posText_B name of their first text line, so different
      // wordings that map to one name share a Leistung.
      Leistung leistung = (Leistung) leistungen.get(Methods.posText_B(pos.text[0]));
      if (leistung==null) {
        leistung = new Leistung(Methods.posText_B(pos.text[0]));
        leistungen.put(Methods.posText_B(pos.text[0]),leistung);
      }
      leistung.add(rg.rgArt.equals("Gutschrift"), pos);
    }

    // Drops the first three characters of the date text, so invoices whose date text differs only
    // there share one Monat.
    String monatsText = rg.datum.toString().substring(3);
    Monat monat = (Monat) monate.get(monatsText);
    if (monat==null) {
      monat = new Monat(monatsText);
      monate.put(monatsText, monat);
    }
    monat.add(rg);

    // The duplicate check runs last, so a repeated number is already in every total when the
    // exception is thrown.
    if (rechnungen.put(rg.nummer.toString(), rg)!=null) {
      throw new RuntimeException("Rechnungnummer doppelt: "+
                                 rg.nummer.toString());
    }

  }
  
}
