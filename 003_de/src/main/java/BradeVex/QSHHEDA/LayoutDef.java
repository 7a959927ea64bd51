/*
 * Lays out a wide multi-column report as paper pages or HTML, with a cover page, a heading and
 * column head repeated on each page, and a footer. preparePrint widens the 14 value columns and
 * the description column of col02 to fit the longest data and passes each unused GR1Z column to
 * B2Utils.setZero. It then builds the shared column sets and paper elements, computes the root
 * node, builds the footer and hands the root to printChilds. print_HHQUER emits the cover, builds
 * the heading and column head, opens a page, prints its node's children and closes the page.
 * print_DATEN adds one record block to the open page, carrying stufe and fontNr over to the next
 * call, while peSeite is the one page element reused for every page.
 */
package BradeVex.QSHHEDA;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.javaPrint.B2InfoNode;
import de.ixnovo.javaPrint.B2PageNrContainer;
import de.ixnovo.javaPrint.B2PaperElement;
import de.ixnovo.javaPrint.PeColumns;
import de.ixnovo.javaPrint.PeGroup;

/**
 * Column widths live in int arrays indexed by column, and the same indexes are used as column
 * numbers in every put, setVPoint and putHLine call below.
 */
public class LayoutDef extends AnalyseDef {
    // für Vorspann
    // vorläufig ein Breite
    private int col00[] = { -1 };
    /**
     * Empty group and fixed-column settings, shared by the single-column set col00 and by col01.
     */
    private int[] colGroup00 = {};
    private boolean[][] fixedCols00 = {};
    // alle Seiten
    private PeGroup peSeite; // enthält nur die auf einer Seite zusammengehörenden Elemente
    private B2PaperElement peUeberschrift; // wird auf jeder Seite gedruckt
    private B2PaperElement peFuss; // wird auf jeder Seite unten gedruckt
    // Deckblatt
    private int col01[] = { 1000, -1 };
    private B2PaperElement peDeckblatt;
    // folgende Seiten
    protected int col02[] = { 10, // Links
            80, 20, 530, // Glied., Bezeichng.
            20, 238, 20, 238, 20, 238, 20, 238, 20, 238, 20, 238, 20, 238, // 7 GR1Z-Spalten, je auf 2
                                                                           // Spalten verteilen
            20, 238, 20, 238, 20, 238, 20, 238, 20, 238, 20, 238, 20, 238, // 7 GR1Z-Spalten, je auf 2
                                                                           // Spalten verteilen
            20, 10 }; // Abschluss
    /**
     * Passed to PeColumns.createColumns together with col02 and colGroup02 to build the one column
     * set shared by peDATENKopf and peDATEN.
     */
    private boolean[][] fixedCols02 = { { true, true, true, true, true } };
    /**
     * Lists column 0 followed by every index from 4 to 32.
     */
    private int[] colGroup02 = { 0, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25,
            26, 27, 28, 29, 30, 31, 32 };
    /**
     * Both table elements are built on peColumns02, so head cells and data cells at the same
     * column index line up.
     */
    private PeGroup peDATENKopf;
    private PeGroup peDATEN;
    /**
     * Placed into the paper footer by buildFuss when withPageNr is set.
     */
    private B2PageNrContainer pageNr = new B2PageNrContainer(this, "- Seite ", " -");
    /**
     * Set per record by print_DATEN before it calls buildDATEN, which reads it for every cell of
     * the record block.
     */
    private int fontNr = 10;
    /**
     * NUMMER_1 of the previous record; starts empty, so the length-1 test in print_DATEN cannot
     * trigger a page break on the first record.
     */
    private String stufe = "";
    /**
     * Only used for HTML; holds -1 until preparePrint stores the width of the first data column
     * set.
     */
    private int papierBreite = -1;

    /**
     * Adds nothing to the superclass initialisation.
     */
    @Override
    public void initialize() throws Exception {
        super.initialize();
    }

