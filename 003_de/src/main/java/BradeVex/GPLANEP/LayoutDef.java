/*
 * Lays out a budget summary report: an optional cover page, then for each group a heading, a
 * multi-line column header, one three-line block per item and a per-group total, and finally a
 * grand total for the whole tree. preparePrint sizes the table columns from the data, builds the
 * reusable page parts, prints the cover and then walks the tree with printChilds. print_GPLANEP
 * and print_POSTEN each fill a shared block, start a new page when checkVorschub reports it is
 * needed, and then add the block to the shared page group peSeite. The isVerwaltung flag is set by
 * buildPostenKopf and read by buildPosten and buildSumme to drop the three investment columns.
 * hhCount keeps the last group's page open, so preparePrint can add the grand total before closing
 * it.
 */
package BradeVex.GPLANEP;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.javaPrint.B2InfoNode;
import de.ixnovo.javaPrint.B2PageNrContainer;
import de.ixnovo.javaPrint.B2PaperElement;
import de.ixnovo.javaPrint.PeColumns;
import de.ixnovo.javaPrint.PeGroup;

import java.awt.Font;

public class LayoutDef extends AnalyseDef {
	
	/**
	 * Single-column layout for the whole-page group, the heading and the footer.
	 */
	private int[] col00 = {-1};
	private int[] colGroup00 = {};
	private boolean[][] fixedCols00 = {};
	private PeGroup peSeite;

	private B2PaperElement peUeberschrift;
	
	private B2PaperElement peFuss;
	
	/**
	 * Two-column layout for the cover block, whose text goes into column 0 spanning both columns.
	 */
	private int[] col01 = {1000, -1};
	private B2PaperElement peDeckblatt;
	
	/**
	 * Table layout with 36 entries: odd indices hold content (1 number, 3 description, 5 to 27
	 * amounts, 29 to 33 investment amounts, 35 end), even indices are 15-wide gaps. The colGroup02
	 * entries read as pairs 0-4, 5-16, 17-18, 19-28 and 29-34, which match the header blocks built
	 * in buildPostenKopf.
	 */
	private boolean[][] fixedCols02 = {{true, true, true, true, true, false}};
	private int[] colGroup02 = {0, 4, 5, 16, 17, 18, 19, 28, 29, 34};
	private int[] col02 = {10, 100, 15, 480, 15, 140, 15, 140, 15, 140, 15, 140, 15, 140, 15, 140, 15, 140, 15, 140, 
            15, 140, 15, 140, 15, 140, 15, 140, 15, 210, 15, 210, 15, 210, 15, 10};
	
	private PeGroup pePostenKopf;	// geht auf mehrere Seiten
	
	protected PeGroup pePosten;		// eine Zeile an Postendaten
	
	protected PeGroup peSumme;		// Zusammenfassung Posten
	
	/**
	 * Page number text printed by buildFuss between the given prefix and suffix.
	 */
	private B2PageNrContainer pageNr = new B2PageNrContainer(this, "- Seite ", " -");
	
	/**
	 * Starts at the root's child count; print_GPLANEP counts it down so it can tell when it is
	 * handling the last group.
	 */
	private int hhCount = 0;
	/**
	 * Set per group by buildPostenKopf; when true, the investment columns 29 to 33 are left empty
	 * in the header, the items and the totals.
	 */
	boolean isVerwaltung = false;
	
	/**
	 * Set only in HTML mode, from the table's width; it stays -1 until then, and getPapierBreite
	 * returns it in HTML mode.
	 */
	private int papierBreite = -1;
	
	public LayoutDef() {
		super();
	}
	
