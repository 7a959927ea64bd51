/*
 * Draws a vertical line of the given length downward from its offset plus the caller's origin,
 * with a stroke of the given thickness, then restores the previous stroke.
 */
package de.ixnovo.javaPrint;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;

public class B2DrawVerticalLine extends B2Draw {

	private int length;
	private int thickness;

/**
 * B2DrawVerticalLine Konstruktor
 */
public B2DrawVerticalLine(int newX,int newY,int newLength,int newThickness) {
	super();
	x=newX;
	y=newY;
	length=newLength;
	thickness=newThickness;
}


public void draw(int newX,int newY,Graphics2D g)
{
	Stroke origStroke=g.getStroke();

	g.setStroke(new BasicStroke(thickness));
	g.drawLine(newX+x,newY+y,newX+x,newY+y+length);
	g.setStroke(origStroke);
	
}
}
