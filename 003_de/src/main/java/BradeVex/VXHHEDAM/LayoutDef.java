/*
 * Lays out a multi-level financial report from a tree of B2InfoNode records, as paged print output
 * or as HTML. preparePrint measures the data to size the column grids and builds every paper
 * element once. It then walks the tree twice: first a summary pass with the "ZuFassung" suffix,
 * then the full pass. Each print_* method fills elements through its build* counterpart and stacks
 * them onto the shared page group peSeite, closing a page with finalizePage and opening the next
 * with initializePage. Header elements are shared state: a build* call with null hides one, and
 * initializePage repeats every header still visible, so headers must be set before a page is
 * opened.
 */
package BradeVex.VXHHEDAM;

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
import java.util.Iterator;
import java.util.Vector;

/**
 * Subclass of AnalyseDef supplying the report layout. isHtml, root, properties, pageNumber,
 * withPageNr, hasGLIDER and hasUNTERAB are not declared here, so they are inherited, and they
 * steer most branches below.
 */
public class LayoutDef extends AnalyseDef {
	// 0 = allgemein
	// 1 = Einnahmen/Ausgaben/Salden/Zufassung
	// 2 = Posten
	// 3 = Text-Zusatzkopf

	// Seite
	private int[] col00 = { -1 };
	private int[] colGroup00 = {};
	private boolean[][] fixedCols00 = {};	
	/**
	 * Page container that every block is placed into. It can run over more than one page, and
	 * finalizePage, insertBlankPage and the cover and chart methods reach the single pages through
	 * getPaperElement(0) and getPaperElement(1).
	 */
	private PeGroup peSeite;

	// Spaltendefinition Einnahmen/Ausgaben + ABSNT
	private int[] col01 = { 10, 60, 20, 20, 20, 340, 20, 140, 20, -1 };
	/**
	 * Same shape as col01, with spacer and content widths alternating, but index 5 is widened to
	 * 450. buildMasNam wraps the measure name at exactly col01a[5].
	 */
	private int[] col01a = { 10, 20, 20, 140, 20, 450, 20, 140, 20, -1 };
	private boolean[][] fixedCols01 = { { true, true, true, true, true, true, true, true, false },
			                            { true, true, false, false, false, false, false, false, false }, 
	                                    { true, true, true, true, true, true, true, true, false }, 
	                                    { true, true, false, false, false, false, false, false, false } };
	private boolean[][] fixedCols01a = { { true, true, true, true, true, true, true, true, true, false },
			                             { true, true, true, true, true, false, false, false, true, false } };
	private int[] colGroup01 = {};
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
	private PeGroup peUNTERABSaldo;
	private PeGroup peGLIDERSaldo;
	private PeGroup peMasNam;

	// Spaltendefinition Posten
	private int[] col02 = { 10, 60, 20, 20, 20, 360, 20, 140, 20, 140, 20, 140, 20, 140, 20, 140, 20, 140, 20, 180, 20, 120, 20,
			160, 20, 180, 20, 180, 20, 180, 20, 140, 20, 140, 20, 140, 20, 140, 20, 140, 20, 10 };
	/**
	 * Only row 0 is read in this class: getHtmlWidth sums the widths at the positions flagged true
	 * there. Those are the first nine entries, which the width loops in preparePrint never change.
	 */
	private boolean[][] fixedCols02 = { { true, true, true, true, true, true, true, true, true },
			                            { true, true, false, false, false, false, false, true, true },
			                            { true, true, true, true, true, true, true, true, true },
			                            { true, true, false, false, false, false, false, true, true } };
	/**
	 * The entries pair up as 0–8, 9–18, 19–20, 21–22, 23–24, 25–30 and 31–40. This matches the
	 * blocks that the item header labels span and the LINES points set in buildPostenKopf.
	 */
	private int[] colGroup02 = { 0, 8, 9, 18, 19, 20, 21, 22, 23, 24, 25, 30, 31, 40 };
	private PeGroup pePostenKopf;
	private PeGroup peSumEinAus;
	private PeGroup pePosten;
	private PeGroup peSaldo;

	// Spaltendefinition Text-Zusatzkopf
	private int[] col03 = { 1, 120, 10, 650, 40, 1 };
	/**
	 * Collects the explanation lines that buildText produces in print mode. initializePage empties
	 * it, and finalizePage places it under the page body under the heading "Erläuterungen:".
	 */
	private B2PaperElement peText;

	// Spaltendefinition ABSNT
	private int[] col04 = { 10, 60, 20, 20, 20 };
	private boolean[][] fixedCols04 = { { true, true, true, true, false } };
	private int[] colGroup04 = {};
	private PeGroup peEPLANKopf;
	private PeGroup peGLIDERKopf;
	private PeGroup peABSNTKopf;
	private PeGroup peUNTERABKopf;

	/**
	 * Shared by the pie overview and the per-EPLAN chart. Its grid is chosen in preparePrint from
	 * the paper width, so the column numbers used in the chart builders refer to either a
	 * three-column or a five-column layout.
	 */
	private B2PaperElement peChart;
	/**
	 * Placed into the footer by buildFuss, and only in print mode with withPageNr set.
	 */
	private B2PageNrContainer pageNr = new B2PageNrContainer(this, "- Seite ", " -");
	/**
	 * While true, the ABSNT header and the saldo builders attach a link target to their cells. For
	 * EPLAN and ABSNT rows the target is an @-separated string; for UNTERAB and GLIDER rows it is
	 * the node itself. print_EPLAN and print_HAUSHALT_ZuFassung switch it on around the overview
	 * sections.
	 */
	private boolean createLink = false;
	/**
	 * Last GRUPIE label written into peText. print_POSTEN resets it so the first text of each item
	 * repeats the group label.
	 */
	private String grupie = "";
	/**
	 * Index 0 is the font code for the next TEXT1 line and index 1 the code for TEXT2. buildText
	 * changes both on markers and carries index 1 over into index 0 after every text node.
	 */
	private int[] erlTexteFont = { 10, 10 }; // Font wird vorerst auf normale
												// Größe gesetzt, bei
												// ErlTexte-Font COURIER angepasst
	private int erlTexteFormat = 2;
	/**
	 * Single slot holding the font that was active before a !tt marker, which !/tt restores. Only
	 * one level is remembered, so a second !tt before !/tt overwrites it.
	 */
	private int saveTextFont = 10;
	/**
	 * Set between the !( and !) markers. While it is set, every text line written is marked
	 * unsplittable, so the bracketed block stays together.
	 */
	private boolean insideBracket = false;
	/**
	 * Used only in HTML. It holds the text lines gathered from an item's child text nodes, which
	 * buildPosten attaches to the item's GRUPIE cell; print_POSTEN clears it for each item.
	 */
	private Vector comments = new Vector();
	/**
	 * Stays -1 until preparePrint assigns it in HTML mode. getPapierBreite returns this field only
	 * for HTML.
	 */
	private int papierBreite = -1;
	/**
	 * True when any FINWER*_VE column is used. buildPostenKopf then adds the heading "VE -
	 * voraussichtlich fällig" over the finance block.
	 */
	private boolean hasVE = false;

	public LayoutDef() {
		setDefaultOrientation(1);
	}

