/*
 * Builds a vertical bar chart from a CategoryDataset with the jrefinery chart library, with a
 * legend and black range tick marks. Fonts come from the layout definition.
 */
package de.ixnovo.javaPrint;

import com.jrefinery.chart.ChartFactory;
import com.jrefinery.chart.JFreeChart;
import com.jrefinery.chart.StandardLegend;
import com.jrefinery.chart.plot.CategoryPlot;
import com.jrefinery.data.CategoryDataset;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Insets;

public class B2DrawBarChart extends B2DrawOldChart
  {
    public B2DrawBarChart(int x, int y, int width, int height, CategoryDataset dataset,
                          String domainLabel, String rangeLabel, B2LayoutDef layoutDef,
                          double maxAxisValue)
      {
        // The parent is given a null chart; the chart is created next and put into the inherited
        // chart field.
        super(x, y, width, height, null, layoutDef);
        // The two axis labels come from the arguments; the chart has no title, and of the three
        // flags only the first, the legend, is on.
        chart = ChartFactory.createVerticalBarChart(null, domainLabel, rangeLabel, dataset, true, false, false);
        CategoryPlot plot = (CategoryPlot)((JFreeChart)chart).getPlot();
        StandardLegend legend = (StandardLegend)((JFreeChart)chart).getLegend();
        // Only a positive value caps the range axis; zero or a negative value keeps the library's
        // automatic range.
        if (maxAxisValue > 0)
          {
            plot.getRangeAxis().setMaximumAxisValue(maxAxisValue);
          }
          // Axis labels use layout font 13; tick labels and the legend items use layout font 12.
          plot.getRangeAxis().setLabelFont(layoutDef.getFont(13));
          plot.getRangeAxis().setTickLabelFont(layoutDef.getFont(12));
          // The range label gets 20 units of right inset, keeping it apart from the tick labels.
          plot.getRangeAxis().setLabelInsets(new Insets(0, 0, 0, 20));
          plot.getRangeAxis().setTickMarkPaint(Color.black);
          plot.getRangeAxis().setTickMarkStroke(new BasicStroke());
          plot.getDomainAxis().setLabelFont(layoutDef.getFont(13));
          plot.getDomainAxis().setTickLabelFont(layoutDef.getFont(12));
          plot.getDomainAxis().setLabelInsets(new Insets(10, 10, 10, 10));
          legend.setItemFont(layoutDef.getFont(12));
      }
  }
