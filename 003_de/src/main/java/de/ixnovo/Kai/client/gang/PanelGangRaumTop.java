/*
 * Shows two read-only blocks. Rows 0 and 1 hold the inventory's Mandant, BucKr, number,
 * Bezeichnung and status. Rows 3 and 4 hold the gang's number, start, end and status. Labels sit
 * directly above their values, and nothing is placed in row 2.
 */
package de.ixnovo.Kai.client.gang;

import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText3;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelGangRaumTop extends B2CustSubPanel {
	
	/**
	 * Fifteen columns. Fields use odd indices, and Bezeichnung spans indices 7 to 10.
	 */
	static int[] myColumns = new int[] { 1, 5, 2, 7, 3, 15, 1, 18, 2, 18, 2, 12, 1, 13, 1 };
	/**
	 * Five rows: labels go in rows 0 and 3, values in rows 1 and 4.
	 */
	static int[] myRows = new int[] { 6, 8, 2, 6, 8 };
	
	public PanelGangRaumTop( int x, int y, int w, int h, ContextGangRaum myContext ) {
		super(x, y, w, h, myRows, myColumns, myContext );

		DialogController.getInstance();
		
		registerItem("lblMandant",new B2CustPlainText( 1, 0, 2, 1, "Mandant", 1, myContext));
		registerItem("edtMandant",new B2CustOutputField( 1, 1, 1, 1, myContext.abiStamm.pKey.manHH.mandant.toString(), 1, 4, myContext));
		registerItem("lblBucKr",new B2CustPlainText( 3, 0, 2, 1, "BucKr", 1, myContext));
		registerItem("edtBucKr",new B2CustOutputField( 3, 1, 1, 1, myContext.abiStamm.pKey.manHH.haushalt.toString(), 1, 4, myContext));
		registerItem("lblInventurNr",new B2CustPlainText( 5, 0, 2, 1, "Inventur-Nr.", 1, myContext));
		registerItem("edtInventurNr",new B2CustPlainText3( 5, 1, 1, 1, myContext.abiStamm.pKey.abinummer.toString(), 1, myContext));
		// Bezeichnung spans four columns, covering the space the gang's start and end use in the
		// block below.
		registerItem("lblBezeichnung",new B2CustPlainText( 7, 0, 4, 1, "Bezeichnung", 1, myContext));
		registerItem("edtBezeichnung",new B2CustPlainText3( 7, 1, 4, 1, myContext.abiStamm.data.bezeichnung.toString().trim(), 1, myContext));
		registerItem("lblInventurStatus",new B2CustPlainText( 11, 0, 2, 1, "Status", 1, myContext));
		// The status code indexes Const.inventurStatus directly, so an out-of-range code throws
		// ArrayIndexOutOfBoundsException.
		registerItem("edtInventurStatus", new B2CustPlainText3( 11, 1, 1, 1, Const.inventurStatus[myContext.abiStamm.data.status.getContent()], 1, myContext));

		// The gang block starts at column 5, so the gang number sits below the inventory number.
		registerItem("lblGangNr",new B2CustPlainText( 5, 3, 2, 1, "Gang-Nr.", 1, myContext));
		registerItem("edtGangNr",new B2CustPlainText3( 5, 4, 1, 1, myContext.dtaGang.pKey.gangnr.toString(), 1, myContext));
		registerItem("lblStart",new B2CustPlainText( 7, 3, 2, 1, "Start", 1, myContext));
		registerItem("lblEnde",new B2CustPlainText( 9, 3, 2, 1, "Ende  ", 1, myContext));
		registerItem("edtStart",new B2CustPlainText3( 7, 4, 1, 1, myContext.dtaGang.data.datumstart.toString().trim(), 1, myContext));
		registerItem("edtEnde",new B2CustPlainText3( 9, 4, 1, 1, myContext.dtaGang.data.datumende.toString().trim(), 1, myContext));
		registerItem("lblGangStatus",new B2CustPlainText( 11, 3, 2, 1, "Status", 1, myContext));
		// The gang status code indexes Const.gangStatus the same way and has the same out-of-range
		// behaviour.
		registerItem("edtGangStatus", new B2CustPlainText3( 11, 4, 1, 1, Const.gangStatus[myContext.dtaGang.data.status.getContent()], 1, myContext));
	}

}
