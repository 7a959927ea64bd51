/*
 * Prepares and carries out the printing of barcode labels, or writes them to a text file, for
 * inventory items, fixed assets and locations. onInitContext takes a new ContextBarcodes and the
 * dialog it came from. It derives the barcode mode, collects the label types and layouts that fit
 * that mode, and fills the context with one data source: an explicit barcode list, a stack request
 * code, a search key, or a start number with a count. handleContext answers option changes by
 * rebuilding the layout list, the barcode list and the start column and row, and on DRUCK hands
 * the context to druckeEtiketten or erstelleBarcodeDatei through a B2ProgressBar. Apart from the
 * @Zebra case, both static workers test the sources in the same order: stack request, then barcode
 * list, then search key, and for printing finally the start number.
 */
package de.ixnovo.Kai.client.barcodes;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2ProgressBar;
import de.ixnovo.Basics.FileDialog;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.DataItems.IFormatter;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.cache.EtageCache;
import de.ixnovo.Kai.cache.EtiLayCache;
import de.ixnovo.Kai.cache.EtiPosCache;
import de.ixnovo.Kai.cache.EtiTypCache;
import de.ixnovo.Kai.cache.GangCache;
import de.ixnovo.Kai.cache.GebaeudeCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.RaumCache;
import de.ixnovo.Kai.cache.RaumListeCache;
import de.ixnovo.Kai.cache.ZaehllisteCache;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.client.anl.ContextAnlQry;
import de.ixnovo.Kai.client.freeitemsdef.FidMethods;
import de.ixnovo.Kai.client.gang.ContextDruckAuswahl;
import de.ixnovo.Kai.client.inventar.ContextInv;
import de.ixnovo.Kai.client.inventar.ContextInvQry;
import de.ixnovo.Kai.client.inventar.CtrlInventar;
import de.ixnovo.Kai.client.select.ContextSelect;
import de.ixnovo.Kai.client.standort.ContextStandort;
import de.ixnovo.Kai.data.DtaEtage;
import de.ixnovo.Kai.data.DtaEtiLay;
import de.ixnovo.Kai.data.DtaEtiPos;
import de.ixnovo.Kai.data.DtaEtiTyp;
import de.ixnovo.Kai.data.DtaGang;
import de.ixnovo.Kai.data.DtaGebaeude;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaRaum;
import de.ixnovo.Kai.data.DtaRaumListe;
import de.ixnovo.Kai.data.DtaRaumPKey;
import de.ixnovo.Kai.data.DtaZaehlListe;
import de.ixnovo.Kai.formatter.IInvNumFormatter;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.print.layouts.LayoutBarcode3Client;
import de.ixnovo.Kai.print.layouts.LayoutBarcodeZebra;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.BarcodeMode;
import de.ixnovo.Kai.shared.enumeration.SuchArt;
import de.ixnovo.Kai.utils.Stapel;
import de.ixnovo.Kai.utils.comparator.DtaEtiLayComparator;
import de.ixnovo.Kai.utils.comparator.DtaEtiTypComparator;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import de.ixnovo.javaPrint.output.Preview;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeSet;

import javax.swing.JOptionPane;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring component that controls the barcode dialog; all per-dialog state lives in the
 * ContextBarcodes instance, and the controller's only own field is the injected ServiceProvider.
 */
@Component
public class CtrlBarcodes extends SubCtrl {
    /**
     * Injected by Spring; passed to druckeEtiketten as params[2] when a print job is started.
     */
    @Autowired
    private ServiceProvider serviceProvider;

    /**
     * The class given to SubCtrl is the context type that onInitContext tests for and that
     * handleContext casts the stack top to.
     */
    public CtrlBarcodes() {
        super(ContextBarcodes.class);
    }

