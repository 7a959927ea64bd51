/*
 * Builds one display row for an area in the org-unit list. The area key and description are placed
 * as text cells on the column grid shared with the unit header.
 */
package de.ixnovo.Kai.client.orgeinheit;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaBereich;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2C;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

/**
 * Diese Zeile stellt einen einzigen Bereich dar.
 *
 */
class PanelBereichZeile extends B2CustScrollZeilePanel {
	static int[] myRows = { 1, 6, 1 };

	public PanelBereichZeile(int x, int y, int width, int height, DtaBereich bereich, String key, boolean selectable,
		ContextOrgEinheit context) {

		// The row spec myRows and the header's column spec are passed to the base panel, so the
		// area cells line up with the header.
		super(x, y, width, height, myRows, PanelOrgEinheitKopf.myColumns, selectable, bereich, context);

		DialogController dc = (DialogController)context.controller;
		// Areas whose Haushalt differs from the user's BucKreis string are drawn with the C text
		// variant. They also get a third cell at column 9 showing that Haushalt value.
		if (dc.user.getBucKreisString().equals(bereich.pKey.orgEinheitKey.manHH.haushalt.toString())) {
			// Bereiche des eigenen Buchungskreises werden ohne Angabe des Haushalts angezeigt.
			registerItem("lblBereich" + key, new B2CustPlainText2(5, 1, 1, 1,
				bereich.pKey.bereich.toString().trim(), 1, context));
			registerItem("lblBezeichnung" + key, new B2CustPlainText2(7, 1, 1, 1,
				bereich.data.bezeichnung.toString().trim(), 1, context));
		} else {
			registerItem("lblBereich" + key, new B2CustPlainText2C(5, 1, 1, 1,
				bereich.pKey.bereich.toString().trim(), 1, context));
			registerItem("lblBezeichnung" + key, new B2CustPlainText2C(7, 1, 1, 1,
				bereich.data.bezeichnung.toString().trim(), 1, context));
			registerItem("lblHaushalt", new B2CustPlainText2C(9, 1, 1, 1,
				bereich.pKey.orgEinheitKey.manHH.haushalt.toString(), 1, context));
		}
	}
}
