/*
 * Builds the top block of the screen as read-only label/value pairs. Client, booking circle,
 * inventory number and description come from context.abiStamm, and the from/to inventory number
 * range comes from context.editItem. Labels sit in grid row 0 and values in row 1, with each pair
 * in its own column.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText3;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelNachTop extends B2CustSubPanel {


    /**
     * The odd indices are the content columns used below: 1 client, 3 booking circle, 5 inventory,
     * 7 description, 9 and 11 the range. The even indices are spacers.
     */
    static int[] myColumns = {
            1,
            5, // Mandant
            2, // abstand
            7, // BucKr
            3, // abstand
            15, // Inventur
            1, // abstand
            34, // Bezeichnung
            1, // abstand
            15, // von Inventar-Nr.
            1, // abstand
            14, // bis Inventar-Nr.
            1
    };

    static int[] myRows = {
            6,
            8
    };


    /**
     * Konstruktor
     **/
    public PanelNachTop(int row, int col, int rowSpan, int colSpan,
                        ContextNach context) throws Exception {
        super(row, col, rowSpan, colSpan, myRows, myColumns, context);

        // Mandant
        registerItem("lblMandant", new B2CustPlainText(1, 0, 2, 1, "Mandant", 1, context));
        registerItem("edtMandant", new B2CustOutputField(1, 1, 1, 1, context.abiStamm.pKey.manHH.mandant.toString(), 1, 4, context));

        // BuKr
        registerItem("lblBucKr", new B2CustPlainText(3, 0, 2, 1, "BucKr", 1, context));
        // The value shown under "BucKr" is the haushalt part of the same manHH key that supplies
        // the client.
        registerItem("edtBucKr", new B2CustOutputField(3, 1, 1, 1, context.abiStamm.pKey.manHH.haushalt.toString(), 1, 4, context));
        // Inventur
        registerItem("lblInventur", new B2CustPlainText(5, 0, 2, 1, "Inventur", 1, context));
        registerItem("lblInventurValue", new B2CustPlainText3(5, 1, 1, 1, context.abiStamm.pKey.abinummer.toString(), 1, context));

        // Bezeichnung
        registerItem("lblInventurBezeichnung", new B2CustPlainText(7, 0, 1, 1, "Bezeichnung", 1, context));
        registerItem("lblInvneturBezeichnungValue", new B2CustPlainText3(7, 1, 1, 1, context.abiStamm.data.bezeichnung.toString().trim(), 1, context));

	// Inv-Nr. von - bis
	registerItem("lblInvNummerVon", new B2CustPlainText(9, 0, 1, 1, "von Inventar-Nr.", 1, context));
	registerItem("lblInvNummerVonValue", new B2CustPlainText3(9, 1, 1, 1, context.editItem.invNummerVon.toString().startsWith("\\")?"?":context.editItem.invNummerVon.toString().trim(), 1, context));

	registerItem("lblInvNummerBis", new B2CustPlainText(11, 0, 1, 1, "bis Inventar-Nr.", 1, context));
	registerItem("lblInvNummerBisValue", new B2CustPlainText3(11, 1, 1, 1, context.editItem.invNummerBis.toString().startsWith("\\")?"?":context.editItem.invNummerBis.toString().trim(), 1, context));

    } // PanelNachTop

} // class PanelNachTop