	/**
	 * Reads properties, sizes col02 from the measured data, builds all paper elements, then prints
	 * the summary pass followed by the full pass. The order matters: root.compute() runs before
	 * any getMaxLen or isColumnUsed query, and the widths must be final before createColumns is
	 * called. buildFuss must also run before printing, because every page-break check adds
	 * peFuss.getHeight().
	 */
	@Override
	public void preparePrint() throws Exception {
		// A non-numeric property value makes Integer.valueOf throw NumberFormatException, which
		// aborts the print. When the property is absent, the default 2 applies.
		erlTexteFormat = Integer.valueOf(properties.getProperty("ErlTexte-Format", "2")).intValue();
		String fontName = properties.getProperty("ErlTexte-Font", "");
		// Only the name COURIER, ignoring case and surrounding blanks, switches both text fonts to
		// code 21, the same code that a !tt marker selects.
		if (fontName.trim().equalsIgnoreCase("COURIER")) {
			erlTexteFont[0] = 21;
			erlTexteFont[1] = 21;
		}
		// Font code 10 is the measuring font for every width check below.
		Font f = getFont(10);
		root.compute();
		
		// Logik für die dynamische Ermittlung der Spaltenbreiten für das Posten-Group (Einnahmen/Ausgeben/Saldo) 
		String fields[] = { "EIN_AKTREC", "EIN_PLAWER1", "EIN_PLAWER2", "EIN_PLAWER3", "EIN_ERMWER1", "EIN_ERMWER2",
				            "AUS_AKTREC", "AUS_PLAWER1", "AUS_PLAWER2", "AUS_PLAWER3", "AUS_ERMWER1", "AUS_ERMWER2",
				            "SALDO_AKTREC", "SALDO_PLAWER1", "SALDO_PLAWER2", "SALDO_PLAWER3", "SALDO_ERMWER1", "SALDO_ERMWER2" };
		// The widest value across all eighteen EIN/AUS/SALDO amount fields sets one shared width.
		// The next loop widens only the odd indices 9, 11, … 19, which hold the amount cells; the
		// even indices are spacers. Example: a measured 150 lifts 9 through 17 from 140 to 150 and
		// leaves 19 at 180.
		int maxWidth = 0;
		for (int i = 0; i < fields.length; i++) {
			int len = root.getMaxLen(fields[i], f);
			if (maxWidth < len) {
				maxWidth = len;
			}
		}
		for (int i = 9; i < 21; i += 2) {
			if (col02[i] < maxWidth) {
				col02[i] = maxWidth;
			}
		}
		fields = new String[] { "EIN_BEDGES", "EIN_BISBER", "EIN_SPAETJJ", "AUS_BEDGES", "AUS_BISBER", "AUS_SPAETJJ",
				              "SALDO_BEDGES", "SALDO_BISBER", "SALDO_SPAETJJ" };
		// Same rule for the investment amounts: one shared maximum raises indices 25, 27 and 29,
		// each 180 by default, but never narrows them.
		maxWidth = 0;
		for (int i = 0; i < fields.length; i++) {
			int len = root.getMaxLen(fields[i], f);
			if (maxWidth < len) {
				maxWidth = len;
			}
		}
		for (int i = 25; i < 31; i += 2) {
			if (col02[i] < maxWidth) {
				col02[i] = maxWidth;
			}
		}
		fields = new String[] { "EIN_FINWER1", "EIN_FINWER2", "EIN_FINWER3", "EIN_FINWER4", "EIN_FINWER5", 
				                "EIN_FINWER1_VE", "EIN_FINWER2_VE", "EIN_FINWER3_VE", "EIN_FINWER4_VE", "EIN_FINWER5_VE",
				                "AUS_FINWER1", "AUS_FINWER2", "AUS_FINWER3", "AUS_FINWER4", "AUS_FINWER5",
				                "AUS_FINWER1_VE", "AUS_FINWER2_VE", "AUS_FINWER3_VE", "AUS_FINWER4_VE", "AUS_FINWER5_VE",
				                "SALDO_FINWER1", "SALDO_FINWER2", "SALDO_FINWER3", "SALDO_FINWER4", "SALDO_FINWER5",
				                "SALDO_FINWER1_VE", "SALDO_FINWER2_VE", "SALDO_FINWER3_VE", "SALDO_FINWER4_VE", "SALDO_FINWER5_VE" };
		// The VE fields are measured together with the finance values because buildPosten prints
		// them in the same columns 31 to 39, one line below the main value.
		maxWidth = 0;
		for (int i = 0; i < fields.length; i++) {
			int len = root.getMaxLen(fields[i], f);
			if (maxWidth < len) {
				maxWidth = len;
			}
		}
		for (int i = 31; i < 41; i += 2) {
			if (col02[i] < maxWidth) {
				col02[i] = maxWidth;
			}
		}
		
		// Logik für die dynamische Ermittlung der Spaltenbreiten für das Posten-Group (Vermerke) 
		maxWidth = Math.max(root.getMaxLen("VERMERK_1", f), root.getMaxLen("VERMERK_2", f));
		// The remark width is capped at 160 before it is compared with col02[23], which itself
		// starts at 160.
		maxWidth = Math.min(maxWidth, 160);
		if (col02[23] < maxWidth) {
			col02[23] = maxWidth;
		}
		
		
		fixedTop = -175;
		colHeight = 65;
		colTop = -110;
		colWidth = 270;

		// For each source field that is unused, its col02 slice (the value column with its
		// neighbouring spacer) is handed to B2Utils.setZero before the column grid is built.
		if (!root.isColumnUsed("GJHHAN")) {
			B2Utils.setZero(col02, 9, 10);
		}
		if (!root.isColumnUsed("GJHHAN1")) {
			B2Utils.setZero(col02, 11, 12);
		}
		if (!root.isColumnUsed("GJERMA")) {
			B2Utils.setZero(col02, 13, 14);
		}
		if (!root.isColumnUsed("GJERMA1")) {
			B2Utils.setZero(col02, 15, 16);
		}
		if (!root.isColumnUsed("GJ1HHAN")) {
			B2Utils.setZero(col02, 17, 18);
		}
		if (!root.isColumnUsed("GJ2RECH")) {
			B2Utils.setZero(col02, 18, 19);
		}
		// The remark column is only dropped when both remark fields are unused.
		if (!root.isColumnUsed("VERMERK_1") && !root.isColumnUsed("VERMERK_2")) {
			B2Utils.setZero(col02, 23, 24);
		}
		// The investment block 25 to 30 is dropped only when none of BEDGES, BISBER or SPAETJJ is
		// used.
		if (!root.isColumnUsed("BEDGES") && !root.isColumnUsed("BISBER") && !root.isColumnUsed("SPAETJJ")) {
			B2Utils.setZero(col02, 25, 30);
		}
		// When none of the five finance years is used, the whole block 31 to 40 goes. Otherwise
		// each unused year is treated on its own.
		if (!root.isColumnUsed("GJFINP1") && !root.isColumnUsed("GJFINP2") && !root.isColumnUsed("GJFINP3") && !root.isColumnUsed("GJFINP4") && !root.isColumnUsed("GJFINP5")) {
			B2Utils.setZero(col02, 31, 40);
		} else {
			if (!root.isColumnUsed("GJFINP1")) {
				B2Utils.setZero(col02, 31, 32);
			}
			if (!root.isColumnUsed("GJFINP2")) {
				B2Utils.setZero(col02, 32, 33);
			}
			if (!root.isColumnUsed("GJFINP3")) {
				B2Utils.setZero(col02, 34, 35);
			}
			if (!root.isColumnUsed("GJFINP4")) {
				B2Utils.setZero(col02, 36, 37);
			}
			if (!root.isColumnUsed("GJFINP5")) {
				B2Utils.setZero(col02, 38, 39);
			}
		}
		
		// Computed here because buildPostenKopf reads hasVE, and that happens only after this
		// point.
		hasVE =
			   root.isColumnUsed("FINWER1_VE") || root.isColumnUsed("FINWER2_VE") || root.isColumnUsed("FINWER3_VE")
			   || root.isColumnUsed("FINWER4_VE") || root.isColumnUsed("FINWER5_VE");
		// The item grid is built first because its column count, peColumns02.length, goes into
		// every later createColumns call. In HTML its width also becomes papierBreite. At this
		// call getPapierBreite still returns -1 in HTML mode, because papierBreite is assigned
		// only on the next line.
		PeColumns[] peColumns02 = PeColumns.createColumns(col02, colGroup02, fixedCols02, getPapierBreite(), 1);
		if (isHtml) {
		    papierBreite = peColumns02[0].getWidth();
		}
		// The four item groups share one column set, so the header, item rows, sums and saldo rows
		// line up column for column.
		pePostenKopf = new PeGroup(this, peColumns02);
		peSumEinAus = new PeGroup(this, peColumns02);
		pePosten = new PeGroup(this, peColumns02);
		peSaldo = new PeGroup(this, peColumns02);

		// The summary, saldo and section-label groups use the col01 widths but receive the item
		// grid's column count. That lets peSaldo, built on the item grid, be put inside them.
		PeColumns[] peColumns01 = PeColumns.createColumns(col01, colGroup01, fixedCols01, getPapierBreite(), peColumns02.length);
		peZuFassung = new PeGroup(this, peColumns01);
		peABSNTSaldo = new PeGroup(this, peColumns01);
		peUNTERABSaldo = new PeGroup(this, peColumns01);
		peEPLANSaldo = new PeGroup(this, peColumns01);
		peGLIDERSaldo = new PeGroup(this, peColumns01);
		peEinAus = new PeGroup(this, peColumns01);
		// These plain elements take the raw col01 widths rather than PeColumns.
		peUeberschrift = new B2PaperElement(this, col01);
		peZuFassungKopf = new B2PaperElement(this, col01);
		peSaldenKopf = new B2PaperElement(this, col01);
		peFuss = new B2PaperElement(this, col01);
		peZuFassungDeckblatt = new B2PaperElement(this, col01);
		peEinzelplanDeckblatt = new B2PaperElement(this, col01);

		PeColumns[] peColumns01a = PeColumns.createColumns(col01a, colGroup01, fixedCols01a, getPapierBreite(), peColumns02.length);
		peMasNam = new PeGroup(this, peColumns01a);
		
		PeColumns[] peColumns04 = PeColumns.createColumns(col04, colGroup04, fixedCols04, getPapierBreite(), peColumns02.length);
		peEPLANKopf = new PeGroup(this, peColumns04);
		peGLIDERKopf = new PeGroup(this, peColumns04);
		peABSNTKopf = new PeGroup(this, peColumns04);
		peUNTERABKopf = new PeGroup(this, peColumns04);

		PeColumns[] peColumns00 = PeColumns.createColumns(col00, colGroup00, fixedCols00, getPapierBreite(), peColumns02.length);
		peSeite = new PeGroup(this, peColumns00);
		peText = new B2PaperElement(this, col03);

		// Under 2000 usable width, a three-column grid stacks the two charts vertically. At 2000
		// or more, a five-column grid puts the income chart on the left and the expense chart on
		// the right. In print mode this means a super.getPapierBreite() of 2360 or more, after the
		// two margins of 180.
		if (getPapierBreite() < 2000) {
			int[] col05 = { 900, 150, 700 };
			peChart = new B2PaperElement(this, col05);
		} else {
			int[] col05 = { 150, 1050, 100, 150, 1050 };
			peChart = new B2PaperElement(this, col05);
		}
		// The footer is built once from the root and reused on every page.
		buildFuss(this.root);
		// The summary pass runs first, so the Zusammenfassung pages come before the detail pages.
		printChilds(root, "ZuFassung");
		printChilds(root);
	}

	/**
	 * Root handler of the full pass. It hides the level headers and the Zusammenfassung heading
	 * left from the summary pass, sets the title and the item header, and emits the pie overview
	 * page before descending. buildPieUebersicht(null) afterwards resets peChart to hidden.
	 */
	public void print_HAUSHALT(B2InfoNode node) throws Exception {
		// logische Seite 1 - Uebersicht
		buildEPLANKopf(null);
		buildABSNTKopf(null);
		buildUNTERABKopf(null);
		buildGLIDERKopf(null);
		buildUeberschrift(node);
		buildZuFassungKopf(null);
		buildPostenKopf(node);
		// Grafik
		buildPieUebersicht(node);
		initializeChartPage(true);
		finalizeChartPage();
		buildPieUebersicht(null);
		printChilds(node);
	}

	/**
	 * For each EPLAN node it emits a saldo page listing its sections, a cover page, a chart page
	 * and the detail pages of its children. HTML puts the saldo page first and print puts it last;
	 * otherwise both branches run the same steps. createLink is true while the saldo rows, cover
	 * and chart are produced and false while the detail children print.
	 */
	public void print_EPLAN(B2InfoNode node) throws Exception {
		if (isHtml) {
			createLink = true;
			buildABSNTKopf(null);
			buildUNTERABKopf(null);
			buildGLIDERKopf(null);
			// The ABSNT, UNTERAB and GLIDER headers are hidden, and the "Salden der Abschnitte"
			// heading is shown for this page.
			buildSaldenKopf(node);
			// Level 2, with parent "ROOT" and the EPLAN key and name, is handed to setHtmlData
			// when the title is visible in HTML mode.
			initializePage(2, "ROOT", node.getData("EPLAN"), node.getData("EPBEZ"), "");
			printChilds(node, "Salden");
			createLink = false;
			// buildSaldo fills the shared peSaldo, which is then placed inside peEPLANSaldo. The
			// combined height plus the footer is checked before it goes onto the page.
			buildEPLANSaldo(node);
            buildSaldo(node);
            peEPLANSaldo.put(0, peSaldo);
            peEPLANSaldo.down(peSaldo.getHeight());
			// A true result from checkVorschub closes the current page with its line box and opens
			// a continuation page that repeats the same visible headers.
			if (checkVorschub(peSeite, peFuss.getHeight() + peEPLANSaldo.getHeight(), 0)) {
				finalizePage(true);
				initializePage(1, "", "", "", "");
			}
			peSeite.put(0, peEPLANSaldo);
			peSeite.down(peEPLANSaldo.getHeight());
			finalizePage(true);
			createLink = true;
			// Einzelplan-Deckblatt
			buildEinzelplanDeckblatt(node);
			initializeCoverPage();
			finalizeCoverPage();
			buildEinzelplanDeckblatt(null);
			// Grafik
			buildEPlanChart(node);
			initializeChartPage(false);
			finalizeChartPage();
			buildEPlanChart(null);
			// The Salden heading is hidden again and the EPLAN header is shown for the detail
			// pages that follow.
			buildSaldenKopf(null);
			buildEPLANKopf(node);
			createLink = false;
			printChilds(node);
		} else {
			createLink = true;
			// Einzelplan-Deckblatt
			buildEinzelplanDeckblatt(node);
			initializeCoverPage();
			finalizeCoverPage();
			buildEinzelplanDeckblatt(null);
			// Grafik
			buildEPlanChart(node);
			initializeChartPage(false);
			finalizeChartPage();
			buildEPlanChart(null);
			buildSaldenKopf(null);
			buildEPLANKopf(node);
			createLink = false;
			printChilds(node);
			createLink = true;
			buildABSNTKopf(null);
			buildUNTERABKopf(null);
			buildGLIDERKopf(null);
			buildSaldenKopf(node);
			initializePage(2, "ROOT", node.getData("EPLAN"), node.getData("EPBEZ"), "");
			printChilds(node, "Salden");
			createLink = false;
			buildEPLANSaldo(node);
            buildSaldo(node);
            peEPLANSaldo.put(0, peSaldo);
            peEPLANSaldo.down(peSaldo.getHeight());
			if (checkVorschub(peSeite, peFuss.getHeight() + peEPLANSaldo.getHeight(), 0)) {
				finalizePage(true);
				initializePage(1, "", "", "", "");
			}
			peSeite.put(0, peEPLANSaldo);
			peSeite.down(peEPLANSaldo.getHeight());
			finalizePage(true);
		}
	}

	/**
	 * Sets only the section header; opening the page is left to the UNTERAB or GLIDER children.
	 */
	public void print_ABSNT(B2InfoNode node) throws Exception {
		buildABSNTKopf(node);
		printChilds(node);
	}

