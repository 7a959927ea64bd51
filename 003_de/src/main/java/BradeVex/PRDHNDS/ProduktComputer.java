/*
 * Sums the configured numeric fields of each operand node into result slots of the same name on
 * the result node. createResultFields registers every name with a null slot. Each later compute
 * call adds the operand's unscaled values into those slots.
 */
package BradeVex.PRDHNDS;

import de.ixnovo.DataItems.B2DataElementNumericItem;
import de.ixnovo.javaPrint.AbstractComputer;
import de.ixnovo.javaPrint.B2InfoNode;

import java.util.ArrayList;

public class ProduktComputer implements AbstractComputer
{
   private ArrayList fieldList = new ArrayList();

   public ProduktComputer(ArrayList fieldList) 
   {
      this.fieldList = fieldList;
   }

   /**
    * @see de.ixnovo.javaPrint.AbstractComputer#compute(de.ixnovo.javaPrint.B2InfoNode, de.ixnovo.javaPrint.B2InfoNode)
    */
   @Override
   public void compute(B2InfoNode result, B2InfoNode operand) throws Exception
   {
      for (int i=0; i<fieldList.size(); i++)
      {
         String fieldName = fieldList.get(i).toString();
         // Fields missing from the operand are skipped, and a field that is present but not
         // numeric throws.
         Object dataItem = operand.getItem(fieldName);
         if (dataItem != null)
         {
            if (!(dataItem instanceof B2DataElementNumericItem))
               throw new Exception(fieldName + " ist kein numerisches Feld");
            B2DataElementNumericItem operandItem = (B2DataElementNumericItem) dataItem;
            long resultLong = operandItem.getContentUnscaled();
            B2DataElementNumericItem resultItem =
               (B2DataElementNumericItem) result.getResult(fieldName);
            // The first operand seeds the slot with a clone of its own item, and later ones add to
            // it. Example: unscaled 150 and then 250 give 150, then 400.
            if (resultItem == null)
            {
               resultItem = (B2DataElementNumericItem) operandItem.clone();
               result.putResult(fieldName, resultItem);
            }
            else
               resultLong += resultItem.getContentUnscaled();
            resultItem.setContentUnscaled(resultLong);
         }
      }
   }

   @Override
   public void createResultFields(B2InfoNode node) throws Exception
   {
      for (int i=0; i<fieldList.size(); i++)
         node.putResult(fieldList.get(i).toString(), null);
   }
}
