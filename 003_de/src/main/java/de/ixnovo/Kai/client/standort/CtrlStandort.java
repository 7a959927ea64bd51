/*
 * Drives a location dialog with three levels, buildings (DtaGebaeude), floors (DtaEtage) and rooms
 * (DtaRaum), kept in GebaeudeCache, EtageCache and RaumCache. handleContext dispatches operation
 * codes for the ContextStandort on top of the context stack. initGebaeudeList rebuilds the nested
 * tableValues tree from the three caches, narrowed by filter text and filter modes when these are
 * set. The selectedItem decides which level is edited: resetEditFields prepares records for the
 * selected level and the one below it, and update writes them back through the matching cache.
 * Dialog state lives in the ContextStandort, so every write, filter or view change is followed by
 * a rebuild and an edit-field reset.
 */
package de.ixnovo.Kai.client.standort;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.cache.EtageCache;
import de.ixnovo.Kai.cache.GebaeudeCache;
import de.ixnovo.Kai.cache.RaumCache;
import de.ixnovo.Kai.cache.TabellenCache;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.client.barcodes.ContextBarcodes;
import de.ixnovo.Kai.client.druckAuswahlStammInfo.ContextDruckAuswahl;
import de.ixnovo.Kai.client.tabellen.ContextTabellen;
import de.ixnovo.Kai.client.tabellen.CtrlTabellen;
import de.ixnovo.Kai.data.DtaEtage;
import de.ixnovo.Kai.data.DtaGebaeude;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaRaum;
import de.ixnovo.Kai.data.DtaTabellenSKey;
import de.ixnovo.Kai.pojo.Standort1;
import de.ixnovo.Kai.print.layouts.LayoutStammStandort;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.utils.comparator.DtaEtageComparator;
import de.ixnovo.Kai.utils.comparator.DtaGebaeudeComparator;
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

/**
 * Sub-controller for ContextStandort dialogs; the static update overloads further down run the
 * same cache writes without any dialog state.
 */
@Component
public class CtrlStandort extends SubCtrl {

    /**
     * Injected by Spring and used only when the DRUC branch builds LayoutStammStandort print
     * layouts.
     */
    @Autowired
    private ServiceProvider serviceProvider;

    public CtrlStandort() {
        super(ContextStandort.class);
    }

    /**
     * Prepares a freshly pushed context: mandant data from the user's Buckr parameters, edit
     * fields for the current selection, extended view off, an empty filter mode list, the location
     * tree, and three show flags telling whether TabellenCache has entries for the keys "GEB-X",
     * "ETA-X" and "RAU-X".
     */
    @Override
    public void onInitContext(String opecod, B2DialogContext context, B2DialogContext newContext) throws ServiceException {
        ContextStandort contextStandort = (ContextStandort) newContext;

        contextStandort.dtaMandant = PojoConverter.convertToDataGroup(dc.user.getBuckrParams(), DtaMandant.class);

        // With no selection this prepares an empty DtaGebaeude for entering a new building.
        resetEditFields(contextStandort);
        contextStandort.extended.setFalse();
        // The list must exist before initGebaeudeList runs, because every cache getAll call
        // receives it.
        contextStandort.cacheFilterModesList = new ArrayList<>();
        initGebaeudeList(contextStandort);

        // One key object serves all three lookups; only key1 changes while manHH stays the mandant
        // key, and a size above zero sets the matching show flag.
        DtaTabellenSKey dtaTabellenSKey = new DtaTabellenSKey();
        dtaTabellenSKey.manHH.copyFrom(contextStandort.dtaMandant.pKey);
        dtaTabellenSKey.key1.fromExternalString("GEB-X");
        contextStandort.showGebaeudeInfo = dc.cacheManager.get(TabellenCache.class).size(dtaTabellenSKey) > 0;

        dtaTabellenSKey.key1.fromExternalString("ETA-X");
        contextStandort.showEtagenInfo = dc.cacheManager.get(TabellenCache.class).size(dtaTabellenSKey) > 0;

        dtaTabellenSKey.key1.fromExternalString("RAU-X");
        contextStandort.showRaumInfo = dc.cacheManager.get(TabellenCache.class).size(dtaTabellenSKey) > 0;
    }

