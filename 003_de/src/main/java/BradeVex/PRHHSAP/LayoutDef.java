/*
 * Lays out a report headed "Produkthaushalt" as paged print output or as HTML pages by walking a
 * tree of B2InfoNode records. preparePrint runs first. It sizes every column array for the current
 * paper width and the isDHH flag, creates one reusable B2PaperElement per kind of block, builds
 * the footer and starts the walk with printChilds(root). The print_ methods then handle the node
 * kinds: each opens a page with initializePage, fills header and body elements through the build
 * methods, puts them on the shared page element peSeite and closes the page with finalizePage.
 * When checkVorschub reports that a block no longer fits, the code closes any open frames, emits
 * the page, opens a new one and repeats the product or plan header. Two pieces of state carry
 * across calls: peProduktKopf, which later pages reuse as their header, and fullPlanPosKopf, which
 * selects the full or the short plan column header.
 */
package BradeVex.PRHHSAP;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2FileOutputStream;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.DataItems.B2DataElementNumericItem;
import de.ixnovo.javaPrint.B2Draw;
import de.ixnovo.javaPrint.B2InfoNode;
import de.ixnovo.javaPrint.B2PageNrContainer;
import de.ixnovo.javaPrint.B2PaperElement;
import de.ixnovo.javaPrint.PeColumns;

import java.awt.Font;
import java.awt.Image;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.ImageIcon;

/**
 * Holds every block element as a field, so one instance is rebuilt for each node. Each build
 * method must therefore call initialize() on its element before drawing, or it would append to the
 * previous node's content.
 */
public class LayoutDef extends AnalyseDef {

  /* Angaben für die PaperElements */
  private int col00[] = { -1 };
  /**
   * Empty group and fixed-column tables, passed to createColumns for layouts that need neither.
   */
  private int colGroup00[] = {};
  private boolean fixedCols00[][] = {};
  /**
   * Two rows of ten flags, passed as the fixed-column table for the plan and product data grids.
   * getHtmlWidth reads only row 0 and sums colGesamtPlan at the indices flagged true, which are
   * indices 0 to 8.
   */
  private boolean fixedCols01[][] = { { true, true, true, true, true, true, true, true, true, false },
      { true, true, true, true, true, true, true, true, true, false } };
  /**
   * Header columns for the product and overall-plan headers. Index 1 is replaced by a third of the
   * paper width before createColumns runs. buildProduktKopf wraps the area, group and product
   * names to the width at index 3.
   */
  private int colKopf[] = { 10, 400, 10, -1, 10, 112, 0 };
  /**
   * Plan grid with 32 entries. buildPlanZeile puts the line number at index 1, the sign at 3, the
   * text at 5 and SPALTE01 to SPALTE11 at the odd indices 9 to 29. Vertical rules are set at even
   * indices. preparePrint overwrites indices 7, 9 and 11 to 29 before use, so the literal widths
   * beyond index 8 are only a starting template.
   */
  private int colGesamtPlan[] = { 10, 45, 20, 20, 10, 30, 10, -1, 10, 180, 10, 180, 10, 180, 10, 180, 10, 0, 0, 0, 0, 180, 10, 180,
      10, 180, 10, 0, 0, 0, 0, 1 };
  /**
   * Same index layout as colGesamtPlan, used for the Teilfinanzplan (plan kind 1).
   */
  private int colTeilFinanzPlan[] = { 10, 45, 20, 20, 10, 30, 10, -1, 10, 180, 10, 180, 10, 180, 10, 180, 10, 180, 10, 180, 10, 180,
      10, 180, 10, 180, 10, 0, 0, 0, 0, 1 };
  /**
   * Same index layout again, used for the investment-measure plans (plan kind 2).
   */
  private int colTeilInvestPlan[] = { 10, 45, 20, 20, 10, 30, 10, -1, 10, 180, 10, 180, 10, 180, 10, 180, 10, 180, 10, 180, 10, 180,
      10, 180, 10, 180, 10, 180, 10, 180, 10, 1 };
  /**
   * Group and description grid with two -1 entries. After createColumns, preparePrint sets index 1
   * and index 6 to half of the width computed for index 1.
   */
  private int colProduktGruppe[] = { 10, -1, 400, 20, 10, 570, -1, 10 };
  /**
   * Fixed widths for one organisation box. buildBox puts the number in column 2 and the wrapped
   * text in column 3. Its top rule starts at column 1 and spans three columns, and the anchor stub
   * is drawn in column 0.
   */
  private int colBox[] = { 100, 20, 60, 520 };
  /**
   * Product data grid, sharing the first 23 indices with the plan grids. Values go to the odd
   * indices 9 to 21. peSeite is also built on this array, so frames drawn directly on the page use
   * these indices.
   */
  private int colProduktDaten[] = { 10, 45, 20, 20, 10, 30, 10, -1, 10, 180, 10, 180, 10, 180, 10, 180, 10, 180, 10, 180, 10, 180, 10,
      -1 };

  /**
   * The page currently being filled. initializePage resets it, and finalizePage pads it to full
   * height and hands it to collectPage.
   */
  private B2PaperElement peSeite;
  /**
   * Footer block. Its height is added to every fit check, so no block is ever placed over it.
   */
  private B2PaperElement peFuss;
  /**
   * Header of the overall plans. buildPlan also uses it as the continuation header when
   * peProduktKopf is empty.
   */
  private B2PaperElement pePlanKopf;
  /**
   * Indexed by plan kind pi: 0 serves both overall plans and the Teilergebnisplan, 1 the
   * Teilfinanzplan, 2 the investment measures. Each kind has its own column array, set up in
   * preparePrint.
   */
  private B2PaperElement pePlanPosKopf[] = new B2PaperElement[3];
  private B2PaperElement pePlanZeile[] = new B2PaperElement[3];
  private B2PaperElement pePlan[] = new B2PaperElement[3];
  /**
   * Built by buildProduktKopf and put at the top of every continuation page. print_PRODUKTDATEN
   * puts it as it was last built, without rebuilding it.
   */
  private B2PaperElement peProduktKopf;
  private B2PaperElement peProduktGruppe;
  private B2PaperElement peBox;
  /**
   * Holds the description blocks of one product. On a page break it is emitted and restarted with
   * a "(Fortsetzung)" heading.
   */
  private B2PaperElement peProduktBeschreibung;
  /**
   * Column heading of one product data section. print_PRODUKTDATENZEILE repeats it unchanged after
   * a page break.
   */
  private B2PaperElement peProduktDatenKopf;
  private B2PaperElement peProduktDatenZeile;

  /**
   * Stays null when the "logo" property names no existing file; the headers then skip the image.
   */
  private Image logoImage;

  /**
   * True asks buildPlanPosKopf for the full header with captions and column titles; false asks for
   * a short frame-only header. The invest branch of print_PRODUKTDATENABSCHNITT resets it to false
   * after each measure.
   */
  private boolean fullPlanPosKopf;

  /**
   * htmlButton names whose HTML pages get the shifted floatdata block and collapsed frame columns
   * in addStyleTags and addOnLoadScript.
   */
  private ArrayList noFixedAreaPage = new ArrayList();

  /**
   * Page number element that buildFuss puts into the footer, constructed with the prefix "- Seite
   * " and the suffix " -".
   */
  private B2PageNrContainer pageNr = new B2PageNrContainer(this, "- Seite ", " -");

  // Font ------------------------------
  private final static String FONTNAME = "Arial";

  /**
   * Sets default orientation 0; preparePrint switches to 1 in HTML mode.
   */
  public LayoutDef() {
    super();
    setDefaultOrientation( 0 );
  }

  @Override
  public void initialize() throws Exception {
    super.initialize();
    withHtmlButtons = true;
    htmlButtons = new ArrayList[] { new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList() };
    htmlButtons[ 0 ].add( "Gesamtergebnisplan" );
    htmlButtons[ 0 ].add( "Gesamtfinanzplan" );
    htmlButtons[ 1 ].add( "Beschreibung" );
    htmlButtons[ 1 ].add( "Teilergebnisplan" );
    htmlButtons[ 1 ].add( "Teilfinanzplan" );
    htmlButtons[ 2 ].add( "Beschreibung" );
    htmlButtons[ 3 ].add( "Beschreibung" );
    htmlButtons[ 3 ].add( "Produktdaten" );
    htmlButtons[ 3 ].add( "Stellenübersicht" );
    htmlButtons[ 3 ].add( "Teilergebnisplan" );
    htmlButtons[ 3 ].add( "Teilfinanzplan" );
    htmlButtons[ 3 ].add( "Investitionsmaßnahmen" );
    // These four page types are the ones addStyleTags and addOnLoadScript treat as pages without
    // the fixed column area.
    noFixedAreaPage.add( "Beschreibung" );
    noFixedAreaPage.add( "Produktdaten" );
    noFixedAreaPage.add( "Stellenübersicht" );
    noFixedAreaPage.add( "Investitionsmaßnahmen" );
  }

