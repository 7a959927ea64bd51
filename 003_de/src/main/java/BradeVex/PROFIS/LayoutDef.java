/*
 * Lays out a multi-level budget report, both as paged print output and as HTML, from a tree of
 * B2InfoNode objects whose data fields hold codes, descriptions and amounts. preparePrint sizes
 * the detail columns from the widest values and zeroes the unused ones. It then creates one shared
 * element per row kind, builds the footer, and runs a summary pass over the root followed by a
 * detail pass. Each print_* method fills these shared elements through the build* methods, which
 * reset them or hide them when given null. The methods then place them on the page group peSeite.
 * Page breaks follow one pattern: ask checkVorschub whether footer plus block still fits, and if
 * not call finalizePage and then initializePage, which re-stacks every header element that is
 * still visible.
 */
package BradeVex.PROFIS;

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

import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * The element fields below are built once in preparePrint and refilled for each node, so a build
 * call always replaces what the previous node left. Inherited state such as root, properties,
 * isHtml, pageNumber, hasGLIDER and hasUNTERAB steers which branches run.
 */
public class LayoutDef extends AnalyseDef {

  /**
   * Column widths for the page group peSeite; it is combined with the empty group and fixed-column
   * tables that follow.
   */
  private int [] col00 = { -1 };
  private int [] colGroup00 = new int [0];
  private boolean [][] fixedCols00 = new boolean [0][0];
  /**
   * Page-level group that every section is put onto; initializePage and initializeCoverPage reset
   * it, and finalizePage hands it to collectPage.
   */
  private PeGroup peSeite;
  /**
   * Widths for the summary, saldo and heading rows. The saldo builders wrap descriptions to
   * B2Convert.sum(col01, 3, 5), and the Einzelplan cover wraps to B2Convert.sum(col01, 0, 10).
   */
  private int [] col01 = { 10, 100, 20, 100, 20, 430, 20, 140, 20, -1 };
  /**
   * Widths for the MASNAM row; buildMasNam wraps the measure description to col01a[5], which is
   * 450.
   */
  private int [] col01a = { 10, 20, 20, 140, 20, 450, 20, 140, 20, -1 };
  /**
   * Flag table passed with col01 to PeColumns.createColumns; it is used for all six col01 groups.
   */
  private boolean [][] fixedCols01 = {
        { true, true, true, true, true, true, true, true, false },
        { true, true, false, false, false, false, false, false, false },
        { true, true, true, true, true, true, true, true, false },
        { true, true, false, false, false, false, false, false, false } 
    };
  /**
   * Flag table passed with col01a when creating the columns for peMasNam.
   */
  private boolean [][] fixedCols01a = {
      { true, true, true, true, true, true, true, true, true, false },
      { true, true, true, true, true, false, false, false, true, false } 
  };
  private int [] colGroup01 = new int [0];
  /**
   * Headline element with the KOBEZ2 title and the subtitle; while it is visible, initializePage
   * puts it at the top of every page.
   */
  private B2PaperElement peUeberschrift;
  /**
   * "Zusammenfassung" heading, visible only while the summary pass has set it via
   * buildZuFassungKopf(node).
   */
  private B2PaperElement peZuFassungKopf;
  /**
   * "Salden der Abschnitte" heading, shown on the saldo pages that print_EPLAN opens after the
   * detail children.
   */
  private B2PaperElement peSaldenKopf;
  /**
   * Footer element built once in preparePrint; its height is part of every page-break check, and
   * finalizePage pins it to the bottom of the page.
   */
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
   * Widths of the 42 detail-grid columns. Odd indexes are the text and amount cells that the put
   * calls address (1, 3, 7, 9 to 41); even indexes are the 20-unit gaps between them, with 10 at
   * both edges. preparePrint only ever widens the amount columns here and zeroes unused ones.
   */
  private int [] col02 = {
        10, 100, 20, 100, 20, 430, 20, 140, 20, 140, 20, 140, 20, 140, 20, 140, 20, 140, 20, 140, 20, 120, 20, 140, 20, 160, 20, 160, 20, 160, 20, 140, 20, 140, 20, 140, 20, 140, 20, 140, 20, 10
    };
  /**
   * Flag table for col02. getHtmlWidth sums exactly the col02 entries whose flag in the first row
   * is true, which is indexes 0 to 8.
   */
  private boolean [][] fixedCols02 = {
        { true, true, true, true, true, true, true, true, true },
        { true, true, false, false, false, false, false, true, true },
        { true, true, true, true, true, true, true, true, true },
        { true, true, false, false, false, false, false, true, true } 
    };
  /**
   * Passed with col02 to PeColumns.createColumns as its group argument.
   */
  private int [] colGroup02 = { 0, 8, 9, 18, 19, 20, 21, 22, 23, 24, 25, 40 };
  /**
   * Column heading block of the detail grid. Its setVPoint marks under the key "LINES" are what
   * finalizePage's paintBox("LINES") draws.
   */
  private PeGroup pePostenKopf;
  /**
   * Sum row under an EINAUS block. It is built before the children are printed and placed after
   * them.
   */
  private PeGroup peSumEinAus;
  /**
   * One budget line (Posten); it is rebuilt per node and placed once per node.
   */
  private PeGroup pePosten;
  /**
   * Einnahmen/Ausgaben/Saldo block. buildSaldo fills it and the caller nests it into one of the
   * level saldo groups at column 0.
   */
  private PeGroup peSaldo;
  /**
   * Widths for the explanatory text elements; text goes to column 3, which is 1100 wide, and group
   * labels go to column 1.
   */
  private int [] col03 = { 1, 120, 10, 1100, 40, 1 };
  /**
   * Collects the printed explanatory texts of the current page; finalizePage puts it below the
   * grid under "Erläuterungen:".
   */
  private B2PaperElement peText;
  /**
   * Receives a measuring pass of the same texts so that getErlTexteHeight can reserve their height
   * before the Posten row is placed.
   */
  private B2PaperElement peTestText;
  /**
   * Widths for the level header rows: code in column 1 and description in column 3.
   */
  private int [] col04 = { 10, 100, 20, 160, 20 };
  private boolean [][] fixedCols04 = { { true, true, true, true, false } };
  private int [] colGroup04 = new int [0];
  private PeGroup peEPLANKopf;
  private PeGroup peGLIDERKopf;
  private PeGroup peABSNTKopf;
  private PeGroup peUNTERABKopf;
  /**
   * Chart page layout: the Einnahmen chart starts at column 0 and the Ausgaben chart at column 6,
   * each spanning 5 columns. Percentages go at 0/6, codes at 2/8, and descriptions at 4/10,
   * wrapped to col05[4] = 1000.
   */
  private int [] col05 = { 130, 10, 70, 0, 1000, 100, 130, 10, 70, 0, 1000 };
  private B2PaperElement peChart;
  /**
   * Page number text with its prefix and suffix; the print footer places it when withPageNr is
   * set.
   */
  private B2PageNrContainer pageNr = new B2PageNrContainer( this, "- Seite ", " -" );
  /**
   * When true, the ABSNT header and the saldo description cells pass the node as their last put
   * argument. print_EPLAN switches it on only for the saldo pass and turns it off again for the
   * EPLAN total.
   */
  private boolean createLink = false;
  /**
   * Set by print_ABSNT so that the first page opened below it, by UNTERAB or GLIDER, also records
   * a target for node.getParent(3). It is cleared after that first use.
   */
  private boolean firstGlider = false;
  /**
   * Last group label printed by buildText; a label is printed only when GRUPIE differs from this
   * value. print_POSTEN empties it per Posten and restores it after each measuring pass.
   */
  private String grupie = "";
  /**
   * Font codes for the TEXT1 and TEXT2 slots: 10 by default, 21 for both when the ErlTexte-Font
   * property is COURIER and while inside a "!tt" block.
   */
  private int[] erlTexteFont = new int[] {10, 10};
  /**
   * Text layout mode: 0 joins TEXT1 and TEXT2 into one line, 1 or more prints them as separate
   * lines, and exactly 2 also splits peText into two columns in finalizePage. A negative value
   * prints no text lines.
   */
  private int erlTexteFormat = 2;
  /**
   * Font to restore when a "!/tt" marker ends a table block; it is saved only on entering the
   * block, so repeated "!tt" markers keep the first saved font.
   */
  private int saveTextFont = 10;
  /**
   * True between "!(" and "!)" markers; each text line printed meanwhile is marked not splittable.
   */
  private boolean insideBracket = false;
  /**
   * Per-slot flag for being inside a "!tt" block. A marker in slot 0 is copied to slot 1, and at
   * the end of each node slot 1 is copied back to slot 0.
   */
  private boolean[] insideTable = new boolean[] {false, false};
  /**
   * In HTML mode buildText gathers the children's text lines here, and buildPosten attaches them
   * to the GRUPIE cell; print_POSTEN clears it before each Posten.
   */
  private Vector comments = new Vector();
  /**
   * Paper width for HTML output. It stays -1 until preparePrint reads it from the detail columns,
   * and getPapierBreite returns it as is in HTML mode.
   */
  private int papierBreite = -1;
  /**
   * True when any FINWER*_VE column is used; only then does the column heading get the "VE -
   * voraussichtlich fällig" line.
   */
  private boolean hasVE = false;