    @Override
    public boolean handleContext(String opecod, B2DataItem currentDataItem, Stack<B2DialogContext> contextStack) throws Exception {
        // Acts only when the topmost context is a ContextStandort; any other context, or an
        // unknown operation code, returns false to mark it as not handled here.
        if (contextStack.peek() instanceof ContextStandort) {
            ContextStandort context = (ContextStandort) contextStack.peek();
            // Only a successful write rebuilds the tree and resets the edit fields; after a
            // failure the user's input and the field marked 'X' remain for correction.
            if (opecod.equals("IWRT") || opecod.equals("IUPD") || opecod.equals("IDEL")) {
                if (update(opecod, context)) {
                    initGebaeudeList(context);
                    resetEditFields(context);
                }
            } else if (opecod.equals("SHAL")) {
                // SHAL opens or closes all buildings by count alone: with 5 buildings in the list
                // and 3 open, 3 != 5, so all 5 are opened; a second SHAL finds 5 == 5 and clears
                // the set.
                Map<String, DtaGebaeude> map = dc.cacheManager.get(GebaeudeCache.class).getAll(dc.user.getManHH(), context.cacheFilterModesList);
                // prüfen, ob alle Gebäude ein- oder ausgelappt werden sollen
                if (context.openLinesGeb.size() == map.size())
                    context.openLinesGeb.clear();
                else {
                    context.openLinesGeb.clear();
                    context.openLinesGeb.addAll(map.values());
                }
                // Rebuilt so the tree matches the new open set.
                initGebaeudeList(context);
            } else if (opecod.equals("GO")) {
                // The clicked item becomes the selection, which fixes the level that later IMOD,
                // IWRT, IUPD and IDEL work on.
                context.selectedItem = currentDataItem;
                resetEditFields(context);
            } else if (opecod.equals("DRUC")) {
                // The printout is extended when the user's Buckr value is not "0000" or the
                // extended view is switched on.
                boolean extended = !dc.user.getBuckr().getBuckr().equals("0000") || context.extended.isTrue();
                String preViewTitel = "";
                ThrowingFunction<Boolean, B2LayoutDef> layoutDefFunc = null;
                // With no selection the whole list prints under the mandant's building label; with
                // a building selected, that building goes to the layout as a Standort1 pojo under
                // the floor label. The layout is a function of mitInfo so that it can be built
                // later with or without info.
                if (context.selectedItem == null) {
                    preViewTitel = context.dtaMandant.data.bezeichnungGebaeude.getContent().trim();
                    layoutDefFunc = (mitInfo) -> new LayoutStammStandort(serviceProvider, dc.user.getUser(), dc.user.getBuckr(), null, extended, mitInfo, null);
                } else if (context.selectedItem instanceof DtaGebaeude) {
                    preViewTitel = context.dtaMandant.data.bezeichnungEtage.getContent().trim();
                    layoutDefFunc = (mitInfo) -> new LayoutStammStandort(serviceProvider, dc.user.getUser(), dc.user.getBuckr(), PojoConverter.convertToPojo((B3DataGroupItem) context.selectedItem, new Standort1()), extended, mitInfo, null);
                } else
                    context.getWindow().setStatusText("Drucken nur auf " + context.dtaMandant.data.bezeichnungGebaeude.getContent().trim() + "-Ebene möglich.");
                // A null layout function means a floor or room was selected, and only the status
                // text has been set.
                if (layoutDefFunc != null) {
                    // When table entries exist, a print choice dialog is pushed with mitInfo
                    // preset to false; otherwise the preview opens directly without info.
                    // infoExists receives only the extended-view flag, not the combined extended
                    // value computed above.
                    if (infoExists(context.selectedItem, context.extended.isTrue())) {
                        ContextDruckAuswahl contextDruckAuswahl = new ContextDruckAuswahl();
                        contextDruckAuswahl.mitInfo = new B2DataElementBooleanItem(false);
                        contextDruckAuswahl.preViewTitel = preViewTitel;
                        contextDruckAuswahl.layoutDefFunc = layoutDefFunc;
                        context.getWindow().pushContext(contextDruckAuswahl);
                    } else
                        new Preview().execute(null, preViewTitel, 1, 1, -1, layoutDefFunc.apply(false));
                }
            } else if (opecod.equals("IMOD")) {
                // IMOD switches to update mode, which also makes Escape send BACK (see
                // onKeyEvent), and copies the selected record into the edit record of its own
                // level.
                context.updateMode = true;
                if (context.selectedItem instanceof DtaGebaeude)
                    context.dtaGebaeude.copyFrom(context.selectedItem);
                else if (context.selectedItem instanceof DtaEtage)
                    context.dtaEtage.copyFrom(context.selectedItem);
                else if (context.selectedItem instanceof DtaRaum)
                    context.dtaRaum.copyFrom(context.selectedItem);

                // Focus goes to the description field, because in update mode the keys of the
                // selected record are shown, not entered.
                context.setFocusCandidateName("edtBezeichnung");
            } else if (opecod.equals("SHOW")) {
                // SHOW toggles a single building or floor between open and closed; rooms have no
                // children and are ignored, and the tree itself is not rebuilt.
                if (currentDataItem instanceof DtaGebaeude) {
                    if (context.openLinesGeb.contains(currentDataItem))
                        context.openLinesGeb.remove(currentDataItem);
                    else
                        context.openLinesGeb.add((DtaGebaeude) currentDataItem);
                } else if (currentDataItem instanceof DtaEtage) {
                    if (context.openLinesEta.contains(currentDataItem))
                        context.openLinesEta.remove(currentDataItem);
                    else
                        context.openLinesEta.add((DtaEtage) currentDataItem);
                }
            } else if (opecod.equals("EXT")) {
                // resetDialog first clears open lines and the selection. The extended flag then
                // selects the comparators in initGebaeudeList and adds or removes the EXTENDEDVIEW
                // filter mode passed to every cache query.
                resetDialog(context);
                if (context.extended.isTrue())
                    context.cacheFilterModesList.add(CacheFilterModes.EXTENDEDVIEW);
                else
                    context.cacheFilterModesList.remove(CacheFilterModes.EXTENDEDVIEW);
                initGebaeudeList(context);
            } else if (opecod.equals("BACK")) {
                // BACK leaves update mode by rebuilding the edit records from the unchanged
                // selection.
                resetEditFields(context);
            } else if (opecod.equals("GTB") || opecod.equals("ETB") || opecod.equals("RTB")) {
                // GTB, ETB and RTB all push the same table dialog.
                ContextTabellen contextTabellen = new ContextTabellen();
                context.getWindow().pushContext(contextTabellen);
            } else if (opecod.equals("BARCO")) {
                ContextBarcodes contextBarcodes = new ContextBarcodes();
                context.getWindow().pushContext(contextBarcodes);
            } else if (opecod.equals("FILT")) {
                // FILT rebuilds the tree with the new filter text, then clears the selection if it
                // no longer appears in it. Example: a selected room whose floor still matches but
                // which does not match itself is absent from that floor's room list, so the
                // selection is cleared.
                initGebaeudeList(context);
                if (context.selectedItem != null) {
                    DtaGebaeude checkSelectedGebaeude = null;
                    if (context.selectedItem instanceof DtaGebaeude) {
                        checkSelectedGebaeude = (DtaGebaeude) context.selectedItem;
                        if (!context.tableValues.containsKey(checkSelectedGebaeude)) {
                            // setSelectedItem(null) clears the panel selection, and its return
                            // value becomes the new selectedItem.
                            context.selectedItem = context.scrollPanel.setSelectedItem(null);
                            resetEditFields(context);
                        }
                    } else if (context.selectedItem instanceof DtaEtage) {
                        // A floor is checked through its building, fetched from the cache by the
                        // floor key, and then through that building's floor map.
                        checkSelectedGebaeude = dc.cacheManager.get(GebaeudeCache.class).get(((DtaEtage) context.selectedItem).pKey.gebaeudeKey);
                        if (checkSelectedGebaeude == null || !context.tableValues.containsKey(checkSelectedGebaeude)) {
                            context.selectedItem = context.scrollPanel.setSelectedItem(null);
                            resetEditFields(context);
                        } else {
                            DtaEtage checkSelectedEtage = (DtaEtage) context.selectedItem;
                            if (checkSelectedEtage == null || !context.tableValues.get(checkSelectedGebaeude).containsKey(checkSelectedEtage)) {
                                context.selectedItem = context.scrollPanel.setSelectedItem(null);
                                resetEditFields(context);
                            }
                        }
                    } else if (context.selectedItem instanceof DtaRaum) {
                        // A room is checked in three steps: its building in tableValues, its floor
                        // in that building's map, then the room in the floor's room list.
                        checkSelectedGebaeude = dc.cacheManager.get(GebaeudeCache.class).get(((DtaRaum) context.selectedItem).pKey.etageKey.gebaeudeKey);
                        if (!context.tableValues.containsKey(checkSelectedGebaeude)) {
                            context.selectedItem = context.scrollPanel.setSelectedItem(null);
                            resetEditFields(context);
                        } else {
                            DtaEtage checkSelectedEtage = dc.cacheManager.get(EtageCache.class).get(((DtaRaum) context.selectedItem).pKey.etageKey);
                            if (checkSelectedEtage == null || !context.tableValues.get(checkSelectedGebaeude).containsKey(checkSelectedEtage)) {
                                context.selectedItem = context.scrollPanel.setSelectedItem(null);
                                resetEditFields(context);
                            } else if (!context.tableValues.get(checkSelectedGebaeude).get(checkSelectedEtage).contains(context.selectedItem)) {
                                context.selectedItem = context.scrollPanel.setSelectedItem(null);
                                resetEditFields(context);
                            }
                        }
                    }
                }
            } else
                return false;
            return true;
        } else
            return false;
    }

