/*
 * Subclasses the NDS definition base with an analyseI that does nothing with each line.
 */
package BradeVex.TESTATTRIB;

import de.ixnovo.javaPrint.AbstractDefNDS;
import de.ixnovo.javaPrint.B2LineNDS;

public class AnalyseDef extends AbstractDefNDS 
{
	public void analyseI( B2LineNDS lin ) throws Exception
	{
	}
}
