/*
 * Sums the numeric fields named in fieldList from each operand node into the matching result
 * fields of a result node. createResultFields registers every name with a null value. For each
 * name, compute clones the operand item on first use and afterwards adds the unscaled contents,
 * e.g. 150 + 25 gives 175. Names missing on the operand are skipped, and a non-numeric item
 * throws.
 */
package BradeVex.PRHHNDS;

import de.ixnovo.DataItems.B2DataElementNumericItem;
import de.ixnovo.javaPrint.AbstractComputer;
import de.ixnovo.javaPrint.B2InfoNode;

import java.util.ArrayList;

public class ProduktComputer implements AbstractComputer
{
	private ArrayList fieldList = new ArrayList();
	
	public ProduktComputer(ArrayList fieldList)
	{
		super();
		this.fieldList = fieldList;
	}
	
	public void compute(B2InfoNode result, B2InfoNode operand)
		throws Exception
	{
		for (int i = 0; i < fieldList.size(); i++)
		{
			String fieldName = fieldList.get(i).toString();
			Object dataItem = operand.getItem(fieldName);
			if (dataItem != null)
			{
				if (dataItem instanceof B2DataElementNumericItem)
				{
					B2DataElementNumericItem operandItem = (B2DataElementNumericItem)dataItem;
					long resultLong  = operandItem.getContentUnscaled();
					B2DataElementNumericItem resultItem = (B2DataElementNumericItem)result.getResult(fieldName);
					if (resultItem == null)
					{
						// Cloning gives the result field the operand item's type and scale; the
						// setContentUnscaled below then stores the operand's value unchanged.
						resultItem = (B2DataElementNumericItem)operandItem.clone();
						result.putResult(fieldName, resultItem);
					}
					else 
						resultLong += resultItem.getContentUnscaled();
					resultItem.setContentUnscaled(resultLong);
				}
				else throw new Exception(fieldName + " ist kein numerisches Feld");
			}
		}
	}

	public void createResultFields(B2InfoNode node) throws Exception
	{
		for (int i = 0; i < fieldList.size(); i++)
			node.putResult(fieldList.get(i).toString(), null); 
	}


}
