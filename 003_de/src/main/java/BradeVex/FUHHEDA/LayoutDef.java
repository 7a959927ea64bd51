/*
 * Lays out a printed or HTML report with an optional cover page, a heading and column header
 * repeated on every page, detail rows, summary rows and a footer. preparePrint sizes the shared
 * column widths from the longest data in root, collapses columns whose fields are unused, creates
 * the paper elements, computes root, builds the footer and then walks the node tree. The print_
 * methods each fill one element from a node and place it on the shared page group peSeite, closing
 * the page and opening a new one when checkVorschub reports that the element plus footer no longer
 * fits. The cover page and the normal pages reuse the same peSeite, so the cover page must be
 * collected before the first normal page is initialized.
 */
package BradeVex.FUHHEDA;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.javaPrint.B2InfoNode;
import de.ixnovo.javaPrint.B2PageNrContainer;
import de.ixnovo.javaPrint.B2PaperElement;
import de.ixnovo.javaPrint.BaseNodeID;
import de.ixnovo.javaPrint.PeColumns;
import de.ixnovo.javaPrint.PeGroup;

public class LayoutDef extends AnalyseDef
{

   private int[] col00 = new int[]
      {
      -1};

   private B2PageNrContainer pageNr = new B2PageNrContainer(this, "- Seite ", " -");
   /**
    * Stays -1 until preparePrint stores the width of the built columns in HTML mode.
    */
   private int papierBreite = -1;
   protected B2PaperElement peFuss;

   /**
    * In HTML mode this returns the width taken from the built columns; otherwise it returns the
    * inherited width less the left and right margins.
    */
   public int getPapierBreite()
   {
      if(isHtml)
      {
         return papierBreite;
      }
      else
      {
         return super.getPapierBreite() - getRandLinks() - getRandRechts();
      }
   }
   public LayoutDef()
   {
      super();
      this.setDefaultOrientation(1);
   }

   private boolean[][] fixedCols00 = new boolean[][]
         {
   };
   private int[] colGroup00 = new int[]
         {};
   protected PeGroup peSeite;

   private B2PaperElement peUeberschrift;

   /**
    * Cover-page layout with a first column of 600.
    */
   private int[] col01 = new int[]
   {600, -1};

   private B2PaperElement peDeckblatt;

   private boolean[][] fixedCols02
         = new boolean[][]
         {
         {true, true, true}
         };

   private int[] colGroup02 = new int[]
   {
   };
   /**
    * Eighteen widths: odd indices 1 to 15 hold TEXT11, TEXT13, SABUTE, GLIEDER, GRUPIE and PLAWER1
    * to PLAWER3, and even indices hold the gaps between them. Index 17 is the column that carries
    * the currency note in the header.
    */
   private int[] col02 = new int[]
   {10, 10, 20,
   300, 20,
   10, 20,
   10, 20,
   10, 20,
   160, 20,
   160, 20,
   160, 20,
   10
   };

   private PeGroup peDATENKopf;
   private PeGroup peDATEN;
   private PeGroup peHST;

