/*
 * Builds the two-row column header of the inventory result list. Its myColumns array is also
 * passed by the list line panels, so header labels and row cells share one grid. Location, date
 * and flag headings appear only when the search type is not M, and the location captions are read
 * from the Mandant record rather than being fixed text.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.shared.enumeration.SuchArt;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButtonSmall;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollKopfPanel;

/* ----------------------------------------------------------------
 * Kopf Panel der Inventar Suche
 * -------------------------------------------------------------- */
class PanelInvQryKopf extends B2CustScrollKopfPanel
  {
    /**
     * One-unit spacer columns alternate with content columns, and the labels sit on the odd
     * indices 1 to 23. Any width change here also moves the cells of every line panel that uses
     * this array.
     */
    static int [] myColumns =
      {  1,10,
       1,40,
       1,20,
       1,6,
       1,39,
       1,20,
       1,30,
       1,44,
       1,35,
       1,40,
       1,40,
       1,8,
       8};

    /**
     * Two text rows at indices 1 and 3, each preceded by a one-unit spacer. A caption pair such as
     * Typ and U-Typ shares one column across both rows.
     */
    static int[] myRows = { 1,6,  1,6 };

    public PanelInvQryKopf                   // -----------------------------------------------------------------------
      ( int                 aColStart,            // In:  Spalte links oben im Layout Grid
        int                 aRowStart,            // In:  Zeile links oben im Layout Grid
        int                 aGridColSpan,         // In:  Anzahl zu belegender Spalten im Layout Grid
        int                 aGridRowSpan,         // In:  Anzahl zu belegender Zeilen im Layout Grid
        ContextInvQry       aContextInvQry        // In:  - Screen Context
      )
      // -----------------------------------------------------------------------
      {
        super
          ( aColStart,aRowStart,
            aGridColSpan, aGridRowSpan,
            myRows, myColumns,
            aContextInvQry
          );
        // Used only to read the user's BucKreis string.
        DialogController dc = DialogController.getInstance();

        // True when the trimmed search type content equals the M caption; it switches the first
        // heading to Muster-Nr.
        boolean isMuster = aContextInvQry.suchArt.getContent().trim().equals(SuchArt.M.getCaption());

        // The expand button appears only when there are detail lines. It shows " - " when every
        // detail line is open and "+" otherwise, so with 2 of 3 open it reads "+". It triggers
        // SHAL.
        if ( aContextInvQry.detailLines.size() > 0 ) // Show details ?
          {
            this.registerItem("btnAllInfo",
              new B2CustButtonSmall(1,1,1,1,
                 (aContextInvQry.openLines.size() == aContextInvQry.detailLines.size()) ? " - " : "+",
                 3,2,
                 aContextInvQry)
              ).defineAction("SHAL")
               .setFocusable(false);
          }
        this.registerItem("lblInventarNrKopf",
           new B2CustPlainText2(3,1,1,1,isMuster ? "Muster-Nr" : "Inventar-Nr",
               1,
               aContextInvQry)
        );
        this.registerItem("lblTypKopf",
           new B2CustPlainText2(5,1,1,1,"Typ",
           1,
           aContextInvQry)
        );
        this.registerItem("lblUTypKopf",
           new B2CustPlainText2(5,3,1,1,"U-Typ",
           1,
           aContextInvQry)
        );
        this.registerItem("lblBezeichnung",
           new B2CustPlainText2(9,1,1,1,"Bezeichnung",
           1,
           aContextInvQry)
        );
        // Same test as isMuster, negated: the remaining headings belong to non-M searches only.
        if ( !aContextInvQry.suchArt.getContent().trim().equals(SuchArt.M.getCaption()) )
          {
            // The BucKr heading in row 3 under the number column is added only for a user whose
            // BucKreis string is "0000".
            if ( dc.user.getBucKreisString().equals("0000") )
              {
                this.registerItem("lblBucKrKopf",
                   new B2CustPlainText2(3,3,1,1,"BucKr",
                   1,
                   aContextInvQry)
                );
              }
            // Name of fields according to the Mandant data
            this.registerItem("lblGebaeude",
               new B2CustPlainText2(9,3,1,1,aContextInvQry.dtaMandant.data.bezeichnungGebaeude.getContent().trim(),
               1,
               aContextInvQry)
            );
            // Like the Gebäude caption, these headings take the Mandant record's own trimmed
            // designations, so their text depends on that record.
            this.registerItem("lblEtage",
               new B2CustPlainText2(11,3,1,1,aContextInvQry.dtaMandant.data.bezeichnungEtage.getContent().trim(),
               1,
               aContextInvQry)
            );
            this.registerItem("lblRaum",
               new B2CustPlainText2(13,3,1,1,aContextInvQry.dtaMandant.data.bezeichnungRaum.getContent().trim(),
               1,
               aContextInvQry)
            );
            this.registerItem("lblOrgeinheit",
               new B2CustPlainText2(15,3,1,1,aContextInvQry.dtaMandant.data.bezeichnungOrgeinheit.getContent().trim(),
               1,
               aContextInvQry)
            );
            this.registerItem("lblUEinheit",
               new B2CustPlainText2(17,3,1,1,aContextInvQry.dtaMandant.data.bezeichnungBereich.getContent().trim(),
               1,
               aContextInvQry)
            );
            this.registerItem("lblZugang",
               new B2CustPlainText2(19,1,1,1,"Zugang",
               1,
               aContextInvQry)
            );
            this.registerItem("lblAbgang",
               new B2CustPlainText2(19,3,1,1,"Abgang",
               1,
               aContextInvQry)
            );
            this.registerItem("lblInventur",
               new B2CustPlainText2(21,1,1,1,"Inventur",
               1,
               aContextInvQry)
            );
            this.registerItem("lblVorlage",
               new B2CustPlainText2(21,3,1,1,"Vorlage",
               1,
               aContextInvQry)
            );
            this.registerItem("lblSammeln",
               new B2CustPlainText2(23,1,1,1,"S",
               1,
               aContextInvQry)
            );
            // Only the registerItem directly below is guarded; it adds the A column heading when
            // AnlBuProxy reports itself initialized.
            if ( AnlBuProxy.getInstance().isInitialized() )
            this.registerItem("lblAnlag",
               new B2CustPlainText2(23,3,1,1,"A",
               1,
               aContextInvQry)
            );
          }
      }
  };
