/*
 * Builds one building line of the location list on PanelStandortKopf's columns. An expand button
 * appears only if the building has floors, and it reads "-" when the building is in openLinesGeb
 * and "+" otherwise. Cells use B2CustPlainText2 when the user's BucKreis string equals the
 * building's haushalt. Otherwise they use B2CustPlainText2C and add a haushalt cell at column 13.
 */
package de.ixnovo.Kai.client.standort;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaGebaeude;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButtonSmall;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2C;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

/**
 * Panel innerhalb der Zeilen der Standortliste für die einzelnen Gebäude.
 *
 */
class PanelGebaeudeZeile extends B2CustScrollZeilePanel {

	static int[] myRows = new int[] { 1,6,1 };

	public PanelGebaeudeZeile(int x, int y, int width, int height, DtaGebaeude dtaGebaeude, boolean selectionState, ContextStandort context) throws Exception {
		super(x, y, width, height, myRows, PanelStandortKopf.myColumns, selectionState, dtaGebaeude, context);
		
		DialogController dc = DialogController.getInstance();
		// The trimmed building id goes into each item name, e.g. "lblStandort{A1}".
		String key = dtaGebaeude.pKey.gebaeude.getContent().trim();
		// Here size() counts floors; a building missing from tableValues throws
		// NullPointerException.
		if (context.tableValues.get(dtaGebaeude).size()>0)
			registerItem("btnMore{"+key+"}", new B2CustButtonSmall(1, 1, 1, 1, context.openLinesGeb.contains(dtaGebaeude) ? "-" : "+", 3, 1, context)).defineAction("SHOW",dtaGebaeude);
        
        // Zeile
        if (dc.user.getBucKreisString().equals(dtaGebaeude.pKey.manHH.haushalt.toString())) {
			registerItem("lblStandort{"+key+"}",new B2CustPlainText2(3,1,4,1,dtaGebaeude.pKey.gebaeude.toString().trim(),1,context));
	        registerItem("lblBezeichnung{"+key+"}",new B2CustPlainText2(11,1,1,1,dtaGebaeude.data.bezeichnung.toString().trim(),1,context));
        } else {
			registerItem("lblStandort{"+key+"}", new B2CustPlainText2C(3,1,4,1,dtaGebaeude.pKey.gebaeude.toString().trim(),1,context));
	        registerItem("lblBezeichnung{"+key+"}", new B2CustPlainText2C(11,1,1,1,dtaGebaeude.data.bezeichnung.toString().trim(),1,context));
	        registerItem("lblHaushalt{"+key+"}", new B2CustPlainText2C(13,1,1,1,dtaGebaeude.pKey.manHH.haushalt.toString().trim(),1,context));
        }
    }
}
