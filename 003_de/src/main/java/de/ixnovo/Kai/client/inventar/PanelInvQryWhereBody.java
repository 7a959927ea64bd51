/*
 * Lays out the where area of the inventory query, holding the scroll list of where lines and, when
 * there are several lines, a toggle button in front of it.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustButtonSmall;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelInvQryWhereBody extends B2CustSubPanel
{
	static int[] myRows = {100};

	public PanelInvQryWhereBody(int x, int y, int hs, int vs, int lc, ContextInvQry context)
	{
		super(x,y,hs,vs,myRows,PanelInvQryKopf.myColumns,context);

		// das where-scrollpanel
		if (context.whereLines.size() > 1)
		{
			// The button shows " - " while popupWhereLines is set and "+" otherwise, and it fires
			// SHWH.
			registerItem("btnWhereMore",new B2CustButtonSmall(1, 0, 1, 1, context.popupWhereLines ? " - " : "+", 3, 2, context)).defineAction("SHWH").setFocusable(false);
			registerItem(new PanelInvQryWhereScroll(3, 0, 20, 1, lc, context));
		}
		else
		{
			// With at most one line there is no button, so the list starts at column 1 and spans
			// 22 columns.
			registerItem(new PanelInvQryWhereScroll(1, 0, 22, 1, lc, context));
		}
	}
}
