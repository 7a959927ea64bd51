/*
 * A horizontal line of fixed length, drawn with an explicit Stroke or a solid stroke of the given
 * thickness, or written to HTML as a positioned hr inside a div.
 */
package de.ixnovo.javaPrint;

import de.ixnovo.Basics.B2FileOutputStream;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;

public class B2DrawHorizontalLine extends B2Draw {
  private int length;
  private int thickness;
  private Stroke stroke;
  
  public B2DrawHorizontalLine(int x, int y, int length, int thickness)
  {
    this.x = x;
    this.y = y;
    this.length = length;
    this.thickness = thickness;
  }

  public B2DrawHorizontalLine(int x, int y, int length, int thickness, Stroke stroke)
  {
    this(x,y, length, thickness);
    this.stroke = stroke;
  }

  public void draw(int x, int y, Graphics2D g)
  {
    Stroke origStroke = g.getStroke();
    // An explicit stroke wins, and thickness is then ignored; the original stroke is restored
    // after drawing.
    if (this.stroke != null)
    {
      g.setStroke(stroke);
    }
    else
    {
	    g.setStroke(new BasicStroke(thickness));
    }
    g.drawLine(x + this.x, y + this.y, x + this.x + length, y + this.y);
    g.setStroke(origStroke);
  }

  public void writeHtml(int x, int y, B2FileOutputStream out, float htmlScaleFactor) throws Exception
  {
    
    // Unlike the left edge, the top adds 20 after scaling, and the width adds 2 after scaling; hr
    // and div use the same width.
    out.schreibe("<div style=\"position:absolute; color:black;" +
          "left:" + asPt((htmlScaleFactor * (x + this.x))) + "; " +
          "top:" + asPt((htmlScaleFactor * (y + this.y) + 20)) +
          "; width:" + asPt(htmlScaleFactor * length + 2) + ";\">");
    out.schreibe("<hr noshade align=\"right\" size=\"2\" style=\"width:" + asPt(htmlScaleFactor * length + 2) + "\">");
    out.schreibe("</div>");
  }
}
