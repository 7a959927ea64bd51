/*
 * Shows one caption line for the asset dialog: the given text, trimmed, placed in the wide fourth
 * column below a zero-height first row and registered under the name lblT2Zeile.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

public class PanelAnlT2Zeile extends B2CustSubPanel {

	static int[] myColumns = new int[] { 1, 24, 1, 72, 1 };

	static int[] myRows = new int[] { 0, 1 };
	
	public PanelAnlT2Zeile(int x, int y, int width, int height, String caption, ContextAnlDlg context) {
		super(x, y, width, height, myRows, myColumns, context);
		
		registerItem("lblT2Zeile",new B2CustPlainText(3, 1, 1, 1, caption.trim(), 1, context));
		
	}

}