  @Override
  public void preparePrint() throws Exception {
    super.preparePrint();

    // The image is loaded only when the file exists; otherwise logoImage stays null.
    File logo = new File( properties.getProperty( "logo", "" ) );
    if( logo.exists() ) {
      logoImage = new ImageIcon( logo.toURL() ).getImage();
    }

    htmlHeadLine1 = "Produkthaushalt";
    htmlHeadLine2 = properties.getProperty( "TitelUnterschrift", "" );

    // compute() runs only when the Teilergebnisplan per product is present. sort() always runs,
    // before the walk, so the walk sees the sorted child order.
    if( hasTeilErgebnisPlanProdukt ) {
      root.compute();
    }
    root.sort();

    /* Wenn kein DHH */
    if( !isDHH ) {
      colGesamtPlan[ 16 ] = 0;
      colGesamtPlan[ 20 ] = 0;
      colTeilFinanzPlan[ 16 ] = 0;
      colTeilFinanzPlan[ 20 ] = 0;
      colTeilInvestPlan[ 16 ] = 0;
      colTeilInvestPlan[ 20 ] = 0;
      colProduktDaten[ 16 ] = 0;
    }

    getFont( 10 );
    int[] maxLen = new int[ 38 ];
    int max;

    // In HTML mode getPapierBreite returns papierBreite, so it has to be set here, before the
    // first createColumns call reads it.
    if( isHtml ) {

      if( !isDHH ) {
        papierBreite = 2200;
      } else {
        papierBreite = 2500;
      }

      setDefaultOrientation( 1 );
    }

    // max is the fixed width given to the description column 7 of every grid before its columns
    // are resolved.
    if( !isDHH ) {
      max = 875;
    } else {
      max = 510;
    }

    // Each grid is prepared the same way: column 7 gets max, column 9 becomes the only -1 entry
    // and the later amount columns are zeroed. After createColumns, the value at index 9 is read
    // as the total width to share among the amount columns.
    colGesamtPlan[ 7 ] = max;
    colGesamtPlan[ 9 ] = -1;
    for( int i = 1; i < 11; i++ ) {
      colGesamtPlan[ 9 + ( i * 2 ) ] = 0;
    }
    colTeilFinanzPlan[ 7 ] = max;
    colTeilFinanzPlan[ 9 ] = -1;
    for( int i = 1; i < 11; i++ ) {
      colTeilFinanzPlan[ 9 + ( i * 2 ) ] = 0;
    }
    colTeilInvestPlan[ 7 ] = max;
    colTeilInvestPlan[ 9 ] = -1;
    for( int i = 1; i < 11; i++ ) {
      colTeilInvestPlan[ 9 + ( i * 2 ) ] = 0;
    }
    colProduktDaten[ 7 ] = max;
    colProduktDaten[ 9 ] = -1;
    // The product data grid has fewer slots: i runs 1 to 7, zeroing indices 11 to 23, which
    // includes its trailing -1.
    for( int i = 1; i < 8; i++ ) {
      colProduktDaten[ 9 + ( i * 2 ) ] = 0;
    }

    // Without DHH the overall plan shares maxSum among six columns (9, 11, 13, 21, 23, 25),
    // leaving SPALTE04 to SPALTE06 at zero width. The division remainder is added to column 7. For
    // example, maxSum 1000 gives 166 per column and 4 more for column 7; with DHH, 1000/7 gives
    // 142 each plus 6.
    PeColumns.createColumns( colGesamtPlan, colGroup00, fixedCols01, getPapierBreite(), 1 );
    int maxSum = colGesamtPlan[ 9 ];
    if( !isDHH ) {
      int maxLenSpalte = maxSum / 6;
      colGesamtPlan[ 7 ] = colGesamtPlan[ 7 ] + ( maxSum % 6 );
      colGesamtPlan[ 9 ] = maxLenSpalte;
      colGesamtPlan[ 11 ] = maxLenSpalte;
      colGesamtPlan[ 13 ] = maxLenSpalte;
      colGesamtPlan[ 21 ] = maxLenSpalte;
      colGesamtPlan[ 23 ] = maxLenSpalte;
      colGesamtPlan[ 25 ] = maxLenSpalte;

    } else {
      int maxLenSpalte = maxSum / 7;
      colGesamtPlan[ 7 ] = colGesamtPlan[ 7 ] + ( maxSum % 7 );
      colGesamtPlan[ 9 ] = maxLenSpalte;
      colGesamtPlan[ 11 ] = maxLenSpalte;
      colGesamtPlan[ 13 ] = maxLenSpalte;
      colGesamtPlan[ 15 ] = maxLenSpalte;
      colGesamtPlan[ 21 ] = maxLenSpalte;
      colGesamtPlan[ 23 ] = maxLenSpalte;
      colGesamtPlan[ 25 ] = maxLenSpalte;
    }

    // The Teilfinanzplan uses seven columns without DHH, dropping indices 15 and 19 (SPALTE04 and
    // SPALTE06), and all nine from 9 to 25 with DHH.
    PeColumns.createColumns( colTeilFinanzPlan, colGroup00, fixedCols01, getPapierBreite(), 1 );
    maxSum = colTeilFinanzPlan[ 9 ];
    if( !isDHH ) {
      int maxLenSpalte = maxSum / 7;
      colTeilFinanzPlan[ 7 ] = colTeilFinanzPlan[ 7 ] + ( maxSum % 7 );
      colTeilFinanzPlan[ 9 ] = maxLenSpalte;
      colTeilFinanzPlan[ 11 ] = maxLenSpalte;
      colTeilFinanzPlan[ 13 ] = maxLenSpalte;
      colTeilFinanzPlan[ 17 ] = maxLenSpalte;
      colTeilFinanzPlan[ 21 ] = maxLenSpalte;
      colTeilFinanzPlan[ 23 ] = maxLenSpalte;
      colTeilFinanzPlan[ 25 ] = maxLenSpalte;
    } else {
      int maxLenSpalte = maxSum / 9;
      colTeilFinanzPlan[ 7 ] = colTeilFinanzPlan[ 7 ] + ( maxSum % 9 );
      colTeilFinanzPlan[ 9 ] = maxLenSpalte;
      colTeilFinanzPlan[ 11 ] = maxLenSpalte;
      colTeilFinanzPlan[ 13 ] = maxLenSpalte;
      colTeilFinanzPlan[ 15 ] = maxLenSpalte;
      colTeilFinanzPlan[ 17 ] = maxLenSpalte;
      colTeilFinanzPlan[ 19 ] = maxLenSpalte;
      colTeilFinanzPlan[ 21 ] = maxLenSpalte;
      colTeilFinanzPlan[ 23 ] = maxLenSpalte;
      colTeilFinanzPlan[ 25 ] = maxLenSpalte;
    }

    // The investment plan uses nine columns without DHH, dropping 15 and 19, and all eleven from 9
    // to 29 with DHH, so SPALTE10 and SPALTE11 get width here only.
    PeColumns.createColumns( colTeilInvestPlan, colGroup00, fixedCols01, getPapierBreite(), 1 );
    maxSum = colTeilInvestPlan[ 9 ];
    if( !isDHH ) {
      int maxLenSpalte = maxSum / 9;
      colTeilInvestPlan[ 7 ] = colTeilInvestPlan[ 7 ] + ( maxSum % 9 );
      colTeilInvestPlan[ 9 ] = maxLenSpalte;
      colTeilInvestPlan[ 11 ] = maxLenSpalte;
      colTeilInvestPlan[ 13 ] = maxLenSpalte;
      colTeilInvestPlan[ 17 ] = maxLenSpalte;
      colTeilInvestPlan[ 21 ] = maxLenSpalte;
      colTeilInvestPlan[ 23 ] = maxLenSpalte;
      colTeilInvestPlan[ 25 ] = maxLenSpalte;
      colTeilInvestPlan[ 27 ] = maxLenSpalte;
      colTeilInvestPlan[ 29 ] = maxLenSpalte;
    } else {
      int maxLenSpalte = maxSum / 11;
      colTeilInvestPlan[ 7 ] = colTeilInvestPlan[ 7 ] + ( maxSum % 11 );
      colTeilInvestPlan[ 9 ] = maxLenSpalte;
      colTeilInvestPlan[ 11 ] = maxLenSpalte;
      colTeilInvestPlan[ 13 ] = maxLenSpalte;
      colTeilInvestPlan[ 15 ] = maxLenSpalte;
      colTeilInvestPlan[ 17 ] = maxLenSpalte;
      colTeilInvestPlan[ 19 ] = maxLenSpalte;
      colTeilInvestPlan[ 21 ] = maxLenSpalte;
      colTeilInvestPlan[ 23 ] = maxLenSpalte;
      colTeilInvestPlan[ 25 ] = maxLenSpalte;
      colTeilInvestPlan[ 27 ] = maxLenSpalte;
      colTeilInvestPlan[ 29 ] = maxLenSpalte;
    }

    // Product data uses six columns without DHH (9, 11, 13, 17, 19, 21, leaving 15 empty) and
    // seven with DHH. buildProduktDatenZeile follows this split by putting PlanFolgeJahr1 at 17 or
    // at 15.
    PeColumns.createColumns( colProduktDaten, colGroup00, fixedCols01, getPapierBreite(), 1 );
    maxSum = colProduktDaten[ 9 ];
    if( !isDHH ) {
      int maxLenSpalte = maxSum / 6;
      colProduktDaten[ 7 ] = colProduktDaten[ 7 ] + ( maxSum % 6 );
      colProduktDaten[ 9 ] = maxLenSpalte;
      colProduktDaten[ 11 ] = maxLenSpalte;
      colProduktDaten[ 13 ] = maxLenSpalte;
      colProduktDaten[ 17 ] = maxLenSpalte;
      colProduktDaten[ 19 ] = maxLenSpalte;
      colProduktDaten[ 21 ] = maxLenSpalte;
    } else {
      int maxLenSpalte = maxSum / 7;
      colProduktDaten[ 7 ] = colProduktDaten[ 7 ] + ( maxSum % 7 );
      colProduktDaten[ 9 ] = maxLenSpalte;
      colProduktDaten[ 11 ] = maxLenSpalte;
      colProduktDaten[ 13 ] = maxLenSpalte;
      colProduktDaten[ 15 ] = maxLenSpalte;
      colProduktDaten[ 17 ] = maxLenSpalte;
      colProduktDaten[ 19 ] = maxLenSpalte;
      colProduktDaten[ 21 ] = maxLenSpalte;
    }

    // col00 and colProduktGruppe are resolved without fixed columns.
    PeColumns.createColumns( col00, colGroup00, fixedCols00, getPapierBreite(), 1 );
    PeColumns.createColumns( colProduktGruppe, colGroup00, fixedCols00, getPapierBreite(), 1 );

    // The three elements of one plan kind share one column array, so a header, a row and the
    // assembled plan line up column for column.
    pePlanPosKopf[ 0 ] = new B2PaperElement( this, colGesamtPlan );
    pePlanZeile[ 0 ] = new B2PaperElement( this, colGesamtPlan );
    pePlan[ 0 ] = new B2PaperElement( this, colGesamtPlan );
    pePlanPosKopf[ 1 ] = new B2PaperElement( this, colTeilFinanzPlan );
    pePlanZeile[ 1 ] = new B2PaperElement( this, colTeilFinanzPlan );
    pePlan[ 1 ] = new B2PaperElement( this, colTeilFinanzPlan );
    pePlanPosKopf[ 2 ] = new B2PaperElement( this, colTeilInvestPlan );
    pePlanZeile[ 2 ] = new B2PaperElement( this, colTeilInvestPlan );
    pePlan[ 2 ] = new B2PaperElement( this, colTeilInvestPlan );
    // peSeite is built on colProduktDaten, which is why print_PRODUKTDATENABSCHNITT can set its
    // frame points at product data indices directly on the page.
    peSeite = new B2PaperElement( this, colProduktDaten );
    peProduktDatenKopf = new B2PaperElement( this, colProduktDaten );
    peProduktDatenZeile = new B2PaperElement( this, colProduktDaten );
    // Runs after createColumns, so it splits the computed width. For example, a resolved width of
    // 600 at index 1 becomes 300 at both index 1 and index 6. Both group elements are created
    // after this, with the halved values.
    colProduktGruppe[ 1 ] = colProduktGruppe[ 6 ] = colProduktGruppe[ 1 ] / 2;
    peProduktGruppe = new B2PaperElement( this, colProduktGruppe );
    peProduktBeschreibung = new B2PaperElement( this, colProduktGruppe );
    peBox = new B2PaperElement( this, colBox );
    // Set before createColumns. For example, a paper width of 1800 fixes column 1 at 600.
    colKopf[ 1 ] = getPapierBreite() / 3;
    PeColumns.createColumns( colKopf, colGroup00, fixedCols00, getPapierBreite(), 1 );
    pePlanKopf = new B2PaperElement( this, colKopf );
    peProduktKopf = new B2PaperElement( this, colKopf );

    peFuss = new B2PaperElement( this, col00 );

    // colTop ends up 60 below fixedTop, at -200. colWidth needs colGesamtPlan already resolved,
    // since getHtmlWidth sums its fixed columns. colHeight and colWidth later feed the frameset
    // sizes in addOnLoadScript.
    fixedTop = -260;
    colHeight = 60;
    colTop = fixedTop + colHeight;
    colWidth = getHtmlWidth();

    // The footer must exist before the walk, because every finalizePage and every fit check reads
    // its height.
    buildFuss( root );

    printChilds( root );
  }

  /**
   * Produces one description page for an area node: the header built for this node, then the group
   * block. The HTML node key is ID characters 1 to 3. The page is finalized before printChilds, so
   * child output starts on a fresh peSeite.
   */
  public void print_PRODUKTBEREICH( B2InfoNode node ) throws Exception {

    initializePage( false, true, 2, "", node.getID().toString().substring( 1, 4 ), node.getData( "Produktbereich" ), "Beschreibung" );

    buildProduktKopf( node );
    peSeite.put( 0, peProduktKopf );
    peSeite.down( peProduktKopf.getHeight() );

    buildProduktGruppe( node );
    peSeite.put( 0, peProduktGruppe );
    peSeite.down( peProduktGruppe.getHeight() );

    finalizePage();

    printChilds( node );
  }

  public void print_PRODUKTGRUPPE( B2InfoNode node ) throws Exception {
    // The node's ID suffix decides the page type. The Teilfinanz and investment product suffixes
    // and the Produktdaten and Stellenübersicht suffixes match empty branches and produce nothing
    // here.
    String dataType = node.getID().toString();

    // Area-level Teilergebnisplan: the header and the HTML path come from the parent node. The
    // page is finished only when the plan has height; an empty plan leaves the page unfinished,
    // and the next initializePage resets it.
    if( hasTeilErgebnisPlanBereich && dataType.endsWith( SOURCEID_TEILERGEBNISPLANBEREICH ) ) {

      initializePage( false, true, 2, "", node.getParent().getID().toString().substring( 1, 4 ), node.getParent().getData( "Produktbereich" ), "Teilergebnisplan" );

      buildProduktKopf( node.getParent() );
      peSeite.put( 0, peProduktKopf );
      peSeite.down( peProduktKopf.getHeight() );

      if( !isHtml ) {
        peSeite.down( 40 );
        peSeite.put( 0, 22, 15, "Teilergebnisplan", 2 );
      }

      fullPlanPosKopf = true;
      buildPlan( node, 0, getLineNrList( node ) );
      if( pePlan[ 0 ].getHeight() > 0 ) {
        peSeite.put( 0, pePlan[ 0 ] );
        peSeite.down( pePlan[ 0 ].getHeight() + 20 );

        printChilds( node, "GRUPPE" );

        finalizePage();
      }

    } else if( hasTeilFinanzPlanProdukt && dataType.endsWith( SOURCEID_TEILFINANZPLANPRODUKT ) ) {} else if( hasTeilFinanzPlanBereich
        && dataType.endsWith( SOURCEID_TEILFINANZPLANBEREICH ) ) {

      // Area-level Teilfinanzplan with the extra "Zahlungsübersicht" subtitle in print mode.
      // Unlike the Teilergebnis branch, this branch always puts the plan and finishes the page.
      initializePage( false, true, 2, "", node.getParent().getID().toString().substring( 1, 4 ), node.getParent().getData( "Produktbereich" ), "Teilfinanzplan" );

      buildProduktKopf( node.getParent() );
      peSeite.put( 0, peProduktKopf );
      peSeite.down( peProduktKopf.getHeight() );

      if( !isHtml ) {
        peSeite.down( 40 );
        peSeite.put( 0, 22, 15, "Teilfinanzplan", 2 );
        peSeite.down( 40 );
        peSeite.put( 0, 22, 11, "- Zahlungsübersicht -", 2 );
      }

      fullPlanPosKopf = true;
      buildPlan( node, 1, getLineNrList( node ) );
      peSeite.put( 0, pePlan[ 1 ] );
      peSeite.down( pePlan[ 1 ].getHeight() + 20 );

      printChilds( node, "GRUPPE" );

      finalizePage();

    } else if( hasTeilInvestPlanProdukt && dataType.endsWith( SOURCEID_TEILINVESTPLANPRODUKT ) ) {} else if( dataType.endsWith( "Produktdaten" ) || dataType.endsWith( "Stellenübersicht" ) ) {} else {
      // Any remaining node is a group description. It needs the "Produktgruppe" field; the HTML
      // parent key is the parent's ID characters 1 to 3, and the node key is its own characters 4
      // to 6.
      if( node.existField( "Produktgruppe" ) ) {
        initializePage( false, true, 3, node.getParent().getID().toString().substring( 1, 4 ), node.getID().toString().substring( 4, 7 ), node.getData( "Produktgruppe" ), "Beschreibung" );

        buildProduktKopf( node );
        peSeite.put( 0, peProduktKopf );
        peSeite.down( peProduktKopf.getHeight() );

        buildProduktGruppe( node );
        peSeite.put( 0, peProduktGruppe );
        peSeite.down( peProduktGruppe.getHeight() );

        finalizePage();

        printChilds( node );
      } else {
        // Without the name, nothing is printed for this node or its children; only a level-0
        // protocol entry is written.
        B2Protocol.protocol( 0, "Feld Produktgruppe in Knoten " + node.getID() + " existiert nicht" );
      }
    }
  }

  public void print_PRODUKT( B2InfoNode node ) throws Exception {
    // Plan and product data children are skipped here by their ID suffix. The three plan suffixes
    // count only when the matching has flag is set.
    String dataType = node.getID().toString();

    /* Plan- und Produktdatenknoten hier überspringen. */
    if( (hasTeilErgebnisPlanProdukt && dataType.endsWith( SOURCEID_TEILERGEBNISPLANPRODUKT )) || (hasTeilFinanzPlanProdukt && dataType.endsWith( SOURCEID_TEILFINANZPLANPRODUKT ))
        || (hasTeilInvestPlanProdukt && dataType.endsWith( SOURCEID_TEILINVESTPLANPRODUKT )) || dataType.endsWith( "Produktdaten" ) || dataType.endsWith( "Stellenübersicht" ) ) {
      ;
    } else {

      /* Bezeichnung zum Produkt überprüfen. */
      if( node.existField( "Produkt" ) ) {
        // Logs each product at protocol level 200, with the ID minus its first character.
        B2Protocol.protocol( 200, "Produkt: " + node.getID().toString().substring( 1 ) + " - " + node.getData( "Produkt" ) );

        // The HTML parent key is the parent's ID characters 1 to 6 and the node key is its own
        // characters 7 to 9, continuing the pattern the group pages use.
        initializePage( false, true, 4, node.getParent().getID().toString().substring( 1, 7 ), node.getID().toString().substring( 7, 10 ), node.getData( "Produkt" ), "Beschreibung" );

        buildProduktKopf( node );
        peSeite.put( 0, peProduktKopf );
        peSeite.down( peProduktKopf.getHeight() );

        // The product header is built here for this node. print_PRODUKTDATEN later puts the same
        // peProduktKopf on the pages of this product's plans and data.
        buildProduktBeschreibung( node );
        peSeite.put( 0, peProduktBeschreibung );
        peSeite.down( peProduktBeschreibung.getHeight() );

        finalizePage();

        printChilds( node );

      } else {
        B2Protocol.protocol( 0, "Keine Bezeichnung zu Produkt " + node.getID().toString().substring( 1 ) + " vorhanden." );
      }
    }
  }

