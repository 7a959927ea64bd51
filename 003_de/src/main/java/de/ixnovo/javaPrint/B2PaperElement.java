/*
 * Builds one printable fragment as an ordered list of drawing entries: each put or add call turns
 * a grid column, a span and an alignment into a pixel x, takes y from the vertical cursor currentY
 * and appends a draw object, while newLine, down and setPosition move that cursor. The same list
 * also carries null entries and B2Context entries that the non-fill passes read in order to reset
 * or switch the drawing context, so where setFont and resetContext are called among the puts
 * matters. Rendering to Graphics2D or HTML runs a fill pass before the pass for text and lines,
 * and recurses into nested paper elements. Named vertical points recorded by setVPoint are later
 * turned into frames or shaded boxes by paintBox and fillBox, which also collect points from
 * nested elements. B2SplitArrays measures the list so that getSplittedHeight can estimate the
 * tallest part and split can cut the list into parts whose height stays within a limit where the
 * splittable flags allow.
 */
package de.ixnovo.javaPrint;

import com.jrefinery.data.CategoryDataset;
import com.jrefinery.data.PieDataset;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2FileOutputStream;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementItem;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextLayout;
import java.text.AttributedString;
import java.util.Hashtable;
import java.util.Vector;

import org.jfree.chart.JFreeChart;

/**
 * Ein PaperElement besteht aus an bestimmten Stellen plazierten B2Draw's.
 */
public class B2PaperElement implements B2Constants
{
   /**
    * Per-index height tables built over the whole draws list, null and context entries included,
    * so an index here is an index into draws; getMinimalHeight and getSplitCounts treat ha and hb
    * as the top and bottom of a zone that a part must take in full.
    */
   class B2SplitArrays
   {
      // ha: Top der Splitzone, hb: Bottom der Splitzone, ho: Top des Draws
      public int[] ha,
                   hb,
                   ho;

      // hs: Draw ist splittable
      public boolean[] hs;

      //---------------------------------------------------------------------

      public B2SplitArrays (Vector draws)
      {
         // Running maxima: topMax is the largest top y and bottomMax the largest bottom y seen so
         // far, so every table value is nondecreasing along the list.
         int topMax = 0, bottomMax = 0;

         // One slot per entry of draws, whatever its type.
         ho = new int [draws.size ()];
         ha = new int [draws.size ()];
         hb = new int [draws.size ()];
         hs = new boolean [draws.size ()];
         for (int i = 0;  i < draws.size ();  i ++)
         {
            Object o = draws.get (i);
            // Null and B2Context entries skip this block: they repeat the previous running values
            // and keep hs false, which makes them non-splittable in the merging pass below.
            if (o != null  &&  o instanceof B2Draw)
            {
               B2Draw bd = (B2Draw)o;

               // ho and ha take the largest top so far, not the draw's own y, so a draw placed
               // above an earlier one still reports the earlier top.
               topMax = Math.max (bd.y, topMax);
               bottomMax = Math.max (bd.y + bd.getHeight (), bottomMax);
               hs [i] = bd.splittable;
            }
            // Example: draws with (y, height) (0,100), (100,100), (200,100) give ho = ha = {0,
            // 100, 200} and hb = {100, 200, 300}.
            ho [i] = topMax;
            ha [i] = topMax;
            hb [i] = bottomMax;
         }

         //
         // Nicht splittable Elemente und Elemente auf gleicher Hoehe wie ihr
         // Vorgaenger geben ihre Splitzone an den Vorgaenger weiter.
         //
         for (int i = hb.length - 1;  i > 0;  i --)
         {
            // The surrounding loop runs backwards so merges chain: once i+1 has handed its zone to
            // i, i hands that widened zone on to i-1, so a run of non-splittable entries, or of
            // entries sharing one top, ends up with the entry before the run.
            if (! hs [i])
            {
               // i ist nicht splittable
               ha [i - 1] = ha [i];
               hb [i - 1] = hb [i];
            }
            else if (ho [i] == ho [i - 1])
            {
               // i liegt auf gleicher Hoehe wie i - 1
               ha [i - 1] = ha [i];
               hb [i - 1] = hb [i];
            }
         }

      } // B2SplitArrays () {...}

      //---------------------------------------------------------------------
      // Gibt die minimale Hoehe bei einem Split in anzSplits Zonen zurueck.

      public int getMinimalHeight (int anzSplits)
      {
         // Starts at index 0, so the whole list is measured.
         return getMinimalHeight (anzSplits, 0);
      }

      //---------------------------------------------------------------------

      public int getMinimalHeight (int anzSplits, int lowIndex)
      {
         int up, middle, minimalHeight, minHeight;

         // Finds the minimum over all cut positions of the tallest part, where a part from index a
         // to index b counts as hb[b] - ha[a] high.
         up = ha.length;
         // A lowIndex at or past the end means an empty remainder, which counts as height 0.
         if (lowIndex < up)
         {
            // The starting value is the remainder taken as one part, so the result is never larger
            // than that.
            minimalHeight = hb [up - 1] - ha [lowIndex];
            if (anzSplits == 2)
            {
               // Scans cut positions left to right and stops at the first one that makes the
               // maximum grow again instead of testing every cut. Example with the tables above:
               // one part is 300; middle 1 gives max(100, 200) = 200, middle 2 gives max(200, 100)
               // = 200, so 200 is returned.
               for (middle = lowIndex + 1;  middle < up;  middle ++)
               {
                  // Two parts: the first runs from lowIndex to middle - 1, the second from middle
                  // to the end, and the taller one decides.
                  minHeight = Math.max ((hb [middle - 1] - ha [lowIndex])
                                      , (hb [up - 1] - ha [middle]));
                  // At the first increase the best value seen so far is returned.
                  if (minHeight > minimalHeight) return (minimalHeight);
                  minimalHeight = minHeight;
               }
            }
            else
            {
               // For more than two parts the second term is the best height of the rest split into
               // anzSplits - 1 parts, found recursively from middle.
               for (middle = lowIndex + 1;  middle < up;  middle ++)
               {
                  minHeight = Math.max ((hb [middle - 1] - ha [lowIndex])
                                      , getMinimalHeight (anzSplits - 1, middle));
                  // The break falls through to the common return with the best value found so far.
                  if (minHeight > minimalHeight) break;
                  minimalHeight = minHeight;
               }
            }
            return (minimalHeight);
         }
         else
         {
            return (0);
         }

      } // getMinimalHeight () {...}

