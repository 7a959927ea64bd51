/*
 * Lays out a budget report as paper pages or HTML from a tree of info nodes with the levels
 * HAUSHALT, EPLAN, ABSNT, UNTERAB, GLIDER, MASNAM, EINAUS, POSTEN and TEXT. preparePrint computes
 * the tree, widens the value columns of col02 to the widest data and zeroes unused ones, then
 * builds every paper element before running a "ZuFassung" pass and a normal pass over the root's
 * children. Each print_ method builds its node's blocks and recurses through printChilds.
 * Visibility of the shared heading elements, switched on by passing a node and off by passing
 * null, decides what initializePage stamps at the top of every new page. Blocks are placed on the
 * shared page group peSeite, checkVorschub breaks pages, and finalizePage adds explanatory texts
 * and the footer before collectPage.
 */
package BradeVex.VXHHEDA;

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
 * LAYOUT DEFINITION FOR
 *   ANALYSIS: VXHHEDA
 *     NODES:  EPLAN / ABSNT / UNTERAB / GLIDER / POSTEN
 */

public class LayoutDef extends AnalyseDef {
  /**
   * Page currently being assembled: initializePage and the cover and chart initializers reset it,
   * print methods put blocks on it and move it down, and finalizePage or insertBlankPage hand it
   * to collectPage.
   */
  private PeGroup   peSeite;    // Seite
	/**
	 * Width tables indexed by the column numbers used in the put calls; col01 is the layout of the
	 * summary, saldo and heading elements, col01a the layout of the MASNAM block.
	 */
	private int[]   
	  col00 = { -1        // Seite ohne eigene Kolumnen
	  },
	  col01a = {
	    10,     // 00 Rand
	    20,     // 01 Spalte
	    20,     // 02 Spalte
	    140,    // 03 Spalte
	    20,     // 04 Spalte
	    450,    // 05 Spalte
	  	20,140,20,-1
	  },
	  col01 =   {
	    10,     // 00 Rand
	    100,    // 01 Spalte
	    20,     // 02 Spalte
	    100,    // 03 Spalte
	    20,     // 04 Spalte
	    430,    // 05 Spalte
	    20,     // 06 Spalte
	    140,    // 07 Spalte
	    20,     // 08 Spalte
	  -1 
	  },
	  colGroup00 = {},
	  colGroup01 = {};

	/**
	 * Flag tables passed to PeColumns.createColumns together with the matching width and group
	 * arrays.
	 */
	private boolean[][] 
	  fixedCols00 = {},
	  fixedCols01a = {
	    { true, true, true, true, true, true, true, true, true, false },
	    { true, true, true, true, true, false, false, false, true, false }
	  }, fixedCols01 = {
	    { true, true, true, true, true, true, true, true, false },
	    { true, true, false, false, false, false, false, false, false },
	    { true, true, true, true, true, true, true, true, false },
	    { true, true, false, false, false, false, false, false, false }
  	};

	// Ueberschrift
	private B2PaperElement
	  peUeberschrift,       // KOBEZ2
	  peZuFassungKopf,      // "Zusammenfassung"
	  peSaldenKopf,         // "Salden der Abschnitte"
	  peFuss;
	// Deckblaetter
	private B2PaperElement
		peZuFassungDeckblatt,                 // Zusammenfassung
		peEinzelplanDeckblatt; 
	/**
	 * Groups built in preparePrint on the col01 layout; the saldo groups each receive a copy of
	 * the block that buildSaldo fills.
	 */
	private PeGroup                             // Seiteninhalte
	  								peEinAus,  // "Einnahmen"...
	  								peZuFassung,// Zusammenfassung
	  								peEPLANSaldo,// EPlansummen
	  								peABSNTSaldo, // Abschnittssummen
	                   peUNTERABSaldo, // Unterabschnittssummen
	                   peGLIDERSaldo, // Gliederungssummen
	                   peMasNam;
	/**
	 * Value columns sit at odd indexes with separators between them; preparePrint may raise the
	 * odd widths from 9 to 39 and sets unused columns to zero.
	 */
	private int[]                               // Kolumnenbreiten
	  col02 =         {
	    10,     // 00 Rand
	    100,    // 01 Gruppierung
	    20,     // 02 Spalte
	    100,    // 03 Bezeichnung
	    20,     // 04 Spalte
	    430,    // 05 Bezeichnung
	    20,     // 06 Spalte
	    140,    // 07 Texte Saldo
	    20,     // 08 Spalte
	    140,    // 09 Haushaltsansatz GJHHAN
	    20,     // 10 Spalte
	    140,    // 11 Haushaltsansatz GJHHAN1
	    20,     // 12 Spalte
	    140,    // 13 VE GJERMA
	    20,     // 14 Spalte
	    140,    // 15 VE GJERMA1
	    20,     // 16 Spalte
	    140,    // 17 Haushaltsansatz GJ1HHAN
	    20,     // 18 Spalte
	    140,    // 19 Jahresrechnung GJ2RECH
	    20,     // 20 Spalte
	    120,    // 21 Org-Einh.
	    20,     // 22 Spalte
	    140,    // 23 Vermerk 1/2
	    20,     // 24 Spalte
	    160,    // 25 Gesamtbedarf
	    20,     // 26 Spalte
	    160,    // 27 Bereitgestellt
	    20,     // 28 Spalte
	    160,    // 29 Spaetere Jahre
	    20,     // 30 Spalte
	    140,    // 31 Finanzplanungszeitraum 1
	    20,     // 32 Spalte
	    140,    // 33 Finanzplanungszeitraum 2
	    20,     // 34 Spalte
	    140,    // 35 Finanzplanungszeitraum 3
	    20,     // 36 Spalte
	    140,    // 37 Finanzplanungszeitraum 4
	    20,     // 38 Spalte
	    140,    // 39 Finanzplanungszeitraum 5
	    20,     // 40 Spalte
	    10      // 41 Rand
	  },
	  colGroup02 =    {
	    /* 0*/0,  8, 9, 18,19, 20,   21,       22, 23, 24, 25, /*11*/ 40
	  };

	/**
	 * getHtmlWidth sums the col02 widths at the indexes flagged true in row 0 of this table.
	 */
	private boolean[][] fixedCols02 = {
		{ true, true, true, true, true, true, true, true, true },
		{ true, true, false, false, false, false, false, true, true },
		{ true, true, true, true, true, true, true, true, true },
		{ true, true, false, false, false, false, false, true, true }
  	};
	/**
	 * Both groups use the col02 layout, so their values line up with the posten lines.
	 */
	private PeGroup   pePostenKopf,   // Kopf der Postenliste
	                  peSumEinAus;    // "Summe Einnahmen"
	/**
	 * Rebuilt by buildPosten for every POSTEN node.
	 */
	private PeGroup   pePosten;       // Posten
	/**
	 * Scratch block shared by all saldo levels: buildSaldo refills it, and each caller copies it
	 * into its own level group before the next buildSaldo call overwrites it.
	 */
	private PeGroup   peSaldo;        
	/**
	 * Layout of the explanatory text elements; in two-column format finalizePage puts the two
	 * split halves into columns 1 and 5.
	 */
	private int[] col03 = {
			1,120,10,1100,40,1
	};
	/**
	 * peText gathers the texts of every posten on the current page and is printed by finalizePage,
	 * while peTestText receives the same texts during the TEST pass so their height is known
	 * before the posten is placed.
	 */
	private B2PaperElement   /*
	                       * Unter der Postenliste, wenn "+TEXT..."-Node gefunden
	                       */
	  peText,
	  peTestText;       // Zur Hoehenberechnung der Texte
	// Kolumnenbreiten fuer Kopfzeilen
	private int[] col04 = { 
	    10
	   ,100
	   ,20
	   ,160
	   ,20
	};
	/**
	 * Single-row flag table for the four level headings built from col04.
	 */
	private boolean[][]fixedCols04={
		{ true
    	 ,true
    	 ,true
    	 ,true
    	 ,false
		}
	};
	private int[] colGroup04 = {
	}; 
	/**
	 * Level headings stamped by initializePage whenever visible; each is hidden by calling its
	 * build method with null.
	 */
	private PeGroup   peEPLANKopf,
                    peGLIDERKopf,
                    peABSNTKopf,
                    peUNTERABKopf;
	// Fuer Diagramme
	private int[] col05 = { 
			  		     130
			    	   ,10
			    	   ,70
			    	   ,0
			    	   ,1000
			    	   ,100
			  		     ,130
			    	   ,10
			    	   ,70
			    	   ,0
			    	   ,1000
			    	};
	// Diagramm
	private B2PaperElement
    peChart;
	/**
	 * Page number container placed in the printed footer between the given prefix and suffix.
	 */
	private B2PageNrContainer pageNr = new B2PageNrContainer(this, "- Seite ", " -");
	/**
	 * Verweise fuer HTML erzeugen
	 */
	private boolean createLink = false;
	/**
	 * Die Gruppiernummer eines Postens
	 */
	private String grupie = "";
	/**
	 * Aktuelle Printer-Font fuer Erl-Texte
	 */
	private int[] erlTexteFont = { 10, 10 };
	/**
	 * Text layout mode read in preparePrint: 0 joins TEXT1 and TEXT2 into one line outside tables,
	 * 1 or more prints them as separate lines, and 2 also splits the page's texts into two columns
	 * in finalizePage.
	 */
	private int erlTexteFormat = 2;
	/**
	 * Only one saved font exists for both slots; "!/tt" restores it.
	 */
	private int saveTextFont = 10;
	/**
	 * While true, each text line is marked not splittable, so a block between "!(" and "!)" stays
	 * together.
	 */
	private boolean insideBracket = false;
	/**
	 * Table state per text slot, switched by "!tt" and "!/tt"; after each text node slot 1's state
	 * is copied to slot 0.
	 */
	private boolean[] insideTable = { false, false };
	// Kommentare fuer HTML
	private Vector comments = new Vector();
	/**
	 * Stays -1 until preparePrint stores the width of the first posten column set in HTML mode;
	 * getPapierBreite returns it there.
	 */
	private int papierBreite = -1;
	/**
	 * Set in preparePrint when any FINWER_VE column is used; buildPostenKopf then adds the VE
	 * heading line.
	 */
	private boolean hasVE = false;

	public LayoutDef() {
	}

