/*
 * Lays out a multi-year table of authorisations: a cover page, then pages with a title, a column
 * header, household rows, subtotal headings, item rows and total lines, and a footer at the
 * bottom. preparePrint sizes the 32-entry column array from the measured data, builds the shared
 * column layout and the reusable blocks, then hands the root node to printChilds. Each of the
 * other print_ methods fills one block, checks whether it still fits above the footer, and puts it
 * onto the page group peSeite. peSeite is shared state: initializePage resets it with title and
 * header, and finalizePage paints the collected vertical lines, places the footer and collects the
 * page. In HTML mode the paper width comes from the computed column layout instead of the paper
 * size.
 */
package BradeVex.EUHHEDA;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.javaPrint.B2InfoNode;
import de.ixnovo.javaPrint.B2PageNrContainer;
import de.ixnovo.javaPrint.B2PaperElement;
import de.ixnovo.javaPrint.PeColumns;
import de.ixnovo.javaPrint.PeGroup;

import java.awt.Font;

/**
* Digitale Fassung der Ermächtigungsübersicht<br/>
* DS-Bezeichnung: EUHHEDA<br/>
*/
public class LayoutDef extends AnalyseDef {

 private int[] colPage={-1};
 private int[] colGroupPage=new int[]{};
 private boolean[][] fixedColsPage=new boolean[][]{};
 private PeGroup peSeite;
 private B2PaperElement peUeberschrift;
 private B2PaperElement peFuss;

 private int[] colDeckblatt={1000,-1};
 private B2PaperElement peDeckblatt;

 private boolean[][] fixedColsPosten=new boolean[][]{{true,true,true,true,true,true,true,false},{true,true,true,true,true,true,true,false}};
 private int[] colGroupPosten=new int[]{};
 /**
  * Gap and content widths alternate here: indexes 1, 3 and 5 hold POS1..POS3, 7 holds the SP12
  * total, and 9, 11, ..., 29 hold SP01..SP11; the even entry before each amount column is a gap
  * that is zeroed together with that column when it is unused.
  */
 private int[] colPosten=new int[]{10,10, 20,10, 20,10, 20,120, 20,120, 20,120, 20,120, 20,120,  20,120, 20,120, 20,120,  20,120, 20,120, 20,120,  20,120, 20,10};
 private PeGroup pePostenKopf;
 protected PeGroup peHaushalt;
 protected PeGroup peSumme;
 protected PeGroup pePosten;

 /**
  * Prints as "- Seite " plus the page number plus " -" in the print footer.
  */
 private B2PageNrContainer pageNr=new B2PageNrContainer(this,"- Seite "," -");
 private int papierBreite=-1; // nur fürs html-layout


