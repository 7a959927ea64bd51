/*
 * Detail panel for Text fields with a Länge caption over an input field bound to the field's len
 * value. It takes no lock flag, so only the caller's sperren call locks it.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelAnlTabFieldDTText extends B2CustSubPanel {

	static int[] myColumns = new int[] {
		81
	};
	static int[] myRows = new int[] {
		4,
		6
	};

	public PanelAnlTabFieldDTText(int gridx, int gridy, int gridwidth, int gridheight, final ContextAnlTabField context) {
		super(gridx, gridy, gridwidth, gridheight, myRows, myColumns, context);
		registerItem ("lblTextLaenge", new B2CustPlainText (0, 0, 1, 1, "Länge", 1, context));
		registerItem ("edtTextLaenge", new B2CustInputField (0, 1, 1, 1, context.editItem.data.len, 1, 4, context));
	}
}
