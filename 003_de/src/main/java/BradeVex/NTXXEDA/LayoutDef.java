/*
 * Lays out a printed or HTML budget supplement as pages built from a node tree of plans, sections,
 * subdivisions, income/expense blocks, items and explanation texts. preparePrint sizes the item
 * columns from the data, builds one shared column layout per element family, builds the footer,
 * runs root.compute() and then makes two passes: the "ZuFassung" pass for the summary and then the
 * main pass. The print_ methods are named after node types plus the suffix given to printChilds,
 * and each fills its paper elements through a build method before placing them on peSeite, the
 * page being assembled. Header elements must be built or cleared with null before initializePage
 * copies the visible ones onto a fresh page. finalizePage adds the collected explanation texts and
 * the footer and hands the page to collectPage, so every page opened must be finalized.
 */
package BradeVex.NTXXEDA;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.javaPrint.B2InfoNode;
import de.ixnovo.javaPrint.B2PageNrContainer;
import de.ixnovo.javaPrint.B2PaperElement;
import de.ixnovo.javaPrint.PeColumns;
import de.ixnovo.javaPrint.PeGroup;

import java.util.Vector;

/**
 * Druckdefinitionsklasse für NACHTRAGSPLAN für Programm EDA
 */
public abstract class LayoutDef extends AnalyseDef {
    // *********************************************************************************************
    // Variabledefinitionen
    // ---------------------------------------------------------------------------------------------
    // Seite
    private int[] colSeite = { -1 }; // einlagig mit automatischer Breite
    /**
     * The page layout has no column groups and no fixed-column rows; its single column takes the
     * full paper width.
     */
    private int[] colGroupSeite = new int[0];
    private boolean[][] fixedColsSeite = new boolean[0][0];
    private PeGroup peSeite;

    // Zusammenfassung
    private int[] colZuFassung = {
        10, 80, 20,
        180, 20,
        400, 20,
        180, 20,
        -1 }; // letzte Spalte mit automatischer Breite
    /**
     * One row of nine flags for the ten summary columns; the tenth, auto-width column has no flag.
     * This array is also passed when the item columns are created.
     */
    private boolean[][] fixedColsZuFassung = {
        {true, true, true,
        true, true,
        true, true,
        true, true }};
    private int[] colGroupZuFassung = new int[0];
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
    private PeGroup peGLIDERSaldo;

    // Posten
    private int[] colPosten = {
        10, 80, 20,
        150, 20,
        346, 20,
        180, 20,
        180, 20, // Haushaltsansatz neu
        180, 20, // Haushaltsansatz alt
        180, 20, // Haushaltsansatz +/-
        180, 20, // Ermächtigung neu
        180, 20, // Ermächtigung bisher
        180, 20, // Haushaltsansatz
        180, 20, // Ergebnis der Jahresrechnung
        120, 20, // Org-Einh. zust./bew.
        180, 20, // Vermerke
        180, 20, // Gesamtbedarf
        180, 20, // Bereitgestellt
        180, 20, // Spätere Jahre
        180, 20, // Finanzplanungsjahr 1
        180, 20, // Finanzplanungsjahr 2
        180, 20, // Finanzplanungsjahr 3
        10 }; // 40lagig
    /**
     * Read as start/end pairs, these give nine ranges that match the header blocks in
     * buildPostenKopf: 0–8 item label, 9–14 budget figures, 15–18 authorisation, 19–20, 21–22,
     * 23–24, 25–26, 27–32 investment and 33–38 planning years.
     */
    private int[] colGroupPosten = {
        0, 8, 9, 14, 15,
        18, 19, 20, 21,
        22, 23, 24, 25,
        26, 27, 32, 33, 38 };
    /**
     * The four item-level groups share one PeColumns array, so every row uses the same column
     * positions as the header.
     */
    private PeGroup pePostenKopf;
    private PeGroup peSumEinAus;
    private PeGroup pePosten;
    private PeGroup peSaldo;

    // Texte
    private int[] colText = {
        1, 120,
        10, 1100,
        40, 1 }; // 3lagig mit fester Breite
    /**
     * Collects the explanation lines for the current page; initializePage resets it and
     * finalizePage places it below the items.
     */
    private B2PaperElement peText;

    // Plan, Abschnitt, Kapitel
    private int[] colKopf = {
        10, 100,
        20, 160,
        20 };
    /**
     * The number goes in column 1 and the description in column 3; only the last spacer column is
     * not fixed.
     */
    private boolean[][] fixedColsKopf = {{true, true, true, true, false}};
    private int[] colGroupKopf = new int[0];
    private PeGroup peEPLANKopf;
    private PeGroup peGLIDERKopf;
    private PeGroup peABSNTKopf;

    // PageNr
    private B2PageNrContainer pageNr = new B2PageNrContainer(this, "- Seite ", " -");

    //
    private boolean printPosten = false; // steuert den Ausdruck der Postennummer
    /**
     * Protected, so a subclass can replace it; buildPostenKopf prints it across the three columns
     * from 15 that hold the authorisation amounts.
     */
    protected String ermaechtigung = "?????"; // Überschrift der Ermächtigungsspalten

    // Sonderfälle (HTML)
    private boolean firstGlider = false;

    // Erläuterungstexte
    private String grupie = "";
    /**
     * Font code for explanation texts: 10 by default, 20 when the ErlTexte-Font property is
     * COURIER, and switched to 20 between "!tt" and "!/tt" markers.
     */
    private int erlTexteFont = 10;
    /**
     * 0 joins both text fields into one line, 1 prints them as separate lines, and 2 also splits
     * the texts into two columns in finalizePage.
     */
    private int erlTexteFormat = 0;
    /**
     * Holds the font in use when "!tt" was read, so "!/tt" can restore it.
     */
    private int saveTextFont = 10;
    /**
     * True between the "!(" and "!)" markers; lines added meanwhile are marked unsplittable so the
     * block stays together.
     */
    private boolean insideBracket = false;
    /**
     * In HTML mode, texts read by buildText for the current item are gathered here and attached to
     * the item's number cell; print_POSTEN clears it per item.
     */
    private Vector comments = new Vector();
    /**
     * When true, the HTML plan and section cells get link strings of the form
     * level@parent@number@description@; otherwise null is passed.
     */
    private boolean createLink = false;

    /**
     * Stays -1 until preparePrint copies the HTML item layout width into it; getPapierBreite
     * returns it only in HTML mode.
     */
    private int papierBreite = -1;

