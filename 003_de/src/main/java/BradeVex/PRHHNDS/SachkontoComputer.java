/*
 * Implements AbstractComputer to fold the numeric items of an operand node into signed totals on a
 * result node. compute looks up the PlanZeile for the operand's KAT and POS. It adds each non-zero
 * field, times that row's sign, into a result item named from the row's prefix and the field name.
 * It then does the same for every dependent row, with signs multiplied along the chain, and
 * deletes the operand. createResultFields pre-registers the names in fieldList on a node, and the
 * PlanZeilenListe passed in supplies all row lookups and signs.
 */
package BradeVex.PRHHNDS;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementNumericItem;
import de.ixnovo.javaPrint.AbstractComputer;
import de.ixnovo.javaPrint.B2InfoNode;

import java.util.ArrayList;
import java.util.Arrays;

public class SachkontoComputer implements AbstractComputer
{
	/**
	 * Names of the numeric items read from each operand. fieldList instead names the result slots
	 * that createResultFields registers.
	 */
	private String[] fieldNames;
	private ArrayList fieldList = new ArrayList();
	private PlanZeilenListe pzListe;
	
	public SachkontoComputer(PlanZeilenListe pzListe, ArrayList fieldList, String[] fieldNames)
	{
		super();
		this.fieldNames = fieldNames;
		this.fieldList  = fieldList;
		this.pzListe    = pzListe;
	}
	
	public void compute(B2InfoNode result, B2InfoNode operand)
		throws Exception
	{
		String sachKontoKat = operand.getData("KAT");
		String sachKontoPos = operand.getData("POS");
		String nr = "";
		// For this category at a type-4 result, the loop climbs to the first ancestor of type 1 or
		// lower, and the totals land there. With IDs A(4), B(3), C(2) and D(1), nr becomes
		// "C.B.A." and result becomes D.
		if (sachKontoKat.equals("NZG") && result.getID().getType() == 4)
		{
			while (result.getID().getType() > 1)
			{
				nr = result.getID() + "." + nr;
				result = result.getParent();
			}
		}
		for (int i = 0; i < fieldNames.length; i++)
		{
			B2DataElementNumericItem sachKontoField = (B2DataElementNumericItem)operand.getItem(fieldNames[i]);
			if (sachKontoField != null)
			{
				// Values are added as unscaled longs. Zero values are skipped entirely, so they
				// create no result item and no protocol entry.
				long resultValue = sachKontoField.getContentUnscaled();
				if (resultValue != 0)
				{
					if (nr.length() > 0)
						B2Protocol.protocol(0, "Produkt: " + nr.substring(0, nr.length() - 1) + ", Sachkonto " + operand.getID().toString().substring(0, 7) + " = " + sachKontoField.toString());
					PlanZeile pz = pzListe.getPlanZeile(sachKontoKat, sachKontoPos);
					int sign        = pz.getFieldContent("SIGN").equals("-") ? -1 : 1;
					String fieldName = pz.getFieldPrefix() + "_" + fieldNames[i];
					B2DataElementNumericItem resultField = (B2DataElementNumericItem)result.getResult(fieldName);
					if (resultField == null)
					{
						// The first contribution creates the result item as a clone of the source
						// item, then overwrites its content with the signed value.
						resultField = (B2DataElementNumericItem)sachKontoField.clone();
						result.putResult(fieldName, resultField);
						resultField.setContentUnscaled(resultValue * sign);
					}
					else resultField.setContentUnscaled(resultField.getContentUnscaled() + resultValue * sign);
					// Zeilen, die von der Zeile abhängen, müssen ebenfalls bedient werden
					PlanZeile[] depPz = pzListe.getDependendPlanZeilen(pz);
					int[] depSigns = new int[depPz.length];
					for (int j = 0; j < depPz.length; j++)
					{
						// Signs multiply along the dependency chain: a "-" line with a "-"
						// dependent gives +1. depPz lists each dependent followed by its own
						// dependents; each takes the sign of the nearest earlier line it depends
						// on (else of pz), so siblings do not take each other's signs.
						int k = j - 1;
						while (k >= 0 && !Arrays.asList(pzListe.getDependendPlanZeilen(depPz[k])).contains(depPz[j])) k--;
						depSigns[j] = (k < 0 ? sign : depSigns[k]) * (depPz[j].getFieldContent("SIGN").equals("-") ? -1 : 1);
						fieldName = depPz[j].getFieldPrefix() + "_" + fieldNames[i];
						resultField = (B2DataElementNumericItem)result.getResult(fieldName);
						if (resultField == null)
						{
							resultField = (B2DataElementNumericItem)sachKontoField.clone();
							result.putResult(fieldName, resultField);
							resultField.setContentUnscaled(resultValue * depSigns[j]);
						}
						else resultField.setContentUnscaled(resultField.getContentUnscaled() + resultValue * depSigns[j]);
					}
				}
			}
		}
		// Reached on every normal return, so each operand is deleted once its fields are folded
		// in, whether or not any of them was non-zero.
		operand.deleteNode();
	}

	/**
	 * Each name in fieldList is put with a null value. If getResult yields that null, compute's
	 * clone branch creates the item on the first non-zero contribution.
	 */
	public void createResultFields(B2InfoNode node) throws Exception
	{
		for (int i = 0; i < fieldList.size(); i++)
			node.putResult(fieldList.get(i).toString(), null); 
	}
}
