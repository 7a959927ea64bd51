/*
 * Lays out a tree of budget nodes as printed pages or as HTML pages. Each total, area, group and
 * product node gets a "Teilfinanzplan" table page and a "Nicht kassenwirksam" table page, built
 * from the plan rows in pzListe. Product descriptions get a header box, sections with value rows,
 * notes and up to three JFreeChart line charts. preparePrint sizes the columns from the content
 * and builds the reusable paper elements (footer, cover, headers), then walks the tree. Every
 * build method fills one shared paper element, which is then placed on peSeite. peSeite is the
 * single page in progress: initializePage opens it and finalizePage pads it, adds the footer and
 * collects it, so every put on peSeite must fall between those two calls.
 */
package BradeVex.PRHHNDS;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2FileOutputStream;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.javaPrint.B2Draw;
import de.ixnovo.javaPrint.B2InfoNode;
import de.ixnovo.javaPrint.B2PageNrContainer;
import de.ixnovo.javaPrint.B2PaperElement;
import de.ixnovo.javaPrint.PeColumns;
import de.ixnovo.javaPrint.PeGroup;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.print.PageFormat;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.swing.ImageIcon;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.xy.DefaultTableXYDataset;
import org.jfree.data.xy.XYSeries;

/**
 * Report definition on top of AnalyseDef. Almost every layout step branches on isHtml, so the same
 * node tree yields either fixed-height print pages with margins, blank-page alignment and a cover,
 * or HTML pages with navigation data and frame scripts.
 */
public class LayoutDef extends AnalyseDef
{
  // Spaltenbreiten Uebersichten
  private int[] col00 = new int[] { -1 };
  // Spaltenbreiten Positionen
  private int[] colGroup00 = new int[]{ };
  /**
   * Empty fixed-column table, passed when creating the column sets that need no fixed columns.
   */
  private boolean[][] fixedCols00 = new boolean[0][0];
  /**
   * Two rows of ten flags for the main table columns. getHtmlWidth sums the col01 widths whose
   * flag in row 0 is true, which is the first nine entries, to get the width of the fixed HTML
   * frame.
   */
  private boolean[][] fixedCols01 = new boolean[][] { {true,true,true,true,true,true,true,true,true,false},
                                                      {true,true,true,true,true,true,true,true,true,false} };
  /**
   * Widths of the main table columns. Content goes in the odd indices: 1 holds the position, 3 the
   * sign, 5 the text, and 9, 11, ... 19 the six value columns. preparePrint widens entries 7 and 9
   * to 19 to fit the measured content, but never narrows them.
   */
  private int[] col01 = new int[] {   10,   30,   20,   20,   10,   30,   10,   -1,   10,  160,   10,  160,   10,  160,   10,  160,   10,  160,   10,  160,   10,   -1,    };
  /**
   * Chart row layout: three chart columns at indices 1, 3 and 5, separated by 20-unit gaps.
   * preparePrint overwrites the chart columns with chartWH.
   */
  int[] col02 = new int[] { 20,   0,  20,   0,  20,   0,  20,    };
  /**
   * Column layout for the description elements and for the print-mode description header. Indices
   * 11, 13 and 15 hold the three value columns, and index 1 positions the logo.
   */
  int[] col03 = new int[] { 10,  400,  20,  50,  20,  70,  20,  20,  20,  -1,  20,  180,  20,  180,  20,  180,  20,    };
  /**
   * Alternative header layout, used for peDescKopf only in HTML mode.
   */
  int[] col04 = new int[] {  0,    0,   0, 100,  20,  30,  20,  20,   0,   0,   0,    0,   0,    0,   0,    0,  -1,    };
  // Deckblatt
  private int[] col05 = new int[] { 1000,  -1, };
  // Chart-Caption
  private int[] col06 = new int[] { 10,  -1,  10, };
  // Positionen & Cols
  private B2PaperElement peDeckblatt;
  /**
   * peSeite is the page being assembled. pePos holds one table row and pePosKopf the table header.
   * All three use peColumns01, so rows and headers line up with the page columns.
   */
  private PeGroup peSeite, pePos, pePosKopf;
  // Beschreibung
  private B2PaperElement peDesc, peDescKopf, peDescAbschn, peDescZeilen, peDescErl;
  // Fuss
  private B2PaperElement peFuss;
  // Chart
  private B2PaperElement peChart, peChartCaption;
  
  /**
   * Loaded in preparePrint only if the configured logo file exists. It stays null otherwise and
   * the header then shows no logo.
   */
  private Image logoImage;
  /**
   * maxDescKopfWidth is the wrap width for names in the description header. chartWH is both the
   * width and the height of each of the three charts in a chart row.
   */
  private int maxDescKopfWidth, chartWH;
  /**
   * HTML button labels whose pages have no fixed header area. addStyleTags and addOnLoadScript
   * test membership to pick the frame layout.
   */
  private ArrayList noFixedAreaPage = new ArrayList(); 
  
  /**
   * Set by print_PRODUKT when the product description contains an "Erläuterungen" section.
   * printNode reads it and clears it once the notes have been placed, so the notes appear on only
   * one page.
   */
  private boolean hasErl = false;
  
  /**
   * Maps a chart's source node to its ChartValues. Insertion order is kept, and that order decides
   * left-to-right placement. collectCharts stops adding at three entries.
   */
  private LinkedHashMap charts = new LinkedHashMap();
  /**
   * maxCaptionLineCount is the largest wrapped caption among the collected charts, used to pad
   * captions to equal height. yPos is the top of the chart row. colNr is the chart column for the
   * next chart (1, 3, 5).
   */
  private int maxCaptionLineCount, yPos, colNr;
  
  // Seitennummernfuss
  private B2PageNrContainer pageNr = new B2PageNrContainer(this, "- Seite ", " -"); 


  /**
   * Constructor
   */
  public LayoutDef() {
    super();
    // Sets portrait as the default page orientation for print output.
    this.setDefaultOrientation(PageFormat.PORTRAIT);
  }


