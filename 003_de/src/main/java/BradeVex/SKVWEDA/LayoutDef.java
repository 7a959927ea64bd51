/*
 * Lays out a multi-year budget report, on paper or as HTML, from a tree of B2InfoNode records.
 * preparePrint sizes the columns, builds every paper element once and computes the root. It then
 * walks the tree twice: first for the overall summary, then for the detailed pages. One print_
 * method per node level sets or clears the level headers, starts pages with initializePage, places
 * groups on peSeite and closes pages with finalizePage. The build methods fill shared elements
 * from a node, and passing null hides an element. Since elements, createLink, grupie and the text
 * state are fields, call order decides what each page shows.
 */
package BradeVex.SKVWEDA;

import com.jrefinery.data.DefaultCategoryDataset;
import com.jrefinery.data.DefaultPieDataset;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.javaPrint.B2InfoNode;
import de.ixnovo.javaPrint.B2PageNrContainer;
import de.ixnovo.javaPrint.B2PaperElement;
import de.ixnovo.javaPrint.PeColumns;
import de.ixnovo.javaPrint.PeGroup;

import java.util.Iterator;
import java.util.Vector;

/**
 * Reads and sets state inherited from AnalyseDef, such as isHtml, root, properties, hasGLIDER,
 * hasUNTERAB, pageNumber, withPageNr, htmlHeadLine1 and the column metrics assigned in
 * preparePrint.
 */
public class LayoutDef extends AnalyseDef {

    // Spalten und Gruppierungen
    private int[] col00 = {-1};                                             // Seite
    /**
     * col00, this empty group list and the empty fixed-column table are the layout of peSeite.
     * Every element placed on a page is put at column 0 of it.
     */
    private int[] colGroup00 = new int[0];
    private boolean[][] fixedCols00 = new boolean[0][0];
    private PeGroup peSeite;
    /**
     * Layout of the Saldo groups and of the plain title, heading, footer and cover elements. The
     * build methods write their texts into the odd columns 1 and 3, which the 20-wide entries
     * separate.
     */
    private int[] col01 = {10, 100, 20, 180, 20, 200, 20, 180, 20, -1};        // Saldenübersicht
    /**
     * Layout of peMasNam: columns 1, 3 and 5 take MASART, MASNUM and the name lines. Column 5 is
     * the 450-wide one, so the long name has the most room.
     */
    private int[] col01a = {10, 20, 20, 140, 20, 450, 20, 140, 20, -1};     // Maßnahmenname
    private boolean[][] fixedCols01 = {{true, true, true, true, true, true, true, true, false},
                                       {true, true, false, false, false, false, false, false, false},
                                       {true, true, true, true, true, true, true, true, false},
                                       {true, true, false, false, false, false, false, false, false}};
    private boolean[][] fixedCols01a = {{true, true, true, true, true, true, true, true, true, false},
                                        {true, true, true, true, true, false, false, false, true, false}};
    private int[] colGroup01 = new int[0];
    private B2PaperElement peUeberschrift;
    private B2PaperElement peZuFassungKopf;
    private B2PaperElement peSaldenKopf;
    private B2PaperElement peFuss;
    private B2PaperElement peZuFassungDeckblatt;
    private B2PaperElement peEinzelplanDeckblatt;

    private PeGroup peEinAus;
    private PeGroup peZuFassung;
    private PeGroup peEPLANSaldo;
    private PeGroup peABSNTSaldo;
    private PeGroup peUNTERABSaldo;
    private PeGroup peGLIDERSaldo;
    private PeGroup peMasNam;

    /**
     * Posten table widths, 66 entries (indices 0 to 65). Indices 1 and 3 hold the group key and
     * name. Seven blocks of eight follow, starting at 9, 17, 25, 33, 41, 49 and 57, each with
     * value columns at its four odd indices (ALT, HSK, RBS, NEU). Index 65 takes the currency
     * note. preparePrint changes this array in place.
     */
    protected int[] col02 =                                               // Posten
        {10, 100, 20, 180, 20, 300, 20, 180, 20, 180, 20, 140, 20, 140, 20, 180, 20, 180, 20, 140, 20, 140,
        20, 180, 20, 180, 20, 140, 20, 140, 20, 180, 20, 180, 20, 140, 20, 140, 20, 180, 20, 180, 20, 140,
        20, 140, 20, 180, 20, 180, 20, 140, 20, 140, 20, 180, 20, 180, 20, 140, 20, 140, 20, 180, 20, 10};
    private boolean[][] fixedCols02 = {{true, true, true, true, true, true, true, true, true},
                                       {true, true, false, false, false, false, false, true, true},
                                       {true, true, true, true, true, true, true, true, true},
                                       {true, true, false, false, false, false, false, true, true}};
    /**
     * Pairs of first and last index: 0–8 for the text part and 9–16, 17–24 up to 57–64 for the
     * seven year blocks. These are the same bounds preparePrint zeroes when a year column is
     * unused.
     */
    private int[] colGroup02 = {0, 8, 9, 16, 17, 24, 25, 32, 33, 40, 41, 48, 49, 56, 57, 64};
    private PeGroup pePostenKopf;
    private PeGroup peSumEinAus;
    private PeGroup pePosten;

    private PeGroup peSaldo;
    /**
     * Layout of peText: column 1 takes the group heading and column 3 the explanation lines. With
     * format 2, finalizePage puts the two split halves into columns 1 and 5.
     */
    private int[] col03 = {1, 120, 10, 1100, 40, 1};                        // Text
    private B2PaperElement peText;
    /**
     * Layout of the four level headers, which write a number in column 1 and a name in column 3.
     */
    private int[] col04 = {10, 100, 20, 160, 20};
    private boolean[][] fixedCols04 = {{true, true, true, true, false}};
    private int[] colGroup04 = new int[0];
    private PeGroup peEPLANKopf;
    private PeGroup peGLIDERKopf;
    private PeGroup peABSNTKopf;
    private PeGroup peUNTERABKopf;

    // Diagramm
    private int[] col05 = {150, 1050, 100, 150, 1050};                        // Einnahmen, Ausgaben
    /**
     * Built on col05. The chart builders put the Einnahmen chart and legend in columns 0 and 1,
     * and the Ausgaben ones in columns 3 and 4.
     */
    private B2PaperElement peChart;

    /**
     * Placed in the print footer by buildFuss; the two strings frame the page number.
     */
    private B2PageNrContainer pageNr = new B2PageNrContainer(this, "- Seite ", " -");

    /**
     * While true, buildABSNTKopf, buildEPLANSaldo and buildABSNTSaldo attach a navigation key to
     * their cells. The print methods switch it on only around those build calls and then back off.
     */
    private boolean createLink = false;
    /**
     * Set by print_ABSNT and cleared again by print_UNTERAB or print_GLIDER.
     */
    private boolean firstGlider = false;

    /**
     * Last group heading written to peText. print_POSTEN resets it, so the first text of every
     * Posten that carries a GRUPIE writes its heading again.
     */
    private String grupie = "";
    /**
     * Font code for explanation texts: 10 by default, 20 when ErlTexte-Font is COURIER, and also
     * 20 between !tt and !/tt markers.
     */
    private int erlTexteFont = 10;
    /**
     * 0 joins TEXT1 and TEXT2 on one line, 1 or more writes them as separate lines, and 2 also
     * makes finalizePage split the texts into two columns.
     */
    private int erlTexteFormat = 0;
    /**
     * Font in use before the last !tt marker, restored by !/tt.
     */
    private int saveTextFont = 10;
    /**
     * True between a !( and a !) marker line. Texts written meanwhile are marked as not
     * splittable.
     */
    private boolean insideBracket = false;
    /**
     * HTML only: texts collected from the TEXT children of the current Posten. buildPosten
     * attaches them to the Posten row, and print_POSTEN clears the list for the next Posten.
     */
    private Vector comments = new Vector();
    /**
     * HTML page width, set in preparePrint from the Posten table; it stays -1 until then.
     */
    private int papierBreite = -1;
    /**
     * Target object that buildPieUebersicht registers for the pie chart page.
     */
    private Object pieAnchor = new Object();

    /**
     * Runs once before any output: it sets page metrics, reads options, sizes columns and builds
     * every element, then drives both tree passes. Every print_ and build method uses these
     * elements without null checks, so all of them must exist before printChilds runs. The footer
     * is built before the passes because each page-break check adds peFuss.getHeight().
     */
    @Override
    public void preparePrint() throws Exception {
        int maxWidth;
        int maxLen[];

        fixedTop = -170;
        colHeight = 70;
        colTop = -100;
        colWidth = 290;

        // An absent ErlTexte-Format gives 0. A non-numeric value makes Integer.valueOf throw
        // NumberFormatException, which ends preparePrint.
        erlTexteFormat = Integer.valueOf(properties.getProperty("ErlTexte-Format", "0")).intValue();
        // Only COURIER, compared after trimming and ignoring case, switches the text font; any
        // other value keeps 10.
        String fontName = properties.getProperty("ErlTexte-Font", "");
        if( fontName.trim().equalsIgnoreCase("COURIER") )
        erlTexteFont = 20;

        // MAXIMALEN WERT FINDEN
        maxLen = new int[7];
        // Longest content of the new-value columns: HPL-NEU for the two budget years and FPL-NEU
        // for the five planning years.
        maxLen[0] = root.getMaxLen("HPL-NEU_1");
        maxLen[1] = root.getMaxLen("HPL-NEU_2");
        maxLen[2] = root.getMaxLen("FPL-NEU_1");
        maxLen[3] = root.getMaxLen("FPL-NEU_2");
        maxLen[4] = root.getMaxLen("FPL-NEU_3");
        maxLen[5] = root.getMaxLen("FPL-NEU_4");
        maxLen[6] = root.getMaxLen("FPL-NEU_5");
        // Each character of the longest value gets 16 width units, and the loop below raises every
        // value column (odd indices 9 to 63) to at least that width. A longest length of 12 gives
        // 192, so all 140 and 180 columns become 192; a length of 8 gives 128 and changes nothing.
        maxWidth = B2Convert.max(maxLen) * 16;
        // Breite automatisch setzen
        for( int i = 9; i < col02.length - 1; i += 2 )
        if( col02[i] < maxWidth )
        col02[i] = maxWidth;
        // Spalten rausschmeissen
        if( !root.isColumnUsed("GJHHAN") )
        B2Utils.setZero(col02, 9, 16);
        // Like the GJHHAN check above, each unused year (GJHHAN1, GJFINP1 to GJFINP5) has its
        // eight-entry block zeroed with setZero, using the same bounds as colGroup02. Because
        // col02 is a field, these changes stay in the array for later calls.
        if( !root.isColumnUsed("GJHHAN1") )
        B2Utils.setZero(col02, 17, 24);
        if( !root.isColumnUsed("GJFINP1") )
        B2Utils.setZero(col02, 25, 32);
        if( !root.isColumnUsed("GJFINP2") )
        B2Utils.setZero(col02, 33, 40);
        if( !root.isColumnUsed("GJFINP3") )
        B2Utils.setZero(col02, 41, 48);
        if( !root.isColumnUsed("GJFINP4") )
        B2Utils.setZero(col02, 49, 56);
        if( !root.isColumnUsed("GJFINP5") )
        B2Utils.setZero(col02, 57, 64);

        // PositionenKopf Spalten
        PeColumns[] peColumns02 = PeColumns.createColumns(col02, colGroup02, fixedCols02, getPapierBreite(), 1);
        // In HTML, getPapierBreite returns papierBreite. Until this line sets it, that is -1,
        // which is the width the Posten createColumns call above received. Every later
        // createColumns call gets the Posten table's width instead.
        if( isHtml )
        papierBreite = peColumns02[0].getWidth();

        // Header, rows, sums and Saldo all share peColumns02, so they line up column for column.
        pePostenKopf = new PeGroup(this, peColumns02);
        peSumEinAus = new PeGroup(this, peColumns02);
        pePosten = new PeGroup(this, peColumns02);
        peSaldo = new PeGroup(this, peColumns02);

        // Saldenübersicht Spalten
        PeColumns[] peColumns01 = PeColumns.createColumns(col01, colGroup01, fixedCols01, getPapierBreite(), peColumns02.length);
        // These and all later createColumns calls pass peColumns02.length where the Posten table
        // passed 1.
        peZuFassung = new PeGroup(this, peColumns01);
        peABSNTSaldo = new PeGroup(this, peColumns01);
        peUNTERABSaldo = new PeGroup(this, peColumns01);
        peEPLANSaldo = new PeGroup(this, peColumns01);
        peGLIDERSaldo = new PeGroup(this, peColumns01);

        peEinAus = new PeGroup(this, peColumns01);
        // The plain paper elements take col01 directly instead of the PeColumns built from it.
        peUeberschrift = new B2PaperElement(this, col01);
        peZuFassungKopf = new B2PaperElement(this, col01);
        peSaldenKopf = new B2PaperElement(this, col01);
        peFuss = new B2PaperElement(this, col01);
        peZuFassungDeckblatt = new B2PaperElement(this, col01);
        peEinzelplanDeckblatt = new B2PaperElement(this, col01);

        // Maßnahmenname
        PeColumns[] peColumns01a = PeColumns.createColumns(col01a, colGroup01, fixedCols01a, getPapierBreite(), peColumns02.length);
        peMasNam = new PeGroup(this, peColumns01a);

        // Haushaltsebene Spalten
        PeColumns[] peColumns04 = PeColumns.createColumns(col04, colGroup04, fixedCols04, getPapierBreite(), peColumns02.length);
        peEPLANKopf = new PeGroup(this, peColumns04);
        peGLIDERKopf = new PeGroup(this, peColumns04);
        peABSNTKopf = new PeGroup(this, peColumns04);
        peUNTERABKopf = new PeGroup(this, peColumns04);

        PeColumns[] peColumns00 = PeColumns.createColumns(col00, colGroup00, fixedCols00, getPapierBreite(), peColumns02.length);
        peSeite = new PeGroup(this, peColumns00);
        peText = new B2PaperElement(this, col03);
        peChart = new B2PaperElement(this, col05);

        // Fuß ermitteln
        buildFuss(root);

        // compute runs once, after every element exists and before either pass reads node data.
        // The ZuFassung pass below runs before the detail pass, so the summary pages are collected
        // first.
        root.compute();

        // Prepare first
        printChilds(root, "ZuFassung");

        // Prepare second
        printChilds(root);
    }

