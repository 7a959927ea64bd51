/*
 * Shows one DtaProto error entry as a row of type, key and optional data text.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.Kai.filterCtrl.DtaProto;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

class PanelInvUpdErrZeile extends B2CustScrollZeilePanel
{
	static int[] myRows = {1,6,1};
	static int[] myColumns = {1, 3, 1, 10, 1, 50, 1};

	public PanelInvUpdErrZeile(int x, int y, int hs, int vs, DtaProto item, boolean r1, B2DialogContext dialogContext)
	{
		super(x,y,hs,vs,myRows,myColumns,r1,null,dialogContext);
		// Item names are suffixed with the row index y, so each row needs its own y.
		String key = "{"+y+"}";

		registerItem("lblTyp"+key,new B2CustPlainText2(1, 1, 1, 1, item.getType(), 1, dialogContext));
		// When the data is blank, the key cell spans columns 3 to 5 and takes over the width of
		// the data column.
		if (item.getData().trim().length()==0)
			registerItem("lblKey"+key,new B2CustPlainText2(3, 1, 3, 1, item.getKey(), 1, dialogContext));
		else
		{
			registerItem("lblKey"+key,new B2CustPlainText2(3, 1, 1, 1, item.getKey(), 1, dialogContext));
			registerItem("lblData"+key,new B2CustPlainText2(5, 1, 1, 1, item.getData(), 1, dialogContext));
		}
	}
}
