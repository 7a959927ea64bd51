/*
 * Sets default orientation 1 and fits 80 lines per page, with at least 80 characters per line.
 */
package BradeVex.LINEHOCH080;

public class LayoutDef extends BradeVex.LINE.LayoutDef {
	
	public LayoutDef() {
		setDefaultOrientation(1);		
	}
	
	public int getAnzahlZeichen() {
		return Math.max(maxLength, 80); 
	}
	public int getAnzahlZeilen() {
		return 80;
	}
	
}
