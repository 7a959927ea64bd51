/*
 * Provides a layout definition whose constructor, line analysis and print preparation all have
 * empty bodies.
 */
package BradeVex.DUMMY;

import de.ixnovo.javaPrint.B2LayoutDefEDA;
import de.ixnovo.javaPrint.B2LineEDA;

public class LayoutDef extends B2LayoutDefEDA {

   public LayoutDef() throws Exception {
   }

   @Override
   public void analyseI(B2LineEDA lin) throws Exception {
      
   }

   @Override
   public void preparePrint() throws Exception {
 
   }
   
}
