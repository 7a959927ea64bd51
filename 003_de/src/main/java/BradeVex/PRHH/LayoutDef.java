/*
 * Lays out a product budget report on top of AnalyseDef and produces either printed pages or HTML
 * pages with navigation buttons. preparePrint must run first: it sizes every column definition
 * from the data (the number of follow years in ANZFOL and the widest plan line label), creates
 * every paper element, and then walks the data tree with printChilds, which reaches the print_XXX
 * handlers. Each handler opens a page with initializePage and fills the reused page element
 * peSeite with blocks built by the buildXXX methods (headers, descriptions, plan tables, product
 * data tables). It closes the page with finalizePage, and when a block no longer fits it breaks
 * the page and repeats the header. State such as peProduktKopf, fullPlanPosKopf, pePlanPosKopf and
 * the column arrays carries over from one handler to the next, so the order in which the tree is
 * visited decides which header is repeated on follow-up pages.
 */
package BradeVex.PRHH;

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
 * The fields used here but not declared here (root, properties, isHtml, the has... flags, the
 * SOURCEID_ constants, the patterns, lineNumberFormatter, pageNumber and the HTML layout fields)
 * are inherited. The page collection calls such as printChilds, collectPage and checkVorschub are
 * also inherited.
 */
public class LayoutDef extends AnalyseDef
{
    // temporäre Spaltendefinitionen (siehe unbedingt Doku PeColumns)
    private int[] col00       = {-1};
    /**
     * col00 is a single column marked -1 and backs the footer element. colGroup00 and fixedCols00
     * are empty and go to every PeColumns.createColumns call that needs no grouping or fixed
     * columns.
     */
    private int[] colGroup00  = {};
    private boolean[][] fixedCols00 = {};

    /**
     * Both rows hold nine true flags followed by one false flag. getHtmlWidth reads only the first
     * row, so it adds up indices 0 to 8 of colGesamtPlan.
     */
    private boolean[][] fixedCols01 = {{true, true, true, true, true, true, true, true, true, false },
                               {true, true, true, true, true, true, true, true, true, false }};

    /**
     * Seven widths for the page headers. Index 1 is replaced in preparePrint by a third of the
     * paper width before the columns are created. Index 3 is the width to which buildProduktKopf
     * wraps area, group and product names.
     */
    private int[] colKopf         = {10, 400, 10, -1, 10,112, 0};
    /**
     * The plan rows write the line number, sign and label into columns 1, 3 and 5, and the values
     * into the odd columns 9 to 29, with the even entries between them as 10-wide gaps.
     * preparePrint replaces the label width at index 7 with the widest measured label and
     * recomputes the value widths, so these starting numbers only fix the gaps and the leading
     * columns.
     */
    private int[] colGesamtPlan   = {10, 30, 20, 20, 10, 30, 10, -1, 10, 180, 10, 180, 10, 180, 10, 180, 10, 0,0,0,0, 180, 10, 180, 10, 180, 10, 0,0,0,0, 1};
    /**
     * Same 32-entry shape as colGesamtPlan, but with value slots 17 to 25 filled. preparePrint
     * zeroes either index 18 or indices 16 and 20, depending on ANZFOL.
     */
    private int[] colTeilFinanzPlan = {10, 30, 20, 20, 10, 30, 10, -1, 10, 180, 10, 180, 10, 180, 10, 180, 10, 180, 10, 180, 10, 180, 10, 180, 10, 180, 10, 0,0,0,0, 1};
    /**
     * Same shape again, with value slots up to 29 filled, because the investment table also prints
     * the columns for the amount already provided and for total payments.
     */
    private int[] colTeilInvestPlan = {10, 30, 20, 20, 10, 30, 10, -1, 10, 180, 10, 180, 10, 180, 10, 180, 10, 180, 10, 180, 10, 180, 10, 180, 10, 180, 10, 180, 10, 180, 10, 1};
    /**
     * Eight entries used by the group and description blocks. After createColumns, preparePrint
     * halves index 1 and stores that half in both index 1 and index 6.
     */
    private int[] colProduktGruppe = {   10,       -1,                              400,       20, 10,                    570,             -1, 10};
    /**
     * Used without PeColumns.createColumns. buildBox puts the number in column 2 and wraps its
     * texts to the width of column 3.
     */
    private int[] colBox           = {100,       20, 60, 520};
    /**
     * Twenty-four entries, with the data row values in the odd columns 9 to 21. peSeite is also
     * built from this array, so every page element placed at column 0 of the page follows this
     * split.
     */
    private int[] colProduktDaten  = {10, 30, 20, 20, 10, 30, 10, -1, 10, 180, 10, 180, 10, 180, 10, 180, 10, 180, 10, 180, 10, 180, 10, -1};

    // PaperElemente
    private B2PaperElement peSeite;
    /**
     * All paper elements are created in preparePrint and reused after that: each builder calls
     * initialize on its element and refills it. peSeite is the one page being filled at any time,
     * and peFuss is the footer whose height is added to every space check before a block is
     * placed.
     */
    private B2PaperElement peFuss;
    private B2PaperElement pePlanKopf;
    /**
     * Index pi selects the plan kind: 0 uses colGesamtPlan (the overall plans and the
     * Teilergebnisplan), 1 uses colTeilFinanzPlan and 2 uses colTeilInvestPlan. All three arrays
     * are indexed the same way by buildPlan, buildPlanPosKopf and buildPlanZeile.
     */
    private B2PaperElement[] pePlanPosKopf = new B2PaperElement[3];
    private B2PaperElement[] pePlanZeile  = new B2PaperElement[3];
    private B2PaperElement[] pePlan       = new B2PaperElement[3];

    private B2PaperElement peProduktKopf;
    private B2PaperElement peProduktGruppe;
    private B2PaperElement peBox;
    private B2PaperElement peProduktBeschreibung;
    private B2PaperElement peProduktDatenKopf;
    private B2PaperElement peProduktDatenZeile;
    
    /**
     * Stays null when the logo file does not exist, and both header builders then skip the image.
     */
    private Image logoImage;
    
    /**
     * Decides whether buildPlanPosKopf prints the full column caption block or only the vertical
     * separators. Handlers set it to true before the first plan of a section, and buildPlan sets
     * it to true again after each page break. print_PRODUKTDATENABSCHNITT clears it after each
     * investment plan, so the following investment plans get the compact header.
     */
    private boolean fullPlanPosKopf;

    /**
     * Button labels of pages that have no fixed column and row area. addStyleTags and
     * addOnLoadScript compare each page's getHTMLButton value against this list.
     */
    private ArrayList noFixedAreaPage = new ArrayList();

    // Platzhalter für Seitennummer
    private B2PageNrContainer pageNr = new B2PageNrContainer(this, "- Seite ", " -");

    // Standard Konstruktor
    public LayoutDef()
    {
        super();
        // Orientation 0 is the default for print. preparePrint switches to 1 when isHtml is set.
        setDefaultOrientation(0);
    }

    /**
     * Alle Definitionen, die in dieser Klasse erforderlich sind.
     *
     * @throws Exception
     */
    @Override
    public void initialize() throws Exception
    {
        // The superclass is initialized first so that the inherited HTML fields exist before they
        // are overwritten here.
        super.initialize();
        withHtmlButtons = true;
        // Five button lists. The labels in list n match the htmlButton strings passed by pages
        // opened with htmlLevel n+1; for example, list 3 holds the labels used by the level 4
        // product pages. List 4 stays empty.
        htmlButtons = new ArrayList[5];
        for (int i=0; i<htmlButtons.length; i++)
            htmlButtons[i] = new ArrayList();
        htmlButtons[0].add("Gesamtergebnisplan");
        htmlButtons[0].add("Gesamtfinanzplan");

        htmlButtons[1].add("Beschreibung");
        htmlButtons[1].add("Teilergebnisplan");
        htmlButtons[1].add("Teilfinanzplan");

        htmlButtons[2].add("Beschreibung");

        htmlButtons[3].add("Beschreibung");
        htmlButtons[3].add("Produktdaten");
        htmlButtons[3].add("Stellenübersicht");
        htmlButtons[3].add("Teilergebnisplan");
        htmlButtons[3].add("Teilfinanzplan");
        htmlButtons[3].add("Investitionsmaßnahmen");

        // These four labels are exactly the pages that addStyleTags shifts upward and
        // addOnLoadScript shows without side frames.
        noFixedAreaPage.add("Beschreibung");
        noFixedAreaPage.add("Produktdaten");
        noFixedAreaPage.add("Stellenübersicht");
        noFixedAreaPage.add("Investitionsmaßnahmen");
    }

