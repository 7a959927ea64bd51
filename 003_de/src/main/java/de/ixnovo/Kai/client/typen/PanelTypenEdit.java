/*
 * Builds the input and display area for the current selection, reusing the column grid of
 * PanelTypenKopf so its fields line up under the table columns for Typ, U-Typ, Bezeichnung, Info
 * and Freifelder. Editable fields bind to the context's dtaHType and dtaUType buffers, while
 * read-only fields mostly show values from the selected item itself. Which variant appears depends
 * on the kind of selection, update mode, and a string comparison of the user's BucKr against a
 * BucKr.
 */
package de.ixnovo.Kai.client.typen;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaHType;
import de.ixnovo.Kai.data.DtaUType;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

/**
 * Panel für die Eingabe und Anzeige des ausgewählten Typs
 *
 */
class PanelTypenEdit extends B2CustSubPanel {
	static int[] myRows = {6, 8};

	/**
	 * Konstruktor zum Aufbau des Eingabebereichs.
	 * 
	 * Hierbei werden mehrere klassenfremde Datenfelder eingesetzt.
	 * 
	 * - selectedItem<br>
	 *  - globalType<br>
	 *  - dtaHType<br>
	 *  - dtaUType<br>
	 *  - updateMode<br>
	 *  - showTypInfo<br>
	 *  - showUTypInfo<br>
	 * @param x Position in X-Richtung
	 * @param y Position in Y-Richtung
	 * @param breite Breite der Komponente
	 * @param hoehe Höhe der Komponente
	 * @param myContext Context, für den die Funktion ausgeführt wird.
	 */
	public PanelTypenEdit(int x, int y, int breite, int hoehe, ContextTypen myContext) {
		super(x, y, breite, hoehe, myRows, PanelTypenKopf.myColumns, myContext);
		
		DialogController dc = (DialogController)myContext.controller;
		
		// No selection means entering a new main type, so key and name write into the context's
		// dtaHType buffer and the key gets focus.
		if (myContext.selectedItem == null) {
			registerItem("lblHTyp", new B2CustPlainText(3, 0, 2, 1, "Typ", 1, myContext));
			registerItem("edtHTyp", new B2CustInputField(3, 1, 1, 1, myContext.dtaHType.pKey.haupttyp, 1, 4, myContext))
				.markAsDefaultFocus();
			registerItem("lblBezeichnung", new B2CustPlainText(7, 0, 1, 1, "Bezeichnung", 1, myContext));
			registerItem("edtBezeichnung", new B2CustInputField(7, 1, 3, 1, myContext.dtaHType.data.bezeichnung, 1, 4, myContext));
		} else if (myContext.selectedItem == myContext.globalType) {
			// The global type offers only the Freifelder button.
			registerItem("btnFreifelder", new B2CustButton(13, 1, 2, 1, "Freifelder", 3, 3, myContext)).defineAction("IFID").setMnemonic(70);
		} else if (myContext.selectedItem instanceof DtaHType) {
			DtaHType dtaHType = (DtaHType)myContext.selectedItem;
			registerItem("lblHTyp", new B2CustPlainText(3, 0, 2, 1, "Typ", 1, myContext));
			// The main type key is shown read-only from the selected item.
			registerItem("edtHTyp", new B2CustOutputField(3, 1, 1, 1, dtaHType.pKey.haupttyp, 1, 4, myContext));
			// Rights are checked against the BucKr of the context's dtaHType buffer, not of the
			// selected item; the user's BucKr string must sort at or after it.
			if (dc.user.getBucKreisString().compareTo(myContext.dtaHType.getBucKr())>=0) {
				if (myContext.updateMode) {
					registerItem("lblBezeichnung", new B2CustPlainText(7, 0, 1, 1, "Bezeichnung", 1, myContext));
					// In update mode only the main type's name is editable.
					registerItem("edtBezeichnung", new B2CustInputField(7, 1, 3, 1, myContext.dtaHType.data.bezeichnung, 1, 4, myContext)).markAsDefaultFocus();
				} else {
					registerItem("lblUTyp", new B2CustPlainText(5, 0, 2, 1, "U-Typ", 1, myContext));
					// Outside update mode the fields describe a new sub type in the dtaUType
					// buffer; sperren gets true when the user's ManHH differs in content from the
					// buffer's main-type ManHH.
					registerItem("edtUTyp", new B2CustInputField(5, 1, 1, 1, myContext.dtaUType.pKey.untertyp, 1, 4, myContext))
						.markAsDefaultFocus().sperren(!dc.user.getManHH().isContentEqual(myContext.dtaUType.pKey.hauptTypeKey.manHH));
					registerItem("lblBezeichnung", new B2CustPlainText(7, 0, 1, 1, "Bezeichnung", 1, myContext));
					registerItem("edtBezeichnung", new B2CustInputField(7, 1, 3, 1, myContext.dtaUType.data.bezeichnung, 1, 4, myContext));
					// The Info button appears only while showTypInfo is set.
					if (myContext.showTypInfo) {
						registerItem("btnInfo", new B2CustButton(11, 1, 1, 1, "Info Typ", 3, 3, myContext)).defineAction("TTB").setMnemonic(73);
					}
				}
				// With rights, Freifelder is offered for the main type in both modes.
				registerItem("btnFreifelder", new B2CustButton(13, 1, 2, 1, "Freifelder", 3, 3, myContext)).defineAction("IFID").setMnemonic(70);
			} else {
				registerItem("lblBezeichnung", new B2CustPlainText(7, 0, 1, 1, "Bezeichnung", 1, myContext));
				// Without rights the name is shown read-only from the selected item.
				registerItem("edtBezeichnung", new B2CustOutputField(7, 1, 3, 1, dtaHType.data.bezeichnung, 1, 4, myContext));
			}
		} else if (myContext.selectedItem instanceof DtaUType) {
			DtaUType dtaUType = (DtaUType)myContext.selectedItem;
			registerItem("lblHTyp", new B2CustPlainText(3, 0, 2, 1, "Typ", 1, myContext));
			// Both key parts of a selected sub type are always read-only.
			registerItem("edtHTyp", new B2CustOutputField(3, 1, 1, 1, dtaUType.pKey.hauptTypeKey.haupttyp, 1, 4, myContext));
			registerItem("lblUTyp", new B2CustPlainText(5, 0, 2, 1, "U-Typ", 1, myContext));
			registerItem("edtUTyp", new B2CustOutputField(5, 1, 1, 1, dtaUType.pKey.untertyp, 1, 4, myContext));
			// An editable name needs exact equality with the BucKr of the dtaUType buffer; the
			// inner check against the selected sub type's own BucKr only decides Freifelder.
			if (dc.user.getBucKreisString().compareTo(myContext.dtaUType.getBucKr())==0) {
				registerItem("lblBezeichnung", new B2CustPlainText(7, 0, 1, 1, "Bezeichnung", 1, myContext));
				if (dc.user.getBucKreisString().compareTo(dtaUType.getBucKr())>=0) {
					registerItem("btnFreifelder", new B2CustButton(13, 1, 2, 1, "Freifelder", 3, 3, myContext)).defineAction("IFID").setMnemonic(70);
				}
				// The editable name writes into the buffer and takes focus.
				registerItem("edtBezeichnung", new B2CustInputField(7, 1, 3, 1, myContext.dtaUType.data.bezeichnung, 1, 4, myContext)).markAsDefaultFocus();
				if (myContext.showUTypInfo) {
					registerItem("btnInfo", new B2CustButton(11, 1, 1, 1, "Info U-Typ", 3, 3, myContext)).defineAction("UTB").setMnemonic(73);
				}
			} else {
				registerItem("lblBezeichnung", new B2CustPlainText(7, 0, 1, 1, "Bezeichnung", 1, myContext));
				if (dc.user.getBucKreisString().compareTo(dtaUType.getBucKr())>=0) {
					registerItem("btnFreifelder", new B2CustButton(13, 1, 2, 1, "Freifelder", 3, 3, myContext)).defineAction("IFID").setMnemonic(70);
				}
				// The read-only name still comes from the buffer and still receives the default
				// focus.
				registerItem("edtBezeichnung", new B2CustOutputField(7, 1, 3, 1, myContext.dtaUType.data.bezeichnung, 1, 4, myContext)).markAsDefaultFocus();
				if (myContext.showUTypInfo) {
					registerItem("btnInfo", new B2CustButton(11, 1, 1, 1, "Info U-Typ", 3, 3, myContext)).defineAction("UTB").setMnemonic(73);
				}
			}
		}
	}
}