  /**
   * Entry point. It reads the text options, measures and adjusts col02, creates every element, and
   * then drives the two printing passes over root; every later method relies on the fields set
   * here.
   */
  @Override
  public void preparePrint( ) throws Exception {
    // get Parameter
    erlTexteFormat = Integer.valueOf(properties.getProperty("ErlTexte-Format", "0")).intValue();
    String fontName = properties.getProperty("ErlTexte-Font", "");
    // Only a COURIER font name (case and surrounding blanks ignored) changes the fonts; any other
    // value leaves both slots at 10.
    if (fontName.trim().equalsIgnoreCase("COURIER")) {
      erlTexteFont[0] = 21;
      erlTexteFont[1] = 21;
    }
    
    Font f = getFont(10);
    // root is computed and sorted before any column width is measured or any node is printed.
    root.compute();
    root.sort();
    
    // The widest formatted value among these amount fields becomes the common minimum width of the
    // six amount columns, so all of them line up.
    String[] fields = new String[] {
        "EIN_AKTREC", "EIN_PLAWER1", "EIN_PLAWER2", "EIN_PLAWER3", "EIN_ERMWER1", "EIN_ERMWER2",
        "AUS_AKTREC", "AUS_PLAWER1", "AUS_PLAWER2", "AUS_PLAWER3", "AUS_ERMWER1", "AUS_ERMWER2",
        "SALDO_AKTREC", "SALDO_PLAWER1", "SALDO_PLAWER2", "SALDO_PLAWER3", "SALDO_ERMWER1", "SALDO_ERMWER2"
    };
    int maxWidth = 0;
    for (int i = 0; i < fields.length; i++) {
      int len = root.getMaxLen(fields[i], f);
      if (maxWidth < len) maxWidth = len;
    }
    // Visits indexes 9, 11, 13, 15, 17 and 19 and only widens them. For example, maxWidth 165
    // raises 140 to 165, while maxWidth 120 leaves 140 unchanged.
    for (int i = 9; i < 21; i+=2) if (col02[i] < maxWidth) col02[i] = maxWidth;

    fields = new String[] {
        "EIN_BEDGES", "EIN_BISBER", "EIN_SPAETJJ",
        "AUS_BEDGES", "AUS_BISBER", "AUS_SPAETJJ",
        "SALDO_BEDGES", "SALDO_BISBER", "SALDO_SPAETJJ"
    };
    maxWidth = 0;
    for (int i = 0; i < fields.length; i++) {
      int len = root.getMaxLen(fields[i], f);
      if (maxWidth < len) maxWidth = len;
    }
    // Visits indexes 25, 27 and 29, the Gesamtbedarf, bereitgestellt and spät.Jahre columns.
    for (int i = 25; i < 31; i+=2) if (col02[i] < maxWidth) col02[i] = maxWidth;
    
    fields = new String[] {
        "EIN_FINWER1", "EIN_FINWER2", "EIN_FINWER3", "EIN_FINWER4", "EIN_FINWER5",
        "EIN_FINWER1_VE", "EIN_FINWER2_VE", "EIN_FINWER3_VE", "EIN_FINWER4_VE", "EIN_FINWER5_VE",
        "AUS_FINWER1", "AUS_FINWER2", "AUS_FINWER3", "AUS_FINWER4", "AUS_FINWER5",
        "AUS_FINWER1_VE", "AUS_FINWER2_VE", "AUS_FINWER3_VE", "AUS_FINWER4_VE", "AUS_FINWER5_VE",
        "SALDO_FINWER1", "SALDO_FINWER2", "SALDO_FINWER3", "SALDO_FINWER4", "SALDO_FINWER5",
        "SALDO_FINWER1_VE", "SALDO_FINWER2_VE", "SALDO_FINWER3_VE", "SALDO_FINWER4_VE", "SALDO_FINWER5_VE"
    };
    maxWidth = 0;
    for (int i = 0; i < fields.length; i++) {
      int len = root.getMaxLen(fields[i], f);
      if (maxWidth < len) maxWidth = len;
    }
    // Visits indexes 31 to 39, the five financial-plan columns; the _VE values share these
    // columns, so they are measured too.
    for (int i = 31; i < 41; i+=2) if (col02[i] < maxWidth) col02[i] = maxWidth;
    
    // The remark column takes the wider of the two remark fields, capped at 160, so a long remark
    // cannot widen the grid beyond that.
    maxWidth = Math.max(root.getMaxLen("VERMERK_1", f), root.getMaxLen("VERMERK_2", f));
    maxWidth = Math.min(maxWidth, 160);
    if (col02[23] < maxWidth) col02[23] = maxWidth;

    // calculate page layout
    fixedTop = -180;
    colHeight = 70;
    colTop = -100;
    colWidth = 340;

    // nicht benutzte Spalten auf Breite 0 setzen
    if (!root.isColumnUsed("GJHHAN")) B2Utils.setZero(col02, 9, 10);
    if (!root.isColumnUsed("GJHHAN1")) B2Utils.setZero(col02, 11, 12);
    if (!root.isColumnUsed("GJERMA")) B2Utils.setZero(col02, 13, 14);
    if (!root.isColumnUsed("GJERMA1")) B2Utils.setZero(col02, 15, 16);
    if (!root.isColumnUsed("GJ1HHAN")) B2Utils.setZero(col02, 17, 18);
    if (!root.isColumnUsed("GJ2RECH")) B2Utils.setZero(col02, 18, 19);
    if (!root.isColumnUsed("VERMERK_1") && !root.isColumnUsed("VERMERK_2")) B2Utils.setZero(col02, 23, 24);
    if (!root.isColumnUsed("BEDGES") && !root.isColumnUsed("BISBER") && !root.isColumnUsed("SPAETJJ")) B2Utils.setZero(col02, 25, 30);
    // When none of the five plan years is used, the whole block from 31 on is cleared at once;
    // otherwise each unused year is cleared individually.
    if (!root.isColumnUsed("GJFINP1") && !root.isColumnUsed("GJFINP2") && !root.isColumnUsed("GJFINP3") && !root.isColumnUsed("GJFINP4") && !root.isColumnUsed("GJFINP5")) B2Utils.setZero(col02, 31, 40);
    else {
      if (!root.isColumnUsed("GJFINP1")) B2Utils.setZero(col02, 31, 32);
      if (!root.isColumnUsed("GJFINP2")) B2Utils.setZero(col02, 32, 33);
      if (!root.isColumnUsed("GJFINP3")) B2Utils.setZero(col02, 34, 35);
      if (!root.isColumnUsed("GJFINP4")) B2Utils.setZero(col02, 36, 37);
      if (!root.isColumnUsed("GJFINP5")) B2Utils.setZero(col02, 38, 39);
    }

    hasVE = root.isColumnUsed("FINWER1_VE") || root.isColumnUsed("FINWER2_VE") || root.isColumnUsed("FINWER3_VE") || root.isColumnUsed("FINWER4_VE") || root.isColumnUsed("FINWER5_VE");

    // create Column Info
    PeColumns [] peColumns02 = PeColumns.createColumns( col02, colGroup02, fixedCols02, getPapierBreite(), 1 );
    // peColumns02 is created first because its length is the last argument of every later
    // createColumns call. In HTML mode its first column set also supplies papierBreite, so the
    // first call gets -1 from getPapierBreite and all later calls get that width.
    if (isHtml) papierBreite = peColumns02[0].getWidth();
    // All four detail elements share peColumns02, so heading, Posten, sum and saldo cells stay
    // aligned on the same grid.
    pePostenKopf = new PeGroup( this, peColumns02 );
    peSumEinAus = new PeGroup( this, peColumns02 );
    pePosten = new PeGroup( this, peColumns02 );
    peSaldo = new PeGroup( this, peColumns02 );

    // The summary, saldo and EINAUS groups share peColumns01; buildSaldo's peSaldo is nested into
    // them at column 0.
    PeColumns [] peColumns01 = PeColumns.createColumns( col01, colGroup01, fixedCols01, getPapierBreite(), peColumns02.length );
    peZuFassung = new PeGroup( this, peColumns01 );
    peABSNTSaldo = new PeGroup( this, peColumns01 );
    peUNTERABSaldo = new PeGroup( this, peColumns01 );
    peEPLANSaldo = new PeGroup( this, peColumns01 );
    peGLIDERSaldo = new PeGroup( this, peColumns01 );
    peEinAus = new PeGroup( this, peColumns01 );
    peUeberschrift = new B2PaperElement( this, col01 );
    peZuFassungKopf = new B2PaperElement( this, col01 );
    peSaldenKopf = new B2PaperElement( this, col01 );
    peFuss = new B2PaperElement( this, col01 );
    peZuFassungDeckblatt = new B2PaperElement( this, col01 );
    peEinzelplanDeckblatt = new B2PaperElement( this, col01 );
    
    // The MASNAM row gets its own column set from col01a, with the same group array as col01.
    PeColumns[] peColumns01a = PeColumns.createColumns(col01a, colGroup01, fixedCols01a, getPapierBreite(), peColumns02.length);
    peMasNam = new PeGroup( this, peColumns01a);
    
    // The four level header groups share the col04 columns: code at 1 and description at 3.
    PeColumns [] peColumns04 = PeColumns.createColumns( col04, colGroup04, fixedCols04, getPapierBreite(), peColumns02.length );
    peEPLANKopf = new PeGroup( this, peColumns04 );
    peGLIDERKopf = new PeGroup( this, peColumns04 );
    peABSNTKopf = new PeGroup( this, peColumns04 );
    peUNTERABKopf = new PeGroup( this, peColumns04 );

    PeColumns [] peColumns00 = PeColumns.createColumns( col00, colGroup00, fixedCols00, getPapierBreite(), peColumns02.length );
    peSeite = new PeGroup( this, peColumns00 );
    
    peText = new B2PaperElement(this, col03);
    peTestText = new B2PaperElement(this, col03);
    
    // One chart element serves both the pie overview and the per-EPLAN bar charts; each build call
    // reinitializes it.
    peChart = new B2PaperElement( this, col05 );
    
    // print Footer first
    buildFuss( root );

    // The footer is built just before this, because peFuss.getHeight() is part of every page-break
    // check. The summary pass over root runs before the detail pass.
    printChilds( root, "ZuFassung" );
    printChilds( root );
  }


  /**
   * Starts the detail pass for the top node. It hides every level header, sets the headline and
   * the column heading, and emits the pie overview page before descending.
   */
  public void print_HAUSHALT( B2InfoNode node ) throws Exception {
    // Passing null hides these headers, so the first pages of this pass show only the headline and
    // column heading until a child level sets its own header.
    buildEPLANKopf( null );
    buildABSNTKopf( null );
    buildUNTERABKopf( null );
    buildGLIDERKopf( null );
    buildUeberschrift( node );
    buildZuFassungKopf( null );
    // The heading must exist before any page is opened, because initializePage copies it onto each
    // page and finalizePage draws its "LINES" marks.
    buildPostenKopf( node );     // merkt sich alle benötigten Spaltenpositionen
    // The chart is built, put on its own page, collected and then hidden again with null, so later
    // pages do not repeat it.
    buildPieUebersicht( node );
    initializeChartPage(true);
    finalizeChartPage();
    buildPieUebersicht(null);
    
    createHtmlData(node, 0, true);

    printChilds( node );
  }


  /**
   * Prints one Einzelplan: cover page, bar-chart page, detail pages for its children, then a saldo
   * page listing each Abschnitt's totals with links, closed by the Einzelplan total.
   */
  public void print_EPLAN( B2InfoNode node ) throws Exception {
    createLink = true;
    
    // The cover is built, placed and collected, then hidden with null so that later calls to
    // initializeCoverPage do not show it again.
    buildEinzelplanDeckblatt(node);
    initializeCoverPage();
    finalizeCoverPage();
    buildEinzelplanDeckblatt( null );

    buildEPlanChart(node);
    initializeChartPage(false);
    finalizeChartPage();
    buildEPlanChart(null);
    
    // Hides the "Salden" heading during the detail pass and sets this Einzelplan's header so
    // initializePage repeats it on each detail page.
    buildSaldenKopf( null );
    buildEPLANKopf( node );
    createLink = false;
    // Records the current pageNumber as the target for this node.
    peSeite.putTarget(node, pageNumber);
    
    createHtmlData(node, 1, true);

    printChilds( node );
    createLink = true;
    
    // Before the saldo pass the lower-level headers are cleared, so the saldo page shows only the
    // headline, the Salden heading and the EPLAN header.
    buildABSNTKopf( null );
    buildUNTERABKopf( null );
    buildGLIDERKopf( null );

    buildSaldenKopf( node );
    initializePage(node);

    for( int i = 3; i < 6; i++) {}

    // The "Salden" pass over the children prints one ABSNT saldo block each (see
    // print_ABSNT_Salden), with createLink still true.
    printChilds( node, "Salden" );
    createLink = false;
    // peSaldo is built and nested into peEPLANSaldo, then peEPLANSaldo is moved down by its height
    // so that its own height includes the nested block when the fit check runs.
    buildEPLANSaldo( node );
    buildSaldo( node );
    peEPLANSaldo.put( 0, peSaldo );
    peEPLANSaldo.down( peSaldo.getHeight() );
    // If checkVorschub returns true for footer plus total block, the current page is closed and a
    // fresh one is opened with the same headers before the total is placed.
    if( checkVorschub( peSeite, peFuss.getHeight() + peEPLANSaldo.getHeight(), 0 ) ) {
      finalizePage();
      initializePage(node);
    }
    peSeite.put( 0, peEPLANSaldo );
    peSeite.down( peEPLANSaldo.getHeight() );
    // The Einzelplan always ends its last page here, so the next Einzelplan starts on a new page.
    finalizePage();
  }


  /**
   * Sets the Abschnitt header for its descendants and arms firstGlider so that the first page
   * opened below records the extra target.
   */
  public void print_ABSNT( B2InfoNode node ) throws Exception {
    firstGlider = true;
    buildABSNTKopf( node );
    
    createHtmlData(node, 2, true);

    printChilds( node );
  }


  /**
   * Prints one Unterabschnitt. When hasGLIDER is false, this level opens a page itself; otherwise
   * the GLIDER children open pages and this level only records its target on the current one.
   */
  public void print_UNTERAB( B2InfoNode node ) throws Exception {
    buildUNTERABKopf( node );
    if( !hasGLIDER ) {
      initializePage( node );
      if( firstGlider ) {
        peSeite.putTarget( node.getParent( 3 ), pageNumber );
        firstGlider = false;
      }
    }
    else peSeite.putTarget( node, pageNumber );
    
    createHtmlData(node, 3, true);
    
    // After the children, the Unterabschnitt total is placed. The fit check also reserves the
    // current peGLIDERSaldo height and the measured explanatory text height, because finalizePage
    // adds the texts below the grid.
    printChilds( node );
    buildUNTERABSaldo( node );
    buildSaldo( node );
    peUNTERABSaldo.put( 0, peSaldo );
    peUNTERABSaldo.down( peSaldo.getHeight() );
    if( checkVorschub( peSeite, peFuss.getHeight() + peGLIDERSaldo.getHeight() + peUNTERABSaldo.getHeight() + getErlTexteHeight(), 0 ) ) {
      finalizePage();
      // The new page is initialized with node.getParent(3) rather than the node itself.
      initializePage( node.getParent( 3 ) );
    }
    peSeite.put( 0, peUNTERABSaldo );
    peSeite.down( peUNTERABSaldo.getHeight() );
    finalizePage();
  }


