/*
 * Lays out and paints a multi-column plan report from a tree of B2InfoNode data, either as paper
 * pages or as one HTML page. preparePrint sizes the 40 table columns from the data and from which
 * year columns are used, creates the shared paper groups, prints a cover page and then passes the
 * root to printChilds. The print_ methods build their blocks into reusable groups (pePostenKopf,
 * pePosten, peSumme, peEPLANSumme) and place them on peSeite, breaking pages with initializePage
 * and finalizePage. The flags isHtml and isVerwaltung and the counter hhCount are shared across
 * these calls, so each build method depends on the order in which the print_ methods call it.
 */
package BradeVex.GPLANUA;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.javaPrint.B2InfoNode;
import de.ixnovo.javaPrint.B2PageNrContainer;
import de.ixnovo.javaPrint.B2PaperElement;
import de.ixnovo.javaPrint.PeColumns;
import de.ixnovo.javaPrint.PeGroup;

public class LayoutDef extends AnalyseDef {

  /**
   * Widths for the one-column elements: the page, its heading and its footer. The empty group and
   * fixed-column arrays go with them into PeColumns.createColumns.
   */
  private int[] col00 = new int[] { -1 };
  private int[] colGroup00 = new int[] { };
  private boolean[][] fixedCols00 = new boolean[][] { };
  private PeGroup peSeite;
  private B2PaperElement peUeberschrift;
  private B2PaperElement peFuss;

  private int[] col01 = new int[] { 1000, -1 };
  private B2PaperElement peDeckblatt;

  private boolean[][] fixedCols02 = new boolean[][] { { true, true, true, true, true, false } };
  /**
   * Start and end index pairs over col02: (0,4), (5,8), (9,12) and so on up to (33,38). The year
   * groups match the ranges that preparePrint passes to B2Utils.setZero when a year is unused.
   */
  private int[] colGroup02 = new int[] { 0, 4, 5, 8, 9, 12, 13, 16, 17, 20, 21,
      22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 38 };
  /**
   * Forty widths, indices 0 to 39, which are the column numbers used by every put, putHLine and
   * setVPoint below. Text is put at odd indices and vertical lines are set at even ones.
   * preparePrint widens entries in place, so the field keeps the widened values after the call.
   */
  private int[] col02 = new int[] { 10, 100, 20, -1, 20, 160, 20, 160, 20, 160, 20, 160, 20, 160,
      20, 160, 20, 160, 20, 160, 20, 160, 20, 160, 20, 160, 20, 160, 20, 160,
      20, 160, 20, 160, 20, 160, 20, 160, 20, 10 };

  private PeGroup pePostenKopf;
  protected PeGroup pePosten;
  protected PeGroup peSumme;
  protected PeGroup peEPLANSumme;
  private B2PageNrContainer pageNr = new B2PageNrContainer(this, "- Seite ", " -");
  /**
   * Set to the child count by print_GPLANUA and decremented by print_EPLAN, which uses it to
   * decide whether to close a page.
   */
  private int hhCount = 0;
   /**
    * Set by buildPostenKopf and read by buildPosten and buildSumme, so the column header must be
    * built before the rows and sums of each household.
    */
   boolean isVerwaltung = false;
  /**
   * Read only in HTML mode, where it stays -1 until preparePrint sets it from the first computed
   * column width.
   */
  private int papierBreite = -1;

