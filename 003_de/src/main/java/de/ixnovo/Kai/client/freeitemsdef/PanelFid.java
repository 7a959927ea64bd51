/*
 * Builds the free-field definition screen as a grid of a top panel, a tabbed area with base-data
 * and remarks tabs, and a bottom panel, separated by horizontal lines, then titles the window from
 * the context's mode.
 */
package de.ixnovo.Kai.client.freeitemsdef;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustHorizontalLine;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustMainPanel;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustTabbedPanel;

public class PanelFid extends B2CustMainPanel
{
    static int[] myColumns = {1, 98, 1};
    static int[] myRows = {1, 8, 1, 1, 1, 78, 1, 1, 1, 8, 1};

    public PanelFid(ContextFid context)
    {
        super(myRows, myColumns, context);

        registerItem(new PanelFidTop(1, 1, 1, 1, context));
        registerItem(new B2CustHorizontalLine(1, 3, 1, context));

        // Unlike the other items, this one is registered under a name, and the returned tabbed
        // panel is used to add the tabs.
        B2CustTabbedPanel tp = registerItem("tpnlAuswahl", new B2CustTabbedPanel(1, 5, 1, 1, context));
        tp.addTab("tabGrunddaten", "Grunddaten", new PanelGrundDatenTabbedElement(context)).setContextID("PanelFreeGrund_TAB");
        tp.addTab("tabBemerkung", "Bemerkungen", new PanelErweitertDatenTabbedElement(context)).setContextID("PanelFreeBemerk_TAB");
        registerItem(new B2CustHorizontalLine(1, 7, 1, context));
        registerItem(new PanelFidBottom(1, 9, 1, 1, context));

        myContext.setCaption("Freifeld-Definition ");

        // Modes 1, 2 and 3 each append a verb to the base caption, whose trailing space separates
        // the words; any other mode keeps only the base caption.
        if (context.mode == 1)
            myContext.setCaption(myContext.getCaption() + " anlegen");

        if (context.mode == 2)
            myContext.setCaption(myContext.getCaption() + " \u00e4ndern");

        if (context.mode == 3)
            myContext.setCaption(myContext.getCaption() + " anzeigen");
    }
}
