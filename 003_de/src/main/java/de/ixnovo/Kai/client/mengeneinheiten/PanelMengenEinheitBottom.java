/*
 * Builds the dialog's bottom button bar on a grid of three columns and two rows. The buttons shown
 * depend on the context when the panel is built: with no selection it shows print and add; with a
 * selection, change and delete appear only when the item's haushalt equals the user's BucKreis
 * string. The back button is always registered.
 */
package de.ixnovo.Kai.client.mengeneinheiten;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelMengenEinheitBottom extends B2CustSubPanel
{
    /**
     * Column widths and row heights passed to the sub-panel grid.
     */
    static int myColumns[] = 
    {
    	80,
    	12,
    	12
    };
    
    static int myRows[] = 
    {     
    	2,
    	 8
    };

	public PanelMengenEinheitBottom(int x, int y, int dx, int dy, ContextMengenEinheit ctx)
	{
      super (x,y,dx,dy,myRows,myColumns,ctx);
      final DialogController dc = (DialogController) ctx.controller;
      if (ctx.selectedItem == null) {
      	// Drucken Button anzeigen bei Neuanlage
      	registerItem("btnDrucken",new B2CustButton(1,1,1,1,"Drucken",3,2,ctx)).defineAction("DRUC").setMnemonic('D');
      }

      registerItem("btnZurueck",new B2CustButton(2,1,1,1,"Zurück",3,3,ctx)).defineAction("UP").setMnemonic('Z');

      if (ctx.selectedItem != null) {
          final String haushalt = ctx.selectedItem.pKey.manHH.haushalt.toString();
          // For a selected item from another haushalt, only the back button is registered.
          if (dc.user.getBucKreisString().equals(haushalt)) {
              registerItem("btnAendern",new B2CustButton(0,1,1,1,"Ändern",3,4,ctx)).defineAction("IUPD").setMnemonic('U').markAsDefaultButton();
              registerItem("btnLoeschen",new B2CustButton(0,1,1,1,"Löschen",3,4,ctx)).glueTo(1).defineAction("IDEL").setMnemonic('L');
          }
      } else {
          registerItem("btnHinzufuegen",new B2CustButton(0,1,1,1,"Hinzufügen",3,4,ctx)).defineAction("IWRT").setMnemonic('N').markAsDefaultButton();
	  }
	}
}