	/**
	 * Computes the tree, sizes and builds all layouts, then runs the "ZuFassung" pass followed by
	 * the normal pass; the paper elements must exist before either pass, because every print
	 * method writes into them.
	 */
	@Override
	public void preparePrint() throws Exception {
		// A non-numeric property value makes Integer.valueOf throw and ends the run.
		erlTexteFormat = Integer.valueOf(properties.getProperty("ErlTexte-Format", "0"))
				.intValue();
		String fontName = properties.getProperty("ErlTexte-Font", "");
		// COURIER switches both text slots to font 21, the same font that "!tt" uses for tables.
		if (fontName.trim().equalsIgnoreCase("COURIER")) {
			erlTexteFont[0] = 21;
			erlTexteFont[1] = 21;
		}
		// Font 10 is the measuring font for every column width below.
		Font f = getFont(10);
		/***********************************************************************
		 * COMPUTE VALUES
		 **********************************************************************/
		root.compute();
		int maxWidth, len;
		/***********************************************************************
		 * CALCULATE COLUMN WIDTHS
		 **********************************************************************/

		int i;
		String[] fields = {
		    "EIN_AKTREC",    "EIN_PLAWER1",   "EIN_PLAWER2",   
		   "EIN_PLAWER3",   "EIN_ERMWER1",   "EIN_ERMWER2", 
		   "AUS_AKTREC",    "AUS_PLAWER1",   "AUS_PLAWER2", 
		   "AUS_PLAWER3",   "AUS_ERMWER1",   "AUS_ERMWER2", 
			 "SALDO_AKTREC",  "SALDO_PLAWER1", "SALDO_PLAWER2", 
		   "SALDO_PLAWER3", "SALDO_ERMWER1", "SALDO_ERMWER2"
		};
		// column 09 bis column 19
		maxWidth = 0;
		// Takes the widest formatted value over all 18 fields; for example widths of 95, 180 and
		// 120 leave maxWidth at 180.
		for (i = 0; i < fields.length; i++) {
			len = root.getMaxLen(fields[i], f);
			if (maxWidth < len)
				maxWidth = len;
		}
		// Visits the six columns 9, 11, 13, 15, 17 and 19; widths only grow, so maxWidth 180
		// raises each 140 to 180 while maxWidth 120 leaves them at 140.
		for (i = 9; i < 21; i += 2) {
			if (col02[i] < maxWidth)
				col02[i] = maxWidth;
		}
		fields = new String[] {
				"EIN_BEDGES", "EIN_BISBER", "EIN_SPAETJJ",
				"AUS_BEDGES", "AUS_BISBER", "AUS_SPAETJJ",
				"SALDO_BEDGES", "SALDO_BISBER", "SALDO_SPAETJJ" };
		// column 25 BEDGES bis column 29 SPAETJJ
		maxWidth = 0;
		for (i = 0; i < fields.length; i++) {
			len = root.getMaxLen(fields[i], f);
			if (maxWidth < len)
				maxWidth = len;
		}
		// Columns 25, 27 and 29 share one width derived from the nine BEDGES, BISBER and SPAETJJ
		// fields.
		for (i = 25; i < 31; i += 2) {
			if (col02[i] < maxWidth)
				col02[i] = maxWidth;
		}
		
		fields = new String[] {
		     "EIN_FINWER1",      "EIN_FINWER2",      "EIN_FINWER3",      "EIN_FINWER4",      "EIN_FINWER5",
		     "EIN_FINWER1_VE",   "EIN_FINWER2_VE",   "EIN_FINWER3_VE",   "EIN_FINWER4_VE",   "EIN_FINWER5_VE",
		     "AUS_FINWER1",      "AUS_FINWER2",      "AUS_FINWER3",      "AUS_FINWER4",      "AUS_FINWER5",
		     "AUS_FINWER1_VE",   "AUS_FINWER2_VE",   "AUS_FINWER3_VE",   "AUS_FINWER4_VE",   "AUS_FINWER5_VE",
		     "SALDO_FINWER1",    "SALDO_FINWER2",    "SALDO_FINWER3",    "SALDO_FINWER4",    "SALDO_FINWER5",
		     "SALDO_FINWER1_VE", "SALDO_FINWER2_VE", "SALDO_FINWER3_VE", "SALDO_FINWER4_VE", "SALDO_FINWER5_VE"
		};
		// column 31 FINWER1 bis column 39 FINWER5
		maxWidth = 0;
		for (i = 0; i < fields.length; i++) {
			len = root.getMaxLen(fields[i], f);
			if (maxWidth < len)
				maxWidth = len;
		}
		// Columns 31 to 39 share one width derived from all 30 FINWER fields, including the VE
		// values printed beneath them.
		for (i = 31; i < 41; i += 2) {
			if (col02[i] < maxWidth)
				col02[i] = maxWidth;
		}
		// column 23 VERMERK 1,2
		maxWidth = Math.max(root.getMaxLen("VERMERK_1", f), root.getMaxLen(
				"VERMERK_2", f));
		// Long remarks are capped at 160, so column 23 grows from its default 140 to at most 160.
		maxWidth = Math.min(maxWidth, 160);
		if (col02[23] < maxWidth)
			col02[23] = maxWidth;
		/***********************************************************************
		 * HOEHE FUER SPALTEN-ZEICHNUNG FESTLEGEN
		 **********************************************************************/
		fixedTop = -180;
		// These values belong to the inherited class and are set here before any page is built.
		colHeight = 70;
		colTop = -110;
		colWidth = 340;
		/***********************************************************************
		 * UNBENUTZTE COLUMNS GANZ WEGLASSEN
		 **********************************************************************/
		// ROOT
		if (!root.isColumnUsed("GJHHAN"))
			B2Utils.setZero(col02, 9, 10);
		if (!root.isColumnUsed("GJHHAN1"))
			B2Utils.setZero(col02, 11, 12);
		if (!root.isColumnUsed("GJERMA"))
			B2Utils.setZero(col02, 13, 14);
		if (!root.isColumnUsed("GJERMA1"))
			B2Utils.setZero(col02, 15, 16);
		if (!root.isColumnUsed("GJ1HHAN"))
			B2Utils.setZero(col02, 17, 18);
		if (!root.isColumnUsed("GJ2RECH"))
			B2Utils.setZero(col02, 18, 19);
		// POSTEN
		if (!root.isColumnUsed("VERMERK_1") && !root.isColumnUsed("VERMERK_2"))
			B2Utils.setZero(col02, 23, 24);
		// The investment block 25 to 30 goes only when none of its three columns is used.
		if (!root.isColumnUsed("BEDGES") && !root.isColumnUsed("BISBER")
				&& !root.isColumnUsed("SPAETJJ"))
			B2Utils.setZero(col02, 25, 30);
		// When no planning year is used the whole block 31 to 40 goes; otherwise each unused year
		// is removed on its own.
		if (!root.isColumnUsed("GJFINP1") && !root.isColumnUsed("GJFINP2")
				&& !root.isColumnUsed("GJFINP3") && !root.isColumnUsed("GJFINP4")
				&& !root.isColumnUsed("GJFINP5"))
			B2Utils.setZero(col02, 31, 40);
		else {
			if (!root.isColumnUsed("GJFINP1"))
				B2Utils.setZero(col02, 31, 32);
			if (!root.isColumnUsed("GJFINP2"))
				B2Utils.setZero(col02, 32, 33);
			if (!root.isColumnUsed("GJFINP3"))
				B2Utils.setZero(col02, 34, 35);
			if (!root.isColumnUsed("GJFINP4"))
				B2Utils.setZero(col02, 36, 37);
			if (!root.isColumnUsed("GJFINP5"))
				B2Utils.setZero(col02, 38, 39);
		}
		
		// Any one of the five VE columns is enough to make the VE heading appear.
		hasVE = root.isColumnUsed("FINWER1_VE")
		|| root.isColumnUsed("FINWER2_VE")
		|| root.isColumnUsed("FINWER3_VE")
		|| root.isColumnUsed("FINWER4_VE")
		|| root.isColumnUsed("FINWER5_VE");
		
		/***********************************************************************
		 * CREATE PAPER ELEMENTS
		 **********************************************************************/
		PeColumns[] peColumns02 = PeColumns.createColumns(col02, colGroup02,
				fixedCols02, getPapierBreite(), 1);
		// From here on getPapierBreite returns this width in HTML mode, so the later column sets
		// are laid out to the width of the posten table.
		if (isHtml)
			papierBreite = peColumns02[0].getWidth();
		// The posten heading, sum, posten and saldo groups share one column set, so their values
		// line up.
		pePostenKopf = new PeGroup(this, peColumns02);
		
		peSumEinAus = new PeGroup(this, peColumns02);
		pePosten = new PeGroup(this, peColumns02);
		peSaldo = new PeGroup(this, peColumns02);
	
		// All summary and saldo groups share the col01 layout.
		PeColumns[] peColumns01 = PeColumns.createColumns(col01, colGroup01,
				fixedCols01, getPapierBreite(), peColumns02.length);
		peZuFassung = new PeGroup(this, peColumns01);
		peABSNTSaldo = new PeGroup(this, peColumns01);
		peUNTERABSaldo = new PeGroup(this, peColumns01);
		peEPLANSaldo = new PeGroup(this, peColumns01);                     
		peGLIDERSaldo = new PeGroup(this, peColumns01);
		peEinAus = new PeGroup(this, peColumns01);
		// Plain heading, footer and cover elements take the col01 widths directly.
		peUeberschrift = new B2PaperElement(this, col01);
		peZuFassungKopf = new B2PaperElement(this, col01);
		peSaldenKopf = new B2PaperElement(this, col01);
		peFuss = new B2PaperElement(this, col01);
		peZuFassungDeckblatt = new B2PaperElement(this, col01);
		peEinzelplanDeckblatt = new B2PaperElement(this, col01);
		
		PeColumns[] peColumns01a = PeColumns.createColumns(col01a, colGroup01,
				fixedCols01a, getPapierBreite(), peColumns02.length);
		peMasNam = new PeGroup(this, peColumns01a);
		PeColumns[] peColumns04 = PeColumns.createColumns(col04, colGroup04,
				fixedCols04, getPapierBreite(), peColumns02.length);
		peEPLANKopf = new PeGroup(this, peColumns04);
		peGLIDERKopf = new PeGroup(this, peColumns04);
		peABSNTKopf = new PeGroup(this, peColumns04);
		peUNTERABKopf = new PeGroup(this, peColumns04);


		PeColumns[] peColumns00 = PeColumns
				.createColumns(col00, colGroup00, fixedCols00, getPapierBreite(), peColumns02.length);
		peSeite = new PeGroup(this, peColumns00);
		peText = new B2PaperElement(this, col03);
		peTestText = new B2PaperElement(this, col03);
		peChart = new B2PaperElement(this, col05);
		
		// The footer is built before either pass, because every page break check and finalizePage
		// use its height.
		buildFuss(root);
		// The summary pass runs first, so the summary pages come before the detail pages.
		printChilds(root,"ZuFassung");
		
		printChilds(root);

	}

	/**
	 * Hides the summary heading and all level headings left from the summary pass, sets the title
	 * and posten heading, emits the pie chart page, clears the chart and then descends into the
	 * EPLAN children.
	 */
	public void print_HAUSHALT(B2InfoNode haushalt) throws Exception {
    buildEPLANKopf(null);
    buildABSNTKopf(null);
    buildUNTERABKopf(null);
    buildGLIDERKopf(null);
		buildUeberschrift(haushalt);
		buildZuFassungKopf(null);
		buildPostenKopf(haushalt);
		buildPieUebersicht(haushalt);
		initializeChartPage(true);
		finalizeChartPage();
		buildPieUebersicht(null);
		printChilds(haushalt);
	}

	/**
	 * Produces the EPLAN saldo overview, cover page, chart page and detail pages; HTML puts the
	 * overview first and print mode puts it last, and createLink is on only while the
	 * link-carrying blocks are built.
	 */
	public void print_EPLAN(B2InfoNode eplan) throws Exception {
	  if (isHtml)
	  {
	    // Salden der Abschnitte anzeigen
	    createLink = true;
	    // Lower headings are hidden so the overview page carries only the title and the "Salden
	    // der Abschnitte" heading.
	    buildABSNTKopf(null);
			buildUNTERABKopf(null);
			buildGLIDERKopf(null);
			buildSaldenKopf(eplan);
			// The last four arguments only feed setHtmlData for the HTML tree; level 2 under
			// "ROOT" matches the "2@ROOT@..." links built in buildEPLANSaldo.
			initializePage(2,"ROOT",eplan.getData("EPLAN"),eplan.getData("EPBEZ"),"");
			// Lists one saldo block per child on the overview page, each carrying a link while
			// createLink is true.
			printChilds(eplan,"Salden");
			createLink = false;
			buildEPLANSaldo(eplan);
			buildSaldo(eplan);
			// The EPLAN total goes under its name, into the same group, before the page break
			// check measures that group.
			peEPLANSaldo.put(0,peSaldo);
			peEPLANSaldo.down(peSaldo.getHeight());
			// Reserves room for the footer as well as the block; when checkVorschub returns true
			// the page is closed and a continuation page opened with the visible headings.
			if (checkVorschub(peSeite,peFuss.getHeight()+peEPLANSaldo.getHeight(),0)) {
				finalizePage();
				initializePage(1,"","","","");
			}
			peSeite.put(0,peEPLANSaldo);
			peSeite.down(peEPLANSaldo.getHeight());
			finalizePage();
	    createLink = true;
	    // The cover is built, emitted as its own page and hidden again, so later initializePage
	    // calls do not stamp it.
	    buildEinzelplanDeckblatt(eplan);
			initializeCoverPage();
			finalizeCoverPage();
	    buildEinzelplanDeckblatt(null);
			buildEPlanChart(eplan);
			initializeChartPage(false);
			finalizeChartPage();
			buildEPlanChart(null);
			// Hides the overview heading and shows the EPLAN heading before the detail pages
			// start.
			buildSaldenKopf(null);
	    buildEPLANKopf(eplan);
	    createLink = false;
	    printChilds(eplan);
	  } else {
      // Same steps as the HTML branch in another order: cover, chart and detail pages first, then
      // the saldo overview.
      createLink = true;
	    buildEinzelplanDeckblatt(eplan);
			initializeCoverPage();
			finalizeCoverPage();
	    buildEinzelplanDeckblatt(null);
			buildEPlanChart(eplan);
			initializeChartPage(false);
			finalizeChartPage();
			buildEPlanChart(null);
			buildSaldenKopf(null);
	    buildEPLANKopf(eplan);
	    createLink = false;
	    printChilds(eplan);
			// Salden der Abschnitte anzeigen
	    createLink = true;
	    buildABSNTKopf(null);
			buildUNTERABKopf(null);
			buildGLIDERKopf(null);
			buildSaldenKopf(eplan);
			initializePage(2,"ROOT",eplan.getData("EPLAN"),eplan.getData("EPBEZ"),"");
			printChilds(eplan,"Salden");
			createLink = false;
			buildEPLANSaldo(eplan);
			buildSaldo(eplan);
			peEPLANSaldo.put(0,peSaldo);
			peEPLANSaldo.down(peSaldo.getHeight());
			if (checkVorschub(peSeite,peFuss.getHeight()+peEPLANSaldo.getHeight(),0)) {
				finalizePage();
				initializePage(1,"","","","");
			}
			peSeite.put(0,peEPLANSaldo);
			peSeite.down(peEPLANSaldo.getHeight());
			finalizePage();
	  }
	}
  
  
	/**
	 * Only sets the section heading; pages are opened further down, by UNTERAB or GLIDER.
	 */
	public void print_ABSNT(B2InfoNode abschnitt) throws Exception {
	  buildABSNTKopf(abschnitt);
	  printChilds(abschnitt);
	}
  

