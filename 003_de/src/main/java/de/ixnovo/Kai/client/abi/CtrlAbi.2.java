package de.ixnovo.Kai.client.abi;
import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.cache.AbiBereichCache;
import de.ixnovo.Kai.cache.AbiStammCache;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.client.inventar.ContextInv;
import de.ixnovo.Kai.data.DtaAbiStamm;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaErgListe;
import de.ixnovo.Kai.data.DtaErgListeSKey01;
import de.ixnovo.Kai.data.DtaZaehlListe;
import de.ixnovo.Kai.data.DtaZaehlListeData;
import de.ixnovo.Kai.data.DtaZaehlListePKey;
import de.ixnovo.Kai.utils.comparator.DtaAbiStammComparator;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.B2DialogWindow;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import de.ixnovo.jGoodies.table.model.XmlTableModel;
import java.text.ParseException;
import java.util.Collections;
import java.util.Map;
import java.util.Stack;
import java.util.TreeSet;
import javax.swing.JOptionPane;
import org.springframework.stereotype.Component;

@Component
public class CtrlAbi extends SubCtrl {

    @Override
    public void onUpdateContext(String opecod, B2DialogContext oldContext, B2DialogContext newContext) throws Exception {
        if (newContext instanceof ContextAufnahme) {
            ContextAufnahme contextAufnahme = (ContextAufnahme) newContext;

            if (oldContext instanceof ContextInv) {
                ContextInv contextInv = (ContextInv) oldContext;
                // realOpcode falls back to the opcode of this transition when the inventory dialog
                // did not record one. The equals checks below can then never meet null.
                if (contextInv.realOpcode == null)
                    contextInv.realOpcode = opecod;
                // Only IWRI (new record) and IUPI (update) carry the inventory data into the count
                // list. Any other code leaves the Aufnahme context untouched.
                if (contextInv.realOpcode.equals("IWRI") || contextInv.realOpcode.equals("IUPI")) {
                    DtaZaehlListePKey zlk = contextAufnahme.editItem.pKey;
                    DtaZaehlListeData zld = contextAufnahme.editItem.data;
                    zlk.gangkey.copyFrom(contextAufnahme.gang.pKey);
                    zlk.nummer.copyFrom(contextInv.inv.pKey.nummer);
                    zld.fremdschluessel.copyFrom(contextInv.inv.data.fremdschluessel);
                    zld.bezeichnung.copyFrom(contextInv.inv.data.bez);
                    zld.istgebaeude.copyFrom(contextInv.inv.data.gebaeude);
                    zld.istetage.copyFrom(contextInv.inv.data.etage);
                    zld.istraum.copyFrom(contextInv.inv.data.raum);
                    zld.istmenge.copyFrom(contextInv.inv.data.menge);
                    zld.einheit.copyFrom(contextInv.inv.data.einheit);
                    zld.withFoto.copyFrom(contextInv.inv.data.withFoto);
                    // Only a new record is marked "X" in neu. An update keeps whatever neu held.
                    if (contextInv.realOpcode.equals("IWRI")) {
                        zld.neu.setContent("X");
                    }

                    // The count list is written with IWRT whether the record was new or updated.
                    // The input number is then cleared so the next scan starts empty.
                    updateZaehlliste("IWRT", contextAufnahme);

                    contextAufnahme.nummer.fromExternalString("");

                    resetAufnahmeDialog(contextAufnahme);

                    // Here the original opcode is tested, not realOpcode. The location and org
                    // defaults are kept for the next entry only when this transition itself is
                    // IWRI. copyFrom(null) clears lastInvData first, so no field from an older
                    // entry survives.
                    if (opecod.equals("IWRI")) {
                        contextAufnahme.lastInvData.copyFrom(null);
                        contextAufnahme.lastInvData.gebaeude.copyFrom(contextInv.inv.data.gebaeude);
                        contextAufnahme.lastInvData.etage.copyFrom(contextInv.inv.data.etage);
                        contextAufnahme.lastInvData.raum.copyFrom(contextInv.inv.data.raum);
                        contextAufnahme.lastInvData.orgEinheit.copyFrom(contextInv.inv.data.orgEinheit);
                        contextAufnahme.lastInvData.bereich.copyFrom(contextInv.inv.data.bereich);
                        contextAufnahme.lastInvData.datumZugang.copyFrom(contextInv.inv.data.datumZugang);
                        dc.addToInventarStack(contextInv.inv);
                    }
                }
            } else if (oldContext instanceof ContextInventarSelect) {
                ContextInventarSelect contextInventarSelect = (ContextInventarSelect) oldContext;
                if (opecod.equals("UEBE")) {
                    contextAufnahme.selectedItem = (DtaZaehlListe) contextInventarSelect.selectedItem;
                    selectZaehlSatz(contextAufnahme);
                } else if (opecod.equals("CNCL")) {
                    resetAufnahmeDialog(contextAufnahme);
                }
            }
        } else if (newContext instanceof ContextNachQry) {
            ContextNachQry contextNachQry = (ContextNachQry) newContext;

            if (oldContext instanceof ContextNach) {
                initShowExpIgnNeu(contextNachQry);
            }

            // The result heads are reloaded from the server. Only entries whose keys already exist
            // in the context map are refreshed in place. New keys are not added and vanished keys
            // keep their old values.
            Map<String, DtaErgListeSKey01> newErgebnisHeadMap = getErgHeadMap(dc.con, dc.user.getMandantString(), dc.user.getBucKreisString(), contextNachQry.abiStamm.pKey.abinummer.toString());
            for (Map.Entry<String, DtaErgListeSKey01> actErgHeadMapEntry : contextNachQry.ergebnisHeadMap.entrySet()) {
                DtaErgListeSKey01 newValue = newErgebnisHeadMap.get(actErgHeadMapEntry.getKey());
                if (newValue != null) {
                    actErgHeadMapEntry.getValue().copyFrom(newValue);
                }
            }
        } else if (newContext instanceof ContextRaumSelect) {
            ContextRaumSelect contextRaumSelect = (ContextRaumSelect) newContext;
            contextRaumSelect.gebaeude.setFAttribut('X');
            contextRaumSelect.gebaeude.fromExternalString("");
            contextRaumSelect.etage.fromExternalString("");
            contextRaumSelect.raum.fromExternalString("");
            // With "hide ready" on, a selected room whose status is 3 is dropped, since it would
            // no longer be listed.
            if (contextRaumSelect.selectedItem != null && contextRaumSelect.hideReady.getContent().equals("X") && contextRaumSelect.selectedItem.data.status.getContent() == 3)
                contextRaumSelect.selectedItem = null;
        } else if (newContext instanceof ContextInventarSelect) {
            ContextInventarSelect contextInventarSelect = (ContextInventarSelect) newContext;

            if (oldContext instanceof ContextInv && opecod.equals("IUPN")) {
                ContextInv contextInv = (ContextInv) oldContext;
                // The previous context is assumed to be a ContextNach. Any other type fails this
                // cast.
                ContextNach contextNach = (ContextNach) contextInventarSelect.controller.getWindow(contextInventarSelect).getPreviousContext(contextInventarSelect);
                DtaErgListe dta;

                dta = (DtaErgListe) contextInventarSelect.selectedItem;
                dta.data.fremdschluessel.copyFrom(contextInv.inv.data.fremdschluessel);
                dta.data.bezeichnung.copyFrom(contextInv.inv.data.bez);
                dta.data.menge.copyFrom(contextInv.inv.data.menge);
                if (!dta.data.chkauswahl.isContentEmpty()) {
                    // A row with chkauswahl set has a companion entry in resultMap keyed by the
                    // inventory number plus "999". That entry gets the same fremdschluessel,
                    // bezeichnung and menge, so both rows agree. A missing key yields null here
                    // and fails on the next line.
                    dta = contextNach.resultMap.get(contextInv.inv.pKey.nummer.getContent() + "999");
                    dta.data.fremdschluessel.copyFrom(contextInv.inv.data.fremdschluessel);
                    dta.data.bezeichnung.copyFrom(contextInv.inv.data.bez);
                    dta.data.menge.copyFrom(contextInv.inv.data.menge);
                }
                contextNach.changed = true;

                // rebuild remaining fremdschluessel map
                initFremdschluesselMap(contextNach);
                Map<String, Object> fremdschluesselMap = contextNach.fremdschluesselMap.get(contextNach.selectedItem);

                // open next disambiguation
                if (fremdschluesselMap != null && fremdschluesselMap.size() > 0) {
                    contextInventarSelect.tableModel = new XmlTableModel<Object>(fremdschluesselMap.values());
                    contextInventarSelect.selectedItem = null;
                } else {
                    contextInventarSelect.controller.getWindow(contextInventarSelect).popContext();
                }
            }
        } else if (newContext instanceof ContextNach) {
            ContextNach contextNach = (ContextNach) newContext;

            if (oldContext instanceof ContextSonstigeBemerkung) {
                if (opecod.equals("UEBE")) {
                    contextNach.changed = true;
                }
            } else if (oldContext instanceof ContextInv) {
                ContextInv contextInv = (ContextInv) oldContext;
                if (contextInv.realOpcode == null)
                    contextInv.realOpcode = opecod;
                if (contextInv.realOpcode.equals("IUPN")) {
                    DtaErgListe dta;
                    dta = contextNach.selectedItem;
                    dta.data.fremdschluessel.copyFrom(contextInv.inv.data.fremdschluessel);
                    dta.data.bezeichnung.copyFrom(contextInv.inv.data.bez);
                    dta.data.menge.copyFrom(contextInv.inv.data.menge);
                    dta.data.grundabgang.copyFrom(contextInv.inv.data.grundabgang);
                    if (!dta.data.chkauswahl.isContentEmpty()) {
                        // Same companion-row rule as the inventory-select branch. Note that dta is
                        // reassigned first, so the userid set below lands on the "999" row when
                        // chkauswahl is set and on the selected row otherwise.
                        dta = contextNach.resultMap.get(contextInv.inv.pKey.nummer.getContent() + "999");
                        dta.data.fremdschluessel.copyFrom(contextInv.inv.data.fremdschluessel);
                        dta.data.bezeichnung.copyFrom(contextInv.inv.data.bez);
                        dta.data.menge.copyFrom(contextInv.inv.data.menge);
                    }
                    dta.data.userid.setContent(dc.user.getUserID());
                    contextNach.changed = true;
                    initFremdschluesselMap(contextNach);
                }
            } else if (oldContext instanceof ContextAutoFertig && opecod.equals("AUFE")) {
                ContextAutoFertig contextAutoFertig = (ContextAutoFertig) oldContext;
                processAutoFertig(contextNach, contextAutoFertig.unbekannte, contextAutoFertig.ungeklaerte, contextAutoFertig.standorte, contextAutoFertig.mengen, contextAutoFertig.abgegangene);
            }
        } else if (oldContext instanceof ContextBereich) {
            initButtons((ContextInventur) newContext);
        }
    }