  public void print_PRODUKTDATEN_GRUPPE( B2InfoNode node ) throws Exception {
    // Group nodes of product data are laid out exactly like sections.
    print_PRODUKTDATENABSCHNITT( node );
  }

  public void print_PRODUKTDATEN( B2InfoNode node ) throws Exception {
    String dataType = node.getID().toString();

    // Overall plan nodes get no page of their own here; only their children are printed.
    if( (hasGesamtErgebnisPlan && dataType.endsWith( SOURCEID_GESAMTERGEBNISPLAN )) || (hasGesamtFinanzPlan && dataType.endsWith( SOURCEID_GESAMTFINANZPLAN )) ) {

      printChilds( node );

    } else if( hasTeilErgebnisPlanProdukt && dataType.endsWith( SOURCEID_TEILERGEBNISPLANPRODUKT ) ) {

      // The HTML path comes from the grandparent and the parent, and the title from the parent's
      // Produkt field. peProduktKopf is put as last built, without rebuilding.
      initializePage( false, true, 4, node.getParent().getParent().getID().toString().substring( 1, 7 ), node.getParent().getID().toString().substring( 7, 10 ), node.getParent().getData( "Produkt" ),
          "Teilergebnisplan" );

      peSeite.put( 0, peProduktKopf );
      peSeite.down( peProduktKopf.getHeight() );

      fullPlanPosKopf = true;

      ArrayList<String> lineNrList = getLineNrList( node );

      // With no plan lines, the page is opened but never finished, so neither the heading nor the
      // children appear.
      if( lineNrList.size() > 0 ) {

        /* Überschrift nur drucken, wenn mindestens 1 Planzeile ausgegeben wird!! */
        if( !isHtml ) {
          peSeite.down( 40 );
          peSeite.put( 0, 22, 15, "Teilergebnisplan", 2 );
        }

        buildPlan( node, 0, lineNrList );
        // The plan is put only when it is taller than its column header alone, meaning at least
        // one row was added to it.
        if( pePlan[ 0 ].getHeight() - pePlanPosKopf[ 0 ].getHeight() > 0 ) {
          peSeite.put( 0, pePlan[ 0 ] );
          peSeite.down( pePlan[ 0 ].getHeight() + 20 );
        }

        printChilds( node );

        finalizePage();
      }

    } else if( hasTeilFinanzPlanProdukt && dataType.endsWith( SOURCEID_TEILFINANZPLANPRODUKT ) ) {

      initializePage( false, true, 4, node.getParent().getParent().getID().toString().substring( 1, 7 ), node.getParent().getID().toString().substring( 7, 10 ), node.getParent().getData( "Produkt" ),
          "Teilfinanzplan" );

      peSeite.put( 0, peProduktKopf );
      peSeite.down( peProduktKopf.getHeight() );

      fullPlanPosKopf = true;

      ArrayList<String> lineNrList = getLineNrList( node );

      if( lineNrList.size() > 0 ) {

        /* Überschriften nur drucken, wenn mindestens 1 Planzeile ausgegeben wird!! */
        if( !isHtml ) {
          peSeite.down( 40 );
          peSeite.put( 0, 22, 15, "Teilfinanzplan", 2 );
          peSeite.down( 40 );
          peSeite.put( 0, 22, 11, "- Zahlungsübersicht -", 2 );
        }

        buildPlan( node, 1, lineNrList );
        if( pePlan[ 1 ].getHeight() - pePlanPosKopf[ 1 ].getHeight() > 0 ) {
          peSeite.put( 0, pePlan[ 1 ] );
          peSeite.down( pePlan[ 1 ].getHeight() + 20 );
        }

        printChilds( node );

        finalizePage();
      }

    } else if( hasTeilInvestPlanProdukt && dataType.endsWith( SOURCEID_TEILINVESTPLANPRODUKT ) ) {

      // Investment pages appear only when measures exist. Setting fullPlanPosKopf to true gives
      // the first measure drawn by print_PRODUKTDATENABSCHNITT the full column header; later
      // measures get the short one.
      if( node.getChildCount() > 0 ) {

        initializePage( false, true, 4, node.getParent().getParent().getID().toString().substring( 1, 7 ), node.getParent().getID().toString().substring( 7, 10 ),
            node.getParent().getData( "Produkt" ), "Investitionsmaßnahmen" );

        peSeite.put( 0, peProduktKopf );
        peSeite.down( peProduktKopf.getHeight() );

        fullPlanPosKopf = true;

        if( !isHtml ) {
          peSeite.down( 40 );
          peSeite.put( 0, 22, 15, "Teilfinanzplan", 2 );
          peSeite.down( 40 );
          peSeite.put( 0, 22, 11, "- Investitionsmaßnahmen -", 2 );
          peSeite.down( 40 );
        }

        printChilds( node );

        finalizePage();
      }

    } else {
      // Any other data node, such as Produktdaten or Stellenübersicht, uses its ID from character
      // 2 on as both the HTML button and the print title.
      initializePage( false, true, 4, node.getParent().getParent().getID().toString().substring( 1, 7 ), node.getParent().getID().toString().substring( 7, 10 ), node.getParent().getData( "Produkt" ),
          node.getID().toString().substring( 2 ) );

      peSeite.put( 0, peProduktKopf );
      peSeite.down( peProduktKopf.getHeight() );

      peSeite.down( 40 );
      if( !isHtml ) {
        peSeite.put( 0, 22, 15, node.getID().toString().substring( 2 ), 2 );
        peSeite.down( 40 );
      }

      printChilds( node );

      finalizePage();
    }
  }

  public void print_PRODUKTDATENABSCHNITT( B2InfoNode node ) throws Exception {

    // A node matching investPattern while investment plans are present becomes one measure of plan
    // kind 2, appended under the previous one on the same page.
    if( hasTeilInvestPlanProdukt && investPattern.matcher( node.getID().toString() ).matches() ) {

      /* Verbindung mit Kopf des Investitionsplanes */
      buildPlan( node, 2, getLineNrList( node ) );
      // The page is moved up 40 in print mode, and a further 50 for the short header, so this plan
      // joins the block above.
      if( !isHtml ) {
        peSeite.down( -40 );
      }
      if( !fullPlanPosKopf ) {
        peSeite.down( -50 );
      }
      peSeite.put( 0, pePlan[ 2 ] );
      peSeite.down( pePlan[ 2 ].getHeight() + 60 );
      // Every following measure gets the short header and the 50-unit pull-up.
      fullPlanPosKopf = false;

    } else {

      // A section whose only child is a TF or TE line with blank Zusatz and Bemerkung gets no
      // heading and no rows, only the frame and the closing spacing.
      boolean printKopf = true;
      if( node.getChildCount() == 1 ) {
        B2InfoNode childNode = node.getFirstChild();

        String dataType = childNode.getID().toString().substring( 2, 4 );

        // Characters 2 and 3 of the child's ID give its type code.
        if( (dataType.equals( "TF" ) || dataType.equals( "TE" )) && (childNode.getData( "Zusatz" ).toString().trim().length() == 0)
            && (childNode.getData( "Bemerkung" ).toString().trim().length() == 0) ) {

          printKopf = false;
        }
      }

      if( printKopf ) {

        buildProduktDatenKopf( node );
        // Rough height estimate of 42 per child line. For example, 5 children reserve 210 plus the
        // heading and the footer, so a section that would start near the bottom moves as a whole
        // to a new page.
        int height = node.getChildCount() * ( 14 * 3 );

        if( checkVorschub( peSeite, peFuss.getHeight() + peProduktDatenKopf.getHeight() + height, 0 ) ) {
          finalizePage();

          // Continuation pages pass htmlLevel -1 and null names.
          initializePage( false, true, -1, null, null, null, null );

          peSeite.put( 0, peProduktKopf );
          peSeite.down( peProduktKopf.getHeight() );
          peSeite.down( 30 );
        }

        peSeite.put( 0, peProduktDatenKopf );
        peSeite.down( peProduktDatenKopf.getHeight() );

        printChilds( node );
        // Takes back 25 of the last row's height so the frame closes close to the text.
        peSeite.down( -25 );
      }
      // Rahmen der Produktdaten malen
      peSeite.setVPoint( "LINES" + node.getID(), 0, 1, 1, 0, 0 );
      // Closes the vertical rules that buildProduktDatenKopf opened under the same "LINES" plus
      // node ID key, then paints them. These points are set on peSeite at product data indices.
      peSeite.setVPoint( "LINES" + node.getID(), 8, 1, 1, 1, 0 );
      peSeite.setVPoint( "LINES" + node.getID(), 10, 1, 1, 1, 0 );
      peSeite.setVPoint( "LINES" + node.getID(), 12, 1, 1, 1, 0 );
      peSeite.setVPoint( "LINES" + node.getID(), 14, 1, 1, 1, 0 );
      peSeite.setVPoint( "LINES" + node.getID(), 16, 1, 1, 1, 0 );
      peSeite.setVPoint( "LINES" + node.getID(), 18, 1, 1, 1, 0 );
      peSeite.setVPoint( "LINES" + node.getID(), 20, 1, 1, 1, 0 );
      peSeite.paintBox( "LINES" + node.getID() );

      // The thick rule under columns 13 to 16 is left out for the three explanatory section types
      // and in HTML.
      if( !node.getID().toString().endsWith( "Erläuterungen" ) && !node.getID().toString().endsWith( "Bewirtschaftungsregeln" )
          && !node.getID().toString().endsWith( "Maßnahmen unterhalb der Wertgrenze" ) && !isHtml ) {
        putHLine( peSeite, 13, 4, 5 );
      }

      // Leaves 60 of spacing before the next section.
      peSeite.down( 60 );
      peSeite.put( 0, 1, 10, "", 0 );
    }
  }

  public void print_PRODUKTDATENZEILE( B2InfoNode node ) throws Exception {

    // The row is built first, so its real height is known for the fit check.
    buildProduktDatenZeile( node );

    // When the row does not fit, the parent section's frame is closed on this page under the
    // parent's key. Fewer rule columns are set than in print_PRODUKTDATENABSCHNITT, and a
    // full-width rule seals the bottom.
    if( checkVorschub( peSeite, peFuss.getHeight() + peProduktDatenZeile.getHeight(), 0 ) ) {

      peSeite.setVPoint( "LINES" + node.getParent().getID(), 0, 1, 1, 0, 0 );
      peSeite.setVPoint( "LINES" + node.getParent().getID(), 8, 1, 1, 1, 0 );
      peSeite.setVPoint( "LINES" + node.getParent().getID(), 10, 1, 1, 1, 0 );
      peSeite.setVPoint( "LINES" + node.getParent().getID(), 18, 1, 1, 1, 0 );
      peSeite.setVPoint( "LINES" + node.getParent().getID(), 20, 1, 1, 1, 0 );
      peSeite.paintBox( "LINES" + node.getParent().getID() );
      putHLine( peSeite, 0, 21, 1 );

      peSeite.down( 60 );
      peSeite.put( 0, 1, 10, "", 0 );

      finalizePage();

      // The new page repeats the product header and the section header as they were last built,
      // and the row then continues there.
      initializePage( false, true, -1, null, null, null, null );

      peSeite.put( 0, peProduktKopf );
      peSeite.down( peProduktKopf.getHeight() );
      peSeite.down( 30 );
      peSeite.put( 0, peProduktDatenKopf );
      peSeite.down( peProduktDatenKopf.getHeight() );

    }

    peSeite.put( 0, peProduktDatenZeile );
    peSeite.down( peProduktDatenZeile.getHeight() );
  }

