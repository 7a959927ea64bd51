/*
 * Adds nothing to BradeVex.QSHHEDA.AnalyseDef and takes all of its behaviour from that class.
 */
package BradeVex.QSHHEDA.TEST;

public class LayoutDef extends BradeVex.QSHHEDA.AnalyseDef
{
}
