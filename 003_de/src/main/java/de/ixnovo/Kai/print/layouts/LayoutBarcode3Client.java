/*
 * Lays out sheets of labels for the javaPrint framework, one label per number, in inventory
 * (INVENTAR), location (STANDORT) or ANLAGE mode, drawn from per-layout positions as text,
 * barcode-font text or QR images. The constructor used picks where numbers come from: a start
 * number and count, an explicit collection, a search-key query or a batch query. preparePrint
 * resets the run state, then preparePrintBarcode computes the column and row grid and fills pages
 * while pulling numbers through nextNum. On its first call nextNum builds the number iterator,
 * sorted by location if requested, and every call reports progress and cancellation through the
 * B2ProgressBar. With raumSortiert a location label precedes the first item of each new room, and
 * with duplikate every label is printed twice.
 */
package de.ixnovo.Kai.print.layouts;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2ProgressBar;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.Methods2;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.cache.EtageCache;
import de.ixnovo.Kai.cache.EtiPosCache;
import de.ixnovo.Kai.cache.GebaeudeCache;
import de.ixnovo.Kai.cache.RaumCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.freeitemsdef.FidMethods;
import de.ixnovo.Kai.client.inventar.CtrlInventar;
import de.ixnovo.Kai.data.DtaEtage;
import de.ixnovo.Kai.data.DtaEtiLay;
import de.ixnovo.Kai.data.DtaEtiPos;
import de.ixnovo.Kai.data.DtaEtiTyp;
import de.ixnovo.Kai.data.DtaGebaeude;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaInvSKey01;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaRaum;
import de.ixnovo.Kai.data.DtaRaumPKey;
import de.ixnovo.Kai.formatter.IInvNumFormatter;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.shared.enumeration.BarcodeMode;
import de.ixnovo.Kai.utils.comparator.DtaInvGebaeudeEtageRaumComparator;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2Context;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2PaperElement;

import java.awt.Font;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

/**
 * Holds both the sheet geometry and the state of one print run; bFirst is never set back to true,
 * so the number list is built only on the first run of an instance.
 */
public class LayoutBarcode3Client extends B2LayoutDef implements B2Constants {

    /**
     * Page grid whose columns alternate label width and column gap, so label column c sits at grid
     * column c*2.
     */
    private B2PaperElement peSeite;
    /**
     * A single label object reused for every label: it is initialized before each one is filled
     * and then put into peSeite.
     */
    private B2PaperElement peEtikett;
    /**
     * Start values from the constructor; preparePrint copies them into num and countCodes, which
     * nextNum then changes.
     */
    private String startNum = null;
    private int startCountCodes = 0;
    /**
     * 1-based start column and row on the first page; preparePrintBarcode turns them into 0-based
     * counters clamped at 0.
     */
    private int startcol = 0;
    private int startrow = 0;
    private DtaEtiTyp dtaEtiTyp = null;
    private String num = null;
    private int countCodes = 0;
    /**
     * Number of nextNum calls in this run, shown as the progress value.
     */
    private int counter = 0;
    private DialogController dc = null;
    /**
     * Numbers still to print; null until a constructor or the first nextNum call supplies an
     * iterator.
     */
    private Iterator<String> nummern = null;
    /**
     * Query request and response for the search-key and batch modes; a non-null resp tells nextNum
     * the query has already been paged through.
     */
    private B3MessageQryRequest req = null;
    private B3MessageQryResponse resp = null;
    /**
     * When true each number is printed twice, and the second copy is passed to the text formula
     * with the i > 0 flag.
     */
    private boolean duplikate;
    /**
     * Repeats the start number instead of incrementing it, and turns off the location sorting in
     * nextNum.
     */
    private boolean gleicheBarcodeNummern = false;
    /**
     * Fonts in registration order; an index n stored in fontKeyPositionMap refers to
     * fontList.get(n - 1).
     */
    private ArrayList<Font> fontList = new ArrayList<>();
    private Map<String, Integer> fontKeyPositionMap = new HashMap<>();
    private BarcodeMode barcodeMode = null;
    /**
     * Sorts inventory numbers by location and inserts a location label before each new room;
     * raumNextPage also moves that label to a new page.
     */
    private boolean raumSortiert = false;
    /**
     * True until the first nextNum call, which builds the number list.
     */
    private boolean bFirst = true;
    private boolean raumNextPage = false;
    /**
     * Location of the last location label placed; null until the first one, so the first item of a
     * sorted run always gets one.
     */
    private String lastGebaeude = null;
    private String lastEtage = null;
    private String lastRaum = null;
    /**
     * Field lengths of the building, floor and room keys, used to cut a location barcode into its
     * three parts.
     */
    private int lenGebaeude = 0;
    private int lenEtage = 0;
    private int lenRaum = 0;
    /**
     * Records keyed by trimmed number; when set, getInventar reads from here instead of loading
     * each record.
     */
    private Map<String, DtaInv> inventarCache = null;
    private B2ProgressBar sender = null;
    /**
     * Operation code for the batch query; when null nextNum sends IQRY instead.
     */
    private String stapelOpCode = null;
    /**
     * Label positions as loaded from EtiPosCache; each label draws all of them in the iteration
     * order of values().
     */
    private Map<String, DtaEtiPos> positionenMap;
    private boolean etiTest;

