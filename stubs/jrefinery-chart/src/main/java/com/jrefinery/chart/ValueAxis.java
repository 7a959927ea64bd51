// Stand-in for the old com.jrefinery chart API: an adapter over jfree:jfreechart 0.9.21.
package com.jrefinery.chart;

/** The value axis of a category plot. */
public class ValueAxis extends Axis {

    public ValueAxis(org.jfree.chart.axis.ValueAxis axis) {
        super(axis);
    }

    public void setMaximumAxisValue(double max) {
        ((org.jfree.chart.axis.ValueAxis) axis).setUpperBound(max);
    }
}
