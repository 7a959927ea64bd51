/*
 * Shared integer codes for text alignment and line style, inherited by every drawing element
 * through B2Draw.
 */
package de.ixnovo.javaPrint;

public interface B2Constants
{
  
  public static final int ALIGN_LEFT = 0;
  public static final int ALIGN_RIGHT = 1;
  public static final int ALIGN_CENTER = 2;
  public static final int ALIGN_BLOCK = 3;
  public static final int ALIGN_LEFT_ROTATE90 = 4;
  

  public static final int LINESTYLE_SOLID = 0;
  public static final int LINESTYLE_DASHED = 1;

}