      //---------------------------------------------------------------------
      // Gibt ein Array der Laenge anzSplits mit der Anzahl Elemente je Teil
      // zurueck. Nicht zugeordnete Elemente werden dem letzten Teil
      // zugeschlagen.

      public int[] getSplitCounts (int anzSplits, int height)
      {
         int up, start, middle, splitIndex;
         int[] splitCounts;

         // Greedy cut: each part begins at start and grows until the next splittable entry whose
         // zone bottom lies more than height below the part's first zone top; that entry opens the
         // next part.
         up = ha.length;
         splitCounts = new int [anzSplits];
         // With zero parts nothing is counted, and this return also keeps the final statement from
         // indexing splitCounts[-1].
         if (anzSplits == 0) return (splitCounts);
         start = 0;
         for (splitIndex = 0;  splitIndex != anzSplits  &&  start != up;  splitIndex ++)
         {
            // middle starts one past start, so each part takes at least its first entry even if
            // that alone is taller than height.
            for (middle = start + 1;  middle < up;  middle ++)
            {
               // Non-splittable entries never cause a cut here; they stay with the part being
               // filled.
               if (hs [middle]  &&
                   hb [middle] - ha [start] > height)
               {
                  break;
               }
            }
            if (middle < up)
            {
               // Cut found: this part ends right before middle.
               splitCounts [splitIndex] = middle - start;
               start = middle;
            }
            else
            {
               // No cut before the end: this part takes all remaining entries, and the outer loop
               // stops because start reaches up.
               splitCounts [splitIndex] = up - start;
               start = up;
            }
         } // for (splitIndex = 0;  splitIndex != anzSplits;  splitIndex ++)
         // Entries left over once all anzSplits parts are used go to the last part. Example with
         // the tables above and height 200: index 2 would give 300 - 0 > 200, so counts become {2,
         // 1}; with anzSplits 1 they become {2} plus the leftover 1, giving {3}.
         splitCounts [anzSplits - 1] += up - start;

         return (splitCounts);

      } // getSplitCounts () {...}

   } // B2SplitArrays

   //==========================================================================

   class B2Triple
   {
      /**
       * x and y are pixels in this element; w is the line thickness handed to setVPoint and used
       * by paintBox.
       */
      public int x, y, w;

      //---------------------------------------------------------------------

      public B2Triple (int x, int y, int w)
      {
         this.x = x;
         this.y = y;
         this.w = w;

      } // B2PaperElement.B2Triple () {...}

   } // B2Triple

   //--------------------------------------------------------------------------

   static final Color fillColor = new Color (230, 230, 230);

   /**
    * Maps a point key to a Vector of B2Triple, filled by setVPoint and read through giveVPoints.
    */
   private Hashtable vPoints;
   /**
    * Mixed list of B2Draw objects, B2Context entries from setFont and null entries from
    * resetContext; its order is the drawing order and drives context changes and splitting.
    */
   private Vector draws;
   /**
    * The last draw appended by an add or put method, which setSplittable changes; fillBox,
    * paintBox, setFont and resetContext append without updating it, and puts skipped by isWidth0
    * leave it as it was.
    */
   private B2Draw mostRecentDraw;
   /**
    * Grid array handed to B2Convert.sum for every x and width; it is held by reference, not
    * copied.
    */
   private int[] columns;
   /**
    * Vertical cursor in pixels where the next entry is placed; the puts leave it alone except the
    * wrapped AttributedString form.
    */
   public int currentY;
   /**
    * tomsHeight is the deepest point reached by the cursor, by nested elements and by charts, and
    * getTomsHeight returns it; text, lines and images do not raise it.
    */
   private int height,
               tomsHeight;
   private B2LayoutDef layoutDef;

   public String htmlBackgroundColor;
   public float htmlScaleFactor;
   /**
    * The context last passed to a draw or writeHtml pass; copy hands it to copies.
    */
   private B2Context initialContext;
   /**
    * When false, draw and writeHtml output nothing for this element or anything nested in it.
    */
   public boolean visible;
   public boolean isChart;

   /**
    * HTML navigation data; it stays at -1 and empty strings until setHtmlData is called.
    */
   private int htmlLevel;
   private String htmlParent, htmlNode, htmlCbxText, htmlButton;

   //--------------------------------------------------------------------------

   public B2PaperElement (B2LayoutDef ldef, int[] columns)
   {
      // Starts with an empty list, the cursor at the top and both heights at 0.
      vPoints = new Hashtable ();
      htmlBackgroundColor = null;
      htmlScaleFactor = 1.0f;
      draws = new Vector ();
      visible = true;
      isChart = false;
      htmlLevel = -1;
      htmlParent = "";
      htmlNode = "";
      htmlCbxText = "";
      htmlButton = "";

      layoutDef = ldef;
      currentY = 0;
      height = 0;
      tomsHeight = 0;
      // The caller's array itself is kept, so later changes to it move every later put.
      this.columns = columns;

   } // B2PaperElement () {...}

   //--------------------------------------------------------------------------

   private void addElement (int x, B2PaperElement p)
   {
      // The nested element is stored as a copy, and copy shares p's draws and points, so entries p
      // receives later still show up inside this element, while p's cursor is not carried over.
      mostRecentDraw = new B2DrawPaperElement (x, currentY, p.copy ());
      draws.add (mostRecentDraw);
      // p's heights are read now, so these extents reflect p only as it is at this call.
      if (currentY + p.getHeight () > height)
      {
         height = currentY + p.getHeight ();
      }
      if (currentY + p.getTomsHeight () > tomsHeight)
      {
         tomsHeight = currentY + p.getTomsHeight ();
      }

   } // addElement () {...}

   //--------------------------------------------------------------------------