    /**
     * Es werden die Rahmenbedingungen (Spaltendefinitionen, etc.) gesetzt
     *
     * @throws Exception
     */
    @Override
    public void preparePrint() throws Exception
    {
        // The logo path comes from the "logo" property. The image is loaded only when that file
        // exists on disk.
        File logo = new File(properties.getProperty("logo", ""));
        if (logo.exists())
        	logoImage = new ImageIcon(logo.toURL()).getImage();
        htmlHeadLine1 = "Produkthaushalt";
        htmlHeadLine2 = properties.getProperty("TitelUnterschrift", "");
        // Field sums are computed only when Teilergebnisplan data per product is present. Sorting
        // runs in every case, before any page is built.
        if (hasTeilErgebnisPlanProdukt)
            root.compute(); // aufsummieren von Feldwerten
        root.sort(); // db-Werte sortieren

        // Je nachdem ob 2 oder 3 Folgejahre vorliegen, die Spaltendefinitionen anpassen!
        if (root.getData("ANZFOL").equals("3"))
        {
            // With three follow years, one year column pair is zeroed in each plan definition:
            // indices 16 and 20 in the plan arrays and index 16 in the product data array. Any
            // other ANZFOL value zeroes only index 18 of the Teilfinanz and Teilinvest arrays.
            colGesamtPlan[16]    = 0;
            colGesamtPlan[20]    = 0;

            colTeilFinanzPlan[16] = 0;
            colTeilFinanzPlan[20] = 0;

            colTeilInvestPlan[16] = 0;
            colTeilInvestPlan[20] = 0;
            
            colProduktDaten[16] = 0;
        }
        else
        {
            colTeilFinanzPlan[18] = 0;
            colTeilInvestPlan[18] = 0;
        }

        // im Plan kann die Breite der Bezeichnungsspalte nicht fest definiert werden!!!
        int x = 0;
        Font f = getFont(10);
        int[] maxLen = new int[38];
        if (isHtml)
        {
            // HTML output uses a fixed logical width instead of the paper size: 2200 with three
            // follow years, 2500 otherwise. getPapierBreite returns this value while isHtml is
            // set.
            if (root.getData("ANZFOL").equals("3"))
                papierBreite = 2200;
            else
                papierBreite = 2500;
            setDefaultOrientation(1);
        }
        for (int j=0; j<maxLen.length; j++)
            maxLen[j] = root.getMaxLen(lineNumberFormatter.format(j+1) + "BEZ", f);
        int max = B2Convert.max(maxLen);
        // When no line label exists at all, every measured width is 0, and a label column of 400
        // is used instead.
        if (max == 0)
            max = 400;
        // Index 9 is marked -1 and every later odd value slot (11, 13, ..., 29) is set to 0.
        // createColumns therefore sees a single open value column, and the width it leaves there
        // is read back afterwards and shared out.
        colGesamtPlan[7] = max;
        colGesamtPlan[9]=-1;
        for (x=1; x<11; x++)
            colGesamtPlan[9+x*2]=0;

        colTeilFinanzPlan[7] = max;
        colTeilFinanzPlan[9]=-1;
        for (x=1; x<11; x++)
            colTeilFinanzPlan[9+x*2]=0;

        colTeilInvestPlan[7] = max;
        colTeilInvestPlan[9]=-1;
        for (x=1; x<11; x++)
            colTeilInvestPlan[9+x*2]=0;

        colProduktDaten[7] = max;
        colProduktDaten[9]=-1;
        for (x=1; x<8; x++)
            colProduktDaten[9+x*2]=0;

        PeColumns.createColumns(colGesamtPlan, colGroup00, fixedCols01, 
        				getPapierBreite(), 1);
        
        // Reads back the width that createColumns left in index 9. That amount is spread evenly
        // over the visible value columns below.
        int maxSum = colGesamtPlan[9];

        // Der Rest der Beschreibungszeile sollte auf alle anderen Spalten verteilt werden. Rest wird zu Spalte 7 hinzugefügt
        if (root.getData("ANZFOL").equals("3"))
        {
            // Worked example with three follow years and maxSum 1000: the six columns 9, 11, 13,
            // 21, 23 and 25 get 166 each, and the remainder 1000 % 6 = 4 goes to the label column
            // 7. Index 15 keeps the 0 set by the loop.
            int maxLenSpalte = maxSum/6;
            colGesamtPlan[7]+=(maxSum%6);
            colGesamtPlan[9]=maxLenSpalte;
            colGesamtPlan[11]=maxLenSpalte;
            colGesamtPlan[13]=maxLenSpalte;
            colGesamtPlan[21]=maxLenSpalte;
            colGesamtPlan[23]=maxLenSpalte;
            colGesamtPlan[25]=maxLenSpalte;
        }
        else
        {
            // With another number of follow years, column 15 is also used, so the width is split
            // seven ways. For example, 1000 gives 142 per column, with 6 added to the label
            // column.
            int maxLenSpalte = maxSum/7;
            colGesamtPlan[7]+=(maxSum%7);
            colGesamtPlan[9]=maxLenSpalte;
            colGesamtPlan[11]=maxLenSpalte;
            colGesamtPlan[13]=maxLenSpalte;
            colGesamtPlan[15]=maxLenSpalte;
            colGesamtPlan[21]=maxLenSpalte;
            colGesamtPlan[23]=maxLenSpalte;
            colGesamtPlan[25]=maxLenSpalte;
        }
        
        PeColumns.createColumns(colTeilFinanzPlan, colGroup00, fixedCols01, 
				getPapierBreite(), 1);
        
        // Teilfinanzplan uses 7 value columns with three follow years (15 stays 0) and 8
        // otherwise. The remainder of the division again goes to column 7.
        maxSum = colTeilFinanzPlan[9];

        if (root.getData("ANZFOL").equals("3"))
        {
            // Beschreibungszeile: Der Rest der Beschreibungszeile sollte auf alle anderen Spalten verteilt werden. Rest wird zu Spalte 7 hinzugefügt
            int maxLenSpalte = maxSum/7;
            // Example: maxSum 1400 gives 200 per column and adds 0 to the label column.
            colTeilFinanzPlan[7]+=(maxSum%7);
            colTeilFinanzPlan[9]=maxLenSpalte;
            colTeilFinanzPlan[11]=maxLenSpalte;
            colTeilFinanzPlan[13]=maxLenSpalte;
            colTeilFinanzPlan[17]=maxLenSpalte;
            colTeilFinanzPlan[21]=maxLenSpalte;
            colTeilFinanzPlan[23]=maxLenSpalte;
            colTeilFinanzPlan[25]=maxLenSpalte;
        }
        else
        {
            // Beschreibungszeile: Der Rest der Beschreibungszeile sollte auf alle anderen Spalten verteilt werden. Rest wird zu Spalte 7 hinzugefügt
            int maxLenSpalte = maxSum/8;
            colTeilFinanzPlan[7]+=(maxSum%8);
            colTeilFinanzPlan[9]=maxLenSpalte;
            colTeilFinanzPlan[11]=maxLenSpalte;
            colTeilFinanzPlan[13]=maxLenSpalte;
            colTeilFinanzPlan[15]=maxLenSpalte;
            colTeilFinanzPlan[17]=maxLenSpalte;
            colTeilFinanzPlan[21]=maxLenSpalte;
            colTeilFinanzPlan[23]=maxLenSpalte;
            colTeilFinanzPlan[25]=maxLenSpalte;
        }

        PeColumns.createColumns(colTeilInvestPlan, colGroup00, fixedCols01, 
        				getPapierBreite(), 1);
        // The investment table has two more value columns (27 and 29) than the Teilfinanzplan, so
        // it splits the width 9 or 10 ways.
        maxSum = colTeilInvestPlan[9];

        if (root.getData("ANZFOL").equals("3"))
        {
            // Beschreibungszeile: Der Rest der Beschreibungszeile sollte auf alle anderen Spalten verteilt werden. Rest wird zu Spalte 7 hinzugefügt
            int maxLenSpalte = maxSum/9;
            // Example: maxSum 1000 gives 111 per column, and 1000 % 9 = 1 goes to the label
            // column.
            colTeilInvestPlan[7]+=(maxSum%9);
            colTeilInvestPlan[9]=maxLenSpalte;
            colTeilInvestPlan[11]=maxLenSpalte;
            colTeilInvestPlan[13]=maxLenSpalte;
            colTeilInvestPlan[17]=maxLenSpalte;
            colTeilInvestPlan[21]=maxLenSpalte;
            colTeilInvestPlan[23]=maxLenSpalte;
            colTeilInvestPlan[25]=maxLenSpalte;
            colTeilInvestPlan[27]=maxLenSpalte;
            colTeilInvestPlan[29]=maxLenSpalte;
        }
        else
        {
            // Beschreibungszeile: Der Rest der Beschreibungszeile sollte auf alle anderen Spalten verteilt werden. Rest wird zu Spalte 7 hinzugefügt
            int maxLenSpalte = maxSum/10;
            colTeilInvestPlan[7]+=(maxSum%10);
            colTeilInvestPlan[9]=maxLenSpalte;
            colTeilInvestPlan[11]=maxLenSpalte;
            colTeilInvestPlan[13]=maxLenSpalte;
            colTeilInvestPlan[15]=maxLenSpalte;
            colTeilInvestPlan[17]=maxLenSpalte;
            colTeilInvestPlan[21]=maxLenSpalte;
            colTeilInvestPlan[23]=maxLenSpalte;
            colTeilInvestPlan[25]=maxLenSpalte;
            colTeilInvestPlan[27]=maxLenSpalte;
            colTeilInvestPlan[29]=maxLenSpalte;
        }
        
        PeColumns.createColumns(colProduktDaten, colGroup00, fixedCols01, 
				getPapierBreite(), 1);
        
        // Product data rows use value columns 9 to 21. With three follow years, column 15 stays 0
        // (index 16 was zeroed earlier) and the width is split six ways; otherwise it is split
        // seven ways.
        maxSum = colProduktDaten[9];

        if (root.getData("ANZFOL").equals("3"))
        {
            int maxLenSpalte = maxSum/6;
            colProduktDaten[7]+=(maxSum%6);
            colProduktDaten[9]=maxLenSpalte;
            colProduktDaten[11]=maxLenSpalte;
            colProduktDaten[13]=maxLenSpalte;
            colProduktDaten[17]=maxLenSpalte;
            colProduktDaten[19]=maxLenSpalte;
            colProduktDaten[21]=maxLenSpalte;
        }
        else
        {
            int maxLenSpalte = maxSum/7;
            colProduktDaten[7]+=(maxSum%7);
            colProduktDaten[9]=maxLenSpalte;
            colProduktDaten[11]=maxLenSpalte;
            colProduktDaten[13]=maxLenSpalte;
            colProduktDaten[15]=maxLenSpalte;
            colProduktDaten[17]=maxLenSpalte;
            colProduktDaten[19]=maxLenSpalte;
            colProduktDaten[21]=maxLenSpalte;
        }
        
        // Die Spalten entsprechend aufteilen
        PeColumns.createColumns(col00, colGroup00, fixedCols00, 
				getPapierBreite(), 1);

        PeColumns.createColumns(colProduktGruppe, colGroup00, fixedCols00, 
				getPapierBreite(), 1);
        
        // PaperElemente nach der Breitenverteilung mit der Spaltendefintion initialisieren (muss VOR den buildXXX-Methoden stehen)
        pePlanPosKopf[0] = new B2PaperElement(this, colGesamtPlan);
        pePlanZeile[0] = new B2PaperElement(this, colGesamtPlan);
        pePlan[0]      = new B2PaperElement(this, colGesamtPlan);
        pePlanPosKopf[1] = new B2PaperElement(this, colTeilFinanzPlan);
        pePlanZeile[1] = new B2PaperElement(this, colTeilFinanzPlan);
        pePlan[1]      = new B2PaperElement(this, colTeilFinanzPlan);
        pePlanPosKopf[2] = new B2PaperElement(this, colTeilInvestPlan);
        pePlanZeile[2] = new B2PaperElement(this, colTeilInvestPlan);
        pePlan[2]      = new B2PaperElement(this, colTeilInvestPlan);
        peSeite        = new B2PaperElement(this, colProduktDaten);

        peProduktDatenKopf      = new B2PaperElement(this, colProduktDaten);
        peProduktDatenZeile     = new B2PaperElement(this, colProduktDaten);
        
        // Halves the width of column 1 and gives that half to both column 1 and column 6. For
        // example, 600 becomes 300 in each. Both group elements are created after this change, and
        // buildProduktBeschreibung also sums colProduktGruppe directly, so all three see the
        // halved widths.
        colProduktGruppe[1] = (colProduktGruppe[6])=colProduktGruppe[1]/2;
        peProduktGruppe        = new B2PaperElement(this, colProduktGruppe);
        peProduktBeschreibung  = new B2PaperElement(this, colProduktGruppe);

        peBox                   = new B2PaperElement(this, colBox);
        // The header's name column is set to a third of the usable width before its split. For
        // example, 2400 gives 800.
        colKopf[1] = (getPapierBreite()/3);
        PeColumns.createColumns(colKopf, colGroup00, fixedCols00, 
				getPapierBreite(), 1);
        pePlanKopf    = new B2PaperElement(this, colKopf);
        peProduktKopf = new B2PaperElement(this, colKopf);
        peFuss        = new B2PaperElement(this, col00);

        // Höhe der Navigationsleiste (für den PDF-Export nicht notwendig!)
        fixedTop = -260;
        // These values size the HTML navigation area: colTop is -260 + 60 = -200. colHeight is
        // also written into the frameset rows by addOnLoadScript.
        colHeight = 60;
        colTop = fixedTop + colHeight;
        // Computed after every column change above, so the label width and its remainder are
        // already final.
        colWidth = getHtmlWidth();

        // The footer is built once here, then placed on every page by finalizePage and counted in
        // every space check.
        buildFuss(root);

        // Start des Printprozesses
        printChilds(root);
    }

    /**
     * Builds the description page of a product area at HTML level 2, using the first three
     * characters after the ID's leading character as the area number. The page is closed before
     * printChilds, so every group or plan child starts a page of its own.
     */
    public void print_PRODUKTBEREICH(B2InfoNode node) throws Exception
    {
    	
        initializePage(false, true, 2, 
    			"",
				node.getID().toString().substring(1,4), 
    			node.getData("Produktbereich"),
    			"Beschreibung");

        // Header first, then the responsibility and organisation block. peSeite moves down by each
        // block's height so the next block starts below it.
        buildProduktKopf(node);
        peSeite.put(0, peProduktKopf);
        peSeite.down(peProduktKopf.getHeight());
        buildProduktGruppe(node);
        peSeite.put(0, peProduktGruppe);
        peSeite.down(peProduktGruppe.getHeight());

        finalizePage();

        printChilds(node);
    }

    /**
     * Chooses the page kind from the end of the node ID. Plan nodes are drawn under their parent's
     * header, and a node matching none of the plan or data suffixes becomes a group description
     * page.
     */
    public void print_PRODUKTGRUPPE(B2InfoNode node) throws Exception
    {
        String dataType = node.getID().toString();
        if (hasTeilErgebnisPlanProdukt && dataType.endsWith(SOURCEID_TEILERGEBNISPLANPRODUKT))
        {
            initializePage(false, true, 
    				2, 
        			"",
        			node.getParent().getID().toString().substring(1,4), 
        			node.getParent().getData("Produktbereich"),
        			"Teilergebnisplan");

            // The header describes the parent area, because a plan node hangs below the area it
            // belongs to.
            buildProduktKopf(node.getParent());

            peSeite.put(0, peProduktKopf);
            peSeite.down(peProduktKopf.getHeight());

            if (!isHtml)
            {
	            peSeite.down(40);
	            peSeite.put(0, 22,15,"Teilergebnisplan",2);
            }

            // The first plan on the page gets the full caption block.
            fullPlanPosKopf = true;

            buildPlan(node,0);

            // pePlan[0] has height 0 when buildPlan found no plan lines. In that case nothing is
            // placed and the page is neither filled further nor closed here.
            if (pePlan[0].getHeight() > 0)
            {
	            peSeite.put(0, pePlan[0]);
	            peSeite.down(pePlan[0].getHeight() + 20);
	
	            // Children are printed with the GRUPPE argument onto the same page, before
	            // finalizePage closes it.
	            printChilds(node, "GRUPPE");
	
	            finalizePage();
            }
        }
        else if (hasTeilFinanzPlanProdukt && dataType.endsWith(SOURCEID_TEILFINANZPLANPRODUKT))
        {
        }
        else if (hasTeilFinanzPlanBereich && dataType.endsWith(SOURCEID_TEILFINANZPLANBEREICH))
        {
            // Unlike the Teilergebnisplan branch, this branch places pePlan[1] without checking
            // its height.
            initializePage(false, true, 2, 
        			"",
        			node.getParent().getID().toString().substring(1,4), 
        			node.getParent().getData("Produktbereich"),
        			"Teilfinanzplan");

            buildProduktKopf(node.getParent());

            peSeite.put(0, peProduktKopf);
            peSeite.down(peProduktKopf.getHeight());

            // The titles exist only in print. In HTML the navigation button named by the last
            // argument of initializePage plays that role.
            if (!isHtml)
            {
	            peSeite.down(40);
	            peSeite.put(0,22,15,"Teilfinanzplan",2);
	            peSeite.down(40);
	            peSeite.put(0,22,11,"- Zahlungsübersicht -",2);
            }
            
            fullPlanPosKopf = true;

            buildPlan(node,1);

            peSeite.put(0, pePlan[1]);
            peSeite.down(pePlan[1].getHeight() + 20);

            printChilds(node, "GRUPPE");

            finalizePage();
        }
        
        else if ((hasTeilInvestPlanProdukt && dataType.endsWith(SOURCEID_TEILINVESTPLANPRODUKT)) ||
                 dataType.endsWith("Produktdaten") ||
                 dataType.endsWith("Stellenübersicht"))
        {
        	// nothing
        }
        else
        {
            // Group description page at HTML level 3. The parent ID's characters 1 to 3 and the
            // node ID's characters 4 to 6 form the two navigation keys.
            if (node.existField("Produktgruppe"))
            {
                initializePage(false, true, 3, 
        			node.getParent().getID().toString().substring(1,4), 
        			node.getID().toString().substring(4, 7), 
        			node.getData("Produktgruppe"),
        			"Beschreibung");
                
                buildProduktKopf(node);
                peSeite.put(0, peProduktKopf);
                peSeite.down(peProduktKopf.getHeight());

                buildProduktGruppe(node);
                peSeite.put(0, peProduktGruppe);
                peSeite.down(peProduktGruppe.getHeight());

                finalizePage();

                printChilds(node);
            }
            else
            {
                // A group without a Produktgruppe field is only logged, and its children are not
                // printed either.
                B2Protocol.protocol(0, "Feld Produktgruppe in Knoten " + node.getID() + " existiert nicht");
            }
        }
    }

