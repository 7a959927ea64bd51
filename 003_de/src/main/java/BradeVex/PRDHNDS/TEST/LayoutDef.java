/*
 * Declares the TEST layout definition as an AnalyseDef subclass that adds nothing.
 */
package BradeVex.PRDHNDS.TEST;

import BradeVex.PRHHNDS.AnalyseDef;

public class LayoutDef extends AnalyseDef
{
}
