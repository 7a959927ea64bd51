/*
 * Declares an empty subclass of AnalyseDef that adds no members of its own.
 */
package BradeVex.GPLANUA.TEST;

import BradeVex.GPLANUA.AnalyseDef;

public class LayoutDef extends AnalyseDef {

}
