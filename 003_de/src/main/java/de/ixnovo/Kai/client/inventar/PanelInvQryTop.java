/*
 * Shows the header strip of the inventory search: the logged-in user's Mandant and BucKr as output
 * fields, and a count of listed versus total records. Each caption sits in row 0 spanning two grid
 * columns, with its value in row 1 below.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

/* ----------------------------------------------------------------
 * Oben Panel der Inventar Suche
 * -------------------------------------------------------------- */
class PanelInvQryTop extends B2CustSubPanel
  {
    /**
     * Spacer and content columns alternate; the three output fields use indices 1, 3 and 5, and
     * the last one is by far the widest.
     */
    static int [] myColumns =
      { 1,5,
        2,7,
        2,82,
        1 };

    /**
     * Row 0 holds the captions and row 1 the values.
     */
    static int[] myRows = { 6,8 };

    public PanelInvQryTop                    // -----------------------------------------------------------------------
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
        DialogController dc = DialogController.getInstance();

        // Anzeige Mandant
        this.registerItem("lblMandant",
           new B2CustPlainText(1,0,2,1,"Mandant",1,aContextInvQry));
        // Both values come from the user's ManHH data; the BucKr field below shows its haushalt
        // item.
        this.registerItem("edtMandant",
           new B2CustOutputField(1,1,1,1,
                              dc.user.getManHH().mandant,
                              1,
                              4,
                              aContextInvQry
          )
        );

        // Anzeige Haushalt
        this.registerItem("lblBucKr",
           new B2CustPlainText(3,0,2,1,"BucKr",1,aContextInvQry));
        this.registerItem("edtBucKr",
           new B2CustOutputField(3,1,1,1,
                              dc.user.getManHH().haushalt,
                              1,
                              4,
                              aContextInvQry
          )
        );

        // Anzeige Anzahl Records
        String s = aContextInvQry.listedRecordCount + " / " + aContextInvQry.totalRecordCount;
        // The string item is sized to exactly the formatted text. For example, 50 listed of 1234
        // gives "50 / 1234", with length 9.
        B2DataElementStringItem recordCount = new B2DataElementStringItem(s.length());
        recordCount.setContent(s);

        this.registerItem("edtAnzahl",
           new B2CustOutputField(5,1,1,1,
                              recordCount,
                              2,
                              3,
                              aContextInvQry
          )
        );
      }
  }
