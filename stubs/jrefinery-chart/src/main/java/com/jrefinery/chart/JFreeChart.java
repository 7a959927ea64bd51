// Stand-in for the old com.jrefinery chart API: an adapter over jfree:jfreechart 0.9.21.
package com.jrefinery.chart;

import com.jrefinery.chart.plot.CategoryPlot;
import com.jrefinery.chart.plot.PiePlot;
import com.jrefinery.chart.plot.Plot;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class JFreeChart {
    final org.jfree.chart.JFreeChart chart;

    JFreeChart(org.jfree.chart.JFreeChart chart) {
        this.chart = chart;
    }

    public void draw(Graphics2D g, Rectangle2D area) {
        chart.draw(g, area);
    }

    public Plot getPlot() {
        org.jfree.chart.plot.Plot p = chart.getPlot();
        if (p instanceof org.jfree.chart.plot.PiePlot) return new PiePlot((org.jfree.chart.plot.PiePlot) p);
        return new CategoryPlot((org.jfree.chart.plot.CategoryPlot) p);
    }

    /** The legend, or null if the chart has none. */
    public Legend getLegend() {
        org.jfree.chart.Legend l = chart.getLegend();
        return l instanceof org.jfree.chart.StandardLegend ? new StandardLegend((org.jfree.chart.StandardLegend) l) : null;
    }
}