    // *********************************************************************************************
    // Initialisierung
    // ---------------------------------------------------------------------------------------------
    @Override
    public void preparePrint() throws Exception {
        // spezielle Angaben für dieses Layout setzen
        fixedTop = -170;
        // Inherited layout values, set before any column layout is built from them.
        colHeight = 70;
        colTop = -100;
        colWidth = 320;

        // Erläuterungstexte Formatierung kopieren
        erlTexteFormat = Integer.valueOf(properties.getProperty("ErlTexte-Format", "0"));

        // Erläuterungstexte - Unterlegter Font
        String fontName = properties.getProperty("ErlTexte-Font", "");
        // The test trims and ignores case, so " courier " also selects font code 20, the same
        // value the "!tt" marker switches to.
        if (fontName.trim().equalsIgnoreCase("COURIER")) erlTexteFont = 20;

        // Spaltenbreiten für die Postenangaben ermitteln
        int[] maxLen = {
            root.getMaxLen("ERMGESA"),
            root.getMaxLen("ERMGESN"),
            root.getMaxLen("PLAGESN"),
            root.getMaxLen("PLAGESA"),
            root.getMaxLen("AKTREC"),
            root.getMaxLen("PLAWER"),
            root.getMaxLen("FINGES1"),
            root.getMaxLen("FINGES2"),
            root.getMaxLen("FINGES3"),
            root.getMaxLen("BEDGES"),
            root.getMaxLen("BISBER"),
            root.getMaxLen("SPAETJJ") };
        // Each character of the longest amount is allowed 16 units; for example, a longest value
        // of 12 characters gives 192.
        int maxWidth = B2Convert.max(maxLen) * 16;
        // Alle Beträge gleich lang machen (damit es "hübscher" aussieht)
        for (int i = 9; i < (colPosten.length - 1); i += 2) {
            if (i == 23) continue; // Org-Einh. ist kein Betrag
            if (colPosten[i] < maxWidth)
                colPosten[i] = maxWidth;
        }

        // Spaltenbreiten für nicht gehaltene Spalten auf Null setzen
        if (!root.isColumnUsed("GJERMN") && !root.isColumnUsed("GJERMA"))
            B2Utils.setZero(colPosten, 15, 18);
        // Vermerke (25) and its spacer are always zeroed, even though the loop above has just
        // widened column 25.
        B2Utils.setZero(colPosten, 25, 26); // unbenutzt
        if (!root.isColumnUsed("GJ1HHAN")) B2Utils.setZero(colPosten, 19, 20);
        if (!root.isColumnUsed("GJ2RECH")) B2Utils.setZero(colPosten, 21, 22);
        // The zeroing checks "SPAETJJ", the same field the width calculation above reads.
        if (!root.isColumnUsed("BEDGES") && !root.isColumnUsed("BISBER") && !root.isColumnUsed("SPAETJJ"))
            B2Utils.setZero(colPosten, 27, 32);
        if (!root.isColumnUsed("GJFINP1") && !root.isColumnUsed("GJFINP2") && !root.isColumnUsed("GJFINP3"))
            B2Utils.setZero(colPosten, 33, 38);

        // PaperElements für die Postenangaben initialisieren (alle gleich)
        PeColumns[] peColumnsPosten = PeColumns.createColumns(colPosten, colGroupPosten, fixedColsZuFassung, getPapierBreite(), 1);
        if (isHtml) papierBreite = peColumnsPosten[0].getWidth(); // Seitenbreite aus Postenlayout übernehmen
        pePostenKopf = new PeGroup(this, peColumnsPosten);
        peSumEinAus = new PeGroup(this, peColumnsPosten);
        pePosten = new PeGroup(this, peColumnsPosten);
        peSaldo = new PeGroup(this, peColumnsPosten);

        // PaperElements für die ZuFassung, EinAus und Saldo initialisieren
        PeColumns[] peColumnsZuFassung = PeColumns.createColumns(colZuFassung, colGroupZuFassung, fixedColsZuFassung, getPapierBreite(), peColumnsPosten.length);
        peZuFassung = new PeGroup(this, peColumnsZuFassung);
        peABSNTSaldo = new PeGroup(this, peColumnsZuFassung);
        peEPLANSaldo = new PeGroup(this, peColumnsZuFassung);
        peGLIDERSaldo = new PeGroup(this, peColumnsZuFassung);
        peEinAus = new PeGroup(this, peColumnsZuFassung);
        // These single elements take the raw summary widths rather than a PeColumns layout.
        peUeberschrift = new B2PaperElement(this, colZuFassung);
        peZuFassungKopf = new B2PaperElement(this, colZuFassung);
        peSaldenKopf = new B2PaperElement(this, colZuFassung);
        peFuss = new B2PaperElement(this, colZuFassung);
        peZuFassungDeckblatt = new B2PaperElement(this, colZuFassung);
        peEinzelplanDeckblatt = new B2PaperElement(this, colZuFassung);

        // PaperElements für die Kopfangaben initialisieren (alle gleich)
        PeColumns[] peColumnsKopf = PeColumns.createColumns(colKopf, colGroupKopf, fixedColsKopf, getPapierBreite(), peColumnsPosten.length);
        peEPLANKopf = new PeGroup(this, peColumnsKopf);
        peGLIDERKopf = new PeGroup(this, peColumnsKopf);
        peABSNTKopf = new PeGroup(this, peColumnsKopf);

        // PaperElement für die Seitengrenzen
        PeColumns[] peColumnsSeite = PeColumns.createColumns(colSeite, colGroupSeite, fixedColsSeite, getPapierBreite(), peColumnsPosten.length);
        peSeite = new PeGroup(this, peColumnsSeite);

        // PaperElement für die Allgemeintexte initialisieren
        peText = new B2PaperElement(this, colText);

        // Elemente, die immer da sein sollen
        buildFuss(root);

        // Das Dokument zusammenbauen
        root.compute();
        printChilds(root, "ZuFassung");
        printChilds(root);
    }

    // *********************************************************************************************
    // Ausdruck
    // ---------------------------------------------------------------------------------------------
    public void print_NACHTRAGSPLAN(B2InfoNode node) throws Exception {
        // Alle Kopfangaben zurücksetzen
        buildEPLANKopf(null);
        buildABSNTKopf(null);
        buildGLIDERKopf(null);

        // alle nicht selbst gesteuerten Spaltenaufbereitungen
        buildUeberschrift(node);
        // Passing null hides the "Zusammenfassung" line that print_NACHTRAGSPLAN_ZuFassung showed.
        buildZuFassungKopf(null);
        buildPostenKopf(node);

        // Unterelemente steuern
        printChilds(node);
    }

    /**
     * Handles one plan. HTML output first emits the section totals page and then the items, while
     * print output does the reverse. The flags printPosten and createLink are switched around each
     * step because the builder methods read them when they are called.
     */
    public void print_EPLAN(B2InfoNode node) throws Exception {
        if (isHtml) {
            // HTML - ZUERST SALDEN
            printPosten = false;
            createLink = true;
            buildABSNTKopf(null);
            buildGLIDERKopf(null);
            // The "Salden der Abschnitte" header is shown only while the totals page is open, and
            // the section and subdivision headers are hidden for it.
            buildSaldenKopf(node);
            // Level 2 under ROOT with the plan number and name, the same values buildEPLANSaldo
            // puts into its level-2 links.
            initializePage(2, "ROOT", node.getData("EPLAN"), node.getData("EPBEZ"), "");
            // Calls print_ABSNT_Salden for each section, which stacks the section totals onto this
            // page.
            printChilds(node, "Salden");

            createLink = false;
            // Aktuelle Gesamtsummen darstellen
            buildEPLANSaldo(node); // Plansumme
            buildSaldo(node); // Einzelsummen gesamt
            // The plan total is the plan name line followed by the three-row
            // income/expense/balance block from buildSaldo.
            peEPLANSaldo.put(0, peSaldo);
            peEPLANSaldo.down(peSaldo.getHeight());

            // Auf neue Seite, wenn Platz fuer Summe auf Seite nicht ausreicht
            if (checkVorschub(peSeite, peFuss.getHeight() + peEPLANSaldo.getHeight(), 0)) {
                finalizePage();
                // A continuation page is opened at level 1 with no HTML node data.
                initializePage(1, "", "", "", "");
            }
            // Summen in Seite uebertragen
            peSeite.put(0, peEPLANSaldo);
            peSeite.down(peEPLANSaldo.getHeight());
            // Closes the totals page, so the cover and item pages that follow start on a new page.
            finalizePage();

            // Deckblätter
            printPosten = true;
            createLink = true;
            // In HTML mode the cover element stays invisible, so the cover calls add no page;
            // building with null right after stops the cover from repeating.
            buildEinzelplanDeckblatt(node);
            initializeCoverPage();
            finalizeCoverPage();
            buildEinzelplanDeckblatt(null);

            // HTML - DANN POSTEN
            buildSaldenKopf(null);
            buildEPLANKopf(node);
            createLink = false;

            printChilds(node);

        } else {
            // NORMAL - ZUERST POSTEN

            // Deckblätter
            printPosten = true;
            createLink = true;
            buildEinzelplanDeckblatt(node);
            initializeCoverPage();
            finalizeCoverPage();
            buildEinzelplanDeckblatt(null);

            // Steuerelemente
            buildSaldenKopf(null);
            buildEPLANKopf(node);
            createLink = false;

            printChilds(node);

            // NORMAL - DANN SALDEN
            printPosten = false;
            // The same totals sequence as the HTML branch, here run after all items of the plan
            // are printed.
            createLink = true;
            buildABSNTKopf(null);
            buildGLIDERKopf(null);
            buildSaldenKopf(node);
            initializePage(2, "ROOT", node.getData("EPLAN"), node.getData("EPBEZ"), "");
            printChilds(node, "Salden");

            // Aktuelle Gesamtsummen darstellen
            createLink = false;
            buildEPLANSaldo(node); // Plansumme
            buildSaldo(node); // Einzelsummen gesamt
            peEPLANSaldo.put(0, peSaldo);
            peEPLANSaldo.down(peSaldo.getHeight());

            // Auf neue Seite, wenn Platz fuer Summe auf Seite nicht ausreicht
            if (checkVorschub(peSeite, peFuss.getHeight() + peEPLANSaldo.getHeight(), 0)) {
                finalizePage();
                initializePage(1, "", "", "", "");
            }
            // Summen in Seite uebertragen
            peSeite.put(0, peEPLANSaldo);
            peSeite.down(peEPLANSaldo.getHeight());
            finalizePage();
        }
    }

