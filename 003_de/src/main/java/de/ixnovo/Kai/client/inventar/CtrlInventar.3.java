package de.ixnovo.Kai.client.inventar;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2ProgressBar;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.FileDialog;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.cache.AnlTableauFieldCache;
import de.ixnovo.Kai.cache.BereichCache;
import de.ixnovo.Kai.cache.EtageCache;
import de.ixnovo.Kai.cache.GebaeudeCache;
import de.ixnovo.Kai.cache.HTypenCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.OrgeinheitCache;
import de.ixnovo.Kai.cache.RaumCache;
import de.ixnovo.Kai.cache.RubrikCache;
import de.ixnovo.Kai.cache.UTypenCache;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.client.anl.ContextAnlDlg;
import de.ixnovo.Kai.client.anl.ContextAnlQry;
import de.ixnovo.Kai.client.anl.CtrlAnl;
import de.ixnovo.Kai.client.barcodes.ContextBarcodes;
import de.ixnovo.Kai.client.barcodes.CtrlBarcodes;
import de.ixnovo.Kai.client.filter.ContextFilterQry;
import de.ixnovo.Kai.client.filter.ContextRubrikAuswahl;
import de.ixnovo.Kai.client.freeitemsdef.FidMethods;
import de.ixnovo.Kai.client.layoutdef.ContextLayoutDefQry;
import de.ixnovo.Kai.client.sammelInventar.ContextSammelInventar;
import de.ixnovo.Kai.client.sammelInventar.CtrlSammelInventar;
import de.ixnovo.Kai.client.select.ContextSelect;
import de.ixnovo.Kai.data.DtaAnlTab;
import de.ixnovo.Kai.data.DtaAnlTabField;
import de.ixnovo.Kai.data.DtaBereich;
import de.ixnovo.Kai.data.DtaEtage;
import de.ixnovo.Kai.data.DtaGebaeude;
import de.ixnovo.Kai.data.DtaHType;
import de.ixnovo.Kai.data.DtaHis;
import de.ixnovo.Kai.data.DtaHisSKey01;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvData;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaInvSammelPKey;
import de.ixnovo.Kai.data.DtaInvSammelPutData;
import de.ixnovo.Kai.data.DtaInvSammelPutRequest;
import de.ixnovo.Kai.data.DtaInvSammelPutResponse;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaOrgEinheit;
import de.ixnovo.Kai.data.DtaRaum;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.data.DtaUType;
import de.ixnovo.Kai.filterCtrl.DtaFilter;
import de.ixnovo.Kai.filterCtrl.FilterCtrl;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;
import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.Kai.freeItems.FormelParser;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.ManBuckrMode;
import de.ixnovo.Kai.shared.enumeration.SuchArt;
import de.ixnovo.Kai.shared.enumeration.Zuordnung;
import de.ixnovo.Kai.utils.DatePicker;
import de.ixnovo.Kai.utils.Stapel;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CtrlInventar extends SubCtrl {

    @Autowired private ServiceProvider serviceProvider;

    @Override
    public boolean handleContext(String opecod, B2DataItem currentDataItem, Stack<B2DialogContext> contextStack) throws Exception {
        GebaeudeCache gebaeudeCache = dc.cacheManager.get(GebaeudeCache.class);
        EtageCache etageCache = dc.cacheManager.get(EtageCache.class);
        RaumCache raumCache = dc.cacheManager.get(RaumCache.class);
        OrgeinheitCache orgeinheitCache = dc.cacheManager.get(OrgeinheitCache.class);
        BereichCache bereichCache = dc.cacheManager.get(BereichCache.class);
        HTypenCache hTypenCache = dc.cacheManager.get(HTypenCache.class);
        UTypenCache uTypenCache = dc.cacheManager.get(UTypenCache.class);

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
            if (opecod.equals("SAOK") || opecod.equals("SAABR")) {
                if (opecod.equals("SAOK")) {
                    contextInvSammelAbfrage.isMitInvnr = !contextInvSammelAbfrage.isFortlaufend;
                    if (contextInvSammelAbfrage.isAnzahl) {
                        if (contextInvSammelAbfrage.anzahl.getContent() < 1) {
                            contextInvSammelAbfrage.getWindow().setStatusText("Anzahl erforderlich.");
                            contextInvSammelAbfrage.anzahl.setFAttribut('X');
                            return true;
                        }
                        if (contextInvSammelAbfrage.isMitInvnr || contextInvSammelAbfrage.isMitFremdsl) {
                            contextInvSammelAbfrage.getWindow().popContext();
                            contextInvSammelAbfrage.getWindow().pushContext(new ContextSammelInventar());
                            return true;
                        } else {
                            DtaInvPKey key = contextInvSammelAbfrage.dtaInv.pKey;
                            DtaInvData data = contextInvSammelAbfrage.dtaInv.data;
                            Map<String, DtaRubrik> rubriken = dc.cacheManager.get(RubrikCache.class).getAll(key.manHH, CacheFilterModes.FLAT);
                            // freifelder jetzt sichern
                            data.freeItemsData.setContent(FreeItem.freeItemsToXMLString(contextInvSammelAbfrage.freeItems, rubriken));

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
                            while (goOn) {
                                if (len != 32767) goOn = false;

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
                                datenReq = Arrays.copyOfRange(alleDaten, pos, pos + len);
                                ((DtaInvSammelPutRequest)req.getDataZeile(0)).daten.setByteContent(datenReq, len);
                                returnCode = dc.con.anfragen3("INVPUT", "IWRS", req, resp);
                                if (goOn && returnCode != 0) throw new RuntimeException(dc.con.getMessage());
                                dtaInvSammelPutResponse = (DtaInvSammelPutResponse) resp.data;
                                fileName = dtaInvSammelPutResponse.tempFileName.getContent();

                                pos += len;
                                len = Math.min(32767, alleDaten.length - pos);
                            }

                            if (returnCode == 0) {
                                for (int i = 0; i < dtaInvSammelPutResponse.nummern.nummern.size(); i++) {
                                    DtaInv dtaInv = (DtaInv) contextInvSammelAbfrage.dtaInv.clone();
                                    dtaInv.pKey.nummer.copyFrom(dtaInvSammelPutResponse.nummern.nummern.get(i));
                                    contextInvSammelAbfrage.inventarList.add(dtaInv);
                                }
                                contextInvSammelAbfrage.getWindow().setStatusText(dc.con.getMessage());
                                contextInvSammelAbfrage.getWindow().popContext();
                                contextInvSammelAbfrage.getWindow().popContext();
                            } else if (returnCode == 99) {
                                contextInvSammelAbfrage.getWindow().setStatusText(dc.con.getMessage());
                                contextInvSammelAbfrage.getWindow().popContext();
                                contextInvSammelAbfrage.getWindow().popContext();
                            } else {
                                contextInvSammelAbfrage.getWindow().popContext();
                                ContextSammelInventar contextSammelInventar = new ContextSammelInventar();
                                contextSammelInventar.fehler = new HashMap<>();
                                contextSammelInventar.inventarList = new ArrayList<>();
                                for (int i = 0; i < dtaInvSammelPutResponse.nummern.nummern.size(); i++) {
                                    DtaInv dtaInv = (DtaInv) contextInvSammelAbfrage.dtaInv.clone();
                                    dtaInv.pKey.nummer.copyFrom(dtaInvSammelPutResponse.nummern.nummern.get(i));
                                    contextSammelInventar.inventarList.add(dtaInv);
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
                        ContextInv contextInv = (ContextInv) (contextInvSammelAbfrage.getWindow().peekContext());
                        contextInv.sammelList.add(contextInv.inv);
                        contextInv.sammelListFoto.add(contextInv.contextInvFoto.invFotoFileData);
                        // Um die Eingaben der Sammelpositionen zu behalten (fuer Uebernahme in 0) muessen
                        // erzeugte Inventare verschiedene Objekte ergeben. Jedenfalls *.data
                        contextInv.inv = (DtaInv) contextInv.inv.clone();
                        if (contextInv.contextInvFoto.invFotoFileData != null)
                            contextInv.contextInvFoto.invFotoFileData = contextInv.contextInvFoto.invFotoFileData.clone();
                        contextInv.inv.pKey.nummer.setContent("");   // Inventarnummer loeschen
                        contextInv.inv.data.fremdschluessel.setContent("");   // Fremdschluessel loeschen
                        contextInv.getWindow().setStatusText("Inventargut zum Speichern vorgemerkt.");
                    }
                } else {
                    contextInvSammelAbfrage.getWindow().popContext();
                }
                return true;
            }
        } else if (contextStack.peek() instanceof ContextInv) {
            /*
                ContextInv
             */
            ContextInv contextInv = (ContextInv) contextStack.peek();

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
                        if (contextInv.contextInvSammelAbfrage == null) {
                            contextInv.contextInvSammelAbfrage = new ContextInvSammelAbfrage();
                            contextInv.contextInvSammelAbfrage.isFortlaufend = contextInv.isSammelNummernvergabeAutomatischMoeglich;
                        }
                        contextInv.contextInvSammelAbfrage.isMitFremdsl = !contextInv.inv.data.fremdschluessel.isContentEmpty();
                        contextInv.getWindow().pushContext(contextInv.contextInvSammelAbfrage);
                    }
                }
                return true;
            } else if (opecod.equals("IWSS")) {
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
                byte[] oldInvFoto = contextInv.sammelListFoto.get(contextInv.sammelListFoto.size() - 1);
                contextInv.sammelList.remove(contextInv.sammelList.size() - 1);
                contextInv.sammelListFoto.remove(contextInv.sammelListFoto.size() - 1);
                contextInv.inv.copyFrom(oldDtaInv);
                contextInv.contextInvFoto.invFotoFileData = oldInvFoto;
                contextInv.freeItems = FidMethods.getFreeItems(dc.cacheManager, contextInv.inv, null);
                return true;
            } else if (opecod.equals("CNOA")) {
                /*
                    Anlagenkopplung -> keine Koppeldaten
                 */
                if (contextInv.inv.data.noaAnlBu.isTrue()) {
                    contextInv.inv.data.applid.setContent("");
                    contextInv.inv.data.anlkey.setContent("");
                }
                contextInv.contextAnlPKey.mode = 3;
            } else if (opecod.equals("CANA")) {
                /*
                    Anlagenkopplung -> hat Koppeldaten
                 */
                if (contextInv.hasAnlZuo.isTrue()) {
                    contextInv.inv.data.noaAnlBu.setFalse();
                    contextInv.inv.data.applid.fromExternalString(AnlBuProxy.getInstance().getApplID());
                    contextInv.inv.data.anlkey.setContent("");
                    contextInv.inv.data.iskoppelnummer.setFalse();
                    contextInv.contextAnlPKey.mode = 1;
                } else {
                    contextInv.inv.data.applid.setContent("");
                    contextInv.inv.data.anlkey.setContent("");
                    contextInv.inv.data.iskoppelnummer.setFalse();
                    contextInv.contextAnlPKey.mode = 3;
                }
            } else if (opecod.equals("IWRT") || opecod.equals("IUPD")) {
                if (saveInventar(opecod, contextInv) == 0) {
                    if (!Methods.isInTemplateRange(contextInv.inv.pKey.nummer.toString()) && opecod.equals("IWRT")) {
                        /*
                            Direktetikette drucken. Dazu wird die angezeigte Nummer benutzt.
                         */
                        CtrlBarcodes.printDirektEtikett(contextInv);
                    }

                    contextInv.origInv = null; // zum Vergleich, ob Daten geaendert wurden
                    contextInv.origFreeItems = null;
                    if (! "UP".equals(contextInv.getAction().getActionCode())) contextInv.getWindow().popContext();
                } else {
                    if ("UP".equals(contextInv.getAction().getActionCode())) throw new Exception(dc.con.getMessage());
                }
            } else if (opecod.equals("IWRI") || opecod.equals("IUPI") || opecod.equals("IUPN")) {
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
                B3MessageQryRequest req = AnlBuProxy.getInstance().createQryReq(contextInv.contextAnlSKey.mAtf);
                B3MessageQryResponse resp = AnlBuProxy.getInstance().createQryResp();
                if (AnlBuProxy.getInstance().anfragen3("ANLQRY", "IQRY", req, resp) == 0) {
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
                        contextInv.showPopupAnlagenSuche = false;
                    } else {
                        contextInv.getWindow().setStatusText("Keine Daten gefunden.");
                    }
                } else {
                    contextInv.getWindow().setStatusText(AnlBuProxy.getInstance().getMessage());
                }
            } else if (opecod.equals("JIFC")) {
                contextInv.showPopupAnlagenSuche = false;
                if (contextInv.contextAnlDlg != null) {
                    contextInv.contextAnlDlg.contextAnlInfo = null;
                }
            } else if (opecod.equals("IAEN")) {
                /*
                    Aenderungen
                 */
                contextInv.mode = 2;
                contextInv.origInv = new DtaInv();
                contextInv.origInv.copyFrom(contextInv.inv);
                contextInv.oldInv = new DtaInv();
                contextInv.oldInv.copyFrom(contextInv.inv);
                contextInv.formelParser.init(contextInv.freeItems, contextInv.formelFunctions.setInv(contextInv.inv));
                contextInv.formelParser.computeAllFormeln(false);
                initMusterFelder(contextInv);
                if (contextInv.contextAnlPKey != null) {
                    contextInv.contextAnlPKey.mode = 3;
                    if (contextInv.mode == 2 && !contextInv.inv.data.applid.isContentEmpty()) {
                        contextInv.contextAnlPKey.mode = 1;
                    }
                }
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
                contextInv.formelParser.computeAllFormeln(false);

                if (opecod.equals("ISHTYP")) {
                    contextInv.inv.data.unterTyp.setContent("");
                    initUnterTyp(contextInv);
                }

                contextInv.mMuster = getMuster(dc.con, dc.user.getMandantString(), dc.user.getBucKreisString(), contextInv.inv.data.hauptTyp.toString(), contextInv.inv.data.unterTyp.toString(), contextInv.mode == 1);
                if (contextInv.mMuster.size() == 0) contextInv.inv.data.invMuster.setContent(""); // Notbremse
                if (contextInv.musInv == null || !contextInv.musInv.inv.pKey.nummer.isContentEqual(contextInv.inv.data.invMuster))
                    initMusterFelder(contextInv);

                initRubrikenTabDatenMap(contextInv);
            } else if (opecod.equals("ISMUS")) {
                /*
                    Muster wurde geaendert
                 */
                if (contextInv.musInv == null || !contextInv.musInv.inv.pKey.nummer.isContentEqual(contextInv.inv.data.invMuster)) {
                    initMusterFelder(contextInv);
                    initUnterTyp(contextInv);
                    if (contextInv.updateMode == 1) initGebaeude(contextInv);
                    initOrgeinheit(contextInv);
                    if (contextInv.contextBewegungen != null) initBewegungMuster(contextInv.contextBewegungen);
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
                contextInv.inv.data.raum.setContent("");
                initEtage(contextInv);
            } else if (opecod.equals("ISET")) {
                /*
                    Etage wurde geaendert
                 */
                contextInv.inv.data.raum.setContent("");
                initRaum(contextInv);
            } else if (opecod.equals("ISOR")) {
                /*
                    Org.-Einheit wurde geaendert
                 */
                contextInv.inv.data.bereich.setContent("");
                initBereich(contextInv);
            } else if (opecod.equals("ABKZ")) {
                /*
                    Abgangsdatum
                 */
                if (!contextInv.inv.data.kzAbgang.toString().equals("A")) {
                    contextInv.inv.data.datumAbgang.setContent("");
                } else {
                    if (contextInv.inv.data.datumAbgang.isContentEmpty()) contextInv.inv.data.datumAbgang.copyFrom(contextInv.origInv.data.datumAbgang);
                }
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
                    if (!currentDataItem.toString().trim().toUpperCase().startsWith("HTTP")) {
                        List<String> tokenList = Collections.list(new StringTokenizer(currentDataItem.toString().trim(), " ")).stream().map(token -> (String) token).sorted(Collections.reverseOrder()).toList();
                        StringBuilder fileName = new StringBuilder();
                        List<String> paramList = new ArrayList<>();
                        fileName.append(currentDataItem.toString().trim());
                        for (String token: tokenList) {
                            if (new File(fileName.toString()).exists()) break;
                            int p = fileName.length() - token.length() - 1;
                            if (p < 0) break;
                            fileName.delete(fileName.length() - token.length() - 1, fileName.length());
                            paramList.add(0, token);
                        }
                        paramList.add(0, fileName.toString());
                        if (new File(fileName.toString()).exists()) {
                            if (B2Utils.exec(B2Protocol.getInstance().getLevel(), paramList.toArray(new String[0]), false, false) != 0) {
                                paramList.add(0, System.getProperty("os.name", "").equalsIgnoreCase("linux") ? "xdg-open" : "explorer");
                                B2Utils.exec(B2Protocol.getInstance().getLevel(), paramList.toArray(new String[0]), false, false);
                            }
                        } else {
                            contextInv.getWindow().setStatusText("Datei oder Verzeichnis nicht vorhanden.");
                        }
                    } else {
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

            if (contextInv.mode != 3) {
                if (contextInv.contextAnlPKey != null && contextInv.inv.data.applid.toString().equals(AnlBuProxy.getInstance().getApplID()) && contextInv.inv.data.iskoppelnummer.isFalse()) {
                    contextInv.inv.data.anlkey.setContent(CtrlAnl.map2Key(contextInv.contextAnlPKey.mAtf));
                }

                /*
                    Dialog hat sich geaendert. Neuberechnung stattfinden
                 */
                if (hasInvChanged(contextInv.inv, contextInv.freeItems, contextInv.oldInv, contextInv.oldFreeItems, contextInv.contextInvFoto.invFotoFileData, contextInv.contextInvFoto.origInvFotoFileData)) {
                    contextInv.formelParser.computeAllFormeln(false);
                    /*
                        Freifelder-Werte kopieren
                     */
                    contextInv.oldInv.copyFrom(contextInv.inv);
                    for (Iterator it = contextInv.freeItems.keySet().iterator(); it.hasNext(); ) {
                        String fiName = it.next().toString();
                        FreeItem fi = contextInv.freeItems.get(fiName);
                        if (contextInv.oldFreeItems.containsKey(fiName)) {
                            FreeItem fiOld = contextInv.oldFreeItems.get(fiName);

                            try {
                                fiOld.setStringValue(fi.getStringValue());
                            } catch (Exception e) {
                                /*
                                    das alte Freifeld enthaelt ungueltige Daten. Die Daten werden ignoriert, wenn es
                                    sich um ein Formelfeld handelt. Sie muessen (nochmal) korrigiert werden, wenn es
                                    sich um ein Nicht-Formelfeld handelt.
                                 */
                                if (!fiOld.getKategorie().equals("Formel")) {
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

            if (contextInv.mode == 3 && contextInv.contextBewegungen != null && contextInv.contextBewegungen.mode != 3) {
                // nur falls ContextBewegungen gerade im Aenderungs-Modus ist!!

                // nur die Felder setzen
                for (FreeItem freeItem : contextInv.contextBewegungen.freeItems.values()) {
                    freeItem.getDataItem().copyFrom(contextInv.contextBewegungen.selectedItem.getItemByFieldName(freeItem.getName()));
                }

                /*
                    Formelfelder in Bewegungen zusammen mit den Inventar-Freifeldern berechnen.
                 */
                Map<String, FreeItem> calcFreeItems = new HashMap<>();
                calcFreeItems.putAll(contextInv.contextBewegungen.freeItems);
                for (Map.Entry<String, FreeItem> entry : contextInv.freeItems.entrySet()) {
                    calcFreeItems.put(entry.getKey(), (FreeItem) entry.getValue().clone());
                }
                contextInv.formelParser.init(calcFreeItems, contextInv.formelFunctions);
                contextInv.formelParser.computeAllFormeln(false);

                // und endlich Felder zurueck schreiben
                for (FreeItem freeItem : contextInv.contextBewegungen.freeItems.values()) {
                    contextInv.contextBewegungen.selectedItem.getItemByFieldName(freeItem.getName()).copyFrom(freeItem.getDataItem());
                }
            }
        } else if (contextStack.peek() instanceof ContextInvQry) {
            /*
                ContextInvQry
             */
            ContextInvQry contextInvQry = (ContextInvQry) contextStack.peek();

            boolean isMuster = contextInvQry.suchArt.getContent().trim().equals(SuchArt.M.getCaption());

            if (opecod.equals("MORE")) {
                if (contextInvQry.result.size() < 1000) {
                    B3MessageQryRequest req;
                    String op;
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
                    req.token.copyFrom(contextInvQry.token);
                    B3MessageQryResponse resp;

                    resp = MessageFactory.newQryResp(MessageFactory.qryInvResp);

                    resp = MessageFactory.newQryResp(MessageFactory.qryInvResp);
                    if (dc.con.anfragen3("INVQRY", op, req, resp) == 0) {
                        boolean allDetailsOpen = contextInvQry.openLines.size() == contextInvQry.detailLines.size() &&contextInvQry.openLines.size() > 0;
                        for (int i = 0; i < resp.count.getContent(); i++) {
                            DtaInv d = (DtaInv) resp.getZeile(i).clone();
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
                pb.start();
                if (pb.getLastException() != null) contextInvQry.getWindow().setStatusText(pb.getLastException().toString());
                else contextInvQry.getWindow().setStatusText(pb.getResult().toString());
                pb = null;
                contextInvQry.hasAlles = true;
            } else if (opecod.equals("IANZ") || opecod.equals("GOGO")) {
                if (opecod.equals("IANZ")) contextInvQry.selectedItem = (DtaInv) contextInvQry.scrollPanel.getFirstSelectedItem(false);
                else contextInvQry.selectedItem = (DtaInv) currentDataItem;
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
                ContextInv contextInv = new ContextInv(dc);
                contextStack.push(contextInv);
            } else if (opecod.equals("SHOW")) {
                /*
                    Inventar-Details anzeigen (auf- und zuklappen)
                 */
                DtaInv inv = (DtaInv) currentDataItem;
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
                    contextInvQry.openLines.clear();
                } else {
                    contextInvQry.openLines.clear();
                    for (DtaInv inv : contextInvQry.detailLines) {
                        contextInvQry.openLines.add(inv);
                        initInventarDetails(inv, contextInvQry);
                    }
                }
            } else if (opecod.equals("SHWH")) {
                contextInvQry.popupWhereLines = !contextInvQry.popupWhereLines;
            } else if (opecod.equals("GO")) {
                /*
                    das ist wohl eine Zeilenanwahl
                 */
                contextInvQry.selectedItem = (DtaInv) currentDataItem;
                HashSet<DtaInv> h = (HashSet) contextInvQry.hash.get(contextInvQry.markContextID);
                if (contextInvQry.readyToClean) {
                    h.clear();
                    if (currentDataItem != null) h.add((DtaInv) currentDataItem);
                    contextInvQry.readyToClean = false;
                }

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
                    if (h.contains(contextInvQry.selectedItem) && Stapel.getInstance().contains(contextInvQry.selectedItem)) {
                        contextInvQry.stapelItems.add(contextInvQry.selectedItem);
                    }
                }
            } else if (opecod.equals("ASUC")) {
                /*
                    Anlagengut-Suche
                 */
                contextInvQry.showPopupAnlagenSuche = true;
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
                    Vector<DtaInv> vInv = contextInvQry.scrollPanel.getAllSelectedItems();

                    // Welches Tableau benutzen wir, welche Werte schreiben wir den Feldern?
                    DtaAnlTab dtaAnlTab = CtrlAnl.getDtaAnlTab(dc.cacheManager, dc.user.getBuckrParams(), dc.user.getManHH());
                    if (dtaAnlTab != null && dtaAnlTab.data.applmode.toString().trim().equals("Dialog")) {

                        Map<String, DtaAnlTabField> mDtaAtf = dc.cacheManager.get(AnlTableauFieldCache.class).getAll(KeyConverter.getAnlTableauKey(dc.user.getManHH(), dtaAnlTab.pKey.tabname.toString()));
                        Map<String, AnlTabField> mAtf =  CtrlAnl.createAtfList(AnlBuProxy.getInstance().getApplID(), dtaAnlTab.data.applmode.toString().trim(), true, false, true, true, mDtaAtf);
                        mAtf = KaiClient.getInstance().getCtrlAnl().mapInvList2Atf(contextInvQry.scrollPanel.getAllSelectedItems(), mAtf);
                        if (CtrlAnl.isKeyComplete(mAtf, 0)) {
                            ContextAnlDlg cad = KaiClient.getInstance().getCtrlAnl().createAnlContext(dc.user.getManHH(), null, true, false, true, true, 0, "Dialog", true, true, true);
                            cad.formatDlg = true;
                            cad.mode = 6;
                            cad.mAtf.putAll(mAtf);
                            cad.formelParser.init(cad.mAtf, (new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), dc.user.getBuckr()).setInv(inv)));
                            cad.formelParser.computeAllFormeln(false);
                            if (KaiClient.getInstance().getCtrlAnl().getAnl(dc.user.getManHH(), cad.mAtf) == 0) {
                                cad.cadXml = CtrlAnl.createAnlXmlContext("/anlbu/" + AnlBuProxy.getInstance().getApplID() + "/view.xml", false, cad.mAtf);
                                contextStack.push(cad);
                                return true;
                            }
                        }
                    }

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
                    if (dtaAnlTab == null) {
                        contextInvQry.getWindow().setStatusText("Für die Zuordnung ist ein Dialog-Tableau erforderlich.");
                        return true;
                    }
                    Map<String, DtaAnlTabField> mDtaAtf = dc.cacheManager.get(AnlTableauFieldCache.class).getAll(KeyConverter.getAnlTableauKey(dc.user.getManHH(), dtaAnlTab.pKey.tabname.toString()));
                    Map<String, AnlTabField> mAtf = CtrlAnl.createAtfList(AnlBuProxy.getInstance().getApplID(), dtaAnlTab.data.applmode.toString().trim(), true, false, true, true, mDtaAtf);
                    mAtf = KaiClient.getInstance().getCtrlAnl().mapInvList2Atf(contextInvQry.scrollPanel.getAllSelectedItems(), mAtf);

                    if (!AnlBuProxy.getInstance().isInitialized()) {
                        contextStack.pop();
                        return true;
                    }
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
                        if (! dc.user.granted(24)) {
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
                            cad.formatDlg = true;
                            cad.mode = 1;

                            // Hier sind die markierten Inventarobjekte
                            cad.mAtf = KaiClient.getInstance().getCtrlAnl().mapInvList2Atf(vInv, cad.mAtf);

                            // Wir schreiben ein 'X' in das Anlage-ist-virtuell-Feld
                            AnlTabField isVirtual = cad.mAtf.get("A0045");
                            if (isVirtual != null) isVirtual.setStringValue("X");
                            for (AnlTabField atf : cad.mAtf.values()) {
                                if (atf.getName().startsWith("A") && !atf.onlyAdmin() && atf.getKategorie().equals("Formel")) {
                                    String mode = atf.getMode(0);
                                    if (mode.startsWith("Z")) mode = KaiClient.getInstance().getCtrlAnl().getAtfMode(atf, 0, cad.mAtf);
                                    if (mode.compareTo("B") > 0) atf.setKategorie("Manuell");
                                }
                            }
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
                if (! dc.user.granted(24)) {
                    contextInvQry.getWindow().setStatusText("Keine Berechtigung zum Aktualisieren von Anlagegütern.");
                } else if (AnlBuProxy.getInstance().doesNeuanlageWithExportTableau() && CtrlAnl.getDtaAnlTab(dc.cacheManager, dc.user.getBuckrParams(), dc.user.getManHH(), "Export") == null) {
                    contextInvQry.getWindow().setStatusText("Für die Aktualisierung ist ein Export-Tableau erforderlich.");
                } else {
                    DtaInv inv = (DtaInv) (contextInvQry.scrollPanel.getFirstSelectedItem(false));

                    /*
                     * get Date
                     */
                    String targetTimeStamp = null;
                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                    SimpleDateFormat sdfTimeStamp = new SimpleDateFormat("yyyyMMdd");

                    while (targetTimeStamp == null) {
                        targetTimeStamp = DatePicker.datePickerDialog();
                        if (targetTimeStamp == null) throw new Exception("Operation abgebrochen.");
                        try {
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
                    if (AnlBuProxy.getInstance().canDialogNeuanlage() && !AnlBuProxy.getInstance().canGDPdUImport()) {
                        JCheckBox testmodusCheckBox = new JCheckBox("Testmodus. Es werden keine Daten übertragen.");
                        int mr = JOptionPane.showConfirmDialog(contextInvQry.getController().getRootPane(),
                                new Object[] { "Sollen die Änderungen am Inventarbestand ins Anlagenbuch übernommen werden?\n\n", testmodusCheckBox },
                                "Änderungen übernehmen?",
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE);
                        if (mr == JOptionPane.NO_OPTION || mr == JOptionPane.CLOSED_OPTION) {
                            contextInvQry.getWindow().setStatusText("Vorgang abgebrochen.");
                            return true;
                        }
                        testModus = testmodusCheckBox.isSelected();
                    } else {
                        testModus = true;
                    }

                    B2ProgressBar pbar = new B2ProgressBar("Änderungen Anlagenbuch", KaiClient.getInstance().getCtrlAnl(), "anlagenAbgleich",
                            new Object[]{InvNumFormatterFactory.getInstance().getFormatter(), dc.user.getManHH(), testModus, targetTimeStamp, inv});
                    pbar.start();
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

                contextInvQry.helpParameter = "SAMMEL";
                /*
                  Eigenes Context-Objekt wg. SAMMEL
                */
                contextInvQry.contextInvUpd = new ContextInvUpd(dc);
                contextInvQry.contextInvUpd.dtaMandant = PojoConverter.convertToDataGroup(dc.user.getBuckrParams(), DtaMandant.class);
                contextInvQry.contextInvUpd.haushalt.copyFrom(dc.user.getManHH());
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

                setUpdateDialogStatus(ctxInvUpd);
            } else if (opecod.equals("IUPX")) {
                /*
                    init und start update
                 */
                ContextInvUpd ctxInvUpd = contextInvQry.contextInvUpd;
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

                Buchungskreis targetBuckr = serviceProvider.getMandantenService().getBuchungskreis(dc.user.getUser(), dc.user.getMandant().getMandant(), contextInvQry.contextInvUpd.haushalt.toString());
                targetBuckr = serviceProvider.getMandantenService().getBuchungskreisParams(dc.user.getUser(), targetBuckr);
                if (!dc.user.getBuckrParams().getInvnumformatclass().equals(targetBuckr.getInvnumformatclass())) {
                    contextInvQry.getWindow().setStatusText("Inventarnummernformate der Buchungskreise sind unterschiedlich.");
                    return true;
                }
                contextInvQry.contextInvUpd.errors.clear();
                B2ProgressBar pb = new B2ProgressBar("Inventargüter ändern", this, "updateInventare", new Object[] { contextInvQry, InvNumFormatterFactory.getInstance().getFormatter().getClass().getName() });
                pb.start();
                if (pb.getLastException() != null) contextInvQry.getWindow().setStatusText(pb.getLastException().toString());
                else contextInvQry.getWindow().setStatusText(pb.getResult().toString());
                pb = null;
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
                        if (cs.status.getContent().trim().equals(Const.selStatus[1])) {
                            if (!inv.data.kzAbgang.isContentEmpty()) isInQry = false;
                        } else if (cs.status.getContent().trim().equals(Const.selStatus[2])) {
                            if (!inv.data.kzAbgang.getContent().equals("A")) isInQry = false;
                        } else if (cs.status.getContent().trim().equals(Const.selStatus[3])) {
                            if (!inv.data.kzAbgang.getContent().equals("U")) isInQry = false;
                        } else if (cs.status.getContent().trim().equals(Const.selStatus[4])) {
                            if (!inv.data.kzAbgang.getContent().equals("L")) isInQry = false;
                        }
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
                            contextInvQry.deleteItems.add(inv);
                        } else {
                            contextInvQry.deleteItems.remove(inv);
                        }
                    }
                    if (contextInvQry.listedRecordCount == 0) contextStack.pop();
                }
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
                h.clear();
                contextInvQry.stapelItems.clear();
                contextInvQry.deleteItems.clear();
                contextInvQry.selectedItem = null;
            } else if (opecod.equals("ADSTA")) {
                /*
                    Zum Stapel hinzufuegen
                 */
                Vector<DtaInv> selectedItems = contextInvQry.scrollPanel.getAllSelectedItems();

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
                    if (count == 1) {
                        contextInvQry.getWindow().setStatusText("Inventargut " + selectedItems.get(0).pKey.nummer.toString().trim() + " aus dem Stapel entfernt.");
                    } else {
                        contextInvQry.getWindow().setStatusText(count + " Inventargüter aus dem Stapel entfernt.");
                    }
                }
            } else if (opecod.equals("REFR")) {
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

            return true;
        } else {
            return false;
        }

        return true; /* wenn wir hier ankommen, wurde etwas bearbeitet */
    }

}