   private void addInfoContainer (int x, int fontNum,
                                  B2InfoContainer binfo, int align,
                                  Object o, String[] comments)
   {
      Font font;

      // Font number 0 passes no font; any other number is looked up in the layout definition.
      if (fontNum == 0)
      {
         font = null;
      }
      else
      {
         font = layoutDef.getFont (fontNum);
      }
      mostRecentDraw = new B2DrawInfoContainer (x, currentY, font, binfo,
                                                align, o, comments, layoutDef);
      draws.add (mostRecentDraw);
      // One-line entry: the element is taken to reach one line height below the cursor, while the
      // cursor itself stays put.
      if (currentY + layoutDef.getZeilenHoehe () > height)
      {
         height = currentY + layoutDef.getZeilenHoehe ();
      }

   } // addInfoContainer () {...}

   //--------------------------------------------------------------------------
   // Ein Text eines Feldes wird in dieses Papierelement platziert.

   private void addText (int x, int fontNum, String s, int align, Object o, String[] comments)
   {
      Font font;

      // Same font rule as addInfoContainer.
      if (fontNum == 0)
      {
         font = null;
      }
      else
      {
         font = layoutDef.getFont (fontNum);
      }
      mostRecentDraw = new B2DrawText (x, currentY, font, s, align, o, comments, layoutDef);
      draws.add (mostRecentDraw);
      // As with info containers, the cursor stays and only height covers one line height.
      if (currentY + layoutDef.getZeilenHoehe () > height)
      {
         height = currentY + layoutDef.getZeilenHoehe ();
      }

   } // addText () {...}

   //--------------------------------------------------------------------------

   private void addText (int x, int wrappingWidth, AttributedString aS, int align)
   {
      // The draw is anchored at the cursor before measuring, so it starts at the first line while
      // the cursor ends below the last.
      mostRecentDraw = new B2DrawAttrText (x, currentY, wrappingWidth, aS, align, layoutDef);
      draws.add (mostRecentDraw);

      // Line breaks are measured with a FontRenderContext without transform, antialiasing or
      // fractional metrics.
      LineBreakMeasurer measurer = new LineBreakMeasurer (aS.getIterator (), new FontRenderContext (null, false, false));
      for (;;)
      {
         TextLayout layout = measurer.nextLayout (wrappingWidth);
         if (layout == null) break;
         // Each line moves the cursor by its ascent plus descent plus leading cut to int, e.g.
         // 11.7 + 3.1 + 0.5 = 15.3 moves 15; going through down also raises tomsHeight.
         down ((int)(layout.getAscent () + layout.getDescent () + layout.getLeading ()));
      }

      // height follows the cursor, which now stands below the last line.
      if (currentY > height)
      {
         height = currentY;
      }

   } // addText () {...}

   //--------------------------------------------------------------------------

   public B2PaperElement copy ()
   {
      // Shallow copy: draws and vPoints are the same objects as here, so appending to either
      // element's list affects both; currentY, height and tomsHeight start at zero and
      // mostRecentDraw at null.
      B2PaperElement pE = new B2PaperElement (layoutDef, columns);

      pE.initialContext = initialContext;
      pE.draws = draws;
      pE.vPoints = vPoints;
      pE.htmlBackgroundColor = htmlBackgroundColor;
      pE.htmlScaleFactor = htmlScaleFactor;
      pE.visible = visible;
      pE.isChart = isChart;
      pE.htmlLevel = htmlLevel;
      pE.htmlParent = htmlParent;
      pE.htmlNode = htmlNode;
      pE.htmlCbxText = htmlCbxText;
      pE.htmlButton = htmlButton;

      return (pE);

   } // copy () {...}

   //--------------------------------------------------------------------------

   public void down (int i)
   {
      // Relative move; a negative value moves up but never shrinks tomsHeight.
      currentY += i;
      if (currentY > tomsHeight)
      {
         tomsHeight = currentY;
      }

   } // down () {...}

   //--------------------------------------------------------------------------
   // Diese Methode zeichnet das PaperElement: erst die Flaechen, dann den Rest.

   public void draw (int x, int y, Graphics2D g, B2Context initialContext)
   {
      // The fill pass runs first so rectangles, images and charts lie beneath text and lines; an
      // exception in either pass is logged and the rest of the element is not drawn.
      if (visible)
      {
         try
         {
            drawFill (x, y, g, initialContext);
            drawNonFill (x, y, g, initialContext);
         }
         catch (Exception e)
         {
            B2Protocol.getInstance ().error (e);
         }
      }

   } // draw () {...}

   //--------------------------------------------------------------------------
   // Zeichnet die flaechigen Elemente (Rechtecke, Bilder, Charts).

   public void drawFill (int x, int y, Graphics2D g, B2Context initialContext)
   {
      Object o;

      // Remembered so that copy can pass it on.
      this.initialContext = initialContext;
      B2Context lastContext = initialContext;
      // Sets the starting state on g; this pass ignores context entries, so lastContext never
      // changes here.
      lastContext.apply (g);
      for (int i = 0;  i < draws.size ();  i ++)
      {
         o = draws.get (i);

         // Nested elements get x and y without this element's margins, while own draws get the
         // layout margins added; after a nested element the context is applied again because the
         // nested pass applies contexts of its own.
         if (o instanceof B2DrawPaperElement)
         {
            ((B2DrawPaperElement)o).drawFill (x, y, g, lastContext);
            lastContext.apply (g);
         }
         else if (o instanceof B2DrawFilledRectangle)
         {
            ((B2DrawFilledRectangle)o).draw (x + layoutDef.getRandLinks (), y + layoutDef.getRandOben (), g);
         }
         else if (o instanceof B2DrawImage)
         {
            ((B2DrawImage)o).draw (x + layoutDef.getRandLinks (), y + layoutDef.getRandOben (), g);
         }
         else if (o instanceof B2DrawChart)
         {
            ((B2DrawChart)o).draw (x + layoutDef.getRandLinks (), y + layoutDef.getRandOben (), g);
         }
      }

   } // drawFill () {...}

   //--------------------------------------------------------------------------
   // Zeichnet Texte und Linien und wertet Kontextwechsel aus.