    ////------------------      E L E M E N T S    ---------------------////

    /**
     * Haushalt
     */
    public void print_SKXXEDA(B2InfoNode inf) throws Exception  {

        // Detail pass at the top node. It hides all four level headers and the Zusammenfassung
        // heading left over from the summary pass, so the first pages show only the title and the
        // Posten column header.
        buildEPLANKopf(null);
        buildABSNTKopf(null);
        buildUNTERABKopf(null);
        buildGLIDERKopf(null);

        buildUeberschrift(inf);
        buildZuFassungKopf(null);
        buildPostenKopf(inf);

        printChilds(inf);
    }

    /**
     * Haushaltsebene
     */
    public void print_EPLAN(B2InfoNode inf) throws Exception {

        // For each Einzelplan this builds a cover page, the pages of its children and a Salden
        // page that lists each Abschnitt's balance followed by the Einzelplan total. HTML puts the
        // Salden page first and print puts it last; otherwise the steps match.
        if( isHtml ) {
            // The lower headers are hidden so the Salden page shows headers only down to this
            // level. createLink stays true while the Salden lines are built, so each line carries
            // its navigation key.
            createLink = true;
            buildABSNTKopf(null);
            buildUNTERABKopf(null);
            buildGLIDERKopf(null);

            buildSaldenKopf(inf);
            // Level 2 under ROOT, keyed by EPLAN and EPBEZ. These are the same fields that
            // buildEPLANSaldo writes into its link key, e.g. "2@ROOT@05@…@" for EPLAN 05.
            initializePage(2, "ROOT", inf.getData("EPLAN"), inf.getData("EPBEZ"), "");
            // Each Abschnitt child adds its balance block to this page through print_ABSNT_Salden.
            printChilds(inf, "Salden");
            createLink = false;

            // buildEPLANSaldo writes the name line and buildSaldo fills peSaldo, which is then
            // nested under it. The down call makes the group's height include the nested block
            // before the fit check reads it.
            buildEPLANSaldo(inf);
            buildSaldo(inf);
            peEPLANSaldo.put(0, peSaldo);
            peEPLANSaldo.down(peSaldo.getHeight());
            // If the footer plus the whole Einzelplan balance no longer fits, the current page is
            // closed. A continuation page at level 1 with empty navigation data is started, so the
            // block begins on a fresh page.
            if( checkVorschub(peSeite, peFuss.getHeight() + peEPLANSaldo.getHeight(), 0) ) {
                finalizePage();
                initializePage(1, "", "", "", "");
            }

            peSeite.put(0, peEPLANSaldo);
            peSeite.down(peEPLANSaldo.getHeight());

            finalizePage();
            createLink = true;
            // The cover is built, collected and then hidden again, so later initializeCoverPage
            // calls do not repeat it. In HTML the cover is never visible, so these calls collect
            // nothing.
            buildEinzelplanDeckblatt(inf);
            initializeCoverPage();
            finalizeCoverPage();
            buildEinzelplanDeckblatt(null);

            // The Salden heading is hidden again and the Einzelplan header is set, so the child
            // pages start with this Einzelplan's number and name.
            buildSaldenKopf(null);
            buildEPLANKopf(inf);
            createLink = false;

            printChilds(inf);
        }

        else {
            // Print order: cover, child pages, then the Salden page. The Salden page ends with the
            // same fit check and finalizePage as the HTML branch.
            createLink = true;
            buildEinzelplanDeckblatt(inf);
            initializeCoverPage();
            finalizeCoverPage();
            buildEinzelplanDeckblatt(null);

            buildSaldenKopf(null);
            buildEPLANKopf(inf);
            createLink = false;

            printChilds(inf);

            createLink = true;
            buildABSNTKopf(null);
            buildUNTERABKopf(null);
            buildGLIDERKopf(null);

            buildSaldenKopf(inf);
            initializePage(2, "ROOT", inf.getData("EPLAN"), inf.getData("EPBEZ"), "");
            printChilds(inf, "Salden");
            createLink = false;

            buildEPLANSaldo(inf);
            buildSaldo(inf);
            peEPLANSaldo.put(0, peSaldo);
            peEPLANSaldo.down(peSaldo.getHeight());
            if( checkVorschub(peSeite, peFuss.getHeight() + peEPLANSaldo.getHeight(), 0) ) {
                finalizePage();
                initializePage(1, "", "", "", "");
            }

            peSeite.put(0, peEPLANSaldo);
            peSeite.down(peEPLANSaldo.getHeight());

            finalizePage();
        }
    }

    /**
     * Abschnitt
     */
    public void print_ABSNT(B2InfoNode inf) throws Exception {

        // Only the header is set here. The Abschnitt starts no page of its own; pages begin in
        // print_UNTERAB or print_GLIDER.
        firstGlider = true;
        buildABSNTKopf(inf);

        printChilds(inf);
    }

    /**
     * Unterabschnitt
     */
    public void print_UNTERAB(B2InfoNode inf) throws Exception {

        // Without a Gliederung level, each Unterabschnitt starts its own page at level 3, keyed by
        // "ROOT" plus the grandparent's EPLAN and by the parent Abschnitt. With that level,
        // print_GLIDER starts the pages instead.
        buildUNTERABKopf(inf);
        if( !hasGLIDER ) {
            initializePage(3,
                           "ROOT" + inf.getParent().getParent().getData("EPLAN"),
                           inf.getParent().getData("ABSNT"),
                           inf.getParent().getData("ABBEZ"),
                           "");

            if( firstGlider == true )
                firstGlider = false;
        }

        // In HTML a second initializePage follows. It starts the page again, resetting peSeite and
        // peText, with level-4 data keyed by EPLAN plus ABSNT.
        if( isHtml ) {
            initializePage(4,
                           inf.getParent().getParent().getData("EPLAN") + inf.getParent().getData("ABSNT"),
                           inf.getData("UABSNT"),
                           inf.getData("UABBEZ"),
                           "");
        }

        printChilds(inf);

        // The fit check also counts peGLIDERSaldo's current height and the pending explanation
        // texts, which finalizePage will add below this balance.
        buildUNTERABSaldo(inf);
        buildSaldo(inf);
        peUNTERABSaldo.put(0, peSaldo);
        peUNTERABSaldo.down(peSaldo.getHeight());
        if( checkVorschub(peSeite, peFuss.getHeight() + peGLIDERSaldo.getHeight() + peUNTERABSaldo.getHeight() + getErlTexteHeight(), 0) ) {
            finalizePage();
            initializePage(1, "", "", "", "");
        }

        peSeite.put(0, peUNTERABSaldo);
        peSeite.down(peUNTERABSaldo.getHeight());

        // Closes either the page this method started or the one the last Gliederung left open.
        finalizePage();
    }

    /**
     * Gliederung
     */
    public void print_GLIDER(B2InfoNode inf) throws Exception {

        // Every Gliederung starts a new page at level 3, keyed like an Unterabschnitt page, and in
        // HTML again at level 4.
        buildGLIDERKopf(inf);
        initializePage(3,
                       "ROOT" + inf.getParent().getParent().getData("EPLAN"),
                       inf.getParent().getData("ABSNT"),
                       inf.getParent().getData("ABBEZ"),
                       "");

        if( firstGlider )
            firstGlider = false;
        if( isHtml ) {
            initializePage(4,
                           inf.getParent().getParent().getData("EPLAN") + inf.getParent().getData("ABSNT"),
                           inf.getData("GLIDER"),
                           inf.getData("GLIBEZ"),
                           "");
        }

        printChilds(inf);

        // The Gliederung balance is nested and checked like the other balances. The reserve also
        // covers the explanation texts collected on this page.
        buildGLIDERSaldo(inf);
        buildSaldo(inf);
        peGLIDERSaldo.put(0, peSaldo);
        peGLIDERSaldo.down(peSaldo.getHeight());
        if( checkVorschub(peSeite, peFuss.getHeight() + peGLIDERSaldo.getHeight() + getErlTexteHeight(), 0) ) {
            finalizePage();
            initializePage(1, "", "", "", "");
        }

        peSeite.put(0, peGLIDERSaldo);
        peSeite.down(peGLIDERSaldo.getHeight());

        // When an Unterabschnitt level exists, the last Gliederung keeps its page open, so
        // print_UNTERAB appends the Unterabschnitt balance below it. Otherwise, or when another
        // Gliederung follows, the page ends here.
        if( !hasUNTERAB || inf.getNextSibling() != null )
            finalizePage();
    }

    /**
     * Maßnahme
     */
    public void print_MASNAM(B2InfoNode inf) throws Exception {

        // Fit is checked before placing, so a Maßnahme name that would not fit above the footer
        // starts a new page. A 40-unit gap then separates it from the content above.
        buildMasNam(inf);
        if( checkVorschub(peSeite, peFuss.getHeight() + peMasNam.getHeight(), 0) ) {
            finalizePage();
            initializePage(1, "", "", "", "");
        }

        peSeite.down(40);
        peSeite.put(0, peMasNam);
        peSeite.down(peMasNam.getHeight());

        printChilds(inf);
    }

