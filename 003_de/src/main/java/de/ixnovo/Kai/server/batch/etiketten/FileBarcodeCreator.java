/*
 * Writes a label print file with one line per record, each line holding the result of every label
 * position's formula, joined by semicolons. The constructor reads the label layout to choose the
 * mode (asset, location or inventory) and loads the positions. For inventory labels without search
 * criteria it may also build a list of consecutive inventory numbers. create() then picks one of
 * three private iterators by mode and data source, and for each record evaluates each position
 * formula through Methods.berechneTextFuerBarcode, using the shared FormelFunctions. Each iterator
 * keeps the next element ready in advance, so hasNext() is a null check, and refills its queue
 * when the queue runs empty.
 */
package de.ixnovo.Kai.server.batch.etiketten;

import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.formatter.IInvNumFormatter;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.freeItems.FreeItemException;
import de.ixnovo.Kai.pojo.AbiGang;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.EtikettenLayout;
import de.ixnovo.Kai.pojo.EtikettenPosition;
import de.ixnovo.Kai.pojo.EtikettenTyp;
import de.ixnovo.Kai.pojo.Inventar;
import de.ixnovo.Kai.pojo.Standort3;
import de.ixnovo.Kai.pojo.Suchkriterium;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.pojo.Zaehlliste;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.BarcodeMode;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class FileBarcodeCreator {

    private final BarcodeMode barcodeMode;
    private final Suchkriterium suchkriterium;
    private final AbiGang abiGang;
    private final EtikettenTyp etiTyp;
    private final List<EtikettenPosition> etiPosList;
    private final FormelFunctions formelFunctions;
    /**
     * Null unless the constructor generated numbers; when set, create() uses it ahead of the
     * search criteria and the inventory run.
     */
    private List<String> nummernList;
    private final ServiceProvider serviceProvider;
    private final User user;
    private final Buchungskreis buckr;
    private final ProgressListener listener;

    public FileBarcodeCreator(ServiceProvider serviceProvider,
                              User user,
                              Buchungskreis buckr,
                              EtikettenLayout etiLay,
                              Suchkriterium suchkriterium,
                              AbiGang abiGang,
                              String abiGangMode,
                              String num,
                              int countCodes,
                              boolean onlyNotUsedNums,
                              ProgressListener listener) throws ServiceException {

       // The label type is looked up in the layout's own booking area, while the buckr argument is
       // the one used for formulas, numbering and iterator queries.
       Buchungskreis bk= serviceProvider.getMandantenService().getBuchungskreis(user, etiLay.getMandant(), etiLay.getBuckr());
        etiTyp=serviceProvider.getEtikettenService().getEtikettenTyp(user, bk,
                etiLay.getEtityp());
        etiPosList=serviceProvider.getEtikettenService().getEtikettenPositionen(user, etiLay);
        formelFunctions=new FormelFunctions(serviceProvider, user, buckr);

        // The asset flag takes precedence over the room flag; a layout with neither set is treated
        // as an inventory label.
        this.barcodeMode = etiLay.getAnlagenetikett() ? BarcodeMode.ANLAGE :
                (etiLay.getRaumetikett() ? BarcodeMode.STANDORT : BarcodeMode.INVENTAR);

        this.serviceProvider = serviceProvider;
        this.user = user;
        this.buckr = buckr;
        this.listener = listener;
        this.abiGang = abiGang;
        this.suchkriterium = suchkriterium;

        // Numbers are pre-generated only for inventory labels without search criteria; in every
        // other case nummernList stays null.
        if (suchkriterium == null && etiLay.getInvetikett()){
            List<String> usedNumList = null;
            IInvNumFormatter formatter = InvNumFormatterFactory.getFormatterByClassName(buckr.getInvnumformatclass());
            // In BARCODESNEU mode the run's number range replaces the num and countCodes
            // arguments, and the used-number filter is not loaded.
            if (abiGang != null && "BARCODESNEU".equals(abiGangMode)) {
                num = abiGang.getNumvon();
                countCodes = (int) formatter.getDifference(abiGang.getNumvon(), abiGang.getNumbis());
            } else if (onlyNotUsedNums) {
                // Loaded only when skipping used numbers is requested, so usedNumList stays null
                // otherwise and every generated number is kept.
                usedNumList = serviceProvider.getInventarService().getAllInventarNummern(user, buckr.getMandant());
            }

            // If any condition fails, no list is built and create() falls back to the criteria or
            // the inventory run, or throws.
            if (num != null && countCodes > 0 && formatter.canIncrement()) {
                nummernList = new ArrayList<>();
                num = formatter.formatOutput(num);
                while (nummernList.size() < countCodes) {
                    // remove() both tests and consumes a used number, and the loop runs until
                    // countCodes free numbers are collected. Example: start 100, count 3, used
                    // {101} gives 100, 102 and 103.
                    if (usedNumList == null || !usedNumList.remove(num)) {
                        nummernList.add(num);
                    }
                    num = formatter.incrementNumber(num);
                }
            }

        }

    }

    /**
     * Barcode-Datei erzeugen.
     * @param filename Dateiname
     * @throws Exception Fehler
     */
    public void create(String filename) throws Exception {
        // Each output line is built from the positions, so an empty layout would produce empty
        // lines.
        if (etiPosList.isEmpty())
            throw new Exception("Etikettenformat enthält keine Positionen");

        if (listener != null) listener.onProgress("Druckdaten laden", 0, 0);

        EtikettenIterator<?> iterator;

        // For inventory labels the sources are tried in order: generated numbers, then search
        // criteria, then inventory run.
        if (barcodeMode == BarcodeMode.INVENTAR) {
            if (nummernList != null) {
                iterator = new InventarIterator(nummernList);
            } else if (suchkriterium != null) {
                iterator = new InventarIterator(suchkriterium);
            } else if (abiGang != null) {
                iterator = new InventarIterator(abiGang);
            } else {
                throw new Exception("Keine Barcode-Liste verfügbar.");
            }
        } else if (barcodeMode == BarcodeMode.STANDORT) {
            iterator = new StandortIterator(suchkriterium);
        } else if (barcodeMode == BarcodeMode.ANLAGE) {
            iterator = new AnlagenIterator(suchkriterium);
        } else {
            throw new Exception("Ungültiger Barcode-Modus!");
        }

        // Checked before the output file is opened, so an empty source leaves no file behind.
        if (!iterator.hasNext()) {
            throw new Exception("Keine Barcodes vorhanden.");
        }

        int totalRecordCount = iterator.getTotalCount();
        int count = 0;

        // Auto-flush is on, so each println is written out immediately.
        try (var p=new PrintWriter(new FileOutputStream(filename), true)) {
            while (iterator.hasNext()){

                // The counter only advances when a listener exists, and progress is reported every
                // 100 records against the iterator's total.
                if (listener != null) {
                    count++;
                    if (count % 100 == 0) {
                        listener.onProgress("Druckaufbereitung", count, totalRecordCount);
                    }
                }

                Object o = iterator.next();
                Map<String, FreeItem> mFi = null;

                // Only inventory records carry free fields; location and asset records pass a null
                // map to the formula evaluation.
                if (o instanceof Inventar inv) {
                    // Records built from generated numbers have no id, so they get an empty map
                    // instead of a service lookup. Loaded fields go into a TreeMap keyed by name,
                    // and where two fields share a name the first one is kept.
                    mFi = inv.getId() != null ?
                            serviceProvider.getInventarService().getFreifelder(user, inv, false, false).stream()
                                    .map(v -> {
                                        try {
                                            FreeItem fi = new FreeItem(v);
                                            fi.setStringValue(v.getStringValue());
                                            return fi;
                                        } catch (FreeItemException fie) {
                                            // The stream lambda cannot throw checked exceptions,
                                            // so a FreeItemException leaves create() wrapped in a
                                            // RuntimeException.
                                            throw new RuntimeException(fie);
                                        }
                                    })
                                    .collect(Collectors.toMap(FreeItem::getName, v -> v, (k1, k2) -> k1, TreeMap::new)) :
                            new HashMap<>();
                }

                StringBuilder line = new StringBuilder();
                for (EtikettenPosition etiPos : etiPosList) {
                    if (barcodeMode == BarcodeMode.INVENTAR) {
                        Inventar inv = (Inventar) o;
                        // The booking-area parameters come from the record's own client and
                        // booking area, and they are fetched again for every position of every
                        // record.
                        var buckr = serviceProvider.getMandantenService().getBuchungskreisParams(user,
                                    serviceProvider.getMandantenService().getBuchungskreis(user, inv.getMandant(), inv.getBuckr()));

                        // Only inventory values are trimmed; location and asset values are
                        // appended as returned.
                        line.append(Methods.berechneTextFuerBarcode(formelFunctions.setInv(PojoConverter.convertToDataGroup(inv, DtaInv.class)),
                                buckr.getBarcodehead(), buckr.getBarcodefoot(), mFi, null,
                                etiPos.getFormel(), inv.getNummer(), false, false).trim()).append(";");
                    } else if (barcodeMode == BarcodeMode.STANDORT) {
                        Standort3 standort = (Standort3) o;
                        var buckr = serviceProvider.getMandantenService().getBuchungskreisParams(user,
                                serviceProvider.getMandantenService().getBuchungskreis(user, standort.getMandant(), standort.getBuckr()));

                        line.append(Methods.berechneTextFuerBarcode(formelFunctions.setBuckr(buckr),
                                buckr.getBarcodehead(), buckr.getBarcodefoot(), null, standort,
                                etiPos.getFormel(), createStandortNummer(standort), false, false)).append(";");
                    } else if (barcodeMode == BarcodeMode.ANLAGE) {
                        // This local shadows the field; asset labels always take the constructor's
                        // booking area, because the record is only a number string.
                        var buckr = serviceProvider.getMandantenService().getBuchungskreisParams(user, this.buckr);
                        line.append(Methods.berechneTextFuerBarcode(formelFunctions.setBuckr(buckr),
                                buckr.getBarcodehead(), buckr.getBarcodefoot(), null, null,
                                etiPos.getFormel(), o.toString(), false, false)).append(";");
                    }
                }

                // letzten ; entfernen
                if (line.length() > 0) {
                    // Drops the separator appended after the last position.
                    line.delete(line.length()-1, line.length());
                }

                p.println(line.toString());
            }
        }
    }

    /**
     * Builds a fixed-width location key of 10, 4 and 6 characters with no separators, passed as
     * the number to the formula.
     */
    private String createStandortNummer(Standort3 standort) {
        StringBuilder sb = new StringBuilder();
        sb.append(Methods.padRight(standort.getStandort1(), 10));
        sb.append(Methods.padRight(standort.getStandort2(), 4));
        sb.append(Methods.padRight(standort.getStandort3(), 6));
        return sb.toString();
    }

    /**
     * Adds a total count for progress reporting to the standard iterator contract.
     */
    private interface EtikettenIterator<T> extends Iterator<T> {
        int getTotalCount();
    }

    /**
     * Iterates inventory records, either page by page from the service or from stub records built
     * from a number list.
     */
    private class InventarIterator implements EtikettenIterator<Inventar> {
        private final Suchkriterium suchkriterium;
        private final List<String> nummernList;
        private final List<String> order;
        private Queue<Inventar> queue;
        private Inventar currInv;
        private Inventar nextInv;
        private int totalCount;

        /**
         * Starts at the first page because nextInv is still null when fillQueue() runs; results
         * are ordered by number.
         */
        public InventarIterator(Suchkriterium suchkriterium) throws ServiceException {
            this.suchkriterium = suchkriterium;
            this.nummernList = null;
            this.totalCount = serviceProvider.getInventarService().getInventarCount(user, buckr, suchkriterium);
            this.order=new ArrayList<>();
            this.order.add("nummer");
            fillQueue();
            this.nextInv = queue.poll();
        }

        /**
         * Copies the list because fillQueue() clears it after turning the numbers into stub
         * records.
         */
        public InventarIterator(List<String> nummernList) throws ServiceException {
            this.suchkriterium = null;
            this.nummernList = new ArrayList<>(nummernList);
            this.totalCount = nummernList.size();
            this.order=null;
            fillQueue();
            this.nextInv = queue.poll();
        }

        /**
         * Turns the inventory run's count list into a number-list criterion and then pages through
         * it like a normal search.
         */
        public InventarIterator(AbiGang abiGang) throws ServiceException {
            nummernList = null;
            suchkriterium = new Suchkriterium();
            suchkriterium.setMandant(abiGang.getMandant());
            suchkriterium.setBuckr(abiGang.getBuckr());
            suchkriterium.setNummernList(new ArrayList<>());
            for (Zaehlliste zl : serviceProvider.getInventurService().getZaehlList(user, abiGang)) {
                suchkriterium.getNummernList().add(zl.getNummer());
            }
            totalCount = serviceProvider.getInventarService().getInventarCount(user, buckr, suchkriterium);
            order=new ArrayList<>();
            order.add("nummer");
            fillQueue();
            nextInv = queue.poll();
        }

        private void fillQueue() {
            if (suchkriterium != null) {
                try {
                    // Requests at most 100 records, passing nextInv as the position to continue
                    // from. When called from next(), nextInv is the record just returned, the last
                    // one of the previous page.
                    queue = new ArrayDeque<>(serviceProvider.getInventarService().getInventare(user, buckr, suchkriterium, order, nextInv, 100));
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            } else {
                queue=new ArrayDeque<>();
                // Stubs carry only client, booking area and number, with no id, so create() skips
                // the free-field lookup for them.
                nummernList.forEach(num -> {
                    Inventar inv = new Inventar();
                    inv.setMandant(buckr.getMandant());
                    inv.setBuckr(buckr.getBuckr());
                    inv.setNummer(num);
                    queue.add(inv);
                });
                // Clearing the list makes the next refill produce an empty queue, which ends the
                // iteration after one batch.
                nummernList.clear();
            }
        }

        @Override
        public boolean hasNext() {
            return nextInv != null;
        }

        @Override
        public Inventar next() {
            currInv = nextInv;
            // Refills only once the buffered page is used up; if the refill returns nothing,
            // nextInv becomes null and hasNext() turns false.
            if (nextInv != null && queue.isEmpty()) {
                fillQueue();
            }
            nextInv = queue.poll();
            return currInv;
        }

        @Override
        public int getTotalCount() {
            return totalCount;
        }
    }

    /**
     * Expands the location criteria into the deepest existing location levels and yields one stub
     * record for each.
     */
    private class StandortIterator implements EtikettenIterator<Standort3> {
        private final List<String> nummernList = new ArrayList<>();
        private Queue<Standort3> queue;
        private Standort3 curr;
        private Standort3 next;
        private int totalCount;

        public StandortIterator(Suchkriterium suchkriterium) throws ServiceException {
            // The flag is true for every booking area whose code is not 0000, compared
            // case-insensitively.
            boolean extended = !buckr.getBuckr().equalsIgnoreCase("0000");

            // A blank level in the criteria means all locations of that level from the service;
            // otherwise only the given value is used. Keys are padded to 10, 4 and 6 characters
            // and joined with a pipe, so the sorted sets group children under their parents.
            TreeSet<String> s1Set = ((Optional.ofNullable(suchkriterium.getStandort1()).orElse("")).isBlank() ?
                    serviceProvider.getStandortService().getAllStandorte1(user, buckr, extended).stream()
                            .map(v -> StringUtils.rightPad(v.getStandort1(), 10)) :
                    Stream.of(StringUtils.rightPad(suchkriterium.getStandort1(), 10)))
                    .collect(Collectors.toCollection(TreeSet::new));

            TreeSet<String> s2Set = ((Optional.ofNullable(suchkriterium.getStandort2()).orElse("")).isBlank() ?
                    serviceProvider.getStandortService().getAllStandorte2(user, buckr, extended).stream()
                            .map(v -> StringUtils.rightPad(v.getStandort1(), 10) + "|" + StringUtils.rightPad(v.getStandort2(), 4)) :
                    Stream.of(StringUtils.rightPad(suchkriterium.getStandort1(), 10) + "|" + StringUtils.rightPad(suchkriterium.getStandort2(), 4)))
                    .collect(Collectors.toCollection(TreeSet::new));


            TreeSet<String> s3Set = (((Optional.ofNullable(suchkriterium.getStandort3()).orElse("")).isBlank() ?
                    serviceProvider.getStandortService().getAllStandorte3(user, buckr, extended).stream()
                            .map(v -> StringUtils.rightPad(v.getStandort1(), 10) + "|" + StringUtils.rightPad(v.getStandort2(), 4) + "|" + StringUtils.rightPad(v.getStandort3(), 6)) :
                    Stream.of(StringUtils.rightPad(suchkriterium.getStandort1(), 10) + "|" + StringUtils.rightPad(suchkriterium.getStandort2(), 4) + "|"
                     + StringUtils.rightPad(suchkriterium.getStandort3(), 6))))
                    .collect(Collectors.toCollection(TreeSet::new));

            // alle standorte durchgehen
            s1Set.forEach(s1 -> {
                Set<String> s2SubSet;
                // The range covers every level-2 key that starts with the 10-character s1 followed
                // by a pipe; the upper bound puts U+FFFF characters where that pipe would be, and
                // these sort above it.
                s2SubSet = s2Set.subSet(s1 + "|    ", s1 + StringUtils.leftPad("|", 5, '\uFFFF'));
                if (s2SubSet.isEmpty()) {
                    // A location without sub-levels is emitted at level 1 itself, so only the
                    // deepest levels produce labels. Example: s1 "A" with child "01" and no level
                    // 3 emits "A         |01  " only.
                    nummernList.add(s1);
                } else {
                    s2SubSet.forEach(s2 -> {
                        Set<String> s3SubSet;
                        // Same range technique one level down, using the 6-character padding of
                        // level 3.
                        s3SubSet = s3Set.subSet(s2 + "|      ", s2 + StringUtils.leftPad("|", 7, '\uFFFF'));
                        if (s3SubSet.isEmpty()) {
                            nummernList.add(s2);
                        } else {
                            nummernList.addAll(s3SubSet);
                        }
                    });
                }
            });

            // Counted after expansion, so the progress total matches the number of labels.
            totalCount = nummernList.size();

            fillQueue();
            next = queue.poll();
        }

        private void fillQueue() {
            if (nummernList != null) {
                queue=new ArrayDeque<>();

                nummernList.forEach(num -> {
                    Standort3 standort3 = new Standort3();
                    standort3.setMandant(buckr.getMandant());
                    standort3.setBuckr(buckr.getBuckr());
                    // Splits the key at fixed offsets 0 to 10, 11 to 15 and 16 onward, skipping
                    // the pipes. A 10-character level-1 key yields empty strings for levels 2 and
                    // 3, because the bounds are capped at the key length.
                    standort3.setStandort1(num.substring(0, Math.min(num.length(), 10)).trim());
                    standort3.setStandort2(num.substring(Math.min(num.length(), 11), Math.min(num.length(), 15)).trim());
                    standort3.setStandort3(num.substring(Math.min(num.length(), 16)).trim());

                    queue.add(standort3);
                });
                nummernList.clear();
            } else {
                try {
                    queue = new ArrayDeque<>(serviceProvider.getStandortService().getAllStandorte3(user, buckr, true));
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        @Override
        public boolean hasNext() {
            return next != null;
        }

        @Override
        public Standort3 next() {
            curr = next;
            if (next != null && queue.isEmpty()) {
                fillQueue();
            }
            next = queue.poll();
            return curr;
        }

        @Override
        public int getTotalCount() {
            return totalCount;
        }
    }

    /**
     * Yields the asset numbers from the search criteria as plain strings.
     */
    private class AnlagenIterator implements EtikettenIterator<String> {
        private final List<String> nummernList;
        private Queue<String> queue;
        private String curr;
        private String next;
        private int totalCount;

        public AnlagenIterator(Suchkriterium suchkriterium) {
            // Copied so that clearing it in fillQueue() does not change the criteria object.
            this.nummernList = new ArrayList<>(suchkriterium.getNummernList());
            this.totalCount = nummernList.size();
            fillQueue();
            this.next = queue.poll();
        }

        private void fillQueue() {
            queue = new ArrayDeque<>();
            queue.addAll(nummernList);
            // After this the list is empty, so the refill in next() produces an empty queue and
            // the iteration ends after one batch.
            nummernList.clear();
        }

        @Override
        public boolean hasNext() {
            return next != null;
        }

        @Override
        public String next() {
            curr = next;
            if (next != null && queue.isEmpty()) {
                fillQueue();
            }
            next = queue.poll();
            return curr;
        }

        @Override
        public int getTotalCount() {
            return totalCount;
        }
    }
}
