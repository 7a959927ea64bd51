/*
 * Lays out a report as printed pages or HTML: a cover page, a page header, a column header, data
 * rows with two text columns and four amount pairs, and a footer. preparePrint sizes the columns
 * from the root node's data, builds the shared paper elements and the footer, then walks the tree.
 * print_GUHHEDA produces the cover and the page frame, and each print_DATEN call adds one row to
 * peSeite, the page being filled. Page breaks depend on the glider/prevGlider pair and on the
 * remaining space. Pages are closed with finalizePage.
 */
package BradeVex.GUHHEDA;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.javaPrint.B2InfoNode;
import de.ixnovo.javaPrint.B2PageNrContainer;
import de.ixnovo.javaPrint.B2PaperElement;
import de.ixnovo.javaPrint.PeColumns;
import de.ixnovo.javaPrint.PeGroup;

import java.awt.Font;

public class LayoutDef extends AnalyseDef {

  // Qualifizierungen
  private int col00[] = { -1 };
  /**
   * Empty groups and fixed flags paired with col00 and col01, which build the page-wide elements.
   */
  private int colGroup00[] = new int[0];
  private boolean fixedCols00[][] = new boolean[0][0];

  private B2PageNrContainer pageNr;

  private PeGroup peSeite;
  private B2PaperElement peUeberschrift;
  private B2PaperElement peFuss;

  /**
   * Widths for the cover page element.
   */
  private int col01[] = { 1000, -1 };
  private B2PaperElement peDeckblatt;
  
  /**
   * Five flags, one for each of the five groups listed in colGroup02.
   */
  private boolean fixedCols02[][] = { { true, true, true, true, true } };
  /**
   * Start/end index pairs of col02: text 0-4, then one 4-column block (amount, spacer,
   * per-inhabitant value, spacer) for each of four years.
   */
  private int colGroup02[] = { 0, 4, 5, 8, 9, 12, 13, 16, 17, 20 };
  // der Text kann flexibel werden
  private int col02[] = { 10, 50, 20, 400, 20, 160, 20, 160, 20, 160, 20, 160, 20, 160, 20, 160, 20, 160, 20, 160, 20, 10 };
  /**
   * The column header and data rows share peColumns02, so their column positions line up.
   */
  private PeGroup peDATENKopf;
  protected PeGroup peDATEN;
  
  /**
   * The current row's TEXT11 value; print_DATEN compares it with prevGlider to decide group page
   * breaks.
   */
  String glider = "";
  String prevGlider = "";
  String titel1 = "";
  String titel2 = "";
  /**
   * 10 for normal rows, 11 for sum rows (IS_SUMME).
   */
  int fontNr = 10;
  boolean isSummeStart = false;
  boolean isSummeStop = false;
  /**
   * Holds the width of the first data column in HTML mode; -1 until preparePrint sets it.
   */
  private int papierBreite = -1;

  public LayoutDef() {
    super();
    pageNr = new B2PageNrContainer( this, "- Seite ", " -" );
  }

