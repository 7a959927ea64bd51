package de.ixnovo.Kai.client.inventar;

import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

/* -----------------------------------------------------------------------
 * Zeile mit dem Fremdschluessel
 * -------------------------------------------------------------------------------- */
class PanelInvQryFremdschluesselZeile extends B2CustScrollZeilePanel
  {
    /**
     * Row heights: a spacer, the content row, and a spacer, the same as the free-field line.
     */
    static int[] myRows = {1,6,1};

    /**
     * A list line that shows the record's foreign key. aIsMorePanel is accepted but not read.
     */
    public PanelInvQryFremdschluesselZeile  // -----------------------------------------------------------------------
      ( int                 aColStart,            // In:  Spalte links oben im Layout Grid
        int                 aRowStart,            // In:  Zeile links oben im Layout Grid
        int                 aGridColSpan,         // In:  Anzahl zu belegender Spalten im Layout Grid
        int                 aGridRowSpan,         // In:  Anzahl zu belegender Zeilen im Layout Grid
        DtaInv              aRecord,              // In:  - Inventar Record
        boolean             aIsDetail,            // In:  - an die Zeile weitergereicht
        boolean             aIsMorePanel,         // In:  - nicht ausgewertet
        String              aPosKey,              // In:  - PosKey, Suffix der Item-Namen
        ContextInvQry       aContextInvQry        // In:  - Screen Context
      )
      // -----------------------------------------------------------------------
      {
        super
          ( aColStart, aRowStart,
            aGridColSpan, aGridRowSpan,
            myRows,
            PanelInvQryKopf.myColumns,
            aIsDetail,
            aRecord,
            aContextInvQry
          );
        // HTML with nobr keeps the label and the key on a single line inside the 15-column span.
        StringBuffer sb = new StringBuffer();
        sb.append("<html><body><nobr>");
        sb.append("<b>Fremdschl\u00fcssel: </b>");
        sb.append(aRecord.data.fremdschluessel.toString().trim());
        sb.append("</nobr></body></html>");
        this.registerItem("lblFremdschluessel"+aPosKey,
           new B2CustPlainText2(9,1,15,1,sb.toString(),
           1,
           aContextInvQry)
        );
      }
  };