    /**
     * Ein/Aus-nahmen
     */
    public void print_EINAUS(B2InfoNode inf) throws Exception {

        // Places the Einnahmen or Ausgaben heading, then the Posten rows through the children,
        // then the sum row. Under a parent whose type is 6 the heading gets no 40-unit gap above
        // it.
        buildEinAus(inf);
        if( inf.getParent().getID().getType() != 6 )
            peSeite.down(40);
        peSeite.put(0, peEinAus);
        peSeite.down(peEinAus.getHeight());

        // The sum is built from this node before the children run, because the children only add
        // rows to peSeite. The fit check comes after them, so the sum either follows the last row
        // or opens a new page.
        buildSumEinAus(inf);
        printChilds(inf);                           // Erst darunter, dann wird die Summe vorschoben werden
        if( checkVorschub(peSeite, peFuss.getHeight() + peSumEinAus.getHeight() + getErlTexteHeight(), 0) ) {
            finalizePage();
            initializePage(1, "", "", "", "");
        }
        // Moves up 30 units before the sum group and its rule row are placed.
        peSeite.down(-30);
        peSeite.put(0, peSumEinAus);
        peSeite.down(peSumEinAus.getHeight());
    }

    /**
     * Position
     */
    public void print_POSTEN(B2InfoNode inf) throws Exception {

        // The TEXT children run first. In HTML they fill comments, which buildPosten attaches to
        // the row. In print they add lines to peText, which finalizePage writes below the table.
        // Resetting grupie makes this Posten's group heading appear again.
        grupie = "";
        if( isHtml )
        comments.clear();


        printChilds(inf);                           // Zuerst Kommentar, dann Posten
        buildPosten(inf);
        peSeite.put(0, pePosten);
        // The row overlaps its successor by 5 units. The check after placing reserves room for one
        // more row of this height plus footer and texts, and ends the page when that room is
        // missing.
        peSeite.down(pePosten.getHeight() - 5);
        if( checkVorschub(peSeite, peFuss.getHeight() + pePosten.getHeight() + getErlTexteHeight(), 0) ) {
            finalizePage();
            initializePage(1, "", "", "", "");
        }
    }

    /**
     * Kommentar
     */
    public void print_TEXT(B2InfoNode inf) throws Exception {

        // A TEXT node adds nothing to peSeite directly; its lines go to peText or, in HTML, to the
        // comment list.
        buildText(inf);
    }

    /**
     * ZuFassung
     */
    public void print_SKXXEDA_ZuFassung(B2InfoNode inf) throws Exception {

        // Summary pass at the top node: the summary cover, then headers for the summary pages,
        // then one balance per Einzelplan and finally the overall total.
        createLink = true;
        // The Einzelplan cover is hidden so initializeCoverPage lays out only the summary cover.
        // After collection, the summary cover is hidden as well.
        buildEinzelplanDeckblatt(null);
        buildZuFassungDeckblatt(inf);
        initializeCoverPage();
        finalizeCoverPage();
        buildZuFassungDeckblatt(null);

        // The level headers and the Salden heading are hidden, while the title, the
        // Zusammenfassung heading and the Posten header are set for every summary page.
        buildEPLANKopf(null);
        buildABSNTKopf(null);
        buildGLIDERKopf(null);

        buildSaldenKopf(null);
        buildUeberschrift(inf);
        buildZuFassungKopf(inf);
        buildPostenKopf(inf);

        // The first summary page uses level 1 with node key ROOT.
        initializePage(1, "", "ROOT", "", "");
        // Each Einzelplan child adds its balance through print_EPLAN_ZuFassung.
        printChilds(inf, "ZuFassung");

        // The total: buildZuFassung adds the "G e s a m t" line, and buildSaldo fills peSaldo with
        // the top node's balances.
        buildZuFassung(inf);
        buildSaldo(inf);
        peZuFassung.put(0, peSaldo);
        peZuFassung.down(peSaldo.getHeight());
        if( checkVorschub(peSeite, peFuss.getHeight() + peZuFassung.getHeight(), 0) ) {
            finalizePage();
            initializePage(1, "", "", "", "");
        }

        peSeite.put(0, peZuFassung);
        peSeite.down(peZuFassung.getHeight());

        finalizePage();
    }

    public void print_EPLAN_ZuFassung(B2InfoNode inf) throws Exception {

        // buildSaldo may run before buildEPLANSaldo because peSaldo is only nested by the put that
        // follows both calls.
        buildSaldo(inf);
        buildEPLANSaldo(inf);
        peEPLANSaldo.put(0, peSaldo);
        peEPLANSaldo.down(peSaldo.getHeight());

        if( checkVorschub(peSeite, peFuss.getHeight() + peEPLANSaldo.getHeight(), 0) ) {
            finalizePage();
            initializePage(1, "", "", "", "");
        }

        peSeite.put(0, peEPLANSaldo);
        peSeite.down(peEPLANSaldo.getHeight());
    }

    public void print_ABSNT_Salden(B2InfoNode inf) throws Exception {

        // Same steps as print_EPLAN_ZuFassung, one level lower. The link key written by
        // buildABSNTSaldo matches the level-3 pages started for this Abschnitt.
        buildSaldo(inf);
        buildABSNTSaldo(inf);
        peABSNTSaldo.put(0, peSaldo);
        peABSNTSaldo.down(peSaldo.getHeight());

        if( checkVorschub(peSeite, peFuss.getHeight() + peABSNTSaldo.getHeight(), 0) ) {
            finalizePage();
            initializePage(1, "", "", "", "");
        }

        peSeite.put(0, peABSNTSaldo);
        peSeite.down(peABSNTSaldo.getHeight());
    }

    ////----------------------       B U I L D S      ---------------------////

    /**
     * Bei ZuFassung notwendig
     */
    public void buildZuFassungDeckblatt(B2InfoNode inf) throws Exception {

        // initialize runs first so that a null call clears the element. The cover is visible only
        // in print and only with a node, showing KOBEZ1 600 units down and KOBEZ2 100 units below
        // that.
        peZuFassungDeckblatt.initialize();
        peZuFassungDeckblatt.visible = (inf != null) && (!isHtml);

        if( !peZuFassungDeckblatt.visible )
            return;

        peZuFassungDeckblatt.down(600);
        peZuFassungDeckblatt.put(0, 10, 19, inf.getData("KOBEZ1"), 2);
        peZuFassungDeckblatt.down(100);

        peZuFassungDeckblatt.put(0, 10, 19, inf.getData("KOBEZ2"), 2);
    }

    /**
     * Bei jedem Einnzelplan am Anfang notwendig
     */
    public void buildEinzelplanDeckblatt(B2InfoNode inf) throws Exception {

        // Same scheme as the summary cover: "Einzelplan" plus the number, then the name in size 17
        // below it.
        peEinzelplanDeckblatt.initialize();
        peEinzelplanDeckblatt.visible = (inf != null) && (!isHtml);

        if( !peEinzelplanDeckblatt.visible )
            return;

        peEinzelplanDeckblatt.down(600);
        peEinzelplanDeckblatt.put(0, 10, 19, "Einzelplan " + inf.getData("EPLAN"), 2);
        peEinzelplanDeckblatt.down(100);

        peEinzelplanDeckblatt.put(0, 10, 17, inf.getData("EPBEZ"), 2);
    }

    /**
     * Überschrift aus KOBEZ1 und KOBEZ2
     */
    public void buildUeberschrift(B2InfoNode inf) throws Exception {

        // The title is "KOBEZ1 KOBEZ2" followed by a subtitle sized to the paper width, and
        // htmlHeadLine1 gets the same text. Only print_SKXXEDA and print_SKXXEDA_ZuFassung build
        // it, so once set it heads every page that initializePage starts.
        peUeberschrift.initialize();
        peUeberschrift.visible = (inf != null);
        if( !peUeberschrift.visible )
            return;
        peUeberschrift.put(0, 10, 15, inf.getData("KOBEZ1") + " " + inf.getData("KOBEZ2"),
                           2);
        peUeberschrift.put(0, createSubTitle(getPapierBreite()));
        htmlHeadLine1 = inf.getData("KOBEZ1") + " " + inf.getData("KOBEZ2");
    }

    public void buildZuFassungKopf(B2InfoNode inf) throws Exception {

        // Shown only during the summary pass: print_SKXXEDA_ZuFassung sets it and print_SKXXEDA
        // hides it.
        peZuFassungKopf.initialize();
        peZuFassungKopf.visible = (inf != null);
        if( !peZuFassungKopf.visible )
            return;

        peZuFassungKopf.newLine();
        peZuFassungKopf.put(0, 10, 10, "Zusammenfassung", 2);
    }

    public void buildSaldenKopf(B2InfoNode inf) throws Exception {

        // Set by print_EPLAN just for its Salden page and hidden again before the child pages.
        peSaldenKopf.initialize();
        peSaldenKopf.visible = (inf != null);
        if( !peSaldenKopf.visible )
            return;

        peSaldenKopf.newLine();
        peSaldenKopf.put(0, 10, 10, "Salden der Abschnitte", 2);
    }

    public void buildEPLANKopf(B2InfoNode inf) throws Exception {

        peEPLANKopf.initialize();
        peEPLANKopf.setVisible(inf != null);
        if( !peEPLANKopf.isVisible() )
            return;
        if( isHtml ) {
            // In HTML the header cells are kept but stay blank ("&nbsp;"). The Einzelplan number
            // and name appear only in print.
            peEPLANKopf.put(1, 1, 11, "&nbsp;", 0);
            peEPLANKopf.put(3, 1, 11, "&nbsp;", 0);
        } else {
            peEPLANKopf.put(1, 1, 11, inf.getData("EPLAN"), 0);
            peEPLANKopf.put(3, 1, 11, inf.getData("EPBEZ"), 0);
        }
    }

    public void buildABSNTKopf(B2InfoNode inf) throws Exception {

        // With createLink both cells carry the key "3@" + EPLAN of the parent + "@" + ABSNT + "@"
        // + ABBEZ + "@". For EPLAN 05, ABSNT 12 and ABBEZ Name this gives "3@05@12@Name@".
        peABSNTKopf.initialize();
        peABSNTKopf.setVisible(inf != null);
        if( !peABSNTKopf.isVisible() )
            return;

        if( isHtml ) {
            peABSNTKopf.put(1, 1, 10, "&nbsp", 0, 0,
                            (createLink) ? "3@" + inf.getParent().getData("EPLAN")
                                          + "@" + inf.getData("ABSNT") + "@" + inf.getData("ABBEZ") + "@"
                                        : null);
            peABSNTKopf.put(3, 1, 10, "&nbsp", 0, 0,
                            (createLink) ? "3@" + inf.getParent().getData("EPLAN")
                                          + "@" + inf.getData("ABSNT") + "@" + inf.getData("ABBEZ") + "@"
                                        : null);
        } else {
            peABSNTKopf.put(1, 1, 10, inf.getData("ABSNT"), 0, 0,
                            (createLink) ? "3@" + inf.getParent().getData("EPLAN")
                                          + "@" + inf.getData("ABSNT") + "@" + inf.getData("ABBEZ") + "@"
                                        : null);
            peABSNTKopf.put(3, 1, 10, inf.getData("ABBEZ"), 0, 0,
                            (createLink) ? "3@" + inf.getParent().getData("EPLAN")
                                          + "@" + inf.getData("ABSNT") + "@" + inf.getData("ABBEZ") + "@"
                                        : null);
        }
    }

    public void buildUNTERABKopf(B2InfoNode inf) throws Exception {

        // HTML blanks both cells; print shows the Unterabschnitt number and name.
        peUNTERABKopf.initialize();
        peUNTERABKopf.setVisible(inf != null);
        if( !peUNTERABKopf.isVisible() )
            return;
        if( isHtml ) {
            peUNTERABKopf.put(1, 1, 10, "&nbsp;", 0);
            peUNTERABKopf.put(3, 1, 10, "&nbsp;", 0);
        } else {
            peUNTERABKopf.put(1, 1, 10, inf.getData("UABSNT"), 0);
            peUNTERABKopf.put(3, 1, 10, inf.getData("UABBEZ"), 0);
        }
    }

