/*
 * A text element placed at an offset from a caller-supplied origin. It is rendered either onto a
 * Graphics2D or as an absolutely positioned HTML span. With right or center alignment, x is the
 * right edge or the midpoint, not the left edge. The HTML output converts positions with a scale
 * factor and sizes its box from the layout's paper width. When comments exist, it also writes a
 * hidden popup div that the span shows on hover.
 */
package de.ixnovo.javaPrint;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2FileOutputStream;

import java.awt.Font;
import java.awt.Graphics2D;

public class B2DrawText extends B2Draw {
	private Font font;
	String text;
	// 0 = links, 1 = rechts, 2 = zentriert
	private int align;
	private Object htmlReference;
	private String[] comments;
	private B2LayoutDef layoutDef;

/**
 * B2DrawText Konstruktor
 */
public B2DrawText(int newX,int newY,Font newFont,String newStr,int newAlign,Object newHtmlReference,String[] newComments,B2LayoutDef newLayoutDef) {
	super();
	layoutDef=newLayoutDef;
	x=newX;
	y=newY;
	font=newFont;
	// Null text becomes empty, so width measurement and drawString always get a string.
	text=(newStr==null?"":newStr);
	align=newAlign;
	htmlReference=newHtmlReference;
	comments=newComments;
	// The height comes from the layout's line height, so newLayoutDef must be non-null.
	height=layoutDef.getZeilenHoehe();
}


public void draw(int newX,int newY,Graphics2D g)
{
	// The caller's font is saved and restored after drawing, so later draws are unaffected.
	Font origFont=null;
	if (font!=null) {
		origFont=g.getFont();
		g.setFont(font);
	}
	if (align==ALIGN_RIGHT) {
		// For example, if x+newX is 100 and the text is 30 wide, drawing starts at 70.
		float width=(float)(g.getFont().getStringBounds(text,g.getFontRenderContext()).getWidth());
		g.drawString(text,newX+x-width,newY+y);
	}
	else if (align==ALIGN_CENTER) {
		float width=(float)(g.getFont().getStringBounds(text,g.getFontRenderContext()).getWidth());
		g.drawString(text,newX+x-width/2,newY+y);
	}
	else
		g.drawString(text,newX+x,newY+y);
	if (font!=null) g.setFont(origFont);
}


public void writeHtml(int newX,int newY,B2FileOutputStream out,float htmlScaleFactor) throws Exception
{
	writeHtml(newX,newY,out,htmlScaleFactor,null);
}


public void writeHtml(int newX,int newY,B2FileOutputStream out,float htmlScaleFactor,B2PaperElement paperElement) throws Exception
{
	int papierBreite=layoutDef.getPapierBreite();

	String fontWeight="";
	String fontStyle="";
	String fontSize="";
	String align="";
	String left="";
	String left100="";
	String width="";
	String top="top:"+asPt(htmlScaleFactor*(newY+y))+"; ";
	String classComment="";
	String onMouseOver="";
	String zIndex="";

	Font testFont;
	// Falls back to the output stream's current font when this element has none.
	if (font!=null) testFont=font; else testFont=out.getFont();
	if (testFont.isBold()) fontWeight="font-weight:bold; ";
	if (testFont.isItalic()) fontStyle="font-style:italic; ";
	// For example, a 20 pt font with scale 2 and a size factor of 1 gives font-size:10pt.
	fontSize="font-size:"+(int)(testFont.getSize()/layoutDef.getScale()*htmlSizeFactor)+"pt; ";

	if (this.align==ALIGN_LEFT) {
		left="left:"+asPt(htmlScaleFactor*(newX+x))+"; ";
		left100="left:"+asPt(htmlScaleFactor*(newX+x+100))+"; ";
		if (paperElement!=null && paperElement.isChart)
			width="";
		else
			width="width:"+asPt(htmlScaleFactor*(papierBreite-(newX+x)))+"; ";
	}
	else if (this.align==ALIGN_RIGHT) {
		align="text-align:right; ";
		// The box runs from 0 to the anchor, and right-aligned text ends at the anchor.
		left="left:"+asPt(0.0)+"; ";
		left100="left:"+asPt(100.0)+"; ";
		width="width:"+asPt(htmlScaleFactor*(newX+x))+"; ";
	}
	else if (this.align==ALIGN_CENTER) {
		align="text-align:center; ";
		int iWidth,iLeft;
		// The box is kept symmetric around the anchor and bounded by the nearer paper edge. For
		// example, with paper width 600, anchor 400 and scale 1, the width is 400 and left is 200.
		if (2*(newX+x)>papierBreite) {
			iWidth=2*(int)(htmlScaleFactor*(papierBreite-(newX+x)));
			iLeft=(int)(htmlScaleFactor*papierBreite)-iWidth;
			if (paperElement!=null && paperElement.isChart) {
				iWidth=(int)(htmlScaleFactor*2*(newX+x));
				iLeft=0;
			}
		}
		else {
			// For example, an anchor at 100 with scale 1 gives width 200 starting at 0.
			iWidth=2*(int)(htmlScaleFactor*(newX+x));
			iLeft=0;
		}
		left="left: "+asPt(iLeft)+"; ";
		left100="left: "+asPt(iLeft+100)+"; ";
		width=" width:"+asPt(iWidth)+"; ";
	}

	if (comments.length>0) {
		classComment="class=\"comment\" ";
		// The hex hashCode forms an id that must match the popup div written below.
		onMouseOver="onmouseover=\"toggleComment('comment_" + Integer.toHexString(hashCode()) + "', " + (int)(15.0*htmlSizeFactor) + ")\" " +
			"onmouseout=\"toggleComment()\"";
		zIndex=" z-index:99998; ";
	}

	out.schreibe("<span " + classComment + "style=\"" +
		fontSize +
		fontWeight +
		fontStyle +
		align +
		"position:absolute; " +
		left +
		top +
		width +
		zIndex +
		"\" " +
		onMouseOver +
		"><nobr>");

	// The link target is looked up in the layout's target map by reference.
	if (htmlReference!=null) out.schreibe("<a href=\"" + layoutDef.targets.get(htmlReference) + "\" onclick=\"return initData('" + layoutDef.targets.get(htmlReference) + "')\">");
	out.schreibe(B2Convert.htmlUmlautString(text));
	if (htmlReference!=null) out.schreibe("</a>");
	out.schreibe("</nobr></span>");
	if (comments.length>0) {
		String id="comment_" + Integer.toHexString(hashCode());
		out.schreibe("<div " +
			"class=\"info\" " +
			"id=\"" + id + "\" " +
			"style=\"position:absolute; " +
			left100 +
			top +
			"z-index:99999; visibility:hidden \">");
		out.schreibe("<div " +
			"class=\"infotext\" " +
			"id=\"" + id + "_text\">");
		out.schreibe("<nobr><tt>");
		// Each comment line is escaped and followed by spacing and a line break.
		for (int i=0; i<comments.length; i++) out.schreibe(B2Convert.htmlUmlautString(comments[i])+"&nbsp;&nbsp;<br>");
		out.schreibe("</tt></nobr>");
		out.schreibe("</div>");
		out.schreibe("</div>");
	}
}
}