	/**
	 * Opens a level-3 page here only when there is no GLIDER level; otherwise print_GLIDER has
	 * opened it. HTML also registers a level-4 entry. The ABSNT values come from the parent and
	 * the EPLAN key from the grandparent.
	 */
	public void print_UNTERAB(B2InfoNode node) throws Exception {
		buildUNTERABKopf(node);
		if (!hasGLIDER) {
			initializePage(3, "ROOT" + node.getParent().getParent().getData("EPLAN"),
					node.getParent().getData("ABSNT"), node.getParent().getData("ABBEZ"), "");
		}
		if (isHtml) {
		    initializePage(4, node.getParent().getParent().getData("EPLAN") + node.getParent().getData("ABSNT"), node.getData("UABSNT"), node.getData("UABBEZ"), "");		
		}
		printChilds(node);
		buildUNTERABSaldo(node);
		buildSaldo(node);
		peUNTERABSaldo.put(0, peSaldo);
		peUNTERABSaldo.down(peSaldo.getHeight());
		// The break check also counts the current height of peGLIDERSaldo, besides the footer and
		// this block.
		if (checkVorschub(peSeite, peFuss.getHeight() + peGLIDERSaldo.getHeight() + peUNTERABSaldo.getHeight(), 0)) {
			finalizePage(true);
			initializePage(1, "", "", "", "");
		}
		peSeite.put(0, peUNTERABSaldo);
		peSeite.down(peUNTERABSaldo.getHeight());
		// A next sibling of ID type 9 keeps the print page open, so print_TEXT can add those texts
		// and close the page itself. HTML always closes it here.
		boolean hasErlTexte = node.getNextSibling() != null && node.getNextSibling().getID().getType() == 9;
		if (isHtml || !hasErlTexte) {
			finalizePage(true);
		}
	}

	/**
	 * Opens the level-3 page with the section taken from the parent and the EPLAN key from the
	 * grandparent, prints the children, then places the GLIDER saldo.
	 */
	public void print_GLIDER(B2InfoNode node) throws Exception {
		buildGLIDERKopf(node);
		initializePage(3, "ROOT" + node.getParent().getParent().getData("EPLAN"), node.getParent().getData("ABSNT"),
				node.getParent().getData("ABBEZ"), "");
		if (isHtml) {
		    initializePage(4, node.getParent().getParent().getData("EPLAN") + node.getParent().getData("ABSNT"), node.getData("GLIDER"), node.getData("GLIBEZ"), "");		    
		}
		printChilds(node);
		buildGLIDERSaldo(node);
		buildSaldo(node);
		peGLIDERSaldo.put(0, peSaldo);
		peGLIDERSaldo.down(peSaldo.getHeight());
		if (checkVorschub(peSeite, peFuss.getHeight() + peGLIDERSaldo.getHeight(), 0)) {
			finalizePage(true);
			initializePage(1, "", "", "", "");
		}
		peSeite.put(0, peGLIDERSaldo);
		peSeite.down(peGLIDERSaldo.getHeight());
		// The page stays open only when hasUNTERAB is set and this is the last GLIDER sibling;
		// every other case closes it.
		if (!hasUNTERAB || node.getNextSibling() != null) {
			finalizePage(true);
		}
	}

	/**
	 * A node with an empty MASART prints no heading but still prints its children. The heading
	 * gets 40 units of space above it.
	 */
	public void print_MASNAM(B2InfoNode node) throws Exception {
		if (node.getData("MASART").length() > 0) {
			buildMasNam(node);
			if (checkVorschub(peSeite, peFuss.getHeight() + peMasNam.getHeight(), 0)) {
				finalizePage(true);
				initializePage(1, "", "", "", "");
			}
			peSeite.down(40);
			peSeite.put(0, peMasNam);
			peSeite.down(peMasNam.getHeight());
		}
		printChilds(node);
	}

	/**
	 * A previous sibling of ID type 7 gets 40 extra units of space. The sum row is built before
	 * the children print but is placed after them, pulled up by 30 units.
	 */
	public void print_EINAUS(B2InfoNode node) throws Exception {
		buildEinAus(node);
		if (node.getPrevSibling() != null && node.getPrevSibling().getID().getType() == 7) {
			peSeite.down(40);
		}
		peSeite.put(0, peEinAus);
		peSeite.down(peEinAus.getHeight());
		buildSumEinAus(node);
		printChilds(node);
		if (checkVorschub(peSeite, peFuss.getHeight() + peSumEinAus.getHeight(), 0)) {
			finalizePage(true);
			initializePage(1, "", "", "", "");
		}
		peSeite.down(-30);
		peSeite.put(0, peSumEinAus);
		peSeite.down(peSumEinAus.getHeight());
	}

	/**
	 * In HTML, the child text nodes run first so their lines fill comments, which buildPosten then
	 * attaches to the GRUPIE cell. In print mode the children are not visited here. The row
	 * advances the page by 5 less than its height, so consecutive rows sit slightly tighter.
	 */
	public void print_POSTEN(B2InfoNode node) throws Exception {
		grupie = "";
		if (isHtml) {
		    comments.clear();
		    printChilds(node);		    
		} 
		buildPosten(node);
		if (checkVorschub(peSeite, peFuss.getHeight() + pePosten.getHeight(), 0)) {
			finalizePage(true);
			initializePage(1, "", "", "", "");
		}
		peSeite.put(0, pePosten);
		peSeite.down(pePosten.getHeight() - 5);
	}

	public void print_TEXT(B2InfoNode node) throws Exception {
		buildText(node);
		if (!isHtml) {
			// The needed height is the footer plus getErlTexteHeight, which is the split text
			// height plus 140. If that does not fit, the page ends and a new one opens without the
			// item header. It is boxed only when the previous sibling is not of type 9, meaning
			// this is the first text of a run.
			if (checkVorschub(peSeite, peFuss.getHeight() + getErlTexteHeight(), 0)) {
				if (node.getPrevSibling() != null && node.getPrevSibling().getID().getType() == 9) {
					finalizePage(false);
					buildPostenKopf(null);
					initializePage(1, "", "", "", "");
				} else {
					finalizePage(true);
					buildPostenKopf(null);
					initializePage(1, "", "", "", "");
				}
			} else if (node.getPrevSibling() == null || node.getPrevSibling().getID().getType() != 9) {
				// When the first text of a run fits, the item lines are boxed now, before the
				// explanation text is added at the page end.
				peSeite.paintBox("LINES");
			}
			// After the last text of a run, the page closes without a box and a new page opens
			// with the item header rebuilt from the ancestor returned by getParent(1).
			if (node.getNextSibling() == null || node.getNextSibling().getID().getType() != 9) {
				finalizePage(false);
				buildPostenKopf(node.getParent(1));
				initializePage(1, "", "", "", "");
			}
		}
	}

	/**
	 * Root handler of the summary pass. It emits the summary cover page, then pages showing the
	 * title, the Zusammenfassung heading and the item header. The EPLAN_ZuFassung children fill
	 * those pages, and a final "G e s a m t" block carries the root totals. Hiding the Einzelplan
	 * cover first keeps initializeCoverPage to the summary cover alone.
	 */
	public void print_HAUSHALT_ZuFassung(B2InfoNode node) throws Exception {
		createLink = true;
		buildEinzelplanDeckblatt(null);
		buildZuFassungDeckblatt(node);
		initializeCoverPage();
		finalizeCoverPage();
		buildZuFassungDeckblatt(null);
		buildEPLANKopf(null);
		buildABSNTKopf(null);
		buildGLIDERKopf(null);
		buildSaldenKopf(null);
		buildUeberschrift(node);
		buildZuFassungKopf(node);
		buildPostenKopf(node);
		initializePage(1, "", "ROOT", "", "");
		printChilds(node, "ZuFassung");
		buildZuFassung(node);
        buildSaldo(node);
        peZuFassung.put(0, peSaldo);
        peZuFassung.down(peSaldo.getHeight());
		if (checkVorschub(peSeite, peFuss.getHeight() + peZuFassung.getHeight(), 0)) {
			finalizePage(true);
			initializePage(1, "", "", "", "");
		}
		peSeite.put(0, peZuFassung);
		peSeite.down(peZuFassung.getHeight());
		finalizePage(true);
	}

	/**
	 * One saldo block per EPLAN in the summary. buildSaldo and buildEPLANSaldo fill separate
	 * elements, so running buildSaldo first does not change what is placed.
	 */
	public void print_EPLAN_ZuFassung(B2InfoNode node) throws Exception {
		buildSaldo(node);
		buildEPLANSaldo(node);
		peEPLANSaldo.put(0, peSaldo);
		peEPLANSaldo.down(peSaldo.getHeight());
		if (checkVorschub(peSeite, peFuss.getHeight() + peEPLANSaldo.getHeight(), 0)) {
			finalizePage(true);
			initializePage(1, "", "", "", "");
		}
		peSeite.put(0, peEPLANSaldo);
		peSeite.down(peEPLANSaldo.getHeight());
	}

	/**
	 * One saldo block per section on the EPLAN saldo page. print_EPLAN prints these with
	 * createLink set, so each row carries a link target.
	 */
	public void print_ABSNT_Salden(B2InfoNode node) throws Exception {
		buildSaldo(node);
		buildABSNTSaldo(node);
		peABSNTSaldo.put(0, peSaldo);
		peABSNTSaldo.down(peSaldo.getHeight());
		if (checkVorschub(peSeite, peFuss.getHeight() + peABSNTSaldo.getHeight(), 0)) {
			finalizePage(true);
			initializePage(1, "", "", "", "");
		}
		peSeite.put(0, peABSNTSaldo);
		peSeite.down(peABSNTSaldo.getHeight());
	}

	// ===============
	// BUILDER
	// ===============
	public void buildZuFassungDeckblatt(B2InfoNode node) throws Exception {
		// Hidden for null or in HTML. The hidden flag is what makes initializeCoverPage and
		// finalizeCoverPage skip this cover.
		peZuFassungDeckblatt.initialize();
		peZuFassungDeckblatt.visible = node != null && !isHtml;
		if (!peZuFassungDeckblatt.visible) {
			return;
		}
		peZuFassungDeckblatt.down(600);
		peZuFassungDeckblatt.put(0, 10, 19, node.getData("KOBEZ1"), 2);
		peZuFassungDeckblatt.down(100);
		// zweites Wort der Bezeichnung als Titel, sonst die ganze Bezeichnung
		String zeilen[] = node.getData("KOBEZ2").split(" ", -1);
		if (zeilen.length > 1) {
			peZuFassungDeckblatt.put(0, 10, 19, zeilen[1], 2);
		} else {
			peZuFassungDeckblatt.put(0, 10, 19, node.getData("KOBEZ2"), 2);
		}
	}

	/**
	 * Hidden for null or in HTML. Runs of whitespace in EPBEZ are collapsed to one space, the text
	 * is wrapped to the summed col01 width in font 17, and the lines are placed 60 units apart
	 * under the "Einzelplan" line.
	 */
	public void buildEinzelplanDeckblatt(B2InfoNode node) throws Exception {
		peEinzelplanDeckblatt.initialize();
		peEinzelplanDeckblatt.visible = node != null && !isHtml;
		if (!peEinzelplanDeckblatt.visible) {
			return;
		}
		peEinzelplanDeckblatt.down(600);
		peEinzelplanDeckblatt.put(0, 10, 19, "Einzelplan " + node.getData("EPLAN"), 2);
		peEinzelplanDeckblatt.down(100);
		String zeilen[] = B2Utils.getWrappedString(node.getData("EPBEZ").replaceAll("[\\s\\s]+", " "), B2Convert.sum(col01, 0, 10), getFont(17));
		peEinzelplanDeckblatt.put(0, 10, 17, zeilen[0], 2);
		for (int i = 1; i < zeilen.length; i++) {
			peEinzelplanDeckblatt.down(60);
			peEinzelplanDeckblatt.put(0, 10, 17, zeilen[i], 2);
		}
	}

	/**
	 * Prints the same second-word title as the summary cover, records it in the inherited
	 * htmlHeadLine1, and adds the subtitle that createSubTitle builds for the current paper width.
	 */
	public void buildUeberschrift(B2InfoNode node) throws Exception {
		peUeberschrift.initialize();
		peUeberschrift.visible = node != null;
		if (!peUeberschrift.visible) {
			return;
		}
		String zeilen[] = node.getData("KOBEZ2").split(" ", -1);
		if (zeilen.length > 1) {
			peUeberschrift.put(0, 10, 15, zeilen[1], 2);
			htmlHeadLine1 = zeilen[1];
		} else {
			peUeberschrift.put(0, 10, 15, node.getData("KOBEZ2"), 2);
			htmlHeadLine1 = node.getData("KOBEZ2");
		}
		peUeberschrift.put(0, createSubTitle(getPapierBreite()));
	}

