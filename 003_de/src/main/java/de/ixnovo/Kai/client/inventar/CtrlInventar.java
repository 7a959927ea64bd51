/*
 * Drives the client's inventory dialogs: the search list (ContextInvQry), the single-item editor
 * (ContextInv) with its photo and movement tabs, the print selection, the collective-capture
 * question and the mass-update dialog. onInitContext fills a newly opened context from the context
 * it was opened from, and onUpdateContext carries results back into the context below.
 * handleContext dispatches operation codes for the top context of the stack, and
 * beforeRemoveContext and afterRemoveContext decide about closing and remember choices. All
 * working state lives in those context objects and reaches the server through dc.con.anfragen3
 * requests, where return code 0 means success. Long jobs (reading all rows, mass update, deletion,
 * printing, photo transfer) go through B2ProgressBar, which calls a named method with an Object[]
 * of parameters. Photos and collective saves travel in chunks of at most 32767 bytes, with the
 * server's temporary file name passed from one chunk to the next.
 */
package de.ixnovo.Kai.client.inventar;
import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.UserSession;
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
import de.ixnovo.Kai.shared.enumeration.Zuordnung;
import de.ixnovo.Kai.utils.Stapel;
import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2ProgressBar;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.FileDialog;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.cache.AnlTableauFieldCache;
import de.ixnovo.Kai.cache.BereichCache;
import de.ixnovo.Kai.cache.EtageCache;
import de.ixnovo.Kai.cache.GebaeudeCache;
import de.ixnovo.Kai.cache.HTypenCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.OrgeinheitCache;
import de.ixnovo.Kai.cache.RaumCache;
import de.ixnovo.Kai.cache.UTypenCache;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.anl.ContextAnlDlg;
import de.ixnovo.Kai.client.anl.CtrlAnl;
import de.ixnovo.Kai.client.barcodes.ContextBarcodes;
import de.ixnovo.Kai.client.barcodes.CtrlBarcodes;
import de.ixnovo.Kai.client.filter.ContextFilterQry;
import de.ixnovo.Kai.client.filter.ContextRubrikAuswahl;
import de.ixnovo.Kai.client.layoutdef.ContextLayoutDefQry;
import de.ixnovo.Kai.client.sammelInventar.CtrlSammelInventar;
import de.ixnovo.Kai.data.DtaAnlTab;
import de.ixnovo.Kai.data.DtaAnlTabField;
import de.ixnovo.Kai.data.DtaBereich;
import de.ixnovo.Kai.data.DtaEtage;
import de.ixnovo.Kai.data.DtaGebaeude;
import de.ixnovo.Kai.data.DtaHType;
import de.ixnovo.Kai.data.DtaHis;
import de.ixnovo.Kai.data.DtaHisSKey01;
import de.ixnovo.Kai.data.DtaInvData;
import de.ixnovo.Kai.data.DtaInvSammelPKey;
import de.ixnovo.Kai.data.DtaInvSammelPutData;
import de.ixnovo.Kai.data.DtaInvSammelPutRequest;
import de.ixnovo.Kai.data.DtaInvSammelPutResponse;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaOrgEinheit;
import de.ixnovo.Kai.data.DtaRaum;
import de.ixnovo.Kai.data.DtaUType;
import de.ixnovo.Kai.filterCtrl.DtaFilter;
import de.ixnovo.Kai.filterCtrl.FilterCtrl;
import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.Kai.freeItems.FormelParser;
import de.ixnovo.Kai.shared.enumeration.ManBuckrMode;
import de.ixnovo.Kai.utils.DatePicker;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import de.ixnovo.Kai.data.DtaInvFotoPKey;
import de.ixnovo.Kai.data.DtaInvTmp;
import de.ixnovo.Kai.data.DtaInvTmpData;
import de.ixnovo.Kai.cache.CacheManager;
import de.ixnovo.Kai.cache.MengeneinheitCache;
import de.ixnovo.Kai.cache.MusterCache;
import de.ixnovo.Kai.data.DtaHisDetail;
import de.ixnovo.Kai.data.DtaUTypePKey;
import de.ixnovo.halloServer.B2Connection;
import java.util.LinkedHashMap;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Kai.data.DtaInvFotoData;
import de.ixnovo.Kai.data.DtaInvFotoGetReq;
import de.ixnovo.Kai.data.DtaInvFotoGetResp;
import de.ixnovo.Kai.data.DtaInvFotoPutReq;
import de.ixnovo.Kai.data.DtaInvFotoPutResp;
import de.ixnovo.Kai.data.DtaInvFotoTmpGetReq;
import de.ixnovo.Kai.data.DtaInvFotoTmpPutReq;
import de.ixnovo.Kai.filterCtrl.DtaProto;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.swing.ImageIcon;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.data.DtaBewegungenPKey;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import de.ixnovo.Kai.Methods2;
import de.ixnovo.Kai.data.DtaBewegungen;
import de.ixnovo.Kai.data.DtaBewegungenPutResponse;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.print.layouts.LayoutInvBlatt;
import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.ScreenItems2.B2ActionQueue;
import de.ixnovo.jGoodies.table.model.XmlTableModel;
import de.ixnovo.javaPrint.output.Preview;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import javax.swing.JComboBox;

/**
 * Spring-managed controller. Apart from the injected ServiceProvider and the dc it inherits from
 * SubCtrl, it has no fields of its own; everything a dialog needs is kept in the context objects
 * passed to each method.
 */
@Component
public class CtrlInventar extends SubCtrl {

    /**
     * Injected by Spring and used for the booking-circle lookups of the mass update and for the
     * FormelFunctions of movement tabs; most other places fetch the provider through
     * KaiClient.getInstance() instead.
     */
    @Autowired
    private ServiceProvider serviceProvider;

    /**
     * Hands SubCtrl the eight context classes handled here: list, editor, print selection,
     * collective question, mass update, its error list, movements and photo.
     */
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