  /**
   * Rebuilds the grey product header for any node level. The ID, minus its first character, is cut
   * into three-character parts, and each part with its name adds one line block.
   */
  public void buildProduktKopf( B2InfoNode node ) throws Exception {

    peProduktKopf.initialize();

    // Grey points are opened at columns 0 and 5 here, and fillBox closes them after the content.
    peProduktKopf.setVPoint( "GREY", 0, 1, 3, 0, 0 );
    peProduktKopf.setVPoint( "GREY", 5, 1, 3, 1, 0 );

    peProduktKopf.down( 40 );
    String prostu1 = null;
    String prostu2 = null;
    String prostu3 = null;

    // Lengths of 3, 6 and 9 decide how many levels are shown. For example, "001002003" shows "01",
    // "002" and "03": levels one and three drop their first digit, level two keeps all three.
    String id = node.getID().toString().substring( 1 );

    if( !isHtml ) {

      // Print mode only: the owner is right-aligned in column 3 and PLANBEZ is put in column 1
      // when the root has it.
      peProduktKopf.put( 3, 1, 13, properties.getProperty( "owner", "" ) + " ", 1 );
      if( root.existField( "PLANBEZ" ) ) {
        peProduktKopf.put( 1, 1, 13, root.getData( "PLANBEZ" ), 0 );
      }

      if( id.length() >= 3 ) {

        prostu1 = id.substring( 0, 3 );

        String bez[];

        // A missing name field prints "NOT DEFINED" instead of failing. The name is wrapped to
        // colKopf[3], and each further line moves down 30.
        if( node.existField( "Produktbereich" ) ) {
          bez = getWrappedString( node.getData( "Produktbereich" ), colKopf[ 3 ], getFont( 11 ), false );
        } else {
          bez = new String[] { "NOT DEFINED" };
        }
        peProduktKopf.put( 1, 1, 11, prostu1.substring( 1 ), 1 );
        peProduktKopf.put( 3, 1, 11, bez[ 0 ], 0 );
        for( int j = 1; j < bez.length; j++ ) {
          peProduktKopf.down( 30 );
          peProduktKopf.put( 3, 1, 11, bez[ j ], 0 );
        }
      }

      peProduktKopf.down( 40 );

      if( id.length() >= 6 ) {
        prostu2 = id.substring( 3, 6 );

        String bez[];

        if( node.existField( "Produktgruppe" ) ) {
          bez = getWrappedString( node.getData( "Produktgruppe" ), colKopf[ 3 ], getFont( 11 ), false );
        } else {
          bez = new String[] { "NOT DEFINED" };
        }
        peProduktKopf.put( 1, 1, 11, prostu2, 1 );
        peProduktKopf.put( 3, 1, 11, bez[ 0 ], 0 );
        for( int j = 1; j < bez.length; j++ ) {
          peProduktKopf.down( 30 );
          peProduktKopf.put( 3, 1, 11, bez[ j ], 0 );
        }
      }

      peProduktKopf.down( 40 );

      if( id.length() >= 9 ) {
        prostu3 = id.substring( 6, 9 );

        String bez[];

        if( node.existField( "Produkt" ) ) {
          bez = getWrappedString( node.getData( "Produkt" ), colKopf[ 3 ], getFont( 11 ), false );
        } else {
          bez = new String[] { "NOT DEFINED" };
        }
        peProduktKopf.put( 1, 1, 11, prostu3.substring( 1 ), 1 );
        peProduktKopf.put( 3, 1, 11, bez[ 0 ], 0 );
        for( int j = 1; j < bez.length; j++ ) {
          peProduktKopf.down( 30 );
          peProduktKopf.put( 3, 1, 11, bez[ j ], 0 );
        }
      }

    } else {
      // The HTML variant adds "Bereich: ", "Gruppe: " and "Produkt: " labels in column 1 in front
      // of the same numbers, and omits owner and PLANBEZ.
      if( id.length() >= 3 ) {

        prostu1 = id.substring( 0, 3 );

        String bez[];

        if( node.existField( "Produktbereich" ) ) {
          bez = getWrappedString( node.getData( "Produktbereich" ), colKopf[ 3 ], getFont( 11 ), false );
        } else {
          bez = new String[] { "NOT DEFINED" };
        }
        peProduktKopf.put( 1, 1, 11, "Bereich: ", 0 );
        peProduktKopf.put( 1, 1, 11, prostu1.substring( 1 ), 1 );
        peProduktKopf.put( 3, 1, 11, bez[ 0 ], 0 );
        for( int j = 1; j < bez.length; j++ ) {
          peProduktKopf.down( 30 );
          peProduktKopf.put( 3, 1, 11, bez[ j ], 0 );
        }
      }

      peProduktKopf.down( 40 );

      if( id.length() >= 6 ) {
        prostu2 = id.substring( 3, 6 );

        String bez[];

        if( node.existField( "Produktgruppe" ) ) {
          bez = getWrappedString( node.getData( "Produktgruppe" ), colKopf[ 3 ], getFont( 11 ), false );
        } else {
          bez = new String[] { "NOT DEFINED" };
        }
        peProduktKopf.put( 1, 1, 11, "Gruppe: ", 0 );
        peProduktKopf.put( 1, 1, 11, prostu2, 1 );
        peProduktKopf.put( 3, 1, 11, bez[ 0 ], 0 );
        for( int j = 1; j < bez.length; j++ ) {
          peProduktKopf.down( 30 );
          peProduktKopf.put( 3, 1, 11, bez[ j ], 0 );
        }
      }

      peProduktKopf.down( 40 );

      if( id.length() >= 9 ) {
        prostu3 = id.substring( 6, 9 );

        String bez[];

        if( node.existField( "Produkt" ) ) {
          bez = getWrappedString( node.getData( "Produkt" ), colKopf[ 3 ], getFont( 11 ), false );
        } else {
          bez = new String[] { "NOT DEFINED" };
        }
        peProduktKopf.put( 1, 1, 11, "Produkt: ", 0 );
        peProduktKopf.put( 1, 1, 11, prostu3.substring( 1 ), 1 );
        peProduktKopf.put( 3, 1, 11, bez[ 0 ], 0 );
        for( int j = 1; j < bez.length; j++ ) {
          peProduktKopf.down( 30 );
          peProduktKopf.put( 3, 1, 11, bez[ j ], 0 );
        }
      }
    }

    // Closes the grey area 25 below the last line.
    peProduktKopf.down( 25 );
    peProduktKopf.put( 1, 1, 10, "", 0 );
    peProduktKopf.fillBox( "GREY" );

    // Jumps back to the top to put the logo in column 5, then restores currentY so the closing
    // rule stays below the text.
    if( logoImage != null ) {
      int y = peProduktKopf.currentY;
      peProduktKopf.setPosition( 0 );
      peProduktKopf.put( 5, 112, 140, logoImage );
      peProduktKopf.setPosition( y );
    }

    putHLine( peProduktKopf, 0, 6, 1 );
  }

  /**
   * Builds the group or area block: grey-titled responsibility and short description, the node's
   * own box, then one connected box per organisation entry. A null node only marks the element
   * invisible.
   */
  public void buildProduktGruppe( B2InfoNode node ) throws Exception {

    String[] verantwortlich;
    peProduktGruppe.initialize();
    peProduktGruppe.visible = node != null;

    if( !peProduktGruppe.visible ) {
      return;
    }

    // Each grey title bar opens its points before the text and sets them again 10 below it before
    // fillBox.
    peProduktGruppe.down( 80 );
    peProduktGruppe.setVPoint( "GREY1", 0, 1, 3, 0, 0 );
    peProduktGruppe.setVPoint( "GREY1", 7, 1, 3, 1, 0 );
    peProduktGruppe.down( 30 );

    peProduktGruppe.put( 1, 1, 11, "Verantwortlich", 0 );
    peProduktGruppe.down( 10 );
    peProduktGruppe.setVPoint( "GREY1", 0, 1, 3, 0, 0 );
    peProduktGruppe.setVPoint( "GREY1", 7, 1, 3, 1, 0 );
    peProduktGruppe.fillBox( "GREY1" );

    // Text is wrapped with paragraphs kept, to a width summed from colProduktGruppe starting at
    // index 1.
    if( node.existField( "Verantwortlich" ) ) {
      verantwortlich = getWrappedString( node.getData( "Verantwortlich" ), B2Convert.sum( peProduktGruppe.getColumns(), 1, 6 ), getFont( 10 ), true );
    } else {
      verantwortlich = new String[] { "NOT DEFINED" };
    }
    for( int i = 0; i < verantwortlich.length; i++ ) {
      peProduktGruppe.down( 30 );
      peProduktGruppe.put( 1, 1, 10, verantwortlich[ i ], 0 );
    }

    peProduktGruppe.down( 40 );
    peProduktGruppe.setVPoint( "GREY2", 0, 1, 3, 0, 0 );
    peProduktGruppe.setVPoint( "GREY2", 7, 1, 3, 1, 0 );
    peProduktGruppe.down( 30 );
    peProduktGruppe.put( 1, 1, 11, "Kurzbeschreibung", 0 );
    peProduktGruppe.down( 10 );
    peProduktGruppe.setVPoint( "GREY2", 0, 1, 3, 0, 0 );
    peProduktGruppe.setVPoint( "GREY2", 7, 1, 3, 1, 0 );
    peProduktGruppe.fillBox( "GREY2" );

    String[] kurzBeschreibung;
    if( node.existField( "Kurzbeschreibung" ) ) {
      kurzBeschreibung = getWrappedString( node.getData( "Kurzbeschreibung" ), B2Convert.sum( peProduktGruppe.getColumns(), 1, 6 ), getFont( 10 ), true );
    } else {
      kurzBeschreibung = new String[] { "NOT DEFINED" };
    }
    for( int i = 0; i < kurzBeschreibung.length; i++ ) {
      peProduktGruppe.down( 30 );
      peProduktGruppe.put( 1, 1, 10, kurzBeschreibung[ i ], 0 );
    }

    peProduktGruppe.down( 80 );

    // An ID of six or more characters after the first is a group, whose box number is ID
    // characters 4 to 6; otherwise it is an area, numbered by characters 2 and 3. The box is drawn
    // only when both name and Verantwortlich exist.
    String id = node.getID().toString().substring( 1 );

    if( id.length() >= 6 ) {
      if( node.existField( "Produktgruppe" ) && node.existField( "Verantwortlich" ) ) {
        buildBox( node.getID().toString().substring( 4, 7 ), node.getData( "Produktgruppe" ), node.getData( "Verantwortlich" ), false );
      }
    } else {
      if( node.existField( "Produktbereich" ) && node.existField( "Verantwortlich" ) ) {
        buildBox( node.getID().toString().substring( 2, 4 ), node.getData( "Produktbereich" ), node.getData( "Verantwortlich" ), false );
      }
    }
    // The own box sits in column 2. The connector line LINE0 opens in column 3 just above its
    // lower edge.
    peProduktGruppe.put( 2, peBox );

    peProduktGruppe.down( peBox.getHeight() - 20 );
    peProduktGruppe.setVPoint( "LINE0", 3, 1, 3, 0, 0 );

    // Collects the organisation data. The first three characters of each key are the map key; for
    // example "A12_Kurzbeschreibung" and "A12_Zuständig" fill slot 0 and slot 1 of "A12". A
    // missing half stays null, and buildBox skips it.
    TreeMap orgMap = new TreeMap();
    for( Enumeration e = node.dataNames(); e.hasMoreElements(); ) {
      String key = e.nextElement().toString();
      if( key.endsWith( "_Kurzbeschreibung" ) || key.endsWith( "_Zuständig" ) ) {
        String orgKey = key.substring( 0, 3 );
        String[] value = ( String[] ) orgMap.get( orgKey );
        if( value == null ) {
          value = new String[ 2 ];
          orgMap.put( orgKey, value );
        }
        if( key.endsWith( "_Kurzbeschreibung" ) ) {
          value[ 0 ] = node.getData( key );
        } else {
          value[ 1 ] = node.getData( key );
        }
      }
    }

    peProduktGruppe.down( 40 );

    // The TreeMap yields the boxes in ascending key order.
    for( Iterator it = orgMap.keySet().iterator(); it.hasNext(); ) {
      peProduktGruppe.down( 80 );
      String key = it.next().toString();
      String[] value = ( String[] ) orgMap.get( key );

      // At group level the key loses its first character before it is printed as the box number.
      if( id.length() >= 6 ) {
        buildBox( key.substring( 1 ), value[ 0 ], value[ 1 ], true );
      } else {
        buildBox( key, value[ 0 ], value[ 1 ], true );
      }

      // The space to reserve below the box: 70 for the last box, 150 for the others.
      int h = ( orgMap.lastKey().equals( key ) ? 70 : 150 );

      // When the box does not fit, the connector is closed and painted, the block is emitted and
      // the page finished. The new page starts with the product header and a fresh peProduktGruppe
      // whose connector restarts at its top.
      if( checkVorschub( peSeite, peFuss.getHeight() + peProduktGruppe.getHeight() + peBox.getHeight() + h, 0 ) ) {
        peProduktGruppe.setVPoint( "LINE0", 3, 1, 3, 0, 0 );
        peProduktGruppe.paintBox( "LINE0" );

        peSeite.put( 0, peProduktGruppe );
        peSeite.down( peProduktGruppe.getHeight() );

        finalizePage();

        initializePage( false, true, -1, null, null, null, null );
        peSeite.put( 0, peProduktKopf );
        peSeite.down( peProduktKopf.getHeight() + 80 );
        peProduktGruppe.initialize();
        peProduktGruppe.setVPoint( "LINE0", 3, 1, 3, 0, 0 );
      }

      // Boxes hang in column 3. The anchor stub built by buildBox reaches left to the LINE0
      // connector.
      peProduktGruppe.put( 3, peBox );
      // For the last box the connector ends at the box's mid-height, where its anchor stub is, and
      // is painted there.
      if( orgMap.lastKey().equals( key ) ) {
        peProduktGruppe.down( peBox.getHeight() / 2 - 10 );
        peProduktGruppe.setVPoint( "LINE0", 3, 1, 3, 0, 0 );
        peProduktGruppe.paintBox( "LINE0" );
        peProduktGruppe.down( peBox.getHeight() / 2 );
      } else {
        peProduktGruppe.down( peBox.getHeight() );
      }
    }

  }

  private void buildBox( String nr, String text1, String text2, boolean drawAnchorLine ) {

    // Frame key derived from the box number's hash code, used to open, close and paint this box's
    // side lines.
    String box = "" + nr.hashCode();

    peBox.initialize();

    // The top rule over columns 1 to 3, thickness 3.
    putHLine( peBox, 1, 3, 3 );

    peBox.setVPoint( box, 1, 1, 3, 0, 0 );
    peBox.setVPoint( box, 3, 1, 3, 1, 0 );

    peBox.down( 40 );

    // The number is printed only together with text1. Each further wrapped line of text1 moves
    // down 30, and 10 extra follow the block.
    if( text1 != null ) {

      String s[] = getWrappedString( text1, peBox.getColumns()[ 3 ], getFont( 10 ), false );
      peBox.put( 2, 1, 11, nr, 0 );
      peBox.put( 3, 1, 10, s[ 0 ], 0 );

      for( int i = 1; i < s.length; i++ ) {
        peBox.down( 30 );
        peBox.put( 3, 1, 10, s[ i ], 0 );
      }

      peBox.down( 10 );
    }

    // text2 keeps its paragraphs.
    if( text2 != null ) {
      String s[] = getWrappedString( text2, peBox.getColumns()[ 3 ], getFont( 10 ), true );
      for( int i = 0; i < s.length; i++ ) {
        peBox.down( 30 );
        peBox.put( 3, 1, 10, s[ i ], 0 );
      }
      peBox.down( 10 );
    }

    peBox.down( 10 );

    peBox.setVPoint( box, 1, 1, 3, 0, 0 );
    peBox.setVPoint( box, 3, 1, 3, 1, 0 );

    peBox.paintBox( box );

    // Moves up by half of currentY and draws a one-column rule in column 0. For example, a box
    // ending at 200 gets its stub at 100.
    if( drawAnchorLine ) {
      peBox.down( -peBox.currentY / 2 );
      putHLine( peBox, 0, 1, 3 );
    }
  }