    /**
     * Nodes whose IDs end with a plan or product data suffix print nothing here. Every other node
     * with a Produkt field gets a product description page, after which its children are printed.
     */
    public void print_PRODUKT(B2InfoNode node) throws Exception
    {
        String dataType=node.getID().toString();
        if ((hasTeilErgebnisPlanProdukt && dataType.endsWith(SOURCEID_TEILERGEBNISPLANPRODUKT)) ||
            (hasTeilFinanzPlanProdukt && dataType.endsWith(SOURCEID_TEILFINANZPLANPRODUKT)) ||
            (hasTeilInvestPlanProdukt && dataType.endsWith(SOURCEID_TEILINVESTPLANPRODUKT)) ||
            dataType.endsWith("Produktdaten") ||
            dataType.endsWith("Stellenübersicht"))
        {
            // nothing
        }
        else
        {
            if (node.existField("Produkt"))
            {
                // Logs each product at level 200, giving the ID without its leading character and
                // the product name.
                B2Protocol.protocol(200, "Produkt: " + node.getID().toString().substring( 1) + " - " + node.getData("Produkt"));
                // Level 4 navigation: the parent key is the parent ID's characters 1 to 6 and the
                // node key is characters 7 to 9. For example, the ID "X123456789" gives the node
                // key "789".
                initializePage(false, true, 4, 
            			node.getParent().getID().toString().substring(1,7), 
            			node.getID().toString().substring(7,10), 
            			node.getData("Produkt"),
            			"Beschreibung");

                buildProduktKopf(node);
                peSeite.put(0, peProduktKopf);
                peSeite.down(peProduktKopf.getHeight());

                buildProduktBeschreibung(node);
                peSeite.put(0, peProduktBeschreibung);
                peSeite.down(peProduktBeschreibung.getHeight());

                finalizePage();

                printChilds(node);
            }
            else
            {
                B2Protocol.protocol(0, "Keine Bezeichnung zu Produkt " + node.getID().toString().substring(1) + " vorhanden.");
            }
        }
    }

    /**
     * Group-level data sections use the same rendering as product-level ones.
     */
    public void print_PRODUKTDATEN_GRUPPE(B2InfoNode node) throws Exception
    {
        print_PRODUKTDATENABSCHNITT(node);
    }

    /**
     * Handles the plan and data nodes under a product. It opens a page, places the product header
     * and section title, lets the children add their rows, and closes the page after them.
     */
    public void print_PRODUKTDATEN(B2InfoNode node) throws Exception
    {
        String dataType = node.getID().toString();
        // Overall plan nodes are only containers here, so their children are printed directly and
        // no page is opened.
        if ((hasGesamtErgebnisPlan && dataType.endsWith(SOURCEID_GESAMTERGEBNISPLAN)) ||
            (hasGesamtFinanzPlan && dataType.endsWith(SOURCEID_GESAMTFINANZPLAN)))
        {
            printChilds(node);
            return;
        }
        else if (hasTeilErgebnisPlanProdukt && dataType.endsWith(SOURCEID_TEILERGEBNISPLANPRODUKT))
        {
            // The product header is not rebuilt here. peProduktKopf still holds what the last
            // buildProduktKopf call produced, which comes from the preceding product page.
            initializePage(false, true, 
	    			4, 
	    			node.getParent().getParent().getID().toString().substring(1,7), 
	    			node.getParent().getID().toString().substring(7,10), 
        			node.getParent().getData("Produkt"), 
        			"Teilergebnisplan"
	    			);
            
            peSeite.put(0, peProduktKopf);
            peSeite.down(peProduktKopf.getHeight());

            fullPlanPosKopf = true;

            buildPlan(node,0);

            // The plan is placed only when it is taller than its column header, meaning at least
            // one plan row was added below the header.
            if (pePlan[0].getHeight() -pePlanPosKopf[0].getHeight()>0)
            {
                if (!isHtml)
                {
	                peSeite.down(40);
	                peSeite.put(0, 22,15,"Teilergebnisplan",2);
                }
                peSeite.put(0, pePlan[0]);
                peSeite.down(pePlan[0].getHeight() + 20);
            }
        }
        else if (hasTeilFinanzPlanProdukt && dataType.endsWith(SOURCEID_TEILFINANZPLANPRODUKT))
        {
            initializePage(false, true, 4, 
	    			node.getParent().getParent().getID().toString().substring(1,7), 
	    			node.getParent().getID().toString().substring(7,10), 
        			node.getParent().getData("Produkt"), 
	    			"Teilfinanzplan"
	    			);

            peSeite.put(0, peProduktKopf);
            peSeite.down(peProduktKopf.getHeight());

            fullPlanPosKopf = true;

            buildPlan(node, 1);
            if (pePlan[1].getHeight() -pePlanPosKopf[1].getHeight() >0)
            {
                if (!isHtml)
                {
	                peSeite.down(40);
	                peSeite.put(0, 22,15,"Teilfinanzplan",2);
	                peSeite.down(40);
	                peSeite.put(0, 22,11,"- Zahlungsübersicht -",2);
                }
                peSeite.put(0, pePlan[1]);
                peSeite.down(pePlan[1].getHeight() + 20);
            }
        }
        else if (hasTeilInvestPlanProdukt && dataType.endsWith(SOURCEID_TEILINVESTPLANPRODUKT))
        {
        	// This branch only writes titles. The investment tables themselves come from the child
        	// sections via print_PRODUKTDATENABSCHNITT, which draws them onto this page with
        	// printChilds before finalizePage.
        	initializePage(false, true, 4, 
	    			node.getParent().getParent().getID().toString().substring(1,7), 
	    			node.getParent().getID().toString().substring(7,10), 
        			node.getParent().getData("Produkt"), 
	    			"Investitionsmaßnahmen");

            peSeite.put(0, peProduktKopf);
            peSeite.down(peProduktKopf.getHeight());

            fullPlanPosKopf = true;

            if (!isHtml)
            {
	            peSeite.down(40);
	            peSeite.put(0, 22,15,"Teilfinanzplan",2);
	            peSeite.down(40);
	            peSeite.put(0, 22,11,"- Investitionsmaßnahmen -",2);
	            peSeite.down(40);
            }
        }
        else
        {
        	// Any other section, such as product data, uses the node ID from its third character
        	// on as both the button label and the printed title.
        	initializePage(false, true, 4, 
	    			node.getParent().getParent().getID().toString().substring(1,7), 
	    			node.getParent().getID().toString().substring(7,10), 
        			node.getParent().getData("Produkt"), 
	    			node.getID().toString().substring(2)
	    			);

            peSeite.put(0, peProduktKopf);
            peSeite.down(peProduktKopf.getHeight());
            peSeite.down(40);

            if (!isHtml)
            {
	            peSeite.put(0, 22,15,node.getID().toString().substring(2),2);
	            peSeite.down(40);
            }
        }
        // Children are placed before the page is closed, so their rows and tables share this page.
        // They break it themselves when they run out of space.
        printChilds(node);
        finalizePage();
    }
    
    /**
     * Draws one data section. Investment sections become a plan table with index 2. All other
     * sections get a section header and their rows, framed by vertical separators.
     */
    public void print_PRODUKTDATENABSCHNITT(B2InfoNode node) throws Exception
    {
        // Each investment plan is pulled up 40 to sit close to the previous block, and up another
        // 50 when it is not the first one after a header. The flag is then cleared, so only the
        // first table keeps the full caption block.
        if (hasTeilInvestPlanProdukt && investPattern.matcher(node.getID().toString()).matches())
        {
            buildPlan(node,2);
            peSeite.down(-40);
            if (!fullPlanPosKopf)
            {
                peSeite.down(-50);
            }
            peSeite.put(0, pePlan[2]);
            peSeite.down(pePlan[2].getHeight() + 60);
            fullPlanPosKopf = false;
        }
        else
        {
            // The section header is left out when the section's only child is a TF or TE row whose
            // Zusatz and Bemerkung are both blank after trimming. Such a row prints no text.
            boolean printKopf = true;
            if (node.getChildCount() == 1)
            {
                B2InfoNode childNode = node.getFirstChild();
                String dataType = childNode.getID().toString().substring(2,4);
                if ((dataType.equals("TF") || dataType.equals("TE")) &&
                    ((childNode.getData("Zusatz").toString().trim().length() == 0) &&
                     (childNode.getData("Bemerkung").toString().trim().length() == 0)))
                {
                    printKopf = false;
                }
            }
            if (printKopf)
            {
                buildProduktDatenKopf(node);
                // Estimates 42 units per child row. If header plus rows plus footer do not fit,
                // the page is closed first and the section starts on a new page below the repeated
                // product header.
                int height = node.getChildCount() * 42;
                if (checkVorschub(peSeite, peFuss.getHeight() + peProduktDatenKopf.getHeight()+height, 0))
                {
                    finalizePage();
                    initializePage(false, true, -1, null, null, null, null);
                    peSeite.put(0, peProduktKopf);
                    peSeite.down(peProduktKopf.getHeight());
                    peSeite.down(30);
                }
                peSeite.put(0, peProduktDatenKopf);
                peSeite.down(peProduktDatenKopf.getHeight());
                // The rows are placed by print_PRODUKTDATENZEILE, which may break the page itself
                // and repeat this section's header.
                printChilds(node);

                // Steps back 25 so the closing separators end at the last row and not at the gap
                // after it.
                peSeite.down(-25);
            }

            // Vertical separators at columns 0 and 8 to 20 are painted under the key "LINES" plus
            // the section ID, closing the section's frame on the current page.
            peSeite.setVPoint("LINES" + node.getID(), 0, 1, 1, 0, 0);
            peSeite.setVPoint("LINES" + node.getID(), 8, 1, 1, 1, 0);
            peSeite.setVPoint("LINES" + node.getID(), 10, 1, 1, 1, 0);
            peSeite.setVPoint("LINES" + node.getID(), 12, 1, 1, 1, 0);
            peSeite.setVPoint("LINES" + node.getID(), 14, 1, 1, 1, 0);
            peSeite.setVPoint("LINES" + node.getID(), 16, 1, 1, 1, 0);
            peSeite.setVPoint("LINES" + node.getID(), 18, 1, 1, 1, 0);
            peSeite.setVPoint("LINES" + node.getID(), 20, 1, 1, 1, 0);
            peSeite.paintBox("LINES" + node.getID());
            // Plain text sections (Erläuterungen, Bewirtschaftungsregeln and Maßnahmen unterhalb
            // der Wertgrenze) get no closing rule under the value columns. In HTML no rule is
            // drawn at all.
            if (!node.getID().toString().endsWith("Erläuterungen") && !node.getID().toString().endsWith("Bewirtschaftungsregeln") && !node.getID().toString().endsWith("Maßnahmen unterhalb der Wertgrenze"))
            {
                if (!isHtml)
                	putHLine(peSeite, 13, 4, 5);
            }
            peSeite.down(60);

            peSeite.put(0, 1,10,"",0); // Spacer
        }
    }

    /**
     * Adds one product data row. When the row plus footer no longer fits, the current section's
     * frame is closed and the row continues on a new page under both headers.
     */
    public void print_PRODUKTDATENZEILE(B2InfoNode node) throws Exception
    {
        buildProduktDatenZeile(node);

        if (checkVorschub(peSeite, peFuss.getHeight() + peProduktDatenZeile.getHeight(), 0))
        {
            // On a break the frame uses fewer separators (columns 0, 8, 10, 18 and 20) than the
            // normal section end, followed by a full-width bottom rule.
            peSeite.setVPoint("LINES" + node.getParent().getID(), 0, 1, 1, 0, 0);
            peSeite.setVPoint("LINES" + node.getParent().getID(), 8, 1, 1, 1, 0);
            peSeite.setVPoint("LINES" + node.getParent().getID(),10, 1, 1, 1, 0);
            peSeite.setVPoint("LINES" + node.getParent().getID(),18, 1, 1, 1, 0);
            peSeite.setVPoint("LINES" + node.getParent().getID(),20, 1, 1, 1, 0);
            peSeite.paintBox("LINES" + node.getParent().getID());

            putHLine(peSeite, 0, 21, 1);

            peSeite.down(60);

            peSeite.put(0, 1,10,"",0); // Spacer

            finalizePage();

            // The follow-up page repeats the product header and the section header. The section
            // header is still the one built for this row's parent, because buildProduktDatenKopf
            // ran before the children were printed.
            initializePage(false, true, -1, null, null, null, null);
            peSeite.put(0, peProduktKopf);
            peSeite.down(peProduktKopf.getHeight());

            peSeite.down(30);

            peSeite.put(0, peProduktDatenKopf);
            peSeite.down(peProduktDatenKopf.getHeight());
        }
            peSeite.put(0, peProduktDatenZeile);
            peSeite.down(peProduktDatenZeile.getHeight());
    }