  /**
   * Prints one subsection: it opens a page when there is no GLIDER level, prints the children,
   * then places the subsection saldo, breaking the page first when footer, both saldo blocks and
   * the pending texts do not fit.
   */
  public void print_UNTERAB(B2InfoNode unterab) throws Exception {
		buildUNTERABKopf(unterab);
		// Without a GLIDER level this node opens the page; otherwise print_GLIDER already did.
		if (!hasGLIDER) {
			initializePage(3,"ROOT"+unterab.getParent().getParent().getData("EPLAN"),
					unterab.getParent().getData("ABSNT"),unterab.getParent().getData("ABBEZ"),"");
		}
		// In HTML the page is opened again with level-4 tree data naming this subsection.
		if (isHtml)
			initializePage(4,unterab.getParent().getParent().getData("EPLAN")+unterab.getParent().getData("ABSNT"),
					unterab.getData("UABSNT"),unterab.getData("UABBEZ"),	    		
					"");
		printChilds(unterab);
		buildUNTERABSaldo(unterab);
		buildSaldo(unterab);
		peUNTERABSaldo.put(0,peSaldo);
		peUNTERABSaldo.down(peSaldo.getHeight());
	  // The GLIDER saldo height is reserved too; with a GLIDER level the last GLIDER leaves its
	  // page open for this block.
	  if (checkVorschub(peSeite,
                      peFuss.getHeight() 
                      + peGLIDERSaldo.getHeight() 
                      + peUNTERABSaldo.getHeight() 
                              + getErlTexteHeight(),0)) {
			finalizePage();
			initializePage(1,"","","","");
		}
		peSeite.put(0, peUNTERABSaldo);
		peSeite.down(peUNTERABSaldo.getHeight());
    finalizePage();

	} 


  /**
   * Opens a page per GLIDER node, prints its children and places its saldo, breaking the page when
   * footer, saldo and pending texts do not fit.
   */
  public void print_GLIDER(B2InfoNode glider) throws Exception {
		buildGLIDERKopf(glider);
		initializePage(3,"ROOT"+glider.getParent().getParent().getData("EPLAN"),glider.getParent().getData("ABSNT"),glider.getParent().getData("ABBEZ"),"");
		if (isHtml)
			initializePage(4,glider.getParent().getParent().getData("EPLAN")+glider.getParent().getData("ABSNT"),
					glider.getData("GLIDER"),glider.getData("GLIBEZ"),
				"");
		
		printChilds(glider);
    buildGLIDERSaldo(glider);
		buildSaldo(glider);
	  peGLIDERSaldo.put(0,peSaldo);
	  peGLIDERSaldo.down(peSaldo.getHeight());
	  if (checkVorschub(peSeite,peFuss.getHeight() 
                         + peGLIDERSaldo.getHeight()
                      + getErlTexteHeight(),0))
		{
			finalizePage();
			initializePage(1,"","","","");
		}
		peSeite.put(0,peGLIDERSaldo);
		peSeite.down(peGLIDERSaldo.getHeight());
    // With an UNTERAB level the last GLIDER keeps its page open so print_UNTERAB can put the
    // subsection saldo on it; otherwise every GLIDER ends its own page.
    if (!hasUNTERAB || glider.getNextSibling() != null) 
    	finalizePage();

	} 
  
  /**
   * An empty MASART suppresses the measure block, but its children are still printed.
   */
  public void print_MASNAM(B2InfoNode masnam) throws Exception {
	  if ( !(masnam.getData("MASART").length()==0)) {
			buildMasNam(masnam);
			if (checkVorschub(peSeite,peFuss.getHeight()+ peMasNam.getHeight(),0))
			{
				finalizePage();
				initializePage(1,"", "", "","");
			}
			// A 40-unit gap separates the measure block from what precedes it.
			peSeite.down(40);
		  peSeite.put(0, peMasNam);
		  peSeite.down(peMasNam.getHeight());
	  }
	  printChilds(masnam);
	} 

	/**
	 * Places the "E I N N A H M E N" or "A U S G A B E N" heading, prints the posten below it and
	 * closes with the sum line.
	 */
	public void print_EINAUS(B2InfoNode einaus) throws Exception {
		buildEinAus(einaus);
		// Abstand, wenn davor bereits ein EINAUS-Node steht
		if (einaus.getPrevSibling() != null && einaus.getPrevSibling().getID().getType() == 7)
			peSeite.down(40);
		peSeite.put(0, peEinAus);
		peSeite.down(peEinAus.getHeight());
		// Summe Node hinterher
		buildSumEinAus(einaus);
		printChilds(einaus);
    // The sum line together with the footer and the page's pending texts must fit, otherwise it
    // moves to a continuation page.
    if (checkVorschub(peSeite, 
                      peFuss.getHeight() 
                      + peSumEinAus.getHeight()
                    + getErlTexteHeight(), 0)) {
				finalizePage();
				initializePage(1,"","","","");
			}
			// Moves up 30 so the sum line sits close under the last posten.
			peSeite.down(-30);
			peSeite.put(0, peSumEinAus);
			peSeite.down(peSumEinAus.getHeight());
	} 

	/**
	 * Places one posten line, measuring its explanatory texts first so that posten, texts and
	 * footer end up on the same page.
	 */
	public void print_POSTEN(B2InfoNode posten) throws Exception {
		// Cleared for every posten so the first text with a group number prints that number.
		grupie = "";
		/*
		 * Bei HTML werden die Texte als Kommentare gesammelt.
		 * Deshalb muessen sie VOR dem Posten ausgewertet werden.
		 */
		if (isHtml) {
			// HTML texts must exist before buildPosten, which attaches them as comments to the
			// GRUPIE cell.
			comments.clear();

			printChilds(posten);
		}
		buildPosten(posten);
		/*
		 * Zweiter Druckdurchgang mit Test-Text fuer Abstand unter Postenzeile
		 */
		if (!isHtml) {
			// The TEST pass adds this posten's texts to peTestText, which holds the page's texts
			// so far, so getErlTexteHeight covers them; grupie is restored so the real pass prints
			// the group label again.
			String savedGrupie = grupie;
			printChilds(posten,"TEST");
			grupie = savedGrupie;
		}
		// Posten, footer and all texts gathered on this page must fit; otherwise the posten moves
		// to a new page.
		if (checkVorschub(peSeite, peFuss.getHeight() + pePosten.getHeight()
						+ getErlTexteHeight(), 0)) {
			finalizePage();
			initializePage(1, "", "", "", "");
			// initializePage cleared peTestText, so the TEST pass is repeated to measure this
			// posten's texts on the new page.
			if (!isHtml) {
				String savedGrupie = grupie;
				printChilds(posten, "TEST");
				grupie = savedGrupie;
			}
		}
		peSeite.put(0, pePosten);
		// Moves 5 less than the block height, tightening the space between posten lines.
		peSeite.down(pePosten.getHeight() - 5);
		// In print mode the texts go to peText only after the posten has been placed on its final
		// page.
		if (!isHtml)
			printChilds(posten);
	}

	
	/**
	 * The real pass sends texts into peText, which finalizePage prints.
	 */
	public void print_TEXT(B2InfoNode text) throws Exception {
		buildText(text,peText);
		}
	/**
	 * The TEST pass sends the same texts into peTestText, used only for measuring.
	 */
	public void print_TEXT_TEST(B2InfoNode text) throws Exception {
		buildText(text,peTestText);
		}

	/**
	 * Builds the summary: a cover page with errors, then a page listing each EPLAN saldo, and
	 * finally the grand total "G e s a m t" with the HAUSHALT saldo.
	 */
	public void print_HAUSHALT_ZuFassung(B2InfoNode haushalt) throws Exception {
		createLink = true;
		// Any EPLAN cover is cleared so initializeCoverPage shows only the summary cover.
		buildEinzelplanDeckblatt(null);
		buildZuFassungDeckblatt(haushalt);
		initializeCoverPage();
		finalizeCoverPage();
		buildZuFassungDeckblatt(null);
		buildEPLANKopf(null);
		buildABSNTKopf(null);
		buildGLIDERKopf(null);
		buildSaldenKopf(null);
		buildUeberschrift(haushalt);
    buildZuFassungKopf(haushalt);
    buildPostenKopf(haushalt);
		initializePage(1,"","ROOT","","");
		// Places one EPLAN saldo block per child through print_EPLAN_ZuFassung, which breaks pages
		// as needed.
		printChilds(haushalt,"ZuFassung");
		buildZuFassung(haushalt);
		buildSaldo(haushalt);
		peZuFassung.put(0,peSaldo);
		peZuFassung.down(peSaldo.getHeight());
		if (checkVorschub(peSeite,peFuss.getHeight()+peZuFassung.getHeight(),0))
		{
			finalizePage();
			initializePage(1,"","","","");
		}
		peSeite.put(0, peZuFassung);
		peSeite.down(peZuFassung.getHeight());
  	finalizePage();
	}

	/**
	 * Adds one EPLAN total to the summary page; the page is closed by print_HAUSHALT_ZuFassung.
	 */
	public void print_EPLAN_ZuFassung(B2InfoNode eplan) throws Exception {
		buildSaldo(eplan);
		buildEPLANSaldo(eplan);
		peEPLANSaldo.put(0,peSaldo);
		peEPLANSaldo.down(peSaldo.getHeight());
		if (checkVorschub(peSeite,peFuss.getHeight()+peEPLANSaldo.getHeight(),0))
		{
			finalizePage();
			initializePage(1,"","","","");
		}
		peSeite.put(0, peEPLANSaldo);
		peSeite.down(peEPLANSaldo.getHeight());
	}
  

	/**
	 * Adds one section total to the saldo overview page; print_EPLAN closes that page.
	 */
	public void print_ABSNT_Salden(B2InfoNode abschnitt) throws Exception {
	buildSaldo(abschnitt);
	buildABSNTSaldo(abschnitt);
	peABSNTSaldo.put(0,peSaldo);
	peABSNTSaldo.down(peSaldo.getHeight());
	if (checkVorschub(peSeite,peFuss.getHeight()+peABSNTSaldo.getHeight(),0))
	{
		finalizePage();
		initializePage(1,"","","","");
	}
	peSeite.put(0, peABSNTSaldo);
	peSeite.down(peABSNTSaldo.getHeight());
}
  

	/**
	 * Fills the summary cover with KOBEZ1 and KOBEZ2 far down the page; passing null, or running
	 * in HTML, leaves it empty and hidden.
	 */
	public void buildZuFassungDeckblatt(B2InfoNode haushalt)
			throws Exception {
		peZuFassungDeckblatt.initialize();
		peZuFassungDeckblatt.visible = ((haushalt != null) && (!isHtml));
		if (!peZuFassungDeckblatt.visible)
			return;

		peZuFassungDeckblatt.down(600);
    peZuFassungDeckblatt.put(0,10,19,haushalt.getData("KOBEZ1"),2);
		peZuFassungDeckblatt.down(100);
    peZuFassungDeckblatt.put(0,10,19,haushalt.getData("KOBEZ2"),2);

	}

	/**
	 * Fills the EPLAN cover with number and wrapped name; null or HTML leaves it hidden.
	 */
	public void buildEinzelplanDeckblatt(B2InfoNode eplan)
			throws Exception {
		peEinzelplanDeckblatt.initialize();
		peEinzelplanDeckblatt.visible = ((eplan != null) && (!isHtml));
		if (!peEinzelplanDeckblatt.visible)
			return;

		peEinzelplanDeckblatt.down(600);
    peEinzelplanDeckblatt.put(0,10,19,"Einzelplan "+eplan.getData("EPLAN"),2);
		peEinzelplanDeckblatt.down(100);
    // The pattern turns each run of whitespace into one blank before wrapping to the col01 width;
    // every further line is placed 60 units lower.
    String[] zeilen = B2Utils.getWrappedString(eplan.getData("EPBEZ")
				.replaceAll("[\\s\\s]+", " "), B2Convert.sum(col01, 0, 10),
				getFont(17));
    peEinzelplanDeckblatt.put(0,10,17, zeilen[0],2);
		for (int i = 1; i < zeilen.length; i++) {
			peEinzelplanDeckblatt.down(60);
			peEinzelplanDeckblatt.put(0,10,17,zeilen[i],2);
		}

	}