    /**
     * Only stores the settings, nothing is computed until preparePrint; the three key lengths come
     * from an empty DtaRaumPKey, so they depend on the key definition, not on data.
     */
    public LayoutBarcode3Client(
        B2ProgressBar sender,
        DtaEtiTyp dtaEtiTyp,
        Map<String, DtaEtiPos> positionenMap,
        String startNum,
        int startCountCodes,
        int startcol,
        int startrow,
        boolean duplikate,
        boolean gleicheBarcodeNummern,
        BarcodeMode barcodeMode,
        boolean raumSortiert,
        boolean raumNextPage,
        boolean etiTest
    ) {
        super();
        this.dc = DialogController.getInstance();
        this.gleicheBarcodeNummern = gleicheBarcodeNummern;
        this.dtaEtiTyp = dtaEtiTyp;
        this.startNum = startNum;
        this.startCountCodes = startCountCodes;
        this.startcol = startcol;
        this.startrow = startrow;
        this.duplikate = duplikate;
        this.barcodeMode = barcodeMode;
        this.raumNextPage = raumNextPage;
        this.raumSortiert = raumSortiert;
        DtaRaumPKey dtaRaumPKey = new DtaRaumPKey();
        this.lenGebaeude = dtaRaumPKey.etageKey.gebaeudeKey.gebaeude.extLen();
        this.lenEtage = dtaRaumPKey.etageKey.etage.extLen();
        this.lenRaum = dtaRaumPKey.raum.extLen();
        this.sender = sender;
        this.positionenMap = positionenMap;
        this.etiTest = etiTest;
    }

    public LayoutBarcode3Client(
        B2ProgressBar sender,
        DtaEtiTyp dtaEtiTyp,
        DtaEtiLay dtaEtiLay,
        String startNum,
        int startCountCodes,
        int startcol,
        int startrow,
        boolean duplikate,
        boolean gleicheBarcodeNummern,
        BarcodeMode barcodeMode,
        boolean raumSortiert,
        boolean raumNextPage
    ) {
        // Loads the layout's positions from the shared EtiPosCache and prints with etiTest off;
        // the same is done by the three constructors below.
        this(
            sender,
            dtaEtiTyp,
            DialogController.getInstance().cacheManager.get(EtiPosCache.class).getAll(dtaEtiLay.pKey),
            startNum,
            startCountCodes,
            startcol,
            startrow,
            duplikate,
            gleicheBarcodeNummern,
            barcodeMode,
            raumSortiert,
            raumNextPage,
            false
        );

    }

    public LayoutBarcode3Client(
        B2ProgressBar sender,
        DtaEtiTyp papierLayout,
        DtaEtiLay dtaEtiLay,
        DtaInvSKey01 invSKey,
        int startcol,
        int startrow,
        boolean duplikate,
        boolean gleicheBarcodeNummern,
        BarcodeMode barcodeMode,
        boolean raumSortiert,
        boolean raumNextPage
    ) {
        this(
            sender,
            papierLayout,
            DialogController.getInstance().cacheManager.get(EtiPosCache.class).getAll(dtaEtiLay.pKey),
            null,
            0,
            startcol,
            startrow,
            duplikate,
            gleicheBarcodeNummern,
            barcodeMode,
            raumSortiert,
            raumNextPage,
            false
        );
        // Stores the search key in a fresh inventory query request; a non-null req later makes
        // nextNum page through the query instead of counting up from a start number.
        this.req = MessageFactory.newQryReq(MessageFactory.qryInvReq);
        this.req.sKey.copyFrom(invSKey);
    }

    public LayoutBarcode3Client(
        B2ProgressBar sender,
        DtaEtiTyp papierLayout,
        DtaEtiLay dtaEtiLay,
        Collection<String> nummern,
        Map<String, DtaInv> inventarCache,
        int startcol,
        int startrow,
        boolean duplikate,
        boolean gleicheBarcodeNummern,
        BarcodeMode barcodeMode,
        boolean raumSortiert,
        boolean raumNextPage
    ) {
        this(
            sender,
            papierLayout,
            DialogController.getInstance().cacheManager.get(EtiPosCache.class).getAll(dtaEtiLay.pKey),
            null,
            0,
            startcol,
            startrow,
            duplikate,
            gleicheBarcodeNummern,
            barcodeMode,
            raumSortiert,
            raumNextPage,
            false
        );
        // Numbers are sorted in natural String order, so "10" comes before "9"; the progress range
        // uses the collection size.
        this.nummern = nummern.stream().sorted().iterator();
        sender.setProgressRange(0, nummern.size());
        this.inventarCache = inventarCache;
    }

    public LayoutBarcode3Client(
        B2ProgressBar sender,
        DtaEtiTyp papierLayout,
        DtaEtiLay dtaEtiLay,
        String stapelOpCode,
        int startcol,
        int startrow,
        boolean duplikate,
        boolean gleicheBarcodeNummern,
        BarcodeMode barcodeMode,
        boolean raumSortiert,
        boolean raumNextPage
    ) {
        this(
            sender,
            papierLayout,
            DialogController.getInstance().cacheManager.get(EtiPosCache.class).getAll(dtaEtiLay.pKey),
            null,
            0,
            startcol,
            startrow,
            duplikate,
            gleicheBarcodeNummern,
            barcodeMode,
            raumSortiert,
            raumNextPage,
            false
        );
        // Batch mode keys the query request by the user's manHH, and stapelOpCode is sent as the
        // operation code in place of IQRY.
        this.stapelOpCode = stapelOpCode;
        this.req = MessageFactory.newQryReq(MessageFactory.qryInvStapelReq);
        this.req.sKey.copyFrom(dc.user.getManHH());
    }