   public void preparePrint() throws Exception
   {
      fixedTop = -120;
      // With fixedTop at -120 this makes colTop -70.
      colTop = fixedTop + 50;
      colHeight = 50;
      colWidth = 270;
      int W;
      // Sixteen units per character: if the longest PLAWER value has 12 characters, W is 192 and
      // the three amount columns widen from 160 to 192. Shorter data keeps 160 as the minimum.
      W = B2Convert.max(new int[]
                        {
                        root.getMaxLen("PLAWER1"),
                        root.getMaxLen("PLAWER2"),
                        root.getMaxLen("PLAWER3")
      }) * 16;

      // Since length - 1 is 17, this visits only indices 11, 13 and 15, the three amount columns.
      for (int i = 11; i < col02.length - 1; i += 2)
      {

         if (col02[i] < W)
         {
            col02[i] = W;
         }
      }

      W = 16 * root.getMaxLen("TEXT11");
      if(col02[1] < W)
         col02[1] = W;

      W = 16 * root.getMaxLen("SABUTE");
      if(col02[5] < W)
         col02[5] = W;

      W = 16 * root.getMaxLen("GLIEDER");
      if(col02[7] < W)
         col02[7] = W;

      W = 16 * root.getMaxLen("GRUPIE");
      if(col02[9] < W)
         col02[9] = W;

      // TEXT13 may extend over the columns covered by this sum, so column 3 grows only by the part
      // they don't already cover. For example, with W = 800, colSum = 150 and col02[3] = 300, the
      // check is 450 < 800, so col02[3] becomes 650.
      int colSum = B2Convert.sum(col02, 5, 5);
      W = 16 * root.getMaxLen("TEXT13");
      if (col02[3] + colSum < W)
      {
         col02[3] = W - colSum;
      }

      // Each call passes a content index together with the gap index after it, so an unused field
      // gives up its column and its spacing.
      if(!root.isColumnUsed("TEXT11"))
         B2Utils.setZero(col02, 1,2);
      if(!root.isColumnUsed("TEXT13"))
         B2Utils.setZero(col02, 3, 4);
      if(!root.isColumnUsed("SABUTE"))
         B2Utils.setZero(col02, 5, 6);
      if(!root.isColumnUsed("GLIEDER"))
         B2Utils.setZero(col02, 7, 8);
      if(!root.isColumnUsed("GRUPIE"))
         B2Utils.setZero(col02, 9, 10);
      if(!root.isColumnUsed("PLAWER1"))
         B2Utils.setZero(col02, 11, 12);
      if(!root.isColumnUsed("PLAWER2"))
         B2Utils.setZero(col02, 13, 14);
      if(!root.isColumnUsed("PLAWER3"))
         B2Utils.setZero(col02, 15, 16);

      // The header, detail and summary groups share one column set, so their values line up under
      // the same header positions.
      PeColumns[] peColumns02 = PeColumns.createColumns(col02, colGroup02, fixedCols02, getPapierBreite(), 1);

      if(isHtml)
         papierBreite = peColumns02[0].getWidth();

      peDATENKopf = new PeGroup(this, peColumns02);
      peDATEN = new PeGroup(this, peColumns02);
      peHST = new PeGroup(this, peColumns02);

      PeColumns.createColumns(col01, colGroup00, fixedCols00, getPapierBreite(), peColumns02.length);
      PeColumns[] peColumns00 = PeColumns.createColumns(col00, colGroup00, fixedCols00, getPapierBreite(),
            peColumns02.length);

      peSeite = new PeGroup(this, peColumns00);
      peUeberschrift = new B2PaperElement(this, col00);
      peFuss = new B2PaperElement(this, col00);

      peDeckblatt = new B2PaperElement(this, col01);

      // root is computed before the footer is built and before any child is printed.
      root.compute();
      buildFuss(root);

      printChilds(root);
   }

   /**
    * The cover page is built, placed and collected first; buildDeckblatt(null) then makes it
    * invisible. The heading and header must be built before initializePage, because that method
    * places them only when they are visible. finalizePage closes the last page after all children
    * are printed.
    */
   public void print_FUHHEDA(B2InfoNode info) throws Exception
   {
      buildDeckblatt(info);
      initializeCoverPage();
      finalizeCoverPage();
      buildDeckblatt(null);
      buildUeberschrift(info);
      buildDATENKopf(info);
      initializePage();

      printChilds(info);
      finalizePage();
   }

   /**
    * Space is checked for the row plus the footer, so the footer still fits on the page. After the
    * children are printed, a gap of 20 separates this row from whatever follows.
    */
   public void print_POSTEN(B2InfoNode info) throws Exception
   {
      buildPOSTEN(info);
      // Neue Seite notwendig?
      if (checkVorschub(peSeite, peFuss.getHeight() + peDATEN.getHeight(), 0))
      {
         finalizePage();
         initializePage();
      }

      peSeite.put(0, peDATEN);
      peSeite.down(peDATEN.getHeight());

      printChilds(info);
      peSeite.down(20);
   }

   public void print_HST(B2InfoNode info) throws Exception
   {
      buildHST(info);
      // Neue Seite notwendig?
      if (checkVorschub(peSeite, peFuss.getHeight() + peHST.getHeight(), 0))
      {
         finalizePage();
         initializePage();
      }

      peSeite.put(0, peHST);
      // Moves down 10 less than the element's height, so the next element starts 10 higher.
      peSeite.down(peHST.getHeight() - 10);
   }

