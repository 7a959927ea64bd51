/*
 * Lays out a hierarchical finance plan either as printed pages or as HTML pages, driven by the
 * node tree in root. preparePrint sizes every column set from the data, builds the footer and
 * cover, prints the cover once, then hands the tree to printChilds. The print_ handlers and
 * printNode fill reusable paper elements (header, position rows, description blocks, charts) and
 * place them onto the single page group peSeite. Each page opens with initializePage and closes
 * with finalizePage, which passes it to collectPage. Chart state (charts, maxCaptionLineCount,
 * colNr, yPos) must go through initCharts, then collectCharts, then buildChart in that order.
 * hasErl carries an explanation block from print_PRODUKT to printNode.
 */
package BradeVex.PRDHNDS;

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

/*
 * Prints a Produkthaushalt
 *
 */

public class LayoutDef extends AnalyseDef {
  
  // Druckdefinitionen allgemein
  private int[] col00 = {-1};
  /**
   * Empty column-group list passed to every PeColumns.createColumns call.
   */
  private int[] colGroup00     = {};
  /**
   * Empty fixed-column matrix for the column sets that have no fixed columns.
   */
  private boolean[][] fixedCols00 = new boolean[0][0];
  
  // Druckdefinitionen Teilfinanzplan
  private boolean[][] fixedCols01 = new boolean[][]{{true, true, true, true, true, true, true, true, true, false},
                                                    {true, true, true, true, true, true, true, true, true, false}};
  /**
   * Column widths for the finance-plan rows, alternating gap and content. buildPos writes position
   * at 1, sign at 3, text at 5 and the six amounts at 9 to 19. preparePrint widens index 7 and
   * indices 9 to 19 to fit the data before the columns are created.
   */
  private int[] col01   = {10, 30, 20, 20, 10, 30, 10,  -1, 10,160, 10,160, 10,160, 10,160, 10,160, 10,160, 10, -1};
  
  // vertikal fuer Diagramme
  int[] col02 = {20, 0, 20, 0, 20, 0, 20};
  
  // Druckdefinitionen Beschreibung
  int[] col03 = {10,400, 20, 50, 20,70, 20,20, 20, -1, 20,180, 20,180, 20,180, 20};

  // Druckdefinitionen Beschreibung
  int[] col04 = {0, 0,  0, 100, 20,30, 20,20,  0,  0, 0,  0, 0,  0, 0, 0, -1};

  // Deckblatt
  private int[] col05 = {1000, -1};
  /**
   * Caption layout inside one chart slot: 10 padding on each side. preparePrint sets index 1 to
   * chartWH - 20, and that width is also used to wrap the captions.
   */
  private int[] col06 = {10, -1, 10};
  
  /**
   * Cover-page block; after the cover is printed it is rebuilt with null, which leaves it
   * invisible.
   */
  private B2PaperElement  peDeckblatt;
  
  // Teilfinanzplan
  private PeGroup   peSeite;
  /**
   * Reusable block for one finance-plan row. It is reinitialized per row and then copied onto
   * peSeite.
   */
  private PeGroup   pePos;
  /**
   * Column header of the finance plan, rebuilt on every page that shows position rows,
   * continuation pages included.
   */
  private PeGroup   pePosKopf;
  
  // Beschreibung
  private B2PaperElement  peDesc;
  /**
   * Grey header box listing the node path. When it is visible, initializePage puts it at the top
   * of every page, so it must be rebuilt before the page is opened.
   */
  private B2PaperElement  peDescKopf;
  /**
   * Section block (header or text section). print_ZEILEN reuses the last one built to repeat the
   * section header after a page break.
   */
  private B2PaperElement  peDescAbschn;
  private B2PaperElement  peDescZeilen;
  /**
   * Explanation block built in print_PRODUKT and placed by printNode when hasErl is set.
   */
  private B2PaperElement  peDescErl;
  
  /**
   * Footer block. Its height is reserved in every page-break check and in finalizePage.
   */
  private B2PaperElement  peFuss;
  
  // Diagramme
  private B2PaperElement  peChart;
  /**
   * Caption box for one chart, rebuilt per chart and copied into peChart.
   */
  private B2PaperElement  peChartCaption;
  
  // zusaetzliche Werte
  private Image logoImage;
  /**
   * Wrap width for node names in the header box, summed from the header column set in
   * preparePrint.
   */
  private int   maxDescKopfWidth;
  
  // Liste der Seiten, die ohne HTML-Frameset dargestellt werden sollen
  private ArrayList noFixedAreaPage = new ArrayList();
  
  // zusaetzliche Werte fuer Diagramme 
  private int  chartWH;
  /**
   * Set by print_PRODUKT when an explanation block exists. printNode places the block once and
   * clears the flag: after the cash section in HTML, after the non-cash section in print.
   */
  private boolean hasErl                  = false;
  /**
   * Chart source node mapped to its ChartValues. Insertion order gives the left-to-right order of
   * the charts. It holds at most three entries.
   */
  private LinkedHashMap charts            = new LinkedHashMap();
  /**
   * Largest wrapped caption line count among the collected charts, so every caption box is padded
   * to the same height.
   */
  private int  maxCaptionLineCount;
  /**
   * Top y of the chart row inside peChart. Each caption returns to it so the charts sit side by
   * side.
   */
  private int  yPos;
  /**
   * Column index of the next chart in peChart: 1, 3 and 5 are the chartWH-wide slots of col02.
   */
  private int  colNr;
  
  /**
   * Page-number text for the printed footer, framed by the two given strings.
   */
  private B2PageNrContainer pageNr = new B2PageNrContainer(this, "- Seite ", " -");
  

  /**
   * Only sets the default orientation; all layout work happens in initialize and preparePrint.
   */
  public LayoutDef() {
    setDefaultOrientation(1);
  }
  
  @Override
  public void initialize() throws Exception {
    // The base initialization runs first; the button lists below are set afterwards.
    super.initialize();

    // Liste der HTML-Buttons / Kategorien
    htmlButtons = new ArrayList[5];
    // One button list per HTML level; initializePage passes the level (node type, or 4 for
    // description pages) with the page's button name. List 4 stays empty.
    htmlButtons[0] = new ArrayList();
    htmlButtons[1] = new ArrayList();
    htmlButtons[2] = new ArrayList();
    htmlButtons[3] = new ArrayList();
    htmlButtons[4] = new ArrayList();
    
    htmlButtons[0].add("Teilfinanzplan");
    htmlButtons[0].add("Nicht kassenwirksam");
    htmlButtons[1].add("Teilfinanzplan");
    htmlButtons[1].add("Nicht kassenwirksam");
    htmlButtons[2].add("Teilfinanzplan");
    htmlButtons[2].add("Nicht kassenwirksam");
    htmlButtons[3].add("Beschreibung");
    htmlButtons[3].add("Leistungsumfang");
    htmlButtons[3].add("Kennzahlen");
    htmlButtons[3].add("Teilfinanzplan");
    htmlButtons[3].add("Nicht kassenwirksam");
    withHtmlButtons = true;
    
    // Seiten, die ohne HTML-Frameset dargestellt werden sollen
    noFixedAreaPage.add("Beschreibung");
    // Pages with these button names get the non-frameset layout in addStyleTags and
    // addOnLoadScript.
    noFixedAreaPage.add("Leistungsumfang");
    noFixedAreaPage.add("Kennzahlen");
  }
  
