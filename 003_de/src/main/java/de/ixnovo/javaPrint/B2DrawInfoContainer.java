/*
 * A text element whose string is read from a B2InfoContainer each time it is drawn or written. The
 * B2DrawText parent then does the layout.
 */
package de.ixnovo.javaPrint;

import de.ixnovo.Basics.B2FileOutputStream;

import java.awt.Font;
import java.awt.Graphics2D;

 
 public class B2DrawInfoContainer extends B2DrawText
 {
   private B2InfoContainer infoContainer;

 	
   public B2DrawInfoContainer(int x,
                              int y,
                              Font font,
                              B2InfoContainer i,
                              int align,
                              Object htmlReference,
                              String[] comments,
                              B2LayoutDef layoutDef)
   {
     // The parent starts with empty text; the real value is set just before each render.
     super(x, y, font, "", align, htmlReference, comments, layoutDef);
     infoContainer = i;
   }


   public void draw(int x, int y, Graphics2D g)
   {
   	// The string is read again here, not in the constructor, so output shows the container's value
   	// at draw time.
   	text = infoContainer.getString();
   	super.draw(x, y, g);
   }


   public void writeHtml(int x, int y, B2FileOutputStream out, float htmlScaleFactor) throws Exception
   {
     text = infoContainer.getString();
     super.writeHtml(x, y, out, htmlScaleFactor);
   }


 }