    /**
     * Must finish before any print_ method runs, because it creates every paper element those
     * methods fill.
     */
    @Override
    public void preparePrint() throws Exception {
        fixedTop = -190;
        colTop = -70;

        colHeight = 120; // normale Zeilenhöhe
        colWidth = 260;

        // Spaltendefinitionen mit Minimalbreiten

        // Welche Spaltenbreite muss die Vspalte01 mindestens haben?
        int[] maxLen = new int[14];
        // One maximum text length per value column of the first record line; the second and third
        // lines are not measured.
        maxLen[0] = root.getMaxLen("SPALT01_1");
        maxLen[1] = root.getMaxLen("SPALT02_1");
        maxLen[2] = root.getMaxLen("SPALT03_1");
        maxLen[3] = root.getMaxLen("SPALT04_1");
        maxLen[4] = root.getMaxLen("SPALT05_1");
        maxLen[5] = root.getMaxLen("SPALT06_1");
        maxLen[6] = root.getMaxLen("SPALT07_1");
        maxLen[7] = root.getMaxLen("SPALT08_1");
        maxLen[8] = root.getMaxLen("SPALT09_1");
        maxLen[9] = root.getMaxLen("SPALT10_1");
        maxLen[10] = root.getMaxLen("SPALT11_1");
        maxLen[11] = root.getMaxLen("SPALT12_1");
        maxLen[12] = root.getMaxLen("SPALT13_1");
        maxLen[13] = root.getMaxLen("SPALT14_1");
        // Widths use 16 units per character, e.g. a longest value of 15 characters gives 240,
        // which beats the default 238.
        int maxWidth = 16 * B2Convert.max(maxLen);
        // i runs over the odd indexes 5 to 31, the 14 value columns; the even indexes between them
        // stay as spacers.
        for (int i = 5; i < col02.length - 1; i += 2) // breitesten Wert für alle Wertspalten übernehmen
        {
            if (col02[i] < maxWidth)
                col02[i] = maxWidth;
        }

        // Welche Spaltenbreite der Bezeichnung muss die Vspalte04 mindestens haben?
        maxWidth = root.getMaxLen("BEZEIC_1") * 16;
        // Only widens the description column, e.g. 40 characters give 640 against the default 530.
        if (col02[3] < maxWidth)
            col02[3] = maxWidth;

        // Each call passes a value column and the spacer after it, GR1Z101 mapping to 5 and 6 up
        // to GR1Z114 mapping to 31 and 32.
        if (!root.isColumnUsed("GR1Z101"))
            B2Utils.setZero(col02, 5, 6);
        if (!root.isColumnUsed("GR1Z102"))
            B2Utils.setZero(col02, 7, 8);
        if (!root.isColumnUsed("GR1Z103"))
            B2Utils.setZero(col02, 9, 10);
        if (!root.isColumnUsed("GR1Z104"))
            B2Utils.setZero(col02, 11, 12);
        if (!root.isColumnUsed("GR1Z105"))
            B2Utils.setZero(col02, 13, 14);
        if (!root.isColumnUsed("GR1Z106"))
            B2Utils.setZero(col02, 15, 16);
        if (!root.isColumnUsed("GR1Z107"))
            B2Utils.setZero(col02, 17, 18);
        if (!root.isColumnUsed("GR1Z108"))
            B2Utils.setZero(col02, 19, 20);
        if (!root.isColumnUsed("GR1Z109"))
            B2Utils.setZero(col02, 21, 22);
        if (!root.isColumnUsed("GR1Z110"))
            B2Utils.setZero(col02, 23, 24);
        if (!root.isColumnUsed("GR1Z111"))
            B2Utils.setZero(col02, 25, 26);
        if (!root.isColumnUsed("GR1Z112"))
            B2Utils.setZero(col02, 27, 28);
        if (!root.isColumnUsed("GR1Z113"))
            B2Utils.setZero(col02, 29, 30);
        if (!root.isColumnUsed("GR1Z114"))
            B2Utils.setZero(col02, 31, 32);

        // In HTML getPapierBreite still returns -1 here, since papierBreite is only set on the
        // next line.
        PeColumns[] peColumns02 = PeColumns.createColumns(col02, colGroup02, fixedCols02, getPapierBreite(), 1);
        // Later createColumns calls and getPapierBreite callers in HTML use this width, so it must
        // be set before the col00 column set is built.
        if (isHtml)
            papierBreite = peColumns02[0].getWidth();

        peDATENKopf = new PeGroup(this, peColumns02);
        peDATEN = new PeGroup(this, peColumns02);
        PeColumns.createColumns(col01, colGroup00, fixedCols00, getPapierBreite(), peColumns02.length);
        PeColumns[] peColumns00 = PeColumns.createColumns(col00, colGroup00, fixedCols00, getPapierBreite(),
                peColumns02.length);

        // peSeite, the heading and the footer use the single-column col00 layout, with the wide
        // data groups placed inside them.
        peSeite = new PeGroup(this, peColumns00);
        peUeberschrift = new B2PaperElement(this, col00);
        peFuss = new B2PaperElement(this, col00);
        peDeckblatt = new B2PaperElement(this, col01);

        // *** generellen Drucklauf vorbereiten
        root.compute();

        // The footer is built once from the root node and reused on every page, so finalizePage
        // can rely on its height.
        buildFuss(root);

        printChilds(root);
    }