	public void buildZuFassungKopf(B2InfoNode node) throws Exception {
		peZuFassungKopf.initialize();
		peZuFassungKopf.visible = node != null;
		if (!peZuFassungKopf.visible) {
			return;
		}
		peZuFassungKopf.newLine();
		peZuFassungKopf.put(0, 10, 10, "Zusammenfassung", 2);
	}

	public void buildSaldenKopf(B2InfoNode node) throws Exception {
		peSaldenKopf.initialize();
		peSaldenKopf.visible = node != null;
		if (!peSaldenKopf.visible) {
			return;
		}
		peSaldenKopf.newLine();
		peSaldenKopf.put(0, 10, 10, "Salden der Abschnitte", 2);
	}

	/**
	 * In HTML the key and name cells get &nbsp; instead of the EPLAN values.
	 */
	public void buildEPLANKopf(B2InfoNode node) throws Exception {
		peEPLANKopf.initialize();
		peEPLANKopf.setVisible(node != null);
		if (!peEPLANKopf.isVisible()) {
			return;
		}
		if (isHtml) {
			peEPLANKopf.put(1, 1, 11, "&nbsp;", 0);
		} else {
			peEPLANKopf.put(1, 1, 11, node.getData("EPLAN"), 0);
		}
		if (isHtml) {
			peEPLANKopf.put(3, 1, 11, "&nbsp;", 0);
		} else {
			peEPLANKopf.put(3, 1, 11, node.getData("EPBEZ"), 0);
		}
	}

	/**
	 * The link target has the form 3@EPLAN@ABSNT@ABBEZ@, with EPLAN taken from the parent node. It
	 * is attached only while createLink is true.
	 */
	public void buildABSNTKopf(B2InfoNode node) throws Exception {
		peABSNTKopf.initialize();
		peABSNTKopf.setVisible(node != null);
		if (!peABSNTKopf.isVisible()) {
			return;
		}
		if (isHtml) {
			peABSNTKopf.put(1, 1, 10, "&nbsp", 0, 0, createLink ? "3@" + node.getParent().getData("EPLAN") + "@" + node.getData("ABSNT") + "@"
					+ node.getData("ABBEZ") + "@" : null);
		} else {
			peABSNTKopf.put(1, 1, 10, node.getData("ABSNT"), 0, 0, createLink ? "3@" + node.getParent().getData("EPLAN") + "@"
					+ node.getData("ABSNT") + "@" + node.getData("ABBEZ") + "@" : null);
		}
		if (isHtml) {
			peABSNTKopf.put(3, 1, 10, "&nbsp", 0, 0, createLink ? "3@" + node.getParent().getData("EPLAN") + "@" + node.getData("ABSNT") + "@"
					+ node.getData("ABBEZ") + "@" : null);
		} else {
			peABSNTKopf.put(3, 1, 10, node.getData("ABBEZ"), 0, 0, createLink ? "3@" + node.getParent().getData("EPLAN") + "@"
					+ node.getData("ABSNT") + "@" + node.getData("ABBEZ") + "@" : null);
		}
	}

	public void buildUNTERABKopf(B2InfoNode node) throws Exception {
		peUNTERABKopf.initialize();
		peUNTERABKopf.setVisible(node != null);
		if (!peUNTERABKopf.isVisible()) {
			return;
		}
		if (isHtml) {
			peUNTERABKopf.put(1, 1, 10, "&nbsp;", 0);
		} else {
			peUNTERABKopf.put(1, 1, 10, node.getData("UABSNT"), 0);
		}
		if (isHtml) {
			peUNTERABKopf.put(3, 1, 10, "&nbsp;", 0);
		} else {
			peUNTERABKopf.put(3, 1, 10, node.getData("UABBEZ"), 0);
		}
	}

	public void buildGLIDERKopf(B2InfoNode node) throws Exception {
		peGLIDERKopf.initialize();
		peGLIDERKopf.setVisible(node != null);
		if (!peGLIDERKopf.isVisible()) {
			return;
		}
		if (isHtml) {
			peGLIDERKopf.put(1, 1, 10, "&nbsp;", 0);
		} else {
			peGLIDERKopf.put(1, 1, 10, node.getData("GLIDER"), 0);
		}
		if (isHtml) {
			peGLIDERKopf.put(3, 1, 10, "&nbsp;", 0);
		} else {
			peGLIDERKopf.put(3, 1, 10, node.getData("GLIBEZ"), 0);
		}
	}

	/**
	 * The link target is 2@ROOT@EPLAN@EPBEZ@. The name is wrapped to the summed col01 width from
	 * index 3 to 5, and each extra line advances 0.75 of a line.
	 */
	public void buildEPLANSaldo(B2InfoNode node) throws Exception {
		peEPLANSaldo.initialize();
		peEPLANSaldo.setVisible(node != null);
		if (!peEPLANSaldo.isVisible()) {
			return;
		}
		peEPLANSaldo.newLine();
		peEPLANSaldo.put(1, 1, 11, node.getData("EPLAN"), 0, 0, createLink ? "2@ROOT@" + node.getData("EPLAN") + "@" + node.getData("EPBEZ")
				+ "@" : null);
		String zeilen[] = B2Utils.getWrappedString(node.getData("EPBEZ").replaceAll("[\\s\\s]+", " "), B2Convert.sum(col01, 3, 5), getFont(11));
		peEPLANSaldo.put(3, 1, 11, zeilen[0], 0, 0, createLink ? "2@ROOT@" + node.getData("EPLAN") + "@" + node.getData("EPBEZ") + "@" : null);
		for (int i = 1; i < zeilen.length; i++) {
			peEPLANSaldo.newLine(0.75);
			peEPLANSaldo.put(3, 1, 11, zeilen[i], 0, 0, createLink ? "2@ROOT@" + node.getData("EPLAN") + "@" + node.getData("EPBEZ") + "@" : null);
		}
	}

	/**
	 * The link target starts with "ROOT" followed directly by the parent's EPLAN, the same form
	 * that print_UNTERAB and print_GLIDER pass as the level-3 parent to initializePage.
	 */
	public void buildABSNTSaldo(B2InfoNode node) throws Exception {
		peABSNTSaldo.initialize();
		peABSNTSaldo.setVisible(node != null);
		if (!peABSNTSaldo.isVisible()) {
			return;
		}
		peABSNTSaldo.newLine();
		peABSNTSaldo.put(1, 1, 11, node.getData("ABSNT"), 0, 0, createLink ? "3@ROOT" + node.getParent().getData("EPLAN") + "@" + node.getData("ABSNT") + "@"
				+ node.getData("ABBEZ") + "@" : null);
		String zeilen[] = B2Utils.getWrappedString(node.getData("ABBEZ").replaceAll("[\\s\\s]+", " "), B2Convert.sum(col01, 3, 5), getFont(11));
		peABSNTSaldo.put(3, 1, 11, zeilen[0], 0, 0, createLink ? "3@ROOT" + node.getParent().getData("EPLAN") + "@" + node.getData("ABSNT") + "@"
				+ node.getData("ABBEZ") + "@" : null);
		for (int i = 1; i < zeilen.length; i++) {
			peABSNTSaldo.newLine(0.75);
			peABSNTSaldo.put(3, 1, 11, zeilen[i], 0, 0, createLink ? "3@ROOT" + node.getParent().getData("EPLAN") + "@" + node.getData("ABSNT")
					+ "@" + node.getData("ABBEZ") + "@" : null);
		}
	}

	/**
	 * Unlike the EPLAN and ABSNT saldo rows, the link target here is the node itself, and it is
	 * attached only to the name lines, not to the key.
	 */
	public void buildUNTERABSaldo(B2InfoNode node) throws Exception {
		peUNTERABSaldo.initialize();
		peUNTERABSaldo.setVisible(node != null);
		if (!peUNTERABSaldo.isVisible()) {
			return;
		}
		peUNTERABSaldo.newLine();
		peUNTERABSaldo.put(1, 1, 11, node.getData("UABSNT"), 0);
		String zeilen[] = B2Utils.getWrappedString(node.getData("UABBEZ").replaceAll("[\\s\\s]+", " "), B2Convert.sum(col01, 3, 5), getFont(11));
		peUNTERABSaldo.put(3, 1, 11, zeilen[0], 0, 0, createLink ? node : null);
		for (int i = 1; i < zeilen.length; i++) {
			peUNTERABSaldo.newLine(0.75);
			peUNTERABSaldo.put(3, 1, 11, zeilen[i], 0, 0, createLink ? node : null);
		}
	}

	public void buildGLIDERSaldo(B2InfoNode node) throws Exception {
		peGLIDERSaldo.initialize();
		peGLIDERSaldo.setVisible(node != null);
		if (!peGLIDERSaldo.isVisible()) {
			return;
		}
		peGLIDERSaldo.newLine();
		peGLIDERSaldo.put(1, 1, 11, node.getData("GLIDER"), 0);
		String zeilen[] = B2Utils.getWrappedString(node.getData("GLIBEZ").replaceAll("[\\s\\s]+", " "), B2Convert.sum(col01, 3, 5), getFont(11));
		peGLIDERSaldo.put(3, 1, 11, zeilen[0], 0, 0, createLink ? node : null);
		for (int i = 1; i < zeilen.length; i++) {
			peGLIDERSaldo.newLine(0.75);
			peGLIDERSaldo.put(3, 1, 11, zeilen[i], 0, 0, createLink ? node : null);
		}
	}

	/**
	 * No initialize() comes before this. It appends a gap of 1.25 lines and the total label to
	 * whatever peZuFassung already holds; print_HAUSHALT_ZuFassung then appends peSaldo below it.
	 */
	public void buildZuFassung(B2InfoNode node) throws Exception {
		peZuFassung.newLine(1.25);
		peZuFassung.put(3, 1, 11, "G e s a m t", 0);
	}

	/**
	 * The footer stays visible whenever a node is given. HTML gets a fixed credit line as markup.
	 * Print mode with page numbers gets a rule and the pageNr container; otherwise the footer
	 * holds only its 20 units of spacing.
	 */
	public void buildFuss(B2InfoNode node) throws Exception {
		peFuss.initialize();
		peFuss.visible = node != null;
		if (node == null) {
			return;
		}
		peFuss.down(20);
		if (isHtml) {
			// Formatiertext, beginnt am Rand
			peFuss.put(0, 1, 10, "powered by <a href=\"http://www.printvendor.example/\" target=\"_top\"><i>seriebtf:javaPrint</i></a><br/>&nbsp;", 0);
		} else if (withPageNr) {
			peFuss.putHLine(0, 10, 3);
			peFuss.down(40);
			peFuss.put(0, 10, 10, pageNr, 2, 0);
		}
	}

