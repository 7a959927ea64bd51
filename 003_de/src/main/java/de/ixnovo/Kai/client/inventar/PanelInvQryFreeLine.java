package de.ixnovo.Kai.client.inventar;

import de.ixnovo.DataItems.B2DataElementNumericItem;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2CSmall;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

/* -----------------------------------------------------------------------
 * Panel fuer Freie Felder in einer Zeile der Liste
 * -------------------------------------------------------------------------------- */
class PanelInvQryFreeLine extends B2CustScrollZeilePanel
  {
    /**
     * Row heights of a list line: a spacer, the content row, and a spacer.
     */
    static int[] myRows = {1,6,1};

    /**
     * Shows one free field of an inventory record in a list line: the category name, the field
     * name, and the printed value. It shares the column grid of the header panel so that its cells
     * line up with the headings.
     */
    public PanelInvQryFreeLine              // -----------------------------------------------------------------------
      ( int                 aColStart,            // In:  Spalte links oben im Layout Grid
        int                 aRowStart,            // In:  Zeile links oben im Layout Grid
        int                 aGridColSpan,         // In:  Anzahl zu belegender Spalten im Layout Grid
        int                 aGridRowSpan,         // In:  Anzahl zu belegender Zeilen im Layout Grid
        DtaInv              aRecord,              // In:  - Inventar Record
        FreeItem            aFreeItem,            // In:  - Freies Feld
        String              aRubrik,              // In:  - Rubrik-Bezeichnung
        boolean             aIsDetail,            // In:  - an die Zeile weitergereicht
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

        // Rubrik-Bezeichnung
        this.registerItem("lblRubrikBezeichnung"+aPosKey,
           new B2CustPlainText2CSmall(3,1,3,1,aRubrik.trim(),
           1,
           aContextInvQry)
        );
        // Feldname ohne umschliessende '*'
        String feldBez = aFreeItem.getBezeichnung().trim();
        // Removes at most one leading and one trailing '*'. For example, "*Farbe*" becomes
        // "Farbe". A lone "*" becomes empty after the first step, and the second step then does
        // nothing.
        if ( feldBez.startsWith("*") )
          feldBez = feldBez.substring(1);
        if ( feldBez.endsWith("*") )
          feldBez = feldBez.substring(0,feldBez.length()-1);

        this.registerItem("lblFeldName"+aPosKey,
           new B2CustPlainText2(9,1,7,1,feldBez,
           1,
           aContextInvQry
           )
        );
        // Numeric values get a narrower cell and alignment code 2, while text values use code 1
        // over a wider span.
        if ( aFreeItem.getDataItem() instanceof B2DataElementNumericItem )
          {
            this.registerItem("lblFeldWert"+aPosKey,
               new B2CustPlainText2(17,1,3,1,aFreeItem.getPrintValue(),
               2,
               aContextInvQry
               )
            );
          }
        else
          {
            this.registerItem("lblFeldWert"+aPosKey,
               new B2CustPlainText2(17,1,7,1,aFreeItem.getPrintValue(),
               1,
               aContextInvQry
               )
            );
          }
      }
  };
