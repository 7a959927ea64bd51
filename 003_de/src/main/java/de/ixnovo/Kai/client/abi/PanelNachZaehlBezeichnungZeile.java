/*
 * Builds a scroll row that reports a counted entry's description, using the target entry dtaSoll
 * for comparison. Its single item sits at header column 7 and spans 9 columns.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.Kai.data.DtaErgListe;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2C;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText3;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

class PanelNachZaehlBezeichnungZeile extends B2CustScrollZeilePanel {

  static int[] myRows = {
        1,
        10,  // ScrollZeile Vordergrund
        1
  };


  /**
   * Konstruktor
   **/
  public PanelNachZaehlBezeichnungZeile(int row, int col, int rowSpan, int colSpan,
		     DtaErgListe dta, DtaErgListe dtaSoll, boolean upd, String bkey, ContextNach context) throws Exception {
    super(row,col,rowSpan,colSpan,myRows,PanelNachKopf.myColumns,upd,dta,context);

    // bestehendes Inventargut: Bezeichnung anzeigen
    if ( dta.data.neu.isContentEmpty() ) {
      //Bezeichnung wurde geaendert
      if (dta.data.bezeichnung.toString().trim().equals("unbekanntes Inventargut")) {
	// For an existing item (neu empty), the fixed text "unbekanntes Inventargut" is shown as is in
	// the PlainText2C style. Any other description gets the prefix "Bezeichnung geändert in:".
	registerItem("lblUmbenannt" + bkey, new B2CustPlainText2C(7,1,9,1,dta.data.bezeichnung.toString().trim(),1,context));
      }
      else {
	registerItem("lblUmbenannt" + bkey, new B2CustPlainText3(7,1,9,1,"Bezeichnung geändert in: " + dta.data.bezeichnung.toString().trim(),1,context));
      }
    } else if (dta.data.bezeichnung.isContentEqual(dtaSoll.data.bezeichnung)) {
      // A new item whose description equals the target's shows only "Neues Inventargut"; a
      // differing description is appended after a colon.
      registerItem("lblNeuesInv" + bkey, new B2CustPlainText2C(7,1,9,1,"Neues Inventargut",1,context));
    } else {
      //neue Bezeichnung wird angezeigt
      registerItem("lblNeuesInv" + bkey, new B2CustPlainText2C(7,1,9,1,"Neues Inventargut: " + dta.data.bezeichnung.toString().trim(),1,context));
    }


  } // PanelNachZaehlBezeichnungZeile

} // class PanelNachZaehlBezeichnungZeile