  /**
   * Each Gliederung opens a new page with all current headers; its total goes on the last page of
   * its rows.
   */
  public void print_GLIDER( B2InfoNode node ) throws Exception {
    buildGLIDERKopf( node );
    initializePage( node );
    if( firstGlider ) {
      peSeite.putTarget( node.getParent( 3 ), pageNumber );
      firstGlider = false;
    }
    
    createHtmlData(node, 4, false);

    printChilds( node );
    buildGLIDERSaldo( node );
    buildSaldo( node );
    peGLIDERSaldo.put( 0, peSaldo );
    peGLIDERSaldo.down( peSaldo.getHeight() );
    // The reserve again includes getErlTexteHeight(), so the text block that finalizePage appends
    // still fits below the total.
    if( checkVorschub( peSeite, peFuss.getHeight() + peGLIDERSaldo.getHeight() + getErlTexteHeight(), 0 ) ) {
      finalizePage();
      initializePage( node.getParent( 3 ) );
    }
    peSeite.put( 0, peGLIDERSaldo );
    peSeite.down( peGLIDERSaldo.getHeight() );
    // The page stays open only when hasUNTERAB is set and this is the last sibling, so that
    // print_UNTERAB can add its own total to the same page and close it.
    if( !hasUNTERAB || node.getNextSibling() != null ) finalizePage();
  }


  /**
   * A measure row is printed only when MASART has content; otherwise the children are still
   * printed, with no row of their own.
   */
  public void print_MASNAM(B2InfoNode node) throws Exception {
    if (node.getData("MASART").length() > 0) {
      buildMasNam(node);
      if (checkVorschub(peSeite, peFuss.getHeight() + peMasNam.getHeight(), 0)) {
        finalizePage();
        initializePage(node);
      }
  
      // A 40-unit gap separates the measure row from the preceding rows; the fit check before it
      // does not include this gap.
      peSeite.down(40);
      peSeite.put(0, peMasNam);
      peSeite.down(peMasNam.getHeight());
    }
    printChilds(node);
  }

  /**
   * Prints an Einnahmen or Ausgaben block: spaced title, the children, then the sum row pulled 30
   * units up under the last Posten.
   */
  public void print_EINAUS( B2InfoNode node ) throws Exception {
    buildEinAus( node );
    if( node.getPrevSibling() != null && node.getPrevSibling().getID().getType() == 7 ) peSeite.down( 40 );
    peSeite.put( 0, peEinAus );
    peSeite.down( peEinAus.getHeight() );
    // The sum row is built before the children are printed, but only placed after them.
    buildSumEinAus( node );
    printChilds( node );
    // The check uses peSumEinAus's height, which is known already, plus the explanatory text
    // reserve.
    if( checkVorschub( peSeite, peFuss.getHeight() + peSumEinAus.getHeight() + getErlTexteHeight(), 0 ) ) {
      finalizePage();
      initializePage( node );
    }
    peSeite.down( -30 );
    peSeite.put( 0, peSumEinAus );
    peSeite.down( peSumEinAus.getHeight() );
  }


  /**
   * Prints one budget line. In HTML the children run first, so their texts land in comments before
   * the row is built. In print a measuring pass fills peTestText first, so that getErlTexteHeight
   * can reserve the room the texts will take.
   */
  public void print_POSTEN( B2InfoNode node ) throws Exception {
    grupie = ""; 
    if (isHtml) {
      comments.clear();
      printChilds(node);
    }
    buildPosten( node );
    if (!isHtml) { 
      String savedGrupie = grupie;
      // The "TEST" pass calls buildText, which may change grupie; restoring it lets the real pass
      // print the same group label again.
      printChilds(node, "TEST");
      grupie = savedGrupie;
    }
    if( checkVorschub( peSeite, peFuss.getHeight() + pePosten.getHeight() + getErlTexteHeight(), 0 ) ) {
      finalizePage();
      // initializePage reinitializes peTestText, so after a page break the measuring pass is
      // repeated for the new page.
      initializePage( node );
      if (!isHtml) {
        String savedGrupie = grupie;
        printChilds(node, "TEST");
        grupie = savedGrupie;
      }
    }
    peSeite.put( 0, pePosten );
    // Advancing 5 units less than the row height makes consecutive rows sit slightly closer.
    peSeite.down(pePosten.getHeight() - 5);
    // Only now are the texts printed into peText, which finalizePage places below the grid.
    if (!isHtml) printChilds( node );
  }


  /**
   * Same text logic as print_TEXT_TEST, but it writes into the element that is actually printed.
   */
  public void print_TEXT( B2InfoNode node ) throws Exception {
    buildText( node, peText );
  }


  /**
   * Writes into peTestText, which only serves to measure text height for the page-break checks.
   */
  public void print_TEXT_TEST( B2InfoNode node ) throws Exception {
    buildText( node, peTestText );
  }
  

  /**
   * Summary pass for the top node: a cover page with the two KOBEZ lines and an error element,
   * then pages listing each Einzelplan's totals, and finally a "G e s a m t" total.
   */
  public void print_HAUSHALT_ZuFassung( B2InfoNode node ) throws Exception {
    createLink = true;

    // Hides the Einzelplan cover so initializeCoverPage shows only the summary cover.
    buildEinzelplanDeckblatt( null );
    buildZuFassungDeckblatt( node );
    initializeCoverPage();
    finalizeCoverPage();
    buildZuFassungDeckblatt( null );

    // The level headers and the Salden heading are hidden, while the headline, the
    // "Zusammenfassung" heading and the column heading are turned on for the summary pages.
    buildEPLANKopf( null );
    buildABSNTKopf( null );
    buildGLIDERKopf( null );
    buildSaldenKopf( null );
    buildUeberschrift( node );
    buildZuFassungKopf( node );
    buildPostenKopf(node);
    initializePage(node);
    
    createHtmlData(node, 0, true);

    printChilds(node, "ZuFassung");
    // The grand total is assembled as the "G e s a m t" label line in peZuFassung, with peSaldo
    // then nested into it at column 0.
    buildSaldo( node );
    buildZuFassung( node );
    peZuFassung.put( 0, peSaldo );
    peZuFassung.down( peSaldo.getHeight() );
    if( checkVorschub( peSeite, peFuss.getHeight() + peZuFassung.getHeight(), 0 ) ) {
      finalizePage();
      initializePage( node );
    }
    peSeite.put( 0, peZuFassung );
    peSeite.down( peZuFassung.getHeight() );
    finalizePage();
  }


  /**
   * Adds one Einzelplan total to the summary pages. It never closes a page, so totals follow each
   * other until the fit check forces a break.
   */
  public void print_EPLAN_ZuFassung( B2InfoNode node ) throws Exception {
    buildSaldo( node );
    buildEPLANSaldo( node );
    peEPLANSaldo.put( 0, peSaldo );
    peEPLANSaldo.down( peSaldo.getHeight() );
    if( checkVorschub( peSeite, peFuss.getHeight() + peEPLANSaldo.getHeight(), 0 ) ) {
      finalizePage();
      initializePage( node );
    }
    peSeite.put( 0, peEPLANSaldo );
    peSeite.down( peEPLANSaldo.getHeight() );
  }
  
  
  /**
   * Adds one Abschnitt total to the saldo page of print_EPLAN; page breaks happen only through the
   * fit check.
   */
  public void print_ABSNT_Salden( B2InfoNode node ) throws Exception {
    buildSaldo( node );
    buildABSNTSaldo( node );
    peABSNTSaldo.put( 0, peSaldo );
    peABSNTSaldo.down( peSaldo.getHeight() );
    if( checkVorschub( peSeite, peFuss.getHeight() + peABSNTSaldo.getHeight(), 0 ) ) {
      finalizePage();
      initializePage( node );
    }
    peSeite.put( 0, peABSNTSaldo );
    peSeite.down( peABSNTSaldo.getHeight() );
  }


  /**
   * Fills the summary cover. It is visible only for a non-null node outside HTML, and initialize
   * always runs first, so a null call leaves it empty and hidden.
   */
  public void buildZuFassungDeckblatt( B2InfoNode node ) throws Exception {
    peZuFassungDeckblatt.initialize();
    peZuFassungDeckblatt.visible = (node != null) && !isHtml;
    if( !peZuFassungDeckblatt.visible ) return;
    peZuFassungDeckblatt.down( 600 );
    peZuFassungDeckblatt.put( 0, 10, 19, node.getData( "KOBEZ1" ), 2 );
    peZuFassungDeckblatt.down( 100 );
    peZuFassungDeckblatt.put( 0, 10, 19, node.getData( "KOBEZ2" ), 2 );
  }


  /**
   * Fills the Einzelplan cover with "Einzelplan" plus the code, then the description in font 17.
   * It is hidden for null or in HTML.
   */
  public void buildEinzelplanDeckblatt( B2InfoNode node ) throws Exception {
    peEinzelplanDeckblatt.initialize();
    peEinzelplanDeckblatt.visible = (node != null) && !isHtml;
    if( !peEinzelplanDeckblatt.visible ) return;

    peEinzelplanDeckblatt.down( 600 );
    peEinzelplanDeckblatt.put( 0, 10, 19, "Einzelplan " + node.getData( "EPLAN" ), 2 );
    peEinzelplanDeckblatt.down( 100 );

    // The character class [\s\s] matches any single whitespace character, so every run of
    // whitespace collapses to one space before wrapping to the full col01 width.
    String[] zeilen = B2Utils.getWrappedString(node.getData("EPBEZ").replaceAll("[\\s\\s]+", " "), B2Convert.sum(col01, 0, 10), getFont(17));
    peEinzelplanDeckblatt.put(0, 10, 17, zeilen[0], 2);
    // Each further wrapped line of the description goes 60 units below the previous one.
    for (int i = 1; i < zeilen.length; i++) {
      peEinzelplanDeckblatt.down( 60);
      peEinzelplanDeckblatt.put( 0, 10, 17, zeilen[i], 2 );
    }
  }


  /**
   * Sets the KOBEZ2 headline and the subtitle at the current paper width, and also stores the
   * title as htmlHeadLine1 for HTML output.
   */
  public void buildUeberschrift( B2InfoNode node ) throws Exception {
    peUeberschrift.initialize();
    peUeberschrift.visible = node != null;
    if( !peUeberschrift.visible ) return;
    peUeberschrift.put( 0, 10, 15, node.getData( "KOBEZ2" ), 2 );
    peUeberschrift.put( 0, createSubTitle(getPapierBreite() ) );
    htmlHeadLine1 = node.getData("KOBEZ2");
  }


  /**
   * The heading starts with newLine so that it sits one line below the headline when
   * initializePage stacks it.
   */
  public void buildZuFassungKopf( B2InfoNode node ) throws Exception {
    peZuFassungKopf.initialize();
    peZuFassungKopf.visible = node != null;
    if( !peZuFassungKopf.visible ) return;
    peZuFassungKopf.newLine();
    peZuFassungKopf.put( 0, 10, 10, "Zusammenfassung", 2 );
  }


  public void buildSaldenKopf( B2InfoNode node ) throws Exception {
    peSaldenKopf.initialize();
    peSaldenKopf.visible = node != null;
    if( !peSaldenKopf.visible ) return;
    peSaldenKopf.newLine();
    peSaldenKopf.put( 0, 10, 10, "Salden der Abschnitte", 2 );
  }


  /**
   * In HTML the header cells hold only non-breaking spaces. The code and description are printed
   * only on paper, in font 11.
   */
  public void buildEPLANKopf( B2InfoNode node ) throws Exception {
    peEPLANKopf.initialize();
    peEPLANKopf.setVisible( node != null );
    if( !peEPLANKopf.isVisible() ) return;
    if (isHtml) {
      peEPLANKopf.put( 1, 1, 11, "&nbsp;", 0 );
      peEPLANKopf.put( 3, 1, 11, "&nbsp;", 0 );
    }
    else {
      peEPLANKopf.put( 1, 1, 11, node.getData( "EPLAN" ), 0 );
      peEPLANKopf.put( 3, 1, 11, node.getData( "EPBEZ" ), 0 );
    }
  }