  /***************************************************************************
   * Initialize the definition
   */
  @Override
  public void initialize() throws Exception {
    // Initialize default definitions
    super.initialize();
    
    // HTML-Button Definitions
    this.htmlButtons = new ArrayList[] {
      new ArrayList(), 
      new ArrayList(), 
      new ArrayList(), 
      new ArrayList(), 
      new ArrayList() 
    };
    
    // Produktebene
    this.htmlButtons[0].add("Teilfinanzplan");
    // Each list holds the navigation buttons for one HTML level index. The labels must match the
    // htmlButton argument later passed to initializePage, such as "Teilfinanzplan" or "Nicht
    // kassenwirksam", so that each generated page belongs to a button.
    this.htmlButtons[0].add("Nicht kassenwirksam");
    // Produktgruppenebene
    this.htmlButtons[1].add("Teilfinanzplan");
    this.htmlButtons[1].add("Nicht kassenwirksam");
    // Produktbereichsebene
    this.htmlButtons[2].add("Teilfinanzplan");
    this.htmlButtons[2].add("Nicht kassenwirksam");
    // Produktbeschreibungsebene
    this.htmlButtons[3].add("Beschreibung");
    this.htmlButtons[3].add("Leistungsumfang");
    this.htmlButtons[3].add("Kennzahlen");
    this.htmlButtons[3].add("Teilfinanzplan");
    // Only this level gets the description buttons. They correspond to the pages opened by
    // print_PRODUKTBESCHREIBUNG and by print_ABSCHNITTE for the "LeistungsumfangKopf" and
    // "KennzahlenKopf" sections.
    this.htmlButtons[3].add("Nicht kassenwirksam");
    // Finanz-/Teilfinanzplanebene nicht verwendet
    
    this.withHtmlButtons = true;
    
    // Pages opened with these button labels get the layout without a fixed header frame in
    // addStyleTags and addOnLoadScript.
    this.noFixedAreaPage.add("Beschreibung");
    this.noFixedAreaPage.add("Leistungsumfang");
    this.noFixedAreaPage.add("Kennzahlen");
  }
  
  
  /***************************************************************************
   * Prepare columns and paper elements, build footer and cover page and
   * print all nodes
   */
  @Override
  public void preparePrint () throws Exception
  {
    // Reads the logo path from the "logo" property. The image is loaded only when that path names
    // an existing file.
    File logo = new File(this.properties.getProperty("logo", ""));
    if (logo.exists()) {
      this.logoImage = new ImageIcon(logo.toURL()).getImage();
    }
    
    // Headlines for the HTML output. The second line comes from the "TitelUnterschrift" property,
    // with an empty default.
    this.htmlHeadLine1 = "Produkthaushalt";
    this.htmlHeadLine2 = properties.getProperty("TitelUnterschrift", "");
     
    // All posible fields for printing this list
    int i, j;
    String fieldName;
    
    // check all values
    root.compute();
    
    // calc width of PZBEZ (first column)
    Font f = this.getFont(10);
    // HTML only: the text column is widened so that the widest TEXT1 in font 10, less the width of
    // column 5, fits into col01[7].
    if (this.isHtml) {
      int maxTextLen = pzListe.getMaxFieldExtent("TEXT1", f) - col01[5];
      if (col01[7] < maxTextLen) col01[7] = maxTextLen;
    }
    
    // For each field name i, the value column 9+2*i is widened to the widest rendered value of
    // field "<rowID>_<field>" across all plan rows. For example, i=0 checks col01[9] and i=5
    // checks col01[19]. A column only ever grows.
    for (i = 0; i < this.fieldNames.length; i++)
    {
      int[] maxLen = new int[pzListe.zeilenIDs.size()];
      for (j = 0; j < pzListe.zeilenIDs.size(); j++) {
        fieldName = pzListe.zeilenIDs.get(j) + "_" + this.fieldNames[i];
        maxLen[j] = root.getMaxLen(fieldName, f);
      }
      int maxWidth = B2Convert.max(maxLen);
      if (col01[9+i*2] < maxWidth)
        col01[9+i*2] = maxWidth;
    }
    
    // create columns for paperelements
    PeColumns[] peColumns01 = PeColumns.createColumns(col01, colGroup00, fixedCols01, this.getPapierBreite(), 1);
    // In HTML the paper width is taken from the computed main columns. getPapierBreite returns
    // this field in HTML mode, so it must be set before the following createColumns calls and the
    // chart width use it.
    if (this.isHtml) this.papierBreite = peColumns01[0].getWidth();
    PeColumns.createColumns(col00, colGroup00, fixedCols00, this.getPapierBreite(), peColumns01.length);
    PeColumns.createColumns(col03, colGroup00, fixedCols00, this.getPapierBreite(), peColumns01.length);
    PeColumns.createColumns(col04, colGroup00, fixedCols00, this.getPapierBreite(), peColumns01.length);
    
    this.pePos = new PeGroup(this, peColumns01);
    this.pePosKopf = new PeGroup(this, peColumns01);
    this.peFuss = new B2PaperElement(this, col00);
    // The description header uses col04 in HTML and col03 in print. Its wrap width is summed from
    // entries 5 to 12 of the chosen array.
    if (this.isHtml) {
      this.peDescKopf = new B2PaperElement(this, col04);
      this.maxDescKopfWidth = B2Convert.sum(col04, 5, 12);
    }
    else {
      this.peDescKopf = new B2PaperElement(this, col03);
      this.maxDescKopfWidth = B2Convert.sum(col03, 5, 12);
    }
    this.peDesc = new B2PaperElement(this, col03);
    this.peDescAbschn = new B2PaperElement(this, col03);
    this.peDescZeilen = new B2PaperElement(this, col03);
    this.peDescErl = new B2PaperElement(this, col01);
    // Each chart gets a third of the width left after the col02 gaps (4 x 20 = 80). In print the
    // 190 and 150 margins are also subtracted. For example, a print width of 2100 gives (2100 -
    // 340 - 80) / 3 = 560 by integer division.
    if (this.isHtml) this.chartWH = (papierBreite - B2Convert.sum(col02))/3;
    else             this.chartWH = (papierBreite - this.getRandLinks() - this.getRandRechts() - B2Convert.sum(col02))/3;
    // The three chart columns take chartWH, so the chart row spans the available width.
    col02[1] = chartWH;
    col02[3] = chartWH;
    col02[5] = chartWH;
    this.peChart = new B2PaperElement(this, col02);
    // The caption's inner width is the chart width minus the two 10-unit side gaps, e.g. 560 - 20
    // = 540. This is also the wrap width used for captions in collectCharts and buildChartCaption.
    col06[1] = chartWH-col06[0]-col06[2];
    this.peChartCaption = new B2PaperElement(this, col06);
    this.peSeite = new PeGroup(this, peColumns01);
    
      
    /**
     *  Deckblatt
     */
    PeColumns.createColumns(col05, colGroup00, fixedCols00, this.getPapierBreite(), peColumns01.length);
    // Cover page element. buildDeckblatt fills it later.
    this.peDeckblatt = new B2PaperElement(this, col05);

    
    // HTML frame geometry. colHeight (80) becomes the header frame row and colWidth becomes the
    // fixed column frame in addOnLoadScript. colTop works out to -280 + 80 = -200.
    this.fixedTop = -280;
    this.colHeight = 80;
    this.colTop = this.fixedTop + this.colHeight;
    this.colWidth = this.getHtmlWidth();
     
    // Definitionen fuer Fusszeile         
    this.buildFuss(this.root);    
      
		// create coverpage
		this.buildDeckblatt(this.root);
    // Cover sequence: buildDeckblatt(root) fills the cover, initializeCoverPage places it with the
    // error block on peSeite, and finalizeCoverPage collects that page. buildDeckblatt(null) then
    // hides the cover again. In HTML the cover is never visible, so no cover page is collected.
    this.initializeCoverPage();
		// ... and build it
    this.finalizeCoverPage();
		this.buildDeckblatt(null);
    
    
    // print all nodes
    this.printChilds(this.root);
  }


  /**************/
  /* GESAMT     */
  /**************/

  /**
   * print gesamt
   */
  public void print_GESAMT (B2InfoNode node) throws Exception
  {
    // HTML puts the node's own financial pages before those of its children. Print puts them after
    // the children, so a total follows its parts.
    if (this.isHtml) this.printNode(node);        // Teilfinanzplan
    this.printChilds(node);
    if (!this.isHtml) this.printNode(node);       // Teilfinanzplan
  }


  /**************/
  /* BEREICH    */
  /**************/

  /**
   * print bereich
   */
  public void print_BEREICH (B2InfoNode node) throws Exception
  {
    // Same ordering as print_GESAMT, for an area node.
    if (this.isHtml) this.printNode(node);        // Teilfinanzplan
    this.printChilds(node);
    if (!this.isHtml) this.printNode(node);       // Teilfinanzplan
  }


  /**************/
  /* GRUPPE     */
  /**************/

  /**
   * print Gruppe
   */
  public void print_GRUPPE (B2InfoNode node) throws Exception
  {
    // Same ordering as print_GESAMT, for a group node.
    if (this.isHtml) this.printNode(node);        // Teilfinanzplan
    this.printChilds(node);
    if (!this.isHtml) this.printNode(node);       // Teilfinanzplan
  }


  /**************/
  /* PRODUKT    */
  /**************/

  /**
   * print produkt
   */
  public void print_PRODUKT (B2InfoNode node) throws Exception
  {
    // Nach Erlaeuterungen im Beschreibungsknoten suchen und diese vormerken
    this.hasErl = false;
    // The first child is taken as the product's description node. Each of its children with ID
    // "Erläuterungen" is built into peDescErl. With several such children, peDescErl is
    // reinitialized each time and the last one remains. printNode then places peDescErl on one
    // page.
    B2InfoNode beschrNode = node.getFirstChild();
    if (beschrNode != null) {
      Iterator it = beschrNode.iterator();
      while (it.hasNext()) {
        B2InfoNode childNode = (B2InfoNode) it.next();
        if (childNode.getID().toString().equals("Erläuterungen")) {
          this.buildBeschrErlaeuterung(childNode);
          this.hasErl = true;
        }
      }
    }
    
    // HTML prints the product's financial pages before its description children, print after them,
    // matching the other levels.
    if (this.isHtml) this.printNode(node);        // Teilfinanzplan
    this.printChilds(node);
    if (!this.isHtml) this.printNode(node);       // Teilfinanzplan
  }


  /**************/
  /* Beschreibung */
  /**************/

  /**
   * print beschreibungKopf, abschnitte + zeilen
   */
  public void print_PRODUKTBESCHREIBUNG (B2InfoNode node) throws Exception
  {
    // In print mode the chart map is reset once per description. The section headers below then
    // add to the same map, and at most three charts end up in a single row at the bottom of the
    // last description page.
    if (!this.isHtml) this.initCharts();
    this.buildBeschreibungKopf(node.getParent());
    // The header box is built from the product, the parent of this node. The page is opened on an
    // odd side at HTML level 4, using the product's parent NR, the product NR, BEZ2 and the
    // "Beschreibung" button.
    this.initializePage(true, true, 4, node.getParent().getParent().getData("NR"), node.getParent().getData("NR"), node.getParent().getData("BEZ2"), "Beschreibung");   // Produkt
    this.buildBeschreibung(node);
    this.peSeite.put(0, this.peDesc);
    this.peSeite.down(this.peDesc.getHeight()+20);
    this.printChilds(node);
    if (!this.isHtml) {
      this.buildChart(node);
      this.peSeite.put(0, 1, 10, "", 0);
      // Moves down so the chart row ends 40 units above the footer. For example, a usable height
      // of 2700, 1500 already used, a footer of 60 and a chart row of 700 gives a move of 400.
      this.peSeite.down(this.getNutzHoehe()-this.peSeite.getHeight()-this.peFuss.getHeight()-this.peChart.getHeight()-40);
      this.peSeite.put(0, this.peChart);
      this.peSeite.down(this.peChart.getHeight());
    }
    this.finalizePage();
  }


  /**************/
  /* Abschnitte */
  /**************/

