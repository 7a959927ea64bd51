/*
 * Lays out the Rubriken main panel as five stacked sub-panels. The body is stored in
 * context.scrollPanel, which CtrlRubrik uses to change the selection.
 */
package de.ixnovo.Kai.client.rubriken;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustMainPanel;

public class PanelRubrik extends B2CustMainPanel {
	// Definition of the layout columns and rows
	static int[] myColumns = { 1, 98, 1 };
	// Definition of the layout columns and rows
	static int[] myRows = { 1, 9, 2, 6, 1, 68, 1, 10, 1, 8, 1 };

	public PanelRubrik(ContextRubrik context) {
		super(myRows, myColumns, context);

		// The sub-panels sit in rows 1, 3, 5, 7 and 9, so the body gets the 68 entry and the even
		// rows lie between them.
		registerItem(new PanelRubrikTop( 1,  1, 1, 1, context));
		registerItem(new PanelRubrikKopf(1,  3, 1, 1, context));
		registerItem(context.scrollPanel = new PanelRubrikBody(1,  5, 1, 1, context));
		registerItem(new PanelRubrikEdit(1,  7, 1, 1, context));
		registerItem(new PanelRubrikBottom( 1,  9, 1, 1, context));
		
		myContext.setCaption( "Rubriken");
	}

}