    /**
     * The branch is chosen first by the type of newContext and then by the type of oldcontext and
     * the operation code, so the same ContextInv can start as a new item, an editable item, a
     * read-only item or an entry of a physical count. Any exception is logged when the protocol
     * level includes INFO and then rethrown as a RuntimeException that keeps only the message
     * text, not the cause.
     */
    @Override
    public void onInitContext(String opecod, B2DialogContext oldcontext, B2DialogContext newContext) {
        try {
            if (newContext instanceof ContextInvQry) {
                final ContextInvQry contextInvQry = (ContextInvQry) newContext;
                // The mandant data group is converted from the current booking-circle parameters
                // every time the list opens, so parameter changes are picked up on the next
                // opening.
                contextInvQry.dtaMandant = PojoConverter.convertToDataGroup(dc.user.getBuckrParams(), DtaMandant.class);

                // Deleting needs the online-delete right on the booking circle plus an admin
                // right. The parameter, which defaults to "true", decides whether a mandant admin
                // is enough or a global admin is required. The editor applies the same rule when
                // it is opened from ContextSelect.
                if (B2Parameter.getInstance().get("MandantAdminDeletesInventar", "true").equalsIgnoreCase("true")) {
                    contextInvQry.deleteInventarGranted = dc.user.granted(UserSession.BUCKR, UserSession.ONLINE_DELETE) &&
                            dc.user.granted(UserSession.MANDANT, UserSession.ADMIN);
                } else {
                    contextInvQry.deleteInventarGranted = dc.user.granted(UserSession.BUCKR, UserSession.ONLINE_DELETE) &&
                            dc.user.granted(UserSession.GLOBAL, UserSession.ADMIN);
                }

                // Offline-capture permission and user are carried over only when the list comes
                // from the selection dialog; other predecessors leave the defaults of
                // ContextInvQry.
                if (oldcontext instanceof ContextSelect) {
                    ContextSelect contextSelect = (ContextSelect) oldcontext;
                    contextInvQry.darfOfflineErfassen = contextSelect.darfOfflineErfassen;
                    contextInvQry.user = contextSelect.user;
                }
            } else if (newContext instanceof ContextInv) {
                // Every editor gets its own photo context that points back to it. Both photo
                // arrays start null, so hasInvChanged sees no photo change until a photo is read
                // or chosen.
                final ContextInv contextInv = (ContextInv) newContext;
                ContextInvFoto contextInvFoto = new ContextInvFoto(dc);
                contextInvFoto.contextInv = contextInv;
                contextInvFoto.origInvFotoFileData = null;
                contextInvFoto.invFotoFileData = null;
                contextInv.contextInvFoto = contextInvFoto;
                // The parameter defaults to "false"; only an explicit "true", in any case, hides
                // times.
                contextInv.hideTimes = B2Parameter.getInstance().get("hideTimes", "false").equalsIgnoreCase("true");

                // The factory's formatter must implement IInvNumFormatter. Automatic numbering for
                // collective capture needs both a format that can increment and the booking
                // circle's auto-number flag; the result later presets
                // ContextInvSammelAbfrage.isFortlaufend.
                IInvNumFormatter formatter = (IInvNumFormatter) InvNumFormatterFactory.getInstance().getFormatter();
                Buchungskreis buckr = dc.user.getBuckrParams();
                contextInv.isSammelNummernvergabeAutomatischMoeglich = formatter.canIncrement() && buckr.getAutoinvnum();

                XmlTableSettings.clear();

                // Coming from a physical count (Aufnahme). updateMode 2 ties the item to the
                // count's temporary table: beforeRemoveContext then saves through IWRI or IUPI,
                // and getNewMusInv reads templates from that table. The gang is stored because
                // saveInventarTmp builds its key from it.
                if (oldcontext instanceof ContextAufnahme) {
                    ContextAufnahme contextAufnahme = (ContextAufnahme) oldcontext;
                    // das kommt von der Aufnahme
                    contextInv.updateMode = 2;
                    contextInv.gang = contextAufnahme.gang;
                    contextInv.darfOfflineErfassen = true;

                    // New item during counting. The server hands out the next number for this gang
                    // and the count's edit key. On failure the "new" field of the Aufnahme is
                    // flagged with 'X' so the error shows at that field, and the exception ends
                    // onInitContext.
                    if (opecod.equals("INEU")) {
                        // neu - nächste Inventarnummer für den Gang holen
                        B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getGangInvNumReq);
                        DtaZaehlListePKey pKey = (DtaZaehlListePKey) req.pKey;
                        B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getGangInvNumResp);
                        pKey.gangkey.copyFrom(contextAufnahme.gang.pKey);
                        pKey.nummer.copyFrom(contextAufnahme.editItem.pKey.nummer);

                        if (dc.con.anfragen3("GANGGET", "INUM", req, resp) != 0) {
                            // Feld "Neu" als Fehler markieren
                            contextAufnahme.nummer.setFAttribut('X');
                            throw new Exception(dc.con.getMessage());
                        }
                        // The editor's inventory object is replaced rather than filled, and its
                        // whole key comes from the server reply.
                        contextInv.inv = new DtaInv();
                        contextInv.inv.pKey.copyFrom(resp.data);
                        // Writing the number back keeps the Aufnahme's edit key and the editor in
                        // step; the duplicate check right after looks up exactly this updated key.
                        contextAufnahme.editItem.pKey.nummer.copyFrom(contextInv.inv.pKey.nummer);

                        // und jetzt sicherheitshalber nachprüfen, ob in zaehlliste
                        // schon ein Eintrag für Gang+Invnr da ist...
                        ZaehllisteCache zaehllisteCache = dc.cacheManager.get(ZaehllisteCache.class);

                        DtaZaehlListe dtaZaehl = zaehllisteCache.get(contextAufnahme.editItem.pKey);

                        // A cached count entry for gang plus number means the item was already
                        // counted. The message names building, floor and room of that entry, and
                        // the "new" field is flagged as above.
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

                        // The Inventur number is taken from the gang's key, which ties the new
                        // item to this count.
                        contextInv.inv.data.abinummer.copyFrom(contextAufnahme.gang.pKey.abikey.abinummer);
                        // mode 1 (new) must be set before completeInvContext: its lookups fill
                        // single-choice fields only in mode 1, and it skips reading the template
                        // and the history in that mode.
                        contextInv.mode = 1;
                        completeInvContext(contextInv);

                        // The snapshot is taken after completeInvContext, so defaults it filled in
                        // count as original values and do not by themselves trigger the save
                        // prompt in beforeRemoveContext.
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

                        // A counted quantity of zero marks the item as departed ("A") before the
                        // counted quantity itself is taken over.
                        if (contextAufnahme.editItem.data.istmenge.isContentZero()) {
                            contextInv.inv.data.kzAbgang.fromExternalString("A");
                        }
                        contextInv.inv.data.menge.copyFrom(contextAufnahme.editItem.data.istmenge);

                        // mode 3 is display only; change prompts, recalculation, photo buttons and
                        // movement editing checks elsewhere in this class skip or restrict it.
                        contextInv.mode = 3;
                        completeInvContext(contextInv);

                        // Because the request above throws for every other value, only 0 and 2
                        // arrive here: 0 allows opening and 2 forbids it.
                        if (rc == 0) {
                            // Erlaube das öffnen.
                            contextInv.userDarfOeffnen = true;
                        } else if (rc == 2) {
                            // Erlaube nicht zu öffnen.
                            contextInv.userDarfOeffnen = false;
                        }

                        // The temporary photo is read only when the row's withFoto flag says there
                        // is one.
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

                        // Edit mode. saveInventarTmp reads the stored row for comparison only with
                        // IUPN, so the IUPI call below treats any asset link as new.
                        contextInv.mode = 2;
                        completeInvContext(contextInv);

                        // The immediate IUPI save stores the count's location together with the
                        // temporary data and the photo.
                        saveInventarTmp("IUPI", contextInv);
                    }
                } else if (oldcontext instanceof ContextNach) {
                    // Coming from the follow-up list (ContextNach): SHOI shows a counted temporary
                    // entry, IANZ shows the permanent inventory record with the same number.
                    ContextNach contextNach = (ContextNach) oldcontext;

                    if (opecod.equals("SHOI")) {
                        B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvTmpReq);
                        B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvTmpResp);
                        ((DtaZaehlListePKey) req.pKey).gangkey.abikey.copyFrom(contextNach.selectedItem.pKey.abikey);
                        ((DtaZaehlListePKey) req.pKey).gangkey.gangnr.copyFrom(contextNach.selectedItem.pKey.gangnr);
                        ((DtaZaehlListePKey) req.pKey).nummer.copyFrom(contextNach.selectedItem.pKey.nummer);

                        // The request uses operation IANI rather than IANZ. rc 2 is accepted again
                        // and turns into userDarfOeffnen false below.
                        int rc = dc.con.anfragen3("INVTMPGET", "IANI", req, resp);
                        if (rc != 0 && rc != 2) {
                            throw new Exception(dc.con.getMessage());
                        }

                        // Gang zum Schlüssel aus dem Cache holen
                        contextInv.gang = dc.cacheManager.get(GangCache.class).get(((DtaZaehlListePKey) req.pKey).gangkey);
                        // updateMode 3 makes closing with unsaved changes save through IUPN (see
                        // beforeRemoveContext). The gang, looked up in the cache by the gang part
                        // of the key, supplies the key for that save.
                        contextInv.updateMode = 3;

                        // Daten aus der Temp-Tabelle übernehmen
                        contextInv.inv.pKey.manHH.copyFrom(contextNach.selectedItem.pKey.abikey.manHH);
                        contextInv.inv.pKey.nummer.copyFrom(contextNach.selectedItem.pKey.nummer);
                        contextInv.inv.data.copyFrom(resp.data);
                        // The departure flag comes from the list entry's check value instead of
                        // the temporary row.
                        contextInv.inv.data.kzAbgang.copyFrom(contextNach.selectedItem.data.chkabgang);
                        contextInv.mode = 3;
                        completeInvContext(contextInv);
                        contextInv.userDarfOeffnen = rc == 0;
                        // Read without checking a flag; readFotoTmp returns null when the server
                        // answers 1, so an entry without a photo just shows none.
                        contextInv.contextInvFoto.invFotoFileData = readFotoTmp((DtaZaehlListePKey) req.pKey);
                    } else if (opecod.equals("IANZ")) {
                        // Permanent record of the same number. updateMode 1 marks permanent
                        // storage, and readFoto returns null at once when withFoto is false.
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
                    // Coming from the Inventur selection with UEBE. The selected row decides the
                    // source: a result-list row (DtaErgListe) reads the temporary table and must
                    // return 0, a DtaInv reads the permanent table and also accepts 2. Any other
                    // row type is rejected.
                    ContextInventarSelect contextNach = (ContextInventarSelect) oldcontext;

                    if (opecod.equals("UEBE")) {
                        if (contextNach.selectedItem instanceof DtaErgListe) {
                            B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvTmpReq);
                            B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvTmpResp);
                            DtaErgListe dtaEl = (DtaErgListe) contextNach.selectedItem;
                            ((DtaZaehlListePKey) req.pKey).gangkey.abikey.copyFrom(dtaEl.pKey.abikey);
                            ((DtaZaehlListePKey) req.pKey).gangkey.gangnr.copyFrom(dtaEl.pKey.gangnr);
                            ((DtaZaehlListePKey) req.pKey).nummer.copyFrom(dtaEl.pKey.nummer);

                            int rc = dc.con.anfragen3("INVTMPGET", "IANI", req, resp);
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
                    // Coming from the search list. isMuster is true when the list searches
                    // templates, that is when suchArt equals the caption of SuchArt.M.
                    ContextInvQry contextInvQry = (ContextInvQry) oldcontext;

                    boolean isMuster = contextInvQry.suchArt.getContent().trim().equals(SuchArt.M.getCaption());

                    // Rights, search kind and assignment travel with the editor, so
                    // onUpdateContext and Stapel updates can use them when results flow back to
                    // the list.
                    contextInv.deleteInventarGranted = contextInvQry.deleteInventarGranted;
                    contextInv.darfOfflineErfassen = contextInvQry.darfOfflineErfassen;
                    contextInv.suchArt.copyFrom(contextInvQry.suchArt);
                    contextInv.zuordnung.copyFrom(contextInvQry.zuordnung);

                    // The asset-ledger proxy is initialised for the selected row's mandant and
                    // booking circle before completeInvContext, whose initAnlBu only builds asset
                    // contexts for an initialised proxy.
                    AnlBuProxy.getInstance().init(contextInvQry.selectedItem.pKey.manHH, false);

                    // New item based on the selected row (item or template): types, location, org
                    // unit and area are taken as defaults, and no server read happens.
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
                        // For templates the number becomes the first two characters of the
                        // selected template number followed by a dot, e.g. a selected "AB123"
                        // gives "AB."; normal items start with an empty number.
                        if (isMuster) {
                            // nur die ersten zwei Stellen der Musternummer, mit Punkt dahinter
                            contextInv.inv.pKey.nummer.fromExternalString(contextInvQry.selectedItem.pKey.nummer.toExternalString().substring(0, 2) + ".");
                        } else {
                            // leer...
                            contextInv.inv.pKey.nummer.fromExternalString("");
                        }
                        // updateMode 1 means permanent storage and permanent templates.
                        contextInv.updateMode = 1;
                        completeInvContext(contextInv);

                        // The selected row serves once as a template. The first initMusterFelder
                        // copies from it as from any template; then invMuster is cleared, and the
                        // second call, finding invMuster empty, only sets musInv to null. The new
                        // item keeps the copied values without staying linked to the row.
                        contextInv.inv.data.invMuster.copyFrom(contextInvQry.selectedItem.pKey.nummer);
                        initMusterFelder(contextInv);
                        contextInv.inv.data.invMuster.fromExternalString("");
                        initMusterFelder(contextInv);

                        // Because mode is 1, the template choice list also contains the user's
                        // inventory stack (see getMuster).
                        contextInv.mMuster = getMuster(dc.con, dc.user.getMandantString(), dc.user.getBucKreisString(), contextInv.inv.data.hauptTyp.toString(), contextInv.inv.data.unterTyp.toString(), contextInv.mode == 1);
                        // From a template only the unit is kept. From an item, quantity and unit
                        // are kept, while the access date, last inventory date, status-change date
                        // and status-change user are cleared because they describe the source
                        // item.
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

                        // invNumZu starts false, the same value saveInventar sets after a failed
                        // IWRT or IWRI. When photos are enabled the source row's photo is copied
                        // into the new item below.
                        contextInv.invNumZu = false;

                        // nur, wenn Fotos aktiviert sind
                        if (B2Parameter.getInstance().get("fotos.enabled", "true").equalsIgnoreCase("true")) {
                            // Foto des gewählten Inventars übernehmen
                            contextInv.contextInvFoto.invFotoFileData = readFoto(contextInvQry.selectedItem);
                        }
                    } else {
                        // Any other code opens the selected item for display. Unlike the other
                        // permanent reads, only rc 0 is accepted here.
                        B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvReq);
                        B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvResp);
                        req.pKey.copyFrom(contextInvQry.selectedItem.pKey);
                        int rc = dc.con.anfragen3("INVGET", "IANZ", req, resp);
                        if (rc != 0) {
                            throw new Exception(dc.con.getMessage());
                        }

                        contextInv.inv.copyFrom(resp.data);
                        contextInv.mode = 3;
                        contextInv.updateMode = 1;
                        completeInvContext(contextInv);

                        // The photo is read before the snapshot below, so origInvFotoFileData can
                        // be cloned from it.
                        contextInv.contextInvFoto.invFotoFileData = readFoto(contextInv.inv);

                        // An item that belongs to an Inventur only gets a status hint; it is still
                        // shown.
                        if (!contextInv.inv.data.abinummer.isContentEmpty()) {
                            contextInv.getWindow().setStatusText("Inventar ist Teil der Inventur " + contextInv.inv.data.abinummer.toString() + ".");
                        }
                    }

                    // Common to both branches: a snapshot for change detection. The photo is
                    // cloned, so the original bytes stay intact if the live array is altered.
                    contextInv.origInv = new DtaInv();
                    contextInv.origInv.copyFrom(contextInv.inv);
                    contextInv.origFreeItems = FidMethods.getFreeItems(dc.cacheManager, contextInv.origInv, null);
                    if (contextInv.contextInvFoto.invFotoFileData != null) {
                        contextInv.contextInvFoto.origInvFotoFileData = contextInv.contextInvFoto.invFotoFileData.clone();
                    }
                } else if (oldcontext instanceof ContextSelect) {
                    // Coming from the general selection dialog. result collects formula messages,
                    // which are shown in the status line at the end.
                    ContextSelect contextSelect = (ContextSelect) oldcontext;
                    List<String> result = new ArrayList<>();
                    contextInv.darfOfflineErfassen = contextSelect.darfOfflineErfassen;

                    // Same delete rule as when the list opens.
                    if (B2Parameter.getInstance().get("MandantAdminDeletesInventar", "true").equalsIgnoreCase("true")) {
                        contextInv.deleteInventarGranted = dc.user.granted(UserSession.BUCKR, UserSession.ONLINE_DELETE) &&
                                dc.user.granted(UserSession.MANDANT, UserSession.ADMIN);
                    } else {
                        contextInv.deleteInventarGranted = dc.user.granted(UserSession.BUCKR, UserSession.ONLINE_DELETE) &&
                                dc.user.granted(UserSession.GLOBAL, UserSession.ADMIN);
                    }

                    // New item with a key chosen in the selection dialog; the server is asked for
                    // a number with INUM. On failure the number field of that key is flagged with
                    // 'X' and opening aborts.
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

                        // The server's key replaces the typed one only when the typed key already
                        // has a number; with an empty number the item keeps the empty number.
                        if (!contextInv.inv.pKey.nummer.isContentEmpty()) {
                            contextInv.inv.pKey.copyFrom(resp.data);
                        }

                        // mode 1 and updateMode 1: a new permanent item.
                        contextInv.mode = 1;
                        contextInv.updateMode = 1;
                        completeInvContext(contextInv);

                        // Snapshot and double formula run as on the other new-item paths, but here
                        // the context's own FormelFunctions is rebound with setInv instead of
                        // being created anew.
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

                        // IAEN edits, IANZ and ISUC display. The item already held by the context
                        // is completed; no server read happens here.
                        contextInv.mode = opecod.equals("IAEN") ? 2 : 3;
                        contextInv.updateMode = 1;
                        completeInvContext(contextInv);

                        // Only edit mode keeps snapshots and formula results, because change
                        // detection and the save prompt skip display mode.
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

                        // The Inventur hint is put first so it survives the cut to five messages
                        // below.
                        if (!contextInv.inv.data.abinummer.isContentEmpty()) {
                            result.add(0, "Inventar ist Teil der Inventur " + contextInv.inv.data.abinummer.toString() + ".");
                        }

                        // In this path the photo is read after the snapshot and cloned into
                        // origInvFotoFileData separately.
                        contextInv.contextInvFoto.invFotoFileData = readFoto(contextInv.inv);

                        if (contextInv.contextInvFoto.invFotoFileData != null) {
                            contextInv.contextInvFoto.origInvFotoFileData = contextInv.contextInvFoto.invFotoFileData.clone();
                        }
                    }

                    // höchstens die ersten fünf Meldungen anzeigen
                    if (!result.isEmpty()) {
                        // At most five messages are joined, one per line; e.g. seven formula
                        // messages show only the first five.
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < Math.min(5, result.size()); i++) {
                            sb.append(result.get(i)).append("\n");
                        }
                        contextInv.getWindow().setStatusText(sb.toString());
                    }
                } else if (oldcontext instanceof ContextAnlQry) {

                    // Coming from an asset-ledger query. updateMode 5 marks this path, and
                    // getNewMusInv treats it like updateMode 1 by reading templates from the
                    // permanent table.
                    if (opecod.equals("INEU")) {
                        // Here a failed number request only shows the message in the status line,
                        // so the editor still opens.
                        contextInv.invNumZu = false;

                        contextInv.inv.pKey.manHH.copyFrom(dc.user.getManHH());
                        B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvReq);
                        B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvNumResp);
                        req.pKey.copyFrom(contextInv.inv.pKey);

                        // As with ContextSelect, the server key is taken only when the key already
                        // has a number.
                        if (dc.con.anfragen3("INVGET", "INUM", req, resp) == 0) {
                            if (!contextInv.inv.pKey.nummer.isContentEmpty()) {
                                contextInv.inv.pKey.copyFrom(resp.data);
                            }
                        } else {
                            contextInv.getWindow().setStatusText(dc.con.getMessage());
                        }

                        contextInv.mode = 1;
                        // updateMode 5 is kept on the editor so later template handling knows the
                        // asset-query origin.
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
                        // Display of the item already in the context, with the Inventur hint when
                        // it belongs to one.
                        contextInv.mode = 3;
                        contextInv.updateMode = 5;
                        completeInvContext(contextInv);

                        if (!contextInv.inv.data.abinummer.isContentEmpty()) {
                            contextInv.getWindow().setStatusText("Inventar ist Teil der Inventur " + contextInv.inv.data.abinummer.toString() + ".");
                        }
                    }
                } else if (oldcontext instanceof ContextSammelInventar) {
                    // Coming from the collective list: the chosen entry becomes a new item (mode
                    // 1) with updateMode 4, and no server read happens.
                    ContextSammelInventar contextSammelInventar = (ContextSammelInventar) oldcontext;
                    contextInv.mode = 1;
                    contextInv.updateMode = 4;
                    contextInv.inv.copyFrom(contextSammelInventar.selectedItem);
                    completeInvContext(contextInv);

                    // Only the inventory snapshot is taken; origFreeItems stays the deep copy made
                    // by completeInvContext.
                    contextInv.origInv = new DtaInv();
                    contextInv.origInv.copyFrom(contextInv.inv);

                    // mit der bearbeiteten Instanz initialisieren und rechnen
                    contextInv.formelParser.init(contextInv.freeItems, new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), dc.user.getBuckr()).setInv(contextInv.inv));
                    // A single formula run on the live free fields, with new FormelFunctions bound
                    // to the item.
                    contextInv.formelParser.computeAllFormeln(false);
                }
            } else if (newContext instanceof ContextInvDruckauswahl) {
                // Print selection. The offered rubrics are rebuilt from the items to be printed
                // each time, while the previous choice survives in static fields of
                // ContextInvDruckauswahl.
                final ContextInvDruckauswahl contextInvDruckauswahl = (ContextInvDruckauswahl) newContext;

                // The static set and the three pseudo-rubrics are created on first use and then
                // shared by every print dialog; the saved set is ordered by rubric key.
                if (ContextInvDruckauswahl.savedSelectedRubriken == null) {
                    ContextInvDruckauswahl.savedSelectedRubriken = new TreeSet<DtaRubrik>(new RubrikComparator("Rubrik"));
                }

                // Photo, asset and history are pseudo-rubrics with fixed keys, a caption and
                // position 999; they are not read from the rubric cache.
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
                    ContextInvDruckauswahl.historyRubrik.pKey.rubrik.setContent("ZZZZZZZ~"); // Mit ASCII 126
                    ContextInvDruckauswahl.historyRubrik.data.bezeichnung.setContent("Historie");
                    ContextInvDruckauswahl.historyRubrik.data.pos.setContent(999);
                }

                // The items to print are the open editor's item or every marked row of the list;
                // other predecessors leave the list empty.
                if (oldcontext instanceof ContextInv) {
                    ContextInv contextInv = (ContextInv) oldcontext;
                    contextInvDruckauswahl.inventarList.add(contextInv.inv);
                } else if (oldcontext instanceof ContextInvQry) {
                    ContextInvQry contextInvQry = (ContextInvQry) oldcontext;
                    // Runs countMarked() times and fetches the vector of selected items again in
                    // every round.
                    for (int i = 0; i < contextInvQry.scrollPanel.countMarked(); i++) {
                        contextInvDruckauswahl.inventarList.add((DtaInv) contextInvQry.scrollPanel.getAllSelectedItems().get(i));
                    }
                }

                // Candidates are ordered with RubrikComparator("Rubrik"). A TreeSet treats entries
                // the comparator calls equal as one, so adding a rubric already present has no
                // effect.
                Set<DtaRubrik> availableRubriken = new TreeSet<DtaRubrik>(new RubrikComparator("Rubrik"));

                // nur, wenn Fotos aktiviert sind
                if (B2Parameter.getInstance().get("fotos.enabled", "true").equalsIgnoreCase("true")) {
                    // Foto-Rubrik anbieten, bei einem einzelnen Inventar nur, wenn es ein Foto hat
                    if (contextInvDruckauswahl.inventarList.size() > 1) {
                        // With several items the photo rubric is always offered, with one item
                        // only if it has a photo, and with an empty list not at all.
                        availableRubriken.add(ContextInvDruckauswahl.fotoRubrik);
                    } else if (contextInvDruckauswahl.inventarList.size() == 1) {
                        DtaInv inv = contextInvDruckauswahl.inventarList.get(0);
                        if (inv.data.withFoto.getContent()) {
                            availableRubriken.add(ContextInvDruckauswahl.fotoRubrik);
                        }
                    }
                }

                // One FormelFunctions object serves all items and is rebound with setInv before
                // each visibility check.
                FormelFunctions formelFunctions = new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), dc.user.getBuckr());
                // Rubriken anbieten, die für die freien Artikelfelder der Inventare in Frage kommen
                for (DtaInv dtaInv : contextInvDruckauswahl.inventarList) {
                    // nur Rubriken untersuchen, die noch nicht in availableRubriken vorhanden sind
                    for (DtaRubrik dtaRubrik : dc.cacheManager.get(RubrikCache.class).getAll(dtaInv.pKey.manHH).values()) {
                        // A rubric is evaluated until one item qualifies it; after that it is in
                        // the set and later items skip it. It qualifies when at least one
                        // free-field definition exists for the item's mandant, booking circle,
                        // main type, sub type and rubric, and it either has no visibility formula
                        // or Methods.isRubrikSichtbar2 returns true.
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
                                    // For movement rubrics the visibility formula also sees the
                                    // free fields of the rubric itself, merged over the item's
                                    // fields.
                                    if (dtaRubrik.data.bewegung.isTrue()) {
                                        freeItems.putAll(FidMethods.getFreeItems(dc.cacheManager, dtaInv, dtaRubrik.pKey.rubrik.getContent()));
                                    }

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
                        // The asset rubric needs an initialised proxy that can connect in dialog
                        // and at least one item whose assignment status is "X".
                        if (AnlBuProxy.getInstance().canDialogVerbinden()) {
                            if (!availableRubriken.contains(ContextInvDruckauswahl.anlagegutRubrik)) {
                                if (KaiClient.getInstance().getCtrlAnl().getZuordnungStatus(dtaInv).equals("X")) {
                                    availableRubriken.add(ContextInvDruckauswahl.anlagegutRubrik);
                                }
                            }
                        }
                    }
                }

                // history immer als letztes
                availableRubriken.add(ContextInvDruckauswahl.historyRubrik);

                // Selected rubrics are ordered by position. The remembered choice is re-applied
                // only for rubrics offered now; a rubric not offered this time is missing from the
                // dialog but stays in the static memory.
                contextInvDruckauswahl.selectedRubriken = new TreeSet<DtaRubrik>(new RubrikComparator("Position"));

                // übernimm die mal gewählte Auswahl... Aber nur, wenn auch vorhanden...
                for (DtaRubrik rubrik : ContextInvDruckauswahl.savedSelectedRubriken) {
                    if (availableRubriken.contains(rubrik)) {
                        contextInvDruckauswahl.selectedRubriken.add(rubrik);
                    }
                }

                // Both display columns are ordered by position.
                contextInvDruckauswahl.availableRubriken1 = new TreeSet<DtaRubrik>(new RubrikComparator("Position"));
                contextInvDruckauswahl.availableRubriken2 = new TreeSet<DtaRubrik>(new RubrikComparator("Position"));

                // bei mehr als 5 Rubriken auf zwei Spalten verteilen, links ggf. eine mehr
                int i = 0;
                int b = 0; // Wenn die Liste nicht lang ist, landet alles in der zweiten Spalte

                // For example seven rubrics give b = 7 / 2 = 3, raised to 4 because seven is odd,
                // so rubrics one to four go to availableRubriken1 and five to seven to
                // availableRubriken2.
                if (availableRubriken.size() > 5) {
                    b = availableRubriken.size() / 2;
                    if (availableRubriken.size() % 2 != 0) {
                        b++;
                    }
                }
                // i counts from 1 in rubric-key order, so the cut falls after the b-th rubric by
                // key, while each column then displays its part by position.
                for (DtaRubrik dtaRubrik : availableRubriken) {
                    i++;
                    if (i > b) {
                        contextInvDruckauswahl.availableRubriken2.add(dtaRubrik);
                    } else {
                        contextInvDruckauswahl.availableRubriken1.add(dtaRubrik);
                    }
                }
            } else if (newContext instanceof ContextInvSammelAbfrage) {
                // Collective question opened from the editor. Item and free-field map are shared
                // by reference, not copied, so values set there act directly on the editor's
                // objects.
                final ContextInvSammelAbfrage contextInvSammelAbfrage = (ContextInvSammelAbfrage) newContext;

                if (oldcontext instanceof ContextInv) {
                    ContextInv contextInv = (ContextInv) oldcontext;
                    contextInvSammelAbfrage.dtaInv = contextInv.inv;
                    contextInvSammelAbfrage.freeItems = contextInv.freeItems;
                    contextInvSammelAbfrage.invFotoFileData = contextInv.contextInvFoto.invFotoFileData;
                    contextInvSammelAbfrage.isNummernvergabeAutomatischMoeglich = contextInv.isSammelNummernvergabeAutomatischMoeglich;
                    // The foreign-key option is preset when the item already has a foreign key.
                    contextInvSammelAbfrage.isMitFremdsl = !contextInvSammelAbfrage.dtaInv.data.fremdschluessel.isContentEmpty();
                }
            }
        } catch (Exception e) {
            // Logged only when the protocol level includes INFO; the rethrow keeps the message but
            // not the stack trace.
            if (B2Protocol.getInstance().showLevel(Level.INFO))
                B2Protocol.getInstance().error(e);
            throw new RuntimeException(e.getMessage());
        }
    }
    /**
     * Moves results from oldContext into newContext: saved items into the list, collective flags
     * into the editor, and the editor's item back into the collective question. Unlike
     * onInitContext, exceptions are not caught here.
     */
    @Override
    public void onUpdateContext(String opecod, B2DialogContext oldContext, B2DialogContext newContext) throws Exception {

        if(newContext instanceof ContextInvQry) {
            ContextInvQry contextInvQry = (ContextInvQry)newContext;

            // prep anlbu
            AnlBuProxy.getInstance().init(dc.user.getManHH(), false);
            // Every return to the list initialises the asset proxy and the number formatter again
            // for the user's current mandant and booking circle.
            dc.initFormatter(dc.user.getBuckrParams());

            if(oldContext instanceof ContextSammelInventar) {

                // prep
                ContextSammelInventar contextSammelInventar = (ContextSammelInventar)oldContext;

                // IWRT from the collective list: each saved item goes onto the inventory stack, is
                // counted, listed with details loaded right away and, in a Stapel view, added to
                // the Stapel under the list's assignment.
                if(opecod.equals("IWRT")) {
                    // wir wurden aus dem Sammelinventar mit gespeicherten Daten aufgerufen
                    for (DtaInv dtaInv : contextSammelInventar.inventarList ) {
                        dc.addToInventarStack(dtaInv);

                        contextInvQry.totalRecordCount++;
                        contextInvQry.listedRecordCount++;
                        // A null value in result marks "details not loaded"; initInventarDetails
                        // fills it on the next line.
                        contextInvQry.result.put(dtaInv, null);
                        initInventarDetails(dtaInv, contextInvQry);

                        if(contextInvQry.isStapel) {
                            Stapel.getInstance().add(dtaInv, Zuordnung.fromString(contextInvQry.zuordnung.getContent()));
                        }
                    }
                }
            } else if(oldContext instanceof ContextInvSammelAbfrage) {
                // prep
                ContextInvSammelAbfrage contextInvSammelAbfrage = (ContextInvSammelAbfrage)oldContext;

                // After a collective save only the first item goes onto the inventory stack, while
                // every item enters the list and the counters.
                if (opecod.equals("SAOK")) {
                    if (contextInvSammelAbfrage.inventarList.size() > 0 ) {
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
                // Return from the editor. realOpcode is set by beforeRemoveContext when the user
                // chose to save on closing, and it replaces the UP code so the list handles the
                // result like the save that actually ran.
                ContextInv contextInv = (ContextInv)oldContext;

                // wir wurden aus dem Einzelinventar aufgerufen

                // das ursprüngliche Kommando wieder herstellen, falls es im ContextInv gemerkt wurde
                if (contextInv.realOpcode != null) {
                    opecod = contextInv.realOpcode;
                }

                // Three cases. IWRT, and IWRI in new mode, add the single item. IWSS adds the
                // collected items. Otherwise (IUPD, or IWRI in edit mode) the selected row is
                // overwritten with the edited data. Afterwards the delete markers are brought in
                // line with the departure flag "L" of the edited item.
                if (opecod.equals("IWRT") || opecod.equals("IWSS") || opecod.equals("IWRI") || opecod.equals("IUPD")) {

                    // prep
                    ContextInvQry ctiq = (ContextInvQry) newContext;

                    // Übernahme der Daten aus dem Einzelinventar - drei Fälle
                    // A) IWRT oder IWRI im Modus 1: Einzeldatensatz in die Liste
                    // B) IWSS: die Datensätze der Sammelliste in die Liste
                    // C) sonst: den ausgewählten Datensatz aktualisieren

                    if(!opecod.equals("IWRT") && !(opecod.equals("IWRI") && contextInv.mode == 1)) {

                        if (opecod.equals("IWSS")) {
                            // Datensätze der Sammelerfassung übernehmen

                            for (DtaInv inv : contextInv.sammelList) {
                                // Each collected item becomes a list row with details, enters the
                                // Stapel in a Stapel view and raises both counters.
                                ctiq.result.put(inv, null);
                                initInventarDetails(inv, ctiq);

                                if(ctiq.isStapel) {
                                    Stapel.getInstance().add(inv, Zuordnung.fromString(contextInv.zuordnung.getContent()));
                                }

                                ctiq.totalRecordCount++;
                                ctiq.listedRecordCount++;
                            }
                        } else {
                            // The selected row is overwritten in place, so it keeps its place in
                            // the list; its detail map is reset to null and then reloaded.
                            ctiq.selectedItem.copyFrom(contextInv.inv);
                            ctiq.result.put(ctiq.selectedItem, null);
                            initInventarDetails(ctiq.selectedItem, ctiq);
                        }
                    } else {
                        // Einzeldatensatz übernehmen
                        // stack
                        if (opecod.equals("IWRT")) {
                            // Only IWRT, a new permanent item, goes onto the inventory stack; IWRI
                            // does not.
                            dc.addToInventarStack(contextInv.inv);
                        }
                        ctiq.result.put(contextInv.inv, null);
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
            // Return into the editor.
            ContextInv contextInv = (ContextInv)newContext;

            // From the collective question: its numbering options and isEinzel are stored in the
            // editor, where IWSS and the SammelInventar return read them.
            if(oldContext instanceof ContextInvSammelAbfrage) {
                // wir kommen aus der Sammelabfrage

                // sammelflags merken
                ContextInvSammelAbfrage contextInvSammelAbfrage = (ContextInvSammelAbfrage) oldContext;
                contextInv.isSammelMitInvnr = contextInvSammelAbfrage.isMitInvnr;
                contextInv.isSammelMitFremdsl = contextInvSammelAbfrage.isMitFremdsl;

                // isEinzel immer merken
                contextInv.isEinzel = contextInvSammelAbfrage.isEinzel;

                // Collective mode with SAOK: the items were already created on the server, so they
                // are added to the search list lying below the editor in the window, and
                // realOpcode is set to SAOK.
                if ( ! contextInv.isEinzel ) {
                    // Sammelfall

                    if (opecod.equals("SAOK")) {
                        contextInv.realOpcode = opecod;
                        if (contextInvSammelAbfrage.inventarList.size() > 0) {
                            // die Werte werden im vorherigen Context (ContextInvQry) des Windows abgelegt
                            B2DialogContext prevContext = newContext.getWindow().getPreviousContext(newContext);
                            // The results are only stored when the previous context is a search
                            // list; otherwise they are not listed anywhere.
                            if (prevContext instanceof ContextInvQry) {
                                ContextInvQry contextInvQry1 = (ContextInvQry) prevContext;

                                // As elsewhere, only the first new item goes onto the inventory
                                // stack.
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
                    // From the collective list with ABBR or UP: in collective mode the question
                    // dialog is shown again; in single mode the last collected item and its photo
                    // are dropped, keeping sammelList and sammelListFoto the same length.
                    if ( ! contextInv.isEinzel ) {
                        // in diesem Fall geht es zurück in das contextInvSammelAbfrage
                        contextInv.getWindow().pushContext(contextInv.contextInvSammelAbfrage);
                    } else {
                        // wir nehmen das zuletzt erfaßte Objekt aus der Liste
                        contextInv.sammelList.remove(contextInv.sammelList.size() - 1);

                        // The photo list is shortened together with the item list so both stay
                        // index-aligned for LDEL and saving.
                        contextInv.sammelListFoto.remove(contextInv.sammelListFoto.size() - 1);
                    }
                }
            }
        } else {
            // Returning to the collective question from the editor shares the editor's item and
            // free fields again, as onInitContext does.
            if(newContext instanceof ContextInvSammelAbfrage && oldContext instanceof ContextInv) {

                    ContextInvSammelAbfrage contextInvSammelAbfrage = (ContextInvSammelAbfrage) newContext;
                    ContextInv contextInv = (ContextInv) oldContext;

                    contextInvSammelAbfrage.dtaInv = contextInv.inv;
                    contextInvSammelAbfrage.freeItems = contextInv.freeItems;
            }
        }
    }

    /**
     * Handles an operation code for the context on top of the stack. Returns false only when the
     * top context is none of the four handled here; several branches return early, e.g. after
     * pushing another context.
     */
    @Override
    public boolean handleContext(String opecod, B2DataItem currentDataItem, Stack<B2DialogContext> contextStack) throws Exception {
        // The lookup caches are fetched once at the start; only the ISUP and IUPX branches of the
        // list use them.
        GebaeudeCache gebaeudeCache = dc.cacheManager.get(GebaeudeCache.class);
        EtageCache etageCache = dc.cacheManager.get(EtageCache.class);
        RaumCache raumCache = dc.cacheManager.get(RaumCache.class);
        OrgeinheitCache orgeinheitCache = dc.cacheManager.get(OrgeinheitCache.class);
        BereichCache bereichCache = dc.cacheManager.get(BereichCache.class);
        HTypenCache hTypenCache = dc.cacheManager.get(HTypenCache.class);
        UTypenCache uTypenCache = dc.cacheManager.get(UTypenCache.class);

        // Print selection dialog: cancel or print.
        if (contextStack.peek() instanceof ContextInvDruckauswahl) {
            /*
                ContextInvDruckauswahl
             */
            ContextInvDruckauswahl contextInvDruckauswahl = (ContextInvDruckauswahl) contextStack.peek();
            if (opecod.equals("DRAB")) {
                /*
                    Abbruchbutton wurde gedrückt
                 */
                contextInvDruckauswahl.getWindow().popContext();
            } else if (opecod.equals("DRU")) {
                // The progress bar runs druckeStammblaetter with the dialog as parameter. An
                // exception is only shown in the status line, and the dialog closes in either
                // case.
                B2ProgressBar pb = new B2ProgressBar("Drucken", this, "druckeStammblaetter", new Object[] { contextInvDruckauswahl });
                pb.start();
                if (pb.getLastException() != null) contextInvDruckauswahl.getWindow().setStatusText(pb.getLastException().getMessage());
                contextInvDruckauswahl.getWindow().popContext();
            }
        } else if (contextStack.peek() instanceof ContextInvSammelAbfrage) {
            /*
                ContextInvSammelAbfrage
             */
            ContextInvSammelAbfrage contextInvSammelAbfrage = (ContextInvSammelAbfrage) contextStack.peek();
            // Collective question: SAOK confirms and SAABR cancels; every other code falls through
            // to the final return of this method.
            if (opecod.equals("SAOK") || opecod.equals("SAABR")) {
                if (opecod.equals("SAOK")) {
                    // With consecutive numbering chosen, the user does not enter numbers.
                    contextInvSammelAbfrage.isMitInvnr = !contextInvSammelAbfrage.isFortlaufend;
                    // With a count (isAnzahl) the items are created in one go; without it the
                    // editor's current item is only queued for collective capture.
                    if (contextInvSammelAbfrage.isAnzahl) {
                        // A count below 1 is rejected and the field flagged; the dialog stays
                        // open.
                        if (contextInvSammelAbfrage.anzahl.getContent() < 1) {
                            contextInvSammelAbfrage.getWindow().setStatusText("Anzahl erforderlich.");
                            contextInvSammelAbfrage.anzahl.setFAttribut('X');
                            return true;
                        }
                        // If numbers or foreign keys must be entered per item, the question closes
                        // and ContextSammelInventar opens to collect them instead of saving here.
                        if (contextInvSammelAbfrage.isMitInvnr || contextInvSammelAbfrage.isMitFremdsl) {
                            contextInvSammelAbfrage.getWindow().popContext();
                            contextInvSammelAbfrage.getWindow().pushContext(new ContextSammelInventar());
                            return true;
                        } else {
                            // Otherwise all items are saved in one server transaction built from
                            // the item shared with the editor.
                            DtaInvPKey key = contextInvSammelAbfrage.dtaInv.pKey;
                            DtaInvData data = contextInvSammelAbfrage.dtaInv.data;
                            Map<String, DtaRubrik> rubriken = dc.cacheManager.get(RubrikCache.class).getAll(key.manHH, CacheFilterModes.FLAT);
                            // freifelder jetzt sichern
                            data.freeItemsData.setContent(FreeItem.freeItemsToXMLString(contextInvSammelAbfrage.freeItems, rubriken));

                            // The payload is the item data plus the photo bytes when present and
                            // not empty, serialised by schreibDich into a byte buffer and trimmed
                            // to its used length.
                            DtaInvSammelPutData putData = new DtaInvSammelPutData();
                            putData.dtaInvData.copyFrom(data);
                            if (contextInvSammelAbfrage.invFotoFileData != null && contextInvSammelAbfrage.invFotoFileData.length > 0) {
                                putData.fotoDaten.setByteContent(contextInvSammelAbfrage.invFotoFileData);
                            }
                            B2ByteBuffer b = new B2ByteBuffer();
                            putData.schreibDich(b);
                            byte[] alleDaten = Arrays.copyOf(b.buf, b.len);

                            B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putInvSammelReq);
                            B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putInvSammelResp);
                            DtaInvSammelPutResponse dtaInvSammelPutResponse = new DtaInvSammelPutResponse();
                            int pos = 0;
                            int len = Math.min(32767, alleDaten.length - pos); // Daten werden in Paketen von hoechstens 32767 Bytes uebertragen
                            byte[] datenReq = new byte[32767];
                            String fileName = "";
                            int returnCode = 0;
                            boolean goOn = true;
                            // Chunked upload: each round sends at most 32767 bytes from pos, and
                            // the loop ends after a chunk shorter than 32767. E.g. 70000 bytes go
                            // as 32767, 32767 and 4466 bytes; exactly 65534 bytes end with a
                            // third, empty chunk.
                            while (goOn) {
                                if (len != 32767) goOn = false;

                                // Each chunk is a full request with the same key: the first number
                                // and foreign key, then anzahl − 1 empty entries, plus the
                                // consecutive flag; e.g. anzahl 3 gives one given entry and two
                                // empty ones.
                                req = MessageFactory.newPutReq(MessageFactory.putInvSammelReq);
                                resp = MessageFactory.newPutResp(MessageFactory.putInvSammelResp);
                                DtaInvSammelPKey dtaInvSammelPKey = (DtaInvSammelPKey) req.getPKeyZeile(0);
                                dtaInvSammelPKey.manHH.copyFrom(key.manHH);
                                dtaInvSammelPKey.nummern.addNummer(key.nummer.getContent(), data.fremdschluessel.getContent());
                                dtaInvSammelPKey.fortlaufend.setContent(!contextInvSammelAbfrage.isMitInvnr);
                                for (int i=1; i<contextInvSammelAbfrage.anzahl.getContent(); i++) {
                                    dtaInvSammelPKey.nummern.addNummer("", "");
                                }
                                ((DtaInvSammelPutRequest)req.getDataZeile(0)).fileName.setContent(fileName);
                                // copyOfRange yields exactly len bytes, zero for an empty final
                                // chunk.
                                datenReq = Arrays.copyOfRange(alleDaten, pos, pos + len);
                                ((DtaInvSammelPutRequest)req.getDataZeile(0)).daten.setByteContent(datenReq, len);
                                // The file name from the previous reply links the chunks; the
                                // first request sends an empty name.
                                returnCode = dc.con.anfragen3("INVPUT", "IWRS", req, resp);
                                // A failing chunk before the last one throws; the last chunk's
                                // return code is judged below.
                                if (goOn && returnCode != 0) throw new RuntimeException(dc.con.getMessage());
                                dtaInvSammelPutResponse = (DtaInvSammelPutResponse) resp.data;
                                fileName = dtaInvSammelPutResponse.tempFileName.getContent();

                                pos += len;
                                len = Math.min(32767, alleDaten.length - pos);
                            }

                            // rc 0: one copy of the item per number returned by the server is
                            // collected in inventarList, which onUpdateContext later puts into the
                            // list; then two contexts close, the question and the editor beneath
                            // it.
                            if (returnCode == 0) {
                                for (int i = 0; i < dtaInvSammelPutResponse.nummern.nummern.size(); i++) {
                                    // Cloning gives every list entry its own object, differing
                                    // only in the number.
                                    DtaInv dtaInv = (DtaInv) contextInvSammelAbfrage.dtaInv.clone();
                                    dtaInv.pKey.nummer.copyFrom(dtaInvSammelPutResponse.nummern.nummern.get(i));
                                    contextInvSammelAbfrage.inventarList.add(dtaInv);
                                }
                                contextInvSammelAbfrage.getWindow().setStatusText(dc.con.getMessage());
                                contextInvSammelAbfrage.getWindow().popContext();
                                contextInvSammelAbfrage.getWindow().popContext();
                            } else if (returnCode == 99) {
                                // rc 99: only the message is shown and two contexts close, without
                                // list entries.
                                contextInvSammelAbfrage.getWindow().setStatusText(dc.con.getMessage());
                                contextInvSammelAbfrage.getWindow().popContext();
                                contextInvSammelAbfrage.getWindow().popContext();
                            } else {
                                // Any other code: the question closes and ContextSammelInventar
                                // opens with one entry per returned number and the server's error
                                // text for it; entries whose text is empty get no error.
                                contextInvSammelAbfrage.getWindow().popContext();
                                ContextSammelInventar contextSammelInventar = new ContextSammelInventar();
                                contextSammelInventar.fehler = new HashMap<>();
                                contextSammelInventar.inventarList = new ArrayList<>();
                                for (int i = 0; i < dtaInvSammelPutResponse.nummern.nummern.size(); i++) {
                                    DtaInv dtaInv = (DtaInv) contextInvSammelAbfrage.dtaInv.clone();
                                    dtaInv.pKey.nummer.copyFrom(dtaInvSammelPutResponse.nummern.nummern.get(i));
                                    contextSammelInventar.inventarList.add(dtaInv);
                                    // fehlermeldungen is read at the same index as nummern, so
                                    // both lists must be aligned.
                                    String fehler = dtaInvSammelPutResponse.fehlermeldungen.get(i).getContent().trim();
                                    if (!fehler.isEmpty()) {
                                        contextSammelInventar.fehler.put(dtaInv, fehler);
                                    }
                                }
                                contextInvSammelAbfrage.getWindow().pushContext(contextSammelInventar);
                                return true;
                            }
                        }
                    } else {
                        // Inventargut samt Foto fuer die Sammelerfassung vormerken
                        contextInvSammelAbfrage.getWindow().popContext();
                        // The question is popped first so that peekContext returns the editor
                        // below it.
                        ContextInv contextInv = (ContextInv) (contextInvSammelAbfrage.getWindow().peekContext());
                        contextInv.sammelList.add(contextInv.inv);
                        contextInv.sammelListFoto.add(contextInv.contextInvFoto.invFotoFileData);
                        // Um die Eingaben der Sammelpositionen zu behalten (fuer Uebernahme in 0) muessen
                        // erzeugte Inventare verschiedene Objekte ergeben. Jedenfalls *.data
                        contextInv.inv = (DtaInv) contextInv.inv.clone();
                        // The photo array is cloned as well, so the queued photo and the one being
                        // edited are separate arrays.
                        if (contextInv.contextInvFoto.invFotoFileData != null)
                            contextInv.contextInvFoto.invFotoFileData = contextInv.contextInvFoto.invFotoFileData.clone();
                        contextInv.inv.pKey.nummer.setContent("");   // Inventarnummer loeschen
                        contextInv.inv.data.fremdschluessel.setContent("");   // Fremdschluessel loeschen
                        contextInv.getWindow().setStatusText("Inventargut zum Speichern vorgemerkt.");
                    }
                } else {
                    // SAABR only closes the question.
                    contextInvSammelAbfrage.getWindow().popContext();
                }
                return true;
            }
        } else if (contextStack.peek() instanceof ContextInv) {
            /*
                ContextInv
             */
            ContextInv contextInv = (ContextInv) contextStack.peek();

            // Every code beginning with B belongs to the movements tab, including the BA- (open
            // URL) and BS- (choose file) actions; they act on the tab's current movement context.
            if (opecod.startsWith("B")) {
                /*
                    Bewegungen wurden bedient
                 */
                handleContextInventarBewegungen(opecod, contextInv.contextBewegungen);
            } else if (opecod.equals("CHTP")) {
                /*
                    TabPane changed
                 */
                tabPaneChanged(contextInv);
            } else if (opecod.equals("SAMM")) {
                /*
                    in Sammel-Modus wechseln
                 */
                if (saveInventar("CHCK", contextInv) == 0) {
                    // After a CHCK request succeeds (saveInventar skips the asset transfer and
                    // photo steps for that code): if items are already queued, the current one
                    // joins them and a clone continues; otherwise the collective question opens.
                    if (contextInv.sammelList.size() > 0) {
                        contextInv.sammelList.add(contextInv.inv);
                        contextInv.sammelListFoto.add(contextInv.contextInvFoto.invFotoFileData);
                        contextInv.inv = (DtaInv) contextInv.inv.clone();
                        if (contextInv.contextInvFoto.invFotoFileData != null)
                            contextInv.contextInvFoto.invFotoFileData = contextInv.contextInvFoto.invFotoFileData.clone();
                        contextInv.inv.pKey.nummer.setContent("");
                        contextInv.inv.data.fremdschluessel.setContent("");
                        contextInv.getWindow().setStatusText("Inventargut zum Speichern vorgemerkt.");
                    } else {
                        // The question context is created once per editor and reused, so options
                        // chosen before survive; consecutive numbering is preset from what
                        // formatter and booking circle allow.
                        if (contextInv.contextInvSammelAbfrage == null) {
                            contextInv.contextInvSammelAbfrage = new ContextInvSammelAbfrage();
                            contextInv.contextInvSammelAbfrage.isFortlaufend = contextInv.isSammelNummernvergabeAutomatischMoeglich;
                        }
                        // The foreign-key option follows the current item each time the question
                        // opens.
                        contextInv.contextInvSammelAbfrage.isMitFremdsl = !contextInv.inv.data.fremdschluessel.isContentEmpty();
                        contextInv.getWindow().pushContext(contextInv.contextInvSammelAbfrage);
                    }
                }
                // SAMM returns at once, skipping the change bookkeeping at the end of the editor
                // branch.
                return true;
            } else if (opecod.equals("IWSS")) {
                // IWSS finishes collective capture. After a successful CHCK the current item joins
                // the queue; numbers or foreign keys are then asked in ContextSammelInventar, or
                // else everything is saved at once by CtrlSammelInventar, labels are printed and
                // the editor closes.
                if (saveInventar("CHCK", contextInv) == 0) {
                    contextInv.sammelList.add(contextInv.inv);
                    contextInv.sammelListFoto.add(contextInv.contextInvFoto.invFotoFileData);
                    if (contextInv.isSammelMitInvnr || contextInv.isSammelMitFremdsl) {
                        contextInv.getWindow().pushContext(new ContextSammelInventar());
                    } else {
                        if (CtrlSammelInventar.saveSammelInventar(contextInv) == 0) {
                            /*
                                Direktetikette drucken. Dazu wird die angezeigte Nummer benutzt.
                             */
                            CtrlBarcodes.printDirektEtiketten(contextInv);

                            contextInv.getWindow().popContext();
                        }
                    }
                }
                return true;
            } else if (opecod.equals("LDEL")) {
                /*
                    letzte Erfassungsmaske streichen
                 */
                DtaInv oldDtaInv = contextInv.sammelList.get(contextInv.sammelList.size() - 1);
                // LDEL undoes the last queued item: it and its photo leave the queue and become
                // the editor's content again.
                byte[] oldInvFoto = contextInv.sammelListFoto.get(contextInv.sammelListFoto.size() - 1);
                contextInv.sammelList.remove(contextInv.sammelList.size() - 1);
                contextInv.sammelListFoto.remove(contextInv.sammelListFoto.size() - 1);
                contextInv.inv.copyFrom(oldDtaInv);
                contextInv.contextInvFoto.invFotoFileData = oldInvFoto;
                // Free fields are rebuilt from the restored data, because the editor's map still
                // holds the values of the item that was being entered.
                contextInv.freeItems = FidMethods.getFreeItems(dc.cacheManager, contextInv.inv, null);
                return true;
            } else if (opecod.equals("CNOA")) {
                /*
                    Anlagenkopplung -> keine Koppeldaten
                 */
                if (contextInv.inv.data.noaAnlBu.isTrue()) {
                    // With "no asset ledger" set, application id and asset key are emptied; the
                    // key view becomes display-only either way.
                    contextInv.inv.data.applid.setContent("");
                    contextInv.inv.data.anlkey.setContent("");
                }
                contextInv.contextAnlPKey.mode = 3;
            } else if (opecod.equals("CANA")) {
                /*
                    Anlagenkopplung -> hat Koppeldaten
                 */
                if (contextInv.hasAnlZuo.isTrue()) {
                    // With an existing assignment the link is switched on: the proxy's application
                    // id, an empty key for new input, no coupling number and an editable key view
                    // (mode 1).
                    contextInv.inv.data.noaAnlBu.setFalse();
                    contextInv.inv.data.applid.fromExternalString(AnlBuProxy.getInstance().getApplID());
                    contextInv.inv.data.anlkey.setContent("");
                    contextInv.inv.data.iskoppelnummer.setFalse();
                    contextInv.contextAnlPKey.mode = 1;
                } else {
                    // Without an assignment the link is emptied and the key view is display-only.
                    contextInv.inv.data.applid.setContent("");
                    contextInv.inv.data.anlkey.setContent("");
                    contextInv.inv.data.iskoppelnummer.setFalse();
                    contextInv.contextAnlPKey.mode = 3;
                }
            } else if (opecod.equals("IWRT") || opecod.equals("IUPD")) {
                // IWRT and IUPD save permanently through saveInventar.
                if (saveInventar(opecod, contextInv) == 0) {
                    // A direct label is printed only for a newly written item whose number lies
                    // outside the template range.
                    if (!Methods.isInTemplateRange(contextInv.inv.pKey.nummer.toString()) && opecod.equals("IWRT")) {
                        /*
                            Direktetikette drucken. Dazu wird die angezeigte Nummer benutzt.
                         */
                        CtrlBarcodes.printDirektEtikett(contextInv);
                    }

                    contextInv.origInv = null; // zum Vergleich, ob Daten geaendert wurden
                    contextInv.origFreeItems = null;
                    // Clearing origInv and origFreeItems makes beforeRemoveContext skip the change
                    // prompt. The editor closes here unless the save came from an UP action, whose
                    // closing already runs through beforeRemoveContext.
                    if (! "UP".equals(contextInv.getAction().getActionCode())) contextInv.getWindow().popContext();
                } else {
                    // A failed save during UP throws, so the failure propagates out of
                    // beforeRemoveContext.
                    if ("UP".equals(contextInv.getAction().getActionCode())) throw new Exception(dc.con.getMessage());
                }
            } else if (opecod.equals("IWRI") || opecod.equals("IUPI") || opecod.equals("IUPN")) {
                // Temporary-table variants for counted items: IWRI new, IUPI and IUPN updates.
                // Only IWRI prints a direct label, and any failure throws with the status text
                // saveInventarTmp left.
                if (saveInventarTmp(opecod, contextInv) == 0) {
                    if (opecod.equals("IWRI")) {
                        /*
                            Direktetikette drucken. Dazu wird die angezeigte Nummer benutzt.
                         */
                        CtrlBarcodes.printDirektEtikett(contextInv);
                    }

                    contextInv.origInv = null; // zum Vergleich, ob Daten geaendert wurden
                    contextInv.origFreeItems = null;
                    if (! "UP".equals(contextInv.getAction().getActionCode())) contextInv.getWindow().popContext();
                } else {
                    throw new Exception(contextInv.getWindow().getStatusText());
                }
            } else if (opecod.equals("SUCA")) {
                /*
                    Anlagengut-Suche
                 */
                contextInv.showPopupAnlagenSuche = true;
            } else if (opecod.equals("SUAA")) {
                // Asset search with the values of the search popup.
                B3MessageQryRequest req = AnlBuProxy.getInstance().createQryReq(contextInv.contextAnlSKey.mAtf);
                B3MessageQryResponse resp = AnlBuProxy.getInstance().createQryResp();
                if (AnlBuProxy.getInstance().anfragen3("ANLQRY", "IQRY", req, resp) == 0) {
                    // At least one hit opens a ContextAnlQry for the editor's mandant and booking
                    // circle that shares the search-key context; the token allows more pages, and
                    // the more-button shows when the page came back full.
                    if (resp.count.getContent() > 0) {
                        ContextAnlQry contextAnlQry = new ContextAnlQry(dc);
                        contextAnlQry.ausInvSuche = true;
                        contextAnlQry.manHH = contextInv.inv.pKey.manHH;
                        contextAnlQry.contextAnlSKey = contextInv.contextAnlSKey;
                        contextAnlQry.token.copyFrom(resp.token);

                        for (int i=0; i<resp.count.getContent(); i++) {
                            contextAnlQry.result.add(resp.getZeile(i));
                        }
                        contextAnlQry.showMoreButton = resp.count.getContent() == resp.zeile.length;

                        contextStack.push(contextAnlQry);

                        contextInv.getWindow().setStatusText(AnlBuProxy.getInstance().getMessage());
                        // The popup closes only after hits; with none it stays open and the status
                        // says so.
                        contextInv.showPopupAnlagenSuche = false;
                    } else {
                        contextInv.getWindow().setStatusText("Keine Daten gefunden.");
                    }
                } else {
                    contextInv.getWindow().setStatusText(AnlBuProxy.getInstance().getMessage());
                }
            } else if (opecod.equals("JIFC")) {
                // JIFC closes the asset search popup and drops the info context of the asset
                // dialog, if there is one.
                contextInv.showPopupAnlagenSuche = false;
                if (contextInv.contextAnlDlg != null) {
                    contextInv.contextAnlDlg.contextAnlInfo = null;
                }
            } else if (opecod.equals("IAEN")) {
                /*
                    Aenderungen
                 */
                contextInv.mode = 2;
                // Switching to edit takes two snapshots: origInv for the save prompt and oldInv
                // for the recalculation check at the end of this branch.
                contextInv.origInv = new DtaInv();
                contextInv.origInv.copyFrom(contextInv.inv);
                contextInv.oldInv = new DtaInv();
                contextInv.oldInv.copyFrom(contextInv.inv);
                // Formulas and template fields are recomputed for the live item before editing
                // starts.
                contextInv.formelParser.init(contextInv.freeItems, contextInv.formelFunctions.setInv(contextInv.inv));
                contextInv.formelParser.computeAllFormeln(false);
                initMusterFelder(contextInv);
                // The key view is editable only when the item already carries an application id.
                if (contextInv.contextAnlPKey != null) {
                    contextInv.contextAnlPKey.mode = 3;
                    if (contextInv.mode == 2 && !contextInv.inv.data.applid.isContentEmpty()) {
                        contextInv.contextAnlPKey.mode = 1;
                    }
                }
                // Photo snapshot for change detection.
                if (contextInv.contextInvFoto.invFotoFileData != null)
                    contextInv.contextInvFoto.origInvFotoFileData = contextInv.contextInvFoto.invFotoFileData.clone();
            } else if (opecod.equals("ISHTYP") || opecod.equals("ISUTYP")) {
                /*
                    Haupttyp oder Untertyp wurde geaendert
                 */
                Map<String, DtaRubrik> rubriken = dc.cacheManager.get(RubrikCache.class).getAll(contextInv.inv.pKey.manHH, CacheFilterModes.FLAT);
                // freifelder jetzt sichern
                String xml = FreeItem.freeItemsToXMLString(contextInv.freeItems, rubriken);
                // aktuelle Daten wieder holen
                contextInv.freeItems = FidMethods.getFreeItems(dc.cacheManager, contextInv.inv, null);
                // Freifelder aus der Sicherung fuettern
                FreeItem.xmlStringToFreeItems(xml, contextInv.freeItems);

                // Formeln neu berechnen
                contextInv.formelParser.init(contextInv.freeItems, contextInv.formelFunctions);
                // Formulas run after the field map was rebuilt for the new types; init is required
                // because the map object was replaced.
                contextInv.formelParser.computeAllFormeln(false);

                // A new main type invalidates the sub type, which is cleared and its choice list
                // reloaded; a sub-type change keeps the main type.
                if (opecod.equals("ISHTYP")) {
                    contextInv.inv.data.unterTyp.setContent("");
                    initUnterTyp(contextInv);
                }

                // Template choices depend on both types and are fetched again, here with the
                // user's mandant and booking circle.
                contextInv.mMuster = getMuster(dc.con, dc.user.getMandantString(), dc.user.getBucKreisString(), contextInv.inv.data.hauptTyp.toString(), contextInv.inv.data.unterTyp.toString(), contextInv.mode == 1);
                if (contextInv.mMuster.size() == 0) contextInv.inv.data.invMuster.setContent(""); // Notbremse
                // Template fields are applied again only when the loaded template no longer
                // matches invMuster.
                if (contextInv.musInv == null || !contextInv.musInv.inv.pKey.nummer.isContentEqual(contextInv.inv.data.invMuster))
                    initMusterFelder(contextInv);

                // Rubric tabs depend on the types and are rebuilt.
                initRubrikenTabDatenMap(contextInv);
            } else if (opecod.equals("ISMUS")) {
                /*
                    Muster wurde geaendert
                 */
                if (contextInv.musInv == null || !contextInv.musInv.inv.pKey.nummer.isContentEqual(contextInv.inv.data.invMuster)) {
                    // A different template was entered: its fields are applied, then sub type,
                    // location (only for permanent items, updateMode 1), org unit and the movement
                    // template are refreshed, since the template may have changed them.
                    initMusterFelder(contextInv);
                    initUnterTyp(contextInv);
                    if (contextInv.updateMode == 1) initGebaeude(contextInv);
                    initOrgeinheit(contextInv);
                    if (contextInv.contextBewegungen != null) initBewegungMuster(contextInv.contextBewegungen);
                    // Unlike ISHTYP, the item's own mandant and booking circle are used here to
                    // fetch template choices.
                    contextInv.mMuster = getMuster(dc.con, contextInv.inv.pKey.manHH.mandant.toString(), contextInv.inv.pKey.manHH.haushalt.toString(), contextInv.inv.data.hauptTyp.toString(), contextInv.inv.data.unterTyp.toString(), contextInv.mode == 1);
                    if (contextInv.mMuster.size() == 0) contextInv.inv.data.invMuster.setContent(""); // Notbremse
                    if (contextInv.musInv == null || !contextInv.musInv.inv.pKey.nummer.isContentEqual(contextInv.inv.data.invMuster))
                        initMusterFelder(contextInv);
                    initRubrikenTabDatenMap(contextInv);
                }
            } else if (opecod.equals("ISGB")) {
                /*
                    Gebaeude wurde geaendert
                 */
                contextInv.inv.data.etage.setContent("");
                // A new building invalidates floor and room; initEtage reloads floors and cascades
                // into initRaum.
                contextInv.inv.data.raum.setContent("");
                initEtage(contextInv);
            } else if (opecod.equals("ISET")) {
                /*
                    Etage wurde geaendert
                 */
                contextInv.inv.data.raum.setContent("");
                // A new floor invalidates only the room.
                initRaum(contextInv);
            } else if (opecod.equals("ISOR")) {
                /*
                    Org.-Einheit wurde geaendert
                 */
                contextInv.inv.data.bereich.setContent("");
                // A new org unit invalidates the area.
                initBereich(contextInv);
            } else if (opecod.equals("ABKZ")) {
                /*
                    Abgangsdatum
                 */
                if (!contextInv.inv.data.kzAbgang.toString().equals("A")) {
                    // A departure date only exists with flag "A"; switching back to "A" restores
                    // the original date when none is entered.
                    contextInv.inv.data.datumAbgang.setContent("");
                } else {
                    if (contextInv.inv.data.datumAbgang.isContentEmpty()) contextInv.inv.data.datumAbgang.copyFrom(contextInv.origInv.data.datumAbgang);
                }
                // When the flag is back at its original value, status-change date and user revert
                // to the stored ones; otherwise today's date in yyyyMMdd and the current user are
                // recorded.
                if (contextInv.inv.data.kzAbgang.isContentEqual(contextInv.origInv.data.kzAbgang)) {
                    contextInv.inv.data.datumStatusAenderung.copyFrom(contextInv.origInv.data.datumStatusAenderung);
                    contextInv.inv.data.useridStatusAenderung.copyFrom(contextInv.origInv.data.useridStatusAenderung);
                } else {
                    contextInv.inv.data.datumStatusAenderung.setContent(new SimpleDateFormat("yyyyMMdd").format(new Date()));
                    contextInv.inv.data.useridStatusAenderung.fromExternalString(dc.user.getUserID());
                }
            } else if (opecod.equals("MORE")) {
                /*
                    weitere Historien-Daten lesen
                 */
                B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryHisReq);
                // More history: the query continues from the token of the previous page and
                // appends; the more-button stays while pages come back full.
                B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryHisResp);
                ((DtaHisSKey01) req.sKey).invPkey.copyFrom(contextInv.inv.pKey);
                ((DtaHisSKey01) req.sKey).whereKlausel.fromExternalString("");
                req.token.copyFrom(contextInv.histToken);

                // Datenbankabfrage wird abgesetzt
                if (dc.con.anfragen3("HISQRY", "IQRY", req, resp) == 0) {
                    contextInv.histToken.copyFrom(resp.token);
                    for (int i = 0; i < resp.count.getContent(); i++) {
                        contextInv.historie.add((DtaHis) resp.getZeile(i));
                    }

                    contextInv.histMoreButton = resp.count.getContent() == resp.zeile.length;
                } else {
                    contextInv.getWindow().setStatusText(dc.con.getMessage());
                }
            } else if (opecod.equals("SHOW")) {
                /*
                    Historie-Details anzeigen (auf- und zuklappen)
                    Wurde die Zeile bereits geoeffnet, wird sie geschlossen. Ansonsten werden die
                    Details geholt
                 */
                DtaHis dtaHis = (DtaHis) currentDataItem;
                // A history line whose details are loaded is closed; otherwise its details are
                // read from the server each time it opens.
                if (contextInv.openHistoryLines.get(dtaHis) != null) {
                    contextInv.openHistoryLines.remove(dtaHis);
                } else {
                    contextInv.openHistoryLines.put(dtaHis, getHistoryDetails(dtaHis));
                }
            } else if (opecod.equals("URLA")) {
                /*
                    Internet-Seite oder Datei anzeigen
                 */
                if (!currentDataItem.isContentEmpty()) {
                    // A value not starting with "http" in any case is treated as a local file,
                    // possibly followed by space-separated arguments.
                    if (!currentDataItem.toString().trim().toUpperCase().startsWith("HTTP")) {
                        // The tokens are the space-separated words, sorted in reverse natural
                        // order.
                        List<String> tokenList = Collections.list(new StringTokenizer(currentDataItem.toString().trim(), " ")).stream().map(token -> (String) token).sorted(Collections.reverseOrder()).toList();
                        StringBuilder fileName = new StringBuilder();
                        List<String> paramList = new ArrayList<>();
                        fileName.append(currentDataItem.toString().trim());
                        // Until the remaining text names an existing file, each round removes as
                        // many trailing characters as the current token has, plus one for the
                        // space, and puts that token at the front of the argument list; it stops
                        // when too few characters remain.
                        for (String token: tokenList) {
                            if (new File(fileName.toString()).exists()) break;
                            int p = fileName.length() - token.length() - 1;
                            if (p < 0) break;
                            fileName.delete(fileName.length() - token.length() - 1, fileName.length());
                            paramList.add(0, token);
                        }
                        // The file name goes in front of the arguments.
                        paramList.add(0, fileName.toString());
                        if (new File(fileName.toString()).exists()) {
                            // The file is first executed directly; a non-zero result hands it to
                            // xdg-open on Linux or to explorer elsewhere.
                            if (B2Utils.exec(B2Protocol.getInstance().getLevel(), paramList.toArray(new String[0]), false, false) != 0) {
                                paramList.add(0, System.getProperty("os.name", "").equalsIgnoreCase("linux") ? "xdg-open" : "explorer");
                                B2Utils.exec(B2Protocol.getInstance().getLevel(), paramList.toArray(new String[0]), false, false);
                            }
                        } else {
                            contextInv.getWindow().setStatusText("Datei oder Verzeichnis nicht vorhanden.");
                        }
                    } else {
                        // Web addresses go to xdg-open on Linux; elsewhere rundll32 with the URL
                        // protocol handler is tried first and explorer second.
                        if (System.getProperty("os.name","").equalsIgnoreCase("linux")) {
                            B2Utils.exec(B2Protocol.getInstance().getLevel(), new String[] { "xdg-open", currentDataItem.toString().trim() }, false);
                        } else {
                            if (B2Utils.exec(B2Protocol.getInstance().getLevel(), new String[] { "rundll32", "url.dll,FileProtocolHandler", "\""+currentDataItem.toString().trim()+"\"" }, false) != 0) {
                                B2Utils.exec(B2Protocol.getInstance().getLevel(),  new String[] {"explorer", currentDataItem.toString().trim()}, false);
                            }
                        }
                    }
                }
            } else if (opecod.equals("URLS")) {
                /*
                    Internet-Seite waehlen
                 */
                FileDialog.setDefaultDirectory(null);
                // File dialog with an empty start name; the chosen path replaces the clicked
                // field's value, and cancel leaves it unchanged.
                String source = FileDialog.execute(DialogController.getInstance().getRootPane(), "Url", "Übernehmen","");
                if (source != null) {
                    B2DataElementItem item = (B2DataElementItem) currentDataItem;
                    item.fromExternalString(source);
                }
            } else if (opecod.equals("NFOTO")) {
                /*
                    Foto hochladen
                 */
                fotoUpload(contextInv.contextInvFoto);

            } else if (opecod.equals("DRUA")) {
                /*
                    Druckauswahldialog anzeigen
                 */
                ContextInvDruckauswahl contextInvDruckauswahl = new ContextInvDruckauswahl();
                // Print selection for the editor's single item.
                contextInv.getWindow().pushContext(contextInvDruckauswahl);
            } else if (opecod.equals("!fotoUpload")) {
                /*
                    Foto hochladen
                 */
                fotoUpload(contextInv.contextInvFoto);
            } else if (opecod.equals("!fotoDownload")) {
                /*
                    Foto herunterladen
                 */
                fotoDownload(contextInv.contextInvFoto);
            } else if (opecod.equals("!fotoDelete")) {
                /*
                    Foto loeschen
                 */
                fotoDelete(contextInv.contextInvFoto);
            } else if (opecod.equals("IRFR")) {
                /*
                    Inventar aktualisieren
                 */
                B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvReq);
                // IRFR reloads the item from the server and rebuilds the editor state, discarding
                // unsaved input; cached movement contexts are cleared so tabPaneChanged creates
                // the current one anew.
                B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvResp);
                req.pKey.copyFrom(contextInv.inv.pKey);
                if (dc.con.anfragen3("INVGET", "IRFR", req, resp) == 0) {
                    contextInv.inv.copyFrom(resp.data);
                    completeInvContext(contextInv);
                    contextInv.contextInvFoto.invFotoFileData = readFoto(contextInv.inv);

                    contextInv.rubrikBewegungContextMap.clear();
                    tabPaneChanged(contextInv);
                    contextInv.getWindow().setStatusText("Inventar aktualisiert.");
                } else {
                    throw new Exception(dc.con.getMessage());
                }
            } else if (opecod.equals("REFR")) {
                // REFR only refreshes the asset search popup: its formulas run on a clone of the
                // search fields made by CtrlAnl.cloneAtfMap, and the values are copied back.
                if (contextInv.showPopupAnlagenSuche && contextInv.contextAnlSKey != null && contextInv.contextAnlSKey.formelParser != null) {
                    /*
                        contextInv refreshen ohne das irgendetwas eingelesen wurde. Es werden nur die Anlagen-Suchschluessel
                        ueberprueft
                     */
                    contextInv.formelFunctions = new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser()).setInv(contextInv.inv);
                    Map<String, AnlTabField> mAtf = CtrlAnl.cloneAtfMap(contextInv.contextAnlSKey.mAtf, 1);
                    contextInv.contextAnlSKey.formelParser.init(mAtf, contextInv.formelFunctions); // Formeln der Anlagen-Suchschluessel werden initialisiert
                    contextInv.contextAnlSKey.formelParser.computeAllFormeln(false);
                    CtrlAnl.copyAtfMapValues(contextInv.formelFunctions, mAtf, contextInv.contextAnlSKey.mAtf, 1);
                }
            } else {
                // Any other code is sent to the asset ledger as ANLACTION while the search popup
                // is open. Its reply fills the search fields and the search formulas run as for
                // REFR; a failure returns at once with the message and skips the steps below.
                if (contextInv.showPopupAnlagenSuche && contextInv.contextAnlSKey != null) {
                    B3MessagePutRequest req = AnlBuProxy.getInstance().createPutReq(contextInv.contextAnlSKey.mAtf);
                    B3MessageGetResponse resp = AnlBuProxy.getInstance().createGetResp();
                    if (AnlBuProxy.getInstance().anfragen3("ANLACTION", opecod, req, resp) != 0) {
                        contextInv.getWindow().setStatusText(AnlBuProxy.getInstance().getMessage());
                        return true;
                    }
                    XML.mapAnlDta2Atf(resp.data, contextInv.contextAnlSKey.mAtf);
                    contextInv.formelFunctions = new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser()).setInv(contextInv.inv);
                    Map<String, AnlTabField> mAtf = CtrlAnl.cloneAtfMap(contextInv.contextAnlSKey.mAtf, 1);
                    contextInv.contextAnlSKey.formelParser.init(mAtf, contextInv.formelFunctions); // Formeln der Anlagen-Suchschluessel werden initialisiert
                    contextInv.contextAnlSKey.formelParser.computeAllFormeln(false);
                    CtrlAnl.copyAtfMapValues(contextInv.formelFunctions, mAtf, contextInv.contextAnlSKey.mAtf, 1);
                }
            }

            // Runs after every editor code except in display mode: the asset key is rebuilt from
            // the key view when the item links to this application and has no coupling number, and
            // changes trigger a recalculation.
            if (contextInv.mode != 3) {
                if (contextInv.contextAnlPKey != null && contextInv.inv.data.applid.toString().equals(AnlBuProxy.getInstance().getApplID()) && contextInv.inv.data.iskoppelnummer.isFalse()) {
                    contextInv.inv.data.anlkey.setContent(CtrlAnl.map2Key(contextInv.contextAnlPKey.mAtf));
                }

                /*
                    Dialog hat sich geaendert. Neuberechnung stattfinden
                 */
                if (hasInvChanged(contextInv.inv, contextInv.freeItems, contextInv.oldInv, contextInv.oldFreeItems, contextInv.contextInvFoto.invFotoFileData, contextInv.contextInvFoto.origInvFotoFileData)) {
                    // oldInv and oldFreeItems hold the state of the last recalculation; formulas
                    // run only when something differs from it, and then the snapshot is brought up
                    // to date.
                    contextInv.formelParser.computeAllFormeln(false);
                    /*
                        Freifelder-Werte kopieren
                     */
                    contextInv.oldInv.copyFrom(contextInv.inv);
                    // Values are copied field by field; fields new to the snapshot are added as
                    // clones.
                    for (Iterator it = contextInv.freeItems.keySet().iterator(); it.hasNext(); ) {
                        String fiName = it.next().toString();
                        FreeItem fi = contextInv.freeItems.get(fiName);
                        if (contextInv.oldFreeItems.containsKey(fiName)) {
                            FreeItem fiOld = contextInv.oldFreeItems.get(fiName);

                            try {
                                // setStringValue throws for a value the old field cannot hold.
                                fiOld.setStringValue(fi.getStringValue());
                            } catch (Exception e) {
                                /*
                                    das alte Freifeld enthaelt ungueltige Daten. Die Daten werden ignoriert, wenn es
                                    sich um ein Formelfeld handelt. Sie muessen (nochmal) korrigiert werden, wenn es
                                    sich um ein Nicht-Formelfeld handelt.
                                 */
                                if (!fiOld.getKategorie().equals("Formel")) {
                                    // For a non-formula field with invalid data the user decides
                                    // whether to show the item anyway; any answer but yes removes
                                    // the editor from the stack.
                                    int mr = JOptionPane.showConfirmDialog(contextInv.getWindow().getDesktopPane(),
                                            "Das Freifeld " + fiOld.getName() + " enthält ungültige Daten.\n\nSoll das Inventargut trotzdem angezeigt werden?",
                                            "Inventargut öffnen", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
                                    if (mr != JOptionPane.YES_OPTION) {
                                        contextStack.pop();
                                        return true;
                                    }
                                } else {
                                    fiOld.getDataItem().setFAttribut(' '); // damit wird ein Recalc erzwungen
                                }
                            }
                        } else {
                            contextInv.oldFreeItems.put(fiName, (FreeItem) fi.clone());
                        }
                    }
                }
            }

            // In display mode while a movement row is edited: movement formulas may use inventory
            // fields, so both sets are combined for one calculation.
            if (contextInv.mode == 3 && contextInv.contextBewegungen != null && contextInv.contextBewegungen.mode != 3) {
                // nur falls ContextBewegungen gerade im Aenderungs-Modus ist!!

                // nur die Felder setzen
                for (FreeItem freeItem : contextInv.contextBewegungen.freeItems.values()) {
                    // First the row's current input is copied into the movement free fields by
                    // field name.
                    freeItem.getDataItem().copyFrom(contextInv.contextBewegungen.selectedItem.getItemByFieldName(freeItem.getName()));
                }

                /*
                    Formelfelder in Bewegungen zusammen mit den Inventar-Freifeldern berechnen.
                 */
                Map<String, FreeItem> calcFreeItems = new HashMap<>();
                calcFreeItems.putAll(contextInv.contextBewegungen.freeItems);
                for (Map.Entry<String, FreeItem> entry : contextInv.freeItems.entrySet()) {
                    // Inventory fields enter as clones, so results computed for them do not reach
                    // the item itself.
                    calcFreeItems.put(entry.getKey(), (FreeItem) entry.getValue().clone());
                }
                contextInv.formelParser.init(calcFreeItems, contextInv.formelFunctions);
                contextInv.formelParser.computeAllFormeln(false);

                // und endlich Felder zurueck schreiben
                for (FreeItem freeItem : contextInv.contextBewegungen.freeItems.values()) {
                    // Results are written back into the edited row by field name.
                    contextInv.contextBewegungen.selectedItem.getItemByFieldName(freeItem.getName()).copyFrom(freeItem.getDataItem());
                }
            }
        } else if (contextStack.peek() instanceof ContextInvQry) {
            /*
                ContextInvQry
             */
            ContextInvQry contextInvQry = (ContextInvQry) contextStack.peek();

            // List context; isMuster as in onInitContext.
            boolean isMuster = contextInvQry.suchArt.getContent().trim().equals(SuchArt.M.getCaption());

            if (opecod.equals("MORE")) {
                // Paging stops once 1000 rows are listed; after that only a message appears.
                if (contextInvQry.result.size() < 1000) {
                    B3MessageQryRequest req;
                    String op;
                    // A Stapel view reads the user's Stapel: STQM for templates, STQA for asset
                    // search, STQY otherwise. A normal list reads with its search key and IQRY.
                    if (contextInvQry.isStapel) {
                        req = MessageFactory.newQryReq(MessageFactory.qryInvStapelReq);
                        req.sKey.copyFrom(dc.user.getManHH());
                        op = "STQY";
                        if (isMuster) op = "STQM";
                        else if (contextInvQry.suchArt.getContent().trim().equals(SuchArt.A.getCaption())) op = "STQA";
                    } else {
                        req = MessageFactory.newQryReq(MessageFactory.qryInvReq);
                        req.sKey.copyFrom(contextInvQry.invSKey01);
                        op = "IQRY";
                    }
                    // The token from the last page continues the query.
                    req.token.copyFrom(contextInvQry.token);
                    B3MessageQryResponse resp;

                    resp = MessageFactory.newQryResp(MessageFactory.qryInvResp);

                    resp = MessageFactory.newQryResp(MessageFactory.qryInvResp);
                    // If every detail line was open, rows of the new page that have details open
                    // as well, with their maps loaded; the others get null details to load later.
                    if (dc.con.anfragen3("INVQRY", op, req, resp) == 0) {
                        boolean allDetailsOpen = contextInvQry.openLines.size() == contextInvQry.detailLines.size() &&contextInvQry.openLines.size() > 0;
                        for (int i = 0; i < resp.count.getContent(); i++) {
                            DtaInv d = (DtaInv) resp.getZeile(i).clone();
                            // Empty free fields are dropped first; a row is a detail line only if
                            // a field remains.
                            Map<String, FreeItem> m = FidMethods.removeEmptyFreeItems(FidMethods.getFreeItems(dc.cacheManager, d, null));
                            if (m.size() > 0) {
                                contextInvQry.detailLines.add(d);
                                if (allDetailsOpen) {
                                    contextInvQry.openLines.add(d);
                                    contextInvQry.result.put(d, FidMethods.sortAndFilterFreeItems(d, m));
                                } else {
                                    contextInvQry.result.put(d, null);
                                }
                            } else {
                                contextInvQry.result.put(d, null);
                            }
                        }
                        // The listed count is the size of the result map; the more-button shows
                        // when the page came back full.
                        contextInvQry.listedRecordCount = contextInvQry.result.size();
                        contextInvQry.showMoreButton = resp.count.getContent() == resp.zeile.length;
                        contextInvQry.token.copyFrom(resp.token);
                        if (resp.count.getContent() == 0) {
                            contextInvQry.getWindow().setStatusText("Keine weiteren Daten gefunden.");
                        }
                    } else {
                        contextInvQry.getWindow().setStatusText(dc.con.getMessage());
                    }
                } else {
                    contextInvQry.getWindow().setStatusText("Es können nicht mehr als " + contextInvQry.result.size() + " Inventare angezeigt werden.");
                }
            } else if (opecod.equals("ALL")) {
                /*
                    alle Daten einlesen
                 */
                B2ProgressBar pb = new B2ProgressBar("Inventargüter lesen", this, "queryAllInventare", new Object[] { contextInvQry, InvNumFormatterFactory.getInstance().getFormatter() });
                // queryAllInventare reads all remaining pages through the progress bar; the
                // formatter is passed so the called method can set the same formatter class.
                pb.start();
                if (pb.getLastException() != null) contextInvQry.getWindow().setStatusText(pb.getLastException().toString());
                else contextInvQry.getWindow().setStatusText(pb.getResult().toString());
                pb = null;
                // hasAlles is set even when reading stopped early.
                contextInvQry.hasAlles = true;
            } else if (opecod.equals("IANZ") || opecod.equals("GOGO")) {
                // IANZ takes the first selected row, GOGO the clicked row.
                if (opecod.equals("IANZ")) contextInvQry.selectedItem = (DtaInv) contextInvQry.scrollPanel.getFirstSelectedItem(false);
                else contextInvQry.selectedItem = (DtaInv) currentDataItem;
                // A row without a number is refused; otherwise an editor is pushed, and
                // onInitContext reads the item named by selectedItem.
                if (contextInvQry.selectedItem != null && contextInvQry.selectedItem.pKey.nummer.isContentEmpty()) {
                    contextInvQry.getWindow().setStatusText("Fehlerhaftes Inventargut.");
                } else {
                    ContextInv contextInv = new ContextInv(dc);
                    contextStack.push(contextInv);
                }
            } else if (opecod.equals("INEU")) {
                /*
                    Neuanlage von Inventar/Muster
                 */
                contextInvQry.selectedItem = (DtaInv) contextInvQry.scrollPanel.getFirstSelectedItem(false);
                // New item, based on the first selected row if any; onInitContext reads
                // selectedItem.
                ContextInv contextInv = new ContextInv(dc);
                contextStack.push(contextInv);
            } else if (opecod.equals("SHOW")) {
                /*
                    Inventar-Details anzeigen (auf- und zuklappen)
                 */
                DtaInv inv = (DtaInv) currentDataItem;
                // Only rows with details can open; opening loads their free fields if not loaded
                // yet, and an unknown row shows "???".
                if (contextInvQry.detailLines.contains(inv)) {
                    if (contextInvQry.openLines.contains(inv)) {
                        contextInvQry.openLines.remove(inv);
                    } else {
                        contextInvQry.openLines.add(inv);
                        initInventarDetails(inv, contextInvQry);
                    }
                } else {
                    contextInvQry.getWindow().setStatusText("???");
                }
            } else if (opecod.equals("SHAL")) {
                /*
                    Inventar-Details anzeigen für alle Zeilen (auf- und zuklappen)
                 */
                if (contextInvQry.openLines.size() == contextInvQry.detailLines.size()) {
                    // When all detail lines are open they all close; otherwise all open with their
                    // details loaded.
                    contextInvQry.openLines.clear();
                } else {
                    contextInvQry.openLines.clear();
                    for (DtaInv inv : contextInvQry.detailLines) {
                        contextInvQry.openLines.add(inv);
                        initInventarDetails(inv, contextInvQry);
                    }
                }
            } else if (opecod.equals("SHWH")) {
                // Toggles the popup with the search criteria.
                contextInvQry.popupWhereLines = !contextInvQry.popupWhereLines;
            } else if (opecod.equals("GO")) {
                /*
                    das ist wohl eine Zeilenanwahl
                 */
                contextInvQry.selectedItem = (DtaInv) currentDataItem;
                // The marked rows live in the hash under markContextID. A pending readyToClean
                // makes this click replace the whole mark set with the clicked row.
                HashSet<DtaInv> h = (HashSet) contextInvQry.hash.get(contextInvQry.markContextID);
                if (contextInvQry.readyToClean) {
                    h.clear();
                    if (currentDataItem != null) h.add((DtaInv) currentDataItem);
                    contextInvQry.readyToClean = false;
                }

                // Item search: delete and Stapel markers follow the marks. A null selection means
                // a row was unmarked; the first marker no longer in the mark set is removed, one
                // per list, and each loop stops right after its removal, which keeps the iteration
                // valid.
                if (contextInvQry.suchArt.isContentEmpty() || contextInvQry.suchArt.toString().trim().equals(SuchArt.I.getCaption())) {
                    /*
                        Loesch- und Stapelmarkierungen nachfuehren
                     */
                    if (contextInvQry.selectedItem == null) {
                        for (DtaInv d : contextInvQry.deleteItems) {
                            if (!h.contains(d)) {
                                contextInvQry.deleteItems.remove(d);
                                break;
                            }
                        }
                        for (DtaInv d : contextInvQry.stapelItems) {
                            if (!h.contains(d)) {
                                contextInvQry.stapelItems.remove(d);
                                break;
                            }
                        }
                    } else {
                        // A marked row enters deleteItems when its flag is "L" and stapelItems
                        // when it is already in the Stapel.
                        if (contextInvQry.selectedItem.data.kzAbgang.toString().equals("L")) {
                            contextInvQry.deleteItems.add(contextInvQry.selectedItem);
                        }
                        if (Stapel.getInstance().contains(contextInvQry.selectedItem)) {
                            contextInvQry.stapelItems.add(contextInvQry.selectedItem);
                        }
                    }
                } else if (contextInvQry.suchArt.toString().trim().equals(SuchArt.A.getCaption())) {
                    /*
                        Markierungen bei der Anlagenzuordnung
                     */
                    String s1, s2;
                    // Asset search with nothing selected: a key context is prepared from the
                    // Dialog tableau, or the Export tableau when that fails, for later
                    // assignments, and an unmarked row leaves stapelItems.
                    if (contextInvQry.selectedItem == null) {
                        contextInvQry.contextAnlPKey = KaiClient.getInstance().getCtrlAnl().createAnlContext(dc.user.getManHH(), null, true, false, false, false, 3, "Dialog", true, false, false);
                        if (contextInvQry.contextAnlPKey == null) {
                            contextInvQry.contextAnlPKey = KaiClient.getInstance().getCtrlAnl().createAnlContext(dc.user.getManHH(), null, true, false, false, false, 3, "Export", true, false, false);
                        }
                        if (contextInvQry.contextAnlPKey != null) contextInvQry.contextAnlPKey.mode = 1;
                        for (DtaInv d : contextInvQry.stapelItems) {
                            if (!h.contains(d)) {
                                contextInvQry.stapelItems.remove(d);
                                break;
                            }
                        }
                        return true;
                    }
                    // nur mit der ersten anderen Markierung vergleichen
                    for (DtaInv d : h) {
                        // Only the first other marked row is compared: rows with differing
                        // assignment status cannot be marked together, so the new row is unmarked
                        // again.
                        if (d == contextInvQry.selectedItem) {
                            continue;
                        }
                        if (contextInvQry.suchArt.toString().trim().equals(SuchArt.A.getCaption())) {
                            s1 = KaiClient.getInstance().getCtrlAnl().getZuordnungStatus(d);
                            s2 = KaiClient.getInstance().getCtrlAnl().getZuordnungStatus(contextInvQry.selectedItem);
                            if (!s1.equals(s2)) {
                                h.remove(contextInvQry.selectedItem);
                                contextInvQry.getWindow().setStatusText("Gleichzeitige Markierung unterschiedlicher Zuordnungsstatus nicht möglich.");
                            }
                        }
                        break;
                    }
                    // A row that is still marked and lies in the Stapel enters stapelItems.
                    if (h.contains(contextInvQry.selectedItem) && Stapel.getInstance().contains(contextInvQry.selectedItem)) {
                        contextInvQry.stapelItems.add(contextInvQry.selectedItem);
                    }
                }
            } else if (opecod.equals("ASUC")) {
                /*
                    Anlagengut-Suche
                 */
                contextInvQry.showPopupAnlagenSuche = true;
                // Opens the asset search popup with a fresh search context in mode 1 and its XML
                // view.
                contextInvQry.contextAnlSKey = KaiClient.getInstance().getCtrlAnl().createAnlContext(dc.user.getManHH(), null, false, true, false, false, 1, "Dialog", true, false, true);
                contextInvQry.contextAnlSKey.mode = 1;
                contextInvQry.contextAnlSKey.cadXml = CtrlAnl.createAnlXmlContext("/anlbu/searchView.xml", true, contextInvQry.contextAnlSKey.mAtf);
            } else if (opecod.equals("SUAA")) {
                B3MessageQryRequest req = AnlBuProxy.getInstance().createQryReq(contextInvQry.contextAnlSKey.mAtf);
                B3MessageQryResponse resp = AnlBuProxy.getInstance().createQryResp();
                if (AnlBuProxy.getInstance().anfragen3("ANLQRY", "IQRY", req, resp) == 0) {
                    if (resp.count.getContent() > 0) {
                        ContextAnlQry contextAnlQry = new ContextAnlQry(dc);
                        contextAnlQry.manHH = dc.user.getManHH();
                        contextAnlQry.ausInvSuche = true;
                        contextAnlQry.contextAnlSKey = contextInvQry.contextAnlSKey;
                        contextAnlQry.token.copyFrom(resp.token);

                        for (int i = 0; i < resp.count.getContent(); i++) {
                            contextAnlQry.result.add(resp.getZeile(i));
                        }
                        contextAnlQry.showMoreButton = resp.count.getContent() == resp.zeile.length;

                        contextStack.push(contextAnlQry);

                        contextInvQry.getWindow().setStatusText(AnlBuProxy.getInstance().getMessage());
                        contextInvQry.showPopupAnlagenSuche = false;
                    } else {
                        contextInvQry.getWindow().setStatusText("Keine Daten gefunden.");
                        // With no hits the popup stays open.
                        contextInvQry.showPopupAnlagenSuche = true;
                    }
                } else {
                    contextInvQry.getWindow().setStatusText(AnlBuProxy.getInstance().getMessage());
                }
            } else if (opecod.equals("JIFC")) {
                contextInvQry.showPopupAnlagenSuche = false;
            } else if (opecod.equals("ZUO+")) {
                /*
                    Zuordnung+
                 */
                DtaInv inv = (DtaInv) (contextInvQry.scrollPanel.getFirstSelectedItem(false));
                // ZUO+ moves all selected rows on, depending on the status of the first selected
                // row: "N" returns to " ", " " either opens an asset dialog when the key is
                // already complete or becomes "?", and "?" opens the assignment or creation
                // dialog.
                String alterZuordnungsStatus = KaiClient.getInstance().getCtrlAnl().getZuordnungStatus(inv);
                if (alterZuordnungsStatus.equals("N")) {
                    Vector<DtaInv> vInv = contextInvQry.scrollPanel.getAllSelectedItems();
                    KaiClient.getInstance().getCtrlAnl().setZuordnungStatus(vInv, null, null, " ", false, true);
                    if (vInv.size() == 1) {
                        contextInvQry.getWindow().setStatusText("Zuordnung für ein Inventargut zurückgesetzt.");
                    } else {
                        contextInvQry.getWindow().setStatusText("Zuordnung " + vInv.size() + " Inventargüter zurückgesetzt.");
                    }
                } else if (alterZuordnungsStatus.equals(" ")) {
                    // From " ": with a Dialog tableau the selected rows are mapped onto the
                    // tableau fields; if that gives a complete key the asset is read and shown at
                    // once in an asset dialog in mode 6.
                    Vector<DtaInv> vInv = contextInvQry.scrollPanel.getAllSelectedItems();

                    // Welches Tableau benutzen wir, welche Werte schreiben wir den Feldern?
                    DtaAnlTab dtaAnlTab = CtrlAnl.getDtaAnlTab(dc.cacheManager, dc.user.getBuckrParams(), dc.user.getManHH());
                    if (dtaAnlTab != null && dtaAnlTab.data.applmode.toString().trim().equals("Dialog")) {

                        Map<String, DtaAnlTabField> mDtaAtf = dc.cacheManager.get(AnlTableauFieldCache.class).getAll(KeyConverter.getAnlTableauKey(dc.user.getManHH(), dtaAnlTab.pKey.tabname.toString()));
                        Map<String, AnlTabField> mAtf =  CtrlAnl.createAtfList(AnlBuProxy.getInstance().getApplID(), dtaAnlTab.data.applmode.toString().trim(), true, false, true, true, mDtaAtf);
                        mAtf = KaiClient.getInstance().getCtrlAnl().mapInvList2Atf(contextInvQry.scrollPanel.getAllSelectedItems(), mAtf);
                        if (CtrlAnl.isKeyComplete(mAtf, 0)) {
                            ContextAnlDlg cad = KaiClient.getInstance().getCtrlAnl().createAnlContext(dc.user.getManHH(), null, true, false, true, true, 0, "Dialog", true, true, true);
                            // formatDlg and mode 6 are set before the formulas run on the dialog
                            // fields.
                            cad.formatDlg = true;
                            cad.mode = 6;
                            cad.mAtf.putAll(mAtf);
                            cad.formelParser.init(cad.mAtf, (new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), dc.user.getBuckr()).setInv(inv)));
                            cad.formelParser.computeAllFormeln(false);
                            // Only a successful read pushes the dialog; otherwise the code
                            // continues with the checks below.
                            if (KaiClient.getInstance().getCtrlAnl().getAnl(dc.user.getManHH(), cad.mAtf) == 0) {
                                cad.cadXml = CtrlAnl.createAnlXmlContext("/anlbu/" + AnlBuProxy.getInstance().getApplID() + "/view.xml", false, cad.mAtf);
                                contextStack.push(cad);
                                return true;
                            }
                        }
                    }

                    // Second attempt with the key context prepared in GO; if no dialog context can
                    // be created, the rows only become "?".
                    if (CtrlAnl.isKeyComplete(contextInvQry.contextAnlPKey.mAtf, 2)) {
                        ContextAnlDlg cad = KaiClient.getInstance().getCtrlAnl().createAnlContext(dc.user.getManHH(), null, true, false, true, true, 0, "Dialog", true, true, true);
                        if (cad != null) {
                            cad.formatDlg = true;
                            cad.mode = 6;
                            cad.mAtf.putAll(contextInvQry.contextAnlPKey.mAtf);
                            cad.formelParser.init(cad.mAtf, (new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), dc.user.getBuckr())).setInv(inv));
                            cad.formelParser.computeAllFormeln(false);
                            if (KaiClient.getInstance().getCtrlAnl().getAnl(dc.user.getManHH(), cad.mAtf) == 0) {
                                cad.cadXml = CtrlAnl.createAnlXmlContext("/anlbu/" + AnlBuProxy.getInstance().getApplID() + "/view.xml", false, cad.mAtf);
                                contextStack.push(cad);
                            }
                        } else {
                            KaiClient.getInstance().getCtrlAnl().setZuordnungStatus(vInv, null, null, "?", false, true);
                            if (vInv.size() == 1) {
                                contextInvQry.getWindow().setStatusText("Zuordnung für ein Inventargut vorbereitet.");
                            } else {
                                contextInvQry.getWindow().setStatusText("Zuordnung für " + vInv.size() + " Inventargüter vorbereitet.");
                            }
                        }
                    } else {
                        // Without a complete key the rows become "?" for a later assignment.
                        KaiClient.getInstance().getCtrlAnl().setZuordnungStatus(vInv, null, null, "?", false, true);
                        if (vInv.size() == 1) {
                            contextInvQry.getWindow().setStatusText("Zuordnung für ein Inventargut vorbereitet.");
                        } else {
                            contextInvQry.getWindow().setStatusText("Zuordnung für " + vInv.size() + " Inventargüter vorbereitet.");
                        }
                    }
                } else if (alterZuordnungsStatus.equals("?")) {
                    /*
                        Zuordnung
                     */
                    Vector<DtaInv> vInv = contextInvQry.scrollPanel.getAllSelectedItems();
                    // Welches Tableau benutzen wir, welche Werte schreiben wir den Feldern?
                    DtaAnlTab dtaAnlTab = CtrlAnl.getDtaAnlTab(dc.cacheManager, dc.user.getBuckrParams(), dc.user.getManHH(), "Dialog");
                    // Assigning from "?" requires a Dialog tableau; without one nothing changes.
                    if (dtaAnlTab == null) {
                        contextInvQry.getWindow().setStatusText("Für die Zuordnung ist ein Dialog-Tableau erforderlich.");
                        return true;
                    }
                    Map<String, DtaAnlTabField> mDtaAtf = dc.cacheManager.get(AnlTableauFieldCache.class).getAll(KeyConverter.getAnlTableauKey(dc.user.getManHH(), dtaAnlTab.pKey.tabname.toString()));
                    Map<String, AnlTabField> mAtf = CtrlAnl.createAtfList(AnlBuProxy.getInstance().getApplID(), dtaAnlTab.data.applmode.toString().trim(), true, false, true, true, mDtaAtf);
                    mAtf = KaiClient.getInstance().getCtrlAnl().mapInvList2Atf(contextInvQry.scrollPanel.getAllSelectedItems(), mAtf);

                    // Without an initialised proxy the list closes.
                    if (!AnlBuProxy.getInstance().isInitialized()) {
                        contextStack.pop();
                        return true;
                    }
                    // Same order of attempts as for " ": rows mapped to a complete key, then the
                    // prepared key context, then creation of a new asset.
                    if (CtrlAnl.isKeyComplete(mAtf, 0)) {
                        ContextAnlDlg cad = KaiClient.getInstance().getCtrlAnl().createAnlContext(dc.user.getManHH(), null, true, false, true, true, 0, "Dialog", true, true, true);
                        cad.formatDlg = true;
                        cad.mode = 6;
                        cad.mAtf.putAll(mAtf);
                        cad.formelParser.init(cad.mAtf, (new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), dc.user.getBuckr())));
                        cad.formelParser.computeAllFormeln(false);

                        // Do we get a mask now?
                        if (KaiClient.getInstance().getCtrlAnl().getAnl(dc.user.getManHH(), cad.mAtf) == 0) {
                            cad.cadXml = CtrlAnl.createAnlXmlContext("/anlbu/" + AnlBuProxy.getInstance().getApplID() + "/view.xml", false, cad.mAtf);
                            contextStack.push(cad);
                            return true;
                        }
                    }

                    if (CtrlAnl.isKeyComplete(contextInvQry.contextAnlPKey.mAtf, 2)) {
                        // This dialog is created with different flags and without a formula run; a
                        // failed read shows the proxy's message.
                        ContextAnlDlg cad = KaiClient.getInstance().getCtrlAnl().createAnlContext(dc.user.getManHH(), null, true, false, true, false, 0, "Dialog", false, false, true);
                        cad.formatDlg = true;
                        cad.mode = 6;
                        cad.mAtf.putAll(contextInvQry.contextAnlPKey.mAtf);

                        // Do we get a mask now?
                        if (KaiClient.getInstance().getCtrlAnl().getAnl(dc.user.getManHH(), cad.mAtf) == 0) {
                            cad.cadXml = CtrlAnl.createAnlXmlContext("/anlbu/" + AnlBuProxy.getInstance().getApplID() + "/view.xml", false, cad.mAtf);
                            contextStack.push(cad);
                        } else {
                            contextInvQry.getWindow().setStatusText(AnlBuProxy.getInstance().getMessage());
                        }
                    } else {
                        // Neuanlage: es wird eine Maske mit allen vorhandenen Daten angezeigt

                        // sind wir ueberhaupt berechtigt?
                        if (! dc.user.granted(UserSession.ANL_ALLES)) {
                            // Creating an asset requires ANL_ALLES, dialog creation support of the
                            // proxy and, where the proxy creates with an Export tableau, such a
                            // tableau; the first missing condition is reported.
                            contextInvQry.getWindow().setStatusText("Keine Berechtigung zur Neuanlage von Anlagegütern.");
                        } else if (!AnlBuProxy.getInstance().canDialogNeuanlage()) {
                            contextInvQry.getWindow().setStatusText("Dialog-Neuanlage wird nicht unterstützt.");
                        } else if (AnlBuProxy.getInstance().doesNeuanlageWithExportTableau() && CtrlAnl.getDtaAnlTab(dc.cacheManager, dc.user.getBuckrParams(), dc.user.getManHH(), "Export") == null) {
                            contextInvQry.getWindow().setStatusText("Für die Neuanlage ist ein Export-Tableau erforderlich.");
                        } else {
                            /*
                                Dialogverarbeitung
                             */
                            ContextAnlDlg cad = KaiClient.getInstance().getCtrlAnl().createAnlContext(dc.user.getManHH(), null, true, false, true, true, 0, dtaAnlTab.data.applmode.toString(), false, true, true);
                            // New asset: the selected rows' data fill the tableau fields in mode
                            // 1.
                            cad.formatDlg = true;
                            cad.mode = 1;

                            // Hier sind die markierten Inventarobjekte
                            cad.mAtf = KaiClient.getInstance().getCtrlAnl().mapInvList2Atf(vInv, cad.mAtf);

                            // Wir schreiben ein 'X' in das Anlage-ist-virtuell-Feld
                            AnlTabField isVirtual = cad.mAtf.get("A0045");
                            if (isVirtual != null) isVirtual.setStringValue("X");
                            // Formula fields whose names start with A, that are not admin-only and
                            // whose mode sorts after "B" become manual input; a mode beginning
                            // with Z is resolved through getAtfMode first. E.g. mode "C" turns the
                            // field manual, while "B" keeps it a formula.
                            for (AnlTabField atf : cad.mAtf.values()) {
                                if (atf.getName().startsWith("A") && !atf.onlyAdmin() && atf.getKategorie().equals("Formel")) {
                                    String mode = atf.getMode(0);
                                    if (mode.startsWith("Z")) mode = KaiClient.getInstance().getCtrlAnl().getAtfMode(atf, 0, cad.mAtf);
                                    if (mode.compareTo("B") > 0) atf.setKategorie("Manuell");
                                }
                            }
                            // A new parser computes the fields with FormelFunctions that are given
                            // a null fourth argument.
                            cad.formelParser = new FormelParser();
                            cad.formelParser.init(cad.mAtf, new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), dc.user.getBuckr(), null));
                            cad.formelParser.computeAllFormeln(false);
                            cad.cadXml = CtrlAnl.createAnlXmlContext("/anlbu/" + AnlBuProxy.getInstance().getApplID() + "/view.xml", true, cad.mAtf);

                            contextInvQry.getWindow().setStatusText("");
                            contextStack.push(cad);
                        }
                    }
                }
            } else if (opecod.equals("ZUO-")) {
                /*
                    Zuordnung-
                 */
                DtaInv inv = (DtaInv) (contextInvQry.scrollPanel.getFirstSelectedItem(false));
                // ZUO− moves status back: " " becomes "N", "?" becomes " ", and an assignment in
                // status "X", "A" or "K" returns to "?" with the fifth argument true; other states
                // are left unchanged.
                String alterZuordnungsStatus = KaiClient.getInstance().getCtrlAnl().getZuordnungStatus(inv);
                Vector<DtaInv> vInv = contextInvQry.scrollPanel.getAllSelectedItems();
                if (alterZuordnungsStatus.equals(" ")) {
                    /*
                        Status "nicht zuordnen" setzen
                     */
                    KaiClient.getInstance().getCtrlAnl().setZuordnungStatus(vInv, null, null, "N", false, true);
                    if (vInv.size() == 1) {
                        contextInvQry.getWindow().setStatusText("Status \"nicht zuordnen\" für ein Inventargut gesetzt.");
                    } else {
                        contextInvQry.getWindow().setStatusText("Status \"nicht zuordnen\" für " + vInv.size() + " Inventargüter gesetzt.");
                    }
                } else if (alterZuordnungsStatus.equals("?")) {
                    KaiClient.getInstance().getCtrlAnl().setZuordnungStatus(vInv, null, null, " ", false, true);
                    if (vInv.size() == 1) {
                        contextInvQry.getWindow().setStatusText("Zuordnung für ein Inventargut zurückgesetzt.");
                    } else {
                        contextInvQry.getWindow().setStatusText("Zuordnung " + vInv.size() + " Inventargüter zurückgesetzt.");
                    }
                } else if (alterZuordnungsStatus.equals("X") || alterZuordnungsStatus.equals("A") || alterZuordnungsStatus.equals("K")) {
                    /*
                        Zuordnung aufheben
                     */
                    KaiClient.getInstance().getCtrlAnl().setZuordnungStatus(vInv, null, null, "?", true, true);
                    if (vInv.size() == 1) {
                        contextInvQry.getWindow().setStatusText("Zuordnung für ein Inventargut aufgehoben.");
                    } else {
                        contextInvQry.getWindow().setStatusText("Zuordnung für " + vInv.size() + " Inventargüter aufgehoben.");
                    }
                }
            } else if (opecod.equals("AUPD")) {
                /*
                 * Aktualisierung von Aenderungen am Bestand
                 */
                if (! dc.user.granted(UserSession.ANL_ALLES)) {
                    // AUPD transfers inventory changes to the asset ledger; it needs ANL_ALLES
                    // and, where the proxy creates with an Export tableau, such a tableau.
                    contextInvQry.getWindow().setStatusText("Keine Berechtigung zum Aktualisieren von Anlagegütern.");
                } else if (AnlBuProxy.getInstance().doesNeuanlageWithExportTableau() && CtrlAnl.getDtaAnlTab(dc.cacheManager, dc.user.getBuckrParams(), dc.user.getManHH(), "Export") == null) {
                    contextInvQry.getWindow().setStatusText("Für die Aktualisierung ist ein Export-Tableau erforderlich.");
                } else {
                    DtaInv inv = (DtaInv) (contextInvQry.scrollPanel.getFirstSelectedItem(false));

                    /*
                     * get Date
                     */
                    String targetTimeStamp = null;
                    // The date is entered as dd.MM.yyyy and passed on as yyyyMMdd.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                    SimpleDateFormat sdfTimeStamp = new SimpleDateFormat("yyyyMMdd");

                    // The date dialog repeats until a valid date is given; cancelling it (null)
                    // throws "Operation abgebrochen.".
                    while (targetTimeStamp == null) {
                        targetTimeStamp = DatePicker.datePickerDialog();
                        if (targetTimeStamp == null) throw new Exception("Operation abgebrochen.");
                        try {
                            // Rejected are empty input, a date after now and input that
                            // SimpleDateFormat parses leniently into another day: a 31.02 of some
                            // year becomes a March date whose formatted text differs from the
                            // input.
                            if (targetTimeStamp.isEmpty()) throw new Exception("Bitte ein Datum eingeben");
                            Date d = sdf.parse(targetTimeStamp);
                            if (d.after(new Date())) throw new Exception("Das Datum kann nicht in der Zukunft liegen.");
                            if (!sdf.format(d).equals(targetTimeStamp)) throw new Exception("Ungültige Eingabe.");
                            targetTimeStamp = sdfTimeStamp.format(d);
                        } catch (Exception e) {
                            B2Protocol.getInstance().error(e);
                            targetTimeStamp = null;
                            JOptionPane.showConfirmDialog(DialogController.getInstance().getDesktopPane(), e.getMessage(), "Änderungen ab", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                        }
                    }

                    /*
                        Frage nach Testmodus (Update ohne Übertragung)
                     */
                    boolean testModus;
                    // Test mode is offered only when the proxy can create in dialog and has no
                    // GDPdU import; otherwise the run is always a test run.
                    if (AnlBuProxy.getInstance().canDialogNeuanlage() && !AnlBuProxy.getInstance().canGDPdUImport()) {
                        JCheckBox testmodusCheckBox = new JCheckBox("Testmodus. Es werden keine Daten übertragen.");
                        int mr = JOptionPane.showConfirmDialog(contextInvQry.getController().getRootPane(),
                                new Object[] { "Sollen die Änderungen am Inventarbestand ins Anlagenbuch übernommen werden?\n\n", testmodusCheckBox },
                                "Änderungen übernehmen?",
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE);
                        // No or closing the dialog cancels the run.
                        if (mr == JOptionPane.NO_OPTION || mr == JOptionPane.CLOSED_OPTION) {
                            contextInvQry.getWindow().setStatusText("Vorgang abgebrochen.");
                            return true;
                        }
                        testModus = testmodusCheckBox.isSelected();
                    } else {
                        testModus = true;
                    }

                    // CtrlAnl.anlagenAbgleich runs with formatter, mandant and booking circle,
                    // test flag, date and the first selected row.
                    B2ProgressBar pbar = new B2ProgressBar("Änderungen Anlagenbuch", KaiClient.getInstance().getCtrlAnl(), "anlagenAbgleich",
                            new Object[]{InvNumFormatterFactory.getInstance().getFormatter(), dc.user.getManHH(), testModus, targetTimeStamp, inv});
                    pbar.start();
                    // A result text is shown first, otherwise an exception message, otherwise a
                    // cancel note.
                    if (pbar.getResult() != null) {
                        contextInvQry.getWindow().setStatusText((String) pbar.getResult());
                    } else {
                        if (pbar.getLastException() != null) {
                            contextInvQry.getWindow().setStatusText(pbar.getLastException().getMessage());
                        } else {
                            if (pbar.isCancelled()) {
                                contextInvQry.getWindow().setStatusText("Vorgang abgebrochen.");
                            }
                        }
                    }
                }
            } else if (opecod.equals("EXINV")) {
                /*
                    Inventare exportieren
                 */
                ArrayList<DtaFilter> filterList;
                // Export filters differ for templates; a Stapel list exports the Stapel with its
                // assignment, a normal list its search key, and a rubric selection runs first.
                if (isMuster) {
                    filterList = FilterCtrl.getFilterList("Muster", "Export");
                } else {
                    filterList = FilterCtrl.getFilterList("Inventar", "Export", contextInvQry.suchArt.toString().trim(), contextInvQry.zuordnung.toString().trim());
                }
                ContextFilterQry contextFilterSelect = new ContextFilterQry(dc);
                contextFilterSelect.manHH.copyFrom(dc.user.getManHH());
                contextFilterSelect.workMode = "Export";
                contextFilterSelect.filterList = filterList;
                if (contextInvQry.isStapel) {
                    contextFilterSelect.params = new Object[] { Stapel.getInstance(), null, contextInvQry.zuordnung.getContent() };
                } else {
                    contextFilterSelect.params = new Object[] { contextInvQry.invSKey01 };
                }
                contextFilterSelect.vorschaltDialogContext = new ContextRubrikAuswahl();

                contextStack.push(contextFilterSelect);
            } else if (opecod.equals("DRUL")) {
                /*
                    Layoutdefinitionen bearbeiten
                 */
                ContextLayoutDefQry contextLayoutDefQry = new ContextLayoutDefQry(dc);
                contextStack.push(contextLayoutDefQry);
            } else if (opecod.equals("DRUA")) {
                /*
                    Druckauswahldialog anzeigen
                 */
                ContextInvDruckauswahl contextInvDruckauswahl = new ContextInvDruckauswahl();
                contextInvQry.getWindow().pushContext(contextInvDruckauswahl);
            } else if (opecod.equals("IDEL")) {
                /*
                    markierte Inventargüter löschen
                 */
                Vector<DtaInv> selectedItems = contextInvQry.scrollPanel.getAllSelectedItems();
                // Wording for template or item, singular or plural.
                String txtMusterOderInventarMehrzahl = isMuster ? "Muster " : "Inventargüter ";
                String txtMusterOderInventarEinzahl = isMuster ? "Muster" : "Inventargut";
                String msg;
                if (selectedItems.size() == 1) {
                    msg = txtMusterOderInventarEinzahl + " " + selectedItems.get(0).pKey.nummer.toString().trim() + " und die Historien-Daten des " + txtMusterOderInventarEinzahl + "s werden gelöscht.";
                } else {
                    msg = selectedItems.size() + " " + txtMusterOderInventarMehrzahl + "und die Historien-Daten der " + txtMusterOderInventarMehrzahl + "werden gelöscht.";
                }
                int mr = JOptionPane.showConfirmDialog(contextInvQry.getWindow().getDesktopPane(),
                        msg + "\n\n Fortfahren?",
                        txtMusterOderInventarMehrzahl + " löschen", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                // Only after yes does loescheInventare run; its exception or result text is shown,
                // and a list left empty closes.
                if (mr == JOptionPane.YES_OPTION) {
                    B2ProgressBar pb = new B2ProgressBar(txtMusterOderInventarMehrzahl + " löschen", this, "loescheInventare", new Object[] { contextInvQry });
                    pb.start();
                    if (pb.getLastException() != null)
                        contextInvQry.getWindow().setStatusText(pb.getLastException().toString());
                    if (pb.getResult() != null)
                        contextInvQry.getWindow().setStatusText(pb.getResult().toString());

                    if (contextInvQry.result.size() == 0) contextInvQry.getWindow().popContext();
                }
            } else if (opecod.equals("IBAR")) {
                /*
                    Barcodes drucken
                 */
                ContextBarcodes contextBarcodes = new ContextBarcodes();
                contextInvQry.getWindow().pushContext(contextBarcodes);
            } else if (opecod.equals("ISUP")) {
                /*
                    Inventare aktualisieren
                 */
                HashSet<DtaInv> h = (HashSet) contextInvQry.hash.get(contextInvQry.markContextID);
                // ISUP: rows that belong to an Inventur cannot be mass-changed. They are unmarked,
                // and if there were any the update dialog does not open.
                Vector<DtaInv> selectedItems = contextInvQry.scrollPanel.getAllSelectedItems();
                List<String> removeInventuren = new ArrayList<>();
                int anzahl = 0;
                for (int i=selectedItems.size()-1; i>=0; i--) {
                    if (!selectedItems.get(i).data.abinummer.isContentEmpty()) {
                        anzahl++;
                        h.remove(selectedItems.get(i));
                        if (!removeInventuren.contains(selectedItems.get(i).data.abinummer.toString().trim()))
                            removeInventuren.add(selectedItems.get(i).data.abinummer.toString().trim());
                    }
                }
                // The message covers one row, several rows of one Inventur, or several Inventuren
                // listed comma-separated, e.g. "3 Inventargüter wegen Inventuren 7, 9 abgewählt."
                if (anzahl > 0) {
                    if (anzahl == 1) {
                        contextInvQry.getWindow().setStatusText("Inventargut wegen Inventur " + removeInventuren.get(0) + " abgewählt.");
                    } else if (removeInventuren.size() == 1) {
                        contextInvQry.getWindow().setStatusText(anzahl + " Inventargüter wegen Inventur " + removeInventuren.get(0) + " abgewählt.");
                    } else {
                        StringBuffer text = new StringBuffer();
                        for (String inventur : removeInventuren) {
                            if (text.length() == 0) text.append(inventur);
                            else text.append(", ").append(inventur);
                        }
                        contextInvQry.getWindow().setStatusText(anzahl + " Inventargüter wegen Inventuren " + text + " abgewählt.");
                    }
                    return true;
                }

                // helpParameter SAMMEL is reset when beforeRemoveContext closes the update dialog.
                contextInvQry.helpParameter = "SAMMEL";
                /*
                  Eigenes Context-Objekt wg. SAMMEL
                */
                contextInvQry.contextInvUpd = new ContextInvUpd(dc);
                // The update dialog gets its own context, with the mandant data and the user's
                // booking circle as initial target.
                contextInvQry.contextInvUpd.dtaMandant = PojoConverter.convertToDataGroup(dc.user.getBuckrParams(), DtaMandant.class);
                contextInvQry.contextInvUpd.haushalt.copyFrom(dc.user.getManHH());
                // Target booking circles are those of the mandant except "0000" for which
                // granted(mandant, booking circle, 2) holds; the rights are loaded per circle
                // before the check.
                contextInvQry.contextInvUpd.hhMap = new TreeMap<>();
for (Buchungskreis  bk: serviceProvider.getMandantenService().getAllBuchungskreisePerMandant(dc.user.getUser(), dc.user.getMandant(), ManBuckrMode.ALL)) {
    if (!bk.getBuckr().equals("0000")) {
        dc.user.getRightsFor(serviceProvider, dc.user.getMandant(), bk);
        if (dc.user.granted(bk.getMandant(), bk.getBuckr(), 2)) {
            contextInvQry.contextInvUpd.hhMap.put(bk.getBuckr(), PojoConverter.convertToDataGroup(bk, DtaMandant.class));
        }
    }
}
                // Felder auf null setzen
                HashMap<String, String> fields = new HashMap<>();
                // Common values: each field starts null, takes the first row's value and becomes
                // "" once a row differs; e.g. buildings A, A, B end as "". A differing departure
                // flag also sets differentAbgang.
                fields.put("pKey.manHH.haushalt", null);
                fields.put("data.gebaeude", null);
                fields.put("data.etage", null);
                fields.put("data.raum", null);
                fields.put("data.hauptTyp", null);
                fields.put("data.unterTyp", null);
                fields.put("data.orgEinheit", null);
                fields.put("data.bereich", null);
                fields.put("data.kzAbgang", null);
                fields.put("data.datumAbgang", null);
                fields.put("data.datumZugang", null);
                fields.put("data.grundabgang", null);

                contextInvQry.contextInvUpd.setCaption("Inventare ändern (" + selectedItems.size() + " Stück)");
                /*
                  vergleiche, ob alle Güter im gleichen Gebaeude stehen etc.
                 */
                ContextInvUpd ctxInvUpd = contextInvQry.contextInvUpd;

                for (int i = 0; i < selectedItems.size(); i++) {
                    DtaInv inv = selectedItems.get(i);
                    for (Map.Entry<String, String> entry: fields.entrySet()) {
                        String fieldName = entry.getKey();
                        String groupValue = entry.getValue();
                        String singleValue = inv.getItemByFieldName(fieldName).toString();
                        if (groupValue == null) fields.put(fieldName, singleValue);
                        else {
                            if (!groupValue.equals(singleValue)) {
                                fields.put(fieldName, "");
                                if (fieldName.equals("data.kzAbgang")) ctxInvUpd.differentAbgang = true;
                            }
                        }
                    }
                }

                String man = dc.user.getMandantString();
                String hau = fields.get("pKey.manHH.haushalt").toString();
                String geb = fields.get("data.gebaeude").toString();
                String eta = fields.get("data.etage").toString();
                String rau = fields.get("data.raum").toString();
                String hty = fields.get("data.hauptTyp").toString();
                String uty = fields.get("data.unterTyp").toString();
                String org = fields.get("data.orgEinheit").toString();
                String ber = fields.get("data.bereich").toString();
                String kza = fields.get("data.kzAbgang").toString();
                String abd = fields.get("data.datumAbgang").toString();
                String zud = fields.get("data.datumZugang").toString();
                String abg = fields.get("data.grundabgang").toString();

                // Descriptive texts come from the mandant service and the caches; a lookup that
                // finds nothing leaves the text empty.
                DtaMandant hauDta = PojoConverter.convertToDataGroup(serviceProvider.getMandantenService().getBuchungskreis(dc.user.getUser(), dc.user.getMandantString(), hau), DtaMandant.class);
                DtaMandantPKey manHH = new DtaMandantPKey();
                manHH.setMandant(man);
                manHH.setBucKr(hau);
                DtaGebaeude gebDta = gebaeudeCache.get(KeyConverter.getGebaudeKey(manHH, geb));
                DtaEtage etaDta = etageCache.get(KeyConverter.getEtageKey(manHH, geb, eta));
                DtaRaum rauDta = raumCache.get(KeyConverter.getRaumKey(manHH, geb, eta, rau));
                DtaHType dtaHType = hTypenCache.get(KeyConverter.getHTypeKey(manHH, hty));
                DtaUType dtaUType = uTypenCache.get(KeyConverter.getUTypeKey(manHH, hty, uty));
                DtaOrgEinheit orgDta = orgeinheitCache.get(KeyConverter.getOrgeinheitKey(manHH, org));
                DtaBereich berDta = bereichCache.get(KeyConverter.getBereichKey(manHH, org, ber));

                // The orig* fields keep the common values for IRST and for the change detection in
                // setUpdateDialogStatus.
                ctxInvUpd.origHaushalt.fromExternalString(hau);
                ctxInvUpd.origGebaeude.fromExternalString(geb);
                ctxInvUpd.origEtage.fromExternalString(eta);
                ctxInvUpd.origRaum.fromExternalString(rau);
                ctxInvUpd.origHauptTyp.fromExternalString(hty);
                ctxInvUpd.origUnterTyp.fromExternalString(uty);
                ctxInvUpd.origOrgEinheit.fromExternalString(org);
                ctxInvUpd.origBereich.fromExternalString(ber);
                ctxInvUpd.origAbgang.fromExternalString(kza);
                ctxInvUpd.origDatumAbgang.fromExternalString(abd);
                ctxInvUpd.origDatumZugang.fromExternalString(zud);
                ctxInvUpd.origGrundabgang.fromExternalString(abg);

                ctxInvUpd.origHaushaltText.fromExternalString(hauDta == null ? "" : hauDta.toString());
                ctxInvUpd.origGebaeudeText.fromExternalString(gebDta == null ? "" : gebDta.toString());
                ctxInvUpd.origEtageText.fromExternalString(etaDta == null ? "" : etaDta.toString());
                ctxInvUpd.origRaumText.fromExternalString(rauDta == null ? "" : rauDta.toString());
                ctxInvUpd.origHauptTypText.fromExternalString(dtaHType == null ? "" : dtaHType.toString());
                ctxInvUpd.origUnterTypText.fromExternalString(dtaUType == null ? "" : dtaUType.toString());
                ctxInvUpd.origOrgEinheitText.fromExternalString(orgDta == null ? "" : orgDta.toString());
                ctxInvUpd.origBereichText.fromExternalString(berDta == null ? "" : berDta.toString());

                // The editable keys start from the common values, with the mandant from the user
                // and the booking circle from the common value.
                ctxInvUpd.haushalt.copyFrom(ctxInvUpd.origHaushalt);
                ctxInvUpd.dtaRaumPKey.setMandant(dc.user.getMandantString());
                ctxInvUpd.dtaRaumPKey.setBucKr(ctxInvUpd.origHaushalt.toString());
                ctxInvUpd.dtaRaumPKey.etageKey.gebaeudeKey.gebaeude.copyFrom(ctxInvUpd.origGebaeude);
                ctxInvUpd.dtaRaumPKey.etageKey.etage.copyFrom(ctxInvUpd.origEtage);
                ctxInvUpd.dtaRaumPKey.raum.copyFrom(ctxInvUpd.origRaum);
                ctxInvUpd.dtaUTypePKey.hauptTypeKey.setMandant(dc.user.getMandantString());
                ctxInvUpd.dtaUTypePKey.hauptTypeKey.setBucKr(ctxInvUpd.origHaushalt.toString());
                ctxInvUpd.dtaUTypePKey.hauptTypeKey.haupttyp.copyFrom(ctxInvUpd.origHauptTyp);
                ctxInvUpd.dtaUTypePKey.untertyp.copyFrom(ctxInvUpd.origUnterTyp);
                ctxInvUpd.dtaBereichPKey.setMandant(dc.user.getMandantString());
                ctxInvUpd.dtaBereichPKey.setBucKr(ctxInvUpd.origHaushalt.toString());
                ctxInvUpd.dtaBereichPKey.orgEinheitKey.orgeinheit.copyFrom(ctxInvUpd.origOrgEinheit);
                ctxInvUpd.dtaBereichPKey.bereich.copyFrom(ctxInvUpd.origBereich);
                ctxInvUpd.abgang.copyFrom(ctxInvUpd.origAbgang);
                ctxInvUpd.datumAbgang.copyFrom(ctxInvUpd.origDatumAbgang);
                ctxInvUpd.datumZugang.copyFrom(ctxInvUpd.origDatumZugang);
                ctxInvUpd.grundabgang.copyFrom(ctxInvUpd.origGrundabgang);

                // A checkbox is preset when all rows share a non-empty value; departure uses the
                // common raw flag.
                ctxInvUpd.chkGebaeude.setContent(!ctxInvUpd.dtaRaumPKey.etageKey.gebaeudeKey.gebaeude.isContentEmpty());
                ctxInvUpd.chkEtage.setContent(!ctxInvUpd.dtaRaumPKey.etageKey.etage.isContentEmpty());
                ctxInvUpd.chkRaum.setContent(!ctxInvUpd.dtaRaumPKey.raum.isContentEmpty());
                ctxInvUpd.chkOrgEinheit.setContent(!ctxInvUpd.dtaBereichPKey.orgEinheitKey.orgeinheit.isContentEmpty());
                ctxInvUpd.chkBereich.setContent(!ctxInvUpd.dtaBereichPKey.bereich.isContentEmpty());
                ctxInvUpd.chkHauptTyp.setContent(!ctxInvUpd.dtaUTypePKey.hauptTypeKey.haupttyp.isContentEmpty());
                ctxInvUpd.chkUnterTyp.setContent(!ctxInvUpd.dtaUTypePKey.untertyp.isContentEmpty());
                ctxInvUpd.chkAbgang.setContent(kza.trim().length() > 0);
                ctxInvUpd.chkDatumAbgang.setContent(!ctxInvUpd.datumAbgang.isContentEmpty());
                ctxInvUpd.chkDatumZugang.setContent(!ctxInvUpd.datumZugang.isContentEmpty());

                // Clears invalid dependent values and computes ctxInvUpd.changes.
                setUpdateDialogStatus(ctxInvUpd);
            } else if (opecod.equals("IUPX")) {
                /*
                    init und start update
                 */
                ContextInvUpd ctxInvUpd = contextInvQry.contextInvUpd;
                // IUPX validates first: a checked field needs a value only when the cache has
                // entries below its parent, e.g. an empty building fails only if the target
                // booking circle has any buildings. The first failing check is reported and
                // nothing runs.
                String message = null;
                if (ctxInvUpd.chkGebaeude.isTrue() && gebaeudeCache.size(ctxInvUpd.dtaRaumPKey.etageKey.gebaeudeKey.manHH) > 0 && ctxInvUpd.dtaRaumPKey.etageKey.gebaeudeKey.gebaeude.isContentEmpty())
                    message = ctxInvUpd.dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " erforderlich.";
                else if (ctxInvUpd.chkEtage.isTrue() && etageCache.size(ctxInvUpd.dtaRaumPKey.etageKey.gebaeudeKey) > 0 && ctxInvUpd.dtaRaumPKey.etageKey.etage.isContentEmpty())
                    message = ctxInvUpd.dtaMandant.data.bezeichnungEtage.getContent().trim() + " erforderlich.";
                else if (ctxInvUpd.chkRaum.isTrue() && raumCache.size(ctxInvUpd.dtaRaumPKey.etageKey) > 0 && ctxInvUpd.dtaRaumPKey.raum.isContentEmpty())
                    message = ctxInvUpd.dtaMandant.data.bezeichnungRaum.getContent().trim() + " erforderlich.";
                else if (ctxInvUpd.chkHauptTyp.isTrue() && hTypenCache.size(ctxInvUpd.dtaUTypePKey.hauptTypeKey.manHH) > 0 && ctxInvUpd.dtaUTypePKey.hauptTypeKey.haupttyp.isContentEmpty())
                    message = "Haupttyp erforderlich.";
                else if (ctxInvUpd.chkUnterTyp.isTrue() && uTypenCache.size(ctxInvUpd.dtaUTypePKey.hauptTypeKey) > 0 && ctxInvUpd.dtaUTypePKey.untertyp.isContentEmpty())
                    message = "Untertyp erforderlich.";
                else if (ctxInvUpd.chkOrgEinheit.isTrue() && orgeinheitCache.size(ctxInvUpd.dtaBereichPKey.orgEinheitKey.manHH) > 0 && ctxInvUpd.dtaBereichPKey.orgEinheitKey.orgeinheit.isContentEmpty())
                    message = ctxInvUpd.dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " erforderlich.";
                else if (ctxInvUpd.chkBereich.isTrue() && bereichCache.size(ctxInvUpd.dtaBereichPKey.orgEinheitKey) > 0 && ctxInvUpd.dtaBereichPKey.bereich.isContentEmpty())
                    message = ctxInvUpd.dtaMandant.data.bezeichnungBereich.getContent().trim() + " erforderlich.";
                if (message != null) {
                    contextInvQry.getWindow().setStatusText(message);
                    return true;
                }

                // The target booking circle must use the same number format class as the user's.
                Buchungskreis targetBuckr = serviceProvider.getMandantenService().getBuchungskreis(dc.user.getUser(), dc.user.getMandant().getMandant(), contextInvQry.contextInvUpd.haushalt.toString());
                targetBuckr = serviceProvider.getMandantenService().getBuchungskreisParams(dc.user.getUser(), targetBuckr);
                if (!dc.user.getBuckrParams().getInvnumformatclass().equals(targetBuckr.getInvnumformatclass())) {
                    contextInvQry.getWindow().setStatusText("Inventarnummernformate der Buchungskreise sind unterschiedlich.");
                    return true;
                }
                // Errors of an earlier run are cleared; updateInventare gets the formatter's class
                // name so it can set the same formatter.
                contextInvQry.contextInvUpd.errors.clear();
                B2ProgressBar pb = new B2ProgressBar("Inventargüter ändern", this, "updateInventare", new Object[] { contextInvQry, InvNumFormatterFactory.getInstance().getFormatter().getClass().getName() });
                pb.start();
                if (pb.getLastException() != null) contextInvQry.getWindow().setStatusText(pb.getLastException().toString());
                else contextInvQry.getWindow().setStatusText(pb.getResult().toString());
                pb = null;
                // Any error opens the error list and keeps the update dialog. Otherwise the dialog
                // is dropped, and rows that no longer match the original search are removed from
                // the list.
                if (contextInvQry.contextInvUpd.errors.size() > 0) {
                    contextInvQry.contextInvUpdErr = new ContextInvUpdErr(dc);
                    contextInvQry.contextInvUpdErr.errors = contextInvQry.contextInvUpd.errors;
                } else {
                    /*
                        selektierte Daten, die nicht mehr in der Liste stehen muessten, herausnehmen
                     */
                    contextInvQry.contextInvUpd = null;
                    Vector<DtaInv> v = contextInvQry.scrollPanel.getAllSelectedItems();
                    for (int i = 0; i < v.size(); i++) {
                        DtaInv inv = v.get(i);
                        // Replays the selection dialog's criteria: the target booking circle must
                        // be the user's, and every non-empty location, type or org criterion must
                        // equal the row's new value.
                        ContextSelect cs = contextInvQry.contextSelect;
                        boolean isInQry = true;
                        isInQry &= (dc.user.getBucKreisString().equals(ctxInvUpd.haushalt.toString()));
                        isInQry &= cs.suchRaum.etageKey.gebaeudeKey.gebaeude.isContentEmpty() || (inv.data.gebaeude.isContentEqual(cs.suchRaum.etageKey.gebaeudeKey.gebaeude));
                        isInQry &= cs.suchRaum.etageKey.etage.isContentEmpty() || (inv.data.etage.isContentEqual(cs.suchRaum.etageKey.etage));
                        isInQry &= cs.suchRaum.raum.isContentEmpty() || (inv.data.raum.isContentEqual(cs.suchRaum.raum));
                        isInQry &= cs.suchType.hauptTypeKey.haupttyp.isContentEmpty() || (inv.data.hauptTyp.isContentEqual(cs.suchType.hauptTypeKey.haupttyp));
                        isInQry &= cs.suchType.untertyp.isContentEmpty() || (inv.data.unterTyp.isContentEqual(cs.suchType.untertyp));
                        isInQry &= cs.suchBereich.orgEinheitKey.orgeinheit.isContentEmpty() || (inv.data.orgEinheit.isContentEqual(cs.suchBereich.orgEinheitKey.orgeinheit));
                        isInQry &= cs.suchBereich.bereich.isContentEmpty() || (inv.data.bereich.isContentEqual(cs.suchBereich.bereich));
                        isInQry &= cs.suchBereich.bereich.isContentEmpty() || (inv.data.bereich.isContentEqual(cs.suchBereich.bereich));
                        // Status choices, by index in Const.selStatus, require in turn an empty
                        // flag, "A", "U" or "L".
                        if (cs.status.getContent().trim().equals(Const.selStatus[1])) {
                            if (!inv.data.kzAbgang.isContentEmpty()) isInQry = false;
                        } else if (cs.status.getContent().trim().equals(Const.selStatus[2])) {
                            if (!inv.data.kzAbgang.getContent().equals("A")) isInQry = false;
                        } else if (cs.status.getContent().trim().equals(Const.selStatus[3])) {
                            if (!inv.data.kzAbgang.getContent().equals("U")) isInQry = false;
                        } else if (cs.status.getContent().trim().equals(Const.selStatus[4])) {
                            if (!inv.data.kzAbgang.getContent().equals("L")) isInQry = false;
                        }
                        // Date criteria depend on the list type; compare strings of the departure
                        // or access date are checked with "=", "bis" or "von" and the optional
                        // upper bound.
                        if (cs.listArt.getContent().trim().equals(Const.selArt[3]) || cs.status.getContent().trim().equals(Const.selStatus[2])) {
                            /*
                                nur wenn Abgangsdatum gewaehlt wurde
                             */
                            if (!cs.kennzDatumVon.isContentEmpty() && !cs.invDatumVon.isContentEmpty()) {
                                if (cs.kennzDatumVon.getContent().trim().equals("=")) {
                                    if (!cs.invDatumVon.isContentEqual(inv.data.datumAbgang)) isInQry = false;
                                } else if (cs.kennzDatumVon.getContent().trim().equals("bis")) {
                                    if (cs.invDatumVon.toCompareString().compareTo(inv.data.datumAbgang.toCompareString()) < 0)
                                        isInQry = false;
                                } else if (cs.kennzDatumVon.getContent().trim().equals("von")) {
                                    if (cs.invDatumVon.toCompareString().compareTo(inv.data.datumAbgang.toCompareString()) > 0)
                                        isInQry = false;
                                    else if (!cs.kennzDatumBis.isContentEmpty() && !cs.invDatumBis.isContentEmpty() && cs.invDatumBis.toCompareString().compareTo(inv.data.datumAbgang.toCompareString()) < 0)
                                        isInQry = false;
                                }
                            }
                        } else if (cs.listArt.getContent().trim().equals(Const.selArt[0]) || cs.listArt.getContent().trim().equals(Const.selArt[1])) {
                            /*
                                nur wenn Zugangsdatum gewaehlt wurde
                             */
                            if (cs.listArt.getContent().trim().equals(Const.selArt[0]) && ! cs.kennzDatumVon.isContentEmpty() && ! cs.invDatumVon.isContentEmpty()) {
                                if (cs.kennzDatumVon.getContent().trim().equals("=")) {
                                    if (cs.invDatumVon.toCompareString().compareTo(inv.data.datumZugang.toCompareString()) < 0)
                                        isInQry = false;
                                } else if (cs.kennzDatumVon.getContent().trim().equals("bis")) {
                                    if (cs.invDatumVon.toCompareString().compareTo(inv.data.datumZugang.toCompareString()) < 0)
                                        isInQry = false;
                                    else if (cs.invDatumVon.toCompareString().compareTo(inv.data.datumAbgang.toCompareString()) > 0)
                                        isInQry = false;
                                } else if (cs.kennzDatumVon.getContent().trim().equals("von")) {
                                    if (cs.invDatumVon.toCompareString().compareTo(inv.data.datumAbgang.toCompareString()) > 0)
                                        isInQry = false;
                                    else if (!cs.kennzDatumBis.isContentEmpty() && !cs.invDatumBis.isContentEmpty() && cs.invDatumBis.toCompareString().compareTo(inv.data.datumAbgang.toCompareString()) > 0)
                                        isInQry = false;
                                }
                            }
                        } else if (cs.listArt.getContent().trim().equals(Const.selArt[2])) {
                            /*
                             * nur wenn Zugangsdatum gewaehlt wurde
                             */
                            if (! cs.kennzDatumVon.isContentEmpty() && ! cs.invDatumVon.isContentEmpty()) {
                                if (cs.kennzDatumVon.getContent().trim().equals("=")) {
                                    if (! cs.invDatumVon.isContentEqual(inv.data.datumZugang))
                                        isInQry = false;
                                } else if (cs.kennzDatumVon.getContent().trim().equals("bis")) {
                                    if (cs.invDatumVon.toCompareString().compareTo(inv.data.datumZugang.toCompareString()) < 0)
                                        isInQry = false;
                                } else if (cs.kennzDatumVon.getContent().trim().equals("von")) {
                                    if (cs.invDatumVon.toCompareString().compareTo(inv.data.datumZugang.toCompareString()) > 0)
                                        isInQry = false;
                                    else if (!cs.kennzDatumBis.isContentEmpty() && !cs.invDatumBis.isContentEmpty() && cs.invDatumBis.toCompareString().compareTo(inv.data.datumZugang.toCompareString()) < 0)
                                        isInQry = false;
                                }
                            }
                        }
                        // A row that no longer matches leaves the result, the counters, detail and
                        // open lines and both marker lists.
                        if (!isInQry) {
                            contextInvQry.result.remove(inv);
                            contextInvQry.scrollPanel.setSelectedItem(inv);
                            contextInvQry.listedRecordCount--;
                            contextInvQry.totalRecordCount--;
                            contextInvQry.openLines.remove(inv);
                            contextInvQry.detailLines.remove(inv);
                            contextInvQry.stapelItems.remove(inv);
                            contextInvQry.deleteItems.remove(inv);
                        } else if (inv.data.kzAbgang.toString().equals("L")) {
                            // A row that still matches gets its delete marker from its "L" flag.
                            contextInvQry.deleteItems.add(inv);
                        } else {
                            contextInvQry.deleteItems.remove(inv);
                        }
                    }
                    // If nothing is listed any more the list closes.
                    if (contextInvQry.listedRecordCount == 0) contextStack.pop();
                }
                // The Stapel is initialised again after every IUPX run with the list's search
                // kind.
                Stapel.getInstance().init(true, SuchArt.fromString(contextInvQry.suchArt.getContent()));
            } else if (opecod.equals("AEND")) {
                /*
                    Verarbeitung der Aenderungen
                 */
                setUpdateDialogStatus(contextInvQry.contextInvUpd);
            } else if (opecod.equals("IRST")) {
                /*
                    Ursprungswerte wiederherstellen
                 */
                ContextInvUpd ctxInvUpd = contextInvQry.contextInvUpd;

                // IRST restores every dialog field from the orig* values and then derives status
                // and changes again.
                ctxInvUpd.haushalt.copyFrom(ctxInvUpd.origHaushalt);
                ctxInvUpd.dtaRaumPKey.etageKey.gebaeudeKey.manHH.mandant.fromExternalString(dc.user.getMandantString());
                ctxInvUpd.dtaRaumPKey.etageKey.gebaeudeKey.manHH.haushalt.copyFrom(ctxInvUpd.origHaushalt);
                ctxInvUpd.dtaRaumPKey.etageKey.gebaeudeKey.gebaeude.copyFrom(ctxInvUpd.origGebaeude);
                ctxInvUpd.dtaRaumPKey.etageKey.etage.copyFrom(ctxInvUpd.origEtage);
                ctxInvUpd.dtaRaumPKey.raum.copyFrom(ctxInvUpd.origRaum);
                ctxInvUpd.dtaBereichPKey.orgEinheitKey.orgeinheit.copyFrom(ctxInvUpd.origOrgEinheit);
                ctxInvUpd.dtaBereichPKey.bereich.copyFrom(ctxInvUpd.origBereich);
                ctxInvUpd.dtaUTypePKey.hauptTypeKey.haupttyp.copyFrom(ctxInvUpd.origHauptTyp);
                ctxInvUpd.dtaUTypePKey.untertyp.copyFrom(ctxInvUpd.origUnterTyp);
                ctxInvUpd.abgang.copyFrom(ctxInvUpd.origAbgang);
                ctxInvUpd.datumAbgang.copyFrom(ctxInvUpd.origDatumAbgang);
                ctxInvUpd.datumZugang.copyFrom(ctxInvUpd.origDatumZugang);
                ctxInvUpd.grundabgang.copyFrom(ctxInvUpd.origGrundabgang);

                setUpdateDialogStatus(contextInvQry.contextInvUpd);
            } else if (opecod.equals("IUPC")) {
                /*
                    Änderungen abgebrochen
                 */
                contextInvQry.contextInvUpd = null;
            } else if (opecod.equals("IUEC")) {
                /*
                    Fehleranzeige schliessen
                 */
                contextInvQry.contextInvUpdErr = null;
            } else if (opecod.equals("MALL")) {
                /*
                 * Alle markieren
                 */
                HashSet h = (HashSet) contextInvQry.hash.get(contextInvQry.markContextID);
                // MALL marks all listed rows; in asset search only rows with the same assignment
                // status as the selected row, or as the first listed row when none is selected.
                if (h != null) {
                    h.clear();
                }
                contextInvQry.stapelItems.clear();
                contextInvQry.deleteItems.clear();
                String zs1 = null, zs2;
                if (contextInvQry.suchArt.toString().trim().equals(SuchArt.A.getCaption()) && contextInvQry.selectedItem != null) {
                    zs1 = KaiClient.getInstance().getCtrlAnl().getZuordnungStatus(contextInvQry.selectedItem);
                }
                for (DtaInv inv: contextInvQry.result.keySet()) {
                    if (contextInvQry.suchArt.toString().trim().equals(SuchArt.A.getCaption())) {
                        zs2 = KaiClient.getInstance().getCtrlAnl().getZuordnungStatus(inv);
                        if (zs1 == null) zs1 = zs2;
                        if (zs1.equals(zs2)) {
                            contextInvQry.scrollPanel.setSelectedItem(inv);
                        }
                    } else {
                        contextInvQry.scrollPanel.setSelectedItem(inv);
                        if (inv.data.kzAbgang.toString().equals("L")) {
                            contextInvQry.deleteItems.add(inv);
                        }
                    }
                    if (Stapel.getInstance().contains(inv)) {
                        contextInvQry.stapelItems.add(inv);
                    }
                }
            } else if (opecod.equals("MNONE")) {
                /*
                    Keine markieren
                 */
                HashSet h = (HashSet) contextInvQry.hash.get(contextInvQry.markContextID);
                // MNONE clears marks, both marker lists and the selected row.
                h.clear();
                contextInvQry.stapelItems.clear();
                contextInvQry.deleteItems.clear();
                contextInvQry.selectedItem = null;
            } else if (opecod.equals("ADSTA")) {
                /*
                    Zum Stapel hinzufuegen
                 */
                Vector<DtaInv> selectedItems = contextInvQry.scrollPanel.getAllSelectedItems();

                // Stapel.addAll returns only items not already present; only those join
                // stapelItems and are counted in the message.
                List<DtaInv> newStapelItems = Stapel.getInstance().addAll(selectedItems);
                if (newStapelItems.size() > 0) {
                    contextInvQry.stapelItems.addAll(newStapelItems);
                    if (newStapelItems.size() == 1) {
                        contextInvQry.getWindow().setStatusText("Inventargut " + newStapelItems.get(0).pKey.nummer.toString().trim() + " dem Stapel hinzugefügt.");
                    } else {
                        contextInvQry.getWindow().setStatusText(newStapelItems.size() + " Inventargüter dem Stapel hinzugefügt.");
                    }
                }
            } else if (opecod.equals("DLSTA")) {
                /*
                    Aus dem Stapel entfernen
                 */
                Vector<DtaInv> selectedItems = contextInvQry.scrollPanel.getAllSelectedItems();

                // removeAll returns how many were removed. In a Stapel view the removed rows also
                // leave the list, and stapelItems is cleared in any case.
                int count = Stapel.getInstance().removeAll(selectedItems, Zuordnung.fromString(contextInvQry.zuordnung.getContent()));
                if (count > 0) {
                    if (contextInvQry.isStapel) {
                        for (DtaInv selectedItem : selectedItems) {
                            contextInvQry.result.remove(selectedItem);
                            contextInvQry.scrollPanel.setSelectedItem(selectedItem);
                            contextInvQry.listedRecordCount--;
                            contextInvQry.totalRecordCount--;
                            contextInvQry.detailLines.remove(selectedItem);
                            contextInvQry.openLines.remove(selectedItem);
                        }
                    }
                    contextInvQry.stapelItems.clear();
                    // The single-item message names the first selected row.
                    if (count == 1) {
                        contextInvQry.getWindow().setStatusText("Inventargut " + selectedItems.get(0).pKey.nummer.toString().trim() + " aus dem Stapel entfernt.");
                    } else {
                        contextInvQry.getWindow().setStatusText(count + " Inventargüter aus dem Stapel entfernt.");
                    }
                }
            } else if (opecod.equals("REFR")) {
                // REFR and other codes work as in the editor, but with FormelFunctions that
                // include the booking circle and have no item bound.
                if (contextInvQry.showPopupAnlagenSuche && contextInvQry.contextAnlSKey != null && contextInvQry.contextAnlSKey.formelParser != null) {
                    /*
                        contextInvQry refreshen ohne das irgendetwas eingelesen wurde. Es werden nur die Anlagen-Suchschluessel
                        ueberprueft
                     */
                    FormelFunctions formelFunctions = new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), dc.user.getBuckr());
                    Map<String, AnlTabField> mAtf = CtrlAnl.cloneAtfMap(contextInvQry.contextAnlSKey.mAtf, 1);
                    contextInvQry.contextAnlSKey.formelParser.init(mAtf, formelFunctions); // Formeln der Anlagen-Suchschluessel werden initialisiert
                    contextInvQry.contextAnlSKey.formelParser.computeAllFormeln(false);
                    CtrlAnl.copyAtfMapValues(formelFunctions, mAtf, contextInvQry.contextAnlSKey.mAtf, 1);
                }
            } else {
                // A failed ANLACTION returns with the proxy's message before the formulas run.
                if (contextInvQry.showPopupAnlagenSuche && contextInvQry.contextAnlSKey != null) {
                    B3MessagePutRequest req = AnlBuProxy.getInstance().createPutReq(contextInvQry.contextAnlSKey.mAtf);
                    B3MessageGetResponse resp = AnlBuProxy.getInstance().createGetResp();
                    if (AnlBuProxy.getInstance().anfragen3("ANLACTION", opecod, req, resp) == 0) {
                        XML.mapAnlDta2Atf(resp.data, contextInvQry.contextAnlSKey.mAtf);
                    } else {
                        contextInvQry.getWindow().setStatusText(AnlBuProxy.getInstance().getMessage());
                        return true;
                    }
                    FormelFunctions formelFunctions = new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), dc.user.getBuckr());
                    Map<String, AnlTabField> mAtf = CtrlAnl.cloneAtfMap(contextInvQry.contextAnlSKey.mAtf, 1);
                    contextInvQry.contextAnlSKey.formelParser.init(mAtf, formelFunctions); // Formeln der Anlagen-Suchschluessel werden initialisiert
                    contextInvQry.contextAnlSKey.formelParser.computeAllFormeln(false);
                    CtrlAnl.copyAtfMapValues(formelFunctions, mAtf, contextInvQry.contextAnlSKey.mAtf, 1);
                }
            }

            // Every list code counts as handled, even one that matched no branch.
            return true;
        } else {
            // The top context is not one of this controller's.
            return false;
        }

        // Reached by the print selection, by collective-question codes other than SAOK and SAABR,
        // and by every editor code that does not return earlier.
        return true; /* wenn wir hier ankommen, wurde etwas bearbeitet */
    }
  /**
   * Freie Felder eines Inventarguts fuer die Detailanzeige der Suche laden
   */
  private void initInventarDetails(DtaInv inv, ContextInvQry contextInvQry) throws Exception {
    // Detail maps are loaded once and stored as values of result; a null value means not loaded
    // yet.
    Map<String, FreeItem> fiMap = contextInvQry.result.get(inv);
    // Nur laden, wenn noch nicht vorhanden
    if (fiMap == null) {
      // Empty free fields are removed before deciding whether the row has details.
      fiMap = FidMethods.removeEmptyFreeItems(FidMethods.getFreeItems(dc.cacheManager, inv, null));
      if (fiMap.size() > 0) {
        contextInvQry.result.put(inv, FidMethods.sortAndFilterFreeItems(inv, fiMap));
        if (!contextInvQry.detailLines.contains(inv)) {
          contextInvQry.detailLines.add(inv);
        }
      }
      else {
        // Keine Details vorhanden: Zeile nicht als Detailzeile fuehren
        contextInvQry.detailLines.remove(inv);
        // A row without any filled field is neither a detail line nor an open line.
        contextInvQry.openLines.remove(inv);
      }
    }
  }

  /**
   * Erfasste Inventardaten abspeichern, unabhängig vom Opcode
   */
  public int saveInventar(String opecod, ContextInv contextInv) throws Exception {
    // Response-Code zurückliefern
    int returnCode = 0;
    // Anfrage- und Antwort-Objekte instantiieren
    B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putInvReq);
    // Sends the editor's item with the given code and returns the server code, or 2 when the asset
    // check fails, 99 when the photo upload throws and 3 when it is cancelled. For CHCK the asset
    // transfer and the photo step are skipped; after rc 0 the editor takes the server's reply.
    B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putInvResp);
    // Zeile 0 füllen
    req.getPKeyZeile(0).copyFrom(contextInv.inv.pKey);
    // Row 0 of the request is a copy of the item; key and data below refer into that copy, so
    // adjustments change what is sent without touching the editor until the reply is copied back.
    req.getDataZeile(0).copyFrom(contextInv.inv.data);
    // Werte aus den Komponenten übertragen
    DtaInvPKey key = (DtaInvPKey) req.getPKeyZeile(0);
    // With a usable proxy, this application's id and no coupling number, the key is taken from the
    // key view when complete and cleared otherwise. A changed, complete key is then read from the
    // ledger, and a failed read returns 2 before anything is sent.
    DtaInvData data = (DtaInvData) req.getDataZeile(0);


    // AnlBuProxy initialisiert und Verbindung verfügbar?
    if (AnlBuProxy.getInstance().isInitialized() && AnlBuProxy.getInstance().canDialogVerbinden()) {
      //   applid der AnlBu und keine Koppelnummer?
      if ((data.applid.toString().trim().equals(AnlBuProxy.getInstance().getApplID())) &&
          data.iskoppelnummer.isContentEmpty()) {
        //   ist der anlKey vollständig gefüllt?
        if (!data.applid.isContentEmpty() && CtrlAnl
            .isKeyComplete(contextInv.contextAnlPKey.mAtf, 2)) {
          //     Key in data uebertragen
          data.anlkey.setContent(CtrlAnl.map2Key(contextInv.contextAnlPKey.mAtf));
        }
        else {
          //     andernfalls Anlagenkey löschen und Koppelnummer-Flag zuruecksetzen
          data.anlkey.setContent("");
          data.iskoppelnummer.setFalse();
        }
      }
      // IS-Koppelnummer ist nicht vorhanden,
      //  die Applid oder der Anlagenkey haben sich geändert.
      if (data.iskoppelnummer.isContentEmpty() &&
          !data.anlkey.isContentEmpty() &&
          (!data.applid.isContentEqual(contextInv.origInv.data.applid) ||
              !data.anlkey.isContentEqual(contextInv.origInv.data.anlkey))) {
        //   Key vollständig?
        if (CtrlAnl
            .isKeyComplete(contextInv.contextAnlPKey.mAtf, 2)) {
          //   zur Kontrolle lesen
          if (KaiClient.getInstance().getCtrlAnl().getAnl(key.manHH,
              contextInv.contextAnlPKey.mAtf) != 0) {
            //   Antwort nicht Ok? Meldung abspeichern
            contextInv.getWindow().setStatusText(AnlBuProxy.getInstance().getMessage());
            // RC hochsetzen, Abbruch
            return 2;
          }
        }
      }
    }
    // Verbindung nicht verfügbar
    else {
      //   Originalwerte uebernehmen
      data.noaAnlBu.copyFrom(contextInv.origInv.data.noaAnlBu);
      // Without a connection the link fields are reset to their values from when editing began, so
      // changes to them are not sent.
      data.applid.copyFrom(contextInv.origInv.data.applid);
      data.anlkey.copyFrom(contextInv.origInv.data.anlkey);
      data.batchnum.copyFrom(contextInv.origInv.data.batchnum);
      data.iskoppelnummer.copyFrom(contextInv.origInv.data.iskoppelnummer);
    }
    // Applid oder Anlagenkey wurden geaendert: Batchnummer auf leer setzen
    if (!contextInv.origInv.data.applid.isContentEqual(data.applid) ||
        !contextInv.origInv.data.anlkey.isContentEqual(data.anlkey)) {
      // The batch number is cleared whenever application id or key differs from the original.
      data.batchnum.setContent("");
    }
    // Freie Inventarfelder (XML-String) erzeugen
    Map<String, DtaRubrik> rubriken = dc.cacheManager.get(RubrikCache.class)
        .getAll(key.manHH, CacheFilterModes.FLAT);
    // Free fields are serialised into freeItemsData just before sending, so the XML holds the
    // latest input.
    data.freeItemsData.setContent(FreeItem.freeItemsToXMLString(contextInv.freeItems, rubriken));
    // Flag ob das Inventargut ein Foto besitzt
    if (!opecod.equals("IDEL") && contextInv.contextInvFoto.invFotoFileData != null) {
      // withFoto is true when a photo is held, except for IDEL.
      data.withFoto.setContent(true);
    }
    else {
      data.withFoto.setContent(false);
    }
    // innventar abspeichern
    // Objekt zum vergleichen aufbauen (nach dem Update verfügbar)
    DtaInv invNeu = new DtaInv();
    // invNeu is a copy of exactly what is sent, used after success for the asset transfer and the
    // template cache.
    invNeu.pKey.copyFrom(key);
    invNeu.data.copyFrom(data);
    returnCode = dc.con.anfragen3("INVPUT", opecod, req, resp);
    // ###############################################################
    //  Bei erfolgreicher Ausführung
    // ###############################################################
    if (returnCode == 0) {
      //       Ergebnis-Message übernehmen
      contextInv.getWindow().setStatusText(dc.con.getMessage());

      // Daten an AnlBU übertragen
      if (!opecod.equals("CHCK") &&
          !Methods.isInTemplateRange(key.nummer.toString())) {
        // The asset transfer (verschrottung with new and original item) runs only for real saves
        // of non-template numbers with a connectable proxy.
        if (AnlBuProxy.getInstance().isInitialized() &&
            AnlBuProxy.getInstance().canDialogVerbinden()) {
          KaiClient.getInstance().getCtrlAnl().verschrottung(invNeu, contextInv.origInv);
        }
      }

      // Bei Musterinventargütern
      if (Methods.isInTemplateRange(key.nummer.toString())) {
        // Bewegungen sichern
        for (ContextInvBewegungen contextInvBewegungen : contextInv.rubrikBewegungContextMap.values()) {
          // For templates, open movement tabs are saved and put in edit mode; then the cached
          // template map of the item's types is updated: added for IWRT, replaced or added for
          // IUPD, removed for IDEL. This works because getMuster without the stack returns the
          // cached map itself.
          handleContextInventarBewegungen("BSPE", contextInvBewegungen);
          contextInvBewegungen.mode = 2;
        }
        // Aktualisieren des Musters
        Map<String, DtaInv> musterCache = getMuster(dc.con, key.manHH.getMandant(), key.manHH.getBucKr(),
            data.hauptTyp.toString(), data.unterTyp.toString(), false);

        // Muster in den Cache stellen
        if (opecod.equals("IWRT")) {
          musterCache.put(invNeu.pKey.nummer.toString(), invNeu);
        }
        else if (opecod.equals("IUPD")) {
          DtaInv cachedMuster = musterCache.get(invNeu.pKey.nummer.toString());
          if (cachedMuster == null) {
            musterCache.put(invNeu.pKey.nummer.toString(), invNeu);
          }
          else {
            cachedMuster.copyFrom(invNeu);
          }
        }
        // Aus dem Cache entfernen
        else if (opecod.equals("IDEL")) {
          musterCache.remove(invNeu.pKey.nummer.toString());
        }
      }
      //       Kontext-Daten mit Daten aus Response aktualisieren
      contextInv.inv.copyFrom(resp.data);
    }
    // ###############################################################
    //  Bei abweichender Ausführung
    // ###############################################################
    else {
      // 91 still copies the reply; the status text below reports the outcome.
      if (returnCode == 91) {
        // Kontext-Daten mit Daten aus Response aktualisieren
        contextInv.inv.copyFrom(resp.data);
      }
      else {
        // Invnum retten, da diese bei der Ausfuehrung der Transaktion gesetzt wurde
        String nummer = contextInv.inv.pKey.nummer.toString();
        // Kontext-Daten mit Daten aus Response aktualisieren
        DtaInv dtaInv = (DtaInv) resp.data;
        // Other errors: the reply replaces the data only when it carries a mandant, and the number
        // held before the request is put back. The field named in fiNameWithError is flagged 'X'
        // and the name cleared.
        if (!dtaInv.pKey.manHH.mandant.isContentEmpty()) {
          contextInv.inv.copyFrom(resp.data);
          // Invnum restaurieren
          contextInv.inv.pKey.nummer.setContent(nummer);
          // Freies Feld ungueltig: Feld markieren
          if (!contextInv.inv.data.fiNameWithError.isContentEmpty()) {
            FreeItem fi = contextInv.freeItems.get(contextInv.inv.data.fiNameWithError.toString().trim());
            fi.getDataItem().setFAttribut('X');
            contextInv.inv.data.fiNameWithError.setContent("");
          }
        }
      }
      //       Ergebnis-Message übernehmen
      contextInv.getWindow().setStatusText(dc.con.getMessage());
      //       Bei Fehlschlag invNumZu zuruecksetzen
      if (opecod.equals("IWRT") || opecod.equals("IWRI")) {
        contextInv.invNumZu = false;
      }
    }
    // ###############################################################
    //  Ergebnis wieder gut -> Abspeichern der Bilder
    // ###############################################################
    if (returnCode == 0 && !opecod.equals("CHCK")) {
      // Foto vorhanden?
      if (!opecod.equals("IDEL") && contextInv.contextInvFoto.invFotoFileData != null) {
        // DTA_INV_FOTO-Primärschlüssel aufbauen
        DtaInvFotoPKey invFotoPKey = new DtaInvFotoPKey();
        // After rc 0 and not for CHCK: a held photo is uploaded under the stored item's key
        // through the static saveFoto; without a photo, or for IDEL, the server photo is deleted
        // and the local one dropped.
        invFotoPKey.copyFrom(contextInv.inv.pKey);
        // Operation ausführen
        B2ProgressBar pbar = new B2ProgressBar("Foto speichern", CtrlInventar.class, "saveFoto",
            new Object[]{invFotoPKey, contextInv.contextInvFoto.invFotoFileData});
        pbar.start();
        // Übernahme des Status und des Servercodes
        if (pbar.getLastException() != null) {
          contextInv.getWindow().setStatusText(pbar.getLastException().getMessage());
          // An upload exception turns the result into 99 and a cancel into 3; a result text is
          // shown only when the status line is empty.
          returnCode = 99;
        }
        // Statustext übernehmen
        else if (pbar.isCancelled()) {
          contextInv.getWindow().setStatusText("Vorgang abgebrochen.");
          returnCode = 3;
        }
        else if (pbar.getResult() != null) {
          // Rückgabe übernehmen
          if (contextInv.getWindow().getStatusText().isEmpty()) {
            contextInv.getWindow().setStatusText((String) pbar.getResult());
          }
        }
      }
      // Ansonsten für den gegebenen DTA_INV-Primärschlüssel das Inventarfoto löschen
      else {
        // Operation ausführen
        deleteFoto(contextInv.inv.pKey);
        // Objekt leeren
        contextInv.contextInvFoto.invFotoFileData = null;
      }

    }
    // RC zurueckgeben
    return returnCode;
  }

  /**
   * Inventardaten (temporär) abspeichern, unabhängig vom Opcode
   */
  public int saveInventarTmp(String opecod, ContextInv contextInv) throws Exception {

    // Anfrage- und Antwort-Objekte instantiieren
    B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putInvTmpReq);
    // Works like saveInventar on the count's temporary table: the key is the gang plus the item
    // number, IUPN compares the asset fields with the stored row, and the photo always goes
    // through saveFotoTmp, even when none is held.
    B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putInvTmpResp);

    // Zeile 0 füllen
    DtaZaehlListePKey key = (DtaZaehlListePKey) req.getPKeyZeile(0);
    DtaInvTmpData data = (DtaInvTmpData) req.getDataZeile(0);
    // contextInv.gang must be set, as the Aufnahme and follow-up paths of onInitContext do.
    key.gangkey.copyFrom(contextInv.gang.pKey);
    key.nummer.copyFrom(contextInv.inv.pKey.nummer);
    // Daten zuweisen
    req.getDataZeile(0).copyFrom(contextInv.inv.data);

    // Es ist eine Änderung der Werte beabsichtigt?
    DtaInvTmp invTmpAlt = new DtaInvTmp();
    // Only IUPN reads the stored temporary row. For other codes invTmpAlt stays empty, so any link
    // counts as changed, and without a connection the link fields become empty.
    if (opecod.equals("IUPN")) {
      // Bisherige Daten (wenn vorhanden) lesen
      B3MessageGetRequest reqAlt = MessageFactory.newGetReq(MessageFactory.getInvTmpReq);
      B3MessageGetResponse respAlt = MessageFactory.newGetResp(MessageFactory.getInvTmpResp);
      reqAlt.pKey.copyFrom(key);
      // Daten lesen
      if (dc.con.anfragen3("INVTMPGET", "IANZ", reqAlt, respAlt) == 0) {
        invTmpAlt.pKey.copyFrom(key);
        invTmpAlt.data.copyFrom(respAlt.data);
      }
    }
    // AnlBuProxy initialisiert und Verbindung verfügbar?
    if (AnlBuProxy.getInstance().isInitialized() && AnlBuProxy.getInstance().canDialogVerbinden()) {
      //   applid der AnlBu und keine Koppelnummer?
      if ((data.applid.toString().trim().equals(AnlBuProxy.getInstance().getApplID())) &&
          data.iskoppelnummer.isContentEmpty()) {
        //   ist der anlKey vollständig gefüllt?
        if (!data.applid.isContentEmpty() && CtrlAnl
            .isKeyComplete(contextInv.contextAnlPKey.mAtf, 2)) {
          //     Key in data uebertragen
          data.anlkey.setContent(CtrlAnl.map2Key(contextInv.contextAnlPKey.mAtf));
        }
        else {
          //     andernfalls Anlagenkey löschen und Koppelnummer-Flag zuruecksetzen
          data.anlkey.setContent("");
          data.iskoppelnummer.setFalse();
        }
      }
      // IS-Koppelnummer ist nicht vorhanden,
      //  die Applid oder der Anlagenkey haben sich geändert.
      if (data.iskoppelnummer.isContentEmpty() &&
          !data.anlkey.isContentEmpty() &&
          (!data.applid.isContentEqual(invTmpAlt.data.applid) ||
              !data.anlkey.isContentEqual(invTmpAlt.data.anlkey))) {
        //   Key vollständig?
        if (CtrlAnl
            .isKeyComplete(contextInv.contextAnlPKey.mAtf, 2)) {
          //   zur Kontrolle lesen
          if (KaiClient.getInstance().getCtrlAnl().getAnl(key.gangkey.abikey.manHH,
              contextInv.contextAnlPKey.mAtf) != 0) {
            //   Antwort nicht Ok? Meldung abspeichern
            contextInv.getWindow().setStatusText(AnlBuProxy.getInstance().getMessage());
            // RC hochsetzen, Abbruch
            return 2;
          }
        }
      }
    }
    // Verbindung nicht verfügbar
    else {
      //   Bisherige Werte uebernehmen
      data.noaAnlBu.copyFrom(invTmpAlt.data.noaAnlBu);
      data.applid.copyFrom(invTmpAlt.data.applid);
      data.anlkey.copyFrom(invTmpAlt.data.anlkey);
      data.batchnum.copyFrom(invTmpAlt.data.batchnum);
      data.iskoppelnummer.copyFrom(invTmpAlt.data.iskoppelnummer);
    }
    // Applid oder Anlagenkey wurden geaendert: Batchnummer auf leer setzen
    if (!invTmpAlt.data.applid.isContentEqual(data.applid) ||
        !invTmpAlt.data.anlkey.isContentEqual(data.anlkey)) {
      data.batchnum.setContent("");
    }
    // Freie Inventarfelder (XML-String) erzeugen
    Map<String, DtaRubrik> rubriken = dc.cacheManager.get(RubrikCache.class)
        .getAll(key.gangkey.abikey.manHH, CacheFilterModes.FLAT);
    // Free fields are serialised just before sending, as in saveInventar.
    data.freeItemsData.setContent(FreeItem.freeItemsToXMLString(contextInv.freeItems, rubriken));
    // Flag ob ein Foto vorhanden ist
    if (contextInv.contextInvFoto.invFotoFileData == null) {
      // withFoto follows the held photo whatever the code.
      data.withFoto.setContent(false);
    }
    else {
      data.withFoto.setContent(true);
    }

    // put ausfuehren
    int rc = dc.con.anfragen3("INVTMPPUT", opecod, req, resp);

    // Abhängig vom Response-Code die erhaltenen Werte übernehmen
    if (rc == 0) {
      // Antwort Ok: Meldung abspeichern
      contextInv.getWindow().setStatusText(dc.con.getMessage());
      // Kontext-Daten mit Daten aus Response aktualisieren
      contextInv.inv.pKey.nummer.copyFrom(((DtaInvTmp) resp.data).pKey.nummer);
      // On success only number and data come from the reply; the rest of the key stays.
      contextInv.inv.data.copyFrom(((DtaInvTmp) resp.data).data);
    }
    else {
      if (rc == 91) {
        // Kontext-Daten mit Daten aus Response aktualisieren
        contextInv.inv.pKey.nummer.copyFrom(((DtaInvTmp) resp.data).pKey.nummer);
        contextInv.inv.data.copyFrom(((DtaInvTmp) resp.data).data);
      }
      else {
        // Invnum merken, da sie in der Transaktion gesetzt wurde
        String nummer = contextInv.inv.pKey.nummer.toString();
        // Kontext-Daten mit Daten aus Response aktualisieren
        DtaInvTmp dtaInvTmp = (DtaInvTmp) resp.data;
        // Other errors: the number held before is put back, and data are taken only when the reply
        // carries a mandant; the faulty field is flagged as in saveInventar.
        if (!dtaInvTmp.pKey.gangkey.abikey.manHH.mandant.isContentEmpty()) {
          // Invnum restaurieren
          contextInv.inv.pKey.nummer.setContent(nummer);
          contextInv.inv.data.copyFrom(((DtaInvTmp) resp.data).data);
          // Freies Feld ungueltig: Feld markieren
          if (!contextInv.inv.data.fiNameWithError.isContentEmpty()) {
            FreeItem fi = contextInv.freeItems.get(contextInv.inv.data.fiNameWithError.toString().trim());
            fi.getDataItem().setFAttribut('X');
            contextInv.inv.data.fiNameWithError.setContent("");
          }
        }
      }
      // Ergebnis-Message übernehmen
      contextInv.getWindow().setStatusText(dc.con.getMessage());
      //       Bei Fehlschlag invNumZu zuruecksetzen
      if (opecod.equals("IWRI")) {
        contextInv.invNumZu = false;
      }
    }

    // Ergebnis gut: Bilder abspeichern
    if (rc == 0 && !opecod.startsWith("CHK")) {
      // Operation ausführen
      B2ProgressBar pbar = new B2ProgressBar("Foto speichern", CtrlInventar.class, "saveFotoTmp",
          new Object[]{key, contextInv.contextInvFoto.invFotoFileData});
      // Photo upload after rc 0 for codes not starting with CHK; a null photo turns into an empty
      // upload in saveFotoTmp.
      pbar.start();
      // Übernahme des Status und des Servercodes
      if (pbar.getLastException() != null) {
        contextInv.getWindow().setStatusText(pbar.getLastException().getMessage());
        // Same code mapping as in saveInventar: 99 for an exception, 3 for cancel.
        rc = 99;
      }
      // Statustext übernehmen
      else if (pbar.isCancelled()) {
        contextInv.getWindow().setStatusText("Vorgang abgebrochen.");
        rc = 3;
      }
      else if (pbar.getResult() != null) {
        // Rückgabe übernehmen
        if (contextInv.getWindow().getStatusText().isEmpty()) {
          contextInv.getWindow().setStatusText((String) pbar.getResult());
        }

      }
    }

    // RC zurueckgeben
    return rc;

  }

  /**
   * Beim Verlassen eines Dialogs mit geänderten Daten wird nach deren Speicherung gefragt oder es
   * wird erlaubt, den Dialog ohne Speichern unverändert zu verlassen.
   */
  @Override
  public boolean beforeRemoveContext(B2DialogContext context) throws Throwable {
    // Returns false to keep the context. For the editor: IWSS and SAMM leave without questions;
    // unsaved movement changes, queued collective items and unsaved item changes each prompt; an
    // open asset search popup is closed instead of the editor.
    if (context instanceof ContextInv contextInv) {
      // Bei den Aktionen IWSS und SAMM ohne Abfrage verlassen
      if ("IWSS".equals(contextInv.getAction().getActionCode())) {
        return true;
      }
      if ("SAMM".equals(contextInv.getAction().getActionCode())) {
        return true;
      }

      // Prüfen, ob in der Bewegungs-Registerkarte Daten verändert wurden
      if (contextInv.contextBewegungen != null && contextInv.contextBewegungen.dataChanged) {
        // YES saves the movements unless fields are in error, in which case the tab is selected
        // and the editor stays; NO goes on; CANCEL or closing stays on that tab.
        int mr = JOptionPane.showConfirmDialog(contextInv.getWindow().getDesktopPane(),
            "\"" + contextInv.contextBewegungen.dtaRubrik.data.bezeichnung.getContent().trim()
                + "\" wurde verändert. Sollen die Daten gespeichert werden?", "Änderungen speichern",
            JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (mr == JOptionPane.YES_OPTION) {
          if (contextInv.contextBewegungen.getErrorComponentNames().size() > 0) {
            // Aktive Registerkarte setzen
            contextInv.hash.put("PanelInv_TAB",
                contextInv.contextBewegungen.dtaRubrik.data.bezeichnung.getContent().trim());
            return false;
          }
          handleContextInventarBewegungen("BSPE", contextInv.contextBewegungen);
          return true;
        }
        if (mr != JOptionPane.NO_OPTION) {
          // Aktive Registerkarte setzen
          contextInv.hash.put("PanelInv_TAB",
              contextInv.contextBewegungen.dtaRubrik.data.bezeichnung.getContent().trim());
          return false;
        }
      }
      // Sammelerfassung -> Nachfragen, ob der Dialog wirklich verlassen werden soll
      if (contextInv.sammelList.size() > 0) {
        // The count shown includes the item in the mask, e.g. two queued items show 3.
        int mr = JOptionPane.showConfirmDialog(contextInv.getWindow().getDesktopPane(),
            "Sie haben bereits " + (contextInv.sammelList.size() + 1)
                + " Inventargüter erfasst.\nWenn Sie den Dialog verlassen, gehen die erfassten Daten verloren.\n\nSoll der Dialog wirklich verlassen werden?",
            "Sammelerfassung speichern?", JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE);
        // Leaving discards the queue; the unsaved-change check below is skipped in this case.
        if (mr != JOptionPane.YES_OPTION) {
          return false;
        }
      }
      // Daten verändert?
      else if (contextInv.origInv != null && contextInv.mode != 3 && hasInvChanged(contextInv.inv,
          contextInv.freeItems, contextInv.origInv, contextInv.origFreeItems,
          contextInv.contextInvFoto.invFotoFileData, contextInv.contextInvFoto.origInvFotoFileData)) {
        // Unsaved changes in edit or new mode: the action code is remembered in realOpcode, and UP
        // is replaced by the matching save, IWRI or IUPI for count items (updateMode 2), IUPN for
        // updateMode 3, IWRT or IUPD otherwise. Without an action code no question is asked.
        contextInv.realOpcode = context.getAction().getActionCode();
        if (contextInv.realOpcode != null) {
          if (contextInv.realOpcode.equals("UP")) {
            if (contextInv.updateMode == 2) {
              contextInv.realOpcode = contextInv.mode == 1 ? "IWRI" : "IUPI";
            }
            else if (contextInv.updateMode == 3) {
              contextInv.realOpcode = "IUPN";
            }
            else {
              contextInv.realOpcode = contextInv.mode == 1 ? "IWRT" : "IUPD";
            }
          }
          // Wollen wir die Daten vor dem Beenden sichern
          int mr = JOptionPane.showConfirmDialog(contextInv.getWindow().getDesktopPane(),
              "Das Inventargut wurde verändert. Sollen die Daten gespeichert werden?",
              "Änderungen speichern", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
          // YES runs that save through handleContext and returns its result; NO clears realOpcode
          // and leaves; CANCEL stays.
          if (mr == JOptionPane.YES_OPTION) {
            return handleContext(contextInv.realOpcode,
                (B2DataItem) context.getAction().getActionObject(), context.getWindow().getContextStack());
          }
          if (mr != JOptionPane.NO_OPTION) {
            return false;
          }
          contextInv.realOpcode = null;
        }
      }
      // Wurde gerade ein Popup zur Anlagensuche aufgemacht? Dann soll das Fenster nicht
      // geschlossen werden
      if (contextInv.showPopupAnlagenSuche) {
        // Flag zuruecksetzen
        contextInv.showPopupAnlagenSuche = false;
        // The popup flag is reset and only the popup closes.
        return false;
      }
    }
    // Suchdialog
    else if (context instanceof ContextInvQry contextInvQry) {
      // Wurde gerade ein Fehler angezeigt? Dann soll das Fenster nicht geschlossen werden
      if (contextInvQry.contextInvUpdErr != null) {
        // Fehler Kontext auf null setzen
        contextInvQry.contextInvUpdErr = null;
        // Verlassen verhindern
        return false;
      }
      // In the list an open error list or update dialog is closed first, instead of the list
      // itself.
      if (contextInvQry.contextInvUpd != null) {
        // Parameter wieder auf null setzen
        contextInvQry.helpParameter = null;
        // Anwenderdialog entfernen
        contextInvQry.contextInvUpd = null;
        return false;
      }
    }
    // Every other context may close.
    return true;
  }

  /**
   * Remembers the print choice: rubrics offered this time are added to or removed from the static
   * memory according to the selection, while rubrics not offered keep their remembered state.
   */
  @Override
  public void afterRemoveContext(B2DialogContext oldContext, B2DialogContext newContext) throws Throwable {
    // Nach Druckauswahl die Rubrikauswahl merken
    if (oldContext instanceof ContextInvDruckauswahl) {
      ContextInvDruckauswahl context = (ContextInvDruckauswahl) oldContext;

      // Daten der ersten und zweiten Liste sind getrennt
      Set<DtaRubrik> availableRubriken = new TreeSet<>(new RubrikComparator("Rubrik"));
      availableRubriken.addAll(context.availableRubriken1);
      availableRubriken.addAll(context.availableRubriken2);
      for (DtaRubrik rubrik : availableRubriken) {
        if (context.selectedRubriken.contains(rubrik)) {
          ContextInvDruckauswahl.savedSelectedRubriken.add(rubrik);
        }
        else {
          ContextInvDruckauswahl.savedSelectedRubriken.remove(rubrik);
        }
      }
      // Aktuelle Auswahl auch merken
      ContextInvDruckauswahl.savedSelectedRubriken.addAll(context.selectedRubriken);
    }
  }

    /**
     * Recomputes the update dialog after each change: pushes the chosen booking circle into the
     * three keys, clears dependent values missing from the caches, fills departure dates and sets
     * ctxInvUpd.changes.
     */
    private void setUpdateDialogStatus(ContextInvUpd ctxInvUpd) throws Exception {
        String hau = ctxInvUpd.haushalt.toString();
        ctxInvUpd.dtaRaumPKey.etageKey.gebaeudeKey.manHH.haushalt.fromExternalString(hau);
        ctxInvUpd.dtaBereichPKey.orgEinheitKey.manHH.haushalt.fromExternalString(hau);
        ctxInvUpd.dtaUTypePKey.hauptTypeKey.manHH.haushalt.fromExternalString(hau);

        // Folgefelder leeren, falls übergeordneter Wert in Dialog nicht mehr gültig
        if (dc.cacheManager.get(GebaeudeCache.class).get(ctxInvUpd.dtaRaumPKey.etageKey.gebaeudeKey) == null) {
            // If the building is missing in the chosen booking circle, floor and room go too; if
            // only the floor is missing, only the room goes.
            ctxInvUpd.dtaRaumPKey.etageKey.gebaeudeKey.gebaeude.fromExternalString("");
            ctxInvUpd.dtaRaumPKey.etageKey.etage.fromExternalString("");
            ctxInvUpd.dtaRaumPKey.raum.fromExternalString("");
        } else if (dc.cacheManager.get(EtageCache.class).get(ctxInvUpd.dtaRaumPKey.etageKey) == null) {
            ctxInvUpd.dtaRaumPKey.etageKey.etage.fromExternalString("");
            ctxInvUpd.dtaRaumPKey.raum.fromExternalString("");
        } else if (dc.cacheManager.get(RaumCache.class).get(ctxInvUpd.dtaRaumPKey) == null) {
            ctxInvUpd.dtaRaumPKey.raum.setContent("");
        }

        // The same cascade for main and sub type.
        if (dc.cacheManager.get(HTypenCache.class).get(ctxInvUpd.dtaUTypePKey.hauptTypeKey) == null) {
            ctxInvUpd.dtaUTypePKey.hauptTypeKey.haupttyp.setContent("");
            ctxInvUpd.dtaUTypePKey.untertyp.setContent("");
        } else if (dc.cacheManager.get(UTypenCache.class).get(ctxInvUpd.dtaUTypePKey) == null) {
            ctxInvUpd.dtaUTypePKey.untertyp.setContent("");
        }

        if (dc.cacheManager.get(OrgeinheitCache.class).get(ctxInvUpd.dtaBereichPKey.orgEinheitKey) == null) {
            ctxInvUpd.dtaBereichPKey.orgEinheitKey.orgeinheit.setContent("");
            ctxInvUpd.dtaBereichPKey.bereich.setContent("");
        } else if (dc.cacheManager.get(BereichCache.class).get(ctxInvUpd.dtaBereichPKey) == null) {
            ctxInvUpd.dtaBereichPKey.bereich.setContent("");
        }

        // bei leerem Abgangsdatum die Checkbox triggern
        if (ctxInvUpd.abgang.toString().equals("A") && ctxInvUpd.chkAbgang.isTrue() &&
                ctxInvUpd.datumAbgang.isContentEmpty() && !ctxInvUpd.origDatumAbgang.isContentEmpty()) {
            // Flag "A" checked with no date entered but an original date present: the date
            // checkbox is set and today's date entered as dd.MM.yyyy.
            ctxInvUpd.chkDatumAbgang.setContent(true);
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            ctxInvUpd.datumAbgang.fromExternalString(sdf.format(new Date()));
        }
        if (ctxInvUpd.chkDatumAbgang.isTrue() &&
                ctxInvUpd.datumAbgang.isContentEmpty() && ctxInvUpd.origDatumAbgang.isContentEmpty()) {
            // Date checked, empty and without an original: today is set in the internal form
            // yyyyMMdd through setContent.
            ctxInvUpd.datumAbgang.setContent(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        }

        // Änderungen feststellen
        ctxInvUpd.changes = false;
        // changes is true when the booking circle differs or any checked field differs from its
        // common value; departure also counts when rows had differing flags, and the reason only
        // while departure is checked.
        ctxInvUpd.changes |= !ctxInvUpd.origHaushalt.isContentEqual(ctxInvUpd.haushalt);
        ctxInvUpd.changes |= ctxInvUpd.chkGebaeude.isTrue() && !ctxInvUpd.origGebaeude.isContentEqual(ctxInvUpd.dtaRaumPKey.etageKey.gebaeudeKey.gebaeude);
        ctxInvUpd.changes |= ctxInvUpd.chkEtage.isTrue() && !ctxInvUpd.origEtage.isContentEqual(ctxInvUpd.dtaRaumPKey.etageKey.etage);
        ctxInvUpd.changes |= ctxInvUpd.chkRaum.isTrue() && !ctxInvUpd.origRaum.isContentEqual(ctxInvUpd.dtaRaumPKey.raum);
        ctxInvUpd.changes |= ctxInvUpd.chkHauptTyp.isTrue() && !ctxInvUpd.origHauptTyp.isContentEqual(ctxInvUpd.dtaUTypePKey.hauptTypeKey.haupttyp);
        ctxInvUpd.changes |= ctxInvUpd.chkUnterTyp.isTrue() && !ctxInvUpd.origUnterTyp.isContentEqual(ctxInvUpd.dtaUTypePKey.untertyp);
        ctxInvUpd.changes |= ctxInvUpd.chkOrgEinheit.isTrue() && !ctxInvUpd.origOrgEinheit.isContentEqual(ctxInvUpd.dtaBereichPKey.orgEinheitKey.orgeinheit);
        ctxInvUpd.changes |= ctxInvUpd.chkBereich.isTrue() && !ctxInvUpd.origBereich.isContentEqual(ctxInvUpd.dtaBereichPKey.bereich);
        ctxInvUpd.changes |= ctxInvUpd.chkAbgang.isTrue() && (!ctxInvUpd.origAbgang.isContentEqual(ctxInvUpd.abgang) || ctxInvUpd.differentAbgang);
        ctxInvUpd.changes |= ctxInvUpd.chkDatumAbgang.isTrue() && !ctxInvUpd.origDatumAbgang.isContentEqual(ctxInvUpd.datumAbgang);
        ctxInvUpd.changes |= ctxInvUpd.chkDatumZugang.isTrue() && !ctxInvUpd.origDatumZugang.isContentEqual(ctxInvUpd.datumZugang);
        ctxInvUpd.changes |= ctxInvUpd.chkAbgang.isTrue() && ctxInvUpd.chkGrundAbgang.isTrue() && !ctxInvUpd.origGrundabgang.isContentEqual(ctxInvUpd.grundabgang);
    }

    /**
     * Applies the template named in invMuster. A template-range number copies description and
     * unit, and for new items the text and photo; an ordinary item number copies the whole record
     * except links, Inventur and foreign key. Free fields then follow the template according to
     * their template flag.
     */
    private void initMusterFelder(final ContextInv contextInv) throws Exception {
        // templateIsInventar describes the template loaded before this call: true when it was an
        // ordinary item.
        boolean templateIsInventar = contextInv.musInv!=null ? !contextInv.musInv.inv.pKey.nummer.isContentEmpty() && !Methods.isInTemplateRange(contextInv.musInv.inv.pKey.nummer.toString()) : false;

        /* vom bisherigen Muster uebernommene Freitextfeldinhalte loeschen */
        if (!templateIsInventar) {
            // In new mode, before switching, field values still equal to the previous template's
            // are cleared, so values the user changed survive and copied ones do not linger.
            if (contextInv.musInv != null && !contextInv.inv.data.invMuster.isContentEmpty() && contextInv.mode == 1) {
                for (String key : contextInv.freeItems.keySet()) {
                    FreeItem fi = contextInv.freeItems.get(key);
                    FreeItem fmus = contextInv.musInv.freeItems.get(key);
                    if (fmus != null) {
                        for (int i = 0; i < fi.getDataItemCount(); i++) {
                            if (fi.getDataItem(i).toString().equals(fmus.getDataItem(i).toString())) {
                                fi.getDataItem(i).fromExternalString("");
                            }
                        }
                    }
                }
            }
        }

        /* Muster neu laden */
        getNewMusInv(contextInv);

        // After an item template nothing more is copied in this call.
        if (templateIsInventar) {
            return;
        }

        // und nun die Inhalte der Muster-Freitextfelder uebernehmen
        if (contextInv.musInv != null && !contextInv.inv.data.invMuster.isContentEmpty()) {

            // isTemplate: the entered number lies in the template range.
            boolean isTemplate = Methods.isInTemplateRange(contextInv.inv.data.invMuster.toString());
            if (isTemplate) { /* eingetragenes muster ist vorlage und keine nummer eines inventars */

                // Bezeichnung uebernehmen
                contextInv.inv.data.bez.copyFrom(contextInv.musInv.inv.data.bez);
                contextInv.inv.data.einheit.copyFrom(contextInv.musInv.inv.data.einheit);

                // Text and photo only for new items, the photo only when photos are enabled.
                if (contextInv.mode == 1) {
                    contextInv.inv.data.beschreib.copyFrom(contextInv.musInv.inv.data.beschreib);

                    if (B2Parameter.getInstance().get("fotos.enabled", "true").equalsIgnoreCase("true")) {
                        contextInv.contextInvFoto.invFotoFileData = readFoto(contextInv.musInv.inv);
                    }
                }
            } else { /* muster feld wurde auf ein inventar gebogen */
                String gebaeude;
                String etage;
                String raum;

                // For permanent items (updateMode 1) the location comes from the template item;
                // otherwise the current location is kept. Org unit and area always come from the
                // template.
                if (contextInv.updateMode == 1) {
                    gebaeude = contextInv.musInv.inv.data.gebaeude.toString();
                    etage = contextInv.musInv.inv.data.etage.toString();
                    raum = contextInv.musInv.inv.data.raum.toString();
                } else {
                    gebaeude = contextInv.inv.data.gebaeude.toString();
                    etage = contextInv.inv.data.etage.toString();
                    raum = contextInv.inv.data.raum.toString();
                }

                String orgEinheit = contextInv.musInv.inv.data.orgEinheit.toString();
                String bereich = contextInv.musInv.inv.data.bereich.toString();

                Map<String, DtaRubrik> rubriken = dc.cacheManager.get(RubrikCache.class).getAll(contextInv.inv.pKey.manHH, CacheFilterModes.FLAT);
                // Free-field input is saved as XML before the data copy replaces freeItemsData,
                // then restored into the rebuilt field map.
                String xml = FreeItem.freeItemsToXMLString(contextInv.freeItems, rubriken);
                contextInv.inv.data.copyFrom(contextInv.musInv.inv.data);
                // Inventur, asset links and foreign key belong to the template item and are
                // cleared.
                contextInv.inv.data.abinummer.setContent("");
                contextInv.inv.data.applid.fromExternalString("");
                contextInv.inv.data.anlkey.fromExternalString("");
                contextInv.inv.data.noaAnlBu.fromExternalString("");
                contextInv.inv.data.batchnum.fromExternalString("");
                contextInv.inv.data.iskoppelnummer.setFalse();
                contextInv.inv.data.fremdschluessel.setContent("");

                contextInv.inv.data.gebaeude.setContent(gebaeude);
                contextInv.inv.data.etage.setContent(etage);
                contextInv.inv.data.raum.setContent(raum);
                contextInv.inv.data.orgEinheit.setContent(orgEinheit);
                contextInv.inv.data.bereich.setContent(bereich);

                if (B2Parameter.getInstance().get("fotos.enabled", "true").equalsIgnoreCase("true")) {
                    // Template photo: permanent read for updateMode 1, temporary read within the
                    // gang for updateMode 2, none otherwise.
                    if (contextInv.updateMode == 1) {
                        contextInv.contextInvFoto.invFotoFileData =readFoto(contextInv.musInv.inv);
                    } else if (contextInv.updateMode == 2) {
                        DtaZaehlListePKey pKey = new DtaZaehlListePKey();
                        pKey.gangkey.copyFrom(contextInv.gang.pKey);
                        pKey.nummer.copyFrom(contextInv.musInv.inv.pKey.nummer);
                        contextInv.contextInvFoto.invFotoFileData = readFotoTmp(pKey);
                    }
                }

                contextInv.freeItems = FidMethods.getFreeItems(dc.cacheManager, contextInv.inv, null);

                FreeItem.xmlStringToFreeItems(xml, contextInv.freeItems);

                // nochmal alle Formeln komplett neu rechnen
                contextInv.formelParser.init(contextInv.freeItems, contextInv.formelFunctions);
                // Formulas over the rebuilt fields, then the asset contexts are rebuilt for the
                // new data.
                contextInv.formelParser.computeAllFormeln(false);

                // AnlBu pruefen
                initAnlBu(contextInv);
            }

            // Template free fields override the item's for flag "H" always, for "W" only in new
            // mode, and for every field when the template is an item (&& binds before ||).
            for (String key : contextInv.freeItems.keySet()) {
                FreeItem fi = contextInv.freeItems.get(key);
                FreeItem fmus = contextInv.musInv.freeItems.get(key);
                if (fmus != null &&
                        (fi.getMusterFlag().equals("H") ||
                                fi.getMusterFlag().equals("W") && contextInv.mode == 1 || !isTemplate))
                {
                    for (int i = 0; i < fi.getDataItemCount(); i++) {
                        fi.getDataItem(i).copyFrom(fmus.getDataItem(i));
                    }
                }
            }
        }
    }
    
    /**
     * Reports whether the edited item differs from a reference: first the record, then the photo
     * by content, then the free fields by count, names and trimmed text of each data item; e.g.
     * "12 " and "12" count as equal.
     */
    public static boolean hasInvChanged(DtaInv newInv, Map<String, FreeItem> newFi, DtaInv oldInv, Map<String, FreeItem> oldFi, byte[] newFoto, byte[] oldFoto) {
        // zunächst die Inventardatensätze vergleichen
        if (!newInv.isContentEqual(oldInv)) {
            return true;
        }
        // dann das Foto
        if (newFoto == null && oldFoto != null) {
            // Exactly one side null is a change; both null are equal; otherwise the bytes are
            // compared.
            return true;
        } else if (newFoto != null && oldFoto == null) {
            return true;
        } else if (newFoto == null && oldFoto == null) {
            // ok
        } else if (!Arrays.equals(newFoto,oldFoto)) {
            return true;
        }

        // schließlich die Freitextfelder des Inventars
        if (newFi.size() != oldFi.size()) {
            // A different number of fields, a missing name or a different number of data items
            // counts as a change.
            return true;
        }
        for (Map.Entry<String, FreeItem> entry : newFi.entrySet()) {
            String fiName = entry.getKey();
            if (oldFi.containsKey(fiName)) {
                FreeItem fi = entry.getValue();
                FreeItem fiOrig = oldFi.get(fiName);
                if (fi.getDataItemCount() == fiOrig.getDataItemCount()) {
                    for (int i = 0; i < fi.getDataItemCount(); i++) {
                        if (!fi.getDataItem(i).toString().trim().equals(fiOrig.getDataItem(i).toString().trim())) {
                            return true;
                        }
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * Loads the template named in invMuster into musInv with its free fields and formulas. An
     * empty invMuster or a failed read leaves musInv null, the latter with a status message.
     */
    private void getNewMusInv(final ContextInv contextInv) throws Exception {
        if (contextInv.inv.data.invMuster.isContentEmpty()) {
            contextInv.musInv = null;
            return;
        }

        int rc;

        // In effect the permanent table is used for updateMode 1 or 5 or a template-range number;
        // otherwise the temporary table of the gang.
        if (contextInv.updateMode == 1 || contextInv.updateMode == 5 ||
                contextInv.updateMode != 1 && Methods.isInTemplateRange(contextInv.inv.data.invMuster.toString())) {
            B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvReq);
            B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvResp);

            ((DtaInvPKey) req.pKey).manHH.copyFrom(contextInv.inv.pKey.manHH);
            ((DtaInvPKey) req.pKey).nummer.copyFrom(contextInv.inv.data.invMuster);

            rc = dc.con.anfragen3("INVGET","IANZ",req,resp);

            if (rc==0) {
                contextInv.musInv = new ContextInv(dc);
                contextInv.musInv.inv.copyFrom(resp.data);
            }
        } else {
            B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvTmpReq);
            B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvTmpResp);

            ((DtaZaehlListePKey) req.pKey).gangkey.copyFrom(contextInv.gang.pKey);
            ((DtaZaehlListePKey) req.pKey).nummer.copyFrom(contextInv.inv.data.invMuster);

            rc = dc.con.anfragen3("INVTMPGET","IANZ",req,resp);

            if (rc==0) {
                contextInv.musInv = new ContextInv(dc);
                // The temporary row carries no inventory key, so one is built from the gang's
                // mandant and booking circle and the template number.
                contextInv.musInv.inv.pKey.manHH.copyFrom(((DtaZaehlListePKey) req.pKey).gangkey.abikey.manHH);
                contextInv.musInv.inv.pKey.nummer.copyFrom(((DtaZaehlListePKey) req.pKey).nummer);
                contextInv.musInv.inv.data.copyFrom(resp.data);
            }
        }

        if (rc == 0) {
            contextInv.musInv.freeItems = FidMethods.getFreeItems(dc.cacheManager, contextInv.musInv.inv, null);
            contextInv.musInv.formelParser.init(contextInv.musInv.freeItems, new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), dc.user.getBuckr()).setInv(contextInv.musInv.inv));
            contextInv.musInv.formelParser.computeAllFormeln(false);
            contextInv.musInv.updateMode = 1;
        } else {
            // The message tells template and item apart by the number range.
            if (Methods.isInTemplateRange(contextInv.inv.data.invMuster.toString())) {
                contextInv.getWindow().setStatusText("Muster "+contextInv.inv.data.invMuster.toString()+" nicht vorhanden.");
            } else {
                contextInv.getWindow().setStatusText("Inventar "+contextInv.inv.data.invMuster.toString()+" nicht vorhanden.");
            }
            contextInv.musInv = null;
        }
    }

    /**
     * Rebuilds the editor's rubric tabs and hasBewegungen.
     */
    private void initRubrikenTabDatenMap(final ContextInv contextInv) throws Exception {
        /* Alle Rubriken holen */
        contextInv.hasBewegungen = false;
        contextInv.rubrikTabDatenSet = new TreeSet<>(new RubrikComparator("Position"));
        Map<String, DtaRubrik> rubrikenMap = dc.cacheManager.get(RubrikCache.class).getAll(contextInv.inv.pKey.manHH);

        for (DtaRubrik dtaRubrik : rubrikenMap.values()) {
            // hasBewegungen looks at every rubric of the mandant, even rubrics without fields for
            // the item's types.
            contextInv.hasBewegungen |= dtaRubrik.data.bewegung.isTrue();
            TreeMap<String, DtaFreeItem> freeItemsMap = FidMethods.getFreeItemsDef(
                dc.cacheManager,
                contextInv.inv.pKey.manHH.mandant.toString(),
                contextInv.inv.pKey.manHH.haushalt.toString(),
                contextInv.inv.data.hauptTyp.toString(),
                contextInv.inv.data.unterTyp.toString(),
                dtaRubrik.pKey.rubrik.toString()
            );

            // A rubric becomes a tab when it defines fields for the item's types; for template
            // numbers at least one field must also be relevant to templates (flag not N, category
            // neither Formel nor Werte2).
            if (freeItemsMap.size() > 0) {
                /* bei Mustern wird der Rubriktab nur angelegt, wenn die Rubrik
                 * ein Feld mit Musterflag ungleich N enthaelt, das weder
                 * Formel noch Werte2 ist. */
                if (Methods.isInTemplateRange(contextInv.inv.pKey.nummer.toString())) {
                    boolean bFound = false;
                    for (DtaFreeItem dtaFreeItem : freeItemsMap.values()) {
                        if (!dtaFreeItem.data.musterflag.getContent().equals("N") &&
                                !dtaFreeItem.data.kategorie.getContent().trim().equals("Formel") &&
                                !dtaFreeItem.data.kategorie.getContent().trim().equals("Werte2")) {
                            bFound = true;
                            break;
                        }
                    }
                    if (!bFound) {
                        continue;
                    }
                }
                contextInv.rubrikTabDatenSet.add(dtaRubrik);
            }
        }
    }

    /**
     * Builds the editor state once inv is set: lookups, free fields and their copies, rubric tabs,
     * for non-new items template and first history page, formula functions, asset contexts and the
     * oldInv snapshot. Callers set mode and updateMode first because several steps depend on them.
     */
    private void completeInvContext(final ContextInv contextInv) throws Exception {
        contextInv.dtaMandant = PojoConverter.convertToDataGroup(dc.user.getBuckrParams(), DtaMandant.class);

        // An item marked "no asset ledger" never keeps an application id.
        if (contextInv.inv.data.noaAnlBu.isTrue()) {
            contextInv.inv.data.applid.setContent("");
        }

        // Lookups come first because they may fill types and location, on which the free-field
        // definitions depend.
        initHauptTyp(contextInv);
        initEinheit(contextInv);
        initGebaeude(contextInv);
        initOrgeinheit(contextInv);

        // Four maps: freeItems for editing, tempFreeItems, origFreeItems for the save prompt and
        // oldFreeItems for the recalculation check; deep copies keep edits from reaching them.
        contextInv.freeItems = FidMethods.getFreeItems(dc.cacheManager, contextInv.inv,null);
        contextInv.tempFreeItems = B2Utils.deepCopyMap(contextInv.freeItems);
        contextInv.origFreeItems = B2Utils.deepCopyMap(contextInv.freeItems);
        contextInv.oldFreeItems = B2Utils.deepCopyMap(contextInv.freeItems);
        initRubrikenTabDatenMap(contextInv);

        if (contextInv.mode != 1) {
            /* hole das neue Muster falls eingetragen */
            getNewMusInv(contextInv);

            /* HISTORIE */
            contextInv.historie.clear();
            B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryHisReq);
            B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryHisResp);
            ((DtaHisSKey01) req.sKey).invPkey.copyFrom(contextInv.inv.pKey);
            ((DtaHisSKey01) req.sKey).whereKlausel.fromExternalString("");
            // History starts from a fixed token and reads the first page; further pages come with
            // MORE.
            req.token.setContent("999999999999999999");
            if (dc.con.anfragen3("HISQRY","IQRY",req,resp) == 0) {
                contextInv.histToken.copyFrom(resp.token);
                for (int i=0; i < resp.count.getContent(); i++) {
                    contextInv.historie.add((DtaHis)resp.getZeile(i));
                }
                // A full page means more rows may exist.
                contextInv.histMoreButton = resp.count.getContent() == resp.zeile.length;
            }
        }

        // FormelFunctions built from the DialogController's user and bound to the item.
        contextInv.formelFunctions = new FormelFunctions(KaiClient.getInstance().getServiceProvider(), DialogController.getInstance().user.getUser()).setInv(contextInv.inv);

        initAnlBu(contextInv);

        // oldInv starts equal to the item, so the first check in handleContext sees no change.
        contextInv.oldInv = new DtaInv();
        contextInv.oldInv.copyFrom(contextInv.inv);

        // Templates for the item's types; the inventory stack is included for new items.
        contextInv.mMuster = CtrlInventar.getMuster(dc.con, contextInv.inv.pKey.manHH.mandant.toString(), contextInv.inv.pKey.manHH.haushalt.toString(), contextInv.inv.data.hauptTyp.toString(), contextInv.inv.data.unterTyp.toString(), contextInv.mode == 1);
    }

	/**
	 * Initialisiere AnlBu
	 * @throws Exception
	 */
	private void initAnlBu(ContextInv contextInv) throws Exception {
		// Rebuilds the three asset contexts from scratch; without an initialised proxy all three
		// stay null.
		contextInv.contextAnlDlg = null;
		contextInv.contextAnlPKey = null;
		contextInv.contextAnlSKey = null;
		if( AnlBuProxy.getInstance().isInitialized() ) {
			// The key view is editable only in edit mode for an item that already has an
			// application id, with a connectable proxy and the ANL_ZUORDNEN right; otherwise it is
			// display-only.
			int mode = 3;
			if( contextInv.mode == 2 && !contextInv.inv.data.applid.isContentEmpty() &&
					AnlBuProxy.getInstance().canDialogVerbinden() && dc.user.granted(UserSession.ANL_ZUORDNEN) )
				mode = 1;
			// Dialog tableau first, Export tableau as fallback.
			contextInv.contextAnlPKey = KaiClient.getInstance().getCtrlAnl().createAnlContext( contextInv.inv.pKey.manHH, null, true, false, false, false, 3, "Dialog", true, false, false );
			if( contextInv.contextAnlPKey == null )
				contextInv.contextAnlPKey = KaiClient.getInstance().getCtrlAnl().createAnlContext( contextInv.inv.pKey.manHH, null, true, false, false, false, 3, "Export", true, false, false );
			if( contextInv.contextAnlPKey != null ) {
				contextInv.contextAnlPKey.mode = mode;
				contextInv.contextAnlPKey.cadXml = CtrlAnl.createAnlXmlContext( "/anlbu/keyView.xml", true, contextInv.contextAnlPKey.mAtf );
			}
			contextInv.contextAnlSKey = KaiClient.getInstance().getCtrlAnl().createAnlContext( contextInv.inv.pKey.manHH, null, false, true, false, false, 1, "Dialog", true, false, false );
			if( contextInv.contextAnlSKey != null ) {
				contextInv.contextAnlSKey.mode = 1;
				contextInv.contextAnlSKey.cadXml = CtrlAnl.createAnlXmlContext( "/anlbu/searchView.xml", true, contextInv.contextAnlSKey.mAtf);
			}
			// For items linked to this application with a complete key and a connectable proxy,
			// the stored key is spread over the key fields; the full asset dialog is built unless
			// the item has a coupling number and the proxy has no GDPdU import.
			if( contextInv.inv.data.applid.toString().trim().equals(AnlBuProxy.getInstance().getApplID()) && CtrlAnl.isKeyComplete( contextInv.inv.pKey.manHH, contextInv.inv.data.anlkey.toString() ) &&
				AnlBuProxy.getInstance().canDialogVerbinden() ) {
				CtrlAnl.key2Map( contextInv.inv.data.anlkey.toString(), contextInv.contextAnlPKey.mAtf );
				
				if( contextInv.inv.data.iskoppelnummer.isFalse() || AnlBuProxy.getInstance().canGDPdUImport() ) {
					contextInv.contextAnlDlg = KaiClient.getInstance().getCtrlAnl().createAnlContext( contextInv.inv.pKey.manHH, contextInv.inv, true, false, true, true, 0, "Dialog", false, true, true );
					contextInv.contextAnlDlg.formatDlg = true;
					contextInv.contextAnlDlg.mode = 3;
					CtrlAnl.key2Map( contextInv.inv.data.anlkey.toString(), contextInv.contextAnlDlg.mAtf );
					
					// die initiale Berechnung der normalen Felder
					contextInv.contextAnlDlg.formelParser.init( contextInv.contextAnlDlg.mAtf, contextInv.contextAnlDlg.formelFunctions );
					contextInv.contextAnlDlg.formelParser.computeAllFormeln(false);
					
					// Only without a coupling number and after a successful read: formulas run
					// again on a clone of the fields with the item's FormelFunctions, and only
					// fields whose names start with Z are merged back.
					if( contextInv.inv.data.iskoppelnummer.isContentEmpty() && KaiClient.getInstance().getCtrlAnl().getAnl( contextInv.inv.pKey.manHH, contextInv.contextAnlDlg.mAtf ) == 0 ) {
						// clone() der Map für die Z-Felder
						Map<String,AnlTabField> mAtf = CtrlAnl.cloneAtfMap( contextInv.contextAnlDlg.mAtf, 2 );
						
						// die Berechnung nochmal durchführen
						contextInv.contextAnlDlg.formelParser.init( mAtf, contextInv.formelFunctions );
						contextInv.contextAnlDlg.formelParser.computeAllFormeln(false);
						
						// nur die Z-Felder mergen
						for( Map.Entry<String, AnlTabField> entry : mAtf.entrySet() )
							if( entry.getKey().startsWith("Z") )
								contextInv.contextAnlDlg.mAtf.put( entry.getKey(), entry.getValue() );
	
						contextInv.contextAnlDlg.cadXml = CtrlAnl.createAnlXmlContext( 
								"/anlbu/" + AnlBuProxy.getInstance().getApplID() + "/view.xml",  
								false, contextInv.contextAnlDlg.mAtf );
					} else {
						// Otherwise the dialog is dropped; the status shows the proxy's message,
						// or is cleared for a coupling number.
						contextInv.contextAnlDlg = null;
						if( contextInv.inv.data.iskoppelnummer.isTrue() )
							contextInv.getWindow().setStatusText("");
						else
							contextInv.getWindow().setStatusText(AnlBuProxy.getInstance().getMessage());
					}
				}
			}
			// hasAnlZuo tells whether the item links to this application.
			contextInv.hasAnlZuo.setContent( contextInv.inv.data.applid.toString().trim().equals(AnlBuProxy.getInstance().getApplID()) );
		}
	}

	/**
	 * Lese alle Haupttypen des Mandanten aus dem Cache
	 */
	private void initHauptTyp( ContextInv context ) {
		// Lookup lists are read flat from the cache. In new mode a field with exactly one choice
		// is filled, and each level reloads the next: main type to sub type, building to floor to
		// room, org unit to area.
		context.htMap = dc.cacheManager.get(HTypenCache.class).getAll(context.inv.pKey.manHH, CacheFilterModes.FLAT);
		// Wenn neue Daten zu bearbeiten sind und nur ein HTyp existiert
		// fülle Feld
		if( context.mode == 1 && context.inv.data.hauptTyp.isContentEmpty() && context.htMap.size() == 1 )
			context.inv.data.hauptTyp.copyFrom(context.htMap.get(context.htMap.keySet().iterator().next()).pKey.haupttyp);
		initUnterTyp(context);
	}
	
	/**
	 * Lese alle Untertypen des Haupttyps aus dem Cache
	 */
	private void initUnterTyp( ContextInv context ) {
		context.utMap = dc.cacheManager.get(UTypenCache.class).getAll( KeyConverter.getHTypeKey(context.inv), CacheFilterModes.FLAT);
		if( context.mode == 1 && !context.inv.data.hauptTyp.isContentEmpty() && context.inv.data.unterTyp.isContentEmpty() && context.utMap.size() == 1 )
			context.inv.data.unterTyp.copyFrom(context.utMap.get(context.utMap.keySet().iterator().next()).pKey.untertyp);
	}
	
	/**
	 * Lessen aller Mengeneinheiten des Mandanten aus dem Cache
	 */
	private void initEinheit( ContextInv context ) {

		// Mengeneinheiten nur bei Neueingabe vorbelegen
		context.uniMap = dc.cacheManager.get(MengeneinheitCache.class).getAll(context.inv.pKey.manHH, CacheFilterModes.FLAT);
		if( context.mode == 1 ) {
			// New non-template items start with quantity 1; the unit defaults to the only unit,
			// else to "STK" when that unit exists.
			if( context.inv.data.menge.isContentZero() && !Methods.isInTemplateRange(context.inv.pKey.nummer.toString()) )
				context.inv.data.menge.fromExternalString("1");
			if( context.inv.data.einheit.isContentEmpty() ) {
				if( context.uniMap.size() == 1 ) {
					context.inv.data.einheit.copyFrom(context.uniMap.get(context.uniMap.keySet().iterator().next()).pKey.einheit);
				} else if( context.uniMap.containsKey("STK") ) {
					context.inv.data.einheit.setContent("STK");
				}
			}
		}
	}
	
	/**
	 * Lese alle Gebäude des Mandanten aus dem Cache
	 */
	private void initGebaeude( ContextInv context ) {
		context.gebMap = dc.cacheManager.get(GebaeudeCache.class).getAll(context.inv.pKey.manHH, CacheFilterModes.FLAT);
		// Location and org values are not filled automatically for template numbers.
		if( context.mode == 1 && context.inv.data.gebaeude.isContentEmpty() && context.gebMap.size() == 1 && !Methods.isInTemplateRange(context.inv.pKey.nummer.toString()) )
			context.inv.data.gebaeude.copyFrom(context.gebMap.get(context.gebMap.keySet().iterator().next()).pKey.gebaeude);
		initEtage(context);
	}
	
	/**
	 * Lese alle Etagen des Gebäudes aus dem Cache
	 */
	private void initEtage( ContextInv context ) {
		context.etaMap = dc.cacheManager.get(EtageCache.class).getAll( KeyConverter.getGebaudeKey(context.inv), CacheFilterModes.FLAT);
		if( context.mode == 1 && !context.inv.data.gebaeude.isContentEmpty() && context.inv.data.etage.isContentEmpty() && context.etaMap.size() == 1 && !Methods.isInTemplateRange(context.inv.pKey.nummer.toString()) )
			context.inv.data.etage.copyFrom(context.etaMap.get(context.etaMap.keySet().iterator().next()).pKey.etage);
		initRaum(context);
	}
	
	/**
	 * Lese alle Räume der Etage aus dem Cache
	 */
	private void initRaum( ContextInv context ) {
		context.rauMap = dc.cacheManager.get(RaumCache.class).getAll( KeyConverter.getEtageKey(context.inv), CacheFilterModes.FLAT);
		if( context.mode == 1 && !context.inv.data.etage.isContentEmpty() && context.inv.data.raum.isContentEmpty() && context.rauMap.size() == 1 && !Methods.isInTemplateRange(context.inv.pKey.nummer.toString()) )
			context.inv.data.raum.copyFrom(context.rauMap.get(context.rauMap.keySet().iterator().next()).pKey.raum);
	}
	
	/**
	 * Lese alle Organisationeinheiten des Mandanten aus dem Cache
	 */
	private void initOrgeinheit( ContextInv context ) {
		context.orgMap = dc.cacheManager.get(OrgeinheitCache.class).getAll(context.inv.pKey.manHH, CacheFilterModes.FLAT);
		if( context.mode == 1 && context.inv.data.orgEinheit.isContentEmpty() && context.orgMap.size() == 1 && !Methods.isInTemplateRange(context.inv.pKey.nummer.toString()) )
			context.inv.data.orgEinheit.copyFrom(context.orgMap.get(context.orgMap.keySet().iterator().next()).pKey.orgeinheit);
		initBereich(context);
	}
	
	/**
	 * Lesen alle Bereiche der Organisationseinheit aus dem Cache
	 */
	private void initBereich( ContextInv context ) {
		context.berMap = dc.cacheManager.get(BereichCache.class).getAll( KeyConverter.getOrgeinheitKey(context.inv), CacheFilterModes.FLAT);
		if( context.mode == 1 && !context.inv.data.orgEinheit.isContentEmpty() && context.inv.data.bereich.isContentEmpty() && context.berMap.size() == 1 && !Methods.isInTemplateRange(context.inv.pKey.nummer.toString()) )
			context.inv.data.bereich.copyFrom(context.berMap.get(context.berMap.keySet().iterator().next()).pKey.bereich);
	}
	
	/**
	 * Liste aller Änderungen eines Inventars abfragen
	 */
	private ArrayList<DtaHisDetail> getHistoryDetails( DtaHis dtaHis ) {
		// Reads all detail rows of one history entry page by page; a server error ends reading
		// quietly with the rows read so far.
		ArrayList<DtaHisDetail> result = new ArrayList<DtaHisDetail>();
		B3MessageQryRequest req = MessageFactory.newQryReq( MessageFactory.qryHisDetailReq );
		B3MessageQryResponse resp = MessageFactory.newQryResp( MessageFactory.qryHisDetailResp );
		req.sKey.copyFrom(dtaHis.pKey);
		// The start token equals Integer.MAX_VALUE.
		req.token.setContent("2147483647");
		int returnCode = dc.con.anfragen3("HIDQRY", "IQRY", req, resp);
		while( returnCode == 0 && resp.count.getContent() != 0 ) {
			for( int i = 0; i < resp.count.getContent(); i++ ) {
				DtaHisDetail dta = new DtaHisDetail();
				dta.copyFrom(resp.getZeile(i));
				result.add(dta);
			}
			// A page shorter than the array is the last; otherwise the reply's token continues.
			if( resp.count.getContent() < resp.zeile.length )
				break;
			else
				req.token.copyFrom(resp.token);
			returnCode = dc.con.anfragen3("HIDQRY", "IQRY", req, resp);
		}
		return result;
	}
	
	/**
	 * Returns the templates for mandant, booking circle, main and sub type in the server's order.
	 * They are cached under the concatenation of the four strings; the first call for a key pages
	 * through MUSQRY.
	 */
	public static Map<String,DtaInv> getMuster( B2Connection con, String mandant, String bucKr, String hauptTyp, String unterTyp, 
			boolean withInventarStack ) {
		Map<String,DtaInv> m = (Map<String, DtaInv>) CacheManager.getCache(MusterCache.class, 0).get(mandant + bucKr + hauptTyp + unterTyp );
		if( m == null ) {
			m = new LinkedHashMap<String, DtaInv>();
			B3MessageQryRequest req = MessageFactory.newQryReq( MessageFactory.qryMusReq );
			B3MessageQryResponse resp = MessageFactory.newQryResp( MessageFactory.qryInvResp );
			((DtaUTypePKey)req.sKey).hauptTypeKey.manHH.mandant.setContent(mandant);
			((DtaUTypePKey)req.sKey).hauptTypeKey.manHH.haushalt.setContent(bucKr);
			((DtaUTypePKey)req.sKey).hauptTypeKey.haupttyp.setContent(hauptTyp);
			((DtaUTypePKey)req.sKey).untertyp.setContent(unterTyp);
			int rc = con.anfragen3("MUSQRY", "IQRY", req, resp);
			while(  rc == 0 && resp.count.getContent() != 0 ) {
				for( int i = 0; i < resp.count.getContent(); i++ ) {
					DtaInv dta = new DtaInv();
					dta.copyFrom(resp.getZeile(i));
					m.put(dta.pKey.nummer.toString(), dta);
				}
				if( resp.count.getContent() < resp.zeile.length )
					break;
				else
					req.token.copyFrom(resp.token);
				rc = con.anfragen3("MUSQRY", "IQRY", req, resp);
			}
			// A failed read throws and nothing is cached, so the next call tries again.
			if( rc != 0 )
				throw new RuntimeException(con.getMessage());
			CacheManager.getCache(MusterCache.class, 0).put(mandant + bucKr + hauptTyp + unterTyp, m );
		}
		// With the stack a new map is returned: stack entries, a separator entry under
		// Methods.getTemplateRange()[1] with "@-" when both parts are non-empty, then the
		// templates. Without the stack the cached map itself is returned, so callers that change
		// it (saveInventar, loescheInventare) change the cache.
		if( withInventarStack ) {
			Map mMuster = new LinkedHashMap(DialogController.getInstance().getInventarStack());
			if( mMuster.size() > 0 && m.size() > 0 )
				mMuster.put(Methods.getTemplateRange()[1], "@-");
			mMuster.putAll(m);
			return mMuster;
		}
		return m;
	}
	
	/**
	 * Liste aller Inventare
	 */
	public String queryAllInventare( B2ProgressBar sender, Object[] params) throws Exception {
		// Called by the progress bar: sets the given formatter class, then reads pages until an
		// error, an empty page, cancel, low memory or more than 1000 rows, and updates counters
		// and token.
		InvNumFormatterFactory.getInstance().setFormatter(params[1].getClass().getName());
		
		ContextInvQry contextInvQry = (ContextInvQry) params[0];
		// Progress runs from the rows already listed to the total.
		sender.setProgressRange(contextInvQry.listedRecordCount, contextInvQry.totalRecordCount);
		sender.setProgressValue(contextInvQry.listedRecordCount);
		int rc;
		String op;
		B3MessageQryRequest req;
		boolean isMuster = contextInvQry.suchArt.getContent().trim().equals(SuchArt.M.getCaption() );
		if( contextInvQry.isStapel ) {
			req = MessageFactory.newQryReq(MessageFactory.qryInvStapelReq);
			req.sKey.copyFrom( dc.user.getManHH());
			op="STQY"; // Stapelabfrage
			if( isMuster )
				op="STQM";
			else if( contextInvQry.suchArt.getContent().trim().equals(SuchArt.A.getCaption() ) )
				op="STQA";
		} else {
			req = MessageFactory.newQryReq(MessageFactory.qryInvReq);
			req.sKey.copyFrom( contextInvQry.invSKey01);
			op = "IQRY";
		}
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryInvResp);
		req.token.copyFrom(contextInvQry.token);
		rc = dc.con.anfragen3("INVQRY",op, req, resp);
		// Memory is checked before the first page and after each one; a false result from
		// B2Utils.checkMemory stops reading.
		boolean lowMem = !B2Utils.checkMemory(0,32000000L,true);
		// New rows open their details only if all detail lines were open.
		boolean allDetailsOpen = contextInvQry.openLines.size() == contextInvQry.detailLines.size() && contextInvQry.openLines.size() > 0;
		while( rc == 0 && resp.count.getContent() > 0 && !sender.isCancelled() && !lowMem ) {
			for( int i = 0; i < resp.count.getContent(); i++ ) {
				DtaInv inv = (DtaInv) resp.getZeile(i).clone();
				Map<String,FreeItem> m = FidMethods.removeEmptyFreeItems(FidMethods.getFreeItems(dc.cacheManager, inv, null ));
				if( m.size() > 0 ) {
					contextInvQry.detailLines.add( inv );
					if( allDetailsOpen ) {
						contextInvQry.openLines.add( inv );
						contextInvQry.result.put(inv, FidMethods.sortAndFilterFreeItems( inv, m ));
					} else {
						contextInvQry.result.put(inv, null);
					}
				} else {
					contextInvQry.result.put(inv, null);
				}
			}
			sender.setProgressValue(contextInvQry.result.size());
			// The limit is checked after a whole page, so the list can pass 1000 by up to one
			// page.
			if( contextInvQry.result.size() > 1000 )
				break;
			else
				req.token.copyFrom(resp.token);
			lowMem = !B2Utils.checkMemory(0,32000000L,true);
			rc = dc.con.anfragen3("INVQRY",op,req,resp);
		}
		// Counters and token are updated even after an early stop, so MORE continues from there.
		contextInvQry.listedRecordCount = contextInvQry.result.size();
		contextInvQry.showMoreButton = resp.count.getContent() == resp.zeile.length;
		contextInvQry.token.copyFrom(resp.token);
		// The text tells a complete run from a cancelled or low-memory one; a server error returns
		// its message.
		if( rc == 0) {
			if( lowMem || sender.isCancelled() )
				return "Abfrage abgebrochen. " + contextInvQry.listedRecordCount + " Inventare gelesen.";
			else
				return "Abfrage durchgef\u00fchrt. " + contextInvQry.listedRecordCount + " Inventare gelesen.";
		} else
			return dc.con.getMessage();
	}

	/**
	 * Mass update in two passes over the selected rows: the first sends ISTS for each row, the
	 * second ISUP, and the second starts only if the first recorded no errors. Each row is rebuilt
	 * from the dialog values, value lists are checked, and errors collect in context.errors.
	 */
	public String updateInventare(B2ProgressBar sender, Object[] params)
			throws Exception {
		
		final ContextInvQry contextInvQry = (ContextInvQry) params[0];
		InvNumFormatterFactory.getInstance().setFormatter((String) params[1]);
		final ContextInvUpd context = contextInvQry.contextInvUpd;
		Vector<DtaInv> v = contextInvQry.scrollPanel.getAllSelectedItems();
		FormelFunctions formelFunctions = new FormelFunctions(KaiClient
				.getInstance().getServiceProvider(), dc.user.getUser(),
				dc.user.getBuckr());
		// Range is twice the row count, e.g. 50 rows give 100 steps.
		sender.setProgressRange(0, v.size() * 2);
		int count = 0;
		// first pass checks (ISTS), second pass updates (ISUP)
		for (int t = 0; t < 2; t++) {
			for (int i = 0; i < v.size(); i++) {
				sender.setProgressValue(count++);
				DtaInv oldInv = v.get(i);
				// newInv starts as a copy of the row; only checked fields are overwritten.
				DtaInv newInv = new DtaInv();
				newInv.copyFrom(oldInv);
				if (context.chkGebaeude.isTrue()) {
					newInv.data.gebaeude
							.copyFrom(context.dtaRaumPKey.etageKey.gebaeudeKey.gebaeude);
				} else {
					// An unchecked field is cleared when the matching cache has no entries for its
					// parent key.
					if (dc.cacheManager.get(GebaeudeCache.class).size(
							context.dtaRaumPKey.etageKey.gebaeudeKey.manHH) == 0) {
						newInv.data.gebaeude.setContent("");
					}
				}
				// Floor and room are only set together with their parent checkboxes.
				if (context.chkGebaeude.isTrue()
						&& context.chkEtage.isTrue()) {
					newInv.data.etage
							.copyFrom(context.dtaRaumPKey.etageKey.etage);
				} else {
					if (dc.cacheManager.get(EtageCache.class).size(
							KeyConverter.getGebaudeKey(newInv)) == 0) {
						newInv.data.etage.setContent("");
					}
				}
				if (context.chkGebaeude.isTrue()
						&& context.chkEtage.isTrue()
						&& context.chkRaum.isTrue()) {
					newInv.data.raum.copyFrom(context.dtaRaumPKey.raum);
				} else {
					if (dc.cacheManager.get(RaumCache.class).size(
							KeyConverter.getEtageKey(newInv)) == 0) {
						newInv.data.raum.setContent("");
					}
				}
				if (context.chkHauptTyp.isTrue()) {
					newInv.data.hauptTyp
							.copyFrom(context.dtaUTypePKey.hauptTypeKey.haupttyp);
				} else {
					if (dc.cacheManager.get(HTypenCache.class).size(
							context.dtaRaumPKey.etageKey.gebaeudeKey.manHH) == 0) {
						newInv.data.hauptTyp.setContent("");
					}
				}
				if (context.chkHauptTyp.isTrue()
						&& context.chkUnterTyp.isTrue()) {
					newInv.data.unterTyp
							.copyFrom(context.dtaUTypePKey.untertyp);
				} else {
					if (dc.cacheManager.get(UTypenCache.class).size(
							KeyConverter.getHTypeKey(newInv)) == 0) {
						newInv.data.unterTyp.setContent("");
					}
				}
				// If the row refers to a template of the target booking circle and types, its
				// description must match the template's; a mismatch records an error and skips the
				// row, without a request and without changing it.
				if (!newInv.data.invMuster.isContentEmpty()) {
					Map<String, DtaInv> musterMap = getMuster(dc.con, dc.user.getMandantString(), context.haushalt.toString(), newInv.data.hauptTyp.toString(), newInv.data.unterTyp.toString(),  false);
					DtaInv dtaMusterInv = musterMap.get(newInv.data.invMuster
							.toString());
					if (dtaMusterInv != null){
						if ( ! newInv.data.bez.isContentEqual(dtaMusterInv.data.bez))
						{
							context.errors
								.add(new DtaProto("***", newInv.pKey.nummer.toString(),
										"Abweichende Bezeichnung zur Vorlage " + newInv.data.invMuster.toString()));
							continue;
						}
					}
				}
				if (context.chkOrgEinheit.isTrue()) {
					newInv.data.orgEinheit
							.copyFrom(context.dtaBereichPKey.orgEinheitKey.orgeinheit);
				} else {
					if (dc.cacheManager.get(OrgeinheitCache.class).size(
							newInv.pKey.manHH) == 0) {
						newInv.data.orgEinheit.setContent("");
					}
				}
				if (context.chkOrgEinheit.isTrue()
						&& context.chkBereich.isTrue()) {
					newInv.data.bereich
							.copyFrom(context.dtaBereichPKey.bereich);
				} else {
					if (dc.cacheManager.get(BereichCache.class).size(
							KeyConverter.getOrgeinheitKey(newInv)) == 0) {
						newInv.data.bereich.setContent("");
					}
				}
				// Departure: the flag is copied. With "A" the reason is taken if given; with an
				// empty flag reason and date are cleared; with another flag the reason is taken if
				// given and the date cleared. In both non-"A" cases chkDatumAbgang is switched off
				// in the dialog, which affects all following rows too.
				if (context.chkAbgang.isTrue()) {
					newInv.data.kzAbgang.copyFrom(context.abgang);
					if (context.abgang.toString().equals("A")) {
						if (!context.grundabgang.isContentEmpty()) {
							newInv.data.grundabgang.copyFrom(context.grundabgang);
						}
					} else {
						if (context.abgang.isContentEmpty()) {
							newInv.data.grundabgang.setContent("");
							newInv.data.datumAbgang.setContent("");
							context.chkDatumAbgang.setFalse();
						} else {
							if (!context.grundabgang.isContentEmpty()) {
								newInv.data.grundabgang.copyFrom(context.grundabgang);
							}
							newInv.data.datumAbgang.setContent("");
							context.chkDatumAbgang.setFalse();
						}
					}
				}
				if (context.chkDatumAbgang.isTrue()) {
					newInv.data.datumAbgang.fromExternalString(context.datumAbgang.toString());
				}
				if (context.chkDatumZugang.isTrue()) {
					newInv.data.datumZugang.fromExternalString(context.datumZugang.toString());
				}
				// Flag "A" without a date gets today's date.
				if (context.chkAbgang.isTrue() && context.abgang.toString().equals("A")) {
					if (newInv.data.datumAbgang.isContentEmpty()) {
						newInv.data.datumAbgang
								.setContent(new SimpleDateFormat("yyyyMMdd").format(new Date()));
					}
				}
				// newInv2 is the row as it will look in the target booking circle; free fields and
				// formulas are evaluated for it.
				DtaInv newInv2 = new DtaInv();
				newInv2.copyFrom(newInv);
				newInv2.pKey.manHH.haushalt.copyFrom(context.haushalt);
				formelFunctions.setInv(newInv2);
				Map<String, FreeItem> mFi = FidMethods.getFreeItems(
						dc.cacheManager, newInv2, null);
				FormelParser fp = new FormelParser();
				fp.init(mFi, formelFunctions);
				fp.computeAllFormeln(false);
				Iterator<FreeItem> it = mFi.values().iterator();
				while (it.hasNext()) {
					FreeItem fi = it.next();
					// Werte fields: an empty value not among the allowed values becomes the first
					// allowed value. Werte2 fields: any value not allowed, whether array entry or
					// map key compared trimmed, becomes the first allowed value.
					if (fi.getKategorie().equals("Werte")) {
						String value = fi.getStringValue().trim();
						if (value.length() == 0) {
							boolean validValue = false;
							String w[] = (String[]) fi
									.getWerteVorrat(formelFunctions);
							for (int j = 0; j < w.length; j++) {
								if (value.equals(w[j].trim())) {
									validValue = true;
									break;
								}
							}
							if (!validValue && w.length > 0) {
								fi.setStringValue(w[0]);
							}
						}
					} else if (fi.getKategorie().equals("Werte2")) {
						boolean validValue = false;
						String value = fi.getStringValue().trim();
						Object o = fi.getWerteVorrat(formelFunctions);
						if (o instanceof String[]) {
							String[] w = (String[])o;
							for (int j = 0; j < w.length; j++) {
								if (value.equals(w[j].trim())) {
									validValue = true;
									break;
								}
							}
							if (!validValue && w.length > 0) {
								fi.setStringValue(w[0]);
							}
						} else if (o instanceof Map) {
							Map m = (Map)o;
							Iterator<?> it2 = m.keySet().iterator();
							while (it2.hasNext()) {
								String k = (String) it2.next();
								if (value.equals(k.trim())) {
									validValue = true;
									break;
								}
							}
							if (!validValue && m.size() > 0) {
								fi.setStringValue((String) m.keySet().iterator().next());
							}
						}
					}
				}

				Map<String, DtaRubrik> rubriken = dc.cacheManager.get(RubrikCache.class).getAll(
						newInv.pKey.manHH, CacheFilterModes.FLAT);
				// The checked free fields are written back as XML into newInv.
				newInv.data.freeItemsData.setContent(FreeItem
						.freeItemsToXMLString(mFi, rubriken));
				B3MessagePutRequest req = MessageFactory
						.newPutReq(MessageFactory.putInvReq);
				B3MessagePutResponse resp = MessageFactory
						.newPutResp(MessageFactory.putInvResp);
				req.getPKeyZeile(0).copyFrom(newInv.pKey);
				// historyComment carries the target booking circle, while the key is still the
				// row's current one.
				req.getDataZeile(0).copyFrom(newInv.data);
				((DtaInvData)req.getDataZeile(0)).historyComment.fromExternalString(context.haushalt.toExternalString());
				// ISTS in the first pass, ISUP in the second; only a successful ISUP triggers the
				// asset transfer.
				int rc = dc.con.anfragen3("INVPUT", t == 0 ? "ISTS"
						: "ISUP", req, resp);
				if (rc == 0) {
					if (t == 1) {
						KaiClient.getInstance().getCtrlAnl()
								.verschrottung(newInv, oldInv);
					}
				} else {
					// Each error records the row number and the server message.
					context.errors
							.add(new DtaProto("***", oldInv.pKey.nummer.toString(), dc.con
									.getMessage()));
				}
				// The list row takes newInv's values after every sent request, whatever the return
				// code.
				oldInv.copyFrom(newInv);
				// A cancel stops at once with a message.
				if (sender.isCancelled()) {
					return "Sammeländerung abgebrochen.";
				}
			}
			// Errors after a pass stop before the next one.
			if (context.errors.size() > 0) {
				return "Sammeländerung abgebrochen.";
			}
		}
		return "Sammeländerung durchgeführt.";
	}

	/**
	 * Reads a stored photo in chunks: the first reply gives the file name and the first chunk, and
	 * further requests ask from the byte position reached so far until an empty chunk arrives. No
	 * photo (flag false or server code 1) yields null; other errors throw.
	 */
	private byte[] readFoto(DtaInv inv) {
		if (inv.data.withFoto.isFalse()) {
			return null;
		}
		B3MessageGetRequest req = MessageFactory
				.newGetReq(MessageFactory.getFotoReq);
		B3MessageGetResponse resp = MessageFactory
				.newGetResp(MessageFactory.getFotoResp);
		((DtaInvFotoGetReq) req.pKey).pKey.copyFrom(inv.pKey);
		int rc = dc.con.anfragen3("FOTOGET", "IGET", req, resp);
		if (rc == 1) {
			return null;
		}
		if (rc != 0) {
			throw new RuntimeException(dc.con.getMessage());
		}
		B2DataElementStringItem fileName = new B2DataElementStringItem(255);
		fileName.copyFrom(((DtaInvFotoGetResp) resp.data).fileName);
		byte[] fileData = ((DtaInvFotoGetResp) resp.data).data.daten
				.getByteContent();
		int fileLen = fileData.length;
		byte[] fotoDaten = new byte[0];
		int pos = 0;
		// fetch further chunks until the server returns an empty one
		while (fileLen > 0) {
			// Each round joins all bytes so far with the new chunk, e.g. chunks of 32767 and 4466
			// bytes give 37233 bytes and pos 37233 for the next request.
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			try {
				outputStream.write(fotoDaten);
				outputStream.write(fileData);
			} catch (IOException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			fotoDaten = outputStream.toByteArray();
			pos = fotoDaten.length;

			req = MessageFactory.newGetReq(MessageFactory.getFotoReq);
			resp = MessageFactory.newGetResp(MessageFactory.getFotoResp);
			((DtaInvFotoGetReq) req.pKey).pKey.copyFrom(inv.pKey);
			((DtaInvFotoGetReq) req.pKey).fileName.copyFrom(fileName);
			((DtaInvFotoGetReq) req.pKey).pos.setContent("" + pos);
			if (dc.con.anfragen3("FOTOGET", "IGET", req, resp) != 0) {
				throw new RuntimeException(dc.con.getMessage());
			}
			fileData = ((DtaInvFotoGetResp) resp.data).data.daten
					.getByteContent();
			fileLen = fileData.length;
		}

		return fotoDaten;
	}

	/**
	 * Static; saveInventar passes CtrlInventar.class to the progress bar for it. Uploads in chunks
	 * of at most 32767 bytes, each naming the file from the previous reply; any failure or cancel
	 * throws, and null data returns "" without a request.
	 */
	public static String saveFoto(B2ProgressBar sender, Object[] params) {
		DialogController dc = DialogController.getInstance();
		DtaInvFotoPKey pKey = (DtaInvFotoPKey) params[0];
		byte[] alleDaten = (byte[]) params[1];
		if (alleDaten == null) {
			return "";
		}
		try {
			sender.setProgressRange(0, alleDaten.length);
			B3MessagePutRequest req = MessageFactory
					.newPutReq(MessageFactory.putFotoReq);
			B3MessagePutResponse resp = MessageFactory
					.newPutResp(MessageFactory.putFotoResp);

			int pos = 0;
			int len = Math.min(32767, alleDaten.length - pos);
			byte[] datenReq = new byte[32767];
			String fileName = "";
			int returnCode = 0;
			boolean goOn = true;
			// send in chunks of 32767 bytes; a shorter chunk is the last one
			while (goOn)  {
				// A chunk shorter than 32767 is the last; data of an exact multiple of 32767 bytes
				// end with an empty chunk.
				if (len != 32767){
					goOn = false;
				}
				req = MessageFactory
						.newPutReq(MessageFactory.putFotoReq);
				resp = MessageFactory
						.newPutResp(MessageFactory.putFotoResp);
				((DtaInvFotoPKey)req.getPKeyZeile(0)).copyFrom(pKey);
				((DtaInvFotoPutReq)req.getDataZeile(0)).fileName.setContent(fileName);
				datenReq = Arrays.copyOfRange(alleDaten, pos, pos+len);
				DtaInvFotoData dtaInvFotoData = ((DtaInvFotoPutReq)req.getDataZeile(0)).dtaInvFoto.data;
				dtaInvFotoData.daten.setByteContent(datenReq, len);

				returnCode =  dc.con.anfragen3("FOTOPUT", "IPUT", req, resp);
				// A failure on any chunk, the last one included, throws.
				if (returnCode != 0){
					throw new RuntimeException(dc.con.getMessage());
				}
				
				pos=pos+len;
				sender.setProgressValue(pos);
				// Cancel is checked after each chunk.
				if (sender.isCancelled()){
					throw new RuntimeException("Vorgang abgebrochen");
				}
				
				fileName = ((DtaInvFotoPutResp)resp.data).fileName.toString().trim();
				len = Math.min(32767, alleDaten.length - pos);

			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e){
			throw new RuntimeException(e);
		}
		
		return "Foto gespeichert.";
	}

	/**
	 * Same chunked read for the temporary table, without a flag check beforehand.
	 */
	private byte[] readFotoTmp(DtaZaehlListePKey pKey) {
		B3MessageGetRequest req = MessageFactory
				.newGetReq(MessageFactory.getFotoTmpReq);
		B3MessageGetResponse resp = MessageFactory
				.newGetResp(MessageFactory.getFotoTmpResp);
		((DtaInvFotoTmpGetReq) req.pKey).pKey.copyFrom(pKey);
		int rc = dc.con.anfragen3("FOTOTMPGET", "IANZ", req, resp);
		if (rc == 1) {
			return null;
		}
		if (rc != 0) {
			throw new RuntimeException(dc.con.getMessage());
		}
		B2DataElementStringItem fileName = new B2DataElementStringItem(255);
		fileName.copyFrom(((DtaInvFotoGetResp) resp.data).fileName);
		byte[] fileData = ((DtaInvFotoGetResp) resp.data).data.daten
				.getByteContent();
		int fileLen = fileData.length;
		byte[] fotoDaten = new byte[0];
		int pos = 0;
		while (fileLen > 0) {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			try {
				outputStream.write(fotoDaten);
				outputStream.write(fileData);
			} catch (IOException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			fotoDaten = outputStream.toByteArray();
			pos = fotoDaten.length;

			req = MessageFactory.newGetReq(MessageFactory.getFotoTmpReq);
			resp = MessageFactory.newGetResp(MessageFactory.getFotoTmpResp);
			((DtaInvFotoTmpGetReq) req.pKey).pKey.copyFrom(pKey);
			((DtaInvFotoTmpGetReq) req.pKey).fileName.copyFrom(fileName);
			((DtaInvFotoTmpGetReq) req.pKey).pos.setContent("" + pos);
			if (dc.con.anfragen3("FOTOTMPGET", "IANZ", req, resp) != 0) {
				throw new RuntimeException(dc.con.getMessage());
			}
			fileData = ((DtaInvFotoGetResp) resp.data).data.daten
					.getByteContent();
			fileLen = fileData.length;
		}

		return fotoDaten;
	}

	/**
	 * Like saveFoto for the temporary table, but null data becomes an empty array, so one empty
	 * chunk is sent.
	 */
	public static String saveFotoTmp(B2ProgressBar sender, Object[] params) {
		DialogController dc = DialogController.getInstance();
		DtaZaehlListePKey pKey = (DtaZaehlListePKey) params[0];
		byte[] alleDaten = (byte[]) params[1];
		if (alleDaten == null) {
			alleDaten = new byte[0];
		}
		try {
			sender.setProgressRange(0, alleDaten.length);
			B3MessagePutRequest req = MessageFactory
					.newPutReq(MessageFactory.putFotoTmpReq);
			B3MessagePutResponse resp = MessageFactory
					.newPutResp(MessageFactory.putFotoTmpResp);

			int pos = 0;
			int len = Math.min(32767, alleDaten.length - pos);
			byte[] datenReq = new byte[32767];
			String fileName = "";
			int returnCode = 0;
			boolean goOn = true;
			while (goOn)  {
				if (len != 32767){
					goOn = false;
				}
				req = MessageFactory
						.newPutReq(MessageFactory.putFotoTmpReq);
				resp = MessageFactory
						.newPutResp(MessageFactory.putFotoTmpResp);
				((DtaZaehlListePKey)req.getPKeyZeile(0)).copyFrom(pKey);
				((DtaInvFotoTmpPutReq)req.getDataZeile(0)).fileName.setContent(fileName);
				datenReq = Arrays.copyOfRange(alleDaten, pos, pos+len);
				DtaInvFotoData dtaInvFotoData = ((DtaInvFotoTmpPutReq)req.getDataZeile(0)).dtaInvFotoTmp.data;
				dtaInvFotoData.daten.setByteContent(datenReq, len);

				returnCode =  dc.con.anfragen3("FOTOTMPPUT", "IPUT", req, resp);
				if (returnCode != 0){
					throw new RuntimeException(dc.con.getMessage());
				}
				
				pos=pos+len;
				sender.setProgressValue(pos);
				if (sender.isCancelled()){
					throw new RuntimeException("Vorgang abgebrochen");
				}
				
				fileName = ((DtaInvFotoPutResp)resp.data).fileName.toString().trim();
				len = Math.min(32767, alleDaten.length - pos);

			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e){
			throw new RuntimeException(e);
		}
		
		return "Foto gespeichert.";
	}

	/**
	 * Deletes the stored photo; a non-zero reply throws.
	 */
	private void deleteFoto(DtaInvPKey pKey) {
		B3MessagePutRequest req = MessageFactory
				.newPutReq(MessageFactory.putFotoReq);
		B3MessagePutResponse resp = MessageFactory
				.newPutResp(MessageFactory.putFotoResp);
		((DtaInvFotoPKey) req.getPKeyZeile(0)).copyFrom(pKey);
		if (dc.con.anfragen3("FOTOPUT", "IDEL", req, resp) != 0) {
			throw new RuntimeException(dc.con.getMessage());
		}
	}

	/**
	 * An empty icon when there is no photo or an empty array.
	 */
	public ImageIcon showFoto(ContextInvFoto context) {
		if (context.invFotoFileData == null || context.invFotoFileData.length == 0) {
			return new ImageIcon();
		}
		return new ImageIcon(context.invFotoFileData);
	}

    /**
     * Called on a tab change and after IRFR. Deals with pending movement changes first, then
     * points contextBewegungen at the movement context of the selected tab, created and loaded on
     * first use, or at null for other tabs. isTabInventarDaten ends false for movement, history
     * and asset tabs.
     */
    private void tabPaneChanged(ContextInv contextInv) throws Exception
    {
        // Bewegungsdaten geändert?
        if (contextInv.contextBewegungen != null
                && contextInv.contextBewegungen.dataChanged
                && !contextInv.contextBewegungen.isMuster)
        {
            // Frage, ob Bewegungsdaten gespeichert werden sollen
            int rc = JOptionPane.showConfirmDialog(
                    contextInv.getWindow().getDesktopPane(),
                    "\""+contextInv.contextBewegungen.dtaRubrik.data.bezeichnung.getContent().trim()+"\" wurde verändert. Sollen die Daten gespeichert werden?", 
                    "Änderungen speichern", 
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE);

            // CANCEL or closing reselects the movement tab and returns; YES saves unless fields
            // are in error; NO discards.
            switch (rc)
            {
                default:
                    contextInv.hash.put("PanelInv_TAB", 
                            contextInv.contextBewegungen.dtaRubrik.data.bezeichnung.getContent().trim());
                    return;

                case JOptionPane.YES_OPTION:
                    if (contextInv.contextBewegungen.getErrorComponentNames().size() > 0)
                    {
                        contextInv.hash.put("PanelInv_TAB", 
                                contextInv.contextBewegungen.dtaRubrik.data.bezeichnung.getContent().trim());
                        return;
                    }
                    handleContextInventarBewegungen("BSPE", contextInv.contextBewegungen);
                    break;

                case JOptionPane.NO_OPTION:
                    handleContextInventarBewegungen("BABR", contextInv.contextBewegungen);
                    break;
            }
        }
        
        // Wenn die Bewegungen noch nicht abgebrochen sind, dann tue genau das jetzt
        else if (contextInv.contextBewegungen != null 
                && contextInv.contextBewegungen.mode != 3
                && !contextInv.contextBewegungen.isMuster
                && contextInv.contextBewegungen.getErrorComponentNames().size() == 0)
        {
            // A movement tab left in new or edit mode without changes and without errors is
            // cancelled; template movements are kept.
            handleContextInventarBewegungen("BABR", contextInv.contextBewegungen);
        }
        
        // Standardmäßig erstmal wieder auf true setzen
        contextInv.isTabInventarDaten = true;

        // Prüfen, ob es sich um einen Bewegungstab handelt. 
        // Sollte das der Fall sein, dann übergib den korrekten Context an die GUI, ansonsten übernehme
        // keinen (null)
        boolean isBewegung = false;
        // The selected tab is known by the caption stored under PanelInv_TAB; the rubric with that
        // description decides.
        String tabPageName = (String)contextInv.hash.get("PanelInv_TAB");
        DtaRubrik rubrik = null;
        for (DtaRubrik actRubrik : contextInv.rubrikTabDatenSet)
        {
            rubrik = actRubrik;
            if (rubrik.data.bezeichnung.getContent().trim().equals(tabPageName))
            {
                if (rubrik.data.bewegung.isTrue())
                    isBewegung = true;
                break;
            }
        }
        
        if (isBewegung)
        {
            // For template items the movement tab holds one template row.
            boolean isMuster = Methods.isInTemplateRange(contextInv.inv.pKey.nummer.toString());
            
            // Bewegungscontainer vorhanden? 
            if (contextInv.rubrikBewegungContextMap.get(rubrik) != null)
            {
                // Prüfe, ob haupt- und untertyp noch übereinstimmen
                ContextInvBewegungen usedContextInvBewegungen = contextInv.rubrikBewegungContextMap.get(rubrik);
                // A cached movement context is reused only while main and sub type are unchanged;
                // otherwise a new one replaces it.
                if (usedContextInvBewegungen.hauptTyp.equals(contextInv.inv.data.hauptTyp.getContent())
                        && usedContextInvBewegungen.unterTyp.equals(contextInv.inv.data.unterTyp.getContent()))
                {
                    // Gefunden, wechsle in
                    contextInv.contextBewegungen = usedContextInvBewegungen;
                    updateFreeItemsContext(contextInv.contextBewegungen, false);
                    return;
                }
            }

            // Bewegungstab, also kein Inventar-Daten-Tab
            contextInv.isTabInventarDaten = false;
            
            // Initialisiere den Bewegungscontext für "rubrik"
            contextInv.contextBewegungen = new ContextInvBewegungen(dc, "inventarBewegungen.xml");
            contextInv.contextBewegungen.freeItems = new HashMap<String, FreeItem>();
            contextInv.contextBewegungen.contextInv = contextInv;
            contextInv.contextBewegungen.dtaRubrik = rubrik;
            
            // Der "lastAnfragen"-Key besteht aus dem Inventar-Key und der höchsten lfdnr
            contextInv.contextBewegungen.lastAnfragenKey = new DtaBewegungenPKey();
            contextInv.contextBewegungen.lastAnfragenKey.invPKey.copyFrom(contextInv.inv.pKey);
            contextInv.contextBewegungen.lastAnfragenKey.lfdnr.setContent(99999999);
            
            contextInv.contextBewegungen.isMuster = isMuster;
            
            updateFreeItemsContext(contextInv.contextBewegungen, false);
            // BMEH loads the first page; for templates a missing row is created with BNEU and an
            // existing one opened with BBEA.
            handleContextInventarBewegungen("BMEH", contextInv.contextBewegungen);
            if (contextInv.contextBewegungen.isMuster)
            {
                if (contextInv.contextBewegungen.bewegungen.size() == 0)
                    // Kein Muster vorhanden; ist nur eine neue Bewegung erlaubt
                    handleContextInventarBewegungen("BNEU", contextInv.contextBewegungen);
                else
                {
                    // Muster ist vorhanden
                    contextInv.contextBewegungen.selectedItem = contextInv.contextBewegungen.bewegungen.get(0);
                    handleContextInventarBewegungen("BBEA", contextInv.contextBewegungen);
                }
            }
            
            // Cached per rubric until IRFR clears the map.
            contextInv.rubrikBewegungContextMap.put(rubrik, contextInv.contextBewegungen);
            
            // FormelFunctions is set after loading, so BNEU and BBEA above ran before it.
            contextInv.contextBewegungen.formelFunctions = new FormelFunctions(serviceProvider, dc.user.getUser(), dc.user.getBuckr()).setInv(contextInv.inv);
        }
        
        // Spezialbehandlung für diverse Tabs
        else
        {
            // The history and asset tabs are no inventory data tabs either.
            if (tabPageName.equals("Historie"))
            {
                // Standardaktionen, zB. Anzeigen bzw. Bearbeiten zunächst mal deaktiveren
                contextInv.isTabInventarDaten = false;
            }
            else if (tabPageName.equals("Anlagegut"))
            {
                // Standardaktionen, zB. Anzeigen bzw. Bearbeiten zunächst mal deaktiveren
                contextInv.isTabInventarDaten = false;
            }
            
            contextInv.contextBewegungen = null;
        }
    }

    /**
     * Upload is offered except in display mode and only when photos are enabled.
     */
    public boolean isVisibleUplF(ContextInvFoto context)
    {
        if (context.contextInv.mode == 3)
            return false;
        return B2Parameter.getInstance().get("fotos.enabled", "true").equalsIgnoreCase("true");
    }

    /**
     * Delete is offered except in display mode and only while a photo is held.
     */
    public boolean isVisibleDltF(ContextInvFoto context)
    {
        if (context.contextInv.mode == 3)
            return false;
        if (context.invFotoFileData == null)
            return false;
        return true;
    }

    /**
     * The chosen file is shrunk by shrinkFoto through the progress bar; only a byte[] result
     * replaces the photo.
     */
    public void fotoUpload(ContextInvFoto context)
    {
        String fileName = FileDialog.execute(DialogController.getInstance().getRootPane(), "Import Foto", "Übernehmen", null, "|jpg|png|", 0);
        if (fileName != null)
        {
            B2ProgressBar pb = new B2ProgressBar("Foto hochladen", this, "shrinkFoto", new Object[] { fileName });
            pb.start();
            if (pb.getLastException() != null)
                context.getWindow().setStatusText(pb.getLastException().getMessage());
            else
                if (pb.getResult() instanceof byte[])
                    context.invFotoFileData = (byte[])pb.getResult();
        }
        else
            context.getWindow().setStatusText("Vorgang abgebrochen.");
    }
    
    public void fotoDownload(ContextInvFoto context)
    {
        // Suggested name: Foto_ plus mandant, booking circle, number and a timestamp.
        String fileName = "Foto_" + context.contextInv.inv.pKey.manHH.getMandant().trim() + "_" +
                                    context.contextInv.inv.pKey.manHH.getBucKr().trim() + "_" +
                                    context.contextInv.inv.pKey.nummer.toString().trim() + "_" +
                                    new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
        fileName = FileDialog.execute(dc.getParent(), "Foto herunterladen", "Download", fileName, "jpg;png", 0);
        if (fileName != null)
        {
            File file = new File(fileName);
            // An existing file is deleted after confirmation, before writing.
            if (file.exists())
            {
                int rc = JOptionPane.showConfirmDialog(context.getWindow().getDesktopPane(),
                                                       "Die Datei\n\n" + file.getAbsolutePath() + "\n\nexistiert bereits." +
                                                       "\n M\u00f6chten Sie die vorhandene Datei \u00fcberschreiben?",
                                                       "\u00dcberschreiben ?", JOptionPane.YES_NO_OPTION,
                                                       JOptionPane.QUESTION_MESSAGE);

                if (rc != JOptionPane.YES_OPTION)
                {
                    context.getWindow().setStatusText("Vorgang abgebrochen.");
                    return;
                }

                file.delete();
            }
            
            try
            {
                FileOutputStream fos = new FileOutputStream(file, false);
                try
                {
                    fos.write(context.invFotoFileData, 0, context.invFotoFileData.length);
                    fos.flush();
                }
                finally
                {
                    // The success text is set in finally, so after a write error the catch
                    // replaces it with the error message.
                    fos.close();
                    context.getWindow().setStatusText("Foto wurde heruntergeladen.");
                }
            } catch (FileNotFoundException e)
            {
                B2Protocol.getInstance().error(e);
                context.getWindow().setStatusText(e.getMessage());
            }
            catch (IOException e)
            {
                B2Protocol.getInstance().error(e);
                context.getWindow().setStatusText(e.getMessage());
           }
        }
        else
            context.getWindow().setStatusText("Vorgang abgebrochen.");
    }
    
    /**
     * Only the local copy is dropped; the server photo is deleted on the next saveInventar.
     */
    public void fotoDelete(ContextInvFoto context)
    {
        context.invFotoFileData = null;
    }

    /**
     * Rebuilds the movement columns when refresh is true or the item's types changed: the rubric's
     * definitions, filtered for templates, sorted by position and name, with fields no longer
     * defined removed from loaded rows. The template row is reloaded in every case.
     */
    private void updateFreeItemsContext(ContextInvBewegungen contextInvBewegungen, boolean refresh) throws Exception
    {
        // Arten (Haupt- und Untertyp) gewechselt?
        // Dann lade die Daten nach
        if (refresh
                ||  (!contextInvBewegungen.hauptTyp.equals(contextInvBewegungen.contextInv.inv.data.hauptTyp.toCompareString())
                     ||
                     !contextInvBewegungen.unterTyp.equals(contextInvBewegungen.contextInv.inv.data.unterTyp.toCompareString())))
        {
            // Aktualisiere Typen
            contextInvBewegungen.hauptTyp  = contextInvBewegungen.contextInv.inv.data.hauptTyp.toCompareString();
            contextInvBewegungen.unterTyp  = contextInvBewegungen.contextInv.inv.data.unterTyp.toCompareString();
            contextInvBewegungen.columSortedFreeItems = new TreeMap<String, FreeItem>();
            
            Map<String, FreeItem> fiMap = FidMethods.createFreeItems(dc.cacheManager, 
                        dc.user.getMandantString(), 
                        contextInvBewegungen.contextInv.inv.pKey.manHH.haushalt.getContent(), 
                        contextInvBewegungen.hauptTyp, 
                        contextInvBewegungen.unterTyp, 
                        contextInvBewegungen.dtaRubrik.pKey.rubrik.getContent());
            
            for (FreeItem fi : fiMap.values())
            {
                // Bei Mustern keine Felder mit Musterflag "N", keine Formeln und keine Werte2
                if (contextInvBewegungen.isMuster
                        && 
                        (fi.getMusterFlag().equals("N") || fi.getKategorie().equals("Formel") || fi.getKategorie().equals("Werte2")))
                    continue;
                
                // Sortierschlüssel aus Position (ohne Position: 1000) und Name
                B2DataElementKeyItem posKey = new B2DataElementKeyItem(4,'3','0',1,false,false);
                if (fi.getPosition() > 0)
                    posKey.fromExternalString(""+fi.getPosition());
                else
                    posKey.fromExternalString("1000");
                // Sort key: the position as a four-character key item, 1000 when the position is 0
                // or lower, followed by the field name; the TreeMap orders the columns by it.
                contextInvBewegungen.columSortedFreeItems.put(""+posKey+fi.getName(), fi);
            }
            
            // freeItems is filled in column order; entries from earlier types are not removed.
            for (String key : contextInvBewegungen.columSortedFreeItems.keySet())
            {
                FreeItem item = contextInvBewegungen.columSortedFreeItems.get(key);
                contextInvBewegungen.freeItems.put(item.getName(), item);
            }
            
            // Entferne alle falschen Elemente
            for (B3DataGroupItem row : contextInvBewegungen.bewegungen)
            {
                // _DTA_BEWEGUNGEN_ holds each row's key and is always kept.
                for (String fieldName : row.fieldNames())
                {
                    // Das Element ist nicht mehr in der Liste >> loeschen
                    if (contextInvBewegungen.freeItems.get(fieldName) == null
                        && !fieldName.equals("_DTA_BEWEGUNGEN_"))
                    {
                        row.deRegister(fieldName);
                    }
                }
            }
        }
        
        initBewegungMuster(contextInvBewegungen);
    }
    
    /**
     * Null when the field has no definition.
     */
    private FreeItem getFreeItem(ContextInvBewegungen contextInvBewegungen, String fieldName)
    {
        return contextInvBewegungen.freeItems.get(fieldName);
    }

    /**
     * Number of movement columns.
     */
    public int maxBewegungen(ContextInvBewegungen context)
    {
        return context.freeItems.size();
    }

    /**
     * idx indexes the column order of columSortedFreeItems.
     */
    public String bewegungColumnHeader(ContextInvBewegungen context, Integer idx)
    {
        return context.freeItems == null?"":((FreeItem)context.columSortedFreeItems.values().toArray()[idx]).getBezeichnung();
    }
    
    /**
     * idxS is a decimal string index into the column order.
     */
    public String bewegungColumnValue(ContextInvBewegungen context, B3DataGroupItem row, String idxS)
    {
        return row.getItemByFieldName(((FreeItem) context.columSortedFreeItems.values().toArray()[Integer.valueOf(idxS)]).getName()).toString().trim();
    }

    public String bewegungColumnValueTableAlign(ContextInvBewegungen context, String idxS)
    {
        // Numeric fields are right-aligned.
        if (((FreeItem)context.columSortedFreeItems.values().toArray()[Integer.valueOf(idxS)]).getDataType().equals("Zahlen"))
            return "RIGHT";
        return "LEFT";
    }

    public String bewegungColumnValueTableAlign(ContextInvBewegungen context, Integer idx)
    {
        if (((FreeItem)context.columSortedFreeItems.values().toArray()[idx]).getDataType().equals("Zahlen"))
            return "RIGHT";
        return "LEFT";
    }

    /**
     * A row's values in column order; empty for a null row.
     */
    public List<B2DataItem> getColumValues(ContextInvBewegungen contextInvBewegungen, B3DataGroupItem rowValue)
    {
        List<B2DataItem> result = new ArrayList<B2DataItem>();
        
        if (rowValue != null)
        {
            for (String key : contextInvBewegungen.columSortedFreeItems.keySet())
                result.add(rowValue.getItemByFieldName(contextInvBewegungen.columSortedFreeItems.get(key).getName()));
        }
        
        return result;
    }
    
    public B3DataGroupItem getBewegungenSelectedValue(ContextInvBewegungen contextInvBewegungen)
    {
        return contextInvBewegungen.selectedItem;
    }

    public void setBewegungenSelectedValue(ContextInvBewegungen contextInvBewegungen, B3DataGroupItem value)
    {
        contextInvBewegungen.selectedItem = value;
    }
    
    public String getColumName(ContextInvBewegungen contextInvBewegungen, B2DataItem columnValue)
    {
        return getFreeItem(contextInvBewegungen, columnValue.getFieldName()).getBezeichnung();
    }
    
    public String columKey(String text)
    {
        return text;
    }

    public String getColumKey(String text, B2DataItem columnValue)
    {
        return text + columnValue.getFieldName();
    }
    
    /**
     * Werte fields bind a value collection, all others a value map.
     */
    public Map<String,String> getBewegungComponentAttributes(ContextInvBewegungen contextInvBewegungen, B2DataElementItem columnValue)
    {
        FreeItem freeItem = getFreeItem(contextInvBewegungen, columnValue.getFieldName());
        if (freeItem.getKategorie().equals("Werte"))
            return Methods.getXmlComponentAttributesForFreeItem(freeItem, "$ctrl.$BewegungColumnValue($Context, @columnValue)", "$ctrl.$BewegungColumnWerteValuesCollection($Context, @columnValue)", false);
        else
            return Methods.getXmlComponentAttributesForFreeItem(freeItem, "$ctrl.$BewegungColumnValue($Context, @columnValue)", "$ctrl.$BewegungColumnWerteValuesMap($Context, @columnValue)", false);
    }
    
    public B2DataItem getBewegungColumnValue(ContextInvBewegungen contextInvBewegungen, B2DataElementItem originalValue)
    {
        return originalValue;
    }
    
    /**
     * A map value list is returned as is, an array becomes keys with null values, anything else an
     * empty map.
     */
    @SuppressWarnings("unchecked")
    public Map<String,Object> getBewegungColumnWerteValuesMap(ContextInvBewegungen contextInvBewegungen, B2DataElementItem columnValue)
    {
        Map<String,Object> result = new TreeMap<String,Object>();
        
        FreeItem freeItem = getFreeItem(contextInvBewegungen, columnValue.getFieldName());
        Object o = freeItem.getWerteVorrat(0, contextInvBewegungen.freeItems, contextInvBewegungen.contextInv.freeItems, contextInvBewegungen.formelFunctions);
        if (o instanceof Map)
            result = (Map<String,Object>)o;
        else if (o instanceof String[])
        {
            for (String value : (String[])o)
                result.put(value, null);
        }
        
        return result;
    }
    
    public List<String> getBewegungColumnWerteValuesCollection(ContextInvBewegungen contextInvBewegungen, B2DataElementItem columnValue)
    {
        FreeItem freeItem = getFreeItem(contextInvBewegungen, columnValue.getFieldName());
        return Arrays.asList((String[])freeItem.getWerteVorrat(contextInvBewegungen.formelFunctions));
    }
    
    /**
     * dataChanged is set only when an element value differs in compare form.
     */
    public void setBewegungColumnValue(ContextInvBewegungen contextInvBewegungen, B2DataElementItem originalValue, B2DataItem newValue)
    {
        if (newValue instanceof B2DataElementItem)
            if (!originalValue.toCompareString().equals(((B2DataElementItem)newValue).toCompareString()))
                contextInvBewegungen.dataChanged = true;
        originalValue.copyFrom(newValue);
    }

    public boolean isColumMode(ContextInvBewegungen contextInvBewegungen, B2DataItem value, String mode)
    {
        FreeItem freeItem = getFreeItem(contextInvBewegungen, value.getFieldName());
        if (mode.equals("Url"))
        {
            if (freeItem.getDataType().equals("Url"))
                return true;
            else
                return false;
        }
        if (mode.equals("Wert2MitBeschreibung"))
        {
            if (freeItem.getKategorie().equals("Werte2") && (freeItem.getWerteVorrat(0, contextInvBewegungen.freeItems, contextInvBewegungen.contextInv.freeItems, contextInvBewegungen.formelFunctions) instanceof Map))
                return true;
            else
                return false;
        }
        throw new RuntimeException("Mode '"+mode+"' wurde nicht gefunden!");
    }

    public boolean isBewegungDisplayValueExists(ContextInvBewegungen contextInvBewegungen, B2DataElementItem value)
    {
        if (getBewegungDisplayValue(contextInvBewegungen, value).toString().length() == 0)
            return false;
        else
            return true;
    }
    
    public String getBewegungDisplayValue(ContextInvBewegungen contextInvBewegungen, B2DataElementItem value)
    {
        FreeItem freeItem = getFreeItem(contextInvBewegungen, value.getFieldName());
        Object werteVorrat = freeItem.getWerteVorrat(0, contextInvBewegungen.contextInv.freeItems, contextInvBewegungen.freeItems, contextInvBewegungen.formelFunctions);

        if (werteVorrat instanceof Map)
        {
            String result = (String)((Map<?,?>)werteVorrat).get(value.toExternalString());
            if (result != null)
                return result;
        }
        return "";
    }
    
    public String getBewegungActionName(String actionStart, B2DataElementItem value)
    {
        if (actionStart.equals("BA-"))
            return (actionStart + value.toExternalString().trim());
        else
            if (actionStart.equals("BS-"))
                return (actionStart + value.getFieldName());
            else
                throw new RuntimeException("Action-Start '"+actionStart+"' wird nicht unterstützt!");
    }

    public boolean isStatus(String status, ContextInvBewegungen contextInvBewegungen, B2DataItem item)
    {
        if (status.equals("Selected"))
            return (contextInvBewegungen.selectedItem != null);
        else
            if (status.equals("ButtonVorhanden"))
            {
                if (contextInvBewegungen.isMuster)
                    return false;
                else
                    if (contextInvBewegungen.mode == 3
                            && !dc.user.granted(UserSession.ONLINE_AENDERN)
                            && contextInvBewegungen.lastAnfragenKey == null 
                            && contextInvBewegungen.mode == 3)
                    {
                        return false;
                    }
                    else
                        return true;
            }
            else
            {
                if (status.equals("MehrBtn"))
                    return ((contextInvBewegungen.lastAnfragenKey != null
                            && contextInvBewegungen.mode == 3));
                else
                    if (status.startsWith("BA-"))
                        return (status.length() > 3);
                    else
                    {
                        if (contextInvBewegungen.contextInv.mode != 3
                                && !contextInvBewegungen.isMuster)
                            return false;
                        if (status.equals("Bearbeiten"))
                        {
                            if (item != null)
                            {
                                FreeItem freeItem = getFreeItem(contextInvBewegungen, item.getFieldName());
                                // Felder mit Musterflag "H" sind bei Inventaren mit Muster nicht änderbar
                                if (contextInvBewegungen.contextInv.inv.data.invMuster.getContent().trim().length() != 0
                                            && freeItem.getMusterFlag().equals("H"))
                                    return false;
                                else
                                    if (freeItem.getKategorie().equals("Formel"))
                                        return false;
                                    else
                                        if (contextInvBewegungen.isMuster
                                                && contextInvBewegungen.contextInv.mode == 3)
                                            return false;
                                        else
                                            if (!dc.user.granted(UserSession.ONLINE_AENDERN))
                                                return false;
                                            else
                                                return (contextInvBewegungen.mode == 1
                                                            || contextInvBewegungen.mode == 2 
                                                                && contextInvBewegungen.dtaRubrik.data.aenderbar.isTrue());
                            }
                            else
                            {
                                return (contextInvBewegungen.mode == 1
                                            || contextInvBewegungen.mode == 2);
                            }
                        }
                        else
                            if (status.equals("AnzeigenNoApplet"))
                                return true;
                            else
                                if (status.equals("BearbeitenNoApplet"))
                                    return (contextInvBewegungen.mode == 1
                                                || contextInvBewegungen.mode == 2);
                                else
                                    if (status.equals("SuchenNoApplet"))
                                        return (contextInvBewegungen.mode == 1
                                                    || contextInvBewegungen.mode == 2 
                                                        && contextInvBewegungen.dtaRubrik.data.aenderbar.isTrue());
                                    else
                                        if (status.equals("NeuBtn"))
                                            return (contextInvBewegungen.mode == 3 && dc.user.granted(UserSession.ONLINE_AENDERN));
                                        else
                                            if (status.equals("BearbeitenBtn"))
                                                return (
                                                        contextInvBewegungen.mode == 3
                                                         && contextInvBewegungen.dtaRubrik.data.aenderbar.isTrue()
                                                         && contextInvBewegungen.selectedItem != null 
                                                         && dc.user.granted(UserSession.ONLINE_AENDERN));
                                            else
                                                if (status.equals("AnzeigenBtn"))
                                                    return (
                                                            contextInvBewegungen.mode == 3
                                                             && contextInvBewegungen.dtaRubrik.data.aenderbar.isFalse()
                                                             && contextInvBewegungen.selectedItem != null 
                                                             && dc.user.granted(UserSession.ONLINE_AENDERN));
                                                else 
                                                    if (status.equals("SpeichernBtn"))
                                                        return (
                                                                (!contextInvBewegungen.isMuster 
                                                                        && contextInvBewegungen.dtaRubrik.data.aenderbar.isTrue()
                                                                        && contextInvBewegungen.mode == 2) 
                                                                || contextInvBewegungen.mode == 1);
                                                    else
                                                        return false;
                    }
            }
    }

    /**
     * Liefert einen für die Oberfläche geeigneten Tabellennamen
     */
    public String getTabName(ContextInvBewegungen contextBewegungen) {
        return "tbl"+contextBewegungen.dtaRubrik.pKey.rubrik.getContent().trim();
    }

    ////////////////////////////////////////////////////////////////////////////
    // Bearbeitung aller Aktionen, die in einem Bewegungs-Dialog ausgeführt
    // werden sollen
    ////////////////////////////////////////////////////////////////////////////
    private void handleContextInventarBewegungen(String opecod, ContextInvBewegungen contextInvBewegungen) {
        // neue Bewegung
        if (opecod.equals("BNEU")) {
            contextInvBewegungen.mode = 1;
            DtaBewegungen dtaBewegungen = new DtaBewegungen();
            dtaBewegungen.pKey.invPKey.copyFrom(contextInvBewegungen.contextInv.inv.pKey);
            dtaBewegungen.pKey.rubrik.copyFrom(contextInvBewegungen.dtaRubrik.pKey.rubrik);
            if (contextInvBewegungen.selectedItem==null) {
                contextInvBewegungen.selectedItem = Methods.createNewBewegungGroupItem(contextInvBewegungen.freeItems.values(), dtaBewegungen, false);
            } else {
                contextInvBewegungen.selectedItem = Methods.createNewBewegungGroupItem(contextInvBewegungen.selectedItem, dtaBewegungen);
            }
            initNewGroupValueWithMuster(contextInvBewegungen, contextInvBewegungen.selectedItem, false);
            contextInvBewegungen.bewegungen.add(0, contextInvBewegungen.selectedItem);
            contextInvBewegungen.model = new XmlTableModel(contextInvBewegungen.bewegungen);
            return;
        }

        // Bewegung bearbeiten
        if (opecod.equals("BBEA")) {
            // zu wenig Berechtigung
            if (!dc.user.granted(UserSession.ONLINE_AENDERN)) {
                return;
            }
            contextInvBewegungen.mode = 2;
            contextInvBewegungen.orignalItem = new B3DataGroupItem();
            contextInvBewegungen.orignalItem.copyFrom(contextInvBewegungen.selectedItem);
            initNewGroupValueWithMuster(contextInvBewegungen, contextInvBewegungen.selectedItem, true);
            if (!contextInvBewegungen.orignalItem.isContentEqual(contextInvBewegungen.selectedItem)) {
                contextInvBewegungen.dataChanged = true;
            }
            return;
        }

        // Bearbeiten abbrechen
        if (opecod.equals("BABR")) {
            if (contextInvBewegungen.mode==2) {
                contextInvBewegungen.selectedItem.copyFrom(contextInvBewegungen.orignalItem);
                contextInvBewegungen.clearErrorComponent();
            } else if (contextInvBewegungen.mode==1) {
                contextInvBewegungen.bewegungen.remove(contextInvBewegungen.selectedItem);
                contextInvBewegungen.model = new XmlTableModel(contextInvBewegungen.bewegungen);
                contextInvBewegungen.selectedItem = null;
            }
            contextInvBewegungen.orignalItem = null;
            contextInvBewegungen.mode = 3;
            contextInvBewegungen.dataChanged = false;
            return;
        }

        if (opecod.equals("BSPE") || opecod.equals("BDEL")) {
        	if (opecod.equals("BSPE") && contextInvBewegungen.getErrorComponentNames().size() > 0) {
                return;
        	}
            B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putBewReq);
            B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putBewResp);
            DtaBewegungen bewegungen = new DtaBewegungen();
            bewegungen.copyFrom(contextInvBewegungen.selectedItem.getItemByFieldName("_DTA_BEWEGUNGEN_"));
            bewegungen.pKey.invPKey.copyFrom(contextInvBewegungen.contextInv.inv.pKey);
            bewegungen.pKey.rubrik.copyFrom(contextInvBewegungen.dtaRubrik.pKey.rubrik);
            contextInvBewegungen.selectedItem.deRegister("_DTA_BEWEGUNGEN_");
            req.getPKeyZeile(0).copyFrom(bewegungen);
            req.getDataZeile(0).copyFrom(contextInvBewegungen.selectedItem);
            int rc = dc.con.anfragen3("BEWPUT", opecod.equals("BDEL") ? "IDEL" : contextInvBewegungen.mode==1 ? "IWRT" : "IUPD", req, resp);
            contextInvBewegungen.selectedItem.registerItem("_DTA_BEWEGUNGEN_", bewegungen);
            if (rc==0) {    // Update erfolgreich
                if (opecod.equals("BDEL")) {    // Bewegung löschen
                    int idx = contextInvBewegungen.bewegungen.indexOf(contextInvBewegungen.selectedItem);
                    contextInvBewegungen.bewegungen.remove(contextInvBewegungen.selectedItem);
                    contextInvBewegungen.model = new XmlTableModel(contextInvBewegungen.bewegungen);
                    if (contextInvBewegungen.bewegungen.isEmpty()) {
                        contextInvBewegungen.selectedItem = null;
                    } else {
                        if (idx > contextInvBewegungen.bewegungen.size()-1) {
                            idx = contextInvBewegungen.bewegungen.size()-1;
                        }
                        contextInvBewegungen.selectedItem = contextInvBewegungen.bewegungen.get(idx);
                    }
                    return;
                }
                if (opecod.equals("BSPE")) {
                }
                contextInvBewegungen.mode = 3;
                DtaBewegungenPutResponse bewegungenPutResponse = new DtaBewegungenPutResponse();
                bewegungenPutResponse.copyFrom(resp.data);
                bewegungen.pKey.copyFrom(bewegungenPutResponse.bewegungenPKey);
                contextInvBewegungen.dataChanged = false;
            } else {        // Update fehlerhaft
            	bewegungen.pKey.copyFrom(bewegungen.pKey);
                if (rc==1) {
                    DtaBewegungenPutResponse bewegungenPutResponse = new DtaBewegungenPutResponse();
                    bewegungenPutResponse.copyFrom(resp.data);
                    B2DataItem errorDataItem = contextInvBewegungen.selectedItem.getItemByFieldName(bewegungenPutResponse.fehlerFeldname.getContent().trim());
                    if (errorDataItem instanceof B2DataElementItem) {   // B2DataElementItem
                    	((B2DataElementItem)errorDataItem).setFAttribut('X');
                    } else {    // B3DataGroupItem
                        for (String multiName : ((B3DataGroupItem)errorDataItem).fieldNames()) {
                            B2DataElementItem errorMultDataItem = (B2DataElementItem)((B3DataGroupItem)errorDataItem).getItemByFieldName(multiName);
                            errorMultDataItem.setFAttribut('X');
                        }
                    }
                }
                throw new RuntimeException(dc.con.getMessage());
            }

            return;
        }

        if (opecod.equals("BMEH")) {
            B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryBewReq);
            B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryBewResp);
            B3DataGroupItem sourceRowValue = Methods.createNewBewegungGroupItem(contextInvBewegungen.freeItems.values(), null, false);
            DtaBewegungen dtaBewegungen = new DtaBewegungen();
            dtaBewegungen.pKey.copyFrom(contextInvBewegungen.lastAnfragenKey);
            dtaBewegungen.pKey.rubrik.copyFrom(contextInvBewegungen.dtaRubrik.pKey.rubrik);
            sourceRowValue.registerItem("_bewegungen", dtaBewegungen);
            req.sKey.copyFrom(sourceRowValue);
            if (dc.con.anfragen3("BEWQRY", "IQRY", req, resp) == 0) {
                for (int i = 0; i < resp.count.getContent(); i++) {
                    contextInvBewegungen.bewegungen.add(resp.getZeile(i));
                }
                contextInvBewegungen.model = new XmlTableModel(contextInvBewegungen.bewegungen);
                if (resp.count.getContent() == 0 || resp.count.getContent() < resp.zeile.length) {
                    contextInvBewegungen.lastAnfragenKey = null;
                } else {
                	DtaBewegungen lastBewegung = (DtaBewegungen)resp.getZeile(resp.count.getContent() - 1).getItemByFieldName("_DTA_BEWEGUNGEN_");
                    contextInvBewegungen.lastAnfragenKey.copyFrom(lastBewegung.pKey);
                }
            }
            // ermittle jetzt noch die Anzahl der Bewegungen
            if (contextInvBewegungen.lastAnfragenKey!=null) {   // Anzahl erfragen
                resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
                if (dc.con.anfragen3("BEWQRY", "CNT", req, resp) != 0) {
                    throw new RuntimeException(dc.con.getMessage());
                }
                if (resp.count.getContent()==1) {
                    contextInvBewegungen.recordCount = ((DtaCountData)resp.zeile[0]).count.getContent();
                }
            } else {    // sonst ist die Liste bereits vollständig
                contextInvBewegungen.recordCount = contextInvBewegungen.bewegungen.size();
            }
        }

        // wenn der Anfang mit BA- beginnt, versucht B2Utils die Url zu starten
        if (opecod.startsWith("BA-")) {
            String reason = null;
            try {
                if (B2Utils.exec(B2Protocol.getLogLevel(), new String[]{"explorer", String.format("\"%s\"", opecod.substring(3))}, false) != 0) {
                    reason = "unbekannt";
                }
            } catch (Exception e) {
                reason = e.getMessage();
            }
            if (reason != null) {
                JOptionPane.showConfirmDialog(contextInvBewegungen.getWindow().getDesktopPane(), "Die Url kann nicht angezeigt werden.\n\nGrund: " + reason, "URL öffnen", JOptionPane.CLOSED_OPTION, JOptionPane.ERROR_MESSAGE);
            }
        }

        // wenn der Anfang mit BS- beginnt, wird der Suffix der Name eines Feldes
        // diesen können wir befüllen
        if (opecod.startsWith("BS-")) {
            FileDialog.setDefaultDirectory(null);
            String source = FileDialog.execute(DialogController.getInstance().getRootPane(), "Url", "Übernehmen", "");
            if (source != null) {
                B2DataElementItem item = (B2DataElementItem) contextInvBewegungen.selectedItem.getItemByFieldName(opecod.substring(3));
                item.fromExternalString(source);
            }
        }

    }

    public void initBewegungMuster(ContextInvBewegungen contextInvBewegungen) {
        contextInvBewegungen.musterItem = null;
        if (contextInvBewegungen.contextInv.inv.data.invMuster.getContent().trim().length() == 0) {
            return;
        }
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryBewReq);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryBewResp);
        B3DataGroupItem sourceRowValue = Methods.createNewBewegungGroupItem(contextInvBewegungen.freeItems.values(), null, true);
        DtaBewegungen dtaBewegungen = new DtaBewegungen();
        dtaBewegungen.pKey.invPKey.copyFrom(contextInvBewegungen.contextInv.inv.pKey);
        dtaBewegungen.pKey.lfdnr.setContent(2);
        dtaBewegungen.pKey.invPKey.nummer.copyFrom(contextInvBewegungen.contextInv.inv.data.invMuster);
        dtaBewegungen.pKey.rubrik.copyFrom(contextInvBewegungen.dtaRubrik.pKey.rubrik);
        sourceRowValue.registerItem("_bewegungen", dtaBewegungen);
        req.sKey.copyFrom(sourceRowValue);
        if (dc.con.anfragen3("BEWQRY", "IQRY", req, resp) != 0
                || resp.count.getContent() <= 0) {
            return;
        }
        contextInvBewegungen.musterItem = resp.getZeile(0);
    }

    private void initNewGroupValueWithMuster(ContextInvBewegungen contextInvBewegungen, B3DataGroupItem selectedItem, boolean onlyHardValues) {
        if (contextInvBewegungen.contextInv.inv.data.invMuster.getContent().trim().length() == 0
                || contextInvBewegungen.musterItem == null) {
            return;
        }
        for (FreeItem freeItem : contextInvBewegungen.freeItems.values()) {
            if (freeItem.getMusterFlag().equals("N") || (onlyHardValues && !freeItem.getMusterFlag().equals("H"))) {
                continue;
            }
            B2DataItem source = selectedItem.getItemByFieldName(freeItem.getName());
            B2DataItem destination = contextInvBewegungen.musterItem.getItemByFieldName(freeItem.getName());
            if (source != null && destination != null) {
                source.copyFrom(destination);
            }
        }
    }

    public String getRubrikName(DtaRubrik dtaRubrik) {
        return dtaRubrik.data.bezeichnung.toString().trim();
    }