  /**
   * Order matters: column widths are measured from the data before any paper element is created,
   * and in HTML the fixed width from the first column set becomes papierBreite for all later sets.
   * The footer must exist before pages are finalized, and the cover is printed before the tree.
   */
  @Override
  public void preparePrint() throws Exception {
    // Logo und Texte fuer HTMLHeader
    File logo = new File(properties.getProperty("logo",""));
    // Without a readable logo file logoImage stays null and the header box is drawn without a
    // logo.
    if(logo.exists())
      logoImage = new ImageIcon(logo.toURL()).getImage();
    htmlHeadLine1 = "Produkthaushalt";
    htmlHeadLine2 = properties.getProperty("TitelUnterschrift","");

    // Spaltenbreite berechnen
    root.compute();

    // Teilfinanzplan
    // standard Text
    Font f = getFont(10);
    // Only in HTML is the text area widened: the longest TEXT1 minus the width already at index 5
    // goes to index 7. For example, text 450 wide with col01[5] = 30 sets index 7 to 420.
    if(isHtml) {
      int maxTextLen = pzListe.getMaxFieldExtent("TEXT1", f) - col01[5];
      if(col01[7] < maxTextLen) col01[7] = maxTextLen;
    }

    // Zahlenwerte
    for(int i=0; i<fieldNames.length; i++) {
      // For each amount field the widest formatted value over all row IDs is measured. The column
      // at 9 + 2*i only grows, so 180 replaces 160 and 120 leaves 160.
      int[] maxLen = new int[pzListe.zeilenIDs.size()];
      for(int j=0; j<pzListe.zeilenIDs.size(); j++) {
        maxLen[j] = root.getMaxLen(pzListe.zeilenIDs.get(j) + "_" + fieldNames[i], f);
      }

      int maxWidth = B2Convert.max(maxLen);
      if(col01[9+i*2] < maxWidth) col01[9+i*2] = maxWidth;
    }
    
    // Positionen des Teilfinanzplans
    PeColumns[] peColumns01 = PeColumns.createColumns(col01, colGroup00, fixedCols01, getPapierBreite(), 1);

    // im HTML die fixe Breite berechnen
    if(isHtml)
      papierBreite= peColumns01[0].getWidth();
      
    // Positionen der Beschreibung
    PeColumns.createColumns(col00, colGroup00, fixedCols00, getPapierBreite(), peColumns01.length);    
    // The description column sets are created with the same width and the column count of the
    // finance plan.
    PeColumns.createColumns(col03, colGroup00, fixedCols00, getPapierBreite(), peColumns01.length);   
    PeColumns.createColumns(col04, colGroup00, fixedCols00, getPapierBreite(), peColumns01.length);   
    
    // Eigener Bereich mit identischen Spalten
    pePos = new PeGroup(this, peColumns01);
    pePosKopf = new PeGroup(this, peColumns01);
    // Fuss
    peFuss = new B2PaperElement(this, col00);

    // sichern der max. Spaltenbreite
    if(isHtml) {
      // HTML uses the narrower header layout col04 and print uses col03, and the name wrap width
      // follows the chosen set.
      peDescKopf = new B2PaperElement(this, col04);
      maxDescKopfWidth = B2Convert.sum(col04, 5, 12);
    }
    else {
      peDescKopf = new B2PaperElement(this, col03);
      maxDescKopfWidth = B2Convert.sum(col03, 5, 12);
    }
    peDesc = new B2PaperElement(this, col03);
    peDescAbschn = new B2PaperElement(this, col03);
    peDescZeilen = new B2PaperElement(this, col03);
    // The explanation block uses the finance-plan columns because it spans the full plan width
    // (vertical points up to 20).
    peDescErl = new B2PaperElement(this, col01);
    
    // Diagramme
    // Vertikale Spalten festlegen
    if(isHtml)
      chartWH = (papierBreite - B2Convert.sum(col02)) / 3;
    else
      chartWH = (papierBreite - getRandLinks() - getRandRechts() - B2Convert.sum(col02)) / 3;
    // Three equal chart slots between four 20-wide gaps. The sum is taken while slots 1, 3 and 5
    // still hold 0. For example, in print with papierBreite 2000: (2000 - 190 - 150 - 80) / 3 =
    // 526.
    col02[1] = chartWH;
    col02[3] = chartWH;
    col02[5] = chartWH;
    
    peChart = new B2PaperElement(this, col02);
    // Caption text width is the slot minus both paddings, for example 526 - 20 = 506.
    col06[1] = chartWH - col06[0] - col06[2];
    peChartCaption = new B2PaperElement(this, col06);
    
    // Seite
    peSeite = new PeGroup(this, peColumns01);
    
    // Deckblatt
    PeColumns.createColumns(col05, colGroup00, fixedCols00, getPapierBreite(), peColumns01.length);
    peDeckblatt = new B2PaperElement(this, col05);
    
    // HTML Frameset Spezialitaeten
    fixedTop = -280;
    // In HTML the fixed column area is 80 high and starts at fixedTop + 80; colWidth is the fixed
    // table part converted by getHtmlWidth.
    colHeight = 80;
    colTop = fixedTop + colHeight;
    colWidth = getHtmlWidth();
    
    // Fuss aufbauen und Deckblatt einmal drucken
    buildFuss(root);
    // The cover is built from root, emitted by initializeCoverPage and finalizeCoverPage, then
    // rebuilt with null so its visible flag is false from then on.
    buildDeckblatt(root);
    initializeCoverPage();
    finalizeCoverPage();
    buildDeckblatt(null);
    
    // Hands the whole tree to the node handlers; every page from here on goes through
    // initializePage and finalizePage.
    printChilds(root);
  }
  
  /**
   * In HTML the node's own finance-plan pages come before its children's, in print after them. The
   * same order holds in print_BEREICH, print_GRUPPE and print_PRODUKT.
   */
  public void print_GESAMT(B2InfoNode node) throws Exception {
    if(isHtml)
      printNode(node);
    printChilds(node);
    if(!isHtml)
      printNode(node);
  }
  
  
  public void print_BEREICH(B2InfoNode node) throws Exception {
    if(isHtml)
      printNode(node);
    printChilds(node);
    if(!isHtml)
      printNode(node);
  }
  
  
  public void print_GRUPPE(B2InfoNode node) throws Exception {
    if(isHtml)
      printNode(node);
    printChilds(node);
    if(!isHtml)
      printNode(node);
  }
  
  
  public void print_PRODUKT(B2InfoNode node) throws Exception {
    // Beschreibung
    hasErl = false;
    // Looks under the first child (the description) for an explanation section. If there are
    // several, buildBeschrErlaeuterung keeps only the last one, and hasErl tells printNode to
    // place it.
    B2InfoNode beschrNode = node.getFirstChild();
    if(beschrNode != null) {
      Iterator it = beschrNode.iterator();
      while(it.hasNext()) {
        B2InfoNode childNode = (B2InfoNode)it.next();
        if(childNode.getID().toString().equals("Erl\u00e4uterungen")) {
          buildBeschrErlaeuterung(childNode);
          hasErl = true;
        }
      }
    }

    if(isHtml)
      printNode(node);
    printChilds(node);
    if(!isHtml)
      printNode(node);
  }
  
  
  /**
   * In print the charts of all sections of the product are collected while the children are
   * printed and drawn at the bottom of the description page afterwards; in HTML each section page
   * draws its own.
   */
  public void print_PRODUKTBESCHREIBUNG(B2InfoNode node) throws Exception {
    if(!isHtml)
      initCharts();
    
    // The header is built from the product (the parent) before initializePage, because
    // initializePage copies peDescKopf onto the page.
    buildBeschreibungKopf(node.getParent());
    initializePage(true, true, 4, node.getParent().getParent().getData("NR"), node.getParent().getData("NR"), node.getParent().getData("BEZ2"), "Beschreibung");
      
    buildBeschreibung(node);
    // Auf die Seite schreiben
    peSeite.put(0, peDesc);
    // 20 units of space below the product description.
    peSeite.down(peDesc.getHeight()+20);
    
    printChilds(node);
    
    if(!isHtml) {
      // wenn im PRINT die gesammelten Diagramme malen
      buildChart(node);
      // The empty put fixes the current height so the following down pushes the chart row to the
      // page bottom. For example, with usable height 2700, page 900, footer 80 and chart 600: 2700
      // - 900 - 80 - 600 - 40 = 1080.
      peSeite.put(0, 1, 10, "", 0);
      peSeite.down(getNutzHoehe() - peSeite.getHeight() - peFuss.getHeight() - peChart.getHeight() - 40);
      peSeite.put(0, peChart);
      peSeite.down(peChart.getHeight());
    }
    
    finalizePage();    
  }

  
  public void print_ABSCHNITTE(B2InfoNode node) throws Exception {
    // The explanation section is printed with the finance plan instead, but its children still
    // pass through printChilds below.
    if(!node.getID().toString().equals("Erl\u00e4uterungen")) {

      // neue Seite?
      if(isHtml) {
        // HTML
        if(node.getID().toString().equals("LeistungsumfangKopf")) {
          // neue Seite im HTML
          finalizePage();
          // In HTML each section header starts its own page. The product is two levels up, its
          // parent three levels up, and the page is labelled as level 4.
          initializePage(false, true, 4, node.getParent().getParent().getParent().getData("NR"), node.getParent().getParent().getData("NR"), node.getParent().getParent().getData("BEZ2"), "Leistungsumfang");

          // mit Diagrammen?
          if(withCharts()) {
            // The chart list is reset per HTML page, so only this section's lines become charts.
            initCharts();
            collectCharts(node);  // Werte suchen
            buildChart(node);     // Diagramme malen und auf Seite schreiben
            peSeite.put(0, peChart);  // Diagramme schreiben
            peSeite.down(peChart.getHeight());
          }
        }
        else if(node.getID().toString().equals("KennzahlenKopf")) {
          // neue Seite im HTML
          finalizePage();
          initializePage(false, true, 4, node.getParent().getParent().getParent().getData("NR"), node.getParent().getParent().getData("NR"), node.getParent().getParent().getData("BEZ2"), "Kennzahlen");

          // mit Diagrammen?
          if(withCharts()) {
            initCharts();
            collectCharts(node);  // Werte suchen
            buildChart(node);     // Diagramme malen und auf Seite schreiben
            peSeite.put(0, peChart);  // Diagramme schreiben
            peSeite.down(peChart.getHeight());
          }
        }
      }
      else {
        // PRINT
        // mit Diagrammen?
        if(withCharts()) {
          // In print both section kinds add to the list that print_PRODUKTBESCHREIBUNG reset.
          // collectCharts stops at three charts in total.
          if(node.getID().toString().equals("LeistungsumfangKopf") || node.getID().toString().equals("KennzahlenKopf"))
            collectCharts(node);  // Werte suchen (zum Schreiben im Seitenfuss)
        }
      }
      
      // In print only the scope section forces a new page. The key-figure section follows on the
      // same page unless the break check below fires.
      if(node.getID().toString().equals("LeistungsumfangKopf") && !isHtml) {
        // neue Seite im PRINT
        finalizePage();
        initializePage(false, true, -1, "", "", "", "");
      }
      
      buildBeschrAbschnitt(node);
      
      // Breaks when the section block plus the reserved footer no longer fits, and leaves 100
      // units of space at the top of the continuation page.
      if(checkVorschub(peSeite, peFuss.getHeight()+peDescAbschn.getHeight(), 0)) {
        finalizePage();
        initializePage(false, true, -1, "", "", "", "");
        peSeite.down(100);
      }

      // schreiben
      peSeite.put(0, peDescAbschn);
      peSeite.down(peDescAbschn.getHeight());
    }
    
    // Children (the ZEILEN lines) are printed after the section block so they appear under its
    // header.
    printChilds(node);
  }
  
  
  /**
   * Each line is built first so its real height takes part in the break check.
   */
  public void print_ZEILEN(B2InfoNode node) throws Exception {
    buildBeschrZeilen(node);
    
    if(checkVorschub(peSeite, peFuss.getHeight()+peDescZeilen.getHeight(), 0)) {
      finalizePage();
      initializePage(false, true, -1, "", "", "", "");
      peSeite.down(100);

      // Abschnitte auch einfuegen
      peSeite.put(0, peDescAbschn);
      // On a new page the last section block is repeated so the line columns keep their headings.
      peSeite.down(peDescAbschn.getHeight());
    }
    
    peSeite.put(0, peDescZeilen);
    peSeite.down(peDescZeilen.getHeight());
  }

  
  