    // *** Verarbeitung der einzelnen Daten
    public void print_HHQUER(B2InfoNode node) throws Exception {
        // Deckblatt
        buildDeckblatt(node);
        initializeCoverPage();
        finalizeCoverPage();

        // Daten
        buildDeckblatt(null);
        // Heading and column head must be built before initializePage, which reads their
        // visibility and height.
        buildUeberschrift(node);
        buildDATENKopf(node);
        // Re-initializes and hides peDATEN before the first record, and this is the element the
        // peDATEN.getHeight() > 0 check in print_DATEN looks at.
        buildDATEN(null);
        initializePage(node);

        printChilds(node);

        finalizePage();
    }

    /**
     * Adds one record's block to peSeite, starting a new page when the level changes or the block
     * no longer fits.
     */
    public void print_DATEN(B2InfoNode node) throws Exception {
        // Neue Seite beim Übergang von einstelliger auf mehrstellige Nummer
        String neueStufe = node.getData("NUMMER_1");
        // Forces a page break when moving from a one-character number to a longer one without a
        // dash, e.g. stufe "3" to "31", but not "3" to "3-1"; only on paper and with withUA set.
        if (peDATEN.getHeight() > 0 && neueStufe.length() > 1 && stufe.length() == 1 && withUA
                && neueStufe.indexOf("-") < 0
                && !isHtml) {
            finalizePage();
            initializePage(node);
        }

        // Druckschrift wählen
        if (neueStufe.length() < 3)
            fontNr = 11;
        else
            fontNr = 10;

        // Built before the fit check below, because that check needs the block's height.
        buildDATEN(node);

        // Neuer Block / Hauptgruppe
        if ((neueStufe.length() < 3) || (!neueStufe.equals(stufe))) {
            if (withUA)
                peSeite.down(20);
        }

        // Reserves room for the footer as well as the block; in HTML no page breaks are made here.
        if (checkVorschub(peSeite, peFuss.getHeight() + peDATEN.getHeight(), 0) && !isHtml) {
            finalizePage();
            initializePage(node);
        }
        peSeite.put(0, peDATEN);
        peSeite.down(peDATEN.getHeight());
        // Rows in the smaller font get less spacing than the rest.
        if (fontNr == 10)
            peSeite.newLine(-0.2);
        else
            peSeite.newLine();

        // Updated last so every check above compares against the previous record.
        stufe = neueStufe;
    }

    /**
     * A null node or HTML output leaves the element initialised but invisible, so no cover page is
     * collected.
     */
    public void buildDeckblatt(B2InfoNode node) throws Exception {
        peDeckblatt.initialize();
        peDeckblatt.visible = ((node != null) && (!isHtml));
        if (!peDeckblatt.visible)
            return;

        peDeckblatt.down(600);
        peDeckblatt.put(0, 2, 19, node.getData("KOBEZ1"), 2);
        peDeckblatt.down(100);
        peDeckblatt.put(0, 2, 19, node.getData("KOBEZ2"), 2);
        peDeckblatt.down(200);
        // Column 1 is the -1 entry of col01, after the 1000-wide first column.
        peDeckblatt.put(1, 1, 15, "Haushaltsjahr: " + node.getData("GJHHAN"), 0);
        peDeckblatt.newLine(1.5);
        peDeckblatt.put(1, 1, 15, "Einwohnerzahl: " + node.getData("EINWOHN"), 0);
    }

