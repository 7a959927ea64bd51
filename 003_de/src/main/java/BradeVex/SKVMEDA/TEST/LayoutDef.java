package BradeVex.SKVMEDA.TEST;

import BradeVex.SKVMEDA.AnalyseDef;

/** Derived from SKVMEDA
 * die eigentliche Element Def Klasse */
public class LayoutDef extends AnalyseDef
{
}
