/*
 * Subclass of AnalyseDef that adds nothing; its constructor is empty.
 */
package BradeVex.GUHHEDA.TEST;

import BradeVex.GUHHEDA.AnalyseDef;

public class LayoutDef extends AnalyseDef {
  public LayoutDef() {
  }
}