/////////////////////////////////////////////////////////////////////////////////////
// Druckdialog
/////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Prüfe, ob die angegebene Rubrik bereits ausgewählt ist 
	 */
    public boolean isDruckRubrik(ContextInvDruckauswahl context, DtaRubrik rubrik) {
        return context.selectedRubriken.contains(rubrik);
    }

	/**
	 * Setze oder lösche eine Rubrik als ausgewählt
	 */
    public void setDruckRubrik(ContextInvDruckauswahl context, DtaRubrik rubrik, boolean value) {
        if (value) {
            context.selectedRubriken.add(rubrik);
        } else {
            context.selectedRubriken.remove(rubrik);
        }
    }

	/**
	 * Erstelle ein Stammblatt für alle Inventare in der Liste aus ContextInvDruckauswahl
	 */
    public void druckeStammblaetter(B2ProgressBar sender, Object params[]) {
        ContextInvDruckauswahl context = (ContextInvDruckauswahl) params[0];
        boolean isFotoSelected=  context.selectedRubriken.contains(ContextInvDruckauswahl.fotoRubrik);
        boolean isHistorySelected=  context.selectedRubriken.contains(ContextInvDruckauswahl.historyRubrik);
        boolean isAnlagegutSelected=  context.selectedRubriken.contains(ContextInvDruckauswahl.anlagegutRubrik);

        sender.setProgressRange(0, context.inventarList.size());
        sender.setProgressValue(0);
        if (context.inventarList.size()==1) {
            new Preview().execute(null, "Stammblatt-"+context.inventarList.get(0).pKey.nummer.toString(), 1, 1, -1, new LayoutInvBlatt(sender, context.inventarList, context.selectedRubriken,
                    isHistorySelected, isAnlagegutSelected, isFotoSelected));
        } else {
            new Preview().execute(null, "Stammblätter", 1, 1, -1, new LayoutInvBlatt(sender, context.inventarList, context.selectedRubriken,
                    isHistorySelected, isAnlagegutSelected, isFotoSelected));
        }
    }