    @Override
    public B2Context getInitialContext() {
        // getFont(1) is fontList.get(0), so at least one font must already be registered through
        // getDynamicFont, which first happens while preparePrintBarcode fills labels.
        return new B2Context(getFont(1));
    }

    @Override
    public int getOrientation() {
        // Paper orientation "H" yields 1, any other value 0.
        return dtaEtiTyp.data.papierausrichtung.getContent().equals("H") ? 1 : 0;
    }

    @Override
    public void analyseLine(String zeile) {
    }

    @Override
    public void preparePrint()
        throws Exception {
        // Resets the run state so each run starts from the constructor's start values.
        this.num = startNum;
        this.countCodes = startCountCodes;
        this.counter = 0;
        this.resp = null;

        // A start number that is present but blank is rejected; null passes because the list and
        // query modes have none.
        if(num != null && num.trim().length() == 0)
            throw new Exception("Keine Inventar-Nummer angegeben.");

        preparePrintBarcode();
    }

    /**
     * Returns null when the cache has no entry for the trimmed number; without a cache it loads by
     * the user's manHH and the current num, which the print loop always passes as nummer.
     */
    private DtaInv getInventar(String nummer) {
        if(this.inventarCache != null)
            return this.inventarCache.get(nummer.trim());
        else {
            DtaInvPKey dtaInvPKey = new DtaInvPKey();
            dtaInvPKey.manHH.copyFrom(dc.user.getManHH());
            dtaInvPKey.nummer.fromExternalString(getNum());
            return CtrlInventar.getInventar(dc.con, dtaInvPKey);
        }
    }