	/**
	 * Fills three rows: Einnahmen, Ausgaben, and a Saldo row below a rule. The ERMWER columns 13
	 * and 15 appear only in the Ausgaben row. Each VE row is added only when at least one of that
	 * side's five VE fields has content, and it is printed in font 30 under the finance columns.
	 */
	public void buildSaldo(B2InfoNode node) throws Exception {
		peSaldo.initialize();
		peSaldo.setVisible(node != null);
		if (!peSaldo.isVisible()) {
			return;
		}
		peSaldo.down(40);
		peSaldo.put(7, 1, 10, "Einnahmen", 0);
		peSaldo.put(9, 1, 11, node.getData("EIN_PLAWER2"), 1); // HH aktuell
		peSaldo.put(11, 1, 11, node.getData("EIN_PLAWER3"), 1); // HH-folgejahr
		peSaldo.put(17, 1, 10, node.getData("EIN_PLAWER1"), 1);
		peSaldo.put(19, 1, 10, node.getData("EIN_AKTREC"), 1);
		peSaldo.put(25, 1, 10, node.getData("EIN_BEDGES"), 1); // Bedarf gesamt
		peSaldo.put(27, 1, 10, node.getData("EIN_BISBER"), 1);
		peSaldo.put(29, 1, 10, node.getData("EIN_SPAETJJ"), 1);
		peSaldo.put(31, 1, 10, node.getData("EIN_FINWER1"), 1);
		peSaldo.put(33, 1, 10, node.getData("EIN_FINWER2"), 1);
		peSaldo.put(35, 1, 10, node.getData("EIN_FINWER3"), 1);
		peSaldo.put(37, 1, 10, node.getData("EIN_FINWER4"), 1);
		peSaldo.put(39, 1, 10, node.getData("EIN_FINWER5"), 1);
		
		if (!node.isContentEmpty("EIN_FINWER1_VE") || !node.isContentEmpty("EIN_FINWER2_VE") || !node.isContentEmpty("EIN_FINWER3_VE")
				|| !node.isContentEmpty("EIN_FINWER4_VE") || !node.isContentEmpty("EIN_FINWER5_VE")) {
			peSaldo.down(40);
			peSaldo.put(31, 1, 30, node.getData("EIN_FINWER1_VE"), 1);
			peSaldo.put(33, 1, 30, node.getData("EIN_FINWER2_VE"), 1);
			peSaldo.put(35, 1, 30, node.getData("EIN_FINWER3_VE"), 1);
			peSaldo.put(37, 1, 30, node.getData("EIN_FINWER4_VE"), 1);
			peSaldo.put(39, 1, 30, node.getData("EIN_FINWER5_VE"), 1);
		}
		peSaldo.down(40);
		peSaldo.put(7, 1, 10, "Ausgaben", 0);
		peSaldo.put(9, 1, 11, node.getData("AUS_PLAWER2"), 1); // HH aktuell
		peSaldo.put(11, 1, 11, node.getData("AUS_PLAWER3"), 1); // HH-folgejahr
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
		
		if (!node.isContentEmpty("AUS_FINWER1_VE") || !node.isContentEmpty("AUS_FINWER2_VE") || !node.isContentEmpty("AUS_FINWER3_VE")
				|| !node.isContentEmpty("AUS_FINWER4_VE") || !node.isContentEmpty("AUS_FINWER5_VE")) {
			peSaldo.down(40);
			peSaldo.put(31, 1, 30, node.getData("AUS_FINWER1_VE"), 1);
			peSaldo.put(33, 1, 30, node.getData("AUS_FINWER2_VE"), 1);
			peSaldo.put(35, 1, 30, node.getData("AUS_FINWER3_VE"), 1);
			peSaldo.put(37, 1, 30, node.getData("AUS_FINWER4_VE"), 1);
			peSaldo.put(39, 1, 30, node.getData("AUS_FINWER5_VE"), 1);
		}
		
		peSaldo.down(10);
		peSaldo.putHLine(9, 1, 3); // HH aktuell
		peSaldo.putHLine(11, 1, 3); // HH-folgejahr
		peSaldo.putHLine(13, 1, 3);
		peSaldo.putHLine(15, 1, 3);
		peSaldo.putHLine(17, 1, 3);
		peSaldo.putHLine(19, 1, 3);
		peSaldo.putHLine(25, 1, 3); // Bedarf gesamt
		peSaldo.putHLine(27, 1, 3);
		peSaldo.putHLine(29, 1, 3);
		peSaldo.putHLine(31, 1, 3);
		peSaldo.putHLine(33, 1, 3);
		peSaldo.putHLine(35, 1, 3);
		peSaldo.putHLine(37, 1, 3);
		peSaldo.putHLine(39, 1, 3);
		peSaldo.down(40);
		peSaldo.put(7, 1, 10, "Saldo", 0);
		peSaldo.put(9, 1, 11, node.getData("SALDO_PLAWER2"), 1); // HH aktuell
		peSaldo.put(11, 1, 11, node.getData("SALDO_PLAWER3"), 1); // HH-folgejahr
		peSaldo.put(17, 1, 10, node.getData("SALDO_PLAWER1"), 1);
		peSaldo.put(19, 1, 10, node.getData("SALDO_AKTREC"), 1);
		peSaldo.put(25, 1, 10, node.getData("SALDO_BEDGES"), 1); // Bedarf gesamt
		peSaldo.put(27, 1, 10, node.getData("SALDO_BISBER"), 1);
		peSaldo.put(29, 1, 10, node.getData("SALDO_SPAETJJ"), 1);
		peSaldo.put(31, 1, 10, node.getData("SALDO_FINWER1"), 1);
		peSaldo.put(33, 1, 10, node.getData("SALDO_FINWER2"), 1);
		peSaldo.put(35, 1, 10, node.getData("SALDO_FINWER3"), 1);
		peSaldo.put(37, 1, 10, node.getData("SALDO_FINWER4"), 1);
		peSaldo.put(39, 1, 10, node.getData("SALDO_FINWER5"), 1);
	}

	/**
	 * MASBEZ_2 and MASBEZ_3 are appended with a space only if they exist and are non-empty. The
	 * joined text is wrapped at col01a[5], which is 450, and each extra line advances 0.75 of a
	 * line.
	 */
	public void buildMasNam(B2InfoNode node) throws Exception {
		peMasNam.initialize();
		peMasNam.setVisible(node != null);
		if (peMasNam.isVisible()) {
			peMasNam.put(1, 1, 11, node.getData("MASART"), 0);
			peMasNam.put(3, 1, 11, node.getData("MASNUM"), 0);
			String text = node.getData("MASBEZ_1");
			if (node.existField("MASBEZ_2") && !node.isContentEmpty("MASBEZ_2")) {
				text += (" " + node.getData("MASBEZ_2"));
			}
			if (node.existField("MASBEZ_3") && !node.isContentEmpty("MASBEZ_3")) {
				text += (" " + node.getData("MASBEZ_3"));
			}
			String zeilen[] = B2Utils.getWrappedString(text.replaceAll("[\\s\\s]+", " "), col01a[5], getFont(11));
			peMasNam.put(5, 1, 11, zeilen[0], 0);
			for (int i = 1; i < zeilen.length; i++) {
				peMasNam.newLine(0.75);
				peMasNam.put(5, 1, 11, zeilen[i], 0);
			}
			peMasNam.down(10);
		}
	}

	/**
	 * Any BETART other than E or A throws, which aborts the whole print.
	 */
	public void buildEinAus(B2InfoNode node) throws Exception {
		peEinAus.initialize();
		peEinAus.setVisible(node != null);
		if (!peEinAus.isVisible()) {
			return;
		}
		peEinAus.down(20);
		if (node.getData("BETART").equals("E")) {
			peEinAus.put(3, 1, 11, "E I N N A H M E N", 0);
		} else if (node.getData("BETART").equals("A")) {
			peEinAus.put(3, 1, 11, "A U S G A B E N", 0);
		} else
			throw new Exception("UNBEKANNTE BETRAGSART!");
	}

	/**
	 * A rule is drawn over every amount column before the total line. Any BETART other than E is
	 * labelled "Summe Ausgaben", and the ERMWER columns are filled only for A.
	 */
	public void buildSumEinAus(B2InfoNode node) throws Exception {
		peSumEinAus.initialize();
		peSumEinAus.setVisible(node != null);
		if (!peSumEinAus.isVisible()) {
			return;
		}
		peSumEinAus.putHLine(9, 1, 3); // HH aktuell
		peSumEinAus.putHLine(11, 1, 3); // HH-folgejahr
		peSumEinAus.putHLine(13, 1, 3);
		peSumEinAus.putHLine(15, 1, 3);
		peSumEinAus.putHLine(17, 1, 3);
		peSumEinAus.putHLine(19, 1, 3);
		peSumEinAus.putHLine(25, 1, 3); // Bedarf gesamt
		peSumEinAus.putHLine(27, 1, 3);
		peSumEinAus.putHLine(29, 1, 3);
		peSumEinAus.putHLine(31, 1, 3);
		peSumEinAus.putHLine(33, 1, 3);
		peSumEinAus.putHLine(35, 1, 3);
		peSumEinAus.putHLine(37, 1, 3);
		peSumEinAus.putHLine(39, 1, 3);
		peSumEinAus.newLine(1.0);
		if (node.getData("BETART").equals("E")) {
			peSumEinAus.put(3, 1, 11, "Summe Einnahmen", 0);
		} else {
			peSumEinAus.put(3, 1, 11, "Summe Ausgaben", 0);
		}
		peSumEinAus.put(9, 1, 11, node.getData("PLAWER2"), 1); // HH aktuell
		peSumEinAus.put(11, 1, 11, node.getData("PLAWER3"), 1); // HH-folgejahr
		if (node.getData("BETART").equals("A")) {
			peSumEinAus.put(13, 1, 10, node.getData("ERMWER1"), 1);
			peSumEinAus.put(15, 1, 10, node.getData("ERMWER2"), 1);
		}
		peSumEinAus.put(17, 1, 10, node.getData("PLAWER1"), 1);
		peSumEinAus.put(19, 1, 10, node.getData("AKTREC"), 1);
		peSumEinAus.put(25, 1, 10, node.getData("BEDGES"), 1); // Bedarf gesamt
		peSumEinAus.put(27, 1, 10, node.getData("BISBER"), 1);
		peSumEinAus.put(29, 1, 10, node.getData("SPAETJJ"), 1);
		peSumEinAus.put(31, 1, 10, node.getData("FINWER1"), 1);
		peSumEinAus.put(33, 1, 10, node.getData("FINWER2"), 1);
		peSumEinAus.put(35, 1, 10, node.getData("FINWER3"), 1);
		peSumEinAus.put(37, 1, 10, node.getData("FINWER4"), 1);
		peSumEinAus.put(39, 1, 10, node.getData("FINWER5"), 1);

		if (!node.isContentEmpty("FINWER1_VE") || !node.isContentEmpty("FINWER2_VE") || !node.isContentEmpty("FINWER3_VE")
				|| !node.isContentEmpty("FINWER4_VE") || !node.isContentEmpty("FINWER5_VE")) {
			peSumEinAus.down(40);
			peSumEinAus.put(31, 1, 30, node.getData("FINWER1_VE"), 1);
			peSumEinAus.put(33, 1, 30, node.getData("FINWER2_VE"), 1);
			peSumEinAus.put(35, 1, 30, node.getData("FINWER3_VE"), 1);
			peSumEinAus.put(37, 1, 30, node.getData("FINWER4_VE"), 1);
			peSumEinAus.put(39, 1, 30, node.getData("FINWER5_VE"), 1);
		}
		
	}

