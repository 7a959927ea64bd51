/*
 * Builds the main asset dialog on a grid of five columns and eleven rows, placing a top panel, a
 * line, the main area, a line and the bottom buttons.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustHorizontalLine;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustMainPanel;
import de.ixnovo.jGoodies.B2XmlPanel;

public class PanelAnlData extends B2CustMainPanel {
	static int myColumns[] = { 1, 19, 60, 19, 1 };
	/**
	 * Items are placed only in rows 1, 3, 5, 7 and 9; the rows between them are spacing.
	 */
	static int myRows[] = { 
		1,	// Rand
		9,	// top
		1,	// Abstand
		2,	// horiz-line
		0,	// Abstand
		82,	// main
		1,	// Abstand
		2,	// horiz-line
		0,	// Abstand
		6,	// bottom
		0,	// Rand
	};

	public PanelAnlData(ContextAnlDlg context) {
		super(myRows, myColumns, context);
		
		registerItem(new PanelAnlDlgTop(1, 1, 3, 1, context));
		registerItem(new B2CustHorizontalLine(1, 3, 3, context));
		// The main row holds either the XML panel, when cadXml is set, or the plain field panel.
		if (context.cadXml != null) {
			registerItem(new B2XmlPanel(1, 5, 3, 1, context.cadXml));
		} else {
			registerItem(new PanelAnlFields(1, 5, 3, 1, 14, 4, context));
		}
		registerItem(new B2CustHorizontalLine(1, 7, 3, context));		
		registerItem(new PanelAnlDlgBottom(1, 9, 3, 1, context));

		// Placed at column 2 with width 1, so it shares the middle cell of the main row with the
		// panel registered above.
		if (context.contextAnlInfo != null) {
			registerItem(new PanelAnlInfo(2, 5, 1, 1, context.contextAnlInfo));
		}

		myContext.setCaption("Anlagenbuchhaltung");
	}
}