    /**
     * Builds the grey header block with the area, group and product numbers and names, plus the
     * owner, the plan name and the logo in print. How many levels are shown depends on the length
     * of the node ID.
     */
    public void buildProduktKopf(B2InfoNode node) throws Exception
    {
        peProduktKopf.initialize();
        peProduktKopf.setVPoint("GREY", 0, 1, 3, 0, 0);
        peProduktKopf.setVPoint("GREY", 5, 1, 3, 1, 0);

        peProduktKopf.down(40);

        String prostu1=null, prostu2=null, prostu3=null;
        // The ID without its first character is read in groups of three characters. For example,
        // "123456789" gives area "123", group "456" and product "789", while a 6-character ID
        // shows only the first two levels.
        String id = node.getID().toString().substring(1);

        if (!isHtml)
        {
	        // Print only: the owner property on the right and the root's PLANBEZ in column 1.
	        peProduktKopf.put(3,1,13, properties.getProperty("owner", "")+ " ",1);
	        if (root.existField("PLANBEZ"))
	        	peProduktKopf.put(1,1,13, root.getData("PLANBEZ"),0);
	
	        if (id.length() >= 3)
	        {
	            prostu1 = id.substring(0,3);
	            String[] bez;
	            if (node.existField("Produktbereich"))
	                bez = getWrappedString(node.getData("Produktbereich"), colKopf[3], getFont(11), false);
	            else
	                bez = new String[]{"NOT DEFINED"};
	            peProduktKopf.put(1,1,11, prostu1, 1);
	            peProduktKopf.put(3,1,11, bez[0], 0);
	            for (int j=1;j<bez.length; j++)
	            {
	                peProduktKopf.down(30);
	                peProduktKopf.put(3,1,11, bez[j],0);
	            }
	        }
	        // The 40-unit steps between levels are taken even when a level is missing, so short
	        // IDs still leave room for the lower levels.
	        peProduktKopf.down(40);
	        if (id.length() >= 6)
	        {
	            prostu2 = id.substring(3,6);
	            String[] bez;
	            if (node.existField("Produktgruppe"))
	                bez = getWrappedString(node.getData("Produktgruppe"), colKopf[3], getFont(11), false);
	            else
	                bez = new String[]{"NOT DEFINED"};
	            peProduktKopf.put(1,1,11, prostu2, 1);
	            peProduktKopf.put(3,1,11, bez[0], 0);
	            for (int j=1;j<bez.length; j++)
	            {
	                peProduktKopf.down(30);
	                peProduktKopf.put(3,1,11, bez[j],0);
	            }
	        }
	        peProduktKopf.down(40);
	        if (id.length() >= 9)
	        {
	            prostu3 = id.substring(6,9);
	            String[] bez;
	            if (node.existField("Produkt"))
	                bez = getWrappedString(node.getData("Produkt"), colKopf[3], getFont(11), false);
	            else
	                bez = new String[]{"NOT DEFINED"};
	            peProduktKopf.put(1,1,11, prostu3, 1);
	            peProduktKopf.put(3,1,11, bez[0], 0);
	            for (int j=1;j<bez.length; j++)
	            {
	                peProduktKopf.down(30);
	                peProduktKopf.put(3,1,11, bez[j],0);
	            }
	        }
        }
        else
        {
            // The HTML variant prints no owner or plan name. Instead it puts a "Bereich: ",
            // "Gruppe: " or "Produkt: " label in front of each number.
            if (id.length() >= 3)
            {
                prostu1 = id.substring(0,3);
                String[] bez;
                if (node.existField("Produktbereich"))
                    bez = getWrappedString(node.getData("Produktbereich"), colKopf[3], getFont(11), false);
                else
                    bez = new String[]{"NOT DEFINED"};
                peProduktKopf.put(1,1,11, "Bereich: ", 0);
                peProduktKopf.put(1,1,11, prostu1, 1);
                peProduktKopf.put(3,1,11, bez[0], 0);
                for (int j=1;j<bez.length; j++)
                {
                    peProduktKopf.down(30);
                    peProduktKopf.put(3,1,11, bez[j],0);
                }
            }
            peProduktKopf.down(40);
            if (id.length() >= 6)
            {
                prostu2 = id.substring(3,6);
                String[] bez;
                if (node.existField("Produktgruppe"))
                    bez = getWrappedString(node.getData("Produktgruppe"), colKopf[3], getFont(11), false);
                else
                    bez = new String[]{"NOT DEFINED"};
                peProduktKopf.put(1,1,11, "Gruppe: ", 0);
                peProduktKopf.put(1,1,11, prostu2, 1);
                peProduktKopf.put(3,1,11, bez[0], 0);
                for (int j=1;j<bez.length; j++)
                {
                    peProduktKopf.down(30);
                    peProduktKopf.put(3,1,11, bez[j],0);
                }
            }
            peProduktKopf.down(40);
            if (id.length() >= 9)
            {
                prostu3 = id.substring(6,9);
                String[] bez;
                if (node.existField("Produkt"))
                    bez = getWrappedString(node.getData("Produkt"), colKopf[3], getFont(11), false);
                else
                    bez = new String[]{"NOT DEFINED"};
                peProduktKopf.put(1,1,11, "Produkt: ", 0);
                peProduktKopf.put(1,1,11, prostu3, 1);
                peProduktKopf.put(3,1,11, bez[0], 0);
                for (int j=1;j<bez.length; j++)
                {
                    peProduktKopf.down(30);
                    peProduktKopf.put(3,1,11, bez[j],0);
                }
            }
        }

        // The grey band between the vertical points set at the start is filled only now, after the
        // final height is known.
        peProduktKopf.down(25);

        peProduktKopf.put(1,1,10,"",0); // Spacer
        peProduktKopf.fillBox("GREY");
        
        // The logo is drawn from the top of the header at column 5, and the current vertical
        // position is restored afterwards so later content continues below the text.
        if (logoImage != null)
        {
	        int yPos = peProduktKopf.currentY;
	        peProduktKopf.setPosition(0);
	        peProduktKopf.put(5, 112, 140, logoImage);
	        peProduktKopf.setPosition(yPos);
        }

        putHLine(peProduktKopf, 0, 6, 1);
    }

    /**
     * Builds the responsibility and short description bands, the main box of the area or group,
     * and one box per organisation unit found in the node's fields. It breaks the page whenever
     * the next unit box would not fit.
     */
    public void buildProduktGruppe(B2InfoNode node) throws Exception
    {
        peProduktGruppe.initialize();

        // A null node leaves the element invisible and empty.
        peProduktGruppe.visible = (node != null);

        if (! peProduktGruppe.visible)
            return;

        peProduktGruppe.down(80);

        // Each vertical point pair is set before and again after the band title, which gives the
        // grey band its top and bottom edge.
        peProduktGruppe.setVPoint("GREY1", 0, 1, 3, 0, 0);
        peProduktGruppe.setVPoint("GREY1", 7, 1, 3, 1, 0);
        peProduktGruppe.down(30);
        peProduktGruppe.put(1,1,11,"Verantwortlich",0);
        peProduktGruppe.down(10);

        peProduktGruppe.setVPoint("GREY1", 0, 1, 3, 0, 0);
        peProduktGruppe.setVPoint("GREY1", 7, 1, 3, 1, 0);
        peProduktGruppe.fillBox("GREY1");

        String[] verantwortlich;
        // The text is wrapped with paragraph breaks kept, to the combined width of columns 1 to 6
        // as summed by B2Convert.sum.
        if (node.existField("Verantwortlich"))
            verantwortlich = getWrappedString(node.getData("Verantwortlich"), B2Convert.sum(peProduktGruppe.getColumns(),1,6), getFont(10), true);
        else
            verantwortlich = new String[]{"NOT DEFINED"};
        for (int i=0;i<verantwortlich.length;i++)
        {
            peProduktGruppe.down(30);
            peProduktGruppe.put(1,1,10,verantwortlich[i],0);
        }

        peProduktGruppe.down(40);
        peProduktGruppe.setVPoint("GREY2", 0, 1, 3, 0, 0);
        peProduktGruppe.setVPoint("GREY2", 7, 1, 3, 1, 0);
        peProduktGruppe.down(30);
        peProduktGruppe.put(1,1,11,"Kurzbeschreibung",0);
        peProduktGruppe.down(10);

        peProduktGruppe.setVPoint("GREY2", 0, 1, 3, 0, 0);
        peProduktGruppe.setVPoint("GREY2", 7, 1, 3, 1, 0);
        peProduktGruppe.fillBox("GREY2");

        String[] kurzBeschreibung;
        if (node.existField("Kurzbeschreibung"))
            kurzBeschreibung = getWrappedString(node.getData("Kurzbeschreibung"), B2Convert.sum(peProduktGruppe.getColumns(),1,6), getFont(10), true);
        else
            kurzBeschreibung = new String[]{"NOT DEFINED"};
        for (int i=0;i<kurzBeschreibung.length;i++)
        {
            peProduktGruppe.down(30);
            peProduktGruppe.put(1,1,10,kurzBeschreibung[i],0);
        }

        peProduktGruppe.down(80);

        String id = node.getID().toString().substring(1);

        // A node ID with at least six characters after its first one is a group, and its box shows
        // ID characters 4 to 6. Otherwise it is an area, and its box shows characters 1 to 3.
        if (id.length() >= 6)
        {
            if (node.existField("Produktgruppe") && node.existField("Verantwortlich"))
            {
                buildBox(node.getID().toString().substring(4,7), 
                        node.getData("Produktgruppe"),
                        node.getData("Verantwortlich"), false);
            }
        }
        else
        {
            if (node.existField("Produktbereich") && node.existField("Verantwortlich"))
            {
                buildBox(node.getID().toString().substring(1,4),
                        node.getData("Produktbereich"),
                        node.getData("Verantwortlich"), false);
            }
        }
        peProduktGruppe.put(2,peBox);
        peProduktGruppe.down(peBox.getHeight() - 20);

        // Opens the vertical connector line at column 3 that runs down beside the organisation
        // unit boxes.
        peProduktGruppe.setVPoint("LINE0", 3, 1, 3, 0, 0);
        // Groups the fields ending in _Kurzbeschreibung or _Zuständig by their first three
        // characters in a TreeMap, so the units print in key order. For example,
        // "A01_Kurzbeschreibung" and "A01_Zuständig" fill slots 0 and 1 of the entry "A01". A
        // missing half stays null, and buildBox then leaves it out.
        TreeMap orgMap = new TreeMap();

        Enumeration e = node.dataNames();
        while (e.hasMoreElements())
        {
            String key = e.nextElement().toString();
            if (key.endsWith("_Kurzbeschreibung") ||
                key.endsWith("_Zuständig"))
            {
                String orgKey = key.substring(0, 3);
                String[] orgData = (String[])orgMap.get(orgKey);
                if (orgData == null)
                {
                    orgData = new String[2];
                    orgMap.put(orgKey, orgData);
                }
                if (key.endsWith("_Kurzbeschreibung"))
                    orgData[0] = node.getData(key);
                else
                    orgData[1] = node.getData(key);
            }
        }

        peProduktGruppe.down(40);
        Iterator it = orgMap.keySet().iterator();
        while (it.hasNext())
        {
            peProduktGruppe.down(80);
            String key = it.next().toString();
            String[] value = (String[])orgMap.get(key);
            buildBox(key, value[0], value[1], true);
            // The space check reserves 150 units below a unit box, or only 70 after the last one,
            // because nothing follows it.
            int h = 150;
            if (orgMap.lastKey().equals(key))
                h = 70;

            // On a page break the connector line is closed, the part built so far is placed on the
            // current page and the page is closed. The new page starts with the product header, an
            // empty group element and a fresh connector start.
            if (checkVorschub(peSeite, peFuss.getHeight() + peProduktGruppe.getHeight() + peBox.getHeight() + h, 0))
            {
                peProduktGruppe.setVPoint("LINE0", 3, 1, 3, 0, 0);
                peProduktGruppe.paintBox("LINE0");
                peSeite.put(0, peProduktGruppe);
                peSeite.down(peProduktGruppe.getHeight());
                finalizePage();

                // neue Seite
                initializePage(false, true, -1, null, null, null, null);
                peSeite.put(0, peProduktKopf);
                peSeite.down(peProduktKopf.getHeight() + 80);
                peProduktGruppe.initialize();
                peProduktGruppe.setVPoint("LINE0", 3, 1, 3, 0, 0);
            }

            peProduktGruppe.put(3,peBox);

            // For the last unit the connector stops halfway down its box, at the same height as
            // that box's anchor stroke.
            if (orgMap.lastKey().equals(key))
            {
                peProduktGruppe.down(peBox.getHeight()/2 - 10);
                peProduktGruppe.setVPoint("LINE0", 3, 1, 3, 0, 0);
                peProduktGruppe.paintBox("LINE0");
                peProduktGruppe.down(peBox.getHeight()/2);
            }
            else
            {
                peProduktGruppe.down(peBox.getHeight());
            }
        }
    }