   public void buildDeckblatt(B2InfoNode info) throws Exception
   {
      peDeckblatt.initialize();
      // There is no cover page in HTML mode or when no node is given.
      peDeckblatt.visible = (info != null) && !isHtml;

      if (!peDeckblatt.visible)
         return;

      peDeckblatt.down(600);
      peDeckblatt.put(0, 2, 19, info.getData("KOBEZ1"), 2);
      peDeckblatt.down(100);
      peDeckblatt.put(0, 2, 19, info.getData("KOBEZ2"), 2);
   }

   public void buildUeberschrift(B2InfoNode info) throws Exception
   {
      peUeberschrift.initialize();
      peUeberschrift.visible = info != null;
      if (!peUeberschrift.visible)
         return;

      peUeberschrift.put(0, 1, 15, info.getData("KOBEZ1") + " " + info.getData("KOBEZ2"),
                         2);
      peUeberschrift.put(0, createSubTitle(getPapierBreite()));
      // The same title is kept as the HTML headline.
      htmlHeadLine1 = info.getData("KOBEZ1") + " " + info.getData("KOBEZ2");
   }

   public void buildFuss(B2InfoNode info) throws Exception
   {
      peFuss.initialize();
      peFuss.visible = info != null;
      if (!peFuss.visible)
         return;

      peFuss.down(40);

      // HTML output gets a credit line. Print output gets a rule and the page number only when
      // withPageNr is set; otherwise the footer holds just the 40 gap.
      if (isHtml)
         peFuss.put(0, 1, 10, "powered by <a href=\"http://www.vendor.example/\" target=\"_top\"><i>seriebtf:javaPrint</i></a><br/>&nbsp;", 0);
      else if (withPageNr)
      {
         peFuss.putHLine(0, 1, 3);
         peFuss.newLine();

         peFuss.put(0, 1, 10, pageNr, 2, 0);
      }
   }

   public void buildDATENKopf(B2InfoNode info) throws Exception
   {
      peDATENKopf.initialize();
      peDATENKopf.setVisible(info != null);
      if (!peDATENKopf.isVisible())
         return;


      if (!isHtml)
         peDATENKopf.put(17, 1, 10, "Alle Beträge in Euro", 1);

      peDATENKopf.newLine(.25);

      if (!isHtml)
         peDATENKopf.putHLine(0, 18, 3);

      // These vertical points are registered under "LINES", the key that finalizePage passes to
      // paintBox on peSeite.
      peDATENKopf.setVPoint("LINES", 0, 1, 3, 0, 0);
      peDATENKopf.setVPoint("LINES", 10, 1, 3, 2, 0);
      peDATENKopf.setVPoint("LINES", 16, 1, 3, 2, 0);
      peDATENKopf.setVPoint("LINES", 17, 1, 3, 1, 0);

      peDATENKopf.newLine(.75);
      peDATENKopf.put(11, 5, 10, info.getData("AINTSD3"), 2);

      peDATENKopf.newLine(.25);
      peDATENKopf.setVPoint("LINES", 12, 1, 3, 2, 0);
      peDATENKopf.setVPoint("LINES", 14, 1, 3, 2, 0);

      peDATENKopf.newLine(.5);
      peDATENKopf.put(11, 1, 10, info.getData("GJHHAN1"), 2);
      peDATENKopf.put(13, 1, 10, info.getData("GJHHAN2"), 2);
      peDATENKopf.put(15, 1, 10, info.getData("GJHHAN3"), 2);

      peDATENKopf.newLine(.25);
      peDATENKopf.putHLine(0, 18, 3);
      peDATENKopf.put(0,1,10,"",0);


   }