  /**
   * As in the other level headers, but the cells pass the node as their last argument while
   * createLink is true.
   */
  public void buildABSNTKopf( B2InfoNode node ) throws Exception {
    peABSNTKopf.initialize();
    peABSNTKopf.setVisible( node != null );
    if( !peABSNTKopf.isVisible() ) return;
    if (isHtml) {
      peABSNTKopf.put( 1, 1, 10, "&nbsp", 0, 0, createLink ? node : null );
      peABSNTKopf.put( 3, 1, 10, "&nbsp", 0, 0, createLink ? node : null );
      
    }
    else {
      peABSNTKopf.put(1, 1, 10, node.getData("ABSNT"), 0, 0, createLink ? node : null);
      peABSNTKopf.put(3, 1, 10, node.getData("ABBEZ"), 0, 0, createLink ? node : null);
    }
  }


  public void buildUNTERABKopf( B2InfoNode node ) throws Exception {
    peUNTERABKopf.initialize();
    peUNTERABKopf.setVisible( node != null );
    if( !peUNTERABKopf.isVisible() ) return;
    if (isHtml) {
      peUNTERABKopf.put( 1, 1, 10, "&nbsp;", 0 );
      peUNTERABKopf.put( 3, 1, 10, "&nbsp;", 0 );
    }
    else {
      peUNTERABKopf.put(1, 1, 10, node.getData("UABSNT"), 0);
      peUNTERABKopf.put(3, 1, 10, node.getData("UABBEZ"), 0);
    }
  }


  public void buildGLIDERKopf( B2InfoNode node ) throws Exception {
    peGLIDERKopf.initialize();
    peGLIDERKopf.setVisible( node != null );
    if( !peGLIDERKopf.isVisible() ) return;
    if (isHtml) {
      peGLIDERKopf.put( 1, 1, 10, "&nbsp;", 0 );
      peGLIDERKopf.put( 3, 1, 10, "&nbsp;", 0 );
    }
    else {
      peGLIDERKopf.put(1, 1, 10, node.getData("GLIDER"), 0);
      peGLIDERKopf.put(3, 1, 10, node.getData("GLIBEZ"), 0);
    }
  }


  /**
   * Builds the Einzelplan total header: the code in column 1 and the description wrapped to the
   * width of col01 columns 3 to 5, with each extra line at a 0.75 line step. Callers nest peSaldo
   * into it afterwards.
   */
  public void buildEPLANSaldo( B2InfoNode node ) throws Exception {
    peEPLANSaldo.initialize();
    peEPLANSaldo.setVisible( node != null );
    if( !peEPLANSaldo.isVisible() ) return;

    peEPLANSaldo.newLine();
    peEPLANSaldo.put(1, 1, 11, node.getData("EPLAN"), 0, 0, createLink ? node : null);
    String[] zeilen = B2Utils.getWrappedString(node.getData("EPBEZ").replaceAll("[\\s\\s]+", " "), B2Convert.sum(col01, 3, 5), getFont(11));
    peEPLANSaldo.put(3, 1, 11, zeilen[0], 0, 0, createLink ? node : null);
    for (int i = 1; i < zeilen.length; i++) {
      peEPLANSaldo.newLine(0.75);
      peEPLANSaldo.put(3, 1, 11, zeilen[i], 0, 0, createLink ? node : null);
    }
    
  }


  /**
   * Same layout as buildEPLANSaldo for an Abschnitt, using ABSNT and ABBEZ.
   */
  public void buildABSNTSaldo( B2InfoNode node ) throws Exception {
    peABSNTSaldo.initialize();
    peABSNTSaldo.setVisible( node != null );
    if( !peABSNTSaldo.isVisible() ) return;
    peABSNTSaldo.newLine();
    peABSNTSaldo.put(1, 1, 11, node.getData("ABSNT"), 0, 0, createLink ? node : null);
    String[] zeilen = B2Utils.getWrappedString(node.getData("ABBEZ").replaceAll("[\\s\\s]+", " "), B2Convert.sum(col01, 3, 5), getFont(11));
    peABSNTSaldo.put(3, 1, 11, zeilen[0], 0, 0, createLink ? node : null);
    for (int i = 1; i < zeilen.length; i++) {
      peABSNTSaldo.newLine(0.75);
      peABSNTSaldo.put(3, 1, 11, zeilen[i], 0, 0, createLink ? node : null);
    }
    
  }


  /**
   * Same layout for an Unterabschnitt; only the description cells carry the link argument.
   */
  public void buildUNTERABSaldo( B2InfoNode node ) throws Exception {
    peUNTERABSaldo.initialize();
    peUNTERABSaldo.setVisible( node != null );
    if( !peUNTERABSaldo.isVisible() ) return;
    peUNTERABSaldo.newLine();
    peUNTERABSaldo.put(1, 1, 11, node.getData("UABSNT"), 0);
    String[] zeilen = B2Utils.getWrappedString(node.getData("UABBEZ").replaceAll("[\\s\\s]+", " "), B2Convert.sum(col01, 3, 5), getFont(11));
    peUNTERABSaldo.put(3, 1, 11, zeilen[0], 0, 0, createLink ? node : null);
    for (int i = 1; i < zeilen.length; i++) {
      peUNTERABSaldo.newLine(0.75);
      peUNTERABSaldo.put(3, 1, 11, zeilen[i], 0, 0, createLink ? node : null);
    }
    
  }


  /**
   * Same layout for a Gliederung; only the description cells carry the link argument.
   */
  public void buildGLIDERSaldo( B2InfoNode node ) throws Exception {
    peGLIDERSaldo.initialize();
    peGLIDERSaldo.setVisible( node != null );
    if( !peGLIDERSaldo.isVisible() ) return;
    peGLIDERSaldo.newLine();

    peGLIDERSaldo.put(1, 1, 11, node.getData("GLIDER"), 0);
    String[] zeilen = B2Utils.getWrappedString(node.getData("GLIBEZ").replaceAll("[\\s\\s]+", " "), B2Convert.sum(col01, 3, 5), getFont(11));
    peGLIDERSaldo.put(3, 1, 11, zeilen[0], 0, 0, createLink ? node : null);
    for (int i = 1; i < zeilen.length; i++) {
      peGLIDERSaldo.newLine(0.75);
      peGLIDERSaldo.put(3, 1, 11, zeilen[i], 0, 0, createLink ? node : null);
    }
    
  }


  /**
   * Unlike the other saldo builders, this one does not initialize or hide its element; it only
   * adds the spaced "G e s a m t" label 1.25 lines down.
   */
  public void buildZuFassung( B2InfoNode node ) throws Exception {
    peZuFassung.newLine( 1.25 );
    peZuFassung.put(3, 1, 11, "G e s a m t", 0);
  }


  /**
   * A null node leaves the footer empty and hidden. In HTML it holds a single "powered by" line;
   * in print it holds a rule and the page number, but only when withPageNr is set.
   */
  public void buildFuss( B2InfoNode node ) throws Exception {
    peFuss.initialize();
    peFuss.visible = node != null;
    if( node != null ) {
      peFuss.down( 20 );
      if (isHtml) peFuss.put(0, 1, 10, "powered by <a href=\"http://www.vendor.example/\" target=\"_top\"><i>seriebtf:javaPrint</i></a><br/>&nbsp;", 0);
      else if( withPageNr ) {
        peFuss.putHLine( 0, 10, 3 );
        peFuss.down( 40 );
        peFuss.put( 0, 10, 10, pageNr, 2, 0 );
      }
    }
  }


  /**
   * Builds a three-part total: Einnahmen, Ausgaben, a rule across every amount column, then Saldo.
   * The ERMWER columns 13 and 15 are filled only in the Ausgaben part.
   */
  public void buildSaldo( B2InfoNode node ) throws Exception {
    peSaldo.initialize();
    peSaldo.setVisible( node != null );
    if( !peSaldo.isVisible() ) return;

    peSaldo.down( 40 );
    peSaldo.put(7, 1, 10, "Einnahmen", 0);
    peSaldo.put( 9, 1, 11, node.getData("EIN_PLAWER2"), 1 );
    peSaldo.put( 11, 1, 11, node.getData("EIN_PLAWER3"), 1 );
    peSaldo.put( 17, 1, 10, node.getData("EIN_PLAWER1"), 1 );
    peSaldo.put( 19, 1, 10, node.getData("EIN_AKTREC"), 1 );

    peSaldo.put( 25, 1, 10, node.getData("EIN_BEDGES"), 1 );
    peSaldo.put( 27, 1, 10, node.getData("EIN_BISBER"), 1 );
    peSaldo.put( 29, 1, 10, node.getData("EIN_SPAETJJ"), 1 );

    peSaldo.put( 31, 1, 10, node.getData("EIN_FINWER1"), 1 );
    peSaldo.put( 33, 1, 10, node.getData("EIN_FINWER2"), 1 );
    peSaldo.put( 35, 1, 10, node.getData("EIN_FINWER3"), 1 );
    peSaldo.put( 37, 1, 10, node.getData("EIN_FINWER4"), 1 );
    peSaldo.put( 39, 1, 10, node.getData("EIN_FINWER5"), 1 );
    
    // The second line, in font 30, is added only when at least one Einnahmen _VE value has
    // content, so nodes without VE values keep a compact block.
    if (!node.isContentEmpty("EIN_FINWER1_VE") || !node.isContentEmpty("EIN_FINWER2_VE") || !node.isContentEmpty("EIN_FINWER3_VE") || !node.isContentEmpty("EIN_FINWER4_VE") || !node.isContentEmpty("EIN_FINWER5_VE")) {
      peSaldo.down(40);
      peSaldo.put( 31, 1, 30, node.getData("EIN_FINWER1_VE"), 1 );
      peSaldo.put( 33, 1, 30, node.getData("EIN_FINWER2_VE"), 1 );
      peSaldo.put( 35, 1, 30, node.getData("EIN_FINWER3_VE"), 1 );
      peSaldo.put( 37, 1, 30, node.getData("EIN_FINWER4_VE"), 1 );
      peSaldo.put( 39, 1, 30, node.getData("EIN_FINWER5_VE"), 1 );
    }
    peSaldo.down(40);


    peSaldo.put(7, 1, 10, "Ausgaben", 0);
    peSaldo.put(9, 1, 11, node.getData("AUS_PLAWER2"), 1);
    peSaldo.put(11, 1, 11, node.getData("AUS_PLAWER3"), 1);
    peSaldo.put(13, 1, 10, node.getData("AUS_ERMWER1"), 1);
    peSaldo.put(15, 1, 10, node.getData("AUS_ERMWER2"), 1);
    peSaldo.put(17, 1, 10, node.getData("AUS_PLAWER1"), 1);
    peSaldo.put(19, 1, 10, node.getData("AUS_AKTREC"), 1);

    peSaldo.put(25, 1, 10, node.getData("AUS_BEDGES"), 1);
    peSaldo.put(27, 1, 10, node.getData("AUS_BISBER"), 1);
    peSaldo.put(29, 1, 10, node.getData("AUS_SPAETJJ"), 1);

    peSaldo.put(31, 1, 10, node.getData("AUS_FINWER1"), 1);
    peSaldo.put(33, 1, 10, node.getData("AUS_FINWER2"), 1);
    peSaldo.put(35, 1, 10, node.getData("AUS_FINWER3"), 1);
    peSaldo.put(37, 1, 10, node.getData("AUS_FINWER4"), 1);
    peSaldo.put(39, 1, 10, node.getData("AUS_FINWER5"), 1);

    // The same optional VE line for the Ausgaben values.
    if (!node.isContentEmpty("AUS_FINWER1_VE") || !node.isContentEmpty("AUS_FINWER2_VE") || !node.isContentEmpty("AUS_FINWER3_VE") || !node.isContentEmpty("AUS_FINWER4_VE") || !node.isContentEmpty("AUS_FINWER5_VE")) {
      peSaldo.down(40);
      peSaldo.put( 31, 1, 30, node.getData("AUS_FINWER1_VE"), 1 );
      peSaldo.put( 33, 1, 30, node.getData("AUS_FINWER2_VE"), 1 );
      peSaldo.put( 35, 1, 30, node.getData("AUS_FINWER3_VE"), 1 );
      peSaldo.put( 37, 1, 30, node.getData("AUS_FINWER4_VE"), 1 );
      peSaldo.put( 39, 1, 30, node.getData("AUS_FINWER5_VE"), 1 );
    }
    
    // A 10-unit step and rules under each filled amount column separate the Ausgaben line from the
    // Saldo line that follows 40 units lower.
    peSaldo.down( 10 );
    peSaldo.putHLine( 9, 1, 3 );
    peSaldo.putHLine( 11, 1, 3 );
    peSaldo.putHLine( 13, 1, 3 );
    peSaldo.putHLine( 15, 1, 3 );
    peSaldo.putHLine( 17, 1, 3 );
    peSaldo.putHLine( 19, 1, 3 );
    peSaldo.putHLine( 25, 1, 3 );
    peSaldo.putHLine( 27, 1, 3 );
    peSaldo.putHLine( 29, 1, 3 );
    peSaldo.putHLine( 31, 1, 3 );
    peSaldo.putHLine( 33, 1, 3 );
    peSaldo.putHLine( 35, 1, 3 );
    peSaldo.putHLine( 37, 1, 3 );
    peSaldo.putHLine( 39, 1, 3 );
    peSaldo.down( 40 );


    peSaldo.put( 7, 1, 10, "Saldo", 0 );
    peSaldo.put( 9, 1, 11, node.getData("SALDO_PLAWER2"), 1 );
    peSaldo.put( 11, 1, 11, node.getData("SALDO_PLAWER3"), 1 );
    peSaldo.put( 17, 1, 10, node.getData("SALDO_PLAWER1"), 1 );
    peSaldo.put( 19, 1, 10, node.getData("SALDO_AKTREC"), 1 );

    peSaldo.put( 25, 1, 10, node.getData("SALDO_BEDGES"), 1 );
    peSaldo.put( 27, 1, 10, node.getData("SALDO_BISBER"), 1 );
    peSaldo.put( 29, 1, 10, node.getData("SALDO_SPAETJJ"), 1 );

    peSaldo.put( 31, 1, 10, node.getData("SALDO_FINWER1"), 1 );
    peSaldo.put( 33, 1, 10, node.getData("SALDO_FINWER2"), 1 );
    peSaldo.put( 35, 1, 10, node.getData("SALDO_FINWER3"), 1 );
    peSaldo.put( 37, 1, 10, node.getData("SALDO_FINWER4"), 1 );
    peSaldo.put( 39, 1, 10, node.getData("SALDO_FINWER5"), 1 );
  }
  
  
  /**
   * Builds a measure row: type in column 1, number in column 3, and the description in column 5.
   * MASBEZ_2 and MASBEZ_3 are appended with a space only when they exist and have content.
   */
  public void buildMasNam(B2InfoNode node) throws Exception {
    peMasNam.initialize();
    peMasNam.setVisible(node != null);
    if (peMasNam.isVisible()) {
      peMasNam.put(1, 1, 11, node.getData("MASART"), 0);
      peMasNam.put(3, 1, 11, node.getData("MASNUM"), 0);

      String text = node.getData("MASBEZ_1");
      if (node.existField("MASBEZ_2") && !node.isContentEmpty("MASBEZ_2")) text += " " + node.getData("MASBEZ_2");
      if (node.existField("MASBEZ_3") && !node.isContentEmpty("MASBEZ_3")) text += " " + node.getData("MASBEZ_3");
      // Wraps to col01a[5] = 450 units in font 11; continuation lines follow at a 0.75 line step.
      String [] zeilen = B2Utils.getWrappedString(text.replaceAll("[\\s\\s]+", " "), col01a[5], getFont(11));
      peMasNam.put(5, 1, 11, zeilen[0], 0);
      for (int i = 1; i < zeilen.length; i++) {
        peMasNam.newLine(0.75);
        peMasNam.put(5, 1, 11, zeilen[i], 0);
      }
      
      peMasNam.down(10);
    }
  }