    /**
     * Fills all pages in one call: it builds the page grid, then for each number from nextNum, or
     * again for the same number after a location label, places one or two labels and collects each
     * full page; the last page is collected at the end even when it holds no label.
     */
    public void preparePrintBarcode()
        throws Exception {
        super.papierHoehe   = dtaEtiTyp.data.papierhoehe.getContent();
        super.papierBreite  = dtaEtiTyp.data.papierbreite.getContent();

        // Printable width and height are the paper sizes minus both margins.
        int etiktettenBereichSpalten = dtaEtiTyp.data.papierbreite.getContent()
            - dtaEtiTyp.data.papierrandlinks.getContent()
            - dtaEtiTyp.data.papierrandrechts.getContent();

        int etiktettenBereichZeilen  = dtaEtiTyp.data.papierhoehe.getContent()
            - dtaEtiTyp.data.papierrandoben.getContent()
            - dtaEtiTyp.data.papierrandunten.getContent();

        // colums alternates label widths and gaps, so n label columns give 2n - 1 entries.
        ArrayList<Integer> colums = new ArrayList<>();
        ArrayList<Integer> rows   = new ArrayList<>();

        // Grid parity decides how duplicates are placed: with an even column count an original and
        // its copy sit side by side in a column pair.
        boolean spaltenGerade = (dtaEtiTyp.data.anzahlspalten.getContent() % 2) == 0;
        boolean zeilenGerade = (dtaEtiTyp.data.anzahlzeilen.getContent() % 2) == 0;

        int verbraucht = 0;
        // Width left for labels after subtracting the n - 1 column gaps.
        BigDecimal bg = new BigDecimal(
            etiktettenBereichSpalten
                - ( dtaEtiTyp.data.etikettenspaltenabstand.getContent()
                * ( dtaEtiTyp.data.anzahlspalten.getContent()-1) )
        );
        for(int i=0; i<dtaEtiTyp.data.anzahlspalten.getContent(); i++) {

            // divide(divisor, 4) uses rounding mode ROUND_HALF_UP at the scale of bg, which is 0,
            // so each share is a whole number; dividing what is left by the columns still open
            // spreads the remainder. Example: 100 over three columns gives 100/3 = 33, then 67/2 =
            // 33.5 rounded to 34, then 33, summing to 100.
            BigDecimal column =
                bg.subtract(new BigDecimal(verbraucht))
                    .divide(new BigDecimal(dtaEtiTyp.data.anzahlspalten.getContent()-i),4);

            verbraucht += column.intValue();
            colums.add(column.intValue());

            // A gap entry follows every label column except the last.
            if(i < dtaEtiTyp.data.anzahlspalten.getContent()-1)
                colums.add(dtaEtiTyp.data.etikettenspaltenabstand.getContent());

        }
        int[] columDef = new int[colums.size()];
        for(int i=0; i<columDef.length; i++)
            columDef[i] = colums.get(i).intValue();

        // eh is the row pitch, label height plus one row gap. Example: height 280, four rows and
        // gap 4 give (280 - 12) / 4 + 4 = 71, so rows start at 0, 71, 142 and 213.
        float eh = (etiktettenBereichZeilen
            - ( dtaEtiTyp.data.etikettenzeilenabstand.getContent()
                * ( dtaEtiTyp.data.anzahlzeilen.getContent()-1) )
        ) / (float)dtaEtiTyp.data.anzahlzeilen.getContent()
            + dtaEtiTyp.data.etikettenzeilenabstand.getContent();

        for(int i=0; i<dtaEtiTyp.data.anzahlzeilen.getContent(); i++) {
            rows.add( Math.round(eh * i) );
        }

        peSeite = new B2PaperElement(this, columDef);

        // One unit-wide column per unit of the first label column's width; position xpos and
        // breite are passed to put against these columns, and the location label spans from column
        // 0 to the last.
        int[] spaltenAufDemEtikett = new int[columDef[0]];
        for(int i=0; i<columDef[0]; i++)
            spaltenAufDemEtikett[i] = 1;

        peEtikett = new B2PaperElement(this, spaltenAufDemEtikett);

        // 0-based start column; with duplicates on an even column count an odd index moves to the
        // next even one so pairs stay aligned, e.g. start column 2 becomes index 2, the third
        // column.
        int colCount = Math.max(startcol-1,0);
        if(duplikate && spaltenGerade && colCount % 2 != 0)
            colCount++;
        int rowCount = Math.max(startrow-1,0);
        int standortCol = 0;
        int standortRow = 0;

        peSeite.initialize();

        // The inner loop places each number anzahlDuplikate + 1 times.
        int anzahlDuplikate = 0;
        if(duplikate) anzahlDuplikate = 1;

        if(positionenMap.isEmpty())
            throw new Exception("Etikettenformat enthält keine Positionen");

        // One FormelFunctions serves the whole run and is passed through setInv or setManHH for
        // each position's text.
        FormelFunctions formelFunctions = new FormelFunctions(
            KaiClient.getInstance().getServiceProvider(),
            dc.user.getUser(),
            dc.user.getBuckr()
        );

        boolean printRaumEtikett = false;
        // A true printRaumEtikett left by the previous pass repeats the same number without
        // calling nextNum; after a location label is placed, the repeat finds lastGebaeude,
        // lastEtage and lastRaum equal to this item's location and prints the item itself.
        while (printRaumEtikett || nextNum()) {

            DtaInv dtaInv = null;
            DtaRaum dtaRaum = null;
            Map<String,FreeItem> mFi = null;

            printRaumEtikett = false;

            if (barcodeMode == BarcodeMode.INVENTAR) {
                dtaInv = getInventar(getNum());

                // A number with no record still gets labels, from an empty record that carries
                // only the key.
                if(dtaInv == null) {
                    DtaInvPKey dtaInvPKey = new DtaInvPKey();
                    dtaInvPKey.manHH.copyFrom(dc.user.getManHH());
                    dtaInvPKey.nummer.fromExternalString(getNum());
                    dtaInv = new DtaInv();
                    dtaInv.pKey.copyFrom(dtaInvPKey);
                }

                // Raum-Etikett drucken bei neuem Raum
                if( raumSortiert &&
                    (lastGebaeude == null || lastEtage == null || lastRaum == null ||
                    !dtaInv.data.gebaeude.getContent().equals(lastGebaeude) ||
                    !dtaInv.data.etage.getContent().equals(lastEtage) ||
                    !dtaInv.data.raum.getContent().equals(lastRaum)) ) {
                    // The null checks make the first item of a sorted run always start with a
                    // location label.
                    printRaumEtikett = true;
                }

                try {
                    // Free item values feed the label formulas; a failure is logged and aborts the
                    // whole print.
                    mFi = FidMethods.getFreeItems(DialogController.getInstance().cacheManager, dtaInv, null);
                } catch(Exception ex) {
                    B2Protocol.getInstance().error(ex);
                    throw new RuntimeException(ex);
                }
            } else if (barcodeMode == BarcodeMode.STANDORT) {
                // A location number holds building, floor and room side by side; it is filled to
                // their combined length and then cut. Example with lengths 3, 2 and 4: characters
                // 0-2 are the building, 3-4 the floor and 5-8 the room.
                DtaRaumPKey dtaRaumPKey = new DtaRaumPKey();
                String barcode = B2Convert.fill(getNum(), lenGebaeude + lenEtage + lenRaum);
                String gebaeude = barcode.substring(0, lenGebaeude);
                String etage = barcode.substring(lenGebaeude, lenGebaeude + lenEtage);
                String raum = barcode.substring(lenGebaeude + lenEtage);

                dtaRaumPKey.raum.fromExternalString(raum);
                dtaRaumPKey.etageKey.etage.fromExternalString(etage);
                dtaRaumPKey.etageKey.gebaeudeKey.gebaeude.fromExternalString(gebaeude);

                dtaRaumPKey.etageKey.gebaeudeKey.manHH.copyFrom(dc.user.getManHH());

                // The deepest non-empty part decides what is described: a room from RaumCache,
                // otherwise a floor, otherwise a building, whose description and foreign key are
                // copied into a DtaRaum so the formula code always receives that type; unknown
                // keys give a DtaRaum holding only the key.
                if (!dtaRaumPKey.raum.isContentEmpty()) {
                    dtaRaum = dc.cacheManager.get(RaumCache.class).get(dtaRaumPKey);
                    if (dtaRaum == null) {
                        dtaRaum = new DtaRaum();
                        dtaRaum.pKey.copyFrom(dtaRaumPKey);
                    }
                } else if(!dtaRaumPKey.etageKey.etage.isContentEmpty()){
                    dtaRaum = new DtaRaum();
                    DtaEtage dtaEtage = dc.cacheManager.get(EtageCache.class).get(dtaRaumPKey.etageKey);
                    if(dtaEtage != null) {
                        dtaRaum.pKey.etageKey.copyFrom(dtaEtage.pKey);
                        dtaRaum.data.bezeichnung.copyFrom(dtaEtage.data.bezeichnung);
                        dtaRaum.data.fremdschluessel.copyFrom(dtaEtage.data.fremdschluessel);
                    } else {
                        dtaRaum.pKey.copyFrom(dtaRaumPKey);
                    }
                } else {
                    dtaRaum = new DtaRaum();
                    DtaGebaeude dtaGebaeude = dc.cacheManager.get(GebaeudeCache.class).get(dtaRaumPKey.etageKey.gebaeudeKey);
                    if(dtaGebaeude != null) {
                        dtaRaum.pKey.etageKey.gebaeudeKey.copyFrom(dtaGebaeude.pKey);
                        dtaRaum.data.bezeichnung.copyFrom(dtaGebaeude.data.bezeichnung);
                        dtaRaum.data.fremdschluessel.copyFrom(dtaGebaeude.data.fremdschluessel);
                    } else {
                        dtaRaum.pKey.copyFrom(dtaRaumPKey);
                    }
                }
            } else if (barcodeMode == BarcodeMode.ANLAGE) {

            }

            for (int i = 0; i <= anzahlDuplikate; i++) {

                // Rows used up: move to the next column, or past the whole column pair when copies
                // sit side by side.
                if (rowCount >= dtaEtiTyp.data.anzahlzeilen.getContent()) {
                    rowCount = 0;
                    colCount++;
                    if(spaltenGerade && duplikate) {
                        colCount++;

                    }
                }

                // neue Etiketten-Seite angefangen....
                if ((colCount >= dtaEtiTyp.data.anzahlspalten.getContent())
                    || ((rowCount > 0 || colCount > 0) && printRaumEtikett && raumNextPage && (!duplikate || (duplikate && i == 0)))
                ) {
                    // Closes the page when the columns run out, or, with raumNextPage, when a
                    // location label starts on a page that already holds labels; only the first
                    // copy may trigger the latter, so a pair stays on one page.
                    collectPage(peSeite);
                    peSeite.initialize();
                    colCount = 0;
                    rowCount = 0;
                }

                // Cleared before each label because peEtikett is shared by all of them.
                peEtikett.initialize();

                // neue Barcode oder Standort Etikett
                if (printRaumEtikett) {
                    // A location label takes as many slots as an item with its copies but is drawn
                    // once, in the first slot, when the last copy is reached; with duplicates the
                    // second slot stays empty.
                    if(i == 0) {
                        standortCol = colCount;
                        standortRow = rowCount;
                    }
                    if (i == anzahlDuplikate) {
                        // letztes Etikett der Seite? Dann erst Seite abschließen
                        if (rowCount == dtaEtiTyp.data.anzahlzeilen.getContent() - 1 &&
                            colCount == dtaEtiTyp.data.anzahlspalten.getContent() - 1 &&
                            dtaEtiTyp.data.anzahlzeilen.getContent() != 1 &&
                            dtaEtiTyp.data.anzahlspalten.getContent() != 1 ) {
                            // The location label would sit in the bottom-right slot, apart from
                            // its items on the next page; so the page is closed and
                            // printRaumEtikett kept true, letting the outer loop repeat this
                            // number and place the label at the top of the new page. continue
                            // skips the slot advance, and because this is the last copy it ends
                            // the inner loop. Sheets of a single row or column are excluded.
                            collectPage(peSeite);
                            peSeite.initialize();
                            colCount = 0;
                            rowCount = 0;
                            printRaumEtikett = true;
                            continue;

                        // nun neues Etikett drucken
                        } else {
                            // Recording the location here is what makes the repeated pass print
                            // the item instead of another location label.
                            lastGebaeude = dtaInv.data.gebaeude.getContent();
                            lastEtage = dtaInv.data.etage.getContent();
                            lastRaum = dtaInv.data.raum.getContent();
                            // The location label uses a fixed bold Arial of size 8 instead of the
                            // layout's positions.
                            DtaEtiPos dtaEtiPos = new DtaEtiPos();
                            dtaEtiPos.data.schrift.fromExternalString("Arial");
                            dtaEtiPos.data.groesse.fromExternalString("8");
                            dtaEtiPos.data.fett.setContent(true);
                            int font = getDynamicFont(dtaEtiPos);
                            int align = 2;
                            // Text is the building, then -floor, then -room, each only if the
                            // level above is set, e.g. A-2-105; "ohne Standort" when the item has
                            // no building.
                            StringBuffer text = new StringBuffer();
                            if (dtaInv.data.gebaeude.isContentEmpty()) {
                                text.append("ohne Standort");
                            } else {
                                text.append(dtaInv.data.gebaeude.getContent().trim());
                                if (!dtaInv.data.etage.isContentEmpty()) {
                                    text.append("-");
                                    text.append(dtaInv.data.etage.getContent().trim());
                                    if (!dtaInv.data.raum.isContentEmpty()) {
                                        text.append("-");
                                        text.append(dtaInv.data.raum.getContent().trim());
                                    }
                                }
                            }

                            // eh is one row pitch, rounded as the row offsets are; half of it
                            // places the text at mid-height.
                            peEtikett.setPosition(Math.round(eh) / 2 );
                            peEtikett.put(0, spaltenAufDemEtikett.length-1, font, text.toString(), align);

                            // Drawn at the slot recorded for the first copy, not the current one.
                            peSeite.setPosition(rows.get(standortRow));
                            peSeite.put(standortCol*2, peEtikett);
                        }
                    } else {
                        // On a one-label sheet the first slot is not advanced past, so the
                        // location label takes that slot instead of leaving an empty page behind.
                        if (dtaEtiTyp.data.anzahlzeilen.getContent() == 1 &&
                            dtaEtiTyp.data.anzahlspalten.getContent() == 1) {
                            continue;
                        }
                    }
                } else {

                    // einzelne Positionen
                    for (Iterator<DtaEtiPos> iterDtaEtiPos = positionenMap.values().iterator();
                        iterDtaEtiPos.hasNext();) {

                        DtaEtiPos dtaEtiPos = iterDtaEtiPos.next();

                        // Each position is drawn at its own ypos within the label.
                        peEtikett.setPosition(dtaEtiPos.pKey.ypos.getContent());
                        int font = getDynamicFont(dtaEtiPos);
                        int align = 0;

                        // Layout alignment codes 0, 1 and any other value map to print alignments
                        // 0, 2 and 1.
                        if(dtaEtiPos.data.ausrichtung.getContent() == 0)
                            align = 0;
                        else if(dtaEtiPos.data.ausrichtung.getContent() == 1)
                            align = 2;
                        else
                            align = 1;

                        String text = null;

                        if (barcodeMode == BarcodeMode.INVENTAR) {

                            // The booking area and its parameters are fetched for every position
                            // of every label, from the record's own mandant and booking area, so
                            // records of different areas get their own head and foot texts.
                            Buchungskreis buckr = KaiClient.getInstance().getServiceProvider().getMandantenService().getBuchungskreis(dc.user.getUser(), dtaInv.pKey.manHH.getMandant(), dtaInv.pKey.manHH.getBucKr());
                            DtaMandant dtaMandant = PojoConverter.convertToDataGroup(KaiClient.getInstance().getServiceProvider().getMandantenService().getBuchungskreisParams(dc.user.getUser(), buckr), DtaMandant.class);
                            // The i > 0 flag marks the duplicate copy; etiTest is passed only in
                            // this mode.
                            text = Methods.berechneTextFuerBarcode(
                                formelFunctions.setInv(dtaInv),
                                dtaMandant.data.barcodehead.toString().trim(),
                                dtaMandant.data.barcodefoot.toString().trim(),
                                mFi,
                                null,
                                dtaEtiPos.data.formel.getContent().trim(),
                                getNum(),
                                (i > 0),
                                etiTest
                            ).trim();

                        } else if (barcodeMode == BarcodeMode.STANDORT) {

                            Buchungskreis buckr = KaiClient.getInstance().getServiceProvider().getMandantenService().getBuchungskreis(dc.user.getUser(), dtaRaum.pKey.etageKey.gebaeudeKey.manHH.getMandant(), dtaRaum.pKey.etageKey.gebaeudeKey.manHH.getBucKr());
                            DtaMandant dtaMandant = PojoConverter.convertToDataGroup(KaiClient.getInstance().getServiceProvider().getMandantenService().getBuchungskreisParams(dc.user.getUser(), buckr), DtaMandant.class);
                            // This overload receives the untrimmed formula, and its result is not
                            // trimmed.
                            text = Methods.berechneTextFuerBarcode(
                                formelFunctions.setManHH(dc.user.getManHH()),
                                dtaRaum,
                                dtaMandant,
                                dtaEtiPos.data.formel.getContent(),
                                getNum(),
                                (i > 0)
                            );

                        } else if (barcodeMode == BarcodeMode.ANLAGE) {

                            // ANLAGE uses the user's current booking-area parameters and always
                            // passes false as the test flag.
                            DtaMandant dtaMandant = PojoConverter.convertToDataGroup(dc.user.getBuckrParams(), DtaMandant.class);
                            text = Methods.berechneTextFuerBarcode(
                                formelFunctions.setManHH(dc.user.getManHH()),
                                dtaMandant.data.barcodehead.toString().trim(),
                                dtaMandant.data.barcodefoot.toString().trim(),
                                null,
                                null,
                                dtaEtiPos.data.formel.getContent().trim(),
                                getNum(),
                                (i > 0),
                                false
                            ).trim();
                        }

                        // QR codes are square: breite serves as width and height, and the image is
                        // rendered at that size from the computed text.
                        if(dtaEtiPos.data.schrift.getContent().trim().equals("QR-Code")) {
                            peEtikett.put(
                                dtaEtiPos.pKey.xpos.getContent(),
                                dtaEtiPos.data.breite.getContent(),
                                dtaEtiPos.data.breite.getContent(), /* Höhe = Breite */
                                B2Utils.getQRImage(dtaEtiPos.data.breite.getContent(),text)
                            );
                        } else
                        {
                            // Plain text is cut to the first wrapped line that fits the position
                            // width, with "..." given as the marker; text in the barcode font is
                            // enclosed in asterisks.
                            if (!dtaEtiPos.data.schrift.getContent().trim().equals("Barcode")) {
                                text = B2Utils.getWrappedString(
                                    text.trim(),
                                    dtaEtiPos.data.breite.getContent(),
                                    getFont(font),
                                    "...")[0];
                            } else {
                                text = "*"+text+"*";
                            }

                            peEtikett.put(
                                dtaEtiPos.pKey.xpos.getContent(),
                                dtaEtiPos.data.breite.getContent(),
                                font,
                                text,
                                align
                            );
                        }
                    }
                    // The filled label goes to its row offset and to grid column colCount*2,
                    // skipping the gap columns.
                    peSeite.setPosition(rows.get(rowCount));
                    peSeite.put(colCount*2, peEtikett);
                }

                // Side-by-side copies: the original moves right, the copy moves back left and one
                // row down, so the next item starts below the original.
                if(duplikate && spaltenGerade) {
                    if(i==0)
                        colCount++;
                    else {
                        colCount--;
                        rowCount++;
                    }
                } else {
                    // Otherwise labels run down the column, a copy directly below its original.
                    rowCount++;
                }

                // With duplicates on an odd-by-odd grid a page has an odd slot count; when a pair
                // ends just before the bottom-right slot, that slot is skipped, rowCount overflows
                // and the next pair starts on a new page instead of being split. Example 3x3: four
                // pairs fill slots 0-7 and slot 8 stays empty.
                if(i>0 && !spaltenGerade && !zeilenGerade) {
                    if(colCount >= dtaEtiTyp.data.anzahlspalten.getContent()-1 &&
                        (rowCount+1) >= dtaEtiTyp.data.anzahlzeilen.getContent()) {
                        rowCount++;
                    }
                }

            }
        }

        // The last, partly filled page is collected here; full pages were collected inside the
        // loop.
        collectPage(peSeite);
    }

