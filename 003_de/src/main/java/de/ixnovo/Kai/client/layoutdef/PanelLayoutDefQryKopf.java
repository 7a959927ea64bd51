/*
 * Builds the header row of the layout-definition query list, with the captions Name, Bezeichnung
 * and Besitzer.
 */
package de.ixnovo.Kai.client.layoutdef;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollKopfPanel;

class PanelLayoutDefQryKopf extends B2CustScrollKopfPanel {
	/**
	 * PanelLayoutDefQryZeile passes this same array to its superclass, so changing it moves header
	 * and row cells together.
	 */
	static int[] myColumns = new int[] { 1, 15, 1, 60, 1, 15, 1, 8, 1 };
	static int[] myRows = new int[] { 1, 6 };
	public PanelLayoutDefQryKopf(int x, int y, int width, int height, ContextLayoutDefQry context) {
		super(x, y, width, height, myRows, myColumns, context);
		// Kopfzeile
		registerItem("lblNameKopf", new B2CustPlainText2(1, 1, 1, 1, "Name", 1, context));
		registerItem("lblBezeichnungKopf", new B2CustPlainText2(3, 1, 1, 1, "Bezeichnung", 1, context));
		registerItem("lblUserKopf", new B2CustPlainText2(5, 1, 1, 1, "Besitzer", 1, context));
	}
}
