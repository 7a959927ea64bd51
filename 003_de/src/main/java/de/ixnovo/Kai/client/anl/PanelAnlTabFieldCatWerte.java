/*
 * Category sub-panel with a Werteliste caption over a multi-line input area bound to the field's
 * werte value. The body shows it for category Werte.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputArea;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelAnlTabFieldCatWerte extends B2CustSubPanel {
	
	static int[] myColumns = new int[] {
		81
	};
	/**
	 * Same split as the formula panel: a 4-row caption above a 23-row text area.
	 */
	static int[] myRows = new int[] {
		4,
		23
	};

	public PanelAnlTabFieldCatWerte(int gridx, int gridy, int gridwidth, int gridheight, final ContextAnlTabField context) {
		super(gridx, gridy, gridwidth, gridheight, myRows, myColumns, context);
		registerItem ("lblWerteliste", new B2CustPlainText (0, 0, 1, 1, "Werteliste", 1, context));
		registerItem ("edtWerteliste", new B2CustInputArea (0, 1, 1, 1, 10, context.editItem.data.werte, 1, 4, context));
	}

}
