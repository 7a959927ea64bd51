/*
 * Builds the Anlagenbuch interface tab from capabilities reported by the AnlBuProxy singleton. It
 * has up to four sections: transfer, assignment, mirrored asset accounting and switching the
 * application ID. Each section appears only when its capability or data is present, and buttons
 * carry action codes such as ZUOANL or ANLSWT. The switch combo box writes into context.applid,
 * whose entries come from switchableApplids.
 */
package de.ixnovo.Kai.client.select;

import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.filterCtrl.FilterCtrl;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustComboBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustHorizontalLine;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustLabelText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustTabbedElement;

/**
 * Panel für Auswahl im Anlagenbuch.
 * 
 * 
 */
@SuppressWarnings("serial")
class PanelSelectAdminAnlBu extends B2CustTabbedElement {

	/**
	 * Same column layout as the Administration tab, with buttons in columns 11, 13 and 15.
	 */
	static int[] myColumns = { 
		2, 25,
		1,
		8, 
		1,
		8, 
		1,
		8, 
		1,
		8,
		1,
		15,
		1,
		15, 
		1,
		15, 
		1 };
	
	
	/**
	 * Lines fall on rows 1, 10, 15 and 22, and labels on rows 3, 12, 17 and 24. Buttons sit on
	 * 10-unit rows: 4, 6 and 8 for transfer, 13 for assignment, 18 and 20 for the mirror, and 25
	 * for the switch.
	 */
	static int[] myRows = { 
		4,
		1,
		1, 
		6,
		10,
		2,
		10, 
		2,
		10,
		2,
		1, 
		1,
		6,
		10,
		2, 
		1,
		1,
		6,
		10, 
		2,
		10,
		2,
		1, 
		1,
		6,
		10,
		2, 
		10,
		2,
		1,
		1 };

	/**
	 * Konstruktor.
	 * 
	 * @param context
	 *            Kontext des Panels.
	 */
	public PanelSelectAdminAnlBu(ContextSelect context) {
		super(PanelSelectAdminAnlBu.myRows, PanelSelectAdminAnlBu.myColumns, context);
		
		registerItem(new B2CustHorizontalLine(1, 1, 15, context));
		registerItem(new B2CustHorizontalLine(1, 10, 15, context));
		registerItem(new B2CustHorizontalLine(1, 15, 15, context));
		registerItem(new B2CustHorizontalLine(1, 22, 15, context));
		
		// Asset import alone is enough to show the transfer section.
		if (AnlBuProxy.getInstance().canDirektUeberleitung() || 
				AnlBuProxy.getInstance().canDateiUeberleitung() ||
				AnlBuProxy.getInstance().canAnlagenImport()) {
			registerItem("lblUeberleitung", new B2CustLabelText(1, 3, 9, 1, "Überleitung Anlagenbuchhaltung", 1, context));
			// Starten appears only for direct or file transfer; Zurücksetzen also needs a
			// non-empty filter list for Anlagenbuch/Import.
			if (AnlBuProxy.getInstance().canDirektUeberleitung() || AnlBuProxy.getInstance().canDateiUeberleitung()) {
				registerItem("btnUeberleitungStarten", new B2CustButton(11, 4, 1, 1, "Starten", 3, 1, context)).defineAction("ZUOANL");
				if (FilterCtrl.getFilterList("Anlagenbuch","Import").size()>0) {
					registerItem("btnUeberleitungZuruecksetzen", new B2CustButton(13, 4, 1, 1, "Zurücksetzen", 3, 1, context)).defineAction("UNANL");
				}
				if (AnlBuProxy.getInstance().canReimport()) {
					registerItem("btnUeberleitungReimport", new B2CustButton(15, 4, 1, 1, "Reimportieren", 3, 1, context)).defineAction("REIANL");
				}
			}
			if (AnlBuProxy.getInstance().canAnlagenImport()) {
				registerItem("btnAnlagenReimport", new B2CustButton(11, 6, 3, 1, "Anlagen importieren", 3, 1, context)).defineAction("ANLIMP");
			}
			// Nested inside the transfer section, so canAnlagenAbgleich alone does not show this
			// button.
			if (AnlBuProxy.getInstance().canAnlagenAbgleich()) {
				registerItem("btnAnlagenAbgleich", new B2CustButton(11, 8, 5, 1, "Änderungen mit dem Anlagenbuch abgleichen", 3, 1, context)).defineAction("ANLUPD");
			}
		}
		
		// Zuordnung
		if (AnlBuProxy.getInstance().canDialogVerbinden()) {
			// Needs canDialogVerbinden and adds a check button and an overview button in row 13.
			registerItem("lblAnlagZuord", new B2CustLabelText(1, 12, 9, 1, "Zuordnung", 1, context));
			registerItem("btnZuordnungUeberpruefen", new B2CustButton(11, 13, 3, 1, "Überprüfen & Bereinigen", 3, 1, context)).defineAction("ANLCHK");
			registerItem("btnAbgleichlisteDrucken", new B2CustButton(15, 13, 1, 1, "Überblick", 3, 1, context)).defineAction("ANLABG");
		}
		
		
		// Anlagenspiegel
		if (
				AnlBuProxy.getInstance().canGDPdUImport() || AnlBuProxy.getInstance().canFileImport()) {
			// Requires GDPdU import or file import; the export button at row 20 also needs
			// canExportNeuerfassungen.
			registerItem("lblAnlagSpiegel", new B2CustLabelText(1, 17, 9, 1, "gespiegelte Anlagenbuchhaltung", 1, context));
			registerItem("btnSpiegelNeuErstellen", new B2CustButton(11, 18, 3, 1, "Neu erstellen", 3, 1, context)).defineAction("GDPIMP");
			registerItem("btnUeberleitungReimport", new B2CustButton(15, 18, 1, 1, "Löschen", 3, 1, context)).defineAction("GDPRST");
			if (AnlBuProxy.getInstance().canExportNeuerfassungen()) {
				registerItem("btnSpiegelExport", new B2CustButton(11, 20, 3, 1, "Export Neuerfassung", 3, 1, context)).defineAction("GDPEXP");
			}
		}
		
		// Shown only when switchableApplids has entries; the combo box is filled from that map.
		if (context.switchableApplids.size() > 0) {
			registerItem("lblSwitchAnlag", new B2CustLabelText(1, 24, 5, 1, "Umstellung Anlagenbuchhaltung von", 1, context));
			registerItem("lblSwitchAppId", new B2CustPlainText(7, 24, 1, 1, "Appl.-ID", 1, context));
			registerItem("cbxAnlBuVBTName", new B2CustComboBox(7, 25, 3, 1, context.applid, 4, context)).fuellen(context.switchableApplids);
			registerItem("btnSwitchStarten", new B2CustButton(11, 25, 1, 1, "Starten", 3, 1, context)).defineAction("ANLSWT");
		}
		
	}

}
