/*
 * Shows the user's mandant and Haushalt, the latter captioned "BucKr", both taken from the
 * DialogController user. Each appears as a caption above a read-only output field.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelAnlQryTop extends B2CustSubPanel {

	static int[] myColumns = new int[] { 1, 5, 2, 7, 2, 48, 35 };

	static int[] myRows = new int[] { 6, 8 };

	public PanelAnlQryTop(int row, int col, int width, int height, ContextAnlQry mc)  {

		super(row, col, width, height, myRows, myColumns, mc);

		DialogController dc = DialogController.getInstance();
		
		// Captions sit in row 0 and span two columns; the values are placed below them in row 1.
		registerItem(new B2CustPlainText(1, 0, 2, 1, "Mandant", 1, mc));
		registerItem(new B2CustOutputField(1, 1, 1, 1, dc.user.getManHH().mandant, 1, 4, mc));
		
		registerItem(new B2CustPlainText(3, 0, 2, 1, "BucKr", 1, mc));
		registerItem(new B2CustOutputField(3, 1, 1, 1, dc.user.getManHH().haushalt, 1, 4, mc));

	}

}