    public void print_ABSNT(B2InfoNode node) throws Exception {
        // Set for each section and cleared by that section's first subdivision.
        firstGlider = true;

        buildABSNTKopf(node);

        printChilds(node);
    }

    public void print_GLIDER(B2InfoNode node) throws Exception {
        // Each subdivision opens its own page, reached in the HTML tree at level 3 under "ROOT"
        // plus the plan number taken from the grandparent.
        buildGLIDERKopf(node);

        initializePage(3, "ROOT" + node.getParent().getParent().getData("EPLAN"), node.getParent().getData("ABSNT"), node.getParent().getData("ABBEZ"), "");
        if (firstGlider) firstGlider = false;
        // HTML also registers a level-4 entry keyed by plan number plus section number, which is
        // the parent of the subdivision.
        if (isHtml)
            initializePage(4, node.getParent().getParent().getData("EPLAN") + node.getParent().getData("ABSNT"), node.getData("GLIDER"), node.getData("GLIBEZ"), "");

        // Children are the income/expense blocks, whose items fill this page and open continuation
        // pages as needed.
        printChilds(node);

        // Aktuelle Gesamtsummen darstellen
        buildGLIDERSaldo(node); // Plansumme
        buildSaldo(node); // Einzelsummen gesamt
        peGLIDERSaldo.put(0, peSaldo);
        peGLIDERSaldo.down(peSaldo.getHeight());

        // Auf neue Seite, wenn Platz für Summe auf Seite nicht ausreicht
        if (checkVorschub(peSeite, peFuss.getHeight() + peGLIDERSaldo.getHeight() + getErlTexteHeight(), 0)) {
            finalizePage();
            initializePage(1, "", "", "", "");
        }
        // Summen in Seite übertragen
        peSeite.put(0, peGLIDERSaldo);
        peSeite.down(peGLIDERSaldo.getHeight());
        // Each subdivision ends its own page, so the next subdivision never shares it.
        finalizePage();
    }

    public void print_EINAUS(B2InfoNode node) throws Exception {
        // Before the heading there is a 40-unit gap, and after it the heading height plus 40.
        buildEinAus(node);
        peSeite.down(40);
        peSeite.put(0, peEinAus);
        peSeite.down(peEinAus.getHeight() + 40);

        // The sum row is built before the items but placed after them; the item methods do not
        // touch peSumEinAus, so it survives until then.
        buildSumEinAus(node);

        printChilds(node);

        // Seitenumbruch, wenn die Summenzeile nicht mehr passt
        if (checkVorschub(peSeite, peFuss.getHeight() + peSumEinAus.getHeight() + getErlTexteHeight(), 0)) {
            finalizePage();
            initializePage(1, "", "", "", "");
        }
        // Daten an die Seite übertragen
        peSeite.down(-30);
        peSeite.put(0, peSumEinAus);
        peSeite.down(peSumEinAus.getHeight());
    }

    public void print_POSTEN(B2InfoNode node) throws Exception {
        // Reset per item so that buildText prints the group label again for each item's first text
        // with a non-empty GRUPIE.
        grupie = "";

        if (isHtml) comments.clear();

        // The item's text children are processed first, so the HTML comments list and the page's
        // explanation texts are complete before the item row is built.
        printChilds(node);

        // Daten inkl. Abstand an die Seite übertragen
        buildPosten(node);
        peSeite.put(0, pePosten);
        // Each item advances the page by its height minus 5, so consecutive items overlap by 5
        // units.
        peSeite.down(pePosten.getHeight() - 5);

        // Auf neue Seite, wenn Platz für den nächsten Posten auf Seite nicht ausreicht
        if (checkVorschub(peSeite, peFuss.getHeight() + pePosten.getHeight() + getErlTexteHeight(), 0)) {
            finalizePage();
            initializePage(1, "", "", "", "");
        }
    }

    public void print_TEXT(B2InfoNode node) throws Exception {
        buildText(node);
    }

    /**
     * Builds the summary: a cover in print mode, then one total per plan through
     * print_EPLAN_ZuFassung, and finally the overall total.
     */
    public void print_NACHTRAGSPLAN_ZuFassung(B2InfoNode node) throws Exception {
        printPosten = false;
        createLink = true;

        // Ensures only the summary cover is shown, not a plan cover left visible earlier.
        buildEinzelplanDeckblatt(null);
        buildZuFassungDeckblatt(node);
        initializeCoverPage();
        finalizeCoverPage();

        // Deckblatt und Kopfangaben aus dem Weg räumen
        buildZuFassungDeckblatt(null);
        buildEPLANKopf(null);
        buildABSNTKopf(null);
        buildGLIDERKopf(null);
        buildSaldenKopf(null);

        buildUeberschrift(node);
        buildZuFassungKopf(node);
        buildPostenKopf(node);
        // Here "ROOT" is the HTML node id of the summary page, the parent used by the plan totals
        // and level-2 pages.
        initializePage(1, "", "ROOT", "", "");

        printChilds(node, "ZuFassung");

        // buildZuFassung does not initialize peZuFassung; it appends the "G e s a m t" line to the
        // group as created in preparePrint, and the saldo block follows it.
        buildZuFassung(node);
        buildSaldo(node);
        peZuFassung.put(0, peSaldo);
        peZuFassung.down(peSaldo.getHeight());

        if (checkVorschub(peSeite, peFuss.getHeight() + peZuFassung.getHeight(), 0)) {
            finalizePage();
            initializePage(1, "", "", "", "");
        }
        // Summen in Seite uebertragen
        peSeite.put(0, peZuFassung);
        peSeite.down(peZuFassung.getHeight());
        finalizePage();
    }