	/**
	 * Sets the page title from KOBEZ2 plus a subtitle and stores KOBEZ2 as the first HTML
	 * headline; null hides the title.
	 */
	public void buildUeberschrift(B2InfoNode haushalt)
			throws Exception {
		peUeberschrift.initialize();
		peUeberschrift.visible = (haushalt != null);
		if (!peUeberschrift.visible)
			return;

		peUeberschrift.put(0, 10, 15, haushalt.getData("KOBEZ2"),
				2);
		peUeberschrift.put(0, createSubTitle(getPapierBreite()));
		htmlHeadLine1 = haushalt.getData("KOBEZ2");
	}

  
	/**
	 * Shows or hides the "Zusammenfassung" heading; initializePage adds 40 units below it.
	 */
	public void buildZuFassungKopf(B2InfoNode haushalt) throws Exception
	{ peZuFassungKopf.initialize();
	  peZuFassungKopf.visible = (haushalt != null);
			if (!peZuFassungKopf.visible) return;
			peZuFassungKopf.newLine();
	  peZuFassungKopf.put(0, 10, 10,"Zusammenfassung", 2);
	}
  
	/**
	 * Shows or hides the "Salden der Abschnitte" heading stamped on saldo overview pages.
	 */
	public void buildSaldenKopf(B2InfoNode haushalt) throws Exception
	{ peSaldenKopf.initialize();
	  peSaldenKopf.visible = (haushalt != null);
			if (!peSaldenKopf.visible) return;
			peSaldenKopf.newLine();
	  peSaldenKopf.put(0, 10, 10,"Salden der Abschnitte", 2);
  }
  
  /**
   * In HTML the heading row keeps its place with non-breaking blanks instead of number and name.
   */
  public void buildEPLANKopf(B2InfoNode eplan) throws Exception
	{ peEPLANKopf.initialize();
	  peEPLANKopf.setVisible((eplan != null));
			if (!peEPLANKopf.isVisible()) return;
	if (isHtml) {
			peEPLANKopf.put(1,1,11,"&nbsp;",0);
			peEPLANKopf.put(3,1,11,"&nbsp;",0);
	}
	else {
			peEPLANKopf.put(1,1,11,eplan.getData("EPLAN"),0);
			peEPLANKopf.put(3,1,11,eplan.getData("EPBEZ"),0);
  }
  }
  
  
  /**
   * With createLink set, each cell carries a tree key of the form level@parent@node@text@; EPLAN
   * 1, ABSNT 10 and ABBEZ Bau give "3@1@10@Bau@".
   */
  public void buildABSNTKopf(B2InfoNode abschnitt) throws Exception
	{ peABSNTKopf.initialize();
	  peABSNTKopf.setVisible((abschnitt != null));
			if (!peABSNTKopf.isVisible()) return;
	if (isHtml) {
		peABSNTKopf.put(1,1,10,"&nbsp",0
		    // Html-Baum auf Summe  Abschnitt setzen
		    ,0,
		    ((createLink) 
		        ? "3@"+abschnitt.getParent().getData("EPLAN")+"@"+abschnitt.getData("ABSNT")+"@"+abschnitt.getData("ABBEZ")+"@" 
		        : null));
		peABSNTKopf.put(3,1,10,"&nbsp",0
		    // Html-Baum auf Summe  Abschnitt setzen
		    ,0,
		    ((createLink) 
		        ? "3@"+abschnitt.getParent().getData("EPLAN")+"@"+abschnitt.getData("ABSNT")+"@"+abschnitt.getData("ABBEZ")+"@" 
		        : null));
	}
	else {
		peABSNTKopf.put(1,1,10,abschnitt.getData("ABSNT"),0
		    // Html-Baum auf Summe  Abschnitt setzen
		    ,0,
		    ((createLink) 
		        ? "3@"+abschnitt.getParent().getData("EPLAN")+"@"+abschnitt.getData("ABSNT")+"@"+abschnitt.getData("ABBEZ")+"@" 
		        : null));
		peABSNTKopf.put(3,1,10,abschnitt.getData("ABBEZ"),0    
		    // Html-Baum auf Summe  Abschnitt setzen
		    ,0,
		    ((createLink) 
		        ? "3@"+abschnitt.getParent().getData("EPLAN")+"@"+abschnitt.getData("ABSNT")+"@"+abschnitt.getData("ABBEZ")+"@" 
		        : null));

	}
  }
  
  
  /**
   * Shows the subsection number and name, or blanks in HTML; null hides the heading.
   */
  public void buildUNTERABKopf(B2InfoNode unterab) throws Exception
	{ peUNTERABKopf.initialize();
	  peUNTERABKopf.setVisible((unterab != null));
			if (!peUNTERABKopf.isVisible()) return;
	if (isHtml) {
		peUNTERABKopf.put(1,1,10,"&nbsp;",0);
		peUNTERABKopf.put(3,1,10,"&nbsp;",0);
	}
	else {
	  peUNTERABKopf.put(1,1,10,unterab.getData("UABSNT"),0);
	  peUNTERABKopf.put(3,1,10,unterab.getData("UABBEZ"),0);
	}
  }
  
  
  /**
   * Shows the GLIDER number and name, or blanks in HTML; null hides the heading.
   */
  public void buildGLIDERKopf(B2InfoNode glider) throws Exception
	{ peGLIDERKopf.initialize();
	  peGLIDERKopf.setVisible((glider != null));
			if (!peGLIDERKopf.isVisible()) return;
	if (isHtml) {
		peGLIDERKopf.put(1,1,10,"&nbsp;",0);
		peGLIDERKopf.put(3,1,10,"&nbsp;",0);
	}
	else {
		peGLIDERKopf.put(1,1,10,glider.getData("GLIDER"),0);
		peGLIDERKopf.put(3,1,10,glider.getData("GLIBEZ"),0);
	}
  }
	
/**
 * Number and wrapped name of an EPLAN for a saldo block; the link key "2@ROOT@EPLAN@EPBEZ@"
 * matches the tree data print_EPLAN passes to initializePage.
 */
public void buildEPLANSaldo(B2InfoNode eplan) throws Exception {
	peEPLANSaldo.initialize();
	peEPLANSaldo.setVisible(eplan != null);
	if (!peEPLANSaldo.isVisible())
		return;
	peEPLANSaldo.newLine();
	peEPLANSaldo.put(1, 1, 11, eplan.getData("EPLAN"), 0,0,
			createLink 
			? "2@ROOT@"+eplan.getData("EPLAN")+"@"+eplan.getData("EPBEZ")+"@" 
			: null);
	// The name wraps to the summed col01 width, and each further line follows at 0.75 line height
	// with the same link.
	String[] zeilen = B2Utils.getWrappedString(	eplan.getData("EPBEZ")
							.replaceAll("[\\s\\s]+", " "),
										  B2Convert.sum(col01,3,5), 
											getFont(11));
	peEPLANSaldo.put(3,1,11,zeilen[0],0,0,
			createLink 
			? "2@ROOT@"+eplan.getData("EPLAN")+"@"+eplan.getData("EPBEZ")+"@" 
			: null);
	for (int i = 1; i < zeilen.length; i++)
	{
		peEPLANSaldo.newLine(0.75);
		peEPLANSaldo.put(3,1,11,zeilen[i],0,0,
				createLink 
				? "2@ROOT@"+eplan.getData("EPLAN")+"@"+eplan.getData("EPBEZ")+"@" 
				: null);
	}
	
}
  
	/**
	 * Like buildEPLANSaldo for a section; the key "3@ROOT" plus EPLAN matches the parent that
	 * print_GLIDER and print_UNTERAB pass to initializePage.
	 */
	public void buildABSNTSaldo(B2InfoNode abschnitt) throws Exception {
		peABSNTSaldo.initialize();
		peABSNTSaldo.setVisible(abschnitt != null);
		if (!peABSNTSaldo.isVisible())
			return;
		peABSNTSaldo.newLine();
		peABSNTSaldo.put(1, 1, 11, abschnitt.getData("ABSNT"), 0,0,
				createLink 
				? "3@ROOT"+abschnitt.getParent().getData("EPLAN")+"@"+abschnitt.getData("ABSNT")+"@"+abschnitt.getData("ABBEZ")+"@" 
				: null);
		String[] zeilen = B2Utils.getWrappedString(	abschnitt.getData("ABBEZ")
        																							.replaceAll("[\\s\\s]+", " "),
        																						   B2Convert.sum(col01,3,5), 
        																							getFont(11));
		peABSNTSaldo.put(3,1,11,zeilen[0],0,0,
				createLink 
				? "3@ROOT"+abschnitt.getParent().getData("EPLAN")+"@"+abschnitt.getData("ABSNT")+"@"+abschnitt.getData("ABBEZ")+"@" 
				: null);
		for (int i = 1; i < zeilen.length; i++)
		{
			peABSNTSaldo.newLine(0.75);
			peABSNTSaldo.put(3,1,11,zeilen[i],0,0,
					createLink 
					? "3@ROOT"+abschnitt.getParent().getData("EPLAN")+"@"+abschnitt.getData("ABSNT")+"@"+abschnitt.getData("ABBEZ")+"@" 
					: null);
		}
		
	}
  
  
	/**
	 * Subsection number and wrapped name; when createLink is set the node itself is passed as link
	 * instead of a key string.
	 */
	public void buildUNTERABSaldo(B2InfoNode unterabschnitt) throws Exception {
		peUNTERABSaldo.initialize();
		peUNTERABSaldo.setVisible(unterabschnitt != null);
		if (!peUNTERABSaldo.isVisible())
			return;
		peUNTERABSaldo.newLine();
		peUNTERABSaldo.put(1, 1, 11, unterabschnitt.getData("UABSNT"),
				0);
		String[] zeilen = B2Utils.getWrappedString(	unterabschnitt.getData("UABBEZ")
        																							.replaceAll("[\\s\\s]+", " "),
        																						   B2Convert.sum(col01,3,5), 
        																							getFont(11));
		peUNTERABSaldo.put(3,1,11,zeilen[0],0,0,
				createLink 
				? unterabschnitt 
				: null);
		for (int i = 1; i < zeilen.length; i++)
		{
			peUNTERABSaldo.newLine(0.75);
			peUNTERABSaldo.put(3,1,11,zeilen[i],0,0,
					createLink 
					? unterabschnitt 
					: null);
		}
		
	}

	/**
	 * GLIDER number and wrapped name; when createLink is set the node itself is passed as link.
	 */
	public void buildGLIDERSaldo(B2InfoNode glider) throws Exception {
		peGLIDERSaldo.initialize();
		peGLIDERSaldo.setVisible((glider != null));
		if (!peGLIDERSaldo.isVisible())
			return;
		peGLIDERSaldo.newLine();
		peGLIDERSaldo.put(1, 1, 11, glider.getData("GLIDER"), 0);
		String[] zeilen = B2Utils.getWrappedString(	glider.getData("GLIBEZ")
								.replaceAll("[\\s\\s]+", " "),
								  B2Convert.sum(col01,3,5), 
									getFont(11));
		peGLIDERSaldo.put(3,1,11,zeilen[0],0,0,
				createLink 
				? glider 
				: null);
		for (int i = 1; i < zeilen.length; i++)
		{
			peGLIDERSaldo.newLine(0.75);
			peGLIDERSaldo.put(3,1,11,zeilen[i],0,0,
					createLink 
					? glider 
					: null);
		}
	}

	/**
	 * Adds only the grand total label; print_HAUSHALT_ZuFassung then puts the HAUSHALT saldo
	 * underneath.
	 */
	public void buildZuFassung(B2InfoNode haushalt) throws Exception
	{
		peZuFassung.newLine(1.25);
		peZuFassung.put(3, 1, 11, "G e s a m t", 0);
	}
  
	/**
	 * Footer with a credit line in HTML, or a rule with the page number in print mode when
	 * withPageNr is set; null hides it.
	 */
	public void buildFuss(B2InfoNode root) throws Exception
  {	peFuss.initialize();
  	peFuss.visible = (root != null);
  	if (root != null)
  	{	peFuss.down(20);
      if (isHtml) {
				peFuss.put(0,1,10,
	  				"powered by <a "
	  				+ "href=\"http://www.vendor.example/\" "
	  				+"target=\"_top\">"
	  				+"<i>seriebtf:javaPrint</i></a><br/>&nbsp;"
	  				,0);
      }
      else if (withPageNr) {
        peFuss.putHLine(0,10,3);
        peFuss.down(40);
        peFuss.put(0,10,10,pageNr,2,0);
      }
  	}
  }
  
