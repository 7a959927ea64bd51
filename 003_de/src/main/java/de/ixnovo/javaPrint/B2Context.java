/*
 * Holds one font and applies it either to a Graphics2D for screen or print output, or to a
 * B2FileOutputStream for file output.
 */
package de.ixnovo.javaPrint;

import de.ixnovo.Basics.B2FileOutputStream;

import java.awt.Font;
import java.awt.Graphics2D;

public class B2Context
{
  public Font font;

  /**
   * Only the font is stored; the B2Context argument is not read.
   */
  public B2Context(B2Context bc, Font f)
  {
    font = f;
  }

  public B2Context(Font f)
  {
    font = f;
  }

  public void apply(Graphics2D g)
  {
    g.setFont(font);
  }

  public void apply(B2FileOutputStream out)
  {
    out.setFont(font);
  }

  public Font getFont()
  {
    return font;
  }

}