    @Override
    public boolean beforeRemoveContext(String opecod, B2DataItem currentDataItem, Stack<B2DialogContext> contextStack) throws Throwable {
        if (contextStack.peek() instanceof ContextAufnahme) {
            ContextAufnahme context = (ContextAufnahme) contextStack.peek();
            // When a room exit is pending, leaving the Aufnahme dialog only clears that state. The
            // dialog itself stays open, because false vetoes the removal.
            if (context.contextRaumExit != null) {
                context.helpParameter = null;
                context.contextRaumExit = null;
                return false;
            }
        } else if (contextStack.peek() instanceof ContextNach) {
            ContextNach context = (ContextNach) contextStack.peek();
            // Unsaved changes prompt Yes/No/Cancel. Yes saves and No discards, and both drop
            // resultMap so it is rebuilt on the next open. Cancel or closing the prompt keeps the
            // dialog open.
            if (context.changed) {
                int result = JOptionPane.showConfirmDialog(context.getWindow().getDesktopPane(), "Sollen die Änderungen gespeichert werden?", "Daten speichern?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (result == JOptionPane.YES_OPTION) {
                    updateErgebnisListe(context);
                    context.resultMap = null;
                } else if (result == JOptionPane.NO_OPTION) {
                    context.resultMap = null;
                } else {
                    return false;
                }
            }
        }
        return super.beforeRemoveContext(opecod, currentDataItem, contextStack);
    }

