/*
 * Drives the types dialog by reacting to operation codes on a ContextTypen, whose two-level table
 * of main types and subtypes comes from HTypenCache and UTypenCache. onInitContext prepares a new
 * context; handleContext dispatches each opcode and returns false for a foreign context or an
 * unknown code; afterExecute and onKeyEvent hook into CC/CCA actions and the Escape key. Writes go
 * through update to the caches, and only after a success are the table rebuilt by initTableValues
 * and the edit buffers refilled by resetEditFields from the current selection. Selection, open
 * rows, filter modes and edit buffers all live in the shared context, so FILT rebuilds the table
 * before checking the selection against it.
 */
package de.ixnovo.Kai.client.typen;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.cache.HTypenCache;
import de.ixnovo.Kai.cache.RubrikCache;
import de.ixnovo.Kai.cache.TabellenCache;
import de.ixnovo.Kai.cache.UTypenCache;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.client.druckAuswahlStammInfo.ContextDruckAuswahl;
import de.ixnovo.Kai.client.freeitemsdef.ContextFidQry;
import de.ixnovo.Kai.client.tabellen.ContextTabellen;
import de.ixnovo.Kai.client.tabellen.CtrlTabellen;
import de.ixnovo.Kai.data.DtaHType;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.data.DtaTabellenSKey;
import de.ixnovo.Kai.data.DtaUType;
import de.ixnovo.Kai.pojo.HauptTyp;
import de.ixnovo.Kai.print.layouts.LayoutStammTypen;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.utils.comparator.DtaHTypeComparator;
import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.ScreenItems2.B2ActionQueue;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.output.Preview;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.function.ThrowingFunction;

@Component
public class CtrlTypen extends SubCtrl {

    /**
     * Used only to build LayoutStammTypen for printing.
     */
    @Autowired
    private ServiceProvider serviceProvider;

    public CtrlTypen() {
        super(ContextTypen.class);
    }

    /**
     * Fills the fresh context in a fixed order: the edit buffers need the selection (still null
     * here), and initTableValues needs the filter list and globalType, which must exist before it
     * runs.
     */
    @Override
    public void onInitContext(String opecod, B2DialogContext context, B2DialogContext newContext) throws ServiceException {
        ContextTypen contextTypen = (ContextTypen) newContext;

        // Konvertierung
        contextTypen.dtaMandant = PojoConverter.convertToDataGroup(dc.user.getBuckrParams(), DtaMandant.class);
        // Felder reset
        resetEditFields(contextTypen);
        // extended
        contextTypen.extended.setFalse();
        // Cachefilter
        contextTypen.cacheFilterModesList = new ArrayList<>();
        // Globale Variablen
        contextTypen.globalType = new DtaHType();
        // Pseudo main type with a blank three-character key for the global free fields;
        // initTableValues puts it into every table with an empty subtype list.
        contextTypen.globalType.pKey.manHH.copyFrom(dc.user.getManHH());
        contextTypen.globalType.pKey.haupttyp.setContent("   ");
        contextTypen.globalType.data.bezeichnung.setContent("Globale Freifelder");
        // Tabellenwerte füllen
        initTableValues(contextTypen);
        // Info-Buttons ein-/ausblenden
        DtaTabellenSKey dtaTabellenSKey = new DtaTabellenSKey();
        // The same search key is reused for both lookups; only key1 changes between them.
        dtaTabellenSKey.manHH.copyFrom(contextTypen.dtaMandant.pKey);

        dtaTabellenSKey.key1.fromExternalString("TYP-X");
        // The TYP info button is shown only when TabellenCache holds at least one entry for this
        // key.
        contextTypen.showTypInfo = (dc.cacheManager.get(TabellenCache.class).size(dtaTabellenSKey) > 0);

        dtaTabellenSKey.key1.fromExternalString("UTYP-X");
        contextTypen.showUTypInfo = (dc.cacheManager.get(TabellenCache.class).size(dtaTabellenSKey) > 0);
    }

