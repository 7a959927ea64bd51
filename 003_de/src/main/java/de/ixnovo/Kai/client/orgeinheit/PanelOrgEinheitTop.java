/*
 * Builds the top strip: read-only mandant and haushalt values from context.dtaMandant.pKey, and a
 * filter input bound to context.filterText.
 */
package de.ixnovo.Kai.client.orgeinheit;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelOrgEinheitTop extends B2CustSubPanel
{   
   /**
    * Labels at indices 1 and 3 span two columns each; the filter sits at index 7.
    */
   static int[] myColumns = {1, 5,2, 7,2, 48,19, 15, 1};
   static int[] myRows = {6, 8};

   public PanelOrgEinheitTop(int x, int y, int width, int height, ContextOrgEinheit context)
   {
      super(x, y, width, height, myRows, myColumns, context);

      registerItem("lblMandant", new B2CustPlainText(1,0, 2,1, "Mandant", 1, context));
      registerItem("edtMandant", new B2CustOutputField(1,1, 1,1,context.dtaMandant.pKey.mandant, 1,4, context));
      registerItem("lblBucKr",   new B2CustPlainText(3,0, 2,1, "BucKr", 1, context));
      registerItem("edtBucKr",   new B2CustOutputField(3,1, 1,1,context.dtaMandant.pKey.haushalt, 1,4, context));
      registerItem("lblMandant", new B2CustPlainText(7,0, 1,1, "Filter", 1, context));
      // The filter is the only editable field in this strip, and it is bound to action FILT.
      registerItem("edtFilter",  new B2CustInputField(7,1, 1,1,context.filterText, 1,4, context)).defineAction("FILT");

   }
} // klasse PanelOrgEinheitTop
