/*
 * Builds the main selection screen of the client: a header panel, then either a blocked-state text
 * or a tabbed panel, then a back panel, with a caption at the end. Each tab is added only when the
 * license flags on the DialogController, the user's grants and the context data all allow it. Some
 * tabs appear only when DialogController.abgekoppelt is false, and others only when it is true.
 * The tabbed panel and the remembered tab name are stored in the shared ContextSelect.
 */
package de.ixnovo.Kai.client.select;

import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.UserSession;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustMainPanel;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustTabbedPanel;

/**
 * Hauptmenü: im Client.
 */
public class PanelSelect extends B2CustMainPanel {

	/**
	 * Column sizes for the grid given to the superclass; the child items below span columns 1 to 3
	 * of these five.
	 */
	static int[] myColumns = { 2, 10, 80, 10, 1 };
	/**
	 * Row sizes for the same grid: the header sits in row 1, the tabs or blocked text in row 2 and
	 * the back panel in row 4.
	 */
	static int[] myRows = { 5, 20, 150, 1, 12, 1 };

	/**
	 * Konstruktor.
	 * 
	 * @param context
	 *            Kontext des Panels.
	 */
	public PanelSelect(ContextSelect context) throws Exception {
		super(PanelSelect.myRows, PanelSelect.myColumns, context);

		DialogController dc = (DialogController) context.controller;

		registerItem(new PanelSelectMandantHaushalt(1, 1, 3, 1, context));
		
		// True only when all three profile strings equal "00000"; then no tabbed panel is built at
		// all.
		boolean nothingGranted = dc.user.getProfile(0).equals("00000")
				&& dc.user.getProfile(1).equals("00000")
				&& dc.user.getProfile(2).equals("00000");
		
		// When nothing is granted but the context is not blocked, row 2 stays empty, because only
		// a blocked context adds the text panel.
		if (nothingGranted || context.isGesperrt) {
			if (context.isGesperrt) {
				registerItem(new PanelSelectSperrtext(2, 2, 1, 1, context));
			}
		} else {
			// The context ID "PanelSelect_TAB" matches the key read from context.hash further
			// down.
			context.tabbedPanel = registerItem("tpnlAuswahl", new B2CustTabbedPanel(1, 2, 3, 1, context)).setContextID("PanelSelect_TAB");
	
			/* Hauptfeature Inventar */
			if (!dc.isFeatureMainAdminConsoleEnabled) {
				// The user needs a non-blank circle string and either grant 1 while connected or
				// offline capture rights while detached.
				if (dc.isFeatureMainLicensed && dc.user.getBucKreisString().trim().length() > 0 && (
						(!DialogController.abgekoppelt && dc.user.granted(1)) || (DialogController.abgekoppelt && context.darfOfflineErfassen))) {
					context.tabbedPanel.addTab("pnlInventargueter", "Inventargüter", 
							new PanelSelectInventar(context));
				}
			}

			/* Nur im verbundenen Betrieb */
			if (!DialogController.abgekoppelt) {
				// Anlagenbuch-Anbindung
				if (!dc.isFeatureMainAdminConsoleEnabled && dc.isFeatureAnlbuLicensed && dc.user.getBucKreisString().trim().length() > 0 && 
						!dc.user.getBucKreisString().equals("0000") && dc.user.granted(21)) { 
					// The asset tab also needs a loaded key whose mAtf list holds at least one
					// entry.
					if (context.contextAnlSKey != null && context.contextAnlSKey.mAtf != null && context.contextAnlSKey.mAtf.size() > 0) {
						context.tabbedPanel.addTab("pnlAnlagengueter", "Anlagegüter", 
								new PanelSelectAnlagegut(context));
					}
				}
				if (!dc.isFeatureMainAdminConsoleEnabled && dc.isFeatureMainLicensed && dc.user.getBucKreisString()
						.trim().length() > 0 && (dc.user.granted(3) || context.darfOfflineErfassen)) {
					context.tabbedPanel.addTab("pnlInventur", "Inventur", 
							registerItem(new PanelSelectInventur(context)));
				}
				// Any one of the three grants is enough to show the Administration tab.
				if (dc.user.granted(UserSession.ONLINE_IMPORTEXPORT) || dc.user.granted(UserSession.CONFIG_AENDERN) || dc.user.granted(UserSession.MANDANT,UserSession.ADMIN)) {
					context.tabbedPanel.addTab("pnlAdministration", "Administration", 
							registerItem(new PanelSelectAdmin(context)));
				}
			}
			// Anlagenbuch-Anbindung
			if (dc.isFeatureAnlbuLicensed
					&& dc.user.getBucKreisString().trim().length() > 0 &&
					!dc.user.getBucKreisString().equals("0000") && 
					AnlBuProxy.getInstance().isInitialized() &&
					(dc.user.granted(24) && 
							(
		    	AnlBuProxy.getInstance().canDirektUeberleitung() ||
		    	AnlBuProxy.getInstance().canDateiUeberleitung() ||
		    	AnlBuProxy.getInstance().canAnlagenImport() ||
		    	(AnlBuProxy.getInstance().canReimport() && AnlBuProxy.getInstance().canDialogVerbinden()) ||
		    	AnlBuProxy.getInstance().canGDPdUImport() ||
		    	AnlBuProxy.getInstance().canFileImport() ||
		    	context.switchableApplids.size() > 0
							)
					)) {
				// Unlike the tabs above, this one can also appear while detached. It needs an
				// initialized AnlBuProxy, grant 24, and at least one transfer or import capability
				// or one switchable application ID; reimport counts only together with dialog
				// connect.
				context.tabbedPanel.addTab("pnlAnlagenbuch", "Schnittstelle Anlagenbuch", 
						registerItem(new PanelSelectAdminAnlBu(context)));
			}
			if (!dc.isFeatureMainAdminConsoleEnabled && dc.isFeatureMainLicensed && dc.user.granted(1,41)) {
				context.tabbedPanel.addTab("pnlWartung", "Wartung", 
						registerItem(new PanelSelectWartung(context)));
			}
			// Runs after every tab has been added.
			context.tabbedPanel.defineAction("CHGT");
			
			/*
			 * Ist noch kein Reiter gemerkt, wird der erste Reiter vorbelegt.
			 */
			if (!context.hash.containsKey("PanelSelect_TAB") && context.tabbedPanel.getTabbedPane().getTabCount() > 0) {
				// Only done when at least one tab was added. It stores the name of the first tab
				// as the default.
				context.hash.put("PanelSelect_TAB", context.tabbedPanel.getTabNameAt(0));
			}
		}
		
		// Added on every path, so the screen can always be left, even when blocked.
		registerItem(new PanelSelectZurueck(1, 4, 3, 1, context));

		// The admin console flag also suppresses the inventory, asset, inventory count and
		// maintenance tabs above.
		if (dc.isFeatureMainAdminConsoleEnabled) {
			context.setCaption("Administrations-Konsole");
		} else {
			context.setCaption("Auswahl");
		}
	}
}
