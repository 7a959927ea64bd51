/*
 * Lays out a report titled "Verzeichnis der Deckungsermächtigungen". preparePrint widens the body
 * columns from the longest field values, builds the title, footer and cover elements, computes the
 * root node and then prints its children. print_DEHHEDA emits the cover page, then opens a content
 * page that carries the title and the column header. print_BUDGET and print_POSTEN each build one
 * block and start a new page when checkVorschub reports too little room. All content is stacked
 * onto the single peSeite group, which initializePage and initializeCoverPage reset and
 * finalizePage hands to collectPage, so pages are built strictly one after another.
 */
package BradeVex.DEHHEDA;

import de.ixnovo.javaPrint.B2InfoNode;
import de.ixnovo.javaPrint.B2PageNrContainer;
import de.ixnovo.javaPrint.B2PaperElement;
import de.ixnovo.javaPrint.PeColumns;
import de.ixnovo.javaPrint.PeGroup;

public class LayoutDef extends AnalyseDef {

   private int[] col00 = { -1 };
   private int[] colGroup00 = {

   };
   private boolean[][] fixedCols00 = {

   };
   private PeGroup peSeite;
   private B2PaperElement peUeberschrift;
   private B2PaperElement peFuss;

   private int[] col01 = { 1000, -1 };
   private B2PaperElement peDeckblatt;

   private boolean[][] fixedCols02 = {
   };

   private int[] colGroup02 = {
   };
   /**
    * Width per body column; entries 7, 9 and 11 are minimum widths that preparePrint may enlarge,
    * while the other entries keep these values.
    */
   private int[] col02 = {10, 20, 20, 60, 20, 30, 20, 50, 20, 120, 20, 10};
   private PeGroup pePostenKopf;
   protected PeGroup peHaushalt;
   protected PeGroup peBudget;
   protected PeGroup pePosten;


   /**
    * Page-number text placed in the print footer, framed by the given prefix and suffix.
    */
   private B2PageNrContainer pageNr = new B2PageNrContainer(this, "- Seite ", " -");

   /**
    * Paper width used in HTML mode; it stays -1 until preparePrint derives it from the body
    * columns.
    */
   private int papierBreite = -1;


   @Override
   public void preparePrint() throws Exception {

      fixedTop = -135;

      colTop = -65;
      colHeight = 70;
      colWidth = 0;

      // Each widening allows 16 units per character of the longest value. The DEBEZ check compares
      // against the already widened value, so col02[7] ends as the largest of 50, 16×len(BEZEIC)
      // and 16×len(DEBEZ). Example: a longest BEZEIC of 8 characters gives 128 and a longest DEBEZ
      // of 5 gives 80, so the width is 128.
      int maxWidth = root.getMaxLen("BEZEIC")*16;
      if( col02[7] < maxWidth )
         col02[7] = maxWidth;
      maxWidth = root.getMaxLen("DEBEZ")*16;
      if(col02[7] < maxWidth)
         col02[7] = maxWidth;

      maxWidth = root.getMaxLen("OEART")*16;
      if(col02[9] < maxWidth)
         col02[9] = maxWidth;
      maxWidth = root.getMaxLen("EXTNUM")*16;
      if(col02[11] < maxWidth)
         col02[11] = maxWidth;


      // The columns are created only after the widening above, so the enlarged widths take effect;
      // all four body groups share this one column set, so their cells line up.
      PeColumns[] peColumns02 = PeColumns.createColumns(col02, colGroup02,
          fixedCols02, getPapierBreite(), 1);
      // In HTML mode, later getPapierBreite calls return the width reported by the first body
      // column set instead of the page width minus the margins.
      if(isHtml)
         papierBreite = peColumns02[0].getWidth();
      pePostenKopf = new PeGroup(this, peColumns02);
      peHaushalt = new PeGroup(this, peColumns02);
      peBudget = new PeGroup(this, peColumns02);
      pePosten = new PeGroup(this, peColumns02);


      PeColumns.createColumns(col01, colGroup00,
          fixedCols00, getPapierBreite(), peColumns02.length);

      PeColumns[] peColumns00 = PeColumns.createColumns(col00, colGroup00,
          fixedCols00, getPapierBreite(), peColumns02.length);

      // The page group, the title and the footer all use the single col00 entry.
      peSeite = new PeGroup(this, peColumns00);
      peUeberschrift = new B2PaperElement(this, col00);
      peFuss = new B2PaperElement(this, col00);
      peDeckblatt = new B2PaperElement(this, col01);

      // The title and the footer are built once here and reused on every content page.
      root.compute();
      buildUeberschrift(root);
      buildFuss(root);

      printChilds(root);

   }

