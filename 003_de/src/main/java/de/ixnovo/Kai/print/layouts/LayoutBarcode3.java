/*
 * Lays out sheets of labels for printing. Each label is for an inventory number, a location or an
 * asset number, with optional duplicate copies and room header labels. The constructor resolves
 * the label type and its field positions. For inventory labels without search criteria, it also
 * builds the number list by incrementing a formatted start number. preparePrint picks one of three
 * iterators by barcode mode and derives the sheet grid from the label type. For each record it
 * fills the single-label element peEtikett from the field formulas and places it into the sheet
 * element peEtikettBogen, printing and ending a page whenever the grid is full.
 */
package de.ixnovo.Kai.print.layouts;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.Methods2;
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
import de.ixnovo.javaPrint.B2Context;
import de.ixnovo.javaPrint.B2PaperElement;

import java.awt.Font;
import java.math.BigDecimal;
import java.math.RoundingMode;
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

/**
 * Druckausgabe von Barcodeetiketten.
 */
public class LayoutBarcode3 extends BaseLayoutDef<EtikettenLayout> {
    /**
     * Both start positions are 1-based; preparePrint subtracts one and clamps at zero, so 0 and 1
     * both mean the first column or row.
     */
    private final int startcol;                 // erste zu bedruckende Spalte
    private final int startrow;                 // erste zu bedruckende Zeile
    /**
     * When true, every record yields two label passes, the second flagged as a copy to the text
     * formula.
     */
    private final boolean duplikate;           // ein Etikett dupliziert drucken?
    /**
     * Only affects inventory records: the query sorts by building, floor, room and number, and a
     * header label is inserted at each location change; raumNextPage additionally forces a new
     * sheet at each change.
     */
    private final boolean raumSortiert;         // verschiedene Räume umbrechen lassen
    private final boolean raumNextPage;         // verschiedene Räume immer umbrechen lassen
    private final boolean etiTest;              // Sonderdruck
    /**
     * Derived once in the constructor from the layout flags; asset labels take precedence over
     * room labels, and everything else is an inventory label.
     */
    private final BarcodeMode barcodeMode;
    private final Suchkriterium suchkriterium; // Barcodereduziert auf Liste im Suchkriterium
    private final AbiGang abiGang;              // Abi-Gang für Nummernbereich bzw. Zählliste
    private final EtikettenTyp etiTyp;          // Papier- und Etikettengeometrie
    private final List<EtikettenPosition> etiPosList;   // Felder auf dem Etiketten
    private final FormelFunctions formelFunctions;      // Auswertung der Formeln
    /**
     * Stays null unless the constructor generated numbers; preparePrint then prefers it over the
     * search criteria and the count-list run.
     */
    private List<String> nummernList;           // feste Nummernliste -> nur diese Nummern in der Liste erzeugen.

    /**
     * Sheet element whose columns alternate label width and column gap, so label column k sits in
     * element column k*2.
     */
    private B2PaperElement peEtikettBogen;      // alle Etiketten auf der Bogen
    /**
     * Reused for every label: initialized before each fill, then copied into the sheet grid.
     */
    private B2PaperElement peEtikett;           // die Daten für ein Etikett

    /**
     * Fonts in registration order; list index i holds font number i+1 as handed out by
     * getDynamicFont.
     */
    private ArrayList<Font> fontList = new ArrayList<>();
    /**
     * Maps the name-size-bold-italic key to its 1-based font number, so each combination is
     * created only once.
     */
    private Map<String, Integer> fontKeyPositionMap = new HashMap<>();

    /**
     * Location of the previous record; it is compared with null treated as empty to detect a room
     * change.
     */
    private String lastGebaeude = null;
    private String lastEtage = null;
    private String lastRaum = null;