    public void buildGLIDERKopf(B2InfoNode inf) throws Exception {

        // HTML blanks both cells; print shows the Gliederung number and name.
        peGLIDERKopf.initialize();
        peGLIDERKopf.setVisible(inf != null);
        if( !peGLIDERKopf.isVisible() )
            return;
        if( isHtml ) {
            peGLIDERKopf.put(1, 1, 10, "&nbsp;", 0);
            peGLIDERKopf.put(3, 1, 10, "&nbsp;", 0);
        } else {
            peGLIDERKopf.put(1, 1, 10, inf.getData("GLIDER"), 0);
            peGLIDERKopf.put(3, 1, 10, inf.getData("GLIBEZ"), 0);
        }
    }

    public void buildEPLANSaldo(B2InfoNode inf) throws Exception {

        // The link key "2@ROOT@EPLAN@EPBEZ@" holds the level, parent, node and text that
        // print_EPLAN passes to initializePage for this Einzelplan's Salden page.
        peEPLANSaldo.initialize();
        peEPLANSaldo.setVisible(inf != null);
        if( !peEPLANSaldo.isVisible() )
            return;

        peEPLANSaldo.newLine();
        peEPLANSaldo.put(1, 1, 11, inf.getData("EPLAN"), 0, 0,
                        (createLink) ? "2@ROOT@" + inf.getData("EPLAN") + "@" + inf.getData("EPBEZ") + "@"
                                    : null);
        peEPLANSaldo.put(3, 1, 11, inf.getData("EPBEZ"), 0, 0,
                        (createLink) ? "2@ROOT@" + inf.getData("EPLAN") + "@" + inf.getData("EPBEZ") + "@"
                                    : null);
    }

    public void buildABSNTSaldo(B2InfoNode inf) throws Exception {
        // Here the parent key is "ROOT" joined to EPLAN, e.g. "3@ROOT05@12@…@". This matches the
        // level-3 pages that print_UNTERAB and print_GLIDER start with parent "ROOT" + EPLAN.
        peABSNTSaldo.initialize();
        peABSNTSaldo.setVisible(inf != null);
        if( !peABSNTSaldo.isVisible() )
            return;

        peABSNTSaldo.newLine();
        peABSNTSaldo.put(1, 1, 11, inf.getData("ABSNT"), 0, 0,
                        (createLink) ? "3@ROOT" + inf.getParent().getData("EPLAN")
                                      + "@" + inf.getData("ABSNT") + "@" + inf.getData("ABBEZ") + "@"
                                    : null);
        peABSNTSaldo.put(3, 1, 11, inf.getData("ABBEZ"), 0, 0,
                        (createLink) ? "3@ROOT" + inf.getParent().getData("EPLAN")
                                      + "@" + inf.getData("ABSNT") + "@" + inf.getData("ABBEZ") + "@"
                                    : null);
    }

    public void buildUNTERABSaldo(B2InfoNode inf) throws Exception {
        // One line with Unterabschnitt number and name. The caller then nests peSaldo below it.
        peUNTERABSaldo.initialize();
        peUNTERABSaldo.setVisible(inf != null);
        if( !peUNTERABSaldo.isVisible() )
            return;

        peUNTERABSaldo.newLine();
        peUNTERABSaldo.put(1, 1, 11, inf.getData("UABSNT"), 0);
        peUNTERABSaldo.put(3, 1, 11, inf.getData("UABBEZ"), 0);
    }

    public void buildGLIDERSaldo(B2InfoNode inf) throws Exception {
        // One line with Gliderung number and name. The caller then nests peSaldo below it.
        peGLIDERSaldo.initialize();

        peGLIDERSaldo.setVisible(inf != null);
        if( !peGLIDERSaldo.isVisible() )
            return;

        peGLIDERSaldo.newLine();
        peGLIDERSaldo.put(1, 1, 11, inf.getData("GLIDER"), 0);
        peGLIDERSaldo.put(3, 1, 11, inf.getData("GLIBEZ"), 0);
    }

    public void buildZuFassung(B2InfoNode inf) throws Exception {

        // Appends the total line with 1.25 line spacing. It neither initializes nor sets
        // visibility, so it works on peZuFassung as it stands; it is called once, from the summary
        // pass.
        peZuFassung.newLine(1.25);
        peZuFassung.put(3, 1, 11, "G e s a m t", 0);
    }

    public void buildFuss(B2InfoNode inf) throws Exception {

        // HTML gets a one-line credit. Print gets a rule and the page number, but only when
        // withPageNr is set. With a null node the footer is hidden.
        peFuss.initialize();
        peFuss.visible = (inf != null);
        if( inf != null ) {
            peFuss.down(20);
            if( isHtml ) {
                peFuss.put(0, 1, 10, "powered by <a href=\"http://www.printlib.example/\" target=\"_top\"><i>seriebtf:javaPrint</i></a><br/>&nbsp;",
                           0);
            } else {
                if( withPageNr ) {
                    peFuss.putHLine(0, 10, 3);
                    peFuss.down(40);
                    peFuss.put(0, 10, 10, pageNr, 2, 0);
                }
            }
        }
    }

    public void buildSaldo(B2InfoNode inf) throws Exception {
        // Three rows labelled in column 7: Einnahmen, Ausgaben and, below a rule, Saldo. Each of
        // the 28 value columns reads the Posten key of that column prefixed with EIN_, AUS_ or
        // SALDO_, e.g. column 15 takes EIN_HPL-NEU_1, AUS_HPL-NEU_1 and SALDO_HPL-NEU_1.
        peSaldo.initialize();
        peSaldo.setVisible(inf != null);
        if( !peSaldo.isVisible() )
            return;

        peSaldo.down(40);
        peSaldo.put(7, 1, 10, "Einnahmen", 0);
        peSaldo.put(9, 1, 10, inf.getData("EIN_HPL-ALT_1"), 1);
        peSaldo.put(11, 1, 10, inf.getData("EIN_HPL-HSK_1"), 1);
        peSaldo.put(13, 1, 10, inf.getData("EIN_HPL-RBS_1"), 1);
        peSaldo.put(15, 1, 10, inf.getData("EIN_HPL-NEU_1"), 1);
        peSaldo.put(17, 1, 10, inf.getData("EIN_HPL-ALT_2"), 1);
        peSaldo.put(19, 1, 10, inf.getData("EIN_HPL-HSK_2"), 1);
        peSaldo.put(21, 1, 10, inf.getData("EIN_HPL-RBS_2"), 1);
        peSaldo.put(23, 1, 10, inf.getData("EIN_HPL-NEU_2"), 1);
        peSaldo.put(25, 1, 10, inf.getData("EIN_FPL-ALT_1"), 1);
        peSaldo.put(27, 1, 10, inf.getData("EIN_FPL-HSK_1"), 1);
        peSaldo.put(29, 1, 10, inf.getData("EIN_FPL-RBS_1"), 1);
        peSaldo.put(31, 1, 10, inf.getData("EIN_FPL-NEU_1"), 1);
        peSaldo.put(33, 1, 10, inf.getData("EIN_FPL-ALT_2"), 1);
        peSaldo.put(35, 1, 10, inf.getData("EIN_FPL-HSK_2"), 1);
        peSaldo.put(37, 1, 10, inf.getData("EIN_FPL-RBS_2"), 1);
        peSaldo.put(39, 1, 10, inf.getData("EIN_FPL-NEU_2"), 1);
        peSaldo.put(41, 1, 10, inf.getData("EIN_FPL-ALT_3"), 1);
        peSaldo.put(43, 1, 10, inf.getData("EIN_FPL-HSK_3"), 1);
        peSaldo.put(45, 1, 10, inf.getData("EIN_FPL-RBS_3"), 1);
        peSaldo.put(47, 1, 10, inf.getData("EIN_FPL-NEU_3"), 1);
        peSaldo.put(49, 1, 10, inf.getData("EIN_FPL-ALT_4"), 1);
        peSaldo.put(51, 1, 10, inf.getData("EIN_FPL-HSK_4"), 1);
        peSaldo.put(53, 1, 10, inf.getData("EIN_FPL-RBS_4"), 1);
        peSaldo.put(55, 1, 10, inf.getData("EIN_FPL-NEU_4"), 1);
        peSaldo.put(57, 1, 10, inf.getData("EIN_FPL-ALT_5"), 1);
        peSaldo.put(59, 1, 10, inf.getData("EIN_FPL-HSK_5"), 1);
        peSaldo.put(61, 1, 10, inf.getData("EIN_FPL-RBS_5"), 1);
        peSaldo.put(63, 1, 10, inf.getData("EIN_FPL-NEU_5"), 1);

        peSaldo.down(40);
        peSaldo.put(7, 1, 10, "Ausgaben", 0);
        peSaldo.put(9, 1, 10, inf.getData("AUS_HPL-ALT_1"), 1);
        peSaldo.put(11, 1, 10, inf.getData("AUS_HPL-HSK_1"), 1);
        peSaldo.put(13, 1, 10, inf.getData("AUS_HPL-RBS_1"), 1);
        peSaldo.put(15, 1, 10, inf.getData("AUS_HPL-NEU_1"), 1);
        peSaldo.put(17, 1, 10, inf.getData("AUS_HPL-ALT_2"), 1);
        peSaldo.put(19, 1, 10, inf.getData("AUS_HPL-HSK_2"), 1);
        peSaldo.put(21, 1, 10, inf.getData("AUS_HPL-RBS_2"), 1);
        peSaldo.put(23, 1, 10, inf.getData("AUS_HPL-NEU_2"), 1);
        peSaldo.put(25, 1, 10, inf.getData("AUS_FPL-ALT_1"), 1);
        peSaldo.put(27, 1, 10, inf.getData("AUS_FPL-HSK_1"), 1);
        peSaldo.put(29, 1, 10, inf.getData("AUS_FPL-RBS_1"), 1);
        peSaldo.put(31, 1, 10, inf.getData("AUS_FPL-NEU_1"), 1);
        peSaldo.put(33, 1, 10, inf.getData("AUS_FPL-ALT_2"), 1);
        peSaldo.put(35, 1, 10, inf.getData("AUS_FPL-HSK_2"), 1);
        peSaldo.put(37, 1, 10, inf.getData("AUS_FPL-RBS_2"), 1);
        peSaldo.put(39, 1, 10, inf.getData("AUS_FPL-NEU_2"), 1);
        peSaldo.put(41, 1, 10, inf.getData("AUS_FPL-ALT_3"), 1);
        peSaldo.put(43, 1, 10, inf.getData("AUS_FPL-HSK_3"), 1);
        peSaldo.put(45, 1, 10, inf.getData("AUS_FPL-RBS_3"), 1);
        peSaldo.put(47, 1, 10, inf.getData("AUS_FPL-NEU_3"), 1);
        peSaldo.put(49, 1, 10, inf.getData("AUS_FPL-ALT_4"), 1);
        peSaldo.put(51, 1, 10, inf.getData("AUS_FPL-HSK_4"), 1);
        peSaldo.put(53, 1, 10, inf.getData("AUS_FPL-RBS_4"), 1);
        peSaldo.put(55, 1, 10, inf.getData("AUS_FPL-NEU_4"), 1);
        peSaldo.put(57, 1, 10, inf.getData("AUS_FPL-ALT_5"), 1);
        peSaldo.put(59, 1, 10, inf.getData("AUS_FPL-HSK_5"), 1);
        peSaldo.put(61, 1, 10, inf.getData("AUS_FPL-RBS_5"), 1);
        peSaldo.put(63, 1, 10, inf.getData("AUS_FPL-NEU_5"), 1);

        peSaldo.down(10);
        // Every value column gets a rule in this row.
        peSaldo.putHLine(9, 1, 3);
        peSaldo.putHLine(11, 1, 3);
        peSaldo.putHLine(13, 1, 3);
        peSaldo.putHLine(15, 1, 3);
        peSaldo.putHLine(17, 1, 3);
        peSaldo.putHLine(19, 1, 3);
        peSaldo.putHLine(21, 1, 3);
        peSaldo.putHLine(23, 1, 3);

        peSaldo.putHLine(25, 1, 3);
        peSaldo.putHLine(27, 1, 3);
        peSaldo.putHLine(29, 1, 3);
        peSaldo.putHLine(31, 1, 3);
        peSaldo.putHLine(33, 1, 3);
        peSaldo.putHLine(35, 1, 3);
        peSaldo.putHLine(37, 1, 3);
        peSaldo.putHLine(39, 1, 3);
        peSaldo.putHLine(41, 1, 3);
        peSaldo.putHLine(43, 1, 3);
        peSaldo.putHLine(45, 1, 3);
        peSaldo.putHLine(47, 1, 3);
        peSaldo.putHLine(49, 1, 3);
        peSaldo.putHLine(51, 1, 3);
        peSaldo.putHLine(53, 1, 3);
        peSaldo.putHLine(55, 1, 3);
        peSaldo.putHLine(57, 1, 3);
        peSaldo.putHLine(59, 1, 3);
        peSaldo.putHLine(61, 1, 3);
        peSaldo.putHLine(63, 1, 3);
        peSaldo.down(40);
        peSaldo.put(7, 1, 10, "Saldo", 0);
        peSaldo.put(9, 1, 10, inf.getData("SALDO_HPL-ALT_1"), 1);
        peSaldo.put(11, 1, 10, inf.getData("SALDO_HPL-HSK_1"), 1);
        peSaldo.put(13, 1, 10, inf.getData("SALDO_HPL-RBS_1"), 1);
        peSaldo.put(15, 1, 10, inf.getData("SALDO_HPL-NEU_1"), 1);
        peSaldo.put(17, 1, 10, inf.getData("SALDO_HPL-ALT_2"), 1);
        peSaldo.put(19, 1, 10, inf.getData("SALDO_HPL-HSK_2"), 1);
        peSaldo.put(21, 1, 10, inf.getData("SALDO_HPL-RBS_2"), 1);
        peSaldo.put(23, 1, 10, inf.getData("SALDO_HPL-NEU_2"), 1);
        peSaldo.put(25, 1, 10, inf.getData("SALDO_FPL-ALT_1"), 1);
        peSaldo.put(27, 1, 10, inf.getData("SALDO_FPL-HSK_1"), 1);
        peSaldo.put(29, 1, 10, inf.getData("SALDO_FPL-RBS_1"), 1);
        peSaldo.put(31, 1, 10, inf.getData("SALDO_FPL-NEU_1"), 1);
        peSaldo.put(33, 1, 10, inf.getData("SALDO_FPL-ALT_2"), 1);
        peSaldo.put(35, 1, 10, inf.getData("SALDO_FPL-HSK_2"), 1);
        peSaldo.put(37, 1, 10, inf.getData("SALDO_FPL-RBS_2"), 1);
        peSaldo.put(39, 1, 10, inf.getData("SALDO_FPL-NEU_2"), 1);
        peSaldo.put(41, 1, 10, inf.getData("SALDO_FPL-ALT_3"), 1);
        peSaldo.put(43, 1, 10, inf.getData("SALDO_FPL-HSK_3"), 1);
        peSaldo.put(45, 1, 10, inf.getData("SALDO_FPL-RBS_3"), 1);
        peSaldo.put(47, 1, 10, inf.getData("SALDO_FPL-NEU_3"), 1);
        peSaldo.put(49, 1, 10, inf.getData("SALDO_FPL-ALT_4"), 1);
        peSaldo.put(51, 1, 10, inf.getData("SALDO_FPL-HSK_4"), 1);
        peSaldo.put(53, 1, 10, inf.getData("SALDO_FPL-RBS_4"), 1);
        peSaldo.put(55, 1, 10, inf.getData("SALDO_FPL-NEU_4"), 1);
        peSaldo.put(57, 1, 10, inf.getData("SALDO_FPL-ALT_5"), 1);
        peSaldo.put(59, 1, 10, inf.getData("SALDO_FPL-HSK_5"), 1);
        peSaldo.put(61, 1, 10, inf.getData("SALDO_FPL-RBS_5"), 1);
        peSaldo.put(63, 1, 10, inf.getData("SALDO_FPL-NEU_5"), 1);
    }

