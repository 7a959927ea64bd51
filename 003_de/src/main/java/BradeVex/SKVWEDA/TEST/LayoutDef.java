package BradeVex.SKVWEDA.TEST;

import BradeVex.SKVWEDA.AnalyseDef;

/** Derived from SKVWEDA
 * die eigentliche Element Def Klasse */
public class LayoutDef extends AnalyseDef
{
}
