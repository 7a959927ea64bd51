/*
 * Assembles the query screen of post-processing. Top, header, scrolling body and button bar are
 * stacked in grid rows 1, 3, 5 and 7, each spanning columns 1 to 3, and the window caption is set.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustMainPanel;

public class PanelNachQry extends B2CustMainPanel {
    static int[] myColumns = {1, 4, 90, 4, 1};
    /**
     * Nine row tracks: the four sub-panels sit in the odd rows 1, 3, 5 and 7 listed above.
     */
    static int[] myRows = {1, 12, 2, 6, 1, 110, 1, 10, 1};

    public PanelNachQry(ContextNachQry context) throws Exception {
        super(myRows, myColumns, context);

        registerItem(new PanelNachQryTop(1, 1, 3, 1, context));
        registerItem(new PanelNachQryKopf(1, 3, 3, 1, context));
        registerItem(new PanelNachQryBody(1, 5, 3, 1, context));
        registerItem(new PanelNachQryBottom(1, 7, 3, 1, context));

        myContext.setCaption("Inventur - Nachbearbeitung");
    }
}