    /**
     * Order matters here: the mode is set first because the label-type filter and the final source
     * branches depend on it, and for INVENTAR the default type is looked up only among the types
     * already collected. Each mode throws a RuntimeException when no fitting label is configured
     * for it.
     */
    @Override
    public void onInitContext(String opecod, B2DialogContext oldContext, B2DialogContext newContext)
            throws ServiceException {
        // Other context types are ignored, so the cast below cannot fail.
        if (!(newContext instanceof ContextBarcodes))
            return;
        ContextBarcodes e = (ContextBarcodes) newContext;

        // The mode follows the previous dialog: the location dialog gives STANDORT and the asset
        // query gives ANLAGE. Anything else gives INVENTAR, including the inventory query, a
        // single inventory, the print selection and the number selection.
        if (oldContext instanceof ContextStandort)
            e.barcodeMode = BarcodeMode.STANDORT;
        else if (oldContext instanceof ContextAnlQry)
            e.barcodeMode = BarcodeMode.ANLAGE;
        else
            e.barcodeMode = BarcodeMode.INVENTAR;

        // Client data is converted from the user's booking-area parameters. Its etityp and etilay
        // give the default label below, and its barcodehead and barcodefoot are used when lines
        // are written to a file.
        e.dtaMandant = PojoConverter.convertToDataGroup(dc.user.getBuckrParams(), DtaMandant.class);

        // Standortsortierung moeglich?
        e.isStandortSortierungMoeglich = oldContext instanceof ContextInvQry
                || oldContext instanceof ContextDruckAuswahl;

        // Etikettentypen-Liste erstellen
        e.etiTypList = new TreeSet<DtaEtiTyp>(DtaEtiTypComparator.getInstance());

        // hole alle Typen
        //
        Map<String, DtaEtiTyp> etiTypMap  = dc.cacheManager.get(EtiTypCache.class).getAll(dc.user.getManHH());
        Map<String, DtaEtiLay> etiLayMap;
        Map<String, DtaEtiPos> etiPosMap;

        // A type is listed once at least one of its layouts is flagged for the current mode and is
        // either a @Zebra or @Datei layout, which need no positions, or has at least one label
        // position. A type reached through several layouts is added repeatedly, and the TreeSet
        // keeps one entry wherever DtaEtiTypComparator treats the entries as equal.
        for (DtaEtiTyp dtaEtiTyp : etiTypMap.values()) {
            //
            // hole alle Etiketten zu diesem Typ
            etiLayMap = dc.cacheManager.get(EtiLayCache.class).getAll(dtaEtiTyp.pKey, CacheFilterModes.EXTENDEDVIEW);
            for (DtaEtiLay etiLay : etiLayMap.values()) {
                // Etikett passt?
                if ((etiLay.data.invetikett.isTrue() && e.barcodeMode == BarcodeMode.INVENTAR)
                        || (etiLay.data.raumetikett.isTrue() && e.barcodeMode == BarcodeMode.STANDORT)
                        || (etiLay.data.anlagenetikett.isTrue() && e.barcodeMode == BarcodeMode.ANLAGE)) {
                    // Typ Zebra?
                    if ("@Zebra".equalsIgnoreCase(etiLay.pKey.etiTypPKey.etityp.toString().trim())) {
                        // @Zebra and @Datei are compared case-insensitively after trimming;
                        // continue skips the position lookup for them.
                        e.etiTypList.add(dtaEtiTyp);
                        continue;
                    }
                    // Typ Datei?
                    else if ("@Datei".equalsIgnoreCase(etiLay.pKey.etiTypPKey.etityp.toString().trim())) {
                        e.etiTypList.add(dtaEtiTyp);
                        continue;
                    }
                    // hole Etikettenpositionen
                    etiPosMap = dc.cacheManager.get(EtiPosCache.class).getAll(etiLay.pKey, CacheFilterModes.FLAT);
                    // Positionen vorhanden?
                    if (etiPosMap.size() > 0) {
                        e.etiTypList.add(dtaEtiTyp);
                    }
                }
            } // for layouts
        } // for etiTypen

        // Standorte?
        //
        if (e.barcodeMode == BarcodeMode.STANDORT) {

            // Thrown before any barcode is built, so no list is prepared without a usable label
            // type.
            if (e.etiTypList.size() == 0)
                throw new RuntimeException("Keine Standort-Etiketten eingerichtet.");

            // Location labels start without a preselected type, so the DRUCK button stays hidden
            // until the user picks one.
            e.etiTyp = null;
            e.barcodes = new ArrayList<String>();

            // STANDORT is only set when oldContext is a ContextStandort, so this cast matches. The
            // selected tree node decides the scope: no selection means every building of the
            // client; otherwise it is the chosen building, floor or room and everything below it.
            ContextStandort contextStandort = (ContextStandort) oldContext;
            if (contextStandort.selectedItem == null) {
                buildBuckKrBarcode(e);
            } else if (contextStandort.selectedItem instanceof DtaGebaeude) {
                buildGebaeudeBarcode(e, (DtaGebaeude) contextStandort.selectedItem);
            } else if (contextStandort.selectedItem instanceof DtaEtage) {
                buildEtagenBarcode(e, (DtaEtage) contextStandort.selectedItem);
            } else if (contextStandort.selectedItem instanceof DtaRaum) {
                buildRaumBarcode(e, (DtaRaum) contextStandort.selectedItem);
            }
        }

        // Anlagen?
        //
        else if (e.barcodeMode == BarcodeMode.ANLAGE) {
            if (e.etiTypList.size() == 0)
                throw new RuntimeException("Keine Anlagen-Etiketten eingerichtet.");
            // One selected asset row gives a single barcode. With no selection, every row of the
            // query result that is a B3DataGroupItem is labelled, and other entries are skipped.
            ContextAnlQry contextAnlQry = (ContextAnlQry) oldContext;
            e.barcodes = new ArrayList<String>();
            B3DataGroupItem grp;
            grp = (B3DataGroupItem) contextAnlQry.scrollPanel.getFirstSelectedItem(false);
            if (grp != null)
                e.barcodes.add(KaiClient.getInstance().getCtrlAnl().getAnlBarcode(grp));
            else
                for (Object anl : contextAnlQry.result) {
                    if (anl instanceof B3DataGroupItem) {
                        grp = (B3DataGroupItem) anl;
                        e.barcodes.add(KaiClient.getInstance().getCtrlAnl().getAnlBarcode(grp));
                    }
                }
        }

        // Inventarnummern?
        //
        else if (e.barcodeMode == BarcodeMode.INVENTAR) {
            if (e.etiTypList.size() == 0)
                throw new RuntimeException("Keine Inventar-Etiketten eingerichtet.");

            // Standardtyp und -etikett suchen
            String defaultEtiTyp = e.dtaMandant.data.etityp.toString().trim();
            for (DtaEtiTyp dtaEtiTyp : e.etiTypList) {
                if (
                    dtaEtiTyp.pKey.etityp.toString().trim().equals(defaultEtiTyp)
                ) {
                    e.etiTyp = dtaEtiTyp;
                    initEtiketten(e);
                    String defaultEtiLay = e.dtaMandant.data.etilay.toString().trim();
                    for (DtaEtiLay dtaEtiLay : e.etiLayList) {
                        if (dtaEtiLay.pKey.etilay.toString().trim().equals(defaultEtiLay)) {
                            e.etiLay = dtaEtiLay;
                            break;
                        }
                    }
                    break;
                }
            }

            // Reset so that, unless a branch below fills it, the print and file workers fall
            // through to their search-key or start-number branches.
            e.barcodes = null;

            // Print selection for a counting round; this branch returns early, so the query and
            // selection branches below are skipped.
            if (oldContext instanceof ContextDruckAuswahl) {
                ContextDruckAuswahl contextDruckAuswahl = (ContextDruckAuswahl) oldContext;
                DtaGang dtaGang = dc.cacheManager.get(GangCache.class).get(contextDruckAuswahl.dtaGangPKey);

                // Barcodes aus der Zaehlliste holen?
                if (contextDruckAuswahl.barcodesVorhandene) {
                    // Numbers already recorded: each room list of the round (key built with 0) is
                    // read, and each entry of its count list (key built with "S") contributes its
                    // trimmed nummer. Null maps are skipped.
                    DialogController dc = DialogController.getInstance();

                    Map<String, DtaRaumListe> rlMap = dc.cacheManager.get(RaumListeCache.class).getAll(
                            KeyConverter.getRaumListeSKey(dtaGang.pKey, 0)
                    );

                    e.barcodes = new ArrayList<>();
                    if (rlMap != null) {
                        for (DtaRaumListe dtaRaumList : rlMap.values()) {
                            Map<String, DtaZaehlListe> zlMap = dc.cacheManager.get(ZaehllisteCache.class).getAll(
                                    KeyConverter.getZaehlListeSKey(dtaRaumList.pKey, "S")
                            );

                            if (zlMap != null) {
                                for (Map.Entry<String, DtaZaehlListe> zaehlListEntry : zlMap.entrySet()) {
                                    e.barcodes.add(
                                            zaehlListEntry.getValue().pKey.nummer.getContent().trim()
                                    );
                                }
                            }
                        }
                    }
                    // falls vorhandene Barcodes bereits bestimmt wurden, hole gleich auch die Inventare dazu
                    if (e.barcodes.size() > 0) {
                        // Each number is loaded through CtrlInventar.getInventar with the user's
                        // manHH. The result is cached under the same string that is in the list,
                        // so the print layout and writeBarcodeLine find it by barcode. The one
                        // DtaInvPKey is reused by overwriting nummer on each pass.
                        e.inventarCache = new HashMap<String, DtaInv>();
                        DtaInvPKey dtaInvPKey = new DtaInvPKey();
                        dtaInvPKey.manHH.copyFrom(dc.user.getManHH());
                        for (String barcode : e.barcodes) {
                            dtaInvPKey.nummer.fromExternalString(barcode);
                            e.inventarCache.put(barcode, CtrlInventar.getInventar(dc.con, dtaInvPKey));
                        }
                    }
                }
                // andernfalls Barcodebereich entsprechend Gang verwenden
                else {
                    // Without recorded numbers, the round's numvon to numbis range is expanded.
                    // The count comes from the formatter's getDifference cast to int, and a count
                    // of 0 or less makes createBarcodeList throw.
                    IInvNumFormatter f = (IInvNumFormatter) InvNumFormatterFactory.getInstance().getFormatter();
                    String startNum = dtaGang.data.numvon.toString();
                    int count = (int) f.getDifference(dtaGang.data.numvon.toString(), dtaGang.data.numbis.toString());
                    e.barcodes = createBarcodeList(f, startNum, count, false);
                }

                // An empty list means there is nothing to print, so the setup stops with an
                // exception.
                if (e.barcodes.size() == 0)
                    throw new RuntimeException("Keine Druckdaten vorhanden.");

                return;
            }

            // For an inventory query, marked rows take precedence over the stack and over the
            // search key.
            if (oldContext instanceof ContextInvQry) {
                // Markiert?
                if (((ContextInvQry) oldContext).scrollPanel.countMarked() > 0) {
                    // Marked rows already hold their DtaInv, which is cached under the trimmed
                    // number for the layout and the file writer.
                    e.inventarCache = new HashMap<String, DtaInv>();
                    e.barcodes = new ArrayList<String>();
                    for (Object dtaInv : ((ContextInvQry) oldContext).scrollPanel.getAllSelectedItems()) {
                        // The list entry and the cache key are both the trimmed external string,
                        // so later lookups by the list entry find the Inventar.
                        String nummer = ((DtaInv) dtaInv).pKey.nummer.toExternalString().trim();
                        e.barcodes.add(nummer);
                        e.inventarCache.put(nummer, (DtaInv) dtaInv);
                    }
                } else {
                    // Stack mode takes the barcode list from Stapel, and stapelReq picks the
                    // server request: STQY by default, or STQM or STQA when the search kind equals
                    // the caption of SuchArt.I or SuchArt.A. Both workers test stapelReq before
                    // barcodes, so the stack is then read through the request and not through this
                    // list.
                    if (((ContextInvQry) oldContext).isStapel) {
                        e.barcodes = new ArrayList<String>();
                        e.barcodes.addAll(Stapel.getInstance().values());
                        e.stapelReq = "STQY";
                        if (((ContextInvQry) oldContext).suchArt.getContent().trim().equals(SuchArt.I.getCaption())) {
                            e.stapelReq = "STQM";
                        } else if (((ContextInvQry) oldContext).suchArt.getContent().trim().equals(SuchArt.A.getCaption())) {
                            e.stapelReq = "STQA";
                        }
                    } else {
                        // A plain search keeps only the search key. barcodes stays null, so the
                        // workers reach their invSKey01 branch and page through the query
                        // themselves.
                        e.invSKey01 = ((ContextInvQry) oldContext).invSKey01;
                        e.barcodes = null;
                    }
                }
            } else if (oldContext instanceof ContextInv) {
                // The single inventory dialog lists its one number and caches its DtaInv under
                // that same trimmed string.
                e.inventarCache = new HashMap<String, DtaInv>();
                e.barcodes = new ArrayList<String>();
                String nummer = ((ContextInv) oldContext).inv.pKey.nummer.toExternalString().trim();
                e.barcodes.add(nummer);
                e.inventarCache.put(nummer, ((ContextInv) oldContext).inv);
            } else if (oldContext instanceof ContextSelect) {

                // nummernkreis formatter
                IInvNumFormatter f = (IInvNumFormatter) InvNumFormatterFactory.getInstance().getFormatter();
                if (f.hasCheckSum())
                    e.startNum = Methods.calcCheckSum(((ContextSelect) oldContext).barCodeNum.toString() + "0");
                else
                    e.startNum = ((ContextSelect) oldContext).barCodeNum.toString();
                e.startNum = B2Convert.withoutLeadingZeroes(e.startNum);
                e.startCountCodes = ((ContextSelect) oldContext).barCodeCount.getContent();
                // The option for identical numbers is offered only when more than one code is
                // requested.
                if (e.startCountCodes > 1) {
                    e.gleicheBarcodeNummernAnzeigen = true;
                }
                // The list starts with distinct numbers; a count of 3 gives the start value
                // followed by two successive results of incrementNumber.
                e.barcodes = createBarcodeList(f, e.startNum, e.startCountCodes, false);
            }
        }
    }

