/*
 * Keeps 72 lines per page but takes the line width from the inherited maxLength, with 120 as the
 * floor.
 */
package BradeVex.QUERDYN072;

public class LayoutDef extends BradeVex.HOCHQUER.LayoutDef
{
  public int getAnzahlZeichen()
  //---------------------------------------------------------------------------------------
  {
    // A maxLength of 90 gives 120, and a maxLength of 150 gives 150.
    return Math.max(maxLength, 120);
  }

  public int getAnzahlZeilen()
  //---------------------------------------------------------------------------------------
  {
    return 72;
  }
}
