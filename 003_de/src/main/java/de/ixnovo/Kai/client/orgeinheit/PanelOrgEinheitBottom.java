/*
 * Builds the button bar from context.selectedItem, context.updateMode and a string comparison
 * between the user's getBucKreisString and the haushalt of the selected record. Add, change,
 * delete and save labels start with the level names configured in context.dtaMandant. Each button
 * is bound to an action code through defineAction.
 */
package de.ixnovo.Kai.client.orgeinheit;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaBereich;
import de.ixnovo.Kai.data.DtaOrgEinheit;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

import java.awt.event.KeyEvent;

class PanelOrgEinheitBottom extends B2CustSubPanel
{   
   static int[] myColumns = {80, 12, 12};
   static int[] myRows = {2, 8};

   public PanelOrgEinheitBottom(int x, int y, int width, int height, ContextOrgEinheit context)
   {
      super(x, y, width, height, myRows, myColumns, context);

      DialogController dc = (DialogController)context.controller; 
      
      // Drucken appears only when nothing or a DtaOrgEinheit is selected and updateMode is off; a
      // selected DtaBereich never shows it.
      if ((context.selectedItem == null || context.selectedItem instanceof DtaOrgEinheit) && !context.updateMode)
         registerItem("btnDrucken", new B2CustButton(1, 1, 1, 1, "Drucken", 3,2, context)).defineAction("DRUC");

      // Zurück is always present; in updateMode it sends BACK instead of UP.
      registerItem("btnZurueck", new B2CustButton(2, 1, 1, 1, "Zurück", 3,3, context)).defineAction((context.updateMode) ? "BACK" : "UP").setMnemonic(KeyEvent.VK_Z);

      // wrtName prefixes the add button and updName prefixes the change, delete and save buttons;
      // the trailing space separates the configured name from the verb.
      String wrtName = "";
      String updName = "";
      if (context.selectedItem == null) 
      {
         wrtName = context.dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " ";
      }
      else 
         if (context.selectedItem instanceof DtaOrgEinheit) 
         {
            // With a DtaOrgEinheit selected, the add label carries the lower-level name
            // bezeichnungBereich, while change and delete carry bezeichnungOrgeinheit.
            wrtName = context.dtaMandant.data.bezeichnungBereich.getContent().trim() + " ";
            updName = context.dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " ";
         }
         else 
            if (context.selectedItem instanceof DtaBereich) 
            {
               updName = context.dtaMandant.data.bezeichnungBereich.getContent().trim() + " ";
            }

      if (context.selectedItem != null)
      {
         if (context.selectedItem instanceof DtaBereich)
            {
            String haushalt = ((DtaBereich)context.selectedItem).pKey.orgEinheitKey.manHH.haushalt.toString();
            // A DtaBereich offers ändern and löschen only when the strings are equal; otherwise
            // only Zurück remains, because no add button is built in this branch.
            if (dc.user.getBucKreisString().equals(haushalt)) 

            {
            registerItem("btnAendern", new B2CustButton(0, 1, 1, 1, updName + "ändern", 3,4, context)).defineAction("IUPD").setMnemonic(KeyEvent.VK_S).markAsDefaultButton();
            registerItem("btnLoeschen", new B2CustButton(0, 1, 1, 1, updName + "löschen", 3,4, context)).glueTo(1).defineAction("IDEL").setMnemonic(KeyEvent.VK_L);
         }
         }
         else
            {
            String haushalt = ((DtaOrgEinheit)context.selectedItem).pKey.manHH.haushalt.toString();
            // In updateMode only a save button appears, and it reuses action IUPD as the default
            // button.
            if (context.updateMode)
               registerItem("btnSpeichern", new B2CustButton(0, 1, 1, 1, updName + "speichern", 3,4, context)).defineAction("IUPD").setMnemonic(KeyEvent.VK_S).markAsDefaultButton();
            else
               {
               // compareTo is lexicographic: a user string "0002" against haushalt "0001" gives a
               // positive result, so adding is allowed; only exact equality below also allows
               // ändern and löschen.
               if (dc.user.getBucKreisString().compareTo(haushalt) >= 0)
                  registerItem("btnHinzufuegen", new B2CustButton(0, 1, 1, 1, wrtName + "hinzufügen", 3,4, context)).defineAction("IWRT").setMnemonic(KeyEvent.VK_N).markAsDefaultButton();
               if (dc.user.getBucKreisString().equals(haushalt)) 
                  {
                  registerItem("btnAendern", new B2CustButton(0, 1, 1, 1, updName + "ändern", 3,4, context)).glueTo(1).defineAction("IMOD").setMnemonic(KeyEvent.VK_U);
                  registerItem("btnLoeschen", new B2CustButton(0, 1, 1, 1, updName + "löschen", 3,4, context)).glueTo(1).defineAction("IDEL").setMnemonic(KeyEvent.VK_L);
                  }
               } 
            }
         }
      else
         registerItem("btnHinzufuegen", new B2CustButton(0, 1, 1, 1, wrtName + "hinzufügen", 3,4, context)).defineAction("IWRT").setMnemonic(KeyEvent.VK_N).markAsDefaultButton();
   } // konstruktor

} // klasse PanelOrgEinheitBottom
