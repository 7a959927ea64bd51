/*
 * Builds one room line of the location list on PanelStandortKopf's columns. Rooms are the lowest
 * level, so unlike building and floor lines this line has no expand button. The
 * building-floor-room key from PanelStandortBody names the items. Cells use B2CustPlainText2 when
 * the user's BucKreis string equals the room's haushalt, otherwise B2CustPlainText2C plus a
 * haushalt cell at column 13.
 */
package de.ixnovo.Kai.client.standort;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaRaum;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2C;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

/**
 * Panel innerhalb der Zeilen der Standortliste für die einzelnen Räume.
 *
 */
class PanelRaumZeile extends B2CustScrollZeilePanel {

	static int[] myRows = new int[] { 1,6,1 };

	public PanelRaumZeile(int x, int y, int width, int height, DtaRaum dtaRaum, String key, boolean selectionState, ContextStandort context) {
		super(x, y, width, height, myRows, PanelStandortKopf.myColumns, selectionState, dtaRaum, context);

		DialogController dc = DialogController.getInstance();
		
        // Zeile
        if (dc.user.getBucKreisString().equals(dtaRaum.pKey.etageKey.gebaeudeKey.manHH.haushalt.toString())) {
			// The room id starts at column 9, right of the floor id at column 7.
			registerItem("lblStandort{"+key+"}",new B2CustPlainText2(9, 1, 2, 1, dtaRaum.pKey.raum.toString().trim(), 1, context));
	        registerItem("lblBezeichnung{"+key+"}",new B2CustPlainText2(11,1,1,1,dtaRaum.data.bezeichnung.toString().trim(),1,context));
        } else {
        	registerItem("lblStandort{"+key+"}",new B2CustPlainText2C(9,1,2,1,dtaRaum.pKey.raum.toString().trim(),1,context));
            registerItem("lblBezeichnung{"+key+"}",new B2CustPlainText2C(11,1,1,1,dtaRaum.data.bezeichnung.toString().trim(),1,context));
            registerItem("lblHaushalt{"+key+"}",new B2CustPlainText2C(13,1,1,1,dtaRaum.pKey.etageKey.gebaeudeKey.manHH.haushalt.toString().trim(),1,context));
        }
    }
}
