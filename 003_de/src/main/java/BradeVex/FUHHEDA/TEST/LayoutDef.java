/*
 * Declares a subclass of AnalyseDef with an empty body, so it adds nothing to the inherited
 * behavior.
 */
package BradeVex.FUHHEDA.TEST;

import BradeVex.FUHHEDA.AnalyseDef;

public class LayoutDef extends AnalyseDef
{

}