  @Override
  public void preparePrint() throws Exception {
    fixedTop = -160;
    colTop = -98;
    colHeight = 50;
    colWidth = 260;

    // adjust text cols
    int[] maxLen = new int[25];
    // The 25 amount fields share one width: 16 times the longest of their maximum lengths, applied
    // to every amount column.
    maxLen[0] = root.getMaxLen("SPALTE01");
    maxLen[1] = root.getMaxLen("SPALTE02");
    maxLen[2] = root.getMaxLen("SPALTE03");
    maxLen[3] = root.getMaxLen("SPALTE04");
    maxLen[4] = root.getMaxLen("SPALTE05");
    maxLen[5] = root.getMaxLen("SPALTE06");
    maxLen[6] = root.getMaxLen("SPALTE05D");
    maxLen[7] = root.getMaxLen("SPALTE06D");
    maxLen[8] = root.getMaxLen("SPALTE07");
    maxLen[9] = root.getMaxLen("SPALTE08E");
    maxLen[10] = root.getMaxLen("SPALTE08A");
    maxLen[11] = root.getMaxLen("SPALTE09E");
    maxLen[12] = root.getMaxLen("SPALTE09A");
    maxLen[13] = root.getMaxLen("SPALTE10E");
    maxLen[14] = root.getMaxLen("SPALTE10A");
    maxLen[15] = root.getMaxLen("SPALTE11E");
    maxLen[16] = root.getMaxLen("SPALTE11A");
    maxLen[17] = root.getMaxLen("SPALTE12E");
    maxLen[18] = root.getMaxLen("SPALTE12A");
    maxLen[19] = root.getMaxLen("SPALTE13E");
    maxLen[20] = root.getMaxLen("SPALTE13A");
    maxLen[21] = root.getMaxLen("SPALTE14E");
    maxLen[22] = root.getMaxLen("SPALTE14A");
    maxLen[23] = root.getMaxLen("SPALTE15E");
    maxLen[24] = root.getMaxLen("SPALTE15A");
    // Example: if the longest amount text has 12 characters, maxWidth is 192, so each 160-wide
    // column from index 5 to 37 grows to 192. Shorter data leaves the columns at 160.
    final int maxWidth = 16 * B2Convert.max(maxLen);
    // The bound col02.length - 1 makes 37 the last index visited, so the narrow last column 39
    // keeps its width.
    for (int i = 5; i < (col02.length - 1); i = i + 2) {
      if (col02[i] < maxWidth) {
        col02[i] = maxWidth;
      }
    }
    final int maxWidth2 = 16 * root.getMaxLen("GLINUM");
    if (col02[1] < maxWidth2) {
      col02[1] = maxWidth2;
    }
    // Index 3 starts at -1, so any non-negative maxWidth3 replaces it with the width of the
    // longest BEZ_1.
    final int maxWidth3 = 16 * root.getMaxLen("BEZ_1");
    if (col02[3] < maxWidth3) {
      col02[3] = maxWidth3;
    }
    // An unused year or field sets its whole column group, separators included, to width zero,
    // using the same ranges as the colGroup02 pairs.
    if (!root.isColumnUsed("JAHR1")) {
      B2Utils.setZero(col02, 5, 8);
    }
    if (!root.isColumnUsed("JAHR2")) {
      B2Utils.setZero(col02, 9, 12);
    }
    if (!root.isColumnUsed("JAHR3")) {
      B2Utils.setZero(col02, 13, 16);
    }
    if (!root.isColumnUsed("JAHR4")) {
      B2Utils.setZero(col02, 17, 20);
    }
    if (!root.isColumnUsed("SPALTE07")) {
      B2Utils.setZero(col02, 21, 22);
    }
    if (!root.isColumnUsed("JAHR5")) {
      B2Utils.setZero(col02, 23, 24);
    }
    if (!root.isColumnUsed("JAHR6")) {
      B2Utils.setZero(col02, 25, 26);
    }
    if (!root.isColumnUsed("JAHR7")) {
      B2Utils.setZero(col02, 27, 28);
    }
    if (!root.isColumnUsed("JAHR8")) {
      B2Utils.setZero(col02, 29, 30);
    }
    if (!root.isColumnUsed("JAHR9")) {
      B2Utils.setZero(col02, 31, 32);
    }
    // The investment block 33 to 38 is dropped only when all six of its fields are unused.
    if (!root.isColumnUsed("SPALTE13E")
        && !root.isColumnUsed("SPALTE13A") && !root.isColumnUsed("SPALTE14E")
        && !root.isColumnUsed("SPALTE14A") && !root.isColumnUsed("SPALTE15E")
        && !root.isColumnUsed("SPALTE15A")) {
      B2Utils.setZero(col02, 33, 38);
    }
    

    // In HTML mode getPapierBreite still returns -1 at this point, because papierBreite is filled
    // only right after, from the first column's width. All later createColumns calls then receive
    // that width.
    final PeColumns[] peColumns02 = PeColumns.createColumns(col02, colGroup02, fixedCols02,
        getPapierBreite(), 1);
    // scale page to html (need papierBreite for the rest)
    if (isHtml) {
      papierBreite = peColumns02[0].getWidth();
    }
    // The four groups share peColumns02, so a column index means the same position in the header,
    // the rows and the sums.
    pePostenKopf = new PeGroup(this, peColumns02);
    pePosten = new PeGroup(this, peColumns02);
    peSumme = new PeGroup(this, peColumns02);
    peEPLANSumme = new PeGroup(this, peColumns02);

    @SuppressWarnings("unused")
    final PeColumns[] peColumns01 = PeColumns.createColumns(col01, colGroup00, fixedCols00,
        getPapierBreite(), peColumns02.length);
    final PeColumns[] peColumns00 = PeColumns.createColumns(col00, colGroup00, fixedCols00,
        getPapierBreite(), peColumns02.length);
    peSeite = new PeGroup(this, peColumns00);
    peUeberschrift = new B2PaperElement(this, col00);
    peFuss = new B2PaperElement(this, col00);
    peDeckblatt = new B2PaperElement(this, col01);

    root.compute();

    // pre-compute
    buildFuss(root);
    buildDeckblatt(root);

    // page 0
    initializeCoverPage();
    finalizeCoverPage();

    // destroy re-usable singular items
    buildDeckblatt(null);

    // pages itself
    printChilds(root);
  }