  /***********************************************************************************************************************************************************************************************************
   * buildProduktBeschreibung füllt die Produktbeschreibungsseite.
   **********************************************************************************************************************************************************************************************************/
  public void buildProduktBeschreibung( B2InfoNode node ) throws Exception {

    // A null node only marks the element invisible. Otherwise the product block is built: two
    // side-by-side grey titles, two text columns, then five titled categories with page breaks
    // inside long text.
    String[] verantwortlich;
    String[] organisationsEinheit;
    peProduktBeschreibung.initialize();
    peProduktBeschreibung.visible = node != null;

    if( !peProduktBeschreibung.visible ) {
      return;
    }

    peProduktBeschreibung.down( 40 );
    // The "Produktbeschreibung" title appears in print mode only on the first part, but a
    // continuation after a page break always repeats it.
    if( !isHtml ) {
      peProduktBeschreibung.put( 0, 7, 15, "Produktbeschreibung", 2 );
      peProduktBeschreibung.down( 40 );
    }

    // GREY1 spans columns 0 to 2 and GREY2 columns 4 to 7, giving two grey title cells in one row.
    peProduktBeschreibung.setVPoint( "GREY1", 0, 1, 3, 0, 0 );
    peProduktBeschreibung.setVPoint( "GREY1", 2, 1, 3, 1, 0 );
    peProduktBeschreibung.setVPoint( "GREY2", 4, 1, 3, 0, 0 );
    peProduktBeschreibung.setVPoint( "GREY2", 7, 1, 3, 1, 0 );
    peProduktBeschreibung.down( 30 );

    peProduktBeschreibung.put( 1, 1, 11, "Verantwortlich", 0 );
    peProduktBeschreibung.put( 5, 1, 11, "Organisationseinheit", 0 );
    peProduktBeschreibung.down( 10 );
    peProduktBeschreibung.setVPoint( "GREY1", 0, 1, 3, 0, 0 );
    peProduktBeschreibung.setVPoint( "GREY1", 2, 1, 3, 1, 0 );
    peProduktBeschreibung.setVPoint( "GREY2", 4, 1, 3, 0, 0 );
    peProduktBeschreibung.setVPoint( "GREY2", 7, 1, 3, 1, 0 );
    peProduktBeschreibung.fillBox( "GREY1" );
    peProduktBeschreibung.fillBox( "GREY2" );

    // Both text columns start at yPos; the code then continues below whichever column ran longer.
    int yPos = peProduktBeschreibung.currentY;

    if( node.existField( "Verantwortlich" ) ) {
      // Verantwortlich wraps to a width taken from colProduktGruppe from index 1,
      // Organisationseinheit from index 4.
      verantwortlich = getWrappedString( node.getData( "Verantwortlich" ), B2Convert.sum( colProduktGruppe, 1, 2 ), getFont( 10 ), true );
    } else {
      verantwortlich = new String[] { "NOT DEFINED" };
    }
    for( int i = 0; i < verantwortlich.length; i++ ) {
      peProduktBeschreibung.down( 30 );
      peProduktBeschreibung.put( 1, 1, 10, verantwortlich[ i ], 0 );
    }

    int yPos2 = peProduktBeschreibung.currentY;
    peProduktBeschreibung.setPosition( yPos );

    if( node.existField( "Organisationseinheit" ) ) {
      organisationsEinheit = getWrappedString( node.getData( "Organisationseinheit" ), B2Convert.sum( colProduktGruppe, 4, 3 ), getFont( 10 ), true );
    } else {
      organisationsEinheit = new String[] { "NOT DEFINED" };
    }

    for( int i = 0; i < organisationsEinheit.length; i++ ) {
      peProduktBeschreibung.down( 30 );
      peProduktBeschreibung.put( 5, 1, 10, organisationsEinheit[ i ], 0 );
    }
    // For example, three responsibility lines (down 90) against one unit line (down 30) continue
    // at yPos + 90.
    peProduktBeschreibung.setPosition( Math.max( yPos2, peProduktBeschreibung.currentY ) );

    peProduktBeschreibung.down( 40 );

    // Any missing category prints "NOT DEFINED" under its title.
    String[] kat = { "Kurzbeschreibung", "Auftragsgrundlage", "Zielgruppe", "Ziele", "Leistungen" };

    for( int i = 0; i < kat.length; i++ ) {

      peProduktBeschreibung.setVPoint( "GREY0" + i, 0, 1, 3, 0, 0 );
      peProduktBeschreibung.setVPoint( "GREY0" + i, 7, 1, 3, 1, 0 );
      peProduktBeschreibung.down( 30 );
      peProduktBeschreibung.put( 1, 1, 11, kat[ i ], 0 );
      peProduktBeschreibung.down( 10 );
      peProduktBeschreibung.setVPoint( "GREY0" + i, 0, 1, 3, 0, 0 );
      peProduktBeschreibung.setVPoint( "GREY0" + i, 7, 1, 3, 1, 0 );
      peProduktBeschreibung.fillBox( "GREY0" + i );

      String[] katDaten;
      if( node.existField( kat[ i ] ) ) {
        katDaten = getWrappedString( node.getData( kat[ i ] ), B2Convert.sum( peProduktBeschreibung.getColumns(), 1, 6 ), getFont( 10 ), true );
      } else {
        katDaten = new String[] { "NOT DEFINED" };
      }

      for( int j = 0; j < katDaten.length; j++ ) {
        peProduktBeschreibung.down( 30 );

        peProduktBeschreibung.put( 1, 1, 10, katDaten[ j ], 0 );

        // Checked after every line. The 60 subtracted from the block height lets a line run
        // slightly closer to the footer before the break is made.
        if( checkVorschub( peSeite, peFuss.getHeight() + peProduktBeschreibung.getHeight() - 60, 0 ) ) {
          peSeite.put( 0, peProduktBeschreibung );
          peSeite.down( peProduktBeschreibung.getHeight() );

          finalizePage();

          initializePage( false, true, -1, null, null, null, null );
          peSeite.put( 0, peProduktKopf );
          peSeite.down( peProduktKopf.getHeight() + 40 );

          // The continuation reopens the same category's grey bar with "(Fortsetzung)" added to
          // its title.
          peProduktBeschreibung.initialize();
          peProduktBeschreibung.put( 0, 7, 15, "Produktbeschreibung", 2 );
          peProduktBeschreibung.down( 40 );
          peProduktBeschreibung.setVPoint( "GREY0" + i, 0, 1, 3, 0, 0 );
          peProduktBeschreibung.setVPoint( "GREY0" + i, 7, 1, 3, 1, 0 );
          peProduktBeschreibung.down( 30 );
          peProduktBeschreibung.put( 1, 1, 11, kat[ i ] + " (Fortsetzung)", 0 );
          peProduktBeschreibung.down( 10 );
          peProduktBeschreibung.setVPoint( "GREY0" + i, 0, 1, 3, 0, 0 );
          peProduktBeschreibung.setVPoint( "GREY0" + i, 7, 1, 3, 1, 0 );
          peProduktBeschreibung.fillBox( "GREY0" + i );
        }

      }
      peProduktBeschreibung.down( 40 );
    }
  }

  /**
   * Rebuilds the grey heading of one product data section. The frame points opened here under the
   * "LINES" plus node ID key are closed later on peSeite.
   */
  public void buildProduktDatenKopf( B2InfoNode node ) throws Exception {

    // Characters 2 and 3 of the ID give the section type. ST, SB and SS have no "Planung" block
    // and no SPALTE07 to SPALTE09 headings.
    String dataType = node.getID().toString().substring( 2, 4 );

    /* Kopfzeile der Produktdaten */
    peProduktDatenKopf.initialize();

    peProduktDatenKopf.setVPoint( "GREY", 0, 1, 1, 0, 0 );
    peProduktDatenKopf.setVPoint( "GREY", 22, 1, 1, 1, 0 );

    // The three explanatory section types get only a full-width frame and their title, with no
    // year columns.
    if( node.getID().toString().endsWith( "Erläuterungen" ) || node.getID().toString().endsWith( "Bewirtschaftungsregeln" )
        || node.getID().toString().endsWith( "Maßnahmen unterhalb der Wertgrenze" ) ) {

      putHLine( peProduktDatenKopf, 0, 23, 1 );

      peProduktDatenKopf.setVPoint( "LINES" + node.getID(), 0, 1, 1, 0, 0 );
      peProduktDatenKopf.setVPoint( "LINES" + node.getID(), 22, 1, 1, 1, 0 );
      peProduktDatenKopf.down( 60 );

      peProduktDatenKopf.put( 1, 7, 13, node.getID().toString().substring( 2 ), 0 );

    } else {

      putHLine( peProduktDatenKopf, 0, 23, 1 );

      peProduktDatenKopf.setVPoint( "LINES" + node.getID(), 0, 1, 1, 0, 0 );
      peProduktDatenKopf.setVPoint( "LINES" + node.getID(), 8, 1, 1, 1, 0 );
      peProduktDatenKopf.setVPoint( "LINES" + node.getID(), 10, 1, 1, 1, 0 );
      // Without DHH an extra divider is set at column 14, between the current year and the
      // follow-up plan columns.
      if( !isDHH ) {
        peProduktDatenKopf.setVPoint( "LINES" + node.getID(), 14, 1, 1, 1, 0 );
      }
      peProduktDatenKopf.setVPoint( "LINES" + node.getID(), 16, 1, 1, 1, 0 );
      peProduktDatenKopf.setVPoint( "LINES" + node.getID(), 22, 1, 1, 1, 0 );

      peProduktDatenKopf.down( 30 );
      peProduktDatenKopf.put( 9, 1, 11, "Ergebnis", 2 );
      peProduktDatenKopf.put( 11, 5, 11, "Ansatz", 2 );

      if( !dataType.equalsIgnoreCase( "ST" ) && !dataType.equalsIgnoreCase( "SB" ) && !dataType.equalsIgnoreCase( "SS" ) ) {
        peProduktDatenKopf.put( 17, 5, 11, "Planung", 2 );
      }

      peProduktDatenKopf.down( 20 );

      // Print mode draws the three header rules separately. HTML draws one rule from column 9
      // across 14 columns instead.
      if( !isHtml ) {
        putHLine( peProduktDatenKopf, 9, 5, 1 );
        putHLine( peProduktDatenKopf, 13, 4, 5 );
        if( !dataType.equalsIgnoreCase( "ST" ) && !dataType.equalsIgnoreCase( "SB" ) && !dataType.equalsIgnoreCase( "SS" ) ) {
          putHLine( peProduktDatenKopf, 17, 6, 1 );
        }
      } else {
        putHLine( peProduktDatenKopf, 9, 14, 1 );
      }

      peProduktDatenKopf.setVPoint( "LINES" + node.getID(), 12, 1, 5, 1, 0 );
      peProduktDatenKopf.setVPoint( "LINES" + node.getID(), 14, 1, 5, 1, 0 );
      peProduktDatenKopf.setVPoint( "LINES" + node.getID(), 16, 1, 5, 1, 0 );

      if( !dataType.equalsIgnoreCase( "ST" ) && !dataType.equalsIgnoreCase( "SB" ) && !dataType.equalsIgnoreCase( "SS" ) ) {
        peProduktDatenKopf.setVPoint( "LINES" + node.getID(), 18, 1, 1, 1, 0 );
        peProduktDatenKopf.setVPoint( "LINES" + node.getID(), 20, 1, 1, 1, 0 );
      }

      peProduktDatenKopf.down( 40 );
      peProduktDatenKopf.put( 1, 7, 13, node.getID().toString().substring( 2 ), 0 );

      // The column captions come from the root's SPALTE fields, so every section shows the same
      // year labels.
      if( root.existField( "SPALTE01" ) ) {
        peProduktDatenKopf.put( 9, 1, 11, root.getData( "SPALTE01" ), 2 );
      }
      if( root.existField( "SPALTE02" ) ) {
        peProduktDatenKopf.put( 11, 1, 11, root.getData( "SPALTE02" ), 2 );
      }
      if( root.existField( "SPALTE03" ) ) {
        peProduktDatenKopf.put( 13, 1, 11, root.getData( "SPALTE03" ), 2 );
      }
      if( root.existField( "SPALTE04" ) ) {
        peProduktDatenKopf.put( 15, 1, 11, root.getData( "SPALTE04" ), 2 );
      }
      if( !dataType.equalsIgnoreCase( "ST" ) && !dataType.equalsIgnoreCase( "SB" ) && !dataType.equalsIgnoreCase( "SS" ) ) {
        if( root.existField( "SPALTE07" ) ) {
          peProduktDatenKopf.put( 17, 1, 11, root.getData( "SPALTE07" ), 2 );
        }
        if( root.existField( "SPALTE08" ) ) {
          peProduktDatenKopf.put( 19, 1, 11, root.getData( "SPALTE08" ), 2 );
        }
        if( root.existField( "SPALTE09" ) ) {
          peProduktDatenKopf.put( 21, 1, 11, root.getData( "SPALTE09" ), 2 );
        }
      }
    }

    peProduktDatenKopf.down( 10 );

    // HTML gets 10 more spacing before the grey area closes.
    if( isHtml ) {
      peProduktDatenKopf.down( 10 );
    }

    // The grey area is closed from column 0 to 23 and filled, and a full-width rule is drawn at
    // its bottom.
    peProduktDatenKopf.setVPoint( "GREY", 0, 1, 1, 0, 0 );
    peProduktDatenKopf.setVPoint( "GREY", 23, 1, 1, 1, 0 );

    peProduktDatenKopf.fillBox( "GREY" );
    putHLine( peProduktDatenKopf, 0, 23, 1 );

    peProduktDatenKopf.put( 0, 1, 10, "", 0 );
  }