    /**
     * Returns true when the opcode was handled, so another controller is not asked; any
     * non-ContextTypen on top of the stack is left alone.
     */
    @Override
    public boolean handleContext(String opecod, B2DataItem currentDataItem, Stack<B2DialogContext> contextStack) throws Exception {
        if(!(contextStack.peek() instanceof ContextTypen)) {
            return false;
        }

        ContextTypen context = (ContextTypen) contextStack.peek();

        // The table and edit fields are rebuilt only on success; after a failure the entered
        // values and the 'X' field marks set by update stay visible.
        if(opecod.equals("IWRT") || opecod.equals("IUPD") || opecod.equals("IDEL")) {
            // Update, Insert oder Delete
            if(update(opecod, context)) {
                // TableEntries neu erzeugen
                initTableValues(context);
                // Felder reseten
                resetEditFields(context);
            }
        } else if(opecod.equals("SHAL")) {
            // Counts the main types visible under the current filter modes to decide between
            // opening and closing everything.
            Map<String,DtaHType> map =
                    dc.cacheManager.get(HTypenCache.class).getAll(dc.user.getManHH(), context.cacheFilterModesList);

            // Compares sizes only: with 5 main types and 3 open, all 5 are opened; pressing again
            // with 5 open closes all of them.
            if(context.openLines.size() == map.size()) {
                // Es sind alle Zeilen offen
                context.openLines.clear();
            } else {
                // Es sind nicht alle Zeilen offen --> alle Zeilen sollen geöffnet werden
                context.openLines.clear();
                context.openLines.addAll(map.values());
            }
        } else if(opecod.equals("GO")) {
            // Selecting a row refills the edit buffers from it: a fresh main type, a clone of the
            // chosen type with a prefilled subtype, or a clone of the chosen subtype.
            context.selectedItem = currentDataItem;
            resetEditFields(context);
        } else if(opecod.equals("IMOD")) {
            // Copies the selection into its matching buffer so edits change the copy, not the
            // cached object; while updateMode is true, Escape sends BACK.
            context.updateMode = true;
            if(context.selectedItem instanceof DtaHType) {
                context.dtaHType.copyFrom(context.selectedItem);
            } else if(context.selectedItem instanceof DtaUType) {
                context.dtaUType.copyFrom(context.selectedItem);
            }
            context.setFocusCandidateName("edtBezeichnung");
        } else if(opecod.equals("DRUC")) {
            /* Drucken*/
            boolean extended = !dc.user.getBuckr().getBuckr().equals("0000") || context.extended.isTrue();
            // Stays empty and layoutDefFunc stays null when a subtype is selected, so nothing is
            // printed in that case.
            String preViewTitel = "";
            // Deferred so the layout can be built either with or without info entries once that
            // choice is known.
            ThrowingFunction<Boolean, B2LayoutDef> layoutDefFunc = null;

            // Nothing selected prints all types with null as the type; a selected main type is
            // converted to a HauptTyp pojo and printed alone.
            if(context.selectedItem == null) {
                // div. Variablen für Drucken
                preViewTitel = context.dtaMandant.data.bezeichnungOrgeinheiten.getContent().trim();
                // Func
                layoutDefFunc = (mitInfo) -> new LayoutStammTypen(serviceProvider, dc.user.getUser(), dc.user.getBuckr(),
                        null, extended, mitInfo, null);
            } else if(context.selectedItem instanceof DtaHType) {
                // div. Variablen für Drucken
                preViewTitel = context.dtaMandant.data.bezeichnungEtage.getContent().trim();
                // Func
                layoutDefFunc = (mitInfo) -> new LayoutStammTypen(serviceProvider, dc.user.getUser(), dc.user.getBuckr(),
                        PojoConverter.convertToPojo((B3DataGroupItem)context.selectedItem, new HauptTyp()), extended, mitInfo, null);
            } else {
                // A selected subtype cannot be printed; only a status message is shown.
                context.getWindow().setStatusText("Drucken nur auf " + context.dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + "-Ebene m\u00f6glich.");
            }

            // If info entries exist, a ContextDruckAuswahl is pushed to let the user choose, and
            // it receives the layout function to call; otherwise the preview runs at once without
            // info.
            if(layoutDefFunc != null) {
                if(infoExists(context.selectedItem, context.extended.isTrue())) {
                    // -> wir zeigen ein Fenster, in dem wir nach infoMode fragen
                    ContextDruckAuswahl contextDruckAuswahl = new ContextDruckAuswahl();
                    contextDruckAuswahl.mitInfo = new B2DataElementBooleanItem(false);
                    contextDruckAuswahl.preViewTitel = preViewTitel;
                    contextDruckAuswahl.layoutDefFunc = layoutDefFunc;
                    context.getWindow().pushContext(contextDruckAuswahl);
                } else {
                    // -> wir drucken **ohne** Info.
                    new Preview().execute(null, preViewTitel, 1, 1, -1, layoutDefFunc.apply(false));
                }
            }
        } else if(opecod.equals("SHOW")) {
            // Zeile auf-/zuklappen
            if(context.openLines.contains(currentDataItem))
                context.openLines.remove(currentDataItem);
            else
                context.openLines.add((DtaHType) currentDataItem);
        } else if(opecod.equals("IFID") || opecod.equals("GOGO")) {
            // Aufruf FreiFelderDefinition

            if(opecod.equals("GOGO"))
                context.selectedItem = currentDataItem;

            // IFID and GOGO both open the free-field definition query; GOGO first makes the
            // clicked row the selection.
            ContextFidQry cfidQry = new ContextFidQry(dc);
            cfidQry.manHH.copyFrom(dc.user.getManHH());

            // DtaTyp und DtaUTyp befüllen
            cfidQry.haupttyp.setContent("   ");
            cfidQry.untertyp.setContent("   ");

            // The query starts sorted by name.
            cfidQry.sortText.setContent("Name");

            if(context.selectedItem instanceof DtaHType) {
                cfidQry.haupttyp.copyFrom(((DtaHType) context.selectedItem).pKey.haupttyp);
            } else if(context.selectedItem instanceof DtaUType) {
                // For a subtype, the main type key comes from the subtype's own key.
                cfidQry.haupttyp.copyFrom(((DtaUType) context.selectedItem).pKey.hauptTypeKey.haupttyp);
                cfidQry.untertyp.copyFrom(((DtaUType) context.selectedItem).pKey.untertyp);
            }
            cfidQry.extended.copyFrom(context.extended);
            // Every rubric visible under the current filter modes starts expanded in the query.
            Map<String, DtaRubrik> mRubrik =
                    dc.cacheManager.get(RubrikCache.class).getAll(dc.user.getManHH(), context.cacheFilterModesList);
            cfidQry.openRubrikLines.addAll(mRubrik.values());
            // Pushed directly onto the stack passed in, while the print and table dialogs are
            // pushed through the window.
            contextStack.push(cfidQry);
        } else if(opecod.equals("EXT")) {
            // Switching the view clears open rows and the selection first, because the rows and
            // their sort order change.
            resetDialog(context);
            if(context.extended.isTrue()) {
                // The filter mode follows the current state of the extended flag.
                context.cacheFilterModesList.add(CacheFilterModes.EXTENDEDVIEW);
            } else {
                context.cacheFilterModesList.remove(CacheFilterModes.EXTENDEDVIEW);
            }
            // Tabellenwerte neu füllen
            initTableValues(context);
        } else if(opecod.equals("BACK")) {
            // Throws away unsaved edits by refilling the buffers from the selection, which also
            // clears updateMode.
            resetEditFields(context);
        } else if(opecod.equals("TTB") || opecod.equals("UTB")) {
            // Springe in Tabellen
            ContextTabellen contextTabellen = new ContextTabellen();
            // TTB and UTB both open an empty ContextTabellen.
            context.getWindow().pushContext(contextTabellen);
        } else if(opecod.equals("FILT")) {
            // TableEntries neu erzeugen
            initTableValues(context);

            // ausgewähltes Element inzwischen weggefiltert, dann Selektion aufheben
            if(context.selectedItem != null) {
                // ggf. DtaHType finden, damit gegen tableValues.containsKey(checkSelected) geprüft wird
                DtaHType checkSelectedHType = null;

                // A subtype is checked by its main type first, which is looked up in HTypenCache
                // by the subtype's key.
                if(context.selectedItem instanceof DtaHType) {
                    checkSelectedHType = (DtaHType) context.selectedItem;
                } else if(context.selectedItem instanceof DtaUType) {
                    checkSelectedHType =
                            dc.cacheManager.get(HTypenCache.class).get(((DtaUType) context.selectedItem).pKey.hauptTypeKey);
                }

                // If the main type row was filtered out, the selection is cleared and the edit
                // buffers are reset.
                if (!context.tableValues.containsKey(checkSelectedHType)) {
                    // Selektion aufheben
                    context.selectedItem = context.scrollPanel.setSelectedItem(null);
                    resetEditFields(context);
                } else if(context.selectedItem instanceof DtaUType) {
                    // The main type can stay because another of its subtypes matched, so the
                    // subtype must also be found in that type's list.
                    if (!context.tableValues.get(checkSelectedHType).contains(context.selectedItem)) {
                        // Selektion aufheben
                        context.selectedItem = context.scrollPanel.setSelectedItem(null);
                        resetEditFields(context);
                    }
                }
            }
        } else {
            return false;
        }

        return true;
    }

