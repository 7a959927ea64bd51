package BradeVex.PRHHNDS.TEST;

import BradeVex.PRHHNDS.AnalyseDef;

/**
 * Layoutklasse.
 */
public class LayoutDef extends AnalyseDef
{

}
