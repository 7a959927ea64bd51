/*
 * Draws an image at an offset from a given origin, either unchanged (width and height both -1) or
 * scaled. Scaled copies are cached in layoutDef.imageTable, keyed by the source image, and reused
 * when their size matches the request.
 */
package de.ixnovo.javaPrint;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class B2DrawImage extends B2Draw
  {
    private int width;
    private Image image;

    public B2DrawImage(int x, int y, int width, int height, Image image, B2LayoutDef layoutDef)
      {
        this.x = x;
        this.y = y;
        if ((width == -1) && (height == -1))
          {
            this.image = image;
          }
        else
          {
            this.image = (Image)layoutDef.imageTable.get(image);
            // A cached copy is dropped if either requested dimension that is 0 or more differs
            // from its actual size.
            if ((this.image != null)
                && (((width >= 0) && (this.image.getWidth(null) != width))
                    || ((height >= 0) && (this.image.getHeight(null) != height))))
              {
                this.image = null;
              }
            if (this.image == null)
              {
                // Under AWT rules, a -1 for one dimension keeps the aspect ratio.
                this.image = image.getScaledInstance(width, height, Image.SCALE_SMOOTH);
                layoutDef.imageTable.put(image, this.image);
              }
          }
        // The JButton acts as the ImageObserver for the size lookup; AWT returns -1 while the size
        // is not yet known.
        JButton observerButton = new JButton(new ImageIcon(this.image));
        this.width = this.image.getWidth(observerButton);
        this.height = this.image.getHeight(observerButton);
      }

    public void draw(int x, int y, Graphics2D g)
      {
        // Color.black fills the image's transparent pixels.
        g.drawImage(image, x + this.x, y + this.y, width, height, Color.black, new JButton());

      }
  }