	@Override
	public void preparePrint() throws Exception {
		fixedTop = -150;
		colTop = -98;
		colHeight = 50;
		colWidth = 260;

		// Preferred Width ausrechnen und setzen
		root.compute();
		// Every amount field is measured with this font, and the widest result sets one shared
		// width for all amount columns.
		Font f = getFont(10);
		String[] fields = {"SPALTE01", "SPALTE02", "SPALTE03", "SPALTE04", "SPALTE05J1", "SPALTE05J2", "SPALTE06J1", "SPALTE06J2", "SPALTE07", "SPALTE08A", "SPALTE08E", "SPALTE09A", "SPALTE09E", "SPALTE10A", "SPALTE10E", "SPALTE11A", "SPALTE11E", "SPALTE12A", "SPALTE12E", "SPALTE13A", "SPALTE13E", "SPALTE14A", "SPALTE14E", "SPALTE15A", "SPALTE15E"};
		int maxWidth = 0;
		for (int i=0; i<fields.length; i++) {
			int len = root.getMaxLen(fields[i], f);
			if (maxWidth < len)
				maxWidth = len;
		}
		// Beträge alle gleichbreit
		for (int i=5; i<col02.length-1; i+=2) {
			if (col02[i] < maxWidth)
				col02[i] = maxWidth;
		}
		
		// GLINUM
		maxWidth = root.getMaxLen("GLINUM", f);
		if (col02[1] < maxWidth)
			col02[1] = maxWidth;
		
		// BEZ
		maxWidth = root.getMaxLen("BEZ_1", f);
		if (col02[3] < maxWidth)
			col02[3] = maxWidth;
	  
		// Spalten ausblenden wenn nicht benötigt
		if (!root.isColumnUsed("JAHR1")) B2Utils.setZero(col02, 5, 8);
		if (!root.isColumnUsed("JAHR2")) B2Utils.setZero(col02, 9, 12);
		if (!root.isColumnUsed("JAHR3J1")) B2Utils.setZero(col02, 13, 16);
		if (!root.isColumnUsed("SPALTE07")) B2Utils.setZero(col02, 17, 18);
		if (!root.isColumnUsed("JAHR4")) B2Utils.setZero(col02, 19, 20);
		if (!root.isColumnUsed("JAHR5")) B2Utils.setZero(col02, 21, 22);
		if (!root.isColumnUsed("JAHR6")) B2Utils.setZero(col02, 23, 24);
		if (!root.isColumnUsed("JAHR7")) B2Utils.setZero(col02, 25, 26);
		if (!root.isColumnUsed("JAHR8")) B2Utils.setZero(col02, 27, 28);
		if (!root.isColumnUsed("SPALTE13E") && !root.isColumnUsed("SPALTE13A")) B2Utils.setZero(col02, 29, 30);
		if (!root.isColumnUsed("SPALTE14E") && !root.isColumnUsed("SPALTE14A")) B2Utils.setZero(col02, 31, 32);
		if (!root.isColumnUsed("SPALTE15E") && !root.isColumnUsed("SPALTE15A")) B2Utils.setZero(col02, 33, 34);

		// In HTML mode getPapierBreite still returns -1 here, because papierBreite is only set on
		// the next line from the result.
		PeColumns[] peColumns02 = PeColumns.createColumns(col02, colGroup02, fixedCols02, getPapierBreite(), 1);
		if (isHtml) {
		    papierBreite = peColumns02[0].getWidth();
		}
		
		// The header, item and total blocks share one column set, so their cells line up under
		// each other.
		pePostenKopf = new PeGroup(this, peColumns02);
		pePosten = new PeGroup(this, peColumns02);
		peSumme = new PeGroup(this, peColumns02);

		PeColumns.createColumns(col01, colGroup00, fixedCols00, getPapierBreite(), peColumns02.length);
		
		// auch wenn nur 1 Spalte, muss die durch alle Spalten geteilt werden
		PeColumns[] peColumns00 = PeColumns.createColumns(col00, colGroup00, fixedCols00, getPapierBreite(), peColumns02.length);

		peSeite = new PeGroup(this, peColumns00);
		
		peUeberschrift = new B2PaperElement(this, col00);

		peFuss = new B2PaperElement(this, col00);

		peDeckblatt = new B2PaperElement(this, col01);

		// Footer and cover are built from the root before the first page is started; the cover is
		// then collected, and buildDeckblatt(null) hides it so it does not appear again.
		buildFuss(root);
		buildDeckblatt(root);
		
		initializeCoverPage();
		
		finalizeCoverPage();
		buildDeckblatt(null);
		
		// Must be set before printChilds so print_GPLANEP can recognise the last group.
		hhCount = root.getChildCount();
		printChilds(root);
		buildSumme(root);
		
		// letzte Seite drucken
		if (checkVorschub(peSeite, peFuss.getHeight()+peSumme.getHeight(), 0)) {
			finalizePage();
			initializePage(1, "", "", "", "");
		}
		peSeite.put(0, peSumme);
		peSeite.down(peSumme.getHeight());
		finalizePage();
	}
	
