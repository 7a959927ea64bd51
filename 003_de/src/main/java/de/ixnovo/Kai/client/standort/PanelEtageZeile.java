/*
 * Builds one floor line of the location list on PanelStandortKopf's columns, so its cells line up
 * with the header. An expand button appears only if the floor has rooms, and it reads "-" when the
 * floor is in openLinesEta and "+" otherwise. Cells use B2CustPlainText2 when the user's BucKreis
 * string equals the building's haushalt. Otherwise they use B2CustPlainText2C and add a haushalt
 * cell at column 13.
 */
package de.ixnovo.Kai.client.standort;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaEtage;
import de.ixnovo.Kai.data.DtaGebaeude;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButtonSmall;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2C;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

/**
 * Panel innerhalb der Zeilen der Standortliste für die einzelnen Etagen.
 *
 */
class PanelEtageZeile extends B2CustScrollZeilePanel {

	static int[] myRows = new int[] { 1,6,1 };

	public PanelEtageZeile(int x, int y, int width, int height, DtaGebaeude dtaGebaeude, DtaEtage dtaEtage, String key, boolean selectionState, ContextStandort context) throws Exception {
		super(x, y, width, height, myRows, PanelStandortKopf.myColumns, selectionState, dtaEtage, context);
		
		DialogController dc = DialogController.getInstance();
		
		// Throws NullPointerException if the building or floor is not a key of tableValues; the
		// button sits at column 3, right of the building button at column 1.
		if (context.tableValues.get(dtaGebaeude).get(dtaEtage).size()>0)
			registerItem("btnMore{"+key+"}", new B2CustButtonSmall(3, 1, 1, 1, context.openLinesEta.contains(dtaEtage) ? "-" : "+", 3, 1, context)).defineAction("SHOW",dtaEtage);

        // Zeile
        if (dc.user.getBucKreisString().equals(dtaEtage.pKey.gebaeudeKey.manHH.haushalt.toString())) {
			// The floor id starts at column 7, between the building id at 3 and the room id at 9,
			// which indents each level.
			registerItem("lblStandort{"+key+"}", new B2CustPlainText2(7, 1, 2, 1, dtaEtage.pKey.etage.toString().trim(), 1, context));
	        registerItem("lblBezeichnung{"+key+"}", new B2CustPlainText2(11,1,1,1,dtaEtage.data.bezeichnung.toString().trim(),1,context));
        } else {
        	registerItem("lblStandort{"+key+"}", new B2CustPlainText2C(7,1,2,1,dtaEtage.pKey.etage.toString().trim(),1,context));
            registerItem("lblBezeichnung{"+key+"}", new B2CustPlainText2C(11,1,1,1,dtaEtage.data.bezeichnung.toString().trim(),1,context));
            registerItem("lblHaushalt{"+key+"}", new B2CustPlainText2C(13,1,1,1,dtaEtage.pKey.gebaeudeKey.manHH.haushalt.toString().trim(),1,context));
        }
    }
}
