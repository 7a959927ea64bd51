/*
 * Builds one row of a filter selection list as a scrolling row panel with two text labels whose
 * content depends on the dialog's work mode. For Import and Reimport it shows the filter's import
 * name and the reader's name. For Export and Zuordnung it shows the export name and the writer's
 * name. Any other mode leaves the row without labels.
 */
package de.ixnovo.Kai.client.filter;

import de.ixnovo.Kai.filterCtrl.DtaFilter;
import de.ixnovo.Kai.filterCtrl.FilterCtrl;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

class PanelFilterSelectZeile extends B2CustScrollZeilePanel
{
   static int myRows[] = {1, 6, 1};
   static int myColumns[] = {1, 60, 1, 40, 1};

   public PanelFilterSelectZeile(int x, int y, int cols, int rows,
                                 DtaFilter item, FilterCtrl<?> filterCtrl,
                                 String key, boolean readOnly, B2DialogContext myContext) throws Exception
   {
      super(x, y, cols, rows, myRows, myColumns, readOnly, item, myContext);

      // The context passed in must be a ContextFilterQry, otherwise this cast throws
      // ClassCastException; its workMode must also be non-null, since equals is called on it
      // below.
      ContextFilterQry context = (ContextFilterQry) myContext;

      if (context.workMode.equals("Import") || context.workMode.equals("Reimport"))
      {
         B2CustPlainText2 lblCol1 = new B2CustPlainText2(1, 1, 1 ,1, filterCtrl.getFilter().getImportName(), 1, context);
         // Appending key makes the registration names distinct per row, e.g. key "3" gives
         // "lblCol13" and "lblCol23".
         registerItem("lblCol1" + key , lblCol1);

         B2CustPlainText2 lblCol2 = new B2CustPlainText2(3, 1, 1 ,1, filterCtrl.getReader().getName(), 1, context);
         registerItem("lblCol2" + key , lblCol2);
      }
      else if (context.workMode.equals("Export") || context.workMode.equals("Zuordnung"))
      {
         B2CustPlainText2 lblCol1 = new B2CustPlainText2(1, 1, 1 ,1, filterCtrl.getFilter().getExportName(), 1, context);
         registerItem("lblCol1" + key , lblCol1);

         B2CustPlainText2 lblCol2 = new B2CustPlainText2(3, 1, 1 ,1, filterCtrl.getWriter().getName(), 1, context);
         registerItem("lblCol2" + key , lblCol2);
      }
   }
}