	/**
	 * Builds the heading and column header first, because initializePage places both at the top of
	 * each page, including continuation pages opened by print_POSTEN.
	 */
	public void print_GPLANEP(B2InfoNode node) throws Exception {
		buildUeberschrift(node);
		
		buildPostenKopf(node);

		// erste Seite für diesen GP1
		initializePage(1, "", "" + pageNumber, node.getData("HH_ART"), "");

		// Posten ausdrucken
		printChilds(node);
		
		buildSumme(node);
		
		// The height checked includes the footer, because finalizePage places the footer below the
		// content.
		if (checkVorschub(peSeite, peFuss.getHeight()+peSumme.getHeight(), 0)) {
			finalizePage();
			initializePage(1, "", "", "", "");
		}
		peSeite.put(0, peSumme);
		peSeite.down(peSumme.getHeight());

		// For every group except the last the page is closed here; the last one is closed by
		// preparePrint after the grand total.
		hhCount--;
		if (hhCount>0)
			finalizePage();
	}
	
	public void print_POSTEN(B2InfoNode node) throws Exception {
		buildPosten(node);
		
		// A new page repeats the heading and column header through initializePage before the item
		// block is placed.
		if (checkVorschub(peSeite, peFuss.getHeight()+pePosten.getHeight(), 0)) {
			finalizePage();
			initializePage(1, "", "", "", "");
		}
		peSeite.put(0, pePosten);
		peSeite.down(pePosten.getHeight());
	}
	
	public void buildDeckblatt(B2InfoNode node) throws Exception {
		peDeckblatt.initialize();
		// The cover is never shown in HTML output, and a null node hides it.
		peDeckblatt.visible = node != null && !isHtml;
		if (!peDeckblatt.visible)
			return;
		
		peDeckblatt.down(600);
		peDeckblatt.put(0, 2, 19, "GESAMTPLAN 1", 2);
		peDeckblatt.down(100);
		peDeckblatt.put(0, 2, 17, "Zusammenfassung der Einnahmen, Ausgaben", 2);
		peDeckblatt.down(60);
		peDeckblatt.put(0, 2, 17, "und Ermächtigungen je Einzelplan", 2);
	}
	
	public void buildUeberschrift(B2InfoNode node) throws Exception {
		peUeberschrift.initialize();
		peUeberschrift.visible = node != null;
		if (!peUeberschrift.visible)
			return;
	    peUeberschrift.put(0, 1, 15, "GESAMTPLAN 1", 2);
        peUeberschrift.down(60);
        peUeberschrift.put(0, 1, 15, "Zusammenfassung der Einnahmen, Ausgaben und Ermächtigungen", 2);
		peUeberschrift.put(0, createSubTitle(getPapierBreite()));
		// Inherited field set alongside the printed heading, so HTML output gets the same title.
		htmlHeadLine1 = "GESAMTPLAN 1";
	}
	
	public void buildFuss(B2InfoNode node) throws Exception {
		peFuss.initialize();
		peFuss.visible = node != null;
		if (!peFuss.visible)
			return;
		peFuss.down(40);
		// HTML output gets a fixed credit line; print output gets a rule and the page number only
		// when withPageNr is set.
		if (isHtml) {
			peFuss.put(0, 1, 10, "powered by <a href=\"http://www.vendor.example/\" target=\"_top\"><i>seriebtf:javaPrint</i></a><br/>&nbsp;", 0);
		} else {
			if (withPageNr) {
				peFuss.putHLine(0, 1, 3);
				peFuss.newLine();
				peFuss.put(0, 1, 10, pageNr, 2, 0);
			}
		}
	}
	
