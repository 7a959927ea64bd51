/*
 * Shows the head data of the inventory record in context.abiStamm: client, BucKr, inventory
 * number, description, status and the number of its Bereiche. Each value sits under its caption in
 * a two-row grid. The grid uses this panel's own columns, not the list's.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.cache.AbiBereichCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText3;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelSachplanTop extends B2CustSubPanel {

	/**
	 * Captions go on the odd columns 1 to 11, each spanning two columns; values sit in row 1 of
	 * the same odd column.
	 */
	static int[] myColumns =
		{ 1, 5, 2, 7, 3, 15, 1, 34, 1, 15, 1, 14, 1 };

	static int[] myRows =
		{ 6, 8 };

	public PanelSachplanTop ( int x, int y, int width, int height, ContextBereich context )	{
		super(x,y,width,height,myRows,myColumns,context);
		DialogController dc = DialogController.getInstance();
		// Spalte 1 und 2: Mandant
		registerItem("lblMandant",
				new B2CustPlainText(1,0,2,1,"Mandant",1,context)
		);

		registerItem("edtMandant",
				new B2CustOutputField(1,1,1,1,context.abiStamm.pKey.manHH.mandant.toString(),1,4,context)
		);

		// Spalte 3 und 4: BucKr
		registerItem("lblBucKr",
				new B2CustPlainText(3,0,2,1,"BucKr",1,context)
		);

		registerItem("edtBucKr",
				new B2CustOutputField(3,1,1,1,context.abiStamm.pKey.manHH.haushalt.toString(),1,4,context)
		);

		// Spalte 5 und 6: Inventur (= Nummer)
		registerItem("lblInventur",
				new B2CustPlainText(5,0,2,1,"Inventur",1,context)
		);

		registerItem("lblInventurValue",
				new B2CustPlainText3(5,1,1,1,context.abiStamm.pKey.abinummer.toString(),1,context)
		);

		// Spalte 7 und 8: Bezeichnung
		registerItem("lblBezeichnung",
				new B2CustPlainText(7,0,2,1,"Bezeichnung",1,context)
		);

		registerItem("lblBezeichnungValue",
				new B2CustPlainText3(7,1,1,1,context.abiStamm.data.bezeichnung.toString().trim(),1,context)
		);

		// Spalte 9 und 10: Status
		registerItem("lblStatus",
				new B2CustPlainText(9,0,2,1,"Status",1,context)
		);

		// The status content is used as an index into Const.inventurStatus. A value outside that
		// array throws ArrayIndexOutOfBoundsException.
		registerItem("lblStatusValue",
				new B2CustPlainText3(9,1,1,1,Const.inventurStatus[context.abiStamm.data.status.getContent()],1,context)
		);

		// Spalte 11 und 12: Bereiche
		registerItem("lblBereich",
				new B2CustPlainText(11,0,2,1,"Bereiche",2,context)
		);
		// The number of cached Bereiche for this record's key is turned into text. For example, 12
		// gives "12", held in a string item created with length 2.
		String s = "" + dc.cacheManager.get(AbiBereichCache.class).size(context.abiStamm.pKey);
		B2DataElementStringItem recordCount = new B2DataElementStringItem(s.length());
		recordCount.setContent(s);
		registerItem("edtAnzahl",
				new B2CustOutputField(11,1,1,1,recordCount,2,3,context)
		);
	}
}
