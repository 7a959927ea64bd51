/*
 * Lays out and prints the node tree from AnalyseDef as paged tables. preparePrint first sizes the
 * 22-entry column grid col02 from the data and builds the paper elements and groups. It then
 * computes the tree and starts printChilds at the root. For each plan, print_FINPLANA collects a
 * cover page, then fills pages with heading, column head and rows. print_POSTEN opens a new page
 * when checkVorschub returns true, and print_GRUPPE is left to subclasses. The single group
 * peSeite is reused for every page, so each initializePage or initializeCoverPage must be closed
 * by its finalize call before the next begins.
 */
package BradeVex.FXHHEDA;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.javaPrint.B2InfoNode;
import de.ixnovo.javaPrint.B2PageNrContainer;
import de.ixnovo.javaPrint.B2PaperElement;
import de.ixnovo.javaPrint.PeColumns;
import de.ixnovo.javaPrint.PeGroup;

import java.awt.Font;

/**
 * Layout-Definition für allgemeine Übernahme von HHP-Informationen
 */
public abstract class LayoutDef extends AnalyseDef
{
	// Spaltendefinitionen
	private int[] col00 = new int[]{-1};
	private boolean [][] fixedCols00 = new boolean[][]{};
	private int []colGroup00 = new int[]{};

	// Body
	protected PeGroup peSeite;

	// Workpieces
	private B2PaperElement peUeberschrift;
	protected B2PaperElement peFuss;
	/**
	 * Cover-page grid with a first column of 1000; the -1 is replaced in preparePrint by the rest
	 * of the paper width.
	 */
	private int[] col01 = new int[]{1000,-1};
	private B2PaperElement peDeckblatt;// ist nur temporär

	// Liste
	private boolean[][] fixedCols02 = new boolean[][]{{true,true,true,true,true,true,true}};
	private int[] colGroup02 = new int[]{0,6,7,10,11,20};
	/**
	 * Odd indices 1, 3 and 5 take the three text columns and 7 to 19 the seven amounts. The even
	 * indices 2 to 20 sit between them, where the LINES points below are set. Column numbers
	 * passed to put and setVPoint refer to these positions.
	 */
	private int[] col02 = new int[]{
		10,50,20,50,20,50,20,100,20,100,20,100,20,100,20,100,20,100,20,100,20,
		10
		};
	private PeGroup pePostenKopf;
	protected PeGroup peGruppe;
	protected PeGroup pePosten;
	
	// Fuss
	private B2PageNrContainer pageNr = new B2PageNrContainer(this,"- Seite ", " -"); 
	
	// Vorgaben
	protected int fontNr = 10;
	protected int stufe = 0;
	protected String eplan="";
	protected int childCount=0;
	/**
	 * Read only in HTML mode by getPapierBreite; it stays 0 until preparePrint takes it from the
	 * first created column set.
	 */
	private int papierBreite = 0;
	protected String caption1 = "?";
	protected String caption2 = "?";