  /**
   * Sets hhCount, the heading and the column header before any child prints, because
   * initializePage, buildPosten and buildSumme read them. On paper the first page is opened by
   * print_EPLAN; in HTML one page is opened here, using the page number and HH_ART. The household
   * sum is built only after printChilds, because the children rebuild peSumme for their own sums.
   */
  public void print_GPLANUA(B2InfoNode node) throws Exception {
    hhCount = node.getChildCount();
    buildUeberschrift(node);
    buildPostenKopf(node);

    // new single page for html
    if (isHtml) {
      initializePage(1, "", pageNumber + "", node.getData("HH_ART"), "");
    }
    printChilds(node);
    buildSumme(node);

    // check überlauf inkl. footer und summe
    if (checkVorschub(peSeite, peFuss.getHeight() + peSumme.getHeight(), 1)) {
      finalizePage();
      initializePage(1, "", "", "", "");
    }

    // print sum
    peSeite.put(0, peSumme);
    peSeite.down(peSumme.getHeight());
    finalizePage();
  }

  /**
   * On paper each call opens a page, places its sum block and its children, and closes the page
   * unless it is the last child of the household.
   */
  public void print_EPLAN(B2InfoNode node) throws Exception {
    if (!isHtml) {
      // eplan has no page, so we must provide a partial page
      initializePage(1, "", "", "", "");
    }
    // peSumme holds this node's sum only until the children run, because print_ABSNT rebuilds it.
    // Placing it into peEPLANSumme before printChilds lets it be put on the page after the
    // children.
    buildSumme(node);

    // print sum
    peEPLANSumme.initialize();
    peEPLANSumme.put(0, peSumme);
    printChilds(node);
    peSeite.put(0, peEPLANSumme);
    peSeite.down(peEPLANSumme.getHeight());

    // Example with three children: hhCount drops to 2 and then 1, closing a page each time. On the
    // last call it reaches 0, and print_GPLANUA closes that page after adding the household sum.
    // In HTML no page is closed here; the next block is instead moved down by 150.
    if (--hhCount > 0 && !isHtml) {
      // when we are more as 1 than finalize print page
      finalizePage();
    } else {
      if (isHtml) {
        // not totally correct, but sufficient enough
        peSeite.down(150);
      }
    }
  }

  /**
   * The sum is built before the children, so print_POSTEN includes its height in each overflow
   * check. print_POSTEN does not rebuild peSumme, so it still holds this sum when it is placed
   * below the rows, followed by a 40-unit gap.
   */
  public void print_ABSNT(B2InfoNode node) throws Exception {
    // print sum of the unterabschnitt
    buildSumme(node);
    printChilds(node);
    peSeite.put(0, peSumme);
    peSeite.down(peSumme.getHeight() + 40);
  }

  public void print_POSTEN(B2InfoNode node) throws Exception {
    buildPosten(node);

    // check überlauf inkl. footer und summe
    if (checkVorschub(peSeite, peFuss.getHeight() + pePosten.getHeight() + peSumme.getHeight(), 1)) {
      finalizePage();
      initializePage(1, "", "", "", "");
    }

    // print posten
    peSeite.put(0, pePosten);
    peSeite.down(pePosten.getHeight());
  }