  // Teilfinanzplan
  public void printNode(B2InfoNode node) throws Exception {
    // Kopf drucken
    buildBeschreibungKopf(node);

    // neue Seite
    // Teilfinanzplan
    if(node.getParent().existField("NR"))
      initializePage(true, true, node.getID().getType(), node.getParent().getData("NR"), node.getData("NR"), node.getData("BEZ2"), "Teilfinanzplan");
    else
      initializePage(true, true, 1, "", node.getData("NR"), node.getData("BEZ2"), "Teilfinanzplan");
    // The cash section: the column header, then all rows whose ID prefix starts with EAZ.
    buildPosKopf(node, "EAZ");
        
    buildPos(node, "EAZ");
    if(isHtml) {
      // Only product nodes (type 4) carry the explanation. In HTML it follows the cash section; in
      // print the check after the non-cash section places it.
      if(hasErl && node.getID().getType() == 4) {
        peSeite.down(100);
        peSeite.put(1, 1, 11, "", 0);
        peSeite.put(0, peDescErl);
        peSeite.down(peDescErl.getHeight());
        hasErl = false;
      }
    }
    // Each of the two sections is a separate page. The non-cash page is opened without a
    // blank-page check.
    finalizePage();
      
    // Nicht kassenwirksam
    if(node.getParent().existField("NR"))
      initializePage(false, false, node.getID().getType(), node.getParent().getData("NR"), node.getData("NR"), node.getData("BEZ2"), "Nicht kassenwirksam");
    else
      initializePage(false, false, 1, "", node.getData("NR"), node.getData("BEZ2"), "Nicht kassenwirksam");
    buildPosKopf(node, "NKW");
    
    // The same rows are filtered by the NKW prefix.
    buildPos(node, "NKW");
    if(!isHtml) {
      if(hasErl && node.getID().getType() == 4) {
        peSeite.down(100);
        peSeite.put(1, 1, 11, "", 0);
        peSeite.put(0, peDescErl);
        peSeite.down(peDescErl.getHeight());
        hasErl = false;
      }
    }
    // After this call the next node's page starts fresh; hasErl has been cleared if it was used.
    finalizePage();
  }
  
  
  // Position
  public void buildPos(B2InfoNode node, String kat) throws Exception {
    // ohne Linien weiter nach oben
    peSeite.down(-30);

    // drawLine is false right after a sum row. Two sums in a row then share the line under the
    // first instead of getting a second line above.
    boolean drawLine = true;
    for(int i=0; i<pzListe.zeilenIDs.size(); i++) {
      // Row IDs are split at the first-level underscore, and the limit -1 keeps empty trailing
      // parts. The first part is matched by prefix against kat, and the first two parts address
      // the PlanZeile and the amount items.
      String[] fieldPrefix = pzListe.zeilenIDs.get(i).toString().split("_", -1);
      if(fieldPrefix[0].startsWith(kat)) {
        // pePos is cleared per row, so its height is that row alone and can be checked against the
        // remaining page space.
        pePos.initialize();

        int fontNr = 10;

        PlanZeile pz = pzListe.getPlanZeile(fieldPrefix[0], fieldPrefix[1]);
        // A row ID without a matching definition stops the whole output with an exception.
        if(pz == null)
          throw new Exception("Keine Zeilendefinition f\u00fcr " + fieldPrefix[0]+"_"+fieldPrefix[1] + " gefunden.");
        String pos   = pz.getFieldContent("POS");
        String sign  = pz.getFieldContent("DSIGN");
        String text1 = pz.getFieldContent("TEXT1");
        String text2 = pz.getFieldContent("TEXT2");
        String text3 = pz.getFieldContent("TEXT3");

        // Definitions without TEXT1 produce no row at all; this is also how drawLine keeps its
        // value across them.
        if(text1.length() > 0) {
          // Summenzeile?
          if(sign.equals("=")) {
            // A sign of "=" marks a sum row: bold font 11, a line above unless one was just drawn,
            // and a line below.
            fontNr = 11;
            // Davor eine Linie ?
            if(drawLine) {
              pePos.down(-30);
              pePos.putHLine(0, 22, 3);
              pePos.down(30);
              if(isHtml) pePos.down(10);
            }
          }
          else
            drawLine = true;

          pePos.put(1, 1, fontNr, pos, 0);
          pePos.put(3, 1, fontNr, sign, 1);
          pePos.put(5, 1, fontNr, text1, 0);

          // Amount items are named rowprefix_rowsuffix_fieldname, one per fieldNames entry, in
          // columns 9, 11 to 19. A missing item leaves its cell empty; an item that is not a
          // decimal item fails the cast.
          B2DataElementDecimalItem d = (B2DataElementDecimalItem)node.getItem(fieldPrefix[0] + "_" + fieldPrefix[1] + "_" + fieldNames[0]);
          if(d != null) {
            // Formats each amount 14 wide with 0 decimals before it is written.
            d.setPresentationLength(14, 0);
            pePos.put(9, 1, fontNr, d.toString(), 1);
          }
          d = (B2DataElementDecimalItem)node.getItem(fieldPrefix[0] + "_" + fieldPrefix[1] + "_" + fieldNames[1]);
          if(d != null) {
            d.setPresentationLength(14, 0);
            pePos.put(11, 1, fontNr, d.toString(), 1);
          }
          d = (B2DataElementDecimalItem)node.getItem(fieldPrefix[0] + "_" + fieldPrefix[1] + "_" + fieldNames[2]);
          if(d != null) {
            d.setPresentationLength(14, 0);
            pePos.put(13, 1, fontNr, d.toString(), 1);
          }
          d = (B2DataElementDecimalItem)node.getItem(fieldPrefix[0] + "_" + fieldPrefix[1] + "_" + fieldNames[3]);
          if(d != null) {
            d.setPresentationLength(14, 0);
            pePos.put(15, 1, fontNr, d.toString(), 1);
          }
          d = (B2DataElementDecimalItem)node.getItem(fieldPrefix[0] + "_" + fieldPrefix[1] + "_" + fieldNames[4]);
          if(d != null) {
            d.setPresentationLength(14, 0);
            pePos.put(17, 1, fontNr, d.toString(), 1);
          }
          d = (B2DataElementDecimalItem)node.getItem(fieldPrefix[0] + "_" + fieldPrefix[1] + "_" + fieldNames[5]);
          if(d != null) {
            d.setPresentationLength(14, 0);
            pePos.put(19, 1, fontNr, d.toString(), 1);
          }
          pePos.down(30);
          if(text2.length() > 0) {
            // Continuation text containing "(" is always written in normal font 10, even on a sum
            // row.
            if(text2.indexOf("(") != -1) {
              pePos.put(5, 1, 10, text2, 0);
            }
            else {
              pePos.put(5, 1, fontNr, text2, 0);
            }
            pePos.down(30);
          }
          if(text3.length() > 0) {
            if(text3.indexOf("(") != -1) {
              pePos.put(5, 1, 10, text3, 0);
            }
            else {
              pePos.put(5, 1, fontNr, text3, 0);
            }
            pePos.down(30);
          }

          // Linie unter Summenzeilen
          if(sign.equals("=")) {
            pePos.down(-20);

            // In HTML the line under a sum is drawn only when the next row ID still belongs to
            // this category. The empty put keeps the row from collapsing in the HTML table.
            if(isHtml) {
              // unter der letzten Zeile der Kategorie keine Linie
              if(i < pzListe.zeilenIDs.size()-1 && pzListe.zeilenIDs.get(i+1).toString().startsWith(kat))
                pePos.putHLine(0, 22, 3);
              // dafuer ein druckbares Zeichen fuer HTML
              pePos.put(1, 1, 11, "", 0);
            }
            else
              pePos.putHLine(0, 22, 3);

            // Linie?
            drawLine = false;
          }
        
          // neue Seite?
          if(checkVorschub(peSeite, peFuss.getHeight()+pePos.getHeight(), 0)) {
            // When the row no longer fits above the footer, the page is closed, a continuation
            // page opens without a blank-page check, and the column header is repeated.
            finalizePage();
            initializePage(false, true, -1, "", "", "", "");
            buildPosKopf(node, kat);
          }
            

          // Position auf die Seite schreiben
          peSeite.put(0, pePos);
          // Advances peSeite by the row height so the next row starts below it.
          peSeite.down(pePos.getHeight());
        }    
      }
    }

    // letzte Linien
    if(!isHtml) {
      // In print the vertical separators between the amount columns are closed at the bottom and
      // the table gets a final line.
      peSeite.down(-30);
      peSeite.setVPoint("LINES",  8, 1, 1, 1, 0);
      peSeite.setVPoint("LINES", 10, 1, 1, 1, 0);
      peSeite.setVPoint("LINES", 12, 1, 1, 1, 0);
      peSeite.setVPoint("LINES", 14, 1, 1, 1, 0);
      peSeite.setVPoint("LINES", 16, 1, 1, 1, 0);
      peSeite.setVPoint("LINES", 18, 1, 1, 1, 0);
      peSeite.setVPoint("LINES", 20, 1, 1, 1, 0);
      peSeite.paintBox("LINES");
      peSeite.putHLine(0, 22, 3);
    }
  }

  
  // Read Chart Values
  public int getChartValues(B2InfoNode node, Number[] value) throws Exception {
    // Values are read only when the line text contains the graphics marker; otherwise the array
    // stays as given and 0 is returned.
    int count = 0;
    if(node.getData("TEXT").indexOf("(siehe Grafik)") != -1 || node.getData("TEXT").indexOf("(siehe Graphik)") != -1) {
      // nur Zahlen lesen
      for(int i=0; i<value.length; i++) {
        try {
          // VALUE1 to VALUE3 fill value[0] to value[2]. Every entry is set to a number or null,
          // and count gives the non-null ones.
          B2DataElementItem stringItem = node.getItem("VALUE" + (i+1));
          if(stringItem != null && !stringItem.isContentEmpty()) {
            // Wandle String in B2DataElementDecimalItem
            B2DataElementDecimalItem valueItem = new B2DataElementDecimalItem(14,2,0);
            // All characters except digits, minus, dot and comma are removed before parsing, so a
            // unit suffix after the number is dropped. The decimal item uses 14 digits with 2
            // decimals.
            valueItem.fromExternalString(stringItem.toString().trim().replaceAll("[^\\d\\-\\.,]", ""));
            value[i] = new Double(valueItem.getContent().doubleValue());
            ++count;
          }
          else
            value[i] = null; // leeren String?
        }
        catch (Exception e) {
          // Text that cannot be parsed counts as no value instead of aborting the page.
          value[i] = null;
        }
      }
    }
    return count;
  }
  
  
  // create the chart
  private JFreeChart createChart(Number[] year, Number[] value) throws Exception {
    // minY starts at Double.MAX_VALUE and maxY at -Double.MAX_VALUE, the most negative double.
    // The first non-null value therefore replaces both.
    double minY = Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;
    // hasFloat records whether any value has a fractional part; it picks the tick label format at
    // the end.
    boolean hasFloat = false;
    
    // Create Dataset
    DefaultTableXYDataset dataSet = new DefaultTableXYDataset();
    // The series is neither auto-sorted nor allowed duplicate x values, so the years keep their
    // order from collectCharts.
    XYSeries xyseries = new XYSeries("series", false, false);
    // put in all values
    for(int i=0; i<year.length; i++) {
      // Null values are skipped, so they neither enter the series nor move the range.
      if(value[i] != null) {
        if(!hasFloat) {
          if(Math.rint(value[i].doubleValue()) != value[i].doubleValue()) hasFloat = true;
        }
        minY = Math.min(minY, value[i].doubleValue());
        maxY = Math.max(maxY, value[i].doubleValue());

        xyseries.add(year[i], value[i]);
      }
    }
    dataSet.addSeries(xyseries);
    
    // handle graph without range: 5..5 becomes 0..10, -5..-5 becomes -10..0
    if(minY == maxY) {
      // Flat series are widened to start or end at zero.
      if(maxY < 0) {
        minY = minY + minY;
        maxY = maxY - maxY;
      }
      else {
        maxY = maxY + maxY;
        minY = minY - minY;
      }
    }
    
    // now create the chart
    JFreeChart chart = ChartFactory.createXYLineChart("", "", "", dataSet, PlotOrientation.VERTICAL, false, false, false);
    
    XYPlot plot = (XYPlot)chart.getPlot();
    StandardXYItemRenderer renderer = (StandardXYItemRenderer)plot.getRenderer();
    // Draws the single series with a 5-wide stroke.
    renderer.setSeriesStroke(0, new BasicStroke(5));
        
    // The y range is set from the collected minimum and maximum, with the axis margins added.
    plot.getRangeAxis().setRangeWithMargins(minY, maxY);
    plot.getRangeAxis().setLabelInsets(new Insets(-10, -10, -10, -10));
    // The x axis covers exactly the span of the years in the dataset.
    plot.getDomainAxis().setFixedAutoRange(1);
    plot.getDomainAxis().setRange(dataSet.getDomainRange());
    plot.getDomainAxis().setLabelInsets(new Insets(-10, -10, -10, -10));

    // Formatiere Domain Axis
    NumberAxis nad = ((NumberAxis)plot.getDomainAxis());
    // One tick per year, formatted with four digits and no grouping.
    nad.setTickUnit(new NumberTickUnit(1)); 
    if(!isHtml)
      nad.setTickLabelFont(getFont(10));
    nad.setNumberFormatOverride(new DecimalFormat("0000"));

    // Formatiere Value Axis
    NumberAxis nar = ((NumberAxis)plot.getRangeAxis());
    if(!isHtml)
      nar.setTickLabelFont(getFont(10));
    // Small spans get decimals: a span under 10 shows two decimals if any value was fractional,
    // otherwise one. For example, values 3 to 7 give ceil(7) - floor(3) = 4, so the labels look
    // like 5.0.
    if(Math.ceil(maxY)-Math.floor(minY) < 10) {
      if(hasFloat)
        nar.setNumberFormatOverride(new DecimalFormat("#############0.00"));
      else
        nar.setNumberFormatOverride(new DecimalFormat("#############0.0"));
    }
    else
      nar.setNumberFormatOverride(new DecimalFormat("#############0"));

    // The chart is returned unrendered; buildChart places it in a chartWH-sized cell.
    return(chart);
  }
  