    @Override
    public void afterExecute(B2Action action, B2DialogContext context) {
        // After a "CC" or "CCA" action on a ContextStandort the tree is rebuilt and the dialog
        // reset, so open lines and selection start over.
        if ((action.getActionCode().trim().equals("CC") || action.getActionCode().trim().equals("CCA")) && action.getContext() instanceof ContextStandort) {
            ContextStandort contextStandort = (ContextStandort) action.getContext();
            initGebaeudeList(contextStandort);
            resetDialog(contextStandort);
        }
    }

    //--------------------------------------------------------------------------
    // boolean infoExists(B2DataItem selectedItem, boolean extended)
    /// Prüft, ob zu der Auswahl Tabelleninformationen vorhanden sind.
    /// @param selectedItem selektiertes Objekt aus dem Dialog
    /// @param extended erweiterte Ansicht
    /// @return true, wenn es Tabelleneinträge gibt
    //--------------------------------------------------------------------------
    private boolean infoExists(B2DataItem selectedItem, boolean extended) {
        // Sums CtrlTabellen.getCount over the types GEB, ETA and RAU. With no selection the key
        // arguments are empty; with a building, its code narrows all three counts. Any other
        // selection leaves the sum at 0. Example: 0 GEB + 2 ETA + 0 RAU = 2, so the result is
        // true.
        int anzahl = 0;
        if (selectedItem == null) {
            anzahl = CtrlTabellen.getCount(dc.con, dc.user.getMandantString(), dc.user.getBucKreisString(), "GEB", "", "", "", "", "", true, extended);
            anzahl += CtrlTabellen.getCount(dc.con, dc.user.getMandantString(), dc.user.getBucKreisString(), "ETA", "", "", "", "", "", true, extended);
            anzahl += CtrlTabellen.getCount(dc.con, dc.user.getMandantString(), dc.user.getBucKreisString(), "RAU", "", "", "", "", "", true, extended);
        } else if (selectedItem instanceof DtaGebaeude) {
            DtaGebaeude dtaGebaeude = (DtaGebaeude) selectedItem;
            anzahl = CtrlTabellen.getCount(dc.con, dc.user.getMandantString(), dc.user.getBucKreisString(), "GEB", dtaGebaeude.pKey.gebaeude.getContent(), "", "", "", "", true, extended);
            anzahl += CtrlTabellen.getCount(dc.con, dc.user.getMandantString(), dc.user.getBucKreisString(), "ETA", dtaGebaeude.pKey.gebaeude.getContent(), "", "", "", "", true, extended);
            anzahl += CtrlTabellen.getCount(dc.con, dc.user.getMandantString(), dc.user.getBucKreisString(), "RAU", dtaGebaeude.pKey.gebaeude.getContent(), "", "", "", "", true, extended);
        }
        return anzahl > 0;
    }