    /**
     * Performs several service lookups and may throw ServiceException; num and countCodes are only
     * used when a number list is generated.
     */
    public LayoutBarcode3(final ServiceProvider serviceProvider,
                         final User user,
                         final Buchungskreis buckr,
                         final EtikettenLayout etiLay,
                         final Suchkriterium suchkriterium,
                         final AbiGang abiGang,
                         final String abiGangMode,
                         String num,
                         int countCodes,
                         final int startcol,
                         final int startrow,
                         final boolean duplikate,
                         final boolean gleicheBarcodeNummern,
                         final boolean raumSortiert,
                         final boolean raumNextPage,
                         final boolean etiTest,
                         final boolean onlyNotUsedNums,
                         final ProgressListener listener) throws ServiceException {
        // The header and footer texts are cleared right below, so the base layout prints none.
        super(serviceProvider, user, buckr, etiLay, false, false, listener, new int[] { 0 });
        this.startcol = startcol;
        this.startrow = startrow;
        this.duplikate = duplikate;
        this.raumSortiert = raumSortiert;
        this.raumNextPage = raumNextPage;
        this.etiTest = etiTest;
        // The label type is looked up under the layout's own client and company code, which may
        // differ from the buckr passed in.
        final Buchungskreis bk = serviceProvider.getMandantenService().getBuchungskreis(user, etiLay.getMandant(), etiLay
                .getBuckr());
        etiTyp = serviceProvider.getEtikettenService().getEtikettenTyp(user, bk, etiLay.getEtityp());
        etiPosList = serviceProvider.getEtikettenService().getEtikettenPositionen(user, selectedItem);
        formelFunctions = new FormelFunctions(serviceProvider, user, buckr);

        // keine Kopf- und Fußzeilen
        title = subtitle = subtitle2 = footerTitle = fortsKey1Label = fortsKey2Label = null;
        hideKopf = hideFuss = true;

        barcodeMode = etiLay.getAnlagenetikett() ? BarcodeMode.ANLAGE : etiLay.getRaumetikett() ? BarcodeMode.STANDORT : BarcodeMode.INVENTAR;
        this.abiGang = abiGang;
        this.suchkriterium = suchkriterium;

        // Nummernliste ohne Suchkriterium erzeugen
        if (suchkriterium == null && etiLay.getInvetikett()) {
            List<String> usedNumList = null;

            final IInvNumFormatter formatter = InvNumFormatterFactory.getFormatterByClassName(buckr.getInvnumformatclass());
            // Inv.-Nummer von aktuellem AbiGang nehmen?
            if (abiGang != null && "BARCODESNEU".equals(abiGangMode)) {
                num = abiGang.getNumvon();
                countCodes = (int) formatter.getDifference(abiGang.getNumvon(), abiGang.getNumbis());
            } else {
                // Loads every inventory number of the client, so already used numbers can be
                // skipped below.
                if (onlyNotUsedNums) {
                    usedNumList = serviceProvider.getInventarService().getAllInventarNummern(user, buckr.getMandant());
                }
            }

            // Without a start number, a positive count or a formatter able to increment, no list
            // is built, and preparePrint falls back to the other sources or fails.
            if (num == null || countCodes <= 0 || !formatter.canIncrement()) {
                // kein Barcodedruck!
            } else {
                // Nummer formatiert ausgeben, da die Zahl evtl. nicht insg. übereinstimmt
                // Bsp. in der DB "176-002.1" ist ok, aber im Formatter "176-002-00000000.1"
                this.nummernList = new ArrayList<>();
                num = formatter.formatOutput(num);
                // dafür muss also der Loop verwendet werden!
                while (nummernList.size() < countCodes) {
                    // remove both tests for and consumes a used number, so skipped numbers do not
                    // count toward countCodes and the range grows instead; e.g. start 100, count 3
                    // and 101 used gives 100, 102, 103.
                    if (usedNumList==null || !usedNumList.remove(num)) {
                        nummernList.add(num);
                    }
                    num = formatter.incrementNumber(num);
                }
            }
        }
    }

    @Override
	public B2Context getInitialContext() {
        // Starts with font number 1, the first font registered by getDynamicFont.
        return new B2Context(getFont(1));
    }

    @Override
	public int getOrientation() {
        // Paper orientation code H maps to 1, any other value to 0.
        return "H".equals(etiTyp.getPapierausrichtung()) ? 1 : 0;
    }

