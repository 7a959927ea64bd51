/*
 * Fits 66 lines per page, with at least 120 characters per line.
 */
package BradeVex.LINEQUER066;

public class LayoutDef extends BradeVex.LINE.LayoutDef {
	
	public int getAnzahlZeichen() {
		return Math.max(maxLength, 120); 
	}
	public int getAnzahlZeilen() {
		return 66;
	}
	
}
