/*
 * Builds an invoice from one split record holding its number and date, then collects positions
 * whose line totals feed the net, VAT and gross sums. Every addPos call recomputes all three sums
 * from the running net, using a VAT rate chosen by the invoice date, so datum must be set before
 * positions are added.
 */
package BradeVex.RGBTF;

import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementStringItem;

import java.util.Vector;

public class IeRg
{
  //---------------------------------------------------------------------------------------
  public String[]                   anschrift = { "" };
  public String[]                   text      = { "" };
  public String                     eMail     = null;
  /**
   * Holds the IePos objects in the order addPos received them.
   */
  public Vector                     poss      = new Vector();
  public String                     rgArt     = "???";
  public B2DataElementStringItem    nummer    = new B2DataElementStringItem(10);
  public B2DataElementDateItem      datum     = new B2DataElementDateItem(4);
  public B2DataElementDecimalItem   sumNett   = new B2DataElementDecimalItem(8, 2, 1, true, false);
  public B2DataElementDecimalItem   sumUst    = new B2DataElementDecimalItem(8, 2, 1, true, false);
  public B2DataElementDecimalItem   sumBrut   = new B2DataElementDecimalItem(8, 2, 1, true, false);

  //---------------------------------------------------------------------------------------
  public IeRg(String[] sa)
    throws Exception
  //
  {
    nummer.fromExternalString(sa[1].trim());
    datum.fromExternalString(sa[2].trim());
  }

  //---------------------------------------------------------------------------------------
  public void addPos(IePos ie)
  //
  {
    // The first six characters of the internal date are compared as text against year-month keys.
    // Example: "202009" is not below "202007" but is below "202101", so the rate is 0.16.
    Float ustSatz = datum.toInternalString()
                         .substring(0, 6)
                         .compareTo("200700") < 0 ? 0.16f // vor 2007: 16%
                                                  : datum.toInternalString().substring(0, 6).compareTo("202007") < 0 ? 0.19f // vor 07/2020: 19%
                                                                                                                     : datum.toInternalString()
                                                                                                                            .substring(0, 6)
                                                                                                                            .compareTo("202101") < 0 ? 0.16f // vor 2021: 16%
                                                                                                                                                     : 0.19f; // sonst: 19%

    poss.add(ie);
    sumNett.setContentUnscaled(sumNett.getContentUnscaled() + ie.gPreis.getContentUnscaled());
    // Rounding turns the float rate into a whole percent (0.19f gives 19), so the VAT below uses
    // integer arithmetic only.
    int ustProz = Math.round(ustSatz * 100);
    // VAT is recomputed from the whole net sum, not summed per position, and rounded half up to
    // cents. Example: net 3000 (30.00) at 19 gives (57000 + 50) / 100 = 570, which is 5.70.
    sumUst.setContentUnscaled(Math.floorDiv(sumNett.getContentUnscaled() * ustProz + 50, 100));
    sumBrut.setContentUnscaled(sumNett.getContentUnscaled() + sumUst.getContentUnscaled());
  }

  //---------------------------------------------------------------------------------------
  public void setAn(String[] sa)
  //
  {
    setAn(sa[2]);
  }

  //---------------------------------------------------------------------------------------
  public void setAn(String s)
  //
  {
    // Each '#' in the field starts a new address line.
    anschrift = s.trim().split("#");
  }

  //---------------------------------------------------------------------------------------
  public void setEMail(String s)
  //
  {
    this.eMail = s;
  }

  //---------------------------------------------------------------------------------------
  public void setTxt(String[] sa)
  //
  {
    setTxt(sa[2]);
  }

  //---------------------------------------------------------------------------------------
  public void setTxt(String s)
  //
  {
    text = s.trim().split("#");
  }
}