    @Override
	public void preparePrint() throws Exception {
        // Checked before any data is loaded, so a layout without fields fails without querying
        // records.
        if (this.etiPosList.isEmpty()) {
            throw new Exception("Etikettenformat enthält keine Positionen");
        }
        if (listener != null) {
            listener.onProgress("Druckdaten laden", 0,0);
        }

        // Typed with a wildcard because the iterators return different record types; the loop
        // below tells them apart by barcodeMode and instanceof.
        final EtikettenIterator<?> iterator;
        if (this.barcodeMode == BarcodeMode.INVENTAR) {
            // Source precedence for inventory labels: the generated number list, then the search
            // criteria, then the count list of the run.
            if (nummernList != null) {
                // Liste mit Nummern festgelegt
                iterator = new InventarIterator(nummernList);
            } else if (suchkriterium != null) {
                // Druck per Suchkriterium
                iterator = new InventarIterator(suchkriterium);
            } else if (abiGang != null) {
                // Abi-Drucklauf
                iterator = new InventarIterator(abiGang);
            } else {
                throw new Exception("Keine Barcode-Liste verfügbar.");
            }
        } else if (this.barcodeMode == BarcodeMode.STANDORT) {
            iterator = new StandortIterator(suchkriterium);
        } else if (this.barcodeMode == BarcodeMode.ANLAGE) {
            iterator = new AnlagenIterator(suchkriterium);
        } else {
            throw new Exception("Ungültiger Barcode-Modus!");
        }
        // The iterators read one record ahead, so hasNext already tells whether anything is to be
        // printed before the sheet is set up.
        if (!iterator.hasNext()) {
            throw new Exception("Keine Barcodes vorhanden.");
        }

        super.preparePrint();

        // Seitengeometrie generieren
        // Papieraufteilung bestimmen
        this.papierHoehe = etiTyp.getPapierhoehe();
        this.papierBreite = etiTyp.getPapierbreite();

        // The usable area is the paper size minus the margins on both sides.
        final int etiktettenBereichZeilen = papierHoehe - etiTyp.getPapierrandoben() - etiTyp.getPapierrandunten();
        final int etiktettenBereichSpalten = papierBreite - etiTyp.getPapierrandlinks() - etiTyp.getPapierrandrechts();
        final ArrayList<Integer> colums = new ArrayList<>();
        final ArrayList<Integer> rows = new ArrayList<>();

        int verbraucht = 0;

        // Width left for the labels after subtracting all column gaps between them.
        final BigDecimal bg = new BigDecimal(etiktettenBereichSpalten - etiTyp.getEtikettenspaltenabstand() *
                (etiTyp.getAnzahlspalten() - 1));
        for (int i = 0; i < etiTyp.getAnzahlspalten(); i++) {
            // Each column gets the remaining width divided by the remaining columns, rounded half
            // up, so the rounding remainder is spread out and the widths add up to bg; e.g. bg 200
            // and three columns gives 67, 67 (133/2 = 66.5 rounds up) and 66.
            final BigDecimal column =
                    bg.subtract(new BigDecimal(verbraucht)).divide(new BigDecimal(etiTyp.getAnzahlspalten() - i), RoundingMode.HALF_UP);
            verbraucht += column.intValue();
            colums.add(column.intValue());
            // Gap columns sit only between labels, never after the last one.
            if (i < etiTyp.getAnzahlspalten() - 1) {
                colums.add(etiTyp.getEtikettenspaltenabstand());
            }
        }

        final int[] columDef = new int[colums.size()];
        for (int i = 0; i < colums.size(); i++) {
            columDef[i] = colums.get(i);
        }

        // eh is the row pitch, label height plus one row gap; e.g. 270 usable height, 10 rows and
        // gap 0 give eh 27 and row tops 0, 27, … 243.
        final float eh = ((float) (etiktettenBereichZeilen - etiTyp.getEtikettenzeilenabstand() *
                (etiTyp.getAnzahlzeilen() - 1))) / (float) etiTyp.getAnzahlzeilen() + (float) etiTyp.getEtikettenzeilenabstand();

        for (int i = 0; i < etiTyp.getAnzahlzeilen(); i++) {
            rows.add(Math.round(eh * (float) i));
        }

        peEtikettBogen = new B2PaperElement(this, columDef);

        // One column of width 1 per unit of the first label column's width, so field positions
        // from the layout index the label's columns directly.
        int[] spaltenAufDemEtikett = new int[columDef[0]];
        for (int i = 0; i < columDef[0]; i++) {
            spaltenAufDemEtikett[i] = 1;
        }
        peEtikett = new B2PaperElement(this, spaltenAufDemEtikett);

        // Grid cursor: rowCount is the next row to fill and colCount the label column; labels fill
        // a column top to bottom before moving right.
        int colCount = Math.max(startcol - 1, 0);
        int rowCount = Math.max(startrow - 1, 0);


        int anzahlDuplikate = 0;
        if (duplikate) {
            anzahlDuplikate = 1;
        }

        // Only used for progress reporting, and counts every copy.
        final int totalRecordCount = iterator.getTotalCount() * (anzahlDuplikate + 1);
        int count = 0;
        boolean erstesEtikett = true;
        Object o;
        while (iterator.hasNext()) {
            if (listener != null) {
                // The counter only advances when a listener is attached; progress is reported
                // every 100 records.
                count++;
                if (count % 100 == 0) {
                    listener.onProgress("Druckaufbereitung", count, totalRecordCount);
                }
            }
            o = iterator.next();

            Map<String, FreeItem> mFi = null;
            // aktuelle Freifeldwerte des Inventars laden
            if (o instanceof final Inventar inv) {
                if (inv.getId() != null) {
                    mFi = serviceProvider.getInventarService().getFreifelder(user,inv,false,false)
                        .stream().map(v -> {try {
                           FreeItem fi = new FreeItem(v);
                           fi.setStringValue(v.getStringValue());
                           return fi;
                        } catch (FreeItemException e) {
                            throw new RuntimeException(e);
                        }})
                        .collect(Collectors.toMap(k -> k.getName(), v -> v, (k,v) -> k, TreeMap::new));
                } else {
                    // Records built from a generated number list carry no id, so they get an empty
                    // free-field map instead of a lookup.
                    mFi = new HashMap<>();
                }

                // A header label is inserted whenever building, floor or room differs from the
                // previous record, including the first record unless its location is entirely
                // blank.
                if (raumSortiert && (
                        !Optional.ofNullable(lastGebaeude).orElse("").equals(Optional.ofNullable(inv.getStandort1()).orElse("")) ||
                        !Optional.ofNullable(lastEtage).orElse("").equals(Optional.ofNullable(inv.getStandort2()).orElse("")) ||
                        !Optional.ofNullable(lastRaum).orElse("").equals(Optional.ofNullable(inv.getStandort3()).orElse("")))) {
                    // Never on the first label: the sheet is flushed before the header if every
                    // change starts a new sheet, or if the cursor is in the last column at row
                    // count minus one minus duplicates; e.g. with 10 rows and no duplicates, at
                    // row index 9, where the header would take the last slot and its record's
                    // label would go to the next sheet.
                    if (!erstesEtikett && (raumNextPage || rowCount == etiTyp.getAnzahlzeilen() - 1 - anzahlDuplikate && colCount == etiTyp.getAnzahlspalten() - 1)) {
                        // ab in den Druck
                        this.printPe(peEtikettBogen);
                        this.seiteEnde();
                        peEtikettBogen.initialize();
                        colCount = rowCount = 0;
                    }

                    // Remembered only when a header is written, which happens at every location
                    // change.
                    lastGebaeude = inv.getStandort1();
                    lastEtage = inv.getStandort2();
                    lastRaum = inv.getStandort3();

                    // Header labels use a fixed Arial 8 bold font instead of the layout's field
                    // positions.
                    final EtikettenPosition etiPos = new EtikettenPosition();
                    etiPos.setSchrift("Arial");
                    etiPos.setGroesse(8);
                    etiPos.setFett(true);

                    final int font = getDynamicFont(etiPos);
                    // 2 is the same value that layout alignment 1 maps to below.
                    final int align = 2;
                    final StringBuilder text = new StringBuilder();

                    // Builds e.g. A-2-105 from building A, floor 2 and room 105; a floor is only
                    // shown after a non-blank building, a room only after a non-blank floor, and a
                    // blank building yields ohne Standort.
                    if (Optional.ofNullable(inv.getStandort1()).orElse("").isBlank()) {
                        text.append("ohne Standort");
                    } else {
                        text.append(inv.getStandort1());
                        if (!Optional.ofNullable(inv.getStandort2()).orElse("").isBlank()) {
                            text.append("-");
                            text.append(inv.getStandort2());
                            if (!Optional.ofNullable(inv.getStandort3()).orElse("").isBlank()) {
                                text.append("-");
                                text.append(inv.getStandort3());
                            }
                        }
                    }

                    // The header text is placed at half the rounded row pitch and spans the label
                    // from column 0, with length-1 as the second argument.
                    peEtikett.initialize();
                    peEtikett.setPosition(Math.round(eh)/2);
                    peEtikett.put(0, spaltenAufDemEtikett.length-1, font, text.toString(), align);

                    // Same placement as for normal labels below: move to the next column when the
                    // current one is full, and flush the sheet when all columns are used.
                    if (rowCount >= etiTyp.getAnzahlzeilen()) {
                        // Spalte gewechselt
                        rowCount = 0;
                        colCount++;
                    }
                    if (colCount >= etiTyp.getAnzahlspalten()) {
                        // Bogen voll
                        printPe(peEtikettBogen);
                        seiteEnde();
                        // page done
                        peEtikettBogen.initialize();
                        colCount = rowCount = 0;
                    }

                    // Bogenzeile für das Etikett wählen und drucken
                    peEtikettBogen.setPosition(rows.get(rowCount));
                    peEtikettBogen.put(colCount * 2, peEtikett);
                    rowCount++;
                }
            }

            // ein oder zwei gleiche Etiketten erzeugen
            for (int i=0; i<=anzahlDuplikate; i++) {
                // Each pass starts from an empty label element, so a copy does not inherit fields
                // from the previous label.
                peEtikett.initialize();
                // Etikett erzeugen
                for (final EtikettenPosition etiPos : etiPosList) {
                    // Each field's vertical position comes from the layout; its horizontal column
                    // and width come from xpos and breite.
                    peEtikett.setPosition(etiPos.getYpos());
                    final int font = getDynamicFont(etiPos);
                    final int align;
                    // Layout alignment 0 stays 0, 1 becomes 2, and any other value becomes 1.
                    if (etiPos.getAusrichtung() == 0) {
                        align = 0;
                    } else if (etiPos.getAusrichtung() == 1) {
                        align = 2;
                    } else {
                        align = 1;
                    }

                    String text = null;
                    // Formel auswerten
                    if (this.barcodeMode == BarcodeMode.INVENTAR) {
                        // The client parameters, including barcode head and foot, are resolved
                        // from the record's own client and company code for every field of every
                        // label.
                        final Inventar inv = (Inventar) o;
                        final Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisParams(user,
                                serviceProvider.getMandantenService().getBuchungskreis(user, inv.getMandant(),
                                        inv.getBuckr()));
                        // The free fields, the inventory number, the copy flag i>0 and the
                        // test-print flag go into the formula; the result is trimmed.
                        text = Methods.berechneTextFuerBarcode(
                                formelFunctions.setInv(PojoConverter.convertToDataGroup(inv, DtaInv.class)),
                                buckr.getBarcodehead(),
                                buckr.getBarcodefoot(),
                                mFi,
                                null,
                                etiPos.getFormel(),
                                inv.getNummer(),
                                (i>0),
                                etiTest).trim();
                    } else if (this.barcodeMode == BarcodeMode.STANDORT) {
                        // Location labels pass the location itself and a fixed-width number from
                        // createStandortNummer; the test-print flag is always false here.
                        final Standort3 standort = (Standort3) o;
                        final Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisParams(user,
                                serviceProvider.getMandantenService().getBuchungskreis(user, standort.getMandant(),
                                        standort.getBuckr()));
                        text = Methods.berechneTextFuerBarcode(formelFunctions.setBuckr(buckr),
                                buckr.getBarcodehead(),
                                buckr.getBarcodefoot(),
                                null,
                                standort,
                                etiPos.getFormel(),
                                createStandortNummer(standort),
                                (i>0),
                                false).trim();
                    } else if (this.barcodeMode == BarcodeMode.ANLAGE) {
                        // Asset labels use this layout's company code and take the asset number
                        // string itself as the number.
                        final Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisParams(user, this.buckr);
                        text = Methods.berechneTextFuerBarcode(formelFunctions.setBuckr(buckr),
                                buckr.getBarcodehead(),
                                buckr.getBarcodefoot(),
                                null,
                                null,
                                etiPos.getFormel(),
                                o.toString(),
                                (i>0),
                                false).trim();
                    }

                    // QR-code fields are drawn as a square image the size of the field width, and
                    // skip the wrapping and text output below.
                    if (etiPos.getSchrift().equals("QR-Code")) {
                        peEtikett.put(
                                etiPos.getXpos(),
                                etiPos.getBreite(),
                                etiPos.getBreite(),
                                B2Utils.getQRImage(etiPos.getBreite(),text )
                                );
                        continue;
                    }
                    // Text fields are wrapped to the field width with the chosen font, with ... as
                    // the given overflow marker, and only the first line is kept; barcode fields
                    // are never shortened and get an asterisk on each side.
                    if (!etiPos.getSchrift().equals("Barcode")) {
                        // Text umbrechen
                        text = B2Utils.getWrappedString(
                                text.trim(),
                                etiPos.getBreite(),
                                getFont(font),
                                "..."
                        )[0];
                    } else {
                        text = "*" + text + "*";
                    }

                    peEtikett.put(etiPos.getXpos(), etiPos.getBreite(), font, text, align);
                }
                // wir haben ein Etikett, nun muss es eingeordnet werden

                if (rowCount >= etiTyp.getAnzahlzeilen()) {
                    // Spalte gewechselt
                    rowCount = 0;
                    colCount++;
                }
                if (colCount >= etiTyp.getAnzahlspalten()) {
                    // Bogen voll
                    printPe(peEtikettBogen);
                    seiteEnde();
                    // page done
                    peEtikettBogen.initialize();
                    colCount = rowCount = 0;
                }

                // Bogenzeile für das Etikett wählen und drucken
                peEtikettBogen.setPosition(rows.get(rowCount));
                peEtikettBogen.put(colCount * 2, peEtikett);
                rowCount++;
            }
            // Set after each record, so only the first record is exempt from the page flush before
            // a header.
            erstesEtikett = false;
        }

        // letzte Seite drucken?
        printPe(peEtikettBogen);
        seiteEnde();
    }