    @Override
    public void clearCaches() {
        super.clearCaches();
        // Only windows whose top context is an inventory overview are refreshed. Model, filter,
        // edit item and buttons are rebuilt in that order because each step reads what the
        // previous one set.
        for (B2DialogWindow window : dc.getWindowList().values()) {
            if (window.getContextStack().peek() instanceof ContextInventur) {
                ContextInventur context = (ContextInventur) window.getContextStack().peek();
                initModel(context);
                initInventurFilter(context);
                initEdit(context);
                initButtons(context);
            }
        }
    }

    /**
     * This rebuilds the table from the cache. The previous selection is found again by primary
     * key, since the cache returns new objects. If the record is gone, the selection stays null.
     */
    private void initModel(ContextInventur context) {
        DtaAbiStamm selectedItem = context.selectedItem;
        context.model = new XmlTableModel<DtaAbiStamm>(dc.cacheManager.get(AbiStammCache.class).getAll(dc.user.getManHH(), CacheFilterModes.EXTENDEDVIEW).values(), DtaAbiStammComparator.getInstance());
        context.rowSorter = new InventurRowSorter(context.model);
        // Filtering is only offered when at least one inventory exists.
        context.filterEnabled = !context.model.isEmpty();
        context.selectedItem = null;
        if (selectedItem != null) {
            for (DtaAbiStamm actAbiStamm : context.model.rowValues()) {
                if (actAbiStamm.pKey.isContentEqual(selectedItem.pKey)) {
                    context.selectedItem = actAbiStamm;
                    break;
                }
            }
        }
    }

