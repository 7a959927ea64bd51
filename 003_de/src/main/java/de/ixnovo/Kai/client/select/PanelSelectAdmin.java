/*
 * Builds the Administration tab as a grid of sections separated by horizontal lines, each section
 * holding a label and buttons. Which sections and buttons appear depends on the user's grants, the
 * main license flag and the has... flags and master data lists in ContextSelect. Each button only
 * sets an action key such as "RINV" or "STM"; the actions are handled elsewhere.
 */
package de.ixnovo.Kai.client.select;

import de.ixnovo.Kai.UserSession;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustComboBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustHorizontalLine;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustLabelText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustTabbedElement;

import java.awt.event.KeyEvent;

/**
 * Administration.
 * 
 * 
 */
@SuppressWarnings("serial")
class PanelSelectAdmin extends B2CustTabbedElement {

	/**
	 * Column sizes; the buttons sit in the 15-wide columns 11, 13 and 15, and the horizontal lines
	 * start at column 1.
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
	 * Row sizes repeat in blocks of five: a 1-high row for the line, then label and button rows;
	 * the lines are placed on rows 1, 6, 11, 16, 21 and 26.
	 */
	static int[] myRows = { 
		10,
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
		1,
		1 };

	/**
	 * Konstruktor.
	 * 
	 * @param context
	 *            Kontext des Panels.
	 */
	public PanelSelectAdmin(ContextSelect context) {
		super(PanelSelectAdmin.myRows, PanelSelectAdmin.myColumns, context);

		DialogController dc = (DialogController)context.controller;
		
		
		// All six separators are drawn whether or not their sections get any content.
		registerItem(new B2CustHorizontalLine(1, 1, 15, context));
		registerItem(new B2CustHorizontalLine(1, 6, 15, context));
		registerItem(new B2CustHorizontalLine(1, 11, 15, context));
		registerItem(new B2CustHorizontalLine(1, 16, 15, context));
		registerItem(new B2CustHorizontalLine(1, 21, 15, context));
		registerItem(new B2CustHorizontalLine(1, 26, 15, context));
		
		// The label is shown once this outer check passes, even if neither grant below adds a
		// button.
		if (dc.isFeatureMainLicensed && (dc.user.granted(3) || dc.user.granted(1,41))) {
			registerItem("lblAdminInventargueter", new B2CustLabelText(1, 3, 1, 1, "Inventargüter", 1, context));
			if (dc.user.granted(UserSession.MANDANT,UserSession.ADMIN)) {
				registerItem("btnReorg", new B2CustButton(11, 4, 1, 1, "Reorganisieren", 3, 1, context)).defineAction("RINV").setMnemonic(KeyEvent.VK_R);
			}
			if (dc.user.granted(UserSession.ONLINE_IMPORTEXPORT)) {
				registerItem("btnInvImport", new B2CustButton(13, 4, 1, 1, "Importieren", 3, 1, context)).defineAction("IMINV").setMnemonic(KeyEvent.VK_M);
			}
		}
		
		// Menüs
		if (context.stammdatenArten.size() > 0) {
			registerItem("lblAdminStammdaten", new B2CustLabelText(1, 8, 1, 1, "Stammdaten", 1, context));
			// Bound to context.stammdatenAuswahl and filled from the same list whose size was just
			// checked.
			registerItem("stammdantenCbx", new B2CustComboBox(3, 9, 8, 1, context.stammdatenAuswahl, 4, context)).defineAction("STM").fuellen(context.stammdatenArten, false);
			// Checked once during construction, so the button depends on the selection that
			// already exists at that moment.
			if (context.hasVERSTM && !context.stammdatenAuswahl.isContentEmpty()) {
				registerItem("btnStammdatenVerwalten", new B2CustButton(11, 9, 1, 1, "Verwalten", 3, 1, context)).defineAction("VERSTM").setMnemonic(KeyEvent.VK_V);
			}
			// Print, import and export are left out when the circle string is exactly four spaces.
			if (!dc.user.getBucKreisString().equals("    ")) {
				if (context.hasDRUCK) {
					registerItem("btnStammdatenDrucken", new B2CustButton(11, 9, 1, 1, "Drucken", 3, 1, context)).defineAction("DRUCK").setMnemonic(KeyEvent.VK_D);
				}
				if (context.hasIMSTM) {
					registerItem("btnStammdatenImport", new B2CustButton(13, 9, 1, 1, "Importieren", 3, 1, context)).defineAction("IMSTM").setMnemonic(KeyEvent.VK_I);
				}
				if (context.hasEXSTM) {
					registerItem("btnStammdatenExport", new B2CustButton(15, 9, 1, 1, "Exportieren", 3, 1, context)).defineAction("EXSTM").setMnemonic(KeyEvent.VK_E);
				}
			}
		}
		
		// Needs the mandant grant together with the event-log admin right, not just the plain
		// admin right.
		if (dc.user.granted(UserSession.MANDANT,UserSession.ADMIN_MIT_EREIGNISPROTOKOLL)) {
			registerItem("lblJournal", new B2CustLabelText(1, 13, 1, 1, "Ereignisprotokoll", 1, context));
			registerItem("btnJournalAnzeigen", new B2CustButton(11, 14, 1, 1, "Anzeigen", 3, 1, context)).defineAction("JOURN");
		}
		
		// License management uses the same grant pair as the Reorganisieren button.
		if (dc.user.granted(UserSession.MANDANT,UserSession.ADMIN)) {
			registerItem("lblLizenz", new B2CustLabelText(1, 18, 1, 1, "Lizenz", 1, context));
			registerItem("btnLizenz", new B2CustButton(11, 19, 1, 1, "Verwalten", 3, 1, context)).defineAction("LIZE");
		}

	}
}