  /**
   * Builds one grey caption box in col06. It pads to maxCaptionLineCount lines so all three boxes
   * have the same height and the charts below start level.
   */
  public void buildChartCaption(B2InfoNode node, int maxCaptionLineCount) throws Exception {
    // Cleared before every use, since the same element is reused for each chart.
    peChartCaption.initialize();
    peChartCaption.visible = node != null;
    if(!peChart.visible) return;

    // The grey box starts at the top edge and spans columns 0 to 2.
    peChartCaption.setVPoint("GREY", 0, 1, 1, 0, 0);
    peChartCaption.setVPoint("GREY", 2, 1, 1, 1, 0);
    peChartCaption.down(30);
    // The graphics marker is removed from the caption in both spellings, as in collectCharts, so
    // the line counts match.
    String text = node.getData("TEXT");
    text = text.replaceAll("\\(siehe Grafik\\)", "").trim();
    text = text.replaceAll("\\(siehe Graphik\\)", "").trim();
    String[] caption = B2Utils.getWrappedString(text, col06[1], getFont(11));
    // One 30-unit row per wrapped line in font 11.
    for(int i=0; i<caption.length; i++) {
      peChartCaption.put(1, 1, 11, caption[i], 2);
      peChartCaption.down(30);
    }
    // unterer Abstand
    peChartCaption.put(1, 1, 11, "", 0);
    // For example, with a maximum of 4 lines and 2 here, the box gets (4 - 2) * 30 = 60 extra
    // height.
    if(maxCaptionLineCount > caption.length) {
      peChartCaption.down((maxCaptionLineCount - caption.length) * 30);
      peChartCaption.put(1, 1, 11, "", 0);
    }
    // Moves back 10 so the grey box ends just below the last line.
    peChartCaption.down(-10);
    
    // Kaestchen malen
    peChartCaption.setVPoint("GREY", 0, 1, 1, 0, 0);
    peChartCaption.setVPoint("GREY", 2, 1, 1, 1, 0);
    // The box is filled only after all lines are placed, so it covers the full padded height.
    peChartCaption.fillBox("GREY");
  }
  