    /**
     * Besides the printed heading, it also sets htmlHeadLine1 to the same two KOBEZ texts.
     */
    public void buildUeberschrift(B2InfoNode node) throws Exception {
        peUeberschrift.initialize();
        peUeberschrift.visible = (node != null);
        if (!peUeberschrift.visible)
            return;

        peUeberschrift.put(0, 1, 15, node.getData("KOBEZ1") + " " + node.getData("KOBEZ2"), 2);
        peUeberschrift.put(0, createSubTitle(getPapierBreite()));

        htmlHeadLine1 = node.getData("KOBEZ1") + " " + node.getData("KOBEZ2");
    }

    /**
     * HTML gets a fixed credit line, while paper gets a rule and the page number container, and
     * only when withPageNr is set.
     */
    public void buildFuss(B2InfoNode node) throws Exception {
        peFuss.initialize();
        peFuss.visible = (node != null);
        if (!peFuss.visible)
            return;

        peFuss.down(40);

        if (isHtml) {
            peFuss.put(0, 1, 10,
                    "powered by <a href=\"http://www.vendor.example/\" target=\"_top\"><i>seriebtf:javaPrint</i></a><br/>&nbsp;",
                    0);

        } else {
            if (withPageNr) {
                peFuss.putHLine(0, 1, 3); // Trennlinie
                peFuss.newLine();
                peFuss.put(0, 1, 10, pageNr, 2, 0);
            }
        }
    }