  /**
   * Three blocks of values: Einnahmen, Ausgaben and Saldo, read from the EIN_, AUS_ and SALDO_
   * fields, each in the same odd col02 columns as the posten lines.
   */
  public void buildSaldo(B2InfoNode saldo) throws Exception
  {
    peSaldo.initialize();
    peSaldo.setVisible(saldo != null);
    if (!peSaldo.isVisible()) return;
    
    // Einnahmen
    peSaldo.down(40);
    peSaldo.put(7,1,10,"Einnahmen",0);
    peSaldo.put(9,1,11,saldo.getData("EIN_PLAWER2"),1);
    peSaldo.put(11,1,11,saldo.getData("EIN_PLAWER3"),1);
    peSaldo.put(17,1,10,saldo.getData("EIN_PLAWER1"),1);
    peSaldo.put(19,1,10,saldo.getData("EIN_AKTREC"),1);
    peSaldo.put(25,1,10,saldo.getData("EIN_BEDGES"),1);
    peSaldo.put(27,1,10,saldo.getData("EIN_BISBER"),1);
    peSaldo.put(29,1,10,saldo.getData("EIN_SPAETJJ"),1);
    peSaldo.put(31,1,10,saldo.getData("EIN_FINWER1"),1);
    peSaldo.put(33,1,10,saldo.getData("EIN_FINWER2"),1);
    peSaldo.put(35,1,10,saldo.getData("EIN_FINWER3"),1);
    peSaldo.put(37,1,10,saldo.getData("EIN_FINWER4"),1);
    peSaldo.put(39,1,10,saldo.getData("EIN_FINWER5"),1);
    // A second line with the five VE values appears only when at least one of them has content.
    if (!(saldo.isContentEmpty("EIN_FINWER1_VE")
        && saldo.isContentEmpty("EIN_FINWER2_VE")
        && saldo.isContentEmpty("EIN_FINWER3_VE")
        && saldo.isContentEmpty("EIN_FINWER4_VE")
        && saldo.isContentEmpty("EIN_FINWER5_VE"))) {
     peSaldo.down(40);
     peSaldo.put(31,1,30,saldo.getData("EIN_FINWER1_VE"),1);
     peSaldo.put(33,1,30,saldo.getData("EIN_FINWER2_VE"),1);
     peSaldo.put(35,1,30,saldo.getData("EIN_FINWER3_VE"),1);
     peSaldo.put(37,1,30,saldo.getData("EIN_FINWER4_VE"),1);
     peSaldo.put(39,1,30,saldo.getData("EIN_FINWER5_VE"),1);
   }
    // Ausgaben
    peSaldo.down(40);
    peSaldo.put(7,1,10,"Ausgaben",0);
    peSaldo.put(9,1,11,saldo.getData("AUS_PLAWER2"),1);
    peSaldo.put(11,1,11,saldo.getData("AUS_PLAWER3"),1);
    // The VE columns 13 and 15 are filled only in the Ausgaben line.
    peSaldo.put(13,1,10,saldo.getData("AUS_ERMWER1"),1);
    peSaldo.put(15,1,10,saldo.getData("AUS_ERMWER2"),1);
    peSaldo.put(17,1,10,saldo.getData("AUS_PLAWER1"),1);
    peSaldo.put(19,1,10,saldo.getData("AUS_AKTREC"),1);
    peSaldo.put(25,1,10,saldo.getData("AUS_BEDGES"),1);
    peSaldo.put(27,1,10,saldo.getData("AUS_BISBER"),1);
    peSaldo.put(29,1,10,saldo.getData("AUS_SPAETJJ"),1);
    peSaldo.put(31,1,10,saldo.getData("AUS_FINWER1"),1);
    peSaldo.put(33,1,10,saldo.getData("AUS_FINWER2"),1);
    peSaldo.put(35,1,10,saldo.getData("AUS_FINWER3"),1);
    peSaldo.put(37,1,10,saldo.getData("AUS_FINWER4"),1);
    peSaldo.put(39,1,10,saldo.getData("AUS_FINWER5"),1);
    if (!(saldo.isContentEmpty("AUS_FINWER1_VE")
        && saldo.isContentEmpty("AUS_FINWER2_VE")
        && saldo.isContentEmpty("AUS_FINWER3_VE")
        && saldo.isContentEmpty("AUS_FINWER4_VE")
        && saldo.isContentEmpty("AUS_FINWER5_VE"))) {
     peSaldo.down(40);
     peSaldo.put(31,1,30,saldo.getData("AUS_FINWER1_VE"),1);
     peSaldo.put(33,1,30,saldo.getData("AUS_FINWER2_VE"),1);
     peSaldo.put(35,1,30,saldo.getData("AUS_FINWER3_VE"),1);
     peSaldo.put(37,1,30,saldo.getData("AUS_FINWER4_VE"),1);
     peSaldo.put(39,1,30,saldo.getData("AUS_FINWER5_VE"),1);
   }
    // Rules under every value column separate the Ausgaben line from the Saldo line.
    peSaldo.down(10);
    peSaldo.putHLine(9,1,3);
    peSaldo.putHLine(11,1,3);
    peSaldo.putHLine(13,1,3);
    peSaldo.putHLine(15,1,3);
    peSaldo.putHLine(17,1,3);
    peSaldo.putHLine(19,1,3);
    peSaldo.putHLine(25,1,3);
    peSaldo.putHLine(27,1,3);
    peSaldo.putHLine(29,1,3);
    peSaldo.putHLine(31,1,3);
    peSaldo.putHLine(33,1,3);
    peSaldo.putHLine(35,1,3);
    peSaldo.putHLine(37,1,3);
    peSaldo.putHLine(39,1,3);
    // Saldo
    peSaldo.down(40);
    peSaldo.put(7,1,10,"Saldo",0);
    peSaldo.put(9,1,11,saldo.getData("SALDO_PLAWER2"),1);
    peSaldo.put(11,1,11,saldo.getData("SALDO_PLAWER3"),1);
    peSaldo.put(17,1,10,saldo.getData("SALDO_PLAWER1"),1);
    peSaldo.put(19,1,10,saldo.getData("SALDO_AKTREC"),1);
    peSaldo.put(25,1,10,saldo.getData("SALDO_BEDGES"),1);
    peSaldo.put(27,1,10,saldo.getData("SALDO_BISBER"),1);
    peSaldo.put(29,1,10,saldo.getData("SALDO_SPAETJJ"),1);
    peSaldo.put(31,1,10,saldo.getData("SALDO_FINWER1"),1);
    peSaldo.put(33,1,10,saldo.getData("SALDO_FINWER2"),1);
    peSaldo.put(35,1,10,saldo.getData("SALDO_FINWER3"),1);
    peSaldo.put(37,1,10,saldo.getData("SALDO_FINWER4"),1);
    peSaldo.put(39,1,10,saldo.getData("SALDO_FINWER5"),1);
  } 
  

	/**
	 * Builds the measure line: MASART, MASNUM and a name joined from MASBEZ_1 plus any non-empty
	 * MASBEZ_2 and MASBEZ_3, wrapped to the 450 width of col01a[5].
	 */
	public void buildMasNam(B2InfoNode masnam) throws Exception
	{
		peMasNam.initialize();
		peMasNam.setVisible(masnam != null);
		if (!peMasNam.isVisible())
			return;
		peMasNam.put(1,1,11,masnam.getData("MASART"),0);
		peMasNam.put(3,1,11,masnam.getData("MASNUM"),0);
		// Bezeichnung aus bis zu 3 Teilen zusammensetzen
		String text = masnam.getData("MASBEZ_1");
		if (masnam.existField("MASBEZ_2") && ! masnam.isContentEmpty("MASBEZ_2"))
			text = text+" "+masnam.getData("MASBEZ_2");
		if (masnam.existField("MASBEZ_3") && ! masnam.isContentEmpty("MASBEZ_3"))
			text = text+" "+masnam.getData("MASBEZ_3");
		String[] zeilen = B2Utils.getWrappedString(text.replaceAll("[\\s\\s]+", " "),
    																						   col01a[5], 
        																				   getFont(11));
		peMasNam.put(5,1,11,zeilen[0],0);
    for (int i=1;i<zeilen.length;i++)
    {
    	peMasNam.newLine(0.75);
    	peMasNam.put(5,1,11,zeilen[i],0);
    }
    peMasNam.down(10);
	}
	
	/**
	 * BETART "E" or "A" picks the heading; any other value throws and ends the run.
	 */
	public void buildEinAus(B2InfoNode einaus) throws Exception
  {
    peEinAus.initialize();
    peEinAus.setVisible(einaus != null);
    if (!peEinAus.isVisible()) return;
    peEinAus.down(20);
    if (einaus.getData("BETART").equals("E"))
      peEinAus.put(3,1,11,"E I N N A H M E N",0);
    else if (einaus.getData("BETART").equals("A"))
      peEinAus.put(3,1,11,"A U S G A B E N",0);
    else
      throw new Exception("UNBEKANNTE BETRAGSART!");
  }
  
  /**
   * Closing sum of an EINAUS block: rules over the value columns, then the label and totals, with
   * the VE line only when a VE value has content.
   */
  public void buildSumEinAus(B2InfoNode einaus) throws Exception
  {
    peSumEinAus.initialize();
    peSumEinAus.setVisible(einaus != null);
    if (!peSumEinAus.isVisible()) return;
    peSumEinAus.putHLine(9,1,3);
    peSumEinAus.putHLine(11,1,3);
    peSumEinAus.putHLine(13,1,3);
    peSumEinAus.putHLine(15,1,3);
    peSumEinAus.putHLine(17,1,3);
    peSumEinAus.putHLine(19,1,3);
    peSumEinAus.putHLine(25,1,3);
    peSumEinAus.putHLine(27,1,3);
    peSumEinAus.putHLine(29,1,3);
    peSumEinAus.putHLine(31,1,3);
    peSumEinAus.putHLine(33,1,3);
    peSumEinAus.putHLine(35,1,3);
    peSumEinAus.putHLine(37,1,3);
    peSumEinAus.putHLine(39,1,3);
    peSumEinAus.newLine(1.0);
    if (einaus.getData("BETART").equals("E"))
      peSumEinAus.put(3,1,11,"Summe Einnahmen",0);
    else
      peSumEinAus.put(3,1,11,"Summe Ausgaben",0);
    peSumEinAus.put(9,1,11,einaus.getData("PLAWER2"),1);
    peSumEinAus.put(11,1,11,einaus.getData("PLAWER3"),1);    
    // Columns 13 and 15 are filled for Ausgaben only, matching the posten lines.
    if (einaus.getData("BETART").equals("A"))
    {
	    peSumEinAus.put(13,1,10,einaus.getData("ERMWER1"),1);
	    peSumEinAus.put(15,1,10,einaus.getData("ERMWER2"),1);
    }
    peSumEinAus.put(17,1,10,einaus.getData("PLAWER1"),1);
    peSumEinAus.put(19,1,10,einaus.getData("AKTREC"),1);
    peSumEinAus.put(25,1,10,einaus.getData("BEDGES"),1);
    peSumEinAus.put(27,1,10,einaus.getData("BISBER"),1);
    peSumEinAus.put(29,1,10,einaus.getData("SPAETJJ"),1);
    peSumEinAus.put(31,1,10,einaus.getData("FINWER1"),1);
    peSumEinAus.put(33,1,10,einaus.getData("FINWER2"),1);
    peSumEinAus.put(35,1,10,einaus.getData("FINWER3"),1);
    peSumEinAus.put(37,1,10,einaus.getData("FINWER4"),1);
    peSumEinAus.put(39,1,10,einaus.getData("FINWER5"),1);
    if (!(einaus.isContentEmpty("FINWER1_VE")
          && einaus.isContentEmpty("FINWER2_VE")
          && einaus.isContentEmpty("FINWER3_VE")
          && einaus.isContentEmpty("FINWER4_VE")
          && einaus.isContentEmpty("FINWER5_VE"))) {
       peSumEinAus.down(40);
       peSumEinAus.put(31,1,30,einaus.getData("FINWER1_VE"),1);
       peSumEinAus.put(33,1,30,einaus.getData("FINWER2_VE"),1);
       peSumEinAus.put(35,1,30,einaus.getData("FINWER3_VE"),1);
       peSumEinAus.put(37,1,30,einaus.getData("FINWER4_VE"),1);
       peSumEinAus.put(39,1,30,einaus.getData("FINWER5_VE"),1);
     }
  }
  

