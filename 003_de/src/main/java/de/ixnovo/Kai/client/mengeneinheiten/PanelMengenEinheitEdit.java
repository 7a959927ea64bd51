/*
 * Builds the edit row: labels above two fields bound to ctx.editItem, on the head panel's columns
 * so they line up with the list. For a new entry, both fields are editable and focus goes to the
 * unit. For an existing entry, the unit is output-only. The description is editable only when the
 * item's haushalt equals the user's BucKr.
 */
package de.ixnovo.Kai.client.mengeneinheiten;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelMengenEinheitEdit extends B2CustSubPanel
{	    
    static int myRows[] = 
    {     
    	6,
    	 8
    };

	public PanelMengenEinheitEdit(int x, int y, int dx, int dy, ContextMengenEinheit ctx)
	{
      super (x,y,dx,dy,myRows,PanelMengenEinheitKopf.myColumns,ctx);
      final DialogController dc = (DialogController) ctx.controller;
      
      registerItem("lblMengeneinheit",new B2CustPlainText(1,0,2,1,"Mengeneinh.",1,ctx));
      registerItem("lblBezeichnung",new B2CustPlainText(3,0,1,1,"Bezeichnung",1,ctx));

      if (ctx.selectedItem == null) {
    	registerItem("edtMengeneinheit",new B2CustInputField(1,1,1,1,ctx.editItem.pKey.einheit,1,4,ctx)).markAsDefaultFocus();
      	registerItem("edtBezeichnung",new B2CustInputField(3,1,1,1,ctx.editItem.data.bezeichnung,1,4,ctx));
      }
      else {
        registerItem("edtMengeneinheit",new B2CustOutputField(1,1,1,1,ctx.editItem.pKey.einheit,1,4,ctx));
      	// This is the same ownership check as in the button bar. A user whose BucKr differs gets
      	// neither an editable description nor Change/Delete.
      	if (dc.user.getBucKreisString().equals(ctx.editItem.pKey.manHH.haushalt.toString())) {
            registerItem("edtBezeichnung",new B2CustInputField(3,1,1,1,ctx.editItem.data.bezeichnung,1,4,ctx)).markAsDefaultFocus();
        }
      	else {
            registerItem("edtBezeichnung",new B2CustOutputField(3,1,1,1,ctx.editItem.data.bezeichnung,1,4,ctx));
        }
      }
	}
}
