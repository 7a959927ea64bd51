package BradeVex.RGBTF;

import de.ixnovo.DataItems.B2DataElementDecimalItem;

public class IePos
{
  //---------------------------------------------------------------------------------------
  public B2DataElementDecimalItem menge   = new B2DataElementDecimalItem(6, 2, 1, true, false);
  public String[]                 text    = { "" };
  public B2DataElementDecimalItem ePreis  = new B2DataElementDecimalItem(8, 2, 1, true, false);
  public B2DataElementDecimalItem gPreis  = new B2DataElementDecimalItem(8, 2, 1, true, false);

  //---------------------------------------------------------------------------------------
  public IePos(String[] sa)
    throws Exception
  //
  {
    menge.fromExternalString(sa[1].trim());
    // A "#" in the text starts a new line. The first part goes on the position line, and the rest
    // go on the lines below it.
    text = sa[2].trim().split("#");
    ePreis.fromExternalString(sa[3].trim());
    // Amounts are unscaled with two decimals, so the product carries four decimals and dividing by
    // 100 brings it back to two. Example: 1.50 × 20.00 gives 150 × 2000 / 100 = 3000, which is
    // 30.00. The product is computed in double precision so large products keep their cents.
    gPreis.setContentUnscaled((int) Math.round((double) menge.getContentUnscaled() * ePreis.getContentUnscaled() / 100d));
    // Whole quantities are shown without decimals, except when the text contains "tunde". Example:
    // 300 unscaled is 3.00, and 300/100*100 == 300 holds.
    if(sa[2].indexOf("tunde") < 0 && (menge.getContentUnscaled() / 100) * 100 == menge.getContentUnscaled())
    {
      menge.setPresentationLength(4, 0);
    }
  }
}
