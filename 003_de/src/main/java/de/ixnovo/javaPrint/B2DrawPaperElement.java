/*
 * Positions a paper element at a fixed offset and forwards every drawing and HTML call to it,
 * adding that offset to the caller's origin. The fill and non-fill variants pass straight through,
 * so the caller decides the order in which they run. The reported height is the element's own.
 */
package de.ixnovo.javaPrint;

import de.ixnovo.Basics.B2FileOutputStream;

import java.awt.Graphics2D;

public class B2DrawPaperElement extends B2Draw {

	public B2PaperElement element;

public B2DrawPaperElement(int newX,int newY,B2PaperElement newPaperElement) {
	super();
	x=newX;
	y=newY;
	element=newPaperElement;
}


@Override
public int getHeight()
{
	return element.getHeight();
}


public void drawFill(int newX,int newY,Graphics2D g,B2Context initialContext)
{
	element.drawFill(x+newX,y+newY,g,initialContext);
}


public void drawNonFill(int newX,int newY,Graphics2D g,B2Context initialContext)
{
	element.drawNonFill(x+newX,y+newY,g,initialContext);
}


public void writeHtmlFill(int newX,int newY,B2FileOutputStream out,B2Context initialContext,float htmlScaleFactor) throws Exception
{
	element.writeHtmlFill(x+newX,y+newY,out,initialContext,htmlScaleFactor);
}


public void writeHtmlNonFill(int newX,int newY,B2FileOutputStream out,B2Context initialContext,float htmlScaleFactor) throws Exception
{
	element.writeHtmlNonFill(x+newX,y+newY,out,initialContext,htmlScaleFactor);
}
}