  /**
   * Builds the block title. HTML output gets 40 units of space above it instead of 20.
   */
  public void buildEinAus( B2InfoNode node ) throws Exception {
    peEinAus.initialize();
    peEinAus.setVisible( node != null );
    if( !peEinAus.isVisible() ) return;

    peEinAus.down( 20 );
    if (isHtml) peEinAus.down( 20 );
    
    // BETART must be exactly "E" or "A"; any other value, including an empty one, throws and ends
    // the whole print run.
    if( node.getData("BETART").equals( "E" ) ) peEinAus.put( 3, 1, 11, "E I N N A H M E N", 0 );
    else if( node.getData("BETART").equals( "A" ) ) peEinAus.put( 3, 1, 11, "A U S G A B E N", 0 );
    else throw new Exception( "UNBEKANNTE BETRAGSART!" );
  }


  /**
   * Builds the sum row: rules above the amount columns, then a label that depends on BETART. Any
   * value other than "E" is labelled "Summe Ausgaben", and only "A" fills the ERMWER columns.
   */
  public void buildSumEinAus( B2InfoNode node ) throws Exception {
    peSumEinAus.initialize();
    peSumEinAus.setVisible( node != null );
    if( !peSumEinAus.isVisible() ) return;

    peSumEinAus.putHLine( 9, 1, 3 );
    peSumEinAus.putHLine( 11, 1, 3 );
    peSumEinAus.putHLine( 13, 1, 3 );
    peSumEinAus.putHLine( 15, 1, 3 );
    peSumEinAus.putHLine( 17, 1, 3 );
    peSumEinAus.putHLine( 19, 1, 3 );
    peSumEinAus.putHLine( 25, 1, 3 );
    peSumEinAus.putHLine( 27, 1, 3 );
    peSumEinAus.putHLine( 29, 1, 3 );
    peSumEinAus.putHLine( 31, 1, 3 );
    peSumEinAus.putHLine( 33, 1, 3 );
    peSumEinAus.putHLine( 35, 1, 3 );
    peSumEinAus.putHLine( 37, 1, 3 );
    peSumEinAus.putHLine( 39, 1, 3 );
    peSumEinAus.newLine( 1.0 );
    if( node.getData("BETART").equals( "E" ) ) peSumEinAus.put( 3, 1, 11, "Summe Einnahmen", 0 );
    else peSumEinAus.put( 3, 1, 11, "Summe Ausgaben", 0 );
    peSumEinAus.put( 9, 1, 11, node.getData("PLAWER2"), 1 );
    peSumEinAus.put( 11, 1, 11, node.getData("PLAWER3"), 1 );
    if( node.getData("BETART").equals( "A" ) ) {
      peSumEinAus.put( 13, 1, 10, node.getData("ERMWER1"), 1 );
      peSumEinAus.put( 15, 1, 10, node.getData("ERMWER2"), 1 );
    }
    peSumEinAus.put( 17, 1, 10, node.getData("PLAWER1"), 1 );
    peSumEinAus.put( 19, 1, 10, node.getData("AKTREC"), 1 );

    peSumEinAus.put( 25, 1, 10, node.getData("BEDGES"), 1 );
    peSumEinAus.put( 27, 1, 10, node.getData("BISBER"), 1 );
    peSumEinAus.put( 29, 1, 10, node.getData("SPAETJJ"), 1 );

    peSumEinAus.put( 31, 1, 10, node.getData("FINWER1"), 1 );
    peSumEinAus.put( 33, 1, 10, node.getData("FINWER2"), 1 );
    peSumEinAus.put( 35, 1, 10, node.getData("FINWER3"), 1 );
    peSumEinAus.put( 37, 1, 10, node.getData("FINWER4"), 1 );
    peSumEinAus.put( 39, 1, 10, node.getData("FINWER5"), 1 );
    
    // The VE line follows 40 units below only when at least one FINWER*_VE has content.
    if (!node.isContentEmpty("FINWER1_VE") || !node.isContentEmpty("FINWER2_VE") || !node.isContentEmpty("FINWER3_VE") || !node.isContentEmpty("FINWER4_VE") || !node.isContentEmpty("FINWER5_VE")) {
      peSumEinAus.down(40);
      peSumEinAus.put( 31, 1, 30, node.getData("FINWER1_VE"), 1 );
      peSumEinAus.put( 33, 1, 30, node.getData("FINWER2_VE"), 1 );
      peSumEinAus.put( 35, 1, 30, node.getData("FINWER3_VE"), 1 );
      peSumEinAus.put( 37, 1, 30, node.getData("FINWER4_VE"), 1 );
      peSumEinAus.put( 39, 1, 30, node.getData("FINWER5_VE"), 1 );
    }
  }


  /**
   * Builds the column heading of the detail grid. It rules the top and bottom across all 42
   * columns (on paper only for the top) and registers vertical line points under "LINES". The year
   * captions come from the node's GJ* fields.
   */
  public void buildPostenKopf( B2InfoNode node ) throws Exception {
    pePostenKopf.initialize();
    pePostenKopf.setVisible( node != null );
    if( !pePostenKopf.isVisible() ) return;

    // The currency note and the top rule are printed only on paper; HTML keeps just the vertical
    // line points and the captions.
    if (!isHtml) pePostenKopf.put( 41, 1, 10, "Alle Beträge in Euro", 1 );
    pePostenKopf.down( 20 );
    if (!isHtml) pePostenKopf.putHLine( 0, 42, 3 );
    pePostenKopf.setVPoint("LINES", 0, 1, 3, 0, 0);
    pePostenKopf.setVPoint("LINES", 8, 1, 3, 2, 0);
    pePostenKopf.setVPoint("LINES", 18, 1, 3, 2, 0);
    pePostenKopf.setVPoint("LINES", 20, 1, 3, 2, 0);
    pePostenKopf.setVPoint("LINES", 22, 1, 3, 2, 0);
    pePostenKopf.setVPoint("LINES", 24, 1, 3, 2, 0);
    pePostenKopf.setVPoint("LINES", 30, 1, 3, 2, 0);
    pePostenKopf.setVPoint("LINES", 40, 1, 3, 2, 0);
    pePostenKopf.setVPoint("LINES", 41, 1, 3, 1, 0);

    pePostenKopf.down( 40 );
    // Group captions span several columns (9, 5 or 9 wide) and are written one line above the
    // single-column captions below them.
    pePostenKopf.put( 9, 9, 11, "H a u s h a l t s a n s a t z", 2 );
    pePostenKopf.put( 19, 1, 10, "Ergebnis der", 2 );
    pePostenKopf.put( 21, 1, 10, "Org-Einh.", 2 );
    pePostenKopf.put( 23, 1, 10, "Vermerke", 2 );
    pePostenKopf.put( 25, 5, 11, "Investitionen und", 2 );
    pePostenKopf.put( 31, 9, 11, "Finanzplanungszeitraum", 2 );

    pePostenKopf.down( 40 );
    pePostenKopf.put( 3, 1, 11, "Haushaltsstelle", 0 );
    pePostenKopf.put( 13, 1, 10, "VE", 2 );
    pePostenKopf.put( 15, 1, 10, "VE", 2 );
    pePostenKopf.put( 19, 1, 10, "Jahresrechn.", 2 );
    pePostenKopf.put( 21, 1, 10, "zust./", 2 );

    pePostenKopf.put( 25, 5, 11, "Investitionsförderungsmaßnahmen", 2 );
    if (hasVE) pePostenKopf.put( 31, 9, 30, "VE - voraussichtlich fällig", 2 );
    
    pePostenKopf.down( 20 );
    // These marks sit 20 units lower than the first set, so the columns inside each group get
    // their separator lines only below the group captions.
    pePostenKopf.setVPoint( "LINES", 10, 1, 3, 2, 0 );
    pePostenKopf.setVPoint( "LINES", 12, 1, 3, 2, 0 );
    pePostenKopf.setVPoint( "LINES", 14, 1, 3, 2, 0 );
    pePostenKopf.setVPoint( "LINES", 16, 1, 3, 2, 0 );
    pePostenKopf.setVPoint( "LINES", 26, 1, 3, 2, 0 );
    pePostenKopf.setVPoint( "LINES", 28, 1, 3, 2, 0 );
    pePostenKopf.setVPoint( "LINES", 32, 1, 3, 2, 0 );
    pePostenKopf.setVPoint( "LINES", 34, 1, 3, 2, 0 );
    pePostenKopf.setVPoint( "LINES", 36, 1, 3, 2, 0 );
    pePostenKopf.setVPoint( "LINES", 38, 1, 3, 2, 0 );
    pePostenKopf.down( 20 );
    
    pePostenKopf.put( 9, 1, 11, node.getData("GJHHAN"), 2 );
    pePostenKopf.put( 11, 1, 11, node.getData("GJHHAN1"), 2 );
    pePostenKopf.put( 13, 1, 10, node.getData("GJERMA"), 2 );
    pePostenKopf.put( 15, 1, 10, node.getData("GJERMA1"), 2 );
    pePostenKopf.put( 17, 1, 10, node.getData("GJ1HHAN"), 2 );
    pePostenKopf.put( 19, 1, 10, node.getData("GJ2RECH"), 2 );
    pePostenKopf.put( 21, 1, 10, "bew.", 2 );


    pePostenKopf.put( 25, 1, 10, "Gesamtbedarf", 2 );
    pePostenKopf.put( 27, 1, 10, "bereitgestellt", 2 );
    pePostenKopf.put( 29, 1, 10, "spät.Jahre", 2 );

    pePostenKopf.put( 31, 1, 10, node.getData("GJFINP1"), 2 );
    pePostenKopf.put( 33, 1, 10, node.getData("GJFINP2"), 2 );
    pePostenKopf.put( 35, 1, 10, node.getData("GJFINP3"), 2 );
    pePostenKopf.put( 37, 1, 10, node.getData("GJFINP4"), 2 );
    pePostenKopf.put( 39, 1, 10, node.getData("GJFINP5"), 2 );
    
    pePostenKopf.down( 10 );
    pePostenKopf.putHLine( 0, 42, 3 );
    
    // vorl. Erzwingen des Vorhandens
    pePostenKopf.down( 20 );
    // Writing an empty cell one step lower gives the element content at that position, so its
    // height includes the 20-unit step.
    pePostenKopf.put( 0, 1, 10, "", 0);
  }