  /**
   * print ABSCHNITTE node
   */
  public void print_ABSCHNITTE (B2InfoNode node) throws Exception
  {
    // Notes sections are skipped here because printNode shows them through peDescErl. Their
    // children are still printed at the end of the method.
    if (!node.getID().toString().equals("Erläuterungen")) {
      if (this.isHtml) {
        // HTML: each "...Kopf" section header closes the current page and opens a new page under
        // its own button. When charts are enabled, that page starts with its own chart row of up
        // to three charts from this section's children.
        if (node.getID().toString().equals("LeistungsumfangKopf")) {
          this.finalizePage();
          this.initializePage(false, true, 4, node.getParent().getParent().getParent().getData("NR"), node.getParent().getParent().getData("NR"), node.getParent().getParent().getData("BEZ2"), "Leistungsumfang");   // Produkt
          if (this.withCharts()) {
            this.initCharts();
            this.collectCharts(node);
            this.buildChart(node);
            this.peSeite.put(0, this.peChart);
            this.peSeite.down(this.peChart.getHeight());
          }                  
        }
        else if (node.getID().toString().equals("KennzahlenKopf")) {
          this.finalizePage();
          this.initializePage(false, true, 4, node.getParent().getParent().getParent().getData("NR"), node.getParent().getParent().getData("NR"), node.getParent().getParent().getData("BEZ2"), "Kennzahlen");   // Produkt
          if (this.withCharts()) {
            this.initCharts();
            this.collectCharts(node);
            this.buildChart(node);
            this.peSeite.put(0, this.peChart);
            this.peSeite.down(this.peChart.getHeight());
          }                  
        }
      }
      else if (this.withCharts() && (node.getID().toString().equals("LeistungsumfangKopf") || node.getID().toString().equals("KennzahlenKopf"))) {
        this.collectCharts(node);
      }
      // In print mode, the Leistungsumfang header always starts a new page, which is opened
      // without blank-page alignment and without HTML data.
      if (node.getID().toString().equals("LeistungsumfangKopf") && !this.isHtml) {
        this.finalizePage();
        this.initializePage(false, true, -1, "", "", "", "");                      
      }
      this.buildBeschrAbschnitt(node);
      // When checkVorschub returns true for the section element plus the footer, the page is
      // closed and a new one is opened 100 units lower before the section is placed.
      if (this.checkVorschub(this.peSeite, (this.peFuss.getHeight() + this.peDescAbschn.getHeight()), 0)) {
        this.finalizePage();
        this.initializePage(false, true, -1, "", "", "", "");
        this.peSeite.down(100);
      }
      this.peSeite.put(0, this.peDescAbschn);
      this.peSeite.down(this.peDescAbschn.getHeight());
    }
    this.printChilds(node);
  }


  /**************/
  /* Zeilen     */
  /**************/

  /**
   * print ZEILEN node
   */
  public void print_ZEILEN (B2InfoNode node) throws Exception
  {
    this.buildBeschrZeilen(node);
    // On a page break, the last built section element is placed again at the top of the new page,
    // so its column heads repeat above the continued rows. That element is this row's section,
    // because rows are printed after their section.
    if (this.checkVorschub(this.peSeite, (this.peFuss.getHeight() + this.peDescZeilen.getHeight()), 0)) {
      this.finalizePage();
      this.initializePage(false, true, -1, "", "", "", "");
      this.peSeite.down(100);
      this.peSeite.put(0, this.peDescAbschn);
      this.peSeite.down(this.peDescAbschn.getHeight());
    }
    this.peSeite.put(0, this.peDescZeilen);
    this.peSeite.down(this.peDescZeilen.getHeight());
  }


  /***************************************************************************
   * print all data of this node to this paper
   */
  public void printNode (B2InfoNode node) throws Exception
  {
    // Kopf-Daten
    this.buildBeschreibungKopf(node);

    // Echte finanzielle Auszahlungen 
    if (node.getParent().existField("NR"))
      this.initializePage(true, true, node.getID().getType(), node.getParent().getData("NR"), node.getData("NR"), node.getData("BEZ2"), "Teilfinanzplan");
    else
      this.initializePage(true, true, 1, "", node.getData("NR"), node.getData("BEZ2"), "Teilfinanzplan");
    // First page: cash receipts and payments ("EAZ" rows). It is opened with blank-page alignment
    // onto an odd side. When the parent has no NR field, level 1 and an empty parent number are
    // used instead.
    this.buildPosKopf(node, "EAZ");
    this.buildPos(node, "EAZ");
    
    // The product's notes go on the first page in HTML and on the second page in print. Clearing
    // hasErl keeps them from appearing twice. Only type 4 nodes qualify.
    if (this.isHtml && this.hasErl && (node.getID().getType() == 4)) { // 4 = Produkt ; sonst nicht besetzt 
      this.peSeite.down(100);
      this.peSeite.put(1, 1, 11, "", 0);
      this.peSeite.put(0, this.peDescErl);
      this.peSeite.down(this.peDescErl.getHeight());
      this.hasErl = false;
    }
    
    this.finalizePage();

    // Nicht kassenwirksame Zahlungen 
    if (node.getParent().existField("NR"))
      this.initializePage(false, false, node.getID().getType(), node.getParent().getData("NR"), node.getData("NR"), node.getData("BEZ2"), "Nicht kassenwirksam");
    else
      this.initializePage(false, false, 1, "", node.getData("NR"), node.getData("BEZ2"), "Nicht kassenwirksam");
    // Second page: the "NKW" rows. It is opened without inserting a blank page, so it follows the
    // first page directly.
    this.buildPosKopf(node, "NKW");
    this.buildPos(node, "NKW");
    
    if (!this.isHtml && this.hasErl && (node.getID().getType() == 4)) { // 4 = Produkt ; sonst nicht besetzt 
      this.peSeite.down(100);
      this.peSeite.put(1, 1, 11, "", 0);
      this.peSeite.put(0, this.peDescErl);
      this.peSeite.down(this.peDescErl.getHeight());
      this.hasErl = false;
    }
    
    this.finalizePage();
  }
  
  
  /***************************************************************************
   * print all data EAZ OR NKW of this node to this paper
   */
  public void buildPos (B2InfoNode node, String kat) throws Exception
  {
    String pos, sign, text1, text2, text3;
    String[] fieldPrefix;
    PlanZeile pz;
    B2DataElementDecimalItem d;
    
    
    // Starts 30 units higher, so the first row sits closer to the header just placed by
    // buildPosKopf.
    this.peSeite.down(-30);
    // drawLine is true when a sum row should get a line above it. It becomes false right after a
    // sum row, so consecutive sum rows share one line. For example, with signs "+", "=", "=", only
    // the first "=" draws a line above.
    boolean drawLine = true;

    for (int i=0; i<this.pzListe.zeilenIDs.size(); i++) {
      // A row ID is split at "_" into category and number, e.g. "EAZ_10" becomes ["EAZ", "10"].
      // Only IDs whose first part starts with kat are printed.
      fieldPrefix = this.pzListe.zeilenIDs.get(i).toString().split("_", -1);
      if (fieldPrefix[0].startsWith(kat)) {
        this.pePos.initialize();
        int fontNr = 10;

        pz = this.pzListe.getPlanZeile(fieldPrefix[0], fieldPrefix[1]);
        // Every listed row ID must have a plan row definition, otherwise printing stops with an
        // exception naming the ID.
        if (pz == null) {
          throw new Exception("Keine Zeilendefinition für "+fieldPrefix[0]+"_"+fieldPrefix[1]+" gefunden.");
        }
        pos = pz.getFieldContent("POS");
        sign = pz.getFieldContent("DSIGN");
        text1 = pz.getFieldContent("TEXT1");
        text2 = pz.getFieldContent("TEXT2");
        text3 = pz.getFieldContent("TEXT3");

        // Rows with an empty TEXT1 produce no output at all.
        if (text1.length() > 0) {
          // Rows with sign "=" are sum rows and use bold font 11.
          if (sign.equals("=")) {
            fontNr = 11;
            if (drawLine) {
              this.pePos.down(-30);
              this.pePos.putHLine(0, 22, 3);        // Erhöhte Linie
              this.pePos.down(30);
              if (this.isHtml)  this.pePos.down(10);
            }
          }
          else drawLine = true;

          this.pePos.put(1, 1, fontNr, pos, 0);
          this.pePos.put(3, 1, fontNr, sign, 1);
          this.pePos.put(5, 1, fontNr, text1, 0);
          // The first field is printed as stored. The next five are decimal items shown with
          // presentation length 14 and no decimals, in columns 11 to 19. A missing item leaves its
          // cell empty.
          this.pePos.put(9, 1, fontNr, node.getData(fieldPrefix[0] + "_" + fieldPrefix[1] + "_" + this.fieldNames[0]), 1);
          d = (B2DataElementDecimalItem) node.getItem(fieldPrefix[0] + "_" + fieldPrefix[1] + "_" + this.fieldNames[1]);
          if (d != null) {
            d.setPresentationLength(14, 0);
            this.pePos.put(11, 1, fontNr, d.toString(), 1);
          }
          d = (B2DataElementDecimalItem) node.getItem(fieldPrefix[0] + "_" + fieldPrefix[1] + "_" + this.fieldNames[2]);
          if (d != null) {
            d.setPresentationLength(14, 0);
            this.pePos.put(13, 1, fontNr, d.toString(), 1);
          }
          d = (B2DataElementDecimalItem) node.getItem(fieldPrefix[0] + "_" + fieldPrefix[1] + "_" + this.fieldNames[3]);
          if (d != null) {
            d.setPresentationLength(14, 0);
            this.pePos.put(15, 1, fontNr, d.toString(), 1);
          }
          d = (B2DataElementDecimalItem) node.getItem(fieldPrefix[0] + "_" + fieldPrefix[1] + "_" + this.fieldNames[4]);
          if (d != null) {
            d.setPresentationLength(14, 0);
            this.pePos.put(17, 1, fontNr, d.toString(), 1);
          }
          d = (B2DataElementDecimalItem) node.getItem(fieldPrefix[0] + "_" + fieldPrefix[1] + "_" + this.fieldNames[5]);
          if (d != null) {
            d.setPresentationLength(14, 0);
            this.pePos.put(19, 1, fontNr, d.toString(), 1);
          }

          this.pePos.down(30);
          if (text2.length() > 0) {
            // Continuation lines that contain "(" always use the normal font 10, even within a
            // bold sum row.
            if (text2.indexOf("(")!=-1) {
              this.pePos.put(5, 1, 10, text2, 0);
            }
            else {
              this.pePos.put(5, 1, fontNr, text2, 0);
            }  
            this.pePos.down(30);
          }  
          if (text3.length() > 0) {
            if (text3.indexOf("(")!=-1) {
              this.pePos.put(5, 1, 10, text3, 0);
            }
            else {
              this.pePos.put(5, 1, fontNr, text3, 0);
            }  
            this.pePos.down(30);
          }  
          
          if (sign.equals("=")) {
            this.pePos.down(-20);
            if (this.isHtml) {
              // After a sum row, HTML draws the closing line only when the next row ID is in the
              // same category. Print always draws it.
              if (i < this.pzListe.zeilenIDs.size()-1 && this.pzListe.zeilenIDs.get(i+1).toString().startsWith(kat)) this.pePos.putHLine(0, 22, 3);        // Erhöhte Linie
              this.pePos.put(1, 1, 11, "", 0);
            }
            else {
              this.pePos.putHLine(0, 22, 3);        // Erhöhte Linie
            }  
            drawLine = false;
          }

          // If the row plus the footer no longer fits, the page is closed and a new one is opened.
          // buildPosKopf repeats the table header there and places it on peSeite before the row.
          if (this.checkVorschub(this.peSeite, (this.peFuss.getHeight() + this.pePos.getHeight()), 0)) {
            this.finalizePage();
            this.initializePage(false, true, -1, "", "", "", "");
            this.buildPosKopf(node, kat);
          }

          // Element in Page
          this.peSeite.put(0, this.pePos);
          this.peSeite.down(this.pePos.getHeight());
        }
      }
    }

    // Print only: vertical separators between the value columns (8 to 20) are painted for the
    // table block, and a final line closes the table.
    if (!this.isHtml) {
      this.peSeite.down(-30);
      this.peSeite.setVPoint("LINES", 8 , 1, 1, 1, 0);
      this.peSeite.setVPoint("LINES", 10 , 1, 1, 1, 0);
      this.peSeite.setVPoint("LINES", 12 , 1, 1, 1, 0);
      this.peSeite.setVPoint("LINES", 14 , 1, 1, 1, 0);
      this.peSeite.setVPoint("LINES", 16 , 1, 1, 1, 0);
      this.peSeite.setVPoint("LINES", 18 , 1, 1, 1, 0);
      this.peSeite.setVPoint("LINES", 20 , 1, 1, 1, 0);
      this.peSeite.paintBox("LINES");
      this.peSeite.putHLine(0, 22, 3);         // Last line
    }
  }
   
  
  /**
   * Fills value with numbers from VALUE1, VALUE2, ... and returns how many were parsed. This
   * happens only for nodes whose TEXT contains "(siehe Grafik)" or "(siehe Graphik)". Otherwise it
   * returns 0 and leaves value untouched.
   */
  public int getChartValues(B2InfoNode node, Number[] value) throws Exception {
    int count = 0; 
    if (node.getData("TEXT").indexOf("(siehe Grafik)")!=-1 || node.getData("TEXT").indexOf("(siehe Graphik)")!=-1) {
      for (int i=0; i<value.length; i++) {
        try {
          B2DataElementItem stringItem = node.getItem("VALUE"+(i+1));
          // A missing or empty value becomes null and is not counted.
          if (stringItem == null || stringItem.isContentEmpty())  {
            value[i] = null;
          }
          else {
            // String in double wandeln
            B2DataElementDecimalItem valueItem = new B2DataElementDecimalItem(14, 2, 0);
            // Every character other than a digit, minus, dot or comma is removed before parsing,
            // e.g. "12,5 %" becomes "12,5". Any parse failure is caught and stores null for that
            // slot.
            valueItem.fromExternalString(stringItem.toString().trim().replaceAll("[^\\d\\-\\.,]", ""));
            value[i] = new Double(valueItem.getContent().doubleValue());
            count++;
          }  
        }
        catch (Exception e) {
          value[i] = null;
        }
      }
    }
    return count;
  }


