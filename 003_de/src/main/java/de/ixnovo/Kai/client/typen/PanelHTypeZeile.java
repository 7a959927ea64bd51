package de.ixnovo.Kai.client.typen;

import de.ixnovo.Kai.cache.FreeItemCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.freeitemsdef.CtrlFid;
import de.ixnovo.Kai.data.DtaHType;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButtonSmall;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2C;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

/**
 * Erzeugt eine Zeile für einen Haupttyp in der Typen-Tabelle.
 * 
 */
class PanelHTypeZeile extends B2CustScrollZeilePanel {
	/**
	 * Row layout of one table line: a one-unit gap, a six-unit content row, another one-unit gap.
	 * Columns are shared with PanelTypenKopf so cells line up under the header.
	 */
	static int[] myRows = { 1, 6, 1 };

	/**
	 * Konstruktor zum Setzen der Komponentenlayouts.
	 * 
	 * @param x Position in X-Richtung
	 * @param y Position in Y-Richtung
	 * @param breite Breite der Komponente
	 * @param hoehe Höhe der Komponente
	 * @param dtaHType der anzuzeigende Haupttyp
	 * @param key Schlüssel für die Namen der Elemente
	 * @param marked Zeilenmarkierung
	 * @param myContext Context, für den die Funktion ausgeführt wird.
	 */
	public PanelHTypeZeile(int x, int y, int breite, int hoehe, DtaHType dtaHType, String key, boolean marked,
			ContextTypen myContext) {
		
		super(x, y, breite, hoehe, myRows, PanelTypenKopf.myColumns, marked, dtaHType, myContext);
		
		DialogController dc = DialogController.getInstance();
		CtrlFid ctrlFid = KaiClient.getInstance().getCtrlFid();
		
		// Button [+]
		if (myContext.tableValues.get(dtaHType).size() > 0) {
			// The expand button appears only when the main type has subtypes. It shows "-" when
			// the line is already open and "+" otherwise; SHOW carries dtaHType so the action
			// knows which line to toggle.
			registerItem("btnMore" + key, new B2CustButtonSmall(1, 1, 1, 1, myContext.openLines.contains(dtaHType) ? "-" : "+", 3, 1, myContext))
				.defineAction("SHOW", dtaHType);
		}

		// A type belongs to the user when its haushalt matches the user's BucKr string. Own types
		// use B2CustPlainText2 and foreign types use B2CustPlainText2C, so the two render
		// differently.
		if (dc.user.getBucKreisString().equals(dtaHType.pKey.manHH.haushalt.toString())) {
			// der HTyp ist eigener Typ
			registerItem("lblHauptTyp" + key, new B2CustPlainText2(3, 1, 1, 1, dtaHType.pKey.haupttyp.toString().trim(), 1, myContext));
			registerItem("lblBezeichnung" + key, new B2CustPlainText2(7, 1, 1, 1, dtaHType.data.bezeichnung.toString().trim(), 1, myContext));
			
			// Three blanks as the subtype select the search field definition of the main type
			// itself rather than of a subtype.
			registerItem("lblSuchfelder" + key, new B2CustPlainText2(9, 1, 1, 1, ctrlFid.getSuchfeldDef(
					dtaHType.pKey.manHH.mandant.toString(), 
					dtaHType.pKey.manHH.haushalt.toString(), 
					dtaHType.pKey.haupttyp.toString(), "   "), 3, myContext));
			
			// The free item count is keyed by the user's ManHH, not the type's own ManHH, together
			// with the blank subtype. The count cell stays empty when the count is zero.
			int count = dc.cacheManager.get(FreeItemCache.class).size(KeyConverter.getUTypeKey(dc.user.getManHH(), dtaHType.pKey.haupttyp.toString(), "   "));
			if (count>0) {
				registerItem("lblAnzahl" + key, new B2CustPlainText2(11, 1, 1, 1, ""+count, 3, myContext));
			}
		
		} else {
			// der HTyp ist ein Fremdtyp
			registerItem("lblHauptTyp" + key, new B2CustPlainText2C(3, 1, 1, 1, dtaHType.pKey.haupttyp.toString().trim(), 1, myContext));

			registerItem("lblBezeichnung" + key, new B2CustPlainText2C(7, 1, 1, 1, dtaHType.data.bezeichnung.toString().trim(), 1, myContext));

			registerItem("lblSuchfelder" + key, new B2CustPlainText2C(9, 1, 1, 1, ctrlFid.getSuchfeldDef(
					dtaHType.pKey.manHH.mandant.toString(), 
					dtaHType.pKey.manHH.haushalt.toString(), 
					dtaHType.pKey.haupttyp.toString(), "   "), 3, myContext));

			int count = dc.cacheManager.get(FreeItemCache.class).size(KeyConverter.getUTypeKey(dc.user.getManHH(), dtaHType.pKey.haupttyp.toString(), "   "));
			if (count>0) {
				registerItem("lblAnzahl" + key, new B2CustPlainText2C(11, 1, 1, 1, ""+count, 3, myContext));
			}
			
			// Only foreign types get the extra column showing the owning haushalt.
			registerItem("lblHaushalt" + key, new B2CustPlainText2C(13, 1, 1, 1, dtaHType.pKey.manHH.haushalt.toString().trim(), 1, myContext));
		}
	}
}
