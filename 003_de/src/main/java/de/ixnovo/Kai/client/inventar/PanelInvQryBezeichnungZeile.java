/*
 * One result row per inventory record, on the column grid shared with PanelInvQryKopf. It shows
 * the number, the type, an "F" marker when withFoto has content, and the description. Unless
 * suchArt equals SuchArt.M's caption, it also shows the access date, the ABI number and the
 * disposal flag. Each component name gets the key suffix, so rows of different records stay
 * distinct inside one scroll panel.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.shared.enumeration.SuchArt;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButtonSmall;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText3;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

class PanelInvQryBezeichnungZeile extends B2CustScrollZeilePanel {
	static int[] myRows = {1, 6, 1};

	public PanelInvQryBezeichnungZeile(int xins, int yins, int ww, int wh, DtaInv inv, boolean alternate, boolean more, String key, ContextInvQry co) {
		super(xins, yins, ww, wh, myRows, PanelInvQryKopf.myColumns, alternate, inv, co);

		if (more) {
			// The toggle shows "-" when the record is already in openLines and "+" otherwise. It
			// is not focusable and fires SHOW with the record.
			this.registerItem("btnMoreInfo" + key, new B2CustButtonSmall(1, 1, 1, 1, co.openLines.contains(inv)?"-":"+", 3, 2, co)).defineAction("SHOW", inv).setFocusable(false);
		}

		// Anlage
		this.registerItem("lblNummer" + key, new B2CustPlainText3(3, 1, 1, 1, inv.pKey.nummer.toString().trim(), 1, co));

		// Typ
		this.registerItem("lblHauptTyp" + key, new B2CustPlainText3(5, 1, 1, 1, inv.data.hauptTyp.toString().trim(), 1, co));

		// WithFoto
		this.registerItem("lblWithFoto" + key, new B2CustPlainText3(7, 1, 1, 1, inv.data.withFoto.isContentEmpty() ? "" : "F", 1, co));

		// Bezeichnung
		this.registerItem("lblBezeichnung" + key, new B2CustPlainText3(9, 1, 9, 1, inv.data.bez.toString().trim(), 1, co));

		// When suchArt matches SuchArt.M's caption, columns 19 to 23 stay empty.
		if (!co.suchArt.getContent().trim().equals(SuchArt.M.getCaption())) {
			// ZugangsDatum
			this.registerItem("lblDatumZugang" + key, new B2CustPlainText2(19, 1, 1, 1, inv.data.datumZugang.toString().trim(), 1, co));

			// ABI-Nummer
			this.registerItem("lblAbiNummer" + key, new B2CustPlainText3(21, 1, 1, 1, inv.data.abinummer.toString().trim(), 1, co));

			// Kennzeichen Abgang
			this.registerItem("lblKzAbgang" + key, new B2CustPlainText2(23, 1, 1, 1, inv.data.kzAbgang.toString().trim(), 1, co));
		}
	}
}
