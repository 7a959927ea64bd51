/*
 * Builds the outer screen for defining one tableau field: a header panel, a separator, a tabbed
 * panel with the Grunddaten and Bemerkungen tabs, a second separator and the button bar, stacked
 * top to bottom. The same ContextAnlTabField is handed to every child, and its mode (1, 2 or 3)
 * adds the create, change or display suffix to the caption.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.Kai.client.freeitemsdef.PanelErweitertDatenTabbedElement;
import de.ixnovo.Kai.client.freeitemsdef.PanelGrundDatenTabbedElement;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustHorizontalLine;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustMainPanel;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustTabbedPanel;

public class PanelAnlTabField extends B2CustMainPanel {

	/**
	 * Each child is placed in column index 1, the wide middle column between two narrow margins;
	 * rows 1, 3, 5, 7 and 9 hold the children and the others are spacers.
	 */
	static int[] myColumns = new int[] {
		1,
		98,
		1
	};
	static int[] myRows = new int[] {
		1,		// oberer Rand
		8,		// oberer Panelheader
		1,
		1,		// obere Trennlinie
		1,
		78,		// Tabbed Panel
		1,
		1,		// untere Trennlinie
		1,
		8,		// unterer Buttonheader
		1		// unterer Rand
	};

	public PanelAnlTabField(final ContextAnlTabField context) {
		super(myRows, myColumns, context);
		B2CustTabbedPanel tp;
		
		registerItem(new PanelAnlTabFieldTop(1, 1, 1, 1, context));
		registerItem(new B2CustHorizontalLine(1, 3, 1, context));

		tp = registerItem ("tpnlAuswahl", new B2CustTabbedPanel(1, 5, 1, 1, context));
		
		tp.addTab("tabGrunddaten", "Grunddaten", new PanelGrundDatenTabbedElement(context)).setContextID("PanelFreeGrund_TAB");
		tp.addTab("tabBemerkung", "Bemerkungen", new PanelErweitertDatenTabbedElement(context)).setContextID("PanelFreeBemerk_TAB");

		registerItem(new B2CustHorizontalLine(1, 7, 1, context));
		registerItem(new PanelAnlTabFieldBottom(1, 9, 1, 1, context));
		// The base caption is set first and then extended, so any mode other than 1, 2 or 3 keeps
		// only the base text.
		myContext.setCaption("Tableau-Felddefinition ");
		if (context.mode == 1)
			myContext.setCaption (myContext.getCaption() + " anlegen");
		if (context.mode == 2)
			myContext.setCaption (myContext.getCaption() + " ändern");
		if (context.mode == 3)
			myContext.setCaption (myContext.getCaption() + " anzeigen");
	}

}