   public void print_DEHHEDA(B2InfoNode node) throws Exception {

      // The cover is built, placed and collected as its own page, and buildDeckblatt(null) then
      // hides it so later pages never show it. The column header is built before initializePage
      // because initializePage places it only when it is visible.
      buildDeckblatt(node);
      initializeCoverPage();

      finalizeCoverPage();
      buildDeckblatt(null);

      buildPOSTENKopf(node);
      initializePage(node);
      printChilds(node);

      // Closes the last content page, which holds whatever the children added after the final page
      // break.
      finalizePage();
   }

   public void print_BUDGET(B2InfoNode node) throws Exception {

      buildBudget(node);

      // The space needed is the footer height, twice the budget block height and 40 more units.
      // The budget block is therefore started on this page only when room beyond its own height
      // remains; otherwise the page is closed and a fresh one opens with the title and the header.
      if(checkVorschub(peSeite, peFuss.getHeight()+(peBudget.getHeight()*2)+40, 0)) {
         finalizePage();
         initializePage(node);
      }

      peSeite.put(0, peBudget);
      peSeite.down(peBudget.getHeight());

      printChilds(node);
   }

   public void print_POSTEN(B2InfoNode node) throws Exception {
      buildPosten(node);

      // The space needed is the footer, the height of the most recently built budget block and
      // this position block.
      if(checkVorschub(peSeite, peFuss.getHeight()+peBudget.getHeight()+
          pePosten.getHeight(), 0)) {
         finalizePage();
         initializePage(node);
      }
      peSeite.put(0, pePosten);
      peSeite.down(pePosten.getHeight());
   }

   public void buildDeckblatt(B2InfoNode node) throws Exception {
      peDeckblatt.initialize();
      // The cover is shown only for print output with a node; in HTML, or with null, it stays
      // hidden and empty.
      peDeckblatt.visible = node != null && !isHtml;
      if(!peDeckblatt.visible) {
         return;
      }
      peDeckblatt.down(600);
      peDeckblatt.put(0, 2, 19, "Verzeichnis der", 2);
      peDeckblatt.down(140);
      peDeckblatt.put(0, 2, 19, "Deckungserm\u00e4chtigungen", 2);
   }

   public void buildUeberschrift(B2InfoNode node) throws Exception {
      peUeberschrift.initialize();
      peUeberschrift.visible = node != null;

      if(!peUeberschrift.visible) {
         return;
      }

      peUeberschrift.put(0, 1, 15, "Verzeichnis der Deckungserm\u00e4chtigungen", 2);
      peUeberschrift.put(0, createSubTitle(getPapierBreite()));
      htmlHeadLine1 = "Verzeichnis der Deckungserm\u00e4chtigungen";
   }

   public void buildFuss(B2InfoNode node) throws Exception {
      peFuss.initialize();

      peFuss.visible = node != null;

      if(!peFuss.visible) {
         return;
      }

      peFuss.down(40);
      // HTML output gets a fixed credit line instead of the page number. Print output shows a rule
      // and the page number only when withPageNr is set; otherwise the footer holds just the
      // 40-unit gap.
      if(isHtml) {
         peFuss.put(0, 1, 10, "powered by <a href=\"http://www.beispiel.example/\" target=\"_top\"><i>seriebtf:javaPrint</i></a><br/>&nbsp;", 0);
      } else if(withPageNr) {
         peFuss.putHLine(0, 1, 3);
         peFuss.newLine();
         peFuss.put(0, 1, 10, pageNr, 2, 0);
      }
   }

   public void buildPOSTENKopf(B2InfoNode node) throws Exception {
      pePostenKopf.initialize();
      pePostenKopf.setVisible(node != null);

      if(!pePostenKopf.isVisible())
         return;

      if(!isHtml)
         pePostenKopf.putHLine(0, 12, 3);
      // Vertical points registered under LINES mark where the column separators start;
      // finalizePage draws them with paintBox("LINES").
      pePostenKopf.setVPoint("LINES", 0, 1, 3, 0, 0);
      pePostenKopf.setVPoint("LINES", 8, 1, 3, 2, 0);
      pePostenKopf.setVPoint("LINES", 10, 1, 3, 1, 0);
      pePostenKopf.setVPoint("LINES", 11, 1, 3, 1, 0);

      pePostenKopf.down(40);
      pePostenKopf.put(1, 7, 11, "Deckungsvermerk", 2);
      pePostenKopf.put(9, 1, 10, "Zust.", 2);
      pePostenKopf.down(30);
      pePostenKopf.put(1, 7, 11, "Deckungskreise und zugeh\u00f6rige Konten", 2);
      pePostenKopf.put(9, 1, 10, "Bewirt.", 2);
      pePostenKopf.down(30);
      pePostenKopf.put(9, 1, 10, "Org.", 2);
      pePostenKopf.down(30);
      pePostenKopf.put(1, 5, 10, "Nr.", 0);
      pePostenKopf.put(7, 1, 10, "Bezeichnung", 0);
      pePostenKopf.put(9, 1, 10, "Einheit", 2);
      pePostenKopf.down(10);
      // Print output gets 10 extra units before the bottom rule, while HTML output gets them after
      // it.
      if(!isHtml)
         pePostenKopf.down(10);
      pePostenKopf.putHLine(0, 12, 3);
      if(isHtml)
         pePostenKopf.down(10);

      // The separator point for column 6 is set only after the header text, below the bottom rule.
      pePostenKopf.setVPoint("LINES", 6, 1, 3, 2, 0);
      pePostenKopf.put(0, 1, 10, "", 0);
   }