    /**
     * Concatenates the three location parts, padded by Methods.padRight to 10, 4 and 6 characters,
     * the same widths StandortIterator uses for its keys.
     */
    private String createStandortNummer(final Standort3 standort) {
        StringBuilder sb = new StringBuilder();
        sb.append(Methods.padRight(standort.getStandort1(),10));
        sb.append(Methods.padRight(standort.getStandort2(), 4));
        sb.append(Methods.padRight(standort.getStandort3(),6));
        return sb.toString();
    }

    private int getDynamicFont(final EtikettenPosition etiPos) {
        // The key contains the raw Boolean values, so null and false for bold or italic produce
        // separate keys even though both give the same style.
        final String fontKey = etiPos.getSchrift() + "-" + etiPos.getGroesse() + "-" + etiPos.getFett() + "-" + etiPos.getKursiv();
        if (!fontKeyPositionMap.containsKey(fontKey)) {
            // Bold and italic are distinct bit flags, so adding them combines the styles.
            int fontStyle = Font.PLAIN;
            if (Optional.ofNullable(etiPos.getFett()).orElse(false)) {
                fontStyle += Font.BOLD;
            }
            if (Optional.ofNullable(etiPos.getKursiv()).orElse(false)) {
                fontStyle += Font.ITALIC;
            }
            final Font font;
            if ("Barcode".equalsIgnoreCase(etiPos.getSchrift())) {
                // The size is the layout size times getScale(), truncated to int; barcode fields
                // derive from the shared barcode font instead of a named system font.
                font = Methods2.getBarcodeFont().deriveFont(fontStyle, (int) (etiPos.getGroesse() * getScale()));
            } else {
                font = new Font(etiPos.getSchrift(), fontStyle, (int) (etiPos.getGroesse() * getScale()));
            }
            fontList.add(font);
            // Font beginnt bei 1
            fontKeyPositionMap.put(fontKey, fontList.size());
        }
        return fontKeyPositionMap.get(fontKey);
    }