  /**
   * Ermittelt die Spaltenbreiten und baut die Seitenelemente auf, danach
   * werden die Knoten gedruckt.
   * 
   * @exception Exception
   */
  @Override
  public void preparePrint() throws Exception {
    // Spaltenkopf an den Spaltenanfang setzen
    fixedTop = -115;
    // Inherited layout fields, set before the columns are built.
    colTop = -65;
    colHeight = 50;
    colWidth = 340;
    // Ermittele die maximalen Breiten einiger Spalten, damit die
    // automatische Verteilung nich alles aufgrund kleiner Mehrbreitigkeit für
    // die Texte (Spalte 1 und 2) zur Indexierung freigibt!
    Font f = getFont(10);
    // compute() runs before the getMaxLen and isColumnUsed queries below, which read its results.
    root.compute();
    String fields[] = { "BETRAG11", "BETREW11", "BETRAG12", "BETREW12", "BETRAG13", "BETREW13",
        "BETRAG14", "BETREW14", "BETRAG21", "BETREW21", "BETRAG22", "BETREW22", "BETRAG23",
        "BETREW23", "BETRAG24", "BETREW24" };
    // Takes the widest of all sixteen amount fields, so every amount column gets the same width.
    int maxWidth = 0;
    for (int i = 0; i < fields.length; i++) {
      int len = root.getMaxLen(fields[i], f);
      if (maxWidth < len)
        maxWidth = len;
    }
    // Visits the odd indices 5, 7, …, 19, the amount and per-inhabitant columns; the spacers are
    // left alone. For example, with a maxWidth of 210 each of them grows from 160 to 210. Columns
    // never shrink.
    for (int i = 5; i < (col02.length - 1); i += 2)
      if (col02[i] < maxWidth)
        col02[i] = maxWidth;
    // eigentliche Texte nicht vergessen
    maxWidth = root.getMaxLen("TEXT11", f);
    // Widths only grow, so the defaults for columns 1 and 3 act as minimums.
    if (col02[1] < maxWidth)
      col02[1] = maxWidth;
    maxWidth = root.getMaxLen("TEXT12", f);
    if (col02[3] < maxWidth)
      col02[3] = maxWidth;
    // und nun destimmen, ob Spalten eventuell nicht benutzt werden
    if (!root.isColumnUsed("TEXT11"))
      B2Utils.setZero(col02, 1, 2);
    // Each range covers a text or year block together with its spacers; for example 5-8 is
    // BETRAG11 at 5, BETREW11 at 7 and spacers 6 and 8. A year block is dropped only when both of
    // its fields are unused.
    if (!root.isColumnUsed("TEXT12"))
      B2Utils.setZero(col02, 3, 4);
    if (!root.isColumnUsed("BETRAG11") && !root.isColumnUsed("BETREW11"))
      B2Utils.setZero(col02, 5, 8);
    if (!root.isColumnUsed("BETRAG12") && !root.isColumnUsed("BETREW12"))
      B2Utils.setZero(col02, 9, 12);
    if (!root.isColumnUsed("BETRAG13") && !root.isColumnUsed("BETREW13"))
      B2Utils.setZero(col02, 13, 16);
    if (!root.isColumnUsed("BETRAG14") && !root.isColumnUsed("BETREW14"))
      B2Utils.setZero(col02, 17, 20);
    // und Spaltendefinitionen erzeugen
    PeColumns[] peColumns02 = PeColumns.createColumns(col02, colGroup02, fixedCols02, getPapierBreite(), 1);
    // In HTML mode getPapierBreite() returns this field, so every later width request uses the
    // computed table width.
    if (isHtml) papierBreite = peColumns02[0].getWidth();
    peDATENKopf = new PeGroup(this, peColumns02);
    peDATEN = new PeGroup(this, peColumns02);
    PeColumns.createColumns(col01, colGroup00, fixedCols00, getPapierBreite(), peColumns02.length);
    // peColumns02.length is passed so the page-wide column spans all data columns.
    PeColumns[] peColumns00 = PeColumns.createColumns(col00, colGroup00, fixedCols00, getPapierBreite(), peColumns02.length);
    peSeite = new PeGroup(this, peColumns00);
    peUeberschrift = new B2PaperElement(this, col00);
    peFuss = new B2PaperElement(this, col00);
    peDeckblatt = new B2PaperElement(this, col01);
    // The footer is built before any rows, because print_DATEN and finalizePage read its height.
    buildFuss(root);
    printChilds(root);
  }

  /**
   * The cover is built, placed and collected, then buildDeckblatt(null) hides it so later pages do
   * not show it. buildUeberschrift must follow buildDeckblatt because it reads titel1.
   */
  public void print_GUHHEDA(B2InfoNode node) throws Exception {
    // Deckblatt
    buildDeckblatt(node);
    initializeCoverPage();
    finalizeCoverPage();
    buildDeckblatt(null);

    buildUeberschrift(node);
    buildDATENKopf(node);
    initializePage(1, "", "", "", "");
    printChilds(node);
    finalizePage();
  }
  
  public void print_DATEN(B2InfoNode node) throws Exception {
    // The row is built first so its height is known for the space check below.
    buildDATEN(node);
    // A group break happens only in print mode, when the new glider is one character long and the
    // previous one was set but does not start with it. For example, "12" then "3" breaks, while
    // "31" then "3" does not.
    if (!prevGlider.equals(glider)) {
      if (glider.length() == 1) {
        if (!prevGlider.equals("")) {
          if (!prevGlider.startsWith(glider)) {
            if (!isHtml) {
              finalizePage();
              initializePage(1, "", "", "", "");
            }
          }
        }
      }
      prevGlider = glider;
    }
    // A page break for lack of space is skipped when the next sibling has IS_SUMME, so the row
    // stays with the sum row that follows it.
    if (checkVorschub(peSeite, peFuss.getHeight() + peDATEN.getHeight(), 0)) {
      if (node.getNextSibling() != null) {
        if  (!node.getNextSibling().existField("IS_SUMME")) {
          finalizePage();
          initializePage(1, "", "", "", "");
        }
      }
    }
    peSeite.put(0, peDATEN);
    peSeite.down(peDATEN.getHeight());
  }