	/**
	 * Builds the multi-line column heading: vertical line points named "LINES", heading text and
	 * the year row from the HAUSHALT data; null hides it.
	 */
	public void buildPostenKopf(B2InfoNode haushalt) throws Exception
	{
		pePostenKopf.initialize();
		pePostenKopf.setVisible((haushalt != null));
		if (!pePostenKopf.isVisible())
			return;
		// Paper Elemente aufbauen:
		if (!isHtml)
			pePostenKopf.put(41, 1, 10, "Alle Beträge in Euro",
					1);
		pePostenKopf.down(20);
		if (!isHtml)
			pePostenKopf.putHLine(0, 42, 3);
		// Spaltenlinien ueber die gesamte Kopfhoehe
		pePostenKopf.setVPoint("LINES", 0, 1, 3, 0, 0);
		pePostenKopf.setVPoint("LINES", 8, 1, 3, 2, 0);
		pePostenKopf.setVPoint("LINES", 18, 1, 3, 2, 0);
		pePostenKopf.setVPoint("LINES", 20, 1, 3, 2, 0);
		pePostenKopf.setVPoint("LINES", 22, 1, 3, 2, 0);
		pePostenKopf.setVPoint("LINES", 24, 1, 3, 2, 0);
		pePostenKopf.setVPoint("LINES", 30, 1, 3, 2, 0);
		pePostenKopf.setVPoint("LINES", 40, 1, 3, 2, 0);
		pePostenKopf.setVPoint("LINES", 41, 1, 3, 1, 0);
		pePostenKopf.down(40);
		// 1. Kopfzeile
		pePostenKopf.put(9, 9, 11, "H a u s h a l t s a n s a t z",
				2);
		pePostenKopf.put(19, 1, 10, "Ergebnis der", 2);
		pePostenKopf.put(21, 1, 10, "Org-Einh.", 2);
		pePostenKopf.put(23, 1, 10, "Vermerke", 2);
		pePostenKopf.put(25, 5, 11, "Investitionen und", 2);
		pePostenKopf.put(31, 9, 11, "Finanzplanungszeitraum",
				2);
		pePostenKopf.down(40);
		// 2.Zeile
		pePostenKopf.put(3, 1, 11, "Haushaltsstelle",
				0);
		pePostenKopf.put(13, 1, 10, "VE", 2);
		pePostenKopf.put(15, 1, 10, "VE", 2);
		pePostenKopf.put(19, 1, 10, "Jahresrechn.", 2);
		pePostenKopf.put(21, 1, 10, "zust./", 2);
		pePostenKopf.put(25, 5, 11, "Investitionsförderungsmaßnahmen",
				2);
		// The VE heading appears only when some VE column is used.
		if (hasVE)
		pePostenKopf.put(31, 9, 30,
				"VE - voraussichtlich fällig", 2);
		pePostenKopf.down(20);
		// Spaltenlinien ab der 3. Zeile
		pePostenKopf.setVPoint("LINES",10, 1, 3, 2, 0);
		pePostenKopf.setVPoint("LINES",12, 1, 3, 2, 0);
		pePostenKopf.setVPoint("LINES",14, 1, 3, 2, 0);
		pePostenKopf.setVPoint("LINES",16, 1, 3, 2, 0);
		pePostenKopf.setVPoint("LINES",26, 1, 3, 2, 0);
		pePostenKopf.setVPoint("LINES",28, 1, 3, 2, 0);
		pePostenKopf.setVPoint("LINES",32, 1, 3, 2, 0);
		pePostenKopf.setVPoint("LINES",34, 1, 3, 2, 0);
		pePostenKopf.setVPoint("LINES",36, 1, 3, 2, 0);
		pePostenKopf.setVPoint("LINES",38, 1, 3, 2, 0);
		pePostenKopf.down(20);
		// Zeile mit Jahrsangaben
		pePostenKopf.put(9, 1, 11, haushalt.getData("GJHHAN"),
				2);
		pePostenKopf.put(11, 1, 11, haushalt.getData("GJHHAN1"),
				2);
		pePostenKopf.put(13, 1, 10, haushalt.getData("GJERMA"),
				2);
		pePostenKopf.put(15, 1, 10, haushalt.getData("GJERMA1"),
				2);
		pePostenKopf.put(17, 1, 10, haushalt.getData("GJ1HHAN"),
				2);
		pePostenKopf.put(19, 1, 10, haushalt.getData("GJ2RECH"),
				2);
		pePostenKopf.put(21, 1, 10, "bew.", 2);
    pePostenKopf.put(25,1,10,"Gesamtbedarf",2);
    pePostenKopf.put(27,1,10,"bereitgestellt",2);
    pePostenKopf.put(29,1,10,"spät.Jahre",2);
    pePostenKopf.put(31,1,10,haushalt.getData("GJFINP1"),2);
    pePostenKopf.put(33,1,10,haushalt.getData("GJFINP2"),2);
    pePostenKopf.put(35,1,10,haushalt.getData("GJFINP3"),2);
    pePostenKopf.put(37,1,10,haushalt.getData("GJFINP4"),2);
    pePostenKopf.put(39,1,10,haushalt.getData("GJFINP5"),2);
    pePostenKopf.down(10);
  	pePostenKopf.putHLine(0,42,3);
    pePostenKopf.down(20);
    pePostenKopf.put(0,1,10,"",0);
  }
  
  /**
   * Builds one posten line: GRUPIE, a name joined from up to three parts and wrapped to the summed
   * col02 width, and the value columns; further name lines, second codes, remarks and VE values
   * follow on extra lines.
   */
  public void buildPosten(B2InfoNode posten) throws Exception
  {
    pePosten.initialize();
    pePosten.setVisible(posten != null);
    if (!pePosten.isVisible()) return;
    
    // Bezeichnung hat wenigstens Zeile 1
    // ... ansonsten 2-3 optional
    ArrayList  zeilen = new ArrayList();
    String[] wrap;
    // A second name part is used only when the field exists and has content; otherwise BEZEIC_1
    // alone is wrapped.
    if	(posten.existField("BEZEIC_2")
        &&	(!posten.isContentEmpty("BEZEIC_2"))) {
	    String z1 = posten.getData("BEZEIC_1");
	    boolean withoutBlank = false;
	    int        lidx      = z1.length()-1;
	    // Worttrennung am Zeilenende: ohne Leerzeichen zusammenfuegen
	    if ((lidx > 0)
	       &&(z1.charAt(lidx) == '-')
	       &&(z1.charAt(lidx-1) != ' ')) {
	    	withoutBlank = true;
	    	String test = z1.substring(0,lidx) + posten.getData("BEZEIC_2");
		    wrap = B2Utils.getWrappedString(test.replaceAll("[\\s\\s]+", " "),
												                B2Convert.sum(col02,3,5), 
																					getFont(10));
		    // The joined text is kept unwrapped when it fits one line; otherwise its wrapped lines
		    // are used.
		    if (wrap.length == 1) {
		    	// Zusammengefuegter Text passt in eine Zeile
		    	zeilen.add(test);
		    }
		    else {
		    	for (int i=0;i<wrap.length;i++)
		    		zeilen.add(wrap[i]);
		    }
	    }
	    if (!withoutBlank) {
		    String text = z1;
		    // An empty first part gets no leading blank.
		    if (z1.length() > 0)
		    	text+=" ";
		    text += posten.getData("BEZEIC_2");
		    wrap = B2Utils.getWrappedString(text.replaceAll("[\\s\\s]+", " "),
										                B2Convert.sum(col02,3,5), 
																			getFont(10));
		    for (int i=0;i<wrap.length;i++)
		    	zeilen.add(wrap[i]);
	    }
    } else {
      String text = posten.getData("BEZEIC_1");
      wrap = B2Utils.getWrappedString(text.replaceAll("[\\s\\s]+", " "),
			                                B2Convert.sum(col02,3,5), 
												 							getFont(10));
      for (int i=0;i<wrap.length;i++)
      	zeilen.add(wrap[i]);
    }
    if	(posten.existField("BEZEIC_3")
        &&	(!posten.isContentEmpty("BEZEIC_3"))) {
	    // The third part continues the last line built so far, so that line is taken out and put
	    // back merged.
	    String z1 = zeilen.get(zeilen.size()-1).toString();
  		zeilen.remove(zeilen.size()-1);
      boolean withoutBlank = false;
      int        lidx      = z1.length()-1;
	    if ((lidx > 0)
	       &&(z1.charAt(lidx) == '-')
	       &&(z1.charAt(lidx-1) != ' ')) {
	    	withoutBlank = true;
	    	String test = z1.substring(0,lidx) + posten.getData("BEZEIC_3");
		    wrap = B2Utils.getWrappedString(test.replaceAll("[\\s\\s]+", " "),
												                B2Convert.sum(col02,3,5), 
								  												getFont(10));
		    // A fitting merge replaces the line; otherwise the hyphenated line and the third part
		    // stay on separate lines.
		    if (wrap.length == 1) {
		    	// Zusammengefuegter Text passt in eine Zeile
		    	zeilen.add(test);
		    }
		    else {
		    	// Sonst Umbruch nach dem "-" beibehalten
		    	zeilen.add(z1);
		    	zeilen.add(posten.getData("BEZEIC_3"));
		    }
	    }
	    if (!withoutBlank) {
		    String text = z1;
		    if (z1.length() > 0)
		    	text+=" ";
		    text += posten.getData("BEZEIC_3");
		    wrap = B2Utils.getWrappedString(text.replaceAll("[\\s\\s]+", " "),
										                B2Convert.sum(col02,3,5), 
																			getFont(10));
		    for (int i=0;i<wrap.length;i++)
		    	zeilen.add(wrap[i]);
	    }
    }
      
    // In HTML the texts gathered before buildPosten are attached to the GRUPIE cell.
    if (isHtml) {
  		String[] c = new String[comments.size()];
  		comments.copyInto(c);
      pePosten.put(1, 1, 10,posten.getData("GRUPIE"),0,
      		0,null,c);
    } else {
    	pePosten.put(1,1,10,posten.getData("GRUPIE"),0);
    }
    
    pePosten.put(3,1,10,zeilen.get(0).toString(),0);
    pePosten.put(9,1,11, posten.getData("PLAWER2"),1);
    pePosten.put(11,1,11,posten.getData("PLAWER3"),1);
    // In der Einnahmezeile die Ausgabefelder ganz weglassen
    if (posten.getParent(7).getData("BETART").equals("A"))
    {
	    pePosten.put(13,1,10,posten.getData("ERMWER1"),1);
	    pePosten.put(15,1,10,posten.getData("ERMWER2"),1);
    }
    pePosten.put(17,1,10,posten.getData("PLAWER1"),1);
    pePosten.put(19,1,10,posten.getData("AKTREC"),1);
    // Type and number are joined with a blank, so two empty fields still give a single blank.
    pePosten.put(21,1,10,
		    posten.getData("EART_1")+" "+posten.getData("EXTNUM_1"),
		    2);
    pePosten.put(23,1,10,posten.getData("VERMERK_1"),2);
    pePosten.put(25,1,10,posten.getData("BEDGES"),1);
    pePosten.put(27,1,10,posten.getData("BISBER"),1);
    pePosten.put(29,1,10,posten.getData("SPAETJJ"),1);
    pePosten.put(31,1,10,posten.getData("FINWER1"),1);
    pePosten.put(33,1,10,posten.getData("FINWER2"),1);
    pePosten.put(35,1,10,posten.getData("FINWER3"),1);
    pePosten.put(37,1,10,posten.getData("FINWER4"),1);
    pePosten.put(39,1,10,posten.getData("FINWER5"),1);
    boolean hasFINWER_VE = !(posten.isContentEmpty("FINWER1_VE")
        && posten.isContentEmpty("FINWER2_VE")
        && posten.isContentEmpty("FINWER3_VE")
        && posten.isContentEmpty("FINWER4_VE")
        && posten.isContentEmpty("FINWER5_VE"));
    
    // 2. Zeile mit Bezeichnung, Vermerken oder VE
    boolean hasBezeic = (zeilen.size() > 1);
    // A second code is shown only when it differs from the first in type or number.
    boolean hasExtNum = (posten.existField("EXTNUM_2")
    && ((!posten.isContentEqual("EART_1","EART_2")) || (!posten.isContentEqual("EXTNUM_1","EXTNUM_2"))));
    boolean hasVermerk = (posten.existField("VERMERK_2")
    		&& (!posten.isContentEmpty("VERMERK_2")));
    // All second-line items share one extra line, which is added once when any of them exists.
    if (hasBezeic || hasExtNum || hasVermerk || hasFINWER_VE)
        pePosten.newLine(0.75);
    if (hasBezeic)
      pePosten.put(3,1,10,zeilen.get(1).toString(),0);
    if (hasFINWER_VE)
    {
      pePosten.put(31,1,30,posten.getData("FINWER1_VE"),1);
      pePosten.put(33,1,30,posten.getData("FINWER2_VE"),1);
      pePosten.put(35,1,30,posten.getData("FINWER3_VE"),1);
      pePosten.put(37,1,30,posten.getData("FINWER4_VE"),1);
      pePosten.put(39,1,30,posten.getData("FINWER5_VE"),1);
    }
    if (hasExtNum)
			pePosten.put(
					21,
					1,
					10,
					posten.getData("EART_2") + " "
							+ posten.getData("EXTNUM_2"), 2);
    if (hasVermerk)
    	pePosten.put(23,1,10,posten.getData("VERMERK_2"),2);
    // Ab Zeile 3 nur Bezeichnung
    for (int i=2;i<zeilen.size();i++)
    {
      pePosten.newLine(0.75);
      pePosten.put(3,1,10,zeilen.get(i).toString(),0);
    }
  }
  /**
   * A missing item yields an empty string instead of null.
   */
  private String getTextData(B2InfoNode text,String aliasName)
											throws Exception {

  	Object data = text.getItem(aliasName);
  	if (data != null) {
      return data.toString();
  	}
  	return "";
  }
  private String getHTMLTextData(B2InfoNode text,String aliasName)
	throws Exception {
		Object data = text.getItem(aliasName);
		if (data != null) {
		  // Trailing blanks are removed, and each remaining whitespace character becomes "&nbsp;"
		  // so that the HTML keeps the alignment.
		  return B2Convert.withoutTrailingBlanks(data.toString())
				.replaceAll("\\s","&nbsp;");
		}
		return "";
	}

