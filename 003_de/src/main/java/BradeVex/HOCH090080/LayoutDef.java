/*
 * Fixed 90-character, 80-line page grid for the shared line-printing layout, with default
 * orientation 1.
 */
package BradeVex.HOCH090080;

public class LayoutDef extends BradeVex.HOCHQUER.LayoutDef {
  public LayoutDef() {
    setDefaultOrientation(1);
  }

  public int getAnzahlZeichen() {
    return 90;
  }

  public int getAnzahlZeilen() {
    return 80;
  }
}
