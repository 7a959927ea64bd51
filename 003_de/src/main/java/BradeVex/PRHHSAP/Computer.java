/*
 * Handles result nodes whose ID ends in AnalyseDef.SOURCEID_TEILERGEBNISPLANPRODUKT, totalling the
 * fields of every node three levels below parent whose ID ends the same way. Numeric items are
 * added to the result's field of the same name. Other items are put on the result as they are, so
 * a later node's item replaces an earlier one. createResultFields adds nothing, because compute
 * creates fields on demand.
 */
package BradeVex.PRHHSAP;

import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementNumericItem;
import de.ixnovo.javaPrint.AbstractComputer;
import de.ixnovo.javaPrint.B2InfoNode;

import java.util.Enumeration;

public class Computer implements AbstractComputer
{

	public Computer()
	{}

	public void createResultFields(B2InfoNode node) throws Exception
	{}

	public void compute(B2InfoNode parent, B2InfoNode result) throws Exception
	{
		if (result.getID().toString().endsWith(AnalyseDef.SOURCEID_TEILERGEBNISPLANPRODUKT))
			for (B2InfoNode euIt = parent.getFirstChild(); euIt != null; euIt = parent.getNextChild())
				for (B2InfoNode snIt = euIt.getFirstChild(); snIt != null; snIt = euIt.getNextChild())
					for (B2InfoNode teIt = snIt.getFirstChild(); teIt != null; teIt = snIt.getNextChild())
						if (teIt.getID().toString().endsWith(AnalyseDef.SOURCEID_TEILERGEBNISPLANPRODUKT))
						{
							B2InfoNode operand = teIt;
							if (operand == null)
								continue;
							Enumeration e = operand.dataNames();
							while (e.hasMoreElements())
							{
								String fieldName = e.nextElement().toString();
								Object dataItem = operand.getItem(fieldName);
								if (dataItem == null)
									continue;
								if (dataItem instanceof B2DataElementNumericItem)
								{
									B2DataElementNumericItem reItem = null;
									B2DataElementNumericItem oaItem = (B2DataElementNumericItem)dataItem;
									if (result.existField(fieldName))
									{
										reItem = (B2DataElementNumericItem)result.getItem(fieldName);
									} else
									{
										// The clone takes its type and scale from the operand, and
										// its content is reset with an empty external string
										// before the addition below. Without the reset, the first
										// operand's value would be added on top of itself.
										reItem = (B2DataElementNumericItem)oaItem.clone();
										reItem.fromExternalString("");
										result.putResult(fieldName, reItem);
									}
									long reLong = reItem.getContentUnscaled();
									long opLong = oaItem.getContentUnscaled();
									reLong += opLong;
									reItem.setContentUnscaled(reLong);
								} else
								{
									result.putItem(fieldName, (B2DataElementItem)dataItem);
								}
							}
						}
	}
}