  /**
   * Builds one data row according to its type code, ID characters 2 and 3. Planned-value rows put
   * numbers into the year columns; explanatory rows set Zusatz beside Bemerkung; MU rows list the
   * measure and its amounts. Any other code leaves the row empty.
   */
  public void buildProduktDatenZeile( B2InfoNode node ) throws Exception {

    peProduktDatenZeile.initialize();

    String dataType = node.getID().toString().substring( 2, 4 );

    // Produktdatenplanzeilen ===============================================================================
    if( dataType.equals( "PM" ) || dataType.equals( "PK" ) || dataType.equals( "SB" ) || dataType.equals( "ST" ) || dataType.equals( "SS" ) ) {

      // Without a Text field, the row is just one empty cell.
      if( node.existField( "Text" ) ) {

        String zeilen[] = getWrappedString( node.getData( "Text" ), B2Convert.sum( peProduktDatenZeile.getColumns(), 1, 7 ), getFont( 10 ), false );

        peProduktDatenZeile.put( 1, 7, 10, zeilen[ 0 ], 0 );

        if( node.existField( "ErgVorvorjahr" ) ) {
          peProduktDatenZeile.put( 9, 1, 10, node.getData( "ErgVorvorjahr" ), 1 );
        }

        if( node.existField( "PlanVorjahr" ) ) {
          peProduktDatenZeile.put( 11, 1, 10, node.getData( "PlanVorjahr" ), 1 );
        }

        if( node.existField( "PlanAktJahr" ) ) {
          peProduktDatenZeile.put( 13, 1, 10, node.getData( "PlanAktJahr" ), 1 );
        }

        // Without DHH the follow-up years 1 to 3 go to 17, 19 and 21, and column 15 has zero
        // width. With DHH year 1 goes to 15 and years 2 to 4 to 17 to 21; for ST, SB and SS only
        // year 1 is shown.
        if( !isDHH ) {
          if( !dataType.equalsIgnoreCase( "ST" ) && !dataType.equalsIgnoreCase( "SB" ) && !dataType.equalsIgnoreCase( "SS" ) ) {
            if( node.existField( "PlanFolgeJahr1" ) ) {
              peProduktDatenZeile.put( 17, 1, 10, node.getData( "PlanFolgeJahr1" ), 1 );
            }
            if( node.existField( "PlanFolgeJahr2" ) ) {
              peProduktDatenZeile.put( 19, 1, 10, node.getData( "PlanFolgeJahr2" ), 1 );
            }
            if( node.existField( "PlanFolgeJahr3" ) ) {
              peProduktDatenZeile.put( 21, 1, 10, node.getData( "PlanFolgeJahr3" ), 1 );
            }
          }
        } else {
          if( node.existField( "PlanFolgeJahr1" ) ) {
            peProduktDatenZeile.put( 15, 1, 10, node.getData( "PlanFolgeJahr1" ), 1 );
          }
          if( !dataType.equalsIgnoreCase( "ST" ) && !dataType.equalsIgnoreCase( "SB" ) && !dataType.equalsIgnoreCase( "SS" ) ) {
            if( node.existField( "PlanFolgeJahr2" ) ) {
              peProduktDatenZeile.put( 17, 1, 10, node.getData( "PlanFolgeJahr2" ), 1 );
            }
            if( node.existField( "PlanFolgeJahr3" ) ) {
              peProduktDatenZeile.put( 19, 1, 10, node.getData( "PlanFolgeJahr3" ), 1 );
            }
            if( node.existField( "PlanFolgeJahr4" ) ) {
              peProduktDatenZeile.put( 21, 1, 10, node.getData( "PlanFolgeJahr4" ), 1 );
            }
          }
        }

        // Further text lines follow below the values, so the numbers stay on the first line.
        for( int i = 1; i < zeilen.length; i++ ) {
          peProduktDatenZeile.down( 30 );
          peProduktDatenZeile.put( 1, 7, 10, zeilen[ i ], 0 );
        }

      } else {

        peProduktDatenZeile.put( 1, 7, 10, "", 0 );

      }

      // Erläuterungen und Bewirtschaftungsregeln =========================================================================
    } else if( dataType.equals( "GE" ) || dataType.equals( "GF" ) || dataType.equals( "TE" ) || dataType.equals( "TF" ) || dataType.equals( "PE" ) || dataType.equals( "SE" ) || dataType.equals( "BI" )
        || dataType.equals( "BF" ) || dataType.equals( "EF" ) || dataType.equals( "EI" ) || dataType.equals( "BE" ) || dataType.equals( "EE" ) ) {

      // Zusatz wraps to a width taken from the grid starting at column 1, in font 11. Bemerkung
      // wraps from column 9, keeping paragraphs.
      String[] zusatz = getWrappedString( node.getData( "Zusatz" ), B2Convert.sum( peProduktDatenZeile.getColumns(), 1, 7 ), getFont( 11 ), false );

      String[] bemerkung = getWrappedString( node.getData( "Bemerkung" ), B2Convert.sum( peProduktDatenZeile.getColumns(), 9, 13 ), getFont( 10 ), true );

      peProduktDatenZeile.put( 1, 7, 11, zusatz[ 0 ], 0 );

      peProduktDatenZeile.put( 9, 11, 10, bemerkung[ 0 ], 0 );

      // Pairs the lines side by side up to the longer list. For example, two Zusatz lines and four
      // Bemerkung lines give four lines, with Zusatz in the first two only.
      for( int i = 1; i < Math.max( zusatz.length, bemerkung.length ); i++ ) {
        peProduktDatenZeile.down( 30 );
        if( i < zusatz.length ) {
          peProduktDatenZeile.put( 1, 7, 11, zusatz[ i ], 0 );
        }
        if( i < bemerkung.length ) {
          peProduktDatenZeile.put( 9, 11, 10, bemerkung[ i ], 0 );
        }
      }
      // Maßnahmen -------------------------------------------------------------------------------------------------
    } else if( dataType.equals( "MU" ) ) {

      // The measure text may span the whole grid width, taken from column 1.
      String[] massnahme = getWrappedString( node.getData( "Maßnahme" ), B2Convert.sum( peProduktDatenZeile.getColumns(), 1, 22 ), getFont( 11 ), false );

      peProduktDatenZeile.put( 1, 7, 11, massnahme[ 0 ], 0 );
      for( int i = 1; i < massnahme.length; i++ ) {
        peProduktDatenZeile.down( 30 );
        peProduktDatenZeile.put( 1, 7, 11, massnahme[ i ], 0 );
      }

      // Only data names matching muPattern are shown, sorted by name. Each name from character 5
      // on is its label, and its value is right-aligned in column 9 with a euro sign.
      TreeMap map = new TreeMap();
      for( Enumeration e = node.dataNames(); e.hasMoreElements(); ) {
        String name = e.nextElement().toString();
        if( muPattern.matcher( name ).matches() ) {
          map.put( name, node.getData( name ) );
        }
      }

      for( Iterator it = map.keySet().iterator(); it.hasNext(); ) {
        String key = it.next().toString();
        String data = map.get( key ).toString();
        peProduktDatenZeile.down( 30 );

        String[] text = getWrappedString( key.substring( 5 ), B2Convert.sum( peProduktDatenZeile.getColumns(), 1, 8 ), getFont( 10 ), false );
        peProduktDatenZeile.put( 1, 7, 10, text[ 0 ], 0 );
        for( int i = 1; i < text.length; i++ ) {
          peProduktDatenZeile.down( 30 );
          peProduktDatenZeile.put( 1, 7, 10, text[ i ], 0 );
        }
        peProduktDatenZeile.put( 9, 1, 10, data + " \u20ac", 1 );
      }
      peProduktDatenZeile.down( 30 );
    }
  }

  /** ###########################################################################################################################################################
   * Gesamtpläne
   *
   ***********************************************************************************************************************************************************************************************************/

  public void print_GESAMTPLAENE( B2InfoNode node ) throws Exception {
    // Builds one page per overall plan node whose has flag is set. Both overall plans use plan
    // kind 0, so they share colGesamtPlan and pePlan[0].
    String dataType = node.getID().toString();

    if( (dataType.endsWith( SOURCEID_GESAMTFINANZPLAN ) && hasGesamtFinanzPlan) || (dataType.endsWith( SOURCEID_GESAMTERGEBNISPLAN ) && hasGesamtErgebnisPlan) ) {
      /* Gesamtfinanz und Gesamtergebnisplan einfügen */
      if( dataType.endsWith( SOURCEID_GESAMTFINANZPLAN ) ) {
        // These pages sit at HTML level 1 with empty parent and node keys.
        initializePage( false, true, 1, "", "", "", "Gesamtfinanzplan" );
      } else {
        initializePage( false, true, 1, "", "", "", "Gesamtergebnisplan" );
      }

      fullPlanPosKopf = true;

      // The overall plan header replaces the product header at the top of these pages.
      buildPlanKopf( node );
      peSeite.put( 0, pePlanKopf );
      peSeite.down( pePlanKopf.getHeight() );

      fullPlanPosKopf = true;

      buildPlan( node, 0, getLineNrList( node ) );
      peSeite.put( 0, pePlan[ 0 ] );
      peSeite.down( pePlan[ 0 ].getHeight() + 20 );

      printChilds( node );

      finalizePage();
    }
  }

  /**
   * Lists the line numbers of a plan node in print order. For each i from 1 to 199 whose formatted
   * number F has an "FBEZ" field, it adds F and then every "F-N-j" with j from 1 to 199 that has a
   * BEZ field. Numbers from 200 up are never listed, and sub-lines appear only under an existing
   * main line.
   */
  private ArrayList<String> getLineNrList( B2InfoNode node ) throws Exception {

    ArrayList<String> lineNrList = new ArrayList<String>();

    for( int i = 1; i < 200; i++ ) {

      String lineNr = ( lineNumberFormatter.format( i ) );

      if( node.existField( lineNr + "BEZ" ) ) {
        lineNrList.add( lineNr );

        for( int j = 1; j < 200; j++ ) {

          String virtualLineNr = lineNumberFormatter.format( j );

          if( node.existField( lineNr + "-N-" + virtualLineNr + "BEZ" ) ) {
            lineNrList.add( lineNr + "-N-" + virtualLineNr );
          }
        }
      }
    }

    return lineNrList;
  }

  /**
   * Assembles plan kind pi for node in pePlan[pi]: the column header, then one row per listed
   * line, with page breaks, and finally the vertical rules. With an empty list pePlan[pi] stays
   * freshly initialized, which is what the callers' height checks detect.
   */
  public void buildPlan( B2InfoNode node, int pi, ArrayList<String> lineNrList ) throws Exception {

    pePlan[ pi ].initialize();

    if( lineNrList.size() > 0 ) {

      buildPlanPosKopf( node, pi );

      // If the header plus 40 does not fit, the page is finished first and the plan starts on a
      // new page below the product header.
      if( checkVorschub( peSeite, peFuss.getHeight() + pePlanPosKopf[ pi ].getHeight() + 40, 0 ) ) {
        fullPlanPosKopf = true;
        buildPlanPosKopf( node, pi );

        peSeite.put( 0, pePlan[ pi ] );
        peSeite.down( pePlan[ pi ].getHeight() );

        finalizePage();

        initializePage( false, true, -1, null, null, null, null );
        peSeite.put( 0, peProduktKopf );
        peSeite.down( peProduktKopf.getHeight() + 20 );

        pePlan[ pi ].initialize();
      }

      pePlan[ pi ].put( 0, pePlanPosKopf[ pi ] );
      pePlan[ pi ].down( pePlanPosKopf[ pi ].getHeight() );

      // A one-element array, so buildPlanZeile can change the flag and the loop sees it. False
      // means the previous row already drew a rule under a sum line.
      Boolean[] drawLine = new Boolean[ 1 ];
      drawLine[ 0 ] = new Boolean( true );

      for( Iterator<String> it = lineNrList.iterator(); it.hasNext(); ) {
        String lnr = it.next();

        buildPlanZeile( node, lnr, drawLine, pi );

        // When the next row does not fit, the part built so far is finished: moved up 29, given
        // its bottom rule and framed at every even column from 8 to 30.
        if( checkVorschub( peSeite, peFuss.getHeight() + pePlan[ pi ].getHeight() + pePlanZeile[ pi ].getHeight(), 0 ) ) {
          pePlan[ pi ].down( -29 );
          putHLine( pePlan[ pi ], 13, 8, 5 );

          pePlan[ pi ].setVPoint( "LINES", 0, 1, 1, 0, 0 );
          pePlan[ pi ].setVPoint( "LINES", 8, 1, 1, 1, 0 );
          pePlan[ pi ].setVPoint( "LINES", 10, 1, 1, 1, 0 );
          pePlan[ pi ].setVPoint( "LINES", 12, 1, 5, 1, 0 );
          pePlan[ pi ].setVPoint( "LINES", 14, 1, 5, 1, 0 );
          pePlan[ pi ].setVPoint( "LINES", 16, 1, 5, 1, 0 );
          pePlan[ pi ].setVPoint( "LINES", 18, 1, 1, 1, 0 );
          pePlan[ pi ].setVPoint( "LINES", 20, 1, 1, 1, 0 );
          pePlan[ pi ].setVPoint( "LINES", 22, 1, 1, 1, 0 );
          pePlan[ pi ].setVPoint( "LINES", 24, 1, 1, 1, 0 );
          pePlan[ pi ].setVPoint( "LINES", 26, 1, 1, 1, 0 );
          pePlan[ pi ].setVPoint( "LINES", 28, 1, 1, 1, 0 );
          pePlan[ pi ].setVPoint( "LINES", 30, 1, 1, 1, 0 );

          pePlan[ pi ].paintBox( "LINES" );

          // The investment plan is pulled up 90 on the page before it is emitted, and it always
          // continues below peProduktKopf.
          if( pi == 2 ) {
            peSeite.down( -90 );
            peSeite.put( 0, pePlan[ pi ] );
            peSeite.down( pePlan[ pi ].getHeight() );

            finalizePage();

            initializePage( false, true, -1, null, null, null, null );
            peSeite.put( 0, peProduktKopf );
            peSeite.down( peProduktKopf.getHeight() );
          } else {

            peSeite.put( 0, pePlan[ pi ] );
            peSeite.down( pePlan[ pi ].getHeight() );

            finalizePage();

            initializePage( false, true, -1, null, null, null, null );
            // Other plan kinds continue under the product header if it has content, otherwise
            // under the overall plan header.
            if( peProduktKopf.getHeight() > 0 ) {
              peSeite.put( 0, peProduktKopf );
              peSeite.down( peProduktKopf.getHeight() );
            } else {
              peSeite.put( 0, pePlanKopf );
              peSeite.down( pePlanKopf.getHeight() );
            }

          }

          // The new page gets a fresh part with the full column header, and the rule flag is reset
          // so a sum line at the top draws its upper rule again.
          pePlan[ pi ].initialize();
          fullPlanPosKopf = true;
          buildPlanPosKopf( node, pi );
          pePlan[ pi ].put( 0, pePlanPosKopf[ pi ] );
          pePlan[ pi ].down( pePlanPosKopf[ pi ].getHeight() );

          drawLine[ 0 ] = new Boolean( true );
        }

        pePlan[ pi ].put( 0, pePlanZeile[ pi ] );
        pePlan[ pi ].down( pePlanZeile[ pi ].getHeight() );
      }

      // Takes back the spacing after the last row before the closing rules are drawn.
      pePlan[ pi ].down( -34 );
      if( !isHtml ) {
        pePlan[ pi ].down( 5 );
        if( pi != 2 ) {
          putHLine( pePlan[ pi ], 13, 8, 5 );
        } else {
          // For an investment plan the bottom rule is left out when the next sibling's ID starts
          // with "00".
          B2InfoNode nextNode = node.getNextSibling();
          // Linie nur, wenn kein Knoten mit "00" folgt
          if( nextNode == null || !nextNode.getID().toString().startsWith( "00" ) ) {
            putHLine( pePlan[ pi ], 13, 8, 5 );
          }
        }

        pePlan[ pi ].down( -5 );
      }
      pePlan[ pi ].down( 4 );

      pePlan[ pi ].setVPoint( "LINES", 0, 1, 1, 0, 0 );
      pePlan[ pi ].setVPoint( "LINES", 8, 1, 1, 1, 0 );
      pePlan[ pi ].setVPoint( "LINES", 10, 1, 1, 1, 0 );
      pePlan[ pi ].setVPoint( "LINES", 12, 1, 5, 1, 0 );
      pePlan[ pi ].setVPoint( "LINES", 14, 1, 5, 1, 0 );
      pePlan[ pi ].setVPoint( "LINES", 16, 1, 5, 1, 0 );
      pePlan[ pi ].setVPoint( "LINES", 18, 1, 1, 1, 0 );
      pePlan[ pi ].setVPoint( "LINES", 20, 1, 1, 1, 0 );
      pePlan[ pi ].setVPoint( "LINES", 22, 1, 1, 1, 0 );
      pePlan[ pi ].setVPoint( "LINES", 24, 1, 1, 1, 0 );
      pePlan[ pi ].setVPoint( "LINES", 26, 1, 1, 1, 0 );
      pePlan[ pi ].setVPoint( "LINES", 28, 1, 1, 1, 0 );
      pePlan[ pi ].setVPoint( "LINES", 30, 1, 1, 1, 0 );

      // In HTML the frame is painted 12 higher and the position restored, matching the shift
      // putHLine applies.
      if( isHtml ) {
        pePlan[ pi ].down( -12 );
      }

      pePlan[ pi ].paintBox( "LINES" );

      if( isHtml ) {
        pePlan[ pi ].down( 12 );
      }
    }
  }

