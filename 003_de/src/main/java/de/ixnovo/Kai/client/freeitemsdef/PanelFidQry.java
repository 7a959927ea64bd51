/*
 * Assembles the free-item definition query screen from four stacked sub-panels in the middle
 * column: a top bar with filter and sort controls, a column header, the scrolling item list and a
 * button bar. It also sets the window caption.
 */
package de.ixnovo.Kai.client.freeitemsdef;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustMainPanel;

public class PanelFidQry extends B2CustMainPanel {

    static int[] myColumns = new int[] { 1, 98, 1 };
    static int[] myRows = new int[] { 1, 9, 2, 6, 1, 80, 1, 8, 1 };

    public PanelFidQry(ContextFidQry context) {
        super(myRows, myColumns, context);

        registerItem(new PanelFidQryTop(1, 1, 1, 1, context));
        registerItem(new PanelFidQryKopf(1, 3, 1, 1, context));
        // The body is stored in context.scrollPanel so that code holding the context can reach the
        // list panel.
        registerItem(context.scrollPanel = new PanelFidQryBody(1, 5, 1, 1, context));
        registerItem(new PanelFidQryBottom(1, 7, 1, 1, context));
        myContext.setCaption("Freifeld-Definition");
    }

}
