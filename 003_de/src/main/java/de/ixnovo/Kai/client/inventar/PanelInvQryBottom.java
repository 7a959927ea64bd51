/*
 * Builds the footer button bar of the inventory search screen, choosing each button from the state
 * held in the ContextInvQry screen context. That state includes the search kind in suchArt, how
 * many rows the scroll panel has marked, the stack and delete lists, the mark set kept in hash,
 * and the rights of the logged-in user taken from DialogController. Each button is registered
 * under a name and given an action command string, with some also getting a keyboard mnemonic.
 * Search kind M, search kind A, and the rest (empty or kind I) each follow their own branch, split
 * by marked count. The Zurück button closes every layout.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.UserSession;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.anl.PanelAnlPKeys;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.shared.enumeration.SuchArt;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;
import de.ixnovo.jGoodies.B2XmlPanel;

import java.awt.event.KeyEvent;
import java.util.HashSet;

/* ----------------------------------------------------------------
 * Fuss Panel der Inventar Suche
 * -------------------------------------------------------------- */
class PanelInvQryBottom extends B2CustSubPanel
  {
    /**
     * Column sizes of the layout grid, passed to the superclass constructor together with myRows;
     * it has three entries.
     */
    static int [] myColumns = 
      { 42,
        25,
        34};    
    
    static int[] myRows = { 4,8};

    public PanelInvQryBottom
      ( // -----------------------------------------------------------------------
        int                 aColStart,            // In:  Spalte links oben im Layout Grid
        int                 aRowStart,            // In:  Zeile links oben im Layout Grid
        int                 aGridColSpan,         // In:  Anzahl zu belegender Spalten im Layout Grid
        int                 aGridRowSpan,         // In:  Anzahl zu belegender Zeilen im Layout Grid
        ContextInvQry       aContextInvQry        // In:  - Screen Context
      )
      // -----------------------------------------------------------------------
      {
        // The superclass call must come first in the constructor, so the grid exists before any
        // registerItem call below.
        super
          ( aColStart,aRowStart,
            aGridColSpan, aGridRowSpan,
            myRows, myColumns,
            aContextInvQry
          );
        DialogController dc = DialogController.getInstance();
        
        // Set to false only when the assignment key panel and its Suchen button are added, which
        // then suppresses the later Anzeigen button.
        boolean showAnzeigeButton = true;

        if ( aContextInvQry.showMoreButton )
          {
            // Mehr is marked as the default focus, so it is the focused control whenever this
            // paging button is shown.
            registerItem("btnMore",new B2CustButton(0, 1, 1, 1, "Mehr", 3, 4, aContextInvQry))
                    .defineAction("MORE")
                    .setMnemonic(KeyEvent.VK_M)
                    .markAsDefaultFocus();
            // This unbraced if governs only the Alles registration chain that follows.
            if ( !aContextInvQry.hasAlles )
            registerItem("btnAll",new B2CustButton(0, 1, 1, 1, "Alles", 3, 4, aContextInvQry))
                    .defineAction("ALL")
                    .glueTo(1);
          }

        if ( !aContextInvQry.suchArt.isContentEmpty() && !aContextInvQry.suchArt.toString().trim().equals(SuchArt.I.getCaption()) )
          {
            if ( aContextInvQry.suchArt.toString().trim().equals(SuchArt.M.getCaption()) ) // Suche Muster
              {
                // With nothing marked, kind M offers the list-level actions only.
                if ( aContextInvQry.scrollPanel.countMarked() == 0 ) // Kein Kennzeichen gesetzt
                  {
                    registerItem("btnListe",new B2CustButton(0, 1, 1, 1, "Liste", 3, 4, aContextInvQry))
                            .defineAction("DRUL")
                            .setMnemonic(KeyEvent.VK_L)
                            .glueTo(1);
                    registerItem("btnSelectAll",new B2CustButton(0, 1, 1, 1, "Alles ausw\u00E4hlen", 3, 4, aContextInvQry))
                            .defineAction("MALL")
                            .glueTo(1);
                    registerItem("btnBarcodes",new B2CustButton(0, 1, 1, 1, "Etiketten", 3, 4, aContextInvQry))
                            .defineAction("IBAR")
                            .glueTo(1);
                    // Export is added only for users holding the import/export right.
                    if ( dc.user.granted(UserSession.ONLINE_IMPORTEXPORT) )
                      {
                        registerItem("btnExport",new B2CustButton(0, 1, 1, 1, "Exportieren", 3, 4, aContextInvQry))
                                .defineAction("EXINV")
                                .glueTo(1);
                      }
                  }
                else //mindestens ein Kennzeichen gesetzt
                  {
                    registerItem("btnDeselectAll",new B2CustButton(0, 1, 1, 1, "Alles abw\u00E4hlen", 3, 4, aContextInvQry))
                            .defineAction("MNONE")
                            .glueTo(1);
                    // A count of exactly 1 gets the single-record buttons; any count above 1 goes
                    // to the else branch with plural labels.
                    if ( aContextInvQry.scrollPanel.countMarked() == 1 )
                      {
                        registerItem("btnBarcodes",new B2CustButton(0, 1, 1, 1, "Etikett", 3, 4, aContextInvQry))
                                .defineAction("IBAR")
                                .glueTo(1);
                        // Muster-Stammblatt?
                        boolean isMuster = aContextInvQry.suchArt.getContent().trim().equals(SuchArt.M.getCaption());
                        // The label reads Muster-Stammblatt when the search kind content equals
                        // the M caption and Inventar-Stammblatt otherwise; the action is DRUA
                        // either way.
                        registerItem("btnStammblatt",new B2CustButton(0, 1, 1, 1, isMuster ? "Muster-Stammblatt" : "Inventar-Stammblatt", 3, 4, aContextInvQry))
                                .defineAction("DRUA")
                                .setMnemonic(KeyEvent.VK_S)
                                .glueTo(1);
                        // Neu needs both a booking-circle string other than "0000" and the change
                        // right; if either fails the button is left out.
                        if (   !dc.user.getBucKreisString().equals("0000")
                                && dc.user.granted(UserSession.ONLINE_AENDERN)
                                )
                          {
                            registerItem("btnNeu",new B2CustButton(0, 1, 1, 1, "Neu", 3, 4, aContextInvQry))
                                    .defineAction("INEU")
                                    .setMnemonic(KeyEvent.VK_N)
                                    .glueTo(1);
                          }
                        registerItem("btnAnzeigen",new B2CustButton(0, 1, 1, 1, "Anzeigen", 3, 4, aContextInvQry))
                                .defineAction("IANZ")
                                .glueTo(1);
                      }
                    else
                      {
                        registerItem("btnBarcodes",new B2CustButton(0, 1, 1, 1, "Etiketten", 3, 4, aContextInvQry))
                                .defineAction("IBAR")
                                .glueTo(1);
                        registerItem("btnStammblatt",new B2CustButton(0, 1, 1, 1, "Stammbl\u00E4tter", 3, 4, aContextInvQry))
                                .defineAction("DRUA")
                                .setMnemonic(KeyEvent.VK_S)
                                .glueTo(1);
                      }
                    // Löschen uses the same two checks as Neu but applies to any positive marked
                    // count, not just one.
                    if (   !dc.user.getBucKreisString().equals("0000")
                            && dc.user.granted(UserSession.ONLINE_AENDERN)
                            )
                      {
                        registerItem("btnLoeschen",new B2CustButton(0, 1, 1, 1, "L\u00F6schen", 3, 4, aContextInvQry))
                                .defineAction("IDEL")
                                .glueTo(1);
                      }
                  }
              }
            else if ( aContextInvQry.suchArt.toString().trim().equals(SuchArt.A.getCaption()) )
              {
                if ( aContextInvQry.scrollPanel.countMarked() == 0 ) // Kein Kennzeichen gesetzt
                  {
                    // Kind A offers Liste only while nothing is marked.
                    registerItem("btnListe",new B2CustButton(0, 1, 1, 1, "Liste", 3, 4, aContextInvQry)).defineAction("DRUL")
                            .setMnemonic(KeyEvent.VK_L).glueTo(1);
                  }

                // The mark set for the current mark context decides between the select-all and
                // deselect-all buttons: a missing or empty set shows Alles auswählen, any content
                // shows Alles abwählen.
                HashSet h = (HashSet) aContextInvQry.hash.get(aContextInvQry.markContextID);
                if ( h == null || h.size() == 0 )
                  {
                    registerItem("btbSelectAll",new B2CustButton(0, 1, 1, 1, "Alles ausw\u00E4hlen", 3, 4, aContextInvQry)).defineAction("MALL")
                            .glueTo(1);
                  }
                else
                  {
                    registerItem("btnDeselectAll",new B2CustButton(0, 1, 1, 1, "Alles abw\u00E4hlen", 3, 4, aContextInvQry)).defineAction("MNONE")
                            .glueTo(1);
                  }
                // Stapel- appears whenever the stack already holds at least one item.
                if ( aContextInvQry.stapelItems.size() > 0 )
                  {
                    registerItem("btnStapelMinus",new B2CustButton(0, 1, 1, 1, "Stapel-", 3, 4, aContextInvQry))
                            .defineAction("DLSTA")
                            .glueTo(1);
                  }
                // Stapel+ appears only when more rows are marked than the stack holds, e.g. 3
                // marked against 1 stacked shows it, 2 marked against 2 stacked does not.
                if ( aContextInvQry.scrollPanel.countMarked() > aContextInvQry.stapelItems.size() )
                  {
                    registerItem("btnStapelPlus",new B2CustButton(0, 1, 1, 1, "Stapel+", 3, 4, aContextInvQry))
                            .defineAction("ADSTA")
                            .glueTo(1);
                  }
                // The assignment buttons need the assignment right and at least one marked row;
                // otherwise the else branch below may offer Export instead.
                if ( dc.user.granted(UserSession.ANL_ZUORDNEN) && aContextInvQry.scrollPanel.countMarked() > 0 )
                  {
                    // The first record taken from the mark set is the one whose assignment status
                    // decides every button below.
                    DtaInv record = (DtaInv)h.iterator().next();
                      
                    final String zuordnungsStatus = KaiClient.getInstance().getCtrlAnl().getZuordnungStatus(record);

                    // The key panel and Suchen are added only when the proxy allows the connect
                    // dialog and the status is none of X, N, K or A; for status X, for example,
                    // this is false.
                    boolean addAnlButtons
                      =   AnlBuProxy.getInstance().canDialogVerbinden()
                          && !zuordnungsStatus.equals("X")
                          && !zuordnungsStatus.equals("N")
                          && !zuordnungsStatus.equals("K")
                          && !zuordnungsStatus.equals("A")
                      ;

                    if ( addAnlButtons )
                      {
                        // A stored XML layout in the key context is shown as an XML panel; without
                        // one a PanelAnlPKeys with two rows is built from the same key context
                        // instead.
                        if ( aContextInvQry.contextAnlPKey.cadXml != null )
                            registerItem
                                    (new B2XmlPanel
                                            (1, 0, 1, 2,
                                                    aContextInvQry.contextAnlPKey.cadXml
                                            )
                                    );
                        else
                            registerItem
                              (new PanelAnlPKeys(1,0,1,2,
                                  false,
                                  2,           //Anzahl Zeilen auf diesem Panel
                                  aContextInvQry.contextAnlPKey
                              )).glueTo(1);
                        // Suchen goes with the key panel, and clearing the flag below keeps
                        // Anzeigen from being added for this record.
                        registerItem("btnSuchen",new B2CustButton(2, 1, 1, 1, "Suchen", 3, 4, aContextInvQry))
                                .defineAction("ASUC")
                                .glueTo(1);
                        showAnzeigeButton = false;
                      }

                    // Zuo- is left out only for status N.
                    if ( !zuordnungsStatus.equals("N") )
                      {
                        registerItem("btnZuordMinus",new B2CustButton(2, 1, 1, 1, "Zuo-", 3, 4, aContextInvQry))
                                .defineAction("ZUO-")
                                .glueTo(1);
                      }
                    // Zuo+ is left out for status X, A or K, so with status N only Zuo+ appears
                    // and with X only Zuo-.
                    if (
                           !zuordnungsStatus.equals("X")
                        && !zuordnungsStatus.equals("A")
                        && !zuordnungsStatus.equals("K")
                       )
                      {
                        registerItem("btnZuordPlus",new B2CustButton(2, 1, 1, 1, "Zuo+", 3, 4, aContextInvQry))
                                .defineAction("ZUO+")
                                .glueTo(1);
                      }
                    // Abgleichen needs the proxy's matching capability, status X and exactly one
                    // marked row.
                    if (   AnlBuProxy.getInstance().canAnlagenAbgleich()
                        && zuordnungsStatus.equals("X")
                        && aContextInvQry.scrollPanel.countMarked() == 1
                       )
                      {
                        registerItem("btnAnlUpd",new B2CustButton(2, 1, 1, 1, "Abgleichen", 3, 4, aContextInvQry))
                                .defineAction("AUPD")
                                .glueTo(1);
                      }
                    // Anzeigen is shown for a single marked row only when the key panel was not
                    // added above.
                    if ( aContextInvQry.scrollPanel.countMarked() == 1 && showAnzeigeButton )
                      {
                        registerItem("btnAnzeigen",new B2CustButton(2, 1, 1, 1, "Anzeigen", 3, 4, aContextInvQry)).defineAction("IANZ")
                                .glueTo(1);
                      }
                  }
                else
                  {
                    // Reached when the assignment right is missing or nothing is marked; Export
                    // then also needs the import/export right and no selected item in the context.
                    if ( dc.user.granted(UserSession.ONLINE_IMPORTEXPORT) && aContextInvQry.selectedItem == null )
                      {
                        registerItem("btnExport",new B2CustButton(2, 1, 1, 1, "Exportieren", 3, 4, aContextInvQry))
                                .defineAction("EXINV")
                                .setMnemonic(KeyEvent.VK_X)
                                .glueTo(1);
                      }
                  }
              }
          }
        else if ( aContextInvQry.scrollPanel.countMarked() == 0 ) // Kein Kennzeichen gesetzt
          {
            // General branch with nothing marked: the same four list-level actions as kind M.
            registerItem("btnListe",new B2CustButton(0, 1, 1, 1, "Liste", 3, 4, aContextInvQry))
                    .defineAction("DRUL")
                    .setMnemonic(KeyEvent.VK_L)
                    .glueTo(1);
            registerItem("btnSelectAll",new B2CustButton(0, 1, 1, 1, "Alles ausw\u00E4hlen", 3, 4, aContextInvQry))
                    .defineAction("MALL")
                    .glueTo(1);
            registerItem("btnBarcodes",new B2CustButton(0, 1, 1, 1, "Etiketten", 3, 4, aContextInvQry))
                    .defineAction("IBAR")
                    .glueTo(1);
            if ( dc.user.granted(UserSession.ONLINE_IMPORTEXPORT) )
              {
                registerItem("btnExport",new B2CustButton(0, 1, 1, 1, "Exportieren", 3, 4, aContextInvQry))
                        .defineAction("EXINV")
                        .glueTo(1);
              }
          }
        else //mindestens ein Kennzeichen gesetzt
          {
            // The label switches between Etiketten for several marks and Etikett for one, and only
            // several marks also get Alles abwählen.
            if ( aContextInvQry.scrollPanel.countMarked() > 1 )
              {
                registerItem("btnDeselectAll",new B2CustButton(0, 1, 1, 1, "Alles abw\u00E4hlen", 3, 4, aContextInvQry))
                        .defineAction("MNONE")
                        .glueTo(1);
                registerItem("btnBarcodes",new B2CustButton(0, 1, 1, 1, "Etiketten", 3, 4, aContextInvQry))
                        .defineAction("IBAR")
                        .glueTo(1);
              }
            else
              {
                registerItem("btnBarcodes",new B2CustButton(0, 1, 1, 1, "Etikett", 3, 4, aContextInvQry))
                        .defineAction("IBAR")
                        .glueTo(1);
              }
            // Same stack rule as in kind A: Stapel- when the stack is non-empty, Stapel+ when
            // marks outnumber stacked items.
            if ( aContextInvQry.stapelItems.size() > 0 )
              {
                registerItem("btnStapelMinus",new B2CustButton(0, 1, 1, 1, "Stapel-", 3, 4, aContextInvQry))
                        .defineAction("DLSTA")
                        .glueTo(1);
              }
            if ( aContextInvQry.scrollPanel.countMarked() > aContextInvQry.stapelItems.size() )
              {
                registerItem("btnStapelPlus",new B2CustButton(0, 1, 1, 1, "Stapel+", 3, 4, aContextInvQry))
                        .defineAction("ADSTA")
                        .glueTo(1);
              }
            // Löschen needs the delete right from the context and a delete list exactly as long as
            // the marked count, e.g. 2 marked with 2 delete items shows it, 2 marked with 1 does
            // not.
            if (   aContextInvQry.deleteInventarGranted
                && aContextInvQry.scrollPanel.countMarked() == aContextInvQry.deleteItems.size()
               )
              {
                registerItem("btnDelete",new B2CustButton(0, 1, 1, 1, "L\u00F6schen", 3, 4, aContextInvQry))
                        .defineAction("IDEL")
                        .glueTo(1);
              }
            // A single mark gets the singular Stammblatt label, several marks the plural
            // Stammblätter; both trigger DRUA.
            if ( aContextInvQry.scrollPanel.countMarked() == 1 )
              {
                registerItem("btnStammblatt",new B2CustButton(0, 1, 1, 1, "Stammblatt", 3, 4, aContextInvQry))
                        .defineAction("DRUA")
                        .setMnemonic(KeyEvent.VK_S)
                        .glueTo(1);
              }
            else if ( aContextInvQry.scrollPanel.countMarked() > 1 )
              {
                registerItem("btnStammblatt",new B2CustButton(0, 1, 1, 1, "Stammbl\u00E4tter", 3, 4, aContextInvQry))
                        .defineAction("DRUA")
                        .setMnemonic(KeyEvent.VK_S)
                        .glueTo(1);
              }
            if ( aContextInvQry.scrollPanel.countMarked() == 1 )
              {
                // As in kind M, Neu is tied to one marked row, the change right and a
                // booking-circle string other than "0000".
                if (   !dc.user.getBucKreisString().equals("0000")
                        && dc.user.granted(UserSession.ONLINE_AENDERN)
                        )
                  {
                    registerItem("btnNeu",new B2CustButton(0, 1, 1, 1, "Neu", 3, 4, aContextInvQry))
                            .defineAction("INEU")
                            .setMnemonic(KeyEvent.VK_N)
                            .glueTo(1);
                  }
                registerItem("btnAnzeigen",new B2CustButton(0, 1, 1, 1, "Anzeigen", 3, 4, aContextInvQry))
                        .defineAction("IANZ")
                        .glueTo(1);
              }
            // Sammeländerung is offered for any positive marked count, under the same right and
            // booking-circle checks as Neu.
            if ( dc.user.granted(UserSession.ONLINE_AENDERN) && !dc.user.getBucKreisString().equals("0000") )
              {
                registerItem("btnSammelAenderung",new B2CustButton(2, 1, 1, 1, "Sammel\u00E4nd.", 3, 4, aContextInvQry))
                        .defineAction("ISUP")
                        .glueTo(1);
              }
          }

        // Registered in every branch as the last item and, unlike the others, without glueTo; its
        // constructor passes 3,3 where the other buttons pass 3,4.
        registerItem("btnZurueck",new B2CustButton(2, 1, 1, 1, "Zur\u00FCck", 3, 3, aContextInvQry))
                .defineAction("UP")
                .setMnemonic(KeyEvent.VK_Z);
      }
  };