    /**
     * Draws one framed box with the number in column 2 and the wrapped texts in column 3. When
     * drawAnchorLine is set, it also draws a short horizontal stroke halfway up the box.
     */
    private void buildBox(String nr, String text1, String text2, boolean drawAnchorLine)
    {
        // The frame's vertical point key is derived from the number's hash code, so boxes with
        // different numbers use different keys. For example, "123" gives "48690".
        String box = "" + nr.hashCode();

        peBox.initialize();
        putHLine(peBox, 1, 3, 3);

        peBox.setVPoint(box, 1, 1, 3, 0, 0);
        peBox.setVPoint(box, 3, 1, 3, 1, 0);

        peBox.down(40);
        if (text1 != null)
        {
            // text1 is wrapped as one paragraph, and text2 keeps its line breaks. Either text is
            // left out when it is null.
            String[] s = getWrappedString(text1, peBox.getColumns()[3], getFont(10), false);
            peBox.put(2,1, 11, nr,  0);
            peBox.put(3,1, 10, s[0],  0);
            for (int i=1; i<s.length; i++)
            {
                peBox.down(30);
                peBox.put(3,1, 10, s[i],  0);
            }
            peBox.down(10);
        }
        if (text2 != null)
        {
            String[] s = getWrappedString(text2, peBox.getColumns()[3], getFont(10), true);
            for (int i=0; i<s.length; i++)
            {
                peBox.down(30);
                peBox.put(3,1, 10, s[i],  0);
            }
            peBox.down(10);
        }
        peBox.down(10);

        // The frame points are set again at the bottom and painted, so the frame spans all the
        // text placed above.
        peBox.setVPoint(box, 1, 1, 3, 0, 0);
        peBox.setVPoint(box, 3, 1, 3, 1, 0);
        peBox.paintBox(box);

        if (drawAnchorLine)
        {
            // Moves up half of the current height and draws a stroke in column 0. That leaves the
            // box's current position at half its drawn height.
            peBox.down(-peBox.currentY/2);
            putHLine(peBox, 0, 1, 3);
        }
    }

    /**
     * Builds the product description: Verantwortlich and Organisationseinheit side by side, then
     * five titled text bands.
     */
    public void buildProduktBeschreibung(B2InfoNode node) throws Exception
    {
        peProduktBeschreibung.initialize();

        peProduktBeschreibung.visible = (node != null);

        if (! peProduktBeschreibung.visible)
            return;

        peProduktBeschreibung.down(40);
        if (!isHtml)
        {
	        peProduktBeschreibung.put(0,7,15,"Produktbeschreibung",2);
	        peProduktBeschreibung.down(40);
        }

        // GREY1 covers columns 0 to 2 and GREY2 covers columns 4 to 7, giving two title bands on
        // one line.
        peProduktBeschreibung.setVPoint("GREY1", 0, 1, 3, 0, 0);
        peProduktBeschreibung.setVPoint("GREY1", 2, 1, 3, 1, 0);
        peProduktBeschreibung.setVPoint("GREY2", 4, 1, 3, 0, 0);
        peProduktBeschreibung.setVPoint("GREY2", 7, 1, 3, 1, 0);
        peProduktBeschreibung.down(30);
        peProduktBeschreibung.put(1,1,11,"Verantwortlich",0);
        peProduktBeschreibung.put(5,1,11,"Organisationseinheit",0);
        peProduktBeschreibung.down(10);

        peProduktBeschreibung.setVPoint("GREY1", 0, 1, 3, 0, 0);
        peProduktBeschreibung.setVPoint("GREY1", 2, 1, 3, 1, 0);
        peProduktBeschreibung.setVPoint("GREY2", 4, 1, 3, 0, 0);
        peProduktBeschreibung.setVPoint("GREY2", 7, 1, 3, 1, 0);
        peProduktBeschreibung.fillBox("GREY1");
        peProduktBeschreibung.fillBox("GREY2");

        // Both columns start at the same height. After the right column is written, the position
        // moves to whichever column ended lower. For example, 3 lines on the left and 1 on the
        // right continue below the third line.
        int yPos = peProduktBeschreibung.currentY;

        String[] verantwortlich;
        if (node.existField("Verantwortlich"))
            verantwortlich = getWrappedString(node.getData("Verantwortlich"), B2Convert.sum(this.colProduktGruppe,1,2), getFont(10), true);
        else
            verantwortlich = new String[]{"NOT DEFINED"};
        for (int i=0;i<verantwortlich.length;i++)
        {
            peProduktBeschreibung.down(30);
            peProduktBeschreibung.put(1,1,10,verantwortlich[i],0);
        }
        int yPos2 = peProduktBeschreibung.currentY;

        peProduktBeschreibung.setPosition(yPos);
        String[] organisationsEinheit;
        if (node.existField("Organisationseinheit"))
            organisationsEinheit = getWrappedString(node.getData("Organisationseinheit"), B2Convert.sum(this.colProduktGruppe,4,3), getFont(10), true);
        else
            organisationsEinheit = new String[]{"NOT DEFINED"};
        for (int i=0;i<organisationsEinheit.length;i++)
        {
            peProduktBeschreibung.down(30);
            peProduktBeschreibung.put(5,1,10,organisationsEinheit[i],0);
        }

        peProduktBeschreibung.setPosition(Math.max(yPos2, peProduktBeschreibung.currentY));
        peProduktBeschreibung.down(40);

        // Each category gets its own grey title band, with a key such as GREY00 or GREY01,
        // followed by its wrapped text or "NOT DEFINED" when the field is missing.
        String[] kat = new String[]{"Kurzbeschreibung","Auftragsgrundlage","Zielgruppe", "Ziele", "Leistungen"};

        for (int i=0; i<kat.length; i++)
        {
            peProduktBeschreibung.setVPoint("GREY0" + i, 0, 1, 3, 0, 0);
            peProduktBeschreibung.setVPoint("GREY0" + i, 7, 1, 3, 1, 0);
            peProduktBeschreibung.down(30);
            peProduktBeschreibung.put(1,1,11, kat[i],0);
            peProduktBeschreibung.down(10);

            peProduktBeschreibung.setVPoint("GREY0" + i, 0, 1, 3, 0, 0);
            peProduktBeschreibung.setVPoint("GREY0" + i, 7, 1, 3, 1, 0);
            peProduktBeschreibung.fillBox("GREY0" + i);

            String[] katDaten;
            if (node.existField(kat[i]))
                katDaten = getWrappedString(node.getData(kat[i]), B2Convert.sum(peProduktBeschreibung.getColumns(),1,6), getFont(10), true);
            else
                katDaten = new String[]{"NOT DEFINED"};

            for (int j=0;j<katDaten.length;j++)
            {
                peProduktBeschreibung.down(30);
                peProduktBeschreibung.put(1,1,10,katDaten[j],0);
            }
            peProduktBeschreibung.down(40);
        }
    }

    /**
     * Builds the header of a product data section. Numeric sections get the Ergebnis, Ansatz and
     * Planung captions with year labels taken from root fields; plain text sections get only a
     * frame and their title.
     */
    public void buildProduktDatenKopf(B2InfoNode node) throws Exception
    {
        // Characters 2 and 3 of the ID give the row type. ST, SB and SS sections show no Planung
        // columns.
        String dataType = node.getID().toString().substring(2,4);                                  
        peProduktDatenKopf.initialize();

        peProduktDatenKopf.setVPoint("GREY", 0, 1, 1, 0, 0);
        peProduktDatenKopf.setVPoint("GREY", 22, 1, 1, 1, 0);

        if (!node.getID().toString().endsWith("Erläuterungen") && !node.getID().toString().endsWith("Bewirtschaftungsregeln") && !node.getID().toString().endsWith("Maßnahmen unterhalb der Wertgrenze"))
        {
            putHLine(peProduktDatenKopf, 0, 23, 1);

            peProduktDatenKopf.setVPoint("LINES" + node.getID(), 0,  1, 1, 0, 0);
            peProduktDatenKopf.setVPoint("LINES" + node.getID(), 8,  1, 1, 1, 0);
            peProduktDatenKopf.setVPoint("LINES" + node.getID(), 10, 1, 1, 1, 0);
            // With three follow years an extra separator is drawn at column 14. This matches the
            // layout in which column 15 has zero width.
            if (root.getData("ANZFOL").equals("3"))
            	peProduktDatenKopf.setVPoint("LINES" + node.getID(), 14, 1, 1, 1, 0);
            peProduktDatenKopf.setVPoint("LINES" + node.getID(), 16, 1, 1, 1, 0);
            peProduktDatenKopf.setVPoint("LINES" + node.getID(), 22, 1, 1, 1, 0);

            peProduktDatenKopf.down(30);
            peProduktDatenKopf.put(9,1,11,"Ergebnis",2);
            peProduktDatenKopf.put(11,5,11,"Ansatz",2);
            if (!(dataType.equalsIgnoreCase("ST") || dataType.equalsIgnoreCase("SB") || dataType.equalsIgnoreCase("SS")))
	            peProduktDatenKopf.put(17,5,11,"Planung",2);
            peProduktDatenKopf.down(20);

            // In print, separate rules are drawn under each caption group; in HTML, one rule spans
            // from column 9 across 14 columns.
            if (!isHtml)
            {
            	putHLine(peProduktDatenKopf,  9, 5, 1);
            	putHLine(peProduktDatenKopf, 13, 4, 5);
	            if (!(dataType.equalsIgnoreCase("ST") || dataType.equalsIgnoreCase("SB") || dataType.equalsIgnoreCase("SS")))
	            	putHLine(peProduktDatenKopf, 17, 6, 1);
            }
            else
            	putHLine(peProduktDatenKopf, 9, 14, 1);

            peProduktDatenKopf.setVPoint("LINES" + node.getID(), 12, 1, 5, 1, 0);
            peProduktDatenKopf.setVPoint("LINES" + node.getID(), 14, 1, 5, 1, 0);
            peProduktDatenKopf.setVPoint("LINES" + node.getID(), 16, 1, 5, 1, 0);
            if (!(dataType.equalsIgnoreCase("ST") || dataType.equalsIgnoreCase("SB") || dataType.equalsIgnoreCase("SS")))
            {
	            peProduktDatenKopf.setVPoint("LINES" + node.getID(), 18, 1, 1, 1, 0);
	            peProduktDatenKopf.setVPoint("LINES" + node.getID(), 20, 1, 1, 1, 0);
            }

            peProduktDatenKopf.down(40);
            // The section title is the ID from its third character on, printed across seven
            // columns.
            peProduktDatenKopf.put(1,   7, 13, node.getID().toString().substring(2), 0);
            // Year captions come from the root's SPALTE fields. Each one is printed only if the
            // field exists.
            if (root.existField("SPALTE01"))
                peProduktDatenKopf.put(9,1,11,root.getData("SPALTE01"),2);
            if (root.existField("SPALTE02"))
                peProduktDatenKopf.put(11,1,11,root.getData("SPALTE02"),2);
            if (root.existField("SPALTE03"))
                peProduktDatenKopf.put(13,1,11,root.getData("SPALTE03"),2);
            if (root.existField("SPALTE04"))
                peProduktDatenKopf.put(15,1,11,root.getData("SPALTE04"),2);
            if (!(dataType.equalsIgnoreCase("ST") || dataType.equalsIgnoreCase("SB") || dataType.equalsIgnoreCase("SS")))
            {
	            if (root.existField("SPALTE07"))
	                peProduktDatenKopf.put(17,1,11,root.getData("SPALTE07"),2);
	            if (root.existField("SPALTE08"))
	                peProduktDatenKopf.put(19,1,11,root.getData("SPALTE08"),2);
	            if (root.existField("SPALTE09"))
	                peProduktDatenKopf.put(21,1,11,root.getData("SPALTE09"),2);
            }
        }
        else
        {
            // Plain text sections get only the outer frame and their title.
            putHLine(peProduktDatenKopf, 0, 23, 1);
            peProduktDatenKopf.setVPoint("LINES" + node.getID(), 0,  1, 1, 0, 0);
            peProduktDatenKopf.setVPoint("LINES" + node.getID(), 22,  1, 1, 1, 0);
            peProduktDatenKopf.down(60);
            peProduktDatenKopf.put(1, 7, 13,node.getID().toString().substring(2), 0);
        }

        peProduktDatenKopf.down(10);
        // HTML gets 10 more units of bottom space than print.
        if (isHtml)
            peProduktDatenKopf.down(10);
        
        // The grey band is set across columns 0 to 23 only at the end, so it covers the whole
        // header height.
        peProduktDatenKopf.setVPoint("GREY", 0, 1, 1, 0, 0);
        peProduktDatenKopf.setVPoint("GREY", 23, 1, 1, 1, 0);
        peProduktDatenKopf.fillBox("GREY");
        putHLine(peProduktDatenKopf, 0, 23, 1);
        peProduktDatenKopf.put(0, 1,10,"",0); // Spacer
    }

