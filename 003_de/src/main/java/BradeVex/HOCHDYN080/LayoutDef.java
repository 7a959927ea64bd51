/*
 * Line width follows the collected text but is never below 80 characters, with 80 lines per page.
 */
package BradeVex.HOCHDYN080;

public class LayoutDef extends BradeVex.HOCHQUER.LayoutDef {
  public LayoutDef() {
    setDefaultOrientation(1);
  }

  public int getAnzahlZeichen() {
    // After preparePrint, maxLength is the longest trimmed line minus 9, at least 70: a 120-char
    // line gives 111 and a 60-char line gives 80.
    return Math.max(maxLength, 80);
  }

  public int getAnzahlZeilen() {
    return 80;
  }
}