  /**
   * In HTML gathers the texts as comments; in print mode places them into pe, handling group
   * labels, table and bracket markers and the chosen format.
   */
  public void buildText(B2InfoNode node, B2PaperElement pe) 
                throws Exception
  {
  	if (isHtml) {
  		String text1 = getHTMLTextData(node,"TEXT1");
  		// The table markers are not gathered as comments; every other line is, including empty
  		// ones.
  		if (!(text1.trim().equals("!tt") || text1.trim().equals("!/tt")))
  			comments.add(text1);
  		String text2 = getHTMLTextData(node,"TEXT2");
  		if (!(text2.trim().equals("!tt") || text2.trim().equals("!/tt")))
  			comments.add(text2);
  	} else {
  		
  		String neuGrupie = node.getData("GRUPIE");
  		String[] text = new String[2];
  		text[0] = getTextData(node,"TEXT1");
  		text[1] = getTextData(node,"TEXT2");
  		
  		
  		// A group number is printed once per change; print_POSTEN resets grupie so each posten
  		// starts afresh.
  		if (neuGrupie.length() > 0 && !grupie.equals(neuGrupie)) {
  			grupie = neuGrupie;
  			pe.newLine();
  			pe.put(1,1,erlTexteFont[0],grupie,0);
  		}
  		// Steuerzeichen: !tt / !/tt Tabelle, !( / !) nicht trennbarer Block
  		for (int i=0;i<2;i++) {
  			if (text[i].trim().equals("!tt")) {
  				// Only one saved font exists. A "!tt" inside an open table, as in the real pass
  				// after a test pass, keeps it, so "!/tt" restores the font from before the table.
  				if (!insideTable[i]) saveTextFont = erlTexteFont[i];
  				erlTexteFont[i] = 21;
  				if (i==0)
  					erlTexteFont[1] = erlTexteFont[0];
  				text[i] = "";
  				insideTable[i] = true;
  				if (i==0)
  					insideTable[1] = insideTable[0];
  			} else if (text[i].trim().equals("!/tt")) {
  				erlTexteFont[i] = saveTextFont;
  				if (i==0)
  					erlTexteFont[1] = erlTexteFont[0];
  				text[i] = "";
  				insideTable[i] = false;
  				if (i==0)
  					insideTable[1] = insideTable[0];
  			}
  			// Marker lines are blanked so they are never printed.
  			if (text[i].trim().equals("!(")) {
  				insideBracket = true;
  				text[i] = "";
  			} else if (text[i].trim().equals("!)")) {
  				insideBracket = false;
  				text[i] = "";
  			}
  		}
  		 	
  		// With format 0 TEXT1 and TEXT2 are joined into one line; inside a table they stay
  		// separate lines to keep the columns.
  		if (erlTexteFormat == 0) {
  			if (text[0].trim().length() > 0 || text[1].trim().length() > 0) {
  				if (insideTable[0]) {
  					if (text[0].trim().length() > 0) {
  						pe.put(3, 1, erlTexteFont[0], text[0],
  							0);
  						pe.setSplittable((!insideBracket));
  						pe.newLine(0.75);
  					}
  					if (text[1].trim().length() > 0) {
  						pe.put(3, 1, erlTexteFont[0], text[1],
  							0);
  						pe.setSplittable((!insideBracket));
  						pe.newLine(0.75);
  					}
  				} else {
  					// "Satz eins " plus "zwei" gives "Satz eins zwei"; an empty TEXT1 gives only
  					// "zwei".
  					String concat = text[0].trim();
  					if (concat.length() > 0)
  						concat += " ";
  					concat += text[1].trim();
  					pe.put(3, 1, erlTexteFont[0], concat,
  							0);
  					pe.setSplittable((!insideBracket));
  					pe.newLine(0.75);
  				}
  			}
  		} else if (erlTexteFormat >= 1) {
  			if (text[0].trim().length() > 0) {
  				pe.put(3, 1, erlTexteFont[0], text[0],
  						0);
  				pe.setSplittable((!insideBracket));
  				pe.newLine(0.75);
  			}
  			if (text[1].trim().length() > 0) {
  				pe.put(3, 1, erlTexteFont[1], text[1],
  						0);
  				pe.setSplittable((!insideBracket));
  				pe.newLine(0.75);
  			}
  		}
  		// The state of slot 1 carries over to slot 0, so the next node starts with it.
  		erlTexteFont[0] = erlTexteFont[1]; 	
  		insideTable[0] = insideTable[1];
  	}
  }