  /**
   * Builds the cover text block. Passing null, or running in HTML mode, leaves it empty and
   * invisible, and initializeCoverPage and finalizeCoverPage test that flag.
   */
  public void buildDeckblatt(B2InfoNode node) throws Exception {
    peDeckblatt.initialize();
    peDeckblatt.visible = (node != null) && !isHtml;
    if (!peDeckblatt.visible) {
      return;
    }
    peDeckblatt.down(600);
    peDeckblatt.put(0, 2, 19, "GESAMTPLAN 2", 2);
    peDeckblatt.down(100);
    peDeckblatt
        .put(0, 2, 17, "Zusammenfassung der Einnahmen, Ausgaben", 2);
    peDeckblatt.down(60);
    peDeckblatt
        .put(0, 2, 17, "und Ermächtigungen je Unterabschnitt", 2);
  }

  /**
   * Besides the two title lines, adds the subtitle created for the current paper width and sets
   * htmlHeadLine1 for HTML output.
   */
  public void buildUeberschrift(B2InfoNode node) throws Exception {
    peUeberschrift.initialize();
    peUeberschrift.visible = node != null;
    if (!peUeberschrift.visible) {
      return;
    }

    peUeberschrift.put(0, 1, 15, "GESAMTPLAN 2", 2);
    peUeberschrift.down(60);
    peUeberschrift.put(0, 1, 15,
        "Zusammenfassung der Einnahmen, Ausgaben und Ermächtigungen", 2);
    peUeberschrift.put(0, createSubTitle(getPapierBreite()));
    htmlHeadLine1 = "GESAMTPLAN 2";
  }

  /**
   * In HTML mode the footer is a credit line. On paper it is a rule plus the pageNr container, but
   * only when withPageNr is set; otherwise it holds just the 40-unit gap.
   */
  public void buildFuss(B2InfoNode node) throws Exception {
    peFuss.initialize();
    peFuss.visible = node != null;
    if (!peFuss.visible) {
      return;
    }

    peFuss.down(40);
    if (isHtml) {
      peFuss
          .put(
              0,
              1,
              10,
              "powered by <a href=\"http://www.printvendor.example/\" target=\"_top\"><i>seriebtf:javaPrint</i></a><br/>&nbsp;",
              0);
    } else if (withPageNr) {
      peFuss.putHLine(0, 1, 3);
      peFuss.newLine();
      peFuss.put(0, 1, 10, pageNr, 2, 0);
    }
  }