 @Override
 public void preparePrint() throws Exception {
 fixedTop=-130;
 colTop=-70;
 colHeight=60;
 colWidth=185;


 // Breite der Spalten anpassen
 Font f=getFont(10);
 // The twelve amount columns get one common width: the widest SP01..SP12 value in the 10-point
 // font, but never less than the preset 120.
 int[] maxLen=new int[12];
 maxLen[0]=root.getMaxLen("SP01",f);
 maxLen[1]=root.getMaxLen("SP02",f);
 maxLen[2]=root.getMaxLen("SP03",f);
 maxLen[3]=root.getMaxLen("SP04",f);
 maxLen[4]=root.getMaxLen("SP05",f);
 maxLen[5]=root.getMaxLen("SP06",f);
 maxLen[6]=root.getMaxLen("SP07",f);
 maxLen[7]=root.getMaxLen("SP08",f);
 maxLen[8]=root.getMaxLen("SP09",f);
 maxLen[9]=root.getMaxLen("SP10",f);
 maxLen[10]=root.getMaxLen("SP11",f);
 maxLen[11]=root.getMaxLen("SP12",f);
 int maxWidth=B2Convert.max(maxLen);
 // Visits i = 7, 9, ..., 29, which are exactly the twelve amount columns; the last entry, 31, is
 // left as it is.
 for (int i=7;i<colPosten.length - 1;i=i+2)
	{
 if (colPosten[i] < maxWidth)
 {
 colPosten[i]=maxWidth;
 }
	}

 // Each position column only grows to fit its widest value and never shrinks below its preset 10.
 maxWidth=root.getMaxLen("POS1",f);
 if (colPosten[1] < maxWidth)
 {
 colPosten[1]=maxWidth;
 }

 maxWidth=root.getMaxLen("POS2",f);
 if (colPosten[3] < maxWidth)
 {
 colPosten[3]=maxWidth;
 }

 maxWidth=root.getMaxLen("POS3",f);
 if (colPosten[5] < maxWidth)
 {
 colPosten[5]=maxWidth;
 }

 // Breite der Textspalte anpassen

 f=getFont(11);

 // The description texts share the span from index 1 to 5, so any shortfall goes into column 5
 // alone; e.g. if the sum is 70 and TEXT1 needs 250, colPosten[5] grows by 180. The sum is taken
 // again before each text so later checks see the widened column.
 int sum=B2Convert.sum(colPosten,1,5);
 maxWidth=root.getMaxLen("TEXT1",f);
 if (sum < maxWidth)
 {
 colPosten[5]+=maxWidth - sum;
 }
 sum=B2Convert.sum(colPosten,1,5);
 maxWidth=root.getMaxLen("TEXT2",f);
 if (sum < maxWidth)
 {
 colPosten[5]+=maxWidth-sum;
 }
 sum=B2Convert.sum(colPosten,1,5);
 maxWidth=root.getMaxLen("TEXT3",f);
 if (sum < maxWidth)
 {
 colPosten[5]+=maxWidth-sum;
 }

 // Zeroing an unused amount column together with the gap before it leaves no empty space in the
 // table; SP12 maps to indexes 6 and 7 because the total sits in column 7, the first of the
 // amounts.
 if (!root.isColumnUsed("SP01"))
{
 B2Utils.setZero(colPosten,8,9);
}
 if (!root.isColumnUsed("SP02"))
{
 B2Utils.setZero(colPosten,10,11);
}
 if (!root.isColumnUsed("SP03"))
{
 B2Utils.setZero(colPosten,12,13);
}
 if (!root.isColumnUsed("SP04"))
{
 B2Utils.setZero(colPosten,14,15);
}
 if (!root.isColumnUsed("SP05"))
{
 B2Utils.setZero(colPosten,16,17);
}
 if (!root.isColumnUsed("SP06"))
{
 B2Utils.setZero(colPosten,18,19);
}
 if (!root.isColumnUsed("SP07"))
{
 B2Utils.setZero(colPosten,20,21);
}
 if (!root.isColumnUsed("SP08"))
{
 B2Utils.setZero(colPosten,22,23);
}
 if (!root.isColumnUsed("SP09"))
{
 B2Utils.setZero(colPosten,24,25);
}
 if (!root.isColumnUsed("SP10"))
{
 B2Utils.setZero(colPosten,26,27);
}
 if (!root.isColumnUsed("SP11"))
{
 B2Utils.setZero(colPosten,28,29);
}
 if (!root.isColumnUsed("SP12"))
{
 B2Utils.setZero(colPosten,6,7);
}

 // Order matters: in HTML getPapierBreite still returns -1 here, and papierBreite is set from the
 // table width only after this call, so the cover and page layouts below use the real table width.
 PeColumns[] peColumnsPosten=PeColumns.createColumns(colPosten,colGroupPosten,fixedColsPosten,getPapierBreite(),1);
 if (isHtml)
 {
 papierBreite=peColumnsPosten[0].getWidth();
 }
 // All four table blocks share one column layout, so header, household, sum and item rows line up
 // column for column.
 pePostenKopf=new PeGroup(this,peColumnsPosten);
 peHaushalt=new PeGroup(this,peColumnsPosten);
 peSumme=new PeGroup(this,peColumnsPosten);
 pePosten=new PeGroup(this,peColumnsPosten);
 PeColumns[] peColumnsDeckblatt=PeColumns.createColumns(colDeckblatt,colGroupPage,fixedColsPage,getPapierBreite(),peColumnsPosten.length);
 PeColumns[] peColumnsPage=PeColumns.createColumns(colPage,colGroupPage,fixedColsPage,getPapierBreite(),peColumnsPosten.length);
 peSeite=new PeGroup(this,peColumnsPage);
 peUeberschrift=new B2PaperElement(this,colPage);
 peFuss=new B2PaperElement(this,colPage);

 peDeckblatt=new B2PaperElement(this,colDeckblatt);

 // Title and footer are built once from the root and reused for every page; printChilds then
 // drives the print_ methods below.
 root.compute();
 buildUeberschrift(root);
 buildFuss(root);
 printChilds(root);
	}

