package de.ixnovo.Kai.client.inventar;
import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.cache.GangCache;
import de.ixnovo.Kai.cache.RubrikCache;
import de.ixnovo.Kai.cache.ZaehllisteCache;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.client.abi.ContextAufnahme;
import de.ixnovo.Kai.client.abi.ContextInventarSelect;
import de.ixnovo.Kai.client.abi.ContextNach;
import de.ixnovo.Kai.client.anl.ContextAnlQry;
import de.ixnovo.Kai.client.freeitemsdef.FidMethods;
import de.ixnovo.Kai.client.sammelInventar.ContextSammelInventar;
import de.ixnovo.Kai.client.select.ContextSelect;
import de.ixnovo.Kai.data.DtaErgListe;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.data.DtaZaehlListe;
import de.ixnovo.Kai.data.DtaZaehlListePKey;
import de.ixnovo.Kai.formatter.IInvNumFormatter;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.SuchArt;
import de.ixnovo.Kai.utils.comparator.RubrikComparator;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.jGoodies.table.XmlTableSettings;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CtrlInventar extends SubCtrl {

    @Autowired
    private ServiceProvider serviceProvider;

    public CtrlInventar() {
        super(ContextInv.class,
                ContextInvQry.class,
                ContextInvDruckauswahl.class,
                ContextInvSammelAbfrage.class,
                ContextInvUpd.class,
                ContextInvUpdErr.class,
                ContextInvBewegungen.class,
                ContextInvFoto.class);
    }

    @Override
    public void onInitContext(String opecod, B2DialogContext oldcontext, B2DialogContext newContext) {
        try {
            if (newContext instanceof ContextInvQry) {
                final ContextInvQry contextInvQry = (ContextInvQry) newContext;
                contextInvQry.dtaMandant = PojoConverter.convertToDataGroup(dc.user.getBuckrParams(), DtaMandant.class);

                if (B2Parameter.getInstance().get("MandantAdminDeletesInventar", "true").equalsIgnoreCase("true")) {
                    contextInvQry.deleteInventarGranted = dc.user.granted(2, 4) &&
                            dc.user.granted(1, 41);
                } else {
                    contextInvQry.deleteInventarGranted = dc.user.granted(2, 4) &&
                            dc.user.granted(0, 41);
                }

                if (oldcontext instanceof ContextSelect) {
                    ContextSelect contextSelect = (ContextSelect) oldcontext;
                    contextInvQry.darfOfflineErfassen = contextSelect.darfOfflineErfassen;
                    contextInvQry.user = contextSelect.user;
                }
            } else if (newContext instanceof ContextInv) {
                final ContextInv contextInv = (ContextInv) newContext;
                ContextInvFoto contextInvFoto = new ContextInvFoto(dc);
                contextInvFoto.contextInv = contextInv;
                contextInvFoto.origInvFotoFileData = null;
                contextInvFoto.invFotoFileData = null;
                contextInv.contextInvFoto = contextInvFoto;
                contextInv.hideTimes = B2Parameter.getInstance().get("hideTimes", "false").equalsIgnoreCase("true");

                IInvNumFormatter formatter = (IInvNumFormatter) InvNumFormatterFactory.getInstance().getFormatter();
                Buchungskreis buckr = dc.user.getBuckrParams();
                contextInv.isSammelNummernvergabeAutomatischMoeglich = formatter.canIncrement() && buckr.getAutoinvnum();

                XmlTableSettings.clear();

                if (oldcontext instanceof ContextAufnahme) {
                    ContextAufnahme contextAufnahme = (ContextAufnahme) oldcontext;
                    // das kommt von der Aufnahme
                    contextInv.updateMode = 2;
                    contextInv.gang = contextAufnahme.gang;
                    contextInv.darfOfflineErfassen = true;

                    if (opecod.equals("INEU")) {
                        // neu - nächste Inventarnummer für den Gang holen
                        B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getGangInvNumReq);
                        DtaZaehlListePKey pKey = (DtaZaehlListePKey) req.pKey;
                        B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getGangInvNumResp);
                        pKey.gangkey.copyFrom(contextAufnahme.gang.pKey);
                        pKey.nummer.copyFrom(contextAufnahme.editItem.pKey.nummer);

                        // A nonzero return means no number could be drawn. The "Neu" field is
                        // marked with attribute 'X' before throwing, so the user can see which
                        // field failed.
                        if (dc.con.anfragen3("GANGGET", "INUM", req, resp) != 0) {
                            // Feld "Neu" als Fehler markieren
                            contextAufnahme.nummer.setFAttribut('X');
                            throw new Exception(dc.con.getMessage());
                        }
                        contextInv.inv = new DtaInv();
                        contextInv.inv.pKey.copyFrom(resp.data);
                        // The new number is written back into the Aufnahme's editItem key. The
                        // duplicate check below looks that key up, so this line has to come first.
                        contextAufnahme.editItem.pKey.nummer.copyFrom(contextInv.inv.pKey.nummer);

                        // und jetzt sicherheitshalber nachprüfen, ob in zaehlliste
                        // schon ein Eintrag für Gang+Invnr da ist...
                        ZaehllisteCache zaehllisteCache = dc.cacheManager.get(ZaehllisteCache.class);

                        // The number has just been drawn for this Gang. A count-list entry for the
                        // same Gang and number means the item was already recorded at another
                        // location. The error names that location and marks the "Neu" field.
                        DtaZaehlListe dtaZaehl = zaehllisteCache.get(contextAufnahme.editItem.pKey);

                        if (dtaZaehl != null) {
                            // Feld "Neu" als Fehler markieren
                            contextAufnahme.nummer.setFAttribut('X');
                            throw new Exception("Inventar " + dtaZaehl.pKey.nummer.toString().trim() +
                                    " wurde bereits am Standort " + dtaZaehl.data.istgebaeude.toString().trim() + "-" +
                                    dtaZaehl.data.istetage.toString().trim() + "-" + dtaZaehl.data.istraum.toString().trim() + " erfasst.");
                        }

                        // und jetzt den lastInvData in InvData schreiben
                        contextInv.inv.data.copyFrom(contextAufnahme.lastInvData);

                        // Standort aus der Aufnahme übernehmen
                        contextInv.inv.data.gebaeude.copyFrom(contextAufnahme.standort.pKey.gebaeude);
                        contextInv.inv.data.etage.copyFrom(contextAufnahme.standort.pKey.etage);
                        contextInv.inv.data.raum.copyFrom(contextAufnahme.standort.pKey.raum);

                        contextInv.inv.data.abinummer.copyFrom(contextAufnahme.gang.pKey.abikey.abinummer);
                        contextInv.mode = 1;
                        completeInvContext(contextInv);

                        // origInv is a separate copy taken after completeInvContext. It is the
                        // unedited baseline that origFreeItems and the first formula pass are
                        // built from.
                        contextInv.origInv = new DtaInv();
                        contextInv.origInv.copyFrom(contextInv.inv);
                        contextInv.origFreeItems = FidMethods.getFreeItems(dc.cacheManager, contextInv.origInv, null);

                        // jetzt initialisieren mit org. Daten und rechnen
                        contextInv.formelParser.init(contextInv.origFreeItems, new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), dc.user.getBuckr()).setInv(contextInv.origInv));
                        contextInv.formelParser.computeAllFormeln(false);
                        // jetzt mit der bearbeiteten Instanz dasselbe nochmal
                        contextInv.formelParser.init(contextInv.freeItems, new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), dc.user.getBuckr()).setInv(contextInv.inv));
                        contextInv.formelParser.computeAllFormeln(false);
                    } else if (opecod.equals("IANZ")) {
                        B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvTmpReq);
                        B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvTmpResp);
                        req.pKey.copyFrom(contextAufnahme.editItem.pKey);
                        int rc = dc.con.anfragen3("INVTMPGET", "IANZ", req, resp);
                        // rc 2 is accepted as well as 0. The data is still loaded, but
                        // userDarfOeffnen is set to false further down. Any other code aborts with
                        // the server message.
                        if (rc != 0 && rc != 2) {
                            throw new Exception(dc.con.getMessage());
                        }

                        // Daten aus der Temp-Tabelle übernehmen
                        contextInv.inv.pKey.manHH.copyFrom(contextAufnahme.editItem.pKey.gangkey.abikey.manHH);
                        contextInv.inv.pKey.nummer.copyFrom(contextAufnahme.editItem.pKey.nummer);
                        contextInv.inv.data.copyFrom(resp.data);

                        contextInv.inv.data.gebaeude.copyFrom(contextAufnahme.standort.pKey.gebaeude);
                        contextInv.inv.data.etage.copyFrom(contextAufnahme.standort.pKey.etage);
                        contextInv.inv.data.raum.copyFrom(contextAufnahme.standort.pKey.raum);

                        // A counted quantity of zero marks the record as an Abgang with "A" before
                        // the quantity is copied.
                        if (contextAufnahme.editItem.data.istmenge.isContentZero()) {
                            contextInv.inv.data.kzAbgang.fromExternalString("A");
                        }
                        contextInv.inv.data.menge.copyFrom(contextAufnahme.editItem.data.istmenge);

                        contextInv.mode = 3;
                        completeInvContext(contextInv);

                        // rc can only be 0 or 2 at this point, because other codes were thrown
                        // above. 0 allows opening and 2 forbids it.
                        if (rc == 0) {
                            // Erlaube das öffnen.
                            contextInv.userDarfOeffnen = true;
                        } else if (rc == 2) {
                            // Erlaube nicht zu öffnen.
                            contextInv.userDarfOeffnen = false;
                        }

                        // The temporary photo is read only when the record says it has one.
                        // Otherwise any earlier photo data is cleared.
                        if (contextInv.inv.data.withFoto.isTrue()) {
                            contextInv.contextInvFoto.invFotoFileData = readFotoTmp((DtaZaehlListePKey) req.pKey);
                        } else {
                            contextInv.contextInvFoto.invFotoFileData = null;
                        }
                    } else if (opecod.equals("IWRT")) {
                        B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvTmpReq);
                        B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvTmpResp);
                        req.pKey.copyFrom(contextAufnahme.editItem.pKey);
                        int rc = dc.con.anfragen3("INVTMPGET", "IANZ", req, resp);
                        // Unlike display, writing back needs rc 0 exactly, because the loaded
                        // record is saved right away with "IUPI".
                        if (rc != 0) {
                            throw new Exception(dc.con.getMessage());
                        }

                        // Daten aus der Temp-Tabelle übernehmen
                        contextInv.inv.pKey.manHH.copyFrom(contextAufnahme.editItem.pKey.gangkey.abikey.manHH);
                        contextInv.inv.pKey.nummer.copyFrom(contextAufnahme.editItem.pKey.nummer);
                        contextInv.inv.data.copyFrom(resp.data);

                        contextInv.inv.data.gebaeude.copyFrom(contextAufnahme.standort.pKey.gebaeude);
                        contextInv.inv.data.etage.copyFrom(contextAufnahme.standort.pKey.etage);
                        contextInv.inv.data.raum.copyFrom(contextAufnahme.standort.pKey.raum);

                        contextInv.mode = 2;
                        completeInvContext(contextInv);

                        // Saving happens here, during context setup, after completeInvContext has
                        // filled the record.
                        saveInventarTmp("IUPI", contextInv);
                    }
                } else if (oldcontext instanceof ContextNach) {
                    ContextNach contextNach = (ContextNach) oldcontext;

                    if (opecod.equals("SHOI")) {
                        B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvTmpReq);
                        B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvTmpResp);
                        ((DtaZaehlListePKey) req.pKey).gangkey.abikey.copyFrom(contextNach.selectedItem.pKey.abikey);
                        ((DtaZaehlListePKey) req.pKey).gangkey.gangnr.copyFrom(contextNach.selectedItem.pKey.gangnr);
                        ((DtaZaehlListePKey) req.pKey).nummer.copyFrom(contextNach.selectedItem.pKey.nummer);

                        int rc = dc.con.anfragen3("INVTMPGET", "IANI", req, resp);
                        if (rc != 0 && rc != 2) {
                            throw new Exception(dc.con.getMessage());
                        }

                        // Gang zum Schlüssel aus dem Cache holen
                        contextInv.gang = dc.cacheManager.get(GangCache.class).get(((DtaZaehlListePKey) req.pKey).gangkey);
                        contextInv.updateMode = 3;

                        // Daten aus der Temp-Tabelle übernehmen
                        contextInv.inv.pKey.manHH.copyFrom(contextNach.selectedItem.pKey.abikey.manHH);
                        contextInv.inv.pKey.nummer.copyFrom(contextNach.selectedItem.pKey.nummer);
                        contextInv.inv.data.copyFrom(resp.data);
                        // The Abgang flag comes from the selected list item, not from the
                        // temporary-table data copied just above.
                        contextInv.inv.data.kzAbgang.copyFrom(contextNach.selectedItem.data.chkabgang);
                        contextInv.mode = 3;
                        completeInvContext(contextInv);
                        // rc 2 still shows the record, but it cannot be opened.
                        contextInv.userDarfOeffnen = rc == 0;
                        contextInv.contextInvFoto.invFotoFileData = readFotoTmp((DtaZaehlListePKey) req.pKey);
                    } else if (opecod.equals("IANZ")) {
                        B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvReq);
                        B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvResp);
                        ((DtaInvPKey) req.pKey).manHH.copyFrom(contextNach.selectedItem.pKey.abikey.manHH);
                        ((DtaInvPKey) req.pKey).nummer.copyFrom(contextNach.selectedItem.pKey.nummer);

                        int rc = dc.con.anfragen3("INVGET", "IANZ", req, resp);
                        if (rc != 0 && rc != 2) {
                            throw new Exception(dc.con.getMessage());
                        }

                        contextInv.inv.copyFrom(resp.data);
                        contextInv.mode = 3;
                        contextInv.updateMode = 1;
                        completeInvContext(contextInv);
                        contextInv.userDarfOeffnen = rc == 0;
                        contextInv.contextInvFoto.invFotoFileData = readFoto(contextInv.inv);
                    }
                } else if (oldcontext instanceof ContextInventarSelect) {
                    ContextInventarSelect contextNach = (ContextInventarSelect) oldcontext;

                    if (opecod.equals("UEBE")) {
                        // Only DtaErgListe and DtaInv selections are supported. Any other type
                        // stops setup with a RuntimeException.
                        if (contextNach.selectedItem instanceof DtaErgListe) {
                            B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvTmpReq);
                            B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvTmpResp);
                            DtaErgListe dtaEl = (DtaErgListe) contextNach.selectedItem;
                            ((DtaZaehlListePKey) req.pKey).gangkey.abikey.copyFrom(dtaEl.pKey.abikey);
                            ((DtaZaehlListePKey) req.pKey).gangkey.gangnr.copyFrom(dtaEl.pKey.gangnr);
                            ((DtaZaehlListePKey) req.pKey).nummer.copyFrom(dtaEl.pKey.nummer);

                            int rc = dc.con.anfragen3("INVTMPGET", "IANI", req, resp);
                            // From this selection the temporary record must exist, so only rc 0 is
                            // accepted here.
                            if (rc != 0) {
                                throw new Exception(dc.con.getMessage());
                            }

                            // Gang zum Schlüssel aus dem Cache holen
                            contextInv.gang = dc.cacheManager.get(GangCache.class).get(((DtaZaehlListePKey) req.pKey).gangkey);
                            contextInv.updateMode = 3;

                            // Daten aus der Temp-Tabelle übernehmen
                            contextInv.inv.pKey.manHH.copyFrom(dtaEl.pKey.abikey.manHH);
                            contextInv.inv.pKey.nummer.copyFrom(dtaEl.pKey.nummer);
                            contextInv.inv.data.copyFrom(resp.data);
                            contextInv.mode = 3;
                            completeInvContext(contextInv);
                        } else if (contextNach.selectedItem instanceof DtaInv) {
                            DtaInv dtaInv = (DtaInv) contextNach.selectedItem;
                            B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvReq);
                            B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvResp);
                            ((DtaInvPKey) req.pKey).copyFrom(dtaInv.pKey);

                            int rc = dc.con.anfragen3("INVGET", "IANZ", req, resp);
                            if (rc != 0 && rc != 2) {
                                throw new Exception(dc.con.getMessage());
                            }

                            contextInv.inv.copyFrom(resp.data);
                            contextInv.mode = 3;
                            contextInv.updateMode = 1;
                            completeInvContext(contextInv);
                            contextInv.userDarfOeffnen = rc == 0;
                        } else {
                            throw new RuntimeException("unerwartete Instance!");
                        }
                    }
                } else if (oldcontext instanceof ContextInvQry) {
                    ContextInvQry contextInvQry = (ContextInvQry) oldcontext;

                    // A search counts as a pattern search when the trimmed search-type content
                    // equals the caption of SuchArt.M.
                    boolean isMuster = contextInvQry.suchArt.getContent().trim().equals(SuchArt.M.getCaption());

                    contextInv.deleteInventarGranted = contextInvQry.deleteInventarGranted;
                    contextInv.darfOfflineErfassen = contextInvQry.darfOfflineErfassen;
                    contextInv.suchArt.copyFrom(contextInvQry.suchArt);
                    contextInv.zuordnung.copyFrom(contextInvQry.zuordnung);

                    // The proxy is initialised for the selected record's manHH before either
                    // branch runs. The print dialog later checks isInitialized on the same proxy.
                    AnlBuProxy.getInstance().init(contextInvQry.selectedItem.pKey.manHH, false);

                    if (opecod.equals("INEU")) {
                        contextInv.inv.pKey.manHH.copyFrom(contextInvQry.selectedItem.pKey.manHH);
                        contextInv.inv.data.hauptTyp.copyFrom(contextInvQry.selectedItem.data.hauptTyp);
                        contextInv.inv.data.unterTyp.copyFrom(contextInvQry.selectedItem.data.unterTyp);

                        contextInv.inv.data.gebaeude.copyFrom(contextInvQry.selectedItem.data.gebaeude);
                        contextInv.inv.data.etage.copyFrom(contextInvQry.selectedItem.data.etage);
                        contextInv.inv.data.raum.copyFrom(contextInvQry.selectedItem.data.raum);
                        contextInv.inv.data.orgEinheit.copyFrom(contextInvQry.selectedItem.data.orgEinheit);
                        contextInv.inv.data.bereich.copyFrom(contextInvQry.selectedItem.data.bereich);

                        contextInv.mode = 1;
                        if (isMuster) {
                            // nur die ersten zwei Stellen der Musternummer, mit Punkt dahinter
                            contextInv.inv.pKey.nummer.fromExternalString(contextInvQry.selectedItem.pKey.nummer.toExternalString().substring(0, 2) + ".");
                        } else {
                            // leer...
                            contextInv.inv.pKey.nummer.fromExternalString("");
                        }
                        contextInv.updateMode = 1;
                        completeInvContext(contextInv);

                        // The order matters here. invMuster first takes the selected pattern
                        // number so initMusterFelder can apply that pattern's fields. It is then
                        // cleared and initMusterFelder runs again, so the new record does not keep
                        // the pattern reference.
                        contextInv.inv.data.invMuster.copyFrom(contextInvQry.selectedItem.pKey.nummer);
                        initMusterFelder(contextInv);
                        contextInv.inv.data.invMuster.fromExternalString("");
                        initMusterFelder(contextInv);

                        // This runs after the main/sub type has been copied and mode set to 1,
                        // because both are passed in.
                        contextInv.mMuster = getMuster(dc.con, dc.user.getMandantString(), dc.user.getBucKreisString(), contextInv.inv.data.hauptTyp.toString(), contextInv.inv.data.unterTyp.toString(), contextInv.mode == 1);
                        // With a pattern only the unit is kept. With a real inventory record the
                        // quantity is copied too, and its entry, last-inventory and status-change
                        // dates plus the status-change user are blanked, so the copy starts
                        // without the source's history.
                        if (isMuster) {
                            contextInv.inv.data.einheit.copyFrom(contextInvQry.selectedItem.data.einheit);
                        }
                        else {
                            contextInv.inv.data.menge.copyFrom(contextInvQry.selectedItem.data.menge);
                            contextInv.inv.data.einheit.copyFrom(contextInvQry.selectedItem.data.einheit);
                            // Datum Zugang weg
                            contextInv.inv.data.datumZugang.setContent("");
                            // Letzte Inv weg
                            contextInv.inv.data.datumLetzteInventur.setContent("");
                            // Statusänderung
                            contextInv.inv.data.datumStatusAenderung.setContent("");
                            // und die UserID-Statusänderung weg
                            contextInv.inv.data.useridStatusAenderung.setContent("");
                        }

                        // When photos are enabled, a new record made from a selection takes over
                        // that selection's photo.
                        contextInv.invNumZu = false;

                        // nur, wenn Fotos aktiviert sind
                        if (B2Parameter.getInstance().get("fotos.enabled", "true").equalsIgnoreCase("true")) {
                            // Foto des gewählten Inventars übernehmen
                            contextInv.contextInvFoto.invFotoFileData = readFoto(contextInvQry.selectedItem);
                        }
                    } else {
                        B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvReq);
                        B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvResp);
                        req.pKey.copyFrom(contextInvQry.selectedItem.pKey);
                        int rc = dc.con.anfragen3("INVGET", "IANZ", req, resp);
                        // Display from the query requires rc 0. Unlike the other display paths, rc
                        // 2 is not tolerated here.
                        if (rc != 0) {
                            throw new Exception(dc.con.getMessage());
                        }

                        contextInv.inv.copyFrom(resp.data);
                        contextInv.mode = 3;
                        contextInv.updateMode = 1;
                        completeInvContext(contextInv);

                        contextInv.contextInvFoto.invFotoFileData = readFoto(contextInv.inv);

                        if (!contextInv.inv.data.abinummer.isContentEmpty()) {
                            contextInv.getWindow().setStatusText("Inventar ist Teil der Inventur " + contextInv.inv.data.abinummer.toString() + ".");
                        }
                    }

                    // This runs for both INEU and display from the query, so the baseline always
                    // reflects the record as loaded or prefilled.
                    contextInv.origInv = new DtaInv();
                    contextInv.origInv.copyFrom(contextInv.inv);
                    contextInv.origFreeItems = FidMethods.getFreeItems(dc.cacheManager, contextInv.origInv, null);
                    // The photo bytes are cloned so that editing invFotoFileData cannot change the
                    // saved original. With no photo, origInvFotoFileData stays null as set when
                    // the context was created.
                    if (contextInv.contextInvFoto.invFotoFileData != null) {
                        contextInv.contextInvFoto.origInvFotoFileData = contextInv.contextInvFoto.invFotoFileData.clone();
                    }
                } else if (oldcontext instanceof ContextSelect) {
                    ContextSelect contextSelect = (ContextSelect) oldcontext;
                    List<String> result = new ArrayList<>();
                    contextInv.darfOfflineErfassen = contextSelect.darfOfflineErfassen;

                    // Delete permission follows the same rule as in the query context. The
                    // MandantAdminDeletesInventar parameter, default "true", picks which second
                    // grant is required.
                    if (B2Parameter.getInstance().get("MandantAdminDeletesInventar", "true").equalsIgnoreCase("true")) {
                        contextInv.deleteInventarGranted = dc.user.granted(2, 4) &&
                                dc.user.granted(1, 41);
                    } else {
                        contextInv.deleteInventarGranted = dc.user.granted(2, 4) &&
                                dc.user.granted(0, 41);
                    }

                    if (opecod.equals("INEU")) {
                        contextInv.inv.pKey.copyFrom(contextSelect.invKey);
                        B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvReq);
                        B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvNumResp);
                        req.pKey.copyFrom(contextSelect.invKey);

                        if (dc.con.anfragen3("INVGET", "INUM", req, resp) != 0) {
                            // Feld "NEU" als Fehler markieren
                            contextSelect.invKey.nummer.setFAttribut('X');
                            throw new Exception(dc.con.getMessage());
                        }

                        // The number from the server replaces the key only when the key copied
                        // from the selection already has a number. With an empty number the record
                        // keeps the selected key.
                        if (!contextInv.inv.pKey.nummer.isContentEmpty()) {
                            contextInv.inv.pKey.copyFrom(resp.data);
                        }

                        contextInv.mode = 1;
                        contextInv.updateMode = 1;
                        completeInvContext(contextInv);

                        contextInv.origInv = new DtaInv();
                        contextInv.origInv.copyFrom(contextInv.inv);
                        contextInv.origFreeItems = FidMethods.getFreeItems(dc.cacheManager, contextInv.origInv, null);

                        // jetzt initialisieren mit org. Daten und rechnen
                        contextInv.formelParser.init(contextInv.origFreeItems, contextInv.formelFunctions.setInv(contextInv.origInv));
                        contextInv.formelParser.computeAllFormeln(false);

                        // jetzt mit der bearbeiteten Instanz dasselbe nochmal
                        contextInv.formelParser.init(contextInv.freeItems, contextInv.formelFunctions.setInv(contextInv.inv));
                        result.addAll(contextInv.formelParser.computeAllFormeln(false));
                    } else if (opecod.equals("IAEN") ||
                            opecod.equals("IANZ") ||
                            opecod.equals("ISUC")) {

                        // IAEN opens for editing (mode 2). IANZ and ISUC open for display (mode
                        // 3), and only editing builds the baseline and runs formulas.
                        contextInv.mode = opecod.equals("IAEN") ? 2 : 3;
                        contextInv.updateMode = 1;
                        completeInvContext(contextInv);

                        if (contextInv.mode == 2) {
                            contextInv.origInv = new DtaInv();
                            contextInv.origInv.copyFrom(contextInv.inv);
                            contextInv.origFreeItems = FidMethods.getFreeItems(dc.cacheManager, contextInv.origInv, null);

                            // jetzt initialisieren mit org. Daten und rechnen
                            contextInv.formelParser.init(contextInv.origFreeItems, contextInv.formelFunctions.setInv(contextInv.origInv));
                            contextInv.formelParser.computeAllFormeln(false);

                            // jetzt mit der bearbeiteten Instanz dasselbe nochmal
                            contextInv.formelParser.init(contextInv.freeItems, contextInv.formelFunctions.setInv(contextInv.inv));
                            result.addAll(contextInv.formelParser.computeAllFormeln(false));
                        }

                        if (!contextInv.inv.data.abinummer.isContentEmpty()) {
                            // Index 0 puts the Inventur notice ahead of any formula messages.
                            result.add(0, "Inventar ist Teil der Inventur " + contextInv.inv.data.abinummer.toString() + ".");
                        }

                        contextInv.contextInvFoto.invFotoFileData = readFoto(contextInv.inv);

                        if (contextInv.contextInvFoto.invFotoFileData != null) {
                            contextInv.contextInvFoto.origInvFotoFileData = contextInv.contextInvFoto.invFotoFileData.clone();
                        }
                    }

                    // höchstens die ersten fünf Meldungen anzeigen
                    if (!result.isEmpty()) {
                        StringBuffer sb = new StringBuffer();
                        // Only the first five messages reach the status line, however many the
                        // formulas return. An abinummer notice, when present, was put at index 0,
                        // so it is always among the five shown.
                        for (int i = 0; i < Math.min(5, result.size()); i++) {
                            sb.append(result.get(i)).append("\n");
                        }
                        contextInv.getWindow().setStatusText(sb.toString());
                    }
                } else if (oldcontext instanceof ContextAnlQry) {

                    if (opecod.equals("INEU")) {
                        contextInv.invNumZu = false;

                        contextInv.inv.pKey.manHH.copyFrom(dc.user.getManHH());
                        B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvReq);
                        B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvNumResp);
                        req.pKey.copyFrom(contextInv.inv.pKey);

                        // Here a failed number request does not abort. The message goes to the
                        // status line and the record keeps the key it had.
                        if (dc.con.anfragen3("INVGET", "INUM", req, resp) == 0) {
                            if (!contextInv.inv.pKey.nummer.isContentEmpty()) {
                                contextInv.inv.pKey.copyFrom(resp.data);
                            }
                        } else {
                            contextInv.getWindow().setStatusText(dc.con.getMessage());
                        }

                        contextInv.mode = 1;
                        contextInv.updateMode = 5;

                        completeInvContext(contextInv);

                        contextInv.origInv = new DtaInv();
                        contextInv.origInv.copyFrom(contextInv.inv);
                        contextInv.origFreeItems = FidMethods.getFreeItems(dc.cacheManager, contextInv.origInv, null);

                        // jetzt initialisieren mit org. Daten und rechnen
                        contextInv.formelParser.init(contextInv.origFreeItems, contextInv.formelFunctions.setInv(contextInv.origInv));
                        contextInv.formelParser.computeAllFormeln(false);

                        // jetzt mit der bearbeiteten Instanz dasselbe nochmal
                        contextInv.formelParser.init(contextInv.freeItems, contextInv.formelFunctions.setInv(contextInv.inv));
                        contextInv.formelParser.computeAllFormeln(false);
                    } else if (opecod.equals("IANZ") || opecod.equals("GOGO")) {
                        contextInv.mode = 3;
                        contextInv.updateMode = 5;
                        completeInvContext(contextInv);

                        if (!contextInv.inv.data.abinummer.isContentEmpty()) {
                            contextInv.getWindow().setStatusText("Inventar ist Teil der Inventur " + contextInv.inv.data.abinummer.toString() + ".");
                        }
                    }
                } else if (oldcontext instanceof ContextSammelInventar) {
                    ContextSammelInventar contextSammelInventar = (ContextSammelInventar) oldcontext;
                    contextInv.mode = 1;
                    contextInv.updateMode = 4;
                    // The record is copied from the Sammel selection. origFreeItems is not built
                    // here, and only the edited instance goes through the formula parser.
                    contextInv.inv.copyFrom(contextSammelInventar.selectedItem);
                    completeInvContext(contextInv);

                    contextInv.origInv = new DtaInv();
                    contextInv.origInv.copyFrom(contextInv.inv);

                    // mit der bearbeiteten Instanz initialisieren und rechnen
                    contextInv.formelParser.init(contextInv.freeItems, new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), dc.user.getBuckr()).setInv(contextInv.inv));
                    contextInv.formelParser.computeAllFormeln(false);
                }
            } else if (newContext instanceof ContextInvDruckauswahl) {
                final ContextInvDruckauswahl contextInvDruckauswahl = (ContextInvDruckauswahl) newContext;

                // These are static, so they are created once and shared by every print-selection
                // context. That lets the last chosen rubriken carry over to the next time the
                // dialog opens.
                if (ContextInvDruckauswahl.savedSelectedRubriken == null) {
                    ContextInvDruckauswahl.savedSelectedRubriken = new TreeSet<DtaRubrik>(new RubrikComparator("Rubrik"));
                }

                if (ContextInvDruckauswahl.fotoRubrik == null) {
                    ContextInvDruckauswahl.fotoRubrik = new DtaRubrik();
                    ContextInvDruckauswahl.fotoRubrik.pKey.rubrik.setContent("ZZZZZZZ}");
                    ContextInvDruckauswahl.fotoRubrik.data.bezeichnung.setContent("Foto");
                    ContextInvDruckauswahl.fotoRubrik.data.pos.setContent(999);
                }

                if (ContextInvDruckauswahl.anlagegutRubrik == null) {
                    ContextInvDruckauswahl.anlagegutRubrik = new DtaRubrik();
                    ContextInvDruckauswahl.anlagegutRubrik.pKey.rubrik.setContent("ZZZZZZZ}");
                    ContextInvDruckauswahl.anlagegutRubrik.data.bezeichnung.setContent("Anlagegut");
                    ContextInvDruckauswahl.anlagegutRubrik.data.pos.setContent(999);
                }

                if (ContextInvDruckauswahl.historyRubrik == null) {
                    ContextInvDruckauswahl.historyRubrik = new DtaRubrik();
                    // The history rubrik's key ends in character 126.
                    ContextInvDruckauswahl.historyRubrik.pKey.rubrik.setContent("ZZZZZZZ~"); // Mit ASCII 126
                    ContextInvDruckauswahl.historyRubrik.data.bezeichnung.setContent("Historie");
                    ContextInvDruckauswahl.historyRubrik.data.pos.setContent(999);
                }

                if (oldcontext instanceof ContextInv) {
                    ContextInv contextInv = (ContextInv) oldcontext;
                    contextInvDruckauswahl.inventarList.add(contextInv.inv);
                } else if (oldcontext instanceof ContextInvQry) {
                    ContextInvQry contextInvQry = (ContextInvQry) oldcontext;
                    // countMarked bounds the loop, and each pass reads getAllSelectedItems again.
                    // Every marked item is assumed to be a DtaInv.
                    for (int i = 0; i < contextInvQry.scrollPanel.countMarked(); i++) {
                        contextInvDruckauswahl.inventarList.add((DtaInv) contextInvQry.scrollPanel.getAllSelectedItems().get(i));
                    }
                }

                Set<DtaRubrik> availableRubriken = new TreeSet<DtaRubrik>(new RubrikComparator("Rubrik"));

                // nur, wenn Fotos aktiviert sind
                if (B2Parameter.getInstance().get("fotos.enabled", "true").equalsIgnoreCase("true")) {
                    // Foto-Rubrik anbieten, bei einem einzelnen Inventar nur, wenn es ein Foto hat
                    if (contextInvDruckauswahl.inventarList.size() > 1) {
                        availableRubriken.add(ContextInvDruckauswahl.fotoRubrik);
                    } else if (contextInvDruckauswahl.inventarList.size() == 1) {
                        DtaInv inv = contextInvDruckauswahl.inventarList.get(0);
                        if (inv.data.withFoto.getContent()) {
                            availableRubriken.add(ContextInvDruckauswahl.fotoRubrik);
                        }
                    }
                }

                FormelFunctions formelFunctions = new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), dc.user.getBuckr());
                // Rubriken anbieten, die für die freien Artikelfelder der Inventare in Frage kommen
                for (DtaInv dtaInv : contextInvDruckauswahl.inventarList) {
                    // nur Rubriken untersuchen, die noch nicht in availableRubriken vorhanden sind
                    for (DtaRubrik dtaRubrik : dc.cacheManager.get(RubrikCache.class).getAll(dtaInv.pKey.manHH).values()) {
                        // A rubrik already offered, by an earlier record or earlier in this loop,
                        // is not evaluated again.
                        if (!availableRubriken.contains(dtaRubrik)) {
                            // Vorher auf FIDEF prüfen...
                            Map<String, DtaFreeItem> fiDefMap = FidMethods.getFreeItemsDef(dc.cacheManager,
                                    dtaInv.pKey.manHH.mandant.toString(),
                                    dtaInv.pKey.manHH.haushalt.toString(),
                                    dtaInv.data.hauptTyp.toString(),
                                    dtaInv.data.unterTyp.toString(),
                                    dtaRubrik.pKey.rubrik.toString());

                            // es ist zumindest ein Feld definiert
                            if (fiDefMap.size() > 0) {
                                // ohne Sichtbarkeitsformel ist die Rubrik immer sichtbar
                                if (dtaRubrik.data.fsichtbar.isContentEmpty()) {
                                    availableRubriken.add(dtaRubrik);
                                } else {
                                    // sonst die Sichtbarkeitsformel mit den freien Artikelfeldern auswerten
                                    Map<String, FreeItem> freeItems = FidMethods.getFreeItems(dc.cacheManager, dtaInv, null);
                                    // For a movement rubrik, its own free items are merged on top
                                    // of the record's general ones before the visibility formula
                                    // is evaluated.
                                    if (dtaRubrik.data.bewegung.isTrue()) {
                                        freeItems.putAll(FidMethods.getFreeItems(dc.cacheManager, dtaInv, dtaRubrik.pKey.rubrik.getContent()));
                                    }

                                    // One FormelFunctions instance is reused across all records,
                                    // so it is re-bound to the current record before each
                                    // evaluation.
                                    formelFunctions.setInv(dtaInv);
                                    if (Methods.isRubrikSichtbar2(formelFunctions, dtaRubrik, freeItems)) {
                                        availableRubriken.add(dtaRubrik);
                                    }
                                }
                            }
                        }
                    }

                    // Anlagegut-Rubrik anbieten, wenn das Inventar einem Anlagegut zugeordnet ist
                    if (AnlBuProxy.getInstance().isInitialized()) {
                        if (AnlBuProxy.getInstance().canDialogVerbinden()) {
                            if (!availableRubriken.contains(ContextInvDruckauswahl.anlagegutRubrik)) {
                                // The Anlagegut rubrik is offered once, as soon as any record has
                                // assignment status "X", and only when the proxy is initialised
                                // and allows linking.
                                if (KaiClient.getInstance().getCtrlAnl().getZuordnungStatus(dtaInv).equals("X")) {
                                    availableRubriken.add(ContextInvDruckauswahl.anlagegutRubrik);
                                }
                            }
                        }
                    }
                }

                // history immer als letztes
                availableRubriken.add(ContextInvDruckauswahl.historyRubrik);

                contextInvDruckauswahl.selectedRubriken = new TreeSet<DtaRubrik>(new RubrikComparator("Position"));

                // übernimm die mal gewählte Auswahl... Aber nur, wenn auch vorhanden...
                for (DtaRubrik rubrik : ContextInvDruckauswahl.savedSelectedRubriken) {
                    // Saved choices that are not offered this time are dropped. selectedRubriken
                    // therefore only ever holds available rubriken.
                    if (availableRubriken.contains(rubrik)) {
                        contextInvDruckauswahl.selectedRubriken.add(rubrik);
                    }
                }

                contextInvDruckauswahl.availableRubriken1 = new TreeSet<DtaRubrik>(new RubrikComparator("Position"));
                contextInvDruckauswahl.availableRubriken2 = new TreeSet<DtaRubrik>(new RubrikComparator("Position"));

                // bei mehr als 5 Rubriken auf zwei Spalten verteilen, links ggf. eine mehr
                int i = 0;
                int b = 0; // Wenn die Liste nicht lang ist, landet alles in der zweiten Spalte

                if (availableRubriken.size() > 5) {
                    // Integer division rounds down. The odd-size check below adds one, so the left
                    // column gets the extra entry: 6 gives 3 and 3, 9 gives 5 and 4.
                    b = availableRubriken.size() / 2;
                    if (availableRubriken.size() % 2 != 0) {
                        b++;
                    }
                }
                for (DtaRubrik dtaRubrik : availableRubriken) {
                    i++;
                    if (i > b) {
                        contextInvDruckauswahl.availableRubriken2.add(dtaRubrik);
                    } else {
                        contextInvDruckauswahl.availableRubriken1.add(dtaRubrik);
                    }
                }
            } else if (newContext instanceof ContextInvSammelAbfrage) {
                final ContextInvSammelAbfrage contextInvSammelAbfrage = (ContextInvSammelAbfrage) newContext;

                if (oldcontext instanceof ContextInv) {
                    ContextInv contextInv = (ContextInv) oldcontext;
                    contextInvSammelAbfrage.dtaInv = contextInv.inv;
                    contextInvSammelAbfrage.freeItems = contextInv.freeItems;
                    // The Sammel query shares the inventory record, free items and photo bytes
                    // with the ContextInv it came from; none of them is copied.
                    contextInvSammelAbfrage.invFotoFileData = contextInv.contextInvFoto.invFotoFileData;
                    contextInvSammelAbfrage.isNummernvergabeAutomatischMoeglich = contextInv.isSammelNummernvergabeAutomatischMoeglich;
                    // isMitFremdsl is true exactly when the record's foreign key has content.
                    contextInvSammelAbfrage.isMitFremdsl = !contextInvSammelAbfrage.dtaInv.data.fremdschluessel.isContentEmpty();
                }
            }
        } catch (Exception e) {
            // Logging happens only when INFO level is shown, but the exception is rethrown either
            // way.
            if (B2Protocol.getInstance().showLevel(Level.INFO))
                B2Protocol.getInstance().error(e);
            throw new RuntimeException(e.getMessage());
        }
    }

}