    /**
     * Every call starts from no edit records and update mode off, then fills them by selection
     * level. None gives a new building; a building gives its clone plus a new floor keyed to it; a
     * floor gives its clone plus a new room keyed to it; a room gives only its clone.
     */
    private void resetEditFields(ContextStandort context) {
        context.dtaGebaeude = null;
        context.dtaEtage = null;
        context.dtaRaum = null;
        context.updateMode = false;
        if (context.selectedItem == null) {
            context.dtaGebaeude = new DtaGebaeude();
            context.dtaGebaeude.pKey.manHH.copyFrom(dc.user.getManHH());
            // The focus candidate names the first input field of the record about to be entered.
            context.setFocusCandidateName("edtGebaeude");
        } else if (context.selectedItem instanceof DtaGebaeude) {
            context.dtaGebaeude = (DtaGebaeude) ((DtaGebaeude) context.selectedItem).clone();
            context.dtaEtage = new DtaEtage();
            context.dtaEtage.pKey.gebaeudeKey.copyFrom(context.dtaGebaeude.pKey);
            // manHH is set after the whole key is taken over, so the user's manHH replaces
            // whatever the building key held.
            context.dtaEtage.pKey.gebaeudeKey.manHH.copyFrom(dc.user.getManHH());
            context.setFocusCandidateName("edtEtage");
        } else if (context.selectedItem instanceof DtaEtage) {
            context.dtaEtage = (DtaEtage) ((DtaEtage) context.selectedItem).clone();
            context.dtaRaum = new DtaRaum();
            context.dtaRaum.pKey.etageKey.copyFrom(context.dtaEtage.pKey);
            // For a room the mandant sits two levels deep, in etageKey.gebaeudeKey.
            context.dtaRaum.pKey.etageKey.gebaeudeKey.manHH.copyFrom(dc.user.getManHH());
            context.setFocusCandidateName("edtRaum");
        } else if (context.selectedItem instanceof DtaRaum) {
            context.dtaRaum = (DtaRaum) ((DtaRaum) context.selectedItem).clone();
            context.setFocusCandidateName("edtBezeichnung");
        }
    }

