/*
 * Fills a scroll panel with one PanelNachQryZeile per entry of context.ergebnisHeadMap,
 * alternating the shading. Each row fires "GOGO;GO" when chosen.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.Kai.data.DtaErgListeSKey01;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollPanel;

import java.awt.Color;

import javax.swing.border.LineBorder;

class PanelNachQryBody extends B2CustScrollPanel {
    static int ALL_IN_ONE_PAGE = 12;
    static int[] myColumns = {1};
    static int[] myRows = {1};

    public PanelNachQryBody(int posX, int posY, int width, int height,
                            ContextNachQry context) throws Exception {
        super(posX, posY, width, height, myRows, myColumns, ALL_IN_ONE_PAGE,
                1, context);

        boolean isShading = true;
        String key;
        int line = 0;

        // Rows follow the iteration order of ergebnisHeadMap, and each row's key is the trimmed
        // Abi number in braces. The shading flag starts at true and is flipped before use, so the
        // first row is unshaded.
        for (DtaErgListeSKey01 dta : context.ergebnisHeadMap.values()) {
            key = "{" + dta.abikey.abinummer.getContent().trim() + "}";

            registerItem("pnlNachQryZeile"
                    + key, new PanelNachQryZeile(0,
                    line++, 1, 1, dta, key,
                    isShading = !isShading, context))
                    .defineAction("GOGO;GO");
        }
        // Keeps at least ALL_IN_ONE_PAGE (12) rows. Five entries still give 12 rows, and 20
        // entries give 20.
        setRows(Math.max(line, ALL_IN_ONE_PAGE));
        setBorder(new LineBorder(Color.darkGray));
        setContextID("PanelNachQry_SCROL_singleMark");
    }
}
