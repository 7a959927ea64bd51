/*
 * Fixes the inherited HOCHQUER layout at 165 characters per line and 72 lines per page by
 * overriding the two size getters.
 */
package BradeVex.QUER165072;

public class LayoutDef extends BradeVex.HOCHQUER.LayoutDef
{
  //=======================================================================================
  public int getAnzahlZeichen()
  //---------------------------------------------------------------------------------------
  {
    return 165;
  }

  //=======================================================================================
  public int getAnzahlZeilen()
  //---------------------------------------------------------------------------------------
  {
    return 72;
  }
}