   public void buildBudget(B2InfoNode node) throws Exception {
      peBudget.initialize();
      peBudget.setVisible(node != null);

      if(!peBudget.isVisible()) {
         return;
      }

      // getData is called without a null check; the visibility check above ensures node is
      // non-null here.
      peBudget.put(1, 1, 11, node.getData("DEKON"), 0);
      peBudget.put(3, 1, 11, node.getData("DEERM"), 0);
      peBudget.put(7, 1, 11, node.getData("DEBEZ"), 0);
      peBudget.down(20);
      peBudget.put(0, 1, 10, "", 0);
   }

   public void buildPosten(B2InfoNode node) throws Exception {
      pePosten.initialize();
      pePosten.setVisible(node != null);

      if(!pePosten.isVisible()) {
         return;
      }

      // An extra 20-unit gap precedes a position whose KONTO3 value is non-empty. KONTO1 to KONTO3
      // are each printed only if the field exists, whereas BEZEIC, OEART and EXTNUM are read
      // unconditionally.
      if(node.existField("KONTO3") && node.getData("KONTO3").length() > 0)
         pePosten.down(20);
      if(node.existField("KONTO1"))
         pePosten.put(1, 1, 10, node.getData("KONTO1"), 0);
      if(node.existField("KONTO2"))
         pePosten.put(3, 1, 10, node.getData("KONTO2"), 0);
      if(node.existField("KONTO3") )
         pePosten.put(5, 1, 10, node.getData("KONTO3"), 0);
      pePosten.put(7, 1, 10, node.getData("BEZEIC"), 0);
      pePosten.put(9, 1, 10, node.getData("OEART") + " " + node.getData("EXTNUM"), 2);
      // The last position among its siblings closes the table with a horizontal rule after a
      // 20-unit gap.
      if(node.getNextSibling() == null) {
         pePosten.down(20);
         pePosten.putHLine(0, 12, 3);
      }
      pePosten.put(0, 1, 10, "", 0);
   }

   public void initializePage(B2InfoNode node) {
      // Resets the page group and stacks the title and then the column header from the top; each
      // is placed only when visible, so a hidden element adds no height.
      peSeite.initialize();
      peSeite.newLine();

      if(peUeberschrift.visible) {
         peSeite.put(0, peUeberschrift);
         peSeite.down(peUeberschrift.getHeight());
      }
      if(pePostenKopf.isVisible()) {
         peSeite.put(0, pePostenKopf);
         peSeite.down(pePostenKopf.getHeight());
      }
   }

   public void finalizePage() throws Exception {

      peSeite.paintBox("LINES");
      if(!isHtml) {
         // In print mode the page moves down so that the footer ends at the usable page height.
         // Example: a usable height of 2800, a content height of 2000 and a footer of 100 give a
         // 700-unit move, so the footer starts at 2700. HTML pages get no padding.
         peSeite.down(getNutzHoehe() - peSeite.getHeight() - peFuss.getHeight());
      }
      if(peFuss.visible) {
         peSeite.put(0, peFuss);
      }
      collectPage(peSeite);

   }

   public void initializeCoverPage() {
      peSeite.initialize();
      peSeite.newLine();
      if(peDeckblatt.visible) {

         peSeite.put(0, peDeckblatt);
         peSeite.down(peDeckblatt.getHeight()+20);
         // The error element is pushed to the bottom of the usable height in the same way the
         // footer is on content pages.
         B2PaperElement peErrors = createErrorPaperElement(5, getPapierBreite());

         peSeite.down(getNutzHoehe() - peSeite.getHeight() - peErrors.getHeight());
         peSeite.put(0, peErrors);
      }

   }

   public void finalizeCoverPage() {

      if(peDeckblatt.visible) {

         // Only the first paper element of the page group is collected as the cover page, and only
         // when the cover is visible, so HTML mode produces no cover page.
         collectPage(peSeite.getPaperElement(0));
      }

   }

   @Override
   public int getPapierBreite() {
      if(isHtml)
         return papierBreite;
      else
         return super.getPapierBreite() - getRandLinks() - getRandRechts();
   }

}