    @Override
	public Font getFont(int i) {
        // Converts the 1-based font number back to the list index.
        return fontList.get(i-1);
    }

    @Override
	public int getRandOben() {
        // All four margins come straight from the label type.
        return etiTyp.getPapierrandoben();
    }

    @Override
	public int getRandUnten() {
        return etiTyp.getPapierrandunten();
    }

    @Override
	public int getRandLinks() {
        return etiTyp.getPapierrandlinks();
    }

    @Override
	public int getRandRechts() {
        return etiTyp.getPapierrandrechts();
    }

    @Override
	public boolean isRandKorrigierbar() {
        return false;
    }

    /**
     * An iterator that also reports the expected record count, used only for the progress total.
     */
    private interface EtikettenIterator<T> extends Iterator<T> {
        int getTotalCount();
    }
    /**
     * Lese die Barcodedaten nach Bedarf aus der Datenbank
     */
    private class InventarIterator implements EtikettenIterator<Inventar> {
        /**
         * Exactly one of suchkriterium and nummernList is set; fillQueue uses it to choose between
         * paged queries and a one-time list of stub records.
         */
        private final Suchkriterium suchkriterium;
        private final List<String> nummernList;
        /**
         * Sort columns for the paged query; null for a fixed number list, which keeps the list
         * order.
         */
        private final List<String> order;
        private Queue<Inventar> queue;
        /**
         * nextInv is the one-record lookahead that hasNext checks.
         */
        private Inventar currInv;
        private Inventar nextInv;
        private int totalCount;

