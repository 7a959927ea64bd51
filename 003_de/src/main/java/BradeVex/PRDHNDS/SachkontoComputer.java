/*
 * Adds one operand node's numeric values into result fields on a result node, one field per plan
 * line and value name. compute looks up the plan line for the operand's KAT and POS and adds each
 * non-zero value into that line's field with the line's sign. It then adds the value into every
 * dependent line's field, and finally removes the operand node from its tree. createResultFields
 * registers the fieldList names with empty content; compute creates a missing field on first use
 * by cloning the operand's item.
 */
package BradeVex.PRDHNDS;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementNumericItem;
import de.ixnovo.javaPrint.AbstractComputer;
import de.ixnovo.javaPrint.B2InfoNode;

import java.util.ArrayList;
import java.util.Arrays;

public class SachkontoComputer implements AbstractComputer
{
   private String[] fieldNames;
   private ArrayList fieldList = new ArrayList();
   private PlanZeilenListe pzListe;
   
   public SachkontoComputer(PlanZeilenListe pzListe, ArrayList fieldList, String[] fieldNames) 
   {
      this.fieldNames = fieldNames;
      this.fieldList = fieldList;
      this.pzListe = pzListe;
   }

   /**
    * @see de.ixnovo.javaPrint.AbstractComputer#compute(de.ixnovo.javaPrint.B2InfoNode, de.ixnovo.javaPrint.B2InfoNode)
    */
   @Override
   public void compute(B2InfoNode result, B2InfoNode operand) throws Exception
   {
      String sachKontoKat = operand.getData("KAT");
      String sachKontoPos = operand.getData("POS");
      String nr = "";
      // For NZG operands on a type-4 result node, the ids up to the first node of type 1 or lower
      // are joined root-first, each followed by '.'; that trailing dot is removed before logging.
      if (sachKontoKat.equals("NZG") && result.getID().getType() == 4)
         for (; result.getID().getType() > 1; result = result.getParent())
            nr = result.getID() + "." + nr;
      for (int i=0; i<fieldNames.length; i++)
      {
         B2DataElementNumericItem sachKontoField = (B2DataElementNumericItem) operand.getItem(fieldNames[i]);
         if (sachKontoField != null)
         {
            long resultValue = sachKontoField.getContentUnscaled();
            // Zero values create no result field and write no log entry.
            if (resultValue != 0L) 
            {
               if (nr.length() > 0)
                  B2Protocol.protocol(0, "Produkt: " + nr.substring(0, nr.length() -1)
                     + ", Sachkonto " + operand.getID().toString().substring(0, 7)
                     + " = " + sachKontoField.toString());
               PlanZeile pz = pzListe.getPlanZeile(sachKontoKat, sachKontoPos);
               int sign = pz.getFieldContent("SIGN").equals("-") ? -1 : 1;
               String fieldName = pz.getFieldPrefix() + "_" + fieldNames[i];
               B2DataElementNumericItem resultField = (B2DataElementNumericItem) result.getResult(fieldName);
               if (resultField == null)
               {
                  resultField = (B2DataElementNumericItem) sachKontoField.clone();
                  result.putResult(fieldName, resultField);
                  resultField.setContentUnscaled(resultValue * sign);
               }
               else
                  resultField.setContentUnscaled(
                     resultField.getContentUnscaled() + resultValue * sign);
               // Das Ergebnis der anhaengenden Zeile wird gleichfalls verechnet
               PlanZeile[] depPz = pzListe.getDependendPlanZeilen(pz);
               int[] depSigns = new int[depPz.length];
               for (int j=0; j<depPz.length; j++)
               {
                  // depPz lists each dependent followed by its own dependents. Each one takes the
                  // sign of the nearest earlier line it depends on (else of pz) times its own SIGN,
                  // so signs multiply along a chain but not across siblings.
                  int k = j - 1;
                  // Example: pz sign -1, depPz [A, B], where B depends on A, A's SIGN is "-" and
                  // B's is "+". A finds no earlier entry and gets -1*-1 = 1. B finds A and gets
                  // 1*1 = 1.
                  while (k >= 0 && !Arrays.asList(pzListe.getDependendPlanZeilen(depPz[k])).contains(depPz[j]))
                     k--;
                  int depSign = (k < 0 ? sign : depSigns[k])
                     * (depPz[j].getFieldContent("SIGN").equals("-") ? -1 : 1);
                  depSigns[j] = depSign;
                  fieldName = depPz[j].getFieldPrefix() + "_" + fieldNames[i];
                  resultField = (B2DataElementNumericItem) result.getResult(fieldName);
                  if (resultField == null)
                  {
                     resultField = (B2DataElementNumericItem) sachKontoField.clone();
                     result.putResult(fieldName, resultField);
                     resultField.setContentUnscaled(resultValue * depSign);
                  }
                  else
                     resultField.setContentUnscaled(
                        resultField.getContentUnscaled() + resultValue * depSign);
               }
            }
         }
      }
      // Runs after all fields are processed, so the operand is removed even when none of its
      // values were non-zero.
      operand.deleteNode();
   }

   @Override
   public void createResultFields(B2InfoNode node) throws Exception
   {
      for (int i=0; i<fieldList.size(); i++)
         node.putResult(fieldList.get(i).toString(), null);
   }
}