 /**
 * Description: print_EUHHEDA=DS
 */
 public void print_EUHHEDA(B2InfoNode info) throws Exception {
 // The cover is built, turned into a page and collected at once; building it again with null hides
 // it, so later page starts don't repeat it. The column header needs this node's JAHR1..JAHR11 and
 // must exist before initializePage places it.
 buildDeckblatt(info);
 initializeCoverPage();
 finalizeCoverPage();
 buildDeckblatt(null); // unsichtbar
 buildPOSTENKopf(info);
 initializePage(info);

 // The last page is finished only after all children have printed.
 printChilds(info);
 finalizePage();
	}

 /**
 * Description: print_HAUSHALT
 */
 public void print_HAUSHALT(B2InfoNode info) throws Exception {
 buildHaushalt(info);
 // Room for the footer is always reserved, so a new page starts whenever the block and the footer
 // together no longer fit.
 if (checkVorschub(peSeite,peFuss.getHeight()+peHaushalt.getHeight(),0))
 {
 finalizePage();
 initializePage(info);
 }
 peSeite.put(0,peHaushalt);
 peSeite.down(peHaushalt.getHeight());
 printChilds(info);
	}


 /**
 * Description: print_SUMME
 */
 public void print_SUMME(B2InfoNode info) throws Exception {
 // zuerst die Teilsummen-Ueberschrift, dann die Posten,
 // zuletzt die Summenzeile
 buildSumme(info,false);
 // peSumme first holds the subtotal heading; once that is placed it is rebuilt as the total line
 // before the children print, so item rows printed in between reserve the total line's height in
 // their own break check.
 if (checkVorschub(peSeite,peFuss.getHeight()+peSumme.getHeight(),0))
 {
 finalizePage();
 initializePage(info);
 }
 peSeite.put(0,peSumme);
 peSeite.down(peSumme.getHeight());

 buildSumme(info,true);
 printChilds(info);
 if (checkVorschub(peSeite,peFuss.getHeight()+peSumme.getHeight(),0))
 {
 finalizePage();
 initializePage(info);
 }
 peSeite.put(0,peSumme);
 peSeite.down(peSumme.getHeight());
	}

 /**
 * Description: print_POSTEN
 */
 public void print_POSTEN(B2InfoNode info) throws Exception {
 buildPosten(info);
 // peSumme's height is reserved as well; inside print_SUMME it holds the pending total line, which
 // keeps room for that line after the item.
 if (checkVorschub(peSeite,peFuss.getHeight()+peSumme.getHeight()+pePosten.getHeight(),0))
 {
 finalizePage();
 initializePage(info);
 }
 peSeite.put(0,pePosten);
 peSeite.down(pePosten.getHeight());
	}


 /*--
 *
 * Erzeugt das Deckblatt.
 * Anmerkung: Dies wird nicht bei html verwendet.
 *
 *--*/
 /**
 * Description evtl. auch zum "Unsichtbar-Machen" nutzbar...
 */
 public void buildDeckblatt(B2InfoNode info) throws Exception {
 peDeckblatt.initialize();
 // The cover exists only in print output; a null node or HTML mode leaves it empty and invisible.
 peDeckblatt.visible=info != null&&!isHtml;
 if (!peDeckblatt.visible)
{
 return;
}
 peDeckblatt.down(600);
 peDeckblatt.put(0,2,19,"Übersicht",2);
 peDeckblatt.down(140);
 peDeckblatt.put(0,2,15,"über die aus Ermächtigungen",2);
 peDeckblatt.down(80);
 peDeckblatt.put(0,2,15,"voraussichtlich fällig werdenden Ausgaben",2);
	}

 /*--
 *
 * Erzeugt das Seitenkopf.
 *
 *--*/
 /**
 * Description evtl. auch zum "Unsichtbar-Machen" nutzbar...
 */
 public void buildUeberschrift(B2InfoNode info) throws Exception {
 peUeberschrift.initialize();
 peUeberschrift.visible=info != null;
 if (!peUeberschrift.visible)
{
 return;
}
 peUeberschrift.put(0,1,15,"Ermächtigungsübersicht",2);
 // The subtitle is sized to the current paper width, and htmlHeadLine1 carries the same title for
 // HTML output.
 peUeberschrift.put(0,createSubTitle(getPapierBreite()));
 htmlHeadLine1="Ermächtigungsübersicht";
	}