    @Override
    public void afterExecute(B2Action action, B2DialogContext context) {
        // Action codes are trimmed before comparison, so padded codes match too.
        if(action.getActionCode().trim().equals("CC") || action.getActionCode().trim().equals("CCA")) {
            // Nach CC/CCA Tabellenwerte neu füllen und Dialog zurücksetzen
            if(action.getContext() instanceof ContextTypen) {
                // Only acts on CC/CCA actions whose own context is this dialog's context; others
                // are ignored.
                ContextTypen contextTypen = (ContextTypen) action.getContext();
                initTableValues(contextTypen);
                resetDialog(contextTypen);
            }
        }
    }


    /**
     * Gibt es Info-Einträge zu den Typen bzw. Untertypen?
     * @param selectedItem selectedItem, von dem aus zu suchen ist
     * @param extended erweiterte Ansicht
     * @return ob mindestens ein Info-Eintrag existiert
     */
    private boolean infoExists(B2DataItem selectedItem, boolean extended) {
        // Sums the TYP and UTYP entry counts; a selected subtype leaves both zero and yields
        // false.
        int anzahl = 0;

        if(selectedItem == null) {
            // Without a selection, the main type argument is empty, so all info entries for the
            // user's mandant and booking area are counted.
            anzahl = CtrlTabellen.getCount(dc.con,
                    dc.user.getMandantString(),
                    dc.user.getBucKreisString(),
                    "TYP", "", "", "", "", "", true, extended);
            anzahl += CtrlTabellen.getCount(dc.con,
                    dc.user.getMandantString(),
                    dc.user.getBucKreisString(),
                    "UTYP", "", "", "", "", "", true, extended);
        } else if(selectedItem instanceof DtaHType) {
            DtaHType dtaHType = (DtaHType) selectedItem;
            // With a main type selected, the count is narrowed by that type's key content as
            // stored, without trimming.
            anzahl = CtrlTabellen.getCount(dc.con,
                    dc.user.getMandantString(),
                    dc.user.getBucKreisString(),
                    "TYP", dtaHType.pKey.haupttyp.getContent(), "", "", "", "", true, extended);
            anzahl += CtrlTabellen.getCount(dc.con,
                    dc.user.getMandantString(),
                    dc.user.getBucKreisString(),
                    "UTYP", dtaHType.pKey.haupttyp.getContent(), "", "", "", "", true, extended);
        }

        return anzahl > 0;
    }

