/*
 * Declares a subclass that adds no members to the AnalyseDef it imports.
 */
package BradeVex.GPLANEP.TEST;

import BradeVex.GPLANEP.AnalyseDef;

public class LayoutDef extends AnalyseDef {
}