   public void drawNonFill (int x, int y, Graphics2D g, B2Context initialContext)
   {
      Object o;

      this.initialContext = initialContext;
      B2Context lastContext = initialContext;
      lastContext.apply (g);
      for (int i = 0;  i < draws.size ();  i ++)
      {
         o = draws.get (i);
         // A null entry drops back to the context this pass started with, undoing every setFont
         // since.
         if (o == null)
         {
            lastContext = initialContext;
            lastContext.apply (g);
         }
         else if (o instanceof B2DrawPaperElement)
         {
            ((B2DrawPaperElement)o).drawNonFill (x, y, g, lastContext);
            // Restores this element's current context on g after the nested pass has applied its
            // own.
            lastContext.apply (g);
         }
         else if (o instanceof B2DrawText)
         {
            ((B2DrawText)o).draw (x + layoutDef.getRandLinks (), y + layoutDef.getRandOben (), g);
         }
         else if (o instanceof B2DrawAttrText)
         {
            ((B2DrawAttrText)o).draw (x + layoutDef.getRandLinks (), y + layoutDef.getRandOben (), g);
         }
         else if (o instanceof B2DrawHorizontalLine)
         {
            ((B2DrawHorizontalLine)o).draw (x + layoutDef.getRandLinks (), y + layoutDef.getRandOben (), g);
         }
         else if (o instanceof B2DrawVerticalLine)
         {
            ((B2DrawVerticalLine)o).draw (x + layoutDef.getRandLinks (), y + layoutDef.getRandOben (), g);
         }
         else if (o instanceof B2Context)
         {
            // A context entry stays in force for all following texts and lines until the next
            // context or null entry.
            lastContext = (B2Context)o;
            lastContext.apply (g);
         }
      }

   } // drawNonFill () {...}

   //--------------------------------------------------------------------------

   public void fillBox (String s)
   {
      int maxY, minX, maxX, minY;
      B2Triple t;
      Vector v;

      // Shades the area from the topmost point of key s down to the cursor, between its leftmost
      // and rightmost points; point thicknesses are ignored. Example: points (10, 40) and (110,
      // 60) with currentY 100 give a rectangle at x 10, y 40, 100 wide and 60 high.
      minX = Integer.MAX_VALUE;
      maxX = Integer.MIN_VALUE;
      minY = Integer.MAX_VALUE;
      // The bottom edge is the current cursor, whatever the points' y values.
      maxY = currentY;

      v = giveVPoints (s);
      for (int i = 0;  i < v.size ();  i ++)
      {
         t = (B2Triple)v.get (i);

         if (t.x < minX)
         {
            minX = t.x;
         }
         if (t.x > maxX)
         {
            maxX = t.x;
         }
         if (t.y < minY)
         {
            minY = t.y;
         }

      } // for (...)

      // Without points no box is added, since the bounds would still hold their start values.
      if (v.size () > 0)
      {
         draws.add (new B2DrawFilledRectangle (s, minX, minY, maxX - minX, maxY - minY, fillColor));
      }

   } // fillBox () {...}

   //--------------------------------------------------------------------------

   public int getHeight ()
   {
      B2Draw bd;
      Object o;
      // Derived from the draws themselves as the largest y + getHeight() over B2Draw entries, 0
      // for an empty list; the height field is not read.
      int h = 0;

      for (int i = 0;  i < draws.size ();  i ++)
      {
         o = draws.get (i);
         if (o != null  &&  o instanceof B2Draw)
         {
            bd = (B2Draw)o;
            h = Math.max (bd.y + bd.getHeight (), h);
         }
      }

      return (h);

   } // getHeight () {...}

   //--------------------------------------------------------------------------

   public int getSplittedHeight (int anzSplits)
   {
      // 0 and 1 both mean the element is not split.
      if (anzSplits == 0  ||  anzSplits == 1)
      {
         return (getHeight ());
      }
      else
      {
         // The tables are rebuilt from the current draws on each call; the result is the estimated
         // tallest part, as found by getMinimalHeight.
         B2SplitArrays bsa = new B2SplitArrays (draws);
         return (bsa.getMinimalHeight (anzSplits));
      }

   } // getSplittedHeight () {...}

   //--------------------------------------------------------------------------

   public int getTomsHeight ()
   {
      return (tomsHeight);

   } // getTomsHeight () {...}

   //--------------------------------------------------------------------------

   private Vector giveVPoints (String s)
   {
      B2DrawPaperElement dpe;
      Object o;
      B2Triple t;
      // A new Vector, so callers can use the result without touching the stored lists; this
      // element's own B2Triple objects are the same instances, nested ones are new.
      Vector v = new Vector ();
      Vector v2 = (Vector)vPoints.get (s);
      if (v2 != null)
      {
         for (int i = 0; i < v2.size(); i++)
         {
            t = (B2Triple) v2.get(i);
            v.add (t);
         }
      }

      // Points of nested elements are moved by the nested draw's x and y, recursively through all
      // levels, so every point ends up in this element's coordinates. Example: a nested point (20,
      // 5) in an element placed at (100, 300) becomes (120, 305).
      for (int j = 0;  j < draws.size ();  j ++)
      {
         o = draws.get (j);

         if (o != null  &&  o instanceof B2DrawPaperElement)
         {
            dpe = (B2DrawPaperElement)o;
            v2 = dpe.element.giveVPoints (s);
            for (int i = 0;  i < v2.size ();  i ++)
            {
               t = (B2Triple)v2.get (i);
               v.add (new B2Triple (t.x + dpe.x, t.y + dpe.y, t.w));
            }
         }

      } // for (int j = 0...)

      return (v);

   } // giveVPoints () {...}

   //--------------------------------------------------------------------------

   public boolean hasElements ()
   {
      // Counts every entry, so an element holding only setFont or resetContext markers still has
      // elements.
      if (draws.size () > 0)
      {
         return (true);
      }

      return (false);

   } // hasElements () {...}

   //--------------------------------------------------------------------------

