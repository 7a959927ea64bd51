/*
 * Renders a chart held in the inherited chart field, cast to JFreeChart, either onto a Graphics2D
 * or as an HTML span that points to an image file written beside the page. Both paths return at
 * once when the layout definition has charts turned off. Both place the chart at its own offset
 * plus the caller's origin.
 */
package de.ixnovo.javaPrint;

import com.jrefinery.chart.ChartUtilities;
import com.jrefinery.chart.JFreeChart;
import com.jrefinery.data.PieDataset;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2FileOutputStream;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;

public abstract class B2DrawOldChart extends B2DrawChart {

/**
 * B2DrawOldChart Konstruktor
 */
public B2DrawOldChart(int newX,int newY,int newWidth,int newHeight,PieDataset newDataSet,B2LayoutDef newLayoutDef) {
	// The chart object is not built here; subclasses such as B2DrawPieChart assign chart after
	// this call.
	super(newX,newY,newWidth,newHeight,null,newLayoutDef);
}


@Override
public void draw(int newX,int newY,Graphics2D g)
{
	if (!layoutDef.withCharts()) return;

	// The paint is saved and restored so that colours set while the chart draws do not carry over
	// into later drawing on the same context.
	Paint origPaint=g.getPaint();
	Rectangle r;
	r=new Rectangle(newX+x,newY+y,width,height);
	((JFreeChart)chart).draw(g,r);
	g.setPaint(origPaint);
}


@Override
public void writeHtml(int newX,int newY,B2FileOutputStream out,float htmlScaleFactor) throws Exception{
	if (!layoutDef.withCharts()) return;

	int htmlQuality;
	// Quality comes from the HtmlChartQuality property and falls back to 5 when the property is
	// absent or not an integer.
	try {htmlQuality=Integer.valueOf(layoutDef.properties.getProperty("HtmlChartQuality","5")).intValue();} catch (NumberFormatException nfe) {htmlQuality=5;}
	out.schreibe("<span style=\"" +
		"position:absolute; " +
		"left:" + asPt(htmlScaleFactor*(newX+x)) + "; " +
		"top:" + asPt(htmlScaleFactor*(newY+y)) + "; " +
		"width:" + asPt(htmlScaleFactor*width) + "; " +
		"height:" + asPt(htmlScaleFactor*height) + "; " +
		"\">");
	File chartDat=null;
	// The Charts property picks the image format. Any value other than png or jpg writes the span
	// with no image. Each file takes the next value of the shared lastChartNumber as a
	// four-character suffix, so successive charts get distinct names.
	if (layoutDef.properties.getProperty("Charts").trim().equalsIgnoreCase("png")) {
		chartDat=new File(layoutDef.htmlDir+layoutDef.getHtmlFileName()+"-chart-"+new String(B2Convert.toChars(++layoutDef.lastChartNumber,4))+".png");
		FileOutputStream chartOut=new B2FileOutputStream(chartDat);
		// PNG compression is 10 minus quality, capped at 9: quality 5 gives 5, and quality 0 gives
		// 9 instead of 10.
		ChartUtilities.writeChartAsPNG(chartOut,(JFreeChart)chart,width,height,true,Math.min(9,10-htmlQuality));
		chartOut.close();
	} else if (layoutDef.properties.getProperty("Charts").trim().equalsIgnoreCase("jpg")) {
		chartDat=new File(layoutDef.htmlDir+layoutDef.getHtmlFileName()+"-chart-"+new String(B2Convert.toChars(++layoutDef.lastChartNumber,4))+".jpg");
		FileOutputStream chartOut=new B2FileOutputStream(chartDat);
		// JPEG takes quality as a fraction, so quality 5 becomes 0.5.
		ChartUtilities.writeChartAsJPEG(chartOut,((float)htmlQuality)/10,(JFreeChart)chart,width,height);
		chartOut.close();
	}
	if (chartDat!=null)
		out.schreibe("<img class=\"chart\" " + "src=\"" + chartDat.getName() + "\" " + "width=\"100%\" />");
	out.schreibe("</span>");
}

}
