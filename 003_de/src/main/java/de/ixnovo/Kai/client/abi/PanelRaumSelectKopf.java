package de.ixnovo.Kai.client.abi;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustButtonSmall;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollKopfPanel;

/**
 * Column header of the room list; its column widths match PanelRaumSelectZeile so headers line up
 * with the rows.
 */
class PanelRaumSelectKopf extends B2CustScrollKopfPanel {
    /**
     * Definition der Spaltenanzahl
     * Wird man wohl nicht ändern, außer die
     * Größe des Schachbretts
     */
    static int[] myColumns = {1,1,1,1,1,1,1,3,1,14,1,16,1};

    static int[] myRows = {1,6};

    /**
     * Erzeugt einen Container
     * @param x
     * @param y
     * @param width
     * @param height
     * @param context
     */
    public PanelRaumSelectKopf(int x, int y, int width, int height,
                               ContextRaumSelect context) {
        super(x, y, width, height, myRows,myColumns, context);
        /**
         * Spaltenblockaufklapp Button
         */
        this.registerItem("btnMoreAll", new B2CustButtonSmall(1,1,1,1,context.openLines.size()>1 ? "-" : "+",3,1,context)
        ).defineAction("SHAL");

        /**
         * Texte für die Spaltenköpfe
         */
        this.registerItem("lblGebEtageRaumKopf",new B2CustPlainText2(3,1,6,1,"Standort",1,context)
        );
        this.registerItem("lblBezeichnungKopf",new B2CustPlainText2(9,1,1,1,"Bezeichnung",1,context)
        );
        this.registerItem("lblStatusKopf",new B2CustPlainText2(11,1,1,1,"Status",1,context)
        );
    }
}
