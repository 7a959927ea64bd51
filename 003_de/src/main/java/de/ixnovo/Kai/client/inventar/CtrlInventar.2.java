package de.ixnovo.Kai.client.inventar;

import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.client.sammelInventar.ContextSammelInventar;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.shared.enumeration.Zuordnung;
import de.ixnovo.Kai.utils.Stapel;
import de.ixnovo.ScreenItems2.B2DialogContext;
import org.springframework.stereotype.Component;

@Component
public class CtrlInventar extends SubCtrl
{
    /**
     * Copies records between dialog contexts when the window switches screens; which data moves
     * depends on the old context's type and on the opcode.
     */
    @Override
    public void onUpdateContext(String opecod, B2DialogContext oldContext, B2DialogContext newContext) throws Exception {

        if(newContext instanceof ContextInvQry) {
            ContextInvQry contextInvQry = (ContextInvQry)newContext;

            // prep anlbu
            AnlBuProxy.getInstance().init(dc.user.getManHH(), false);
            // Anlbu and the formatter are set up again each time the query screen becomes active,
            // before any records are added to its result.
            dc.initFormatter(dc.user.getBuckrParams());

            if(oldContext instanceof ContextSammelInventar) {

                // prep
                ContextSammelInventar contextSammelInventar = (ContextSammelInventar)oldContext;

                if(opecod.equals("IWRT")) {
                    // wir wurden aus dem Sammelinventar mit gespeicherten Daten aufgerufen
                    for (DtaInv dtaInv : contextSammelInventar.inventarList ) {
                        dc.addToInventarStack(dtaInv);

                        contextInvQry.totalRecordCount++;
                        contextInvQry.listedRecordCount++;
                        // The value is always null; the map is used only to hold the records as
                        // keys.
                        contextInvQry.result.put(dtaInv, null);
                        initInventarDetails(dtaInv, contextInvQry);

                        if(contextInvQry.isStapel) {
                            // The assignment comes from the query context's own zuordnung field,
                            // while the transfer from ContextInv reads the zuordnung of the
                            // single-record context.
                            Stapel.getInstance().add(dtaInv, Zuordnung.fromString(contextInvQry.zuordnung.getContent()));
                        }
                    }
                }
            } else if(oldContext instanceof ContextInvSammelAbfrage) {
                // prep
                ContextInvSammelAbfrage contextInvSammelAbfrage = (ContextInvSammelAbfrage)oldContext;

                if (opecod.equals("SAOK")) {
                    if (contextInvSammelAbfrage.inventarList.size() > 0 ) {
                        // Only the first record of the list goes onto the inventory stack, but
                        // every record is added to the result.
                        dc.addToInventarStack(contextInvSammelAbfrage.inventarList.get(0));

                        for (DtaInv dtaInv : contextInvSammelAbfrage.inventarList ) {
                            contextInvQry.totalRecordCount++;
                            contextInvQry.listedRecordCount++;
                            contextInvQry.result.put(dtaInv, null);
                            initInventarDetails(dtaInv, contextInvQry);

                            if(contextInvQry.isStapel) {
                                Stapel.getInstance().add(dtaInv, Zuordnung.fromString(contextInvQry.zuordnung.getContent()));
                            }
                        }
                    }
                }
            } else if(oldContext instanceof ContextInv) {
                ContextInv contextInv = (ContextInv)oldContext;

                // wir wurden aus dem Einzelinventar aufgerufen

                // das ursprüngliche Kommando wieder herstellen, falls es im ContextInv gemerkt wurde
                if (contextInv.realOpcode != null) {
                    // The opcode remembered when this ContextInv was opened (set to "SAOK" on
                    // entry from the collective query) overrides the incoming one, so all the
                    // checks below use that remembered opcode.
                    opecod = contextInv.realOpcode;
                }

                if (opecod.equals("IWRT") || opecod.equals("IWSS") || opecod.equals("IWRI") || opecod.equals("IUPD")) {

                    // prep
                    ContextInvQry ctiq = (ContextInvQry) newContext;

                    // Übernahme der Daten aus dem Einzelinventar - drei Fälle
                    // A) IWRT oder IWRI im Modus 1: Einzeldatensatz in die Liste
                    // B) IWSS: die Datensätze der Sammelliste in die Liste
                    // C) sonst: den ausgewählten Datensatz aktualisieren

                    if(!opecod.equals("IWRT") && !(opecod.equals("IWRI") && contextInv.mode == 1)) {

                        // Case B. The selected list entry is left untouched here; only the records
                        // of the collective list are added.
                        if (opecod.equals("IWSS")) {
                            // Datensätze der Sammelerfassung übernehmen

                            for (DtaInv inv : contextInv.sammelList) {
                                ctiq.result.put(inv, null);
                                initInventarDetails(inv, ctiq);

                                if(ctiq.isStapel) {
                                    Stapel.getInstance().add(inv, Zuordnung.fromString(contextInv.zuordnung.getContent()));
                                }

                                ctiq.totalRecordCount++;
                                ctiq.listedRecordCount++;
                            }
                        } else {
                            // Case C updates the selected entry in place, so the list keeps the
                            // same object instead of getting a second entry.
                            ctiq.selectedItem.copyFrom(contextInv.inv);
                            ctiq.result.put(ctiq.selectedItem, null);
                            initInventarDetails(ctiq.selectedItem, ctiq);
                        }
                    } else {
                        // Einzeldatensatz übernehmen
                        // stack
                        if (opecod.equals("IWRT")) {
                            dc.addToInventarStack(contextInv.inv);
                        }
                        ctiq.result.put(contextInv.inv, null);
                        // The details go into contextInvQry, which is the same object as ctiq
                        // because both are casts of newContext.
                        initInventarDetails(contextInv.inv, contextInvQry);

                        if(ctiq.isStapel) {
                            Stapel.getInstance().add(contextInv.inv, Zuordnung.fromString(contextInv.zuordnung.getContent()));
                        }

                        ctiq.totalRecordCount++;
                        ctiq.listedRecordCount++;
                    }

                    // Abgangs-Status mit speichern
                    if ( ctiq.deleteItems.contains(ctiq.selectedItem) ) {
                        // item ist bereits in der Liste --> Stati prüfen
                        if ( ! contextInv.inv.data.kzAbgang.toString().equals("L") ) {
                            // ist nicht abgegeben
                            ctiq.deleteItems.remove(ctiq.selectedItem);
                        }
                    } else {
                        // item ist noch nicht in der Liste --> Stati prüfen
                        if ( contextInv.inv.data.kzAbgang.toString().equals("L") ) {
                            // ein abgegebener Datensatz
                            ctiq.deleteItems.add(ctiq.selectedItem);
                        }
                    }
                }
            }
        } else if(newContext instanceof ContextInv) {
            // Entering the single-record screen: carries the flags of a preceding collective query
            // over, or undoes the last captured record when returning from collective capture.
            ContextInv contextInv = (ContextInv)newContext;

            if(oldContext instanceof ContextInvSammelAbfrage) {
                // wir kommen aus der Sammelabfrage

                // sammelflags merken
                ContextInvSammelAbfrage contextInvSammelAbfrage = (ContextInvSammelAbfrage) oldContext;
                contextInv.isSammelMitInvnr = contextInvSammelAbfrage.isMitInvnr;
                contextInv.isSammelMitFremdsl = contextInvSammelAbfrage.isMitFremdsl;

                // isEinzel immer merken
                contextInv.isEinzel = contextInvSammelAbfrage.isEinzel;

                // Records are only carried back for the collective case with "SAOK"; the single
                // case keeps the flags and does nothing more.
                if ( ! contextInv.isEinzel ) {
                    // Sammelfall

                    if (opecod.equals("SAOK")) {
                        // The opcode is stored so that on the way back from ContextInv the query
                        // branch treats the return as "SAOK" and not as the opcode of that
                        // transition.
                        contextInv.realOpcode = opecod;
                        if (contextInvSammelAbfrage.inventarList.size() > 0) {
                            // die Werte werden im vorherigen Context (ContextInvQry) des Windows abgelegt
                            B2DialogContext prevContext = newContext.getWindow().getPreviousContext(newContext);
                            if (prevContext instanceof ContextInvQry) {
                                ContextInvQry contextInvQry1 = (ContextInvQry) prevContext;

                                dc.addToInventarStack(contextInvSammelAbfrage.inventarList.get(0));

                                for (DtaInv dtaInv : contextInvSammelAbfrage.inventarList) {
                                    contextInvQry1.totalRecordCount++;
                                    contextInvQry1.listedRecordCount++;
                                    contextInvQry1.result.put(dtaInv, null);
                                    initInventarDetails(dtaInv, contextInvQry1);

                                    if(contextInvQry1.isStapel) {
                                        Stapel.getInstance().add(dtaInv, Zuordnung.fromString(contextInv.zuordnung.getContent()));
                                    }
                                }
                            }
                        }
                    }
                }
            } else
            if(oldContext instanceof ContextSammelInventar) {
                // wir kommen aus der Sammelerfassung

                if (opecod.equals("ABBR") || opecod.equals("UP")) {
                    // Cancelling a collective run returns to the collective query screen. In the
                    // single case the last entry is removed from both the list and the photo list,
                    // so the two lists stay the same length. Both removals throw if the list is
                    // empty.
                    if ( ! contextInv.isEinzel ) {
                        // in diesem Fall geht es zurück in das contextInvSammelAbfrage
                        contextInv.getWindow().pushContext(contextInv.contextInvSammelAbfrage);
                    } else {
                        // wir nehmen das zuletzt erfaßte Objekt aus der Liste
                        contextInv.sammelList.remove(contextInv.sammelList.size() - 1);

                        contextInv.sammelListFoto.remove(contextInv.sammelListFoto.size() - 1);
                    }
                }
            }
        } else {
            // Going back from the single-record screen to the collective query passes the current
            // record and its free items along by reference.
            if(newContext instanceof ContextInvSammelAbfrage && oldContext instanceof ContextInv) {

                    ContextInvSammelAbfrage contextInvSammelAbfrage = (ContextInvSammelAbfrage) newContext;
                    ContextInv contextInv = (ContextInv) oldContext;

                    contextInvSammelAbfrage.dtaInv = contextInv.inv;
                    contextInvSammelAbfrage.freeItems = contextInv.freeItems;
            }
        }
    }

}
