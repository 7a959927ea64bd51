/*
 * A solid rectangle in one colour, drawn on a Graphics2D or written as an absolutely positioned
 * HTML span whose CSS class is the element's name.
 */
package de.ixnovo.javaPrint;

import de.ixnovo.Basics.B2FileOutputStream;

import java.awt.Color;
import java.awt.Graphics2D;

public class B2DrawFilledRectangle extends B2Draw
{
  private String name;
  private int width;
  private Color color;

  public B2DrawFilledRectangle(String name, int x, int y, int width, int height, Color color)
  {
    this.name = name;
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.color = color;
  }
  
  public void draw(int x, int y, Graphics2D g)
  {
    // The previous colour is restored so later elements are not painted in this fill colour.
    Color c = g.getColor();
    g.setColor(color);
    g.fillRect(x + this.x, y + this.y, width, height);
    g.setColor(c);
  }

  public void writeHtml(int x, int y, B2FileOutputStream out, float htmlScaleFactor) throws Exception
  {
      // A fixed 24 grid units are added to the top before scaling. The span holds only a
      // non-breaking space, so its look comes from the CSS class and the inline size.
      out.schreibe("<span class=\"" + name + "\" style=\"position:absolute; left:" + asPt((htmlScaleFactor * (x + this.x))) + "; top:" + asPt((htmlScaleFactor * (y + this.y + 24))) + "; width:" + asPt((htmlScaleFactor * width)) +
                   "; height:" + asPt((htmlScaleFactor * (height))) + "; \" >");
      out.schreibe("&nbsp;</span>");
  }
}
