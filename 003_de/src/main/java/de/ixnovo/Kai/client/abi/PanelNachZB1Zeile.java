/*
 * Builds a scroll row that shows only the entry's trimmed zaehlbemerkung1 as one text item at
 * header column 7, spanning 11 columns. It uses PanelNachKopf's columns so it lines up with the
 * neighbouring rows.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.Kai.data.DtaErgListe;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

class PanelNachZB1Zeile extends B2CustScrollZeilePanel {

  static int[] myRows = {
        1,
        10,  // ScrollZeile Vordergrund
        1
  };


  /**
   * Konstruktor
   **/
  public PanelNachZB1Zeile(int row, int col, int rowSpan, int colSpan,
      DtaErgListe dta, boolean upd, String bkey, ContextNach context) throws Exception {
    super(row,col,rowSpan,colSpan,myRows,PanelNachKopf.myColumns,upd,dta,context);

    // Zählbemerkung 1
    registerItem("lblZaehlbemerkung"+ bkey,new B2CustPlainText2(7,1,11,1,dta.data.zaehlbemerkung1.toString().trim(),1,context));

  } // PanelNachZB1Zeile

} // class PanelNachZB1Zeile