    private void initEtiketten(ContextBarcodes e) {
        e.etiLayList = new TreeSet<DtaEtiLay>(DtaEtiLayComparator.getInstance());
        Map<String, DtaEtiLay> etiLayMap;
        if (e.etiTyp != null) {
            Map<String, DtaEtiPos> etiPosMap;
            etiLayMap = dc.cacheManager.get(EtiLayCache.class).getAll(e.etiTyp.pKey, CacheFilterModes.EXTENDEDVIEW);
            for (DtaEtiLay etiLay : etiLayMap.values()) {
                // Etikett passt?
                if ((etiLay.data.invetikett.isTrue() && e.barcodeMode == BarcodeMode.INVENTAR)
                        || (etiLay.data.raumetikett.isTrue() && e.barcodeMode == BarcodeMode.STANDORT)
                        || (etiLay.data.anlagenetikett.isTrue() && e.barcodeMode == BarcodeMode.ANLAGE)) {
                    // Typ Zebra?
                    if ("@Zebra".equalsIgnoreCase(etiLay.pKey.etiTypPKey.etityp.toString().trim())) {
                        e.etiLayList.add(etiLay);
                        continue;
                    }
                    // Typ Datei?
                    else if ("@Datei".equalsIgnoreCase(etiLay.pKey.etiTypPKey.etityp.toString().trim())) {
                        e.etiLayList.add(etiLay);
                        continue;
                    }
                    // hole Etikettenpositionen
                    etiPosMap = dc.cacheManager.get(EtiPosCache.class).getAll(etiLay.pKey, CacheFilterModes.EXTENDEDVIEW);
                    // Positionen vorhanden?
                    if (etiPosMap.size() > 0) {
                        e.etiLayList.add(etiLay);
                    }
                }
            } // for layouts
        }
    }

