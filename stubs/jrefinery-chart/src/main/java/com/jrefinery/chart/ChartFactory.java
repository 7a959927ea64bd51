// Stand-in for the old com.jrefinery chart API: an adapter over jfree:jfreechart 0.9.21.
package com.jrefinery.chart;

import com.jrefinery.data.CategoryDataset;
import com.jrefinery.data.PieDataset;

import org.jfree.chart.plot.PlotOrientation;

public class ChartFactory {

    private ChartFactory() {
    }

    public static JFreeChart createPieChart(String title, PieDataset data, boolean legend, boolean tooltips, boolean urls) {
        return new JFreeChart(org.jfree.chart.ChartFactory.createPieChart(title, data, legend, tooltips, urls));
    }

    public static JFreeChart createVerticalBarChart(String title, String categoryLabel, String valueLabel,
                                                    CategoryDataset data, boolean legend, boolean tooltips, boolean urls) {
        return new JFreeChart(org.jfree.chart.ChartFactory.createBarChart(title, categoryLabel, valueLabel, data,
                PlotOrientation.VERTICAL, legend, tooltips, urls));
    }
}