   public void initialize ()
   {
      // Clears content, cursor and heights but keeps visible, isChart, the HTML navigation data,
      // initialContext and mostRecentDraw; because draws becomes a new Vector, copies made earlier
      // keep the old list.
      draws = new Vector ();
      vPoints = new Hashtable ();
      currentY = 0;
      height = 0;
      tomsHeight = 0;
      htmlBackgroundColor = null;
      htmlScaleFactor = 1.0f;

   } // initialize () {...}

   //--------------------------------------------------------------------------

   private boolean isWidth0 (int column, int cWidth)
   {
      // A zero span is never treated as hidden, so those puts go ahead.
      if (cWidth == 0)
      {
         return (false);
      }

      // Hidden when B2Convert.sum over the span is 0 or less; callers then place nothing.
      if (B2Convert.sum (columns, column, cWidth) > 0)
      {
         return (false);
      }
      else
      {
         return (true);
      }

   } // isWidth0 () {...}

   //--------------------------------------------------------------------------

   public void newLine ()
   {
      newLine (1.0);

   } // newLine () {...}

   //--------------------------------------------------------------------------

   public void newLine (double lines)
   {
      // The cast truncates: 1.5 lines at a line height of 15 move 22 pixels, not 22.5.
      currentY += (int)(lines * layoutDef.getZeilenHoehe ());
      if (currentY > tomsHeight)
      {
         tomsHeight = currentY;
      }

   } // newLine () {...}

   //--------------------------------------------------------------------------

   public void paintBox (String s)
   {
      // The frame is closed by default.
      paintBox (s, true);

   } // paintBox () {...}

   //--------------------------------------------------------------------------

   public void paintBox (String s, boolean mitAbschluss)
   {
      B2Triple t;
      Vector v;
      int min, max, minThickness, maxThickness, thickness;

      // For each point of key s a vertical line runs from the point down to the cursor with the
      // point's thickness, while the leftmost and rightmost x and their thicknesses are kept for
      // the closing line.
      min = Integer.MAX_VALUE;
      max = Integer.MIN_VALUE;
      minThickness = 0;
      maxThickness = 0;
      v = giveVPoints (s);
      for (int i = 0;  i < v.size ();  i ++)
      {
         t = (B2Triple)v.get (i);

         draws.add (new B2DrawVerticalLine (t.x, t.y, currentY - t.y, t.w));

         // Strict comparisons: on equal x the first point found keeps its thickness.
         if (t.x < min)
         {
            min = t.x;
            minThickness = t.w;
         }
         if (t.x > max)
         {
            max = t.x;
            maxThickness = t.w;
         }

      } // for (int i = 0;  i < v.size ();  i ++)

      // min still at MAX_VALUE means there were no points, so no closing line is drawn.
      if (mitAbschluss  &&  min < Integer.MAX_VALUE)
      {
         // Mixed edge thicknesses fall back to 1: left 2 and right 2 give 2, left 2 and right 3
         // give 1.
         thickness = 1;
         if (minThickness == maxThickness)
         {
            thickness = minThickness;
         }
         // The closing line runs along the cursor from the leftmost to the rightmost point; a
         // single point gives width 0.
         draws.add (new B2DrawHorizontalLine (min, currentY, max-  min, thickness));
      }

   } // paintBox () {...}

   //--------------------------------------------------------------------------
   // align: 0 = links, 1 = rechts, 2 = zentriert

   private int pixPos (int column, int cWidth, int align)
   {
      int ix1, ix2;

      // Left alignment uses the grid offset of the first column, right alignment the offset just
      // past the span, center the integer midpoint of both, and any other value 0. Example:
      // offsets 100 and 151 give 100 + 51 / 2 = 125.
      if (align == ALIGN_LEFT)
      {
         return (B2Convert.sum (columns, 0, column));
      }
      else if (align == ALIGN_RIGHT)
      {
         return (B2Convert.sum (columns, 0, column + cWidth));
      }
      else if (align == ALIGN_CENTER)
      {
         ix1 = B2Convert.sum (columns, 0, column);
         ix2 = B2Convert.sum (columns, 0, column + cWidth);

         return (ix1 + (ix2 - ix1) / 2);
      }

      return (0);

   } // pixPos () {...}

   //--------------------------------------------------------------------------

   public void put (int column, B2PaperElement p)
   {
      put (column, p, 0);

   } // put () {...}

   //--------------------------------------------------------------------------

   public void put (int column, B2PaperElement p, int korr)
   {
      // The nested element goes to the column's left offset plus korr, without a hidden-column
      // check.
      addElement (pixPos (column, 0, ALIGN_LEFT) + korr, p);

   } // put () {...}

   //--------------------------------------------------------------------------

   public void put (int column, int cWidth, B2DataElementItem b, int align)
   {
      put (column, cWidth, 0, b, align);

   } // put () {...}

   //--------------------------------------------------------------------------

   public void put (int column, int cWidth, int fontNum, B2DataElementItem b, int align)
   {
      put (column, cWidth, fontNum, b, align, 0);

   } // put () {...}

   //--------------------------------------------------------------------------

   public void put (int column, int cWidth, int fontNum, B2DataElementItem b, int align, int korr)
   {
      // Data items are placed as their external string form.
      put (column, cWidth, fontNum, b.toExternalString (), align, korr);

   } // put () {...}

   //--------------------------------------------------------------------------

   public void put (int column, int cWidth, int fontNum, B2InfoContainer binfo, int align, int korr)
   {
      // No comments and no HTML reference.
      String[] sa = new String [0];
      put (column, cWidth, fontNum, binfo, align, korr, null, sa);

   } // put () {...}

   //--------------------------------------------------------------------------

   public void put (int column, int cWidth, int fontNum, B2InfoContainer binfo,
                    int align, int korr, Object htmlReference, String[] comments)
   {
      // Hidden columns place nothing and leave mostRecentDraw as it was.
      if (isWidth0 (column, cWidth)) return;

      addInfoContainer (pixPos (column, cWidth, align) + korr, fontNum, binfo, align,
                        htmlReference, comments);

   } // put () {...}

   //--------------------------------------------------------------------------