 /*--
 *
 * Erzeugt den (Seiten-)Fuss.
 *
 *--*/
 /**
 * Description evtl. auch zum "Unsichtbar-Machen" nutzbar...
 */
 public void buildFuss(B2InfoNode info) throws Exception {
 peFuss.initialize();
 peFuss.visible=info != null;
 if (!peFuss.visible)
{
 return;
}
 peFuss.down(40);
 // HTML gets a credit line instead; the print footer has a rule and the page number only when
 // withPageNr is set, otherwise it holds just the 40-unit gap.
 if (isHtml)
 {
 peFuss.put(0,1,10,"powered by <a href=\"http://www.printvendor.example/\" " +
 "target=\"_top\"><i>seriebtf:javaPrint</i></a><br/>&nbsp;",0);
}
 else if (withPageNr)
 {
 peFuss.putHLine(0,1,3);
 peFuss.newLine();
 peFuss.put(0,1,10,pageNr,2,0);
}
	}


 /// Hilfsroutinen  ///////////////////////////////////////////////////////////////////


 /*--
 *
 * Erzeugt den Kopf der Postenübersicht.
 *
 *--*/
 public void buildPOSTENKopf(B2InfoNode info) throws Exception {
 pePostenKopf.initialize();
 pePostenKopf.setVisible(info != null);
 if (!pePostenKopf.isVisible())
{
 return;
}
 if (!isHtml)
 {
 pePostenKopf.put(31,1,10,"Alle Beträge in 1.000 Euro",1);
}
 pePostenKopf.down(10);
 if (!isHtml)
 {
 pePostenKopf.putHLine(0,32,3);
}
 // Each setVPoint records a vertical line position under the name "LINES": at column 0, at the gap
 // before each amount column (6, 8, ..., 30) and at 31; finalizePage draws them with
 // paintBox("LINES").
 pePostenKopf.setVPoint("LINES",0,1,3,0,0);
 pePostenKopf.setVPoint("LINES",6,1,3,2,0);
 pePostenKopf.setVPoint("LINES",8,1,3,2,0);
 pePostenKopf.setVPoint("LINES",10,1,3,2,0);
 pePostenKopf.setVPoint("LINES",12,1,3,2,0);
 pePostenKopf.setVPoint("LINES",14,1,3,2,0);
 pePostenKopf.setVPoint("LINES",16,1,3,2,0);
 pePostenKopf.setVPoint("LINES",18,1,3,2,0);
 pePostenKopf.setVPoint("LINES",20,1,3,2,0);
 pePostenKopf.setVPoint("LINES",22,1,3,2,0);
 pePostenKopf.setVPoint("LINES",24,1,3,2,0);
 pePostenKopf.setVPoint("LINES",26,1,3,2,0);
 pePostenKopf.setVPoint("LINES",28,1,3,2,0);
 pePostenKopf.setVPoint("LINES",30,1,3,2,0);
 pePostenKopf.setVPoint("LINES",31,1,3,1,0);
 pePostenKopf.down(40);
 pePostenKopf.put(1,1,11,"Verpflichtungs-/Bestell-",0);
 pePostenKopf.down(30);
 pePostenKopf.put(1,1,11,"ermächtigungen im",0);
 pePostenKopf.down(30);
 pePostenKopf.put(1,1,11,"Haushaltsplan des Jahres",0);
 pePostenKopf.put(7,1,11,"Summe",0);
 // Haushaltsjahre JAHR1 .. JAHR11
 pePostenKopf.put(9,1,10,info.getData("JAHR1"),2);
 pePostenKopf.put(11,1,10,info.getData("JAHR2"),2);
 pePostenKopf.put(13,1,10,info.getData("JAHR3"),2);
 pePostenKopf.put(15,1,10,info.getData("JAHR4"),2);
 pePostenKopf.put(17,1,10,info.getData("JAHR5"),2);
 pePostenKopf.put(19,1,10,info.getData("JAHR6"),2);
 pePostenKopf.put(21,1,10,info.getData("JAHR7"),2);
 pePostenKopf.put(23,1,10,info.getData("JAHR8"),2);
 pePostenKopf.put(25,1,10,info.getData("JAHR9"),2);
 pePostenKopf.put(27,1,10,info.getData("JAHR10"),2);
 pePostenKopf.put(29,1,10,info.getData("JAHR11"),2);
 pePostenKopf.down(10);
 // Print adds 10 before the rule and HTML adds 10 after it, so both leave the same total height.
 if (!isHtml)
 {
 pePostenKopf.down(10);
}
 pePostenKopf.putHLine(0,32,3);
 if (isHtml)
 {
 pePostenKopf.down(10);
}
 pePostenKopf.put(0,1,10,"",0);
	}



