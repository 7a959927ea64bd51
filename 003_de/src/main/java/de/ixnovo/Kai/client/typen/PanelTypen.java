package de.ixnovo.Kai.client.typen;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustMainPanel;

/**
 * Erzeugung des Hauptfensters für die Funktion "Typen".
 *
 * Der Context "ContextTypen" wird als Context und Model an alle registrierten
 * GUI Elemente weitergereicht.
 * 
 * Erzeugt intern alle notwendigen Subpanels und registriert diese.
 * 
 */
public class PanelTypen extends B2CustMainPanel {
	/**
	 * statisches Array mit dem horizontalen Komponentenaufbau.
	 * 
	 * - leere Spalte links<br>
	 * - Rahmen für Gesamtdialog<br>
	 * - leere Spalte rechts<br>
	 */
	static int[] myColumns = {1, 98, 1};

	/**
	 * statisches Array mit dem vertikalen Komponentenaufbau
	 * 
	 * - Rahmen für Kopf mit Mandant, BucKr und Filter<br>
	 * - Rahmen für Tabellenkopf<br>
	 * - Rahmen für Tabelle<br>
	 * - Rahmen für Eingabebereich<br>
	 * - Rahmen für Buttons<br>
	 * jeweils durch Leerzeilen getrennt
	 */
	static int[] myRows = {1, 9, 2, 6, 1, 68, 1, 10, 1, 8, 1};

	/**
	 * erstellt die Panels für unser Rahmendokument
	 * 
	 * @param myContext der Kontext, für den die Panels hier erstellt werden
	 *        sollen
	 */
	public PanelTypen(ContextTypen myContext) {
		// Each registered panel's y value is an odd row index (1, 3, 5, 7, 9) in myRows; the even
		// rows are spacers. For example, the body at y=5 gets the 68-unit row.
		super(myRows, myColumns, myContext);
		// Die Rahmen innerhalb belegen
		registerItem(new PanelTypenTop(1, 1, 1, 1, myContext));
		registerItem(new PanelTypenKopf(1, 3, 1, 1, myContext));
		// The body is stored in the context as scrollPanel so other code can reach the table after
		// construction.
		registerItem(myContext.scrollPanel = new PanelTypenBody(1, 5, 1, 1, myContext));
		registerItem(new PanelTypenEdit(1, 7, 1, 1, myContext));
		registerItem(new PanelTypenBottom(1, 9, 1, 1, myContext));
		
		// Titelleiste setzen
		myContext.setCaption("Typen");
	}
}