	/**
	 * The header takes the year labels from the node's GJ* fields and prints fixed block titles
	 * over the column groups. The "in Euro" note and the top rule appear only in print mode.
	 */
	public void buildPostenKopf(B2InfoNode node) throws Exception {
		pePostenKopf.initialize();
		pePostenKopf.setVisible(node != null);
		if (!pePostenKopf.isVisible()) {
			return;
		}
		if (!isHtml) {
			pePostenKopf.put(41, 1, 10, "Alle Beträge in Euro", 1);
		}
		pePostenKopf.down(20);
		if (!isHtml) {
			pePostenKopf.putHLine(0, 42, 3);
		}
		// These calls register column positions under the name LINES, which the paintBox("LINES")
		// calls in finalizePage and print_TEXT refer to. The second set, added two rows lower,
		// marks the inner column borders.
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
		pePostenKopf.put(9, 9, 11, "H a u s h a l t s a n s a t z", 2);
		pePostenKopf.put(19, 1, 10, "Ergebnis der", 2);
		pePostenKopf.put(21, 1, 10, "Org-Einh.", 2);
		pePostenKopf.put(23, 1, 10, "Vermerke", 2);
		pePostenKopf.put(25, 5, 11, "Investitionen und", 2);
		pePostenKopf.put(31, 9, 11, "Finanzplanungszeitraum", 2);
		pePostenKopf.down(40);
		pePostenKopf.put(3, 1, 11, "Haushaltsstelle", 0);
		pePostenKopf.put(13, 1, 10, "VE", 2);
		pePostenKopf.put(15, 1, 10, "VE", 2);
		pePostenKopf.put(19, 1, 10, "Jahresrechn.", 2);
		pePostenKopf.put(21, 1, 10, "zust./", 2);
		pePostenKopf.put(25, 5, 11, "Investitionsförderungsmaßnahmen", 2);
		if (hasVE) {
			pePostenKopf.put(31, 9, 30, "VE - voraussichtlich fällig", 2);
		}		
		pePostenKopf.down(20);
		pePostenKopf.setVPoint("LINES", 10, 1, 3, 2, 0);
		pePostenKopf.setVPoint("LINES", 12, 1, 3, 2, 0);
		pePostenKopf.setVPoint("LINES", 14, 1, 3, 2, 0);
		pePostenKopf.setVPoint("LINES", 16, 1, 3, 2, 0);
		pePostenKopf.setVPoint("LINES", 26, 1, 3, 2, 0);
		pePostenKopf.setVPoint("LINES", 28, 1, 3, 2, 0);
		pePostenKopf.setVPoint("LINES", 32, 1, 3, 2, 0);
		pePostenKopf.setVPoint("LINES", 34, 1, 3, 2, 0);
		pePostenKopf.setVPoint("LINES", 36, 1, 3, 2, 0);
		pePostenKopf.setVPoint("LINES", 38, 1, 3, 2, 0);
		pePostenKopf.down(20);
		pePostenKopf.put(9, 1, 11, node.getData("GJHHAN"), 2);
		pePostenKopf.put(11, 1, 11, node.getData("GJHHAN1"), 2);
		pePostenKopf.put(13, 1, 10, node.getData("GJERMA"), 2);
		pePostenKopf.put(15, 1, 10, node.getData("GJERMA1"), 2);
		pePostenKopf.put(17, 1, 10, node.getData("GJ1HHAN"), 2);
		pePostenKopf.put(19, 1, 10, node.getData("GJ2RECH"), 2);
		pePostenKopf.put(21, 1, 10, "bew.", 2);
		pePostenKopf.put(25, 1, 10, "Gesamtbedarf", 2);
		pePostenKopf.put(27, 1, 10, "bereitgestellt", 2);
		pePostenKopf.put(29, 1, 10, "spät.Jahre", 2);
		pePostenKopf.put(31, 1, 10, node.getData("GJFINP1"), 2);
		pePostenKopf.put(33, 1, 10, node.getData("GJFINP2"), 2);
		pePostenKopf.put(35, 1, 10, node.getData("GJFINP3"), 2);
		pePostenKopf.put(37, 1, 10, node.getData("GJFINP4"), 2);
		pePostenKopf.put(39, 1, 10, node.getData("GJFINP5"), 2);
		pePostenKopf.down(10);
		pePostenKopf.putHLine(0, 42, 3);
		pePostenKopf.down(20);
		// An empty cell on a final line, placed after the lower rule.
		pePostenKopf.put(0, 1, 10, "", 0);
	}

	/**
	 * The first row holds the group, the first wrapped name line, the amounts, org unit and
	 * remark. An optional second row carries the second name line, the VE values, a second org
	 * unit and a second remark. Any further name lines follow one per line.
	 */
	public void buildPosten(B2InfoNode node) throws Exception {
		pePosten.initialize();
		pePosten.setVisible(node != null);
		if (!pePosten.isVisible()) {
			return;
		}
		String text = node.getData("BEZEIC_1");
		if (node.existField("BEZEIC_2") && !node.isContentEmpty("BEZEIC_2")) {
		    text += (" " + node.getData("BEZEIC_2"));
		}
		if (node.existField("BEZEIC_3") && !node.isContentEmpty("BEZEIC_3")) {
		    text += (" " + node.getData("BEZEIC_3"));
		}
		// The name parts are joined, whitespace runs are collapsed, and the result is wrapped to
		// the summed col02 width from index 3 to 5 in font 10.
		String[] zeilen = B2Utils.getWrappedString(text.replaceAll("[\\s\\s]+", " "), B2Convert.sum(col02, 3, 5), getFont(10));
		if (isHtml) {
			String[] c = new String[comments.size()];
			comments.copyInto(c);
			pePosten.put(1, 1, 10, node.getData("GRUPIE"), 0, 0, null, c);
		} else {
			pePosten.put(1, 1, 10, node.getData("GRUPIE"), 0);
		}
		pePosten.put(3, 1, 10, zeilen[0], 0);
		pePosten.put(9, 1, 11, node.getData("PLAWER2"), 1); // HH aktuell
		pePosten.put(11, 1, 11, node.getData("PLAWER3"), 1); // HH-folgejahr
		// The ERMWER columns are filled only when the ancestor from getParent(7) has BETART "A".
		if (node.getParent(7).getData("BETART").equals("A")) {
			pePosten.put(13, 1, 10, node.getData("ERMWER1"), 1);
			pePosten.put(15, 1, 10, node.getData("ERMWER2"), 1);
		}
		pePosten.put(17, 1, 10, node.getData("PLAWER1"), 1);
		pePosten.put(19, 1, 10, node.getData("AKTREC"), 1);
		pePosten.put(21, 1, 10, node.getData("EART_1") + " " + node.getData("EXTNUM_1"), 2);
		pePosten.put(23, 1, 10, node.getData("VERMERK_1"), 2);
		pePosten.put(25, 1, 10, node.getData("BEDGES"), 1);
		pePosten.put(27, 1, 10, node.getData("BISBER"), 1);
		pePosten.put(29, 1, 10, node.getData("SPAETJJ"), 1);
		pePosten.put(31, 1, 10, node.getData("FINWER1"), 1);
		pePosten.put(33, 1, 10, node.getData("FINWER2"), 1);
		pePosten.put(35, 1, 10, node.getData("FINWER3"), 1);
		pePosten.put(37, 1, 10, node.getData("FINWER4"), 1);
		pePosten.put(39, 1, 10, node.getData("FINWER5"), 1);

		boolean hasFINWER_VE = !node.isContentEmpty("FINWER1_VE") || !node.isContentEmpty("FINWER2_VE") || !node.isContentEmpty("FINWER3_VE")
		                       || !node.isContentEmpty("FINWER4_VE") || !node.isContentEmpty("FINWER5_VE");
		
		boolean hasBezeic = zeilen.length > 1;
		// A second org unit is shown only when EXTNUM_2 exists and either EART or EXTNUM differs
		// from the first pair. This keeps identical pairs from printing twice.
		boolean hasExtNum = node.existField("EXTNUM_2")
							&& (
								!node.isContentEqual("EART_1", "EART_2")
								|| !node.isContentEqual("EXTNUM_1", "EXTNUM_2")
							   );
		boolean hasVermerk = node.existField("VERMERK_2") && !node.isContentEmpty("VERMERK_2");
		// A single 0.75 newline opens the second row when any of its four parts has content; with
		// none of them, the row stays one line high.
		if ( hasBezeic || hasExtNum || hasVermerk || hasFINWER_VE) {
			pePosten.newLine(0.75);
		}
		if (hasBezeic) {
			pePosten.put(3, 1, 10, zeilen[1], 0);
		}
		if ( hasFINWER_VE) {
			pePosten.put(31, 1, 30, node.getData("FINWER1_VE"), 1);
			pePosten.put(33, 1, 30, node.getData("FINWER2_VE"), 1);
			pePosten.put(35, 1, 30, node.getData("FINWER3_VE"), 1);
			pePosten.put(37, 1, 30, node.getData("FINWER4_VE"), 1);
			pePosten.put(39, 1, 30, node.getData("FINWER5_VE"), 1);
		}
		
		if (hasExtNum) {
			pePosten.put(21, 1, 10, node.getData("EART_2") + " " + node.getData("EXTNUM_2"), 2);
		}
		if (hasVermerk) {
			pePosten.put(23, 1, 10, node.getData("VERMERK_2"), 2);
		}
		// The name lines from the third onward each get their own line, below the second row.
		for (int i = 2; i < zeilen.length; i++) {
		    pePosten.newLine( 0.75 );
		    pePosten.put( 3, 1, 10, zeilen[  i ], 0 );
		}
	}

	/**
	 * A missing item returns an empty string instead of null, so the trim and equals checks in
	 * buildText always have a string to work on.
	 */
	private String getTextData(B2InfoNode node, String aliasName) throws Exception {
		Object data = node.getItem(aliasName);
		if (data != null) {
			return data.toString();
		} else {
			return "";
		}
	}

	private String getHTMLTextData(B2InfoNode node, String aliasName) throws Exception {
		Object data = node.getItem(aliasName);
		if (data != null) {
			// Trailing blanks are dropped and every remaining whitespace becomes "&nbsp;", so
			// indentation survives in HTML.
			return B2Convert.withoutTrailingBlanks(data.toString()).replaceAll("\\s", "&nbsp;");
		} else {
			return "";
		}
	}

	/**
	 * HTML collects the lines for buildPosten and ignores the font markers. Print mode writes into
	 * peText, handling the markers !tt and !/tt (font), and !( and !) (keep together), which are
	 * blanked after being acted on.
	 */
	public void buildText(B2InfoNode node) throws Exception {
		if (isHtml) {
			String text = getHTMLTextData(node, "TEXT1");
			if (!text.trim().equals("!tt") && !text.trim().equals("!/tt")) {
				comments.add(text);
			}
			
			text = getHTMLTextData(node, "TEXT2");
			if (!text.trim().equals("!tt") && !text.trim().equals("!/tt")) {
				comments.add(text);
			}
		} else {
			String neuGrupie = node.getData("GRUPIE");
			String[] text = new String[2];
			text[0] = getTextData(node, "TEXT1");
			text[1] = getTextData(node, "TEXT2");

			// A non-empty group label that differs from the last one starts a new line in peText
			// with the label in column 1.
			if (neuGrupie.length() > 0 && !grupie.equals(neuGrupie)) {
				grupie = neuGrupie;
				peText.newLine();
				peText.put(1, 1, erlTexteFont[0], grupie, 0);
			}
			// For TEXT1 (i is 0), a font change is copied to TEXT2 as well, so a marker in TEXT1
			// covers both lines of this node.
			for (int i = 0; i < 2; i++) {
				if (text[i].trim().equals("!tt")) {
					saveTextFont = erlTexteFont[i];
					erlTexteFont[i] = 21;
					if (i == 0) {
						erlTexteFont[1] = erlTexteFont[0];
					}
					text[i] = "";
				} else if (text[i].trim().equals("!/tt")) {
					erlTexteFont[i] = saveTextFont;
					if (i == 0) {
						erlTexteFont[1] = erlTexteFont[0];
					}
					text[i] = "";
				}
				if (text[i].trim().equals("!(")) {
					insideBracket = true;
					text[i] = "";
				} else if (text[i].trim().equals("!)")) {
					insideBracket = false;
					text[i] = "";
				}
			}
			// Format 0 prints one joined line when either part has text. Formats 1 and above print
			// each non-blank part on its own line.
			if (erlTexteFormat == 0) {
				if (text[0].length() > 0 || text[1].length() > 0) {
					peText.put(3, 1, erlTexteFont[0], (text[0] + " " + text[1]).trim(), 0);
					peText.setSplittable(!insideBracket);
					peText.newLine(0.75);
				}
			} else if (erlTexteFormat >= 1) {
				if (text[0].trim().length() > 0) {
					peText.put(3, 1, erlTexteFont[0], text[0], 0);
					peText.setSplittable(!insideBracket);
					peText.newLine(0.75);
				}
				if (text[1].trim().length() > 0) {
					peText.put(3, 1, erlTexteFont[1], text[1], 0);
					// TEXT2 is splittable only when TEXT1 was empty, so a TEXT1/TEXT2 pair is not
					// torn across pages.
					peText.setSplittable(!insideBracket && text[0].trim().length() <= 0);
					peText.newLine(0.75);
				}
			}
			// Carries TEXT2's font into TEXT1 of the next text node, so a !tt stays in effect
			// until !/tt.
			erlTexteFont[0] = erlTexteFont[1];
		}
	}