  /**
   * create a chart to show in paperelement: start with a x/y-collection
   * 
   * @param   year - field axis (in years)
   * @param   value - field axis (as numbers)
   * @return  JFreeChart - Chart
   * @throws  Exception
   */
  private JFreeChart createChart(Number[] year, Number[] value) throws Exception {
    // minY and maxY start at the opposite extremes, so the first non-null value sets both.
    double minY = Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;
    boolean hasFloat = false;
    
    DefaultTableXYDataset dataSet = new DefaultTableXYDataset();
    // The series keeps insertion order and does not allow duplicate x values, as constructed with
    // autoSort and allowDuplicates false.
    XYSeries xyseries = new XYSeries("series", false, false);
    
    for (int i=0; i<year.length; i++) {
      if (value[i]!=null) {
        // hasFloat records whether any plotted value has a fractional part. Together with the
        // span, it chooses the decimals on the value axis.
        if (!hasFloat && Math.rint(value[i].doubleValue()) != value[i].doubleValue()) hasFloat = true;
        minY = Math.min(minY, value[i].doubleValue()); 
        maxY = Math.max(maxY, value[i].doubleValue());
        xyseries.add(year[i], value[i]);
      }
    }
    
    dataSet.addSeries(xyseries);

    // Only when every plotted value is equal: doubling maxY and zeroing minY gives the axis a
    // non-empty span, e.g. 5..5 becomes 0..10 (and -5..-5 becomes -10..0). When all values are 0,
    // or no value was plotted at all, the span stays empty.
    if (minY==maxY) {
      if (maxY < 0) {
        minY += minY;
        maxY -= maxY;
      }
      else {
        maxY += maxY;
        minY -= minY;
      }
    }
    
    JFreeChart chart = ChartFactory.createXYLineChart("", "", "", dataSet, PlotOrientation.VERTICAL, false, false, false);

    XYPlot plot = (XYPlot) chart.getPlot();
    StandardXYItemRenderer renderer = (StandardXYItemRenderer)plot.getRenderer();
    renderer.setSeriesStroke(0, new BasicStroke(5));
   
    // The value axis spans minY to maxY with the axis's default margins added.
    plot.getRangeAxis().setRangeWithMargins(minY, maxY);
    plot.getRangeAxis().setLabelInsets(new Insets(-10, -10, -10, -10));
 
    plot.getDomainAxis().setFixedAutoRange(1.0);
    plot.getDomainAxis().setRange(dataSet.getDomainRange());
    plot.getDomainAxis().setLabelInsets(new Insets(-10, -10, -10, -10));

    NumberAxis nad = (NumberAxis)plot.getDomainAxis();
    // Year axis with one tick per unit, printed with the four-digit integer pattern "0000".
    nad.setTickUnit(new NumberTickUnit(1.0));
    if (!this.isHtml) nad.setTickLabelFont(this.getFont(10));
    nad.setNumberFormatOverride(new DecimalFormat("0000"));

    NumberAxis nar = (NumberAxis)plot.getRangeAxis();
    if (!this.isHtml) nar.setTickLabelFont(this.getFont(10));
    // Axis decimals depend on the rounded span. For values 1.5, 3 and 4, ceil(4) - floor(1.5) = 3
    // is below 10 and a fraction exists, so two decimals are used. For values 10, 50 and 80 the
    // span is 70, so no decimals are used.
    if ((Math.ceil(maxY) - Math.floor(minY)) < 10d) {
      if (hasFloat) nar.setNumberFormatOverride(new DecimalFormat("#############0.00"));
      else          nar.setNumberFormatOverride(new DecimalFormat("#############0.0"));
    }
    else {
      nar.setNumberFormatOverride(new DecimalFormat("#############0"));
    }   
    
    return chart;
  }