	/**
    * Legt die Geometrie der Seite fest und kennzeichnet z.B. Kopf- und
    * Fusszeilen bzw. eventuelle Tabellen.
    *
    * @throws Exception
    */
	@Override
	public void preparePrint() throws Exception
	{
		Font f = getFont(10);

		// bestimmen der (Mindest-)Spaltenbreiten
		int[] maxLen = new int[7];
		maxLen[0] = root.getMaxLen("PLAWER1", f);
		maxLen[1] = root.getMaxLen("PLAWER2", f);
		maxLen[2] = root.getMaxLen("FINWER1", f);
		maxLen[3] = root.getMaxLen("FINWER2", f);
		maxLen[4] = root.getMaxLen("FINWER3", f);
		maxLen[5] = root.getMaxLen("FINWER4", f);
		maxLen[6] = root.getMaxLen("FINWER5", f);
		// All amount columns get the width of the widest of the seven amount fields, so every
		// amount shares one width.
		int maxWidth = B2Convert.max(maxLen);
		
		// i runs 7, 9, ..., 19 and widths only grow: a widest amount of 130 lifts all seven from
		// 100 to 130, while 80 leaves them at 100.
		for (int i=7;i<col02.length-1;i+=2) 
			if (col02[i]<maxWidth) col02[i]=maxWidth;
		maxWidth = root.getMaxLen("TEXT11", f);
		if (col02[1]<maxWidth) col02[1]=maxWidth;
		maxWidth = root.getMaxLen("TEXT12", f);
		if (col02[3]<maxWidth) col02[3]=maxWidth;
		maxWidth = root.getMaxLen("TEXT13", f);
		if (col02[5]<maxWidth) col02[5]=maxWidth;

		// Columns whose field never occurs are zeroed after the widening above, so createColumns
		// and getHtmlWidth see the final widths.
		if (!root.isColumnUsed("TEXT11")) B2Utils.setZero(col02,1,2);
		if (!root.isColumnUsed("TEXT12")) B2Utils.setZero(col02,3,4);
		if (!root.isColumnUsed("TEXT13")) B2Utils.setZero(col02,5,6);
		if (!root.isColumnUsed("PLAWER1")) B2Utils.setZero(col02,7,8);
		if (!root.isColumnUsed("PLAWER2")) B2Utils.setZero(col02,9,10);
		// If none of the five FINWER fields is used, the whole range 11 to 20 is cleared in one
		// call.
		if (!root.isColumnUsed("FINWER1") && !root.isColumnUsed("FINWER2")
		&& !root.isColumnUsed("FINWER3") && !root.isColumnUsed("FINWER4")
		&& !root.isColumnUsed("FINWER5")) B2Utils.setZero(col02,11,20);
		else
		{
			if (!root.isColumnUsed("FINWER1")) B2Utils.setZero(col02,11,12);
			if (!root.isColumnUsed("FINWER2")) B2Utils.setZero(col02,12,13);
			if (!root.isColumnUsed("FINWER3")) B2Utils.setZero(col02,14,15);
			if (!root.isColumnUsed("FINWER4")) B2Utils.setZero(col02,16,17);
			if (!root.isColumnUsed("FINWER5")) B2Utils.setZero(col02,18,19);
		}
		
		fixedTop = -120;
		colTop = -70;
		colHeight = 50;
		colWidth = getHtmlWidth();
		// In HTML mode getPapierBreite() still returns 0 here, since papierBreite is only taken
		// from this result on the next line; later calls get that width.
		PeColumns[] peColumns02 = PeColumns.createColumns(col02, colGroup02, fixedCols02, getPapierBreite(), 1);
		if (isHtml) papierBreite = peColumns02[0].getWidth();
		// Column head, group and posting rows share one column set, so their cells line up.
		pePostenKopf = new PeGroup(this,peColumns02);
		peGruppe = new PeGroup(this,peColumns02);
		pePosten = new PeGroup(this,peColumns02);
		
		PeColumns.createColumns(col01, colGroup00, fixedCols00, getPapierBreite(), peColumns02.length);
		PeColumns[] peColumns00 = PeColumns.createColumns(col00, colGroup00, fixedCols00, getPapierBreite(), peColumns02.length);  
		peSeite = new PeGroup(this,peColumns00);
		peUeberschrift = new B2PaperElement(this,col00);
		peFuss = new B2PaperElement(this,col00);
		// The second cover column takes the remaining width, e.g. paper 1800 wide gives 800.
		col01[1] = getPapierBreite()-col01[0];
		peDeckblatt =  new B2PaperElement(this,col01);

		// automatische Bestimmung aller globalen Gegebenheiten
		root.compute();
		
		// Built after root.compute() and before the descent, so the footer height is known
		// whenever print_POSTEN and finalizePage use it.
		buildFuss(root);
		// Rekursionslauf starten
		printChilds(root);
	}

	/**
	 * Druckt einen Finanzplan: Deckblatt, Überschrift, Postenkopf und die untergeordneten Knoten.
	 */
	public void print_FINPLANA(B2InfoNode node) throws Exception
	{
		// Posten zurücksetzen
		buildPosten(null);
		
		// Deckblatt
		buildDeckblatt(node);
		initializeCoverPage();
		finalizeCoverPage();
		// The cover page has been collected on its own before the plan's pages start; calling with
		// null hides it again.
		buildDeckblatt(null);
		
		// Ueberschrift
		buildUeberschrift(node);

		// Postenkopf
		buildPOSTENKopf(node);
		// The heading and column head built just above go to the top of the plan's first page.
		initializePage(node);

		childCount = node.getChildCount();

		printChilds(node);

		// Closes the plan's last page; earlier pages are closed inside print_POSTEN.
		finalizePage();
	}
	