    /**
     * Shared by EXT and afterExecute: closes every building and floor line and drops the selection
     * before the edit fields are rebuilt.
     */
    private void resetDialog(ContextStandort context) {
        // Dialog neu initialisieren
        context.openLinesGeb.clear();
        context.openLinesEta.clear();
        context.selectedItem = context.scrollPanel.setSelectedItem(null);
        resetEditFields(context);
    }

    /**
     * Dispatches on the selection level. With none, only IWRT (insert a building) applies. A
     * building, floor or room takes IUPD and IDEL on itself, and a building or floor also takes
     * IWRT to insert a child. The result is true only when the cache call succeeded; any other
     * combination returns false. On failure the offending key or description field is marked 'X'
     * and the exception message is shown.
     */
    private boolean update(String opeCod, ContextStandort context) throws Exception {
        DialogController dc = DialogController.getInstance();
        if (context.selectedItem == null) {
            if (opeCod.equals("IWRT")) {
                GebaeudeCache cache = dc.cacheManager.get(GebaeudeCache.class);
                try {
                    cache.insert(context.dtaGebaeude);
                    context.getWindow().setStatusText(cache.getLastMessage());
                    return true;
                } catch (Exception e) {
                    // Marks the building key field, since a failed insert is reported against the
                    // key the user entered.
                    context.dtaGebaeude.pKey.gebaeude.setFAttribut('X');
                    context.getWindow().setStatusText(e.getMessage());
                    return false;
                }
            }
        } else if (context.selectedItem instanceof DtaGebaeude) {
            GebaeudeCache cache = dc.cacheManager.get(GebaeudeCache.class);
            if (opeCod.equals("IUPD")) {
                try {
                    cache.update(context.dtaGebaeude);
                    context.getWindow().setStatusText(cache.getLastMessage());
                    return true;
                } catch (Exception e) {
                    context.dtaGebaeude.data.bezeichnung.setFAttribut('X');
                    context.getWindow().setStatusText(e.getMessage());
                    return false;
                }
            } else if (opeCod.equals("IDEL")) {
                try {
                    // The neighbour to select afterwards is looked up under the same filter modes
                    // before the delete, taking the next one or, for the last entry, the previous
                    // one. When both are null the selection becomes whatever setSelectedItem(null)
                    // returns.
                    DtaGebaeude selectedGebaeude = cache.getNext((DtaGebaeude) context.selectedItem, context.cacheFilterModesList);
                    if (selectedGebaeude == null)
                        selectedGebaeude = cache.getPrev((DtaGebaeude) context.selectedItem, context.cacheFilterModesList);
                    cache.delete(((DtaGebaeude) context.selectedItem).pKey);
                    context.selectedItem = context.scrollPanel.setSelectedItem(selectedGebaeude);
                    context.getWindow().setStatusText(cache.getLastMessage());
                    return true;
                } catch (Exception e){
                    context.getWindow().setStatusText(e.getMessage());
                    return false;
                }
            } else if (opeCod.equals("IWRT")) {
                // With a building selected, IWRT inserts the new floor that resetEditFields keyed
                // to that building.
                EtageCache cacheEtage = dc.cacheManager.get(EtageCache.class);
                try {
                    cacheEtage.insert(context.dtaEtage);
                    context.getWindow().setStatusText(cacheEtage.getLastMessage());
                    return true;
                } catch (Exception e) {
                    context.dtaEtage.pKey.etage.setFAttribut('X');
                    context.getWindow().setStatusText(e.getMessage());
                    return false;
                }
            }
        } else if (context.selectedItem instanceof DtaEtage) {
            EtageCache cache = dc.cacheManager.get(EtageCache.class);
            if (opeCod.equals("IUPD")) {
                try {
                    cache.update(context.dtaEtage);
                    context.getWindow().setStatusText(cache.getLastMessage());
                    return true;
                } catch (Exception e){
                    context.dtaEtage.data.bezeichnung.setFAttribut('X');
                    context.getWindow().setStatusText(e.getMessage());
                    return false;
                }
            } else if (opeCod.equals("IDEL")) {
                try {
                    // Same neighbour rule as for buildings, applied to floors.
                    DtaEtage selectedEtage = cache.getNext((DtaEtage) context.selectedItem, context.cacheFilterModesList);
                    if (selectedEtage == null)
                        selectedEtage = cache.getPrev((DtaEtage) context.selectedItem, context.cacheFilterModesList);
                    cache.delete(((DtaEtage) context.selectedItem).pKey);
                    context.selectedItem = context.scrollPanel.setSelectedItem(selectedEtage);
                    context.getWindow().setStatusText(cache.getLastMessage());
                    return true;
                } catch (Exception e) {
                    context.getWindow().setStatusText(e.getMessage());
                    return false;
                }
            } else if (opeCod.equals("IWRT")) {
                // With a floor selected, IWRT inserts the new room keyed to that floor.
                RaumCache cacheRaum = dc.cacheManager.get(RaumCache.class);
                try {
                    cacheRaum.insert(context.dtaRaum);
                    context.getWindow().setStatusText(cacheRaum.getLastMessage());
                    return true;
                } catch (Exception e) {
                    context.dtaRaum.pKey.raum.setFAttribut('X');;
                    context.getWindow().setStatusText(e.getMessage());
                    return false;
                }
            }
        } else if (context.selectedItem instanceof DtaRaum) {
            RaumCache cache = dc.cacheManager.get(RaumCache.class);
            if (opeCod.equals("IUPD")) {
                try {
                    cache.update(context.dtaRaum);
                    context.getWindow().setStatusText(cache.getLastMessage());
                    return true;
                } catch (Exception e){
                    context.dtaRaum.data.bezeichnung.setFAttribut('X');
                    context.getWindow().setStatusText(e.getMessage());
                    return false;
                }
            } else if (opeCod.equals("IDEL")) {
                try {
                    // Same neighbour rule, applied to rooms.
                    DtaRaum selectedRaum = cache.getNext((DtaRaum) context.selectedItem, context.cacheFilterModesList);
                    if (selectedRaum == null)
                        selectedRaum = cache.getPrev((DtaRaum) context.selectedItem, context.cacheFilterModesList);
                    cache.delete(((DtaRaum) context.selectedItem).pKey);
                    context.selectedItem = context.scrollPanel.setSelectedItem(selectedRaum);
                    context.getWindow().setStatusText(cache.getLastMessage());
                    return true;
                } catch (Exception e) {
                    context.getWindow().setStatusText(e.getMessage());
                    return false;
                }
            }
        }
        // Reached for code and level combinations that have no write, for example IUPD with no
        // selection, so the caller skips the rebuild.
        return false;
    }