    /**
     * Formularfelder abhängig von SelectedItem reseten
     * @param context ContextTyp
     */
    private void resetEditFields(ContextTypen context) {
        // Both buffers are cleared first, so only the ones that fit the selection are set again;
        // with a subtype selected, dtaHType stays null.
        context.dtaHType = null;
        context.dtaUType = null;

        // Any refill ends update mode.
        context.updateMode = false;

        if(context.selectedItem == null) {
            // wenn nichts ausgewählt, dann Hauptschlüssel neu eintragen
            context.dtaHType = new DtaHType();
            // A new main type gets only the user's manHH; the user types the key.
            context.dtaHType.pKey.manHH.copyFrom(dc.user.getManHH());
            context.setFocusCandidateName("edtHTyp");
        } else if(context.selectedItem instanceof DtaHType) {
            // Hauptschlüssel ausgewählt
            context.dtaHType = (DtaHType) context.selectedItem.clone();

            // A new subtype is prefilled with the selected main type's key, and manHH is copied
            // from the user again.
            context.dtaUType = new DtaUType();
            context.dtaUType.pKey.hauptTypeKey.copyFrom(context.dtaHType.pKey);
            context.dtaUType.pKey.hauptTypeKey.manHH.copyFrom(dc.user.getManHH());
            context.setFocusCandidateName("edtUTyp");

        } else if(context.selectedItem instanceof DtaUType) {
            // A clone is edited, so cached data changes only when update writes it back.
            context.dtaUType = (DtaUType) context.selectedItem.clone();

            context.setFocusCandidateName("edtBezeichnung");
        }
    }

