/*
 * Assembles the main inventory query screen on one grid: a top panel, a header panel, the
 * scrolling result body, an optional where-line area, a bottom bar, and optional search, update
 * and error panels. Row heights are adjusted before anything is registered, so that the where area
 * grows at the cost of the result area.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustMainPanel;

public class PanelInvQry extends B2CustMainPanel {
	// Attribute
	static int[] myColumns = {1, 4, 20, 50, 20, 4, 1};
	static int[] myRows = {1, 12, 2, 12, 1, 19, 25, 41, 0, 0, 1, 12, 1};

	/**
	 * Konstruktor
	 * 
	 * @param contextInvQry
	 * @throws Exception 
	 */
	public PanelInvQry(ContextInvQry contextInvQry) throws Exception {
		super(myRows, myColumns, contextInvQry);

		// Zeilenaufteilung abhängig von der Anzahl der Where-Zeilen
		int lines = contextInvQry.popupWhereLines ? Math.min(4, contextInvQry.whereLines.size()) : 1;
		int tops = 48 - lines*4;
		int addP = lines * 6;
		int[] copy = B2Convert.aCopy(myRows);
		copy[7] -= addP;
		copy[8] = 1;
		copy[9] += addP;
		setSymbRows(copy);
		
		this.registerItem(new PanelInvQryTop(1, 1, 5, 1, contextInvQry));

		this.registerItem(new PanelInvQryKopf(1, 3, 5, 1, contextInvQry));

		// With isStapel the body spans rows 5 to 9 and no where panel is added. Otherwise the body
		// stops at row 7 and the where panel takes row 9.
		if (contextInvQry.isStapel) {

			this.registerItem("PanelInvQry", contextInvQry.scrollPanel = new PanelInvQryBody(1, 5, 5, 5, tops, contextInvQry));
		} else {
			this.registerItem("PanelInvQry", contextInvQry.scrollPanel = new PanelInvQryBody(1, 5, 5, 3, tops, contextInvQry));
			this.registerItem(new PanelInvQryWhereBody(1, 9, 5, 1, lines, contextInvQry));
		}

		this.registerItem(new PanelInvQryBottom(1, 11, 5, 1, contextInvQry));

		if (contextInvQry.showPopupAnlagenSuche) {
			if (AnlBuProxy.getInstance().canDialogVerbinden()) {

				// AnlagenSuche-Popup hinzufügen
				this.registerItem(new PanelInvQrySuch(2, 1, 3, 7, contextInvQry));
			}
		}

		if (contextInvQry.contextInvUpd != null) {
			this.registerItem(new PanelInvUpd(1, 1, 5, 7, contextInvQry.contextInvUpd));
		}

		if (contextInvQry.contextInvUpdErr != null) {
			this.registerItem(new PanelInvUpdErr(2, 1, 3, 7, contextInvQry.contextInvUpdErr));
		}
		// The caption is only set when no update panel is shown.
		if (contextInvQry.contextInvUpd == null) {
			if (contextInvQry.suchArt.toString().startsWith("M"))
				myContext.setCaption("Muster");
			else
				myContext.setCaption("Inventargüter");
		}

	}

}
