/*
 * Main gang panel, stacked in rows: the top section, a middle that depends on isGlobal, the bottom
 * at row 10 and a caption.
 */
package de.ixnovo.Kai.client.gang;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustHorizontalLine;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustMainPanel;

public class PanelGang extends B2CustMainPanel
{
	static int [] myColumns = new int[]{1, 98, 1};
	static int [] myRows = new int[]{1, 9, 2, 4, 14, 2, 4, 54, 1, 1, 8, 1};

	public PanelGang(ContextGang context) throws Exception
	{
		super(myRows, myColumns, context);
		
		registerItem(new PanelGangTop(1, 1, 1, 1, context));
		// In global mode there is no gang body, and the standort body spans rows 4 to 7. Otherwise
		// the gang body takes rows 3 to 4, a line row 5, the standort header row 6 and its body
		// row 7.
		if (context.isGlobal){
			registerItem(new PanelStandortKopf      (1,  3, 1, 1, context));
			registerItem(new PanelStandortBody      (1,  4, 1, 4, context));
		}else{
			registerItem(new PanelGangBody(1, 3, 1, 2, context));
			registerItem(new B2CustHorizontalLine(1, 5, 1, context));
			registerItem(new PanelStandortKopf		(1,  6, 1, 1, context));
			registerItem(new PanelStandortBody		(1,  7, 1, 1, context));
		}
		registerItem(new PanelGangBottom    (1, 10, 1, 1, context));

		if (context.isGlobal)
			myContext.setCaption("Inventur - Standort\u00fcbersicht");
		else{
			// A mode other than 1, 2 or 3 sets no caption.
			if (context.mode == 1) myContext.setCaption("Inventur-Gang anlegen");
			if (context.mode == 2) myContext.setCaption("Inventur-Gang \u00e4ndern");
			if (context.mode == 3) myContext.setCaption("Inventur-Gang anzeigen");
		}
	}
}