    /**
     * Static write for a building without dialog state: no status text and no field marking, and
     * cache exceptions reach the caller. "ADEL" is handled like "IDEL" and passed on to delete;
     * other codes do nothing.
     */
    public static void update(DtaGebaeude dta, String opCode) {
        GebaeudeCache cache = DialogController.getInstance().cacheManager.get(GebaeudeCache.class);
        if (opCode.equals("IWRT"))
            cache.insert(dta);
        else if (opCode.equals("IUPD"))
            cache.update(dta);
        else if (opCode.equals("IDEL") || opCode.equals("ADEL"))
            cache.delete(dta.pKey, opCode);
    }

    /**
     * Same dispatch for floors, including the op code passed to delete.
     */
    public static void update(DtaEtage dta, String opCode) {
        EtageCache cache = DialogController.getInstance().cacheManager.get(EtageCache.class);
        if (opCode.equals("IWRT"))
            cache.insert(dta);
        else if (opCode.equals("IUPD"))
            cache.update(dta);
        else if (opCode.equals("IDEL") || opCode.equals("ADEL"))
            cache.delete(dta.pKey, opCode);
    }

    /**
     * Same dispatch for rooms; here delete receives only the key.
     */
    public static void update(DtaRaum dta, String opCode) {
        RaumCache cache = DialogController.getInstance().cacheManager.get(RaumCache.class);
        if (opCode.equals("IWRT"))
            cache.insert(dta);
        else if (opCode.equals("IUPD"))
            cache.update(dta);
        else if( opCode.equals("IDEL") || opCode.equals("ADEL"))
            cache.delete(dta.pKey);
    }

