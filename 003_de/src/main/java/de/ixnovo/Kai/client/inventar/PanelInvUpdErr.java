/*
 * Builds the error log dialog for inventory updates, with the same grid as PanelInvUpd: the error
 * list, a separator line, and one close button.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustHorizontalLine;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustJifPanel;

public class PanelInvUpdErr extends B2CustJifPanel
{
	static int[] myColumns = {2,96,2};
	static int[] myRows = {2,82,1,2,1,10,2};

	public PanelInvUpdErr(int x, int y, int hs, int vs, ContextInvUpdErr context)
	{
		super(x,y,hs,vs,myRows,myColumns,"Inventare ändern (Fehlerprotokoll)",context);
		registerItem(new PanelInvUpdErrScroll(1,1,1,1,context));
		registerItem(new B2CustHorizontalLine(1,3,1, context));
		// Closing fires IUEC.
		registerItem("btnSchliessen",new B2CustButton(1, 5, 1, 1, "Schließen", 3, 3, context)).defineAction("IUEC");
	}
}