  /**
   * Rebuilds the grey header of an overall plan: owner, PLANBEZ, the node's LISTBEZ title and the
   * logo.
   */
  public void buildPlanKopf( B2InfoNode node ) throws Exception {

    pePlanKopf.initialize();

    pePlanKopf.setVPoint( "GREY", 0, 1, 3, 0, 0 );
    pePlanKopf.setVPoint( "GREY", 5, 1, 3, 1, 0 );

    pePlanKopf.down( 40 );
    pePlanKopf.put( 3, 1, 13, properties.getProperty( "owner", "" ) + " ", 1 );
    // Unlike buildProduktKopf, PLANBEZ is read here without an existence check.
    pePlanKopf.put( 1, 1, 13, root.getData( "PLANBEZ" ), 0 );
    pePlanKopf.put( 1, 1, 10, "", 0 );
    pePlanKopf.down( 85 );

    // LISTBEZ is centred across six columns in font 15.
    pePlanKopf.put( 0, 6, 15, node.getData( "LISTBEZ" ), 2 );
    pePlanKopf.down( 20 );
    pePlanKopf.put( 1, 1, 10, "", 0 );

    pePlanKopf.fillBox( "GREY" );

    if( logoImage != null ) {
      int y = pePlanKopf.currentY;
      pePlanKopf.setPosition( 0 );
      pePlanKopf.put( 5, 112, 140, logoImage );
      pePlanKopf.setPosition( y );
    }

    putHLine( pePlanKopf, 0, 7, 1 );
  }

  /**
   * Rebuilds the column header of plan kind pi. The full form adds the euro note, the group titles
   * and the captions; the short form keeps only the frame points. Plan kind 2 also gets a grey
   * caption bar naming the measure.
   */
  public void buildPlanPosKopf( B2InfoNode node, int pi ) throws Exception {
    pePlanPosKopf[ pi ].initialize();

    // "Alle Beträge in Euro" is right-aligned across all 31 columns above the header.
    if( fullPlanPosKopf ) {
      pePlanPosKopf[ pi ].down( 40 );
      pePlanPosKopf[ pi ].put( 0, 31, 10, "Alle Beträge in Euro", 1 );
      pePlanPosKopf[ pi ].down( 10 );
    }

    putHLine( pePlanPosKopf[ pi ], 0, 31, 1 );

    pePlanPosKopf[ pi ].setVPoint( "GREY", 0, 1, 1, 0, 0 );
    pePlanPosKopf[ pi ].setVPoint( "LINES", 0, 1, 1, 0, 0 );
    pePlanPosKopf[ pi ].setVPoint( "LINES", 8, 1, 1, 1, 0 );
    pePlanPosKopf[ pi ].setVPoint( "LINES", 10, 1, 1, 1, 0 );
    // Without DHH extra dividers are set at columns 14 and 18.
    if( !isDHH ) {
      pePlanPosKopf[ pi ].setVPoint( "LINES", 14, 1, 1, 1, 0 );
    }
    pePlanPosKopf[ pi ].setVPoint( "LINES", 16, 1, 1, 1, 0 );
    if( !isDHH ) {
      pePlanPosKopf[ pi ].setVPoint( "LINES", 18, 1, 1, 1, 0 );
    }
    pePlanPosKopf[ pi ].setVPoint( "LINES", 20, 1, 1, 1, 0 );
    pePlanPosKopf[ pi ].setVPoint( "LINES", 26, 1, 1, 1, 0 );
    pePlanPosKopf[ pi ].setVPoint( "LINES", 28, 1, 1, 1, 0 );
    pePlanPosKopf[ pi ].setVPoint( "LINES", 30, 1, 1, 1, 0 );
    pePlanPosKopf[ pi ].setVPoint( "GREY", 31, 1, 1, 0, 0 );

    // Group titles over the year columns. Headings that span two text lines
    // ("Bisher"/"bereit-"/"gestellt", "Gesamt-"/"ein-/aus-"/"zahlungen") are put line by line at
    // columns 27 and 29.
    if( fullPlanPosKopf ) {
      pePlanPosKopf[ pi ].down( 30 );
      pePlanPosKopf[ pi ].put( 9, 1, 11, "Ergebnis", 2 );
      pePlanPosKopf[ pi ].put( 11, 5, 11, "Ansatz", 2 );
      pePlanPosKopf[ pi ].put( 17, 3, 11, "VE", 2 );
      pePlanPosKopf[ pi ].put( 21, 5, 11, "Planung", 2 );
      pePlanPosKopf[ pi ].put( 27, 1, 11, "Bisher", 2 );
      pePlanPosKopf[ pi ].put( 29, 1, 11, "Gesamt-", 2 );
      pePlanPosKopf[ pi ].down( 20 );

      putHLine( pePlanPosKopf[ pi ], 9, 4, 1 );
      putHLine( pePlanPosKopf[ pi ], 13, 8, 5 );
      putHLine( pePlanPosKopf[ pi ], 21, 6, 1 );

      pePlanPosKopf[ pi ].setVPoint( "LINES", 12, 1, 5, 1, 0 );
      pePlanPosKopf[ pi ].setVPoint( "LINES", 14, 1, 5, 1, 0 );
      pePlanPosKopf[ pi ].setVPoint( "LINES", 16, 1, 5, 1, 0 );
      pePlanPosKopf[ pi ].setVPoint( "LINES", 18, 1, 5, 1, 0 );
      pePlanPosKopf[ pi ].setVPoint( "LINES", 20, 1, 5, 1, 0 );
      pePlanPosKopf[ pi ].setVPoint( "LINES", 22, 1, 1, 1, 0 );
      pePlanPosKopf[ pi ].setVPoint( "LINES", 24, 1, 1, 1, 0 );

      pePlanPosKopf[ pi ].down( 10 );
      pePlanPosKopf[ pi ].put( 27, 1, 11, "bereit-", 2 );
      pePlanPosKopf[ pi ].put( 29, 1, 11, "ein-/aus-", 2 );
      pePlanPosKopf[ pi ].down( 30 );
      // Plans of kind 0 and 1 take their caption from the plan node. Investment measures take it
      // from the parent, since the measure node is one level lower.
      if( pi != 2 ) {
        if( node.existField( "Caption" ) ) {
          pePlanPosKopf[ pi ].put( 1, 7, 11, node.getData( "Caption" ), 2 );
        }
      } else {
        if( node.getParent().existField( "Caption" ) ) {
          pePlanPosKopf[ pi ].put( 1, 7, 11, node.getParent().getData( "Caption" ), 2 );
        }
      }

      if( root.existField( "SPALTE01" ) ) {
        pePlanPosKopf[ pi ].put( 9, 1, 11, root.getData( "SPALTE01" ), 2 );
      }
      if( root.existField( "SPALTE02" ) ) {
        pePlanPosKopf[ pi ].put( 11, 1, 11, root.getData( "SPALTE02" ), 2 );
      }
      if( root.existField( "SPALTE03" ) ) {
        pePlanPosKopf[ pi ].put( 13, 1, 11, root.getData( "SPALTE03" ), 2 );
      }
      if( root.existField( "SPALTE04" ) ) {
        pePlanPosKopf[ pi ].put( 15, 1, 11, root.getData( "SPALTE04" ), 2 );
      }
      if( root.existField( "SPALTE05" ) ) {
        pePlanPosKopf[ pi ].put( 17, 1, 11, root.getData( "SPALTE05" ), 2 );
      }
      if( root.existField( "SPALTE06" ) ) {
        pePlanPosKopf[ pi ].put( 19, 1, 11, root.getData( "SPALTE06" ), 2 );
      }
      if( root.existField( "SPALTE07" ) ) {
        pePlanPosKopf[ pi ].put( 21, 1, 11, root.getData( "SPALTE07" ), 2 );
      }
      if( root.existField( "SPALTE08" ) ) {
        pePlanPosKopf[ pi ].put( 23, 1, 11, root.getData( "SPALTE08" ), 2 );
      }
      if( root.existField( "SPALTE09" ) ) {
        pePlanPosKopf[ pi ].put( 25, 1, 11, root.getData( "SPALTE09" ), 2 );
      }

      pePlanPosKopf[ pi ].put( 27, 1, 11, "gestellt", 2 );
      pePlanPosKopf[ pi ].put( 29, 1, 11, "zahlungen", 2 );

      pePlanPosKopf[ pi ].down( 10 );

      pePlanPosKopf[ pi ].setVPoint( "GREY", 0, 1, 1, 0, 0 );
      pePlanPosKopf[ pi ].setVPoint( "GREY", 31, 1, 1, 0, 0 );
      pePlanPosKopf[ pi ].fillBox( "GREY" );

      putHLine( pePlanPosKopf[ pi ], 0, 31, 1 );
    } else {
      pePlanPosKopf[ pi ].setVPoint( "LINES", 12, 1, 5, 1, 0 );
      pePlanPosKopf[ pi ].setVPoint( "LINES", 14, 1, 5, 1, 0 );
      pePlanPosKopf[ pi ].setVPoint( "LINES", 16, 1, 5, 1, 0 );
      pePlanPosKopf[ pi ].setVPoint( "LINES", 18, 1, 5, 1, 0 );
      pePlanPosKopf[ pi ].setVPoint( "LINES", 20, 1, 5, 1, 0 );
      pePlanPosKopf[ pi ].setVPoint( "LINES", 22, 1, 1, 1, 0 );
      pePlanPosKopf[ pi ].setVPoint( "LINES", 24, 1, 1, 1, 0 );
    }

    // The measure caption bar spans columns 0 to 9. The ID "009999999" gets a fixed caption
    // instead of AUFNUM and BEZ.
    if( pi == 2 ) {
      pePlanPosKopf[ pi ].setVPoint( "GREY2", 0, 1, 1, 0, 0 );
      pePlanPosKopf[ pi ].setVPoint( "GREY2", 9, 1, 1, 0, 0 );
      pePlanPosKopf[ pi ].down( 40 );
      String caption;
      if( node.getID().toString().equals( "009999999" ) ) {
        caption = "Investition unterhalb der festgesetzten Wertgrenze";
      } else {
        caption = node.getData( "AUFNUM" ) + " " + node.getData( "BEZ" );
      }

      String[] zeilen = getWrappedString( caption, B2Convert.sum( pePlanPosKopf[ pi ].getColumns(), 1, 7 ), getFont( 11 ), false );
      pePlanPosKopf[ pi ].put( 1, 7, 11, zeilen[ 0 ], 0 );
      for( int i = 1; i < zeilen.length; i++ ) {
        pePlanPosKopf[ pi ].down( 30 );
        pePlanPosKopf[ pi ].put( 1, 7, 11, zeilen[ i ], 0 );
      }
      pePlanPosKopf[ pi ].down( 20 );

      pePlanPosKopf[ pi ].setVPoint( "GREY2", 0, 1, 1, 0, 0 );
      pePlanPosKopf[ pi ].setVPoint( "GREY2", 9, 1, 1, 0, 0 );

      pePlanPosKopf[ pi ].fillBox( "GREY2" );

      putHLine( pePlanPosKopf[ pi ], 0, 31, 1 );
    }

    pePlanPosKopf[ pi ].put( 0, 1, 10, "", 0 );
  }

