/*
 * Lays out a multi-level budget report, for print or HTML, from a B2InfoNode tree. preparePrint
 * sizes the column sets, builds the reusable paper elements and walks the tree twice, first as a
 * summary and then in detail. The print_ handlers for each node level fill header, row and saldo
 * elements through the build methods. They place those elements on the shared page group peSeite
 * and break pages with checkVorschub, finalizePage and initializePage. A header element stays
 * visible until a build call with null hides it, and initializePage places each visible header at
 * the top of every new page, so the order of build calls decides what each page carries.
 * Explanation texts in peText and the comments list, the createLink flag, grupie and the font
 * state are shared across calls, while the chart builders fill peChart for separate chart pages.
 */
package BradeVex.SKVMEDA;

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
 * Fields used here without a declaration, such as root, properties, isHtml, hasGLIDER, hasUNTERAB,
 * withPageNr, pageNumber and htmlHeadLine1, come from AnalyseDef or its supertypes, as do
 * printChilds, checkVorschub, collectPage and getNutzHoehe.
 */
public class LayoutDef extends AnalyseDef {

  /*
   * Spaltendefinitionen
   */

  private int col00[] = {-1};
  private int colGroup00[] = {};
  private boolean fixedCols00[][] = {};
  private PeGroup peSeite; // seitengroup ist 100% breit;

  /**
   * Column widths for headers, level saldo groups and cover pages, with narrow spacers between
   * content columns at indexes 1, 3, 5 and 7, which is why the builders put the key at column 1
   * and the description at column 3.
   */
  private int col01[] = {10, 100, 20, 300, 20, 200, 20, 180, 20, -1};

  /**
   * Variant of col01 for peMasNam, whose content columns 1, 3 and 5 take MASART, MASNUM and the
   * MASBEZ lines.
   */
  private int col01a[] = {10, 20, 20, 140, 20, 450, 20, 140, 20, -1};

  private boolean fixedCols01[][] = {{true, true, true, true, true, true, true, true, false},
      {true, true, false, false, false, false, false, false, false},
      {true, true, true, true, true, true, true, true, false},
      {true, true, false, false, false, false, false, false, false}};

  private boolean fixedCols01a[][] = {
      {true, true, true, true, true, true, true, true, true, false},
      {true, true, true, true, true, false, false, false, true, false}};

  private int colGroup01[] = {};

  /**
   * Paper elements kept for the whole run; each build method reinitialises its element first, so
   * an element holds only the content of its latest build call, and a build with null leaves it
   * invisible.
   */
  private B2PaperElement peUeberschrift;
  private B2PaperElement peZuFassungKopf;
  private B2PaperElement peSaldenKopf;
  private B2PaperElement peFuss;
  private B2PaperElement peZuFassungDeckblatt;
  private B2PaperElement peEinzelplanDeckblatt;
  /**
   * Groups laid out on the col01 column sets; the level saldo groups and peZuFassung each receive
   * the finished peSaldo block at column 0 below their key line.
   */
  private PeGroup peEinAus;
  private PeGroup peZuFassung;
  private PeGroup peEPLANSaldo;
  private PeGroup peABSNTSaldo;
  private PeGroup peUNTERABSaldo;
  private PeGroup peGLIDERSaldo;
  private PeGroup peMasNam;

  /**
   * Column widths of the posting table: 60 entries, with the 25 amount columns at odd indexes 9 to
   * 57 starting at 160; preparePrint widens and zeroes entries of this array in place before the
   * column sets are built from it.
   */
  protected int col02[] = {10, 100, 20, 300, 20, 200, 20, 180, 20, 160, 20, 160, 20, 160, 20, 160,
      20, 160, 20, 160, 20, 160, 20, 160, 20, 160, 20, 160, 20, 160, 20, 160, 20, 160, 20, 160, 20,
      160, 20, 160, 20, 160, 20, 160, 20, 160, 20, 160, 20, 160, 20, 160, 20, 160, 20, 160, 20,
      180, 20, 10};

  private boolean fixedCols02[][] = {{true, true, true, true, true, true, true, true, true},
      {true, true, true, false, false, false, false, true, true},
      {true, true, true, true, true, true, true, true, true},
      {true, true, true, false, false, false, false, true, true}};

  /**
   * Index pairs over col02 that group its columns into blocks: 0..8 the leading text columns,
   * 9..14 the three leading amounts, six-column blocks such as 15..20 for each planning year, and
   * 57..58 the last amount column.
   */
  private int colGroup02[] = {0, 8, 9, 14, 15, 20, 21, 26, 27, 32, 33, 38, 39, 44, 45, 50, 51, 56,
      57, 58};

  /**
   * Groups on the col02 column sets, so header, posting rows, sum line and saldo block share the
   * same column positions and their amounts line up.
   */
  private PeGroup pePostenKopf;
  private PeGroup peSumEinAus;
  private PeGroup pePosten;
  private PeGroup peSaldo;

  /**
   * Columns for peText, the explanation block: column 1 takes the GRUPIE line and column 3 the
   * text lines.
   */
  private int col03[] = {1, 120, 10, 1100, 40, 1};
  private B2PaperElement peText;

  /**
   * Columns for the four level header groups, with the key at column 1 and the description at
   * column 3.
   */
  private int col04[] = {10, 100, 20, 160, 20};

  private boolean fixedCols04[][] = {{true, true, true, true, false}};

  private int colGroup04[] = {};

  private PeGroup peEPLANKopf;
  private PeGroup peGLIDERKopf;
  private PeGroup peABSNTKopf;
  private PeGroup peUNTERABKopf;

  /**
   * Columns for peChart: the Einnahmen chart with its percent and label lines uses columns 0 and
   * 1, the Ausgaben side columns 3 and 4.
   */
  private int col05[] = {150, 1050, 100, 150, 1050};
  private B2PaperElement peChart;


  /**
   * Page-number element placed in the print footer by buildFuss, created with the prefix and
   * suffix strings shown.
   */
  private B2PageNrContainer pageNr = new B2PageNrContainer(this, "- Seite ", " -");
  /**
   * While true, buildABSNTKopf, buildEPLANSaldo and buildABSNTSaldo attach a link string of the
   * form level@parent@node@text@ to their cells; while false they pass null instead.
   */
  private boolean createLink = false;
  /**
   * Set by print_ABSNT and cleared again when the next level-3 page is opened in print_GLIDER or
   * print_UNTERAB.
   */
  private boolean firstGlider = false;
  /**
   * GRUPIE value last printed into peText; buildText writes a group line only for a non-empty
   * value that differs from it, and print_POSTEN resets it so the first group line of each posting
   * prints again.
   */
  private String grupie = "";
  /**
   * Font value for explanation texts: 10 by default, 20 when the ErlTexte-Font property is COURIER
   * or while a !tt block is open.
   */
  private int erlTexteFont = 10;
  /**
   * ErlTexte-Format: 0 joins TEXT1 and TEXT2 on one line, 1 or more prints them as separate lines,
   * and 2 additionally splits peText into two parts in finalizePage.
   */
  private int erlTexteFormat = 0;
  /**
   * Font in force before the last !tt tag, restored by !/tt; a second !tt before the !/tt
   * overwrites it with 20, so only one level is restored.
   */
  private int saveTextFont = 10;
  /**
   * True between a !( and a !) tag; while set, placed text lines are marked not splittable so the
   * block stays together across a page break.
   */
  private boolean insideBracket = false;

  // Enthält Bemerkungsinformationen für HTML
  private Vector comments = new Vector();

  /**
   * Table width returned by getPapierBreite in HTML; stays -1 until preparePrint sets it from the
   * first posting column set.
   */
  private int papierBreite = -1;
  /**
   * Passed together with the current page number to peChart.putTarget in buildPieUebersicht.
   */
  private Object pieAnchor = new Object(); // Objekt für Verankerung des Einnahmen-Ausgaben-Charts