	// --- Daten --------------------------------------------------------------------------------------
	
	public void buildPostenKopf(B2InfoNode node) throws Exception {
		// The flag is set before the blocks that read it: buildPosten and buildSumme for this
		// group use it, and the root total in preparePrint uses the value left by the last group.
		isVerwaltung = node.getData("HH_ART").trim().equalsIgnoreCase("VERWALTUNGSHAUSHALT");
		
		pePostenKopf.initialize();
		pePostenKopf.setVisible(node != null);
		if (!pePostenKopf.isVisible()) return;
		
		pePostenKopf.put(0, 1, 10, "Einzelplan " + node.getData("HH_ART"), 0);
		if (!isHtml) pePostenKopf.put(35, 1, 10, "Alle Beträge in Euro", 1);
		pePostenKopf.newLine(0.25);

		if (!isHtml) pePostenKopf.putHLine(0, 36, 3);
		// Vertical markers gathered under "LINES" are drawn by paintBox in finalizePage; column 34
		// gets one only when the investment block is shown.
		pePostenKopf.setVPoint("LINES", 0, 1, 3, 0, 0);
		pePostenKopf.setVPoint("LINES", 4, 1, 3, 2, 0);
		pePostenKopf.setVPoint("LINES", 8, 1, 3, 2, 0);
		pePostenKopf.setVPoint("LINES", 12, 1, 3, 2, 0);
		pePostenKopf.setVPoint("LINES", 16, 1, 3, 2, 0);
		pePostenKopf.setVPoint("LINES", 18, 1, 3, 2, 0);
		pePostenKopf.setVPoint("LINES", 20, 1, 3, 2, 0);
		pePostenKopf.setVPoint("LINES", 22, 1, 3, 2, 0);
		pePostenKopf.setVPoint("LINES", 24, 1, 3, 2, 0);
		pePostenKopf.setVPoint("LINES", 26, 1, 3, 2, 0);
		pePostenKopf.setVPoint("LINES", 28, 1, 3, 2, 0);
		if (!isVerwaltung)
		    pePostenKopf.setVPoint("LINES", 34, 1, 3, 2, 0);
		pePostenKopf.setVPoint("LINES", 35, 1, 3, 1, 0);

		pePostenKopf.newLine(0.75);
		pePostenKopf.put(5, 3, 10, "Ergebnis Jahresrechnung", 2);
		pePostenKopf.put(9, 3, 10, "Haushaltsansatz", 2);
		pePostenKopf.put(13, 3, 10, "Haushaltsansatz", 2);
		if (isVerwaltung)
		    pePostenKopf.put(17, 1, 10, "Bestell-", 2);
		else
		    pePostenKopf.put(17, 1, 10, "Verplichtungs-", 2);
		pePostenKopf.put(19, 1, 10, "Finanzplanung", 2);
		pePostenKopf.put(21, 1, 10, "Finanzplanung", 2);
		pePostenKopf.put(23, 1, 10, "Finanzplanung", 2);
		pePostenKopf.put(25, 1, 10, "Finanzplanung", 2);
		pePostenKopf.put(27, 1, 10, "Finanzplanung", 2);
		if (!isVerwaltung)
		    pePostenKopf.put(29, 5, 10, "Investitionen und Investitionsförderungsmaßnahmen", 2);
		
		pePostenKopf.newLine(0.25);
		// Markers at 30 and 32 split the investment block into its three sub-columns.
		if (!isVerwaltung)
		{
		    pePostenKopf.setVPoint("LINES", 30, 1, 3, 2, 0);
		    pePostenKopf.setVPoint("LINES", 32, 1, 3, 2, 0);
		}

		pePostenKopf.newLine(0.5);
		pePostenKopf.put(3, 3, 10, "Bezeichnung", 0);
		pePostenKopf.put(5, 3, 10, node.getData("JAHR1"), 2);
		pePostenKopf.put(9, 3, 10, node.getData("JAHR2"), 2);
		// When JAHR3J2 exists both year values are joined with a slash, e.g. "A" and "B" print as
		// "A/B".
		if (node.existField("JAHR3J2"))
			pePostenKopf.put(13, 3, 10, node.getData("JAHR3J1") + "/" + node.getData("JAHR3J2"), 2);
		else
			pePostenKopf.put(13, 3, 10, node.getData("JAHR3J1"), 2);
		pePostenKopf.put(17, 1, 10, "ermächtigung", 2);
		pePostenKopf.put(19, 1, 10, node.getData("JAHR4"), 2);
		pePostenKopf.put(21, 1, 10, node.getData("JAHR5"), 2);
		pePostenKopf.put(23, 1, 10, node.getData("JAHR6"), 2);
		pePostenKopf.put(25, 1, 10, node.getData("JAHR7"), 2);
		pePostenKopf.put(27, 1, 10, node.getData("JAHR8"), 2);
		if (!isVerwaltung)
		{
		    pePostenKopf.put(29, 1, 10, "Gesamtbedarf", 2);
		    pePostenKopf.put(31, 1, 10, "bisher", 2);
		    pePostenKopf.put(33, 1, 10, "spätere Jahre", 2);
		}
		
		pePostenKopf.newLine(0.25);
		// These markers split each of the first three year blocks into its income and expense
		// columns.
		pePostenKopf.setVPoint("LINES", 6, 1, 3, 2, 0);
		pePostenKopf.setVPoint("LINES", 10, 1, 3, 2, 0);
		pePostenKopf.setVPoint("LINES", 14, 1, 3, 2, 0);

		pePostenKopf.newLine(0.5);
		pePostenKopf.put(5, 1, 10, "Einnahmen", 2);
		pePostenKopf.put(7, 1, 10, "Ausgaben", 2);
		pePostenKopf.put(9, 1, 10, "Einnahmen", 2);
		pePostenKopf.put(11, 1, 10, "Ausgaben", 2);
		pePostenKopf.put(13, 1, 10, "Einnahmen", 2);
		pePostenKopf.put(15, 1, 10, "Ausgaben", 2);
		pePostenKopf.put(19, 1, 10, "Ein./Ausg.", 2);
		pePostenKopf.put(21, 1, 10, "Ein./Ausg.", 2);
		pePostenKopf.put(23, 1, 10, "Ein./Ausg.", 2);
		pePostenKopf.put(25, 1, 10, "Ein./Ausg.", 2);
		pePostenKopf.put(27, 1, 10, "Ein./Ausg.", 2);
		if (!isVerwaltung)
		{
		    pePostenKopf.put(29, 1, 10, "Ein./Ausg.", 2);
		    pePostenKopf.put(31, 1, 10, "Ein./Ausg.", 2);
		    pePostenKopf.put(33, 1, 10, "Ein./Ausg.", 2);
		}
		
		pePostenKopf.newLine(0.25);
		pePostenKopf.putHLine(0, 36, 3);
		if (isHtml) pePostenKopf.newLine(1.0);
		// An empty cell is placed on the last header line after the rule.
		pePostenKopf.put(0, 1, 10, "", 0);
	}
	
