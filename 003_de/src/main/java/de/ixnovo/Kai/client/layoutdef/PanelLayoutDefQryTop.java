/*
 * Shows the current user's Mandant and BucKr above the layout-definition query list as labelled
 * output fields.
 */
package de.ixnovo.Kai.client.layoutdef;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelLayoutDefQryTop extends B2CustSubPanel {

   static int[] myColumns = new int[] { 1, 5, 2, 7, 2, 30, 2, 10, 2, 38, 2 };
   static int[] myRows = new int[] { 6, 8 };

   public PanelLayoutDefQryTop(int x, int y, int width, int height, ContextLayoutDefQry context) {
      super(x, y, width, height, myRows, myColumns, context);
      // The controller is read from the context and cast, so the context must hold a
      // DialogController or a ClassCastException follows.
      DialogController dc = (DialogController) context.controller;
      registerItem("lblMandant", new B2CustPlainText(1, 0, 2, 1, "Mandant", 1, context));
      // Both values come from getManHH() on the controller's user, the same source the scroll list
      // uses to load definitions.
      registerItem("edtMandant", new B2CustOutputField(1, 1, 1, 1, dc.user.getManHH().mandant, 1, 4, context));
      registerItem("lblBucKr", new B2CustPlainText(3, 0, 2, 1, "BucKr", 1, context));
      registerItem("edtBuckKr", new B2CustOutputField(3, 1, 1, 1, dc.user.getManHH().haushalt, 1, 4, context));
      
   }
}
