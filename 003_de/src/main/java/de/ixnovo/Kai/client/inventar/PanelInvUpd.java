/*
 * Builds the inventory update dialog: a scroll area, a separator line, and a button row with
 * Abbrechen plus, when context.changes is set, Ändern and Zurücksetzen.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustHorizontalLine;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustJifPanel;

public class PanelInvUpd extends B2CustJifPanel
{
	static int[] myColumns = {2,96,2};
	/**
	 * Row 1 (height 82) holds the scroll area, row 3 the line, and row 5 the buttons.
	 */
	static int[] myRows = {2,82,1,2,1,10,2};

	public PanelInvUpd(int x, int y, int hs, int vs, ContextInvUpd context) throws Exception
	{
		super(x,y,hs,vs,myRows,myColumns,context.getCaption(),context);
		registerItem(new PanelInvUpdScroll(1,1,1,1,context));
		registerItem(new B2CustHorizontalLine(1,3,1,context));
		// Ändern fires IUPX and Zurücksetzen fires IRST. All the buttons are registered at the
		// same cell (1, 5) and differ only in their last numeric argument.
		if (context.changes) {
			registerItem("btnAendern",new B2CustButton(1, 5, 1, 1, "Ändern", 3, 4, context)).defineAction("IUPX");
			registerItem("btnZuruecksetzen",new B2CustButton(1, 5, 1, 1, "Zurücksetzen", 3, 2, context)).defineAction("IRST");
		}
		registerItem("btnAbbrechen",new B2CustButton(1, 5, 1, 1, "Abbrechen", 3, 3, context)).defineAction("IUPC");
	}
}