	public void buildPosten(B2InfoNode node) throws Exception {
		pePosten.initialize();
		pePosten.setVisible(node != null);
		if (!pePosten.isVisible()) return;
		
		// The block has three lines: number, first description line and the E-suffixed amounts;
		// then optional BEZ_2, the J2 values and the A-suffixed amounts; then optional BEZ_3.
		pePosten.put(1, 1, 10, node.getData("GLINUM"), 0);
		pePosten.put(3, 1, 10, node.getData("BEZ_1"), 0);
		
		pePosten.put(5, 1, 10, node.getData("SPALTE01"), 1);
		pePosten.put(7, 1, 10, node.getData("SPALTE02"), 1);
		pePosten.put(9, 1, 10, node.getData("SPALTE03"), 1);
		pePosten.put(11, 1, 10, node.getData("SPALTE04"), 1);
		pePosten.put(13, 1, 10, node.getData("SPALTE05J1"), 1);
		pePosten.put(15, 1, 10, node.getData("SPALTE06J1"), 1);
		pePosten.put(17, 1, 10, node.getData("SPALTE07"), 1);

		pePosten.put(19, 1, 10, node.getData("SPALTE08E"), 1);
		pePosten.put(21, 1, 10, node.getData("SPALTE09E"), 1);
		pePosten.put(23, 1, 10, node.getData("SPALTE10E"), 1);
		pePosten.put(25, 1, 10, node.getData("SPALTE11E"), 1);
		pePosten.put(27, 1, 10, node.getData("SPALTE12E"), 1);
		if (!isVerwaltung)
		{
		    pePosten.put(29, 1, 10, node.getData("SPALTE13E"), 1);
		    pePosten.put(31, 1, 10, node.getData("SPALTE14E"), 1);
		    pePosten.put(33, 1, 10, node.getData("SPALTE15E"), 1);
		}
		pePosten.newLine(0.75);
		// Extra description lines appear only when the field exists and has content; otherwise the
		// line keeps only its amounts.
		if (node.existField("BEZ_2") && !node.isContentEmpty("BEZ_2"))
			pePosten.put(3, 1, 10, node.getData("BEZ_2"), 0);
		
		if (node.existField("SPALTE05J2")) {
			pePosten.put(13, 1, 10, node.getData("SPALTE05J2"), 1);
			pePosten.put(15, 1, 10, node.getData("SPALTE06J2"), 1);
		}
		pePosten.put(19, 1, 10, node.getData("SPALTE08A"), 1);
		pePosten.put(21, 1, 10, node.getData("SPALTE09A"), 1);
		pePosten.put(23, 1, 10, node.getData("SPALTE10A"), 1);
		pePosten.put(25, 1, 10, node.getData("SPALTE11A"), 1);
		pePosten.put(27, 1, 10, node.getData("SPALTE12A"), 1);
		if (!isVerwaltung)
		{
		    pePosten.put(29, 1, 10, node.getData("SPALTE13A"), 1);
		    pePosten.put(31, 1, 10, node.getData("SPALTE14A"), 1);
		    pePosten.put(33, 1, 10, node.getData("SPALTE15A"), 1);
		}
		
		pePosten.newLine(0.75);
		if (node.existField("BEZ_3") && !node.isContentEmpty("BEZ_3"))
			pePosten.put(3, 1, 10, node.getData("BEZ_3"), 0);
		
		pePosten.put(0, 1, 10, "", 0);
	}