 /*--
 *
 * Erzeugt die Haushaltszeile.
 *
 *--*/
 public void buildHaushalt(B2InfoNode info) throws Exception {
 peHaushalt.initialize();
 peHaushalt.setVisible(info != null);
 if (!peHaushalt.isVisible())
{
 return;
}
 // Only households after the first get the extra 40-unit gap.
 if (info.getPrevSibling() != null)
 {
 peHaushalt.down(40);
}
 peHaushalt.put(1,1,11,info.getData("TEXT1"),0);
 // TEXT3 is optional: an absent or blank field adds no second line.
 if (info.existField("TEXT3") && (info.getData("TEXT3").trim().length()>0))
	{
 peHaushalt.down(40);
 peHaushalt.put(1,1,11,info.getData("TEXT3"),0);
	}
 peHaushalt.down(30);
 peHaushalt.put(5,1,10,"",0);
	}

 /*--
 *
 * Erzeugt die Summenzeile und auch Teilsummen
 *
 *--*/
 public void buildSumme(B2InfoNode info,boolean isSumme) throws Exception {
 peSumme.initialize();
 peSumme.setVisible(info != null);
 if (!peSumme.isVisible())
{
 return;
}
 // zunächst den Textaufbau für den HHJT + JAHR
 if (isSumme)
	{
 String text=info.getData("SUMT");
 // For the total line, HHJT and JAHR are appended whenever the field exists, even if blank; the
 // subtotal heading below skips blank values.
 if (info.existField("HHJT"))
{
 text=text + " " + info.getData("HHJT");
}
 if (info.existField("JAHR"))
{
 text=text + " " + info.getData("JAHR");
}

 // in html wird der Abstand zwischen Summenzeile und den einzelnen Betrag-Zeilen
 // um 1 Zeile verringert
 if (isHtml)
 {
 // Traced: print moves up 20 for the rule, then down 30 for the text; HTML moves up 40, draws the
 // rule, then down 20 and 30, so the text lands at the same place but the rule sits 20 units
 // higher.
 peSumme.down(-20);
}
 peSumme.down(-20);
 peSumme.putHLine(0,32,3);
 if (isHtml)
 {
 peSumme.down(20);
}
 peSumme.down(30);
 peSumme.put(1,1,11,text,0);
 // SP12 (Summe), dann SP01 .. SP11
 peSumme.put(7,1,11,info.getData("SP12"),1);
 peSumme.put(9,1,11,info.getData("SP01"),1);
 peSumme.put(11,1,11,info.getData("SP02"),1);
 peSumme.put(13,1,11,info.getData("SP03"),1);
 peSumme.put(15,1,11,info.getData("SP04"),1);
 peSumme.put(17,1,11,info.getData("SP05"),1);
 peSumme.put(19,1,11,info.getData("SP06"),1);
 peSumme.put(21,1,11,info.getData("SP07"),1);
 peSumme.put(23,1,11,info.getData("SP08"),1);
 peSumme.put(25,1,11,info.getData("SP09"),1);
 peSumme.put(27,1,11,info.getData("SP10"),1);
 peSumme.put(29,1,11,info.getData("SP11"),1);
	}
 else
{ // Teilsumme
 String text="";
 // zunächst den Textaufbau für den HHJT
 if (info.existField("HHJT") && info.getData("HHJT").trim().length()>0)
 {
 text=text+info.getData("HHJT") + " ";
}
 if (info.existField("JAHR") && info.getData("JAHR").trim().length()>0)
 {
 text=text+info.getData("JAHR");
}
 // With neither value set the heading gets no text and makes no move.
 if (text.length() > 0)
 {
 peSumme.down(40);
 peSumme.put(1,1,11,text,0);
}
}
	}

