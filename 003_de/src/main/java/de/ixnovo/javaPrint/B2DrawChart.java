/*
 * Wraps a chart, held as Object and cast to JFreeChart, as a drawable element at an offset from a
 * given origin. It either paints into a rectangle on a Graphics2D or saves an image file and
 * writes an absolutely positioned img tag into the HTML output. Both paths do nothing when the
 * layout's withCharts() is false.
 */
package de.ixnovo.javaPrint;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2FileOutputStream;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.io.File;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

public class B2DrawChart extends B2Draw
  {
    public int width;
    public B2LayoutDef layoutDef;
    public Object chart;

    public B2DrawChart(int x, int y, int width, int height, Object chart, B2LayoutDef layoutDef)
    {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      this.layoutDef = layoutDef;
      this.chart = chart;
    }

    public void draw(int x, int y, Graphics2D g)
    {
      if (!layoutDef.withCharts())
      {
        return;
      }
      // Chart drawing can change the current paint, so it is saved here and restored afterwards
      // for later elements.
      final Paint paint = g.getPaint();
      final Rectangle r = new Rectangle(x + this.x, y + this.y, width, height);
      ((JFreeChart)chart).draw(g, r);
      g.setPaint(paint);
    }

    public void writeHtml(int x, int y, B2FileOutputStream out, float htmlScaleFactor) throws Exception
    {
      if (!layoutDef.withCharts())
      {
         return;
      }
      
      int quality;
      try
      {
      // HtmlChartQuality defaults to 5, and a non-numeric value also falls back to 5.
      quality = Integer.valueOf(layoutDef.properties.getProperty("HtmlChartQuality", "5")).intValue();
      }
      catch (NumberFormatException nfe)
      {
      quality = 5;
      }
      File file = null;
      if (layoutDef.properties.getProperty("Charts").trim().equalsIgnoreCase("png"))
      {
        // The shared counter is incremented before use, so the first chart gets lastChartNumber+1,
        // formatted to four characters by B2Convert.toChars.
        file = new File(layoutDef.htmlDir + layoutDef.getHtmlFileName() + "-chart-" +
                        new String(B2Convert.toChars(++layoutDef.lastChartNumber, 4)) + ".png");
        // Compression is min(9, 10-quality): quality 5 gives 5, quality 10 gives 0, and quality 1
        // or 0 gives 9.
        ChartUtilities.saveChartAsPNG(file, (JFreeChart)chart, asPx(width), asPx(height), null, false, Math.min(9, 10 - quality));
      }
      else if (layoutDef.properties.getProperty("Charts").trim().equalsIgnoreCase("jpg"))
      {
        file = new File(layoutDef.htmlDir + layoutDef.getHtmlFileName() + "-chart-" +
                        new String(B2Convert.toChars(++layoutDef.lastChartNumber, 4)) + ".jpg");
        // JPEG quality is quality/10, so the default of 5 gives 0.5.
        ChartUtilities.saveChartAsJPEG(file, ((float)quality)/10f, (JFreeChart)chart, asPx(width), asPx(height), null);
      }
      // A Charts value other than png or jpg writes neither a file nor a tag.
      if (file != null)
      {
        out.schreibe("<img " +
                     "style=\"position:absolute; left:" + asPt((x + this.x)) + "; top:" + asPt((y+this.y)) +
                     "; width:" + asPt(width) + "; height:" + asPt(height) + ";\" class=\"chart\" src=\"" + file.getName() + "\"/>");
      }
    }
  }