  /**
   * KOBEZ2 is split at its first space: "AB CD EF" gives titel1 "AB" and titel2 "CD EF". If there
   * is no space, titel1 is the whole value and titel2 keeps its earlier value. A null node leaves
   * both titles unchanged.
   */
  public void buildDeckblatt(B2InfoNode node) throws Exception {
    // hier.wird nun das Deckblatt eingerichtet
    if (node != null) {
      titel1 = node.getData("KOBEZ2");
      int idx = titel1.indexOf(" ");
      if (idx > 0) {
        titel1 = node.getData("KOBEZ2").substring(0, idx).trim();
        titel2 = node.getData("KOBEZ2").substring(idx).trim();
      }
    }
    peDeckblatt.initialize();
    // The cover is shown only in print output.
    peDeckblatt.visible = (node != null && !isHtml);
    if (peDeckblatt.visible) {
      peDeckblatt.down(600);
      peDeckblatt.put(0, 2, 19, node.getData("KOBEZ1") + " " + titel1, 2);
      peDeckblatt.down(140);
      if (titel2.length() > 0) {
        peDeckblatt.put(0, 2, 19, titel2 + " " + node.getData("HHJAHR"), 2);
        peDeckblatt.down(200);
      }
      if (node.existField("KOBEZ3") && !node.isContentEmpty("KOBEZ3")) {
        peDeckblatt.put(0, 2, 15, node.getData("KOBEZ3"), 2);
        peDeckblatt.down(100);
      }
      peDeckblatt.put(1, 1, 15, "Einwohnerzahl: " + node.getData("EINWOHN"),
          0);
    }
  }

  /**
   * Also sets htmlHeadLine1 to the same title text used in the header.
   */
  public void buildUeberschrift(B2InfoNode node) throws Exception {
    // und nun die Seite
    peUeberschrift.initialize();
    peUeberschrift.visible = node != null;
    if (peUeberschrift.visible) {
      peUeberschrift.put(0, 1, 15, node.getData("KOBEZ1") + " " + titel1, 2);
      peUeberschrift.put(0, createSubTitle(getPapierBreite()));
      htmlHeadLine1 = node.getData("KOBEZ1") + " " + titel1;
    }
  }

  public void buildFuss(B2InfoNode node) throws Exception {
    // Fußzeile
    peFuss.initialize();
    peFuss.visible = node != null;
    if (peFuss.visible) {
      peFuss.down(40);
      // HTML gets a link line; print gets a rule and the page number from pageNr, but only when
      // withPageNr is set.
      if (isHtml) {
        peFuss.put(0, 1, 10, "powered by <a href=\"http://www.vendor.example/\" target=\"_top\"" +
        		"><i>printsuite:javaPrint</i></a><br/>&nbsp;", 0);
      } else {
        if (withPageNr) {
          peFuss.putHLine(0, 1, 3);
          peFuss.newLine();
          peFuss.put(0, 1, 10, pageNr, 2, 0);
        }
      }
    }
  }
  
