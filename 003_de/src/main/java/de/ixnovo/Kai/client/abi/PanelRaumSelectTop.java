/*
 * Builds the header panel of the room selection dialog. It shows the inventory record's client,
 * budget key, number and description, plus the corridor number from context.gang, as read-only
 * labelled values. It also has a checkbox bound to context.hideReady with action REFR, the flag
 * PanelRaumSelectBody reads to leave out the last status.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustCheckBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText3;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelRaumSelectTop extends B2CustSubPanel {

    static int[] myColumns = {1,5,2,7,1,11,1,38,1,7,1,10,1,5,1,5,1};
    static int[] myRows = {6,8};

    public PanelRaumSelectTop(int x, int y, int width, int height,
                              ContextRaumSelect context) {
        super(x, y, width, height, myRows,myColumns, context);

        // Mandant
        this.registerItem("lblMandant", new B2CustPlainText(1,0,2,1,"Mandant", 1,context));
        // Each value sits in row 1 under its label in row 0. Client and budget key are shown
        // untrimmed via toString in output fields, while the remaining values are trimmed plain
        // text.
        this.registerItem("edtMandant", new B2CustOutputField(1,1,1,1,
                context.abiStamm.pKey.manHH.mandant.toString(), 1,4,context));
        // BuKr
        this.registerItem("lblBucKr", new B2CustPlainText(3,0,2,1,"BucKr", 1,context));
        this.registerItem("edtBucKr", new B2CustOutputField(3,1,1,1,
                context.abiStamm.pKey.manHH.haushalt.toString(), 1,4,context));
        // Inventurnummer
        this.registerItem("lblInventur", new B2CustPlainText(5,0,2,1,"Inventur", 1,context));
        this.registerItem("edtInventur", new B2CustPlainText3(5,1,1,1,
                context.abiStamm.pKey.abinummer.toString().trim(), 1,context));
        // Bezeichung
        this.registerItem("lblBezeichnung", new B2CustPlainText(7,0,2,1,"Bezeichnung", 1,context));
        this.registerItem("edtBezeichnung", new B2CustPlainText3(7,1,1,1,
                context.abiStamm.data.bezeichnung.toString().trim(), 1,context));
        // Gangnummmer
        this.registerItem("lblGangNr", new B2CustPlainText(9,0,2,1,"Gang-Nr.", 1,context));
        // The corridor shown here is the same context.gang whose key PanelRaumSelectBody uses to
        // load the room list.
        this.registerItem("edtGangNr", new B2CustPlainText3(9,1,1,1,
                context.gang.pKey.gangnr.toString().trim(), 1,context));
        // Fertige Standorte ausblenden
        this.registerItem("chbOhneFertigeStandorte", new B2CustCheckBox(11,1,6,1,
                context.hideReady,"ohne fertige Standorte", 1,context))
                .defineAction("REFR");
    }
}