  /**
   * Builds one budget line from up to three description parts, the amounts, the number fields and
   * the remarks. The first row is followed by at most one shared second row for the extras, and
   * then by the remaining description lines.
   */
  public void buildPosten( B2InfoNode node ) throws Exception {
    pePosten.initialize();
    pePosten.setVisible( node != null );
    if( !pePosten.isVisible() ) return;

    ArrayList zeilen = new ArrayList();
    if (node.existField("BEZEIC_2") && !node.isContentEmpty("BEZEIC_2")) {
      String z1 = node.getData("BEZEIC_1");
      // letztes Zeichen ein "-"
      int lidx = z1.length() - 1;
      // Joins a word split by a hyphen. "Verwaltungs-" plus "gebäude" becomes
      // "Verwaltungsgebäude"; a hyphen after a space, as in "Miete -", is kept and the parts are
      // joined with a space. lidx > 0 requires at least two characters.
      if (lidx > 0 && z1.charAt(lidx) == '-' && z1.charAt(lidx-1) != ' ') {
        String test = z1.substring(0, lidx) + node.getData("BEZEIC_2");
        String wrap[] = B2Utils.getWrappedString(test.replaceAll("[\\s\\s]+", " "), B2Convert.sum(col02, 3, 5), getFont(10));
        // When the joined text fits on one line it is stored unwrapped, with its whitespace not
        // collapsed.
        if (wrap.length == 1) zeilen.add(test);
        else {
          for (int i = 0; i < wrap.length; i++) {
            zeilen.add(wrap[i]);
          }
        }
      }
      else {
        String text = z1;
        if (z1.length() > 0) text += " ";
        text += node.getData("BEZEIC_2");
        String wrap[] = B2Utils.getWrappedString(text.replaceAll("[\\s\\s]+", " "), B2Convert.sum(col02, 3, 5), getFont(10));
        for (int i = 0; i < wrap.length; i++) {
          zeilen.add(wrap[i]);
        }
      }
    }
    else {
      String text = node.getData("BEZEIC_1");
      String wrap[] = B2Utils.getWrappedString(text.replaceAll("[\\s\\s]+", " "), B2Convert.sum(col02, 3, 5), getFont(10));
      for (int i = 0; i < wrap.length; i++) {
        zeilen.add(wrap[i]);
      }
    }

    if (node.existField("BEZEIC_3") && !node.isContentEmpty("BEZEIC_3")) {
      // The third part is merged into the last line gathered so far, so that line is taken off the
      // list first.
      String z1 = zeilen.get(zeilen.size() - 1).toString();
      zeilen.remove(zeilen.size() - 1);
      int lidx = z1.length() - 1;
      if (lidx > 0 && z1.charAt(lidx) == '-' && z1.charAt(lidx-1) != ' ') {
        String test = z1.substring(0, lidx) + node.getData("BEZEIC_3");
        String wrap[] = B2Utils.getWrappedString(test.replaceAll("[\\s\\s]+", " "), B2Convert.sum(col02, 3, 5), getFont(10));
        // If a hyphen join fits on one line it replaces the last line. Otherwise the old line and
        // BEZEIC_3 are added back as two lines, unwrapped.
        if (wrap.length == 1) zeilen.add(test);
        else {
          zeilen.add(z1);
          zeilen.add(node.getData("BEZEIC_3"));
        }
      }
      else {
        String text = z1;
        if (z1.length() > 0) text += " ";
        text += node.getData("BEZEIC_3");
        String wrap[] = B2Utils.getWrappedString(text.replaceAll("[\\s\\s]+", " "), B2Convert.sum(col02, 3, 5), getFont(10));
        for (int i = 0; i < wrap.length; i++) {
          zeilen.add(wrap[i]);
        }
      }
    }
    
    if (isHtml) {
      String[] c = new String[comments.size()];
      comments.copyInto(c);
      // In HTML the texts gathered in comments are copied into an array and attached to the GRUPIE
      // cell as the put call's last argument.
      pePosten.put(1, 1, 10, node.getData("GRUPIE"), 0, 0, null, c);
    }
    else pePosten.put(1, 1, 10, node.getData("GRUPIE"), 0);
    pePosten.put( 3, 1, 10, zeilen.get(0).toString(), 0 );
    pePosten.put( 9, 1, 11, node.getData("PLAWER2"), 1 );
    pePosten.put( 11, 1, 11, node.getData("PLAWER3"), 1 );
    // The ERMWER amounts are shown only when the ancestor returned by getParent(7) has BETART "A",
    // matching the sum row of that block.
    if( node.getParent( 7 ).getData("BETART").equals( "A" ) ) {
      pePosten.put( 13, 1, 10, node.getData("ERMWER1"), 1 );
      pePosten.put( 15, 1, 10, node.getData("ERMWER2"), 1 );
    }
    pePosten.put( 17, 1, 10, node.getData("PLAWER1"), 1 );
    pePosten.put( 19, 1, 10, node.getData("AKTREC"), 1 );
    pePosten.put( 21, 1, 10, node.getData("EART_1") + " " + node.getData("EXTNUM_1"), 2 );

    pePosten.put( 23, 1, 10, node.getData("VERMERK_1"), 2 );

    pePosten.put( 25, 1, 10, node.getData("BEDGES"), 1 );
    pePosten.put( 27, 1, 10, node.getData("BISBER"), 1 );
    pePosten.put( 29, 1, 10, node.getData("SPAETJJ"), 1 );

    pePosten.put( 31, 1, 10, node.getData("FINWER1"), 1 );
    pePosten.put( 33, 1, 10, node.getData("FINWER2"), 1 );
    pePosten.put( 35, 1, 10, node.getData("FINWER3"), 1 );
    pePosten.put( 37, 1, 10, node.getData("FINWER4"), 1 );
    pePosten.put( 39, 1, 10, node.getData("FINWER5"), 1 );
    
    boolean hasFINWER_VE = !node.isContentEmpty("FINWER1_VE") || !node.isContentEmpty("FINWER2_VE") || !node.isContentEmpty("FINWER3_VE") || !node.isContentEmpty("FINWER4_VE") || !node.isContentEmpty("FINWER5_VE");
    boolean hasBezeic = zeilen.size() > 1;
    // A second EART/EXTNUM pair is printed only when EXTNUM_2 exists and the pair differs from the
    // first in either field.
    boolean hasExtNum = node.existField("EXTNUM_2") && (!node.isContentEqual("EART_1", "EART_2") || !node.isContentEqual("EXTNUM_1", "EXTNUM_2"));
    boolean hasVermerk = node.existField("VERMERK_2") && !node.isContentEmpty("VERMERK_2");

    if( hasBezeic || hasExtNum || hasVermerk || hasFINWER_VE ) pePosten.newLine( 0.75 );
    if (hasBezeic) {
      pePosten.put( 3, 1, 10, zeilen.get(1).toString(), 0 );
    }
    if (hasFINWER_VE) {
      pePosten.put( 31, 1, 30, node.getData("FINWER1_VE"), 1 );
      pePosten.put( 33, 1, 30, node.getData("FINWER2_VE"), 1 );
      pePosten.put( 35, 1, 30, node.getData("FINWER3_VE"), 1 );
      pePosten.put( 37, 1, 30, node.getData("FINWER4_VE"), 1 );
      pePosten.put( 39, 1, 30, node.getData("FINWER5_VE"), 1 );
    }
    if (hasExtNum) pePosten.put( 21, 1, 10, node.getData("EART_2") + " " + node.getData("EXTNUM_2"), 2 );
    if (hasVermerk) pePosten.put( 23, 1, 10, node.getData("VERMERK_2"), 2 );

    // Description lines from the third on each get their own 0.75 step below the shared second
    // row.
    for (int i = 2; i < zeilen.size(); i++) {
      pePosten.newLine(0.75);
      pePosten.put( 3, 1, 10, zeilen.get(i).toString(), 0 );
    }
  }
  
  /**
   * Returns the item's text, or an empty string when the node has no item under that alias.
   */
  private String getTextData(B2InfoNode node, String aliasName) throws Exception {
    Object data = node.getItem(aliasName);
    if (data != null) return data.toString();
    else return "";
  }

  /**
   * HTML variant of getTextData; an absent item also yields an empty string.
   */
  private String getHTMLTextData(B2InfoNode node, String aliasName) throws Exception {
    Object data = node.getItem(aliasName);
    // Trailing blanks are dropped and each remaining whitespace character becomes &nbsp;, so that
    // indentation survives in HTML.
    if (data != null) return B2Convert.withoutTrailingBlanks(data.toString()).replaceAll("\\s", "&nbsp;");
    else return "";
  }