    /**
     * Registers a font once per combination of typeface, size, bold and italic and returns its
     * 1-based index; the first distinct combination gets 1, and a repeated combination returns the
     * index already stored.
     */
    private int getDynamicFont(DtaEtiPos dtaEtiPos) {
        String fontKey = dtaEtiPos.data.schrift.toString() + "-" +
            dtaEtiPos.data.groesse.toString() + "-" +
            dtaEtiPos.data.fett.toString() + "-" +
            dtaEtiPos.data.kursiv.toString();

        if(!fontKeyPositionMap.containsKey(fontKey)) {
            // Adding AWT style constants combines them: PLAIN 0, BOLD 1 and ITALIC 2 give 3 for
            // bold italic.
            int fontStyle = Font.PLAIN;
            if(dtaEtiPos.data.fett.isTrue())
                fontStyle += Font.BOLD;
            if(dtaEtiPos.data.kursiv.isTrue())
                fontStyle += Font.ITALIC;
            Font font = null;
            // The typeface name "Barcode" selects the font from Methods2.getBarcodeFont; the size
            // is scaled by getScale and truncated to int, so size 8 at scale 1.5 gives 12.
            if(dtaEtiPos.data.schrift.getContent().trim().equals("Barcode")) {
                font = Methods2.getBarcodeFont().deriveFont(fontStyle, (int)(dtaEtiPos.data.groesse.getContent()*getScale()));
            } else {
                font = new Font(dtaEtiPos.data.schrift.getContent().trim(),
                    fontStyle,
                    (int)(dtaEtiPos.data.groesse.getContent()*getScale()));
            }

            fontList.add(font);
            // Storing the list size after add makes the stored index 1-based.
            fontKeyPositionMap.put(fontKey,fontList.size());
        }

        return fontKeyPositionMap.get(fontKey);
    }