  /**
   * Bestimmt die Spaltenbreiten und druckt alles
   *
   * @throws Exception
   */
  @Override
  public void preparePrint() throws Exception {
    // PropertyDefaults
    fixedTop = -170;
    colHeight = 70;
    colTop = -100;
    colWidth = 340;

    // Integer.valueOf throws NumberFormatException for a non-numeric ErlTexte-Format value, which
    // ends preparePrint before any element exists; a missing property falls back to "0".
    this.erlTexteFormat = Integer.valueOf(properties.getProperty("ErlTexte-Format", "0"));
    String fontName = properties.getProperty("ErlTexte-Font", "");
    // Only the name COURIER, ignoring case and surrounding blanks, switches explanation texts to
    // font value 20; any other name keeps 10.
    if (fontName.trim().equalsIgnoreCase("COURIER")) this.erlTexteFont = 20;

    // BETRAG1_1 bis BETRAG1_9 in col 02 sind 160 Stellen breit, ggf. anpassen
    int[] betraege = new int[9];
    // Longest content length of each of the nine BETRAG1 fields in the tree, used below to widen
    // the amount columns.
    betraege[0] = root.getMaxLen("BETRAG1_1");
    betraege[1] = root.getMaxLen("BETRAG1_2");
    betraege[2] = root.getMaxLen("BETRAG1_3");
    betraege[3] = root.getMaxLen("BETRAG1_4");
    betraege[4] = root.getMaxLen("BETRAG1_5");
    betraege[5] = root.getMaxLen("BETRAG1_6");
    betraege[6] = root.getMaxLen("BETRAG1_7");
    betraege[7] = root.getMaxLen("BETRAG1_8");
    betraege[8] = root.getMaxLen("BETRAG1_9");

    // Local width, separate from the papierBreite field: 16 units per character of the longest
    // amount. Example: a longest length of 12 gives 192, so each amount column narrower than 192
    // is widened to 192, while lengths up to 10 (160) keep the default widths.
    int papierBreite = 16 * B2Convert.max(betraege);
    // Visits the odd indexes 9, 11, ..., 57, which are the 25 amount columns; the bound
    // col02.length - 1 = 59 leaves the last entry untouched.
    for (int i = 9; i < (col02.length - 1); i += 2) {
      if (col02[i] < papierBreite) col02[i] = papierBreite;
    }

    // Nicht benutzte Spalten ausblenden
    if (!root.isColumnUsed("HHANVJ")) B2Utils.setZero(col02, 11, 12);
    if (!root.isColumnUsed("ABRECH")) B2Utils.setZero(col02, 13, 14);
    if (!root.isColumnUsed("GJHHAN")) B2Utils.setZero(col02, 15, 20);
    if (!root.isColumnUsed("GJHHAN1")) B2Utils.setZero(col02, 21, 26);
    if (!root.isColumnUsed("GJFINP1")) B2Utils.setZero(col02, 27, 32);
    if (!root.isColumnUsed("GJFINP2")) B2Utils.setZero(col02, 33, 38);
    if (!root.isColumnUsed("GJFINP3")) B2Utils.setZero(col02, 39, 44);
    if (!root.isColumnUsed("GJFINP4")) B2Utils.setZero(col02, 45, 50);
    if (!root.isColumnUsed("GJFINP5")) B2Utils.setZero(col02, 51, 56);
    if (!root.isColumnUsed("FOLGEJ")) B2Utils.setZero(col02, 57, 58);

    // The posting column sets are created first; in HTML getPapierBreite still returns -1 at this
    // point, and the field is set from the width of the first resulting set on the next line, so
    // each later createColumns call receives that table width.
    PeColumns[] peColumns02 =
        PeColumns.createColumns(col02, colGroup02, fixedCols02, getPapierBreite(), 1);
    if (this.isHtml) this.papierBreite = peColumns02[0].getWidth();

    pePostenKopf = new PeGroup(this, peColumns02);
    peSumEinAus = new PeGroup(this, peColumns02);
    pePosten = new PeGroup(this, peColumns02);
    peSaldo = new PeGroup(this, peColumns02);

    // Each further column set is built against the same paper width and the count of posting
    // column sets.
    PeColumns[] peColumns01 =
        PeColumns.createColumns(col01, colGroup01, fixedCols01, getPapierBreite(),
            peColumns02.length);

    peZuFassung = new PeGroup(this, peColumns01);
    peABSNTSaldo = new PeGroup(this, peColumns01);
    peUNTERABSaldo = new PeGroup(this, peColumns01);
    peEPLANSaldo = new PeGroup(this, peColumns01);
    peGLIDERSaldo = new PeGroup(this, peColumns01);
    peEinAus = new PeGroup(this, peColumns01);
    // These plain paper elements take the raw col01 widths instead of column sets.
    peUeberschrift = new B2PaperElement(this, col01);
    peZuFassungKopf = new B2PaperElement(this, col01);
    peSaldenKopf = new B2PaperElement(this, col01);
    peFuss = new B2PaperElement(this, col01);
    peZuFassungDeckblatt = new B2PaperElement(this, col01);
    peEinzelplanDeckblatt = new B2PaperElement(this, col01);

    PeColumns[] peColumns01a =
        PeColumns.createColumns(col01a, colGroup01, fixedCols01a, getPapierBreite(),
            peColumns02.length);
    peMasNam = new PeGroup(this, peColumns01a);

    PeColumns[] peColumns04 =
        PeColumns.createColumns(col04, colGroup04, fixedCols04, getPapierBreite(),
            peColumns02.length);

    peEPLANKopf = new PeGroup(this, peColumns04);
    peGLIDERKopf = new PeGroup(this, peColumns04);
    peABSNTKopf = new PeGroup(this, peColumns04);
    peUNTERABKopf = new PeGroup(this, peColumns04);

    PeColumns[] peColumns00 =
        PeColumns.createColumns(col00, colGroup00, fixedCols00, getPapierBreite(),
            peColumns02.length);
    // peSeite is the page into which initializePage, the print_ handlers and finalizePage assemble
    // each output page.
    peSeite = new PeGroup(this, peColumns00);

    // PeText
    peText = new B2PaperElement(this, col03);

    // PeChart
    peChart = new B2PaperElement(this, col05);

    // The footer is built once from root, which is non-null here, so it stays visible for the
    // whole run.
    buildFuss(root);

    // root abarbeiten
    root.compute();

    // Two passes over the tree: the summary pass tagged ZuFassung first, then the detail pass, so
    // the summary pages are collected before the detail pages.
    printChilds(root, "ZuFassung");
    printChilds(root);

  }

  /**
   * Detail pass for the root: level headers are hidden, the summary heading is hidden, and the
   * title and posting header are shown, so initializePage starts each detail page with the title
   * and the column header.
   */
  public void print_SKXXEDA(B2InfoNode node) throws Exception {

    buildEPLANKopf(null);
    buildABSNTKopf(null);
    buildUNTERABKopf(null);
    buildGLIDERKopf(null);

    buildUeberschrift(node);
    buildZuFassungKopf(null);

    buildPostenKopf(node);
    printChilds(node);
  }

  /**
   * Builds one Einzelplan: a cover page, the detail pages of its children and a page of saldo rows
   * closed by the Einzelplan total. HTML emits the saldo page before the cover and the details,
   * print emits it after them.
   */
  public void print_EPLAN(B2InfoNode node) throws Exception {
    if (this.isHtml) {
      // Links are on only while the saldo rows and the cover are built, and switched off again
      // before the detail headers and rows.
      this.createLink = true;
      buildABSNTKopf(null);
      buildUNTERABKopf(null);
      buildGLIDERKopf(null);

      buildSaldenKopf(node);

      // The level-2 HTML page data mirrors the link string 2@ROOT@EPLAN@EPBEZ@ built by
      // buildEPLANSaldo.
      initializePage(2, "ROOT", node.getData("EPLAN"), node.getData("EPBEZ"), "");
      // The Salden pass over the children adds their saldo rows below the Salden heading before
      // the total is built.
      printChilds(node, "Salden");
      this.createLink = false;
      buildEPLANSaldo(node);
      buildSaldo(node);
      // peSaldo is put into the Einzelplan saldo group and the group grown by its height, so the
      // space check below measures key line and amounts together.
      peEPLANSaldo.put(0, peSaldo);
      peEPLANSaldo.down(peSaldo.getHeight());
      // If the total does not fit above the footer, the current page is closed and a continuation
      // page opened with the still visible headers.
      if (checkVorschub(peSeite, peFuss.getHeight() + peEPLANSaldo.getHeight(), 0)) {
        finalizePage();
        initializePage(1, "", "", "", "");
      }
      peSeite.put(0, peEPLANSaldo);
      peSeite.down(peEPLANSaldo.getHeight());
      finalizePage();

      this.createLink = true;
      // In HTML the cover element stays invisible, so these calls add no page there; the trailing
      // null call keeps it hidden for later cover-page calls.
      this.buildEinzelplanDeckblatt(node);
      this.initializeCoverPage();
      this.finalizeCoverPage();
      this.buildEinzelplanDeckblatt(null);

      // The Salden heading is hidden and the Einzelplan header shown before the children print, so
      // detail pages carry the Einzelplan line instead of the saldo heading.
      buildSaldenKopf(null);
      buildEPLANKopf(node);
      this.createLink = false;
      printChilds(node);
    } else {
      this.createLink = true;
      // The cover is shown alone on its page and then hidden again, so later initializeCoverPage
      // calls skip it.
      this.buildEinzelplanDeckblatt(node);
      this.initializeCoverPage();
      this.finalizeCoverPage();
      this.buildEinzelplanDeckblatt(null);

      buildSaldenKopf(null);
      buildEPLANKopf(node);
      this.createLink = false;
      printChilds(node);

      // After the details, the lower level headers are hidden and the saldo page is built the same
      // way as in the HTML branch.
      this.createLink = true;
      buildABSNTKopf(null);
      buildUNTERABKopf(null);
      buildGLIDERKopf(null);

      buildSaldenKopf(node);

      initializePage(2, "ROOT", node.getData("EPLAN"), node.getData("EPBEZ"), "");
      printChilds(node, "Salden");
      this.createLink = false;
      buildEPLANSaldo(node);
      buildSaldo(node);
      peEPLANSaldo.put(0, peSaldo);
      peEPLANSaldo.down(peSaldo.getHeight());
      if (checkVorschub(peSeite, peFuss.getHeight() + peEPLANSaldo.getHeight(), 0)) {
        finalizePage();
        initializePage(1, "", "", "", "");
      }
      peSeite.put(0, peEPLANSaldo);
      peSeite.down(peEPLANSaldo.getHeight());
      finalizePage();
    }
  }

  /**
   * Shows the Abschnitt header for all pages opened below this node and marks the next level-3
   * page as the first one.
   */
  public void print_ABSNT(B2InfoNode node) throws Exception {
    this.firstGlider = true;
    buildABSNTKopf(node);
    printChilds(node);
  }

  public void print_UNTERAB(B2InfoNode node) throws Exception {

    // The Unterabschnitt header is shown before any page is opened here, so initializePage
    // includes it.
    buildUNTERABKopf(node);

    // Without GLIDER nodes no print_GLIDER opens the level-3 page, so it is opened here; with them
    // the page left by the last GLIDER is continued.
    if (this.hasGLIDER == false) {
      initializePage(3,
          "ROOT" + node.getParent().getParent().getData("EPLAN"),
          node.getParent().getData("ABSNT"), node.getParent().getData("ABBEZ"), "");
      if (firstGlider == true) {
        firstGlider = false;
      }
    }

    // In HTML initializePage runs with level-4 data; since it reinitialises peSeite, the page
    // starts over with the Unterabschnitt data.
    if (this.isHtml) {
      initializePage(4, node.getParent().getParent().getData("EPLAN")
          + node.getParent().getData("ABSNT"), node.getData("UABSNT"), node.getData("UABBEZ"), "");
    }

    printChilds(node);

    buildUNTERABSaldo(node);
    buildSaldo(node);
    peUNTERABSaldo.put(0, peSaldo);
    peUNTERABSaldo.down(peSaldo.getHeight());
    // The reserve covers the footer, the Gliederung and Unterabschnitt saldo groups and the
    // explanation texts before the Unterabschnitt total is placed.
    if (checkVorschub(peSeite, peFuss.getHeight() + peGLIDERSaldo.getHeight()
        + peUNTERABSaldo.getHeight() + this.getErlTexteHeight(), 0)) {
      finalizePage();
      initializePage(1, "", "", "", "");
    }
    peSeite.put(0, peUNTERABSaldo);
    peSeite.down(peUNTERABSaldo.getHeight());

    // This page always ends right after the Unterabschnitt total.
    finalizePage();
  }

  public void print_GLIDER(B2InfoNode node) throws Exception {
    // The Gliederung header is shown first so the level-3 page opened next includes it.
    buildGLIDERKopf(node);

    // Level-3 page data: parent ROOT followed by the grandparent's EPLAN, node ABSNT and text
    // ABBEZ of the parent.
    initializePage(3, "ROOT" + node.getParent().getParent().getData("EPLAN"), node.getParent()
        .getData("ABSNT"), node.getParent().getData("ABBEZ"), "");
    if (this.firstGlider == true) this.firstGlider = false;
    // In HTML a second initializePage restarts peSeite with level-4 data for the Gliederung
    // itself.
    if (this.isHtml) {
      initializePage(4, node.getParent().getParent().getData("EPLAN")
          + node.getParent().getData("ABSNT"), node.getData("GLIDER"), node.getData("GLIBEZ"), "");
    }

    printChilds(node);

    buildGLIDERSaldo(node);
    buildSaldo(node);
    peGLIDERSaldo.put(0, peSaldo);
    peGLIDERSaldo.down(peSaldo.getHeight());
    // The reserve covers footer, the Gliederung total and the explanation texts collected for this
    // page.
    if (checkVorschub(peSeite, peFuss.getHeight() + peGLIDERSaldo.getHeight()
        + this.getErlTexteHeight(), 0)) {
      finalizePage();
      initializePage(1, "", "", "", "");
    }
    peSeite.put(0, peGLIDERSaldo);
    peSeite.down(peGLIDERSaldo.getHeight());

    // The page stays open only when hasUNTERAB is set and this node has no next sibling; otherwise
    // it ends with the Gliederung total.
    if (!this.hasUNTERAB || node.getNextSibling() != null) finalizePage();
  }