    /**
     * Adds one plan's total to the open summary page without finalizing it, so plans stack and
     * break pages only through the room check.
     */
    public void print_EPLAN_ZuFassung(B2InfoNode node) throws Exception {
        // The order of these two builds does not matter; they fill separate elements that are
        // combined only by the put that follows.
        buildSaldo(node);
        buildEPLANSaldo(node); // Plansumme
        peEPLANSaldo.put(0, peSaldo);
        peEPLANSaldo.down(peSaldo.getHeight());

        if (checkVorschub(peSeite, peFuss.getHeight() + peEPLANSaldo.getHeight(), 0)) {
            finalizePage();
            initializePage(1, "", "", "", "");
        }
        // Summen in Seite uebertragen
        peSeite.put(0, peEPLANSaldo);
        peSeite.down(peEPLANSaldo.getHeight());
    }

    /**
     * Same pattern as print_EPLAN_ZuFassung for one section, stacking onto the plan's totals page
     * opened in print_EPLAN.
     */
    public void print_ABSNT_Salden(B2InfoNode node) throws Exception {
        buildSaldo(node);
        buildABSNTSaldo(node); // Abschnittssumme
        peABSNTSaldo.put(0, peSaldo);
        peABSNTSaldo.down(peSaldo.getHeight());

        if (checkVorschub(peSeite, peFuss.getHeight() + peABSNTSaldo.getHeight(), 0)) {
            finalizePage();
            initializePage(1, "", "", "", "");
        }
        // Summen in Seite uebertragen
        peSeite.put(0, peABSNTSaldo);
        peSeite.down(peABSNTSaldo.getHeight());
    }

    // *********************************************************************************************
    // Einzelnkopfangaben
    // ---------------------------------------------------------------------------------------------
    public void buildZuFassungDeckblatt(B2InfoNode node) throws Exception {
        // Visible only for a non-null node in print mode; a null call resets and hides it, so a
        // later initializeCoverPage skips it.
        peZuFassungDeckblatt.initialize();
        peZuFassungDeckblatt.visible = (node != null) && (!isHtml);
        if (!peZuFassungDeckblatt.visible) return;

        peZuFassungDeckblatt.down(600);
        // Starts 600 units down and prints the two client name fields joined by a space, then the
        // supplement number, the budget year and the client code.
        peZuFassungDeckblatt.put(0, 10, 19, node.getData("KOBEZ1") + " " + node.getData("KOBEZ2"), 2);
        peZuFassungDeckblatt.down(100);
        peZuFassungDeckblatt.put(7, 1, 15, node.getData("NACNUM") + "." + " Nachtrag", 0);
        peZuFassungDeckblatt.newLine(1.5);
        peZuFassungDeckblatt.put(7, 1, 15, "Haushaltsjahr " + node.getData("HHJAHR"), 0);
        peZuFassungDeckblatt.newLine(1.5);
        peZuFassungDeckblatt.put(7, 1, 15, "Mandant " + node.getData("FIR"), 0);
    }

    public void buildEinzelplanDeckblatt(B2InfoNode node) throws Exception {
        // Print-only, like the summary cover; HTML output gets no plan cover.
        peEinzelplanDeckblatt.initialize();
        peEinzelplanDeckblatt.visible = (node != null) && (!isHtml);
        if (!peEinzelplanDeckblatt.visible) return;

        peEinzelplanDeckblatt.down(600);
        peEinzelplanDeckblatt.put(0, 10, 19, "Einzelplan " + node.getData("EPLAN"), 2);
        peEinzelplanDeckblatt.down(100);
        peEinzelplanDeckblatt.put(0, 10, 17, node.getData("EPBEZ"), 2);
    }

    public void buildUeberschrift(B2InfoNode node) throws Exception {
        peUeberschrift.initialize();
        peUeberschrift.visible = node != null;
        if (!peUeberschrift.visible) return;

        peUeberschrift.put(0, 10, 15, node.getData("KOBEZ1") + " " + node.getData("KOBEZ2"), 2);
        // The subtitle is created for the current paper width, which in HTML mode is the width
        // taken from the item layout.
        peUeberschrift.put(0, createSubTitle(getPapierBreite()));
        // The same title text is stored in the inherited htmlHeadLine1 for HTML output.
        htmlHeadLine1 = node.getData("KOBEZ1") + " " + node.getData("KOBEZ2");
    }

    public void buildZuFassungKopf(B2InfoNode node) throws Exception {
        peZuFassungKopf.initialize();
        peZuFassungKopf.visible = node != null;
        if (!peZuFassungKopf.visible) return;

        // A blank line precedes the heading so it does not touch the title above.
        peZuFassungKopf.newLine();
        peZuFassungKopf.put(0, 10, 10, "Zusammenfassung", 2);
    }

    public void buildSaldenKopf(B2InfoNode node) throws Exception {
        peSaldenKopf.initialize();
        peSaldenKopf.visible = node != null;
        if (!peSaldenKopf.visible) return;

        peSaldenKopf.newLine();
        peSaldenKopf.put(0, 10, 10, "Salden der Abschnitte", 2);
    }

    public void buildEPLANKopf(B2InfoNode node) throws Exception {
        // In HTML the element stays visible but holds non-breaking spaces instead of the plan
        // number and name.
        peEPLANKopf.initialize();
        peEPLANKopf.setVisible(node != null);
        if (!peEPLANKopf.isVisible()) return;

        if (isHtml) {
            peEPLANKopf.put(1, 1, 11, "&nbsp;", 0);
            peEPLANKopf.put(3, 1, 11, "&nbsp;", 0);
        } else {
            peEPLANKopf.put(1, 1, 11, node.getData("EPLAN"), 0);
            peEPLANKopf.put(3, 1, 11, node.getData("EPBEZ"), 0);
        }
    }

    public void buildABSNTKopf(B2InfoNode node) throws Exception {
        peABSNTKopf.initialize();
        peABSNTKopf.setVisible(node != null);
        if (!peABSNTKopf.isVisible()) return;

        if (isHtml) {
            // Uses "&nbsp" without a semicolon and, when createLink is set, a level-3 link built
            // from the parent plan number with no ROOT prefix, unlike buildABSNTSaldo.
            peABSNTKopf.put(1, 1, 10, "&nbsp", 0, 0, createLink ? "3@" + node.getParent().getData("EPLAN") + "@" + node.getData("ABSNT") + "@" + node.getData("ABBEZ") + "@" : null);
            peABSNTKopf.put(3, 1, 10, "&nbsp", 0, 0, createLink ? "3@" + node.getParent().getData("EPLAN") + "@" + node.getData("ABSNT") + "@" + node.getData("ABBEZ") + "@" : null);
        } else {
            peABSNTKopf.put(1, 1, 10, node.getData("ABSNT"), 0);
            peABSNTKopf.put(3, 1, 10, node.getData("ABBEZ"), 0);
        }
    }

    public void buildGLIDERKopf(B2InfoNode node) throws Exception {
        peGLIDERKopf.initialize();
        peGLIDERKopf.setVisible(node != null);
        if (!peGLIDERKopf.isVisible()) return;

        if (isHtml) {
            // HTML writes only non-breaking spaces; the subdivision number and name appear only in
            // print output.
            peGLIDERKopf.put(1, 1, 10, "&nbsp;", 0);
            peGLIDERKopf.put(3, 1, 10, "&nbsp;", 0);
        } else {
            peGLIDERKopf.put(1, 1, 10, node.getData("GLIDER"), 0);
            peGLIDERKopf.put(3, 1, 10, node.getData("GLIBEZ"), 0);
        }
    }