  /**
   * Builds the grey caption box shown above one chart. The text drops the "(siehe ...)" markers
   * and is wrapped to the caption width in font 11.
   */
  public void buildChartCaption(B2InfoNode node, int maxCaptionLineCount) throws Exception {    
    this.peChartCaption.initialize();
    this.peChartCaption.visible = node!=null;
    if (!this.peChart.visible) return;
    
    this.peChartCaption.setVPoint("GREY", 0 , 1, 1, 0, 0);                // top left
    this.peChartCaption.setVPoint("GREY", 2 , 1, 1, 1, 0);                // top right
    this.peChartCaption.down(30);
    
    String text = node.getData("TEXT");
    text = text.replaceAll("\\(siehe Grafik\\)", "").trim();
    text = text.replaceAll("\\(siehe Graphik\\)", "").trim();
    
    String[] caption = B2Utils.getWrappedString(text, this.col06[1], this.getFont(11));
    
    for (int i=0; i<caption.length; i++) {
      this.peChartCaption.put(1, 1, 11, caption[i], 2);
      this.peChartCaption.down(30);
    }
    
    this.peChartCaption.put(1, 1, 11, "", 0);
    // Captions with fewer lines are padded by 30 units per missing line, so all captions in a row
    // end at the same height. For example, a maximum of 3 lines against this caption's 1 line adds
    // 60.
    if (maxCaptionLineCount > caption.length) {
      this.peChartCaption.down((maxCaptionLineCount - caption.length) * 30);
      this.peChartCaption.put(1, 1, 11, "", 0);
    } 
    this.peChartCaption.down(-10);

    this.peChartCaption.setVPoint("GREY", 0 , 1, 1, 0, 0);      // top left
    this.peChartCaption.setVPoint("GREY", 2 , 1, 1, 1, 0);      // bottom right
    this.peChartCaption.fillBox("GREY");
  }
  
  
  /**
   * Must run before collectCharts for a new chart row. colNr goes back to 1 so the first chart
   * lands in the first chart column.
   */
  public void initCharts() {
    this.maxCaptionLineCount = 0; 
    this.charts.clear();
    this.colNr = 1;
  }
  
  
  public void collectCharts(B2InfoNode node) throws Exception {    
    // Walks the section's children in order and stops once three charts are collected. A child
    // qualifies only when all three of its values parse.
    for (B2InfoNode childNode = node.getFirstChild(); childNode!=null && charts.size()<3; childNode = childNode.getNextSibling()) {
      Number[] year;
      Number[] value = new Number[3];
      if (this.getChartValues(childNode, value) == 3) {
        year = new Number[3];
        // The x values are the section's KOPF1 to KOPF3 headings parsed with Double.valueOf, which
        // throws NumberFormatException for non-numeric text.
        year[0] = new Double(Double.valueOf(node.getData("KOPF1")).doubleValue());
        year[1] = new Double(Double.valueOf(node.getData("KOPF2")).doubleValue());
        year[2] = new Double(Double.valueOf(node.getData("KOPF3")).doubleValue());
        charts.put(childNode, new ChartValues(year, value));
        
        String text = childNode.getData("TEXT");
        text = text.replaceAll("\\(siehe Grafik\\)", "").trim();
        text = text.replaceAll("\\(siehe Graphik\\)", "").trim();
        
        // Tracks the longest wrapped caption, using the same width and font as buildChartCaption,
        // so the captions can be padded to equal height.
        maxCaptionLineCount = Math.max(maxCaptionLineCount, B2Utils.getWrappedString(text, this.col06[1], this.getFont(11)).length);
      }
    }
  }
  
  
  /**
   * Builds one row of up to three charts from the collected map. A null node hides the element and
   * the method returns. Each entry advances colNr by 2, so the charts fill columns 1, 3 and 5.
   */
  public void buildChart(B2InfoNode node) throws Exception {    
    this.peChart.initialize();
    this.peChart.visible = node!=null;
    if (!this.peChart.visible) return;
    
    this.peChart.down(30);
    this.yPos = this.peChart.currentY;
    
    Iterator it = charts.keySet().iterator();
    while (it.hasNext()) {
      B2InfoNode childNode = (B2InfoNode) it.next();
      ChartValues cv = (ChartValues) charts.get(childNode);
      
      buildChartCaption(childNode, maxCaptionLineCount);
    
      // Every chart starts at the same y position recorded above, so the charts sit side by side
      // instead of one below the other.
      this.peChart.setPosition(yPos);
      this.peChart.put(colNr, this.peChartCaption);
      // The chart starts 20 units above the bottom of its caption and is placed chartWH wide in
      // the same column.
      this.peChart.down(this.peChartCaption.getHeight()-20);
      this.peChart.put(colNr, 1, chartWH, createChart(cv.year, cv.value));
      colNr+=2;
    }
    this.peChart.put(0, 1, 10, "", 0);
  }
  
  
	/**************/
	/* Deckblatt  */
	/**************/
	
  /**
   * Deckblatt aufbauen
   */
  public void buildDeckblatt(B2InfoNode node) throws Exception
  {
    // The cover is shown only in print mode and only for a non-null node. Otherwise the element
    // stays empty and invisible.
    this.peDeckblatt.initialize();
    this.peDeckblatt.visible = (node!=null) && !this.isHtml;
    if (!this.peDeckblatt.visible) return;
    
    this.peDeckblatt.down(600);
    this.peDeckblatt.put(0, 2, 19, "Finanzplan", 2);
    
    this.peDeckblatt.down(140);

    // The subtitle block spans the full printable width.
    this.peDeckblatt.put(0, this.createSubTitle(this.getPapierBreite()));
  }

  
  /***************************************************************************
   * Kopf der Positionstabelle
   */
  public void buildPosKopf (B2InfoNode node, String modus) throws Exception
  {
    // Builds the table header for kat "EAZ", "NKW" or any other value, and places it on the
    // current page itself. Callers therefore need an open page.
    this.pePosKopf.initialize();
    this.pePosKopf.setVisible(this.root != null);
    if (!this.pePosKopf.isVisible()) return;
 
    // Print only, except for mode "NZG": a title line reads "Finanzplan" for a type 1 node and
    // "Teilfinanzplan" otherwise, spanning 22 columns, with the currency note right-aligned in
    // column 21.
    if (!this.isHtml && !modus.equals("NZG")) {
      this.pePosKopf.down(20);
      if (node.getID().getType() == 1) this.pePosKopf.put( 0, 22, 13, "Finanzplan", 2);
      else this.pePosKopf.put( 0, 22, 13, "Teilfinanzplan", 2);
      this.pePosKopf.down(20);
      this.pePosKopf.put(21, 1, 10, "Alle Beträge in Euro", 1);
      this.pePosKopf.down(10);
    }
    else this.pePosKopf.down(30);

    this.pePosKopf.setVPoint("LINES", 8 , 1, 1, 1, 0);           // Vertical line left
    this.pePosKopf.setVPoint("LINES", 10 , 1, 1, 1, 0);
    this.pePosKopf.setVPoint("LINES", 12 , 1, 1, 1, 0);
    this.pePosKopf.setVPoint("LINES", 14 , 1, 1, 1, 0);
    this.pePosKopf.setVPoint("LINES", 16 , 1, 1, 1, 0);
    this.pePosKopf.setVPoint("LINES", 18 , 1, 1, 1, 0);
    this.pePosKopf.setVPoint("LINES", 20 , 1, 1, 1, 0);           // Vertical line right
    this.pePosKopf.setVPoint("GREY", 0 , 1, 1, 0, 0);
    this.pePosKopf.setVPoint("GREY", 20 , 1, 1, 1, 0);
    this.pePosKopf.down(30);
    this.pePosKopf.put(9, 1, 11, "Ergebnis", 2);
    this.pePosKopf.put(11, 1, 11, "Ansatz", 2);
    this.pePosKopf.put(13, 1, 11, "Ansatz", 2);
    this.pePosKopf.down(30);
    this.pePosKopf.put(9, 1, 11, "Vorvor-", 2);
    this.pePosKopf.put(11, 1, 11, "Vorjahr", 2);
    this.pePosKopf.put(13, 1, 11, "Haus-", 2);
    this.pePosKopf.put(15, 1, 11, "Planung", 2);
    this.pePosKopf.put(17, 1, 11, "Planung", 2);
    this.pePosKopf.put(19, 1, 11, "Planung", 2);
    // The row label in columns 1 to 7 depends on the mode. Any mode other than "EAZ" or "NKW" gets
    // the "Nicht zugeordnete" labels.
    if (modus.equals("EAZ")) this.pePosKopf.put(1, 7, 11, "Ein- und", 2);
    else if (modus.equals("NKW")) this.pePosKopf.put(1, 7, 11, "Nicht kassenwirksame", 2);
    else  this.pePosKopf.put(1, 7, 11, "Nicht zugeordnete", 2);
    this.pePosKopf.down(30);
    this.pePosKopf.put(9, 1, 11, "jahr", 2);
    this.pePosKopf.put(13, 1, 11, "haltsjahr", 2);
    if (modus.equals("EAZ")) this.pePosKopf.put(1, 7, 11, "Auszahlungsarten", 2);
    else if (modus.equals("NKW")) this.pePosKopf.put(1, 7, 11, "Aufwands- u.", 2);
    else  this.pePosKopf.put(1, 7, 11, "Beträge", 2);
    this.pePosKopf.down(10);

    // Ueberschriftslinie
    this.pePosKopf.putHLine(9, 13, 1);

    this.pePosKopf.down(20);
    if (modus.equals("NKW")) this.pePosKopf.put(1, 7, 11, "Ertragspositionen", 2);
    this.pePosKopf.down(10);
    if (this.isHtml) this.pePosKopf.down(10);
    // The year captions for the six value columns come from the root. Each caption is printed only
    // if its field exists.
    if (root.existField("HP-RVVJAH"))   this.pePosKopf.put( 9, 1, 11, root.getData("HP-RVVJAH"), 2);
    if (root.existField("HP-RVJAH"))    this.pePosKopf.put(11, 1, 11, root.getData("HP-RVJAH"), 2);
    if (root.existField("HP-PLAJAH"))   this.pePosKopf.put(13, 1, 11, root.getData("HP-PLAJAH"), 2);
    if (root.existField("HP-FINPLA1"))  this.pePosKopf.put(15, 1, 11, root.getData("HP-FINPLA1"), 2);
    if (root.existField("HP-FINPLA2"))  this.pePosKopf.put(17, 1, 11, root.getData("HP-FINPLA2"), 2);
    if (root.existField("HP-FINPLA3"))  this.pePosKopf.put(19, 1, 11, root.getData("HP-FINPLA3"), 2);

    this.pePosKopf.down(10);

    // Rand links und rechts setzen
    this.pePosKopf.setVPoint("GREY", 0 , 1, 1, 0, 0);             // Top box left
    this.pePosKopf.setVPoint("GREY", 21 , 1, 1, 1, 0);            // Top box right bottom
    this.pePosKopf.fillBox("GREY");

    // Ueberschriftslinie
    this.pePosKopf.putHLine(0, 22, 1);

    this.pePosKopf.down( 20);
    if (this.isHtml) this.pePosKopf.down(20);
    this.pePosKopf.put( 0, 1, 10, "", 0);

    // Element in Seite uebernehmen
    this.peSeite.put(0, this.pePosKopf);
    this.peSeite.down(this.pePosKopf.getHeight());
  }


