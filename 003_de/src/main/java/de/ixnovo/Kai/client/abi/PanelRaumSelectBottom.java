/*
 * Builds the bottom bar of the room selection dialog. It holds a back button that triggers EXIT
 * and an enter button that triggers ENTER and is the default button. When nothing is selected in
 * the context, it also adds search fields for building, floor and room, bound to the context
 * fields and captioned with the designations from dtaMandant.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

import java.awt.event.KeyEvent;

class PanelRaumSelectBottom extends B2CustSubPanel {

    static int[] myColumns = {15,1,7,1,11,11,22,21,11};
    static int[] myRows = {4,10,0,16};


    public PanelRaumSelectBottom(int x, int y, int width, int height,
                                 ContextRaumSelect context) {
        super(x, y, width, height, myRows,myColumns, context);

        /**
         * Zurueck-Button
         */
        this.registerItem("btnZurueck", new B2CustButton(8,3,1,1,"Zurück",
                3,3,context)
        ).defineAction("EXIT").setMnemonic(KeyEvent.VK_Z);

        // The search fields exist only while context.selectedItem is null; with a selection the
        // bar holds just the two buttons.
        if(context.selectedItem == null){
            this.registerItem("lblGebaeudeSuche", new B2CustPlainText(0, 1, 1, 1,
                    context.dtaMandant.data.bezeichnungGebaeude.getContent().trim(), 1, context));
            this.registerItem("lblEtageSuche", new B2CustPlainText(2, 1, 1, 1,
                    context.dtaMandant.data.bezeichnungEtage.getContent().trim(), 1, context));
            this.registerItem("lblRaumSuche", new B2CustPlainText(4, 1, 1, 1,
                    context.dtaMandant.data.bezeichnungRaum.getContent().trim(), 1, context));

            this.registerItem("edtEtageSuche",
                    new B2CustInputField(2, 3, 1, 1, context.etage, 1, 4, context)
            );
            this.registerItem("edtRaumSuche",
                    new B2CustInputField(4, 3, 1, 1, context.raum, 1, 4, context)
            );
            // The building field is registered last but sits in column 0 and takes the default
            // focus, so input starts there.
            this.registerItem("edtGebaeudeSuche",
                    new B2CustInputField(0, 3, 1, 1, context.gebaeude, 1, 4, context)
            ).markAsDefaultFocus();
        }
        this.registerItem("btnBetreten", new B2CustButton(6,3,1,1,"Eintreten",
                3,4,context)
        ).defineAction("ENTER").markAsDefaultButton().setMnemonic(KeyEvent.VK_E);
    }
}
