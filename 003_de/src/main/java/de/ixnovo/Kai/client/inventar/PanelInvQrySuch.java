/*
 * Lays out the search-criteria form in a titled panel. The criteria area fills the large middle
 * row, a horizontal line follows, and Schließen and Suchen share one row below, with the actions
 * JIFC and SUAA. The criteria come from an XML-defined panel when the search key context carries
 * cadXml; otherwise they come from a PanelAnlFields built with 14 rows.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.Kai.client.anl.PanelAnlFields;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustHorizontalLine;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustJifPanel;
import de.ixnovo.jGoodies.B2XmlPanel;

/* ----------------------------------------------------------------
 * Panel mit den Such Kriterien
 * -------------------------------------------------------------- */
class PanelInvQrySuch extends B2CustJifPanel
  {
    /**
     * Two-unit margins on both sides of a single content column of width 96.
     */
    static int [] myColumns = { 2,96,2 };
    /**
     * Index 1 holds the criteria, index 3 the line and index 5 the button row; the other rows are
     * spacers.
     */
    static int [] myRows    = { 2,82,1,2,1,10,2 };

    public PanelInvQrySuch                  // -----------------------------------------------------------------------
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
            "Suche Anlagegut",
            aContextInvQry
          );

        // ------------------------------------------------
        // Suchargumente
        // ------------------------------------------------
        if ( aContextInvQry.contextAnlSKey.cadXml != null )
          {
            // A non-null cadXml takes precedence, so the fallback field panel is built only when
            // it is absent.
            this.registerItem
              (new B2XmlPanel
                (1,1,1,1,
                 aContextInvQry.contextAnlSKey.cadXml
                )
              );
          }
        else
          {
            this.registerItem
              (new PanelAnlFields(1,1,1,1,
                14,           //Anzahl Zeilen
                1,
                aContextInvQry.contextAnlSKey
            ));
          }
        
        // ------------------------------------------------
        // Linie
        // ------------------------------------------------
        this.registerItem
          (new B2CustHorizontalLine(1,3,1,aContextInvQry)
        );

        // ------------------------------------------------
        // 'Schliessen' und 'Suchen' in einer Zeile
        // ------------------------------------------------

        // Schliessen Button
        this.registerItem
          ("btnSchliessen",new B2CustButton(1,5,1,1,"Schlie\u00dfen",3,4,aContextInvQry)
          ).defineAction("JIFC");

        // Suchen Button
        this.registerItem
          ("btnSuchen",new B2CustButton(1,5,1,1,"Suchen",3,3,aContextInvQry)
          ).defineAction("SUAA");
      }
  };