   public void put (int column, int cWidth, int height, CategoryDataset dataset,
                    String domainLabel, String rangeLabel, double maxAxisValue)
   {
      // Bar chart at the column's left offset with the span's width from B2Convert.sum; the height
      // parameter hides the field, hence this.height below, and the cursor does not move.
      mostRecentDraw = new B2DrawBarChart (B2Convert.sum (columns, 0, column), currentY,
                                           B2Convert.sum (columns, column, cWidth), height,
                                           dataset, domainLabel, rangeLabel, layoutDef, maxAxisValue);
      draws.add (mostRecentDraw);
      if (currentY + height > this.height)
      {
         this.height = currentY + height;
      }
      if (currentY + height > tomsHeight)
      {
         tomsHeight = currentY + height;
      }

   } // put () {...}

   //--------------------------------------------------------------------------

   public void put (int column, int width, int height, Image i)
   {
      put (column, width, height, i, 0);

   } // put () {...}

   //--------------------------------------------------------------------------

   public void put (int column, int width, int height, Image i, int korr)
   {
      // The image goes to the column offset plus korr with the given size and raises neither
      // height nor tomsHeight.
      mostRecentDraw = new B2DrawImage (B2Convert.sum (columns, 0, column) + korr, currentY, width, height,
                                        i, layoutDef);
      draws.add (mostRecentDraw);

   } // put () {...}

   //--------------------------------------------------------------------------

   public void put (int column, int cWidth, int height, PieDataset dataset)
   {
      // Same placement and height handling as the bar chart.
      mostRecentDraw = new B2DrawPieChart (B2Convert.sum (columns, 0, column), currentY,
                                           B2Convert.sum (columns, column, cWidth), height,
                                           dataset, layoutDef);
      draws.add (mostRecentDraw);
      if (currentY + height > this.height)
      {
         this.height = currentY + height;
      }
      if (currentY + height > tomsHeight)
      {
         tomsHeight = currentY + height;
      }

   } // put () {...}

   //--------------------------------------------------------------------------

   public void put (int column, int cWidth, int height, JFreeChart chart)
   {
      // Same placement and height handling for a ready JFreeChart.
      mostRecentDraw = new B2DrawChart (B2Convert.sum (columns, 0, column), currentY,
                                        B2Convert.sum (columns, column, cWidth), height, chart, layoutDef);
      draws.add (mostRecentDraw);
      if (currentY + height > this.height)
      {
         this.height = currentY + height;
      }
      if (currentY + height > tomsHeight)
      {
         tomsHeight = currentY + height;
      }

   } // put () {...}

   //--------------------------------------------------------------------------

   public void put (int column, int cWidth, int fontNum, String s, int align)
   {
      put (column, cWidth, fontNum, s, align, 0);

   } // put () {...}

   //--------------------------------------------------------------------------

   public void put (int column, int cWidth, int fontNum, String s,
                    int align, int korr)
   {
      put (column, cWidth, fontNum, s, align, korr, null);

   } // put () {...}

   //--------------------------------------------------------------------------

   public void put (int column, int cWidth, int fontNum, String s,
                    int align, int korr, Object o)
   {
      String[] sa = new String [0];
      // No comments.
      put (column, cWidth, fontNum, s, align, korr, o, sa);

   } // put () {...}

   //--------------------------------------------------------------------------

   public void put (int column, int cWidth, int fontNum, String s,
                    int align, int korr, Object o, String[] comments)
   {
      // Hidden columns place nothing.
      if (isWidth0 (column, cWidth)) return;

      // Position, an der Zeichenkette plaziert werden wird
      addText (pixPos (column, cWidth, align) + korr, fontNum, s, align, o, comments);

   } // put () {...}

   //--------------------------------------------------------------------------

   public void put (int column, int cWidth, int wrappingWidth, AttributedString aS, int align)
   {
      put (column, cWidth, wrappingWidth, aS, align, 0);

   } // put () {...}

   //--------------------------------------------------------------------------

   public void put (int column, int cWidth, int wrappingWidth, AttributedString aS, int align, int korr)
   {
      if (isWidth0 (column, cWidth)) return;

      // The wrapping width shrinks by korr: wrappingWidth 300 with korr 20 wraps at 280, starting
      // 20 pixels further right.
      addText (pixPos (column, cWidth, align) + korr, wrappingWidth - korr, aS, align);

   } // put () {...}

   //--------------------------------------------------------------------------

   public void put (int column, int cWidth, String s, int align)
   {
      // Font 0, so no font is passed.
      put (column, cWidth, 0, s, align);

   } // put () {...}

   //--------------------------------------------------------------------------

   public void putHLine (int column, int cWidth, int thickness)
   {
      // Style 0, so no dashed stroke.
      putHLine (column, cWidth, thickness, 0);

   } // putHLine () {...}

   //--------------------------------------------------------------------------
   // lineStyle 1: gestrichelte Linie

   public void putHLine (int column, int cWidth, int thickness, int lineStyle)
   {
      // Hidden columns get no line.
      if (isWidth0 (column, cWidth)) return;

      Stroke stroke = null;

      if (lineStyle == LINESTYLE_DASHED)
      {
         // Dashes of 40 units with gaps of 20, butt caps; any other style leaves stroke null.
         float[] dash = {40.0f, 20.0f};  // Strich, Luecke

         stroke = new BasicStroke (thickness, BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f);
      }

      // The line starts at the column's left offset and spans the columns' width; neither the
      // cursor nor the heights change.
      mostRecentDraw = new B2DrawHorizontalLine (B2Convert.sum (columns, 0, column), currentY,
                                                 B2Convert.sum (columns, column, cWidth),
                                                 thickness, stroke);
      draws.add (mostRecentDraw);

   } // putHLine () {...}

   //--------------------------------------------------------------------------

   public void putImageUrl (int column, int cWidth, String urlTeil, int pageReference)
   {
      // The integer form links a page number, the other overload an HTML reference object; neither
      // has a hidden-column check.
      mostRecentDraw = new B2DrawImageUrl (B2Convert.sum (columns, 0, column), currentY, 
                                       B2Convert.sum (columns, column, cWidth),
                                       urlTeil, pageReference, layoutDef);
      draws.add (mostRecentDraw);

   } // putImageUrl () {...}