    public void buildMasNam(B2InfoNode inf) throws Exception   {

        // The second and third name lines follow with 0.75 spacing, each only when its field
        // exists and is not empty. The closing 20 units keep a gap before the first row.
        peMasNam.initialize();
        peMasNam.setVisible(inf != null);
        if( peMasNam.isVisible() ) {
            peMasNam.put(1, 1, 11, inf.getData("MASART"), 0);
            peMasNam.put(3, 1, 11, inf.getData("MASNUM"), 0);
            peMasNam.put(5, 1, 11, inf.getData("MASBEZ_1"), 0);
            if( inf.existField("MASBEZ_2") && !inf.isContentEmpty("MASBEZ_2") ) {
                peMasNam.newLine(0.75);
                peMasNam.put(5, 1, 11, inf.getData("MASBEZ_2"), 0);
            }

            if( inf.existField("MASBEZ_3") && !inf.isContentEmpty("MASBEZ_3") ) {
                peMasNam.newLine(0.75);
                peMasNam.put(5, 1, 11, inf.getData("MASBEZ_3"), 0);
            }
            peMasNam.down(20);
        }
    }

    public void buildEinAus(B2InfoNode inf) throws Exception {

        // Any BETART other than E or A throws, which aborts the run. print_EINAUS calls this
        // before buildSumEinAus, so the latter's else branch only receives A from there.
        peEinAus.initialize();
        peEinAus.setVisible(inf != null);
        if( !peEinAus.isVisible() )
            return;

        peEinAus.down(20);
        if( inf.getData("BETART").equals("E") ) {
            peEinAus.put(3, 1, 11, "E I N N A H M E N", 0);
        } else if( inf.getData("BETART").equals("A") ) {
            peEinAus.put(3, 1, 11, "A U S G A B E N", 0);
        } else {
            throw new Exception("UNBEKANNTE BETRAGSART!");
        }
    }

    public void buildSumEinAus(B2InfoNode inf) throws Exception {

        // A rule row across the 28 value columns, then the label in column 1. The totals use the
        // same keys as the Posten rows but are read from this Einnahmen/Ausgaben node.
        peSumEinAus.initialize();
        peSumEinAus.setVisible(inf != null);

        if( !peSumEinAus.isVisible() )
            return;

        // Every value column gets a rule in this row.
        peSumEinAus.putHLine(9, 1, 3);
        peSumEinAus.putHLine(11, 1, 3);
        peSumEinAus.putHLine(13, 1, 3);
        peSumEinAus.putHLine(15, 1, 3);
        peSumEinAus.putHLine(17, 1, 3);
        peSumEinAus.putHLine(19, 1, 3);
        peSumEinAus.putHLine(21, 1, 3);
        peSumEinAus.putHLine(23, 1, 3);
        peSumEinAus.putHLine(25, 1, 3);
        peSumEinAus.putHLine(27, 1, 3);
        peSumEinAus.putHLine(29, 1, 3);
        peSumEinAus.putHLine(31, 1, 3);
        peSumEinAus.putHLine(33, 1, 3);
        peSumEinAus.putHLine(35, 1, 3);
        peSumEinAus.putHLine(37, 1, 3);
        peSumEinAus.putHLine(39, 1, 3);
        peSumEinAus.putHLine(41, 1, 3);
        peSumEinAus.putHLine(43, 1, 3);
        peSumEinAus.putHLine(45, 1, 3);
        peSumEinAus.putHLine(47, 1, 3);
        peSumEinAus.putHLine(49, 1, 3);
        peSumEinAus.putHLine(51, 1, 3);
        peSumEinAus.putHLine(53, 1, 3);
        peSumEinAus.putHLine(55, 1, 3);
        peSumEinAus.putHLine(57, 1, 3);
        peSumEinAus.putHLine(59, 1, 3);
        peSumEinAus.putHLine(61, 1, 3);
        peSumEinAus.putHLine(63, 1, 3);

        peSumEinAus.newLine(1.0);
        if( inf.getData("BETART").equals("E") ) {
            peSumEinAus.put(1, 1, 11, "Summe Einnahmen", 0);
        } else {
            peSumEinAus.put(1, 1, 11, "Summe Ausgaben", 0);
        }
        peSumEinAus.put(9, 1, 10, inf.getData("HPL-ALT_1"), 1);
        peSumEinAus.put(11, 1, 10, inf.getData("HPL-HSK_1"), 1);
        peSumEinAus.put(13, 1, 10, inf.getData("HPL-RBS_1"), 1);
        peSumEinAus.put(15, 1, 10, inf.getData("HPL-NEU_1"), 1);
        peSumEinAus.put(17, 1, 10, inf.getData("HPL-ALT_2"), 1);
        peSumEinAus.put(19, 1, 10, inf.getData("HPL-HSK_2"), 1);
        peSumEinAus.put(21, 1, 10, inf.getData("HPL-RBS_2"), 1);
        peSumEinAus.put(23, 1, 10, inf.getData("HPL-NEU_2"), 1);

        peSumEinAus.put(25, 1, 10, inf.getData("FPL-ALT_1"), 1);
        peSumEinAus.put(27, 1, 10, inf.getData("FPL-HSK_1"), 1);
        peSumEinAus.put(29, 1, 10, inf.getData("FPL-RBS_1"), 1);
        peSumEinAus.put(31, 1, 10, inf.getData("FPL-NEU_1"), 1);
        peSumEinAus.put(33, 1, 10, inf.getData("FPL-ALT_2"), 1);
        peSumEinAus.put(35, 1, 10, inf.getData("FPL-HSK_2"), 1);
        peSumEinAus.put(37, 1, 10, inf.getData("FPL-RBS_2"), 1);
        peSumEinAus.put(39, 1, 10, inf.getData("FPL-NEU_2"), 1);
        peSumEinAus.put(41, 1, 10, inf.getData("FPL-ALT_3"), 1);
        peSumEinAus.put(43, 1, 10, inf.getData("FPL-HSK_3"), 1);
        peSumEinAus.put(45, 1, 10, inf.getData("FPL-RBS_3"), 1);
        peSumEinAus.put(47, 1, 10, inf.getData("FPL-NEU_3"), 1);
        peSumEinAus.put(49, 1, 10, inf.getData("FPL-ALT_4"), 1);
        peSumEinAus.put(51, 1, 10, inf.getData("FPL-HSK_4"), 1);
        peSumEinAus.put(53, 1, 10, inf.getData("FPL-RBS_4"), 1);
        peSumEinAus.put(55, 1, 10, inf.getData("FPL-NEU_4"), 1);
        peSumEinAus.put(57, 1, 10, inf.getData("FPL-ALT_5"), 1);
        peSumEinAus.put(59, 1, 10, inf.getData("FPL-HSK_5"), 1);
        peSumEinAus.put(61, 1, 10, inf.getData("FPL-RBS_5"), 1);
        peSumEinAus.put(63, 1, 10, inf.getData("FPL-NEU_5"), 1);
    }

