/*
 * Builds the form under the list by switching on context.selectedItem. With nothing selected it
 * shows inputs for a new entry. A selected DtaOrgEinheit shows its key read-only plus either an
 * editable description or inputs for a DtaBereich key and description. A selected DtaBereich shows
 * its keys read-only, with a description that is editable only for a matching user string. Input
 * fields are bound to context.dtaOrgEinheit and context.dtaBereich, whereas read-only fields show
 * the selected record.
 */
package de.ixnovo.Kai.client.orgeinheit;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaBereich;
import de.ixnovo.Kai.data.DtaOrgEinheit;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

import java.awt.event.KeyEvent;

class PanelOrgEinheitEdit extends B2CustSubPanel
{
   /**
    * Reuses PanelOrgEinheitKopf.myColumns, so each field sits under the matching list column; row
    * 0 holds labels and row 1 holds fields.
    */
   static int[] myRows = {6, 8};
   
   public PanelOrgEinheitEdit(int x, int y, int width, int height, ContextOrgEinheit context)
   {
      super(x, y, width, height, myRows, PanelOrgEinheitKopf.myColumns, context);

      DialogController dc = (DialogController)context.controller; 
      
      // No selection: both key and description are editable inputs bound to context.dtaOrgEinheit.
      if (context.selectedItem == null)
      {
          registerItem("lblOrgeinheit",  new B2CustPlainText(3,0, 1,1, context.dtaMandant.data.bezeichnungOrgeinheit.getContent().trim(), 1, context));
          registerItem("edtOrgeinheit",  new B2CustInputField(3,1, 1,1,context.dtaOrgEinheit.pKey.orgeinheit, 1, 4, context)).markAsDefaultFocus();
          registerItem("lblBezeichnung", new B2CustPlainText(7,0, 1,1, "Bezeichnung", 1, context));
          registerItem("edtBezeichnung", new B2CustInputField(7,1, 1,1,context.dtaOrgEinheit.data.bezeichnung, 1, 4, context));
      } 
      else if (context.selectedItem instanceof DtaOrgEinheit)
      {
         DtaOrgEinheit dtaOrgEinheit = (DtaOrgEinheit)context.selectedItem;
         registerItem("lblOrgeinheit",  new B2CustPlainText(3,0, 1,1, context.dtaMandant.data.bezeichnungOrgeinheit.getContent().trim(), 1, context));
         registerItem("edtOrgeinheit",  new B2CustOutputField(3,1,1,1, dtaOrgEinheit.pKey.orgeinheit, 1,4, context));

         // Lexicographic check against context.dtaOrgEinheit: a user string that sorts equal to or
         // after its getBucKr value unlocks editing. Otherwise the description is shown read-only
         // and no DtaBereich inputs appear.
         if (dc.user.getBucKreisString().compareTo(context.dtaOrgEinheit.getBucKr()) >= 0 )
            {
            // In updateMode only the description becomes editable; outside it, the form offers a
            // DtaBereich key and description instead, both bound to context.dtaBereich.
            if (context.updateMode)
               {
               registerItem("lblBezeichnung", new B2CustPlainText(7,0, 1,1, "Bezeichnung", 1, context));
               registerItem("edtBezeichnung", new B2CustInputField(7,1, 1,1,context.dtaOrgEinheit.data.bezeichnung, 1, 4, context)).markAsDefaultFocus();
               }
            else
               {
               registerItem("lblUEinheit",    new B2CustPlainText(5,0, 2,1, context.dtaMandant.data.bezeichnungBereich.getContent().trim(), 1, context));
               registerItem("edtUEinheit",    new B2CustInputField(5,1, 1,1,context.dtaBereich.pKey.bereich, 1, 4, context)).markAsDefaultFocus();
               registerItem("lblBezeichnung", new B2CustPlainText(7,0, 1,1, "Bezeichnung", 1, context));
               registerItem("edtBezeichnung", new B2CustInputField(7,1, 1,1,context.dtaBereich.data.bezeichnung, 1, 4, context));

               // The info button for this level appears only when context.showOrgEinheitInfo is
               // set, and it sends action OTB.
               if (context.showOrgEinheitInfo)
                  {
                  registerItem("btnInfo", new B2CustButton(9, 1, 2, 1, "Info " + context.dtaMandant.data.bezeichnungOrgeinheit.getContent().trim(), 3,3, context)).defineAction("OTB").setMnemonic(KeyEvent.VK_I);
                  }
            
               }
            }   
         else
            {
            registerItem("lblBezeichnung", new B2CustPlainText(7,0, 1,1, "Bezeichnung", 1, context));
            registerItem("edtBezeichnung", new B2CustOutputField(7,1,4, 1,dtaOrgEinheit.data.bezeichnung, 1,4, context));
            
            }
         }
      else if (context.selectedItem instanceof DtaBereich)
      {
         DtaBereich dtaBereich = (DtaBereich)context.selectedItem;
         registerItem("lblOrgeinheit", new B2CustPlainText(3,0, 1,1, context.dtaMandant.data.bezeichnungOrgeinheit.getContent().trim(), 1, context));
         registerItem("edtOrgeinheit", new B2CustOutputField(3,1,1,1, dtaBereich.pKey.orgEinheitKey.orgeinheit, 1,4, context));
         registerItem("lblUEinheit",   new B2CustPlainText(5,0, 2,1, context.dtaMandant.data.bezeichnungBereich.getContent().trim(), 1, context));
         registerItem("edtUEinheit",   new B2CustOutputField(5,1,1,1, dtaBereich.pKey.bereich,  1,4, context));

         // compareTo equal to zero means the strings match exactly. Only then is the description
         // of context.dtaBereich editable; otherwise the selected record's description is shown
         // read-only.
         if (dc.user.getBucKreisString().compareTo(context.dtaBereich.getBucKr()) == 0) 
            {
            registerItem("lblBezeichnung", new B2CustPlainText(7,0, 1,1, "Bezeichnung", 1, context));
            registerItem("edtBezeichnung", new B2CustInputField(7,1, 1,1, context.dtaBereich.data.bezeichnung, 1,4, context)).markAsDefaultFocus();
            }
         else
            {
            registerItem("lblBezeichnung", new B2CustPlainText(7,0, 1,1, "Bezeichnung", 1, context));
            registerItem("edtBezeichnung", new B2CustOutputField(7,1, 1,1, dtaBereich.data.bezeichnung,  1,4, context));
            }

         // Shown whenever context.showBereichInfo is set, regardless of edit rights, and it sends
         // action BTB.
         if (context.showBereichInfo)
            registerItem("btnInfo", new B2CustButton(9, 1, 2, 1, "Info " + context.dtaMandant.data.bezeichnungBereich.getContent().trim(), 3,3, context)).defineAction("BTB").setMnemonic(KeyEvent.VK_I);
   }
      }

} // klasse PanelOrgEinheitEdit