   /**
    * Rows with a TEXT11 field print text. When TEXT11 has content, the row uses font 11 on a new
    * line and shows no amounts. When it is empty, the row shows TEXT13 and the three amounts in
    * font 10. TEXT21 and TEXT31 add further text lines in the chosen font. Rows without TEXT11
    * draw content only for the listed node IDs; any other such row leaves the group empty.
    */
   public void buildPOSTEN(B2InfoNode info) throws Exception
   {
      peDATEN.initialize();
      peDATEN.setVisible(info != null);
      if (!peDATEN.isVisible())
         return;

      int fontNr = 10;

      if(info.existField("TEXT11"))
      {
         if(!info.isContentEmpty("TEXT11"))
         {
            fontNr = 11;
            peDATEN.newLine();
            peDATEN.put(1, 1, fontNr, info.getData("TEXT11"), 0);
            peDATEN.put(3, 1, fontNr, info.getData("TEXT13"), 0);
         }
         else
         {
            peDATEN.put(3, 1, fontNr, info.getData("TEXT13"), 0);
            peDATEN.put(11, 1, fontNr, info.getData("PLAWER1"), 1);
            peDATEN.put(13, 1, fontNr, info.getData("PLAWER2"), 1);
            peDATEN.put(15, 1, fontNr, info.getData("PLAWER3"), 1);
         }
         if(info.existField("TEXT21"))
         {
            peDATEN.newLine(.75);
            peDATEN.put(1, 1, fontNr, info.getData("TEXT21"), 0);
            peDATEN.put(3, 1, fontNr, info.getData("TEXT23"), 0);
         }
         if(info.existField("TEXT31"))
         {
            peDATEN.newLine(.75);
            peDATEN.put(1, 1, fontNr, info.getData("TEXT31"), 0);
            peDATEN.put(3, 1, fontNr, info.getData("TEXT33"), 0);
         }
      }
      else
      {
         BaseNodeID id = info.getID();
         if(id.toString().equals("1GF0801"))
         {
            // Moves up 30 and draws rules under the three amount columns only.
            peDATEN.down(-30);
            peDATEN.putHLine(11, 1, 3);
            peDATEN.putHLine(13, 1, 3);
            peDATEN.putHLine(15, 1, 3);
         }
         else if(  id.toString().equals("1GF0901") ||
                           id.toString().equals("1GF0902") )
         {
            // Moves up 10; the empty put still gives the group an entry.
            peDATEN.down(-10);
            peDATEN.put(0,1,10,"",0);
         }
      }
   }

   public void buildHST(B2InfoNode info) throws Exception
   {
      peHST.initialize();
      peHST.setVisible(info != null);
      if (!peHST.isVisible())
         return;

      peHST.put(5, 1, 10, info.getData("SABUTE"), 0);
      peHST.put(7, 1, 10, info.getData("GLIEDER"), 0);
      peHST.put(9, 1, 10, info.getData("GRUPIE"), 0);
      peHST.put(11, 1, 10, info.getData("PLAWER1"), 1);
      peHST.put(13, 1, 10, info.getData("PLAWER2"), 1);
      peHST.put(15, 1, 10, info.getData("PLAWER3"), 1);
   }

   /**
    * The heading and column header are repeated at the top of every normal page.
    */
   public void initializePage()
   {
      peSeite.initialize();

      peSeite.newLine();

      // Überschrift
      if (peUeberschrift.visible)
      {
         peSeite.put(0, peUeberschrift);
         peSeite.down(peUeberschrift.getHeight());
      }

      if (peDATENKopf.isVisible())
      {
         peSeite.put(0, peDATENKopf);
         peSeite.down(peDATENKopf.getHeight());
      }

   }

   public void finalizePage() throws Exception
   {
      peSeite.paintBox("LINES");

      if (!isHtml)
      {
         // Füllen bis zum Fuß
         peSeite.down(getNutzHoehe() - peSeite.getHeight() - peFuss.getHeight());
      }

      // Fuß
      if (peFuss.visible)
         peSeite.put(0, peFuss);

      collectPage(peSeite);
   }

   public void initializeCoverPage()
   {
      peSeite.initialize();
      peSeite.newLine();

      // Deckblatt
      if (peDeckblatt.visible)
      {
         peSeite.put(0, peDeckblatt);
         peSeite.down(peDeckblatt.getHeight()+20);

         // Error paint Element
         B2PaperElement peErrors = createErrorPaperElement(5, getPapierBreite());

         // Füllen bis zum Fuß
         peSeite.down(getNutzHoehe() - peSeite.getHeight() - peErrors.getHeight());

         peSeite.put(0, peErrors);
      }

   }

   /**
    * Collects only element 0 of peSeite, and only when the cover page is visible.
    */
   public void finalizeCoverPage()
   {
      if (peDeckblatt.visible)
      {
         collectPage(peSeite.getPaperElement(0));
      }
   }

}
