package de.ixnovo.Kai.client.typen;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

/**
 * Panel für den Kopf mit Mandant, BucKr und Filter
 *
 */
class PanelTypenTop extends B2CustSubPanel {
	/**
	 * The content columns are 1 (Mandant), 3 (BucKr) and 7 (Filter); the others are spacing. With
	 * 48 and 19 units before it, the 15-unit filter column sits at the right edge.
	 */
	static int[] myColumns = { 1, 5, 2, 7, 2, 48, 19, 15, 1 };

	static int[] myRows = { 6, 8 };

	/**
	 * Konstruktor zum Aufbau des Headers.
	 * 
	 * Es werden einmalig klassenfremde Datenobjekte eingesetzt.
	 * 
	 * - filterText<br>
	 *  - dtaMandant<br>
	 *  @param x Position in X-Richtung
	 *  @param y Position in Y-Richtung
	 *  @param breite Breite der Komponente
	 *  @param hoehe Höhe der Komponente
	 * @param myContext Context, für den die Funktion ausgeführt wird.
	 */
	public PanelTypenTop(int x, int y, int breite, int hoehe, ContextTypen myContext) {
		super(x, y, breite, hoehe, myRows, myColumns, myContext);

		registerItem("lblMandant", new B2CustPlainText(1, 0, 2, 1,
			"Mandant", 1, myContext));
		registerItem("edtMandant", new B2CustOutputField(1, 1, 1, 1,
			myContext.dtaMandant.pKey.mandant, 1, 4, myContext));
		registerItem("lblBucKr", new B2CustPlainText(3, 0, 2, 1, "BucKr",
			1, myContext));

		// Anzeige nach Haushalt
		registerItem("edtBucKr", new B2CustOutputField(3, 1, 1, 1,
			myContext.dtaMandant.pKey.haushalt, 1, 4, myContext));
		registerItem("lblFilter", new B2CustPlainText(7, 0, 1, 1,
			"Filter", 1, myContext));

		// The filter input fires FILT; the text is bound to myContext.filterText so the action can
		// read it.
		registerItem("edtFilter", new B2CustInputField(7, 1, 1, 1,
			myContext.filterText, 1, 4, myContext)).defineAction("FILT"); //$NON-NLS-1$
	}
}
