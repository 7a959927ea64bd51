/*
 * Shows the key of context.editItem as read-only fields: mandant, haushalt (captioned "BucKr"),
 * haupttyp and untertyp. Each caption sits in row 0 spanning two columns, with its output field
 * below it in row 1. context.editItem and its full pKey chain must be set before construction,
 * because every field reads through them.
 */
package de.ixnovo.Kai.client.freeitemsdef;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelFidTop extends B2CustSubPanel
{
	/**
	 * Eleven column widths, of which only the odd columns 1, 3, 5 and 7 hold items.
	 */
	static int[] myColumns = new int[]{
		1, 5, 2, 7, 3, 5, 2, 5, 2, 48, 20
	};
	static int[] myRows = new int[]{
		6, 8
	};
	
	public PanelFidTop(int iPosX, int iPosY, int columnSpan, int rowSpan, ContextFid context)
	{
		super(iPosX, iPosY, columnSpan, rowSpan, myRows, myColumns, context);

		registerItem("lblMandant", new B2CustPlainText(1, 0, 2, 1, "Mandant", 1, context));
		registerItem("edtMandant", new B2CustOutputField(1, 1, 1, 1, context.editItem.pKey.typeKey.hauptTypeKey.manHH.mandant, 1, 4, context));

		registerItem("lblBucKr", new B2CustPlainText(3, 0, 2, 1, "BucKr", 1, context));
		registerItem("edtBucKr", new B2CustOutputField(3, 1, 1, 1, context.editItem.pKey.typeKey.hauptTypeKey.manHH.haushalt, 1, 4, context));

		registerItem("lblHTyp", new B2CustPlainText(5, 0, 2, 1, "Typ", 1, context));
		registerItem("edtHTyp", new B2CustOutputField(5, 1, 1, 1, context.editItem.pKey.typeKey.hauptTypeKey.haupttyp, 1, 4, context));
		
		registerItem("lblUTyp", new B2CustPlainText(7, 0, 2, 1, "U-Typ", 1, context));
		registerItem("edtUTyp", new B2CustOutputField(7, 1, 1, 1, context.editItem.pKey.typeKey.untertyp, 1, 4, context));
	}
}