	public void buildSumme(B2InfoNode node) throws Exception {
		peSumme.initialize();
		peSumme.setVisible(node != null);
		if (!peSumme.isVisible()) return;
		
		// A short rule goes above each amount column that the total fills, so the investment rules
		// are left out when isVerwaltung is set.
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
		if (!isVerwaltung)
		{
		    peSumme.putHLine(29, 1, 3);
		    peSumme.putHLine(31, 1, 3);
		    peSumme.putHLine(33, 1, 3);
		}
		peSumme.newLine();
		// Compared by identity: only the root node itself is labelled as the whole-budget total,
		// and every group is labelled as a subtotal.
		if (node == root)
			peSumme.put(3, 1, 11, "Gesamthaushalt", 0);
		else 
			peSumme.put(3, 1, 11, "Zusammen", 0);
		peSumme.put(5, 1, 11, node.getData("SPALTE01"), 1);
		peSumme.put(7, 1, 11, node.getData("SPALTE02"), 1);
		peSumme.put(9, 1, 11, node.getData("SPALTE03"), 1);
		peSumme.put(11, 1, 11, node.getData("SPALTE04"), 1);
		peSumme.put(13, 1, 11, node.getData("SPALTE05J1"), 1);
		peSumme.put(15, 1, 11, node.getData("SPALTE06J1"), 1);
		peSumme.put(17, 1, 11, node.getData("SPALTE07"), 1);

		peSumme.put(19, 1, 11, node.getData("SPALTE08E"), 1);
		peSumme.put(21, 1, 11, node.getData("SPALTE09E"), 1);
		peSumme.put(23, 1, 11, node.getData("SPALTE10E"), 1);
		peSumme.put(25, 1, 11, node.getData("SPALTE11E"), 1);
		peSumme.put(27, 1, 11, node.getData("SPALTE12E"), 1);
		if (!isVerwaltung)
		{
		    peSumme.put(29, 1, 11, node.getData("SPALTE13E"), 1);
		    peSumme.put(31, 1, 11, node.getData("SPALTE14E"), 1);
		    peSumme.put(33, 1, 11, node.getData("SPALTE15E"), 1);
		}
		peSumme.newLine();
		
		if (node.existField("SPALTE05J2"))
		{
			peSumme.put(13, 1, 11, node.getData("SPALTE05J2"), 1);
			peSumme.put(15, 1, 11, node.getData("SPALTE06J2"), 1);
		}
		peSumme.put(19, 1, 11, node.getData("SPALTE08A"), 1);
		peSumme.put(21, 1, 11, node.getData("SPALTE09A"), 1);
		peSumme.put(23, 1, 11, node.getData("SPALTE10A"), 1);
		peSumme.put(25, 1, 11, node.getData("SPALTE11A"), 1);
		peSumme.put(27, 1, 11, node.getData("SPALTE12A"), 1);
		if (!isVerwaltung)
		{
		    peSumme.put(29, 1, 11, node.getData("SPALTE13A"), 1);
		    peSumme.put(31, 1, 11, node.getData("SPALTE14A"), 1);
		    peSumme.put(33, 1, 11, node.getData("SPALTE15A"), 1);
		}
	}