  /**
   * Builds the overview chart page: two pies of the EIN_PLAWER2 and AUS_PLAWER2 shares of each
   * EPLAN, followed by a percentage list per side; null or charts switched off hide it.
   */
  public void buildPieUebersicht(B2InfoNode haushalt) throws Exception
  {
    peChart.initialize();
    peChart.isChart = true;
    peChart.visible = ((haushalt != null) && (withCharts()));
    if (!peChart.visible) return;

    peChart.putTarget(pieAnchor,pageNumber);
    peChart.setHtmlBackgroundColor("#FFFFFF");
    peChart.setHtmlScaleFactor(0.65f);
    long gesamtEinnahmen = ((B2DataElementDecimalItem)haushalt.getItem("EIN_PLAWER2")).getContentUnscaled();
    long gesamtAusgaben = ((B2DataElementDecimalItem)haushalt.getItem("AUS_PLAWER2")).getContentUnscaled();
    // Anteile unter 1% ohne Beschriftung
    long lowEinnahmen = gesamtEinnahmen / 100;
    long lowAusgaben = gesamtAusgaben / 100;
    B2DataElementDecimalItem prozent = new B2DataElementDecimalItem(4,1,1);
    B2InfoNode abschnitt;
    Iterator iter;
    long einnahmen,ausgaben;
    int width;
    String[] zeilen;
    int yPos,j;
    String text,s="";
    if (isHtml)
      peChart.newLine(0.5);
    else
      peChart.newLine(2.0);
    // Text oberhalb Einnahmen/Ausgaben
    peChart.put(0,11,15,haushalt.getData("KOBEZ2"),2);  
    DefaultPieDataset datasetEinn = new DefaultPieDataset();
    DefaultPieDataset datasetAusg = new DefaultPieDataset();
    for (iter=haushalt.iterator();iter.hasNext();) {
      abschnitt = (B2InfoNode)iter.next();
      einnahmen = ((B2DataElementDecimalItem)abschnitt.getItem("EIN_PLAWER2")).getContentUnscaled();
      ausgaben =  ((B2DataElementDecimalItem)abschnitt.getItem("AUS_PLAWER2")).getContentUnscaled();
      // Eindeutiger leerer Schluessel fuer kleine Anteile
      s+=" ";
      datasetEinn.setValue((einnahmen >= lowEinnahmen) ? abschnitt.getData("EPLAN") : s,Math.max(einnahmen, 1));
      datasetAusg.setValue((ausgaben >= lowAusgaben)   ? abschnitt.getData("EPLAN") : s,Math.max(ausgaben, 1));
    }    
    // A pie is drawn only for a positive total, which also keeps the percentage division below
    // from dividing by zero.
    if (gesamtEinnahmen > 0) {
      peChart.put(0,5,1100,datasetEinn);
    }
    if (gesamtAusgaben > 0) {
      peChart.put(6,5,1100,datasetAusg);
    }
    peChart.down(1040);
    if (gesamtEinnahmen > 0) {
      peChart.put(0,1,15,"Einnahmen "+haushalt.getData("GJHHAN"),0);
    }
    if (gesamtAusgaben > 0) {
        peChart.put(10,1,15,"Ausgaben "+haushalt.getData("GJHHAN"),1,-20);
    }
    peChart.newLine(1.0);
    if (gesamtEinnahmen > 0)
      peChart.putHLine(0,5,2);
    if (gesamtAusgaben > 0)
      peChart.putHLine(6,5,2);
    if (isHtml) {
      peChart.newLine();
    }
    peChart.newLine();
    for (iter=haushalt.iterator();iter.hasNext();) {
      abschnitt = (B2InfoNode)iter.next();
      einnahmen = ((B2DataElementDecimalItem)abschnitt.getItem("EIN_PLAWER2")).getContentUnscaled();
      ausgaben = ((B2DataElementDecimalItem)abschnitt.getItem("AUS_PLAWER2")).getContentUnscaled();
      text = abschnitt.getData("EPBEZ").replaceAll("[\\s\\s]+", " ");
    	// The description wraps to col05[4], 1000 in print and 650 in HTML after the 0.65 scale.
    	width = col05[4];
    	if (isHtml) {
        width = (int)(width*0.65f);
      }
      zeilen = B2Utils.getWrappedString(text,
                                        width, 
												 							  getFont(10));
      // The Einnahmen list is written first, then setPosition returns to the saved line so the
      // Ausgaben list starts beside it.
      yPos = peChart.currentY;
    	if (gesamtEinnahmen > 0) {
        // Per-mille share computed on the long product: 12500 of 50000 gives 250, which the
        // decimal item formats for output.
        prozent.setContentUnscaled(Math.round((float)(einnahmen*1000)/(float)gesamtEinnahmen));
    		peChart.put(0,1,11,prozent.toExternalString() + " %",1);
        peChart.put(2,1,10,abschnitt.getData("EPLAN")+" - ",1);
        peChart.put(4,1,10,zeilen[0],0);
        for (j=1;j<zeilen.length;j++)
        {
          if (isHtml)
            peChart.newLine();
          else
            peChart.newLine(0.75);
          peChart.put(4,1,10,zeilen[j],0);
        }
      }
      peChart.setPosition(yPos);
      if (gesamtAusgaben > 0) {
        prozent.setContentUnscaled(Math.round((float)(ausgaben*1000)/(float)gesamtAusgaben));
        peChart.put(6,1,11,prozent.toExternalString() + " %",1);
        peChart.put(8,1,10,abschnitt.getData("EPLAN")+" - ",1);
        peChart.put(10,1,10,zeilen[0],0);
        for (j=1;j<zeilen.length;j++)
        {
          if (isHtml)
            peChart.newLine();
          else
            peChart.newLine(0.75);
          peChart.put(10,1,10,zeilen[j],0);
        }
      }
      if (isHtml)
        peChart.newLine(1.25);
      else
        peChart.newLine(1.0);
    }
  }
	/**
	 * Builds an EPLAN chart page: bar charts per section for the accounts result and three plan
	 * years, then a percentage list per side from the PLAWER2 values; null or charts switched off
	 * hide it.
	 */
	public void buildEPlanChart(B2InfoNode eplan) throws Exception
	{
		peChart.initialize();
		peChart.visible = ((eplan != null)
				&& (withCharts()));
		if (!peChart.visible)
			return;

		peChart.putTarget("Chart"
				+ eplan.getData("EPLAN") + " - "
				+ eplan.getData("EPBEZ"),pageNumber);
		peChart.setHtmlBackgroundColor("#FFFFFF");
		peChart.setHtmlScaleFactor(0.65f);
		long gesamtEinnahmen = ((B2DataElementDecimalItem) eplan
				.getItem("EIN_PLAWER2")).getContentUnscaled();
		long gesamtAusgaben = ((B2DataElementDecimalItem) eplan
				.getItem("AUS_PLAWER2")).getContentUnscaled();
		long maximum = 0L;
		Iterator iter;
		B2DataElementDecimalItem prozent = new B2DataElementDecimalItem(4,1,1);
		B2InfoNode abschnitt;
		String text;
		int width;
		String[] zeilen;
		int yPos;
		long einnahmen, ausgaben, ein_plawer1, ein_plawer2, ein_plawer3, ein_aktrec, ausg_plawer1, ausg_plawer2, ausg_plawer3, ausg_aktrec;
		int j;
		if (isHtml)
			peChart.newLine(0.5);
		else
			peChart.newLine(2.0);
		// Text oberhalb Grafik hinzufuegen
		peChart.put(0, 11, 15,
				"Einzelplan " +
				eplan.getData("EPLAN") + " : " +
				eplan.getData("EPBEZ"),
				2);
		if (isHtml)
			peChart.newLine(4.0);
		else
			peChart.newLine(1.5);
		DefaultCategoryDataset datasetEinn = new DefaultCategoryDataset();
		DefaultCategoryDataset datasetAusg = new DefaultCategoryDataset();
		for (iter=eplan.iterator();iter.hasNext();) {
			abschnitt = (B2InfoNode)iter.next();
			ein_aktrec  = ((B2DataElementDecimalItem) abschnitt.getItem("EIN_AKTREC")).getContentUnscaled();
	    ausg_aktrec = ((B2DataElementDecimalItem) abschnitt.getItem("AUS_AKTREC")).getContentUnscaled();
	    ein_plawer1  = ((B2DataElementDecimalItem) abschnitt.getItem("EIN_PLAWER1")).getContentUnscaled();
	    ausg_plawer1 = ((B2DataElementDecimalItem) abschnitt.getItem("AUS_PLAWER1")).getContentUnscaled();
	    ein_plawer2  = ((B2DataElementDecimalItem) abschnitt.getItem("EIN_PLAWER2")).getContentUnscaled();
	    ausg_plawer2 = ((B2DataElementDecimalItem) abschnitt.getItem("AUS_PLAWER2")).getContentUnscaled();
	    ein_plawer3  = ((B2DataElementDecimalItem) abschnitt.getItem("EIN_PLAWER3")).getContentUnscaled();
	    ausg_plawer3 = ((B2DataElementDecimalItem) abschnitt.getItem("AUS_PLAWER3")).getContentUnscaled();
	    
			// The accounts result is divided by 100000 and plan values by 1000 before plotting;
			// the series names come from the HAUSHALT year fields.
			datasetEinn.addValue(ein_aktrec/100000,"Rechnungsergebnis "+eplan.getParent().getData("GJ2RECH"),abschnitt.getData("ABSNT"));
			datasetAusg.addValue(ausg_aktrec/100000,"Rechnungsergebnis "+eplan.getParent().getData("GJ2RECH"),abschnitt.getData("ABSNT"));
			datasetEinn.addValue(ein_plawer1/1000,eplan.getParent().getData("GJ1HHAN"),abschnitt.getData("ABSNT"));
			datasetAusg.addValue(ausg_plawer1/1000,eplan.getParent().getData("GJ1HHAN"),abschnitt.getData("ABSNT"));
			datasetEinn.addValue(ein_plawer2/1000,eplan.getParent().getData("GJHHAN"),abschnitt.getData("ABSNT"));
			datasetAusg.addValue(ausg_plawer2/1000,eplan.getParent().getData("GJHHAN"),abschnitt.getData("ABSNT"));
			datasetEinn.addValue(ein_plawer3/1000,eplan.getParent().getData("GJHHAN1"),abschnitt.getData("ABSNT"));
			datasetAusg.addValue(ausg_plawer3/1000,eplan.getParent().getData("GJHHAN1"),abschnitt.getData("ABSNT"));
			// The result is divided by 100 here, so after the later division by 1000 it matches
			// the plotted scale of the bars.
			maximum = Math.max(maximum,ein_aktrec/100);
			maximum = Math.max(maximum,ausg_aktrec/100);
			maximum = Math.max(maximum,ein_plawer1);
			maximum = Math.max(maximum,ausg_plawer1);
			maximum = Math.max(maximum,ein_plawer2);
			maximum = Math.max(maximum,ausg_plawer2);
			maximum = Math.max(maximum,ein_plawer3);
			maximum = Math.max(maximum,ausg_plawer3);
		}
		// Noch etwas Luft nach oben im Diagramm
		maximum = (long)((maximum/1000)*1.1);
		peChart.put(0,5,1100,datasetEinn,"Abschnitte","HH-Ansatz (in Tausend Euro)",maximum);
		peChart.put(6,5,1100,datasetAusg,"Abschnitte","HH-Ansatz (in Tausend Euro)",maximum);
		if (!isHtml)
			peChart.newLine(1.5);
    peChart.put(0,1,15,"Einnahmen",0,200);
    peChart.put(10,1,15,"Ausgaben",1,-50);
		peChart.down(1140);
		peChart.putHLine(0,5,2);
		peChart.putHLine(6,5,2);
		if (isHtml) {
			peChart.newLine();
		}
		peChart.newLine();
		for (iter=eplan.iterator();iter.hasNext();) {
			abschnitt = (B2InfoNode) iter.next();
			einnahmen = ((B2DataElementDecimalItem) abschnitt
					.getItem("EIN_PLAWER2")).getContentUnscaled();
			ausgaben = ((B2DataElementDecimalItem) abschnitt
					.getItem("AUS_PLAWER2")).getContentUnscaled();
			text = abschnitt.getData("ABBEZ")
					.replaceAll("[\\s\\s]+", " ");
			width = col05[4];
			if (isHtml) {
				width = (int) (width * 0.65f);
			}
			zeilen = B2Utils.getWrappedString(text, width,
					getFont(10));
			yPos = peChart.currentY;
			// Same two-sided list as the overview chart, keyed by ABSNT and ABBEZ; without a
			// positive total that side stays empty.
			if (gesamtEinnahmen > 0) {
				prozent.setContentUnscaled(Math.round((float) (einnahmen * 1000) / (float) gesamtEinnahmen));
				peChart.put(0,1,11,prozent.toExternalString()+" %",1);
        peChart.put(2,1,10,abschnitt.getData("ABSNT")+" - ",1);
				peChart.put(4, 1, 10,
						zeilen[0], 0);
				for (j = 1; j < zeilen.length; j++) {
					if (isHtml)
						peChart.newLine();
					else
						peChart.newLine(0.75);
					peChart.put(4, 1, 10, zeilen[j],
							0);
				}
			}
			peChart.setPosition(yPos);
			if (gesamtAusgaben > 0) {
				prozent.setContentUnscaled(Math.round((float) (ausgaben * 1000) / (float) gesamtAusgaben));
				peChart.put(6,1,11,prozent.toExternalString()+" %",1);
        peChart.put(8,1,10,abschnitt.getData("ABSNT")+" - ",1);
          peChart.put(10, 1, 10,
						zeilen[0], 0);
				for (j = 1; j < zeilen.length; j++) {
						if (isHtml)
							peChart.newLine();
						else
							peChart.newLine(0.75);
						peChart.put(10, 1, 10, zeilen[j],
								0);
				}
			}
			if (isHtml)
				peChart.newLine(1.25);
			else
				peChart.newLine(1.0);
		}
	}
	// STEUERUNG-----------------------------------------------------------------
	public void initializePage(int htmlLevel,String htmlParent,String htmlNode,String htmlCbxText,String htmlButton)
	{
		peSeite.initialize();
		peSeite.newLine();
		// Both text elements restart here, so texts and their measured height cover one page only.
		peText.initialize();
		peTestText.initialize();
		if (peUeberschrift.visible) {
			peSeite.put(0, peUeberschrift);
		  if (isHtml)
		    peSeite.setHtmlData(htmlLevel,htmlParent,htmlNode,htmlCbxText,htmlButton);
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
      // Each level heading moves down 10 less than its height, so the headings sit tight.
      peSeite.down(peEPLANKopf.getHeight()-10);
    }
    if (peABSNTKopf.isVisible()) {
      peSeite.put(0, peABSNTKopf);
      peSeite.down(peABSNTKopf.getHeight()-10);
    }
    if (peUNTERABKopf.isVisible()) {
      peSeite.put(0, peUNTERABKopf);
      peSeite.down(peUNTERABKopf.getHeight()-10);
    }
    if (peGLIDERKopf.isVisible()) {
      peSeite.put(0, peGLIDERKopf);
      peSeite.down(peGLIDERKopf.getHeight()-10);
    }
		if (pePostenKopf.isVisible()) 
    {
      // Moves up 30 so the posten heading joins the headings above it.
      peSeite.down(-30);
			peSeite.put(0,pePostenKopf);
			peSeite.down(pePostenKopf.getHeight());
		}
	}
  
  
	/**
	 * Closes the current page: ends the vertical lines, adds the explanatory texts when present,
	 * moves the footer to the bottom in print mode and collects the page.
	 */
	public void finalizePage() throws Exception {
		// Spaltenlinien unter den Postenzeilen beenden
		peSeite.paintBox("LINES");
		// Erlaeuterungstexte drucken
		if (peText.visible)
		{
			// Nur wenn Texte existieren
			if (peText.getHeight()!=0)
			{
				peSeite.newLine(1.5);
				peSeite.getPaperElement(0).put(0,1,11,"Erläuterungen:",0);
				peSeite.newLine();
				peSeite.put(0,1,11,"",0);
			}
			// Format 2 splits the texts at the room left above the footer plus 80 and places the
			// halves side by side in columns 1 and 5.
			if (erlTexteFormat == 2)
			{ 
        // Texte auf zwei Spalten verteilen
        B2PaperElement[] peSplitText = peText.split(erlTexteFormat,
	          getNutzHoehe()-peSeite.getHeight()
	            -peFuss.getHeight()
                + 80);
        peText.initialize();
	      peText.put(1,peSplitText[0]);
        peText.setPosition(0);
	      peText.put(5,peSplitText[1]);
			} 
			peSeite.getPaperElement(0).put(0,peText);
			peSeite.down(peText.getHeight()+20);
		}
    
    // HTML pages have no fixed height, so only print mode pushes the footer to the bottom.
    if (!isHtml) {
    	// Fuss an das Seitenende setzen
    	peSeite.down(getNutzHoehe()-peSeite.getHeight()-peFuss.getHeight());
    }
    if (peFuss.visible) 
    	peSeite.put(0, peFuss);
  	
		collectPage(peSeite);

	} 
  
  // Deckblatt als eigene Seite
	public void initializeCoverPage()
  {
    peSeite.initialize();
    peSeite.newLine();
    if (peZuFassungDeckblatt.visible)
    {
      peSeite.put(0,peZuFassungDeckblatt);
      peSeite.down(peZuFassungDeckblatt.getHeight() +20);
			/*
			 * Fehlermeldungen darstellen
			 */
			B2PaperElement peErrors;
			peErrors = createErrorPaperElement(
					// Max. 5 Fehler anzeigen
					5, getPapierBreite());
			peSeite.down(getNutzHoehe() - peSeite.getHeight() -
					     peErrors.getHeight());
			peSeite.put(0,peErrors);
			// A one-page summary cover gets a blank back side; insertBlankPage does nothing in
			// HTML.
			if (peSeite.getPageCount() == 1)
			  insertBlankPage(false, false);
    }
    if (peEinzelplanDeckblatt.visible)
    {
    	insertBlankPage(true, true);
      peSeite.put(0,peEinzelplanDeckblatt);
      peSeite.down(peEinzelplanDeckblatt.getHeight()+20);
    }
    
  }
  
  /**
   * Collects the cover page only when one of the two covers is visible.
   */
  public void finalizeCoverPage()
  {
    if (peEinzelplanDeckblatt.visible
        ||peZuFassungDeckblatt.visible)
    	collectPage(peSeite.getPaperElement(0));
  }


	/**
	 * Puts the chart on a fresh page; the pie chart always tries for an odd page, an EPLAN chart
	 * only when peSeite reports more than one page.
	 */
	public void initializeChartPage(boolean isPie) {
		peSeite.initialize();
		peSeite.newLine();
		if (peChart.visible) {
		  if (isPie || peSeite.getPageCount() > 1)
		  	insertBlankPage(true, true);
			peSeite.put(0, peChart);
			peSeite.down(peChart.getHeight() - 10);
		}
	}
  
  /**
   * HTML collects the chart element itself, print mode the page's first paper element.
   */
  public void finalizeChartPage()
  {
    if (peChart.visible)
    {
		  if (isHtml)
        collectPage(peChart);
      else
        collectPage(peSeite.getPaperElement(0));
	  }
  }
  
	/**
	 * In print mode collects the current page as is, adding a footer at the bottom when asked;
	 * with onlyOdd only on even pageNumber, so page 4 gets a blank page and page 5 does not.
	 */
	private void insertBlankPage(boolean onlyOdd, boolean withFooter) {
		// Leerseite fuer den Duplexdruck einfuegen
		if (!isHtml
				&& (!onlyOdd || (onlyOdd && (pageNumber % 2 == 0)))
				) {
      // Fuss einfuegen
    	if (withFooter && peFuss.visible) {
	      peSeite.down(getNutzHoehe()
	          -peSeite.getHeight()
	          -peFuss.getHeight());
	      peSeite.put(0, peFuss);
      }
      collectPage(peSeite.getPaperElement(0));
      peSeite.initialize();
      peSeite.newLine();
		}
  }
  
  /**
   * Height of the page's texts as the format will lay them out, plus a 40-unit margin.
   */
  public int getErlTexteHeight() {
  	return peTestText.getSplittedHeight(erlTexteFormat)+40;
  }
  
  /**
   * HTML uses the width stored in preparePrint; print mode uses the paper width minus both
   * margins.
   */
  @Override
  public int getPapierBreite() {
  	if (isHtml) {
  		return papierBreite;
  	} else {
	    return super.getPapierBreite()
	    				-getRandLinks()
	    				-getRandRechts();
  	}
  }
  
  /**
   * Sums the flagged col02 widths and divides by 2.54; the defaults 10+100+20+100+20+430+20+140+20
   * give 860, and 860/2.54 rounds to 339.
   */
  public int getHtmlWidth() {
  	int sum = 0;
  	for (int i=0;i<fixedCols02[0].length;i++) {
  		if (fixedCols02[0][i])
  			sum += col02[i];
  	}
  	return (int)Math.round(sum/2.54);
  }
}
