/*
 * Streams the inventory records matching a search criterion and sort order as InventarWrapper
 * objects for document templates. Records are loaded from the inventory service in pages of 100,
 * and each one is enriched on the way out. The constructor loads the booking circle's master data
 * into stammdatenMap once, and the iterator reads the rubrik and freifelddef maps from it for
 * every record. Each record's own free fields are merged with generated base-data fields, grouped
 * by rubrik, and combined with history, photo and asset data. Service failures surface as
 * RuntimeException because Iterator methods cannot throw checked exceptions.
 */
package de.ixnovo.Kai.server.services.documentTemplateService;

import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.pojo.AnlTab;
import de.ixnovo.Kai.pojo.AnlTabFeldDef;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Freifeld;
import de.ixnovo.Kai.pojo.FreifeldDef;
import de.ixnovo.Kai.pojo.Hisdetail;
import de.ixnovo.Kai.pojo.Historie;
import de.ixnovo.Kai.pojo.Inventar;
import de.ixnovo.Kai.pojo.Rubrik;
import de.ixnovo.Kai.pojo.Suchkriterium;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.comparator.FreifeldComparator;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class Inventare {
    private final ServiceProvider serviceProvider;
    private final User user;
    private final Buchungskreis buckr;
    private final Suchkriterium suchkriterium;
    private final List<String> order;
    private final ProgressListener listener;
    /**
     * Lookup tables keyed by category name ("gebaeude", "rubrik", and so on). Each inner map is
     * keyed by the entry's natural key, with composite keys joined by "|": building A, floor 1,
     * room 12 becomes "A|1|12".
     */
    private final Map<String, Map<String, ?>> stammdatenMap;

    /**
     * Counts records handed out by next(). It lives on the outer object, so iterators from
     * repeated getInventare() calls add to the same count.
     */
    private int processRecordCount = 0;

    public Inventare(ServiceProvider serviceProvider, User user, Buchungskreis buckr, Suchkriterium suchkriterium, List<String> order, ProgressListener listener) throws ServiceException {
        this.serviceProvider = serviceProvider;
        this.user = user;
        this.buckr = buckr;
        this.suchkriterium = suchkriterium;
        this.order = order;
        this.listener = listener;

        // poor mans object cache
        stammdatenMap = new TreeMap<>();
        // The merge function (k1, k2) -> k1 keeps the first entry when two records share a key,
        // instead of throwing IllegalStateException, and the TreeMap keeps the keys sorted.
        stammdatenMap.put("gebaeude", serviceProvider.getStandortService().getAllStandorte1(user, buckr, true).stream()
                .collect(Collectors.toMap(k -> k.getStandort1(), v -> v, (k1, k2) -> k1, TreeMap::new)));
        stammdatenMap.put("etage", serviceProvider.getStandortService().getAllStandorte2(user, buckr, true).stream()
                .collect(Collectors.toMap(k -> k.getStandort1()+"|"+k.getStandort2(), v -> v, (k1, k2) -> k1, TreeMap::new)));
        stammdatenMap.put("raum", serviceProvider.getStandortService().getAllStandorte3(user, buckr, true).stream()
                .collect(Collectors.toMap(k -> k.getStandort1()+"|"+k.getStandort2()+"|"+k.getStandort3(), v -> v, (k1, k2) -> k1, TreeMap::new)));
        stammdatenMap.put("haupttyp", serviceProvider.getTypService().getAllHaupttypen(user, buckr, true).stream()
                .collect(Collectors.toMap(k -> k.getHaupttyp(), v -> v, (k1, k2) -> k1, TreeMap::new)));
        stammdatenMap.put("untertyp", serviceProvider.getTypService().getAllUntertypen(user, buckr, true).stream()
                .collect(Collectors.toMap(k -> k.getHaupttyp()+"|"+k.getUntertyp(), v -> v, (k1, k2) -> k1, TreeMap::new)));
        stammdatenMap.put("orgeinheit", serviceProvider.getOrgEinheitService().getAllOrgeinheiten(user, buckr, true).stream()
                .collect(Collectors.toMap(k -> k.getOrgeinheit(), v -> v, (k1, k2) -> k1, TreeMap::new)));
        stammdatenMap.put("bereich", serviceProvider.getOrgEinheitService().getAllBereiche(user, buckr, true).stream()
                .collect(Collectors.toMap(k -> k.getOrgeinheit()+"|"+k.getBereich(), v -> v, (k1, k2) -> k1, TreeMap::new)));
        stammdatenMap.put("mengeneinheit", serviceProvider.getMengenEinheitService().getAllMengeneinheiten(user, buckr, true).stream()
                .collect(Collectors.toMap(k -> k.getEinheit(), v -> v, (k1, k2) -> k1, TreeMap::new)));
        stammdatenMap.put("freifelddef", serviceProvider.getFreifeldDefService().getAllFreifeldDef(user, buckr, true).stream()
                .collect(Collectors.toMap(k -> k.getHaupttyp()+"|"+k.getUntertyp()+"|"+k.getName(), v -> v, (k1, k2) -> k1, TreeMap::new)));
        stammdatenMap.put("anltab", serviceProvider.getAnlagenTableauService().getAllAnlTabs(user, buckr, true).stream()
                .collect(Collectors.toMap(k -> k.getTabname(), v -> v, (k1, k2) -> k1, TreeMap::new)));
        // 4 "Grunddaten"
        Rubrik rbkGrunddaten = new Rubrik();
        // Synthetic rubrik for the base-data fields that createGrunddatenFreifelder assigns to
        // "@GRUND". It is registered here so createRubrikListe finds a Rubrik for those fields.
        rbkGrunddaten.setRubrik("@GRUND");
        rbkGrunddaten.setBezeichnung("Grunddaten");
        rbkGrunddaten.setPos(-1);

        Map<String, Rubrik> rubrikMap = serviceProvider.getRubrikService().getAllRubriken(user, buckr, true).stream()
                .collect(Collectors.toMap(k -> k.getRubrik(), v -> v, (k1, k2) -> k1, TreeMap::new));
        // Added after loading, so it replaces any stored rubrik that has the key "@GRUND".
        rubrikMap.put("@GRUND", rbkGrunddaten);
        stammdatenMap.put("rubrik", rubrikMap);
    }

    public Stream<InventarWrapper> getInventare() throws ServiceException {
        // The default Iterable.spliterator() calls iterator() at once, so the first page is
        // fetched when getInventare() is called, not when the stream runs. The stream is
        // sequential, and further pages are fetched only as records are consumed.
        return StreamSupport.stream(new Iterable<InventarWrapper>() {
            @Override
            public Iterator<InventarWrapper> iterator() {
                return new InventarIterator();
            }
        }.spliterator(), false);
    }

    /**
     * Walks the results page by page. nextInv is a one-record look-ahead, so hasNext() can answer
     * without a service call, and it also serves as the paging cursor.
     */
    private class InventarIterator implements Iterator<InventarWrapper> {
        private Queue<Inventar> queue;
        /**
         * currInv is the record being wrapped and nextInv the look-ahead; next() shifts the window
         * by one.
         */
        private Inventar prevInv, currInv, nextInv;

        public InventarIterator() {
            fillQueue();
            nextInv = queue.poll();
        }

        private void fillQueue() {
            try {
                // Replaces the queue with a page of 100 requested records, passing nextInv as the
                // position. In the constructor nextInv is still null, which requests the first
                // page.
                queue = new ArrayDeque<>(serviceProvider.getInventarService().getInventare(user, buckr, suchkriterium, order, nextInv, 100));
            } catch (ServiceException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public boolean hasNext() {
            return nextInv != null;
        }

        @Override
        public InventarWrapper next() {
            prevInv = currInv;
            currInv = nextInv;
            // The queue is refilled before polling, while nextInv still equals currInv, so the
            // record just taken becomes the cursor for the next page. After the 100th record of
            // page one, the queue is empty and the service is asked again with that record. An
            // empty reply makes poll() return null, which ends the iteration.
            if (nextInv != null && queue.isEmpty()) {
                fillQueue();
            }
            nextInv = queue.poll();
            processRecordCount++;
            // Reports progress at every 100th record (100, 200, 300 and so on), passing -1 as the
            // total.
            if (listener != null && processRecordCount % 100 == 0) {
                listener.onProgress(null, processRecordCount, -1);
            }
            try {
                // Uses the record's own mandant and booking circle rather than the constructor's
                // buckr, so labels and asset lookups follow each record.
                Buchungskreis invbk = serviceProvider.getMandantenService().getBuchungskreis(user, currInv.getMandant(), currInv.getBuckr());
                invbk = serviceProvider.getMandantenService().getBuchungskreisParams(user, invbk);
                // Rebuilt for every record, because the labels depend on invbk and the values are
                // written into these objects.
                List<Freifeld> grunddatenList = createGrunddatenFreifelder(invbk);
                List<Freifeld> ffList = serviceProvider.getInventarService().getFreifelder(user, currInv, true, false);
                // The base-data fields are appended after the record's own free fields.
                // createRubrikListe sorts the combined list, so the order here does not decide the
                // output order.
                ffList.addAll(initGrunddatenFreifelder(currInv, grunddatenList));

                // The photo is loaded only when withfoto is Boolean.TRUE. Null or false gives a
                // null byte array.
                byte[] foto = Boolean.TRUE.equals(currInv.getWithfoto()) ? serviceProvider.getInventarService().getFoto(user, currInv).getDaten() : null;
                return new InventarWrapper(serviceProvider, user, invbk, foto, createRubrikListe(ffList), createHistorieListe(ffList), createAnlage(invbk));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Groups the fields by rubrik in the order FreifeldComparator yields them. The
         * LinkedHashMap keeps each rubrik at the position of its first field.
         */
        private Map<String, RubrikWrapper> createRubrikListe(List<Freifeld> ffList) {
            Map<String, RubrikWrapper> result = new LinkedHashMap<>();
            Map<String, Rubrik> rubrikMap = (Map<String, Rubrik>) stammdatenMap.get("rubrik");
            ffList.stream()
                    .sorted(FreifeldComparator.getInstance())
                    .forEach(ff -> {
                        RubrikWrapper rubrikWrapper = result.get(ff.getRubrik());
                        if (rubrikWrapper == null) {
                            // Created at the first field of a rubrik, from the cached rubrik map,
                            // which holds "@GRUND" for the base-data fields.
                            result.put(ff.getRubrik(), rubrikWrapper = new RubrikWrapper(rubrikMap.get(ff.getRubrik())));
                        }
                        rubrikWrapper.add(new FeldWrapper(ff.getName(), ff.getBezeichnung(), ff.getStringValue(), ff.isEmpty()));
                    });
            return result;
        }

        private List<HistorieWrapper> createHistorieListe(List<Freifeld> ffList) {
            List<HistorieWrapper> result = new ArrayList<>();
            Map<String, FreifeldDef> ffdMap = (Map<String, FreifeldDef>) stammdatenMap.get("freifelddef");
            try {
                // Each history entry loads its own detail rows. HisdetailWrapper receives the
                // free-field definitions keyed "Haupttyp|Untertyp|Name".
                for (Historie h : serviceProvider.getInventarService().getHistorie(user, currInv, null, -1)) {
                    List<HisdetailWrapper> hisdetail = new ArrayList<>();
                    for (Hisdetail hd : serviceProvider.getInventarService().getHisdetail(user, h, null, -1)) {
                        hisdetail.add(new HisdetailWrapper(hd, currInv, ffdMap));
                    }
                    result.add(new HistorieWrapper(h, hisdetail));
                }
            } catch (ServiceException e) {
                throw new RuntimeException(e);
            }
            // Returns null, not an empty list, when the record has no history.
            return result.isEmpty() ? null : result;
        }

        private AnlageWrapper createAnlage(Buchungskreis buckr) throws ServiceException {
            // An asset wrapper is built only when the application id and the asset key are both
            // non-null and non-blank and the booking circle has a dialog tableau; otherwise the
            // result is null. The parameter is the record's booking circle and hides the field of
            // the same name.
            if (currInv.getApplid() != null && !currInv.getApplid().isBlank() && currInv.getAnlkey() != null && !currInv.getAnlkey().isBlank()) {
                AnlTab anlTab = serviceProvider.getAnlagenTableauService().getDialogTableau(user, buckr);
                if (anlTab != null) {
                    List<AnlTabFeldDef> atfdList = serviceProvider.getAnlagenTableauService().getAnlTabFeldDefs(user, buckr, anlTab, "//feld", false);
                    return new AnlageWrapper(serviceProvider, user, buckr, currInv.getApplid(), currInv.getAnlkey(), atfdList);
                }
            }
            return null;
        }

        /**
         * Writes the record's values into the generated base fields by name and returns the same
         * list. Fields whose name matches no case keep a null value. Names are matched exactly as
         * stored, while createGrunddatenFreifelder upper-cases the name before its switch.
         */
        private static List<Freifeld> initGrunddatenFreifelder(Inventar inventar, List<Freifeld> ffList) {
            ffList.forEach(fd -> {
                switch(fd.getName()) {
                    case "@BUCKR":      fd.setValue(inventar.getBuckr()); break;
                    case "@INVNUM":     fd.setValue(inventar.getNummer()); break;
                    case "@BEZ":        fd.setValue(inventar.getBez()); break;
                    case "@BES":        fd.setValue(inventar.getBeschreib()); break;
                    case "@MENGE":      fd.setValue(inventar.getMenge()); break;
                    case "@EINHEIT":    fd.setValue(inventar.getEinheit()); break;
                    // Dates are formatted with Const.SDF_ddMMyyyy, and a null date stays null.
                    case "@ZUDAT":      fd.setValue(inventar.getDatumzugang() == null ? null : Const.SDF_ddMMyyyy.format(inventar.getDatumzugang())); break;
                    case "@ABDAT":      fd.setValue(inventar.getDatumabgang() == null ? null : Const.SDF_ddMMyyyy.format(inventar.getDatumabgang())); break;
                    case "@STATUS":     fd.setValue(inventar.getKzabgang()); break;
                    case "@TYP":        fd.setValue(inventar.getHaupttyp()); break;
                    case "@UTYP":       fd.setValue(inventar.getUntertyp()); break;
                    case "@STANDORT1":  fd.setValue(inventar.getStandort1()); break;
                    case "@STANDORT2":  fd.setValue(inventar.getStandort2()); break;
                    case "@STANDORT3":  fd.setValue(inventar.getStandort3()); break;
                    case "@VORLAGE":    fd.setValue(inventar.getInvmuster()); break;
                    case "@ORGEINH":    fd.setValue(inventar.getOrgeinheit()); break;
                    case "@UEINH":      fd.setValue(inventar.getBereich()); break;
                    case "@APPLID":     fd.setValue(inventar.getApplid()); break;
                    case "@ANLKEY":     fd.setValue(inventar.getAnlkey()); break;
                    // Flags become "X" or a single blank, and a null Boolean counts as false.
                    case "@NZUO":       fd.setValue(Boolean.TRUE.equals(inventar.getNoaanlbu()) ? "X" : " "); break;
                    case "@ISKOPPEL":   fd.setValue(Boolean.TRUE.equals(inventar.getIskoppelnummer()) ? "X" : " "); break;
                    case "@ABGRUND":    fd.setValue(inventar.getGrundabgang()); break;
                    case "@FREMDSL":    fd.setValue(inventar.getFremdschluessel()); break;
                    case "@INVENTUR":   fd.setValue(inventar.getAbinummer()); break;
                    case "@LIDAT":      fd.setValue(inventar.getDatumletzteinventur() == null ? null : Const.SDF_ddMMyyyy.format(inventar.getDatumletzteinventur())); break;
                    case "@ERDAT":      fd.setValue(inventar.getDatumerfassung() == null ? null : Const.SDF_ddMMyyyy.format(inventar.getDatumerfassung())); break;
                    case "@STDAT":      fd.setValue(inventar.getDatumstatusaenderung() == null ? null : Const.SDF_ddMMyyyy.format(inventar.getDatumstatusaenderung())); break;
                    case "@STUID":      fd.setValue(inventar.getUseridstatusaenderung()); break;
                }
            });
            return ffList;
        }
    }

    private static List<Freifeld> createGrunddatenFreifelder(Buchungskreis buckrParams) {
        List<Freifeld> result = new ArrayList<>();
        Methods.fieldNameMappings.entrySet().forEach(e -> {
            FreifeldDef ffd = new FreifeldDef();
            ffd.setName(e.getKey());
            ffd.setBezeichnung(e.getValue());
            ffd.setRubrik("@GRUND");
            // The position is the number of fields built so far, so positions run 0, 1, 2 and so
            // on in mapping order.
            ffd.setPos(result.size());
            ffd.setKategorie("Manuell");
            // Keys that match no case keep only name, label, rubrik, position and category.
            switch(e.getKey().toUpperCase()) {
                case "@BUCKR":      ffd.setDatatyp("Text"); ffd.setLen(3); break;
                case "@INVNUM":     ffd.setDatatyp("Text"); ffd.setLen(10); break;
                case "@BEZ":        ffd.setDatatyp("Text"); ffd.setLen(50); break;
                case "@BES":        ffd.setDatatyp("Text"); ffd.setLen(255); break;
                case "@MENGE":      ffd.setDatatyp("Zahlen"); ffd.setLen(14); ffd.setScale(2); ffd.setBlankwhenzeroes(false); ffd.setWithleadingzeroes(false); ffd.setWithsign(false); ffd.setWiththousandseparator(false); break;
                case "@EINHEIT":    ffd.setDatatyp("Text"); ffd.setLen(3); break;
                case "@ZUDAT":      ffd.setDatatyp("Datum"); ffd.setDateformat("31.12.2004"); break;
                case "@ABDAT":      ffd.setDatatyp("Datum"); ffd.setDateformat("31.12.2004"); break;
                case "@STATUS":     ffd.setDatatyp("Text"); ffd.setLen(1); break;
                case "@TYP":        ffd.setDatatyp("Text"); ffd.setLen(3); break;
                case "@UTYP":       ffd.setDatatyp("Text"); ffd.setLen(3); break;
                // Location and organisation fields take their label from the booking circle
                // parameters instead of from the mapping value.
                case "@STANDORT1":  ffd.setDatatyp("Text"); ffd.setLen(10); ffd.setBezeichnung(buckrParams.getBezeichnunggebaeude()); break;
                case "@STANDORT2":  ffd.setDatatyp("Text"); ffd.setLen(4); ffd.setBezeichnung(buckrParams.getBezeichnungetage()); break;
                case "@STANDORT3":  ffd.setDatatyp("Text"); ffd.setLen(6); ffd.setBezeichnung(buckrParams.getBezeichnungraum()); break;
                case "@VORLAGE":    ffd.setDatatyp("Text"); ffd.setLen(10); break;
                case "@ORGEINH":    ffd.setDatatyp("Text"); ffd.setLen(10); ffd.setBezeichnung(buckrParams.getBezeichnungorgeinheit()); break;
                case "@UEINH":      ffd.setDatatyp("Text"); ffd.setLen(4); ffd.setBezeichnung(buckrParams.getBezeichnungbereich()); break;
                case "@APPLID":     ffd.setDatatyp("Text"); ffd.setLen(4); break;
                case "@ANLKEY":     ffd.setDatatyp("Text"); ffd.setLen(40); break;
                case "@NZUO":       ffd.setDatatyp("Schalter"); break;
                case "@ISKOPPEL":   ffd.setDatatyp("Schalter"); break;
                case "@ABGRUND":    ffd.setDatatyp("Text"); ffd.setLen(100); break;
                case "@FREMDSL":    ffd.setDatatyp("Text"); ffd.setLen(50); break;
                case "@INVENTUR":   ffd.setDatatyp("Text"); ffd.setLen(10); break;
                case "@LIDAT":      ffd.setDatatyp("Datum"); ffd.setDateformat("31.12.2004"); break;
                case "@ERDAT":      ffd.setDatatyp("Datum"); ffd.setDateformat("31.12.2004"); break;
                case "@STDAT":      ffd.setDatatyp("Datum"); ffd.setDateformat("31.12.2004"); break;
                case "@STUID":      ffd.setDatatyp("Text"); ffd.setLen(50); break;
            }
            // The value stays null until initGrunddatenFreifelder fills it for a record.
            result.add(new Freifeld(ffd, null));
        });
        return result;
    }
}