        public InventarIterator(final Suchkriterium suchkriterium) throws ServiceException {
            // klassisch per Suchkriterium
            this.suchkriterium = suchkriterium;
            this.nummernList = null;

            // The count comes from a separate count query and is only used for progress.
            totalCount = serviceProvider.getInventarService().getInventarCount(user, buckr, suchkriterium);

            // Datensätze in sortierter Reihenfolge
            order = new ArrayList<>();
            // Room sorting orders by building, floor and room, so the records of one room arrive
            // together and each room gets one header.
            if (raumSortiert) {
                order.add("gebaeude");
                order.add("etage");
                order.add("raum");
                order.add("nummer");
            } else {
                order.add("nummer");
            }

            // fill the Queue
            fillQueue();
            nextInv = queue.poll();
        }

        public InventarIterator(final List<String> nummernList) throws ServiceException {
            this.suchkriterium = null;
            // Copied because fillQueue clears its list after use.
            this.nummernList = new ArrayList<>(nummernList);

            totalCount = nummernList.size();

            order = null;

            // fill the Queue
            fillQueue();
            nextInv = queue.poll();
        }

        public InventarIterator(final AbiGang abiGang) throws ServiceException {
            nummernList = null;

            // Barcodedaten aus AbiGang laden
            suchkriterium = new Suchkriterium();
            suchkriterium.setMandant(abiGang.getMandant());
            suchkriterium.setBuckr(abiGang.getBuckr());
            suchkriterium.setNummernList(new ArrayList<>());

            // interne Nummerliste füllen
            for (Zaehlliste zl : serviceProvider.getInventurService().getZaehlList(user, abiGang)) {
                suchkriterium.getNummernList().add(zl.getNummer());
            }

            totalCount = serviceProvider.getInventarService().getInventarCount(user, buckr, suchkriterium);

            // Datensätze in sortierter Reihenfolge
            order = new ArrayList<>();
            if (raumSortiert) {
                order.add("gebaeude");
                order.add("etage");
                order.add("raum");
                order.add("nummer");
            } else {
                order.add("nummer");
            }

            // fill the Queue
            fillQueue();
            nextInv = queue.poll();
        }