    /**
     * For the whole client, every building of the user's manHH is expanded through
     * buildGebaeudeBarcode.
     */
    private void buildBuckKrBarcode(ContextBarcodes e) {
        Map<String, DtaGebaeude> gebMap = dc.cacheManager.get(GebaeudeCache.class).getAll(dc.user.getManHH());
        for (DtaGebaeude dtaGebaeude : gebMap.values()) {
            buildGebaeudeBarcode(e, dtaGebaeude);
        }
    }

    /**
     * Adds one code per room below the building, reached through its floors; a building without
     * floors still gets one code. erstelleBarcodeDatei cuts location codes at characters 10 and 14
     * into building, floor and room, so the parts depend on fixed widths. The missing floor and
     * room parts are B2Convert.toString of an empty string at widths 4 and 6.
     */
    private void buildGebaeudeBarcode(ContextBarcodes e, DtaGebaeude dtaGebaeude) {
        Map<String, DtaEtage> etagenMap = dc.cacheManager.get(EtageCache.class).getAll(dtaGebaeude.pKey, dc.user.getBucKreisString());
        if (etagenMap.size() == 0) {
            e.barcodes.add(
                    dtaGebaeude.pKey.gebaeude.getContent() +
                            B2Convert.toString("", 4) +
                            B2Convert.toString("", 6)
            );
        } else {
            for (DtaEtage dtaEtage : etagenMap.values()) {
                buildEtagenBarcode(e, dtaEtage);
            }
        }
    }

    /**
     * Recurses into every room of the floor in the user's booking area. A floor without rooms gets
     * one code: the building and floor contents followed by the width-6 empty room part.
     */
    private void buildEtagenBarcode(ContextBarcodes e, DtaEtage dtaEtage) {
        Map<String, DtaRaum> raeumeMap = dc.cacheManager.get(RaumCache.class).getAll(dtaEtage.pKey, dc.user.getBucKreisString());
        if (raeumeMap.size() == 0) {
            e.barcodes.add(
                    dtaEtage.pKey.gebaeudeKey.gebaeude.getContent() +
                            dtaEtage.pKey.etage.getContent() +
                            B2Convert.toString("", 6)
            );
        } else {
            for (DtaRaum dtaRaum : raeumeMap.values()) {
                buildRaumBarcode(e, dtaRaum);
            }
        }
    }

    /**
     * The concatenation order of building, floor and room is the order that erstelleBarcodeDatei
     * assumes when it splits codes at characters 10 and 14.
     */
    private void buildRaumBarcode(ContextBarcodes e, DtaRaum dtaRaum) {
        e.barcodes.add(
                dtaRaum.pKey.etageKey.gebaeudeKey.gebaeude.getContent() +
                        dtaRaum.pKey.etageKey.etage.getContent() +
                        dtaRaum.pKey.raum.getContent()
        );
    }