  /***************************************************************************
   * Fusszeile
   */
  public void buildFuss (B2InfoNode node) throws Exception
  {
    // Builds the footer once for the whole run. finalizePage and insertBlankPage subtract its
    // height when padding pages. A null node hides it.
    this.peFuss.initialize();
    this.peFuss.visible = (node != null);
    if (node == null) return;

    this.peFuss.down(20);
    // HTML: a rule and a powered-by line. Print: a rule and the page number container, only when
    // withPageNr is set, otherwise the footer stays blank apart from its top gap.
    if (this.isHtml) {
      this.peFuss.putHLine(0, 1, 3);
      this.peFuss.down(40);
      this.peFuss.put(0, 1, 10, "powered by <a href=\"http://www.vendor.example/\" target=\"_top\"><i>seriebtf:javaPrint</i></a><br/>&nbsp;", 0);
    } else if (this.withPageNr) {
      this.peFuss.putHLine(0, 1, 3);
      this.peFuss.down(40);
      this.peFuss.put(0, 1, 10, this.pageNr, 2, 0);
    }
  }


  /***************************************************************************
   * Header fuer Beschreibung
   */
  public void buildBeschreibungKopf (B2InfoNode node) throws Exception
  {
    // Builds the grey header box that initializePage puts on every following page until it is
    // rebuilt. A null node hides it.
    this.peDescKopf.initialize();
    this.peDescKopf.visible = (node != null);
    if (!this.peDescKopf.visible) return;

    String[] nodeCaption = new String[] { "Bereich:", "Gruppe:", "Produkt:" };
    ArrayList nodeList = new ArrayList();
    // Collects the node and its ancestors of type above 1, outermost first. For a chain of types
    // 4, 3, 2, 1 the list holds the type 2, 3 and 4 nodes in that order. These line up with the
    // captions "Bereich:", "Gruppe:" and "Produkt:".
    B2InfoNode loopNode = node;
    while (loopNode.getID().getType() > 1)
    {
      nodeList.add(0, loopNode);
      loopNode = loopNode.getParent();
    }

    this.peDescKopf.setVPoint("HEADLINE", 3 , 1, 1, 0, 0);                // horizontal line
    this.peDescKopf.setVPoint("GREY", 3 , 1, 3, 0, 0);                    // top box left
    this.peDescKopf.setVPoint("GREY", 16 , 1, 3, 1, 0);                   // top box right bottom

    this.peDescKopf.down(20);
    if ((this.logoImage != null) && !this.isHtml) {
      this.peDescKopf.put(1, this.col03[1], 84, this.logoImage);
    }
    this.peDescKopf.down(20);

    int count = nodeList.size();
    // A node of type 1 or below yields no entries, so 40 units of empty space are added instead.
    if (count == 0) this.peDescKopf.down(40);
    for (int i=0; i<count; i++)
    {
      loopNode = (B2InfoNode) nodeList.get(i);
      String[] bez = this.getWrappedString(loopNode.getData("BEZ"), this.maxDescKopfWidth, this.getFont(11), false);
      // HTML shows caption, number and name in separate columns. Print drops the caption and
      // right-aligns the number. Wrapped name lines continue below in the name column.
      if (this.isHtml) {
        this.peDescKopf.put( 3, 1, 11, nodeCaption[i], 0);
        this.peDescKopf.put( 5, 1, 11, loopNode.getData("NR"), 0);
        this.peDescKopf.put( 7, 1, 11, bez[0], 0);
        for (int j=1; j<bez.length; j++) {
          this.peDescKopf.down(30);
          this.peDescKopf.put( 7, 1, 11, bez[j], 0);
        }
      }
      else {
        this.peDescKopf.put( 3, 1, 11, loopNode.getData("NR"), 1); // right
        this.peDescKopf.put( 5, 1, 11, bez[0], 0);
        for (int j=1; j<bez.length; j++) {
          this.peDescKopf.down(30);
          this.peDescKopf.put( 5, 1, 11, bez[j], 0);
        }
      }
      this.peDescKopf.down(40);
    }
    
    this.peDescKopf.down(-20);
    this.peDescKopf.put(3, 1, 10, "", 0);
    // Pads the box to a minimum height of 200, e.g. a box 150 high gets 50 more units.
    this.peDescKopf.down(Math.max(200-this.peDescKopf.getHeight(), 0));
    this.peDescKopf.put(3, 1, 10, "", 0);

    this.peDescKopf.fillBox("GREY");
    this.peDescKopf.paintBox("HEADLINE");
    this.peDescKopf.putHLine(0, 17, 1);
  }


  /**************/
  /* Beschreibung */
  /**************/

  /**
   * print beschreibungsrahmen mit Produktverantwortung und Beteiligten
   * 
   *@param node - Beschreibung fuer produkt
   */
  public void buildBeschreibung (B2InfoNode node) throws Exception
  {
    // Builds the two grey boxes for responsibility and participants. A null node hides the
    // element.
    this.peDesc.initialize();
    this.peDesc.visible = (node != null);
    if (!this.peDesc.visible) return;
    
    this.peDesc.setVPoint("GREY1", 0 , 1, 3, 0, 0);               // top left
    this.peDesc.setVPoint("GREY1", 6 , 1, 3, 1, 0);               // top middle
    this.peDesc.setVPoint("GREY2", 8 , 1, 3, 0, 0);               // top left
    this.peDesc.setVPoint("GREY2", 16 , 1, 3, 1, 0);               // top middle
    
    this.peDesc.down(30);
    this.peDesc.put(1, 1, 11, "Produktverantwortung", 0);
    this.peDesc.put(9, 1, 11, "Beteiligte", 0);
    this.peDesc.down(10);
    if (this.isHtml) this.peDesc.down(10);
    
    this.peDesc.setVPoint("GREY1", 0 , 1, 3, 0, 0);                 // top left
    this.peDesc.setVPoint("GREY1", 6 , 1, 3, 1, 0);                 // top middle
    this.peDesc.setVPoint("GREY2", 8 , 1, 3, 0, 0);                 // top left
    this.peDesc.setVPoint("GREY2", 16 , 1, 3, 1, 0);                 // top middle
    this.peDesc.fillBox("GREY1");
    this.peDesc.fillBox("GREY2");
    
    String[] beteiligte = new String[0];
    String[] produktverantw = new String[0];
    // Both texts are optional and are wrapped with paragraph markers honoured. Participants wrap
    // at 1050 and responsibility at 600.
    if (node.existField("Beteiligte"))  beteiligte = this.getWrappedString(node.getData("Beteiligte"), 1050, this.getFont(10), true);     
    if (node.existField("Produktverantwortung"))  produktverantw = this.getWrappedString(node.getData("Produktverantwortung"), 600, this.getFont(10), true);     
    
    // The two lists are printed side by side, row i taking line i of each. Rows past the shorter
    // list leave that column empty.
    for (int i=0; i<Math.max(produktverantw.length, beteiligte.length); i++) {
      this.peDesc.down(40);
      if (produktverantw.length > i) this.peDesc.put(1, 1, 10, produktverantw[i], 0); 
      if (beteiligte.length > i) this.peDesc.put(9, 1, 10, beteiligte[i], 0); 
    }
  }
  
