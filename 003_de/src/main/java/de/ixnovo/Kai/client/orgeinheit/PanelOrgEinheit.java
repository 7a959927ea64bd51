/*
 * Stacks five sub-panels in one column (top, header, scrolling body, edit area, buttons), all
 * built from one ContextOrgEinheit, and sets the window caption.
 */
package de.ixnovo.Kai.client.orgeinheit;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustMainPanel;

public class PanelOrgEinheit extends B2CustMainPanel {
   static int[] myColumns = {1, 98, 1};
   /**
    * Panels sit at row indices 1, 3, 5, 7 and 9; the rows between them are spacers.
    */
   static int[] myRows = {1, 9, 2, 6, 1,
                          68,
                          1, 10, 1, 8, 1 };

   public PanelOrgEinheit(ContextOrgEinheit context)
   {
      super(myRows, myColumns, context);
      registerItem(new PanelOrgEinheitTop  (1, 1, 1, 1, context));
      registerItem(new PanelOrgEinheitKopf (1, 3, 1, 1, context));
      registerItem(context.scrollPanel = new PanelOrgEinheitBody (1, 5, 1, 1, context));
      registerItem(new PanelOrgEinheitEdit (1, 7, 1, 1, context));
      registerItem(new PanelOrgEinheitBottom (1, 9, 1, 1, context));
      myContext.setCaption("Org.-Einheiten");
      }
}