    /**
     * DRUCK produces the output and closes the dialog. CHANY, CHKOP and CHGLE keep the options,
     * the barcode list and the start cell consistent with each other. Any other code returns
     * false.
     */
    @Override
    public boolean handleContext(
            String opecod,
            B2DataItem currentDataItem,
            Stack<B2DialogContext> contextStack
    ) throws Exception {
        ContextBarcodes e = (ContextBarcodes) contextStack.peek();

        if (opecod.equals("DRUCK")) {
            // Typ Datei?
            if (e.etiTyp.pKey.etityp.getContent().trim().equals("@Datei")) {
                boolean append = false;
                String fileName = null;

                // If the layout defines no folder, name or extension, the user picks the file;
                // otherwise the name is generated from the layout without asking.
                if (
                        e.etiLay.data.ordner.isContentEmpty() &&
                        e.etiLay.data.dateiname.isContentEmpty() &&
                        e.etiLay.data.dateiendung.isContentEmpty()
                ) {
                    fileName = FileDialog.execute(
                            e.getWindow().getDesktopPane(),
                            "Barcode-Liste",
                            "Erstellen",
                            "txt"
                    );
                    // A null fileName skips writing and leads to the "Vorgang abgebrochen" message
                    // below.
                    if (fileName != null) {
                        // Datei bereits vorhanden?
                        File file = new File(fileName);
                        // For an existing file the user chooses: Yes appends, No overwrites, and
                        // Cancel or closing the dialog throws an IOException out of handleContext.
                        // A directory or any other non-file path also throws.
                        if (file.exists()) {
                            // Datei?
                            if (file.isFile()) {
                                // soll angehaengt werden?
                                int choice = JOptionPane.showConfirmDialog(
                                        e.getWindow().getDesktopPane(),
                                        "Die Datei\n" + file.getAbsolutePath() + "\nist bereits vorhanden.\n\n" +
                                                "M\u00f6chten Sie die neuen Barcodes an die vorhandene Datei anh\u00e4ngen?\n",
                                        "Anh\u00e4ngen?",
                                        JOptionPane.YES_NO_CANCEL_OPTION,
                                        JOptionPane.QUESTION_MESSAGE
                                );
                                if (choice == JOptionPane.YES_OPTION) {
                                    // ja
                                    append = true;
                                } else if (choice == JOptionPane.NO_OPTION) {
                                    // nein, ueberschreiben
                                } else {
                                    // cancel
                                    throw new IOException("Erstellen der Barcode-Liste abgebrochen.");
                                }
                            } else if (file.isDirectory()) {
                                // ein Verzeichnis
                                throw new IOException(fileName + " ist ein Verzeichnis.");
                            } else {
                                // andere Datei
                                throw new IOException(fileName + " ist keine Datei.");
                            }
                        }
                    }
                } else {
                    // The generated name is the folder plus "/" if set, then the layout's
                    // dateiname or etityp-etilay, then "-", the current time as yyyyMMdd-HHmmss,
                    // and the extension or ".txt". For example, folder "out", no name, type
                    // "@Datei" and layout "L1" give "out/@Datei-L1-" plus the timestamp plus
                    // ".txt". On this path append stays false.
                    StringBuffer sb = new StringBuffer();

                    if (!e.etiLay.data.ordner.isContentEmpty())
                        sb.append(e.etiLay.data.ordner.toString().trim()).append("/");

                    if (!e.etiLay.data.dateiname.isContentEmpty())
                        sb.append(e.etiLay.data.dateiname.toString().trim()).append("-");
                    else
                        sb.append(e.etiLay.pKey.etiTypPKey.etityp.toString().trim()).append("-").append(e.etiLay.pKey.etilay.toString().trim()).append("-");

                    sb.append(new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()));

                    if (!e.etiLay.data.dateiendung.isContentEmpty())
                        sb.append(".").append(e.etiLay.data.dateiendung.toString().trim());
                    else
                        sb.append(".txt");

                    // Dateiname erstellen
                    fileName = sb.toString();
                }

                if (fileName != null) {
                    // B2ProgressBar runs the static erstelleBarcodeDatei named here. The Object[]
                    // order (context, formatter, layout, file name, append flag, client data) must
                    // match the casts in that method, and the formatter is passed so the worker
                    // can reselect it by class name.
                    B2ProgressBar pb = new B2ProgressBar(
                            "Barcode-Datei erstellen",
                            CtrlBarcodes.class,
                            "erstelleBarcodeDatei",
                            new Object[]{
                                    e,
                                    InvNumFormatterFactory.getInstance().getFormatter(),
                                    e.etiLay,
                                    fileName,
                                    append,
                                    e.dtaMandant
                            }
                    );
                    pb.start();

                    // An exception recorded by the progress bar is shown instead of the success
                    // message.
                    if (pb.getLastException() != null)
                        dc.setFehlermeldung(pb.getLastException().toString());
                    else
                        dc.setFehlermeldung("Barcode-Datei " + fileName + " erstellt.");
                } else dc.setFehlermeldung("Vorgang abgebrochen.");
            } else {
                //  Etikettendruck abstossen
                B2ProgressBar pb = new B2ProgressBar(
                        "Drucken",
                        CtrlBarcodes.class,
                        "druckeEtiketten",
                        new Object[]{e, InvNumFormatterFactory.getInstance().getFormatter(), serviceProvider, dc.user.getUser(), dc.user.getBuckr()}
                );
                // The params order (context, formatter, serviceProvider, user, booking area) must
                // match the casts in druckeEtiketten; errors are shown, while success is not
                // reported.
                pb.start();

                if (pb.getLastException() != null)
                    dc.setFehlermeldung(pb.getLastException().toString());
            }

            ((ContextBarcodes) contextStack.peek()).getWindow().popContext();
            // The dialog has been popped even when the worker reported an exception or no file was
            // chosen. Exceptions thrown within handleContext itself, such as the IOExceptions of
            // the existing-file check, leave before that pop.
            return true;
        }
        // Aenderung der Auswahl oder der Optionen
        else if (
                opecod.equals("CHANY") ||
                        opecod.equals("CHKOP") ||
                        opecod.equals("CHGLE")
        ) {
            // ohne Typ oder bei Datei - Optionen zuruecksetzen
            if ((e.etiTyp == null || e.etiTyp.pKey.etityp.getContent().trim().equals("@Datei"))) {
                // Without a type, or for @Datei, copies and identical numbers are switched off
                // before the rules below run.
                e.mitKopien = false;
                e.gleicheBarcodeNummern = false;
            }

            // Etikettenliste neu aufbauen
            if (
                    e.etiTyp == null
                            || e.etiLay == null
                            || !e.etiTyp.pKey.etityp.isContentEqual(e.etiLay.pKey.etiTypPKey.etityp)
            ) {
                // Layouts are reloaded when no type or layout is set, or when the chosen layout
                // belongs to another type; etiLay itself is not reset here.
                initEtiketten(e);
            }

            // bei Kopien - keine gleichen Barcodenummern
            if (opecod.equals("CHKOP")) {
                // Copies and identical numbers exclude each other: turning copies on clears
                // identical numbers and rebuilds a distinct list from startNum and
                // startCountCodes.
                if (e.mitKopien && e.gleicheBarcodeNummern) {
                    e.gleicheBarcodeNummern = false;
                    IInvNumFormatter f = (IInvNumFormatter) InvNumFormatterFactory.getInstance().getFormatter();
                    e.barcodes = createBarcodeList(f, e.startNum, e.startCountCodes, false);
                }
            }

            // gleiche Barcodenummern
            if (opecod.equals("CHGLE")) {
                // bei gleichen Barcodenummern - keine Kopien
                if (e.gleicheBarcodeNummern) {
                    // Turning identical numbers on clears copies, and the list is rebuilt in every
                    // CHGLE case. For example, start S with count 3 gives S, S, S when identical
                    // and S plus two increments otherwise.
                    e.mitKopien = false;
                }
                // Barcodeliste neu erstellen
                IInvNumFormatter f = (IInvNumFormatter) InvNumFormatterFactory.getInstance().getFormatter();
                e.barcodes = createBarcodeList(f, e.startNum, e.startCountCodes, e.gleicheBarcodeNummern);
            }

            // Spaltennummer verschieben
            List<Integer> columns = getColumns(e);
            for (int i = columns.size() - 1; i >= 0; i--) {
                if (e.barCodeStartcol != null && columns.get(i) <= e.barCodeStartcol) {
                    e.barCodeStartcol = columns.get(i);
                    break;
                }
            }

            // Zeilennummer verschieben
            List<Integer> rows = getRows(e);
            for (int i = rows.size() - 1; i >= 0; i--) {
                if (e.barCodeStartrow != null) {
                    if (rows.get(i) <= e.barCodeStartrow) {
                        e.barCodeStartrow = rows.get(i);
                        break;
                    }
                } else {
                    e.barCodeStartrow = 1;
                    break;
                }
            }

            return true;
        }