   //--------------------------------------------------------------------------

   public void putImageUrl (int column, int cWidth, String urlTeil, Object htmlReference)
   {
      mostRecentDraw = new B2DrawImageUrl (B2Convert.sum (columns, 0, column), currentY,
                                       B2Convert.sum (columns, column, cWidth),
                                       urlTeil, htmlReference, layoutDef);
      draws.add (mostRecentDraw);

   } // putImageUrl () {...}

   //--------------------------------------------------------------------------
   // Setzt ein Sprungziel fuer die HTML-Ausgabe.

   public void putTarget (Object o, int pageNumber)
   {
      // Carries no position; writeHtmlNonFill writes it when it reaches it in list order.
      mostRecentDraw = new B2DrawTarget (o, pageNumber, layoutDef);
      draws.add (mostRecentDraw);

   } // putTarget () {...}

   //--------------------------------------------------------------------------
   // Eine Zeichenkette linksbuendig an der Pixelposition x ausgeben.

   public void putText (int x, String s)
   {
      String[] sa = new String [0];
      // Font 0, align 0, no reference: x is used as given, without grid or hidden-column check.
      addText (x, 0, s, 0, null, sa);

   } // putText () {...}

   //--------------------------------------------------------------------------

   public void resetContext ()
   {
      // Null marker: later texts and lines go back to the pass's starting context; split copies it
      // into every part.
      draws.add (null);

   } // resetContext () {...}

   //--------------------------------------------------------------------------
   // Fuegt einen Fontwechsel ein.

   public void setFont (int fontNum)
   {
      // Context marker for the texts and lines after it in list order; split copies it into every
      // part.
      draws.add (new B2Context (layoutDef.getFont (fontNum)));

   } // setFont () {...}

   //--------------------------------------------------------------------------

   public void setHtmlBackgroundColor (String htmlBackgroundColor)
   {
      this.htmlBackgroundColor = htmlBackgroundColor;

   } // setHtmlBackgroundColor () {...}

   //--------------------------------------------------------------------------

   public void setHtmlScaleFactor (float htmlScaleFactor)
   {
      this.htmlScaleFactor = htmlScaleFactor;

   } // setHtmlScaleFactor () {...}

   //--------------------------------------------------------------------------
   // An dieser Stelle wird die aktuelle Zeichenposition neu festgelegt.

   public void setPosition (int i)
   {
      // Absolute move; moving up keeps tomsHeight as it was.
      currentY = i;
      if (currentY > tomsHeight)
      {
         tomsHeight = currentY;
      }

   } // setPosition () {...}

   //--------------------------------------------------------------------------

   public void setSplittable (boolean b)
   {
      // Must follow the put it refers to, since only the last appended draw is reached.
      if (mostRecentDraw != null)
      {
         mostRecentDraw.splittable = b;
      }

   } // setSplittable () {...}

   //--------------------------------------------------------------------------
   // Setzt an der aktuellen Zeichenposition (column, currentY) einen
   // vertikalen Punkt zum Schluessel ident.
   
   public void setVPoint (String ident, int column, int cWidth, int thickness, int align, int korr)
   {
      // No point is recorded for hidden columns.
      if (isWidth0 (column, cWidth)) return;

      Vector v = (Vector)vPoints.get (ident);

      if (v == null)
      {
         v = new Vector ();
         vPoints.put (ident, v);
      }
      // Points accumulate per key; x follows the same alignment rule as text and y is the cursor
      // now, so the usual order is to set points at the top, move down, then call paintBox or
      // fillBox with the same key.
      v.add (new B2Triple (pixPos (column, cWidth, align) + korr,
         currentY, thickness));

   } // setVPoint () {...}

   //--------------------------------------------------------------------------
   // Teilt das PaperElement in anzSplits Teile auf, deren Hoehe nach
   // Moeglichkeit height nicht ueberschreitet.
   
   public B2PaperElement[] split (int anzSplits, int height)
   {
      Object o;
      B2Draw b;
      B2PaperElement[] el;
      // Tables over the list as it stands; counts index into draws, markers included.
      B2SplitArrays bsa = new B2SplitArrays (draws);
      int[] counts;
      int i, j, minCount, maxCount, yKorrektur;
      boolean first;

      // Example: three splittable draws at (y, height) (0,100), (100,100), (200,100) split into 2
      // parts at height 200 give counts {2, 1}; the first part keeps y 0 and 100, the second gets
      // the third draw moved from y 200 to 0.
      counts = bsa.getSplitCounts (anzSplits, height);

      el = new B2PaperElement [anzSplits];
      minCount = 0;
      maxCount = 0;
      for (i = 0;  i < anzSplits;  i ++)
      {
         maxCount += counts [i];
         // copy shares draws, so the list is replaced at once; otherwise the part would append
         // into this element's own list.
         el [i] = copy ();
         el [i].draws = new Vector ();
         first = true;
         yKorrektur = 0;
         for (j = 0;  j < draws.size ();  j ++)
         {
            o = draws.get (j);
            // Markers go into every part, in their original order, so a font set before a part's
            // range keeps its effect there.
            if (o == null)
            {
               // Context-Reset
               el [i].draws.add (o);
            }
            else if (o instanceof B2Draw)
            {
               b = (B2Draw)o;
               // This part's entries are the indexes from minCount up to, but not including,
               // maxCount.
               if (j >= minCount  &&  j < maxCount)
               {
                  if (first)
                  {
                     // The part's first draw sets the shift to its running top ho, so the part
                     // starts at y 0.
                     yKorrektur = bsa.ho [j];
                  }
                  first = false;
                  el [i].draws.add (b);
                  // The shift changes the draw object itself, which also still sits in this
                  // element's list.
                  b.y -= yKorrektur;
               }
            }
            else
            {
               // Kontext
               el [i].draws.add (o);
            }
         }
         minCount += counts [i];
      }

      return (el);

   } // split () {...}

   //--------------------------------------------------------------------------

