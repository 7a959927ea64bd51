/*
 * Category sub-panel with a Formel caption over a multi-line input area bound to the field's
 * formel value. The body uses it for Formel and for Werte2.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputArea;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelAnlTabFieldCatFormel extends B2CustSubPanel {
	
	static int[] myColumns = new int[] {
		81
	};
	/**
	 * Row 0 with height 4 holds the caption, row 1 with height 23 the input area.
	 */
	static int[] myRows = new int[] {
		4,
		23
	};

	public PanelAnlTabFieldCatFormel(int gridx, int gridy, int gridwidth, int gridheight, final ContextAnlTabField context) {
		super(gridx, gridy, gridwidth, gridheight, myRows, myColumns, context);
		registerItem ("lblFormel", new B2CustPlainText (0, 0, 1, 1, "Formel", 1, context));
		registerItem ("edtFormel", new B2CustInputArea (0, 1, 1, 1, 10, context.editItem.data.formel, 1, 4, context));
	}
}