	/**
	 * Druckt eine Gruppe.
	 */
	public abstract void print_GRUPPE(B2InfoNode node) throws Exception;
	/**
	 * Druckt einen Posten, bei Bedarf mit Seitenvorschub.
	 */
	public void print_POSTEN(B2InfoNode node) throws Exception
	{
		// The row is built before the check so its height is known; when checkVorschub returns
		// true for row plus footer, the page is closed and a new one opened with heading and
		// column head.
		buildPosten(node);
		if (checkVorschub(peSeite,peFuss.getHeight()+pePosten.getHeight(),0))
		{
			finalizePage();
			initializePage(node);
		}
		peSeite.put(0, pePosten);
		peSeite.down(pePosten.getHeight());
	}


	/**
	 * Deckblatt
	 */
	public void buildDeckblatt(B2InfoNode node) throws Exception
	{
		peDeckblatt.initialize();
		// No cover page in HTML output or when called with null, which also makes
		// finalizeCoverPage collect nothing.
		peDeckblatt.visible = (node!=null)&&(!isHtml);
		if (!peDeckblatt.visible) return;

		// Bezeichnungen des Finanzplans
		peDeckblatt.down(600);
		peDeckblatt.put(0, 2, 19, node.getData("KOBEZ1"), 2);
		peDeckblatt.down(100);
		peDeckblatt.put(0, 2, 19, node.getData("KOBEZ2"), 2);
	}
	
	/**
	 * Ueberschrift - ueber jeder Finanzplanbezeichnung - ist Bestandteil jeder Seite.
	 * @param node das Objekt FINPLANA
	 */
	public void buildUeberschrift(B2InfoNode node) throws Exception
	{
		peUeberschrift.initialize();
		peUeberschrift.visible = node!=null;
		if (!peUeberschrift.visible) return;

		peUeberschrift.put(0,1,15,node.getData("KOBEZ1")+" "+node.getData("KOBEZ2"),
			2);
		peUeberschrift.put(0,createSubTitle(getPapierBreite()));
		
		// The same heading text is also kept in htmlHeadLine1.
		htmlHeadLine1 = node.getData("KOBEZ1")+" "+node.getData("KOBEZ2");
	}


	/**
	 * Fuss, mit fester Groeße
	 */
	public void buildFuss(B2InfoNode node) throws Exception
	{
		peFuss.initialize();
		peFuss.visible = node!=null;
		if (!peFuss.visible) return;

		peFuss.down(40);
		// HTML gets a link line instead; other output shows a rule and the page number only when
		// withPageNr is set, so the footer may hold nothing but the 40 spacing.
		if (isHtml)
		{
			peFuss.put(0,1,10,"powered by <a href=\"http://www.printvendor.example/\" target=\"_top\"><i>seriebtf:javaPrint</i></a><br/>&nbsp;",0);
		}
		else
		if (withPageNr)
		{
			peFuss.putHLine(0,1,3);
			peFuss.newLine();
			peFuss.put(0,1,10,pageNr,2,0);
		}
		
	}
	
