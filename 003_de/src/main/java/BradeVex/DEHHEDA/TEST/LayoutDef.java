/*
 * Declares a layout definition in the TEST package that adds nothing to AnalyseDef.
 */
package BradeVex.DEHHEDA.TEST;

import BradeVex.DEHHEDA.AnalyseDef;

public class LayoutDef extends AnalyseDef {

}