  // Seitengrenze erkennen
  public void print_MASNAM(B2InfoNode node) throws Exception {
    // The Maßnahme block is built first so its height is known for the check, then placed after a
    // 40-unit gap and before its children.
    buildMasNam(node);
    if (checkVorschub(peSeite, peFuss.getHeight() + peMasNam.getHeight(), 0)) {
      finalizePage();
      initializePage(1, "", "", "", "");
    }
    peSeite.down(40);
    peSeite.put(0, peMasNam);
    peSeite.down(peMasNam.getHeight());
    printChilds(node);
  }

  // Seitengrenze erkennen
  // Erzeuge Group "Einnahmen"/"Ausgaben"
  // Drucke etwas Abstand
  public void print_EINAUS(B2InfoNode node) throws Exception {

    // The heading is placed before the children and the sum after them; the 40-unit gap is skipped
    // when the parent's ID type is 6.
    buildEinAus(node);
    if (node.getParent().getID().getType() != 6) peSeite.down(40);
    peSeite.put(0, peEinAus);
    peSeite.down(peEinAus.getHeight());
    buildSumEinAus(node);

    printChilds(node);

    // The sum is checked against footer and explanation-text height only after the children, and
    // placed 30 units higher to sit closer to the last row.
    if (checkVorschub(peSeite, peFuss.getHeight() + peSumEinAus.getHeight()
        + this.getErlTexteHeight(), 0)) {
      finalizePage();
      initializePage(1, "", "", "", "");
    }
    peSeite.down(-30);
    peSeite.put(0, peSumEinAus);
    peSeite.down(peSumEinAus.getHeight());
  }

  // Ausgabe des Postens kann auf nächste Seite geschoben werden
  public void print_POSTEN(B2InfoNode node) throws Exception {

    // Children run first so their TEXT nodes fill peText, or in HTML the comments list, before
    // buildPosten reads it; grupie is reset so the first group line of this posting prints.
    this.grupie = "";
    if (this.isHtml) this.comments.clear();
    printChilds(node);
    buildPosten(node);

    // The row is placed first, and the page ends right after it when checkVorschub reports that
    // footer, another row of this height and the texts would no longer fit; the next page starts
    // with the headers.
    peSeite.put(0, pePosten);
    // Advances 5 units less than the row height, so rows are packed slightly tighter than their
    // element height.
    peSeite.down(pePosten.getHeight() - 5);

    if (checkVorschub(peSeite, peFuss.getHeight() + pePosten.getHeight()
        + this.getErlTexteHeight(), 0)) {
      finalizePage();
      initializePage(1, "", "", "", "");
    }
  }

  /**
   * Only collects text; what is collected for the current page is printed by finalizePage and
   * discarded by the next initializePage.
   */
  public void print_TEXT(B2InfoNode node) throws Exception {
    buildText(node);
  }

  // Deckblätter schreiben, Überschriften drucken
  public void print_SKXXEDA_ZuFassung(B2InfoNode node) throws Exception {
    // createLink stays true through the summary pass, so the Einzelplan saldo rows built by
    // print_EPLAN_ZuFassung carry links.
    this.createLink = true;
    // The Einzelplan cover is hidden and the summary cover built, emitted alone on its page and
    // hidden again.
    this.buildEinzelplanDeckblatt(null);
    this.buildZuFassungDeckblatt(node);
    this.initializeCoverPage();
    this.finalizeCoverPage();
    this.buildZuFassungDeckblatt(null);

    // Level headers and the Salden heading are hidden; title, summary heading and posting header
    // are shown before the first summary page is opened.
    buildEPLANKopf(null);
    buildABSNTKopf(null);
    buildGLIDERKopf(null);
    buildSaldenKopf(null);

    buildUeberschrift(node);
    buildZuFassungKopf(node);
    buildPostenKopf(node);

    initializePage(1, "", "ROOT", "", "");

    // After the Einzelplan rows, buildZuFassung appends the Gesamt line to peZuFassung and the
    // root saldo block is added below it.
    printChilds(node, "ZuFassung");
    buildZuFassung(node);
    buildSaldo(node);
    peZuFassung.put(0, peSaldo);
    peZuFassung.down(peSaldo.getHeight());
    if (checkVorschub(peSeite, peFuss.getHeight() + peZuFassung.getHeight(), 0)) {
      finalizePage();
      initializePage(1, "", "", "", "");
    }
    peSeite.put(0, peZuFassung);
    peSeite.down(peZuFassung.getHeight());

    finalizePage();
  }

  public void print_EPLAN_ZuFassung(B2InfoNode node) throws Exception {

    // Builds one summary row: the Einzelplan key line with the saldo block below it, placed after
    // a page check; the page stays open for the next row or the total.
    buildSaldo(node);
    buildEPLANSaldo(node);

    peEPLANSaldo.put(0, peSaldo);
    peEPLANSaldo.down(peSaldo.getHeight());
    if (checkVorschub(peSeite, peFuss.getHeight() + peEPLANSaldo.getHeight(), 0)) {
      finalizePage();
      initializePage(1, "", "", "", "");
    }
    peSeite.put(0, peEPLANSaldo);
    peSeite.down(peEPLANSaldo.getHeight());

  }

  // Salden-Spalten
  public void print_ABSNT_Salden(B2InfoNode node) throws Exception {

    // Same pattern one level lower: Abschnitt key line plus saldo block, checked against the
    // footer before placing.
    buildSaldo(node);
    buildABSNTSaldo(node);
    peABSNTSaldo.put(0, peSaldo);
    peABSNTSaldo.down(peSaldo.getHeight());
    if (checkVorschub(peSeite, peFuss.getHeight() + peABSNTSaldo.getHeight(), 0)) {
      finalizePage();
      initializePage(1, "", "", "", "");
    }
    peSeite.put(0, peABSNTSaldo);
    peSeite.down(peABSNTSaldo.getHeight());
  }

  public void buildZuFassungDeckblatt(B2InfoNode node) throws Exception {
    peZuFassungDeckblatt.initialize();
    // Visible only in print and with a node; in HTML or for null the element stays empty and
    // invisible, which initializeCoverPage and finalizeCoverPage test.
    peZuFassungDeckblatt.visible = (node != null && !this.isHtml);
    if (!peZuFassungDeckblatt.visible) return;

    peZuFassungDeckblatt.down(600);
    peZuFassungDeckblatt.put(0, 10, 19, node.getData("KOBEZ1"), 2);
    peZuFassungDeckblatt.down(100);
    peZuFassungDeckblatt.put(0, 10, 19, node.getData("KOBEZ2"), 2);
  }

  /**
   * Same pattern as buildZuFassungDeckblatt, showing the Einzelplan key and EPBEZ.
   */
  public void buildEinzelplanDeckblatt(B2InfoNode node) throws Exception {
    peEinzelplanDeckblatt.initialize();
    peEinzelplanDeckblatt.visible = (node != null && !this.isHtml);
    if (!peEinzelplanDeckblatt.visible) return; // Nur außerhalb von HTML gedruckt

    peEinzelplanDeckblatt.down(600);
    peEinzelplanDeckblatt.put(0, 10, 19, "Einzelplan " + node.getData("EPLAN"), 2);
    peEinzelplanDeckblatt.down(100);
    peEinzelplanDeckblatt.put(0, 10, 17, node.getData("EPBEZ"), 2);
  }

  public void buildUeberschrift(B2InfoNode node) throws Exception {
    peUeberschrift.initialize();
    peUeberschrift.visible = (node != null);
    if (!peUeberschrift.visible) return;

    peUeberschrift.put(0, 10, 15, node.getData("KOBEZ1") + " " + node.getData("KOBEZ2"), 2);
    // Adds the subtitle built for the current paper width; htmlHeadLine1 receives the same title
    // text for HTML output.
    peUeberschrift.put(0, createSubTitle(this.getPapierBreite()));

    htmlHeadLine1 = node.getData("KOBEZ1") + " " + node.getData("KOBEZ2");
  }

  public void buildZuFassungKopf(B2InfoNode node) throws Exception {
    peZuFassungKopf.initialize();
    peZuFassungKopf.visible = (node != null);
    if (!peZuFassungKopf.visible) return;

    // The heading starts one line down from the element top.
    peZuFassungKopf.newLine();
    peZuFassungKopf.put(0, 10, 10, "Zusammenfassung", 2);
  }

  public void buildSaldenKopf(B2InfoNode node) throws Exception {
    peSaldenKopf.initialize();
    peSaldenKopf.visible = (node != null);
    if (!peSaldenKopf.visible) return;

    peSaldenKopf.newLine();
    peSaldenKopf.put(0, 10, 10, "Salden der Abschnitte", 2);
  }