  public void buildPostenKopf(B2InfoNode node) throws Exception {
	  // Trimmed and compared ignoring case, so " verwaltungshaushalt " also matches. The result is
	  // kept in the field for the later buildPosten and buildSumme calls.
	  isVerwaltung = node.getData("HH_ART").trim().equalsIgnoreCase("VERWALTUNGSHAUSHALT");
    pePostenKopf.initialize();
    pePostenKopf.setVisible(node != null);
    if (!pePostenKopf.isVisible()) {
      return;
    }

    pePostenKopf.put(0, 1, 10, "Unterabschnitte " + node.getData("HH_ART"), 0);
    if (!isHtml) {
      pePostenKopf.put(39, 1, 10, "Alle Beträge in Euro", 1);
    }

    pePostenKopf.newLine(0.25);

    if (!isHtml) {
      pePostenKopf.putHLine(0, 40, 3);
    }
    // These points are collected in the LINES set, and finalizePage draws them with
    // paintBox("LINES").
    pePostenKopf.setVPoint("LINES", 0, 1, 3, 0, 0); // links
    pePostenKopf.setVPoint("LINES", 4, 1, 3, 2, 0); // 1 Gruppe links
    pePostenKopf.setVPoint("LINES", 8, 1, 3, 2, 0); // 1 Gruppe links
    pePostenKopf.setVPoint("LINES", 12, 1, 3, 2, 0); // 1 Gruppe links
    pePostenKopf.setVPoint("LINES", 16, 1, 3, 2, 0); // 1 Gruppe rechts

    pePostenKopf.setVPoint("LINES", 20, 1, 3, 2, 0); // erf Gruppe links
    pePostenKopf.setVPoint("LINES", 22, 1, 3, 2, 0); // FP
    pePostenKopf.setVPoint("LINES", 24, 1, 3, 2, 0); // FP
    pePostenKopf.setVPoint("LINES", 26, 1, 3, 2, 0); // FP
    pePostenKopf.setVPoint("LINES", 28, 1, 3, 2, 0); // FP
    pePostenKopf.setVPoint("LINES", 30, 1, 3, 2, 0); // FP
    pePostenKopf.setVPoint("LINES", 32, 1, 3, 2, 0); // FP
    // Without the investment columns, which a Verwaltungshaushalt does not fill (33 to 37), the
    // separator at 38 is left out.
    if(!isVerwaltung){
    	pePostenKopf.setVPoint("LINES", 38, 1, 3, 2, 0); // letzte
    }
    pePostenKopf.setVPoint("LINES", 39, 1, 3, 1, 0); // last (REFERENZ)

    // jahr1-4 + 9
    pePostenKopf.newLine(0.75);
    pePostenKopf.put(5, 3, 10, "Ergebnis Jahresrechnung", 2);
    pePostenKopf.put(9, 3, 10, "Haushaltsansatz", 2);
    pePostenKopf.put(13, 3, 10, "Haushaltsansatz", 2);
    pePostenKopf.put(17, 3, 10, "Haushaltsansatz", 2);
    if(isVerwaltung) pePostenKopf.put(21, 1, 10, "Bestell-", 2);
    else pePostenKopf.put(21, 1, 10, "Verplichtungs-", 2);
    pePostenKopf.put(23, 1, 10, "Finanzplanung", 2);
    pePostenKopf.put(25, 1, 10, "Finanzplanung", 2);
    pePostenKopf.put(27, 1, 10, "Finanzplanung", 2);
    pePostenKopf.put(29, 1, 10, "Finanzplanung", 2);
    pePostenKopf.put(31, 1, 10, "Finanzplanung", 2);
    if (!isVerwaltung) {
      pePostenKopf.put(33, 5, 10, "Investitionen und Investitionsförderungsmaßnahmen", 2);
    }

    // sub lines
    pePostenKopf.newLine(0.25);

    // sub lines
    if (!isVerwaltung) {
      pePostenKopf.setVPoint("LINES", 34, 1, 3, 2, 0);
      pePostenKopf.setVPoint("LINES", 36, 1, 3, 2, 0);
    }

    pePostenKopf.newLine(0.5);
    pePostenKopf.put(3, 3, 10, "Bezeichnung", 0);
    pePostenKopf.put(5, 3, 10, node.getData("JAHR1"), 2);
    pePostenKopf.put(9, 3, 10, node.getData("JAHR2"), 2);
    pePostenKopf.put(13, 3, 10, node.getData("JAHR3"), 2);
    pePostenKopf.put(17, 3, 10, node.getData("JAHR4"), 2);
    // verpflichtung
    pePostenKopf.put(21, 1, 10, "ermächtigung", 2);
    pePostenKopf.put(23, 1, 10, node.getData("JAHR5"), 2);
    pePostenKopf.put(25, 1, 10, node.getData("JAHR6"), 2);
    pePostenKopf.put(27, 1, 10, node.getData("JAHR7"), 2);
    pePostenKopf.put(29, 1, 10, node.getData("JAHR8"), 2);
    pePostenKopf.put(31, 1, 10, node.getData("JAHR9"), 2);
    // vermögen
    if (!isVerwaltung) {
      pePostenKopf.put(33, 1, 10, "Gesamtbedarf", 2);
      pePostenKopf.put(35, 1, 10, "bisher", 2);
      pePostenKopf.put(37, 1, 10, "spätere Jahre", 2);
    }

    // sub lines
    pePostenKopf.newLine(0.25);
    // The points at 6, 10, 14 and 18 mark the split between the Einnahmen and Ausgaben columns
    // within the four year groups.
    pePostenKopf.setVPoint("LINES", 6, 1, 3, 2, 0); // einnahmen gruppe 1
    pePostenKopf.setVPoint("LINES", 10, 1, 3, 2, 0); // einnahmen gruppe 2
    pePostenKopf.setVPoint("LINES", 14, 1, 3, 2, 0); // einnahmen gruppe 3
    pePostenKopf.setVPoint("LINES", 18, 1, 3, 2, 0); // einnahmen gruppe 4

    // einahmen / ausgaben
    pePostenKopf.newLine(0.5);
    pePostenKopf.put(5, 1, 10, "Einnahmen", 2);
    pePostenKopf.put(7, 1, 10, "Ausgaben", 2);
    pePostenKopf.put(9, 1, 10, "Einnahmen", 2);
    pePostenKopf.put(11, 1, 10, "Ausgaben", 2);
    pePostenKopf.put(13, 1, 10, "Einnahmen", 2);
    pePostenKopf.put(15, 1, 10, "Ausgaben", 2);
    pePostenKopf.put(17, 1, 10, "Einnahmen", 2);
    pePostenKopf.put(19, 1, 10, "Ausgaben", 2);

    pePostenKopf.put(23, 1, 10, "Ein./Ausg.", 2);
    pePostenKopf.put(25, 1, 10, "Ein./Ausg.", 2);
    pePostenKopf.put(27, 1, 10, "Ein./Ausg.", 2);
    pePostenKopf.put(29, 1, 10, "Ein./Ausg.", 2);
    pePostenKopf.put(31, 1, 10, "Ein./Ausg.", 2);

    if (!isVerwaltung) {
      pePostenKopf.put(33, 1, 10, "Ein./Ausg.", 2);
      pePostenKopf.put(35, 1, 10, "Ein./Ausg.", 2);
      pePostenKopf.put(37, 1, 10, "Ein./Ausg.", 2);
    }

    // clear previous sublines
    pePostenKopf.newLine(0.25);
    pePostenKopf.putHLine(0, 40, 3);
    if (isHtml) {
      pePostenKopf.newLine(1);
    }

    // force a new entry
    pePostenKopf.put(0, 1, 10, "", 0);
  }