  /**************/
  /* Abschnitte */
  /**************/

  /**
   * print Produktbeschreibung Abschnitte
   * 
   *@param node ABSCHNITTE Node
   */
  public void buildBeschrAbschnitt (B2InfoNode node) throws Exception
  {
    // Builds the element for one description section. A null node hides it.
    this.peDescAbschn.initialize();
    this.peDescAbschn.visible = (node != null);
    if (!this.peDescAbschn.visible) return;
    
    // For IDs ending in "Kopf", a column header is built with the labels Ist/Plan/Plan and the
    // years KOPF1 to KOPF3. The title is the ID minus its last four characters, e.g.
    // "KennzahlenKopf" gives "Kennzahlen".
    if (node.getID().toString().endsWith("Kopf")) { 
      this.peDescAbschn.down(30);
      this.peDescAbschn.setVPoint("GREY", 0 , 1, 3, 0, 0);           // top left
      this.peDescAbschn.setVPoint("LINE", 10 , 1, 1, 0, 0);
      this.peDescAbschn.setVPoint("LINE", 12 , 1, 1, 2, 0);
      this.peDescAbschn.setVPoint("LINE", 14 , 1, 1, 2, 0);
      this.peDescAbschn.setVPoint("GREY", 16 , 1, 3, 1, 0);          // top middle

      if (this.isHtml) this.peDescAbschn.down(5);
      this.peDescAbschn.down(30);
      this.peDescAbschn.put(11, 1, 11, "Ist", 2);
      this.peDescAbschn.put(13, 1, 11, "Plan", 2);
      this.peDescAbschn.put(15, 1, 11, "Plan", 2);
      
      this.peDescAbschn.down(20);
      this.peDescAbschn.put(1, 1, 11, node.getID().toString().substring(0, node.getID().toString().length()-4), 0); 
      this.peDescAbschn.down(20);
      
      this.peDescAbschn.put(11, 1, 11, node.getData("KOPF1"), 2);
      this.peDescAbschn.put(13, 1, 11, node.getData("KOPF2"), 2);
      this.peDescAbschn.put(15, 1, 11, node.getData("KOPF3"), 2);
      this.peDescAbschn.down(10);
      if (this.isHtml) this.peDescAbschn.down(10);
      this.peDescAbschn.put(0, 1, 11, "", 0);
      this.peDescAbschn.putHLine(0, 17, 5);
      this.peDescAbschn.setVPoint("GREY", 0 , 1, 3, 0, 0);           // top left
      this.peDescAbschn.setVPoint("LINE", 10 , 1, 1, 0, 0);
      this.peDescAbschn.setVPoint("LINE", 12 , 1, 1, 2, 0);
      this.peDescAbschn.setVPoint("LINE", 14 , 1, 1, 2, 0);
      this.peDescAbschn.setVPoint("GREY", 16 , 1, 3, 1, 0);          // top middle
      this.peDescAbschn.fillBox("GREY");
      this.peDescAbschn.paintBox("LINE");
    }
    else {
      // Other sections get a grey title bar with BEZ, followed by TEXT wrapped at 1720 per
      // paragraph, one line every 40 units.
      String[] zeilen = this.getWrappedString(node.getData("TEXT"), 1720, this.getFont(10), true);
      this.peDescAbschn.setVPoint("GREY", 0 , 1, 3, 0, 0);           // top left
      this.peDescAbschn.setVPoint("GREY", 16 , 1, 3, 1, 0);          // top middle
      if (this.isHtml) this.peDescAbschn.down(5);
      this.peDescAbschn.down(30);
      this.peDescAbschn.put(1, 1, 11, node.getData("BEZ"), 0); 
      this.peDescAbschn.down(10);
      if (this.isHtml) this.peDescAbschn.down(5);
      this.peDescAbschn.setVPoint("GREY", 0 , 1, 3, 0, 0);           // top left
      this.peDescAbschn.setVPoint("GREY", 16 , 1, 3, 1, 0);          // top middle
      this.peDescAbschn.fillBox("GREY");
      
      for (int j=0; j<zeilen.length; j++) {
        this.peDescAbschn.down(40);
        this.peDescAbschn.put(1, 1, 10, zeilen[j], 0); 
      }
      
      this.peDescAbschn.down(20);
      this.peDescAbschn.put(1, 1, 10, "", 0); 
    }
  }

  
  /***************************************************************************
   * Header fuer Erlaeuterungen
   */
  public void buildBeschrErlaeuterung(B2InfoNode node) throws Exception
  {
    // Builds the notes block placed by printNode. A null node hides it.
    this.peDescErl.initialize();
    this.peDescErl.visible = (node != null);
    if (!this.peDescErl.visible) return;
    String[] zeilen = this.getWrappedString(node.getData("TEXT"), 1700, this.getFont(10), true);
    this.peDescErl.setVPoint("GREY", 0 , 1, 3, 0, 0);           // top left
    this.peDescErl.setVPoint("GREY", 20 , 1, 3, 1, 0);          // top middle
    this.peDescErl.down(30);
    this.peDescErl.put(1, 1, 11, node.getData("BEZ"), 0); 
    this.peDescErl.down(10);
    this.peDescErl.setVPoint("GREY", 0 , 1, 3, 0, 0);           // top left
    this.peDescErl.setVPoint("GREY", 20 , 1, 3, 1, 0);          // top middle
    this.peDescErl.fillBox("GREY");
      
    for (int j=0; j<zeilen.length; j++) {
      this.peDescErl.down(40);
      String[] erlText = null;
      // A wrapped line containing a tab is split there: the part before the tab goes in column 1
      // and the part after it in column 5. Lines without a tab put all their text in column 5.
      // Only the first two tab parts are placed.
      if (zeilen[j].indexOf("\t")!=-1) erlText = zeilen[j].split("\\t", -1);
      else erlText = new String[] {"", zeilen[j]};

      this.peDescErl.put(1, 1, 10, erlText[0], 0);
      this.peDescErl.put(5, 1, 10, erlText[1], 0);
    }
    
    this.peDescErl.down(20);
    this.peDescErl.put(1, 1, 10, "", 0); 
  }
  
  
  /***************************************************************************
   * Zeilen einer Beschreibung mit Werten
   */
  public void buildBeschrZeilen(B2InfoNode node) throws Exception
  {
    // Builds one value row of a description section. The outline at columns 10, 12 and 14 is set
    // before and after the content so the box spans the row's full height.
    this.peDescZeilen.initialize();
    this.peDescZeilen.visible = (node != null);
    if (!this.peDescZeilen.visible) return;
    
    this.peDescZeilen.down(-40);
    this.peDescZeilen.setVPoint("GREY", 10 , 1, 1, 0, 0);
    this.peDescZeilen.setVPoint("GREY", 12 , 1, 1, 2, 0);
    this.peDescZeilen.setVPoint("GREY", 14 , 1, 1, 2, 0);
    this.peDescZeilen.down(40);

    // The text wraps at 1125 so it stays left of the value columns. Its first line shares the row
    // with VALUE1 to VALUE3 in columns 11, 13 and 15.
    String[] zeilen = this.getWrappedString(node.getData("TEXT"), 1125, this.getFont(10), true);
    this.peDescZeilen.put(1, 1, 10, zeilen[0], 0);
    this.peDescZeilen.put(11, 1, 10, node.getData("VALUE1"), 2);
    this.peDescZeilen.put(13, 1, 10, node.getData("VALUE2"), 2);
    this.peDescZeilen.put(15, 1, 10, node.getData("VALUE3"), 2);
    
    for (int i=1; i<zeilen.length; i++) {
      this.peDescZeilen.down(40);
      this.peDescZeilen.put(1, 1, 10, zeilen[i], 0);
    }

    this.peDescZeilen.down(20);
    this.peDescZeilen.put(1, 1, 10, "", 0); 

    this.peDescZeilen.setVPoint("GREY", 10 , 1, 1, 0, 0);
    this.peDescZeilen.setVPoint("GREY", 12 , 1, 1, 2, 0);
    this.peDescZeilen.setVPoint("GREY", 14 , 1, 1, 2, 0);
    
    this.peDescZeilen.paintBox("GREY");
    this.peDescZeilen.putHLine(0, 17, 1);
  }
  
  
  /***********/
  /* Pages   */
  /***********/