    public void buildEPLANSaldo(B2InfoNode node) throws Exception {
        peEPLANSaldo.initialize();
        peEPLANSaldo.setVisible(node != null);
        if (!peEPLANSaldo.isVisible()) return;

        peEPLANSaldo.newLine();
        // The link is level 2 under ROOT with the plan number and name, pointing at the page that
        // print_EPLAN opens with the same values.
        peEPLANSaldo.put(1, 1, 11, node.getData("EPLAN"), 0, 0, createLink ? "2@ROOT@" + node.getData("EPLAN") + "@" + node.getData("EPBEZ") + "@" : null);
        peEPLANSaldo.put(3, 1, 11, node.getData("EPBEZ"), 0, 0, createLink ? "2@ROOT@" + node.getData("EPLAN") + "@" + node.getData("EPBEZ") + "@" : null);
    }

    public void buildABSNTSaldo(B2InfoNode node) throws Exception {
        peABSNTSaldo.initialize();
        peABSNTSaldo.setVisible(node != null);
        if (!peABSNTSaldo.isVisible()) return;

        peABSNTSaldo.newLine();
        // Both links prefix "ROOT" to the plan number, the parent that print_GLIDER registers for
        // the Abschnitt.
        peABSNTSaldo.put(1, 1, 11, node.getData("ABSNT"), 0, 0, createLink ? "3@ROOT" + node.getParent().getData("EPLAN") + "@" + node.getData("ABSNT") + "@" + node.getData("ABBEZ") + "@" : null);
        peABSNTSaldo.put(3, 1, 11, node.getData("ABBEZ"), 0, 0, createLink ? "3@ROOT" + node.getParent().getData("EPLAN") + "@" + node.getData("ABSNT") + "@" + node.getData("ABBEZ") + "@" : null);
    }

    public void buildGLIDERSaldo(B2InfoNode node) throws Exception {
        peGLIDERSaldo.initialize();
        peGLIDERSaldo.setVisible(node != null);
        if (!peGLIDERSaldo.isVisible()) return;

        peGLIDERSaldo.newLine();
        // No link is passed here, so subdivision totals are plain text in both output modes.
        peGLIDERSaldo.put(1, 1, 11, node.getData("GLIDER"), 0);
        peGLIDERSaldo.put(3, 1, 11, node.getData("GLIBEZ"), 0);
    }

    public void buildZuFassung(B2InfoNode node) throws Exception {
        // Advances 1.25 lines and appends the overall label; the saldo block is put below it by
        // the caller.
        peZuFassung.newLine(1.25);
        peZuFassung.put(3, 1, 11, "G e s a m t", 0);
    }

    public void buildFuss(B2InfoNode node) throws Exception {
        peFuss.initialize();
        // Visibility follows the node even in print mode without page numbers, so the footer can
        // be visible while holding only its 20-unit gap.
        peFuss.visible = node != null;

        if (node != null) {
            peFuss.down(20);
            if (isHtml) {
                // HTML pages get a fixed credit line instead of a page number.
                peFuss.put(0, 1, 10, "powered by <a href=\"http://www.ixnovo.de/\" target=\"_top\"><i>seriebtf:javaPrint</i></a><br/>&nbsp;", 0);
            } else {
                if (withPageNr) {
                    // The rule and page number are drawn only when withPageNr is set; pageNr
                    // prints the number between "- Seite " and " -".
                    peFuss.putHLine(0, 10, 3);
                    peFuss.down(40);
                    peFuss.put(0, 10, 10, pageNr, 2, 0);
                }
            }
        }
    }

    /**
     * Builds three rows (income, expenses, balance) from the node's EIN_, AUS_ and SALDO_ fields;
     * it is reused for plan, section, subdivision and overall totals.
     */
    public void buildSaldo(B2InfoNode node) throws Exception {
        peSaldo.initialize();
        peSaldo.setVisible(node != null);
        if (!peSaldo.isVisible()) return;

        // Einnahmensumme darstellen
        peSaldo.down(40);
        peSaldo.put(7, 1, 10, "Einnahmen", 0);
        peSaldo.put(9, 1, 10, node.getData("EIN_PLAGESN"), 1);
        peSaldo.put(11, 1, 10, node.getData("EIN_PLAGESA"), 1);
        peSaldo.put(13, 1, 10, node.getData("EIN_PLAGED12"), 1);
        peSaldo.put(19, 1, 10, node.getData("EIN_PLAWER"), 1);
        peSaldo.put(21, 1, 10, node.getData("EIN_AKTREC"), 1);
        peSaldo.put(27, 1, 10, node.getData("EIN_BEDGES"), 1);
        peSaldo.put(29, 1, 10, node.getData("EIN_BISBER"), 1);
        peSaldo.put(31, 1, 10, node.getData("EIN_SPAETJJ"), 1);
        peSaldo.put(33, 1, 10, node.getData("EIN_FINGES1"), 1);
        peSaldo.put(35, 1, 10, node.getData("EIN_FINGES2"), 1);
        peSaldo.put(37, 1, 10, node.getData("EIN_FINGES3"), 1);

        // Ausgabensumme darstellen
        peSaldo.down(40);
        peSaldo.put(7, 1, 10, "Ausgaben", 0);
        peSaldo.put(9, 1, 10, node.getData("AUS_PLAGESN"), 1);
        peSaldo.put(11, 1, 10, node.getData("AUS_PLAGESA"), 1);
        peSaldo.put(13, 1, 10, node.getData("AUS_PLAGED12"), 1);
        // Only the expense row fills the authorisation columns 15 and 17; the income and balance
        // rows leave them empty.
        peSaldo.put(15, 1, 10, node.getData("AUS_ERMGESN"), 1);
        peSaldo.put(17, 1, 10, node.getData("AUS_ERMGESA"), 1);
        peSaldo.put(19, 1, 10, node.getData("AUS_PLAWER"), 1);
        peSaldo.put(21, 1, 10, node.getData("AUS_AKTREC"), 1);
        peSaldo.put(27, 1, 10, node.getData("AUS_BEDGES"), 1);
        peSaldo.put(29, 1, 10, node.getData("AUS_BISBER"), 1);
        peSaldo.put(31, 1, 10, node.getData("AUS_SPAETJJ"), 1);
        peSaldo.put(33, 1, 10, node.getData("AUS_FINGES1"), 1);
        peSaldo.put(35, 1, 10, node.getData("AUS_FINGES2"), 1);
        peSaldo.put(37, 1, 10, node.getData("AUS_FINGES3"), 1);

        // einige horizontale Linien darstellen
        peSaldo.down(10);
        // Rules go under every amount column except 23 (org unit) and 25 (Vermerke), separating
        // the expense row from the balance.
        peSaldo.putHLine(9, 1, 3);
        peSaldo.putHLine(11, 1, 3);
        peSaldo.putHLine(13, 1, 3);
        peSaldo.putHLine(15, 1, 3);
        peSaldo.putHLine(17, 1, 3);
        peSaldo.putHLine(19, 1, 3);
        peSaldo.putHLine(21, 1, 3);
        peSaldo.putHLine(27, 1, 3);
        peSaldo.putHLine(29, 1, 3);
        peSaldo.putHLine(31, 1, 3);
        peSaldo.putHLine(33, 1, 3);
        peSaldo.putHLine(35, 1, 3);
        peSaldo.putHLine(37, 1, 3);

        // Gesamtsaldo darstellen
        peSaldo.down(40);
        peSaldo.put(7, 1, 10, "Saldo", 0);
        peSaldo.put(9, 1, 10, node.getData("SALDO_PLAGESN"), 1);
        peSaldo.put(11, 1, 10, node.getData("SALDO_PLAGESA"), 1);
        peSaldo.put(13, 1, 10, node.getData("SALDO_PLAGED12"), 1);
        peSaldo.put(19, 1, 10, node.getData("SALDO_PLAWER"), 1);
        peSaldo.put(21, 1, 10, node.getData("SALDO_AKTREC"), 1);
        peSaldo.put(27, 1, 10, node.getData("SALDO_BEDGES"), 1);
        peSaldo.put(29, 1, 10, node.getData("SALDO_BISBER"), 1);
        peSaldo.put(31, 1, 10, node.getData("SALDO_SPAETJJ"), 1);
        peSaldo.put(33, 1, 10, node.getData("SALDO_FINGES1"), 1);
        peSaldo.put(35, 1, 10, node.getData("SALDO_FINGES2"), 1);
        peSaldo.put(37, 1, 10, node.getData("SALDO_FINGES3"), 1);
    }

