package de.ixnovo.Kai.client.typen;

import de.ixnovo.Kai.cache.HTypenCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButtonSmall;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustHeadCheckBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollKopfPanel;

/**
 * Panel für die Kopfzeile der Typen-Tabelle
 *
 */
class PanelTypenKopf extends B2CustScrollKopfPanel {
	/**
	 * Column widths are shared with PanelHTypeZeile and PanelTypenEdit. Odd indices hold content:
	 * 1 expand button, 3 Typ, 5 U-Typ, 7 Bezeichnung, 9 Suchfelder, 11 Freifelder, 13 erweitert.
	 */
	static int[] myRows = {1, 6};
	
	static int[] myColumns = {1, 1, 1, 3, 1, 3, 1, 14, 1, 6, 1, 6, 1, 6, 1};

	/**
	 * Konstruktor zum Aufbau der Kopfzeile der Tabelle.
	 * 
	 * Der Button zum Auf-/Zuklappen zeigt "-", wenn alle Haupttypen
	 * aufgeklappt sind.
	 *  @param x Position in X-Richtung
	 *  @param y Position in Y-Richtung
	 *  @param breite Breite der Komponente
	 *  @param hoehe Höhe der Komponente
	 * @param myContext Context, für den die Funktion ausgeführt wird.
	 */
	public PanelTypenKopf(int x, int y, int breite, int hoehe, ContextTypen myContext) {
		super(x, y, breite, hoehe, myRows, myColumns, myContext);
		
		DialogController dc = (DialogController)myContext.controller;
		// Counts the main types for the user's ManHH under the current filter modes. The open-all
		// button shows "-" only when every one of them is open.
		int anzahlMax = dc.cacheManager.get(HTypenCache.class).size(dc.user.getManHH(), myContext.cacheFilterModesList);

		registerItem("btnAll", new B2CustButtonSmall(1, 1, 1, 1, myContext.openLines.size() == anzahlMax ? "-" : "+", 3, 1, myContext))
			.defineAction("SHAL");
		registerItem("lblHTypKopf", new B2CustPlainText2(3, 1, 3, 1, "Typ", 1, myContext));
		registerItem("lblUTypKopf", new B2CustPlainText2(5, 1, 3, 1, "U-Typ", 1, myContext));
		registerItem("lblBezeichnungKopf", new B2CustPlainText2(7, 1, 1, 1, "Bezeichnung", 1, myContext));
		registerItem("lblSuchfelderKopf", new B2CustPlainText2(9, 1, 1, 1, "Suchfelder", 3, myContext));
		registerItem("lblFreifelderKopf", new B2CustPlainText2(11, 1, 1, 1, "Freifelder", 3, myContext));

		// The "erweitert" checkbox appears when the mandant allows extended inheritance, or for
		// the BucKr string "0000".
		if (myContext.dtaMandant.data.extinherit.isTrue() || dc.user.getBucKreisString().equals("0000")) 
			registerItem("chbErweitert", new B2CustHeadCheckBox(13, 1, 1, 1, myContext.extended, "erweitert", 3, myContext)).defineAction("EXT");
	}
}