	// --- Seite --------------------------------------------------------------------------------------
	
	public void initializePage(int htmlLevel,
							   String htmlParent, String htmlNode, String htmlCbxText, String htmlButton) {
		peSeite.initialize();
		peSeite.newLine();
		// Starting a page resets peSeite, then adds the heading and column header when they are
		// visible, moving down by each one's height.
		if (peUeberschrift.visible) {
			peSeite.put(0, peUeberschrift);
			if (isHtml)
				peSeite.setHtmlData(htmlLevel, htmlParent, htmlNode, htmlCbxText, htmlButton);
			peSeite.down(peUeberschrift.getHeight());
		}
		
		if (pePostenKopf.isVisible()) {
			peSeite.put(0, pePostenKopf);
			peSeite.down(pePostenKopf.getHeight());
		}
	}
	
	public void finalizePage() throws Exception {
		peSeite.paintBox("LINES");
		if (!isHtml)
			peSeite.down(getNutzHoehe()-peSeite.getHeight()-peFuss.getHeight());
		if (peFuss.visible)
			peSeite.put(0, peFuss);

		collectPage(peSeite);
	}
	
	public void initializeCoverPage() {
		peSeite.initialize();
		peSeite.newLine();
		if (peDeckblatt.visible) {
			peSeite.put(0, peDeckblatt);
			peSeite.down(peDeckblatt.getHeight() + 20);
			// The error block goes at the bottom of the cover page, placed with the same
			// arithmetic finalizePage uses for the footer.
			B2PaperElement peErrors = createErrorPaperElement(5, getPapierBreite());
			peSeite.down(getNutzHoehe()-peSeite.getHeight()-peErrors.getHeight());
			peSeite.put(0, peErrors);
		}
	}
	
	public void finalizeCoverPage() {
		if (peDeckblatt.visible)
			collectPage(peSeite.getPaperElement(0));
	}
	
	@Override
	public int getPapierBreite() {
	    if (isHtml) {
	        return papierBreite;
	    }
	    // Print width is the page width minus both margins, e.g. 2100 - 100 - 100 = 1900.
	    return super.getPapierBreite()-getRandLinks()-getRandRechts();
	}
}
