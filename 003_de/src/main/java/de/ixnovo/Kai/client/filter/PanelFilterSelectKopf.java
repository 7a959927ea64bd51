/*
 * Headings for the filter list: a Bezeichnung label in the 60-wide column and a Format label in
 * the 40-wide column, with 1-wide spacer columns around them.
 */
package de.ixnovo.Kai.client.filter;

import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollKopfPanel;

class PanelFilterSelectKopf extends B2CustScrollKopfPanel {
	static int[] myColumns = { 1, 60, 1, 40, 1 };
	static int[] myRows = { 1, 6 };
	
	
	public PanelFilterSelectKopf(int x, int y, int width, int height, B2DialogContext dialogContext) {
		super(x, y, width, height, myRows, myColumns, dialogContext);
		registerItem("lblBezeichnungKopf", new B2CustPlainText2 (1, 1, 1, 1, "Bezeichnung", 1, dialogContext));
		registerItem("lblFormatKopf", new B2CustPlainText2 (3, 1, 1, 1, "Format", 1, dialogContext));
	}
	
}
