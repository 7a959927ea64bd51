/*
 * Builds one list row for a DtaOrgEinheit on the header's columns: an optional expand button, the
 * key and the description. For records outside the user's own haushalt, it adds a third column
 * showing that haushalt, using the B2CustPlainText2C labels.
 */
package de.ixnovo.Kai.client.orgeinheit;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaOrgEinheit;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButtonSmall;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2C;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

class PanelOrgEinheitZeile extends B2CustScrollZeilePanel
{
   static int[] myRows = {1, 6,  1};

   public PanelOrgEinheitZeile(int x, int y, int width, int height, DtaOrgEinheit dtaOrgEinheit, String key, boolean shaded, ContextOrgEinheit context)
   {
      super(x, y, width, height, myRows, PanelOrgEinheitKopf.myColumns, shaded, dtaOrgEinheit, context);

      DialogController dc = (DialogController)context.controller; 
      
      // The expand button exists only when the entry has at least one DtaBereich; it shows "-"
      // while the entry is in openLines and passes the record along with action SHOW.
      if (context.tableValues.get(dtaOrgEinheit).size() > 0 )
         registerItem("btnMore" + key,  new B2CustButtonSmall (1,1, 1,1, (context.openLines.contains(dtaOrgEinheit)) ? "-" : "+", 3,1, context)).defineAction("SHOW", dtaOrgEinheit);
      // An exact string match with the record's haushalt selects plain B2CustPlainText2 labels;
      // any other value switches to the C variant and adds the haushalt column.
      if (dc.user.getBucKreisString().equals(dtaOrgEinheit.pKey.manHH.haushalt.toString()))
      {
         registerItem("lblOrgeinheit" + key,  new B2CustPlainText2(3,1,1,1, dtaOrgEinheit.pKey.orgeinheit.toString().trim(), 1, context));
         registerItem("lblBezeichnung" + key, new B2CustPlainText2(7,1,1,1, dtaOrgEinheit.data.bezeichnung.toString().trim(), 1, context));
      }
      else
         {
         registerItem("lblOrgeinheit" + key,  new B2CustPlainText2C(3,1,1,1, dtaOrgEinheit.pKey.orgeinheit.toString().trim(), 1, context));
         registerItem("lblBezeichnung" + key, new B2CustPlainText2C(7,1,1,1, dtaOrgEinheit.data.bezeichnung.toString().trim(), 1, context));
         registerItem("lblHaushalt" + key,    new B2CustPlainText2C(9,1,1,1, dtaOrgEinheit.pKey.manHH.haushalt.toString().trim(), 1, context));
         }
   }

} // klasse PanelOrgEinheitZeile
