/*
 * Parses the same semicolon line format as the RGBTF2 parser, but builds invoices only from RG and
 * GU lines. Every other line, PAC included, is ignored without error, so currentPac is never
 * renewed here. Each built invoice goes straight into rgSet and rgs in place of the parent's
 * collecting step. makeRg fills blank numbers and dates from the previous line.
 */
package BradeVex.RGBTF2_Statistik;

import BradeVex.RGBTF.IePos;
import BradeVex.RGBTF.IeRg;

import de.ixnovo.DataItems.B2DataElementIntegerItem;

public class LayoutDef extends BradeVex.RGBTF_Statistik.LayoutDef {

  B2DataElementIntegerItem rgNr = new B2DataElementIntegerItem(3);
  String    oldRg   = "";
  String    oldDate = "";

  public void analyseLine(String zeile) throws Exception {
    String[] sa = zeile.split(";", -1);
    String s = sa[0].trim();

    IeRg rg;

    if (s.equalsIgnoreCase("RG")) {
      rg = makeRg(sa);
      rg.rgArt = "Rechnung";
      // There is no contains check here, so rgs receives every built invoice, while rgSet decides
      // equality through its comparator.
      rgSet.add(rg);
      rgs.add(rg);
    }
    else if (s.equalsIgnoreCase("GU")) {
      rg = makeRg(sa);
      rg.rgArt = "Gutschrift";
      rgSet.add(rg);
      rgs.add(rg);
    }
  }

  IeRg makeRg(String[] sa) throws Exception {

    // leere Rechnungsnummer: Nummer der Vorgaengerrechnung um 1 erhoehen
    if (sa[1].trim().length()==0) {
      // Example: A/7 followed by a blank number becomes A/ plus the counter's text for 8. The
      // previous number must contain a slash.
      String[] sb = oldRg.trim().split("/", -1);
      rgNr.fromExternalString(sb[1].trim());
      rgNr.setContent(rgNr.getContent()+1);
      sa[1] = sb[0]+"/"+rgNr;
    }

    if (sa[2].trim().length()==0) {
      sa[2] = oldDate;
    }
    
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

    currentPac.addRg(rg);
    
    return rg;
    
  } // makeRg
  
} // class LayoutDef