   public void writeHtml (int x, int y, B2FileOutputStream out, B2Context initialContext,
                          float htmlScaleFactor) throws Exception
   {
      // Unlike draw, exceptions reach the caller.
      if (visible)
      {
         writeHtmlFill (x, y, out, initialContext, htmlScaleFactor);
         writeHtmlNonFill (x, y, out, initialContext, htmlScaleFactor);
      }

   } // writeHtml () {...}

   //--------------------------------------------------------------------------

   public void writeHtmlFill (int x, int y, B2FileOutputStream out, B2Context initialContext,
                              float htmlScaleFactor) throws Exception
   {
      Object o;

      // Positions above 1073741823 write nothing.
      if (y > 1073741823) return;

      this.initialContext = initialContext;
      B2Context lastContext = initialContext;
      // The starting context is applied to the stream the way draw applies it to g.
      lastContext.apply (out);
      for (int i = 0;  i < draws.size ();  i ++)
      {
         o = draws.get (i);
         if (o instanceof B2DrawPaperElement)
         {
            ((B2DrawPaperElement)o).writeHtmlFill (x, y, out, lastContext, htmlScaleFactor);
            // Restores this element's context after the nested element has written its own.
            lastContext.apply (out);
         }
         else if (o instanceof B2DrawFilledRectangle)
         {
            ((B2DrawFilledRectangle)o).writeHtml (x + layoutDef.getRandLinks (), y + layoutDef.getRandOben (),
                                                  out, htmlScaleFactor);
         }
         else if (o instanceof B2DrawImageUrl)
         {
            ((B2DrawImageUrl)o).writeHtml (x + layoutDef.getRandLinks (), y + layoutDef.getRandOben (),
                                           out, htmlScaleFactor);
         }
         else if (o instanceof B2DrawChart)
         {
            ((B2DrawChart)o).writeHtml (x + layoutDef.getRandLinks (), y + layoutDef.getRandOben (), 
                                        out, htmlScaleFactor);
         }
      }

   } // writeHtmlFill () {...}

   //--------------------------------------------------------------------------

   public void writeHtmlNonFill (int x, int y, B2FileOutputStream out, B2Context initialContext,
                                 float htmlScaleFactor) throws Exception
   {
      Object o;

      if (y > 1073741823) return;

      this.initialContext = initialContext;
      B2Context lastContext = initialContext;
      lastContext.apply (out);
      for (int i = 0;  i < draws.size ();  i ++)
      {
         o = draws.get (i);
         if (o == null)
         {
            // A null entry drops back to the starting context, as in drawNonFill.
            lastContext = initialContext;
            lastContext.apply (out);
         }
         else if (o instanceof B2DrawPaperElement)
         {
            ((B2DrawPaperElement)o).writeHtmlNonFill (x, y, out, lastContext, htmlScaleFactor);
            // Restores this element's current context after the nested element.
            lastContext.apply (out);
         }
         else if (o instanceof B2DrawText)
         {
            ((B2DrawText)o).writeHtml (x + layoutDef.getRandLinks (), y + layoutDef.getRandOben (), out,
                                       htmlScaleFactor, this);
         }
         else if (o instanceof B2DrawAttrText)
         {
            ((B2DrawAttrText)o).writeHtml (x + layoutDef.getRandLinks (), y + layoutDef.getRandOben (), out,
                                       htmlScaleFactor, this);
         }
         else if (o instanceof B2DrawHorizontalLine)
         {
            ((B2DrawHorizontalLine)o).writeHtml (x + layoutDef.getRandLinks (), y + layoutDef.getRandOben (),
                                                 out, htmlScaleFactor);
         }
         else if (o instanceof B2Context)
         {
            // A context entry stays in force until the next context or null entry.
            lastContext = (B2Context)o;
            lastContext.apply (out);
         }
         else if (o instanceof B2DrawTarget)
         {
            ((B2DrawTarget)o).writeHtml (out);
         }
      }

   } // writeHtmlNonFill () {...}

   //--------------------------------------------------------------------------

   public void setHtmlData (int htmlLevel, String htmlParent, String htmlNode,
                            String htmlCbxText, String htmlButton)
   {
      // The log line leaves out htmlButton.
      B2Protocol.protocol (160, "PageNr " + layoutDef.pageNumber
                            + ": Level=" + htmlLevel
                            + " / Parent=" + htmlParent
                            + " / Node=" + htmlNode
                            + " / Text=" + htmlCbxText);
      this.htmlLevel = htmlLevel;
      this.htmlParent = htmlParent;
      this.htmlNode = htmlNode;
      this.htmlCbxText = htmlCbxText;
      this.htmlButton = htmlButton;

      // Also appends a target whose key joins the five values with @, on the page given by
      // layoutDef. Example: level 2, parent "A", node "B", text "C", button "" give "2@A@B@C@".
      putTarget (htmlLevel + "@" + htmlParent + "@" + htmlNode + "@"
                           + htmlCbxText + "@" + htmlButton
                           , layoutDef.pageNumber);

   } // setHtmlData () {...}

   //--------------------------------------------------------------------------

   public int getHtmlLevel ()
   {
      return (htmlLevel);

   } // getHtmlLevel () {..}

   //--------------------------------------------------------------------------

   public String getHtmlParent ()
   {
      return (htmlParent);

   } // getHtmlParent () {...}

   //--------------------------------------------------------------------------

   public String getHtmlNode ()
   {
      return (htmlNode);

   } // getHtmlNode () {...}

   //--------------------------------------------------------------------------

   public String getCbxText ()
   {
      return (htmlCbxText);

   } // getCbxText () {...}

   //--------------------------------------------------------------------------

   public String getHTMLButton ()
   {
      return (htmlButton);

   } // getHTMLButton () {...}

   //--------------------------------------------------------------------------

   public int[] getColumns ()
   {
      // The same array the constructor received, not a copy.
      return (columns);

   } // getColumns () {...}

   //--------------------------------------------------------------------------

   public boolean isEmpty ()
   {
      // Markers count too, so a list holding only context entries is not empty.
      return ((draws.size () == 0));

   } // isEmpty () {...}

} // class B2PaperElement
