/*
 * Builds the stocktaking screen on a grid: header, input area, a tab panel with the count tab
 * (plus a target-stock tab when ersterf is false), footer, and an optional room-exit panel, all
 * sharing one context.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustMainPanel;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustTabbedPanel;

/**
 * Panel Hauptbestandsaufnahme
 */
public class PanelAufnahme extends B2CustMainPanel {
    /**
     * Content is placed only at odd indices (sizes 24, 9, 88, 8); the size-1 tracks between them
     * separate the cells.
     */
    static int[] myColumns = new int[]{1, 24,1, 24, 1, 24, 1, 24, 1 };
    static int[] myRows = new int[]{1, 9, 1, 88, 1, 8, 1 };
    
    /**
     * Konstruktor
     */
    public PanelAufnahme(ContextAufnahme context) throws Exception {
        super(myRows, myColumns, context);
        // Panelaufbau

        registerItem(new PanelAufnahmeTop(   1,1,7,1,  context));
        registerItem(new PanelAufnahmeInput( 1,3,3,1,  context));
        // Reiter
        context.tabbedPanel = registerItem("tpnlAufnahme",new B2CustTabbedPanel(5,3,3,1, context)).setContextID("PanelAufnahme_TAB");
        // When ersterf is true, the count tab becomes the first and only tab.
        if (context.abistamm.data.ersterf.isFalse()) { // Sollbestand
            context.tabbedPanel.addTab("tabSoll","Soll-Bestand",new PanelAufnahmeSoll(context));
        }
        context.tabbedPanel.addTab("tabIst","Zähl-Bestand",new PanelAufnahmeIst(context));
        context.tabbedPanel.defineAction("CHGT");

        registerItem(new PanelAufnahmeBottom(1,5,7,1,context));
        if (context.contextRaumExit != null) {
            registerItem(new PanelRaumExit(3,3,3,1,context.contextRaumExit));
        }
        myContext.setCaption("Bestandsaufnahme");
    }
}