  /**
   * Builds one plan row in pePlanZeile[pi] from the fields named after lineNr. BEZ must exist and
   * be non-empty, because its first character is read.
   */
  public void buildPlanZeile( B2InfoNode node, String lineNr, Boolean drawLine[], int pi ) throws Exception {

    pePlanZeile[ pi ].initialize();

    // Unterbrechen, wenn alle Felder 0
    if( pi == 2 ) {
      // For investment plans a row whose existing SPALTE01 to SPALTE11 values are all zero is left
      // empty. Missing fields count as zero, and existing ones must be B2DataElementNumericItem.
      boolean allZero = true;
      for( int i = 1; i < 12; i++ ) {
        String fieldName = lineNr + "SPALTE" + lineNumberFormatter.format( i );
        if( node.existField( fieldName ) ) {
          B2DataElementNumericItem item = ( B2DataElementNumericItem ) node.getItem( fieldName );
          if( !item.isContentZero() ) {
            allZero = false;
            break;
          }
        }
      }

      if( allZero ) {
        return;
      }
    }

    String bez = node.getData( lineNr + "BEZ" );
    String bez2;
    String bez3;
    String spalte01;
    String spalte02;
    String spalte03;
    String spalte04;
    String spalte05;
    String spalte06;
    String spalte07;
    String spalte08;
    String spalte09;
    String spalte10;
    String spalte11;

    // A leading "+", "-" or "=" becomes the sign column and is cut off together with the next
    // character. For example, "= Summe" gives sign "=" and text "Summe"; any other first character
    // gives an empty sign and the full text.
    String sign = bez.substring( 0, 1 );

    if( sign.equals( "+" ) || sign.equals( "-" ) || sign.equals( "=" ) ) {
      bez = bez.substring( 2 );
    } else {
      sign = "";
    }

    if( node.existField( lineNr + "BEZ2" ) ) {
      bez2 = node.getData( lineNr + "BEZ2" );
    } else {
      bez2 = "";
    }
    if( node.existField( lineNr + "BEZ3" ) ) {
      bez3 = node.getData( lineNr + "BEZ3" );
    } else {
      bez3 = "";
    }

    // SPALTE01 to SPALTE03 and SPALTE07 to SPALTE09 are read directly. The others fall back to an
    // empty string when the field is missing.
    spalte01 = node.getData( lineNr + "SPALTE01" );
    spalte02 = node.getData( lineNr + "SPALTE02" );
    spalte03 = node.getData( lineNr + "SPALTE03" );

    spalte04 = ( node.existField( lineNr + "SPALTE04" ) ? node.getData( lineNr + "SPALTE04" ) : "" );
    spalte05 = ( node.existField( lineNr + "SPALTE05" ) ? node.getData( lineNr + "SPALTE05" ) : "" );
    spalte06 = ( node.existField( lineNr + "SPALTE06" ) ? node.getData( lineNr + "SPALTE06" ) : "" );

    spalte07 = node.getData( lineNr + "SPALTE07" );
    spalte08 = node.getData( lineNr + "SPALTE08" );
    spalte09 = node.getData( lineNr + "SPALTE09" );

    spalte10 = ( node.existField( lineNr + "SPALTE10" ) ? node.getData( lineNr + "SPALTE10" ) : "" );
    spalte11 = ( node.existField( lineNr + "SPALTE11" ) ? node.getData( lineNr + "SPALTE11" ) : "" );

    int fontNr;
    // Sum lines use font 11 and get a thick rule above unless the previous sum line already drew
    // one below. Any other line resets the flag to true.
    if( sign.equals( "=" ) ) {
      fontNr = 11;
      if( drawLine[ 0 ].booleanValue() == true ) {

        pePlanZeile[ pi ].down( -30 );
        // Linie --------------------------------------------------------------------------------------------------
        putHLine( pePlanZeile[ pi ], 0, 31, 3 );
        // --------------------------------------------------------------------------------------------------------
        pePlanZeile[ pi ].down( 30 );
      }
    } else {
      fontNr = 10;
      drawLine[ 0 ] = new Boolean( true );
    }

    // The text wraps to the width of column 7, while the text itself is placed in column 5.
    String zeilen[] = B2Utils.getWrappedString( bez, pePlanZeile[ pi ].getColumns()[ 7 ], getFont( fontNr ) );

    // Sub-lines (with "-N-") show no line number.
    if( !lineNr.contains( "-N-" ) ) {
      pePlanZeile[ pi ].put( 1, 1, fontNr, lineNr, 0 );
    }
    pePlanZeile[ pi ].put( 3, 1, fontNr, sign, 2 );
    pePlanZeile[ pi ].put( 5, 1, fontNr, zeilen[ 0 ], 0 );
    pePlanZeile[ pi ].put( 9, 1, fontNr, spalte01, 1 );
    pePlanZeile[ pi ].put( 11, 1, fontNr, spalte02, 1 );
    pePlanZeile[ pi ].put( 13, 1, fontNr, spalte03, 1 );
    pePlanZeile[ pi ].put( 15, 1, fontNr, spalte04, 1 );
    pePlanZeile[ pi ].put( 17, 1, fontNr, spalte05, 1 );
    pePlanZeile[ pi ].put( 19, 1, fontNr, spalte06, 1 );
    pePlanZeile[ pi ].put( 21, 1, fontNr, spalte07, 1 );
    pePlanZeile[ pi ].put( 23, 1, fontNr, spalte08, 1 );
    pePlanZeile[ pi ].put( 25, 1, fontNr, spalte09, 1 );
    pePlanZeile[ pi ].put( 27, 1, fontNr, spalte10, 1 );
    pePlanZeile[ pi ].put( 29, 1, fontNr, spalte11, 1 );

    for( int i = 1; i < zeilen.length; i++ ) {
      pePlanZeile[ pi ].down( 30 );
      pePlanZeile[ pi ].put( 5, 1, fontNr, zeilen[ i ], 0 );
    }

    pePlanZeile[ pi ].down( 30 );

    // BEZ2 and BEZ3 each add one line below. Text containing "(" uses the regular font 10 even in
    // a sum line.
    if( bez2.length() > 0 ) {
      if( bez2.indexOf( "(" ) != -1 ) {
        pePlanZeile[ pi ].put( 5, 1, 10, bez2, 0 );
      } else {
        pePlanZeile[ pi ].put( 5, 1, fontNr, bez2, 0 );
      }
      pePlanZeile[ pi ].down( 30 );
    }

    if( bez3.length() > 0 ) {
      if( bez3.indexOf( "(" ) != -1 ) {
        pePlanZeile[ pi ].put( 5, 1, 10, bez3, 0 );
      } else {
        pePlanZeile[ pi ].put( 5, 1, fontNr, bez3, 0 );
      }
      pePlanZeile[ pi ].down( 30 );
    }

    // After a sum line the thick rule is drawn 20 up and the flag cleared, so a directly following
    // sum line does not draw a second rule above itself.
    if( sign.equals( "=" ) || lineNr.endsWith( "-N-" ) ) {
      pePlanZeile[ pi ].down( -20 );

      // Linie ------------------------------------------------------------------------------------------------------
      putHLine( pePlanZeile[ pi ], 0, 31, 3 );
      // ------------------------------------------------------------------------------------------------------------
      drawLine[ 0 ] = new Boolean( false );
    }
  }

  /**
   * Shows the rule and page number only when a node is given and withPageNr is set. Both branches
   * move down 60 in total, so the reserved footer height is the same either way.
   */
  public void buildFuss( B2InfoNode node ) throws Exception {
    peFuss.initialize();

    peFuss.visible = (node != null) && withPageNr;
    if( peFuss.visible ) {
      peFuss.down( 20 );
      putHLine( peFuss, 0, 1, 3 );
      peFuss.down( 40 );

      peFuss.put( 0, 1, 10, pageNr, 2, 0 );
    } else {
      peFuss.down( 60 );
      peFuss.put( 0, 1, 10, "", 2, 0 );
    }
  }

  /**
   * Resets peSeite for a new page. In HTML mode it records the navigation level, keys, name and
   * button, then moves down 300 before content starts. Continuation pages pass -1 and nulls.
   */
  public void initializePage( boolean insertBlankPage, boolean odd, int htmlLevel, String htmlParent, String htmlNode, String htmlCbxText, String htmlButton ) throws Exception {

    peSeite.initialize();

    if( insertBlankPage ) {
      insertBlankPage( odd, true );
    }

    if( isHtml ) {
      peSeite.setHtmlData( htmlLevel, htmlParent, htmlNode, htmlCbxText, htmlButton );
      peSeite.down( 300 );
    }
  }

  /**
   * Pads the page so the footer ends up at the bottom. For example, usable height 2700, content
   * 1900 and footer 60 move it down 740. The page is then handed to collectPage.
   */
  public void finalizePage() throws Exception {
    peSeite.put( 0, 1, 10, "", 0 );
    peSeite.down( getNutzHoehe() - peSeite.getHeight() - peFuss.getHeight() );

    if( peFuss.visible ) {
      peSeite.put( 0, peFuss );
    }

    collectPage( peSeite );
  }

  /* ---------------------------------------------------------------------------------------------------------------------------------
     * Layoutdaten
  --------------------------------------------------------------------------------------------------------------------------------- */

  @Override
  public int getPapierBreite() {

    // In HTML the fixed papierBreite is returned. In print the margins are subtracted; for
    // example, a width of 2100 with the defaults 150 and 100 leaves 1850.
    if( isHtml ) {
      return papierBreite;
    }
    return super.getPapierBreite() - getRandLinks() - getRandRechts();
  }

  @Override
  public int getRandOben() {
    if( isHtml ) {
      return super.getRandOben();
    } else {
      // A missing or non-numeric "RandOben" property makes parseInt throw, and the default of 100
      // is used. The other three margins follow the same pattern with defaults 0, 150 and 100.
      try {
        return Integer.parseInt( properties.getProperty( "RandOben" ) );
      } catch( Exception e ) {
        return 100;
      }

    }
  }

  @Override
  public int getRandUnten() {
    if( isHtml ) {
      return super.getRandUnten();
    } else {
      try {
        return Integer.parseInt( properties.getProperty( "RandUnten" ) );
      } catch( Exception e ) {
        return 0;
      }
    }
  }

  @Override
  public int getRandLinks() {
    if( isHtml ) {
      return super.getRandLinks();
    } else {
      try {
        return Integer.parseInt( properties.getProperty( "RandLinks" ) );
      } catch( Exception e ) {
        return 150;
      }
    }
  }

  @Override
  public int getRandRechts() {
    if( isHtml ) {
      return super.getRandRechts();
    } else {
      try {
        return Integer.parseInt( properties.getProperty( "RandRechts" ) );
      } catch( Exception e ) {
        return 100;
      }
    }
  }

  /**
   * Sums colGesamtPlan at the indices fixed in row 0 of fixedCols01 and divides by 2.54, rounding.
   * For example, a sum of 508 gives 200.
   */
  public int getHtmlWidth() {
    int sum = 0;
    for( int i = 0; i < fixedCols01[ 0 ].length; i++ ) {
      if( fixedCols01[ 0 ][ i ] == true ) {
        sum += colGesamtPlan[ i ];
      }
    }
    return ( int ) Math.round( sum / 2.54 );
  }

  /**
   * Print mode only. A blank page, with footer if requested and visible, is emitted when odd is
   * true and pageNumber is even, or when odd is false and pageNumber is odd.
   */
  private void insertBlankPage( boolean odd, boolean withFooter ) {

    if( !isHtml ) {
      if( ( !odd && ( pageNumber % 2 != 0 ) ) || ( odd && pageNumber % 2 == 0 ) ) {
        if( withFooter && peFuss.visible ) {
          peSeite.put( 0, 1, 10, "", 0 );
          peSeite.down( getNutzHoehe() - peSeite.getHeight() - peFuss.getHeight() );
          peSeite.put( 0, peFuss );
        }

        collectPage( peSeite );
        peSeite.initialize();
      }
    }

  }

  /**
   * With mitAbsatz each newline starts a new paragraph that is wrapped separately; without it
   * newlines become spaces. s must not be null. Each output line then has every pair of whitespace
   * characters reduced to one, so three spaces become two, not one.
   */
  private String[] getWrappedString( String s, int maxLen, Font f, boolean mitAbsatz ) {

    ArrayList resultArray = new ArrayList();
    String[] lines = null;
    if( mitAbsatz ) {
      lines = s.split( "\\n" );
    } else {
      lines = new String[ 1 ];
      lines[ 0 ] = s.replaceAll( "\\n", " " );
    }

    for( int l = 0; l < lines.length; l++ ) {
      String[] split = B2Utils.getWrappedString( lines[ l ], maxLen, f );
      for( int i = 0; i < split.length; i++ ) {
        resultArray.add( split[ i ].replaceAll( "\\s\\s", " " ) );
      }
    }
    return ( String[] ) resultArray.toArray( new String[ 0 ] );
  }

  /**
   * Writes the three grey span classes with one common colour. For pages in noFixedAreaPage it
   * shifts the floatdata block up by 115 (for Beschreibung) or 200 times htmlSizeFactor, cast to
   * int; for example, factor 0.5 gives -57.
   */
  @Override
  protected void addStyleTags( B2FileOutputStream oStream, B2PaperElement paperElement ) throws Exception {
    oStream.schreibe( "span.GREY {" );
    oStream.schreibe( "  background-color: rgb(231,231,231);" );
    oStream.schreibe( "}" );
    oStream.schreibe( "span.GREY1 {" );
    oStream.schreibe( "  background-color: rgb(231,231,231);" );
    oStream.schreibe( "}" );
    oStream.schreibe( "span.GREY2 {" );
    oStream.schreibe( "  background-color: rgb(231,231,231);" );
    oStream.schreibe( "}" );

    if( noFixedAreaPage.contains( paperElement.getHTMLButton() ) ) {
      oStream.schreibe( "div#floatdata {" );
      if( paperElement.getHTMLButton().equals( "Beschreibung" ) ) {
        oStream.schreibe( "top: " + ( int ) ( -115.0 * B2Draw.htmlSizeFactor ) + "px;" );
      } else {
        oStream.schreibe( "top: " + ( int ) ( -200.0 * B2Draw.htmlSizeFactor ) + "px;" );
      }

      oStream.schreibe( "left: 0px;" );
      oStream.schreibe( "}" );
    }
  }

  /**
   * Pages in noFixedAreaPage collapse the first frameset row and column to zero. Other pages size
   * them from colHeight and colWidth as set in preparePrint.
   */
  @Override
  protected void addOnLoadScript( B2FileOutputStream oStream, B2PaperElement paperElement ) throws Exception {
    if( noFixedAreaPage.contains( paperElement.getHTMLButton() ) ) {
      oStream.schreibe( "parent.document.getElementById(\"mainframeset\").rows = \"0," + getNaviHeight() + ",2,*\";" );
      oStream.schreibe( "parent.document.getElementById(\"frameset1\").cols = \"0,*\";" );
      oStream.schreibe( "parent.document.getElementById(\"frameset2\").cols = \"0,*\";" );
    } else {
      oStream.schreibe( "parent.document.getElementById(\"mainframeset\").rows =  \"0," + getNaviHeight() + "," + colHeight + ",*\";" );
      oStream.schreibe( "parent.document.getElementById(\"frameset1\").cols = \"" + colWidth + ",*\";" );
      oStream.schreibe( "parent.document.getElementById(\"frameset2\").cols = \"" + colWidth + ",*\";" );
    }
  }

  /**
   * Horizontale Linie; im HTML-Modus um 12 nach oben versetzt.
   */
  private void putHLine( B2PaperElement pE, int column, int cWidth, int thickness ) {

    if( isHtml ) {
      pE.down( -12 );
    }

    pE.putHLine( column, cWidth, thickness );

    // The shift is undone afterwards, so the element's current position is the same as before the
    // call.
    if( isHtml ) {
      pE.down( 12 );
    }

  }

  // Font ------------------------------
  private Font[] FONT = { new Font( FONTNAME, Font.PLAIN, ( int ) ( 8.0F * getScale() ) ), new Font( FONTNAME, Font.BOLD, ( int ) ( 8.0F * getScale() ) ),
      new Font( FONTNAME, Font.PLAIN, ( int ) ( 10.0F * getScale() ) ), new Font( FONTNAME, Font.BOLD, ( int ) ( 10.0F * getScale() ) ),
      new Font( FONTNAME, Font.PLAIN, ( int ) ( 12.0F * getScale() ) ), new Font( FONTNAME, Font.BOLD, ( int ) ( 12.0F * getScale() ) ),
      new Font( FONTNAME, Font.PLAIN, ( int ) ( 16.0F * getScale() ) ), new Font( FONTNAME, Font.BOLD, ( int ) ( 16.0F * getScale() ) ),
      new Font( FONTNAME, Font.PLAIN, ( int ) ( 20.0F * getScale() ) ), new Font( FONTNAME, Font.BOLD, ( int ) ( 20.0F * getScale() ) ) };

  /**
   * Font numbers 10 to 19 map to FONT[0] to FONT[9]: 10 is plain and 11 bold at 8 points, 13 bold
   * at 10, 15 bold at 12, each multiplied by getScale(). FONT is filled when the object is
   * created, so a later change of scale does not resize these fonts. Other numbers go to the
   * superclass.
   */
  @Override
  public Font getFont( int fontNum ) {

    if( fontNum >= 10 && fontNum <= 19 ) {
      return FONT[ fontNum - 10 ];
    }
    return super.getFont( fontNum );
  }

}
