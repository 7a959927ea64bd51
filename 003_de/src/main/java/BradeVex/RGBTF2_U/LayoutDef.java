/*
 * Reads semicolon lines into packages of bare invoices. PAC starts a package, while RG and GU
 * lines are handled alike and keep only the fourth field as the address.
 */
package BradeVex.RGBTF2_U;

import BradeVex.RGBTF_U.IePac;
import BradeVex.RGBTF_U.IeRg;

public class LayoutDef extends BradeVex.RGBTF_U.LayoutDef {
  
  public void analyseLine(String zeile) throws Exception {
    String[] sa = zeile.split(";", -1);
    String s = sa[0].trim();

    if (s.equalsIgnoreCase("PAC")) {
      currentPac = new IePac();
    }
    else if (s.equalsIgnoreCase("RG")) {
      makeRg(sa);
    }
    else if (s.equalsIgnoreCase("GU")) {
      makeRg(sa);
    }
    else if ( !(s.equalsIgnoreCase("--") || 
                s.equalsIgnoreCase("") || 
                s.startsWith("Seite") ) )
      throw new Exception("ungültige Kennung");
  }

  IeRg makeRg(String[] sa) throws Exception {
    IeRg rg = new IeRg();
    rg.setAn(sa[3]);
    currentPac.addRg(rg);
    return rg;
  } // makeRg
  
} // class LayoutDef