    public void buildEinAus(B2InfoNode node) throws Exception {
        peEinAus.initialize();
        peEinAus.setVisible(node != null);
        if (!peEinAus.isVisible()) return;

        peEinAus.down(20);

        // BETART must be "E" or "A"; any other value throws and aborts the print run.
        if (node.getData("BETART").equals("E")) {
            peEinAus.put(3, 1, 11, "E I N N A H M E N", 0);
        } else if (node.getData("BETART").equals("A")) {
            peEinAus.put(3, 1, 11, "A U S G A B E N", 0);
        } else
            throw new Exception("UNBEKANNTE BETRAGSART!");
    }

    public void buildSumEinAus(B2InfoNode node) throws Exception {
        peSumEinAus.initialize();
        peSumEinAus.setVisible(node != null);
        if (!peSumEinAus.isVisible()) return;

        // Linien darstellen
        peSumEinAus.putHLine(9, 1, 3);
        peSumEinAus.putHLine(11, 1, 3);
        peSumEinAus.putHLine(13, 1, 3);
        peSumEinAus.putHLine(15, 1, 3);
        peSumEinAus.putHLine(17, 1, 3);
        peSumEinAus.putHLine(19, 1, 3);
        peSumEinAus.putHLine(21, 1, 3);
        peSumEinAus.putHLine(27, 1, 3);
        peSumEinAus.putHLine(29, 1, 3);
        peSumEinAus.putHLine(31, 1, 3);
        peSumEinAus.putHLine(33, 1, 3);
        peSumEinAus.putHLine(35, 1, 3);
        peSumEinAus.putHLine(37, 1, 3);

        // Summen darstellen
        peSumEinAus.newLine(1.0);
        // Anything other than "E" is labelled as expenses here; buildEinAus has already rejected
        // other values for this node.
        if (node.getData("BETART").equals("E"))
            peSumEinAus.put(1, 1, 11, "Summe Einnahmen", 0);
        else
            peSumEinAus.put(1, 1, 11, "Summe Ausgaben", 0);
        peSumEinAus.put(9, 1, 10, node.getData("PLAGESN"), 1);
        peSumEinAus.put(11, 1, 10, node.getData("PLAGESA"), 1);
        peSumEinAus.put(13, 1, 10, node.getData("PLAGED12"), 1);

        // The authorisation sums are printed only for expense blocks, matching the item rows in
        // buildPosten.
        if (node.getData("BETART").equals("A")) {
            peSumEinAus.put(15, 1, 10, node.getData("ERMGESN"), 1);
            peSumEinAus.put(17, 1, 10, node.getData("ERMGESA"), 1);
        }
        peSumEinAus.put(19, 1, 10, node.getData("PLAWER"), 1);
        peSumEinAus.put(21, 1, 10, node.getData("AKTREC"), 1);
        peSumEinAus.put(27, 1, 10, node.getData("BEDGES"), 1);
        peSumEinAus.put(29, 1, 10, node.getData("BISBER"), 1);
        peSumEinAus.put(31, 1, 10, node.getData("SPAETJJ"), 1);
        peSumEinAus.put(33, 1, 10, node.getData("FINGES1"), 1);
        peSumEinAus.put(35, 1, 10, node.getData("FINGES2"), 1);
        peSumEinAus.put(37, 1, 10, node.getData("FINGES3"), 1);
    }

    /**
     * Builds the item column header in three tiers with vertical line points, plus the year labels
     * taken from the node's GJ fields.
     */
    public void buildPostenKopf(B2InfoNode node) throws Exception {
        pePostenKopf.initialize();
        pePostenKopf.setVisible(node != null);
        if (!pePostenKopf.isVisible()) return;

        // Hinweis
        if (!isHtml) pePostenKopf.put(39, 1, 10, "Alle Beträge in Euro", 1);

        pePostenKopf.down(10);
        // Linie
        if (!isHtml) pePostenKopf.putHLine(0, 40, 3);
        // Vertikale Linien, Bezüge anfügen
        pePostenKopf.setVPoint("LINES", 0, 1, 3, 0, 0);
        pePostenKopf.setVPoint("LINES", 8, 1, 3, 2, 0);
        pePostenKopf.setVPoint("LINES", 14, 1, 3, 2, 0);
        pePostenKopf.setVPoint("LINES", 18, 1, 3, 2, 0);
        pePostenKopf.setVPoint("LINES", 20, 1, 3, 2, 0);
        pePostenKopf.setVPoint("LINES", 22, 1, 3, 2, 0);
        pePostenKopf.setVPoint("LINES", 24, 1, 3, 2, 0);
        pePostenKopf.setVPoint("LINES", 26, 1, 3, 2, 0);
        pePostenKopf.setVPoint("LINES", 32, 1, 3, 2, 0);
        pePostenKopf.setVPoint("LINES", 38, 1, 3, 2, 0);
        pePostenKopf.setVPoint("LINES", 39, 1, 3, 1, 0);

        // Oberer Block (Haushaltsansatz, usw.)
        pePostenKopf.down(40);
        // The second argument spans several columns: for example, 5 centres "Haushaltsansatz" over
        // columns 9 to 13, and 3 centres the authorisation heading over 15 to 17.
        pePostenKopf.put(9, 5, 11, "Haushaltsansatz", 2);
        pePostenKopf.put(15, 3, 11, ermaechtigung, 2);
        pePostenKopf.put(19, 1, 11, "Haushalts-", 2);
        pePostenKopf.put(21, 1, 11, "Ergebnis der", 2);
        pePostenKopf.put(23, 1, 11, "Org-Einh.", 2);
        pePostenKopf.put(25, 1, 11, "Vermerke", 2);
        pePostenKopf.put(27, 5, 11, "Investitionen und", 2);
        pePostenKopf.put(33, 5, 11, "Finanzplanungszeitraum", 2);

        pePostenKopf.down(20);
        // Vertikale Linien einfügen
        pePostenKopf.setVPoint("LINES", 10, 1, 3, 2, 0);
        pePostenKopf.setVPoint("LINES", 12, 1, 3, 2, 0);
        pePostenKopf.setVPoint("LINES", 16, 1, 3, 2, 0);
        pePostenKopf.setVPoint("LINES", 34, 1, 3, 2, 0);
        pePostenKopf.setVPoint("LINES", 36, 1, 3, 2, 0);
        pePostenKopf.down(20);
        pePostenKopf.put(3, 1, 11, "Haushaltsstelle", 0);
        pePostenKopf.put(9, 1, 10, "neu", 2);
        pePostenKopf.put(11, 1, 10, "alt", 2);
        pePostenKopf.put(13, 1, 10, "+/-", 2);
        pePostenKopf.put(15, 1, 10, "neu", 2);
        pePostenKopf.put(17, 1, 10, "bisher", 2);
        pePostenKopf.put(19, 1, 11, "ansatz", 2);
        pePostenKopf.put(21, 1, 11, "Jahresrech.", 2);
        pePostenKopf.put(23, 1, 10, "zust./", 2);
        pePostenKopf.put(27, 5, 11, "Investitionsförderungsmaßnahmen", 2);

        pePostenKopf.down(20);
        // Vertikale Linien einfügen
        pePostenKopf.setVPoint("LINES", 28, 1, 3, 2, 0);
        pePostenKopf.setVPoint("LINES", 30, 1, 3, 2, 0);
        pePostenKopf.down(20);
        // The year labels come from the node, so the fields GJHHAN to GJFINP3 must be filled on
        // the node passed here.
        pePostenKopf.put(9, 1, 10, node.getData("GJHHAN"), 2);
        pePostenKopf.put(11, 1, 10, node.getData("GJHHAA"), 2);
        pePostenKopf.put(13, 1, 10, node.getData("GJHHAD"), 2);
        pePostenKopf.put(15, 1, 10, node.getData("GJERMN"), 2);
        pePostenKopf.put(17, 1, 10, node.getData("GJERMA"), 2);
        pePostenKopf.put(19, 1, 10, node.getData("GJ1HHAN"), 2);
        pePostenKopf.put(21, 1, 10, node.getData("GJ2RECH"), 2);
        pePostenKopf.put(23, 1, 10, "bew.", 2);
        pePostenKopf.put(27, 1, 10, "Gesamtbedarf", 2);
        pePostenKopf.put(29, 1, 10, "bereitgestellt", 2);
        pePostenKopf.put(31, 1, 10, "spät.Jahre", 2);
        pePostenKopf.put(33, 1, 10, node.getData("GJFINP1"), 2);
        pePostenKopf.put(35, 1, 10, node.getData("GJFINP2"), 2);
        pePostenKopf.put(37, 1, 10, node.getData("GJFINP3"), 2);
        pePostenKopf.down(10);
        // Linie
        pePostenKopf.putHLine(0, 40, 3);

        pePostenKopf.down(20);
        // An empty text is placed after the last move so the final 20 units count toward the
        // header height.
        pePostenKopf.put(0, 1, 10, "", 0);
    }

