/*
 * Builds the command bar of the types mask once, from the context state at construction time:
 * whether nothing, a main type, a sub type or the global type is selected, whether update mode is
 * on, and how the user's BucKr string compares with the selected item's haushalt.
 */
package de.ixnovo.Kai.client.typen;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaHType;
import de.ixnovo.Kai.data.DtaUType;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

/**
 * Panel für die Kommandoleiste der Typen-Maske
 *
 */
class PanelTypenBottom extends B2CustSubPanel {
	static int[] myColumns = { 80, 12, 12 };

	static int[] myRows = { 2, 8 };

	/**
	 * Konstruktor zum Aufbau der Kommandozeile.
	 * 
	 * Hierbei wird einmalig ein klassenfremdes Datenobjekt eingesetzt:
	 * 
	 * - selectedItem<br>
	 *  @param x Position in X-Richtung
	 *  @param y Position in Y-Richtung
	 *  @param breite Breite der Komponente
	 *  @param hoehe Höhe der Komponente
	 * @param myContext Context, für den die Funktion ausgeführt wird.
	 */
	public PanelTypenBottom(int x, int y, int breite, int hoehe, ContextTypen myContext) {
		super(x, y, breite, hoehe, myRows, myColumns, myContext);

		DialogController dc = (DialogController)myContext.controller;
		
		// Drucken appears only when nothing or a main type is selected, update mode is off, and
		// the selection is not the global type.
		if ((myContext.selectedItem == null || myContext.selectedItem instanceof DtaHType) && !myContext.updateMode && (myContext.selectedItem != myContext.globalType)) {
			// Hauptbereich, Home
			registerItem("btnDrucken", new B2CustButton(1, 1, 1, 1, "Drucken", 3, 2, myContext)).defineAction("DRUC").setMnemonic(68);
		}
		
		// Zurück is registered in every state; in update mode it sends BACK, otherwise UP.
		registerItem("btnZurueck", new B2CustButton(2, 1, 1, 1, "Zurück", 3, 3, myContext)).defineAction(myContext.updateMode ? "BACK" : "UP").setMnemonic(90);

		// With the global type selected, Zurück is the only button, because Drucken was excluded
		// above.
		if (myContext.selectedItem == myContext.globalType) return;
		
		// The add button's prefix is wrtName and the change/delete/save prefix is updName; with no
		// selection updName stays empty but is never used.
		String wrtName = "";
		String updName = "";
		
		if (myContext.selectedItem == null) {
			wrtName = "Typ ";
		} else if (myContext.selectedItem instanceof DtaHType) {
			wrtName = "U-Typ ";
			updName = "Typ ";
		} else if (myContext.selectedItem instanceof DtaUType) {
			updName = "U-Typ ";
		}
		
		if (myContext.selectedItem!=null) {
			if (myContext.selectedItem instanceof DtaUType) {
				// Change and delete for a sub type need exact equality with its main type's
				// haushalt; change sends IUPD here, not IMOD.
				String haushalt = ((DtaUType)myContext.selectedItem).pKey.hauptTypeKey.manHH.haushalt.toString();
				if (dc.user.getBucKreisString().equals(haushalt)) {
					registerItem("btnAendern", new B2CustButton(0, 1, 1, 1, updName + "ändern", 3, 4, myContext)).defineAction("IUPD").setMnemonic(82).markAsDefaultButton();
					registerItem("btnLoeschen", new B2CustButton(0, 1, 1, 1, updName + "löschen", 3, 4, myContext)).glueTo(1).defineAction("IDEL").setMnemonic(76);
				}
			} else {
				// Any other non-null selection is cast to a main type.
				String haushalt = ((DtaHType)myContext.selectedItem).pKey.manHH.haushalt.toString();
				if (myContext.updateMode) {
					registerItem("btnSpeichern", new B2CustButton(0, 1, 1, 1, updName + "speichern", 3, 4, myContext)).defineAction("IUPD").setMnemonic(83).markAsDefaultButton();
				} else {
					// Adding a sub type needs the user's BucKr string to sort at or after the
					// haushalt, while change and delete below need equality.
					if (dc.user.getBucKreisString().compareTo(haushalt)>=0) {
						registerItem("btnHinzufuegen", new B2CustButton(0, 1, 1, 1, wrtName + "hinzufügen", 3, 4, myContext)).defineAction("IWRT").setMnemonic(78).markAsDefaultButton();
					}
					if (dc.user.getBucKreisString().equals(haushalt)) {
						registerItem("btnAendern", new B2CustButton(0, 1, 1, 1, updName + "ändern", 3, 4, myContext)).glueTo(1).defineAction("IMOD").setMnemonic(82);
						registerItem("btnLoeschen", new B2CustButton(0, 1, 1, 1, updName + "löschen", 3, 4, myContext)).glueTo(1).defineAction("IDEL").setMnemonic(76);
					}
				}
			}
		} else {
			// With no selection, only a new main type can be added.
			registerItem("btnHinzufuegen", new B2CustButton(0, 1, 1, 1, wrtName + "hinzufügen", 3, 4, myContext)).defineAction("IWRT").setMnemonic(78).markAsDefaultButton();
		}
	}
}