 /*--
 *
 * Erzeugt die Postenzeile.
 *
 *--*/
 public void buildPosten(B2InfoNode info) throws Exception {
 pePosten.initialize();
 pePosten.setVisible(info != null);
 if (!pePosten.isVisible())
{
 return;
}
 // POS and SP01..SP11 use the 10-point font measured in preparePrint; the SP12 total uses 11
 // points.
 pePosten.put(1,1,10,info.getData("POS1"),0);
 pePosten.put(3,1,10,info.getData("POS2"),0);
 pePosten.put(5,1,10,info.getData("POS3"),0);
 // SP12 (Summe), dann SP01 .. SP11
 pePosten.put(7,1,11,info.getData("SP12"),1);
 pePosten.put(9,1,10,info.getData("SP01"),1);
 pePosten.put(11,1,10,info.getData("SP02"),1);
 pePosten.put(13,1,10,info.getData("SP03"),1);
 pePosten.put(15,1,10,info.getData("SP04"),1);
 pePosten.put(17,1,10,info.getData("SP05"),1);
 pePosten.put(19,1,10,info.getData("SP06"),1);
 pePosten.put(21,1,10,info.getData("SP07"),1);
 pePosten.put(23,1,10,info.getData("SP08"),1);
 pePosten.put(25,1,10,info.getData("SP09"),1);
 pePosten.put(27,1,10,info.getData("SP10"),1);
 pePosten.put(29,1,10,info.getData("SP11"),1);
 // The row height comes from this 40-unit step after the values are placed.
 pePosten.down(40);
	}


 /*--
 *
 * "Startet eine neue Seite":<br/>
 * - Bringt das Seitenlayout (peSeite) in seine Grundform<br/>
 * - legt Seitenkopf und Postenkopf dabei drauf<br/>
 *
 *--*/
 public void initializePage(B2InfoNode info) {
 // Each new page repeats the title and column header when they are visible, so a break inside a
 // household still shows the year headings.
 peSeite.initialize();
 peSeite.newLine();
 if (peUeberschrift.visible)
	{
 peSeite.put(0,peUeberschrift);
 peSeite.down(peUeberschrift.getHeight());
	}
 if (pePostenKopf.isVisible())
	{
 peSeite.put(0,pePostenKopf);
 peSeite.down(pePostenKopf.getHeight());
	}
	}

 /*--
 *
 * "abeschliessen der Seite":<br/>
 * - stempelt die Box auf das Seitenlayout<br/>
 * - legt den Fuss des Seitenlayout ans untere Rand des Seitenlayouts<br/>
 * - platziert das Seitenlayout im Gesamtlayout<br/>
 *
 *--*/
 public void finalizePage() throws Exception {
 peSeite.paintBox("LINES");
 if (!isHtml)
	{
 // In print the remaining space is skipped so the footer ends at the bottom: with usable height
 // 2700, content 2000 and footer 100, the move is 600 and the footer starts at 2600. In HTML the
 // footer follows the content directly.
 peSeite.down(getNutzHoehe() - peSeite.getHeight() - peFuss.getHeight());
	}
 if (peFuss.visible)
{
 peSeite.put(0,peFuss);
}
 collectPage(peSeite);
	}

 /*--
 *
 * "Startet die Deckblattseite":<br/>
 *
 *--*/
 public void initializeCoverPage() {
 peSeite.initialize();
 peSeite.newLine();
 if (peDeckblatt.visible)
	{
 peSeite.put(0,peDeckblatt);
 peSeite.down(peDeckblatt.getHeight()+20);
 // The error element is pushed to the bottom of the usable height, the same way finalizePage does
 // with the footer.
 B2PaperElement peErrors=createErrorPaperElement(5,getPapierBreite());
 peSeite.down(getNutzHoehe()-peSeite.getHeight()-peErrors.getHeight());
 peSeite.put(0,peErrors);
	}
	}

 /*--
 *
 * "Beendet die Deckblattseite":<br/>
 *
 *--*/
 public void finalizeCoverPage() {
 // Only a visible cover yields a page, so in HTML nothing is collected here.
 if (peDeckblatt.visible)
	{
 collectPage(peSeite.getPaperElement(0));
	}
	}



 // für html:
 @Override
 public int getPapierBreite() {
 // In HTML this is -1 until preparePrint has built the item columns.
 if (isHtml)
 {
 return papierBreite;
 } else
 {
 return super.getPapierBreite() - getRandLinks() - getRandRechts();
}
	}

}
