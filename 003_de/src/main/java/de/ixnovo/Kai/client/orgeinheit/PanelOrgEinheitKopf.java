/*
 * Builds the column header of the list: an expand-all toggle, captions for the two key levels and
 * the description, and, for some users, a checkbox bound to context.extended.
 */
package de.ixnovo.Kai.client.orgeinheit;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButtonSmall;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustHeadCheckBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollKopfPanel;

class PanelOrgEinheitKopf extends B2CustScrollKopfPanel
{
   /**
    * Shared with PanelOrgEinheitZeile and PanelOrgEinheitEdit so that header, rows and form line
    * up; content sits at odd indices 1 to 9, with narrow spacers between.
    */
   static int[] myColumns = {1, 1, 1, 6,   1, 4,   1, 25,   1, 5,   1 };
   static int[] myRows = {1, 6};
    
   public PanelOrgEinheitKopf(int x, int y, int width, int height, ContextOrgEinheit context)
   {
      super(x, y, width, height, myRows, myColumns, context);
   
      DialogController dc = (DialogController)context.controller; 
      
      // Shows "-" when every entry is open, meaning openLines and tableValues have equal size, and
      // "+" otherwise; either way it sends SHAL.
      registerItem("btnAll",         new B2CustButtonSmall(1,1, 1,1, (context.openLines.size() == context.tableValues.size()) ? "-" : "+", 3,1, context)).defineAction("SHAL");
      registerItem("lblKopfOrgEinheit", new B2CustPlainText2(3,1, 1,1,context.dtaMandant.data.bezeichnungOrgeinheit.getContent().trim(), 1, context));
      registerItem("lblKopfUEinheit", new B2CustPlainText2(5,1, 2,1,context.dtaMandant.data.bezeichnungBereich.getContent().trim(), 1, context));
      registerItem("lblKopfBezeichnung", new B2CustPlainText2(7,1, 1,1,"Bezeichnung", 1, context));

      // The checkbox appears when extinherit is true or the user string equals the literal "0000".
      if (context.dtaMandant.data.extinherit.isTrue() || dc.user.getBucKreisString().equals("0000")) 
         registerItem("chbErweitert", new B2CustHeadCheckBox(9,1, 1,1, context.extended, "erweitert", 3, context)).defineAction("EXT");
    }

} // klasse PanelOrgEinheitKopf
