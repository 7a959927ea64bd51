/*
 * Declares a layout definition that inherits all behaviour of the FXHHEDA AnalyseDef and adds
 * nothing.
 */
package BradeVex.FXHHEDA.TEST;

import BradeVex.FXHHEDA.AnalyseDef;

public class LayoutDef extends AnalyseDef {
}
