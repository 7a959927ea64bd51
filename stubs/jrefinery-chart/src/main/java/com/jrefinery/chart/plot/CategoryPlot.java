// Stand-in for the old com.jrefinery chart API: an adapter over jfree:jfreechart 0.9.21.
package com.jrefinery.chart.plot;

import com.jrefinery.chart.Axis;
import com.jrefinery.chart.ValueAxis;

public class CategoryPlot extends Plot {
    private final org.jfree.chart.plot.CategoryPlot plot;

    public CategoryPlot(org.jfree.chart.plot.CategoryPlot plot) {
        this.plot = plot;
    }

    @Override
    public org.jfree.chart.plot.Plot unwrap() {
        return plot;
    }

    /**
     * Each call gives a new wrapper, unlike the library, whose getter returns the same axis object
     * every time.
     */
    public ValueAxis getRangeAxis() {
        return new ValueAxis(plot.getRangeAxis());
    }

    public Axis getDomainAxis() {
        return new Axis(plot.getDomainAxis());
    }
}