    public void buildPostenKopf(B2InfoNode inf) throws Exception {

        // Built once per pass. Only print gets the currency note in column 65 and the top rule,
        // because those two calls are skipped in HTML.
        pePostenKopf.initialize();
        pePostenKopf.setVisible(inf != null);

        if( !pePostenKopf.isVisible() )
            return;

        if( !isHtml )
            pePostenKopf.put(65, 1, 10, "Alle Beträge in Euro", 1);

        pePostenKopf.down(10);
        if( !isHtml )
            pePostenKopf.putHLine(0, 66, 3);

        // Points named LINES at the text block's left edge, at each year block boundary (8, 16 …
        // 64) and at 65. finalizePage's paintBox("LINES") uses this name.
        pePostenKopf.setVPoint("LINES", 0, 1, 3, 0, 0);
        pePostenKopf.setVPoint("LINES", 8, 1, 3, 2, 0);
        pePostenKopf.setVPoint("LINES", 16, 1, 3, 2, 0);
        pePostenKopf.setVPoint("LINES", 24, 1, 3, 2, 0);
        pePostenKopf.setVPoint("LINES", 32, 1, 3, 2, 0);
        pePostenKopf.setVPoint("LINES", 40, 1, 3, 2, 0);
        pePostenKopf.setVPoint("LINES", 48, 1, 3, 2, 0);
        pePostenKopf.setVPoint("LINES", 56, 1, 3, 2, 0);
        pePostenKopf.setVPoint("LINES", 64, 1, 3, 2, 0);
        pePostenKopf.setVPoint("LINES", 65, 1, 3, 1, 0);

        pePostenKopf.down(40);
        // Each year heading spans seven columns, e.g. 9 to 15 for the first budget year, so it
        // covers its whole block.
        pePostenKopf.put(9,
                         7,
                         11,
                         "HAUSHALTSPLANUNG " + inf.getData("GJHHAN"),
                         2);

        pePostenKopf.put(17,
                         7,
                         11,
                         "HAUSHALTSPLANUNG " + inf.getData("GJHHAN1"),
                         2);

        pePostenKopf.put(25,
                         7,
                         11,
                         "FINANZPLANUNG " + inf.getData("GJFINP1"),
                         2);
        pePostenKopf.put(33,
                         7,
                         11,
                         "FINANZPLANUNG " + inf.getData("GJFINP2"),
                         2);
        pePostenKopf.put(41,
                         7,
                         11,
                         "FINANZPLANUNG " + inf.getData("GJFINP3"),
                         2);
        pePostenKopf.put(49,
                         7,
                         11,
                         "FINANZPLANUNG " + inf.getData("GJFINP4"),
                         2);
        pePostenKopf.put(57,
                         7,
                         11,
                         "FINANZPLANUNG " + inf.getData("GJFINP5"),
                         2);
        pePostenKopf.down(20);
        // Further LINES points after the year row, at the gaps beside each block's change columns:
        // 10 and 14, 18 and 22, and so on.
        pePostenKopf.setVPoint("LINES", 10, 1, 3, 2, 0);
        pePostenKopf.setVPoint("LINES", 14, 1, 3, 2, 0);

        pePostenKopf.setVPoint("LINES", 18, 1, 3, 2, 0);
        pePostenKopf.setVPoint("LINES", 22, 1, 3, 2, 0);

        pePostenKopf.setVPoint("LINES", 26, 1, 3, 2, 0);
        pePostenKopf.setVPoint("LINES", 30, 1, 3, 2, 0);

        pePostenKopf.setVPoint("LINES", 34, 1, 3, 2, 0);
        pePostenKopf.setVPoint("LINES", 38, 1, 3, 2, 0);

        pePostenKopf.setVPoint("LINES", 42, 1, 3, 2, 0);
        pePostenKopf.setVPoint("LINES", 46, 1, 3, 2, 0);

        pePostenKopf.setVPoint("LINES", 50, 1, 3, 2, 0);
        pePostenKopf.setVPoint("LINES", 54, 1, 3, 2, 0);

        pePostenKopf.setVPoint("LINES", 58, 1, 3, 2, 0);
        pePostenKopf.setVPoint("LINES", 62, 1, 3, 2, 0);
        pePostenKopf.down(20);

        pePostenKopf.put(3, 1, 11, "Haushaltsstelle", 0); // Label für Sparte 3
        pePostenKopf.put(9, 1, 10, "Ansatz", 2);
        // "Veränderungen" spans three columns (11 to 13) and so sits above both the HSK and the
        // sonstige column.
        pePostenKopf.put(11, 3, 10, "Veränderungen", 2);
        pePostenKopf.put(15, 1, 10, "Neuer Ansatz", 2);

        pePostenKopf.put(17, 1, 10, "Ansatz", 2);
        pePostenKopf.put(19, 3, 10, "Veränderungen", 2);
        pePostenKopf.put(23, 1, 10, "Neuer Ansatz", 2);

        pePostenKopf.put(25, 1, 10, "Planung", 2);
        pePostenKopf.put(27, 3, 10, "Veränderungen", 2);
        pePostenKopf.put(31, 1, 10, "Neue Planung", 2);

        pePostenKopf.put(33, 1, 10, "Planung", 2);
        pePostenKopf.put(35, 3, 10, "Veränderungen", 2);

        pePostenKopf.put(39, 1, 10, "Neue Planung", 2);

        pePostenKopf.put(41, 1, 10, "Planung", 2);
        pePostenKopf.put(43, 3, 10, "Veränderungen", 2);
        pePostenKopf.put(47, 1, 10, "Neue Planung", 2);

        pePostenKopf.put(49, 1, 10, "Planung", 2);
        pePostenKopf.put(51, 3, 10, "Veränderungen", 2);
        pePostenKopf.put(55, 1, 10, "Neue Planung", 2);

        pePostenKopf.put(57, 1, 10, "Planung", 2);
        pePostenKopf.put(59, 3, 10, "Veränderungen", 2);
        pePostenKopf.put(63, 1, 10, "Neue Planung", 2);

        pePostenKopf.down(20);
        // Points at 12, 20 … 60, between the HSK and sonstige columns, start below the
        // Veränderungen row.
        pePostenKopf.setVPoint("LINES", 12, 1, 3, 2, 0);
        pePostenKopf.setVPoint("LINES", 20, 1, 3, 2, 0);
        pePostenKopf.setVPoint("LINES", 28, 1, 3, 2, 0);
        pePostenKopf.setVPoint("LINES", 36, 1, 3, 2, 0);
        pePostenKopf.setVPoint("LINES", 44, 1, 3, 2, 0);
        pePostenKopf.setVPoint("LINES", 52, 1, 3, 2, 0);
        pePostenKopf.setVPoint("LINES", 60, 1, 3, 2, 0);
        pePostenKopf.down(20);

        // The last header row gives each block's date above its first value column, followed by
        // HSK and sonstige.
        pePostenKopf.put(9,
                         1,
                         10,
                         inf.getData("DATUM1"),
                         2);
        pePostenKopf.put(11, 1, 10, "HSK", 2);
        pePostenKopf.put(13, 1, 10, "sonstige", 2);

        pePostenKopf.put(17,
                         1,
                         10,
                         inf.getData("DATUM2"),
                         2);
        pePostenKopf.put(19, 1, 10, "HSK", 2);
        pePostenKopf.put(21, 1, 10, "sonstige", 2);

        pePostenKopf.put(25,
                         1,
                         10,
                         inf.getData("DATUM3"),
                         2);
        pePostenKopf.put(27, 1, 10, "HSK", 2);
        pePostenKopf.put(29, 1, 10, "sonstige", 2);

        pePostenKopf.put(33,
                         1,
                         10,
                         inf.getData("DATUM4"),
                         2);
        pePostenKopf.put(35, 1, 10, "HSK", 2);
        pePostenKopf.put(37, 1, 10, "sonstige", 2);

        pePostenKopf.put(41,
                         1,
                         10,
                         inf.getData("DATUM5"),
                         2);
        pePostenKopf.put(43, 1, 10, "HSK", 2);
        pePostenKopf.put(45, 1, 10, "sonstige", 2);

        pePostenKopf.put(49,
                         1,
                         10,
                         inf.getData("DATUM6"),
                         2);
        pePostenKopf.put(51, 1, 10, "HSK", 2);
        pePostenKopf.put(53, 1, 10, "sonstige", 2);

        pePostenKopf.put(57,
                         1,
                         10,
                         inf.getData("DATUM7"),
                         2);
        pePostenKopf.put(59, 1, 10, "HSK", 2);
        pePostenKopf.put(61, 1, 10, "sonstige", 2);

        pePostenKopf.down(10);
        // A closing rule under the header. The empty text in column 0 then adds one more row.
        pePostenKopf.putHLine(0, 66, 3);
        pePostenKopf.down(20);
        pePostenKopf.put(0, 1, 10, "", 0);
    }

    public void buildPosten(B2InfoNode inf) throws Exception   {

        // In HTML the comments collected from this Posten's TEXT children go with the GRUPIE cell.
        // copyInto fills an array of exactly their number, which is empty when there were none.
        pePosten.initialize();
        pePosten.setVisible(inf != null);
        if( !pePosten.isVisible() )
            return;

        // Gruppierung
        if( isHtml ) {
            String c[] = new String[comments.size()];
            comments.copyInto(c);
            pePosten.put(1, 1, 10, inf.getData("GRUPIE"), 0, 0, null, c);
        } else {
            pePosten.put(1, 1, 10, inf.getData("GRUPIE"), 0);
        }

        // Posten
        pePosten.put(3, 1, 10, inf.getData("BEZEIC_1"), 0);
        pePosten.put(9,
                     1,
                     10,
                     inf.getData("HPL-ALT_1"),
                     1);
        pePosten.put(11,
                     1,
                     10,
                     inf.getData("HPL-HSK_1"),
                     1);
        pePosten.put(13,
                     1,
                     10,
                     inf.getData("HPL-RBS_1"),
                     1);
        pePosten.put(15,
                     1,
                     10,
                     inf.getData("HPL-NEU_1"),
                     1);
        pePosten.put(17,
                     1,
                     10,
                     inf.getData("HPL-ALT_2"),
                     1);
        pePosten.put(19,
                     1,
                     10,
                     inf.getData("HPL-HSK_2"),
                     1);
        pePosten.put(21,
                     1,
                     10,
                     inf.getData("HPL-RBS_2"),
                     1);
        pePosten.put(23,
                     1,
                     10,
                     inf.getData("HPL-NEU_2"),
                     1);
        pePosten.put(25,
                     1,
                     10,
                     inf.getData("FPL-ALT_1"),
                     1);
        pePosten.put(27,
                     1,
                     10,
                     inf.getData("FPL-HSK_1"),
                     1);
        pePosten.put(29,
                     1,
                     10,
                     inf.getData("FPL-RBS_1"),
                     1);
        pePosten.put(31,
                     1,
                     10,
                     inf.getData("FPL-NEU_1"),
                     1);
        pePosten.put(33,
                     1,
                     10,
                     inf.getData("FPL-ALT_2"),
                     1);
        pePosten.put(35,
                     1,
                     10,
                     inf.getData("FPL-HSK_2"),
                     1);
        pePosten.put(37,
                     1,
                     10,
                     inf.getData("FPL-RBS_2"),
                     1);
        pePosten.put(39,
                     1,
                     10,
                     inf.getData("FPL-NEU_2"),
                     1);
        pePosten.put(41,
                     1,
                     10,
                     inf.getData("FPL-ALT_3"),
                     1);
        pePosten.put(43,
                     1,
                     10,
                     inf.getData("FPL-HSK_3"),
                     1);
        pePosten.put(45,
                     1,
                     10,
                     inf.getData("FPL-RBS_3"),
                     1);
        pePosten.put(47,
                     1,
                     10,
                     inf.getData("FPL-NEU_3"),
                     1);
        pePosten.put(49,
                     1,
                     10,
                     inf.getData("FPL-ALT_4"),
                     1);
        pePosten.put(51,
                     1,
                     10,
                     inf.getData("FPL-HSK_4"),
                     1);
        pePosten.put(53,
                     1,
                     10,
                     inf.getData("FPL-RBS_4"),
                     1);
        pePosten.put(55,
                     1,
                     10,
                     inf.getData("FPL-NEU_4"),
                     1);
        pePosten.put(57,
                     1,
                     10,
                     inf.getData("FPL-ALT_5"),
                     1);
        pePosten.put(59,
                     1,
                     10,
                     inf.getData("FPL-HSK_5"),
                     1);
        pePosten.put(61,
                     1,
                     10,
                     inf.getData("FPL-RBS_5"),
                     1);
        pePosten.put(63,
                     1,
                     10,
                     inf.getData("FPL-NEU_5"),
                     1);

        // Extra name lines use 0.75 spacing and appear only when the field exists and has content.
        if( inf.existField("BEZEIC_2") && !inf.isContentEmpty("BEZEIC_2") ) {
            pePosten.newLine(0.75);
            pePosten.put(3, 1, 10, inf.getData("BEZEIC_2"), 0);
        }

        if( inf.existField("BEZEIC_3") && !inf.isContentEmpty("BEZEIC_3") ) {
            pePosten.newLine(0.75);
            pePosten.put(3, 1, 10, inf.getData("BEZEIC_3"), 0);
        }
    }

