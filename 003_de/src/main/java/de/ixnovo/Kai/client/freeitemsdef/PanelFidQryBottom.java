/*
 * Builds the button bar for the list. With a selected item it offers add and show, plus delete
 * only when the item's ManHH, main type and subtype all match the user and context. Without a
 * selection only add is offered. The back button in column 3 is always present.
 */
package de.ixnovo.Kai.client.freeitemsdef;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelFidQryBottom extends B2CustSubPanel {
    static int[] myColumns = new int[] { 1, 1, 1, 1  }; 
    static int[] myRows = new int[] { 2, 8 };
    
    public PanelFidQryBottom(int x, int y, int width, int height, ContextFidQry context) {
        super(x, y, width, height, myRows, myColumns, context);
        DialogController dc = DialogController.getInstance();
        // With a selection, add and show occupy columns 1 and 2 and delete takes column 0.
        if (context.selectedItem != null) {
            // Freie Eingabe aendern:
            DtaFreeItem item = context.selectedItem;
            // Freie Eingabe loeschen nur wenn es wirklich zum Mandanten/haupttyp/untertyp gehoert:
            if (   (dc.user.getManHH().isContentEqual(item.pKey.typeKey.hauptTypeKey.manHH))
                && (item.pKey.typeKey.hauptTypeKey.haupttyp.isContentEqual(context.haupttyp))
                && (item.pKey.typeKey.untertyp.isContentEqual(context.untertyp)) ) {
                // Delete is offered only for items of the user's own ManHH and the screen's types,
                // and triggers "IDEL" with mnemonic L.
                registerItem("btLoeschen", new B2CustButton(0, 1, 1, 1, "L\u00f6schen", 
                        3, 4, context))
                        .defineAction("IDEL")
                        .setMnemonic('L');
            }
            registerItem("btnHinzufuegen", new B2CustButton(1, 1, 1, 1, "Hinzuf\u00fcgen", 3,
					4, context))
				.defineAction("INEU")
				.setMnemonic('N');
			registerItem("btnAnzeigen", new B2CustButton(2, 1, 1, 1, "Anzeigen", 3,
					2, context)).defineAction("IANZ")
					.setMnemonic('A');
		} else {
			// hinzufuegen:
			registerItem("btnHinzufuegen", new B2CustButton(0, 1, 1, 1, "Hinzuf\u00fcgen", 3,
					4, context))
				.defineAction("INEU")
				.setMnemonic('N');
		}
		// Back is registered in both branches and triggers "UP".
		registerItem("btnZurueck", new B2CustButton(3, 1, 1, 1, "Zur\u00fcck", 3,
				3, context))
			.defineAction("UP")
			.setMnemonic('Z');
    }

}
