/*
 * Common base for positioned drawing elements: an x/y offset, a height that subclasses set, and
 * static helpers that turn grid units into HTML pixel or point sizes.
 */
package de.ixnovo.javaPrint;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

public abstract class B2Draw implements B2Constants
  {
    public int x;
    public int y;
    protected int height = 0;
    public boolean splittable = true;
    public static double htmlSizeFactor = 1.0;
    /**
     * 96 is used when there is no display; otherwise the screen resolution is read once, when the
     * class loads.
     */
    private static int dpi = GraphicsEnvironment.isHeadless() ? 
    		96 : 
    		Toolkit.getDefaultToolkit().getScreenResolution();
    

    /**
     * Example with factor 1.0 and 96 dpi: grid 100 gives 0.283*100*96/72 = 37.7, which is
     * truncated to 37.
     */
    public static int asPx(double grid)
      {
    	  return (int)(0.283 * grid * htmlSizeFactor * dpi / 72.0);
      }
    
    public static String asPt(double grid)
      {
    	// Unlike asPx this ignores dpi: grid 100 with factor 1.0 gives "28pt".
    	return (int)(0.283 * grid * htmlSizeFactor) + "pt";
      }
    

    /**
     * The factor is static, so it changes later conversions for all elements.
     */
    static void setHtmlSizeFactor(double d)
      {
        htmlSizeFactor = d;
      }
    
    public int getHeight()
    {
    	return height;
    }
  }
