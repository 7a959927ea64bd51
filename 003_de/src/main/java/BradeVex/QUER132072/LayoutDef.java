/*
 * Fixes the inherited HOCHQUER layout at 132 characters per line and 72 lines per page by
 * overriding the two size getters.
 */
package BradeVex.QUER132072;

public class LayoutDef extends BradeVex.HOCHQUER.LayoutDef
{
  //=======================================================================================
  public int getAnzahlZeichen()
  //---------------------------------------------------------------------------------------
  {
    return 132;
  }

  //=======================================================================================
  public int getAnzahlZeilen()
  //---------------------------------------------------------------------------------------
  {
    return 72;
  }
}