	/**
	 * Builds the overview page with two pie datasets of the EIN_PLAWER2 and AUS_PLAWER2 values of
	 * every child, each followed by a percentage list. Both datasets are filled before the layout
	 * branch.
	 */
	public void buildPieUebersicht(B2InfoNode node) throws Exception {
		peChart.initialize();
		peChart.isChart = true;
		peChart.visible = node != null && withCharts();
		if (!peChart.visible) {
			return;
		}
		peChart.putTarget(pieAnchor, pageNumber);
		peChart.setHtmlBackgroundColor("#FFFFFF");
		peChart.setHtmlScaleFactor(0.65f);
		long gesamtEinnahmen = ((B2DataElementDecimalItem) node.getItem("EIN_PLAWER2")).getContentUnscaled();
		long gesamtAusgaben = ((B2DataElementDecimalItem) node.getItem("AUS_PLAWER2")).getContentUnscaled();
		// The threshold is 1 % of the total: with a total of 10000, a child below 100 loses its
		// EPLAN label.
		long lowEinnahmen = gesamtEinnahmen / 100;
		long lowAusgaben = gesamtAusgaben / 100;
		B2DataElementDecimalItem prozent = new B2DataElementDecimalItem(4, 1, 1);
		// kleine Anteile bekommen fortlaufend längere Leerzeichen-Schlüssel, damit diese eindeutig bleiben
		String s = "";
		DefaultPieDataset datasetEinn = new DefaultPieDataset();
		DefaultPieDataset datasetAusg = new DefaultPieDataset();
		for (Iterator i = node.iterator(); i.hasNext();) {
			B2InfoNode n = (B2InfoNode) i.next();
			long einnahmen = ((B2DataElementDecimalItem) n.getItem("EIN_PLAWER2")).getContentUnscaled();
			long ausgaben = ((B2DataElementDecimalItem) n.getItem("AUS_PLAWER2")).getContentUnscaled();
			// s grows by one space for every child, not only the small ones, so each unlabelled
			// slice key has a different length.
			s += " ";
			// Math.max keeps every slice at least 1, including zero or negative amounts.
			datasetEinn.setValue(einnahmen >= lowEinnahmen ? n.getData("EPLAN") : s, Math.max(einnahmen, 1));
			datasetAusg.setValue(ausgaben >= lowAusgaben ? n.getData("EPLAN") : s, Math.max(ausgaben, 1));	
		}
		if (isHtml) {
			peChart.newLine(0.5);
		} else {
			peChart.newLine(2.0);
		}
		if (getPapierBreite() < 2000) {
			String zeilen[] = node.getData("KOBEZ2").split(" ", -1);
			if (zeilen.length > 1) {
				peChart.put(0, 3, 15, zeilen[1], 2);
			} else {
				peChart.put(0, 3, 15, node.getData("KOBEZ2"), 2);
			}
			peChart.newLine(1.5);
			peChart.put(0, 1, 1100, datasetEinn);
			peChart.newLine(1.0);
			peChart.put(0, 1, 15, "Einnahmen " + node.getData("GJHHAN"), 0);
			peChart.newLine(1.0);
			peChart.putHLine(0, 3, 2);
			peChart.newLine(4.0);
			for (Iterator i = node.iterator(); i.hasNext();) {
				B2InfoNode n = (B2InfoNode) i.next();
				long einnahmen = ((B2DataElementDecimalItem) n.getItem("EIN_PLAWER2")).getContentUnscaled();
				if (gesamtEinnahmen > 0) {
					// The share is scaled by 1000, that is, in tenths of a percent: 2500 of 10000
					// gives 250. A total of zero skips the percentage entirely.
					prozent.setContentUnscaled(Math.round((float) (einnahmen * 1000) / gesamtEinnahmen));
					peChart.put(1, 1, 11, prozent.toExternalString() + " %", 1);
				}
				// The name is cut to its first 35 characters; shorter names are kept whole by the
				// Math.min.
				peChart.put(2, 1, 10, n.getData("EPLAN") + " - " + n.getData("EPBEZ").substring(0, Math.min(35, n.getData("EPBEZ").length())), 0, 30);
				peChart.newLine(1.0);
			}
			
			peChart.down(1000);
			peChart.put(0, 1, 1000, datasetAusg);
			peChart.newLine(1.0);
			peChart.put(0, 1, 15, "Ausgaben " + node.getData("GJHHAN"), 0);
			peChart.newLine(1.0);
			peChart.putHLine(0, 3, 2);
			peChart.newLine(4.0);
			for (Iterator i = node.iterator(); i.hasNext();) {
				B2InfoNode n = (B2InfoNode) i.next();
				if (gesamtAusgaben > 0) {
					long ausgaben = ((B2DataElementDecimalItem) n.getItem("AUS_PLAWER2")).getContentUnscaled();
					prozent.setContentUnscaled(Math.round((float) (ausgaben * 1000) / gesamtAusgaben));
					peChart.put(1, 1, 11, prozent.toExternalString() + " %", 1);
				}
				peChart.put(2, 1, 10, n.getData("EPLAN") + " - " + n.getData("EPBEZ").substring(0, Math.min(35, n.getData("EPBEZ").length())), 0, 30);
				peChart.newLine(1.0);
			}
		} else { // isLandscape
			String zeilen[] = node.getData("KOBEZ2").split(" ", -1);
			if (zeilen.length > 1) {
				peChart.put(0, 3, 15, zeilen[1], 2);
			} else {
				peChart.put(0, 3, 15, node.getData("KOBEZ2"), 2);
			}
			peChart.newLine(1.5);
			// In the side-by-side layout, each chart, its label and its rule appear only for a
			// positive total.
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
			if (gesamtEinnahmen > 0) {
				peChart.putHLine(0, 2, 2);
			}
			if (gesamtAusgaben > 0) {
				peChart.putHLine(3, 2, 2);
			}
			peChart.newLine(2.0);
			for (Iterator i = node.iterator(); i.hasNext();) {
				B2InfoNode n = (B2InfoNode) i.next();
				long einnahmen = ((B2DataElementDecimalItem) n.getItem("EIN_PLAWER2")).getContentUnscaled();
				long ausgaben = ((B2DataElementDecimalItem) n.getItem("AUS_PLAWER2")).getContentUnscaled();
				if (gesamtEinnahmen > 0) {
					prozent.setContentUnscaled(Math.round((float) (einnahmen * 1000) / gesamtEinnahmen));
					peChart.put(0, 1, 11, prozent.toExternalString() + " %", 1);
					peChart.put(1, 1, 10,
							n.getData("EPLAN") + " - " + n.getData("EPBEZ").substring(0, Math.min(35, n.getData("EPBEZ").length())), 0, 30);
				}
				if (gesamtAusgaben > 0) {
					prozent.setContentUnscaled(Math.round((float) (ausgaben * 1000) / gesamtAusgaben));
					peChart.put(3, 1, 11, prozent.toExternalString() + " %", 1);
					peChart.put(4, 1, 10,
							n.getData("EPLAN") + " - " + n.getData("EPBEZ").substring(0, Math.min(35, n.getData("EPBEZ").length())), 0, 30);
				}
				peChart.newLine(1.0);
			}
		}
	}

	/**
	 * Builds grouped bar charts per section for four series: the result and three plan years. The
	 * series keys come from the parent's year labels, and the y-axis bound is shared by both
	 * charts.
	 */
	public void buildEPlanChart(B2InfoNode node) throws Exception {
		peChart.initialize();
		peChart.visible = node != null && withCharts();
		if (!peChart.visible) {
			return;
		}
		peChart.putTarget("Chart" + node.getData("EPLAN") + " - " + node.getData("EPBEZ"), pageNumber);
		peChart.setHtmlBackgroundColor("#FFFFFF");
		peChart.setHtmlScaleFactor(0.65f);
		long gesamtEinnahmen = ((B2DataElementDecimalItem) node.getItem("EIN_PLAWER2")).getContentUnscaled();
		long gesamtAusgaben = ((B2DataElementDecimalItem) node.getItem("AUS_PLAWER2")).getContentUnscaled();
		long maximum = 0;
		B2DataElementDecimalItem prozent = new B2DataElementDecimalItem(4, 1, 1);	
		DefaultCategoryDataset datasetEinn = new DefaultCategoryDataset();
		DefaultCategoryDataset datasetAusg = new DefaultCategoryDataset();

		for (Iterator i = node.iterator(); i.hasNext();) {
			B2InfoNode n = (B2InfoNode) i.next();
			long ein_aktrec = ((B2DataElementDecimalItem) n.getItem("EIN_AKTREC")).getContentUnscaled();
			long aus_aktrec = ((B2DataElementDecimalItem) n.getItem("AUS_AKTREC")).getContentUnscaled();
			long ein_plawer1 = ((B2DataElementDecimalItem) n.getItem("EIN_PLAWER1")).getContentUnscaled();
			long aus_plawer1 = ((B2DataElementDecimalItem) n.getItem("AUS_PLAWER1")).getContentUnscaled();
			long ein_plawer2 = ((B2DataElementDecimalItem) n.getItem("EIN_PLAWER2")).getContentUnscaled();
			long aus_plawer2 = ((B2DataElementDecimalItem) n.getItem("AUS_PLAWER2")).getContentUnscaled();
			long ein_plawer3 = ((B2DataElementDecimalItem) n.getItem("EIN_PLAWER3")).getContentUnscaled();
			long aus_plawer3 = ((B2DataElementDecimalItem) n.getItem("AUS_PLAWER3")).getContentUnscaled();
			
			// AKTREC is divided by 100000 and the PLAWER values by 1000. For the same axis unit,
			// AKTREC therefore carries a scale 100 times larger.
			datasetEinn.addValue(ein_aktrec / 100000, "Rechnungsergebnis " + node.getParent().getData("GJ2RECH"), n.getData("ABSNT"));
			datasetAusg.addValue(aus_aktrec / 100000, "Rechnungsergebnis " + node.getParent().getData("GJ2RECH"), n.getData("ABSNT"));
			datasetEinn.addValue(ein_plawer1 / 1000, node.getParent().getData("GJ1HHAN"), n.getData("ABSNT"));
			datasetAusg.addValue(aus_plawer1 / 1000, node.getParent().getData("GJ1HHAN"), n.getData("ABSNT"));
			datasetEinn.addValue(ein_plawer2 / 1000, node.getParent().getData("GJHHAN"), n.getData("ABSNT"));
			datasetAusg.addValue(aus_plawer2 / 1000, node.getParent().getData("GJHHAN"), n.getData("ABSNT"));
			datasetEinn.addValue(ein_plawer3 / 1000, node.getParent().getData("GJHHAN1"), n.getData("ABSNT"));
			datasetAusg.addValue(aus_plawer3 / 1000, node.getParent().getData("GJHHAN1"), n.getData("ABSNT"));

			// The maximum is collected on the PLAWER scale, with AKTREC divided by 100 to match.
			maximum = Math.max(maximum, ein_aktrec/100);
			maximum = Math.max(maximum, aus_aktrec/100);
			maximum = Math.max(maximum, ein_plawer1);
			maximum = Math.max(maximum, aus_plawer1);
			maximum = Math.max(maximum, ein_plawer2);
			maximum = Math.max(maximum, aus_plawer2);
			maximum = Math.max(maximum, ein_plawer3);
			maximum = Math.max(maximum, aus_plawer3);
		}
		// Integer division comes before the 10 % headroom. A maximum of 50999 gives 50, which
		// becomes 55 as the axis bound.
		maximum = (long) ((maximum / 1000) * 1.1);
		if (isHtml) {
			peChart.newLine(0.5);
		} else {
			peChart.newLine(2.5);
		}
		if (getPapierBreite() < 2000) {
			peChart.put(0, 3, 15, "Einzelplan " + node.getData("EPLAN") + " : " + node.getData("EPBEZ"), 2);
			if (isHtml) {
				peChart.newLine(4.0);
			} else {
				peChart.newLine(1.5);
			}
			peChart.put(0, 1, 15, "Einnahmen", 0);
			peChart.newLine(1.0);
			peChart.putHLine(0, 3, 2);
			peChart.put(0, 1, 1000, datasetEinn, "Abschnitte", "HH-Ansatz (in Tausend Euro)", maximum);
			if (!isHtml) {
				peChart.newLine(1.5);
			}
			peChart.newLine(2.0);
			for (Iterator i = node.iterator(); i.hasNext();) {
				B2InfoNode n = (B2InfoNode) i.next();
				long einnahmen = ((B2DataElementDecimalItem) n.getItem("EIN_PLAWER2")).getContentUnscaled();
				if (gesamtEinnahmen > 0) {
					prozent.setContentUnscaled(Math.round((float) (einnahmen * 1000) / gesamtEinnahmen));
					peChart.put(1, 1, 11, prozent.toExternalString() + " %", 1);
				}
				peChart.put(2, 1, 10,
						n.getData("ABSNT") + " - " + n.getData("ABBEZ").substring(0, Math.min(35, n.getData("ABBEZ").length())), 0, 30);
				peChart.newLine(1.0);
			}
			peChart.down(740);
			peChart.put(0, 1, 15, "Ausgaben", 0);
			peChart.newLine(1.0);
			peChart.putHLine(0, 3, 2);
			peChart.put(0, 1, 1000, datasetAusg, "Abschnitte", "HH-Ansatz (in Tausend Euro)", maximum);
			if (!isHtml) {
				peChart.newLine(1.5);
			}
			peChart.newLine(2.0);
			for (Iterator i = node.iterator(); i.hasNext();) {
				B2InfoNode n = (B2InfoNode) i.next();
				long ausgaben = ((B2DataElementDecimalItem) n.getItem("AUS_PLAWER2")).getContentUnscaled();
				if (gesamtAusgaben > 0) {
					prozent.setContentUnscaled(Math.round((float) (ausgaben * 1000) / gesamtAusgaben));
					peChart.put(1, 1, 11, prozent.toExternalString() + " %", 1);
				}
				peChart.put(2, 1, 10,
						n.getData("ABSNT") + " - " + n.getData("ABBEZ").substring(0, Math.min(35, n.getData("ABBEZ").length())), 0, 30);				
				peChart.newLine(1.0);
			}
		} else { // isLandscape
			peChart.put(0, 5, 15, "Einzelplan " + node.getData("EPLAN") + " : " + node.getData("EPBEZ"), 2);
			if (isHtml) {
				peChart.newLine(4.0);
			} else {
				peChart.newLine(1.5);
			}
			peChart.put(0, 2, 1100, datasetEinn, "Abschnitte", "HH-Ansatz (in Tausend Euro)", maximum);
			peChart.put(3, 2, 1100, datasetAusg, "Abschnitte", "HH-Ansatz (in Tausend Euro)", maximum);
			if (!isHtml) {
				peChart.newLine(1.5);
			}
			peChart.put(0, 1, 15, "Einnahmen", 0, 200);
			peChart.put(4, 1, 15, "Ausgaben", 1, -50);
			peChart.down(1120);
			peChart.putHLine(0, 2, 2);
			peChart.putHLine(3, 2, 2);
			peChart.newLine(2.0);
			for (Iterator i = node.iterator(); i.hasNext();) {
				B2InfoNode n = (B2InfoNode) i.next();
				long einnahmen = ((B2DataElementDecimalItem) n.getItem("EIN_PLAWER2")).getContentUnscaled();
				long ausgaben = ((B2DataElementDecimalItem) n.getItem("AUS_PLAWER2")).getContentUnscaled();
				if (gesamtEinnahmen > 0) {
					prozent.setContentUnscaled(Math.round((float) (einnahmen * 1000) / gesamtEinnahmen));
					peChart.put(0, 1, 11, prozent.toExternalString() + " %", 1);
				}
				peChart.put(1, 1, 10,
						n.getData("ABSNT") + " - " + n.getData("ABBEZ").substring(0, Math.min(35, n.getData("ABBEZ").length())), 0, 30);
				if (gesamtAusgaben > 0) {
					prozent.setContentUnscaled(Math.round((float) (ausgaben * 1000) / gesamtAusgaben));
					peChart.put(3, 1, 11, prozent.toExternalString() + " %", 1);
				}
				peChart.put(4, 1, 10,
						n.getData("ABSNT") + " - " + n.getData("ABBEZ").substring(0, Math.min(35, n.getData("ABBEZ").length())), 0, 30);				
				peChart.newLine(1.0);
			}
		}
	}