    /**
     * Stacks the column head: unit note, vertical line points, three title lines, then the
     * Gruppen, GR2Z and GR3Z blocks, each closed by a horizontal rule across the columns.
     */
    public void buildDATENKopf(B2InfoNode node) throws Exception {
        peDATENKopf.initialize();
        peDATENKopf.setVisible(node != null);
        if (!peDATENKopf.isVisible())
            return;

        // Kopf
        // je nach Ausgabeformat eine kleinen Abstand zur Überschrift.
        if (!isHtml)
            peDATENKopf.put(33, 1, 10, "Alle Beträge in Euro", 1);
        peDATENKopf.newLine(0.25);
        if (!isHtml)
            peDATENKopf.putHLine(0, 34, 3);

        // Registers line points under the name LINES at column 0, each spacer column from 4 to 32
        // and column 33; finalizePage draws them with paintBox("LINES").
        peDATENKopf.setVPoint("LINES", 0, 1, 3, 0, 0);
        peDATENKopf.setVPoint("LINES", 4, 1, 3, 2, 0);
        peDATENKopf.setVPoint("LINES", 6, 1, 3, 2, 0);
        peDATENKopf.setVPoint("LINES", 8, 1, 3, 2, 0);
        peDATENKopf.setVPoint("LINES", 10, 1, 3, 2, 0);
        peDATENKopf.setVPoint("LINES", 12, 1, 3, 2, 0);
        peDATENKopf.setVPoint("LINES", 14, 1, 3, 2, 0);
        peDATENKopf.setVPoint("LINES", 16, 1, 3, 2, 0);
        peDATENKopf.setVPoint("LINES", 18, 1, 3, 2, 0);
        peDATENKopf.setVPoint("LINES", 20, 1, 3, 2, 0);
        peDATENKopf.setVPoint("LINES", 22, 1, 3, 2, 0);
        peDATENKopf.setVPoint("LINES", 24, 1, 3, 2, 0);
        peDATENKopf.setVPoint("LINES", 26, 1, 3, 2, 0);
        peDATENKopf.setVPoint("LINES", 28, 1, 3, 2, 0);
        peDATENKopf.setVPoint("LINES", 30, 1, 3, 2, 0);
        peDATENKopf.setVPoint("LINES", 32, 1, 3, 2, 0);
        peDATENKopf.setVPoint("LINES", 33, 1, 3, 1, 0);

        peDATENKopf.newLine(0.75);
        peDATENKopf.put(1, 1, 10, "Glied.", 0);
        peDATENKopf.put(3, 1, 10, "Bezeichnung", 0);
        // Head texts come from the node and sit in the odd value columns, the same indexes the
        // data cells use in buildDATEN.
        peDATENKopf.put(5, 1, 10, node.getData("GR1Z101"), 2);
        peDATENKopf.put(7, 1, 10, node.getData("GR1Z102"), 2);
        peDATENKopf.put(9, 1, 10, node.getData("GR1Z103"), 2);
        peDATENKopf.put(11, 1, 10, node.getData("GR1Z104"), 2);
        peDATENKopf.put(13, 1, 10, node.getData("GR1Z105"), 2);
        peDATENKopf.put(15, 1, 10, node.getData("GR1Z106"), 2);
        peDATENKopf.put(17, 1, 10, node.getData("GR1Z107"), 2);
        peDATENKopf.put(19, 1, 10, node.getData("GR1Z108"), 2);
        peDATENKopf.put(21, 1, 10, node.getData("GR1Z109"), 2);
        peDATENKopf.put(23, 1, 10, node.getData("GR1Z110"), 2);
        peDATENKopf.put(25, 1, 10, node.getData("GR1Z111"), 2);
        peDATENKopf.put(27, 1, 10, node.getData("GR1Z112"), 2);
        peDATENKopf.put(29, 1, 10, node.getData("GR1Z113"), 2);
        peDATENKopf.put(31, 1, 10, node.getData("GR1Z114"), 2);
        peDATENKopf.newLine(0.75);
        peDATENKopf.put(1, 1, 10, "Nr.", 0);
        peDATENKopf.put(3, 1, 10, "Aufgabenbereich", 0);
        peDATENKopf.put(5, 1, 10, node.getData("GR1Z201"), 2);
        peDATENKopf.put(7, 1, 10, node.getData("GR1Z202"), 2);
        peDATENKopf.put(9, 1, 10, node.getData("GR1Z203"), 2);
        peDATENKopf.put(11, 1, 10, node.getData("GR1Z204"), 2);
        peDATENKopf.put(13, 1, 10, node.getData("GR1Z205"), 2);
        peDATENKopf.put(15, 1, 10, node.getData("GR1Z206"), 2);
        peDATENKopf.put(17, 1, 10, node.getData("GR1Z207"), 2);
        peDATENKopf.put(19, 1, 10, node.getData("GR1Z208"), 2);
        peDATENKopf.put(21, 1, 10, node.getData("GR1Z209"), 2);
        peDATENKopf.put(23, 1, 10, node.getData("GR1Z210"), 2);
        peDATENKopf.put(25, 1, 10, node.getData("GR1Z211"), 2);
        peDATENKopf.put(27, 1, 10, node.getData("GR1Z212"), 2);
        peDATENKopf.put(29, 1, 10, node.getData("GR1Z213"), 2);
        peDATENKopf.put(31, 1, 10, node.getData("GR1Z214"), 2);
        peDATENKopf.newLine(0.75);
        peDATENKopf.put(5, 1, 10, node.getData("GR1Z301"), 2);
        peDATENKopf.put(7, 1, 10, node.getData("GR1Z302"), 2);
        peDATENKopf.put(9, 1, 10, node.getData("GR1Z303"), 2);
        peDATENKopf.put(11, 1, 10, node.getData("GR1Z304"), 2);
        peDATENKopf.put(13, 1, 10, node.getData("GR1Z305"), 2);
        peDATENKopf.put(15, 1, 10, node.getData("GR1Z306"), 2);
        peDATENKopf.put(17, 1, 10, node.getData("GR1Z307"), 2);
        peDATENKopf.put(19, 1, 10, node.getData("GR1Z308"), 2);
        peDATENKopf.put(21, 1, 10, node.getData("GR1Z309"), 2);
        peDATENKopf.put(23, 1, 10, node.getData("GR1Z310"), 2);
        peDATENKopf.put(25, 1, 10, node.getData("GR1Z311"), 2);
        peDATENKopf.put(27, 1, 10, node.getData("GR1Z312"), 2);
        peDATENKopf.put(29, 1, 10, node.getData("GR1Z313"), 2);
        peDATENKopf.put(31, 1, 10, node.getData("GR1Z314"), 2);
        peDATENKopf.newLine(0.25);
        peDATENKopf.putHLine(0, 34, 3);
        peDATENKopf.newLine(1.25);
        peDATENKopf.put(5, 1, 10, "Gruppen", 2);
        peDATENKopf.put(7, 1, 10, "Gruppen", 2);
        peDATENKopf.put(9, 1, 10, "Gruppen", 2);
        peDATENKopf.put(11, 1, 10, "Gruppen", 2);
        peDATENKopf.put(13, 1, 10, "Gruppen", 2);
        peDATENKopf.put(15, 1, 10, "Gruppen", 2);
        peDATENKopf.put(17, 1, 10, "Gruppen", 2);
        peDATENKopf.put(19, 1, 10, "Gruppen", 2);
        peDATENKopf.put(21, 1, 10, "Gruppen", 2);
        peDATENKopf.put(23, 1, 10, "Gruppen", 2);
        peDATENKopf.put(25, 1, 10, "Gruppen", 2);
        peDATENKopf.put(27, 1, 10, "Gruppen", 2);
        peDATENKopf.put(29, 1, 10, "Gruppen", 2);
        peDATENKopf.put(31, 1, 10, "Gruppen", 2);
        peDATENKopf.newLine(0.75);
        peDATENKopf.put(3, 1, 10, "Gruppierungsnummer", 0);
        peDATENKopf.put(5, 1, 10, node.getData("GR2Z501"), 2);
        peDATENKopf.put(7, 1, 10, node.getData("GR2Z502"), 2);
        peDATENKopf.put(9, 1, 10, node.getData("GR2Z503"), 2);
        peDATENKopf.put(11, 1, 10, node.getData("GR2Z504"), 2);
        peDATENKopf.put(13, 1, 10, node.getData("GR2Z505"), 2);
        peDATENKopf.put(15, 1, 10, node.getData("GR2Z506"), 2);
        peDATENKopf.put(17, 1, 10, node.getData("GR2Z507"), 2);
        peDATENKopf.put(19, 1, 10, node.getData("GR2Z508"), 2);
        peDATENKopf.put(21, 1, 10, node.getData("GR2Z509"), 2);
        peDATENKopf.put(23, 1, 10, node.getData("GR2Z510"), 2);
        peDATENKopf.put(25, 1, 10, node.getData("GR2Z511"), 2);
        peDATENKopf.put(27, 1, 10, node.getData("GR2Z512"), 2);
        peDATENKopf.put(29, 1, 10, node.getData("GR2Z513"), 2);
        peDATENKopf.put(31, 1, 10, node.getData("GR2Z514"), 2);
        peDATENKopf.newLine(0.75);
        peDATENKopf.put(5, 1, 10, node.getData("GR2Z601"), 2);
        peDATENKopf.put(7, 1, 10, node.getData("GR2Z602"), 2);
        peDATENKopf.put(9, 1, 10, node.getData("GR2Z603"), 2);
        peDATENKopf.put(11, 1, 10, node.getData("GR2Z604"), 2);
        peDATENKopf.put(13, 1, 10, node.getData("GR2Z605"), 2);
        peDATENKopf.put(15, 1, 10, node.getData("GR2Z606"), 2);
        peDATENKopf.put(17, 1, 10, node.getData("GR2Z607"), 2);
        peDATENKopf.put(19, 1, 10, node.getData("GR2Z608"), 2);
        peDATENKopf.put(21, 1, 10, node.getData("GR2Z609"), 2);
        peDATENKopf.put(23, 1, 10, node.getData("GR2Z610"), 2);
        peDATENKopf.put(25, 1, 10, node.getData("GR2Z611"), 2);
        peDATENKopf.put(27, 1, 10, node.getData("GR2Z612"), 2);
        peDATENKopf.put(29, 1, 10, node.getData("GR2Z613"), 2);
        peDATENKopf.put(31, 1, 10, node.getData("GR2Z614"), 2);
        peDATENKopf.newLine(0.25);
        peDATENKopf.putHLine(0, 34, 3);
        peDATENKopf.newLine(1.25);
        peDATENKopf.put(5, 1, 10, node.getData("GR3Z701"), 2);
        peDATENKopf.put(7, 1, 10, node.getData("GR3Z702"), 2);
        peDATENKopf.put(9, 1, 10, node.getData("GR3Z703"), 2);
        peDATENKopf.put(11, 1, 10, node.getData("GR3Z704"), 2);
        peDATENKopf.put(13, 1, 10, node.getData("GR3Z705"), 2);
        peDATENKopf.put(15, 1, 10, node.getData("GR3Z706"), 2);
        peDATENKopf.put(17, 1, 10, node.getData("GR3Z707"), 2);
        peDATENKopf.put(19, 1, 10, node.getData("GR3Z708"), 2);
        peDATENKopf.put(21, 1, 10, node.getData("GR3Z709"), 2);
        peDATENKopf.put(23, 1, 10, node.getData("GR3Z710"), 2);
        peDATENKopf.put(25, 1, 10, node.getData("GR3Z711"), 2);
        peDATENKopf.put(27, 1, 10, node.getData("GR3Z712"), 2);
        peDATENKopf.put(29, 1, 10, node.getData("GR3Z713"), 2);
        peDATENKopf.put(31, 1, 10, node.getData("GR3Z714"), 2);
        if (!isHtml)
            peDATENKopf.newLine(0.25);
        peDATENKopf.putHLine(0, 34, 3);
        peDATENKopf.newLine();

        peDATENKopf.put(0, 1, 10, "", 0);
    }

