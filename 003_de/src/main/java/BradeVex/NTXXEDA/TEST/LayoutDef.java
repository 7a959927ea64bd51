/*
 * Declares an empty subclass of the imported AnalyseDef that adds no members of its own.
 */
package BradeVex.NTXXEDA.TEST;

import BradeVex.NTXXEDA.AnalyseDef;

public class LayoutDef extends AnalyseDef {

}