    /**
     * Escape pressed in update mode queues and runs BACK on the top context and consumes the
     * event; other keys go to the base class. The cast expects a ContextStandort on top of the
     * stack.
     */
    @Override
    public boolean onKeyEvent(Stack<B2DialogContext> contextStack, KeyEvent e) {
        if (e.getID() == KeyEvent.KEY_PRESSED
                && !e.isConsumed()
                && e.getKeyCode() == KeyEvent.VK_ESCAPE
                && ((ContextStandort)contextStack.peek()).updateMode) {
            B2ActionQueue.getInstance().addAndExecute(new B2Action(contextStack.peek(), "BACK", null));
            e.consume();
            return true;
        }
        return super.onKeyEvent(contextStack, e);
    }

    private void initGebaeudeList(ContextStandort context) {
        // A new map is built on every call, so an item's open state survives only through the
        // openLines sets. Building and floor order come from comparators chosen by the extended
        // flag.
        context.tableValues = new TreeMap<>(DtaGebaeudeComparator.getInstance(context.extended.isTrue()));
        // Without filter text every building, floor and room from the caches goes in, under the
        // current filter modes.
        if (context.filterText.isContentEmpty()) {
            for (DtaGebaeude dtaGebaeude : dc.cacheManager.get(GebaeudeCache.class).getAll(dc.user.getManHH(), context.cacheFilterModesList).values()) {
                context.tableValues.put(dtaGebaeude, new TreeMap<>(DtaEtageComparator.getInstance(context.extended.isTrue())));
                for (DtaEtage dtaEtage : dc.cacheManager.get(EtageCache.class).getAll(dtaGebaeude.pKey, dc.user.getBucKreisString(), context.cacheFilterModesList).values()) {
                    context.tableValues.get(dtaGebaeude).put(dtaEtage, new ArrayList<>());
                    for (DtaRaum dtaRaum : dc.cacheManager.get(RaumCache.class).getAll(dtaEtage.pKey, dc.user.getBucKreisString(), context.cacheFilterModesList).values())
                        context.tableValues.get(dtaGebaeude).get(dtaEtage).add(dtaRaum);
                }
            }
        } else {
            // With filter text, an entry is kept if it matches itself or if any entry below it
            // matches, and parents are created on demand. Example: for filter "2", a building
            // "A|HAUPTHAUS" fails, but its floor "2|OG" matches, so A is added holding only that
            // floor, and the floor lists only rooms that match "2".
            String filter = context.filterText.getContent().trim().toUpperCase();
            for (DtaGebaeude dtaGebaeude : dc.cacheManager.get(GebaeudeCache.class).getAll(dc.user.getManHH(), context.cacheFilterModesList).values()) {
                // A matching building is added even when no floor matches, and then shows with an
                // empty floor map.
                if (checkIsFilterText(filter, dtaGebaeude))
                    context.tableValues.put(dtaGebaeude, new TreeMap<>(DtaEtageComparator.getInstance(context.extended.isTrue())));
                for (DtaEtage dtaEtage : dc.cacheManager.get(EtageCache.class).getAll(dtaGebaeude.pKey, dc.user.getBucKreisString(), context.cacheFilterModesList).values()) {
                    if (checkIsFilterText(filter, dtaEtage)) {
                        if (!context.tableValues.containsKey(dtaGebaeude))
                            context.tableValues.put(dtaGebaeude, new TreeMap<>(DtaEtageComparator.getInstance(context.extended.isTrue())));
                        context.tableValues.get(dtaGebaeude).put(dtaEtage, new ArrayList<>());
                    }
                    for (DtaRaum dtaRaum : dc.cacheManager.get(RaumCache.class).getAll(dtaEtage.pKey, dc.user.getBucKreisString(), context.cacheFilterModesList).values()) {
                        if (checkIsFilterText(filter, dtaRaum)) {
                            if (!context.tableValues.containsKey(dtaGebaeude))
                                context.tableValues.put(dtaGebaeude, new TreeMap<>(DtaEtageComparator.getInstance(context.extended.isTrue())));
                            if (!context.tableValues.get(dtaGebaeude).containsKey(dtaEtage))
                                context.tableValues.get(dtaGebaeude).put(dtaEtage, new ArrayList<>());
                            context.tableValues.get(dtaGebaeude).get(dtaEtage).add(dtaRaum);
                        }
                    }
                }
            }
        }
    }