    /**
     * Builds one product data row, in a layout chosen by the row type in ID characters 2 and 3.
     * Types that are not listed produce an empty element.
     */
    public void buildProduktDatenZeile(B2InfoNode node) throws Exception
    {
    	String[] massnahme;
    	
        peProduktDatenZeile.initialize();
        String dataType = node.getID().toString().substring(2,4);

        // Numeric row types: the wrapped Text goes into column 1 and each existing value field
        // goes into its year column.
        if (dataType.equals("PM")||
        	dataType.equals("PK")||
			dataType.equals("SB")||
			dataType.equals("ST")||
			dataType.equals("SS"))
        {
            if (node.existField("Text"))
            {
                String[] zeilen = getWrappedString(node.getData("Text"), B2Convert.sum(peProduktDatenZeile.getColumns(), 1, 7), getFont(10), false);
                peProduktDatenZeile.put(1,7,10, zeilen[0], 0);
                if (node.existField("ErgVorvorjahr"))
                    peProduktDatenZeile.put(9,1,10, node.getData("ErgVorvorjahr"), 1);
                if (node.existField("PlanVorjahr"))
                    peProduktDatenZeile.put(11,1,10, node.getData("PlanVorjahr"), 1);
                if (node.existField("PlanAktJahr"))
                    peProduktDatenZeile.put(13,1,10, node.getData("PlanAktJahr"), 1);
                // With three follow years, follow years 1 to 3 go to columns 17, 19 and 21.
                // Otherwise year 1 goes to column 15 and years 2 to 4 go to columns 17 to 21. In
                // both cases ST, SB and SS rows are limited: in the three-year layout they get no
                // follow-year values at all, and in the other layout only year 1.
                if (root.getData("ANZFOL").equals("3"))
                {
                    if (!(dataType.equalsIgnoreCase("ST") || dataType.equalsIgnoreCase("SB") || dataType.equalsIgnoreCase("SS")))
                    {
                        if (node.existField("PlanFolgeJahr1"))
                            peProduktDatenZeile.put(17,1,10,node.getData("PlanFolgeJahr1"),1);
                        if (node.existField("PlanFolgeJahr2"))
                            peProduktDatenZeile.put(19,1,10,node.getData("PlanFolgeJahr2"),1);
                        if (node.existField("PlanFolgeJahr3"))
                            peProduktDatenZeile.put(21,1,10,node.getData("PlanFolgeJahr3"),1);
                    }
                }
                else
                {
                    if (node.existField("PlanFolgeJahr1"))
                        peProduktDatenZeile.put(15,1,10,node.getData("PlanFolgeJahr1"),1);
                    if (!(dataType.equalsIgnoreCase("ST") || dataType.equalsIgnoreCase("SB") || dataType.equalsIgnoreCase("SS")))
                    {
	                    if (node.existField("PlanFolgeJahr2"))
	                        peProduktDatenZeile.put(17,1,10,node.getData("PlanFolgeJahr2"),1);
	                    if (node.existField("PlanFolgeJahr3"))
	                        peProduktDatenZeile.put(19,1,10,node.getData("PlanFolgeJahr3"),1);
	                    if (node.existField("PlanFolgeJahr4"))
	                        peProduktDatenZeile.put(21,1,10,node.getData("PlanFolgeJahr4"),1);
                    }
                }
                // Continuation lines of the text follow below the first line, which carries the
                // values.
                for (int i=1;i<zeilen.length;i++)
                {
                    peProduktDatenZeile.down(30);
                    peProduktDatenZeile.put(1,7,10, zeilen[i], 0);
                }
            }
            else
            {
                // A row without Text still places an empty entry.
                peProduktDatenZeile.put(1,7,10,"",0);
            }
        }
        else if (dataType.equals("GE")||
                dataType.equals("GF")||
        		dataType.equals("TE")||
				dataType.equals("TF")||
				dataType.equals("PE")||
				dataType.equals("SE")||
				dataType.equals("BI")||
				dataType.equals("BF")||
				dataType.equals("EF")||
				dataType.equals("EI")||
				dataType.equals("BE")||
				dataType.equals("EE"))
        {
            // Zusatz is wrapped as one paragraph in font 11 to the width starting at column 1.
            // Bemerkung keeps its line breaks and uses the wider span from column 9.
            String[] zusatz = getWrappedString(node.getData("Zusatz"), B2Convert.sum(peProduktDatenZeile.getColumns(), 1, 7), getFont(11), false);
            String[] bemerkung = getWrappedString(node.getData("Bemerkung"), B2Convert.sum(peProduktDatenZeile.getColumns(), 9, 13), getFont(10), true);
            peProduktDatenZeile.put(1,7,11,zusatz[0],0);
            peProduktDatenZeile.put(9,11,10,bemerkung[0],0);
            // Runs to the longer of the two texts. For example, 1 Zusatz line and 3 Bemerkung
            // lines give two more steps that carry only Bemerkung text.
            for (int i=1;i<Math.max(zusatz.length, bemerkung.length);i++)
            {
                peProduktDatenZeile.down(30);
                if (i<zusatz.length)
                    peProduktDatenZeile.put(1,7,11,zusatz[i],0);
                if (i<bemerkung.length)
                    peProduktDatenZeile.put(9,11,10,bemerkung[i],0);
            }
        }
        else if (dataType.equals("MU"))
        {
        	// MU rows print the wrapped Maßnahme text, then one line per field matching muPattern.
        	massnahme = getWrappedString(node.getData("Maßnahme"), B2Convert.sum(peProduktDatenZeile.getColumns(), 1, 22), getFont(11), false);
        	peProduktDatenZeile.put(1, 7,11,massnahme[0],0);
        	for (int i=1;i<massnahme.length;i++)
            {
                peProduktDatenZeile.down(30);
                peProduktDatenZeile.put(1, 7,11,massnahme[i],0);
            }
        	
            // A TreeMap puts the matching fields in sorted order by name.
            TreeMap map = new TreeMap();
            Enumeration e = node.dataNames();
            while (e.hasMoreElements())
            {
                String name = e.nextElement().toString();
                if (muPattern.matcher(name).matches())
                    map.put(name, node.getData(name));
            }

            String key, data;
            String[] text;
            for (Iterator it=map.keySet().iterator(); it.hasNext(); )
            {
                key = it.next().toString();
                data = map.get(key).toString();

                peProduktDatenZeile.down(30);
                // The label is the field name without its first five characters. The value is
                // printed in column 9 with the euro sign appended.
                text = getWrappedString(key.substring(5), B2Convert.sum(peProduktDatenZeile.getColumns(),1,8),getFont(10), false);
                peProduktDatenZeile.put(1,7,10,text[0],0);
                for (int i=1; i<text.length; i++)
                {
                    peProduktDatenZeile.down(30);
                    peProduktDatenZeile.put(1,7,10,text[i],0);
                }

                peProduktDatenZeile.put(9,1,10, data + " \u20AC",1);
            }
            peProduktDatenZeile.down(30);
        }
        else
        {
            // keine Anzeige
        }
    }

    /**
     * Builds one overall plan page at HTML level 1, but only for the overall plan kinds whose data
     * is present. Both the finance and the result plan use plan index 0 and therefore
     * colGesamtPlan.
     */
    public void print_GESAMTPLAENE(B2InfoNode node) throws Exception
    {
        String dataType = node.getID().toString();
        if ((dataType.endsWith(SOURCEID_GESAMTFINANZPLAN) && hasGesamtFinanzPlan) ||
            (dataType.endsWith(SOURCEID_GESAMTERGEBNISPLAN) && hasGesamtErgebnisPlan))
        {
            if (dataType.endsWith(SOURCEID_GESAMTFINANZPLAN))
            	initializePage(false, true, 
            			1,
            			"", "", "", 
            			"Gesamtfinanzplan");
            else
            	initializePage(false, true, 1, 
            			"",
            			"",
            			"",
            			"Gesamtergebnisplan");
            fullPlanPosKopf = true;

            // The plan header block replaces the product header on these pages. buildPlan falls
            // back to it on follow-up pages when peProduktKopf has no height.
            buildPlanKopf(node);
            peSeite.put(0, pePlanKopf);
            peSeite.down(pePlanKopf.getHeight());

            fullPlanPosKopf = true;

            buildPlan(node, 0);
            peSeite.put(0, pePlan[0]);
            peSeite.down(pePlan[0].getHeight() + 20);

            printChilds(node);
            finalizePage();
        }
    }

    /**
     * Assembles a whole plan table for kind pi into pePlan[pi]. It breaks the page whenever the
     * next row would not fit, closing the table there and reopening it under repeated headers.
     */
    public void buildPlan(B2InfoNode node, int pi) throws Exception
    {
        pePlan[pi].initialize();

        // Erkennung, welche Planzeilen vorhanden sind und in die Liste lineNrList zu schreiben.
        ArrayList lineNrList = new ArrayList();
        // Checks line numbers 1 to 99. Each number can give a normal line (field nnBEZ) and a note
        // line (field nn-N-BEZ), and the note line is listed directly after the normal one.
        int idx=0;
        String lineNr = lineNumberFormatter.format(++idx);
        while (idx < 100)
        {
            if (node.existField(lineNr+"BEZ"))
                lineNrList.add(lineNr);

            if (node.existField(lineNr + "-N-BEZ"))
                lineNrList.add(lineNr + "-N-");
            lineNr = lineNumberFormatter.format(++idx);
        }

        // Without any plan line, pePlan[pi] stays freshly initialized with height 0. Callers test
        // that height before placing it.
        if (lineNrList.size() > 0) // Gibt es überhaupt was zu drucken???
        {
            buildPlanPosKopf(node, pi);
            // If the column header plus 40 and the footer no longer fit, the page is closed and
            // the table starts on a new page under the product header, with the full caption
            // block.
            if (checkVorschub(peSeite, peFuss.getHeight() + pePlanPosKopf[pi].getHeight() + 40, 0))
            {
                // der Kopf passt nicht mehr auf die aktuelle Seite
                fullPlanPosKopf=true;

                buildPlanPosKopf(node, pi);
                peSeite.put(0, pePlan[pi]);
                peSeite.down(pePlan[pi].getHeight());

                finalizePage();
                initializePage(false, true, -1, null, null, null, null);
                peSeite.put(0, peProduktKopf);
                peSeite.down(peProduktKopf.getHeight() + 20);

                pePlan[pi].initialize();
            }

            pePlan[pi].put(0,pePlanPosKopf[pi]);
            pePlan[pi].down(pePlanPosKopf[pi].getHeight());

            // A one-element array so buildPlanZeile can pass the "rule already drawn" state back
            // between rows.
            Boolean[] drawLine = new Boolean[1];
            drawLine[0] = Boolean.TRUE;

            // für jede Planzeile einen Ausdruck schreiben
            for (Iterator it=lineNrList.iterator(); it.hasNext(); )
            {
                lineNr = (String)it.next();
                buildPlanZeile(node, lineNr, drawLine, pi);
                // Checks whether the table built so far plus the next row still fits above the
                // footer.
                if (checkVorschub(peSeite, peFuss.getHeight() + pePlan[pi].getHeight() + pePlanZeile[pi].getHeight(), 0))
                {
                    // wir benötigen einen außerordentlichen Vorschub
                    pePlan[pi].down(-29);

                    // Pulls up 29 so the closing rule and separators end at the last row, then
                    // paints separators at columns 0 and 8 to 30.
                    putHLine(pePlan[pi], 13, 8, 5);

                    pePlan[pi].setVPoint("LINES", 0, 1, 1, 0, 0);
                    pePlan[pi].setVPoint("LINES", 8, 1, 1, 1, 0);
                    pePlan[pi].setVPoint("LINES",10, 1, 1, 1, 0);
                    pePlan[pi].setVPoint("LINES",12, 1, 5, 1, 0);
                    pePlan[pi].setVPoint("LINES",14, 1, 5, 1, 0);
                    pePlan[pi].setVPoint("LINES",16, 1, 5, 1, 0);
                    pePlan[pi].setVPoint("LINES",18, 1, 1, 1, 0);
                    pePlan[pi].setVPoint("LINES",20, 1, 1, 1, 0);
                    pePlan[pi].setVPoint("LINES",22, 1, 1, 1, 0);
                    pePlan[pi].setVPoint("LINES",24, 1, 1, 1, 0);
                    pePlan[pi].setVPoint("LINES",26, 1, 1, 1, 0);
                    pePlan[pi].setVPoint("LINES",28, 1, 1, 1, 0);
                    pePlan[pi].setVPoint("LINES",30, 1, 1, 1, 0);
                    pePlan[pi].paintBox("LINES");

                    // Investment tables are pulled up 90 on the page before being placed, and they
                    // always continue under the product header.
                    if (pi==2)
                    {
                        peSeite.down(-90);
                        peSeite.put(0, pePlan[pi]);
                        peSeite.down(pePlan[pi].getHeight());

                        // next page
                        finalizePage();
                        initializePage(false, true, -1, null, null, null, null);
                        peSeite.put(0, peProduktKopf);
                        peSeite.down(peProduktKopf.getHeight());
                    }
                    else
                    {
                        peSeite.put(0, pePlan[pi]);
                        peSeite.down(pePlan[pi].getHeight());

                        // next page
                        finalizePage();
                        initializePage(false, true, -1, null, null, null, null);
                        // Other plans continue under the product header if one was built, and
                        // otherwise under the overall plan header.
                        if (peProduktKopf.getHeight() > 0)
                        {
	                        peSeite.put(0, peProduktKopf);
	                        peSeite.down(peProduktKopf.getHeight());
                        }
                        else
                        {
	                        peSeite.put(0, pePlanKopf);
	                        peSeite.down(pePlanKopf.getHeight());
                        }
                    }

                    // The table restarts empty on the new page with the full column header, and
                    // the first row is no longer preceded by a rule.
                    pePlan[pi].initialize();

                    fullPlanPosKopf = true;

                    buildPlanPosKopf(node, pi);

                    pePlan[pi].put(0,pePlanPosKopf[pi]);
                    pePlan[pi].down(pePlanPosKopf[pi].getHeight());

                    drawLine[0] = Boolean.TRUE;
                }
                pePlan[pi].put(0,pePlanZeile[pi]);
                pePlan[pi].down(pePlanZeile[pi].getHeight());
            }

            // Steps back over the spacing after the last row so the closing rule and separators
            // sit directly below it.
            pePlan[pi].down(-34);
            if (!isHtml)
            {
	            pePlan[pi].down(5);
	            if (pi != 2)
	            {
	                putHLine(pePlan[pi], 13, 8, 5);
	            }
	            else
	            {
	                // Investitionsmaßnahmen
	                B2InfoNode nextNode = node.getNextSibling();
	                // An investment table followed by a sibling whose ID starts with "00" gets no
	                // closing rule under the value columns.
	                if (nextNode != null && nextNode.getID().toString().startsWith("00"))
	                {
	                    // nichts mehr machen
	                }
	                else
	                    putHLine(pePlan[pi], 13, 8, 5);
	            }
	            pePlan[pi].down(-5);
            }

            pePlan[pi].down(4);

            pePlan[pi].setVPoint("LINES", 0, 1, 1, 0, 0);
            pePlan[pi].setVPoint("LINES", 8, 1, 1, 1, 0);
            pePlan[pi].setVPoint("LINES",10, 1, 1, 1, 0);
            pePlan[pi].setVPoint("LINES",12, 1, 5, 1, 0);
            pePlan[pi].setVPoint("LINES",14, 1, 5, 1, 0);
            pePlan[pi].setVPoint("LINES",16, 1, 5, 1, 0);
            pePlan[pi].setVPoint("LINES",18, 1, 1, 1, 0);
            pePlan[pi].setVPoint("LINES",20, 1, 1, 1, 0);
            pePlan[pi].setVPoint("LINES",22, 1, 1, 1, 0);
            pePlan[pi].setVPoint("LINES",24, 1, 1, 1, 0);
            pePlan[pi].setVPoint("LINES",26, 1, 1, 1, 0);
            pePlan[pi].setVPoint("LINES",28, 1, 1, 1, 0);
            pePlan[pi].setVPoint("LINES",30, 1, 1, 1, 0);
            // In HTML the separators are painted 12 units higher and the position is restored
            // afterwards, matching the shift used by putHLine.
            if (isHtml)
            	pePlan[pi].down(-12);
            pePlan[pi].paintBox("LINES");
            if (isHtml)
            	pePlan[pi].down(12);
        }
    }