    public void buildPosten(B2InfoNode node) throws Exception {
        pePosten.initialize();
        pePosten.setVisible(node != null);
        if (!pePosten.isVisible()) return;

        // In HTML, the texts gathered since print_POSTEN cleared the list are passed as an array
        // on the group-number cell.
        if (isHtml) {
            String[] c = new String[comments.size()];
            comments.copyInto(c);
            pePosten.put(1, 1, 10, node.getData("GRUPIE"), 0, 0, null, c);
        } else {
            pePosten.put(1, 1, 10, node.getData("GRUPIE"), 0);
        }
        pePosten.put(3, 1, 10, node.getData("BEZEIC_1"), 0);
        pePosten.put(9, 1, 10, node.getData("PLAGESN"), 1);
        pePosten.put(11, 1, 10, node.getData("PLAGESA"), 1);
        pePosten.put(13, 1, 10, node.getData("PLAGED12"), 1);

        // bei Ausgaben noch Ermächtigungen angeben
        B2InfoNode einausNode = node.getParent(5);
        if ((einausNode != null) && einausNode.getData("BETART").equals("A")) {
            pePosten.put(15, 1, 10, node.getData("ERMGESN"), 1);
            pePosten.put(17, 1, 10, node.getData("ERMGESA"), 1);
        }
        pePosten.put(19, 1, 10, node.getData("PLAWER"), 1);
        pePosten.put(21, 1, 10, node.getData("AKTREC"), 1);
        // False during the totals pass of print_EPLAN and during the summary pass, so type and
        // number appear only on the item pages.
        if (printPosten) {
            pePosten.put(23, 1, 10, node.getData("EART_1") + " " + node.getData("EXTNUM_1"), 2);
        }
        pePosten.put(27, 1, 10, node.getData("BEDGES"), 1);
        pePosten.put(29, 1, 10, node.getData("BISBER"), 1);
        pePosten.put(31, 1, 10, node.getData("SPAETJJ"), 1);
        pePosten.put(33, 1, 10, node.getData("FINGES1"), 1);
        pePosten.put(35, 1, 10, node.getData("FINGES2"), 1);
        pePosten.put(37, 1, 10, node.getData("FINGES3"), 1);

        // Extra description lines are added at 0.75 line spacing, only when the node has those
        // fields.
        if (node.existField("BEZEIC_2") || node.existField("EXTNUM_2")) {
            pePosten.newLine(0.75);
            if (node.existField("BEZEIC_2")) pePosten.put(3, 1, 10, node.getData("BEZEIC_2"), 0);
            // The second type/number is printed only when it differs from the first. It goes in
            // column 23, under the first one.
            if (!((node.isContentEqual("EART_1", "EART_2")) && (node.isContentEqual("EXTNUM_1", "EXTNUM_2"))))
                pePosten.put(23, 1, 10, node.getData("EART_2") + " " + node.getData("EXTNUM_2"), 2);
        }
        if (node.existField("BEZEIC_3")) {
            pePosten.newLine(0.75);
            pePosten.put(3, 1, 10, node.getData("BEZEIC_3"), 0);
        }
    }

    public void buildText(B2InfoNode node) throws Exception {
        // HTML keeps every text except the "!tt" and "!/tt" markers; the "!(" and "!)" markers are
        // kept as text.
        if (isHtml) {
            String text = node.getData("TEXT1");
            if (!(text.trim().equals("!tt") || text.trim().equals("!/tt"))) comments.add(text);
            text = node.getData("TEXT2");
            if (!(text.trim().equals("!tt") || text.trim().equals("!/tt"))) comments.add(text);
        } else {
            String neuGrupie = node.getData("GRUPIE");
            String[] text = new String[2];
            text[0] = node.getData("TEXT1");
            text[1] = node.getData("TEXT2");

            // Gruppenwechsel
            if ((neuGrupie.length() > 0) && (!grupie.equals(neuGrupie))) {
                grupie = neuGrupie;
                peText.newLine();
                peText.put(1, 1, erlTexteFont, grupie, 0);
            }
            // Steuerzeichen !tt, !/tt, !( und !) auswerten und entfernen
            for (int i = 0; i < 2; i++) {
                if (text[i].trim().equals("!tt")) {
                    saveTextFont = erlTexteFont;
                    erlTexteFont = 20;
                    text[i] = "";
                } else
                if (text[i].trim().equals("!/tt")) {
                    erlTexteFont = saveTextFont;
                    text[i] = "";
                }
                if (text[i].trim().equals("!(")) {
                    insideBracket = true;
                    text[i] = "";
                } else
                if (text[i].trim().equals("!)")) {
                    insideBracket = false;
                    text[i] = "";
                }
            }
            // Format 0 = Normal --> nur 1 Zeile pro Erl.Text-Posten
            if (erlTexteFormat == 0) {
                // Format 0 joins the two fields with a space and trims; for example, "Miete" and
                // "" give "Miete". A line is added only if either field is non-empty.
                if ((text[0].length() > 0) || (text[1].length() > 0)) {
                    peText.put(3, 1, erlTexteFont, (text[0] + " " + text[1]).trim(), 0);
                    peText.setSplittable(!insideBracket);
                    peText.newLine(0.75);
                }
            } // Format 1 = Breit oder 2 = Flattersatz
            else if (erlTexteFormat >= 1) {
                // Zeile 1 hinzufügen?
                if (text[0].trim().length() > 0) {
                    peText.put(3, 1, erlTexteFont, text[0], 0);
                    peText.setSplittable(!insideBracket);
                    peText.newLine(0.75);
                }
                // Zeile 2 hinzufügen?
                if (text[1].trim().length() > 0) {
                    peText.put(3, 1, erlTexteFont, text[1], 0);
                    // Zeilenumbruch verwehren, wenn Zeile 1 vorhanden ist
                    peText.setSplittable(!insideBracket && (text[0].trim().length() <= 0));
                    peText.newLine(0.75);
                }
            }
        }
    }

