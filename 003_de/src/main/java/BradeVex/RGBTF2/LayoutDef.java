/*
 * Reads semicolon-separated lines one at a time into packages, invoices and positions. A PAC line
 * opens a new package, and RG, GU and PF lines each build one invoice with a single position
 * through makeRg. Separator and page lines are skipped. makeRg carries the last invoice number and
 * date from one call to the next, so lines must arrive in file order.
 */
package BradeVex.RGBTF2;

import BradeVex.RGBTF.IePac;
import BradeVex.RGBTF.IePos;
import BradeVex.RGBTF.IeRg;

import de.ixnovo.DataItems.B2DataElementIntegerItem;

public class LayoutDef extends BradeVex.RGBTF.LayoutDef {

  B2DataElementIntegerItem rgNr = new B2DataElementIntegerItem(3);
  String    oldRg   = "";
  String    oldDate = "";
  
  @Override
  public void analyseLine(String zeile) throws Exception {
    // A limit of -1 keeps trailing empty fields, so makeRg can still index fields 5 to 7 when the
    // last columns are blank.
    String[] sa = zeile.split(";", -1);
    String s = sa[0].trim();

    IeRg rg;

    if (s.equalsIgnoreCase("PAC")) {
      currentPac = new IePac();
    }
    else if (s.equalsIgnoreCase("RG")) {
      rg = makeRg(sa);
      rg.rgArt = "Rechnung";
    }
    else if (s.equalsIgnoreCase("GU")) {
      rg = makeRg(sa);
      rg.rgArt = "Gutschrift";
    }
    else if (s.equalsIgnoreCase("PF")) {
      rg = makeRg(sa);
      rg.rgArt = "Proformarechnung";
    }
    else if ( !(s.equalsIgnoreCase("--") || 
                s.equalsIgnoreCase("") || 
                s.startsWith("Seite") ) )
      throw new Exception("ungültige Kennung: "+s);
  }

  IeRg makeRg(String[] sa) throws Exception {

    // leere Rechnungsnummer: Nummer der Vorgaengerrechnung um 1 erhoehen
    if (sa[1].trim().length()==0) {
      // Example: a previous number A/7 splits into A and 7, the counter becomes 8, and the new
      // number is A/ followed by the counter's text. This needs a previous number that contains a
      // slash.
      String[] sb = oldRg.trim().split("/", -1);
      rgNr.fromExternalString(sb[1].trim());
      rgNr.setContent(rgNr.getContent()+1);
      sa[1] = sb[0]+"/"+rgNr;
    }

    if (sa[2].trim().length()==0) {
      sa[2] = oldDate;
    }
    
    // Storing the filled-in values lets a run of blank numbers keep counting, so A/7, blank, blank
    // gives A/8 and A/9.
    oldRg   = sa[1];
    oldDate = sa[2];
    
    IeRg rg = new IeRg(sa);
    rg.setAn(sa[3]);
    rg.setTxt(sa[4]); // freitext

    String[] psa = new String[4];
    psa[1] = sa[5];
    psa[2] = sa[6];
    psa[3] = sa[7];
    rg.addPos(new IePos(psa)); // position

    // The invoice joins the package opened by the most recent PAC line.
    currentPac.addRg(rg);
    
    return rg;
    
  } // makeRg
  
} // class LayoutDef
