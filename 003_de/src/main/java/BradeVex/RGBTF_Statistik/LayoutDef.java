/*
 * Extends the base line parser to collect each parsed invoice once. preparePrint then sorts the
 * invoices into years by number prefix and writes five reports per year to the protocol:
 * customers, services, customers with their services, months and single invoices. Each report has
 * a centred title, a header, a dashed rule, one 79-character row per entry and a closing line with
 * the year's signed net total. Every amount comes from the Jahr, Kunde, Leistung and Monat objects
 * filled in the first loop, so that loop must finish before any output.
 */
package BradeVex.RGBTF_Statistik;

import BradeVex.RGBTF.IeRg;

import de.ixnovo.Basics.B2Protocol;

import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

public class LayoutDef extends BradeVex.RGBTF.LayoutDef {

  /**
   * Equality of invoices here follows RgComparator, not object identity.
   */
  protected TreeSet rgSet = new TreeSet(new RgComparator());
  /**
   * Holds the same invoices as rgSet, kept in the order they were first collected; preparePrint
   * walks this list.
   */
  protected Vector  rgs   = new Vector();
  
  /**
   * Year objects keyed by the first four characters of the invoice number and iterated in text
   * order.
   */
  protected TreeMap jahre = new TreeMap();
  
  public void analyseLine(String zeile) throws Exception {
    
    super.analyseLine(zeile);
    
    // Nothing is collected while the base parser has no current invoice.
    if (currentRg==null) return;
    
    // Every line that leaves an invoice current reaches this point, so the contains check limits
    // each invoice to one entry in both collections.
    if (!rgSet.contains(currentRg)) {
      rgSet.add(currentRg);
      rgs.add(currentRg);
    }
    
  } // analyseLine
  