    // *********************************************************************************************
    // Ausdruck
    // ---------------------------------------------------------------------------------------------
    public void initializePage(int htmlLevel, String htmlParent, String htmlNode, String htmlCbxText, String htmlButton) {
        // Clearing peText here ties the explanation texts to the page they are collected on.
        peSeite.initialize();
        peSeite.newLine();

        peText.initialize();

        // Übernahme des PaperElements in die Seite
        if (peUeberschrift.visible) {
            peSeite.put(0, peUeberschrift);
            // HTML navigation data is attached only when the title is shown, using the level,
            // parent and node values the caller passed.
            if (isHtml) peSeite.setHtmlData(htmlLevel, htmlParent, htmlNode, htmlCbxText, htmlButton);
            peSeite.down(peUeberschrift.getHeight());
        }
        if (peZuFassungKopf.visible) {
            peSeite.put(0, peZuFassungKopf);
            peSeite.down(peZuFassungKopf.getHeight() + 40);
        }
        if (peSaldenKopf.visible) {
            peSeite.put(0, peSaldenKopf);
            peSeite.down(peSaldenKopf.getHeight());
        }
        if (peEPLANKopf.isVisible()) {
            peSeite.put(0, peEPLANKopf);
            // Plan, section and subdivision headers each advance by their height minus 10, so the
            // stacked headers sit 10 units tighter.
            peSeite.down(peEPLANKopf.getHeight() - 10);
        }
        if (peABSNTKopf.isVisible()) {
            peSeite.put(0, peABSNTKopf);
            peSeite.down(peABSNTKopf.getHeight() - 10);
        }
        if (peGLIDERKopf.isVisible()) {
            peSeite.put(0, peGLIDERKopf);
            peSeite.down(peGLIDERKopf.getHeight() - 10);
        }
        if (pePostenKopf.isVisible()) {
            // The item header is pulled up 30 units before being placed.
            peSeite.down(-30);
            peSeite.put(0, pePostenKopf);
            peSeite.down(pePostenKopf.getHeight());
        }
    }

    public void finalizePage() throws Exception {
        // Draws the vertical lines from the points that buildPostenKopf registered.
        peSeite.paintBox("LINES"); // Vertikale Linien ziehen

        if (peText.visible) {
            // The "Erläuterungen:" heading is added only when texts were collected; an empty
            // peText still goes through the split and placement below.
            if (peText.getHeight() != 0) {
                peSeite.newLine(1.5);
                peSeite.getPaperElement(0).put(0, 1, 11, "Erläuterungen:", 0);
                peSeite.newLine();
                peSeite.put(0, 1, 11, "", 0);
            }
            // gesplittete Textzeilen behandeln
            if (erlTexteFormat == 2) {
                // The split height is the room left on the page: usable height minus what is
                // placed so far minus the footer.
                B2PaperElement[] peSplitText = peText.split(erlTexteFormat, (getNutzHoehe() - peSeite.getHeight() - peFuss.getHeight()));
                peText.initialize();
                // Teil 1 der gesplitteten Erl.Texte in Spalte 1
                peText.put(1, peSplitText[0]);
                // Resetting the position puts the second part beside the first, in column 5,
                // instead of below it.
                peText.setPosition(0);
                // Teil 2 der gesplitteten Erl.Texte in Spalte 5
                peText.put(5, peSplitText[1]);
            }
            peSeite.getPaperElement(0).put(0, peText);
            peSeite.down(peText.getHeight() + 20);
        }

        // Seite auf Nutzhöhe setzen
        if (!isHtml) peSeite.down(getNutzHoehe() - peSeite.getHeight() - peFuss.getHeight());
        if (peFuss.visible) peSeite.put(0, peFuss);

        // fertiges PaperElement übernehmen
        collectPage(peSeite);
    }

    /**
     * Starts a cover page. Only the cover elements left visible by their build methods are placed,
     * and finalizeCoverPage collects the result.
     */
    public void initializeCoverPage() {
        peSeite.initialize();
        peSeite.newLine();

        if (peZuFassungDeckblatt.visible) {
            peSeite.put(0, peZuFassungDeckblatt);
            peSeite.down(peZuFassungDeckblatt.getHeight() + 20);
            B2PaperElement peErrors = createErrorPaperElement(5, getPapierBreite());
            // The error element is pushed to the bottom of the usable height, below the summary
            // cover.
            peSeite.down(getNutzHoehe() - peSeite.getHeight() - peErrors.getHeight());
            peSeite.put(0, peErrors);
            // Leerseite einfügen, wenn das Deckblatt nur eine Seite umfasst
            if (peSeite.getPageCount() == 1) insertBlankPage(false, false);
        }
        if (peEinzelplanDeckblatt.visible) {
            // When pageNumber is even, the current page is first completed with the footer and
            // collected, so the plan cover follows it. When pageNumber is odd, nothing is
            // inserted.
            insertBlankPage(true, true);
            peSeite.put(0, peEinzelplanDeckblatt);
            peSeite.down(peEinzelplanDeckblatt.getHeight() + 20);
        }
    }

    public void finalizeCoverPage() {
        // Does nothing when neither cover is visible, as in HTML mode.
        if (peEinzelplanDeckblatt.visible || peZuFassungDeckblatt.visible) collectPage(peSeite.getPaperElement(0));
    }

    private void insertBlankPage(boolean onlyOdd, boolean withFooter) {
        // HTML output never gets blank pages, and with onlyOdd set an odd pageNumber also skips
        // the insertion.
        if (isHtml || (onlyOdd && (pageNumber % 2 != 0))) return;

        // Fuss auf Seite zeichnen
        if (withFooter && peFuss.visible) {
            peSeite.down(getNutzHoehe() - peSeite.getHeight() - peFuss.getHeight());
            peSeite.put(0, peFuss);
        }
        // Seite an den Collector geben
        collectPage(peSeite.getPaperElement(0));

        // Seite neu vorbereiten
        peSeite.initialize();
        peSeite.newLine();
    }

    /**
     * Returns 0 when no text is collected, so callers reserve no extra room; otherwise it uses the
     * height after splitting for the current format.
     */
    public int getErlTexteHeight() {
        // 140 für Überschrift und Abstand
        return peText.getHeight() > 0 ? (peText.getSplittedHeight(erlTexteFormat) + 140) : 0;
    }

    // *********************************************************************************************
    // Sonstiges
    // ---------------------------------------------------------------------------------------------
    @Override
    public int getPapierBreite() {
        // HTML uses the width taken from the item layout, or -1 before preparePrint sets it; print
        // output uses the paper width minus both margins.
        if (isHtml)
            return papierBreite;
        else
            return super.getPapierBreite() - getRandLinks() - getRandRechts();
    }
}