    /**
     * Builds the grey overall plan header: owner, the root's PLANBEZ, the node's LISTBEZ title and
     * the optional logo.
     */
    public void buildPlanKopf(B2InfoNode node) throws Exception
    {
        pePlanKopf.initialize();

        pePlanKopf.setVPoint("GREY", 0, 1, 3, 0, 0);
        pePlanKopf.setVPoint("GREY", 5, 1, 3, 1, 0);

        pePlanKopf.down(40);

        pePlanKopf.put(3, 1,13, properties.getProperty("owner", "") + " ", 1);
        pePlanKopf.put(1, 1,13,root.getData("PLANBEZ"), 0);

        pePlanKopf.put(1, 1,10,"",0); // Spacer

        pePlanKopf.down(85);

        pePlanKopf.put(0, 6, 15,node.getData("LISTBEZ"), 2);

        pePlanKopf.down(20);

        pePlanKopf.put(1, 1,10,"",0); // Spacer

        pePlanKopf.fillBox("GREY");
        if (logoImage != null)
        {
	        int yPos = pePlanKopf.currentY;
	        pePlanKopf.setPosition(0);
	        // The logo is placed from the top of the header at column 5, and the previous vertical
	        // position is restored afterwards.
	        pePlanKopf.put(5, 112, 140, logoImage);
	        pePlanKopf.setPosition(yPos);
        }
        putHLine(pePlanKopf, 0, 7, 1);
    }

    /**
     * Builds the column header of a plan table. With fullPlanPosKopf it prints the "Alle Beträge
     * in Euro" line, captions and year labels; without it, only the vertical separators.
     * Investment tables also get a caption band.
     */
    public void buildPlanPosKopf(B2InfoNode node, int pi) throws Exception
    {
        pePlanPosKopf[pi].initialize();

        {
        	if (fullPlanPosKopf)
        	{
	            pePlanPosKopf[pi].down(40);
       			pePlanPosKopf[pi].put(0,31,10,"Alle Beträge in Euro",1);

       			pePlanPosKopf[pi].down(10);
        	}

            putHLine(pePlanPosKopf[pi], 0, 31, 1);
          // 31 Breite der Spaltendefintion
            pePlanPosKopf[pi].setVPoint("GREY", 0, 1, 1, 0, 0);

            pePlanPosKopf[pi].setVPoint("LINES", 0, 1, 1, 0, 0);
            pePlanPosKopf[pi].setVPoint("LINES", 8, 1, 1, 1, 0);
            pePlanPosKopf[pi].setVPoint("LINES",10, 1, 1, 1, 0);
            // With three follow years, separators at columns 14 and 18 are added, because the
            // layout differs there.
            if (root.getData("ANZFOL").equals("3"))
            	pePlanPosKopf[pi].setVPoint("LINES",14, 1, 1, 1, 0);
            pePlanPosKopf[pi].setVPoint("LINES",16, 1, 1, 1, 0);
            if (root.getData("ANZFOL").equals("3"))
            	pePlanPosKopf[pi].setVPoint("LINES",18, 1, 1, 1, 0);
            pePlanPosKopf[pi].setVPoint("LINES",20, 1, 1, 1, 0);

            pePlanPosKopf[pi].setVPoint("LINES",26, 1, 1, 1, 0);
            pePlanPosKopf[pi].setVPoint("LINES",28, 1, 1, 1, 0);
            pePlanPosKopf[pi].setVPoint("LINES",30, 1, 1, 1, 0);

            pePlanPosKopf[pi].setVPoint("GREY", 31, 1, 1, 0, 0);

            // The full block stacks two caption lines above the year labels taken from the root's
            // SPALTE01 to SPALTE09, then a grey fill and a rule across all 31 columns.
            if (fullPlanPosKopf)
            {
	            pePlanPosKopf[pi].down(30);
	            pePlanPosKopf[pi].put(9, 1,11,"Ergebnis",2);
	            pePlanPosKopf[pi].put(11,5,11,"Ansatz",2);
	            pePlanPosKopf[pi].put(17,3,11,"VE",2);
	            pePlanPosKopf[pi].put(21,5,11,"Planung",2);
	            pePlanPosKopf[pi].put(27,1,11,"Bisher",2);
	            pePlanPosKopf[pi].put(29,1,11,"Gesamt-",2);
	            pePlanPosKopf[pi].down(20);

	            putHLine(pePlanPosKopf[pi],  9, 4, 1);
	            putHLine(pePlanPosKopf[pi], 13, 8, 5);
	            putHLine(pePlanPosKopf[pi], 21, 6, 1);

	            pePlanPosKopf[pi].setVPoint("LINES",12, 1, 5, 1, 0);
	            pePlanPosKopf[pi].setVPoint("LINES",14, 1, 5, 1, 0);
	            pePlanPosKopf[pi].setVPoint("LINES",16, 1, 5, 1, 0);
	            pePlanPosKopf[pi].setVPoint("LINES",18, 1, 5, 1, 0);
	            pePlanPosKopf[pi].setVPoint("LINES",20, 1, 5, 1, 0);
	            pePlanPosKopf[pi].setVPoint("LINES",22, 1, 1, 1, 0);
	            pePlanPosKopf[pi].setVPoint("LINES",24, 1, 1, 1, 0);

	            pePlanPosKopf[pi].down(10);

	            pePlanPosKopf[pi].put(27, 1,11,"bereit-",2);
	            pePlanPosKopf[pi].put(29, 1,11,"ein-/aus-",2);
	            pePlanPosKopf[pi].down(30);

	            // Investment plan nodes take their caption from the parent node, and other plans
	            // from the node itself.
	            if (pi==2)
	            {
	                if (node.getParent().existField("Caption"))
	                    pePlanPosKopf[pi].put(1, 7,11,node.getParent().getData("Caption"),2);
	            }
	            else
	            {
	                if (node.existField("Caption"))
	                    pePlanPosKopf[pi].put(1, 7,11,node.getData("Caption"),2);
	            }
	
	            if (root.existField("SPALTE01"))
	                pePlanPosKopf[pi].put(9,1,11,root.getData("SPALTE01"),2);
	            if (root.existField("SPALTE02"))
	                pePlanPosKopf[pi].put(11,1,11,root.getData("SPALTE02"),2);
	            if (root.existField("SPALTE03"))
	                pePlanPosKopf[pi].put(13,1,11,root.getData("SPALTE03"),2);
	            if (root.existField("SPALTE04"))
	                pePlanPosKopf[pi].put(15,1,11,root.getData("SPALTE04"),2);
	            if (root.existField("SPALTE05"))
	                pePlanPosKopf[pi].put(17,1,11,root.getData("SPALTE05"),2);
	            if (root.existField("SPALTE06"))
	                pePlanPosKopf[pi].put(19,1,11,root.getData("SPALTE06"),2);
	            if (root.existField("SPALTE07"))
	                pePlanPosKopf[pi].put(21,1,11,root.getData("SPALTE07"),2);
	            if (root.existField("SPALTE08"))
	                pePlanPosKopf[pi].put(23,1,11,root.getData("SPALTE08"),2);
	            if (root.existField("SPALTE09"))
	                pePlanPosKopf[pi].put(25,1,11,root.getData("SPALTE09"),2);
	            pePlanPosKopf[pi].put(27, 1,11,"gestellt",2);
	            pePlanPosKopf[pi].put(29, 1,11,"zahlungen",2);
	            pePlanPosKopf[pi].down(10);
	
				pePlanPosKopf[pi].setVPoint("GREY", 0, 1, 1, 0, 0);
	            pePlanPosKopf[pi].setVPoint("GREY",31, 1, 1, 0, 0);
	            pePlanPosKopf[pi].fillBox("GREY");
	            putHLine(pePlanPosKopf[pi], 0, 31, 1);
            }
            else
            {
	            pePlanPosKopf[pi].setVPoint("LINES",12, 1, 5, 1, 0);
	            pePlanPosKopf[pi].setVPoint("LINES",14, 1, 5, 1, 0);
	            pePlanPosKopf[pi].setVPoint("LINES",16, 1, 5, 1, 0);
	            pePlanPosKopf[pi].setVPoint("LINES",18, 1, 5, 1, 0);
	            pePlanPosKopf[pi].setVPoint("LINES",20, 1, 5, 1, 0);
	            pePlanPosKopf[pi].setVPoint("LINES",22, 1, 1, 1, 0);
	            pePlanPosKopf[pi].setVPoint("LINES",24, 1, 1, 1, 0);
            }
        }
        
        // Investment tables always get a grey band naming the measure, whether or not the full
        // header was printed.
        if (pi==2)
        {
        	 {
	            pePlanPosKopf[pi].setVPoint("GREY2", 0, 1, 1, 0, 0);
	            pePlanPosKopf[pi].setVPoint("GREY2", 9, 1, 1, 0, 0);
           	 }

            pePlanPosKopf[pi].down(40);
            String caption;

            // The ID "0099999999" gets a fixed caption. Any other ID is captioned with its ASL,
            // AUFNUM and BEZ fields joined by spaces.
            if (node.getID().toString().equals("0099999999"))
                caption="Investition unterhalb der festgesetzten Wertgrenze";
            else
                caption = node.getData("ASL") + " "+
                    node.getData("AUFNUM") +  " " + 
                    node.getData("BEZ");
            String[] zeilen = getWrappedString(caption,B2Convert.sum(pePlanPosKopf[pi].getColumns(), 1, 7), getFont(11), false);
            pePlanPosKopf[pi].put(1, 7,11, zeilen[0], 0);
            
            for (int i=1;i<zeilen.length;i++)
            {
                pePlanPosKopf[pi].down(30);
                pePlanPosKopf[pi].put(1,7,11,zeilen[i], 0);
            }            	
            pePlanPosKopf[pi].down(20);
            {
	            pePlanPosKopf[pi].setVPoint("GREY2", 0, 1, 1, 0, 0);
	            pePlanPosKopf[pi].setVPoint("GREY2", 9, 1, 1, 0, 0);
	            pePlanPosKopf[pi].fillBox("GREY2");
	            putHLine(pePlanPosKopf[pi], 0, 31, 1);
            }
        }
        pePlanPosKopf[pi].put(0,1,10,"",0); // Spacer
    }

