/*
 * Shows the heading data of context.abiStamm: Mandant, BucKr, Inventur number and Bezeichnung.
 * Each caption is in row 0 with its value below it in row 1 of the same column.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText3;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelNachQryTop extends B2CustSubPanel {
    /**
     * Captions and values sit in the odd columns 1, 3, 5 and 7; some captions span several tracks.
     */
    static int[] myColumns = new int[]{1, 5, 2, 7, 3, 15, 1, 34, 1, 14, 1,
            15, 1};
    static int[] myRows = new int[]{6, 8};

    public PanelNachQryTop(int posX, int posY, int width, int height,
                           ContextNachQry context) throws Exception {
        super(posX, posY, width, height, myRows, myColumns, context);

        // Kopfdaten
        registerItem("lblMandant", new B2CustPlainText(1, 0, 2, 1,
                "Mandant", 1, context));
        registerItem("edtMandant", new B2CustOutputField(1, 1,
                1, 1, context.abiStamm.pKey.manHH.mandant.toString(),
                1,
                4, context));

        registerItem("lblBucKr", new B2CustPlainText(3, 0, 2, 1, "BucKr",
                1, context));
        // The BucKr field shows the haushalt part of the Mandant/Haushalt key.
        registerItem("edtBucKr", new B2CustOutputField(3, 1,
                1, 1, context.abiStamm.pKey.manHH.haushalt.toString(),
                1,
                4, context));

        registerItem("lblInventur", new B2CustPlainText(5, 0, 2, 1,
                "Inventur", 1, context));
        registerItem("lblInventurValue", new B2CustPlainText3(5,
                1, 1, 1, context.abiStamm.pKey.abinummer.toString(),
                1, context));

        registerItem("lblBezeichnung", new B2CustPlainText(7, 0, 5, 1,
                "Bezeichnung", 1, context));
        // The description is trimmed before display.
        registerItem("lblBezeichnungValue", new B2CustPlainText3(
                7, 1, 1, 1,
                context.abiStamm.data.bezeichnung.toString().trim(),
                1, context));
    }
}