    public void buildText(B2InfoNode inf) throws Exception {

        // HTML collects every text except the !tt and !/tt markers, for buildPosten to attach to
        // the row.
        if( isHtml ) {
            String text = inf.getData("TEXT1");
            if( !text.trim().equals("!tt") && !text.trim().equals("!/tt") )
            comments.add(text);
            text = inf.getData("TEXT2");
            if( !text.trim().equals("!tt") && !text.trim().equals("!/tt") )
            comments.add(text);
        }
        else {

            String neuGrupie = inf.getData("GRUPIE");
            String text[] = new String[2];
            text[0] = inf.getData("TEXT1");
            text[1] = inf.getData("TEXT2");

            // EVENTUELL UEBERSCHRIFT SETZEN
            if( (neuGrupie.length() > 0) && !grupie.equals(neuGrupie) ) {
            // A heading is written only when GRUPIE is not empty and differs from the last one.
            // For texts with GRUPIE A, A and B, heading A appears once and then B once.
            grupie = neuGrupie;
            peText.newLine();
            peText.put(1, 1, erlTexteFont, grupie, 0);
            }

            // IN-TEXT TAGS AWERTEN
            for( int i = 0; i < 2; i++ ) {
                // !tt saves the current font and switches to 20, the code preparePrint uses for
                // Courier; !/tt restores it. The marker itself becomes empty, so it prints
                // nothing. The font state lasts across TEXT nodes until the closing marker.
                if( text[i].trim().equals("!tt") ) {
                    saveTextFont = erlTexteFont;
                    erlTexteFont = 20;
                    text[i] = "";
                } else if( text[i].trim().equals("!/tt") ) {
                    erlTexteFont = saveTextFont;
                    text[i] = "";
                }

                // The bracket state also lasts across TEXT nodes. Every line written while it is
                // set is marked not splittable.
                if( text[i].trim().equals("!(") ) {
                    insideBracket = true;
                    text[i] = "";
                } else if( text[i].trim().equals("!)") ) {
                    insideBracket = false;
                    text[i] = "";
                }
            }


            // ERLÄUTERUNGSTEXT AUSGEBEN
            if( erlTexteFormat == 0 ) { // TEXT1 und TEXT2 verbinden
                // Joined text is trimmed, so TEXT1 "abc" with an empty TEXT2 prints "abc" with no
                // trailing space. When both are empty or markers, nothing is written.
                if( text[0].length() > 0 || text[1].length() > 0 ) {
                    peText.put(3, 1, erlTexteFont, (text[0] + " " + text[1]).trim(), 0);
                    peText.setSplittable(!insideBracket);
                    peText.newLine(0.75);
                }
            } else if( erlTexteFormat >= 1 ) {// TEXT1 und TEXT2 als getrenne Zeilen
                // In separate-line mode, the second line is splittable only when the first was
                // empty, so a written pair stays together.
                if( text[0].trim().length() > 0 ) {
                    peText.put(3, 1, erlTexteFont, text[0], 0);
                    peText.setSplittable(!insideBracket);
                    peText.newLine(0.75);
                }

                if( text[1].trim().length() > 0 ) {
                    peText.put(3, 1, erlTexteFont, text[1], 0);
                    peText.setSplittable(!insideBracket && text[0].trim().length() <= 0);
                    peText.newLine(0.75);
                }
            }
        }
    }

    /**
     * Pie charts of each child's share of planned Einnahmen and Ausgaben, with a legend of
     * percentages. The chart is registered under pieAnchor for the current pageNumber.
     */
    public void buildPieUebersicht(B2InfoNode inf) throws Exception {

        // KUCHENDIAGRAMM für Übersicht
        peChart.initialize();
        peChart.isChart = true;
        peChart.visible = (inf != null) && withCharts();

        if( !peChart.visible )
            return;

        peChart.putTarget(pieAnchor, pageNumber);
        peChart.setHtmlBackgroundColor("#FFFFFF");
        peChart.setHtmlScaleFactor(0.65f);

        long gesamtEinnahmen = ((B2DataElementDecimalItem) inf.getItem("EIN_PLAWER1")).
                               getContentUnscaled();
        long gesamtAusgaben = ((B2DataElementDecimalItem) inf.getItem("AUS_PLAWER1")).
                              getContentUnscaled();
        // Children below one percent of the total lose their label. A total of 50000 gives a limit
        // of 500, so a child with 499 gets a blank label.
        long lowEinnahmen = gesamtEinnahmen / 100;
        long lowAusgaben = gesamtAusgaben / 100;
        B2DataElementDecimalItem prozent = new B2DataElementDecimalItem(3,
                1,
                0);

        String s = "";
        // TITEL SCHREIBEN
        if( isHtml )
        peChart.newLine(0.5);
        else
        peChart.newLine(2.0);
        peChart.put(0,
                    5,
                    15,
                    inf.getData("KOBEZ2"),
                    2);
        peChart.newLine(1.5);

        // PIECHARTS ERZEUGEN
        DefaultPieDataset datasetEinn = new DefaultPieDataset();
        DefaultPieDataset datasetAusg = new DefaultPieDataset();
        for( Iterator i = inf.iterator(); i.hasNext(); ) {
            B2InfoNode childNode = (B2InfoNode) i.next();
            long einnahmen = ((B2DataElementDecimalItem) childNode.getItem("EIN_PLAWER2")).
                             getContentUnscaled();
            long ausgaben = ((B2DataElementDecimalItem) childNode.getItem("AUS_PLAWER2")).
                            getContentUnscaled();
            // s grows by one space per child, so each blank label is a distinct key.
            // DefaultPieDataset.setValue replaces the value of an existing key, so equal labels
            // would merge. Math.max keeps each slice at least 1.
            s = s + " ";
            datasetEinn.setValue( (einnahmen >= lowEinnahmen) ?
                                  childNode.getData("EPLAN") :
                                  s, Math.max(einnahmen, 1));
            datasetAusg.setValue( (ausgaben >= lowAusgaben) ?
                                  childNode.getData("EPLAN") :
                                  s, Math.max(ausgaben, 1));
        }
        // A chart and its heading appear only when the total is positive. That also keeps the
        // legend's division below from dividing by zero.
        if( gesamtEinnahmen > 0 )
        peChart.put(0, 2, 1100, datasetEinn);
        if( gesamtAusgaben > 0 )
        peChart.put(3, 2, 1100, datasetAusg);

        // Überschrift
        peChart.down(1120);
        if( gesamtEinnahmen > 0 )
        peChart.put(0,
                    1,
                    15,
                    "Einnahmen " + inf.getData("GJHHAN"),
                    0);
        if( gesamtAusgaben > 0 )
        peChart.put(4,
                    1,
                    15,
                    "Ausgaben " + inf.getData("GJHHAN"),
                    1, -20);

        peChart.newLine(1.0);
        if( gesamtEinnahmen > 0 )
        peChart.putHLine(0, 2, 2);
        if( gesamtAusgaben > 0 )
        peChart.putHLine(3, 2, 2);
        peChart.newLine(2.0);
        for( Iterator i = inf.iterator(); i.hasNext(); ) {
            B2InfoNode childNode = (B2InfoNode) i.next();
            long einnahmen = ((B2DataElementDecimalItem) childNode.getItem("EIN_PLAWER2")).
                             getContentUnscaled();
            long ausgaben = ((B2DataElementDecimalItem) childNode.getItem("AUS_PLAWER2")).
                            getContentUnscaled();

            if( gesamtEinnahmen > 0 ) {
                // Integer division gives the share in tenths of a percent: 2500 of 10000 gives
                // 250, i.e. 25 percent; 1 of 3 gives 333.
                prozent.setContentUnscaled( (einnahmen * 1000) / gesamtEinnahmen);
                peChart.put(0,
                            1,
                            11,
                            prozent.toExternalString() + " %",
                            1);
                // The name is cut to its first 35 characters, and shorter names are kept whole.
                peChart.put(1,
                            1,
                            10,
                            childNode.getData("EPLAN") + " - " +
                            childNode.getData("EPBEZ").substring(0, Math.min(35,
                        childNode.getData("EPBEZ").length())),
                            0,
                            30);
            }

            if( gesamtAusgaben > 0 ) {
                prozent.setContentUnscaled( (ausgaben * 1000) / gesamtAusgaben);
                peChart.put(3,
                            1,
                            11,
                            prozent.toExternalString() + " %",
                            1);
                peChart.put(4,
                            1,
                            10,
                            childNode.getData("EPLAN") + " - " +
                            childNode.getData("EPBEZ").substring(0, Math.min(35,
                        childNode.getData("EPBEZ").length())),
                            0,
                            30);
            }
            peChart.newLine(1.0);
        }
    }

