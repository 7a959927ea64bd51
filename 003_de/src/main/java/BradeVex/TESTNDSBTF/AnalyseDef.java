/*
 * Groups lines into plan rows. An AA-1 line starts a new row, and every AA- line adds its fields
 * to it. An AA-6 line merges the finished row into the group in rootZeilen keyed by its HP-SACKON
 * value. Calls after the first 5000 are ignored.
 */
package BradeVex.TESTNDSBTF;

import de.ixnovo.javaPrint.AbstractDefNDS;
import de.ixnovo.javaPrint.B2LineNDS;

import java.util.TreeMap;

public class AnalyseDef extends AbstractDefNDS 
{
	TreeMap rootZeilen = new TreeMap();
	PlanZeile currZeile;
	int numAufruf;

	public void initialize() throws Exception
	{
		super.initialize();
	}
	
	public void analyseI( B2LineNDS lin ) throws Exception
	{
		numAufruf++;
		if ( numAufruf > 5000 )
			return;
		
		String format = lin.getID().trim();
		if ( format.equals("AA-1") )
		{
			currZeile = new PlanZeile();
		}
		
		if ( format.startsWith("AA-") )
			currZeile.add( lin );
		
		if ( format.equals("AA-6") )
		{
			PlanZeile rZeile = (PlanZeile)rootZeilen.get( currZeile.getSackon() );
			if ( rZeile == null )
			{
				rZeile = new PlanZeile();
				rootZeilen.put( currZeile.getSackon(), rZeile );
			}
			rZeile.add( currZeile );
		}
	}
	
}