  public void preparePrint() {
    IeRg rg;
    
    // Datenaufbereitung
    Druckzeile z = new Druckzeile(79);
    for (int i=0; i<rgs.size(); i++) {
      rg = (IeRg) rgs.get(i);
      // A number shorter than four characters makes substring throw, and numbers sharing their
      // first four characters share one Jahr.
      String jBez = rg.nummer.getContent().substring(0, 4);
      Jahr jahr = (Jahr)jahre.get(jBez);
      if (jahr==null) {
        jahr = new Jahr(jBez);
        jahre.put(jBez, jahr);
      }
      jahr.add(rg);
    } // for Rechnungen
    
    // Set once before the first protocol line so that it applies to every report line below.
    B2Protocol.getInstance().setDateFormat("");

    // Druckausgabe Kunden
    B2Protocol.protocol(""); 
    B2Protocol.protocol(""); 

    Iterator jahrIt = jahre.keySet().iterator();
    while (jahrIt.hasNext()) {
      Jahr jahr = (Jahr)jahre.get(jahrIt.next());
      // Example: a 19-character title centred in width 79 starts at column 1 + (79-19)/2 = 31.
      z.init().put(1, 79, "K u n d e n   "+jahr.text, Druckzeile.CENTER); 
      B2Protocol.protocol(""+z);
      B2Protocol.protocol(""); 
      // Column layout shared by all reports: text from column 1, quantity right-aligned in columns
      // 45 to 59 where shown, and amount right-aligned in columns 60 to 74.
      z.init().put(1, "Kunde").put(60, 15, "Betrag", Druckzeile.RIGHT);
      B2Protocol.protocol(""+z);
      // put with a char runs to the end of the line, so this fills columns 1 to 78 with dashes.
      z.init().put(1, '-');
      B2Protocol.protocol(""+z);
      Iterator kundenIt = jahr.kunden.keySet().iterator();
      while (kundenIt.hasNext()) {
        Kunde kunde = (Kunde)jahr.kunden.get(kundenIt.next());
        z.init().put(1, kunde.text).
                 put(60, 15, kunde.gPreis, Druckzeile.RIGHT);
        B2Protocol.protocol(""+z);
      }
      z.init().put(1, '-');
      B2Protocol.protocol(""+z);
      z.init().put(1, "G e s a m t").
               put(60, 15, jahr.gPreis, Druckzeile.RIGHT);
      B2Protocol.protocol(""+z); 
      B2Protocol.protocol(""); 
      B2Protocol.protocol(""); 
    } // jahre

    // Druckausgabe Leistungen
    Iterator leistungJahrIt = jahre.keySet().iterator();
    while (leistungJahrIt.hasNext()) {
      Jahr jahr = (Jahr)jahre.get(leistungJahrIt.next());
      z.init().put(1, 79, "L e i s t u n g e n   "+jahr.text, Druckzeile.CENTER); 
      B2Protocol.protocol(""+z);
      B2Protocol.protocol(""); 
      z.init().put(1, "Leistung").
               put(45, 15, "Menge", Druckzeile.RIGHT).
               put(60, 15, "Betrag", Druckzeile.RIGHT);
      B2Protocol.protocol(""+z);
      z.init().put(1, '-');
      B2Protocol.protocol(""+z);
      // These are the posText_B groups built in Jahr.add.
      Iterator leistungIt = jahr.leistungen.keySet().iterator();
      while (leistungIt.hasNext()) {
        Leistung leistung = (Leistung)jahr.leistungen.get(leistungIt.next());
        z.init().put(1, leistung.text).
                 put(45, 15, leistung.menge, Druckzeile.RIGHT).
                 put(60, 15, leistung.gPreis, Druckzeile.RIGHT);
        B2Protocol.protocol(""+z);
      }
      z.init().put(1, '-');
      B2Protocol.protocol(""+z);
      z.init().put(1, "G e s a m t").
               put(60, 15, jahr.gPreis, Druckzeile.RIGHT);
      B2Protocol.protocol(""+z); 
      B2Protocol.protocol(""); 
      B2Protocol.protocol(""); 
    } // jahre

    // Druckausgabe Kunden/Leistungen
    Iterator kundeJahrIt = jahre.keySet().iterator();
    while (kundeJahrIt.hasNext()) {
      Jahr jahr = (Jahr)jahre.get(kundeJahrIt.next());
      z.init().put(1, 79, "K u n d e n   "+jahr.text, Druckzeile.CENTER); 
      B2Protocol.protocol(""+z);
      B2Protocol.protocol(""); 
      z.init().put(1, "Kunde / Leistung").
               put(45, 15, "Menge", Druckzeile.RIGHT).
               put(60, 15, "Betrag", Druckzeile.RIGHT);
      B2Protocol.protocol(""+z);
      z.init().put(1, '-');
      B2Protocol.protocol(""+z);
      Iterator kundenIt = jahr.kunden.keySet().iterator();
      while (kundenIt.hasNext()) {
        Kunde kunde = (Kunde)jahr.kunden.get(kundenIt.next());
        z.init().put(1, kunde.text).
                 put(60, 15, kunde.gPreis, Druckzeile.RIGHT);
        B2Protocol.protocol(""+z);
        // Each customer's services follow under their posText_A names without a subtotal of their
        // own, and a blank line separates customers.
        Iterator leistungIt = kunde.leistungen.keySet().iterator();
        while (leistungIt.hasNext()) {
          Leistung leistung = (Leistung)kunde.leistungen.get(leistungIt.next());
          z.init().put(1, leistung.text).
                   put(45, 15, leistung.menge, Druckzeile.RIGHT).
                   put(60, 15, leistung.gPreis, Druckzeile.RIGHT);
          B2Protocol.protocol(""+z);
        } // leistungen
        B2Protocol.protocol(""); 
      } // kunden
      z.init().put(1, '-');
      B2Protocol.protocol(""+z);
      z.init().put(1, "G e s a m t").
               put(60, 15, jahr.gPreis, Druckzeile.RIGHT);
      B2Protocol.protocol(""+z); 
      B2Protocol.protocol(""); 
      B2Protocol.protocol(""); 
    } // jahre

    // Druckausgabe Monatswerte
    Iterator monatJahrIt = jahre.keySet().iterator();
    while (monatJahrIt.hasNext()) {
      Jahr jahr = (Jahr)jahre.get(monatJahrIt.next());
      z.init().put(1, 79, "M o n a t e   "+jahr.text, Druckzeile.CENTER); 
      B2Protocol.protocol(""+z);
      B2Protocol.protocol(""); 
      z.init().put(1, "Monat").
               put(60, 15, "Betrag", Druckzeile.RIGHT);
      B2Protocol.protocol(""+z);
      z.init().put(1, '-');
      B2Protocol.protocol(""+z);
      Iterator monatIt = jahr.monate.keySet().iterator();
      while (monatIt.hasNext()) {
        Monat monat = (Monat)jahr.monate.get(monatIt.next());
        // Months appear in text order of the date text left after Jahr cut off its first three
        // characters.
        z.init().put(1, monat.text).
                 put(60, 15, monat.sumNett, Druckzeile.RIGHT);
        B2Protocol.protocol(""+z);
      } // monate
      z.init().put(1, '-');
      B2Protocol.protocol(""+z);
      z.init().put(1, "G e s a m t").
               put(60, 15, jahr.gPreis, Druckzeile.RIGHT);
      B2Protocol.protocol(""+z); 
      B2Protocol.protocol(""); 
      B2Protocol.protocol(""); 
    } // jahre

    // Druckausgabe R e c h n u n g e n
    Iterator rechnungJahrIt = jahre.keySet().iterator();
    while (rechnungJahrIt.hasNext()) {
      Jahr jahr = (Jahr)jahre.get(rechnungJahrIt.next());
      z.init().put(1, 79, "R e c h n u n g e n   "+jahr.text, Druckzeile.CENTER); 
      B2Protocol.protocol(""+z);
      B2Protocol.protocol(""); 
      z.init().put(1, "Rechnung").
               put(12, "Datum").
               put(23, "Empfänger").
               put(60, 15, "Betrag", Druckzeile.RIGHT);
      B2Protocol.protocol(""+z);
      z.init().put(1, '-');
      B2Protocol.protocol(""+z);
      // Lists only invoices that Jahr.add accepted, in text order of their numbers.
      Iterator rechnungIt = jahr.rechnungen.keySet().iterator();
      while (rechnungIt.hasNext()) {
        IeRg rechnung = (IeRg)jahr.rechnungen.get(rechnungIt.next());
        // This negation changes the stored invoice itself. The year totals were built in the first
        // loop and are not affected, but any later use of this invoice sees the negated sum.
        if (rechnung.rgArt.equals("Gutschrift"))
          rechnung.sumNett.setContentUnscaled(rechnung.sumNett.getContentUnscaled()*-1);
        z.init().put(1, rechnung.nummer).
                 put(12, rechnung.datum).
                 put(23, (rechnung.anschrift[0]+"                                        ").substring(0,40)). 
                 put(60, 15, rechnung.sumNett, Druckzeile.RIGHT);
        B2Protocol.protocol(""+z);
      } // rechnungen
      z.init().put(1, '-');
      B2Protocol.protocol(""+z);
      z.init().put(1, "G e s a m t").
               put(60, 15, jahr.gPreis, Druckzeile.RIGHT);
      B2Protocol.protocol(""+z); 
      B2Protocol.protocol(""); 
      B2Protocol.protocol(""); 
    } // jahre

  } // preparePrint
  
} // class LayoutDef
