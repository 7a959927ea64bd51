/*
 * Shows the current inventory's identifying values read-only, with labels in row 0 and values in
 * row 1. The columns hold Mandant, BucKr, inventory number, Bezeichnung and status. All values
 * come from the context's abiStamm.
 */
package de.ixnovo.Kai.client.gang;

import de.ixnovo.Kai.Const;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText3;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelGangQryTop extends B2CustSubPanel {
	
	/**
	 * Fields sit on odd columns 1 to 9. Labels span two columns and values one.
	 */
	static int[] myColumns = new int[] { 1, 5, 2, 7, 3, 15, 1, 34, 1, 14, 1, 15, 1};
	static int[] myRows = new int[] { 6, 8 };
	
	public PanelGangQryTop( int x, int y, int w, int h, ContextGangQry myContext ) {
		super(x, y, w, h, myRows, myColumns, myContext );
		registerItem("lblMandant",new B2CustPlainText( 1, 0, 2, 1, "Mandant", 1, myContext));
		registerItem("edtMandant",new B2CustOutputField( 1, 1, 1, 1, myContext.abiStamm.pKey.manHH.mandant.toString(), 1, 4, myContext));
		registerItem("lblBucKr",new B2CustPlainText( 3, 0, 2, 1, "BucKr", 1, myContext));
		registerItem("edtBucKr",new B2CustOutputField( 3, 1, 1, 1, myContext.abiStamm.pKey.manHH.haushalt.toString(), 1, 4, myContext));
		registerItem("lblInvneturNr",new B2CustPlainText( 5, 0, 2, 1, "Inventur-Nr.", 1, myContext));
		registerItem("lblInventurNrValue",new B2CustPlainText3( 5, 1, 1, 1, myContext.abiStamm.pKey.abinummer.toString(), 1, myContext));
		registerItem("lblBezeichnung",new B2CustPlainText( 7, 0, 2, 1, "Bezeichnung", 1, myContext));
		// Bezeichnung is trimmed, while the key values above are shown untrimmed.
		registerItem("lblBezeichnungValue",new B2CustPlainText3( 7, 1, 1, 1, myContext.abiStamm.data.bezeichnung.toString().trim(), 1, myContext));
		registerItem("lblBezeichnung",new B2CustPlainText( 9, 0, 2, 1, "Status", 1, myContext));
		// The status code indexes Const.inventurStatus directly, so a code outside the array
		// throws ArrayIndexOutOfBoundsException while the panel is built.
		registerItem("lblBezeichnungKopf",new B2CustPlainText3( 9, 1, 1, 1, Const.inventurStatus[myContext.abiStamm.data.status.getContent()], 1, myContext));
	}

}
