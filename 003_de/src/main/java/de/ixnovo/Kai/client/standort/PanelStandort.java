/*
 * Assembles the Standort screen from five stacked sub-panels at grid rows 1, 3, 5, 7 and 9 and
 * sets the window caption; rows 0, 2, 4, 6, 8 and 10 get no items.
 */
package de.ixnovo.Kai.client.standort;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustMainPanel;

/**
 * Hauptbildschirm für die Standort-Liste.
 * Enthält eine Scrollbare Liste mit Buttons, ein Pflegebereich und
 * weitere Buttons.
 *
 */
public class PanelStandort extends B2CustMainPanel {

	static int[] myColumns = new int[] {1,98,1};
	static int[] myRows = new int[] {1,9,2,6,1,68,1,10,1,8,1};

	public PanelStandort(ContextStandort context) throws Exception {
        super(myRows, myColumns, context);
        
        // Liste
        registerItem(new PanelStandortTop(1, 1, 1, 1, context));
        registerItem(new PanelStandortKopf(1, 3, 1, 1, context));
        // The body is stored in context.scrollPanel as it is registered, so code holding the
        // context can reach it; 12 becomes its minimum row count.
        registerItem(context.scrollPanel = new PanelStandortBody(1, 5, 1, 1, 12, context));
        registerItem(new PanelStandortEdit(1, 7, 1, 1, context));
        
        // Aktions-Buttons
        registerItem(new PanelStandortBottom(1, 9, 1, 1, context));

        // Fenster-Titel
        myContext.setCaption("Standorte");
    }
}