    private void initEdit(ContextInventur context) {
        if (context.selectedItem == null) {
            context.editItem = new DtaAbiStamm();
            context.editItem.pKey.manHH.copyFrom(dc.user.getManHH());
            context.editNrItem.setContent("");
            context.datumStart = null;
            context.datumEnde = null;
        } else {
            context.editItem.copyFrom(context.selectedItem);
            // abinummer is read as four year digits, one separator and then the number. For
            // example, "2023-0007" gives year "2023" and number "0007". Shorter values throw here.
            context.editYearItem.setContent(context.editItem.pKey.abinummer.toString().substring(0, 4));
            context.editNrItem.setContent(context.editItem.pKey.abinummer.toString().substring(5));

            // A start or end date that cannot be parsed as yyyyMMdd, including an empty one, is
            // shown as no date rather than aborting.
            try {
                context.datumStart = Const.SDF_yyyyMMdd.parse(context.editItem.data.datumstart.getContent());
            } catch (ParseException e) {
                context.datumStart = null;
            }
            try {
                context.datumEnde = Const.SDF_yyyyMMdd.parse(context.editItem.data.datumende.getContent());
            } catch (ParseException e) {
                context.datumEnde = null;
            }
        }
    }

    private void initButtons(ContextInventur context) {
        // isBK0000 hides every changing action. Only viewing buttons stay available.
        context.isBtnHinzufuegenVisible = context.selectedItem == null && !context.isBK0000 && context.editNrItem.isContentEmpty();
        // Print shows either in blank "new" mode or for inventories whose status is at least 2.
        context.isBtnDruckenVisible = (context.selectedItem == null && context.editNrItem.isContentEmpty()) || (context.selectedItem != null && context.selectedItem.data.status.getContent() >= 2);
        context.isBtnAendernVisible = context.selectedItem != null && !context.isBK0000;
        context.isBtnSachplanVisible = context.selectedItem != null;
        // Opening an inventory requires status 0 and at least one area defined for the edited key.
        context.isBtnInventurEroeffnenVisible = context.selectedItem != null && !context.isBK0000 && context.selectedItem.data.status.getContent() == 0 && dc.cacheManager.get(AbiBereichCache.class).size(context.editItem.pKey) != 0;
        // Delete is offered while status is below 4. At status 4 it needs right (0,41), or right
        // (1,41) plus the parameter "InventurLoeschenMoeglich" set to "true" in any case. The
        // parameter defaults to "false" when unset.
        context.isBtnLoeschenVisible = context.selectedItem != null && !context.isBK0000 && (context.selectedItem.data.status.getContent() < 4 || (context.selectedItem.data.status.getContent() == 4 && (dc.user.granted(0, 41) || (dc.user.granted(1, 41) && B2Parameter.getInstance().get("InventurLoeschenMoeglich", "false").equalsIgnoreCase("TRUE")))));
        context.isBtnGaengeVisible = context.selectedItem != null && context.selectedItem.data.status.getContent() > 0;
        context.isBtnStartenVisible = context.selectedItem != null && !context.isBK0000 && context.selectedItem.data.status.getContent() == 1;
        context.isBtnZuruecksetzenVisible = context.selectedItem != null && !context.isBK0000 && context.selectedItem.data.status.getContent() > 0 && context.selectedItem.data.status.getContent() < 4;
        context.isBtnZaehlungBeendenVisible = context.selectedItem != null && !context.isBK0000 && context.selectedItem.data.status.getContent() == 2;
        context.isBtnMitarbeiterInformierenVisible = context.selectedItem != null && !context.isBK0000 && context.selectedItem.data.status.getContent() == 2 && dc.isFeatureMeldeClientLicensed;
        context.isBtnNachbearbeitenVisible = context.selectedItem != null && !context.isBK0000 && context.selectedItem.data.status.getContent() == 3;
        context.isBtnInventurBeendenVisible = context.selectedItem != null && !context.isBK0000 && context.selectedItem.data.status.getContent() == 3;
        context.isBtnErgebnisVisible = context.selectedItem != null && context.selectedItem.data.status.getContent() == 4;
        context.isBtnUeberpruefenVisible = context.selectedItem != null && !context.isBK0000 && context.selectedItem.data.status.getContent() == 4 && dc.user.granted(1, 41);
        context.isBtnStatistikVisible = context.selectedItem != null && context.selectedItem.data.status.getContent() > 0;

        // Erfassungsbereich
        boolean primary = context.editItem.data.status.getContent() < 2;
        boolean secondary = context.editItem.data.status.getContent() == 0;
        context.isEdtBezeichnungEnabled = primary;
        context.isEdtJahrEnabled = context.editItem.pKey.abinummer.isContentEmpty();
        context.isEdtLeiterEnabled = secondary;

        // Status is used as an index into Const.inventurStatus, so a status outside that array
        // throws.
        context.klarTextStatus = Const.inventurStatus[context.editItem.data.status.getContent()];
    }