  /**
   * Must run before collectCharts and buildChart. buildChart advances colNr but never resets it.
   */
  public void initCharts() {
    maxCaptionLineCount = 0;

    // neue Charts sammeln
    charts.clear();
    
    colNr = 1;
  }
  
  /**
   * Scans the direct children in order and takes at most three whose text is marked and whose
   * three values all parse. The years come from KOPF1 to KOPF3 of the section header; a
   * non-numeric year throws NumberFormatException.
   */
  public void collectCharts(B2InfoNode node) throws Exception {
    B2InfoNode childNode = node.getFirstChild();
    while(childNode != null && charts.size() < 3) {
      Number[] value = new Number[3];
      // Lines with fewer than three values are skipped and do not count toward the limit of three.
      if(getChartValues(childNode, value) == 3) {
        Number[] year = new Number[3];
        year[0] = new Double(Double.valueOf(node.getData("KOPF1")).doubleValue());
        year[1] = new Double(Double.valueOf(node.getData("KOPF2")).doubleValue());
        year[2] = new Double(Double.valueOf(node.getData("KOPF3")).doubleValue());
        
        // put into the charts
        charts.put(childNode, new ChartValues(year, value));
  
        // searching for the maximum LineCount of the caption
        String text = childNode.getData("TEXT");
        text = text.replaceAll("\\(siehe Grafik\\)", "").trim();
        text = text.replaceAll("\\(siehe Graphik\\)", "").trim();
        // Tracks the tallest caption using the same width and font as buildChartCaption, so the
        // padding there comes out exact.
        maxCaptionLineCount = Math.max(maxCaptionLineCount, B2Utils.getWrappedString(text, col06[1], getFont(11)).length);
      }

      // Moves on to the next sibling until the children are used up or three charts are collected.
      childNode = childNode.getNextSibling();
    }
  }
  
  
  public void buildChart(B2InfoNode node) throws Exception {
    peChart.initialize();
    peChart.visible = node != null;
    // A null node leaves peChart invisible and empty.
    if(!peChart.visible) return;

    // initialize the new page
    peChart.down(30);
    // Records the top of the chart row after 30 units of space, for the side-by-side placement
    // below.
    yPos = peChart.currentY;

    // run through the collected charts
    Iterator it = charts.keySet().iterator();
    // Iteration follows insertion order, so the first collected chart lands in slot 1, the second
    // in 3 and the third in 5.
    while(it.hasNext()) {
      B2InfoNode childNode = (B2InfoNode)it.next();

      // get the chart values
      ChartValues cv = (ChartValues)charts.get(childNode);
      
      // print the caption
      buildChartCaption(childNode, maxCaptionLineCount);
      // Each caption goes back to the y position saved above, so the charts sit side by
      // side and are not stacked.
      peChart.setPosition(yPos);
      peChart.put(colNr, peChartCaption);
      
      // print the Chart
      peChart.down(peChartCaption.getHeight()-20);
      // The chart starts 20 units above the caption's bottom so it overlaps the caption padding
      // slightly.
      peChart.put(colNr, 1, chartWH, createChart(cv.year, cv.value));
      
      // set values for next chart
      colNr += 2;
    }
    
    // an empty put at the end increases the height of the peChart object
    peChart.put(0, 1, 10, "", 0);
  }
  
  
  // Deckblatt
  public void buildDeckblatt(B2InfoNode node) throws Exception {
    // The cover exists only in print and only while a node is given; preparePrint rebuilds it with
    // null after the cover page.
    peDeckblatt.initialize();
    peDeckblatt.visible = node != null && !isHtml;
    if(!peDeckblatt.visible) return;
    
    // The title sits 600 units down from the top, with the subtitle 140 units below it.
    peDeckblatt.down(600);
    peDeckblatt.put(0, 2, 19, "Finanzplan", 2);
    peDeckblatt.down(140);
    peDeckblatt.put(0, createSubTitle(getPapierBreite()));
  }

  
  // Ueberschriften, die auf jeder Seite im Teilfinanzplan erscheinen muessen
  public void buildPosKopf(B2InfoNode node, String modus) throws Exception {
    // This rebuilds the column header and also puts it onto peSeite, so a page must already be
    // open.
    pePosKopf.initialize();
    pePosKopf.setVisible(root != null);
    if(!pePosKopf.isVisible()) return;
    
    // The printed title and the unit note appear only in print and not in mode NZG; otherwise only
    // 30 units of space are added.
    if(!isHtml && !modus.equals("NZG")) {
      pePosKopf.down(20);
      // Type 1 nodes get the overall title, all other levels the partial-plan title.
      if(node.getID().getType() == 1)
        pePosKopf.put(0, 22, 13, "Finanzplan", 2);              // Produkthaushalt
      else
        pePosKopf.put(0, 22, 13, "Teilfinanzplan", 2);          // Teilfinanzplan
      pePosKopf.down(20);
      pePosKopf.put(21, 1, 10, "Alle Betr\u00e4ge in Euro", 1);
      pePosKopf.down(10);
    }
    else
      pePosKopf.down(30);
    
    // Vertical separators between the amount columns, the same positions that buildPos closes at
    // the bottom of the table.
    pePosKopf.setVPoint("LINES",  8, 1, 1, 1, 0);
    pePosKopf.setVPoint("LINES", 10, 1, 1, 1, 0);
    pePosKopf.setVPoint("LINES", 12, 1, 1, 1, 0);
    pePosKopf.setVPoint("LINES", 14, 1, 1, 1, 0);
    pePosKopf.setVPoint("LINES", 16, 1, 1, 1, 0);
    pePosKopf.setVPoint("LINES", 18, 1, 1, 1, 0);
    pePosKopf.setVPoint("LINES", 20, 1, 1, 1, 0);

    // The grey background spans from column 0 to the last amount column.
    pePosKopf.setVPoint("GREY",  0, 1, 1, 0, 0);
    pePosKopf.setVPoint("GREY", 20, 1, 1, 1, 0);
    
    pePosKopf.down(30);
    // Three header rows above the amounts; the label at column 1 spanning 7 columns depends on the
    // mode (EAZ, NKW or any other).
    pePosKopf.put(9, 1, 11, "Ansatz", 2);
    pePosKopf.put(11, 1, 11, "Ansatz", 2);
    pePosKopf.put(13, 1, 11, "Ansatz", 2);
    pePosKopf.down(30);
    pePosKopf.put(9, 1, 11, "Vorjahr", 2);
    pePosKopf.put(11, 1, 11, "Haus-", 2);
    pePosKopf.put(13, 1, 11, "Haus-", 2);
    pePosKopf.put(15, 1, 11, "Planung", 2);
    pePosKopf.put(17, 1, 11, "Planung", 2);
    pePosKopf.put(19, 1, 11, "Planung", 2);
    if(modus.equals("EAZ"))
      pePosKopf.put(1, 7, 11, "Ein- und", 2);
    else
      if(modus.equals("NKW"))
        pePosKopf.put(1, 7, 11, "Nicht kassenwirksame", 2);
      else
        pePosKopf.put(1, 7, 11, "Nicht zugeordnete", 2);
    pePosKopf.down(30);
    pePosKopf.put(11, 1, 11, "haltsjahr", 2);
    pePosKopf.put(13, 1, 11, "haltsjahr", 2);
    if(modus.equals("EAZ"))
      pePosKopf.put(1, 7, 11, "Auszahlungsarten", 2);
    else
      if(modus.equals("NKW"))
        pePosKopf.put(1, 7, 11, "Aufwands- u.", 2);
      else
        pePosKopf.put(1, 7, 11, "Betr\u00e4ge", 2);
    
    pePosKopf.down(10);
    // Underlines the first three amount headings.
    pePosKopf.putHLine(9, 13, 1);
    pePosKopf.down(20);
    // Ertragsmassnahmen ?
    if(modus.equals("NKW")) {
      pePosKopf.put(1, 7, 11, "Ertragspositionen", 2);
    }
    pePosKopf.down(10);

    // extra space for the html table
    if(isHtml)
      pePosKopf.down(10);

    // The plan year is trimmed and parsed, and the previous year is shown over the first amount
    // column. A non-numeric value throws NumberFormatException.
    if(root.existField("HP-PLAJAH")) {
      int planJahr = Integer.valueOf(root.getData("HP-PLAJAH").trim()).intValue();
      pePosKopf.put(9, 1, 11, String.valueOf(planJahr - 1), 2);
    }
    // The remaining year headings are shown as stored, so each column is labelled only if its root
    // field exists.
    if(root.existField("HP-PLAJAH")) {
      pePosKopf.put(11, 1, 11, root.getData("HP-PLAJAH"), 2);
    }
    if(root.existField("HP-FINPLA1")) {
      pePosKopf.put(13, 1, 11, root.getData("HP-FINPLA1"), 2);
    }
    if(root.existField("HP-FINPLA2")) {
      pePosKopf.put(15, 1, 11, root.getData("HP-FINPLA2"), 2);
    }
    if(root.existField("HP-FINPLA3")) {
      pePosKopf.put(17, 1, 11, root.getData("HP-FINPLA3"), 2);
    }
    if(root.existField("HP-FINPLA4")) {
      pePosKopf.put(19, 1, 11, root.getData("HP-FINPLA4"), 2);
    }
    pePosKopf.down(10);
    pePosKopf.setVPoint("GREY",  0, 1, 1, 0, 0);
    // The grey box is closed at column 21 this time, wider than the opening point at 20.
    pePosKopf.setVPoint("GREY", 21, 1, 1, 1, 0);
    // The grey fill is drawn before the closing line across all 22 columns.
    pePosKopf.fillBox("GREY");
    pePosKopf.putHLine(0, 22, 1);
    pePosKopf.down(20);

    // extra space for the html table position font
    if(isHtml)
      pePosKopf.down(20);

    // The empty put keeps the final spacing as part of the header's height.
    pePosKopf.put(0, 1, 10, "", 0);
    
    // The finished header is copied onto the current page, and the page advances by its height.
    peSeite.put(0, pePosKopf);
    peSeite.down(pePosKopf.getHeight());
  }
  
  
  // Fuss in der ersten Spalte
  public void buildFuss(B2InfoNode node) throws Exception {
    // The footer keeps its visibility even when its print branch adds nothing, so its height is
    // still reserved by finalizePage.
    peFuss.initialize();
    peFuss.visible = node != null;
    if(node != null) {
      // Sep Linie
      peFuss.down(20);
      // HTML gets a separator line and a fixed credit line.
      if(isHtml) {
        peFuss.putHLine(0, 1, 3);
        peFuss.down(40);
        peFuss.put(0, 1, 10, "powered by <a href=\"http://www.reportvendor.example/\" target=\"_top\"><i>seriebtf:javaPrint</i></a><br/>&nbsp;", 0);
      }
      else {
        if(withPageNr) {
          peFuss.putHLine(0, 1, 3);
          peFuss.down(40);
          // Print shows the page number only when withPageNr is set.
          peFuss.put(0, 1, 10, pageNr, 2, 0);
        }
      }
    }
  }
  
  
  // Beschreibung Kopf
  public void buildBeschreibungKopf(B2InfoNode node) throws Exception {
    // Infos ueber Organisationseinheit, Bereich, Gruppe und Produkt
    peDescKopf.initialize();
    // Returns invisible for a null node, and initializePage then omits the header.
    peDescKopf.visible = node != null;
    if(!peDescKopf.visible) return;
    
    // Captions by depth below the top-level node; they are used only in HTML, indexed by the
    // position in nodeList.
    String[] nodeCaption = new String[]{"Bereich:", "Gruppe:", "Produkt:"};
    
    ArrayList nodeList = new ArrayList();
    B2InfoNode loopNode = node;
    // Climbs from the node up to, but not including, the first node of type 1 or lower. Inserting
    // at 0 leaves the list ordered from top to bottom.
    while(loopNode.getID().getType() > 1) {
      nodeList.add(0, loopNode);
      loopNode = loopNode.getParent();
    }
    
    // HEADLINE and GREY are opened at column 3. HEADLINE is drawn as an outline and GREY is filled
    // from 3 to 16.
    peDescKopf.setVPoint("HEADLINE", 3, 1, 1, 0, 0);
    peDescKopf.setVPoint("GREY", 3, 1, 3, 0, 0);
    peDescKopf.setVPoint("GREY", 16, 1, 3, 1, 0);
    peDescKopf.down(20);
    // The logo is shown only in print, col03[1] wide.
    if(logoImage != null && !isHtml)
      peDescKopf.put(1, col03[1], 84, logoImage);
    peDescKopf.down(20);
    
    // Bereiche unterhalb der Organisationseinheit (OE ist der erste Knoten)
    int count = nodeList.size();
    // A top-level node has no path, so 40 units of space keep the box from collapsing.
    if(count == 0)
      peDescKopf.down(40);
    for(int i=0; i<count; i++) {
      loopNode = (B2InfoNode)nodeList.get(i);
      // Names are wrapped at maxDescKopfWidth; a paragraph marker inside a name becomes a space.
      String[] bez = getWrappedString(loopNode.getData("BEZ"), maxDescKopfWidth, getFont(11), false);
      
      // HTML puts caption, number and name in separate columns. Print shows only the number and
      // the name.
      if(isHtml) {
        peDescKopf.put(3, 1, 11, nodeCaption[i], 0);
        peDescKopf.put(5, 1, 11, loopNode.getData("NR"), 0);
        peDescKopf.put(7, 1, 11, bez[0], 0);
        for(int j=1; j<bez.length; j++) {
          peDescKopf.down(30);
          peDescKopf.put(7, 1, 11, bez[j], 0);
        }
      }
      else {
        peDescKopf.put(3, 1, 11, loopNode.getData("NR"), 1);
        peDescKopf.put(5, 1, 11, bez[0], 0);
        for(int j=1; j<bez.length; j++) {
          peDescKopf.down(30);
          peDescKopf.put(5, 1, 11, bez[j], 0);
        }
      }
      peDescKopf.down(40);
    }

    // die Box ohne Luft malen und eine Mindesthoehe bestimmen    
    peDescKopf.down(-20);
    // The empty put fixes the height so the box can be padded to at least 200. For example, a
    // height of 150 gets 50 more, and 230 gets none.
    peDescKopf.put(3, 1, 10, "", 0);
    peDescKopf.down(Math.max(200-peDescKopf.getHeight(), 0));
    
    // Kaestchen fuellen
    peDescKopf.put(3, 1, 10, "", 0);
    // The fill comes first and the outline after it, then a closing line across all 17 columns.
    peDescKopf.fillBox("GREY");
    peDescKopf.paintBox("HEADLINE");
    peDescKopf.putHLine(0, 17, 1);
  }
  