    @Override
    public Font getFont(int i) {
        // i must be an index returned by getDynamicFont; 0 or an unregistered index throws
        // IndexOutOfBoundsException.
        return fontList.get(i - 1);
    }

    @Override
    public int getPapierHoehe() {
        return super.getPapierHoehe();
    }

    @Override
    public int getPapierBreite() {
        return super.getPapierBreite();
    }

    @Override
    public int getRandOben() {
        // Margins come straight from the label type, the same values used to size the grid.
        return dtaEtiTyp.data.papierrandoben.getContent();
    }

    @Override
    public int getRandUnten() {
        return dtaEtiTyp.data.papierrandunten.getContent();
    }

    @Override
    public int getRandLinks() {
        return dtaEtiTyp.data.papierrandlinks.getContent();
    }

    @Override
    public int getRandRechts() {
        return dtaEtiTyp.data.papierrandrechts.getContent();
    }

    @Override
    public boolean isRandKorrigierbar() {
        return false;
    }

    private String getNum() {
        return num;
    }

    /**
     * Moves num to the next number to print and returns false when none is left; the first call
     * builds the number iterator, and every call checks for cancellation and reports progress.
     */
    private boolean nextNum()
        throws Exception {

        if(bFirst) {
            // Location sorting needs the records, so they are loaded from whichever source applies
            // and ordered in a TreeSet by DtaInvGebaeudeEtageRaumComparator; of records the
            // comparator rates equal, only the first is kept.
            if(barcodeMode == BarcodeMode.INVENTAR && raumSortiert && !gleicheBarcodeNummern) {
                TreeSet<DtaInv> nummernSet = new TreeSet<>(DtaInvGebaeudeEtageRaumComparator.getInstance());

                if(nummern != null) {
                    while(nummern.hasNext()) {
                        // Missing records are kept as key-only placeholders so their numbers are
                        // still printed.
                        DtaInvPKey dtaInvPKey = new DtaInvPKey();
                        dtaInvPKey.manHH.copyFrom(dc.user.getManHH());
                        dtaInvPKey.nummer.fromExternalString(nummern.next().trim());
                        DtaInv dtaInv = CtrlInventar.getInventar(dc.con, dtaInvPKey);
                        if(dtaInv == null) {
                            dtaInv = new DtaInv();
                            dtaInv.pKey.copyFrom(dtaInvPKey);
                        }
                        nummernSet.add(dtaInv);
                    }
                } else if (req == null) {
                    int i = 0;
                    // i runs from 1 to countCodes, so the body runs exactly countCodes times and
                    // not at all for 0; num is advanced after each load.
                    while(i++>=0 && i<=countCodes) {
                        IInvNumFormatter formatter = (IInvNumFormatter) InvNumFormatterFactory.getInstance().getFormatter();
                        DtaInvPKey dtaInvPKey = new DtaInvPKey();
                        dtaInvPKey.manHH.copyFrom(dc.user.getManHH());
                        dtaInvPKey.nummer.fromExternalString(num);
                        DtaInv dtaInv = CtrlInventar.getInventar(dc.con, dtaInvPKey);
                        if(dtaInv == null) {
                            dtaInv = new DtaInv();
                            dtaInv.pKey.copyFrom(dtaInvPKey);
                        }
                        nummernSet.add(dtaInv);
                        num = formatter.incrementNumber(dtaInvPKey.nummer.toExternalString());
                    }
                } else {
                    // Pages through the query: each response's token is copied into the request to
                    // fetch the next page, until anfragen3 returns nonzero or a page is empty;
                    // records are cached so getInventar does not load them again.
                    String opCode = "IQRY";
                    inventarCache = new HashMap<>();
                    if(stapelOpCode != null)
                        opCode = stapelOpCode;
                    resp = MessageFactory.newQryResp(MessageFactory.qryInvResp);
                    while(dc.con.anfragen3("INVQRY",opCode,req,resp) == 0 && resp.count.getContent() != 0) {
                        req.token.copyFrom(resp.token);

                        for (int i = 0; i < resp.count.getContent(); i++) {
                            DtaInv dtaInv = (DtaInv)resp.getZeile(i).clone();
                            nummernSet.add(dtaInv);
                            inventarCache.put(dtaInv.pKey.nummer.toExternalString().trim(), dtaInv);
                        }
                    }
                }

                // Numbers are taken in sorted order and replace the iterator; because nummern is
                // then no longer null, the two branches below are skipped.
                ArrayList<String> sortNummern = new ArrayList<>();
                for(DtaInv dtaInv : nummernSet) {
                    sortNummern.add(dtaInv.pKey.nummer.toExternalString());
                }

                sender.setProgressRange(0,sortNummern.size());
                nummern = sortNummern.iterator();
            }

            // Counting mode: countCodes numbers starting at num, normalised through the key's
            // external form; with gleicheBarcodeNummern, or a formatter that cannot increment, one
            // number repeats, so countCodes 3 gives three labels of the same number.
            if(nummern == null && req == null) {
                // This local list shadows the field, hence this.nummern below.
                ArrayList<String> nummern = new ArrayList<>();
                for(int i=0; i<countCodes; i++) {
                    DtaInvPKey pKey = new DtaInvPKey();
                    pKey.nummer.fromExternalString(num);
                    nummern.add(pKey.nummer.toExternalString());
                    if(!gleicheBarcodeNummern) {
                        IInvNumFormatter formatter = (IInvNumFormatter) InvNumFormatterFactory.getInstance().getFormatter();
                        if(formatter.canIncrement())
                            num = formatter.incrementNumber(pKey.nummer.toExternalString());
                    }
                }
                sender.setProgressRange(0,nummern.size());
                this.nummern = nummern.iterator();
            } else if(nummern == null && resp == null) {
                inventarCache = new HashMap<>();
                ArrayList<String> nummern = new ArrayList<>();
                String opCode = "IQRY";
                if(stapelOpCode != null)
                    opCode = stapelOpCode;
                resp = MessageFactory.newQryResp(MessageFactory.qryInvResp);
                while(dc.con.anfragen3("INVQRY",opCode,req,resp) == 0 && resp.count.getContent() != 0) {
                    req.token.copyFrom(resp.token);

                    for (int i = 0; i < resp.count.getContent(); i++) {
                        DtaInv dtaInv = (DtaInv)resp.getZeile(i).clone();
                        nummern.add(dtaInv.pKey.nummer.getContent());
                        inventarCache.put(dtaInv.pKey.nummer.toExternalString().trim(), dtaInv);
                    }
                }
                sender.setProgressRange(0,nummern.size());
                this.nummern = nummern.iterator();
            }

        }

        // A pass repeated after a location label does not call nextNum, so counter counts numbers
        // plus the final call that returns false.
        counter++;

        // Cancellation is checked once per number and aborts the whole print with an exception.
        if(sender.isCancelled())
            throw new Exception("Abbruch.");

        sender.setProgressValue(counter);
        bFirst = false;

        if(nummern != null) {
            // num takes the next number; once the iterator is empty every further call returns
            // false.
            if (nummern.hasNext()) {
                num = nummern.next();
                return true;
            } else
                return false;
        }
        else
            return false;
    }

}
