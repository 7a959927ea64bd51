/*
 * Lays out the filter selection dialog as one wide column. Its four parts (info, headings,
 * scrolling filter list, buttons) sit in the odd rows, with thin spacer rows between them. The
 * caption names the work mode.
 */
package de.ixnovo.Kai.client.filter;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustMainPanel;

public class PanelFilterQry extends B2CustMainPanel {
	static int[] myColumns = { 1, 98, 1 };
	static int[] myRows = { 1, 9, 2, 6, 1, 80, 1, 8, 1 };
	
	public PanelFilterQry(ContextFilterQry dialogContext) throws Exception {
		super(myRows, myColumns, dialogContext);
		registerItem(new PanelFilterSelectTop(1, 1, 1, 1, dialogContext));
		registerItem(new PanelFilterSelectKopf(1, 3, 1, 1, dialogContext));
		registerItem(new PanelFilterSelectBody(1, 5, 1, 1, dialogContext));
		registerItem(new PanelFilterSelectBottom(1, 7, 1, 1, dialogContext));
		myContext.setCaption("Auswahl " + dialogContext.workMode + "-Filter");
	}
	
}