  /**
   * The anchors named LINES mark column borders for the vertical rules that finalizePage draws
   * with paintBox("LINES"). Headings at 5, 9, 13 and 17 span three columns over each
   * amount/per-inhabitant pair.
   */
  public void buildDATENKopf(B2InfoNode node) throws Exception {
    peDATENKopf.initialize();
    peDATENKopf.setVisible(node != null);
    if (peDATENKopf.isVisible()) {
      if (!isHtml) peDATENKopf.put(21, 1, 10, "Alle Beträge in Euro", 1);
      peDATENKopf.newLine(0.25);
      if (!isHtml) peDATENKopf.putHLine(0, 22, 3);
      peDATENKopf.setVPoint("LINES", 0, 1, 3, 0, 0);
      peDATENKopf.setVPoint("LINES", 4, 1, 3, 2, 0);
      peDATENKopf.setVPoint("LINES", 8, 1, 3, 2, 0);
      peDATENKopf.setVPoint("LINES", 12, 1, 3, 2, 0);
      peDATENKopf.setVPoint("LINES", 16, 1, 3, 2, 0);
      peDATENKopf.setVPoint("LINES", 20, 1, 3, 2, 0);
      peDATENKopf.setVPoint("LINES", 21, 1, 3, 1, 0);
      peDATENKopf.newLine(0.75);
      peDATENKopf.put(1, 1, 10, "Gruppen-", 0);
      peDATENKopf.put(3, 1, 10, "Bezeichnung Hauptgruppe,", 0);
      peDATENKopf.put(5, 3, 10, "Haushaltsansatz " + node.getData("GJHHAN1"), 
          2);
      peDATENKopf.put(9, 3, 10, "Haushaltsansatz " + node.getData("GJHHAN2"), 
          2);
      peDATENKopf.put(13, 3, 10, "Haushaltsansatz " + node.getData("GJHHAN3"), 
          2);
      peDATENKopf.put(17, 3, 10, "Ergebnis Jahresrechnung " + node.getData("GJHHAN4"), 
          2);
      peDATENKopf.newLine(0.25);
      peDATENKopf.setVPoint("LINES", 6, 1, 3, 2, 0);
      peDATENKopf.setVPoint("LINES", 10, 1, 3, 2, 0);
      peDATENKopf.setVPoint("LINES", 14, 1, 3, 2, 0);
      peDATENKopf.setVPoint("LINES", 18, 1, 3, 2, 0);
      peDATENKopf.newLine(0.5);
      peDATENKopf.put(1, 1, 10, "nummer", 0);
      peDATENKopf.put(3, 1, 10, "Gruppe und Untergruppe", 0);
      peDATENKopf.put(5, 1, 10, "absolut", 2);
      peDATENKopf.put(7, 1, 10, "Betrag/Einw.", 2);
      peDATENKopf.put(9, 1, 10, "absolut", 2);
      peDATENKopf.put(11, 1, 10, "Betrag/Einw.", 2);
      peDATENKopf.put(13, 1, 10, "absolut", 2);
      peDATENKopf.put(15, 1, 10, "Betrag/Einw.", 2);
      peDATENKopf.put(17, 1, 10, "absolut", 2);
      peDATENKopf.put(19, 1, 10, "Betrag/Einw.", 2);
      peDATENKopf.newLine(0.25);
      peDATENKopf.putHLine(0, 22, 3);
      peDATENKopf.put(0, 1, 10, "", 0);
    }
  }
  
  /**
   * A row has up to four text levels (TEXT11, TEXT21, TEXT31, TEXT41); only levels 1 and 2 carry
   * amounts.
   */
  public void buildDATEN(B2InfoNode node) throws Exception {
    peDATEN.initialize();
    peDATEN.setVisible(node != null);
    if (peDATEN.isVisible()) {
      glider = "";
      fontNr = 10;
      isSummeStart = false;
      isSummeStop = false;
      if (node.existField("TEXT11")) {
        glider = node.getData("TEXT11");
        String glibez = node.getData("TEXT12");
        // If IS_SUMME is present and TEXT12 starts with "SUMME", the row closes a sum block;
        // otherwise it opens one. Both use font 11.
        isSummeStart = node.existField("IS_SUMME") && !glibez.startsWith("SUMME");
        isSummeStop = node.existField("IS_SUMME") && glibez.startsWith("SUMME");
        if (isSummeStart || isSummeStop) fontNr = 11;
        // A sum opener gets extra space and no amounts.
        if (isSummeStart) peDATEN.newLine(0.7);
        peDATEN.put(1, 1, fontNr, glider, 0);
        peDATEN.put(3, 1, fontNr, glibez, 0);
        if (isSummeStop) {
          // Moves up 30 to draw rules over the eight value columns, then down 40, a net 10 below
          // the text.
          peDATEN.down(-30);
          peDATEN.putHLine(5, 1, 3);
          peDATEN.putHLine(7, 1, 3);
          peDATEN.putHLine(9, 1, 3);
          peDATEN.putHLine(11, 1, 3);
          peDATEN.putHLine(13, 1, 3);
          peDATEN.putHLine(15, 1, 3);
          peDATEN.putHLine(17, 1, 3);
          peDATEN.putHLine(19, 1, 3);
          peDATEN.down(40);
        }
        if (!isSummeStart) {
          peDATEN.put(5, 1, fontNr, node.getData("BETRAG11"), 1);
          peDATEN.put(7, 1, fontNr, node.getData("BETREW11"), 1);
          peDATEN.put(9, 1, fontNr, node.getData("BETRAG12"), 1);
          peDATEN.put(11, 1, fontNr, node.getData("BETREW12"), 1);
          peDATEN.put(13, 1, fontNr, node.getData("BETRAG13"), 1);
          peDATEN.put(15, 1, fontNr, node.getData("BETREW13"), 1);
          peDATEN.put(17, 1, fontNr, node.getData("BETRAG14"), 1);
          peDATEN.put(19, 1, fontNr, node.getData("BETREW14"), 1);
        }
      }
      if (node.existField("TEXT21")) {
        peDATEN.newLine(0.75);
        peDATEN.put(1, 1, fontNr, node.getData("TEXT21"), 0);
        peDATEN.put(3, 1, fontNr, node.getData("TEXT22"), 0);
        peDATEN.put(5, 1, fontNr, node.getData("BETRAG21"), 1);
        peDATEN.put(7, 1, fontNr, node.getData("BETREW21"), 1);
        peDATEN.put(9, 1, fontNr, node.getData("BETRAG22"), 1);
        peDATEN.put(11, 1, fontNr, node.getData("BETREW22"), 1);
        peDATEN.put(13, 1, fontNr, node.getData("BETRAG23"), 1);
        peDATEN.put(15, 1, fontNr, node.getData("BETREW23"), 1);
        peDATEN.put(17, 1, fontNr, node.getData("BETRAG24"), 1);
        peDATEN.put(19, 1, fontNr, node.getData("BETREW24"), 1);
      }
      // hier könnte man noch eine Darstellung für Gruppen33 und 44 einbauen
      if (node.existField("TEXT31")) {
        peDATEN.newLine(0.75);
        peDATEN.put(1, 1, fontNr, node.getData("TEXT31"), 0);
        peDATEN.put(3, 1, fontNr, node.getData("TEXT32"), 0);
      }
      if (node.existField("TEXT41")) {
        peDATEN.newLine(0.75);
        peDATEN.put(1, 1, fontNr, node.getData("TEXT41"), 0);
        peDATEN.put(3, 1, fontNr, node.getData("TEXT42"), 0);
      }
      if (isSummeStop) {
        if (!checkVorschub(peSeite, peFuss.getHeight() + peDATEN.getHeight(), 0)) {
        }
      }
    }
  }
  