        private void fillQueue() {
            if (suchkriterium != null) {
                try {
                    // Fetches the next batch with page size 100, passing nextInv, which at refill
                    // time is the record just handed out, or null on the first call;
                    // ServiceException is rethrown unchecked because Iterator methods cannot throw
                    // it.
                    queue = new ArrayDeque<>(serviceProvider.getInventarService().getInventare(user, buckr, suchkriterium, order, nextInv, 100));
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            } else {
                queue = new ArrayDeque<>();
                nummernList.forEach(num -> {
                    // Stub records carry only client, company code and number, no id.
                    final Inventar inv = new Inventar();
                    inv.setMandant(buckr.getMandant());
                    inv.setBuckr(buckr.getBuckr());
                    inv.setNummer(num);
                    queue.add(inv);
                });
                // Clearing the list makes any later refill produce an empty queue, which ends the
                // iteration.
                nummernList.clear();
            }
        }

        @Override
        public boolean hasNext() {
            return nextInv != null;
        }

        @Override
        public Inventar next() {
            // Returns the lookahead and advances it, refilling the queue when it runs dry; after
            // the end it keeps returning null.
            currInv = nextInv;
            if (nextInv != null) {
                if (queue.isEmpty()) {
                    // Queue füllen
                    fillQueue();
                }
                nextInv = queue.poll();
            }
            return currInv;
        }

        @Override
        public int getTotalCount() {
            return this.totalCount;
        }
    }

    private class StandortIterator implements EtikettenIterator<Standort3> {
        private final List<String> nummernList;
        private Queue<Standort3> queue;
        private Standort3 curr;
        private Standort3 next;
        private int totalCount;