    /**
     * Writes up to three lines: the first when NUMMER_1 exists, a second when SPALT01_2 exists,
     * and a third when BEZEIC_3 exists, with its values only when SPALT01_3 exists too.
     */
    public void buildDATEN(B2InfoNode node) throws Exception {
        peDATEN.initialize();
        peDATEN.setVisible(node != null);
        if (!peDATEN.isVisible())
            return;

        if (node.existField("NUMMER_1")) {
            peDATEN.put(1, 1, fontNr, node.getData("NUMMER_1"), 0);
            if (node.existField("BEZEIC_1"))
                peDATEN.put(3, 1, fontNr, node.getData("BEZEIC_1"), 0);
            peDATEN.put(5, 1, fontNr, node.getData("SPALT01_1"), 1);
            peDATEN.put(7, 1, fontNr, node.getData("SPALT02_1"), 1);
            peDATEN.put(9, 1, fontNr, node.getData("SPALT03_1"), 1);
            peDATEN.put(11, 1, fontNr, node.getData("SPALT04_1"), 1);
            peDATEN.put(13, 1, fontNr, node.getData("SPALT05_1"), 1);
            peDATEN.put(15, 1, fontNr, node.getData("SPALT06_1"), 1);
            peDATEN.put(17, 1, fontNr, node.getData("SPALT07_1"), 1);
            peDATEN.put(19, 1, fontNr, node.getData("SPALT08_1"), 1);
            peDATEN.put(21, 1, fontNr, node.getData("SPALT09_1"), 1);
            peDATEN.put(23, 1, fontNr, node.getData("SPALT10_1"), 1);
            peDATEN.put(25, 1, fontNr, node.getData("SPALT11_1"), 1);
            peDATEN.put(27, 1, fontNr, node.getData("SPALT12_1"), 1);
            peDATEN.put(29, 1, fontNr, node.getData("SPALT13_1"), 1);
            peDATEN.put(31, 1, fontNr, node.getData("SPALT14_1"), 1);
        }
        // Each extra line starts 0.8 line down, even when the first line was skipped because
        // NUMMER_1 is missing.
        if (node.existField("SPALT01_2")) {
            peDATEN.newLine(0.8);

            if (node.existField("NUMMER_2"))
                peDATEN.put(1, 1, fontNr, node.getData("NUMMER_2"), 0);
            if (node.existField("BEZEIC_2"))
                peDATEN.put(3, 1, fontNr, node.getData("BEZEIC_2"), 0);
            peDATEN.put(5, 1, fontNr, node.getData("SPALT01_2"), 1);
            peDATEN.put(7, 1, fontNr, node.getData("SPALT02_2"), 1);
            peDATEN.put(9, 1, fontNr, node.getData("SPALT03_2"), 1);
            peDATEN.put(11, 1, fontNr, node.getData("SPALT04_2"), 1);
            peDATEN.put(13, 1, fontNr, node.getData("SPALT05_2"), 1);
            peDATEN.put(15, 1, fontNr, node.getData("SPALT06_2"), 1);
            peDATEN.put(17, 1, fontNr, node.getData("SPALT07_2"), 1);
            peDATEN.put(19, 1, fontNr, node.getData("SPALT08_2"), 1);
            peDATEN.put(21, 1, fontNr, node.getData("SPALT09_2"), 1);
            peDATEN.put(23, 1, fontNr, node.getData("SPALT10_2"), 1);
            peDATEN.put(25, 1, fontNr, node.getData("SPALT11_2"), 1);
            peDATEN.put(27, 1, fontNr, node.getData("SPALT12_2"), 1);
            peDATEN.put(29, 1, fontNr, node.getData("SPALT13_2"), 1);
            peDATEN.put(31, 1, fontNr, node.getData("SPALT14_2"), 1);
        }
        if (node.existField("BEZEIC_3")) {
            peDATEN.newLine(0.8);
            peDATEN.put(3, 1, fontNr, node.getData("BEZEIC_3"), 0);

            if (node.existField("SPALT01_3")) {
                peDATEN.put(5, 1, fontNr, node.getData("SPALT01_3"), 1);
                peDATEN.put(7, 1, fontNr, node.getData("SPALT02_3"), 1);
                peDATEN.put(9, 1, fontNr, node.getData("SPALT03_3"), 1);
                peDATEN.put(11, 1, fontNr, node.getData("SPALT04_3"), 1);
                peDATEN.put(13, 1, fontNr, node.getData("SPALT05_3"), 1);
                peDATEN.put(15, 1, fontNr, node.getData("SPALT06_3"), 1);
                peDATEN.put(17, 1, fontNr, node.getData("SPALT07_3"), 1);
                peDATEN.put(19, 1, fontNr, node.getData("SPALT08_3"), 1);
                peDATEN.put(21, 1, fontNr, node.getData("SPALT09_3"), 1);
                peDATEN.put(23, 1, fontNr, node.getData("SPALT10_3"), 1);
                peDATEN.put(25, 1, fontNr, node.getData("SPALT11_3"), 1);
                peDATEN.put(27, 1, fontNr, node.getData("SPALT12_3"), 1);
                peDATEN.put(29, 1, fontNr, node.getData("SPALT13_3"), 1);
                peDATEN.put(31, 1, fontNr, node.getData("SPALT14_3"), 1);
            }
        }
    }