    /**
     * Bar chart per Einzelplan with four series for each Abschnitt: the accounting result and
     * three planned values. A percentage legend follows below the chart.
     */
    public void buildEPlanChart(B2InfoNode inf) throws Exception {

        // BALKENDIAGRAMM für Einzelplan
        peChart.initialize();
        peChart.visible = (inf != null) && withCharts();
        if( !peChart.visible )
            return;
        peChart.setHtmlBackgroundColor("#FFFFFF");
        peChart.setHtmlScaleFactor(0.65f);

        long gesamtEinnahmen = ((B2DataElementDecimalItem) inf.getItem("EIN_PLAWER1")).
                               getContentUnscaled();
        long gesamtAusgaben = ((B2DataElementDecimalItem) inf.getItem("AUS_PLAWER1")).
                              getContentUnscaled();
        long maximum = 0;
        B2DataElementDecimalItem prozent = new B2DataElementDecimalItem(3,
                1,
                0);

        // TITEL SCHREIBEN
        if( isHtml )
        peChart.newLine(0.5);
        else
        peChart.newLine(2.0);
        peChart.put(0,
                    5,
                    15,
                    "Einzelplan " + inf.getData("EPLAN") + " : " + inf.getData("EPBEZ"),
                    2);

        if( isHtml )
        peChart.newLine(2.0);
        else
        peChart.newLine(1.5);

        // DIAGRAMME ERZEUGEN
        DefaultCategoryDataset datasetEinn = new DefaultCategoryDataset();
        DefaultCategoryDataset datasetAusg = new DefaultCategoryDataset();
        for( Iterator i = inf.iterator(); i.hasNext(); ) {
            B2InfoNode childNode = (B2InfoNode) i.next();
            long ein_aktrec = ((B2DataElementDecimalItem)childNode.getItem("EIN_AKTREC")).getContentUnscaled();
            long aus_aktrec = ((B2DataElementDecimalItem) childNode.getItem("AUS_AKTREC")).getContentUnscaled();
            long ein_plawer1 = ((B2DataElementDecimalItem)childNode.getItem("EIN_PLAWER1")).getContentUnscaled();
            long aus_plawer1 = ((B2DataElementDecimalItem) childNode.getItem("AUS_PLAWER1")).getContentUnscaled();
            long ein_plawer2 = ((B2DataElementDecimalItem)childNode.getItem("EIN_PLAWER2")).getContentUnscaled();
            long aus_plawer2 = ((B2DataElementDecimalItem) childNode.getItem("AUS_PLAWER2")).getContentUnscaled();
            long ein_plawer3 = ((B2DataElementDecimalItem)childNode.getItem("EIN_PLAWER3")).getContentUnscaled();
            long aus_plawer3 = ((B2DataElementDecimalItem) childNode.getItem("AUS_PLAWER3")).getContentUnscaled();
            // AKTREC is divided by 100000 and the planned values by 1000 before plotting. Below,
            // the maximum likewise takes AKTREC divided by 100, so the ratio stays the same.
            datasetEinn.addValue(ein_aktrec / 100000, "Rechnungsergebnis " + inf.getParent().getData("GJ2RECH"), childNode.getData("ABSNT"));
            datasetAusg.addValue(aus_aktrec / 100000, "Rechnungsergebnis " + inf.getParent().getData("GJ2RECH"), childNode.getData("ABSNT"));
            datasetEinn.addValue(ein_plawer1 / 1000,  inf.getParent().getData("GJ1HHAN"), childNode.getData("ABSNT"));
            datasetAusg.addValue(aus_plawer1 / 1000, inf.getParent().getData("GJ1HHAN"), childNode.getData("ABSNT"));
            datasetEinn.addValue(ein_plawer2 / 1000, inf.getParent().getData("GJHHAN"), childNode.getData("ABSNT"));
            datasetAusg.addValue(aus_plawer2 / 1000, inf.getParent().getData("GJHHAN"), childNode.getData("ABSNT"));
            datasetEinn.addValue(ein_plawer3 / 1000, inf.getParent().getData("GJHHAN1"), childNode.getData("ABSNT"));
            datasetAusg.addValue(aus_plawer3 / 1000, inf.getParent().getData("GJHHAN1"), childNode.getData("ABSNT"));

            maximum = Math.max(maximum, ein_aktrec / 100);
            maximum = Math.max(maximum, aus_aktrec / 100);
            maximum = Math.max(maximum, ein_plawer1);
            maximum = Math.max(maximum, aus_plawer1);
            maximum = Math.max(maximum, ein_plawer2);
            maximum = Math.max(maximum, aus_plawer2);
            maximum = Math.max(maximum, ein_plawer3);
            maximum = Math.max(maximum, aus_plawer3);
        }

        // The axis top is the largest value divided by 1000 (integer division), plus 10 percent,
        // cut to a long. 4321000 gives 4321 and then 4753.
        maximum = (long)(maximum / 1000 * 1.1);

        peChart.put(0, 2, 1100, datasetEinn, "Abschnitte", "HH-Ansatz (in Tausend Euro)", maximum);
        peChart.put(3, 2, 1100, datasetAusg, "Abschnitte", "HH-Ansatz (in Tausend Euro)", maximum);

        if( !isHtml )
        peChart.newLine(1.5);

        peChart.put(0, 1, 15, "Einnahmen", 0, 200);
        peChart.put(4, 1, 15, "Ausgaben", 1, -50);
        peChart.down(1120);
        peChart.putHLine(0, 2, 2);
        peChart.putHLine(3, 2, 2);

        peChart.newLine(2.0);
        for( Iterator i = inf.iterator(); i.hasNext(); ) {
            B2InfoNode childNode = (B2InfoNode) i.next();
            long einnahmen = ((B2DataElementDecimalItem) childNode.getItem("EIN_PLAWER2")).getContentUnscaled();
            long ausgaben = ((B2DataElementDecimalItem) childNode.getItem("AUS_PLAWER2")).getContentUnscaled();

            // Percentages appear only when the total is positive, but the Abschnitt label is
            // written in every case.
            if( gesamtEinnahmen > 0 ) {
                prozent.setContentUnscaled( (einnahmen * 1000) / gesamtEinnahmen);
                peChart.put(0, 1, 11, prozent.toExternalString() + " %", 1);
            }
            peChart.put(1,
                        1,
                        10,
                        childNode.getData("ABSNT") + " - " +
                        childNode.getData("ABBEZ").substring(0, Math.min(35,
                    childNode.getData("ABBEZ").length())),
                        0,
                        30);

            if( gesamtAusgaben > 0 ) {
                prozent.setContentUnscaled( (ausgaben * 1000) / gesamtAusgaben);
                peChart.put(3, 1, 11, prozent.toExternalString() + " %", 1);
            }
            peChart.put(4,
                        1,
                        10,
                        childNode.getData("ABSNT") + " - " +
                        childNode.getData("ABBEZ").substring(0, Math.min(35,
                    childNode.getData("ABBEZ").length())),
                        0,
                        30);
            peChart.newLine(1.0);
        }
    }

    public void initializePage(int htmlLevel,
                               String htmlParent,
                               String htmlNode,
                               String htmlCbxText,
                               String htmlButton) {

        // Starts a page by resetting peSeite and peText, so explanation texts belong to one page.
        // It then stacks the visible elements in a fixed order: title, Zusammenfassung heading,
        // Salden heading, four level headers, Posten header.
        peSeite.initialize();
        peSeite.newLine();

        peText.initialize();

        if( peUeberschrift.visible ) {
            peSeite.put(0, peUeberschrift);
            // Navigation data is set only when the title is visible, right after placing it.
            if( isHtml )
                peSeite.setHtmlData(htmlLevel,
                                    htmlParent,
                                    htmlNode,
                                    htmlCbxText,
                                    htmlButton);
            peSeite.down(peUeberschrift.getHeight());
        }

        if( peZuFassungKopf.visible ) {
            peSeite.put(0, peZuFassungKopf);
            peSeite.down(peZuFassungKopf.getHeight() + 40);
        }

        if( peSaldenKopf.visible ) {
            peSeite.put(0, peSaldenKopf);
            peSeite.down(peSaldenKopf.getHeight());
        }

        if( peEPLANKopf.isVisible() ) {
            peSeite.put(0, peEPLANKopf);
            // Each level header overlaps the next element by 10 units. The Posten header is pulled
            // up 30 units before it is placed.
            peSeite.down(peEPLANKopf.getHeight() - 10);
        }

        if( peABSNTKopf.isVisible() ) {
            peSeite.put(0, peABSNTKopf);
            peSeite.down(peABSNTKopf.getHeight() - 10);
        }

        if( peUNTERABKopf.isVisible() ) {
            peSeite.put(0, peUNTERABKopf);
            peSeite.down(peUNTERABKopf.getHeight() - 10);
        }

        if( peGLIDERKopf.isVisible() ) {
            peSeite.put(0, peGLIDERKopf);
            peSeite.down(peGLIDERKopf.getHeight() - 10);
        }

        if( pePostenKopf.isVisible() ) {
            peSeite.down(-30);
            peSeite.put(0, pePostenKopf);
            peSeite.down(pePostenKopf.getHeight());
        }
    }

    public void finalizePage() throws Exception {
        // The LINES box is painted before the explanations and the footer are added.
        peSeite.paintBox("LINES");
        if( peText.visible ) {
            // The heading "Erläuterungen:" is written only when texts were collected on this page.
            if( peText.getHeight() != 0 ) {
                peSeite.newLine(1.5);
                peSeite.getPaperElement(0).put(
                        0,
                        1,
                        11,
                        "Erläuterungen:",
                        0);
                peSeite.newLine();
                peSeite.put(0, 1, 11, "", 0);
            }

            // Wenn die Erläuterungen gespaltet werden sollen, dann die erste
            // Spalte des Textelements füllen
            if( erlTexteFormat == 2 ) {
                // With format 2 the texts are split at the room left above the footer: usable
                // height minus page height minus footer height. peText is rebuilt with the halves
                // in columns 1 and 5, and setPosition(0) starts both on the same line.
                B2PaperElement[] peSplitText = peText.split(erlTexteFormat, getNutzHoehe() - peSeite.getHeight() - peFuss.getHeight());
                peText.initialize();
                peText.put(1, peSplitText[0]);
                peText.setPosition(0);
                peText.put(5, peSplitText[1]);
            }
            peSeite.getPaperElement(0).put(0, peText);
            peSeite.down(peText.getHeight() + 20);
        }
        // In print the page is padded so the footer sits at the bottom of the usable height. In
        // HTML the footer follows the content directly.
        if (!isHtml) peSeite.down(getNutzHoehe() - peSeite.getHeight() - peFuss.getHeight());
        if( peFuss.visible )
            peSeite.put(0, peFuss);

        collectPage(peSeite);
    }

    public void initializeCoverPage() {
        // Starts a fresh page and lays out whichever cover is visible. Callers build at most one
        // of the two covers before calling.
        peSeite.initialize();
        peSeite.newLine();

        if( peZuFassungDeckblatt.visible ) {
            peSeite.put(0, peZuFassungDeckblatt);
            peSeite.down(peZuFassungDeckblatt.getHeight() + 20);
            // The error element is placed at the bottom of the usable height, below the summary
            // cover.
            B2PaperElement peErrors = createErrorPaperElement(5, getPapierBreite());
            peSeite.down(getNutzHoehe() - peSeite.getHeight() - peErrors.getHeight());
            peSeite.put(0, peErrors);
            // If the cover fits on one page, insertBlankPage(false, false) collects it as its own
            // page and starts an empty one. finalizeCoverPage then collects that empty page as a
            // blank back page; this happens in print only.
            if (peSeite.getPageCount() == 1) insertBlankPage(false, false);
        }

        if( peEinzelplanDeckblatt.visible ) {
            // When pageNumber is even, an empty page with footer is collected before the
            // Einzelplan cover.
            insertBlankPage(true, true);
            peSeite.put(0, peEinzelplanDeckblatt);
            peSeite.down(peEinzelplanDeckblatt.getHeight() + 20);
        }
    }

    public void finalizeCoverPage() {
        // Collects the page's first paper element when either cover was laid out. In HTML neither
        // is visible, so nothing is collected.
        if( peEinzelplanDeckblatt.visible || peZuFassungDeckblatt.visible ) {
            collectPage(peSeite.getPaperElement(0));
        }
    }

    public void initializeChartPage(boolean isPie) {
        // Pie charts always go through insertBlankPage; bar charts do so only when peSeite reports
        // more than one page.
        peSeite.initialize();
        peSeite.newLine();

        if( peChart.visible ) {
            if (isPie || peSeite.getPageCount() > 1) {
                insertBlankPage(true, true);
            }
            peSeite.put(0, peChart);           //Diagramme
            peSeite.down(peChart.getHeight() - 10);
        }
    }

    public void finalizeChartPage() {
        // HTML collects the chart element on its own, while print collects the page holding it.
        if( peChart.visible ) {
            if (isHtml)
                collectPage(peChart);
            else collectPage(peSeite.getPaperElement(0));
        }
    }

    private void insertBlankPage(boolean onlyOdd, boolean withFooter) {
        // Print only. With onlyOdd false it always acts; with onlyOdd true it acts only when
        // pageNumber is even. It collects the page as it stands, optionally with the footer at the
        // bottom, and then starts a fresh one.
        if( !isHtml && (!onlyOdd || onlyOdd && pageNumber % 2 == 0)) {
            if (withFooter && peFuss.visible) {
                peSeite.down(getNutzHoehe() - peSeite.getHeight() - peFuss.getHeight());
                peSeite.put(0, peFuss);
            }
            collectPage(peSeite.getPaperElement(0));
            peSeite.initialize();
            peSeite.newLine();
        }
    }

    public int getErlTexteHeight() {
        // No texts give 0. Otherwise the result is the height after splitting for the current
        // format plus 20, the gap finalizePage adds below the texts, plus a further 120.
        return (peText.getHeight() > 0) ? peText.getSplittedHeight(erlTexteFormat) + 20 + 120 : 0;
    }

    @Override
    public int getPapierBreite() {
        // In HTML this is the Posten table width set in preparePrint, or -1 before that. In print
        // it is the inherited paper width minus both margins.
        if (isHtml) {
            return papierBreite;
        } else {
            return super.getPapierBreite() - getRandLinks() - getRandRechts();
        }
    }
}
