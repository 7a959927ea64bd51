/*
 * Sorts the inherited root node before handing over to the inherited print preparation.
 */
package BradeVex.PRHH.TEST;

import BradeVex.PRHH.AnalyseDef;

public class LayoutDef extends AnalyseDef
{
    @Override
    public void preparePrint() throws Exception
    {
        root.sort();
        super.preparePrint();
    }
}