  public void buildEPLANKopf(B2InfoNode node) throws Exception {
    peEPLANKopf.initialize();
    peEPLANKopf.setVisible(node != null);
    if (!peEPLANKopf.isVisible()) return;

    // In HTML the cells get non-breaking spaces in place of key and description, so the header
    // keeps its row without repeating the values.
    if (this.isHtml) {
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

    if (this.isHtml) {
      // Link string 3@EPLAN@ABSNT@ABBEZ@ with the EPLAN taken from the parent node; it is built
      // only while createLink is set.
      peABSNTKopf.put(1, 1, 10, "&nbsp", 0, 0, this.createLink ? "3@"
          + node.getParent().getData("EPLAN") + "@" + node.getData("ABSNT") + "@"
          + node.getData("ABBEZ") + "@" : null);
      peABSNTKopf.put(3, 1, 10, "&nbsp", 0, 0, this.createLink ? "3@"
          + node.getParent().getData("EPLAN") + "@" + node.getData("ABSNT") + "@"
          + node.getData("ABBEZ") + "@" : null);
    } else {
      peABSNTKopf.put(1, 1, 10, node.getData("ABSNT"), 0, 0,
          this.createLink ? "3@" + node.getParent().getData("EPLAN") + "@"
              + node.getData("ABSNT") + "@" + node.getData("ABBEZ") + "@" : null);
      peABSNTKopf.put(3, 1, 10, node.getData("ABBEZ"), 0, 0,
          this.createLink ? "3@" + node.getParent().getData("EPLAN") + "@"
              + node.getData("ABSNT") + "@" + node.getData("ABBEZ") + "@" : null);
    }
  }

  public void buildUNTERABKopf(B2InfoNode node) throws Exception {
    peUNTERABKopf.initialize();
    peUNTERABKopf.setVisible(node != null);
    if (!peUNTERABKopf.isVisible()) return;

    if (this.isHtml) {
      peUNTERABKopf.put(1, 1, 10, "&nbsp;", 0);
      peUNTERABKopf.put(3, 1, 10, "&nbsp;", 0);
    } else {
      peUNTERABKopf.put(1, 1, 10, node.getData("UABSNT"), 0);
      peUNTERABKopf.put(3, 1, 10, node.getData("UABBEZ"), 0);
    }
  }

  public void buildGLIDERKopf(B2InfoNode node) throws Exception {
    peGLIDERKopf.initialize();
    peGLIDERKopf.setVisible(node != null);
    if (!peGLIDERKopf.isVisible()) return;

    if (this.isHtml) {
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

    // Link string 2@ROOT@EPLAN@EPBEZ@, the same values as the level-2 page data opened in
    // print_EPLAN.
    peEPLANSaldo.put(1, 1, 11, node.getData("EPLAN"), 0, 0,
        this.createLink ? "2@ROOT@" + node.getData("EPLAN") + "@" + node.getData("EPBEZ") + "@"
            : null);
    peEPLANSaldo.put(3, 1, 11, node.getData("EPBEZ"), 0, 0,
        this.createLink ? "2@ROOT@" + node.getData("EPLAN") + "@" + node.getData("EPBEZ") + "@"
            : null);
  }

  public void buildABSNTSaldo(B2InfoNode node) throws Exception {
    peABSNTSaldo.initialize();
    peABSNTSaldo.setVisible(node != null);
    if (!peABSNTSaldo.isVisible()) return;

    peABSNTSaldo.newLine();

    // Here the parent part is ROOT followed by the EPLAN, matching the level-3 page data opened in
    // print_GLIDER and print_UNTERAB.
    peABSNTSaldo.put(1, 1, 11, node.getData("ABSNT"), 0, 0,
        this.createLink ? "3@ROOT" + node.getParent().getData("EPLAN") + "@"
            + node.getData("ABSNT") + "@" + node.getData("ABBEZ") + "@" : null);
    peABSNTSaldo.put(3, 1, 11, node.getData("ABBEZ"), 0, 0,
        this.createLink ? "3@ROOT" + node.getParent().getData("EPLAN") + "@"
            + node.getData("ABSNT") + "@" + node.getData("ABBEZ") + "@" : null);

  }

  public void buildUNTERABSaldo(B2InfoNode node) throws Exception {
    peUNTERABSaldo.initialize();
    peUNTERABSaldo.setVisible(node != null);
    if (!peUNTERABSaldo.isVisible()) return;

    // Key line without links, one line below the group start.
    peUNTERABSaldo.newLine();
    peUNTERABSaldo.put(1, 1, 11, node.getData("UABSNT"), 0);
    peUNTERABSaldo.put(3, 1, 11, node.getData("UABBEZ"), 0);
  }

  public void buildGLIDERSaldo(B2InfoNode node) throws Exception {
    peGLIDERSaldo.initialize();
    peGLIDERSaldo.setVisible(node != null);
    if (!peGLIDERSaldo.isVisible()) return;

    peGLIDERSaldo.newLine();
    peGLIDERSaldo.put(1, 1, 11, node.getData("GLIDER"), 0);
    peGLIDERSaldo.put(3, 1, 11, node.getData("GLIBEZ"), 0);
  }

  public void buildZuFassung(B2InfoNode node) throws Exception {
    // Unlike the other builders it does not call initialize, so the Gesamt line is appended to the
    // group's current content, one and a quarter lines down.
    peZuFassung.newLine(1.25);
    peZuFassung.put(3, 1, 11, "G e s a m t", 0);
  }

  public void buildFuss(B2InfoNode node) throws Exception {
    peFuss.initialize();
    peFuss.visible = (node != null);
    // Returns with the element invisible for null; otherwise HTML gets a powered-by line, and
    // print gets a rule and the page number when withPageNr is set, else an empty but visible
    // footer.
    if (node == null) return;

    peFuss.down(20);
    if (isHtml) {
      peFuss
          .put(
              0,
              1,
              10,
              "powered by <a href=\"http://www.vendor.example/\" target=\"_top\"><i>seriebtf:javaPrint</i></a><br/>&nbsp;",
              0);
    } else {
      if (this.withPageNr == true) {
        peFuss.putHLine(0, 10, 3);
        peFuss.down(40);
        peFuss.put(0, 10, 10, pageNr, 2, 0);
      }
    }
  }

  /**
   * Hänge alle Saldenzeilen an
   *
   * @param node
   * @throws Exception
   */
  public void buildSaldo(B2InfoNode node) throws Exception {
    // Three rows at the group position: Einnahmen, Ausgaben and, below a rule under each amount,
    // Saldo. Column 9+2k shows BETRAG((k mod 3)+1)_(k/3+1) with the row's prefix; for example
    // column 21 is k=6, giving BETRAG1_3, and column 57 is k=24, giving BETRAG1_9.
    peSaldo.initialize();
    peSaldo.setVisible(node != null);
    if (!peSaldo.isVisible()) return;

    peSaldo.down(40);
    // Row labels sit in column 7, left of the first amount column.
    peSaldo.put(7, 1, 10, "Einnahmen", 0);
    peSaldo.put(9, 1, 10, node.getData("EIN_BETRAG1_1"), 1);
    peSaldo.put(11, 1, 10, node.getData("EIN_BETRAG2_1"), 1);
    peSaldo.put(13, 1, 10, node.getData("EIN_BETRAG3_1"), 1);
    peSaldo.put(15, 1, 10, node.getData("EIN_BETRAG1_2"), 1);
    peSaldo.put(17, 1, 10, node.getData("EIN_BETRAG2_2"), 1);
    peSaldo.put(19, 1, 10, node.getData("EIN_BETRAG3_2"), 1);
    peSaldo.put(21, 1, 10, node.getData("EIN_BETRAG1_3"), 1);
    peSaldo.put(23, 1, 10, node.getData("EIN_BETRAG2_3"), 1);
    peSaldo.put(25, 1, 10, node.getData("EIN_BETRAG3_3"), 1);
    peSaldo.put(27, 1, 10, node.getData("EIN_BETRAG1_4"), 1);
    peSaldo.put(29, 1, 10, node.getData("EIN_BETRAG2_4"), 1);
    peSaldo.put(31, 1, 10, node.getData("EIN_BETRAG3_4"), 1);
    peSaldo.put(33, 1, 10, node.getData("EIN_BETRAG1_5"), 1);
    peSaldo.put(35, 1, 10, node.getData("EIN_BETRAG2_5"), 1);
    peSaldo.put(37, 1, 10, node.getData("EIN_BETRAG3_5"), 1);
    peSaldo.put(39, 1, 10, node.getData("EIN_BETRAG1_6"), 1);
    peSaldo.put(41, 1, 10, node.getData("EIN_BETRAG2_6"), 1);
    peSaldo.put(43, 1, 10, node.getData("EIN_BETRAG3_6"), 1);
    peSaldo.put(45, 1, 10, node.getData("EIN_BETRAG1_7"), 1);
    peSaldo.put(47, 1, 10, node.getData("EIN_BETRAG2_7"), 1);
    peSaldo.put(49, 1, 10, node.getData("EIN_BETRAG3_7"), 1);
    peSaldo.put(51, 1, 10, node.getData("EIN_BETRAG1_8"), 1);
    peSaldo.put(53, 1, 10, node.getData("EIN_BETRAG2_8"), 1);
    peSaldo.put(55, 1, 10, node.getData("EIN_BETRAG3_8"), 1);
    peSaldo.put(57, 1, 10, node.getData("EIN_BETRAG1_9"), 1);

    peSaldo.down(40);
    peSaldo.put(7, 1, 10, "Ausgaben", 0);
    peSaldo.put(9, 1, 10, node.getData("AUS_BETRAG1_1"), 1);
    peSaldo.put(11, 1, 10, node.getData("AUS_BETRAG2_1"), 1);
    peSaldo.put(13, 1, 10, node.getData("AUS_BETRAG3_1"), 1);
    peSaldo.put(15, 1, 10, node.getData("AUS_BETRAG1_2"), 1);
    peSaldo.put(17, 1, 10, node.getData("AUS_BETRAG2_2"), 1);
    peSaldo.put(19, 1, 10, node.getData("AUS_BETRAG3_2"), 1);
    peSaldo.put(21, 1, 10, node.getData("AUS_BETRAG1_3"), 1);
    peSaldo.put(23, 1, 10, node.getData("AUS_BETRAG2_3"), 1);
    peSaldo.put(25, 1, 10, node.getData("AUS_BETRAG3_3"), 1);
    peSaldo.put(27, 1, 10, node.getData("AUS_BETRAG1_4"), 1);
    peSaldo.put(29, 1, 10, node.getData("AUS_BETRAG2_4"), 1);
    peSaldo.put(31, 1, 10, node.getData("AUS_BETRAG3_4"), 1);
    peSaldo.put(33, 1, 10, node.getData("AUS_BETRAG1_5"), 1);
    peSaldo.put(35, 1, 10, node.getData("AUS_BETRAG2_5"), 1);
    peSaldo.put(37, 1, 10, node.getData("AUS_BETRAG3_5"), 1);
    peSaldo.put(39, 1, 10, node.getData("AUS_BETRAG1_6"), 1);
    peSaldo.put(41, 1, 10, node.getData("AUS_BETRAG2_6"), 1);
    peSaldo.put(43, 1, 10, node.getData("AUS_BETRAG3_6"), 1);
    peSaldo.put(45, 1, 10, node.getData("AUS_BETRAG1_7"), 1);
    peSaldo.put(47, 1, 10, node.getData("AUS_BETRAG2_7"), 1);
    peSaldo.put(49, 1, 10, node.getData("AUS_BETRAG3_7"), 1);
    peSaldo.put(51, 1, 10, node.getData("AUS_BETRAG1_8"), 1);
    peSaldo.put(53, 1, 10, node.getData("AUS_BETRAG2_8"), 1);
    peSaldo.put(55, 1, 10, node.getData("AUS_BETRAG3_8"), 1);
    peSaldo.put(57, 1, 10, node.getData("AUS_BETRAG1_9"), 1);

    peSaldo.down(10);
    // Rules are drawn under all 25 amount columns before the Saldo row.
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

    peSaldo.down(40);
    peSaldo.put(7, 1, 10, "Saldo", 0);
    peSaldo.put(9, 1, 10, node.getData("SALDO_BETRAG1_1"), 1);
    peSaldo.put(11, 1, 10, node.getData("SALDO_BETRAG2_1"), 1);
    peSaldo.put(13, 1, 10, node.getData("SALDO_BETRAG3_1"), 1);
    peSaldo.put(15, 1, 10, node.getData("SALDO_BETRAG1_2"), 1);
    peSaldo.put(17, 1, 10, node.getData("SALDO_BETRAG2_2"), 1);
    peSaldo.put(19, 1, 10, node.getData("SALDO_BETRAG3_2"), 1);
    peSaldo.put(21, 1, 10, node.getData("SALDO_BETRAG1_3"), 1);
    peSaldo.put(23, 1, 10, node.getData("SALDO_BETRAG2_3"), 1);
    peSaldo.put(25, 1, 10, node.getData("SALDO_BETRAG3_3"), 1);
    peSaldo.put(27, 1, 10, node.getData("SALDO_BETRAG1_4"), 1);
    peSaldo.put(29, 1, 10, node.getData("SALDO_BETRAG2_4"), 1);
    peSaldo.put(31, 1, 10, node.getData("SALDO_BETRAG3_4"), 1);
    peSaldo.put(33, 1, 10, node.getData("SALDO_BETRAG1_5"), 1);
    peSaldo.put(35, 1, 10, node.getData("SALDO_BETRAG2_5"), 1);
    peSaldo.put(37, 1, 10, node.getData("SALDO_BETRAG3_5"), 1);
    peSaldo.put(39, 1, 10, node.getData("SALDO_BETRAG1_6"), 1);
    peSaldo.put(41, 1, 10, node.getData("SALDO_BETRAG2_6"), 1);
    peSaldo.put(43, 1, 10, node.getData("SALDO_BETRAG3_6"), 1);
    peSaldo.put(45, 1, 10, node.getData("SALDO_BETRAG1_7"), 1);
    peSaldo.put(47, 1, 10, node.getData("SALDO_BETRAG2_7"), 1);
    peSaldo.put(49, 1, 10, node.getData("SALDO_BETRAG3_7"), 1);
    peSaldo.put(51, 1, 10, node.getData("SALDO_BETRAG1_8"), 1);
    peSaldo.put(53, 1, 10, node.getData("SALDO_BETRAG2_8"), 1);
    peSaldo.put(55, 1, 10, node.getData("SALDO_BETRAG3_8"), 1);
    peSaldo.put(57, 1, 10, node.getData("SALDO_BETRAG1_9"), 1);

  }

  /*
   * Maßnahmenart, -nummer und -bezeichnung
   */
  public void buildMasNam(B2InfoNode node) throws Exception {
    peMasNam.initialize();
    peMasNam.setVisible(node != null);
    if (!peMasNam.isVisible()) return;

    peMasNam.put(1, 1, 11, node.getData("MASART"), 0);
    peMasNam.put(3, 1, 11, node.getData("MASNUM"), 0);
    peMasNam.put(5, 1, 11, node.getData("MASBEZ_1"), 0);
    // Second and third description lines are added only when the field exists and has content,
    // each 0.75 lines below the previous one.
    if (node.existField("MASBEZ_2") && node.isContentEmpty("MASBEZ_2") == false) {
      peMasNam.newLine(0.75);
      peMasNam.put(5, 1, 11, node.getData("MASBEZ_2"), 0);
    }
    if (node.existField("MASBEZ_3") && node.isContentEmpty("MASBEZ_3") == false) {
      peMasNam.newLine(0.75);
      peMasNam.put(5, 1, 11, node.getData("MASBEZ_3"), 0);
    }
    peMasNam.down(20);
  }

  public void buildEinAus(B2InfoNode node) throws Exception {
    peEinAus.initialize();
    peEinAus.setVisible(node != null);
    if (!peEinAus.isVisible()) return;

    peEinAus.down(20);
    // BETART must be E or A; any other value aborts printing with an exception, and a null value
    // would throw NullPointerException from equals.
    if (node.getData("BETART").equals("E")) {
      peEinAus.put(3, 1, 11, "E I N N A H M E N", 0);
    } else if (node.getData("BETART").equals("A")) {
      peEinAus.put(3, 1, 11, "A U S G A B E N", 0);
    } else {
      throw new Exception("UNBEKANNTE BETRAGSART!");
    }
  }

  public void buildSumEinAus(B2InfoNode node) throws Exception {

    peSumEinAus.initialize();
    peSumEinAus.setVisible(node != null);
    if (!peSumEinAus.isVisible()) return;

    // Rules first, then the sum line one line lower; unlike buildEinAus, any BETART other than E
    // is labelled Summe Ausgaben.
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

    peSumEinAus.newLine(1.0);
    if (node.getData("BETART").equals("E")) {
      peSumEinAus.put(1, 1, 11, "Summe Einnahmen", 0);
    } else {
      peSumEinAus.put(1, 1, 11, "Summe Ausgaben", 0);
    }

    peSumEinAus.put(9, 1, 10, node.getData("BETRAG1_1"), 1);
    peSumEinAus.put(11, 1, 10, node.getData("BETRAG2_1"), 1);
    peSumEinAus.put(13, 1, 10, node.getData("BETRAG3_1"), 1);
    peSumEinAus.put(15, 1, 10, node.getData("BETRAG1_2"), 1);
    peSumEinAus.put(17, 1, 10, node.getData("BETRAG2_2"), 1);
    peSumEinAus.put(19, 1, 10, node.getData("BETRAG3_2"), 1);
    peSumEinAus.put(21, 1, 10, node.getData("BETRAG1_3"), 1);
    peSumEinAus.put(23, 1, 10, node.getData("BETRAG2_3"), 1);
    peSumEinAus.put(25, 1, 10, node.getData("BETRAG3_3"), 1);
    peSumEinAus.put(27, 1, 10, node.getData("BETRAG1_4"), 1);
    peSumEinAus.put(29, 1, 10, node.getData("BETRAG2_4"), 1);
    peSumEinAus.put(31, 1, 10, node.getData("BETRAG3_4"), 1);
    peSumEinAus.put(33, 1, 10, node.getData("BETRAG1_5"), 1);
    peSumEinAus.put(35, 1, 10, node.getData("BETRAG2_5"), 1);
    peSumEinAus.put(37, 1, 10, node.getData("BETRAG3_5"), 1);
    peSumEinAus.put(39, 1, 10, node.getData("BETRAG1_6"), 1);
    peSumEinAus.put(41, 1, 10, node.getData("BETRAG2_6"), 1);
    peSumEinAus.put(43, 1, 10, node.getData("BETRAG3_6"), 1);
    peSumEinAus.put(45, 1, 10, node.getData("BETRAG1_7"), 1);
    peSumEinAus.put(47, 1, 10, node.getData("BETRAG2_7"), 1);
    peSumEinAus.put(49, 1, 10, node.getData("BETRAG3_7"), 1);
    peSumEinAus.put(51, 1, 10, node.getData("BETRAG1_8"), 1);
    peSumEinAus.put(53, 1, 10, node.getData("BETRAG2_8"), 1);
    peSumEinAus.put(55, 1, 10, node.getData("BETRAG3_8"), 1);
    peSumEinAus.put(57, 1, 10, node.getData("BETRAG1_9"), 1);

  }

  public void buildPostenKopf(B2InfoNode node) throws Exception {
    pePostenKopf.initialize();
    pePostenKopf.setVisible(node != null);
    if (!pePostenKopf.isVisible()) return;

    // The currency note and the top rule appear only in print.
    if (!this.isHtml) pePostenKopf.put(59, 1, 10, "Alle Beträge in Euro", 1);
    pePostenKopf.down(10);
    if (!this.isHtml) pePostenKopf.putHLine(0, 60, 3);

    // Registers vertical-line points under the key LINES at block boundaries; finalizePage draws
    // them with paintBox for the whole page. The inner boundaries of the planning-year blocks are
    // added after the year headings.
    pePostenKopf.setVPoint("LINES", 0, 1, 3, 0, 0);
    pePostenKopf.setVPoint("LINES", 8, 1, 3, 2, 0);
    pePostenKopf.setVPoint("LINES", 10, 1, 3, 2, 0);
    pePostenKopf.setVPoint("LINES", 12, 1, 3, 2, 0);
    pePostenKopf.setVPoint("LINES", 14, 1, 3, 2, 0);
    pePostenKopf.setVPoint("LINES", 20, 1, 3, 2, 0);
    pePostenKopf.setVPoint("LINES", 26, 1, 3, 2, 0);
    pePostenKopf.setVPoint("LINES", 32, 1, 3, 2, 0);
    pePostenKopf.setVPoint("LINES", 38, 1, 3, 2, 0);
    pePostenKopf.setVPoint("LINES", 44, 1, 3, 2, 0);
    pePostenKopf.setVPoint("LINES", 50, 1, 3, 2, 0);
    pePostenKopf.setVPoint("LINES", 56, 1, 3, 2, 0);
    pePostenKopf.setVPoint("LINES", 58, 1, 3, 2, 0);
    pePostenKopf.setVPoint("LINES", 59, 1, 3, 1, 0);

    pePostenKopf.down(40);
    pePostenKopf.put(9, 1, 10, "Gesamt", 2);
    pePostenKopf.put(11, 1, 10, "Bereitge-", 2);
    pePostenKopf.put(13, 1, 10, "Haushalts-", 2);
    // Year headings span six columns, one per planning block, with the year value taken from the
    // node.
    pePostenKopf.put(15, 6, 11, "HAUSHALTSPLANUNG " + node.getData("GJHHAN"), 2);
    pePostenKopf.put(21, 6, 11, "HAUSHALTSPLANUNG " + node.getData("GJHHAN1"), 2);
    pePostenKopf.put(27, 6, 11, "FINANZPLANUNG " + node.getData("GJFINP1"), 2);
    pePostenKopf.put(33, 6, 11, "FINANZPLANUNG " + node.getData("GJFINP2"), 2);
    pePostenKopf.put(39, 6, 11, "FINANZPLANUNG " + node.getData("GJFINP3"), 2);
    pePostenKopf.put(45, 6, 11, "FINANZPLANUNG " + node.getData("GJFINP4"), 2);
    pePostenKopf.put(51, 6, 11, "FINANZPLANUNG " + node.getData("GJFINP5"), 2);
    pePostenKopf.put(57, 1, 10, "Finanzplanung", 2);

    pePostenKopf.down(20);
    pePostenKopf.setVPoint("LINES", 16, 1, 3, 2, 0);
    pePostenKopf.setVPoint("LINES", 18, 1, 3, 2, 0);
    pePostenKopf.setVPoint("LINES", 22, 1, 3, 2, 0);
    pePostenKopf.setVPoint("LINES", 24, 1, 3, 2, 0);
    pePostenKopf.setVPoint("LINES", 28, 1, 3, 2, 0);
    pePostenKopf.setVPoint("LINES", 30, 1, 3, 2, 0);
    pePostenKopf.setVPoint("LINES", 34, 1, 3, 2, 0);
    pePostenKopf.setVPoint("LINES", 36, 1, 3, 2, 0);
    pePostenKopf.setVPoint("LINES", 40, 1, 3, 2, 0);
    pePostenKopf.setVPoint("LINES", 42, 1, 3, 2, 0);
    pePostenKopf.setVPoint("LINES", 46, 1, 3, 2, 0);
    pePostenKopf.setVPoint("LINES", 48, 1, 3, 2, 0);
    pePostenKopf.setVPoint("LINES", 52, 1, 3, 2, 0);
    pePostenKopf.setVPoint("LINES", 54, 1, 3, 2, 0);

    pePostenKopf.down(20);
    pePostenKopf.put(3, 1, 11, "Haushaltsstelle", 0);
    pePostenKopf.put(9, 1, 10, "Einnahmen/", 2);
    pePostenKopf.put(11, 1, 10, "stellt bis", 2);
    pePostenKopf.put(13, 1, 10, "ansatz", 2);
    pePostenKopf.put(15, 1, 10, "Ansatz", 2);
    pePostenKopf.put(17, 1, 10, "Veränderung", 2);
    pePostenKopf.put(19, 1, 10, "Ansatz", 2);
    pePostenKopf.put(21, 1, 10, "Ansatz", 2);
    pePostenKopf.put(23, 1, 10, "Veränderung", 2);
    pePostenKopf.put(25, 1, 10, "Ansatz", 2);
    pePostenKopf.put(27, 1, 10, "Ansatz", 2);
    pePostenKopf.put(29, 1, 10, "Veränderung", 2);
    pePostenKopf.put(31, 1, 10, "Ansatz", 2);
    pePostenKopf.put(33, 1, 10, "Ansatz", 2);
    pePostenKopf.put(35, 1, 10, "Veränderung", 2);
    pePostenKopf.put(37, 1, 10, "Ansatz", 2);
    pePostenKopf.put(39, 1, 10, "Ansatz", 2);
    pePostenKopf.put(41, 1, 10, "Veränderung", 2);
    pePostenKopf.put(43, 1, 10, "Ansatz", 2);
    pePostenKopf.put(45, 1, 10, "Ansatz", 2);
    pePostenKopf.put(47, 1, 10, "Veränderung", 2);
    pePostenKopf.put(49, 1, 10, "Ansatz", 2);
    pePostenKopf.put(51, 1, 10, "Ansatz", 2);
    pePostenKopf.put(53, 1, 10, "Veränderung", 2);
    pePostenKopf.put(55, 1, 10, "Ansatz", 2);
    // The last column heading joins FOLGEJ with the value of field 067.
    pePostenKopf.put(57, 1, 10, node.getData("FOLGEJ") + " " + node.getData("067"), 2);

    pePostenKopf.down(30);
    pePostenKopf.put(9, 1, 10, "Ausgaben", 2);
    pePostenKopf.put(11, 1, 10, node.getData("HHANVJ"), 2);
    pePostenKopf.put(13, 1, 10, node.getData("ABRECH"), 2);
    pePostenKopf.put(15, 1, 10, "alt", 2);
    pePostenKopf.put(19, 1, 10, "neu", 2);
    pePostenKopf.put(21, 1, 10, "alt", 2);
    pePostenKopf.put(25, 1, 10, "neu", 2);
    pePostenKopf.put(27, 1, 10, "alt", 2);
    pePostenKopf.put(31, 1, 10, "neu", 2);
    pePostenKopf.put(33, 1, 10, "alt", 2);
    pePostenKopf.put(37, 1, 10, "neu", 2);
    pePostenKopf.put(39, 1, 10, "alt", 2);
    pePostenKopf.put(43, 1, 10, "neu", 2);
    pePostenKopf.put(45, 1, 10, "alt", 2);
    pePostenKopf.put(49, 1, 10, "neu", 2);
    pePostenKopf.put(51, 1, 10, "alt", 2);
    pePostenKopf.put(55, 1, 10, "neu", 2);
    pePostenKopf.put(57, 1, 10, "Ansatz neu", 2);

    pePostenKopf.down(10);
    // Closing rule across all columns below the heading rows.
    pePostenKopf.putHLine(0, 60, 3);

    pePostenKopf.down(20);
    pePostenKopf.put(0, 1, 10, "", 0);

  }

  /**
   * Einzelne Zeile im Posten drucken. 1. Zeile: GRUPIE / BEZEIC_1 + Beträge, 2. Zeile: BEZEIC_2,
   * 3. Zeile: BEZEIC_3
   *
   * @param node Posten als Knoten
   */
  public void buildPosten(B2InfoNode node) throws Exception {
    pePosten.initialize();
    pePosten.setVisible(node != null);
    if (!pePosten.isVisible()) return;

    // In HTML the comments collected by this posting's TEXT children are copied into a new array
    // attached to the GRUPIE cell; the array keeps them after the list is cleared for the next
    // posting.
    if (this.isHtml) {
      String[] c = new String[this.comments.size()];
      this.comments.copyInto(c);
      pePosten.put(1, 1, 10, node.getData("GRUPIE"), 0, 0, null, c);
    } else {
      pePosten.put(1, 1, 10, node.getData("GRUPIE"), 0);
    }

    pePosten.put(3, 1, 10, node.getData("BEZEIC_1"), 0);
    // Amounts follow the same column mapping as buildSaldo, without a prefix.
    pePosten.put(9, 1, 10, node.getData("BETRAG1_1"), 1);
    pePosten.put(11, 1, 10, node.getData("BETRAG2_1"), 1);
    pePosten.put(13, 1, 10, node.getData("BETRAG3_1"), 1);
    pePosten.put(15, 1, 10, node.getData("BETRAG1_2"), 1);
    pePosten.put(17, 1, 10, node.getData("BETRAG2_2"), 1);
    pePosten.put(19, 1, 10, node.getData("BETRAG3_2"), 1);
    pePosten.put(21, 1, 10, node.getData("BETRAG1_3"), 1);
    pePosten.put(23, 1, 10, node.getData("BETRAG2_3"), 1);
    pePosten.put(25, 1, 10, node.getData("BETRAG3_3"), 1);
    pePosten.put(27, 1, 10, node.getData("BETRAG1_4"), 1);
    pePosten.put(29, 1, 10, node.getData("BETRAG2_4"), 1);
    pePosten.put(31, 1, 10, node.getData("BETRAG3_4"), 1);
    pePosten.put(33, 1, 10, node.getData("BETRAG1_5"), 1);
    pePosten.put(35, 1, 10, node.getData("BETRAG2_5"), 1);
    pePosten.put(37, 1, 10, node.getData("BETRAG3_5"), 1);
    pePosten.put(39, 1, 10, node.getData("BETRAG1_6"), 1);
    pePosten.put(41, 1, 10, node.getData("BETRAG2_6"), 1);
    pePosten.put(43, 1, 10, node.getData("BETRAG3_6"), 1);
    pePosten.put(45, 1, 10, node.getData("BETRAG1_7"), 1);
    pePosten.put(47, 1, 10, node.getData("BETRAG2_7"), 1);
    pePosten.put(49, 1, 10, node.getData("BETRAG3_7"), 1);
    pePosten.put(51, 1, 10, node.getData("BETRAG1_8"), 1);
    pePosten.put(53, 1, 10, node.getData("BETRAG2_8"), 1);
    pePosten.put(55, 1, 10, node.getData("BETRAG3_8"), 1);
    pePosten.put(57, 1, 10, node.getData("BETRAG1_9"), 1);

    // Description lines two and three are added only when present and non-empty, each 0.75 lines
    // lower.
    if (node.existField("BEZEIC_2") && node.isContentEmpty("BEZEIC_2") == false) {
      pePosten.newLine(0.75);
      pePosten.put(3, 1, 10, node.getData("BEZEIC_2"), 0);
    }
    if (node.existField("BEZEIC_3") && node.isContentEmpty("BEZEIC_3") == false) {
      pePosten.newLine(0.75);
      pePosten.put(3, 1, 10, node.getData("BEZEIC_3"), 0);
    }
  }

  public void buildText(B2InfoNode node) throws Exception {
    // In HTML the texts go to the comments list, with !tt and !/tt dropped; nothing is placed into
    // peText and the font and bracket state stay unchanged.
    if (this.isHtml) {
      String text = node.getData("TEXT1");
      if (!text.trim().equals("!tt") && !text.trim().equals("!/tt")) {
        // Ausgeben
        this.comments.add(text);
      }
      text = node.getData("TEXT2");
      if (!text.trim().equals("!tt") && !text.trim().equals("!/tt")) {
        // Ausgeben
        this.comments.add(text);
      }
      return;
    }

    // Print mode: a group line is placed when GRUPIE is non-empty and differs from the last
    // printed one; TEXT nodes with GRUPIE A, A, B give group lines for A and B only.
    String neuGrupie = node.getData("GRUPIE");
    String[] text = new String[2];
    text[0] = node.getData("TEXT1");
    text[1] = node.getData("TEXT2");

    if (neuGrupie.length() > 0 && grupie.equals(neuGrupie) == false) {
      this.grupie = neuGrupie;
      peText.newLine();
      peText.put(1, 1, this.erlTexteFont, this.grupie, 0);
    }

    /*
     * Steuer-Tags in TEXT1 oder TEXT2 erkennen: "!tt"/"!/tt" schalten die Schriftart um,
     * "!("/"!)" verhindern das Teilen des Textes. Tags werden nicht ausgedruckt
     */
    for (int i = 0; i < 2; i++) {
      // Tag lines are handled per text and blanked so they never print. Example: TEXT1 "!tt" and
      // TEXT2 "x" switch to font 20 and print x in that font.
      if (text[i].trim().equals("!tt")) {
        this.saveTextFont = this.erlTexteFont;
        this.erlTexteFont = 20;
        text[i] = "";
      } else if (text[i].trim().equals("!/tt")) {
        this.erlTexteFont = this.saveTextFont;
        text[i] = "";
      }
      if (text[i].trim().equals("!(")) {
        this.insideBracket = true;
        text[i] = "";
      } else if (text[i].trim().equals("!)")) {
        this.insideBracket = false;
        text[i] = "";
      }
    }

    // Format 0 joins both texts with a blank and trims: "A" and "" give "A"; nothing is placed
    // when both are empty.
    if (this.erlTexteFormat == 0) {
      /*
       * 1 durchgehender Text
       */
      if (text[0].length() > 0 || text[1].length() > 0) {
        peText.put(3, 1, this.erlTexteFont, (text[0] + " " + text[1]).trim(), 0);
        peText.setSplittable(!this.insideBracket);
        peText.newLine(0.75);
      }
    } else if (this.erlTexteFormat >= 1) {
      /* zeile 1 */
      if (text[0].trim().length() > 0) {
        // Format 1 and above place each non-blank text on its own line.
        peText.put(3, 1, this.erlTexteFont, text[0], 0);
        peText.setSplittable(!this.insideBracket);
        peText.newLine(0.75);
      }
      /* zeile 2 */
      if (text[1].trim().length() > 0) {
        peText.put(3, 1, this.erlTexteFont, text[1], 0);
        /*
         * Block kann geteilt werden; aber nicht, wenn Zeile 1 gefüllt ist
         */
        peText.setSplittable(!this.insideBracket && text[0].trim().length() <= 0);
        peText.newLine(0.75);
      }
    }
  }

  /**
   * Erstellt Kreisdiagramme der Einnahmen und Ausgaben je Einzelplan
   *
   * @param node
   * @throws Exception
   */
  public void buildPieUebersicht(B2InfoNode node) throws Exception {
    // isChart is set before the visibility test, so it stays set even when the chart is hidden.
    peChart.initialize();
    peChart.isChart = true;
    // Visible only with a node and when withCharts allows charts.
    peChart.visible = (node != null && this.withCharts());
    if (!peChart.visible) return;

    // Registers pieAnchor as a target on the current page.
    peChart.putTarget(this.pieAnchor, this.pageNumber);

    peChart.setHtmlBackgroundColor("#FFFFFF");
    peChart.setHtmlScaleFactor(0.65f); // Auf 65% beschränken

    // Totals in unscaled units; a slice gets its EPLAN label only when the child reaches 1% of the
    // total.
    long gesamtEinnahmen = ((B2DataElementDecimalItem) node.getItem("EIN_PLAWER1"))
        .getContentUnscaled();
    long gesamtAusgaben = ((B2DataElementDecimalItem) node.getItem("AUS_PLAWER1"))
        .getContentUnscaled();

    // A total of 250000 gives a threshold of 2500; integer division makes it 0 for totals below
    // 100, so then every slice is labelled.
    long lowEinnahmen = gesamtEinnahmen / 100; // Beschriftung nur ab 1%
    long lowAusgaben = gesamtAusgaben / 100;

    B2DataElementDecimalItem prozent = new B2DataElementDecimalItem(3, 1, 0);
    String s = "";
    long einnahmen, ausgaben;

    if (this.isHtml)
      peChart.newLine(0.5);
    else
      peChart.newLine(2.0);
    peChart.put(0, 5, 15, node.getData("KOBEZ2"), 2);
    peChart.newLine(1.5);

    DefaultPieDataset datasetEinn = new DefaultPieDataset();
    DefaultPieDataset datasetAusg = new DefaultPieDataset();

    for (Iterator i = node.iterator(); i.hasNext();) {
      B2InfoNode childNode = (B2InfoNode) i.next();

      einnahmen = ((B2DataElementDecimalItem) childNode.getItem("EIN_PLAWER2"))
          .getContentUnscaled();
      ausgaben = ((B2DataElementDecimalItem) childNode.getItem("AUS_PLAWER2")).getContentUnscaled();

      // s grows by one blank per child, labelled or not, so each unlabelled slice gets a distinct
      // key such as " " or "  "; Math.max keeps each slice value at least 1.
      s += " "; // KEY muss eindeutig sein!
      datasetEinn.setValue(einnahmen >= lowEinnahmen ? childNode.getData("EPLAN") : s, Math.max(
          einnahmen, 1));
      datasetAusg.setValue(ausgaben >= lowAusgaben ? childNode.getData("EPLAN") : s, Math.max(
          ausgaben, 1));
    }

    // Chart, caption and rule appear only for a positive total; the same test guards the
    // percentage lines, which divide by the total.
    if (gesamtEinnahmen > 0) {
      peChart.put(0, 2, 1100, datasetEinn);
    }

    if (gesamtAusgaben > 0) {
      peChart.put(3, 2, 1100, datasetAusg);
    }
    peChart.down(1120);

    if (gesamtEinnahmen > 0) {
      peChart.put(0, 1, 15, "Einnahmen " + node.getData("GJHHAN"), 0);
    }
    if (gesamtAusgaben > 0) {
      peChart.put(4, 1, 15, "Ausgaben " + node.getData("GJHHAN"), 1, -20);
    }
    peChart.newLine(1.0);
    if (gesamtEinnahmen > 0) peChart.putHLine(0, 2, 2);
    if (gesamtAusgaben > 0) peChart.putHLine(3, 2, 2);
    peChart.newLine(2.0);

    for (Iterator i = node.iterator(); i.hasNext();) {
      B2InfoNode childNode = (B2InfoNode) i.next();

      einnahmen = ((B2DataElementDecimalItem) childNode.getItem("EIN_PLAWER2"))
          .getContentUnscaled();
      ausgaben = ((B2DataElementDecimalItem) childNode.getItem("AUS_PLAWER2")).getContentUnscaled();

      if (gesamtEinnahmen > 0) {
        // Per-mille share stored unscaled in prozent and printed with a % sign: 2500 of 10000
        // gives 250. Descriptions are cut to 35 characters, so a 50-character EPBEZ keeps its
        // first 35.
        prozent.setContentUnscaled(einnahmen * 1000 / gesamtEinnahmen);
        peChart.put(0, 1, 11, prozent.toExternalString() + " %", 1);
        peChart.put(1, 1, 10, childNode.getData("EPLAN") + " - "
            + childNode.getData("EPBEZ").substring(0, Math.min(35, childNode.getData("EPBEZ").length())),
            0, 30);
      }

      if (gesamtAusgaben > 0) {
        prozent.setContentUnscaled(ausgaben * 1000 / gesamtAusgaben);
        peChart.put(3, 1, 11, prozent.toExternalString() + " %", 1);
        peChart.put(4, 1, 10, childNode.getData("EPLAN") + " - "
            + childNode.getData("EPBEZ").substring(0, Math.min(35, childNode.getData("EPBEZ").length())),
            0, 30);
      }
      peChart.newLine(1.0);
    }
  }

  /**
   * Bar-Chart für Einnahmen und Ausgaben innerhalb Einzelplan
   *
   * @param node
   * @throws Exception
   */
  public void buildEPlanChart(B2InfoNode node) throws Exception {
    // Same layout as buildPieUebersicht, but with bar datasets per Abschnitt and an axis limit
    // computed from the children.
    peChart.initialize();
    peChart.visible = (node != null && this.withCharts());
    if (!peChart.visible) return;

    peChart.setHtmlBackgroundColor("#FFFFFF");
    peChart.setHtmlScaleFactor(0.65f); // Auf 65% beschränken

    // Totals used only for the percentage lines below.
    long gesamtEinnahmen = ((B2DataElementDecimalItem) node.getItem("EIN_PLAWER1"))
        .getContentUnscaled();
    long gesamtAusgaben = ((B2DataElementDecimalItem) node.getItem("AUS_PLAWER1"))
        .getContentUnscaled();

    long maximum = 0;
    B2DataElementDecimalItem prozent = new B2DataElementDecimalItem(3, 1, 0);
    long ein_aktrec, aus_aktrec;
    long ein_plawer1, aus_plawer1;
    long ein_plawer2, aus_plawer2;
    long ein_plawer3, aus_plawer3;

    if (this.isHtml)
      peChart.newLine(0.5);
    else
      peChart.newLine(2.0);
    // HTML and print use different spacing before and after the title.
    peChart.put(0, 5, 15, "Einzelplan " + node.getData("EPLAN") + " : " + node.getData("EPBEZ"), 2);
    if (this.isHtml)
      peChart.newLine(2.0);
    else
      peChart.newLine(1.5);

    // One category per child ABSNT and four series: the result labelled with GJ2RECH and the years
    // GJ1HHAN, GJHHAN and GJHHAN1 from the parent node.
    DefaultCategoryDataset datasetEinn = new DefaultCategoryDataset();
    DefaultCategoryDataset datasetAusg = new DefaultCategoryDataset();

    for (Iterator i = node.iterator(); i.hasNext();) {
      B2InfoNode childNode = (B2InfoNode) i.next();

      ein_aktrec = ((B2DataElementDecimalItem) childNode.getItem("EIN_AKTREC")).getContentUnscaled();
      aus_aktrec = ((B2DataElementDecimalItem) childNode.getItem("AUS_AKTREC")).getContentUnscaled();
      ein_plawer1 = ((B2DataElementDecimalItem) childNode.getItem("EIN_PLAWER1"))
          .getContentUnscaled();
      aus_plawer1 = ((B2DataElementDecimalItem) childNode.getItem("AUS_PLAWER1"))
          .getContentUnscaled();
      ein_plawer2 = ((B2DataElementDecimalItem) childNode.getItem("EIN_PLAWER2"))
          .getContentUnscaled();
      aus_plawer2 = ((B2DataElementDecimalItem) childNode.getItem("AUS_PLAWER2"))
          .getContentUnscaled();
      ein_plawer3 = ((B2DataElementDecimalItem) childNode.getItem("EIN_PLAWER3"))
          .getContentUnscaled();
      aus_plawer3 = ((B2DataElementDecimalItem) childNode.getItem("AUS_PLAWER3"))
          .getContentUnscaled();

      // Werte in Tausend Euro
      datasetEinn.addValue(ein_aktrec / 100000, "Rechnungsergebnis " + node.getParent().getData("GJ2RECH"),
          childNode.getData("ABSNT"));
      datasetAusg.addValue(aus_aktrec / 100000, "Rechnungsergebnis " + node.getParent().getData("GJ2RECH"),
          childNode.getData("ABSNT"));

      // Plan values are divided by 1000 while the result values are divided by 100000, so AKTREC
      // carries a factor of 100 more; integer division truncates, e.g. 1234999 becomes 1234.
      datasetEinn.addValue(ein_plawer1 / 1000, node.getParent().getData("GJ1HHAN"), childNode
          .getData("ABSNT"));
      datasetAusg.addValue(aus_plawer1 / 1000, node.getParent().getData("GJ1HHAN"), childNode
          .getData("ABSNT"));

      datasetEinn.addValue(ein_plawer2 / 1000, node.getParent().getData("GJHHAN"), childNode
          .getData("ABSNT"));
      datasetAusg.addValue(aus_plawer2 / 1000, node.getParent().getData("GJHHAN"), childNode
          .getData("ABSNT"));

      datasetEinn.addValue(ein_plawer3 / 1000, node.getParent().getData("GJHHAN1"), childNode
          .getData("ABSNT"));
      datasetAusg.addValue(aus_plawer3 / 1000, node.getParent().getData("GJHHAN1"), childNode
          .getData("ABSNT"));

      // maximum compares AKTREC divided by 100 with the raw plan values, bringing both to one
      // scale before the division by 1000 below.
      maximum = Math.max(maximum, ein_aktrec / 100);
      maximum = Math.max(maximum, aus_aktrec / 100);

      maximum = Math.max(maximum, ein_plawer1);
      maximum = Math.max(maximum, aus_plawer1);
      maximum = Math.max(maximum, ein_plawer2);
      maximum = Math.max(maximum, aus_plawer2);
      maximum = Math.max(maximum, ein_plawer3);
      maximum = Math.max(maximum, aus_plawer3);
    }

    // Axis limit in the chart's units plus 10%: 5000000 becomes 5000 and then 5500; the division
    // is integral before the factor, so 5000999 gives 5500 as well.
    maximum = (long) ((maximum / 1000) * 1.1);

    /*
     * Eine Spalte pro Abschnitt
     */
    peChart.put(0, 2, 1100, datasetEinn, "Abschnitte", "HH-Ansatz (in Tausend Euro)", maximum);
    peChart.put(3, 2, 1100, datasetAusg, "Abschnitte", "HH-Ansatz (in Tausend Euro)", maximum);

    // Print adds one and a half lines of space before the captions; HTML does not.
    if (!this.isHtml) peChart.newLine(1.5);
    peChart.put(0, 1, 15, "Einnahmen", 0, 200);
    peChart.put(4, 1, 15, "Ausgaben", 1, -50);
    peChart.down(1120);
    peChart.putHLine(0, 2, 2);
    peChart.putHLine(3, 2, 2);
    peChart.newLine(2.0);

    // Prozentwerte ausgeben
    for (Iterator i = node.iterator(); i.hasNext();) {
      B2InfoNode childNode = (B2InfoNode) i.next();

      long einnahmen = ((B2DataElementDecimalItem) childNode.getItem("EIN_PLAWER2"))
          .getContentUnscaled();
      long ausgaben = ((B2DataElementDecimalItem) childNode.getItem("AUS_PLAWER2"))
          .getContentUnscaled();

      // Percentages as in buildPieUebersicht, shown only for a positive total; the Abschnitt
      // labels print for each child either way.
      if (gesamtEinnahmen > 0) {
        prozent.setContentUnscaled(einnahmen * 1000 / gesamtEinnahmen);
        peChart.put(0, 1, 11, prozent.toExternalString() + " %", 1);
      }

      peChart.put(1, 1, 10, childNode.getData("ABSNT") + " - "
          + childNode.getData("ABBEZ").substring(0, Math.min(35, childNode.getData("ABBEZ").length())), 0, 30);

      if (gesamtAusgaben > 0) {
        prozent.setContentUnscaled(ausgaben * 1000 / gesamtAusgaben);
        peChart.put(3, 1, 11, prozent.toExternalString() + " %", 1);
      }

      peChart.put(4, 1, 10, childNode.getData("ABSNT") + " - "
              + childNode.getData("ABBEZ").substring(0, Math.min(35, childNode.getData("ABBEZ").length())),
          0, 30);

      peChart.newLine(1.0);
    }
  }

  public void initializePage(int htmlLevel, String htmlParent, String htmlNode,
                             String htmlCbxText, String htmlButton) {
    /*
     * Seite initialisieren und alle sichtbaren Köpfe übernehmen
     */
    peSeite.initialize();
    // Starts an empty page; headers follow in fixed order: title, summary heading, Salden heading,
    // the four level headers and the posting header, each only when visible.
    peSeite.newLine();

    // Erläuterungstexte der vorigen Seite verwerfen
    peText.initialize();

    if (peUeberschrift.visible) {
      peSeite.put(0, peUeberschrift);
      // HTML page data is attached only while the title is visible.
      if (this.isHtml)
        peSeite.setHtmlData(htmlLevel, htmlParent, htmlNode, htmlCbxText, htmlButton);
      peSeite.down(peUeberschrift.getHeight());
    }
    if (peZuFassungKopf.visible) {
      peSeite.put(0, peZuFassungKopf);
      // The summary heading is followed by 40 extra units of space.
      peSeite.down(peZuFassungKopf.getHeight() + 40);
    }
    if (peSaldenKopf.visible) {
      peSeite.put(0, peSaldenKopf);
      peSeite.down(peSaldenKopf.getHeight());
    }
    if (peEPLANKopf.isVisible()) {
      peSeite.put(0, peEPLANKopf);
      // Level headers overlap by 10 units each, and the posting header is pulled up 30 units.
      peSeite.down(peEPLANKopf.getHeight() - 10);
    }
    if (peABSNTKopf.isVisible()) {
      peSeite.put(0, peABSNTKopf);
      peSeite.down(peABSNTKopf.getHeight() - 10);
    }
    if (peUNTERABKopf.isVisible()) {
      peSeite.put(0, peUNTERABKopf);
      peSeite.down(peUNTERABKopf.getHeight() - 10);
    }
    if (peGLIDERKopf.isVisible()) {
      peSeite.put(0, peGLIDERKopf);
      peSeite.down(peGLIDERKopf.getHeight() - 10);
    }
    if (pePostenKopf.isVisible()) {
      peSeite.down(-30);
      peSeite.put(0, pePostenKopf);
      peSeite.down(pePostenKopf.getHeight());
    }
  }

  /*
   * Erläuterungen und Fußzeile anhängen und die Seite sammeln
   */
  public void finalizePage() throws Exception {
    // Draws the vertical lines registered under LINES before the texts and the footer are added.
    peSeite.paintBox("LINES");
    if (peText.visible) {
      // enthält Grupie und Text, wurde schon gefüllt
      if (peText.getHeight() != 0) {
        // The heading Erläuterungen: is written only when texts exist; a visible but empty peText
        // adds nothing but its own height plus 20 units.
        peSeite.newLine(1.5);
        peSeite.getPaperElement(0)
            .put(0, 1, 11, "Erläuterungen:", 0);
        peSeite.newLine();
        peSeite.put(0, 1, 11, "", 0);
      }

      // Format 2: peText is split at the space left above the footer and rebuilt from the two
      // parts, the first at column 1 and, after setPosition(0), the second at column 5. Example:
      // usable height 2800, page 2300 and footer 100 give a split height of 400.
      if (this.erlTexteFormat == 2) {
        B2PaperElement[] peSplitText =
            peText.split(erlTexteFormat, this.getNutzHoehe() - peSeite.getHeight()
                - peFuss.getHeight());
        peText.initialize();
        peText.put(1, peSplitText[0]);
        peText.setPosition(0);
        peText.put(5, peSplitText[1]);
      }

      peSeite.getPaperElement(0).put(0, peText);
      peSeite.down(peText.getHeight() + 20);
    }

    // In print the page is padded so the footer ends at the usable height: usable 2800, page 2000
    // and footer 100 move down 700. HTML pages are not padded.
    if (this.isHtml == false)
      peSeite.down(this.getNutzHoehe() - peSeite.getHeight() - peFuss.getHeight());
    if (this.peFuss.visible) peSeite.put(0, peFuss);
    // The finished page is handed to collectPage; the caller opens the next page with
    // initializePage.
    collectPage(peSeite);
  }

  public void initializeCoverPage() {
    // Starts a fresh page holding only the cover elements that are visible.
    peSeite.initialize();
    peSeite.newLine();

    if (peZuFassungDeckblatt.visible) {
      peSeite.put(0, peZuFassungDeckblatt);
      peSeite.down(peZuFassungDeckblatt.getHeight() + 20);

      // The error element sits at the bottom of the summary cover, padded down by usable height
      // minus page height minus its own height.
      B2PaperElement peErrors = this.createErrorPaperElement(5, getPapierBreite());
      peSeite.down(this.getNutzHoehe() - peSeite.getHeight() - peErrors.getHeight());
      peSeite.put(0, peErrors);

      // When peSeite reports a single page, insertBlankPage is called without the even-page
      // condition and without footer.
      if (peSeite.getPageCount() == 1) {
        this.insertBlankPage(false, false);  // Leerseite OHNE Fußzeile
      }
    }
    if (peEinzelplanDeckblatt.visible) {
      // Before the Einzelplan cover a blank page with footer is inserted when the page number is
      // even; in HTML nothing is inserted.
      this.insertBlankPage(true, true);  // ggf. Leerseite mit Fußzeile
      peSeite.put(0, peEinzelplanDeckblatt);
      peSeite.down(peEinzelplanDeckblatt.getHeight() + 20);
    }
  }

  public void finalizeCoverPage() {
    // Both covers are invisible in HTML, so HTML output collects no cover page here.
    if (peEinzelplanDeckblatt.visible || peZuFassungDeckblatt.visible)
      this.collectPage(peSeite.getPaperElement(0));
  }

  public void initializeChartPage(boolean isPie) {
    peSeite.initialize();
    peSeite.newLine();

    if (peChart.visible) {

      // Pie pages always get the even-page check, other charts only when peSeite already spans
      // more than one page.
      if (isPie || peSeite.getPageCount() > 1)
        this.insertBlankPage(true, true);  // ggf. Leerseite mit Fußzeile

      peSeite.put(0, peChart);
      peSeite.down(peChart.getHeight() - 10);
    }
  }

  /**
   * HTML collects the chart element itself, print the assembled page holding it.
   */
  public void finalizeChartPage() {
    if (peChart.visible) {
      // Chart wird vom peChart direkt ausgegeben
      if (this.isHtml)
        this.collectPage(peChart);
      else
        this.collectPage(peSeite.getPaperElement(0));
    }
  }

  /**
   * Fügt eine Leerseite mit oder ohne Fußzeile ein
   *
   * @param onlyOdd    nur einfügen, wenn die aktuelle Seitennummer gerade ist
   * @param withFooter mit Fußzeile
   */
  private void insertBlankPage(boolean onlyOdd, boolean withFooter) {
    // Bei HTML keine Leerseiten
    if (this.isHtml)
      return;
    // The condition reduces to !onlyOdd or an even page number: with onlyOdd, page number 4
    // inserts a page and 5 does not. The collected page is whatever peSeite holds, padded with the
    // footer when requested, and peSeite is then restarted empty, so content placed before the
    // call ends up on that collected page.
    if (!onlyOdd || (onlyOdd && this.pageNumber % 2 == 0)) {

      if (withFooter && this.peFuss.visible) {
        peSeite.down(this.getNutzHoehe() - peSeite.getHeight() - peFuss.getHeight());
        peSeite.put(0, peFuss);
      }
      this.collectPage(peSeite.getPaperElement(0));
      peSeite.initialize();
      peSeite.newLine();
    }
  }

  /**
   * Height reserved in page checks: the split height of peText for the current format plus 140
   * when any text exists, else 0.
   */
  public int getErlTexteHeight() {
    // Höhe wird mit Raster gesplittet
    return peText.getHeight() > 0 ? peText.getSplittedHeight(this.erlTexteFormat) + 140 : 0;
  }

  /**
   * Bei HTML die berechnete Tabellenbreite, sonst die Papierbreite ohne Ränder
   */
  @Override
  public int getPapierBreite() {
    // Print width is the inherited paper width minus the left and right margins.
    if (this.isHtml)
      return this.papierBreite;
    else
      return super.getPapierBreite() - this.getRandLinks() - this.getRandRechts();
  }
}