    /**
     * Matches against "CODE|BEZEICHNUNG" in upper case. The separator stops a filter from spanning
     * the end of the code and the start of the description: for code "B1" and description "LAGER",
     * "LAG" is found but "1L" is not.
     */
    private boolean checkIsFilterText(String filter, DtaGebaeude dtaGebaeude) {
        StringBuffer cmpValue = new StringBuffer();
        cmpValue.append(dtaGebaeude.pKey.gebaeude.getContent().trim().toUpperCase());
        cmpValue.append("|");
        cmpValue.append(dtaGebaeude.data.bezeichnung.getContent().trim().toUpperCase());
        return cmpValue.indexOf(filter) >= 0;
    }

    /**
     * Same matching rule for a floor's code and description.
     */
    private boolean checkIsFilterText(String filter, DtaEtage dtaEtage) {
        StringBuffer cmpValue = new StringBuffer();
        cmpValue.append(dtaEtage.pKey.etage.getContent().trim().toUpperCase());
        cmpValue.append("|");
        cmpValue.append(dtaEtage.data.bezeichnung.getContent().trim().toUpperCase());
        return cmpValue.indexOf(filter) >= 0;
    }

    /**
     * Same matching rule for a room's code and description.
     */
    private boolean checkIsFilterText(String filter, DtaRaum dtaRaum) {
        StringBuffer cmpValue = new StringBuffer();
        cmpValue.append(dtaRaum.pKey.raum.getContent().trim().toUpperCase());
        cmpValue.append("|");
        cmpValue.append(dtaRaum.data.bezeichnung.getContent().trim().toUpperCase());
        return cmpValue.indexOf(filter) >= 0;
    }
}