        return false;
    }

    public boolean isMitSpaltenZeile(ContextBarcodes e) {
        if (e.etiTyp == null)
            return false;

        if (e.etiTyp.pKey.etityp.toString().trim().equals("@Datei") || e.etiTyp.pKey.etityp.toString().trim().equals("@Zebra"))
            return false;

        return true;
    }

    public boolean isMitOptionen(ContextBarcodes e) {
        if (e.etiTyp == null)
            return false;

        return e.etiTyp.pKey.etityp.toString().trim().equals("@Zebra")
                || isMitSpaltenZeile(e);
    }

    /**
     * Sorting by location needs a previous inventory query or print selection, a sheet label type,
     * and distinct numbers.
     */
    public boolean isMitStandortSortierung(ContextBarcodes e) {
        return e.isStandortSortierungMoeglich &&
                e.etiTyp != null
                && !e.etiTyp.pKey.etityp.toString().trim().equals("@Datei")
                && !e.etiTyp.pKey.etityp.toString().trim().equals("@Zebra")
                && !e.gleicheBarcodeNummern;
    }

    /**
     * Lists the selectable start columns from 1 to anzahlspalten. With copies on an even column
     * count greater than 1, only every second column is offered: 4 columns give [1, 3], while 3
     * columns give [1, 2, 3].
     */
    public List<Integer> getColumns(ContextBarcodes e) {
        List<Integer> result = new ArrayList<Integer>();
        if (e.etiTyp != null) {
            boolean nurJede2Spalten = e.mitKopien
                    && e.etiTyp.data.anzahlspalten.getContent() % 2 == 0
                    && e.etiTyp.data.anzahlspalten.getContent() > 1;

            for (int i = 1; i <= e.etiTyp.data.anzahlspalten.getContent(); i++) {
                result.add(i);
                if (nurJede2Spalten) {
                    i++;
                }
            }
        }
        return result;
    }

    /**
     * Lists the selectable start rows. The last row is dropped only with copies, an odd column
     * count, an odd row count, the start column on the last column and more than one row. For
     * example, 3 columns, 5 rows and start column 3 give [1, 2, 3, 4]; otherwise the rows run from
     * 1 to anzahlzeilen.
     */
    public List<Integer> getRows(ContextBarcodes e) {
        List<Integer> result = new ArrayList<Integer>();
        if (e.etiTyp != null) {
            boolean letztesEtikettNichtDrucken = e.mitKopien
                    && e.etiTyp.data.anzahlspalten.getContent() % 2 != 0
                    && e.etiTyp.data.anzahlzeilen.getContent() % 2 != 0
                    && e.etiTyp.data.anzahlspalten.getContent() == e.barCodeStartcol
                    && e.etiTyp.data.anzahlzeilen.getContent() > 1;
            if (letztesEtikettNichtDrucken) {
                for (int i = 1; i < e.etiTyp.data.anzahlzeilen.getContent(); i++) {
                    result.add(i);
                }
            } else {
                for (int i = 1; i <= e.etiTyp.data.anzahlzeilen.getContent(); i++) {
                    result.add(i);
                }
            }
        }
        return result;
    }

    /**
     * Runs only when the EtikettenDrucker parameter is set. On Yes, every trimmed number of
     * sammelList goes to a Zebra layout without copies and is printed on that printer. The
     * question uses the singular text for exactly one entry.
     */
    public static void printDirektEtiketten(ContextInv context) throws Exception {
        if (B2Parameter.getInstance().get("EtikettenDrucker") != null) {
            String text;
            if (context.sammelList.size() == 1) {
                text = "M\u00f6chten Sie auch das Etikett drucken?";
            } else {
                text = "M\u00f6chten Sie auch die Etiketten drucken?";
            }
            int mr = JOptionPane.showConfirmDialog(
                    context.getWindow().getDesktopPane(),
                    text,
                    "Etiketten drucken",
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE
            );
            if (mr == JOptionPane.YES_OPTION) {
                List<String> nummern = new ArrayList<String>();
                for (DtaInv dtaInv : context.sammelList) {
                    nummern.add(dtaInv.pKey.nummer.getContent().trim());
                }
                LayoutBarcodeZebra layoutBarcodeZebra = new LayoutBarcodeZebra(nummern, false, false);
                layoutBarcodeZebra.print(B2Parameter.getInstance().get("EtikettenDrucker"));
            }
        }
    }

    /**
     * Single-inventory variant: asks once and prints only the number of context.inv on the
     * EtikettenDrucker printer.
     */
    public static void printDirektEtikett(ContextInv context) throws Exception {
        if (B2Parameter.getInstance().get("EtikettenDrucker") != null) {
            String text;
            text = "M\u00f6chten Sie auch das Etikett drucken?";
            int mr = JOptionPane.showConfirmDialog(
                    context.getWindow().getDesktopPane(),
                    text,
                    "Etiketten drucken",
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE
            );
            if (mr == JOptionPane.YES_OPTION) {
                List<String> nummern = new ArrayList<String>();
                nummern.add(context.inv.pKey.nummer.toString().trim());
                LayoutBarcodeZebra layoutBarcodeZebra = new LayoutBarcodeZebra(nummern, false, false);
                layoutBarcodeZebra.print(B2Parameter.getInstance().get("EtikettenDrucker"));
            }
        }
    }

    public static void druckeEtiketten(B2ProgressBar sender, Object[] params) throws Exception {
        final ContextBarcodes contextBarcodes = (ContextBarcodes) params[0];
        InvNumFormatterFactory.getInstance().setFormatter(params[1].getClass().getName());
        ServiceProvider serviceProvider = (ServiceProvider) params[2];
        User user = (User) params[3];
        Buchungskreis buckr = (Buchungskreis) params[4];

        // Barcode-Liste auf Zebra drucken
        if (contextBarcodes.etiTyp.pKey.etityp.getContent().trim().equals("@Zebra")) {
            // The Zebra print is queued on the AWT event thread and this method returns at once,
            // so an exception inside run is rethrown there as a RuntimeException and not out of
            // druckeEtiketten.
            EventQueue.invokeLater(
                    new Runnable() {
                        @Override
                        public void run() {
                            LayoutBarcodeZebra layoutBarcodeZebra = new LayoutBarcodeZebra(contextBarcodes.barcodes, contextBarcodes.mitKopien, false);
                            try {
                                layoutBarcodeZebra.print(null);
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }
            );
        } else if (contextBarcodes.stapelReq != null) {
            // The stack source is tested before barcodes because the stack path in onInitContext
            // fills both.
            Preview preview = new Preview();
            preview.execute(null, "Etiketten", 1, 1, -1, new LayoutBarcode3Client(
                    sender,
                    contextBarcodes.etiTyp,
                    contextBarcodes.etiLay,
                    contextBarcodes.stapelReq,
                    contextBarcodes.barCodeStartcol,
                    contextBarcodes.barCodeStartrow,
                    contextBarcodes.mitKopien,
                    contextBarcodes.gleicheBarcodeNummern,
                    contextBarcodes.barcodeMode,
                    contextBarcodes.standorteSortiert,
                    contextBarcodes.standorteSeitenwechsel
            ));
        }
        // Barcode-Liste drucken
        else if (contextBarcodes.barcodes != null) {
            Preview preview = new Preview();
            preview.execute(null, "Etiketten", 1, 1, -1, new LayoutBarcode3Client(
                    sender,
                    contextBarcodes.etiTyp,
                    contextBarcodes.etiLay,
                    contextBarcodes.barcodes,
                    contextBarcodes.inventarCache,
                    contextBarcodes.barCodeStartcol,
                    contextBarcodes.barCodeStartrow,
                    contextBarcodes.mitKopien,
                    contextBarcodes.gleicheBarcodeNummern,
                    contextBarcodes.barcodeMode,
                    contextBarcodes.standorteSortiert,
                    contextBarcodes.standorteSeitenwechsel
            ));
        }
        // Sucht aus Inventartabelle drucken
        else if (contextBarcodes.invSKey01 != null) {
            // The search-key and start-number sources are always laid out as INVENTAR, whatever
            // barcodeMode holds.
            Preview preview = new Preview();
            preview.execute(null, "Etiketten", 1, 1, -1, new LayoutBarcode3Client(
                    sender,
                    contextBarcodes.etiTyp,
                    contextBarcodes.etiLay,
                    contextBarcodes.invSKey01,
                    contextBarcodes.barCodeStartcol,
                    contextBarcodes.barCodeStartrow,
                    contextBarcodes.mitKopien,
                    contextBarcodes.gleicheBarcodeNummern,
                    BarcodeMode.INVENTAR,
                    contextBarcodes.standorteSortiert,
                    contextBarcodes.standorteSeitenwechsel
            ));
        }
        // Barcode-Liste ab Startnummer drucken
        else {
            Preview preview = new Preview();
            preview.execute(null, "Etiketten", 1, 1, -1, new LayoutBarcode3Client(
                    sender,
                    contextBarcodes.etiTyp,
                    contextBarcodes.etiLay,
                    contextBarcodes.startNum,
                    contextBarcodes.startCountCodes,
                    contextBarcodes.barCodeStartcol,
                    contextBarcodes.barCodeStartrow,
                    contextBarcodes.mitKopien,
                    contextBarcodes.gleicheBarcodeNummern,
                    BarcodeMode.INVENTAR,
                    contextBarcodes.standorteSortiert,
                    contextBarcodes.standorteSeitenwechsel
            ));
        }
    }

    /**
     * Writes one semicolon-separated line per barcode into fileName, appending when append is
     * true. Column texts come from the formulas of the layout's positions, evaluated by
     * Methods.berechneTextFuerBarcode.
     */
    public static void erstelleBarcodeDatei(B2ProgressBar sender, Object[] params) throws Exception {
        DialogController dc = DialogController.getInstance();

        ContextBarcodes contextBarcodes = (ContextBarcodes) params[0];
        InvNumFormatterFactory.getInstance().setFormatter(params[1].getClass().getName());
        DtaEtiLay dtaEtiLay = (DtaEtiLay) params[2];
        String fileName = (String) params[3];
        boolean append = (Boolean) params[4];
        DtaMandant dtaMandant = (DtaMandant) params[5];

        Map<String, DtaEtiPos> positionenMap = dc.cacheManager.get(EtiPosCache.class).getAll(dtaEtiLay.pKey);
        FormelFunctions formelFunctions = new FormelFunctions(
                KaiClient.getInstance().getServiceProvider(),
                dc.user.getUser(),
                dc.user.getBuckr()
        );

        PrintWriter writer = new PrintWriter(
                new FileOutputStream(new File(fileName), append),
                true
        );
        // The writer is closed in finally, so lines written before an exception are still flushed
        // into the file.
        try {
            // Sucht aus Stapel schreiben
            if (contextBarcodes.stapelReq != null) {
                int rc;
                B3MessageQryRequest req  = MessageFactory.newQryReq (MessageFactory.qryInvStapelReq);
                B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryInvResp);
                DtaInv dtaInv;

                req.sKey.copyFrom(dc.user.getManHH());
                rc = dc.con.anfragen3(
                        "INVQRY", contextBarcodes.stapelReq,
                        req, resp
                );
                while (rc == 0 && resp.count.getContent() > 0) {
                    for (int i = 0; i < resp.count.getContent(); i++) {
                        dtaInv = (DtaInv) resp.getZeile(i);
                        writeBarcodeLine(
                                writer, formelFunctions.setInv(dtaInv), dtaMandant, dtaInv, positionenMap, dtaInv.pKey.nummer.toString().trim(), contextBarcodes.barcodeMode
                        );
                    }
                    req.token.copyFrom(resp.token);
                    rc = dc.con.anfragen3(
                            "INVQRY", contextBarcodes.stapelReq,
                            req, resp
                    );
                }
            }
            // Barcode-Liste schreiben
            else if (contextBarcodes.barcodes != null) {
                // For the list source, INVENTAR lines use the cached DtaInv when there is one,
                // STANDORT codes are resolved to a room-like record, and other modes such as
                // ANLAGE write without a record.
                for (String barcode : contextBarcodes.barcodes) {
                    if (contextBarcodes.barcodeMode == BarcodeMode.INVENTAR) {
                        writeBarcodeLine(
                                writer, formelFunctions, dtaMandant, contextBarcodes.inventarCache == null ? null : contextBarcodes.inventarCache.get(barcode), positionenMap, barcode, contextBarcodes.barcodeMode
                        );
                    } else if (contextBarcodes.barcodeMode == BarcodeMode.STANDORT) {
                        DtaRaum dtaRaum = null;
                        DtaRaumPKey dtaRaumPKey = new DtaRaumPKey();
                        // Location codes are split at characters 10 and 14, and a code shorter
                        // than 14 characters makes substring throw. The client key comes from the
                        // user, not from the code.
                        String gebaeude = barcode.substring(0, 10);
                        String etage    = barcode.substring(10, 14);
                        String raum     = barcode.substring(14);
                        dtaRaumPKey.raum.fromExternalString(raum);
                        dtaRaumPKey.etageKey.etage.fromExternalString(etage);
                        dtaRaumPKey.etageKey.gebaeudeKey.gebaeude.fromExternalString(gebaeude);
                        dtaRaumPKey.etageKey.gebaeudeKey.manHH.copyFrom(dc.user.getManHH());

                        // Raum holen
                        if (!dtaRaumPKey.raum.isContentEmpty()) {
                            dtaRaum = dc.cacheManager.get(RaumCache.class).get(dtaRaumPKey);
                            // dummy erstellen
                            if (dtaRaum == null) {
                                dtaRaum = new DtaRaum();
                                dtaRaum.pKey.copyFrom(dtaRaumPKey);
                            }
                        }
                        // Etage?
                        else if (!dtaRaumPKey.etageKey.etage.isContentEmpty()) {
                            dtaRaum = new DtaRaum();
                            DtaEtage dtaEtage = dc.cacheManager.get(EtageCache.class).get(dtaRaumPKey.etageKey);
                            if (dtaEtage != null) {
                                dtaRaum.pKey.etageKey.copyFrom(dtaEtage.pKey);
                                dtaRaum.data.bezeichnung.copyFrom(dtaEtage.data.bezeichnung);
                                dtaRaum.data.fremdschluessel.copyFrom(dtaEtage.data.fremdschluessel);
                            } else {
                                dtaRaum.pKey.copyFrom(dtaRaumPKey);
                            }
                        }
                        // Gebaeude?
                        else {
                            dtaRaum = new DtaRaum();
                            DtaGebaeude dtaGebaeude = dc.cacheManager.get(GebaeudeCache.class).get(dtaRaumPKey.etageKey.gebaeudeKey);
                            if (dtaGebaeude != null) {
                                dtaRaum.pKey.etageKey.gebaeudeKey.copyFrom(dtaGebaeude.pKey);
                                dtaRaum.data.bezeichnung.copyFrom(dtaGebaeude.data.bezeichnung);
                                dtaRaum.data.fremdschluessel.copyFrom(dtaGebaeude.data.fremdschluessel);
                            } else {
                                dtaRaum.pKey.copyFrom(dtaRaumPKey);
                            }
                        }
                        writeBarcodeLineStandort(
                                writer, formelFunctions, dtaMandant, dtaRaum, positionenMap, barcode, contextBarcodes.barcodeMode
                        );
                    } else {
                        // Barcode ohne Inventar schreiben
                        writeBarcodeLine(
                                writer, formelFunctions, dtaMandant, null, positionenMap, barcode, contextBarcodes.barcodeMode
                        );
                    }

                }
            }
            // Sucht aus Inventartabelle schreiben
            else if (contextBarcodes.invSKey01 != null) {
                int rc;
                B3MessageQryRequest req  = MessageFactory.newQryReq (MessageFactory.qryInvReq);
                B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryInvResp);
                DtaInv dtaInv;

                // The search source pages through IQRY with the stored key, in the same way as the
                // stack query.
                req.sKey.copyFrom(contextBarcodes.invSKey01);
                rc = dc.con.anfragen3("INVQRY", "IQRY", req, resp);
                while (rc == 0 && resp.count.getContent() > 0) {
                    for (int i = 0; i < resp.count.getContent(); i++) {
                        dtaInv = (DtaInv) resp.getZeile(i);
                        writeBarcodeLine(
                                writer, formelFunctions.setInv(dtaInv), dtaMandant, dtaInv, positionenMap, dtaInv.pKey.nummer.toString().trim(), contextBarcodes.barcodeMode
                        );
                    }
                    req.token.copyFrom(resp.token);
                    rc = dc.con.anfragen3("INVQRY", "IQRY", req, resp);
                }
            }
        } finally {
            writer.close();
        }
    }

    // schreibt eine Zeile in die Ausgabedatei
    // fuer Inventar / Anlage
    //
    private static void writeBarcodeLine(PrintWriter writer, FormelFunctions formelFunctions, DtaMandant dtaMandant, DtaInv dtaInv, Map<String, DtaEtiPos> positionenMap, String barcode, BarcodeMode barcodeMode) throws Exception {
        // With an inventory, the formula functions are bound to it and its free items are loaded;
        // without one, formulas see an empty free-item map.
        Map<String, FreeItem> freeItems;
        if (dtaInv != null) {
            formelFunctions.setInv(dtaInv);
            freeItems = FidMethods.getFreeItems(
                    DialogController.getInstance().cacheManager, dtaInv, null
            );
        } else {
            freeItems = new HashMap<String, FreeItem>();
        }

        // Each position's formula gives one field, evaluated with the client's barcode head and
        // foot. Fields are joined by ";" and the trailing separator is removed, so fields "A" and
        // "B" give the line "A;B"; with no positions the line is empty.
        StringBuffer sb = new StringBuffer();
        for (DtaEtiPos dtaEtiPos : positionenMap.values()) {
            String s = Methods.berechneTextFuerBarcode(
                    formelFunctions,
                    dtaMandant.data.barcodehead.toString().trim(),
                    dtaMandant.data.barcodefoot.toString().trim(),
                    freeItems,
                    null,
                    dtaEtiPos.data.formel.toString().trim(),
                    barcode,
                    false,
                    false
            );
            sb.append(s).append(";");
        }
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ';')
            sb.delete(sb.length() - 1, sb.length());
        writer.write(sb.toString());
        writer.write("\n");
    }

    // schreibt eine Zeile in die Ausgabedatei
    // fuer Standorte
    //
    private static void writeBarcodeLineStandort(PrintWriter writer, FormelFunctions formelFunctions, DtaMandant dtaMandant, DtaRaum dtaRaum, Map<String, DtaEtiPos> positionenMap, String barcode, BarcodeMode barcodeMode) throws Exception {
        // Uses the same line format as writeBarcodeLine, but formulas are evaluated against the
        // room-like record and the client data instead of inventory free items.
        StringBuffer sb = new StringBuffer();
        for (DtaEtiPos dtaEtiPos : positionenMap.values()) {
            String s = Methods.berechneTextFuerBarcode(
                    formelFunctions,
                    dtaRaum,
                    dtaMandant,
                    dtaEtiPos.data.formel.toString().trim(),
                    barcode,
                    false
                    );
            sb.append(s).append(";");
        }
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ';')
            sb.delete(sb.length() - 1, sb.length());
        writer.write(sb.toString());
        writer.write("\n");
    }

    /**
     * True only once initEtiketten has found at least one layout.
     */
    public boolean hasEtiLay(ContextBarcodes context) {
        return context.etiLayList != null && context.etiLayList.size() > 0;
    }

    /**
     * DRUCK is offered as soon as a type is chosen; this check does not require a layout.
     */
    public boolean isButtonDruckenVisible(ContextBarcodes context) {
        return context.etiTyp != null;
    }

    /**
     * erzeuge eine fortlaufende Barcode-Liste
     */
    private static List<String> createBarcodeList(IFormatter formatter, String startBarcode, int anzahl, boolean gleicheBarcodes) {
        // Builds anzahl codes from startBarcode. The start is normalised through the external form
        // of DtaInvPKey.nummer, and each further entry is either the same code (gleicheBarcodes)
        // or incrementNumber of the previous one. It fails for anzahl of 0 or less, for a
        // formatter that is not an IInvNumFormatter, and for a format that cannot increment.
        if (anzahl <= 0)
            throw new RuntimeException("Anzahl der Barcodes muss gr\u00f6\u00dfer 0 sein.");
        if (!(formatter instanceof IInvNumFormatter))
            throw new RuntimeException("Falsche Formatter-Klasse: " + String.valueOf(formatter.getClass()));
        IInvNumFormatter f = (IInvNumFormatter) formatter;
        if (!f.canIncrement())
            throw new RuntimeException("Inventarnummern-Format unterst\u00fctzt keine fortlaufende Nummerierung.");
        List<String> result = new ArrayList<String>();
        DtaInvPKey dtaInvPKey = new DtaInvPKey();
        dtaInvPKey.nummer.fromExternalString(startBarcode);
        // Barcode adden
        String barcode = dtaInvPKey.nummer.toExternalString();
        result.add(barcode);
        // weitere adden
        for (int i = 1; i < anzahl; i++) {
            if (!gleicheBarcodes)
                barcode = f.incrementNumber(barcode);
            result.add(barcode);
        }
        return result;
    }
}