  /**
   * Each row has two lines: the E fields of the planning years on the first and the A fields on
   * the second. BEZ_2 joins the second line and BEZ_3 adds a third, each only when the field
   * exists and is not empty.
   */
  public void buildPosten(B2InfoNode node) throws Exception {
    pePosten.initialize();
    pePosten.setVisible(node != null);
    if (!pePosten.isVisible()) {
      return;
    }

    // Column 1 holds the number and 3 the description. Columns 5 to 21 hold the year amounts, 23
    // to 31 the planning years, and 33 to 37 the investment figures, which are written only
    // outside a Verwaltungshaushalt.
    pePosten.put(1, 1, 10, node.getData("GLINUM"), 0);
    pePosten.put(3, 1, 10, node.getData("BEZ_1"), 0);
    pePosten.put(5, 1, 10, node.getData("SPALTE01"), 1);
    pePosten.put(7, 1, 10, node.getData("SPALTE02"), 1);
    pePosten.put(9, 1, 10, node.getData("SPALTE03"), 1);
    pePosten.put(11, 1, 10, node.getData("SPALTE04"), 1);
    pePosten.put(13, 1, 10, node.getData("SPALTE05"), 1);
    pePosten.put(15, 1, 10, node.getData("SPALTE06"), 1);
    pePosten.put(17, 1, 10, node.getData("SPALTE05D"), 1);
    pePosten.put(19, 1, 10, node.getData("SPALTE06D"), 1);
    pePosten.put(21, 1, 10, node.getData("SPALTE07"), 1);
    
    pePosten.put(23, 1, 10, node.getData("SPALTE08E"), 1);
    pePosten.put(25, 1, 10, node.getData("SPALTE09E"), 1);
    pePosten.put(27, 1, 10, node.getData("SPALTE10E"), 1);
    pePosten.put(29, 1, 10, node.getData("SPALTE11E"), 1);
    pePosten.put(31, 1, 10, node.getData("SPALTE12E"), 1);
    
    if (!isVerwaltung) {
      	pePosten.put(33, 1, 10, node.getData("SPALTE13E"), 1);
        pePosten.put(35, 1, 10, node.getData("SPALTE14E"), 1);
        pePosten.put(37, 1, 10, node.getData("SPALTE15E"), 1);
    }

    pePosten.newLine(0.75);
    if(node.existField("BEZ_2") && !node.isContentEmpty("BEZ_2")) {
	    pePosten.put(3, 1, 10, node.getData("BEZ_2"), 0);
    } 
    
    pePosten.put(23, 1, 10, node.getData("SPALTE08A"), 1);
    pePosten.put(25, 1, 10, node.getData("SPALTE09A"), 1);
    pePosten.put(27, 1, 10, node.getData("SPALTE10A"), 1);
    pePosten.put(29, 1, 10, node.getData("SPALTE11A"), 1);
    pePosten.put(31, 1, 10, node.getData("SPALTE12A"), 1);
    if (!isVerwaltung) {
   	  	pePosten.put(33, 1, 10, node.getData("SPALTE13A"), 1);
        pePosten.put(35, 1, 10, node.getData("SPALTE14A"), 1);
        pePosten.put(37, 1, 10, node.getData("SPALTE15A"), 1);
    }
    
    if(node.existField("BEZ_3") && !node.isContentEmpty("BEZ_3")) {
    	pePosten.newLine(0.75);
    	pePosten.put(3, 1, 10, node.getData("BEZ_3"), 0);
    }

    // force a new entry
    pePosten.put(0, 1, 10, "", 0);
  }