    /**
     * Expects scrollPanel to be set; the selection becomes whatever the panel returns after
     * deselecting.
     */
    private void resetDialog(ContextTypen context) {
        // Liste der offenen Zeilen löschen
        context.openLines.clear();
        // nichts selektiert
        context.selectedItem = context.scrollPanel.setSelectedItem(null);
        // und Edits reset
        resetEditFields(context);
    }

    /**
     * Chooses the cache and operation from the selection and opcode: with no selection only IWRT
     * inserts a main type; with a main type selected, IUPD and IDEL act on it and IWRT inserts a
     * subtype; with a subtype selected, IUPD and IDEL act on it. Other combinations return false.
     * On an exception the message becomes the status text and false is returned.
     */
    private boolean update(String opeCod, ContextTypen context) {

        /*-----------------------------------------------------------------*
         * 	Insert, Update oder Delete über die Caches
         *-----------------------------------------------------------------*/

        DialogController dc = DialogController.getInstance();
        if(context.selectedItem == null) {
            if (opeCod.equals("IWRT")) {
                HTypenCache cache = dc.cacheManager.get(HTypenCache.class);
                try {
                    // Insert
                    cache.insert(context.dtaHType);
                    context.getWindow().setStatusText(cache.getLastMessage());
                    return true;
                } catch (Exception e) {
                    // Marks the key field with 'X' so the failing field can be flagged in the
                    // form.
                    context.dtaHType.pKey.haupttyp.setFAttribut('X');
                    context.getWindow().setStatusText(e.getMessage());
                    return false;
                }
            }
        } else if(context.selectedItem instanceof DtaHType) {
            HTypenCache cache = dc.cacheManager.get(HTypenCache.class);
            if (opeCod.equals("IUPD")) {
                try {
                    // Update
                    cache.update(context.dtaHType);
                    context.getWindow().setStatusText(cache.getLastMessage());
                    return true;
                } catch (Exception e) {
                    context.dtaHType.data.bezeichnung.setFAttribut('X');
                    context.getWindow().setStatusText(e.getMessage());
                    return false;
                }
            } else if (opeCod.equals("IDEL")) {
                try {
                    // The neighbour is found before deleting, so the selection moves to the next
                    // row, or to the previous one at the end; it becomes null when no other row
                    // exists.
                    DtaHType selectedHType = cache.getNext((DtaHType)context.selectedItem, context.cacheFilterModesList);
                    if(selectedHType == null)
                        selectedHType = cache.getPrev((DtaHType)context.selectedItem, context.cacheFilterModesList);
                    // Delete
                    cache.delete(((DtaHType) context.selectedItem).pKey);
                    // Selected Item aktualisieren
                    context.selectedItem = context.scrollPanel.setSelectedItem(selectedHType);
                    context.getWindow().setStatusText(cache.getLastMessage());
                    return true;
                } catch (Exception e) {
                    context.getWindow().setStatusText(e.getMessage());
                    return false;
                }
            } else if(opeCod.equals("IWRT")) {
                // With a main type selected, IWRT inserts the subtype prefilled by resetEditFields
                // under that type.
                UTypenCache cacheUTyp = dc.cacheManager.get(UTypenCache.class);
                try {
                    // Insert
                    cacheUTyp.insert(context.dtaUType);
                    context.getWindow().setStatusText(cacheUTyp.getLastMessage());
                    return true;
                } catch (Exception e) {
                    context.getWindow().setStatusText(e.getMessage());
                    context.dtaUType.pKey.untertyp.setFAttribut('X');
                    return false;
                }
            }
        } else if(context.selectedItem instanceof DtaUType) {
            UTypenCache cache = dc.cacheManager.get(UTypenCache.class);
            if (opeCod.equals("IUPD")) {
                try {
                    // Update
                    cache.update(context.dtaUType);
                    context.getWindow().setStatusText(cache.getLastMessage());
                    return true;
                } catch (Exception e) {
                    context.getWindow().setStatusText(e.getMessage());
                    context.dtaUType.data.bezeichnung.setFAttribut('X');
                    return false;
                }
            } else if(opeCod.equals("IDEL")) {
                try {
                    // Same next-then-previous choice as for main types, within the subtype
                    // ordering of UTypenCache.
                    DtaUType selectedUType = cache.getNext((DtaUType) context.selectedItem, context.cacheFilterModesList);
                    if(selectedUType == null)
                        selectedUType = cache.getPrev((DtaUType)context.selectedItem, context.cacheFilterModesList);
                    // Delete
                    cache.delete(((DtaUType) context.selectedItem).pKey);
                    // Selected Item aktualisieren
                    context.selectedItem = context.scrollPanel.setSelectedItem(selectedUType);
                    context.getWindow().setStatusText(cache.getLastMessage());
                    return true;
                } catch (Exception e) {
                    context.getWindow().setStatusText(e.getMessage());
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Writes a main type without dialog state: no status text and no exception handling, so cache
     * errors reach the caller, and other opcodes do nothing.
     */
    public static void update(DtaHType dta, String opCode) {
        HTypenCache cache = DialogController.getInstance().cacheManager.get(HTypenCache.class);
        if(opCode.equals("IWRT")) {
            cache.insert(dta);
        } else if(opCode.equals("IUPD")) {
            cache.update(dta);
        } else if(opCode.equals("IDEL")) {
            cache.delete(dta.pKey);
        }
    }

    /**
     * Same as the main type variant, but for subtypes through UTypenCache.
     */
    public static void update(DtaUType dta, String opCode) {
        UTypenCache cache = DialogController.getInstance().cacheManager.get(UTypenCache.class);
        if(opCode.equals("IWRT")) {
            cache.insert(dta);
        } else if(opCode.equals("IUPD")) {
            cache.update(dta);
        } else if(opCode.equals("IDEL")) {
            cache.delete(dta.pKey);
        }
    }

    /**
     * Escape only cancels an edit in progress; otherwise the event goes to the base class.
     */
    @Override
    public boolean onKeyEvent(Stack<B2DialogContext> contextStack, KeyEvent e) {

        // Only unconsumed key presses count, so an event already used elsewhere does not trigger
        // BACK.
        if(e.getID() == KeyEvent.KEY_PRESSED && !e.isConsumed()) {
            if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                // im Contextstack wird der zuletzt gepushte Context gefragt, ob er im updateMode ist.
                if(((ContextTypen) contextStack.peek()).updateMode) {
                    // Back-Event fürs Formular absetzen
                    B2ActionQueue.getInstance().addAndExecute(new B2Action(contextStack.peek(), "BACK", null));
                    // Consumed so the base handling does not react to the same Escape again.
                    e.consume();
                    return true;
                }
            }
        }

        return super.onKeyEvent(contextStack, e);
    }

    /**
     * Always builds a new map whose order follows the extended flag; globalType is added first,
     * with an empty subtype list, in both branches.
     */
    private void initTableValues(ContextTypen contextTypen) {

        contextTypen.tableValues = new TreeMap<>(DtaHTypeComparator.getInstance(contextTypen.extended.isTrue()));

        // Without filter text, every main type visible under the filter modes is listed with all
        // its subtypes for the user's booking area.
        if(contextTypen.filterText.isContentEmpty()) {
            contextTypen.tableValues.put(contextTypen.globalType, new ArrayList<>());

            for(DtaHType dtaHType : dc.cacheManager.get(HTypenCache.class)
                    .getAll(dc.user.getManHH(), contextTypen.cacheFilterModesList).values()) {
                // Ebene 0: Haupttyp
                contextTypen.tableValues.put(dtaHType, new ArrayList<>());

                for(DtaUType dtaUType :  dc.cacheManager.get(UTypenCache.class)
                        .getAll(dtaHType.pKey, dc.user.getBucKreisString(), contextTypen.cacheFilterModesList).values()) {
                    // Ebene 1: Untertypen
                    contextTypen.tableValues.get(dtaHType).add(dtaUType);
                }
            }
        } else {
            // The filter is trimmed and upper-cased, and the checks upper-case the fields too, so
            // matching ignores case.
            String filter = contextTypen.filterText.getContent().trim().toUpperCase();

            contextTypen.tableValues.put(contextTypen.globalType, new ArrayList<>());
            // A main type that does not match is still scanned, because a matching subtype adds it
            // afterwards; for example, with filter "ROT", type "A1|BLAU" is missed but its subtype
            // "R1|ROT" adds "A1" with just that subtype.
            for(DtaHType dtaHType :  dc.cacheManager.get(HTypenCache.class)
                    .getAll(dc.user.getManHH(), contextTypen.cacheFilterModesList).values()) {
                // Ebene 0: Haupttyp
                if(checkIsFilterText(filter, dtaHType)) {
                    // nur die Einträge aufführen, die getroffen worden sind
                    contextTypen.tableValues.put(dtaHType, new ArrayList<>());
                }

                for(DtaUType dtaUType :  dc.cacheManager.get(UTypenCache.class)
                        .getAll(dtaHType.pKey, dc.user.getBucKreisString(), contextTypen.cacheFilterModesList).values()) {
                    // Ebene 1: Untertypen
                    if(checkIsFilterText(filter, dtaUType)) {
                        // wenn noch kein Hauptknoten angelegt worden ist, dann nun anlegen
                        if(!contextTypen.tableValues.containsKey(dtaHType)) {
                            // A matching main type already has its list; this adds the list only
                            // when the main type itself did not match.
                            contextTypen.tableValues.put(dtaHType, new ArrayList<>());
                        }
                        contextTypen.tableValues.get(dtaHType).add(dtaUType);
                    }
                }
            }
        }
    }

    /**
     * Matches against key and description joined by "|": key "A1" and description "Farbe" give
     * "A1|FARBE", so filters "A1", "FAR" and "1|F" all match.
     */
    private boolean checkIsFilterText(String filter, DtaHType dtaHType) {
        StringBuffer checkStr = new StringBuffer();
        checkStr.append(dtaHType.pKey.haupttyp.getContent().trim().toUpperCase());
        checkStr.append("|");
        checkStr.append(dtaHType.data.bezeichnung.getContent().trim().toUpperCase());
        return (checkStr.indexOf(filter) >= 0);
    }

    /**
     * Same test for subtypes, using the subtype key instead of the main type key.
     */
    private boolean checkIsFilterText(String filter, DtaUType dtaUType) {
        StringBuffer checkStr = new StringBuffer();
        checkStr.append(dtaUType.pKey.untertyp.getContent().trim().toUpperCase());
        checkStr.append("|");
        checkStr.append(dtaUType.data.bezeichnung.getContent().trim().toUpperCase());
        return (checkStr.indexOf(filter) >= 0);
    }
}