    // *** Basis-Funktionen
    public void initializePage(B2InfoNode node) {
        peSeite.initialize();
        peSeite.newLine();

        if (peUeberschrift.visible) {
            peSeite.put(0, peUeberschrift);
            peSeite.down(peUeberschrift.getHeight());
        }
        if (peDATENKopf.isVisible()) {
            peSeite.put(0, peDATENKopf);
            peSeite.down(peDATENKopf.getHeight());
        }
    }

    public void finalizePage() throws Exception {
        // The LINES points set in buildDATENKopf are turned into column lines before the footer is
        // placed.
        peSeite.paintBox("LINES"); // Spaltenlinien
        if (!isHtml)
            peSeite.down(getNutzHoehe() - peSeite.getHeight() - peFuss.getHeight());
        if (peFuss.visible)
            peSeite.put(0, peFuss); // Rest sind Fuss-Elemente
        // Hands the whole page to collectPage; the next initializePage starts peSeite afresh.
        collectPage(peSeite);
    }

    /**
     * Places the cover, then drops the error element to the bottom of the usable height by the
     * same padding rule as finalizePage.
     */
    public void initializeCoverPage() {
        peSeite.initialize();
        peSeite.newLine();

        if (peDeckblatt.visible) {
            peSeite.put(0, peDeckblatt);
            peSeite.down(peDeckblatt.getHeight() + 20);
            B2PaperElement peErrors = createErrorPaperElement(5, getPapierBreite());
            peSeite.down(getNutzHoehe() - peSeite.getHeight() - peErrors.getHeight());
            peSeite.put(0, peErrors);
        }
    }

    public void finalizeCoverPage() {
        // Collects only the first element of peSeite, and only when the cover is visible.
        if (peDeckblatt.visible)
            collectPage(peSeite.getPaperElement(0));
    }

    @Override
    public int getPapierBreite() {
        // In HTML this is the width found in preparePrint, otherwise the superclass width minus
        // both margins.
        if (isHtml)
            return papierBreite;
        else
            return super.getPapierBreite() - getRandLinks() - getRandRechts();
    }
}