	public void buildPOSTENKopf(B2InfoNode node) throws Exception
	{
		pePostenKopf.initialize();
		pePostenKopf.setVisible(node!=null);
		if (!pePostenKopf.isVisible()) return;
		
		// The Euro note and the top rule appear only outside HTML.
		if (!isHtml)
		pePostenKopf.put(21,1,10,"Alle Beträge in Euro",1);
		pePostenKopf.newLine(0.25);
		if (!isHtml)
		pePostenKopf.putHLine(0,22,3);

		// Points under the key LINES are what finalizePage draws through
		// peSeite.paintBox("LINES"); this set covers the header's first part, the set after the
		// span caption adds dividers between the five plan years.
		pePostenKopf.setVPoint("LINES",0,1,3,0,0);
		pePostenKopf.setVPoint("LINES",2,1,3,2,0);
		pePostenKopf.setVPoint("LINES",4,1,3,2,0);
		pePostenKopf.setVPoint("LINES",6,1,3,2,0);
		pePostenKopf.setVPoint("LINES",10,1,3,2,0);
		pePostenKopf.setVPoint("LINES",20,1,3,2,0);
		pePostenKopf.setVPoint("LINES",21,1,3,1,0);

		pePostenKopf.newLine(0.75);
		pePostenKopf.put(1,1,10,"Lfd.",2);
		pePostenKopf.put(3,1,10,caption1,2);
		pePostenKopf.put(5,1,10,caption2,2);
		// A span of 9 from column 11 covers columns 11 to 19, the five FINWER amounts and the
		// positions between them.
		pePostenKopf.put(11,9,10,"Finanzplanungszeitraum",2);
		pePostenKopf.newLine(0.25);
		pePostenKopf.setVPoint("LINES",8,1,3,2,0);
		pePostenKopf.setVPoint("LINES",12,1,3,2,0);
		pePostenKopf.setVPoint("LINES",14,1,3,2,0);
		pePostenKopf.setVPoint("LINES",16,1,3,2,0);
		pePostenKopf.setVPoint("LINES",18,1,3,2,0);

		pePostenKopf.newLine(0.5);
		pePostenKopf.put(1,1,10,"Nr.",2);
		pePostenKopf.put(3,1,10,"Nr.",2);
		// Year captions come from the plan's 1SK0906 fields.
		pePostenKopf.put(7,1,10,node.getData("GJ1HHAN"),2);
		pePostenKopf.put(9,1,10,node.getData("GJHHAN"),2);
		pePostenKopf.put(11,1,10,node.getData("GJFINP1"),2);
		pePostenKopf.put(13,1,10,node.getData("GJFINP2"),2);
		pePostenKopf.put(15,1,10,node.getData("GJFINP3"),2);
		pePostenKopf.put(17,1,10,node.getData("GJFINP4"),2);
		pePostenKopf.put(19,1,10,node.getData("GJFINP5"),2);

		pePostenKopf.newLine(0.25);
		pePostenKopf.putHLine(0,22,3);
		if (isHtml) pePostenKopf.newLine();
		pePostenKopf.put(0,1,10,"",0);// Abstand für HTML
	}
	
	/**
	 * Gruppe mit bis zu drei Textzeilen und den Beträgen
	 */
	public void buildGruppe(B2InfoNode node) throws Exception
	{
		peGruppe.initialize();
		peGruppe.setVisible(node!=null);
		if (!peGruppe.isVisible()) return;
		
		if (node.existField("TEXT11"))
		{
			peGruppe.put(1,1,fontNr,node.getData("TEXT11"),0);
			peGruppe.put(3,1,fontNr,node.getData("TEXT12"),0);
			peGruppe.put(5,1,fontNr,node.getData("TEXT13"),0);
			if (!node.getItem("PLAWER1").isContentEmpty()) peGruppe.put(7,1,fontNr,node.getData("PLAWER1"),1);
			if (!node.getItem("PLAWER2").isContentEmpty()) peGruppe.put(9,1,fontNr,node.getData("PLAWER2"),1);
			if (!node.getItem("FINWER1").isContentEmpty()) peGruppe.put(11,1,fontNr,node.getData("FINWER1"),1);
			if (!node.getItem("FINWER2").isContentEmpty()) peGruppe.put(13,1,fontNr,node.getData("FINWER2"),1);
			if (!node.getItem("FINWER3").isContentEmpty()) peGruppe.put(15,1,fontNr,node.getData("FINWER3"),1);
			if (!node.getItem("FINWER4").isContentEmpty()) peGruppe.put(17,1,fontNr,node.getData("FINWER4"),1);
			if (!node.getItem("FINWER5").isContentEmpty()) peGruppe.put(19,1,fontNr,node.getData("FINWER5"),1);
		}
		if (node.existField("TEXT21"))
		{
		peGruppe.newLine(0.8);
		peGruppe.put(1,1,fontNr,node.getData("TEXT21"),0);
		peGruppe.put(3,1,fontNr,node.getData("TEXT22"),0);
		peGruppe.put(5,1,fontNr,node.getData("TEXT23"),0);
		}
		if (node.existField("TEXT31"))
		{
		peGruppe.newLine(0.9);
		peGruppe.put(1,1,fontNr,node.getData("TEXT31"),0);
		peGruppe.put(3,1,fontNr,node.getData("TEXT32"),0);
		peGruppe.put(5,1,fontNr,node.getData("TEXT33"),0);
		}
	}