  public void initializePage(boolean insertBlankPage, boolean odd, int htmlLevel, String htmlParent, String htmlNode, String htmlCbxText, String htmlButton) throws Exception {
    // Starts a fresh page. This must come before any put on peSeite, and finalizePage must follow
    // to collect it.
    this.peSeite.initialize();
    
    // Blank-page alignment runs after the reset, so any page it collects holds only padding and
    // the footer.
    if (insertBlankPage) this.insertBlankPage(odd, true);
    
    // HTML pages carry level, parent, node, label text and button for navigation, and the content
    // starts 300 units down.
    if (this.isHtml) {
      this.peSeite.getPaperElement(0).setHtmlData(htmlLevel, htmlParent, htmlNode, htmlCbxText, htmlButton);
      this.peSeite.down(300);
    }
    // put definitions object to object
    if (this.peDescKopf.visible) {
      this.peSeite.put(0, this.peDescKopf);
      this.peSeite.down(this.peDescKopf.getHeight());
    }
  }
  
  /**
   * Print pages are padded to the usable height minus the footer, so the footer sits at the
   * bottom. For example, 2700 - 2000 used - 80 footer = 620 units of padding.
   */
  public void finalizePage() throws Exception {
    // If print mode and this is a pageswitch, fill page
    if (!this.isHtml) {
      this.peSeite.put( 0, 1, 10, "", 0);
      this.peSeite.down(this.getNutzHoehe()-this.peSeite.getHeight()-this.peFuss.getHeight());
    }

    // put footer to object
    if (this.peFuss.visible) this.peSeite.put( 0, this.peFuss);
    
    // collect finished print page
    this.collectPage(this.peSeite);
  }

  /**
   * Places the cover and pushes the error block to the bottom of the usable height. This happens
   * only when the cover is visible.
   */
  public void initializeCoverPage() {
    this.peSeite.initialize();
    this.peSeite.newLine();
    if (this.peDeckblatt.visible) {
      this.peSeite.put(0, this.peDeckblatt);
      this.peSeite.down(this.peDeckblatt.getHeight()+20);
      
      B2PaperElement peErrors = createErrorPaperElement(5, this.getPapierBreite());
      this.peSeite.down(this.getNutzHoehe()-this.peSeite.getHeight()-peErrors.getHeight());
      this.peSeite.put(0, peErrors);
    }  
  }
  /**
   * Collects only the first paper element of peSeite, and only when the cover is visible.
   */
  public void finalizeCoverPage() {
    if (this.peDeckblatt.visible) this.collectPage(this.peSeite.getPaperElement(0));
  }

  
  /**
   * Get the printed paper real width (=width - margins)
   * @return int - printable width of paper
   */
  @Override
  public int getPapierBreite () {
    // HTML returns the width taken from the columns in preparePrint. Print returns the full width
    // minus the 190 and 150 side margins, i.e. 340 less.
    if (this.isHtml) return this.papierBreite;
    return super.getPapierBreite()-this.getRandLinks()-this.getRandRechts(); 
  }
  
  
  /**
   * Get the page top margin
   * @return int - the width of the top margin to be used
   */
  @Override
  public int getRandOben () {
    // Print uses a fixed top margin of 100. HTML keeps the inherited value.
    if (this.isHtml) return super.getRandOben();
    return 100;
  }
  

  /**
   * Get the page bottom margin
   * @return int - the width of the bottom margin to be used
   */
  @Override
  public int getRandUnten() {
    // Print uses no bottom margin. HTML keeps the inherited value.
    if (this.isHtml) return super.getRandUnten();
    return 0;
	}


  /**
   * Get the page left margin
   * @return int - the width of the left margin to be used
   */
  @Override
  public int getRandLinks() {
    // Print uses a fixed left margin of 190, which is also subtracted in getPapierBreite and for
    // chartWH.
    if (this.isHtml) return super.getRandLinks();
    return 190;
  }


  /**
   * Get the page right margin
   * @return int - the width of the right margin to be used
   */
  @Override
  public int getRandRechts() {
    // Print uses a fixed right margin of 150, which is also subtracted in getPapierBreite and for
    // chartWH.
    if (this.isHtml) return super.getRandRechts();
    return 150;
  }
  
  
  /***************************************************************************
   * Breite der fixierten Spalten fuer die HTML-Ausgabe
   */
  public int getHtmlWidth() {
    int sum = 0;
    // Sums the flagged widths and divides by 2.54. For example, if col01[7] became 400:
    // 10+30+20+20+10+30+10+400+10 = 540, and 540 / 2.54 = 212.6, which rounds to 213.
    for (int i = 0; i < fixedCols01[0].length; i++) {
      if (fixedCols01[0][i]) {
        sum += col01[i];
      }
    }
    return (int) Math.round(sum / 2.54);
  }
  
  
  /***************************************************************************
   * Eine Leerseite einfuegen falls notwendig
   */
  private void insertBlankPage (boolean odd, boolean withFooter)
  {
    // Print only. A page is inserted when an odd page is wanted and pageNumber is even, or an even
    // page is wanted and pageNumber is odd. For example, odd=true with pageNumber 4 inserts one
    // page.
    if (!this.isHtml && ( ( !odd && ((this.pageNumber%2) != 0) ) || ( odd && ((this.pageNumber%2) == 0) ) ) )
    {
      // Aktuelle Seite komplettieren
      // Falls changePage, Seite auffuellen
      if (withFooter && this.peFuss.visible) {
        // Fills the inserted page and adds the footer at the bottom, but only when the footer is
        // visible and requested.
        this.peSeite.put( 0, 1, 10, "", 0);
        this.peSeite.down(this.getNutzHoehe()-this.peSeite.getHeight()-this.peFuss.getHeight());
        this.peSeite.put( 0, this.peFuss);
      }

      // Aktuelle Seite in Drucklauf aufnehmen
      this.collectPage(this.peSeite.getPaperElement(0));
      this.peSeite.initialize();
    }
  }
  
  
  /***************************************************************************
   * Umbruch in Textfelder... Absatzerkennung durch >-<
   */
  private String[] getWrappedString (String s, int maxLen, Font f, boolean mitAbsatz )
  {
    // With mitAbsatz, the text is split at each ">-<" and every paragraph is wrapped separately,
    // so "A>-<B" yields at least the lines "A" and "B". Without it, the markers become spaces and
    // "A B" is wrapped as one paragraph.
    ArrayList resultArray = new ArrayList();
    String[] lines = null;
    if (mitAbsatz) lines = s.split(">-<");
    else { 
      lines = new String[1];
      lines[0] = s.replaceAll(">-<", " "); 
    }
    
    for (int l=0; l<lines.length; l++) {
      String[] split = B2Utils.getWrappedString(lines[l], maxLen, f);
      for (int i=0; i < split.length; i++) resultArray.add(split[i]);
    }
    
    return (String[]) resultArray.toArray(new String[0]);
  }


  /***************************************************************************
   * Styletags 
   */
  @Override
  protected void addStyleTags (B2FileOutputStream oStream, B2PaperElement paperElement) throws Exception
  {
    // All three grey class names get the same background colour, used by the GREY, GREY1 and GREY2
    // boxes.
    oStream.schreibe("span.GREY {");
    oStream.schreibe("  background-color: rgb(231,231,231);");
    oStream.schreibe("}");
    oStream.schreibe("span.GREY1 {");
    oStream.schreibe("  background-color: rgb(231,231,231);");
    oStream.schreibe("}");
    oStream.schreibe("span.GREY2 {");
    oStream.schreibe("  background-color: rgb(231,231,231);");
    oStream.schreibe("}");
    
    // Description pages without a fixed area move the float layer up by 115 for "Beschreibung" and
    // by 200 otherwise, scaled by htmlSizeFactor and truncated. For example, a factor of 0.5 gives
    // -57px.
    if (this.noFixedAreaPage.contains(paperElement.getHTMLButton())) {
      oStream.schreibe("div#floatdata {");
      if (paperElement.getHTMLButton().equals("Beschreibung"))   oStream.schreibe("top: " + (int) (-115.0 * B2Draw.htmlSizeFactor) + "px;");
      else                                                        oStream.schreibe("top: " + (int) (-200.0 * B2Draw.htmlSizeFactor) + "px;");
      oStream.schreibe("left: 0px;");
      oStream.schreibe("}");
    }
  }
  

  /***************************************************************************
   * Ergaenzungen zur Onloadroutine
   */
  @Override
  protected void addOnLoadScript (B2FileOutputStream oStream, B2PaperElement paperElement) throws Exception
  {    
    // Pages without a fixed area collapse the header row to 2 and the fixed columns to 0. All
    // other pages use colHeight for the header row and colWidth for both column frames.
    if (this.noFixedAreaPage.contains(paperElement.getHTMLButton())) {
      oStream.schreibe("parent.document.getElementById(\"mainframeset\").rows = \"0,"+this.getNaviHeight()+",2,*\";");
      oStream.schreibe("parent.document.getElementById(\"frameset1\").cols = \"0,*\";");
      oStream.schreibe("parent.document.getElementById(\"frameset2\").cols = \"0,*\";");
    }
    else {
      oStream.schreibe("parent.document.getElementById(\"mainframeset\").rows =  \"0,"+this.getNaviHeight()+","+this.colHeight+",*\";");
      oStream.schreibe("parent.document.getElementById(\"frameset1\").cols = \""+this.colWidth+",*\";");
      oStream.schreibe("parent.document.getElementById(\"frameset2\").cols = \""+this.colWidth+",*\";");
    }
  }  
}
