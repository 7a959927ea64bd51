/*
 * Builds one row of the layout-definition query list from a DtaLayoutDef, showing its layout and
 * name and, only when they differ from the logged-in user's, its owner and haushalt.
 */
package de.ixnovo.Kai.client.layoutdef;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaLayoutDef;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText3;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText3C;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

class PanelLayoutDefQryZeile extends B2CustScrollZeilePanel {
	static int[] myRows = new int[] { 1, 6, 1 };

	public PanelLayoutDefQryZeile(int x, int y, int width, int height, DtaLayoutDef item, String key, boolean b, ContextLayoutDefQry context) {
		super(x, y, width, height, myRows, PanelLayoutDefQryKopf.myColumns, b, item, context);
		DialogController dc = DialogController.getInstance();
		// Each item name gets the caller's "{fieldName}" key appended, giving separate names per
		// row.
		registerItem("lblLayout" + key, new B2CustPlainText3(1, 1, 1, 1, item.pKey.layout.toString(), 1, context));
		registerItem("lblName" + key, new B2CustPlainText3(3, 1, 1, 1, item.data.name.toString(), 1, context));
		if (!dc.user.getID().isContentEqual(item.pKey.userid))
			registerItem("lblUser" + key, new B2CustPlainText3C(5, 1, 1, 1, item.pKey.userid.toString().trim(), 1, context));
      // The haushalt cell sits in column 7, which has no caption in PanelLayoutDefQryKopf.
      if (!dc.user.getBucKreisString().equals(item.pKey.manHH.haushalt.toString()))
         registerItem("lblHaushalt" + key, new B2CustPlainText3C(7,1,1,1,item.pKey.manHH.haushalt.toString(),1,context));
	}
}