///////////////////////////////////////////////////////////////////////////////////////
// Anpassung der Fotogröße
///////////////////////////////////////////////////////////////////////////////////////
    public byte[] shrinkFoto(B2ProgressBar sender, Object params[]) throws Exception {
        return Methods2.shrinkFoto(Files.readAllBytes(new File((String)params[0]).toPath()), sender::isCancelled);
    }

////////////////////////////////////////////////////////////////////////////
// ausgewählte Inventare löschen
////////////////////////////////////////////////////////////////////////////
    public String loescheInventare(B2ProgressBar sender, Object params[]) {

        String result = null;
        ContextInvQry contextInvQry = (ContextInvQry) params[0];
        Vector<DtaInv> selectedItems = contextInvQry.scrollPanel.getAllSelectedItems();
        int delCount = selectedItems.size();
        int counter = 0;
        sender.setProgressRange(0, delCount);
        for (DtaInv dtaInv : selectedItems) {
            B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putInvReq);
            ((DtaInvPKey) req.getPKeyZeile(0)).copyFrom(dtaInv.pKey);
            int rc = dc.con.anfragen3("INVPUT", "IDEL", req, null);
            result = dc.con.getMessage();
            if (rc == 0) {
                deleteFoto(dtaInv.pKey);
                DialogController.getInstance().removeFromInventarStack(dtaInv.pKey.nummer.toString());
                // auch im Stapel entfernen
                Stapel.getInstance().remove(dtaInv, Zuordnung.fromString(contextInvQry.zuordnung.getContent()));
                if (Methods.isInTemplateRange(dtaInv.pKey.nummer.toString())) {
                    Map<String, DtaInv> m = getMuster(dc.con, dtaInv.pKey.manHH.mandant.toString(), dtaInv.pKey.manHH.haushalt.toString(), dtaInv.data.hauptTyp.toString(), dtaInv.data.unterTyp.toString(), false);
                    m.remove(dtaInv.pKey.nummer.toString());
                }
                // aus der Ergebnisliste entfernen
                contextInvQry.result.remove(dtaInv);
                contextInvQry.deleteItems.remove(dtaInv);
                contextInvQry.scrollPanel.setSelectedItem(dtaInv);
                contextInvQry.listedRecordCount--;
                contextInvQry.totalRecordCount--;
            } else {
                return dc.con.getMessage();
            }
            counter++;
            sender.setProgressValue(counter);
        }
        if (delCount>1) {
            result = delCount+" Inventargüter gelöscht.";
        }
        return result;
    }

	/**
	 * Liest ein Inventar vom Server; liefert null, wenn die Anfrage fehlschlägt.
	 */
	public static DtaInv getInventar(B2Connection con, DtaInvPKey dtaInvPKey) {
        B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvReq);
        B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvResp);
        ((DtaInvPKey)req.pKey).copyFrom(dtaInvPKey);
        DtaInv result = null;
        if (con.anfragen3("INVGET", "IANZ", req, resp) == 0) {
        	result = new DtaInv();
            result.copyFrom(resp.data);
        } 
    	return result;
	}

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // aufgefangene globale KeyPress-Events
    ///////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onKeyEvent(Stack<B2DialogContext> contextStack, KeyEvent e) {
        if (e.getID()==KeyEvent.KEY_PRESSED && !e.isConsumed() && e.getKeyCode()==KeyEvent.VK_ESCAPE) {
            // speziell für JComboboxen
            if (e.getSource() instanceof JComboBox && ((JComboBox)e.getSource()).isPopupVisible()) {
                return false;
            }
            // Wir horchen, ob wir uns in einem Inventarfenster befinden und ob einer der Dialoge
            // für die Bearbeitung offen ist.
            if (contextStack.peek() instanceof ContextInv) {
                ContextInv contextInv = (ContextInv)contextStack.peek();
                if (contextInv.contextBewegungen!=null && !contextInv.contextBewegungen.isMuster && (contextInv.contextBewegungen.mode==2 || contextInv.contextBewegungen.mode==1)) {
                    B2ActionQueue.getInstance().addAndExecute(new B2Action(contextStack.peek(), "BABR", null));
                    e.consume();
                    return true;
                }
            }
        }

        return super.onKeyEvent(contextStack, e);
    }

}
