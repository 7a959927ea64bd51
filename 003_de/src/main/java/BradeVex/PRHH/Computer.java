/*
 * Combines product partial-result nodes into one result node. compute acts only when the second
 * argument's id ends with AnalyseDef.SOURCEID_TEILERGEBNISPLANPRODUKT. It then visits every
 * great-grandchild of the first argument whose id ends the same way. Numeric items from those
 * nodes are added into same-named result fields, and other items are copied over, so the last
 * visited node's value stays. createResultFields registers nothing, so result fields are created
 * when first met.
 */
package BradeVex.PRHH;

import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementNumericItem;
import de.ixnovo.javaPrint.AbstractComputer;
import de.ixnovo.javaPrint.B2InfoNode;

import java.util.Enumeration;

public class Computer implements AbstractComputer
{
   /**
    * @see de.ixnovo.javaPrint.AbstractComputer#createResultFields(de.ixnovo.javaPrint.B2InfoNode)
    */
   @Override
   public void createResultFields(B2InfoNode node) throws Exception
   {
   }

   @Override
   public void compute(B2InfoNode parent, B2InfoNode result) throws Exception
   {
      // handle only Teilergebnisplan-Produkt results
      if (result.getID().toString().endsWith(AnalyseDef.SOURCEID_TEILERGEBNISPLANPRODUKT))
      {
         // get all teilergebnis nodes - go through the hierachical structure - depth 3 (!)
         for (B2InfoNode node1 = parent.getFirstChild(); node1 != null;
            node1 = parent.getNextChild())
         {
            // Each nesting level walks its own node's children through getFirstChild and
            // getNextChild, three levels deep below the first argument.
            for (B2InfoNode node2 = node1.getFirstChild(); node2 != null;
               node2 = node1.getNextChild())
            {
               for (B2InfoNode operand = node2.getFirstChild(); operand != null;
                  operand = node2.getNextChild())
               {
                  if (operand.getID().toString().endsWith(AnalyseDef.SOURCEID_TEILERGEBNISPLANPRODUKT))
                  {
                     if (operand != null)
                     {
                        Enumeration e = operand.dataNames();
                        while (e.hasMoreElements())
                        {
                           String fieldName = e.nextElement().toString();
                           Object dataItem = operand.getItem(fieldName);
                           if (dataItem != null)
                           {
                              if (dataItem instanceof B2DataElementNumericItem)
                              {
                                 // numeric values will be added
                                 B2DataElementNumericItem operandItem = (B2DataElementNumericItem) dataItem;
                                 B2DataElementNumericItem resultItem = null;
                                 // A new field starts as a clone of the operand's item with its
                                 // content cleared, so that the addition below counts the first
                                 // operand once. Without the clearing it would be counted twice.
                                 // Example: operands 30 and 12 give 0 + 30, then 42.
                                 if (result.existField(fieldName))
                                    resultItem = (B2DataElementNumericItem) result.getItem(fieldName);
                                 else
                                 {
                                    resultItem = (B2DataElementNumericItem) operandItem.clone();
                                    resultItem.fromExternalString("");
                                    result.putResult(fieldName, resultItem);
                                 }
                                 long reLong = resultItem.getContentUnscaled();
                                 long opLong = operandItem.getContentUnscaled();
                                 reLong += opLong;
                                 resultItem.setContentUnscaled(reLong);
                              }
                              else
                              {
                                 // other fields are just overtaken
                                 result.putItem(fieldName, (B2DataElementItem) dataItem);
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }
}