	// ===============
	// SUBS
	// ===============
	public void initializePage(int htmlLevel, String htmlParent, String htmlNode, String htmlCbxText, String htmlButton) {
		// Empties the page and the text block, then stacks every header that is still visible, in
		// a fixed order. The level headers overlap their successors by 10 units. The title also
		// carries the HTML navigation data.
		peSeite.initialize();
		peSeite.newLine();
		peText.initialize();
		if (peUeberschrift.visible) {
			peSeite.put(0, peUeberschrift);
			if (isHtml) {
			    peSeite.setHtmlData(htmlLevel, htmlParent, htmlNode, htmlCbxText, htmlButton);			    
			}
			peSeite.down(peUeberschrift.getHeight());
		}
		if (peZuFassungKopf.visible) {
			peSeite.put(0, peZuFassungKopf);
			peSeite.down(peZuFassungKopf.getHeight() + 40); // Space
		}
		if (peSaldenKopf.visible) {
			peSeite.put(0, peSaldenKopf);
			peSeite.down(peSaldenKopf.getHeight());
		}
		if (peEPLANKopf.isVisible()) {
			peSeite.put(0, peEPLANKopf);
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
			// The item header is pulled up by 30 units before it is placed.
			peSeite.down(-30);
			peSeite.put(0, pePostenKopf);
			peSeite.down(pePostenKopf.getHeight());
		}
	}

	/**
	 * Draws the LINES box if requested, adds any explanation text, pushes the footer to the page
	 * bottom in print mode, and hands the page to collectPage.
	 */
	public void finalizePage(boolean paintBox) throws Exception {
		if (paintBox) {
			peSeite.paintBox("LINES");
		}
		if (peText.visible) {
		    // The heading goes onto the first page only when the text block has content.
		    if (peText.getHeight() != 0) {
		        peSeite.newLine(1.5);
		        peSeite.getPaperElement(0).put(0, 1, 11, "Erläuterungen:", 0);
		        peSeite.newLine();
		        peSeite.put(0, 1, 11, "", 0);
		    }
		    if (erlTexteFormat == 2) {
		        // The text is split against the height left above the footer. If the page already
		        // spans two pages, one part goes on each. Otherwise both parts are rebuilt into
		        // peText in columns 1 and 5.
		        B2PaperElement peSplitText[] = peText.split(erlTexteFormat, getNutzHoehe() - peSeite.getHeight() - peFuss.getHeight());
		        if (peSeite.getPageCount() > 1) {
		            peSeite.getPaperElement(0).put(0, peSplitText[0]);
		            peSeite.getPaperElement(0).down(peText.getHeight() + 20);
		            peSeite.getPaperElement(1).put(0, peSplitText[1]);
		            peSeite.getPaperElement(1).down(peText.getHeight() + 20);
		        } else {
		            peText.initialize();
		            peText.put(1, peSplitText[0]);
		            peText.setPosition(0);
		            peText.put(5, peSplitText[1]);
		            peSeite.getPaperElement(0).put(0, peText);
		            peSeite.down(peText.getHeight() + 20);
		        }
		    } else {
		        peSeite.getPaperElement(0).put(0, peText);
		        peSeite.down(peText.getHeight() + 20);
		    }
		}
		// Example: with 2700 usable height, a body of 2000 and a footer of 80, the cursor moves
		// down 620.
		if (!isHtml) {
			// Seite auf Fuss ausrichten
			peSeite.down(getNutzHoehe() - peSeite.getHeight() - peFuss.getHeight());
		}
		if (peFuss.visible) {
			peSeite.put(0, peFuss);
		}
		collectPage(peSeite);
	}

	/**
	 * The summary cover places the element, then the error list at the bottom of the usable
	 * height. The Einzelplan cover first calls insertBlankPage with onlyOdd set.
	 */
	public void initializeCoverPage() {
		peSeite.initialize();
		peSeite.newLine();
		if (peZuFassungDeckblatt.visible) {
			peSeite.put(0, peZuFassungDeckblatt);
			peSeite.down(peZuFassungDeckblatt.getHeight() + 20);
			// The error element is built at this point, with its height used to place it flush
			// with the page bottom.
			B2PaperElement peErrors = createErrorPaperElement(5, getPapierBreite());
			peSeite.down(getNutzHoehe() - peSeite.getHeight() - peErrors.getHeight());
			peSeite.put(0, peErrors);
			// Falls nur Deckblatt, dann brauchen wir noch eine neue Seite
			if (peSeite.getPageCount() == 1) {
				insertBlankPage(false, false);
			}
		}
		if (peEinzelplanDeckblatt.visible) {
			insertBlankPage(true, true);
			peSeite.put(0, peEinzelplanDeckblatt);
			peSeite.down(peEinzelplanDeckblatt.getHeight() + 20);
		}
	}

	
	/**
	 * Collects only the first page of peSeite, and only when a cover was built.
	 */
	public void finalizeCoverPage() {
		if (peEinzelplanDeckblatt.visible || peZuFassungDeckblatt.visible) {
			collectPage(peSeite.getPaperElement(0));
		}
	}

	/**
	 * The pie page always goes through insertBlankPage with onlyOdd set. The EPLAN chart does so
	 * only when peSeite spans more than one page.
	 */
	public void initializeChartPage(boolean isPie) {
		peSeite.initialize();
		peSeite.newLine();
		if (peChart.visible) {
			if (isPie || peSeite.getPageCount() > 1) {
				insertBlankPage(true, true);
			}
			peSeite.put(0, peChart);
			peSeite.down(peChart.getHeight() - 10);
		}
	}

	/**
	 * HTML collects the chart element itself; print mode collects the first page of peSeite.
	 */
	public void finalizeChartPage() {
		if (peChart.visible) {
		    if (isHtml) {
		        collectPage(peChart);		        
		    } else {
		        collectPage(peSeite.getPaperElement(0));
		    }
		}
	}

	/**
	 * Does nothing in HTML. With onlyOdd, the page is emitted only when pageNumber is even: at
	 * page 4 it is emitted, at 5 it is not. Without onlyOdd it is always emitted. The footer is
	 * added only when requested and visible.
	 */
	private void insertBlankPage(boolean onlyOdd, boolean withFooter) {
		if (!isHtml && (!onlyOdd || (onlyOdd && pageNumber % 2 == 0))) {
			if (withFooter && peFuss.visible) {
				peSeite.down(getNutzHoehe() - peSeite.getHeight() - peFuss.getHeight());
				peSeite.put(0, peFuss);
			}
			collectPage(peSeite.getPaperElement(0));
			peSeite.initialize();
			peSeite.newLine();
		}
	}

	/**
	 * Returns 0 for an empty text block; otherwise the height after splitting by erlTexteFormat
	 * plus 140 for the heading and spacing.
	 */
	public int getErlTexteHeight() {
		return peText.getHeight() > 0 ? peText.getSplittedHeight(erlTexteFormat) + 140 : 0;
	}

	/**
	 * In print mode, a super width of 2100 yields 2100 − 180 − 180 = 1740, which falls below the
	 * 2000 cut-off for the charts.
	 */
	@Override
	public int getPapierBreite() {
		if (isHtml) {
		    return papierBreite;
		} else {
		    return super.getPapierBreite() - getRandLinks() - getRandRechts(); // Papier minus Seitenranddefault = Nutzbreite
		}
	}

	/**
	 * The print margin is fixed at 180 on each side; HTML keeps the base margins.
	 */
	@Override
	public int getRandLinks() {
	    if (isHtml) {
	        return super.getRandLinks();
	    }
	    return 180;
	}

	@Override
	public int getRandRechts() {
	    if (isHtml) {
	        return super.getRandRechts();
	    }
	    return 180;
	}

	/**
	 * Sums the widths flagged in fixedCols02[0] and divides by 2.54. The default first nine widths
	 * add up to 670, and 670 / 2.54 ≈ 263.8 rounds to 264.
	 */
	public int getHtmlWidth() {
		int sum = 0;
		for (int i = 0; i < fixedCols02[0].length; i++) {
			if (fixedCols02[0][i]) {
				sum += col02[i];
			}
		}
		return (int) Math.round(sum / 2.54);
	}

}
