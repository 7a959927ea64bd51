/*
 * Draws an AttributedString wrapped to a fixed width, laying out lines top to bottom with
 * LineBreakMeasurer. Each line is aligned left, centred, justified, or rotated a quarter turn.
 */
package de.ixnovo.javaPrint;

import de.ixnovo.Basics.B2FileOutputStream;

import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;

public class B2DrawAttrText extends B2Draw
{
  AttributedString aText;
  private int align;
  private float wrappingWidth;
  
  public B2DrawAttrText(int x, int y, int wrappingWidth, AttributedString aS, int align, B2LayoutDef layoutDef)
  {
    this.x = x;
    this.y = y;
    this.wrappingWidth = wrappingWidth;
    aText = aS;
    this.align = align;
  }
  
  public void draw(int x, int y, Graphics2D g)
  {
    // Lines are measured with a fixed render context (identity transform, no antialiasing, no
    // fractional metrics), not with g's own, so the break points do not depend on the target
    // device.
    LineBreakMeasurer measurer = 
      new LineBreakMeasurer(
      aText.getIterator(),
      new FontRenderContext(null, false, false));
      
    // Fetching one layout ahead lets the justify branch tell whether the current line is the last
    // one.
    TextLayout nextLayout = measurer.nextLayout(wrappingWidth);
    for (TextLayout layout = nextLayout;
         layout != null;
         layout = nextLayout)
    {
      nextLayout = measurer.nextLayout(wrappingWidth);
      
      if (align == B2Constants.ALIGN_CENTER)
      {
        y = (int)(y + layout.getAscent());
        Rectangle2D bounds = layout.getBounds();
        float width = (float)bounds.getWidth();
        layout.draw(g, x + this.x+wrappingWidth/2f-width/2f, y + this.y);
      }
      else if (align == B2Constants.ALIGN_BLOCK)
      {
        // Every line but the last is stretched to the full wrap width; the last one stays ragged.
        if (nextLayout != null)
        {
          layout = layout.getJustifiedLayout(wrappingWidth);
        }
        y = (int)(y + layout.getAscent());
        layout.draw(g, x + this.x, y + this.y);
      }
      else if (align == B2Constants.ALIGN_LEFT_ROTATE90)
      {
        // The transform is saved and restored, so each line is rotated around its own baseline
        // origin and later drawing is not affected.
        AffineTransform saveAT = g.getTransform();
        y = (int)(y + layout.getAscent());
        // rotate by 90 degrees counter-clockwise around the text origin
        g.rotate(-1.57079632675, x + this.x, y + this.y);
        layout.draw(g, x + this.x, y + this.y);
        g.setTransform(saveAT);
      }
      else
      {
        y = (int)(y + layout.getAscent());
        layout.draw(g, x + this.x, y + this.y);
      }
      // Descent plus leading finishes this line's height. Truncating to int at each step can lose
      // a fraction of a unit per line.
      y = (int)(y + (layout.getDescent() + layout.getLeading()));
    }
  }
  
  public void writeHtml(int x, int y, B2FileOutputStream out, float htmlScaleFactor) throws Exception
  {
    // Delegates with no paper element.
    this.writeHtml(x, y, out, htmlScaleFactor, null);
  }
  
  public void writeHtml(int x, int y, B2FileOutputStream out, float htmlScaleFactor, B2PaperElement paperElement) throws Exception
  {
    return;
  }
}
