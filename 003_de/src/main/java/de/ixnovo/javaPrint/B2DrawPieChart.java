/*
 * Builds a pie chart from the given dataset with a null title, then sets its section label type
 * and font (layout font 13) and negative insets. Drawing and HTML output are inherited from
 * B2DrawOldChart.
 */
package de.ixnovo.javaPrint;

import com.jrefinery.chart.ChartFactory;
import com.jrefinery.chart.JFreeChart;
import com.jrefinery.chart.plot.PiePlot;
import com.jrefinery.data.PieDataset;

import java.awt.Insets;

public class B2DrawPieChart extends B2DrawOldChart {

/**
 * B2DrawPieChart Konstruktor
 */
public B2DrawPieChart(int newX,int newY,int newWidth,int newHeight,PieDataset newDataSet,B2LayoutDef newLayoutDef) {
	super(newX,newY,newWidth,newHeight,null,newLayoutDef);
	chart=ChartFactory.createPieChart(null,newDataSet,false,false,false);
	PiePlot plot=(PiePlot)((JFreeChart)chart).getPlot();
	plot.setSectionLabelType(1);
	plot.setSectionLabelFont(newLayoutDef.getFont(13));
	plot.setInsets(new Insets(-1,-1,-1,-1));

}
}