  /**
   * Handles one text node. In HTML it only gathers TEXT1 and TEXT2 into comments. In print it
   * tracks the group label, the "!tt"/"!/tt" font markers and the "!("/"!)" no-split markers. It
   * then writes lines into pe according to erlTexteFormat, and the marker state carries over to
   * later text nodes.
   */
  public void buildText(B2InfoNode node, B2PaperElement pe) throws Exception {
    if (isHtml) {
      String text = getHTMLTextData(node, "TEXT1");
      // Table markers are not collected in HTML; the bracket markers are collected like text.
      if ((!text.trim().equals("!tt")) && (!text.trim().equals("!/tt"))) comments.add(text);
      text = getHTMLTextData(node, "TEXT2");
      if ((!text.trim().equals("!tt")) && (!text.trim().equals("!/tt"))) comments.add(text);
    }
    else {
      String neuGrupie = node.getData("GRUPIE");
      String text[] = new String[2];
      text[0] = getTextData( node, "TEXT1" );
      text[1] = getTextData( node, "TEXT2" );
  
      // A non-empty GRUPIE that differs from the last one starts a new line with the label in
      // column 1. An empty GRUPIE leaves the current label in place.
      if (neuGrupie.length() > 0) {
        if (!grupie.equals(neuGrupie)) {
          grupie = neuGrupie;
          pe.newLine();
          pe.put(1, 1, erlTexteFont[0], grupie, 0);
        }
      }
  
      for (int i = 0; i < 2; i++) {
        // A slot holding only "!tt" switches that slot to font 21 and empties its text. Example:
        // TEXT1 "!tt" and TEXT2 "a  b" put both slots in table mode, and in format 0 only "a  b"
        // is printed, in font 21 and untrimmed.
        if (text[i].trim().equals("!tt")) {
          if (!insideTable[i]) saveTextFont = erlTexteFont[i];
          erlTexteFont[i] = 21;
          if (i == 0) erlTexteFont[1] = erlTexteFont[0];
          text[i] = "";
          insideTable[i] = true;
          if (i == 0) insideTable[1] = insideTable[0];
        }
        else if (text[i].trim().equals("!/tt")) {
          // "!/tt" restores saveTextFont; a marker in slot 0 also resets slot 1.
          erlTexteFont[i] = saveTextFont;
          if (i == 0) erlTexteFont[1] = erlTexteFont[0];
          text[i] = "";
          insideTable[i] = false;
          if (i == 0) insideTable[1] = insideTable[0];
        }
        // This check runs after the table check; a table marker has already emptied the text by
        // then, so one slot cannot carry both kinds of marker.
        if (text[i].trim().equals("!(")) {
          insideBracket = true;
          text[i] = "";
        }
        else if (text[i].trim().equals("!)")) {
          insideBracket = false;
          text[i] = "";
        }
      }
      // In format 0, table lines are printed separately and untrimmed, with the slot 0 font, so
      // that spacing survives. Otherwise both texts are trimmed and joined with one space into a
      // single line.
      if (erlTexteFormat == 0) {
        if ((text[0].trim().length() > 0) || (text[1].trim().length() > 0)) {
          if (insideTable[0]) {
            if (text[0].trim().length() > 0) {
              pe.put(3, 1, erlTexteFont[0], text[0], 0);
              pe.setSplittable(!insideBracket);
              pe.newLine(0.75);
            }
            if (text[1].trim().length() > 0) {
              pe.put(3, 1, erlTexteFont[0], text[1], 0);
              pe.setSplittable(!insideBracket);
              pe.newLine(0.75);
            }
          }
          else {
            String concat = text[0].trim();
            if (concat.length() > 0) concat += " ";
            concat += text[1].trim();
            pe.put(3, 1, erlTexteFont[0], concat, 0);
            pe.setSplittable(!insideBracket);
            pe.newLine(0.75);
          }
        }
      }
      else if (erlTexteFormat >= 1) {
        if (text[0].trim().length() > 0) {
          pe.put(3, 1, erlTexteFont[0], text[0], 0);
          pe.setSplittable(!insideBracket);
          pe.newLine(0.75);
        }
        if (text[1].trim().length() > 0) {
          pe.put(3, 1, erlTexteFont[1], text[1], 0);
          pe.setSplittable(!insideBracket);
          pe.newLine(0.75);
        }
      }
      // Slot 1's font and table state become slot 0's, so a marker in TEXT2 takes effect from
      // TEXT1 of the next node.
      erlTexteFont[0] = erlTexteFont[1];
      insideTable[0] = insideTable[1];
    }
  }


  /**
   * Builds the pie overview for the top node: one pie each for Einnahmen and Ausgaben by
   * Einzelplan (EIN_PLAWER2 and AUS_PLAWER2), then side-by-side percentage lists. A null node, or
   * withCharts() returning false, leaves the chart empty and hidden.
   */
  public void buildPieUebersicht(B2InfoNode node) throws Exception {
    peChart.initialize();
    peChart.isChart = true;
    peChart.visible = (node != null) && withCharts();
    if( !peChart.visible ) return;

    peChart.putTarget(pieAnchor, pageNumber);
    peChart.setHtmlBackgroundColor("#FFFFFF");
    peChart.setHtmlScaleFactor(0.65f);
    long gesamtEinnahmen = ((B2DataElementDecimalItem) node.getItem( "EIN_PLAWER2" )).getContentUnscaled();
    long gesamtAusgaben = ((B2DataElementDecimalItem) node.getItem( "AUS_PLAWER2" )).getContentUnscaled();
    // Slices below 1% of the total get a blank label. With a total of 50000, lowEinnahmen is 500,
    // so a child with 300 is drawn without its EPLAN code.
    long lowEinnahmen = gesamtEinnahmen / 100;
    long lowAusgaben = gesamtAusgaben / 100;
    B2DataElementDecimalItem prozent = new B2DataElementDecimalItem(4, 1, 1);
    String s = "";
    
    if (isHtml) peChart.newLine(0.5);
    else peChart.newLine( 2.0 );
    peChart.put( 0, 11, 15, node.getData("KOBEZ2" ), 2 );

    DefaultPieDataset datasetEinn = new DefaultPieDataset();
    DefaultPieDataset datasetAusg = new DefaultPieDataset();
    Iterator i = node.iterator();
    while( i.hasNext() ) {
      B2InfoNode childNode = (B2InfoNode) i.next();
      long einnahmen = ((B2DataElementDecimalItem) childNode.getItem("EIN_PLAWER2")).getContentUnscaled();
      long ausgaben = ((B2DataElementDecimalItem) childNode.getItem("AUS_PLAWER2")).getContentUnscaled();
      // s grows by one space per child, so every blank label is a distinct key in the dataset.
      // Math.max(..., 1L) turns zero or negative amounts into 1.
      s = s + " ";
      datasetEinn.setValue(einnahmen >= lowEinnahmen ? childNode.getData("EPLAN") : s, Math.max(einnahmen, 1L));
      datasetAusg.setValue(ausgaben >= lowAusgaben ? childNode.getData("EPLAN") : s, Math.max(ausgaben, 1L));
    }

    // A pie, its caption and its rule appear only when the total is positive; this also protects
    // the percentage division below.
    if (gesamtEinnahmen > 0) peChart.put(0, 5, 1100, datasetEinn);
    if (gesamtAusgaben > 0) peChart.put(6, 5, 1100, datasetAusg);
    
    peChart.down(1040);
    if (gesamtEinnahmen > 0) peChart.put(0, 1, 15, "Einnahmen " + node.getData("GJHHAN"), 0);
    if (gesamtAusgaben > 0) peChart.put(10, 1, 15, "Ausgaben " + node.getData("GJHHAN"), 1, -20);
    peChart.newLine(1.0);
    if (gesamtEinnahmen > 0) peChart.putHLine(0, 5, 2);
    if (gesamtAusgaben > 0) peChart.putHLine(6, 5, 2);
    if (isHtml) peChart.newLine();
    peChart.newLine();
    
    i = node.iterator();
    while( i.hasNext() ) {
      B2InfoNode childNode = (B2InfoNode) i.next();
      long einnahmen = ((B2DataElementDecimalItem) childNode.getItem("EIN_PLAWER2")).getContentUnscaled();
      long ausgaben = ((B2DataElementDecimalItem) childNode.getItem("AUS_PLAWER2")).getContentUnscaled();
              
      String text = childNode.getData("EPBEZ").replaceAll("[\\s\\s]+", " ");
      int width = col05[4];
      // The HTML width is scaled by the same 0.65 factor set with setHtmlScaleFactor, so the
      // wrapped text matches the scaled output.
      if (isHtml) width = (int) (width * 0.65f);
      String [] zeilen = B2Utils.getWrappedString(text, width, getFont(10));
      // The left list may wrap over several lines. setPosition(yPos) returns to its starting
      // height so the right list starts on the same line.
      int yPos = peChart.currentY;
      if (gesamtEinnahmen > 0) {
        // The share is computed in tenths of a percent. For example 250 of 1000 gives 250 * 1000 /
        // 1000 = 250, which the decimal item then formats.
        prozent.setContentUnscaled(Math.round((float) (einnahmen * 1000) / gesamtEinnahmen));
        peChart.put(0, 1, 11, prozent.toExternalString() + " %", 1);
        peChart.put(2, 1, 10, childNode.getData("EPLAN") + " - ", 1);
        peChart.put(4, 1, 10, zeilen[0], 0);
        for (int j = 1; j < zeilen.length; j++) {
          if (isHtml) peChart.newLine();
          else peChart.newLine(0.75);
          peChart.put(4, 1, 10, zeilen[j], 0);
        }
      }
      peChart.setPosition(yPos);
      if (gesamtAusgaben > 0) {
        prozent.setContentUnscaled(Math.round((float) (ausgaben * 1000) / gesamtAusgaben));
        peChart.put(6, 1, 11, prozent.toExternalString() + " %", 1);
        peChart.put(8, 1, 10, childNode.getData("EPLAN") + " - ", 1);
        peChart.put(10, 1, 10, zeilen[0], 0);
        for (int j = 1; j < zeilen.length; j++) {
          if (isHtml) peChart.newLine();
          else peChart.newLine(0.75);
          peChart.put(10, 1, 10, zeilen[j], 0);
        }
      }
      if (isHtml) peChart.newLine(1.25);
      else peChart.newLine(1.0);
    }
  }