  // Produktbeschreibung
  public void buildBeschreibung(B2InfoNode node) throws Exception {
    // Builds the two-column responsibilities block for the description page; a null node leaves it
    // invisible.
    peDesc.initialize();
    peDesc.visible = node != null;
    if(!peDesc.visible) return;
    
    // Two separate grey heading boxes: GREY1 over columns 0 to 6 and GREY2 over 8 to 16.
    peDesc.setVPoint("GREY1",  0, 1, 3, 0, 0);
    peDesc.setVPoint("GREY1",  6, 1, 3, 1, 0);
    peDesc.setVPoint("GREY2",  8, 1, 3, 0, 0);
    peDesc.setVPoint("GREY2", 16, 1, 3, 1, 0);
    
    // The two heading labels are written at columns 1 and 9.
    peDesc.down(30);
    peDesc.put(1, 1, 11, "Produktverantwortung", 0);
    peDesc.put(9, 1, 11, "Beteiligte", 0);
    peDesc.down(10);
    if(isHtml)
      peDesc.down(10);
    peDesc.setVPoint("GREY1",  0, 1, 3, 0, 0);
    peDesc.setVPoint("GREY1",  6, 1, 3, 1, 0);
    peDesc.setVPoint("GREY2",  8, 1, 3, 0, 0);
    peDesc.setVPoint("GREY2", 16, 1, 3, 1, 0);
    // Both boxes are filled only after the heading row has been written.
    peDesc.fillBox("GREY1");
    peDesc.fillBox("GREY2");
    
    // eventuelle Absaetze beachten
    String[] beteiligte = new String[]{};
    // A missing field leaves its column empty. The texts are wrapped by paragraph, 1050 wide for
    // Beteiligte and 600 wide for Produktverantwortung.
    if(node.existField("Beteiligte"))
      beteiligte = getWrappedString(node.getData("Beteiligte"), 1050, getFont(10), true);

    String[] produktverantw = new String[]{};
    if(node.existField("Produktverantwortung"))
      produktverantw = getWrappedString(node.getData("Produktverantwortung"), 600, getFont(10), true);
      
    // linke und rechte Spalte gleichzeitig schreiben
    for(int i=0; i<Math.max(produktverantw.length, beteiligte.length); i++) {
      // Both columns advance together, 40 units per row, so the longer list sets the height. With
      // 3 and 5 lines the block gets 5 rows.
      peDesc.down(40);

      if(produktverantw.length > i)
        peDesc.put(1, 1, 10, produktverantw[i], 0);

      if(beteiligte.length > i)
        peDesc.put(9, 1, 10, beteiligte[i], 0);
    }
  }
  
  
  // Beschreibung Abschnitte (Leistungsumfang oder Kennzahlen)
  public void buildBeschrAbschnitt(B2InfoNode node) throws Exception {
    // Builds either a section header (IDs ending in Kopf) or a text section into peDescAbschn.
    peDescAbschn.initialize();
    peDescAbschn.visible = node != null;
    if(!peDescAbschn.visible) return;

    // A header shows the section name, one actual column and two plan columns, with the column
    // years taken from KOPF1 to KOPF3.
    if(node.getID().toString().endsWith("Kopf")) {
      peDescAbschn.down(30);
      
      // Rand oben
      peDescAbschn.setVPoint("GREY", 0, 1, 3, 0, 0);
      peDescAbschn.setVPoint("LINE", 10, 1, 1, 0, 0);
      peDescAbschn.setVPoint("LINE", 12, 1, 1, 2, 0);
      peDescAbschn.setVPoint("LINE", 14, 1, 1, 2, 0);
      peDescAbschn.setVPoint("GREY", 16, 1, 3, 1, 0);
      if(isHtml)
        peDescAbschn.down(5);

      peDescAbschn.down(30);
      peDescAbschn.put(11, 1, 11, "Ist", 2);
      peDescAbschn.put(13, 1, 11, "Plan", 2);
      peDescAbschn.put(15, 1, 11, "Plan", 2);
      
      peDescAbschn.down(20);
      // The name is the ID without its last four characters, so "KennzahlenKopf" shows as
      // "Kennzahlen".
      peDescAbschn.put(1,  1, 11, (node.getID().toString().substring(0, node.getID().toString().length()-4)), 0);
      peDescAbschn.down(20);
      peDescAbschn.put(11, 1, 11, node.getData("KOPF1"), 2);
      peDescAbschn.put(13, 1, 11, node.getData("KOPF2"), 2);
      peDescAbschn.put(15, 1, 11, node.getData("KOPF3"), 2);
      
      // Rand unten
      peDescAbschn.down(10);
      if(isHtml)
        peDescAbschn.down(10);
      peDescAbschn.put(0, 1, 11, "", 0);
      // The bottom line is drawn before the grey fill and the column separators are closed.
      peDescAbschn.putHLine(0, 17, 5);
      peDescAbschn.setVPoint("GREY", 0, 1, 3, 0, 0);
      peDescAbschn.setVPoint("LINE", 10, 1, 1, 0, 0);
      peDescAbschn.setVPoint("LINE", 12, 1, 1, 2, 0);
      peDescAbschn.setVPoint("LINE", 14, 1, 1, 2, 0);
      peDescAbschn.setVPoint("GREY", 16, 1, 3, 1, 0);
      peDescAbschn.fillBox("GREY");
      peDescAbschn.paintBox("LINE");
    }
    else {
      // A text section shows its BEZ heading in a grey band, followed by TEXT wrapped by paragraph
      // at 1720 wide.
      String[] zeilen = getWrappedString(node.getData("TEXT"), 1720, getFont(10), true);

      peDescAbschn.setVPoint("GREY",  0, 1, 3, 0, 0);
      peDescAbschn.setVPoint("GREY", 16, 1, 3, 1, 0);
      if(isHtml)
        peDescAbschn.down(5);

      peDescAbschn.down(30);
      // Writes the section heading in font 11 at column 1.
      peDescAbschn.put(1, 1, 11, node.getData("BEZ"), 0);
      
      // Rand
      peDescAbschn.down(10);
      if(isHtml)
        peDescAbschn.down(5);
      peDescAbschn.setVPoint("GREY",  0, 1, 3, 0, 0);
      peDescAbschn.setVPoint("GREY", 16, 1, 3, 1, 0);
      peDescAbschn.fillBox("GREY");

      // Text
      for(int j=0; j<zeilen.length; j++) {
        // Writes one 40-unit row per wrapped line.
        peDescAbschn.down(40);
        peDescAbschn.put(1, 1, 10, zeilen[j], 0);
      }
      // 20 units of space below the last text line, kept in the block height by the empty put.
      peDescAbschn.down(20);
      peDescAbschn.put(1, 1, 10, "", 0);
    }
  }

  
  // Erlaeuterung
  public void buildBeschrErlaeuterung(B2InfoNode node) throws Exception {
    peDescErl.initialize();
    peDescErl.visible = node != null;
    if(!peDescErl.visible) return;
    
    // The explanation text is wrapped by paragraph at 1700 wide, inside the full finance-plan
    // width.
    String[] zeilen = getWrappedString(node.getData("TEXT"), 1700, getFont(10), true);
    
    peDescErl.setVPoint("GREY", 0, 1, 3, 0, 0);
    peDescErl.setVPoint("GREY", 20, 1, 3, 1, 0);
    peDescErl.down(30);
    peDescErl.put(1, 1, 11, node.getData("BEZ"), 0);
    
    // Rand
    peDescErl.down(10);
    peDescErl.setVPoint("GREY", 0, 1, 3, 0, 0);
    peDescErl.setVPoint("GREY", 20, 1, 3, 1, 0);
    peDescErl.fillBox("GREY");

    // Text
    for(int j=0; j<zeilen.length; j++) {
      peDescErl.down(40);
      // A tab divides a line into a label (column 1) and text (column 5). Parts after a second tab
      // are not shown, and a line without a tab has only text.
      String[] erlText = null;
      if(zeilen[j].indexOf("\t") != -1)
        erlText = zeilen[j].split("\\t", -1);
      else
        erlText = new String[]{"",zeilen[j]};
      // Writes the label part at column 1.
      peDescErl.put(1, 1, 10, erlText[0], 0);
      peDescErl.put(5, 1, 10, erlText[1], 0);
    }
    peDescErl.down(20);
    peDescErl.put(1, 1, 10, "", 0);
  }
  
  
  // Beschreibung Zeilen (Leistungsumfang oder Kennzahlen)
  public void buildBeschrZeilen(B2InfoNode node) throws Exception {
    peDescZeilen.initialize();
    peDescZeilen.visible = node != null;
    if(!peDescZeilen.visible) return;
    
    // Opens the separators 40 above the start so they reach the row above. The three value columns
    // 10, 12 and 14 are outlined.
    peDescZeilen.down(-40);
    peDescZeilen.setVPoint("GREY", 10, 1, 1, 0, 0);
    peDescZeilen.setVPoint("GREY", 12, 1, 1, 2, 0);
    peDescZeilen.setVPoint("GREY", 14, 1, 1, 2, 0);
    peDescZeilen.down(40);

    // The first wrapped text line shares its row with VALUE1 to VALUE3, and the remaining lines
    // follow below.
    String[] zeilen = getWrappedString(node.getData("TEXT"), 1125, getFont(10), true);

    // Writes the first text line at column 1.
    peDescZeilen.put(1,  1, 10, zeilen[0], 0);
    peDescZeilen.put(11, 1, 10, node.getData("VALUE1"), 2);
    peDescZeilen.put(13, 1, 10, node.getData("VALUE2"), 2);
    peDescZeilen.put(15, 1, 10, node.getData("VALUE3"), 2);
    
    // Each further wrapped line adds a 40-unit row.
    for(int i=1; i<zeilen.length; i++) {
      peDescZeilen.down(40);
      peDescZeilen.put(1, 1, 10, zeilen[i], 0);
    }
    peDescZeilen.down(20);
    peDescZeilen.put(1, 1, 10, "", 0);
    
    // The separators are closed after all lines, so they cover the full line height, and a line
    // across all 17 columns closes the row.
    peDescZeilen.setVPoint("GREY", 10, 1, 1, 0, 0);
    peDescZeilen.setVPoint("GREY", 12, 1, 1, 2, 0);
    peDescZeilen.setVPoint("GREY", 14, 1, 1, 2, 0);
    peDescZeilen.paintBox("GREY");
    // Draws a line across all 17 columns below the row.
    peDescZeilen.putHLine(0, 17, 1);
  }
  
  
  // Seitenvorbereitungen
  public void initializePage(boolean insertBlankPage, boolean odd, int htmlLevel, String htmlParent, String htmlNode, String htmlCbxText, String htmlButton) throws Exception {
    // Resets the page and, if asked, first emits a blank page so the new page lands on the
    // requested odd or even side. In HTML it stores the navigation data and reserves 300 units for
    // the frame header; then the current header box is placed.
    peSeite.initialize();
    
    // Runs only when asked; insertBlankPage works only in print, after checking the side.
    if(insertBlankPage)
      // wenn benoetigt, Leerseiten einfuegen
      insertBlankPage(odd, true);
    
    if(isHtml) {
      // Space fuer Kopf im HTML
      peSeite.getPaperElement(0).setHtmlData(htmlLevel, htmlParent, htmlNode, htmlCbxText, htmlButton);
      peSeite.down(300);
    }

    // The header box is placed only when visible, so it must be rebuilt before this call.
    if(peDescKopf.visible) {
      peSeite.put(0, peDescKopf);
      peSeite.down(peDescKopf.getHeight());
    }
  }
  
  
  // Seitennachbereitungen
  public void finalizePage() throws Exception {
    // In print, fills the page so the footer sits at the bottom. For example, with usable height
    // 2700, content 1500 and footer 80, it moves down 1120.
    if(!isHtml) {
      // die Seite so runterschieben, dass der Fuss unten steht
      peSeite.put(0, 1, 10, "", 0);
      peSeite.down(getNutzHoehe() - peSeite.getHeight() - peFuss.getHeight());
    }
    
    // The footer is added only when it is visible.
    if(peFuss.visible)
      peSeite.put(0, peFuss);
    
    // Hands the finished page on. The next initializePage reinitializes peSeite.
    collectPage(peSeite);
  }
  
  
  // Deckblatt vorbereiten
  public void initializeCoverPage() {
    // Builds the cover page: the title block, then the error block pushed to the bottom of the
    // page. Nothing is placed when the cover is invisible.
    peSeite.initialize();

    peSeite.newLine();
    if(peDeckblatt.visible) {
      peSeite.put(0, peDeckblatt);
      peSeite.down(peDeckblatt.getHeight() + 20);
      // The error block spans five columns and the full usable width.
      B2PaperElement peErrors = createErrorPaperElement(5, getPapierBreite());
      // Pushes the error block to the bottom by subtracting the current height and the block's own
      // height from the usable height.
      peSeite.down(getNutzHoehe() - peSeite.getHeight() - peErrors.getHeight());
      peSeite.put(0, peErrors);
    }
  }

  
  // Deckblatt abschliessen
  public void finalizeCoverPage() {
    // The cover page is collected only when it was actually built.
    if(peDeckblatt.visible)
      collectPage(peSeite.getPaperElement(0));
  }
  
  
  /**
   * In HTML the width fixed in preparePrint is returned. In print the margins are subtracted, for
   * example 2100 - 190 - 150 = 1760.
   */
  @Override
  public int getPapierBreite() {
    // Returns the width fixed in preparePrint.
    if(isHtml)
      return papierBreite;
    else
      return super.getPapierBreite() - getRandLinks() - getRandRechts();
  }