  /**
   * The node ID's type chooses what is written in columns 1 and 3. For any type other than 1, 2 or
   * 3 only the amounts are written. This method reads isVerwaltung, so buildPostenKopf must have
   * run for the current household.
   */
  public void buildSumme(B2InfoNode node) throws Exception {
    peSumme.initialize();
    peSumme.setVisible(node != null);
    if (!peSumme.isVisible()) {
      return;
    }

    // summen linie
    peSumme.down(-30);
    peSumme.putHLine(5, 1, 3);
    peSumme.putHLine(7, 1, 3);
    peSumme.putHLine(9, 1, 3);
    peSumme.putHLine(11, 1, 3);
    peSumme.putHLine(13, 1, 3);
    peSumme.putHLine(15, 1, 3);
    peSumme.putHLine(17, 1, 3);
    peSumme.putHLine(19, 1, 3);
    peSumme.putHLine(21, 1, 3);
    peSumme.putHLine(23, 1, 3);
    peSumme.putHLine(25, 1, 3);
    peSumme.putHLine(27, 1, 3);
    peSumme.putHLine(29, 1, 3);
    peSumme.putHLine(31, 1, 3);
    if (!isVerwaltung) {
      peSumme.putHLine(33, 1, 3);
      peSumme.putHLine(35, 1, 3);
      peSumme.putHLine(37, 1, 3);
    }

    // summe
    peSumme.down(40);
    final int type = node.getID().getType();
    if (type == 1) {
      // HH summe
      if(isVerwaltung) peSumme.put(3, 1, 11, "Verwaltungshaushalt Gesamt:", 0);
      else peSumme.put(3, 1, 11, "Vermögenshaushalt Gesamt:", 0);
    } else if (type == 2) {
      // eplan summe
      peSumme.put(1, 1, 11, node.getData("EPLAN"), 0);
      peSumme.put(3, 1, 11, node.getData("BEZ_1"), 0);
    } else if (type == 3) {
      // unterabschnitt summe
      peSumme.put(1, 1, 11, node.getData("ABSNT"), 0);
      peSumme.put(3, 1, 11, node.getData("BEZ_1"), 0);
    }
    peSumme.put(5, 1, 11, node.getData("SPALTE01"), 1);
    peSumme.put(7, 1, 11, node.getData("SPALTE02"), 1);
    peSumme.put(9, 1, 11, node.getData("SPALTE03"), 1);
    peSumme.put(11, 1, 11, node.getData("SPALTE04"), 1);
    peSumme.put(13, 1, 11, node.getData("SPALTE05"), 1);
    peSumme.put(15, 1, 11, node.getData("SPALTE06"), 1);
    peSumme.put(17, 1, 11, node.getData("SPALTE05D"), 1);
    peSumme.put(19, 1, 11, node.getData("SPALTE06D"), 1);
    peSumme.put(21, 1, 11, node.getData("SPALTE07"), 1);
    // finanzplanung
    peSumme.put(23, 1, 11, node.getData("SPALTE08E"), 1);
    peSumme.put(25, 1, 11, node.getData("SPALTE09E"), 1);
    peSumme.put(27, 1, 11, node.getData("SPALTE10E"), 1);
    peSumme.put(29, 1, 11, node.getData("SPALTE11E"), 1);
    peSumme.put(31, 1, 11, node.getData("SPALTE12E"), 1);
    // vermögen
    if (!isVerwaltung) {
      peSumme.put(33, 1, 11, node.getData("SPALTE13E"), 1);
      peSumme.put(35, 1, 11, node.getData("SPALTE14E"), 1);
      peSumme.put(37, 1, 11, node.getData("SPALTE15E"), 1);
    }

    // zweite summen zeile
    peSumme.newLine(0.75);
    if (type == 2 || type == 3) {
      // Unlike buildPosten, this writes BEZ_2 whenever the field exists, even if its content is
      // empty.
      if (node.existField("BEZ_2")) {
        peSumme.put(3, 1, 11, node.getData("BEZ_2"), 0);
      }
    }
    // finanzplanung
    peSumme.put(23, 1, 11, node.getData("SPALTE08A"), 1);
    peSumme.put(25, 1, 11, node.getData("SPALTE09A"), 1);
    peSumme.put(27, 1, 11, node.getData("SPALTE10A"), 1);
    peSumme.put(29, 1, 11, node.getData("SPALTE11A"), 1);
    peSumme.put(31, 1, 11, node.getData("SPALTE12A"), 1);
    // vermögen
    if (!isVerwaltung) {
      peSumme.put(33, 1, 11, node.getData("SPALTE13A"), 1);
      peSumme.put(35, 1, 11, node.getData("SPALTE14A"), 1);
      peSumme.put(37, 1, 11, node.getData("SPALTE15A"), 1);
    }
  }