  /**
   * Builds a bar chart page for one Einzelplan, with one category per Abschnitt child and four
   * series per chart. Below it come the same side-by-side percentage lists as in the pie overview.
   * A null node, or withCharts() returning false, hides it.
   */
  public void buildEPlanChart(B2InfoNode node) throws Exception {
    peChart.initialize();
    peChart.visible = (node != null) && withCharts();
    if (!peChart.visible) return;

    // The target name combines "Chart" with the node's hash code.
    peChart.putTarget("Chart" + node.hashCode(), pageNumber);
    peChart.setHtmlBackgroundColor("#FFFFFF");
    peChart.setHtmlScaleFactor(0.65f);
    long gesamtEinnahmen = ((B2DataElementDecimalItem) node.getItem("EIN_PLAWER2")).getContentUnscaled();
    long gesamtAusgaben = ((B2DataElementDecimalItem) node.getItem("AUS_PLAWER2")).getContentUnscaled();
    long maximum = 0;
    B2DataElementDecimalItem prozent = new B2DataElementDecimalItem(4, 1, 1);

    if (isHtml) peChart.newLine(0.5);
    else peChart.newLine(2.0);
    peChart.put(0, 11, 15, "Einzelplan " + node.getData("EPLAN") + " : " + node.getData("EPBEZ"), 2);

    if (isHtml) peChart.newLine(4.0);
    else peChart.newLine(1.5);
    DefaultCategoryDataset datasetEinn = new DefaultCategoryDataset();
    DefaultCategoryDataset datasetAusg = new DefaultCategoryDataset();
    Iterator i = node.iterator();
    while (i.hasNext()) {
      B2InfoNode childNode = (B2InfoNode) i.next();
      long ein_aktrec = ((B2DataElementDecimalItem) childNode.getItem("EIN_AKTREC")).getContentUnscaled();
      long aus_aktrec = ((B2DataElementDecimalItem) childNode.getItem("AUS_AKTREC")).getContentUnscaled();
      long ein_plawer1 = ((B2DataElementDecimalItem) childNode.getItem("EIN_PLAWER1")).getContentUnscaled();
      long aus_plawer1 = ((B2DataElementDecimalItem) childNode.getItem("AUS_PLAWER1")).getContentUnscaled();
      long ein_plawer2 = ((B2DataElementDecimalItem) childNode.getItem("EIN_PLAWER2")).getContentUnscaled();
      long aus_plawer2 = ((B2DataElementDecimalItem) childNode.getItem("AUS_PLAWER2")).getContentUnscaled();
      long ein_plawer3 = ((B2DataElementDecimalItem) childNode.getItem("EIN_PLAWER3")).getContentUnscaled();
      long aus_plawer3 = ((B2DataElementDecimalItem) childNode.getItem("AUS_PLAWER3")).getContentUnscaled();

      // The series labels come from the parent node's year fields. AKTREC is divided by 100000 and
      // the plan values by 1000, so all bars are plotted in the same unit.
      datasetEinn.addValue(ein_aktrec / 100000, "Rechnungsergebnis " + node.getParent().getData("GJ2RECH"), childNode.getData("ABSNT"));
      datasetAusg.addValue(aus_aktrec / 100000, "Rechnungsergebnis " + node.getParent().getData("GJ2RECH"), childNode.getData("ABSNT"));
      datasetEinn.addValue(ein_plawer1 / 1000, node.getParent().getData("GJ1HHAN"), childNode.getData("ABSNT"));
      datasetAusg.addValue(aus_plawer1 / 1000, node.getParent().getData("GJ1HHAN"), childNode.getData("ABSNT"));
      datasetEinn.addValue(ein_plawer2 / 1000, node.getParent().getData("GJHHAN"), childNode.getData("ABSNT"));
      datasetAusg.addValue(aus_plawer2 / 1000, node.getParent().getData("GJHHAN"), childNode.getData("ABSNT"));
      datasetEinn.addValue(ein_plawer3 / 1000, node.getParent().getData("GJHHAN1"), childNode.getData("ABSNT"));
      datasetAusg.addValue(aus_plawer3 / 1000, node.getParent().getData("GJHHAN1"), childNode.getData("ABSNT"));

      // The maximum compares AKTREC / 100 with the raw plan values, so after the shared division
      // by 1000 below it is in the plotted unit.
      maximum = Math.max(maximum, ein_aktrec / 100);
      maximum = Math.max(maximum, aus_aktrec / 100);
      maximum = Math.max(maximum, ein_plawer1);
      maximum = Math.max(maximum, aus_plawer1);
      maximum = Math.max(maximum, ein_plawer2);
      maximum = Math.max(maximum, aus_plawer2);
      maximum = Math.max(maximum, ein_plawer3);
      maximum = Math.max(maximum, aus_plawer3);
    }
    
    // The axis maximum is the largest value divided by 1000 (integer division) plus 10%. For
    // example 5,000,999 becomes 5000, then 5500.
    maximum = (long) ((maximum / 1000) * 1.1);
  
    peChart.put(0, 5, 1100, datasetEinn, "Abschnitte", "HH-Ansatz (in Tausend Euro)", maximum);
    peChart.put(6, 5, 1100, datasetAusg, "Abschnitte", "HH-Ansatz (in Tausend Euro)", maximum);

    if (!isHtml) peChart.newLine(1.5);
    peChart.put(0, 1, 15, "Einnahmen", 0, 200);
    peChart.put(10, 1, 15, "Ausgaben", 1, -50);
    peChart.down(1140);
    peChart.putHLine(0, 5, 2);
    peChart.putHLine(6, 5, 2);

    if (isHtml) peChart.newLine();
    peChart.newLine();

    i = node.iterator();
    while( i.hasNext() ) {
      B2InfoNode childNode = (B2InfoNode) i.next();
      long einnahmen = ((B2DataElementDecimalItem) childNode.getItem("EIN_PLAWER2")).getContentUnscaled();
      long ausgaben = ((B2DataElementDecimalItem) childNode.getItem("AUS_PLAWER2")).getContentUnscaled();

      String text = childNode.getData("ABBEZ").replaceAll("[\\s\\s]+", " ");
      int width = col05[4];
      if (isHtml) width = (int) (width * 0.65f);
      String [] zeilen = B2Utils.getWrappedString(text, width, getFont(10));
      int yPos = peChart.currentY;
      // As in the pie overview, the percentages refer to EIN_PLAWER2 and AUS_PLAWER2 of the
      // children and are listed only for a positive total.
      if (gesamtEinnahmen > 0) {
        prozent.setContentUnscaled(Math.round((float) (einnahmen * 1000) / gesamtEinnahmen));
        peChart.put(0, 1, 11, prozent.toExternalString() + " %", 1);
        peChart.put(2, 1, 10, childNode.getData("ABSNT") + " - ", 1);
        peChart.put(4, 1, 10, zeilen[0], 0);
        for (int j = 1; j < zeilen.length; j++) {
          if (isHtml) peChart.newLine();
          else peChart.newLine(0.75);
          peChart.put(4, 1, 10, zeilen[j], 0);
        }
      }
      peChart.setPosition(yPos);
      if (gesamtAusgaben > 0) {
        prozent.setContentUnscaled(Math.round((float) (ausgaben * 1000) / gesamtAusgaben));
        peChart.put(6, 1, 11, prozent.toExternalString() + " %", 1);
        peChart.put(8, 1, 10, childNode.getData("ABSNT") + " - ", 1);
        peChart.put(10, 1, 10, zeilen[0], 0);
        for (int j = 1; j < zeilen.length; j++) {
          if (isHtml) peChart.newLine();
          else peChart.newLine(0.75);
          peChart.put(10, 1, 10, zeilen[j], 0);
        }
      }
      if (isHtml) peChart.newLine(1.25);
      else peChart.newLine(1.0);
    }
  }

  /**
   * Opens a page: it resets peSeite and both text elements, then stacks every visible header from
   * top to bottom. It must run after the build* calls that set the headers for the new page.
   */
  public void initializePage( B2InfoNode node ) {
    peSeite.initialize();
    peSeite.newLine();

    peText.initialize();
    peTestText.initialize();
    
    if( peUeberschrift.visible ) {
      peSeite.put( 0, peUeberschrift );
      // In HTML the headline position records the node as a target for the current pageNumber.
      if (isHtml) peSeite.putTarget(node, pageNumber);
      peSeite.down( peUeberschrift.getHeight() );
    }
    if( peZuFassungKopf.visible ) {
      peSeite.put( 0, peZuFassungKopf );
      peSeite.down( peZuFassungKopf.getHeight() + 40 );
    }
    if( peSaldenKopf.visible ) {
      peSeite.put( 0, peSaldenKopf );
      peSeite.down( peSaldenKopf.getHeight() );
    }
    if( peEPLANKopf.isVisible() ) {
      peSeite.put( 0, peEPLANKopf );
      // Each level header advances 10 units less than its height, so consecutive headers sit
      // slightly overlapped.
      peSeite.down( peEPLANKopf.getHeight() - 10 );
    }
    if( peABSNTKopf.isVisible() ) {
      peSeite.put( 0, peABSNTKopf );
      peSeite.down( peABSNTKopf.getHeight() - 10 );
    }
    if( peUNTERABKopf.isVisible() ) {
      peSeite.put( 0, peUNTERABKopf );
      peSeite.down( peUNTERABKopf.getHeight() - 10 );
    }
    if( peGLIDERKopf.isVisible() ) {
      peSeite.put( 0, peGLIDERKopf );
      peSeite.down( peGLIDERKopf.getHeight() - 10 );
    }
    if( pePostenKopf.isVisible() ) {
      // The column heading is pulled up 30 units towards the last header.
      peSeite.down(-30);
      peSeite.put( 0, pePostenKopf );
      peSeite.down( pePostenKopf.getHeight() );
    }
  }


  /**
   * Closes the current page: it draws the "LINES" boxes, appends the collected explanatory texts,
   * and in print pushes the footer to the bottom before handing the page to collectPage.
   */
  public void finalizePage() throws Exception {
    peSeite.paintBox("LINES");

    if (peText.visible) {
      // "Erläuterungen:" is written only when peText has content. It goes into the first paper
      // element of peSeite, followed by an empty cell one line lower.
      if (peText.getHeight() != 0) {
        peSeite.newLine(1.5);
        peSeite.getPaperElement(0).put(0, 1, 11, "Erläuterungen:", 0);
        peSeite.newLine();
        peSeite.put(0, 1, 11, "", 0);
      }
      if (erlTexteFormat == 2) {
        // Format 2 splits the texts into two parts. The limit is the remaining page height minus
        // the footer, plus 80. The first part goes to column 1 and the second to column 5, both
        // starting at the top because of setPosition(0).
        B2PaperElement peSplitText[] = peText.split(erlTexteFormat, getNutzHoehe() - peSeite.getHeight() - peFuss.getHeight() + 80);
        peText.initialize();
        peText.put(1, peSplitText[0]);
        peText.setPosition(0);
        peText.put(5, peSplitText[1]);
      }
      peSeite.getPaperElement(0).put(0, peText);
      peSeite.down(peText.getHeight() + 20);
    }

    // On paper the page is filled up to the footer position, for example usable height 2700, page
    // 2000 and footer 100 give a step of 600. HTML pages keep their natural height.
    if( !isHtml ) peSeite.down( getNutzHoehe() - peSeite.getHeight() - peFuss.getHeight() );
    if( peFuss.visible ) peSeite.put( 0, peFuss );
    collectPage(peSeite);
  }


  /**
   * Opens cover pages. The summary cover has the error element placed at the bottom, and the
   * Einzelplan cover starts on a new odd page when insertBlankPage decides so.
   */
  public void initializeCoverPage() {
    peSeite.initialize();
    peSeite.newLine();
    if( peZuFassungDeckblatt.visible ) {
      peSeite.put( 0, peZuFassungDeckblatt );
      peSeite.down( peZuFassungDeckblatt.getHeight() + 20 );
      B2PaperElement peErrors = createErrorPaperElement(5, getPapierBreite());
      peSeite.down( getNutzHoehe() - peSeite.getHeight() - peErrors.getHeight() );
      peSeite.put( 0, peErrors );
      // When peSeite spans one page, insertBlankPage(false, false) collects that page without a
      // footer in print mode and starts a fresh one.
      if( peSeite.getPageCount() == 1 ) insertBlankPage(false, false);
    }
    if( peEinzelplanDeckblatt.visible ) {
      insertBlankPage(true, true);
      peSeite.put( 0, peEinzelplanDeckblatt );
      peSeite.down( peEinzelplanDeckblatt.getHeight() + 20 );
    }
  }


  /**
   * Collects the cover only if one of the two covers was visible, so calls with hidden covers
   * produce no page.
   */
  public void finalizeCoverPage() {
    if( peEinzelplanDeckblatt.visible || peZuFassungDeckblatt.visible ) {
      collectPage( peSeite.getPaperElement( 0 ) );
    }
  }
  
  /**
   * Opens a chart page. The pie overview always gets the odd-page check; an Einzelplan chart gets
   * it only when peSeite already spans more than one page.
   */
  public void initializeChartPage(boolean isPie) {
    peSeite.initialize();
    peSeite.newLine();
    if (peChart.visible) {
      if (isPie || (peSeite.getPageCount() > 1)) {
        insertBlankPage(true, true);
      }
      peSeite.put(0, peChart);
      peSeite.down(peChart.getHeight() - 10);
    }
  }

  /**
   * HTML collects the chart element alone, without any page frame; print collects the first paper
   * element of peSeite.
   */
  public void finalizeChartPage() {
    if (peChart.visible) {
      if (isHtml) collectPage(peChart);
      else collectPage(peSeite.getPaperElement(0));
    }
  }

  /**
   * Only in print mode, collects the current page and starts a new one. This happens always when
   * onlyOdd is false, and otherwise only when pageNumber is even: 4 inserts a page, 5 does not.
   */
  private void insertBlankPage(boolean onlyOdd, boolean withFooter) {
    if (!isHtml) {
      if (!onlyOdd || (onlyOdd) && (pageNumber % 2 == 0)) {
        // A footer is placed on the padding page only if requested and if the footer is visible,
        // pushed down to the bottom as in finalizePage.
        if (withFooter && peFuss.visible) {
          peSeite.down(getNutzHoehe() - peSeite.getHeight() - peFuss.getHeight());
          peSeite.put(0, peFuss);
        }
        collectPage(peSeite.getPaperElement(0));
        peSeite.initialize();
        peSeite.newLine();
      }
    }
  }

  /**
   * Height the printed texts would take under the current format, measured from the "TEST" pass,
   * plus 40 units of spacing; page-break checks reserve this amount.
   */
  public int getErlTexteHeight() {
    return peTestText.getSplittedHeight(erlTexteFormat) + 40;
  }
  
  /**
   * Print width is the inherited paper width minus both margins. In HTML it is papierBreite, which
   * is -1 until preparePrint sets it.
   */
  @Override
  public int getPapierBreite() {
    if (isHtml) return papierBreite;
    else return super.getPapierBreite() - getRandLinks() - getRandRechts();
  }

  protected void createHtmlData(B2InfoNode node, int level, boolean userSelect) throws Exception {
    int type = node.getID().getType();
    Object o = htmlDataFields.get(type);
    node = node.getFirstChild();
    if (node != null) {
      type = node.getID().getType();
      o = htmlDataFields.get(type);
    }
  }
  
  /**
   * Sums the col02 widths flagged in the first row of fixedCols02, which are indexes 0 to 8, and
   * divides by 2.54. preparePrint never changes those entries, so 860 / 2.54 = 338.58 rounds to
   * 339.
   */
  public int getHtmlWidth() {
    int sum = 0;
    for (int i = 0; i < fixedCols02[0].length; i++) if (fixedCols02[0][i]) sum += col02[i];
    return (int) Math.round(sum / 2.54);
  }

}