	/**
	 * Posten mit Schlüssel und Beträgen
	 */
	public void buildPosten(B2InfoNode node) throws Exception
	{
		pePosten.initialize();
		pePosten.setVisible(node!=null);
		if (!pePosten.isVisible()) return;
		
		// Unlike group rows, all seven amounts are put without an emptiness check.
		pePosten.put(5,1,fontNr,node.getData("SABUTE")+" "+node.getData("GLIEDER")+" "+node.getData("GRUPIE"),0);
		pePosten.put(7,1,fontNr,node.getData("PLAWER1"),1);
		pePosten.put(9,1,fontNr,node.getData("PLAWER2"),1);
		pePosten.put(11,1,fontNr,node.getData("FINWER1"),1);
		pePosten.put(13,1,fontNr,node.getData("FINWER2"),1);
		pePosten.put(15,1,fontNr,node.getData("FINWER3"),1);
		pePosten.put(17,1,fontNr,node.getData("FINWER4"),1);
		pePosten.put(19,1,fontNr,node.getData("FINWER5"),1);
	}

	/**
	 * Beginnt eine neue Seite mit Überschrift und Postenkopf.
	 */
	public void initializePage(B2InfoNode node) throws Exception
	{
		// Heading and column head are repeated at the top of every page, each only while visible.
		peSeite.initialize();
		peSeite.newLine();
		if (peUeberschrift.visible)
		{
			peSeite.put(0, peUeberschrift);
			peSeite.down(peUeberschrift.getHeight());
		}
		if (pePostenKopf.isVisible())
		{
			peSeite.put(0,pePostenKopf);
			peSeite.down(pePostenKopf.getHeight());
		}
	}
	
	/**
	 * Beenden einer Seite je Finanzplan: Rahmen zeichnen und Fuß aufdrucken.
	 * @throws Exception 
	 */
	public void finalizePage() throws Exception
	{
		// The box is painted before the footer is placed; outside HTML the page is then padded so
		// the footer ends at the usable height, e.g. usable 2700, content 2000, footer 100 gives a
		// gap of 600.
		peSeite.paintBox("LINES");
		if (!isHtml) peSeite.down(getNutzHoehe()-peSeite.getHeight()-peFuss.getHeight());
		if (peFuss.visible) peSeite.put(0, peFuss);

		collectPage(peSeite);
	}

	
	/**
	 * Beginnt das Deckblatt.
	 */
	public void initializeCoverPage()
	{
		peSeite.initialize();
		peSeite.newLine();
		if (peDeckblatt.visible)
		{
			peSeite.put(0, peDeckblatt);// Deckblatt oben einsetzen als erstes Objekt
			peSeite.down(peDeckblatt.getHeight()+20);
			// The error element is pushed to the bottom of the usable height with the same padding
			// as in finalizePage.
			B2PaperElement peErrors = createErrorPaperElement(5, getPapierBreite());
			peSeite.down(getNutzHoehe()-peSeite.getHeight()-peErrors.getHeight());
			peSeite.put(0, peErrors);
		}
	}

	/**
	 * Beenden des Deckblatts: Ablegen im sich aufbauenden Gesamtergebnis.
	 */
	public void finalizeCoverPage()
	{
		if (peDeckblatt.visible)
		{
			// Only a visible cover is collected, so HTML output and null nodes produce no cover
			// page.
			collectPage(peSeite.getPaperElement(0));
		}
	}


	/**
	 * Seitenbreite für PageElements; für HTML die aus den Spaltenbreiten ermittelte Breite
	 */
	@Override
	public int getPapierBreite()
	{
		// In HTML the width comes from the computed column set; otherwise the left and right
		// margins are taken off the paper width.
		if (isHtml) return papierBreite;
		else return super.getPapierBreite()-getRandLinks()-getRandRechts();
	}

	/**
	 * HTML-Breite: Summe der festen Spaltenbreiten, geteilt durch 2.54
	 */
	public int getHtmlWidth()
	{
		int sum = 0;
		// All seven fixedCols02 flags are true, so this sums col02[0] to col02[6]; with untouched
		// defaults 220 / 2.54 = 86.6 rounds to 87.
		for (int i=0;i<fixedCols02[0].length;i++)
		{
			if (fixedCols02[0][i])
			sum += col02[i];
		}
		return (int) Math.round(sum/2.54);
	}
}