  /**
   * Start a new page.
   */
  public void initializePage(int htmlLevel, String htmlParent, String htmlNode, String htmlCbxText,
      String htmlButton) {

    // new page
    peSeite.initialize();
    peSeite.newLine();

    // add heading
    if (peUeberschrift.visible) {
      // The HTML arguments are used only in HTML mode and only when the heading is visible. The
      // heading and the column header are each added only if visible.
      peSeite.put(0, peUeberschrift);
      if (isHtml) {
        peSeite.setHtmlData(htmlLevel, htmlParent, htmlNode, htmlCbxText, htmlButton);
      }
      peSeite.down(peUeberschrift.getHeight());
    }

    // add field captions
    if (pePostenKopf.isVisible()) {
      peSeite.put(0, pePostenKopf);
      peSeite.down(pePostenKopf.getHeight());
    }
  }

  /**
   * Finish a page.
   * @throws Exception
   */
  public void finalizePage() throws Exception {

    // Draws the vertical lines from the LINES points collected on this page before the footer is
    // placed.
    peSeite.paintBox("LINES");

    // fuss nach unten setzen
    if (!isHtml) {
      // On paper the footer is pushed to the bottom. For example, with a usable height of 2700,
      // content of 2000 and a footer of 100, the page moves down 600.
      peSeite.down(getNutzHoehe() - peSeite.getHeight() - peFuss.getHeight());
    }

    // jetzt fuss setzen
    if (peFuss.visible) {
      peSeite.put(0, peFuss);
    }

    // am Ende der Seite abspeichern
    collectPage(peSeite);
  }

  /**
   * Places the cover and then pushes the error block to the bottom of the page, using the same
   * arithmetic as finalizePage. Nothing is placed when the cover is invisible.
   */
  public void initializeCoverPage() {
    // new page
    peSeite.initialize();
    peSeite.newLine();

    // add titlepage
    if (peDeckblatt.visible) {
      peSeite.put(0, peDeckblatt);
      peSeite.down(peDeckblatt.getHeight() + 20);

      B2PaperElement peErrors = createErrorPaperElement(5, getPapierBreite());
      peSeite.down(getNutzHoehe() - peSeite.getHeight() - peErrors.getHeight());

      peSeite.put(0, peErrors);
    }
  }

  public void finalizeCoverPage() {
    // add single page
    if (peDeckblatt.visible) {
      // Collects element 0 of peSeite rather than peSeite itself, and does so only when the cover
      // is visible.
      collectPage(peSeite.getPaperElement(0));
    }
  }
  
  /**
   * On paper the usable width is the base width minus the left and right margins. In HTML it is
   * the width taken from the first column in preparePrint, or -1 before that.
   */
  @Override
    public int getPapierBreite() {
    if (isHtml) {
      return papierBreite;
    }
    return super.getPapierBreite() - getRandLinks() - getRandRechts();
  }
  
  
}