  /**
   * Print uses a fixed top margin of 100; HTML keeps the base value.
   */
  @Override
  public int getRandOben() {
    if(isHtml)
      return super.getRandOben();
    else
      return 100;
  }
  
  /**
   * Print uses no bottom margin; the footer is placed at the bottom by finalizePage instead.
   */
  @Override
  public int getRandUnten() {
    if(isHtml)
      return super.getRandUnten();
    else
      return 0;
  }
  
  /**
   * Print uses fixed side margins of 190 on the left and 150 on the right, which getPapierBreite
   * and the chart width subtract.
   */
  @Override
  public int getRandLinks() {
    if(isHtml)
      return super.getRandLinks();
    else
      return 190;
  }

  /**
   * Returns the fixed right margin of 150 in print.
   */
  @Override
  public int getRandRechts() {
    if(isHtml)
      return super.getRandRechts();
    else
      return 150;
  }

  
  /**
   * Sums the finance-plan widths of all columns flagged fixed in the first row of fixedCols01 and
   * divides by 2.54. With the initial widths the sum is 299, which rounds to 118; at the call in
   * preparePrint, index 7 and 9 may already be widened.
   */
  public int getHtmlWidth() {
    int sum = 0;
    // Only the first row of fixedCols01 is read.
    for(int i=0; i<fixedCols01[0].length; i++) {
      if(fixedCols01[0][i])
        sum += col01[i];
    }
    // Divides the sum by 2.54 and rounds to the nearest integer.
    return( (int)Math.round(sum / 2.54) );
  }
  
  
  /**
   * Print only: when a page is wanted on the other side of the current pageNumber parity, closes
   * one empty page first, with the footer if it is visible and requested.
   */
  private void insertBlankPage(boolean odd, boolean withFooter) {
    // An odd page is wanted while pageNumber is even, or an even page while it is odd.
    if(!isHtml && ((!odd && pageNumber%2 != 0) || (odd && pageNumber%2 == 0))) {
      if(withFooter && peFuss.visible) {
        // die Seite so runterschieben, dass der Fuss unten steht
        peSeite.put(0, 1, 10, "", 0);
        peSeite.down(getNutzHoehe() - peSeite.getHeight() - peFuss.getHeight());
        // Fuss schreiben
        peSeite.put(0, peFuss);
      }
      // The blank page is emitted, and peSeite is cleared again for the real page.
      collectPage(peSeite.getPaperElement(0));
      peSeite.initialize();
    }
  }
  
  
  // Liefert ein Array von Zeilen, da die Methode getWrappedString() von B2Utils nicht mit >-< arbeitet
  private String[] getWrappedString(String s, int maxLen, Font f, boolean mitAbsatz) {
    // The split is needed because B2Utils does not treat ">-<" as a paragraph marker. For example,
    // "A>-<B" gives separately wrapped paragraphs A and B with mitAbsatz, and the single text "A
    // B" without it.
    ArrayList resultArray = new ArrayList();
    String lines[] = null;

    // vorhandene Absaetze aufspalten
    if(mitAbsatz) {
      // With mitAbsatz, the text is split at each ">-<" marker into paragraphs.
      lines = s.split(">-<");
    }
    else {
      lines = new String[1];
      // Without mitAbsatz, the marker is replaced by a space and the text is kept as one
      // paragraph.
      lines[0] = s.replaceAll(">-<", " ");
    }
    
    // alle Zeilenteile in die Liste uebernehmen
    String[] split = null;
    // Each paragraph is wrapped on its own, and the lines are appended in order.
    for(int l=0; l<lines.length; l++) {
      // Wraps one paragraph to maxLen in font f.
      split = B2Utils.getWrappedString(lines[l], maxLen, f);
      for(int i=0; i<split.length; i++)
        resultArray.add(split[i]);
    }

    // Liste als Array liefern
    return((String[])resultArray.toArray(new String[0]));
  }

  
  @Override
  protected void addStyleTags(B2FileOutputStream oStream, B2PaperElement paperElement) throws Exception {
    // The three grey box names used by the blocks share one light grey background in HTML.
    oStream.schreibe("span.GREY {");
    oStream.schreibe("  background-color: rgb(231,231,231);");
    oStream.schreibe("}");
    oStream.schreibe("span.GREY1 {");
    oStream.schreibe("  background-color: rgb(231,231,231);");
    oStream.schreibe("}");
    oStream.schreibe("span.GREY2 {");
    oStream.schreibe("  background-color: rgb(231,231,231);");
    oStream.schreibe("}");
    
    // ist die Seite dabei?
    if(noFixedAreaPage.contains(paperElement.getHTMLButton())) {
      // On pages without the fixed frame, the scroll area is moved up by 115 for the description
      // page and 200 for the others, scaled by the HTML size factor. For example, a factor of 1.0
      // gives -115px.
      oStream.schreibe("div#floatdata {");
      // Position der ScrollingArea
      if(paperElement.getHTMLButton().equals("Beschreibung"))
        oStream.schreibe("top: " + ((int)(-115.0*B2Draw.htmlSizeFactor)) + "px;");
      else
        oStream.schreibe("top: " + ((int)(-200.0*B2Draw.htmlSizeFactor)) + "px;");
      // Pins the scroll area to the left edge.
      oStream.schreibe("left: 0px;");
      oStream.schreibe("}");
    }
  }

  
  @Override
  protected void addOnLoadScript(B2FileOutputStream oStream, B2PaperElement paperElement) throws Exception {
    // Pages without the fixed frame collapse the fixed row to 2 and the left frame columns to 0.
    if(noFixedAreaPage.contains(paperElement.getHTMLButton())) {
      // Sets the frameset rows with the navigation height and a 2-high fixed row.
      oStream.schreibe("parent.document.getElementById(\"mainframeset\").rows = \"0," + getNaviHeight() + ",2,*\";");
      
      // HTML Frameset Spezialitaeten
      oStream.schreibe("parent.document.getElementById(\"frameset1\").cols = \"0,*\";");
      oStream.schreibe("parent.document.getElementById(\"frameset2\").cols = \"0,*\";");
    }
    else {
      // Other pages show the fixed area colHeight high and colWidth wide, the values set in
      // preparePrint.
      oStream.schreibe("parent.document.getElementById(\"mainframeset\").rows =  \"0," + getNaviHeight() + "," + colHeight + ",*\";");
      
      // HTML Frameset Spezialitaeten
      oStream.schreibe("parent.document.getElementById(\"frameset1\").cols = \"" + colWidth + ",*\";");
      oStream.schreibe("parent.document.getElementById(\"frameset2\").cols = \"" + colWidth + ",*\";");
    }
  }
}
