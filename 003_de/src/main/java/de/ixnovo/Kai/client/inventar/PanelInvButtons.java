/*
 * Builds the inventory dialog's button bar from the dialog state in ContextInv. The state used is
 * context.mode (1 new entry, 2 edit, 3 display), updateMode, whether the inventory number is a
 * template, the collected-entry list, existing photo data and the user's rights. Each button is
 * registered under a fixed name with an action code and a mnemonic. A mode other than 1, 2 or 3
 * leaves only the back button, which is always added last.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.Rights;
import de.ixnovo.Kai.UserSession;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

import java.awt.event.KeyEvent;

/**
 * Buttons des Inventar-Dialogs
 *
 * @extends B2CustSubPanel
 */
class PanelInvButtons extends B2CustSubPanel {
    
    /**
     * constructor
     * 
     * @param gridX
     * @param gridY
     * @param gridW
     * @param gridH
     * @param context
     */
    public PanelInvButtons(int gridX, int gridY, int gridW, int gridH,
        ContextInv context) {
        super(gridX, gridY, gridW, gridH, myRows, myColumns, context);
        
        DialogController dc = DialogController.getInstance();
        
        // Template status is computed once here and feeds most of the conditions below.
        boolean isMuster = Methods.isInTemplateRange(
            context.inv.pKey.nummer.toString());
        
        // The photo button needs the "fotos.enabled" parameter to equal "true", ignoring case; a
        // missing parameter counts as "true". No photo data may be loaded yet: either null or an
        // empty array hides nothing.
        boolean isBtnFotoVisible = B2Parameter.getInstance()
          .get("fotos.enabled", "true").equalsIgnoreCase("true")
          && (context.contextInvFoto.invFotoFileData == null || context.contextInvFoto.invFotoFileData.length == 0);

        //////////////////////
        // Stammblatt
        //////////////////////
        if (context.mode == 3 && 
              (context.contextBewegungen == null || isMuster) && context.updateMode != 2) {
            // Only in display mode, when no movement context exists or the number is a template,
            // and not in update mode 2; the label depends on template status.
            registerItem("btnInventarStammblatt",
                new B2CustButton(0, 1, 1, 1, 
                    isMuster ? "Muster-Stammblatt" : "Inventar-Stammblatt", 3, 2, context))
                    .defineAction("DRUA").setMnemonic(KeyEvent.VK_S);
        }
 
        //////////////////////
        // Neu erfassen
        //////////////////////
        if (context.mode == 1) {
            
            // Update mode 2 saves with its own action, and no collecting is offered.
            if (context.updateMode == 2) {
                registerItem("btnSpeichern", new B2CustButton(
                    0, 1, 2, 1, "Speichern", 3, 2, context))
                    .glueTo(1).defineAction("IWRI").setMnemonic(KeyEvent.VK_N);
            } else if (context.updateMode == 1
                    || context.updateMode == 5) {
                // With an empty collection list a single save is offered. Otherwise save-all and
                // delete-last replace it.
                if (context.sammelList.size() == 0) {
                    registerItem("btnSpeichern", new B2CustButton(
                        0, 1, 2, 1, "Speichern", 3, 2, context))
                        .glueTo(1).defineAction("IWRT").setMnemonic(KeyEvent.VK_N);
                } else {
                    // The count includes the entry currently on screen: with 2 collected entries
                    // the label reads "Alle speichern (3)".
                    registerItem("btnSammelSpeichern", new B2CustButton(
                        0, 1, 2, 1, "Alle speichern (" + (context.sammelList.size() + 1) + ")", 
                        3, 4, context))
                        .glueTo(1).defineAction("IWSS").setMnemonic(KeyEvent.VK_N).glueTo(1);
                    registerItem("btnLetztesLöschen", new B2CustButton(
                        0, 1, 2, 1, "Letztes löschen", 
                        3, 4, context))
                        .defineAction("LDEL").setMnemonic(KeyEvent.VK_L).glueTo(1);
                }
                // Collecting stops offering itself once 100 entries are held, and is never offered
                // for template numbers.
                if (context.sammelList.size() < 100 &&
                        !Methods.isInTemplateRange(context.inv.pKey.nummer.toString())) {
                    registerItem("btnSammeln", new B2CustButton(
                        0, 1, 2, 1, "Sammeln & Weiter", 3, 4, context))
                        .glueTo(1).defineAction("SAMM").setMnemonic(KeyEvent.VK_W).glueTo(1);
                }
            }
            
            if (isBtnFotoVisible) {
                registerItem("btnFoto", new B2CustButton(
                    0, 1, 2, 1, "Foto", 3, 2, context))
                    .glueTo(1).defineAction("NFOTO").setMnemonic(KeyEvent.VK_F).glueTo(1);
            }
        }
 
        //////////////////////
        // Bearbeiten
        //////////////////////
        else if (context.mode == 2) {
            
            // In edit mode, update modes 2 and 3 each save with a distinct action code. Modes 1
            // and 5 use a third code, subject to the check below.
            if (context.updateMode == 2) {
                registerItem("btnSpeichern", new B2CustButton(
                    0, 1, 2, 1, "Speichern", 3, 2, context))
                    .defineAction("IUPI").setMnemonic(KeyEvent.VK_N);
            } else if (context.updateMode == 3) {
                registerItem("btnSpeichern", new B2CustButton(
                    0, 1, 2, 1, "Speichern", 3, 2, context))
                    .defineAction("IUPN").setMnemonic(KeyEvent.VK_N);
            } else if (context.updateMode == 1 ||
              context.updateMode == 5) {
                // Saving in modes 1 and 5 needs the inventory-data tab, or a template, together
                // with no movement context, or a template. A template therefore always qualifies.
                if ((context.isTabInventarDaten || isMuster) &&
                   (context.contextBewegungen == null || isMuster)) {
                    registerItem("btnSpeichern", new B2CustButton(
                        0, 1, 2, 1, "Speichern", 3, 2, context))
                        .defineAction("IUPD").setMnemonic(KeyEvent.VK_N);
                }
            }
            
            if (isBtnFotoVisible) {
                registerItem("btnFoto", new B2CustButton(
                    0, 1, 2, 1, "Foto", 3, 2, context))
                    .glueTo(1).defineAction("NFOTO").setMnemonic(KeyEvent.VK_W).glueTo(1);
            }
        }

        
        //////////////////////
        // Existierendes anzeigen
        //////////////////////
        else if (context.mode == 3) {
            
            // Oeffnen-Button nur mit Berechtigung fuer das Inventar bzw. dessen Buchungskreis
            if ((context.inv.data.abinummer.isContentEmpty() ||
                    context.updateMode != 1 &&
                    context.updateMode != 5) &&
                    context.userDarfOeffnen &&
                    (DialogController.abgekoppelt || dc.user.granted(UserSession.ONLINE_AENDERN) ||
                        (dc.user.getBucKreisString().equals("0000") && 
                            hasRightsToEditSelectedInventar(context)))
                        &&
                    // zusätzlich: Wenn abgekoppelter Offline-Modus, dann muss
                    // der User Daten offline erfassen duerfen
                    (!DialogController.abgekoppelt || context.darfOfflineErfassen) &&
                     (context.contextBewegungen == null || isMuster)
                     && (
                            context.updateMode == 2
                            || context.updateMode != 2
                                &&
                                (
                                    (context.isTabInventarDaten &&
                                        !dc.user.getBucKreisString().equals("0000")) ||
                                    (!DialogController.abgekoppelt && isMuster) ||
                                    (dc.user.getBucKreisString().equals("0000") &&
                                        hasRightsToEditSelectedInventar(context))
                                )
                        )
                    ) {
            
                // Reached only when all of these hold. The inventory has no abinummer, or the
                // update mode is neither 1 nor 5. The user may open it. The user has online-edit
                // rights: from disconnected mode, the session right, or booking circle "0000" with
                // rights for the inventory's manHH. Offline entry is allowed when disconnected.
                // Movements are absent or it is a template. For update modes other than 2, one of
                // three further cases must also apply.
                registerItem("btnÖffnen", new B2CustButton(
                    0, 1, 2, 1, "Öffnen", 3, 2, context))
                    .defineAction("IAEN").setMnemonic(KeyEvent.VK_F);
            }
            
            // Refresh is limited to non-template inventories without abinummer in update mode 1.
            if (!isMuster && context.updateMode == 1 &&
              context.inv.data.abinummer.isContentEmpty()) {
                registerItem("btnRefresh", new B2CustButton(
                    0, 1, 2, 1, "Aktualisieren", 3, 4, context))
                    .defineAction("IRFR").setMnemonic(KeyEvent.VK_F);
            }
       
        }

        //////////////////////
        // Zurück
        //////////////////////
        registerItem("btnZurueck", new B2CustButton(
            0, 1, 2, 1, "Zurück", 3, 3, context))
            .defineAction("UP").setMnemonic(KeyEvent.VK_Z);
    }
    
    /**
     * Because of short-circuiting, this is only evaluated when the user's booking circle is
     * "0000". It can run twice during one evaluation of the open-button condition.
     */
    boolean hasRightsToEditSelectedInventar(ContextInv context) {
        DialogController dc = DialogController.getInstance();
        // A new Rights object is filled on each call for the current user and the inventory's
        // manHH. The result is whether online editing is granted there.
        Rights rights = new Rights();
        rights.setRightsFor(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(),
            context.inv.pKey.manHH);
        return rights.granted(UserSession.ONLINE_AENDERN);
    }

    /**
     * Static layout sizes passed to the super constructor.
     */
    static int[] myColumns = new int[] {
        1, 1
    };
    
    static int[] myRows = new int[] {
        2, 8
    };
}
