/*
 * Splits the address and name fields at # into address lines and recipient names.
 */
package BradeVex.BTF_WEIHN_BRIEFE;

public class IeAd
{
  public String[] anschrift;
  public String[] personen;

  public IeAd(String[] ta) throws Exception
  {
    anschrift = ta[2].trim().split("#");
    personen  = ta[3].trim().split("#");
  }
}