  /**
   * The html* parameters are used only in HTML mode, for setHtmlData.
   */
  public void initializePage(int htmlLevel, String htmlParent, String htmlNode, String htmlCbxText, String htmlButton) {
    peSeite.initialize();
    peSeite.newLine();
    if (peUeberschrift.visible) {
      peSeite.put(0, peUeberschrift);
      if (isHtml) peSeite.setHtmlData(htmlLevel, htmlParent, htmlNode, htmlCbxText, htmlButton);
      peSeite.down(peUeberschrift.getHeight());
    }
    // nun den Spaltenkopf
    if (peDATENKopf.isVisible()) {
      peSeite.put(0, peDATENKopf);
      peSeite.down(peDATENKopf.getHeight());
    }
  }

  public void finalizePage() throws Exception {
    peSeite.paintBox("LINES");
    // In print mode the cursor moves to usable height minus the filled and footer heights, so the
    // footer sits at the page bottom.
    if (!isHtml) peSeite.down(getNutzHoehe() - peSeite.getHeight() - peFuss.getHeight());
    if (peFuss.visible) {
      peSeite.put(0, peFuss);
    }
    collectPage(peSeite);
  }

  public void initializeCoverPage() {
    peSeite.initialize();
    peSeite.newLine();
    if (peDeckblatt.visible) {
      peSeite.put(0, peDeckblatt);
      peSeite.down(peDeckblatt.getHeight() + 20);
      // soll pro Bereich 5 Fehler anzeigen
      B2PaperElement peErrors = createErrorPaperElement(5, getPapierBreite());
      peSeite.down(getNutzHoehe() - peSeite.getHeight() - peErrors.getHeight());
      peSeite.put(0, peErrors);
    }
  }

  public void finalizeCoverPage() {
    // Collects the element at index 0 of peSeite, and only when the cover is visible.
    if (peDeckblatt.visible) collectPage(peSeite.getPaperElement(0));
  }

  @Override
  public int getPapierBreite() {
    // In print mode the width is the base width minus the fixed 200 margins on each side.
    if (isHtml) 
      return papierBreite;
    else
      return super.getPapierBreite() - getRandLinks() - getRandRechts();
  }
  
  @Override
  public int getRandLinks() {
    if (isHtml) 
      return super.getRandLinks();
    else
      return 200;
  }

  @Override
  public int getRandRechts() {
    if (isHtml) 
      return super.getRandRechts();
    else
      return 200;
  }

}
