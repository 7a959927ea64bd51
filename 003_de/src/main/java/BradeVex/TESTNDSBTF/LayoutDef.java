/*
 * Writes every grouped plan row to the protocol, in ascending key order of rootZeilen.
 */
package BradeVex.TESTNDSBTF;

import java.util.Iterator;

public class LayoutDef extends AnalyseDef
{
	public void preparePrint() throws Exception
	{
		Iterator it1 = rootZeilen.keySet().iterator();
		while ( it1.hasNext() )
		{
			PlanZeile pz = (PlanZeile)rootZeilen.get( it1.next() );
			pz.zeigDich();
		}
	}
}
