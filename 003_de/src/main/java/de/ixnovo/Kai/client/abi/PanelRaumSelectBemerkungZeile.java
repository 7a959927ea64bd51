/*
 * Builds one scroll row that shows a room entry's trimmed remark in column 9, spanning three
 * columns of this panel's own column layout.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.Kai.data.DtaRaumListe;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

class PanelRaumSelectBemerkungZeile extends B2CustScrollZeilePanel {

	static int[] myRows = {
		1,
		6,  // ScrollZeile Vordergrund
		1
	};

	/** Spalten **/
	static int[] myColumns = {
		1,     // links
		1,
		1,
		1,
		1,
		1,
		1,
		3,
		1,
		14, // Bemerkung
		1,
		16,
		1

	};


	/**
	 * Konstruktor
	 **/
	public PanelRaumSelectBemerkungZeile(int row, int col, int rowSpan, int colSpan,
			DtaRaumListe dta, boolean namenZeile, boolean upd, ContextRaumSelect context)  {
		super(row,col,rowSpan,colSpan,myRows,myColumns,upd,dta,context);
		// The key joins the trimmed building, floor and room; building A, floor 2, room 105 gives
		// "{A-2-105}", so each room's remark item gets its own name.
		String key = "{" + dta.pKey.gebaeude.getContent().trim() + "-" +
		dta.pKey.etage.getContent().trim() + "-"
		+ dta.pKey.raum.getContent().trim() + "}";

		//Bemerkung
		registerItem("lblBemerkung" + key,new B2CustPlainText2(9,1,3,1,dta.data.bemerkung.toString().trim(),1,context));
	} // PanelRaumSelectBemerkungZeile

} // class PanelRaumSelectBemerkungZeile