    /**
     * Builds one plan row for the given line number into pePlanZeile[pi]. The row holds the
     * number, sign, wrapped label, eleven value columns and optional extra label lines, plus
     * separating rules around sum lines.
     */
    public void buildPlanZeile(B2InfoNode node, String lineNr, Boolean[] drawLine, int pi) throws Exception
    {
        pePlanZeile[pi].initialize();

        String bez, sign, bez2, bez3, spalte01, spalte02, spalte03, spalte04, spalte05, spalte06, spalte07, spalte08, spalte09, spalte10, spalte11;

        // An investment row is left empty when every existing value field from 01 to 11 is
        // numerically zero. For example, values 0, 0 and 5 keep the row.
        if (pi==2)
        {
            // Investitionen
            boolean allZero = true;
            for (int i=1; i<12; i++)
            {
                String fieldName = lineNr+"SPALTE"+lineNumberFormatter.format(i);
                if (node.existField(fieldName))
                {
                    B2DataElementNumericItem item = (B2DataElementNumericItem)node.getItem(fieldName);
                    if (!item.isContentZero())
                    {
                        allZero = false;
                        break;
                    }
                }
            }
            if (allZero)
                return;
        }

        // BEZeichnung einlesen: steht im ersten Zeichen ein Vorzeichen, wird es separat ausgedruckt
        bez = node.getData(lineNr+"BEZ");
        // A leading "+", "-" or "=" is printed separately, and the label then starts two
        // characters later. For example, "= Summe" gives the sign "=" and the label "Summe". The
        // BEZ value must have at least one character.
        sign = bez.substring(0,1);
        if (sign.equals("+") || sign.equals("-") || sign.equals("="))
        {
            bez = bez.substring(2);
        }
        else
        {
            sign = "";
        }

        if (node.existField(lineNr+"BEZ2"))
            bez2 = node.getData(lineNr + "BEZ2");
        else
            bez2 = "";

        if (node.existField(lineNr+"BEZ3"))
            bez3 = node.getData(lineNr + "BEZ3");
        else
            bez3 = "";

        spalte01 = node.getData(lineNr+"SPALTE01");
        spalte02 = node.getData(lineNr+"SPALTE02");
        spalte03 = node.getData(lineNr+"SPALTE03");
        // Values 04, 05, 06, 10 and 11 may be missing and then print as blank. Values 01 to 03 and
        // 07 to 09 are read without a check.
        spalte04 = node.existField(lineNr+"SPALTE04") ? node.getData(lineNr+"SPALTE04") : "";
        spalte05 = node.existField(lineNr+"SPALTE05") ? node.getData(lineNr+"SPALTE05") : "";
        spalte06 = node.existField(lineNr+"SPALTE06") ? node.getData(lineNr+"SPALTE06") : "";
        spalte07 = node.getData(lineNr+"SPALTE07");
        spalte08 = node.getData(lineNr+"SPALTE08");
        spalte09 = node.getData(lineNr+"SPALTE09");
        spalte10 = node.existField(lineNr+"SPALTE10") ? node.getData(lineNr+"SPALTE10") : "";
        spalte11 = node.existField(lineNr+"SPALTE11") ? node.getData(lineNr+"SPALTE11") : "";

        int fontNr = 10;
        // Sum lines use font 11 and get a rule above them, unless the previous row already drew
        // one. Any non-sum row re-arms that rule.
        if (sign.equals("="))
        {
            fontNr = 11;
            if (drawLine[0].booleanValue())
            {
                pePlanZeile[pi].down(-30);
                putHLine(pePlanZeile[pi], 0, 31, 3);
                pePlanZeile[pi].down(30);
            }
        }
        else
            drawLine[0] = Boolean.TRUE;

        // The label is wrapped to the width starting at column 3 as summed by B2Convert.sum. Only
        // the first line shares the row with the values.
        String[] zeilen = B2Utils.getWrappedString(bez, B2Convert.sum(pePlanZeile[pi].getColumns(), 3, 5),getFont(fontNr));

        // Note lines (suffix -N-) print only their label in column 5, with no number, sign or
        // values.
        if (lineNr.endsWith("-N-"))
            pePlanZeile[pi].put(5,1,fontNr,zeilen[0],0);
        else
        {
            pePlanZeile[pi].put( 1,1, fontNr,lineNr,0);
            pePlanZeile[pi].put( 3,1,fontNr,sign,2);
            pePlanZeile[pi].put( 5,1,fontNr,zeilen[0],0);
            pePlanZeile[pi].put( 9,1,fontNr,spalte01,1);
            pePlanZeile[pi].put(11,1,fontNr,spalte02,1);
            pePlanZeile[pi].put(13,1,fontNr,spalte03,1);
            pePlanZeile[pi].put(15,1,fontNr,spalte04,1);
            pePlanZeile[pi].put(17,1,fontNr,spalte05,1);
            pePlanZeile[pi].put(19,1,fontNr,spalte06,1);
            pePlanZeile[pi].put(21,1,fontNr,spalte07,1);
            pePlanZeile[pi].put(23,1,fontNr,spalte08,1);
            pePlanZeile[pi].put(25,1,fontNr,spalte09,1);
            pePlanZeile[pi].put(27,1,fontNr,spalte10,1);
            pePlanZeile[pi].put(29,1,fontNr,spalte11,1);
        }

        for (int i=1;i<zeilen.length;i++)
        {
            pePlanZeile[pi].down(30);
            pePlanZeile[pi].put(5,1, fontNr,zeilen[i],0);
        }

        pePlanZeile[pi].down(30);

        // An extra label containing "(" is always printed in font 10, even on sum rows.
        if (bez2.length() > 0)
        {
            if (bez2.indexOf("(") != -1)
                pePlanZeile[pi].put(5, 1,10, bez2,0);
            else
                pePlanZeile[pi].put(5,1,fontNr,bez2,0);
            pePlanZeile[pi].down(30);
        }

        if (bez3.length() > 0)
        {
            if (bez3.indexOf("(") != -1)
                pePlanZeile[pi].put(5, 1,10,bez3,0);
            else
                pePlanZeile[pi].put(5,1,fontNr,bez3,0);
            pePlanZeile[pi].down(30);
        }

        // Sum lines and note lines end with a rule and clear drawLine, so an immediately following
        // sum line does not draw a second rule.
        if (sign.equals("=") || lineNr.endsWith("-N-"))
        {
            pePlanZeile[pi].down(-20);
            putHLine(pePlanZeile[pi], 0, 31, 3);
            drawLine[0] = Boolean.FALSE;
        }
    }
    
    /**
     * Builds the footer, with a separator and the page number placeholder when page numbers are
     * enabled. Both variants move down 60 before placing their text.
     */
    public void buildFuss(B2InfoNode node) throws Exception
    {
        peFuss.initialize();

        peFuss.visible = (node != null && withPageNr);

        if (peFuss.visible)
        {
            peFuss.down(20);
            putHLine(peFuss, 0, 1, 3);
            peFuss.down(40);
            peFuss.put(0,1,10,pageNr, 2, 0);
        }
        else
        {
            peFuss.down(60);
            peFuss.put(0,1,10,"", 2, 0);
        }
    }

    /**
     * Initialisieren des peSeite PaperElements
     * @param insertBlankPage zusätzliche weiße Seite
     * @param odd Seitenorientierung
     * @param htmlLevel HTML-Level
     * @param htmlParent ID der Parent-Node
     * @param htmlNode ID dieser Node
     * @param htmlCbxText ComboBox-Text
     * @param htmlButton text-Button
     */
    public void initializePage(boolean insertBlankPage, boolean odd, int htmlLevel, String htmlParent, String htmlNode, String htmlCbxText, String htmlButton) throws Exception
    {
        // Starts a fresh page in peSeite. In HTML it sets the navigation data and reserves 300
        // units at the top for the navigation bar. Level -1 with null keys is used for follow-up
        // pages of a broken section.
        peSeite.initialize();
        if (insertBlankPage)
            insertBlankPage(odd, true);

        if (isHtml)
        {
            peSeite.setHtmlData(
                    htmlLevel,
                    htmlParent,
                    htmlNode,
                    htmlCbxText,
                    htmlButton);
            peSeite.down(300); // Platz für die Navigationsleiste
        }
    }

    /**
     * Beenden der Seite und Füllen des Seitenpuffers.
     * @throws Exception
     */
    public void finalizePage() throws Exception
    {
        // Moves down by the usable height minus the content and footer heights, so the footer
        // lands at the bottom. For example, 2700 - 1500 - 100 moves down 1100. The page is then
        // handed to collectPage.
        peSeite.put(0, 1,10,"",0); // Spacer
        peSeite.down(getNutzHoehe() - peSeite.getHeight() - peFuss.getHeight());
        if (peFuss.visible)
            peSeite.put(0,peFuss);
        collectPage(peSeite);
    }

    @Override
    public int getPapierBreite()
    {
        // HTML returns the fixed width from preparePrint. Print subtracts both margins from the
        // paper width, for example 250 with the default margins of 150 and 100.
        if (isHtml)
            return papierBreite;
        else
            return super.getPapierBreite() - getRandLinks() - getRandRechts();
    }

    @Override
    public int getRandOben()
    {
        if (isHtml)
            return super.getRandOben();
        // A missing or non-numeric RandOben property makes Integer.parseInt throw, and the margin
        // then falls back to 100. The other three margins follow the same pattern.
        try
        {
            return Integer.parseInt(properties.getProperty("RandOben"));
        }
        catch(Exception e)
        {
            return 100;
        }
    }

    @Override
    public int getRandUnten()
    {
        if (isHtml)
            return super.getRandUnten();
        try
        {
            return Integer.parseInt(properties.getProperty("RandUnten"));
        }
        catch(Exception e)
        {
            return 0;
        }
    }

    @Override
    public int getRandLinks()
    {
        if (isHtml)
            return super.getRandLinks();
        try
        {
            return Integer.parseInt(properties.getProperty("RandLinks"));
        }
        catch(Exception e)
        {
            return 150;
        }
    }

    @Override
    public int getRandRechts()
    {
        if (isHtml)
            return super.getRandRechts();
        try
        {
            return Integer.parseInt(properties.getProperty("RandRechts"));
        }
        catch(Exception e)
        {
            return 100;
        }
    }

    /**
     * Converts the fixed leading plan columns to the width of the HTML side frame. For example,
     * 10+30+20+20+10+30+10+400+10 = 540 gives 540 / 2.54 = 212.6, rounded to 213.
     */
    public int getHtmlWidth()
    {
        int sum = 0;
        for (int i=0;i<fixedCols01[0].length;i++)
        {
            if (fixedCols01[0][i])
                sum += this.colGesamtPlan[i];
        }
        return (int)Math.round(sum / 2.54);
    }

    /**
     * Hängt eine Leerseite an das Dokument an, wenn die aktuelle Seitenzahl
     * nicht zur gewünschten Seitenlage passt; der Seitenfuß wird nur mit
     * withFooter gesetzt.
     * Für den HTML-Export wird nichts getan.
     *
     * @param odd Seitenorientierung des abschließenden Dokumentes
     * @param withFooter mit oder ohne Seitenfuß
     */
    private void insertBlankPage(boolean odd, boolean withFooter)
    {
    	// In print only, it closes the current page when the page parity does not match the
    	// requested side (odd or even). The footer is added first if it is requested and visible.
    	// peSeite is then reset.
    	if (!isHtml && 
    		((!odd && pageNumber % 2 != 0) ||
    		 (odd && pageNumber % 2 == 0)))
    	{
	        if (withFooter && peFuss.visible)
	        {
	            peSeite.put(0, 1,10,"",0); // Spacer
	            peSeite.down(getNutzHoehe() - peSeite.getHeight() - peFuss.getHeight());
	            peSeite.put(0,peFuss);
	        }
	
	        collectPage(peSeite);
	
	        peSeite.initialize();
    	}
    }

    /**
     * Wraps text to maxLen in font f. With mitAbsatz each line break starts a new paragraph;
     * without it, line breaks become spaces. Each pair of whitespace characters is then replaced
     * by one space, so three spaces become two.
     */
    private String[] getWrappedString(String s, int maxLen, Font f, boolean mitAbsatz)
    {
        ArrayList resultArray = new ArrayList();
        String[] lines = null;
        if (mitAbsatz)
            lines = s.split("\\n");
        else
        {
            lines = new String[1];
            lines[0] = s.replaceAll("\\n", " ");
        }
        String[] split;
        for (int l=0; l<lines.length;l++)
        {
            split = B2Utils.getWrappedString(lines[l], maxLen, f);
            for (int i=0; i<split.length; i++)
                resultArray.add(split[i].replaceAll("\\s\\s", " "));
        }
        return (String[])resultArray.toArray(new String[0]);
    }
    
    /**
     * The three grey band classes get the same background colour. Pages listed in noFixedAreaPage
     * also move the floating data div up, by 115 units for Beschreibung and 200 otherwise, scaled
     * by B2Draw.htmlSizeFactor.
     */
    @Override
    protected void addStyleTags(B2FileOutputStream oStream, B2PaperElement paperElement) throws Exception
    {
        oStream.schreibe("span.GREY {");
        oStream.schreibe("  background-color: rgb(231,231,231);");
        oStream.schreibe("}");
        oStream.schreibe("span.GREY1 {");
        oStream.schreibe("  background-color: rgb(231,231,231);");
        oStream.schreibe("}");
        oStream.schreibe("span.GREY2 {");
        oStream.schreibe("  background-color: rgb(231,231,231);");
        oStream.schreibe("}");

        if (noFixedAreaPage.contains(paperElement.getHTMLButton()))
        {
            oStream.schreibe("div#floatdata {");

            if (paperElement.getHTMLButton().equals("Beschreibung"))
                oStream.schreibe("top: " + (int)(-115.0 * B2Draw.htmlSizeFactor) + "px;");
            else
                oStream.schreibe("top: " + (int)(-200.0 * B2Draw.htmlSizeFactor) + "px;");

            oStream.schreibe("left: 0px;");
            oStream.schreibe("}");
        }
    }

    /**
     * Writes a script that resizes the parent framesets. Pages listed in noFixedAreaPage hide the
     * side frames and use a 2-pixel row, while all other pages show columns colWidth wide and a
     * row colHeight high.
     */
    @Override
    protected void addOnLoadScript(B2FileOutputStream oStream, B2PaperElement paperElement) 
    throws Exception
    {
        if (noFixedAreaPage.contains(paperElement.getHTMLButton()))
        {
            oStream.schreibe("parent.document.getElementById(\"mainframeset\").rows = \"0,"+ getNaviHeight() +",2,*\";");
            oStream.schreibe("parent.document.getElementById(\"frameset1\").cols = \"0,*\";");
            oStream.schreibe("parent.document.getElementById(\"frameset2\").cols = \"0,*\";");
        }
        else
        {
            oStream.schreibe("parent.document.getElementById(\"mainframeset\").rows =  \"0," + getNaviHeight() + ","+ colHeight +",*\";");
            oStream.schreibe("parent.document.getElementById(\"frameset1\").cols = \"" + colWidth +",*\";");
            oStream.schreibe("parent.document.getElementById(\"frameset2\").cols = \"" + colWidth +",*\";");
        }
    }

    /**
     * In HTML the rule is drawn 12 units higher and the position is restored afterwards, so the
     * net vertical position never changes.
     */
    private void putHLine(B2PaperElement pE, int column, int cWidth, int thickness)
    {
    	if (isHtml)
    		pE.down(-12);
    	pE.putHLine(column, cWidth, thickness);
    	if (isHtml)
    		pE.down(12);
    }
}