    private void initInventurFilter(ContextInventur context) {
        // Years sort newest first. Empty cycle values are skipped so the filter lists no blank
        // entry.
        context.inventurJahre = new TreeSet<String>(Collections.reverseOrder());
        context.inventurZyklen = new TreeSet<String>();
        for (DtaAbiStamm actValue : dc.cacheManager.get(AbiStammCache.class).getAll(dc.user.getManHH(), CacheFilterModes.EXTENDEDVIEW).values()) {
            context.inventurJahre.add(actValue.pKey.abinummer.getContent().substring(0, 4));
            String zyklus = actValue.data.zyklus.toString().trim();
            if (zyklus.length() > 0)
                context.inventurZyklen.add(zyklus);
        }
    }

    /**
     * This counts new entries for this inventory through the NCNT query. The count is read from
     * the first response row. Any nonzero return code throws with the connection's message.
     */
    private int countIgnorierteNeuerfassungen(DtaAbiStamm dtaAbiStamm) {
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryInvTmpNewReq);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
        req.sKey.copyFrom(dtaAbiStamm.pKey);
        if (dc.con.anfragen3("INVTMPQRY", "NCNT", req, resp) == 0)
            return ((DtaCountData) resp.getZeile(0)).count.getContent();
        throw new RuntimeException(dc.con.getMessage());
    }

}
