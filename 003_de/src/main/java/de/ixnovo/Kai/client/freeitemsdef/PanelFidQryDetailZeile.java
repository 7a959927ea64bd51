/*
 * Builds the detail row shown under an open item. For Formel and Werte2 it shows the item's
 * formula text and for Werte its values text, both trimmed, in the wide column 7. The text uses
 * B2CustPlainText2 when the item belongs to the user's ManHH and the context's types, and
 * B2CustPlainText2C otherwise.
 */
package de.ixnovo.Kai.client.freeitemsdef;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2C;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

class PanelFidQryDetailZeile extends B2CustScrollZeilePanel {
    static int[] myRows = new int[] { 1, 6, 1 }; 
    static int[] myColumns = new int[] { 1, 2, 1, 2, 1, 12, 1, 79, 1 };
    
    public PanelFidQryDetailZeile(int x, int y, int width, int height, DtaFreeItem item, String key, boolean b, ContextFidQry context) {
        super(x, y, width, height, myRows, myColumns, b, item, context);
        DialogController dc = (DialogController)context.controller;
        // sb1 stays empty for any other category, which gives an empty label.
        StringBuffer sb1 = new StringBuffer();
        
        // Details je nach Kategorie: Formel oder Werte
        if(item.data.kategorie.toString().trim().equals("Formel")
                || item.data.kategorie.toString().trim().equals("Werte2")) {
            sb1.append(item.data.formel.toString().trim());
        }
        else if (item.data.kategorie.toString().trim().equals("Werte")) {
            sb1.append(item.data.werte.toString().trim());
        }
        
        // This is the same ownership test that the bottom bar uses before offering delete.
        if(   (dc.user.getManHH().isContentEqual(item.pKey.typeKey.hauptTypeKey.manHH))
           && (item.pKey.typeKey.hauptTypeKey.haupttyp.isContentEqual(context.haupttyp))
           && (item.pKey.typeKey.untertyp.isContentEqual(context.untertyp))) 
            registerItem("lblFormelWerteDetails" + key, 
                    new B2CustPlainText2(7, 1, 1, 1, sb1.toString(), 
                        1, context));
        else
            registerItem("lblFormelWerteDetails" + key, 
                    new B2CustPlainText2C(7, 1, 1, 1, sb1.toString(), 
                        1, context));
    }

}