        public StandortIterator(final Suchkriterium suchkriterium) throws ServiceException {
            nummernList = new ArrayList<>();
            // The extended flag passed to the location service is false only for company code
            // 0000, compared ignoring case.
            boolean extended = !buckr.getBuckr().equalsIgnoreCase("0000");

            // Standorte aus dem Suchkriterium nehmen, sonst alle Standorte der Ebene
            TreeSet<String> s1Set = (Optional.ofNullable(suchkriterium.getStandort1()).orElse("").isBlank()
                    ? serviceProvider.getStandortService().getAllStandorte1(user, buckr, extended).stream().map(v -> StringUtils.rightPad(v.getStandort1(), 10))
                    : Stream.of(StringUtils.rightPad(suchkriterium.getStandort1(), 10)))
                    .collect(Collectors.toCollection(TreeSet::new));
            TreeSet<String> s2Set = (Optional.ofNullable(suchkriterium.getStandort2()).orElse("").isBlank()
                    ? serviceProvider.getStandortService().getAllStandorte2(user, buckr, extended).stream().map(v -> StringUtils.rightPad(v.getStandort1(), 10) + '|' + StringUtils.rightPad(v.getStandort2(), 4))
                    : Stream.of(StringUtils.rightPad(suchkriterium.getStandort1(), 10) + '|' + StringUtils.rightPad(suchkriterium.getStandort2(), 4)))
                    .collect(Collectors.toCollection(TreeSet::new));
            TreeSet<String> s3Set = (Optional.ofNullable(suchkriterium.getStandort3()).orElse("").isBlank()
                    ? serviceProvider.getStandortService().getAllStandorte3(user, buckr, extended).stream().map(v -> StringUtils.rightPad(v.getStandort1(), 10) + '|' + StringUtils.rightPad(v.getStandort2(), 4) + '|' + StringUtils.rightPad(v.getStandort3(), 6))
                    : Stream.of(StringUtils.rightPad(suchkriterium.getStandort1(), 10) + '|' + StringUtils.rightPad(suchkriterium.getStandort2(), 4) + '|' + StringUtils.rightPad(suchkriterium.getStandort3(), 6)))
                    .collect(Collectors.toCollection(TreeSet::new));

            // je s1 die zugehörigen Untermengen sammeln
            s1Set.forEach(s1 -> {
                // The range from s1 plus | and four spaces up to s1 plus four Character.MAX_VALUE
                // chars and | selects the floor keys under this building.
                Set<String> s2SubSet = s2Set.subSet(s1+"|    ", s1+ StringUtils.leftPad("|",5, Character.MAX_VALUE));
                // Only the deepest existing level is listed: a building without floors as itself,
                // a floor without rooms as itself, and otherwise each of its rooms; e.g. building
                // A with floor 1 (rooms 101, 102) and floor 2 (no rooms) yields three entries.
                if (s2SubSet.isEmpty()) {
                    nummernList.add(s1);
                } else {
                    s2SubSet.forEach(s2 -> {
                        // The same range technique one level down, with six spaces and six
                        // MAX_VALUE chars as the room bounds.
                        Set<String> s3SubSet = s3Set.subSet(s2 + "|      ", s2 + StringUtils.leftPad("|", 7, Character.MAX_VALUE));
                        if (s3SubSet.isEmpty()) {
                            nummernList.add(s2);
                        } else {
                            nummernList.addAll(s3SubSet);
                        }
                    });
                }
            });

            totalCount = nummernList.size();
            fillQueue();
            next = queue.poll();
        }

        private void fillQueue() {
            if (nummernList != null) {
                queue = new ArrayDeque<>();
                nummernList.forEach(num -> {
                    final Standort3 standort3 = new Standort3();
                    standort3.setMandant(buckr.getMandant());
                    standort3.setBuckr(buckr.getBuckr());
                    // Splits a key at the fixed offsets 0–10, 11–15 and 16 onward, skipping the |
                    // separators; the shorter keys of buildings or floors give empty strings for
                    // the missing parts.
                    standort3.setStandort1(num.substring(0, Math.min(num.length(), 10)).trim());
                    standort3.setStandort2(num.substring(Math.min(num.length(), 11), Math.min(num.length(), 15)).trim());
                    standort3.setStandort3(num.substring(Math.min(num.length(), 16)).trim());
                    queue.add(standort3);
                });
                // Clearing the list means a refill after the queue runs dry yields nothing and
                // ends the iteration.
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
            if (next != null) {
                if (queue.isEmpty()) {
                    // Queue füllen
                    fillQueue();
                }
                next = queue.poll();
            }
            return curr;
        }

        @Override
        public int getTotalCount() {
            return this.totalCount;
        }
    }

    private class AnlagenIterator implements EtikettenIterator<String> {
        private final List<String> nummernList;
        private Queue<String> queue;
        private String curr;
        private String next;
        private int totalCount;

        public AnlagenIterator(final Suchkriterium suchkriterium) {
            // Asset numbers are taken straight from the criterion's number list and returned as
            // plain strings.
            nummernList = new ArrayList<>(suchkriterium.getNummernList());
            totalCount = nummernList.size();
            fillQueue();
            next = queue.poll();
        }

        private void fillQueue() {
            queue = new ArrayDeque<>();
            queue.addAll(nummernList);
            // Cleared so that the refill in next() yields an empty queue and ends the iteration.
            nummernList.clear();
        }

        @Override
        public boolean hasNext() {
            return next != null;
        }

        @Override
        public String next() {
            curr = next;
            if (next != null) {
                if (queue.isEmpty()) {
                    // Queue füllen
                    fillQueue();
                }
                next = queue.poll();
            }
            return curr;
        }

        @Override
        public int getTotalCount() {
            return this.totalCount;
        }
    }
}
